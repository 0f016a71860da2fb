/*
 * Ties a ListView's scroll state to its ImageAdapter: after the three-argument setAdapter, a fling
 * pauses the adapter's background loads, and any other state, idle or touch scrolling, lets them
 * run again.
 */
package tallatro.libs.imageloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * List of images that pauses their loading while it flings
 */
public class AsyncListView extends ListView {

	public AsyncListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final ImageAdapter adapter, int reqWidth, int reqHeight) {
		setAdapter(adapter);
		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a fling pauses work; dragging with a finger keeps loading the rows that
				// come into view.
				adapter.setPauseWork(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
}

/*
 * Supplies PuzzleImages entries to a list view, inflating one thumbnail cell per item and having
 * its own ImageFetcher load each picture from its path at the requested size. The pause,
 * exit-early and cache calls only forward to that fetcher, so the activity controls loading
 * through the adapter.
 */
package tallatro.puzzle.selection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tallatro.puzzle.art.R;

import java.util.ArrayList;

import tallatro.libs.imageloader.ImageAdapter;
import tallatro.libs.imageloader.ImageFetcher;
import tallatro.puzzle.images.PuzzleImages;

public class SelectionAdapter extends ImageAdapter{
	private ImageFetcher mImageFetcher;
	private ArrayList<PuzzleImages> mItems;
	private final Context mContext;
	private int mReqWidth;
	private int mReqHeight;

	// constructor
	public SelectionAdapter(Context context, ArrayList<PuzzleImages> items,
			int reqWidth, int reqHeight, String emptyFilename, boolean hasAlpha) {
		// The empty filename is registered as the fetcher's loading image with the same bounds
		// used for every later request.
		super(context, reqWidth, reqHeight, emptyFilename, hasAlpha);
		mContext = context;
		mReqWidth = reqWidth;
		mReqHeight = reqHeight;
		mImageFetcher = new ImageFetcher(context);
		mImageFetcher.setLoadingImage(emptyFilename, reqWidth, reqHeight, false);
		mItems = items;
	}
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public PuzzleImages getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder;
		// Recycled cells keep their ImageView in the tag, so only new cells are inflated and
		// searched.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_gallery, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imgIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PuzzleImages item = mItems.get(position);
		mImageFetcher.loadImage(item.getPathFile(), holder.image, mReqWidth,
				mReqHeight, false);

		return convertView;
	}


	@Override
	public void setPauseWork(boolean b) {
		mImageFetcher.setPauseWork(b);
		
	}

	@Override
	public void setExitTasksEarly(boolean b) {
		mImageFetcher.setExitTasksEarly(b);
		
	}

	@Override
	public void clearCache() {
		mImageFetcher.clearCache();	
	}

	public void preload(int start, int count) {
		// Fetches bitmaps for positions start to start + count - 1 without binding them to views;
		// every index must be inside the list, or get throws IndexOutOfBoundsException.
		for (int i = start; i < start + count; i++) {
			mImageFetcher.getBitmap(mItems.get(i).getPathFile(),mReqWidth,mReqHeight,false);
	        }
	}

	static class ViewHolder {
		ImageView image;
	}

}

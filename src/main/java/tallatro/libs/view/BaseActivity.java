package tallatro.libs.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Activity that the screens of the app extend
 */
public class BaseActivity extends Activity {

	/**
	 * Lets go of the drawables of a view tree, for a screen that is destroyed
	 */
	protected void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			// An AdapterView's children can't be removed with removeAllViews
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}

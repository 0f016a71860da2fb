package tallatro.libs.imageloader;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Adapter of an AsyncListView whose rows load their images in the background
 */
public abstract class ImageAdapter extends BaseAdapter {

	public ImageAdapter(Context context, int reqWidth, int reqHeight, String emptyFilename, boolean hasAlpha) {
	}

	/** While true, the background loads wait */
	public abstract void setPauseWork(boolean pauseWork);

	/** While true, the pending loads end without decoding */
	public abstract void setExitTasksEarly(boolean exitTasksEarly);

	public abstract void clearCache();
}

package tallatro.libs.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sizes of the images in the assets folder
 */
public class BitmapUtil {
	private final Context mContext;

	public BitmapUtil(Context context) {
		mContext = context;
	}

	/**
	 * Reads only the bounds of the asset and scales them so that the longer side is size,
	 * keeping the proportions.
	 * @param hasAlpha whether the image is read with alpha, as for ImageFetcher.getBitmap
	 */
	public BitmapDimensions calculateBitmapDimensions(String assetFile, int size, boolean hasAlpha) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream in = mContext.getAssets().open(assetFile);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		float scale = (float) size / Math.max(options.outWidth, options.outHeight);
		return new BitmapDimensions(Math.round(options.outWidth * scale), Math.round(options.outHeight * scale));
	}
}

package tallatro.libs.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Decodes images of the assets folder at a requested size, through the app's memory cache
 */
public class ImageFetcher {
	private final Context mContext;
	private BitmapDrawable mLoadingImage;
	private volatile boolean mExitTasksEarly = false;
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();
	/** The image each view was last given, read on the main thread only */
	private final Map<ImageView, String> mViewKeys = new WeakHashMap<ImageView, String>();

	public ImageFetcher(Context context) {
		mContext = context;
	}

	/**
	 * Makes the app's memory cache if there is none yet; every ImageFetcher reads and fills it
	 */
	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		ImageCache.findOrCreateCache(cacheParams);
	}

	/**
	 * @param reqWidth  smallest width to keep, or Integer.MAX_VALUE to leave it out
	 * @param reqHeight smallest height to keep, or Integer.MAX_VALUE to leave it out
	 * @param hasAlpha  decodes with alpha, else without
	 */
	public BitmapDrawable getBitmap(String assetFile, int reqWidth, int reqHeight, boolean hasAlpha) {
		String key = cacheKey(assetFile, reqWidth, reqHeight);
		ImageCache imageCache = ImageCache.getImageCache();
		BitmapDrawable drawable = imageCache == null ? null : imageCache.getBitmapFromMemCache(key);
		if (drawable == null) {
			drawable = new BitmapDrawable(mContext.getResources(), decodeAsset(assetFile, reqWidth, reqHeight, hasAlpha));
			if (imageCache != null) {
				imageCache.addBitmapToCache(key, drawable);
			}
		}
		return drawable;
	}

	/**
	 * The image a view shows while its own loads
	 */
	public void setLoadingImage(String assetFile, int reqWidth, int reqHeight, boolean hasAlpha) {
		mLoadingImage = getBitmap(assetFile, reqWidth, reqHeight, hasAlpha);
	}

	/**
	 * Shows a cached image at once; else shows the loading image and decodes the image in the
	 * background, for the view only if it has not been given another image meanwhile.
	 */
	public void loadImage(String assetFile, final ImageView imageView, final int reqWidth, final int reqHeight,
			final boolean hasAlpha) {
		final String key = cacheKey(assetFile, reqWidth, reqHeight);
		mViewKeys.put(imageView, key);
		ImageCache imageCache = ImageCache.getImageCache();
		BitmapDrawable cached = imageCache == null ? null : imageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			imageView.setImageDrawable(cached);
			return;
		}
		imageView.setImageDrawable(mLoadingImage);
		new AsyncTask<String, Void, BitmapDrawable>() {
			@Override
			protected BitmapDrawable doInBackground(String... files) {
				synchronized (mPauseWorkLock) {
					while (mPauseWork) {
						try {
							mPauseWorkLock.wait();
						} catch (InterruptedException e) {
							return null;
						}
					}
				}
				return mExitTasksEarly ? null : getBitmap(files[0], reqWidth, reqHeight, hasAlpha);
			}

			@Override
			protected void onPostExecute(BitmapDrawable drawable) {
				if (drawable != null && key.equals(mViewKeys.get(imageView))) {
					imageView.setImageDrawable(drawable);
				}
			}
		}.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, assetFile);
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!pauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void clearCache() {
		ImageCache imageCache = ImageCache.getImageCache();
		if (imageCache != null) {
			imageCache.clearCache();
		}
	}

	private static String cacheKey(String assetFile, int reqWidth, int reqHeight) {
		return assetFile + "@" + reqWidth + "x" + reqHeight;
	}

	private Bitmap decodeAsset(String assetFile, int reqWidth, int reqHeight, boolean hasAlpha) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = mContext.getAssets().open(assetFile);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			// A side given as Integer.MAX_VALUE is left out, so the other side alone sets the
			// sampling.
			int minWidth = reqWidth == Integer.MAX_VALUE ? 0 : reqWidth;
			int minHeight = reqHeight == Integer.MAX_VALUE ? 0 : reqHeight;
			int sampleSize = 1;
			while (minWidth + minHeight > 0 && options.outWidth / (sampleSize * 2) >= minWidth
					&& options.outHeight / (sampleSize * 2) >= minHeight) {
				sampleSize *= 2;
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			options.inPreferredConfig = hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
			in = mContext.getAssets().open(assetFile);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}

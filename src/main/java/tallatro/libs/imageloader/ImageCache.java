package tallatro.libs.imageloader;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The memory cache of images that every ImageFetcher of the app shares. The first
 * ImageFetcher.addImageCache makes it.
 */
public class ImageCache {
	private static ImageCache sImageCache;

	private final LruCache<String, BitmapDrawable> mMemoryCache;

	private ImageCache(ImageCacheParams cacheParams) {
		int sizeKb = (int) (cacheParams.mMemCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
		mMemoryCache = new LruCache<String, BitmapDrawable>(sizeKb) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return Math.max(1, value.getBitmap().getByteCount() / 1024);
			}
		};
	}

	/**
	 * The app's cache, made with these params if there is none yet
	 */
	static synchronized ImageCache findOrCreateCache(ImageCacheParams cacheParams) {
		if (sImageCache == null) {
			sImageCache = new ImageCache(cacheParams);
		}
		return sImageCache;
	}

	/**
	 * The app's cache, or null before the first addImageCache
	 */
	static synchronized ImageCache getImageCache() {
		return sImageCache;
	}

	BitmapDrawable getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	void addBitmapToCache(String key, BitmapDrawable drawable) {
		mMemoryCache.put(key, drawable);
	}

	void clearCache() {
		mMemoryCache.evictAll();
	}

	/**
	 * Settings of the memory cache
	 */
	public static class ImageCacheParams {
		private float mMemCacheSizePercent = 0.1f;

		/**
		 * @param percent share of the app's memory that the cache may take, 0.8f for 80%
		 */
		public void setMemCacheSizePercent(float percent) {
			mMemCacheSizePercent = percent;
		}
	}
}

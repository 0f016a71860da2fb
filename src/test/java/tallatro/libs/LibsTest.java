/*
 * Robolectric checks of the image and text helpers against the asset picture1.jpg: power-of-two
 * sampling by getBitmap, the shared memory cache keyed by file and size, scaling of bounds by
 * calculateBitmapDimensions, and the lowering of a paint's text size until the text fits.
 */
package tallatro.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tallatro.libs.bitmap.BitmapDimensions;
import tallatro.libs.bitmap.BitmapUtil;
import tallatro.libs.imageloader.ImageCache;
import tallatro.libs.imageloader.ImageFetcher;
import tallatro.libs.view.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class LibsTest {
	private static final String PICTURE = "puzzle_art/picture1.jpg"; // 240 x 400

	private static String size(BitmapDrawable drawable) {
		return drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight();
	}

	@Test
	public void getBitmapSamplesByPowersOfTwoWhileTheImageStaysAtLeastTheRequestedSize() {
		ImageFetcher fetcher = new ImageFetcher(RuntimeEnvironment.getApplication());
		// Width 100 with height left out: 240/2=120 and 400/2=200 pass, 240/4=60 fails, so sample
		// 2 gives 120x200.
		assertEquals("120x200", size(fetcher.getBitmap(PICTURE, 100, Integer.MAX_VALUE, false)));
		// Height 100: 400/4=100 still meets it and 400/8=50 fails, so sample 4 gives 60x100.
		assertEquals("60x100", size(fetcher.getBitmap(PICTURE, Integer.MAX_VALUE, 100, false)));
		// Both sides count: 60x150 allows sample 2, but at sample 4 the height 100 falls below
		// 150.
		assertEquals("120x200", size(fetcher.getBitmap(PICTURE, 60, 150, false)));
		// 240/2=120 is already under 320, so the picture is decoded whole.
		assertEquals("240x400", size(fetcher.getBitmap(PICTURE, 320, 470, false)));
	}

	@Test
	public void theSharedCacheIsKeyedByFileAndSize() {
		Context context = RuntimeEnvironment.getApplication();
		new ImageFetcher(context).addImageCache(new ImageCache.ImageCacheParams());
		BitmapDrawable thumbnail = new ImageFetcher(context).getBitmap(PICTURE, 91, Integer.MAX_VALUE, false);
		ImageFetcher other = new ImageFetcher(context);
		// A second fetcher gets the very entry the first one stored, since the cache is one for
		// the app.
		assertSame(thumbnail, other.getBitmap(PICTURE, 91, Integer.MAX_VALUE, false));
		assertNotSame(thumbnail, other.getBitmap(PICTURE, 320, 470, false));
		other.clearCache();
		// After clearCache the same key decodes a new drawable.
		assertNotSame(thumbnail, other.getBitmap(PICTURE, 91, Integer.MAX_VALUE, false));
	}

	@Test
	public void dimensionsScaleTheLongerSideToTheSize() {
		BitmapUtil util = new BitmapUtil(RuntimeEnvironment.getApplication());
		BitmapDimensions picture = util.calculateBitmapDimensions(PICTURE, 470, false);
		// Scale 470/400 = 1.175, and 240 x 1.175 = 282.
		assertEquals(282, picture.getImageWidth());
		assertEquals(470, picture.getImageHeight());
		BitmapDimensions timer = util.calculateBitmapDimensions("puzzle_all/timer.png", 128, true); // 300 x 80
		assertEquals(128, timer.getImageWidth());
		// Scale 128/300, so the height 80 becomes 34.13 and rounds to 34.
		assertEquals(34, timer.getImageHeight());
	}

	@Test
	public void paintTextSizeIsLoweredUntilTheTextFits() {
		Paint paint = new Paint();
		ViewUtils.adjustPaintTextSizeOnWidth(paint, "0:00:00", 1000, 100);
		assertEquals(100f, paint.getTextSize(), 0f);
		ViewUtils.adjustPaintTextSizeOnWidth(paint, "0:00:00", 3, 100);
		// Three pixels may fit no size at all, so the loop may stop at its floor of 1 instead.
		assertTrue(paint.measureText("0:00:00") <= 3 || paint.getTextSize() == 1f);
	}
}

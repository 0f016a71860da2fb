/*
 * Robolectric tests of the picture picker: three AsyncListViews of two pictures each, the
 * difficulty and sound controls, and the intent that opens PuzzleActivity. setUp gets the app's
 * shared memory cache and empties it, and cached fetches a thumbnail at the key the lists are
 * expected to use, so assertSame against a row's drawable shows that the row got that very cache
 * entry.
 */
package tallatro.puzzle.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.tallatro.puzzle.art.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tallatro.libs.imageloader.AsyncListView;
import tallatro.libs.imageloader.ImageCache;
import tallatro.libs.imageloader.ImageFetcher;
import tallatro.puzzle.TestSupport;
import tallatro.puzzle.images.PuzzleActivity;
import tallatro.puzzle.util.MySharedPref;

@RunWith(RobolectricTestRunner.class)
public class SelectionActivityTest {
	private ImageFetcher mFetcher;
	private int mThumbWidth;

	@Before
	public void setUp() {
		// The app's cache, as the splash makes it, emptied so that thumbnails load again
		mFetcher = new ImageFetcher(RuntimeEnvironment.getApplication());
		mFetcher.addImageCache(new ImageCache.ImageCacheParams());
		mFetcher.clearCache();
		// The screen width divided by 3.5, truncated: a 1080-pixel width gives 308.
		mThumbWidth = (int) (RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 3.5f);
	}

	/**
	 * Returns the cached drawable, or decodes one and stores it under this key.
	 */
	private BitmapDrawable cached(String file) {
		return mFetcher.getBitmap(file, mThumbWidth, Integer.MAX_VALUE, false);
	}

	/**
	 * Clicks the row at position and returns the intent the activity started, or null if it
	 * started none.
	 */
	private static Intent pick(SelectionActivity activity, int list, int position) {
		AsyncListView listView = activity.findViewById(list);
		listView.performItemClick(listView.getChildAt(position), position, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listsShareThePicturesAndShowTheEmptyImageWhileLoading() throws Exception {
		// Not yet visible, so the loads can be paused before the first layout asks for the rows.
		ActivityController<SelectionActivity> controller = Robolectric.buildActivity(SelectionActivity.class).create().start().resume();
		SelectionActivity activity = controller.get();
		int[] lists = { R.id.linear1, R.id.linear2, R.id.linear3 };
		for (int list : lists) {
			SelectionAdapter adapter = (SelectionAdapter) ((AsyncListView) activity.findViewById(list)).getAdapter();
			assertEquals(2, adapter.getCount());
			adapter.setPauseWork(true);
		}
		controller.visible();
		SelectionAdapter adapter3 = (SelectionAdapter) ((AsyncListView) activity.findViewById(R.id.linear3)).getAdapter();
		// The third list holds the fifth picture first and the sixth second.
		assertEquals("puzzle_art/picture5.jpg", adapter3.getItem(0).getPathFile());

		AsyncListView list3 = activity.findViewById(R.id.linear3);
		ImageView row = list3.getChildAt(0).findViewById(R.id.imgIcon);
		// With loads paused the row shows the empty image, which is itself a cache entry.
		assertSame(cached(MySharedPref.IMAGE_EMPTY), row.getDrawable());

		// A recycled row keeps the picture it was given last, here one already in the cache
		ImageView row2 = list3.getChildAt(1).findViewById(R.id.imgIcon);
		// preload(1, 1) puts picture6 in the cache, so handing row 0's view to position 1 shows it
		// at once.
		adapter3.preload(1, 1);
		adapter3.getView(1, list3.getChildAt(0), list3);
		assertSame(cached("puzzle_art/picture6.jpg"), row.getDrawable());
		adapter3.setPauseWork(false);
		// Once loads resume, waits for the second row's own load of picture6 to post.
		TestSupport.waitForBackground(() -> row2.getDrawable() != cached(MySharedPref.IMAGE_EMPTY));
		// Gives row 0's older load time to finish; it must not replace the picture the row was
		// given last.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(cached("puzzle_art/picture6.jpg"), row2.getDrawable());
		assertSame(cached("puzzle_art/picture6.jpg"), row.getDrawable());
	}

	@Test
	public void difficultySetsThePiecesAndMovesTheHighlight() {
		SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);
		View level = activity.findViewById(R.id.levelLayout);
		activity.findViewById(R.id.btnMedium).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Medium moves the highlight down a third of the level box, and hard moves it down two
		// thirds.
		assertEquals(level.getHeight() / 3, activity.findViewById(R.id.backSelection).getY(), 0.5f);

		activity.findViewById(R.id.btnHard).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(2 * (level.getHeight() / 3), activity.findViewById(R.id.backSelection).getY(), 0.5f);
		// Hard asks for 24 pieces.
		assertEquals(24, pick(activity, R.id.linear1, 0).getIntExtra(PuzzleActivity.IMAGEN_CANT_PIEZAS, 0));
	}

	@Test
	public void soundToggleFlipsTheSettingAndTheIcon() {
		SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);
		ImageView icon = activity.findViewById(R.id.imgSound);
		activity.findViewById(R.id.layoutSound).performClick();
		// The toggle switches the icon to soundoff, and the next pick passes sound off.
		assertEquals(R.drawable.soundoff, shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
		assertFalse(pick(activity, R.id.linear1, 0).getBooleanExtra(PuzzleActivity.IMAGEN_SOUND, true));
	}

	@Test
	public void pickingAPictureOpensThePuzzleOnceUntilTheScreenComesBack() throws Exception {
		ActivityController<SelectionActivity> controller = Robolectric.buildActivity(SelectionActivity.class).setup();
		SelectionActivity activity = controller.get();
		Intent intent = pick(activity, R.id.linear2, 1);
		assertEquals(PuzzleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("puzzle_art/picture4.jpg", intent.getStringExtra(PuzzleActivity.IMAGEN_PATH));
		assertEquals("Placeholder", intent.getStringExtra(PuzzleActivity.IMAGEN_TITTLE));
		assertEquals("Orange triangle", intent.getStringExtra(PuzzleActivity.IMAGEN_DATA));
		assertEquals(6, intent.getIntExtra(PuzzleActivity.IMAGEN_CANT_PIEZAS, 0));
		assertEquals(true, intent.getBooleanExtra(PuzzleActivity.IMAGEN_SOUND, false));
		// The pick plays one sound.
		assertEquals(1, TestSupport.soundsPlayed(activity));

		// A second pick starts nothing until the screen resumes.
		assertNull(pick(activity, R.id.linear1, 0));
		controller.pause().resume();
		assertEquals("puzzle_art/picture1.jpg", pick(activity, R.id.linear1, 0).getStringExtra(PuzzleActivity.IMAGEN_PATH));
	}

	@Test
	public void preloadPutsThumbnailsInTheCache() {
		SelectionActivity activity = Robolectric.setupActivity(SelectionActivity.class);
		SelectionAdapter adapter = (SelectionAdapter) ((AsyncListView) activity.findViewById(R.id.linear1)).getAdapter();
		// Cleared after setup, so only preload can have put picture2 back.
		mFetcher.clearCache();
		adapter.preload(0, 2);
		ImageView row = adapter.getView(1, null, null).findViewById(R.id.imgIcon);
		assertSame(cached("puzzle_art/picture2.jpg"), row.getDrawable());
		// The row shows position 1's picture, not position 0's.
		assertNotSame(cached("puzzle_art/picture1.jpg"), row.getDrawable());
	}
}

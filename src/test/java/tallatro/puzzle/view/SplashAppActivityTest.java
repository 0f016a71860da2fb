/*
 * Drives the launcher activity through Robolectric to check its hand-off to the selection screen.
 * A shared helper clears the image cache, launches the splash from the package's launch intent and
 * blocks until its background load has filled the progress bar. Each test then advances the main
 * looper's clock or sends touches to check three things: the timed start about four seconds after
 * loading, back press cancelling that start, and a tap working only at full progress. The last
 * test also checks that the selection list reuses a thumbnail the splash cached.
 */
package tallatro.puzzle.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tallatro.puzzle.art.R;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import tallatro.libs.imageloader.AsyncListView;
import tallatro.libs.imageloader.ImageAdapter;
import tallatro.libs.imageloader.ImageFetcher;
import tallatro.puzzle.selection.SelectionActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashAppActivityTest {

	/** Starts the splash and waits until the background load has filled the bar. */
	private static ActivityController<SplashAppActivity> loadedSplash() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing first means any bitmap found in the cache later was put there during this
		// test's splash load.
		new ImageFetcher(app).clearCache();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Confirms the manifest's launcher entry is the splash, not just that the class can be
		// built.
		assertEquals(SplashAppActivity.class.getName(), launcher.getComponent().getClassName());
		ActivityController<SplashAppActivity> controller = Robolectric.buildActivity(SplashAppActivity.class, launcher).setup();
		SplashAppActivity splash = controller.get();
		assertTrue(splash.findViewById(R.id.llSplash).getBackground() instanceof BitmapDrawable);
		assertNotNull(((ImageView) splash.findViewById(R.id.imgViewMuneco)).getDrawable());
		// The load runs on AsyncTask's serial executor: once a later task runs, its results are posted
		CountDownLatch loaded = new CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		// Runs the result callbacks the finished task posted to the main thread, so the bar
		// reaches 100 before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progreso)).getProgress());
		return controller;
	}

	private static void tap(SplashAppActivity splash) {
		long now = SystemClock.uptimeMillis();
		splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void opensSelectionFourSecondsAfterLoading() throws Exception {
		SplashAppActivity splash = loadedSplash().get();
		ShadowActivity shadow = shadowOf(splash);
		// At 3.9 s after loading nothing has started; another 0.2 s, 4.1 s in all, must launch
		// SelectionActivity and finish the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertNull(shadow.getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(SelectionActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backDuringTheWaitOpensNothing() throws Exception {
		ActivityController<SplashAppActivity> controller = loadedSplash();
		// Back finishes the splash; tearing it down and then running 5 s of clock checks the
		// delayed start was cancelled rather than left queued.
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void tapOpensSelectionOnlyOnceTheBarIsFull() throws Exception {
		SplashAppActivity splash = loadedSplash().get();
		ShadowActivity shadow = shadowOf(splash);
		ProgressBar bar = splash.findViewById(R.id.progreso);
		// Setting progress by hand tests the full-bar condition apart from the load: at 99 the tap
		// must be ignored.
		bar.setProgress(99);
		tap(splash);
		assertNull(shadow.getNextStartedActivity());

		bar.setProgress(100);
		tap(splash);
		Intent selection = shadow.getNextStartedActivity();
		assertEquals(SelectionActivity.class.getName(), selection.getComponent().getClassName());
		// The pending delayed start was dropped: no second selection screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadow.getNextStartedActivity());

		// The selection screen finds the thumbnails in the cache, with its own loads held back
		ActivityController<SelectionActivity> controller = Robolectric.buildActivity(SelectionActivity.class, selection).create().start().resume();
		AsyncListView list = controller.get().findViewById(R.id.linear1);
		((ImageAdapter) list.getAdapter()).setPauseWork(true);
		// Made visible only after pausing the adapter, so layout binds rows without starting new
		// loads.
		controller.visible();
		// Same width the list asks for; for example a 1080 px wide screen gives 1080 / 3.5 =
		// 308.57, truncated to 308.
		int thumbWidth = (int) (splash.getResources().getDisplayMetrics().widthPixels / 3.5);
		assertSame(new ImageFetcher(splash).getBitmap("puzzle_art/picture1.jpg", thumbWidth, Integer.MAX_VALUE, false),
				((ImageView) list.getChildAt(0)).getDrawable());
	}
}

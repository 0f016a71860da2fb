/*
 * Robolectric tests of the puzzle screen with six strips of picture1.jpg, driven by raw touch
 * events sent to the decor view at the x centre of a slot, computed from the view's private layout
 * fields. The strip order is read from imagenOrden, where entry i is the strip in slot i, and
 * solve uses it to drag each strip home. Looper time is advanced with idle, while the timer checks
 * use real sleeps.
 */
package tallatro.puzzle.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tallatro.puzzle.art.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import tallatro.puzzle.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {
	/**
	 * Every touch is sent at this y; only x picks a slot.
	 */
	private static final int Y = 100;

	/**
	 * setup runs create through resume and makes the window visible, so the views are laid out
	 * before any touch.
	 */
	private static ActivityController<PuzzleActivity> start(boolean sound) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class)
				.putExtra(PuzzleActivity.IMAGEN_PATH, "puzzle_art/picture1.jpg")
				.putExtra(PuzzleActivity.IMAGEN_TITTLE, "Placeholder")
				.putExtra(PuzzleActivity.IMAGEN_DATA, "Red triangle")
				.putExtra(PuzzleActivity.IMAGEN_CANT_PIEZAS, 6)
				.putExtra(PuzzleActivity.IMAGEN_SOUND, sound);
		return Robolectric.buildActivity(PuzzleActivity.class, intent).setup();
	}

	/**
	 * Moves the paused main looper's clock forward, running each message posted to fall within
	 * that span.
	 */
	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static PuzzleView puzzle(PuzzleActivity activity) {
		return activity.findViewById(R.id.puzzleView);
	}

	private static int[] order(PuzzleActivity activity) throws Exception {
		return (int[]) TestSupport.field(puzzle(activity), "imagenOrden");
	}

	/**
	 * Centre of a slot: with a left margin of 10 and strips 50 wide, slot 2 is at 10 + 100 + 25 =
	 * 135.
	 */
	private static int slotX(PuzzleActivity activity, int slot) throws Exception {
		int width = (Integer) TestSupport.field(puzzle(activity), "mPiezaPuzzleWidthToDraw");
		return (Integer) TestSupport.field(puzzle(activity), "leftMarginPuzzle") + width * slot + width / 2;
	}

	private static void touch(View target, int action, int x) {
		long now = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, Y, 0));
	}

	/** Drags the strip at slot from to slot to, a slot at a time. */
	private static void drag(PuzzleActivity activity, int from, int to) throws Exception {
		View screen = activity.getWindow().getDecorView();
		touch(screen, MotionEvent.ACTION_DOWN, slotX(activity, from));
		// One MOVE per slot crossed, as a finger passes over each strip in turn.
		for (int slot = from; slot != to;) {
			slot += to > from ? 1 : -1;
			touch(screen, MotionEvent.ACTION_MOVE, slotX(activity, slot));
		}
		touch(screen, MotionEvent.ACTION_UP, slotX(activity, to));
	}

	/**
	 * Works from slot 0 up: the strips below the current one already sit home, and a leftward drag
	 * shifts only the slots it passes, so the found slot is never left of its goal.
	 */
	private static void solve(PuzzleActivity activity) throws Exception {
		for (int strip = 0; strip < order(activity).length; strip++) {
			int slot = 0;
			while (order(activity)[slot] != strip) {
				slot++;
			}
			if (slot != strip) {
				drag(activity, slot, strip);
			}
		}
	}

	@Test
	public void showsSolvedThenShuffledAndDraggingMovesTheGap() throws Exception {
		PuzzleActivity activity = start(false).get();
		assertTrue((Boolean) TestSupport.field(puzzle(activity), "showOriginal"));
		// The order is already shuffled while the solved picture is shown.
		assertFalse(puzzle(activity).isFormado(order(activity)));
		idle(500);
		assertFalse((Boolean) TestSupport.field(puzzle(activity), "showOriginal"));
		// The end of the preview plays one sound.
		assertEquals(1, TestSupport.soundsPlayed(puzzle(activity)));

		int[] before = order(activity).clone();
		// Takes slot 5, or slot 4 when slot 0 holds strip 5.
		int from = before[0] == 5 ? 4 : 5;
		drag(activity, from, 0);
		int[] after = order(activity);
		// The lifted strip lands in slot 0 and the strip that was there moves to slot 1.
		assertEquals(before[from], after[0]);
		assertEquals(before[0], after[1]);
		// One sound per slot crossed on top of the preview's: from slot 5 that is 1 + 5 = 6.
		assertEquals(1 + from, TestSupport.soundsPlayed(puzzle(activity)));
		// A whole drag counts as one move, however many slots it crosses.
		assertEquals(1, ((TimerView) activity.findViewById(R.id.timerView)).getMovimientos());
	}

	@Test
	public void droppingBesideThePictureKeepsEveryStrip() throws Exception {
		PuzzleActivity activity = start(false).get();
		idle(500);
		int[] before = order(activity).clone();
		View screen = activity.getWindow().getDecorView();
		touch(screen, MotionEvent.ACTION_DOWN, slotX(activity, 0));
		touch(screen, MotionEvent.ACTION_UP, 319);
		int[] after = order(activity);
		// The strip lifted from slot 0 ends in the last slot, and the order stays a permutation of
		// 0 to 5.
		assertEquals(before[0], after[5]);
		int[] sorted = after.clone();
		Arrays.sort(sorted);
		assertEquals("[0, 1, 2, 3, 4, 5]", Arrays.toString(sorted));

		// A drag that the system cancels leaves no strip lifted
		touch(screen, MotionEvent.ACTION_DOWN, slotX(activity, 0));
		touch(screen, MotionEvent.ACTION_MOVE, slotX(activity, 1));
		touch(screen, MotionEvent.ACTION_CANCEL, slotX(activity, 1));
		sorted = order(activity).clone();
		Arrays.sort(sorted);
		assertEquals("[0, 1, 2, 3, 4, 5]", Arrays.toString(sorted));

		PuzzleView view = puzzle(activity);
		// isFormado takes an array of any length and holds it solved when each entry equals its
		// index.
		assertTrue(view.isFormado(new int[] { 0, 1, 2 }));
		assertFalse(view.isFormado(new int[] { 0, 2, 1 }));
		assertFalse(view.isFormado(new int[] { -1, 1, 2 }));
	}

	@Test
	public void hintShowsTheSolvedPictureWhileHeld() throws Exception {
		PuzzleActivity activity = start(false).get();
		idle(500);
		View hint = activity.findViewById(R.id.next_btn);
		touch(hint, MotionEvent.ACTION_DOWN, 1);
		// Holding the hint button shows the solved picture; letting go hides it again.
		assertTrue((Boolean) TestSupport.field(puzzle(activity), "showOriginal"));
		touch(hint, MotionEvent.ACTION_UP, 1);
		assertFalse((Boolean) TestSupport.field(puzzle(activity), "showOriginal"));
	}

	@Test
	public void timerTicksEachSecond() throws Exception {
		// Real time: the checks below expect the first tick no sooner than one second after the
		// start.
		long start = System.nanoTime();
		ActivityController<PuzzleActivity> controller = start(false);
		PuzzleActivity activity = controller.get();
		TimerView timer = activity.findViewById(R.id.timerView);
		assertEquals("0:00:00", timer.getTiempo());
		// Waits up to three seconds of real time for the first tick.
		for (int i = 0; i < 300 && timer.getTiempo().equals("0:00:00"); i++) {
			Thread.sleep(10);
		}
		assertEquals("0:00:01", timer.getTiempo());
		assertTrue(System.nanoTime() - start >= 1_000_000_000L);

		// The timer stops with the screen
		controller.pause().stop().destroy();
		String stopped = timer.getTiempo();
		// More than a tick's worth of time passes after destroy, with the shown time unchanged.
		Thread.sleep(1100);
		assertEquals(stopped, timer.getTiempo());
	}

	@Test
	public void winningShowsTheCongratulationsAndStopsTimerAndMusic() throws Exception {
		// Tracks a minute long keep the music from ending by itself during the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<PuzzleActivity> controller = start(true);
		PuzzleActivity activity = controller.get();
		idle(500);
		solve(activity);
		TimerView timer = activity.findViewById(R.id.timerView);
		int moves = timer.getMovimientos();
		assertTrue(moves > 0);
		int sounds = TestSupport.soundsPlayed(puzzle(activity));
		// After the last drag and another 400 ms, exactly one more sound has played.
		idle(400);
		assertEquals(sounds + 1, TestSupport.soundsPlayed(puzzle(activity)));
		assertEquals(View.GONE, activity.findViewById(R.id.next_btn).getVisibility());
		assertFalse(((MediaPlayer) TestSupport.field(activity, "mMediaPlayer")).isPlaying());
		// The congratulations show two seconds later, with the title, data, time and move count.
		idle(2000);
		assertTrue(timer.isPuzzleWin());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.congratsChara).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCongrats).getVisibility());
		assertEquals("Placeholder", ((TextView) activity.findViewById(R.id.artist)).getText().toString());
		assertEquals("Red triangle", ((TextView) activity.findViewById(R.id.picture)).getText().toString());
		assertEquals(timer.getTiempo(), ((TextView) activity.findViewById(R.id.time)).getText().toString());
		assertEquals(moves + " moves", ((TextView) activity.findViewById(R.id.moves)).getText().toString());

		// Coming back to the screen after a win leaves the music off.
		controller.pause().resume();
		assertFalse(((MediaPlayer) TestSupport.field(activity, "mMediaPlayer")).isPlaying());
		// The text and the character fade out again; the results stay
		idle(4600);
		assertEquals(View.GONE, activity.findViewById(R.id.congratsChara).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCongrats).getVisibility());
	}

	@Test
	public void musicPlaysTheTracksInTurnAndFollowsTheScreen() throws Exception {
		// Tracks two seconds long, so idle(2100) runs past the end of the first one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ActivityController<PuzzleActivity> controller = start(true);
		PuzzleActivity activity = controller.get();
		String[] songs = ((String[]) TestSupport.field(activity, "mSongList")).clone();
		Arrays.sort(songs);
		assertEquals("[track1.ogg, track2.ogg]", Arrays.toString(songs));
		MediaPlayer first = (MediaPlayer) TestSupport.field(activity, "mMediaPlayer");
		assertTrue(first.isPlaying());

		controller.pause();
		assertFalse(first.isPlaying());
		controller.resume();
		assertTrue(first.isPlaying());

		// When the first track ends, a new player takes its place and plays.
		idle(2100);
		MediaPlayer second = (MediaPlayer) TestSupport.field(activity, "mMediaPlayer");
		assertNotSame(first, second);
		assertTrue(second.isPlaying());

		controller.pause().stop().destroy();
		// Destroying the screen clears the field and leaves the last player in the END state.
		assertNull(TestSupport.field(activity, "mMediaPlayer"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}

	@Test
	public void backButtonAndKeyLeaveThePuzzle() {
		ActivityController<PuzzleActivity> controller = start(false);
		PuzzleActivity activity = controller.get();
		activity.findViewById(R.id.prev_btn).performClick();
		assertTrue(activity.isFinishing());
		// Leaving before the solved preview ends: its pending sound is dropped with the screen
		controller.pause().stop().destroy();
		// Any work still posted for the preview comes due here, after destroy, and must not throw.
		idle(500);

		activity = start(false).get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void oscurecerFondoFadesThePuzzleIn() throws Exception {
		PuzzleView view = puzzle(start(false).get());
		view.oscurecerFondo();
		// oscurecerFondo drops the view to a quarter alpha and brings it back to full within about
		// a second.
		assertEquals(0.25f, view.getAlpha(), 0.01f);
		idle(1100);
		assertEquals(1f, view.getAlpha(), 0.01f);
	}
}

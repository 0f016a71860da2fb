package tallatro.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.shadows.ShadowSoundPool;

/** Reads the game's private state where it shows nowhere else. */
public final class TestSupport {

	public static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** How many sounds the SoundEngine held in owner's field mSoundEngine has played. */
	public static int soundsPlayed(Object owner) throws Exception {
		ShadowSoundPool pool = shadowOf((android.media.SoundPool) field(field(owner, "mSoundEngine"), "mSoundPool"));
		return ((List<?>) field(pool, "playedSounds")).size();
	}

	/** Idles the main looper until the background loads have posted their results. */
	public static void waitForBackground(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

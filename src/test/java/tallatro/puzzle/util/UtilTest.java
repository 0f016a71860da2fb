/*
 * Exercises two helpers under Robolectric: MySharedPref album flags, which must survive a new
 * instance and stay separate per album name, and DateUtils.timeFromInt, which must pad minutes and
 * seconds to two digits.
 */
package tallatro.puzzle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void albumFlagsAreKeptPerAlbumAndFalseUntilSet() {
		MySharedPref prefs = new MySharedPref(RuntimeEnvironment.getApplication());
		assertFalse(prefs.isAlbumInAsset("art"));
		prefs.setAlbumInAsset("art", true);
		assertTrue(new MySharedPref(RuntimeEnvironment.getApplication()).isAlbumInAsset("art"));
		assertFalse(prefs.isAlbumInAsset("other"));
	}

	@Test
	public void timePadsMinutesAndSecondsOnly() {
		// Hour 1 stays one digit while 5 and 3 become 05 and 03.
		assertEquals("1:05:03", DateUtils.timeFromInt(1, 5, 3));
		assertEquals("12:10:59", DateUtils.timeFromInt(12, 10, 59));
	}
}

package tallatro.libs.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Short sounds of an assets folder, played by their place in the list they were loaded from
 */
public class SoundEngine {
	private SoundPool mSoundPool;
	private final ArrayList<Integer> mSoundIds = new ArrayList<Integer>();

	@SuppressWarnings("deprecation")
	public SoundEngine(Context context, String assetFolder, LinkedList<String> files) {
		mSoundPool = new SoundPool(files.size(), AudioManager.STREAM_MUSIC, 0);
		try {
			for (String file : files) {
				AssetFileDescriptor afd = context.getAssets().openFd(assetFolder + File.separator + file);
				mSoundIds.add(mSoundPool.load(afd, 1));
				afd.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param index place of the file in the list given to the constructor
	 */
	public void playSound(int index) {
		mSoundPool.play(mSoundIds.get(index), 1f, 1f, 1, 0, 1f);
	}

	public void release() {
		mSoundPool.release();
	}
}

/*
 * Shows the puzzle picture catalogue split over three scrolling lists, lets the player pick a
 * difficulty and toggle music, then starts PuzzleActivity for the tapped picture. onCreate loads
 * the single selection sound, wires the level buttons and the sound toggle, and fills the three
 * adapters from the parsed image list. Every click handler shares the mPlayPuzzle flag: playPuzzle
 * clears it so further taps are ignored, and onResume sets it again when the user comes back. The
 * chosen piece count and music flag stay in fields until they are copied into the launch intent.
 */
package tallatro.puzzle.selection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.tallatro.puzzle.art.R;

import java.util.ArrayList;
import java.util.LinkedList;

import tallatro.libs.imageloader.AsyncListView;
import tallatro.libs.sound.SoundEngine;
import tallatro.libs.view.BaseActivity;
import tallatro.puzzle.images.PuzzleActivity;
import tallatro.puzzle.images.PuzzleImages;
import tallatro.puzzle.images.PuzzleImagesDao;
import tallatro.puzzle.util.MySharedPref;

public class SelectionActivity extends BaseActivity {

	/**
	 * These are defaults only; initViews replaces all three with the easy, medium and hard integer
	 * resources. Because they are static, the loaded values are shared by every instance.
	 */
	private static int mEasy = 6;
	private static int mMedium = 16;
	private static int mHard = 24;
	/**
	 * Piece count sent to the puzzle; initViews resets it to the easy value and the level buttons
	 * change it.
	 */
	private int mCantPiezas = 6;
	private boolean mHasMusic = true;
	private boolean mPlayPuzzle = true;

	private ImageView btnMedium;
	private ImageView btnEasy;
	private ImageView btnHard;
	private ImageView imgSound;
	private Bitmap mSoundOn;
	private Bitmap mSoundOff;
	private ImageView mBackSelection;
	private int mDistanciaAnimButtons;
	private SoundEngine mSoundEngine;
	private PuzzleImagesDao mXmlDao;

	private int mPictureWidth;
	private SelectionAdapter mAdapter1;
	private AsyncListView mListView1;
	private SelectionAdapter mAdapter2;
	private AsyncListView mListView2;
	private SelectionAdapter mAdapter3;
	private AsyncListView mListView3;
	private LinearLayout mLevelLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selection_screen);
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // Las teclas de volumen controlan la música
		mXmlDao = new PuzzleImagesDao(getApplicationContext());
		LinkedList<String> soundsList = new LinkedList<String>();
		soundsList.add(MySharedPref.SOUND_CHOOSE);
		mSoundEngine = new SoundEngine(getApplicationContext(), MySharedPref.SOUND_FOLDER, soundsList);
		initViews();
		initListViews();

	}

	private void initViews() {
		mSoundOn = BitmapFactory.decodeResource(getResources(), R.drawable.btsoundon);
		mSoundOff = BitmapFactory.decodeResource(getResources(), R.drawable.soundoff);
		btnMedium = (ImageView) findViewById(R.id.btnMedium);
		btnEasy = (ImageView) findViewById(R.id.btnEasy);
		btnHard = (ImageView) findViewById(R.id.btnHard);
		mBackSelection = (ImageView) findViewById(R.id.backSelection);
		imgSound = (ImageView) findViewById(R.id.imgSound);
		LinearLayout layoutSound = (LinearLayout) findViewById(R.id.layoutSound);
		layoutSound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling is ignored while a puzzle launch is pending, the same as for the level
				// buttons.
				if (mPlayPuzzle) {
					changeSound();
				}

			}
		});
		mLevelLayout = (LinearLayout) findViewById(R.id.levelLayout);
		mEasy = getResources().getInteger(R.integer.easy);
		mMedium = getResources().getInteger(R.integer.medium);
		mHard = getResources().getInteger(R.integer.hard);
		// Easy stays selected until a level button is tapped.
		mCantPiezas = mEasy;

		btnEasy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayPuzzle) {
					mCantPiezas = mEasy;
					// Each button owns a third of the level layout's height, and the highlight
					// moves to the top of that third. With a height of 300 px, easy goes to y 0,
					// medium to 100 and hard to 200.
					int movimiento = mLevelLayout.getHeight() / 3;
					mDistanciaAnimButtons = 0 * movimiento;
					ViewPropertyAnimator.animate(mBackSelection).setDuration(500).translationY(720).x(0)
							.y(mDistanciaAnimButtons);
				}
			}
		});
		btnMedium.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayPuzzle) {
					mCantPiezas = mMedium;
					int movimiento = mLevelLayout.getHeight() / 3;
					mDistanciaAnimButtons = 1 * movimiento;
					ViewPropertyAnimator.animate(mBackSelection).setDuration(500).translationY(720).x(0)
							.y(mDistanciaAnimButtons);
				}
			}
		});
		btnHard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayPuzzle) {
					mCantPiezas = mHard;
					int movimiento = mLevelLayout.getHeight() / 3;
					mDistanciaAnimButtons = 2 * movimiento;
					ViewPropertyAnimator.animate(mBackSelection).setDuration(500).translationY(720).x(0)
							.y(mDistanciaAnimButtons);
				}
			}
		});
	}

	private void initListViews() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Thumbnails take the screen width divided by 3.5, truncated, so a 1080 px wide screen
		// gives 308 px.
		mPictureWidth = (int) (dm.widthPixels / 3.50f);

		mListView1 = (AsyncListView) findViewById(R.id.linear1);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View parent, int position,
					long id) {
				// Each list resolves the tapped position against its own adapter, since the three
				// hold separate slices of the catalogue.
				playPuzzle(mAdapter1.getItem(position));
			}
		});
		mListView2 = (AsyncListView) findViewById(R.id.linear2);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View parent, int position,
					long id) {
				playPuzzle(mAdapter2.getItem(position));
			}
		});
		mListView3 = (AsyncListView) findViewById(R.id.linear3);
		mListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View parent, int position,
					long id) {
				playPuzzle(mAdapter3.getItem(position));
			}
		});
		// The parsed catalogue order decides which list each picture lands in.
		ArrayList<PuzzleImages> puzzleList = mXmlDao.parsePuzzleImages();
		ArrayList<PuzzleImages> puzzleList1 = new ArrayList<PuzzleImages>();
		ArrayList<PuzzleImages> puzzleList2 = new ArrayList<PuzzleImages>();
		ArrayList<PuzzleImages> puzzleList3 = new ArrayList<PuzzleImages>();

		// Lists 1 and 2 get size / 3 pictures each and list 3 takes the rest, so 10 pictures split
		// 3, 3, 4. With fewer than three pictures all of them go to list 3, and with none every
		// adapter gets an empty list.
		int sizeList = puzzleList.size();
		if (sizeList > 0) {
			int sizeLittleList = sizeList / 3;

			for (int i = 0; i < sizeLittleList; i++) {
				puzzleList1.add(puzzleList.get(i));
			}
			for (int i = sizeLittleList; i < (sizeLittleList * 2); i++) {
				puzzleList2.add(puzzleList.get(i));
			}
			for (int i = (sizeLittleList * 2); i < puzzleList.size(); i++) {
				puzzleList3.add(puzzleList.get(i));
			}
		}
		mAdapter1 = new SelectionAdapter(this, puzzleList1, mPictureWidth, Integer.MAX_VALUE,
				MySharedPref.IMAGE_EMPTY, false);
		mListView1.setAdapter(mAdapter1, mPictureWidth, Integer.MAX_VALUE);

		mAdapter2 = new SelectionAdapter(this, puzzleList2, mPictureWidth, Integer.MAX_VALUE,
				MySharedPref.IMAGE_EMPTY, false);
		mListView2.setAdapter(mAdapter2, mPictureWidth, Integer.MAX_VALUE);

		mAdapter3 = new SelectionAdapter(this, puzzleList3, mPictureWidth, Integer.MAX_VALUE,
				MySharedPref.IMAGE_EMPTY, false);
		mListView3.setAdapter(mAdapter3, mPictureWidth, Integer.MAX_VALUE);

	}

	/**
	 * This only flips the flag and the icon. The setting reaches the puzzle through the
	 * IMAGEN_SOUND extra.
	 */
	protected void changeSound() {
		if (mHasMusic) {
			mHasMusic = false;
			imgSound.setImageBitmap(mSoundOff);
		} else {
			mHasMusic = true;
			imgSound.setImageBitmap(mSoundOn);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.selectionLayout));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each adapter only forwards these calls to its own ImageFetcher, so all three loaders get
		// the same pause settings; onResume turns exit-early back off.
		mAdapter1.setPauseWork(false);
		mAdapter1.setExitTasksEarly(true);
		mAdapter2.setPauseWork(false);
		mAdapter2.setExitTasksEarly(true);
		mAdapter3.setPauseWork(false);
		mAdapter3.setExitTasksEarly(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the taps that playPuzzle disabled before launching the puzzle, so returning
		// from it makes this screen usable again.
		mPlayPuzzle = true;
		mAdapter1.setExitTasksEarly(false);
		mAdapter2.setExitTasksEarly(false);
		mAdapter3.setExitTasksEarly(false);
	}

	/**
	 * Does nothing while mPlayPuzzle is false. The extras use the keys that PuzzleActivity reads.
	 */
	public void playPuzzle(PuzzleImages puzzleImages) {
		if (mPlayPuzzle) {
			mPlayPuzzle = false;
			// Index 0 is SOUND_CHOOSE, the only sound loaded in onCreate.
			mSoundEngine.playSound(0);
			Intent i = new Intent(this, PuzzleActivity.class);
			i.putExtra(PuzzleActivity.IMAGEN_PATH, puzzleImages.getPathFile());
			i.putExtra(PuzzleActivity.IMAGEN_TITTLE, puzzleImages.getAuthor());
			i.putExtra(PuzzleActivity.IMAGEN_DATA, puzzleImages.getData());
			// The piece count and music flag are read at launch time, so the puzzle receives the
			// last level chosen and the toggle state at the moment of the tap.
			i.putExtra(PuzzleActivity.IMAGEN_CANT_PIEZAS, mCantPiezas);
			i.putExtra(PuzzleActivity.IMAGEN_SOUND, mHasMusic);

			startActivity(i);
		}
	}
}

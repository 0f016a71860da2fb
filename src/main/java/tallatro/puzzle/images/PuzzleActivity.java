/*
 * Runs one puzzle screen: it reads the image, piece count and sound flag from the launching
 * intent, sizes the congratulation images and text to the screen, and wires a PuzzleView, a
 * TimerView and a hint button together. PuzzleView reports each move and the win through
 * mOnPuzzleListener; moves go to the timer, and the win stops the music, hides the hint and plays
 * a fade-in then fade-out congratulation sequence that fills in title, moves and time. Lifecycle
 * callbacks start, pause, resume and finish both views and the shuffled background playlist, which
 * advances itself on each song completion.
 */
package tallatro.puzzle.images;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tallatro.puzzle.art.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import tallatro.libs.bitmap.BitmapDimensions;
import tallatro.libs.bitmap.BitmapUtil;
import tallatro.libs.imageloader.ImageFetcher;
import tallatro.libs.view.BaseActivity;
import tallatro.libs.view.ViewUtils;
import tallatro.puzzle.util.MySharedPref;

/**
 * Main de la app
 *
 */
public class PuzzleActivity extends BaseActivity{
	
	private static final String TAG = "PuzzleActivity";
	
	/**
	 * Intent extra keys read in onCreate; the launcher must supply all five, and a missing piece
	 * count or sound flag reads as 0 or false.
	 */
	public static final String IMAGEN_TITTLE = "imagen_tittle";
	public static final String IMAGEN_PATH = "imagen_path";
	public static final String IMAGEN_DATA = "imagen_data";
	public static final String IMAGEN_CANT_PIEZAS = "imagen_piezas";
	public static final String IMAGEN_SOUND = "imagen_sound";
	
	/**
	 * The fade-in runs for 2000 ms, and the fade-out waits a further 2500 ms after it before
	 * running its own 2000 ms.
	 */
	private static final int DURATION_CONGRATS = 2000;
	private static final int DURATION_CONGRATS_CHANGE = 2500;
	
	/**
	 * Sample glyph whose measured height adjustTextSizeOnHeight fits to the target pixel height.
	 */
	private static final String TEXT_FOR_SIZE = "A";
	private static final String TEXT_MOVES = " moves";
	
	// Imagenes
	private String mImage;
	private String mImageTittle;
	private String mImageData;
	private int mCantidadPiezas;
	
	private PuzzleView mPuzzleView;
	private TimerView mTimerView;
	private ImageButton btnBack;
	private ImageButton btnHint;	
	
	// Texts
	private TextView mTxtArtist;
	private TextView mTxtPicture;
	private TextView mTxtTime;
	private TextView mTxtMoves;	
	// Font
	private Typeface mFont;
	
	// Image Congrats
	private Bitmap mBmpCongrats;
	private Bitmap mBmpChara;
	private ImageView mCongratsView;
	private ImageView mCongratsChara;
	private RelativeLayout mCongratsLayout;	
	private BitmapDimensions mDimChara;	
	
	// Animations
	private ObjectAnimator mAlphaAnimatorTextIn;
	private ObjectAnimator mAlphaAnimatorTextOut;
	
	private ObjectAnimator mAlphaAnimatorCharaIn;
	private ObjectAnimator mAlphaAnimatorCharaOut;
	
	private AnimatorSet mAlphaAnimatorSetIn;
	private AnimatorSet mAlphaAnimatorSetOut;
	
	private AnimatorSet mAlphaAnimator;

	// Music
	private String[] mSongList;
	private MediaPlayer mMediaPlayer;
	private boolean mHasMusic;
	/**
	 * Position in the shuffled mSongList of the next song playSong opens, for example 0, 1, 2, 0
	 * with three songs.
	 */
	int indexSong = 0; 
	
	// ImageFetcher
	private ImageFetcher mImageFetcher;
	
	// BitmapUtil tools for BitmapDimensions
	private BitmapUtil mBitmapUtils;
	
	/**
	 * False only until the first onResume, which starts the game; later resumes continue it
	 * instead.
	 */
	private boolean resumeHasRun = false; 
	
	private DisplayMetrics mDisplayMetrics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Bundle bundle = getIntent().getExtras();
		mImage = bundle.getString(IMAGEN_PATH);
		mImageTittle = bundle.getString(IMAGEN_TITTLE);
		mImageData = bundle.getString(IMAGEN_DATA);
		mCantidadPiezas = bundle.getInt(IMAGEN_CANT_PIEZAS);		
		mHasMusic = bundle.getBoolean(IMAGEN_SOUND);		
		mImageFetcher = new ImageFetcher(this);
		mBitmapUtils = new BitmapUtil(this);		
		
		// The metrics must be filled before init and initViews, which size bitmaps, margins and
		// text from them.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);		 
        Display display = wm.getDefaultDisplay();
        
		mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);			
		
		// init loads the bitmaps that initViews puts into the views, and initAnim targets those
		// views, so this order is required.
		init();
		initViews();
		initAnim();
		
		// grab all the songs from the assest folder and randomze them
		try {
			// Drops the last character of MUSIC_FOLDER for the directory listing, while playSong
			// prepends the full constant to each file name.
			String pathMusic = MySharedPref.MUSIC_FOLDER.substring(0, MySharedPref.MUSIC_FOLDER.length() - 1);
			
			mSongList = this.getAssets().list(pathMusic);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Arrays.asList is backed by the array, so shuffling the list reorders mSongList itself.
		Collections.shuffle(Arrays.asList(mSongList));		
		
		if (mHasMusic) {
			playSong();
		}	
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!resumeHasRun) {
            resumeHasRun = true;
            mPuzzleView.startGame();
            mTimerView.startGame();
            
        } else {
        	// After a win the music has been stopped, so it is only resumed while the puzzle is
        	// still unsolved.
        	if (!mPuzzleView.isPuzzleWin()) {
        		resumeSong();	        		
        	}	
        	mPuzzleView.resumeGame();	        	
        	mTimerView.resumeGame();
        }
	}
	
	@Override
	protected void onPause() {
		// Music and both views are paused together, so time does not run while the screen is
		// hidden.
		super.onPause();
		pauseSong();
		mPuzzleView.stopGame();
		mTimerView.stopGame();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.puzzleLayout));
		
		mPuzzleView.finishGame();
		mTimerView.finishGame();
		
		// Nulling the player makes the later null checks in stopSong, pauseSong and resumeSong
		// skip it.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}		
	}
	
	private void init(){		
		mFont = Typeface.createFromAsset(getAssets(), MySharedPref.FONT_SHAKY);
		// Congrats Text Image		
		mBmpCongrats = mImageFetcher.getBitmap(MySharedPref.IMAGE_CONGRATS_TEXT, (int)(mDisplayMetrics.widthPixels * MySharedPref.SIZE_CONGRATS_VIEW_TEXT_WIDTH), Integer.MAX_VALUE, true).getBitmap();
		
		// Chara image
		mDimChara = mBitmapUtils.calculateBitmapDimensions(MySharedPref.IMAGE_CONGRATS_CHARA, (int)(mDisplayMetrics.widthPixels * MySharedPref.SIZE_CONGRATS_VIEW_CHARA_HEIGHT), true);
		// The fetched bitmap uses the width and height computed in mDimChara, which initViews
		// reuses for the view's layout size.
		mBmpChara = mImageFetcher.getBitmap(MySharedPref.IMAGE_CONGRATS_CHARA, mDimChara.getImageWidth(), mDimChara.getImageHeight(), true).getBitmap();
	}
	
	/**
	 * Init views
	 */
	private void initViews(){		
		// Back
		btnBack = (ImageButton) findViewById(R.id.prev_btn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});	
		
		// Hint	
		btnHint = (ImageButton) findViewById(R.id.next_btn);
		// Pressing shows the hint and lifting hides it; returning true consumes ACTION_DOWN so the
		// matching ACTION_UP is delivered here.
		btnHint.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPuzzleView.mostrarHint();
					break;
				case MotionEvent.ACTION_UP:
					mPuzzleView.ocultarHint();
					break;
				}				
				return true;
			}
		});
		
		// Puzzle
		mPuzzleView = (PuzzleView) findViewById(R.id.puzzleView);
		// The listener is a field initialised at construction, so it already exists when this runs
		// during onCreate.
		mPuzzleView.setOnPuzzleListener(mOnPuzzleListener);
		mPuzzleView.setImagen(mImage);
		mPuzzleView.setCantidadPiezas(mCantidadPiezas);			
		
		// Timer
		mTimerView = (TimerView) findViewById(R.id.timerView);
		
		// Texts
		// Text Image
		mCongratsView = (ImageView) findViewById(R.id.congratsText);
		mCongratsView.setVisibility(View.GONE);
		mCongratsView.setImageBitmap(mBmpCongrats);
		
		RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsText.topMargin = (int)(MySharedPref.SIZE_CONGRATS_VIEW_MARGIN * mDisplayMetrics.heightPixels);
		paramsText.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		paramsText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mCongratsView.setLayoutParams(paramsText);
		
		// Chara Image
		mCongratsChara = (ImageView) findViewById(R.id.congratsChara);
		mCongratsChara.setVisibility(View.GONE);
		mCongratsChara.setImageBitmap(mBmpChara);
		
		RelativeLayout.LayoutParams paramsChara = new RelativeLayout.LayoutParams(mDimChara.getImageWidth(), mDimChara.getImageHeight());
		paramsChara.addRule(RelativeLayout.ABOVE, R.id.layoutCongrats);
		// Centres the character horizontally, e.g. a 1080-pixel screen and a 400-pixel image give
		// a 340-pixel left margin.
		paramsChara.leftMargin = (mDisplayMetrics.widthPixels - mDimChara.getImageWidth()) / 2;
		mCongratsChara.setLayoutParams(paramsChara);
		
		// Congrats View
		mCongratsLayout = (RelativeLayout) findViewById(R.id.layoutCongrats);
		// INVISIBLE keeps the panel taking layout space at the bottom, where the character image
		// is anchored above it, until the win makes it visible.
		mCongratsLayout.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(MySharedPref.SIZE_CONGRATS_LAYOUT * mDisplayMetrics.heightPixels));
		paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mCongratsLayout.setLayoutParams(paramsLayout);
		
		// Tittle Layout
		mTxtArtist = (TextView) findViewById(R.id.artist);
		mTxtPicture = (TextView) findViewById(R.id.picture);
		
		mTxtTime = (TextView) findViewById(R.id.time);
		mTxtMoves = (TextView) findViewById(R.id.moves);
		
		// Five percent of the screen width, e.g. 54 pixels on a 1080-pixel screen, shared by the
		// time and moves texts.
		int marginRight = (int)(0.05F * mDisplayMetrics.widthPixels);
		 
		RelativeLayout.LayoutParams   paramsTime = new RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
		paramsTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		paramsTime.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		paramsTime.rightMargin = marginRight;
		mTxtTime.setLayoutParams (paramsTime);
		
    	RelativeLayout.LayoutParams   paramsMoves = new RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
		paramsMoves.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		paramsMoves.addRule(RelativeLayout.BELOW, R.id.time);
		paramsMoves.rightMargin = marginRight;
		mTxtMoves.setLayoutParams (paramsMoves);

		mTxtArtist.setTypeface(mFont);
		mTxtPicture.setTypeface(mFont);
		mTxtTime.setTypeface(mFont);
		mTxtMoves.setTypeface(mFont);
		mTxtArtist.setTextColor(Color.WHITE);
		mTxtPicture.setTextColor(Color.WHITE);
		mTxtTime.setTextColor(Color.WHITE);
		mTxtMoves.setTextColor(Color.WHITE);
		
		// Target glyph height as a fraction of screen height, e.g. 0.05 on a 1920-pixel screen
		// gives 96 pixels.
		int sizeTxt = (int)(MySharedPref.SIZE_CONGRATS_TEXT_ARTIST_AND_MOVES * mDisplayMetrics.heightPixels);
		ViewUtils.adjustTextSizeOnHeight(mTxtArtist, TEXT_FOR_SIZE, sizeTxt);
		ViewUtils.adjustTextSizeOnHeight(mTxtTime, TEXT_FOR_SIZE, sizeTxt);
		
		sizeTxt = (int)(MySharedPref.SIZE_CONGRATS_TEXT_DETAILS_AND_TIME * mDisplayMetrics.heightPixels);
		ViewUtils.adjustTextSizeOnHeight(mTxtPicture, TEXT_FOR_SIZE, sizeTxt);
		ViewUtils.adjustTextSizeOnHeight(mTxtMoves, TEXT_FOR_SIZE, sizeTxt);
	}
	
	/**
	 * Animation Congrats
	 */
	private void initAnim(){
		mAlphaAnimatorTextIn = ObjectAnimator.ofFloat(mCongratsView, "alpha", 0F, 1F);
		mAlphaAnimatorCharaIn = ObjectAnimator.ofFloat(mCongratsChara, "alpha", 0F, 1F);
		
		mAlphaAnimatorSetIn = new AnimatorSet();	    
		// Text and character fade in together from fully transparent.
		mAlphaAnimatorSetIn.playTogether(mAlphaAnimatorTextIn, mAlphaAnimatorCharaIn);
		mAlphaAnimatorSetIn.setInterpolator(new DecelerateInterpolator());
		mAlphaAnimatorSetIn.setDuration(DURATION_CONGRATS);
		
		mAlphaAnimatorSetIn.addListener(new Animator.AnimatorListener() {
			
			// Marks the timer as won and swaps it for the result panel, filling the texts from the
			// timer's move count and time at that moment.
			public void onAnimationStart(Animator animation) {
				// Tittle
				mTimerView.setPuzzleWin(true);
				mTimerView.setVisibility(View.GONE);
				
				mCongratsView.setVisibility(View.VISIBLE);
				mCongratsChara.setVisibility(View.VISIBLE);
				mCongratsLayout.setVisibility(View.VISIBLE);				
				
				mTxtArtist.setText(mImageTittle);
				mTxtMoves.setText(mTimerView.getMovimientos() + TEXT_MOVES);
				
				mTxtPicture.setText(mImageData);
				mTxtTime.setText(String.valueOf(mTimerView.getTiempo()));				
			}
			
			public void onAnimationRepeat(Animator animation) {}			
			public void onAnimationEnd(Animator animation) {}			
			public void onAnimationCancel(Animator animation) {}
		});
		
		mAlphaAnimatorTextOut = ObjectAnimator.ofFloat(mCongratsView, "alpha", 1F, 0F);
		mAlphaAnimatorCharaOut = ObjectAnimator.ofFloat(mCongratsChara, "alpha", 1F, 0F);
		
		mAlphaAnimatorSetOut = new AnimatorSet();
		// The delay holds the congratulation fully shown for 2500 ms before it fades out.
		mAlphaAnimatorSetOut.setStartDelay(DURATION_CONGRATS_CHANGE);
		mAlphaAnimatorSetOut.playTogether(mAlphaAnimatorTextOut, mAlphaAnimatorCharaOut);
		mAlphaAnimatorSetOut.setInterpolator(new DecelerateInterpolator());
		mAlphaAnimatorSetOut.setDuration(DURATION_CONGRATS);
		
		mAlphaAnimatorSetOut.addListener(new Animator.AnimatorListener() {
			
			public void onAnimationStart(Animator animation) {}			
			public void onAnimationRepeat(Animator animation) {}
			
			// Only the timer, text and character are hidden afterwards; the result panel with
			// title, picture data, time and moves stays visible.
			public void onAnimationEnd(Animator animation) {
				mTimerView.setVisibility(View.GONE);
				mCongratsView.setVisibility(View.GONE);
				mCongratsChara.setVisibility(View.GONE);
			}
			
			public void onAnimationCancel(Animator animation) {}
		});
		
		mAlphaAnimator = new AnimatorSet();
		// The fade-out set starts only after the fade-in set ends.
		mAlphaAnimator.playSequentially(mAlphaAnimatorSetIn, mAlphaAnimatorSetOut);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back finishes the activity and is still passed to the superclass.
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private OnPuzzleListener mOnPuzzleListener = new OnPuzzleListener() {
		
		// Stops the music before the sequence starts, which is why onResume does not resume it
		// after a win.
		public void onPuzzleWin() {
			stopSong();
			ocultarHint();
			
			mAlphaAnimator.start();
		}
		
		public void onPuzzleMove() {
			mTimerView.increaseMove();
		}
	};
	
	

	/**
	 * Stop sound
	 */
	public void stopSong() {
		if (mHasMusic) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		}		
	}
	
	/**
	 * Start sound
	 */
	public void playSong() {
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			// Each call builds a fresh player for the song at indexSong and moves the index on,
			// wrapping to 0 after the last entry.
			String fileToPlay = MySharedPref.MUSIC_FOLDER + mSongList[indexSong];

			AssetFileDescriptor afd = getAssets().openFd(fileToPlay);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			
			if(indexSong < mSongList.length - 1){
				indexSong++;
			} else {
				indexSong = 0;
			}
			
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.start();
				} 
			});
			
			// On completion the finished player is released and playSong opens the next song, so
			// the playlist loops while music is on.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer theMediaPlayer) {
					//move to next song and start playing
					mMediaPlayer.release();
					mMediaPlayer = null;
					playSong();
				}
			});
			
			// Both listeners are registered before preparing, and starting playback is left to the
			// prepared listener.
			mMediaPlayer.prepare();
			
			Log.d(TAG, "playing "+fileToPlay);
			
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Pause sound
	 */
	public void pauseSong() {
		// Does nothing when music is off or no player exists; only a playing player is paused.
		if (mHasMusic) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}	
	}
	
	/**
	 * Resume sound
	 */
	public void resumeSong() {
		if (mHasMusic) {
			// Restarts the current player only if it is not already playing.
			if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
			}
		}	
	}
	
	/**
	 * Ocultar hint
	 */
	public void ocultarHint(){
		btnHint.setVisibility(View.GONE);
	}	
}

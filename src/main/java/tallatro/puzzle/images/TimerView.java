/*
 * Draws a timer panel centred at the bottom of the screen, with elapsed time on its left and a
 * move count centred on its right. Sizes and text positions are fixed once in init from the screen
 * metrics and the panel image. startGame resets the counters and starts a java.util.Timer, which
 * ticks the clock once a second on its own thread while the win flag is false. The owner calls
 * increaseMove for each move, and finishGame stops the timer thread.
 */
package tallatro.puzzle.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

import tallatro.libs.bitmap.BitmapDimensions;
import tallatro.libs.bitmap.BitmapUtil;
import tallatro.libs.imageloader.ImageFetcher;
import tallatro.libs.view.ViewUtils;
import tallatro.puzzle.util.DateUtils;
import tallatro.puzzle.util.MySharedPref;

public class TimerView extends View {

	private Context mContext;
	private int mHeight;
	private int mWidth;

	private Bitmap mBmpTimer;
	private Rect mRectTimerToDraw;
	private int mLeftMarginTimer;

	private ImageFetcher mImageFetcher;

	/**
	 * While true, timer ticks neither advance the clock nor redraw.
	 */
	private boolean isBackground = false;

	private int mHoras;
	private int mMinutos;
	private int mSegundos;

	private Paint mPaintText;
	private int mTiempoX;
	private int mTiempoY;
	private Typeface mFont;
	private String mTiempo;

	private int mMovimientos = 0;
	private String mMoves;
	private int mMovesXCenter;
	private int mMovesX;
	private int mMovesY;

	private boolean mCanDraw;
	private boolean puzzleWin = false;
	private Timer mTimer;

	public TimerView(Context context) {
		super(context);
		init(context);
	}

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		mHeight = dm.heightPixels;
		mWidth = dm.widthPixels;

		mContext = context;

		mImageFetcher = new ImageFetcher(mContext);
		// The panel image is fetched at 40% of the screen width with no height limit.
		int widthImage = (int) (0.4f * mWidth);
		mBmpTimer = mImageFetcher.getBitmap(MySharedPref.IMAGE_TIMER,
				widthImage, Integer.MAX_VALUE, true).getBitmap();

		// Get Dimension
		BitmapUtil bitmapUtil = new BitmapUtil(mContext);
		BitmapDimensions dimens = bitmapUtil.calculateBitmapDimensions(
				MySharedPref.IMAGE_TIMER, widthImage, true);

		// Init Rects
		mLeftMarginTimer = (mWidth - dimens.getImageWidth()) / 2;
		// The panel is bottom-aligned: its top is the screen height minus the image height.
		mRectTimerToDraw = new Rect(mLeftMarginTimer, mHeight
				- dimens.getImageHeight(), dimens.getImageWidth()
				+ mLeftMarginTimer, mHeight);

		/**
		 * Font/Text
		 */
		mFont = Typeface
				.createFromAsset(context.getAssets(), MySharedPref.FONT_SHAKY);

		mPaintText = new Paint();
		mPaintText.setColor(Color.WHITE);
		mPaintText.setTypeface(mFont);

		mTiempo = DateUtils.timeFromInt(mHoras, mMinutos, mSegundos);
		mMoves = String.valueOf(mMovimientos);

		// Ajusta el tamaño del texto al ancho disponible para el tiempo
		int widthTextTiempo = (int) (0.2f * mWidth);
		// The text size is chosen once so the initial time string fits 20% of the screen width,
		// starting from 100. Later strings reuse that size.
		int proposeTextSize = 100;	
		ViewUtils.adjustPaintTextSizeOnWidth(mPaintText, mTiempo, widthTextTiempo, proposeTextSize);

		// Tiempo
		mTiempoX = mWidth / 2 - (int) (dimens.getImageWidth() * 0.4f);
		mTiempoY = mHeight - (int) (dimens.getImageHeight() * 0.2f);

		// Moves
		mMovesXCenter = mWidth / 2 + (int) (dimens.getImageWidth() * 0.31f);
		int centerMoves = (int) (mPaintText.measureText(String
				.valueOf(mMovimientos)) / 2);
		mMovesX = mMovesXCenter - centerMoves;
		mMovesY = mHeight - (int) (dimens.getImageHeight() * 0.2f);

	}

	public void startGame() {
		mCanDraw = true;
		setPuzzleWin(false);

		mTimer = new Timer();

		// Timer Segundo
		mHoras = 0;
		mMinutos = 0;
		mSegundos = 0;
		mMovimientos = 0;

		// The first tick comes after 1 s, then one per second. Each tick carries into the next
		// field, so 0:59:59 becomes 1:00:00. It runs off the UI thread, hence postInvalidate.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (!isPuzzleWin() && !isBackground) {
					if (mSegundos < 59) {
						mSegundos++;
					} else {
						if (mMinutos < 59) {
							mMinutos++;
							mSegundos = 0;
						} else {
							mHoras++;
							mMinutos = 0;
							mSegundos = 0;
						}
					}

					mTiempo = DateUtils.timeFromInt(mHoras, mMinutos, mSegundos);

					postInvalidate();

				}

			}
		}, 1000, 1000);

	}

	public void resumeGame() {
		mCanDraw = true;
		invalidate();
	}

	public void stopGame() {
		mCanDraw = false;
	}

	/** Ends the timer thread; the view is not started again. */
	public void finishGame() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	public boolean isPuzzleWin() {
		return puzzleWin;
	}

	public void setPuzzleWin(boolean puzzleWin) {
		this.puzzleWin = puzzleWin;
	}

	/**
	 * The count is re-centred on each increment because its width changes, as from "9" to "10".
	 */
	public void increaseMove() {
		mMovimientos++;
		int centerMoves = (int) (mPaintText.measureText(String
				.valueOf(mMovimientos)) / 2);
		mMovesX = mMovesXCenter - centerMoves;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (mCanDraw) {
			// Dibujar Timer
			canvas.drawBitmap(mBmpTimer, null, mRectTimerToDraw, null);

			// Dibujar Text Timer
			mTiempo = DateUtils.timeFromInt(mHoras, mMinutos, mSegundos);
			canvas.drawText(mTiempo, mTiempoX, mTiempoY, mPaintText);

			mMoves = String.valueOf(mMovimientos);
			canvas.drawText(mMoves, mMovesX, mMovesY, mPaintText);
		}

	}

	public int getMovimientos() {
		return mMovimientos;
	}

	public String getTiempo() {
		return mTiempo;
	}

}

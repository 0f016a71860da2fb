/*
 * Runs a strip-slider puzzle. The image is cut into mCantidadPiezas vertical strips of equal width
 * and shuffled, and the player drags one strip at a time sideways until the strips are back in
 * ascending order. imagenOrden holds, for each on-screen slot, the number of the source strip
 * shown there, with -1 marking the gap left by the strip being dragged; onDraw, onTouchEvent and
 * isFormado all read it. setImagen and setCantidadPiezas must come before startGame, and an
 * OnPuzzleListener must be set before the first move.
 */
package tallatro.puzzle.images;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tallatro.puzzle.art.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Random;

import tallatro.libs.bitmap.BitmapDimensions;
import tallatro.libs.bitmap.BitmapUtil;
import tallatro.libs.imageloader.ImageFetcher;
import tallatro.libs.sound.SoundEngine;
import tallatro.puzzle.util.MySharedPref;

public class PuzzleView extends View {

	/**
	 * These indexes select sounds by position in the SoundEngine list, so they must match the
	 * order the constructor adds the three names.
	 */
	private static final int SOUND_CLICK = 0;
	private static final int SOUND_JIGSAW = 1;
	private static final int SOUND_WINSOUND = 2;

	private String mImage;
	/** For Changing Piece **/
	private int[] imagenOrden;
	/**
	 * When -1, no strip is being dragged. Otherwise it holds the strip number lifted on
	 * ACTION_DOWN, which onDraw paints under the finger.
	 */
	private int imagenAMover = -1; // Valor inicial que hace de flag
	private int imagenDondeMover = -1;

	private Bitmap mBmpImagenFinal;
	private Rect mRectImagenFinal;
	private Rect mRectImagenTouch;
	/**
	 * Strip width in the loaded bitmap, used for source rectangles. mPiezaPuzzleWidthToDraw is the
	 * on-screen width, used for destination rectangles and for mapping a touch x to a slot.
	 */
	private int mPiezaPuzzleWidth;
	private int mPiezaPuzzleWidthToDraw;
	private int mMovimientos = 0;

	private Context mContext;

	private int mHeight;
	private int mWidth;

	private AnimatorSet mAnimSet = new AnimatorSet();

	private boolean mCanDraw;

	private Typeface mFont;

	private boolean showOriginal = false;
	private boolean mIsImageTouch = false;
	private int moverX;
	private int moverY;
	/**
	 * During a drag, imagenSobreDesde is the slot currently holding the -1 gap, and
	 * imagenSobreHasta is the slot under the finger on the latest move.
	 */
	private int imagenSobreDesde;
	private int imagenSobreHasta;
	/**
	 * Distance from the grabbed strip's left edge to the finger at grab time. Keeping it stops the
	 * strip from jumping so its edge sits under the finger.
	 */
	private int distanciaMoverX;
	private int leftMarginPuzzle;

	private ImageFetcher mImageFetcher;
	/** for Sounds **/
	private SoundEngine mSoundEngine;
	private Paint mPaintBitmap;
	private Paint mTextPaint;
	private int mCantidadPiezas = 10;
	/**
	 * These two rectangles are reused for every drawBitmap call, so onDraw allocates none.
	 */
	private Rect src = new Rect();
	private Rect dst = new Rect();

	private boolean mPuzzleWin = false;

	private OnPuzzleListener mOnPuzzleListener;

	public PuzzleView(Context context, AttributeSet attrs) throws IOException {
		super(context, attrs);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// The image is fetched to fit this screen size, and the puzzle is centred within mWidth.
		mHeight = dm.heightPixels;
		mWidth = dm.widthPixels;

		mContext = context;

		mImageFetcher = new ImageFetcher(mContext);

		mPaintBitmap = new Paint();
		mPaintBitmap.setAntiAlias(false);
		mPaintBitmap.setFilterBitmap(false);

		mFont = Typeface.createFromAsset(context.getAssets(),
				MySharedPref.FONT_SHAKY);
		mTextPaint = new Paint();
		mTextPaint.setTypeface(mFont);
		mTextPaint.setColor(Color.WHITE);

		// Prepara Sounds
		LinkedList<String> soundsList = new LinkedList<String>();
		soundsList.add(MySharedPref.SOUND_CLICK);
		soundsList.add(MySharedPref.SOUND_JIGSAW);
		soundsList.add(MySharedPref.SOUND_WINSOUND);
		mSoundEngine = new SoundEngine(mContext, MySharedPref.SOUND_FOLDER, soundsList);

	}

	public void setImagen(String image) {
		mImage = image;
	}

	public void setCantidadPiezas(int cantidad) {
		mCantidadPiezas = cantidad;
	}

	/**
	 * loadBitmaps must run before init, because init reads the bitmap and display rectangle it
	 * sets. Drawing is enabled only once imagenOrden exists.
	 */
	public void startGame() {
		loadBitmaps();
		init();
		mezclarPiezas();
		mCanDraw = true;
		setPuzzleWin(false);
		// These are the alpha keyframes; oscurecerFondo starts them.
		mAnimSet.playTogether(ObjectAnimator.ofFloat(this, "alpha", new float[] {
				0.25f, 1f, 1f }));

		mostrarHintPresentacion();
	}

	@SuppressLint("NewApi")
	private void loadBitmaps() {
		BitmapDrawable background = (BitmapDrawable) mContext.getResources()
				.getDrawable(R.drawable.patternnew);
		background.setTileModeY(Shader.TileMode.REPEAT);
		background.setTileModeX(Shader.TileMode.REPEAT);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackgroundDrawable(background);
		} else {
			this.setBackground(background);
		}

		// The bitmap and mRectImagenFinal are sized by separate calls, so source and destination
		// strips may differ in size, and drawBitmap scales between them.
		mBmpImagenFinal = mImageFetcher.getBitmap(mImage, mWidth, mHeight,
				false).getBitmap();

		// Get Dimension
		BitmapUtil bitmapUtil = new BitmapUtil(mContext);
		BitmapDimensions dimens = bitmapUtil.calculateBitmapDimensions(mImage,
				mHeight, false);
		mRectImagenFinal = new Rect(0, 0, dimens.getImageWidth(),
				dimens.getImageHeight());

	}

	private void init() {
		// Example: a 1080-wide screen, an 800-wide image and 10 pieces give a margin of 140 and a
		// drawn strip width of 80. A bitmap 1005 wide gives 100-pixel source strips, and its last
		// 5 pixels are never drawn.
		leftMarginPuzzle = (mWidth - mRectImagenFinal.width()) / 2;
		mPiezaPuzzleWidth = mBmpImagenFinal.getWidth() / mCantidadPiezas;
		mPiezaPuzzleWidthToDraw = mRectImagenFinal.width() / mCantidadPiezas;
		mMovimientos = 0;
		// init Rect Image
		mRectImagenTouch = new Rect(leftMarginPuzzle, 0, leftMarginPuzzle
				+ mRectImagenFinal.width(), mRectImagenFinal.height());
	}

	public void resumeGame() {
		// Only the bitmaps are reloaded here; strip widths, imagenOrden and the move count from
		// the last startGame are kept.
		loadBitmaps();
		mCanDraw = true;
		invalidate();
	}

	public void stopGame() {
		mCanDraw = false;
	}

	/**
	 * Sounds are played without a null check, so this must be the last call on the view; it also
	 * drops the pending hint and win callbacks, which play sounds.
	 */
	public void finishGame() {
		mHandler.removeCallbacksAndMessages(null);
		if (mSoundEngine != null) {
			mSoundEngine.release();
			mSoundEngine = null;
		}
	}

	/**
	 * Starts from the solved order and repeats full passes in which each slot swaps with a
	 * different random slot. Passes continue until isFormado reports the array unsorted, so play
	 * never begins solved.
	 */
	private void mezclarPiezas() {
		imagenOrden = new int[mCantidadPiezas];
		Random r = new Random();
		int i, i1, aux;

		// Rellenar con valores iniciales el vector [012345...n]
		for (i = 0; i < mCantidadPiezas; i++) {
			imagenOrden[i] = i;
		}
		/*
		 * Mezclar el array con valores iniciales en posiciones aleatorias
		 * Mientras que el vector no este en orden aleatorio
		 */
		while (isFormado(imagenOrden)) {

			for (i = 0; i < mCantidadPiezas; i++) {
				// Mientras que la imagen de la posicion sea igual a la posicion
				i1 = r.nextInt(mCantidadPiezas);
				// Redrawing until i1 differs from i makes each step a real swap.
				while (i == i1) {
					i1 = r.nextInt(mCantidadPiezas);
				}

				// swap
				aux = imagenOrden[i1];
				imagenOrden[i1] = imagenOrden[i];
				imagenOrden[i] = aux;
			}

		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (mCanDraw) {

			// Dibujar Imagen Final
			if (!showOriginal) {
				// Dibuja las piezas en su orden actual
				for (int i = 0; i < imagenOrden.length; i++) {
					// The gap slot is skipped, leaving an empty column where the dragged strip
					// was.
					if (imagenOrden[i] != -1) {
						// The source column comes from the strip number, the destination from the
						// slot. With the widths above, slot 3 holding strip 7 copies bitmap x
						// 700..800 onto screen x 380..460.
						src.set(mPiezaPuzzleWidth * imagenOrden[i], 0,
								(mPiezaPuzzleWidth * imagenOrden[i])
										+ mPiezaPuzzleWidth,
								mBmpImagenFinal.getHeight());
						dst.set(mPiezaPuzzleWidthToDraw * i + leftMarginPuzzle,
								0, mPiezaPuzzleWidthToDraw * (i + 1)
										+ leftMarginPuzzle,
								mRectImagenFinal.height());
						canvas.drawBitmap(mBmpImagenFinal, src, dst, mPaintBitmap);
					}
				}
				// Pieza que se esta arrastrando
				if (imagenAMover != -1) {
					src.set(mPiezaPuzzleWidth * imagenAMover, 0,
							(mPiezaPuzzleWidth * imagenAMover)
									+ mPiezaPuzzleWidth, mBmpImagenFinal.getHeight());
					// The dragged strip follows only the finger's x position; its top stays at 0.
					dst.set(moverX - distanciaMoverX, 0, moverX - distanciaMoverX
							+ mPiezaPuzzleWidthToDraw, mRectImagenFinal.height());
					canvas.drawBitmap(mBmpImagenFinal, src, dst, mPaintBitmap);
				}

				// Mostrar Imagen Final original
			} else {
				// In hint mode every strip is drawn at its own slot, giving the solved image
				// whatever imagenOrden holds.
				for (int i = 0; i < imagenOrden.length; i++) {
					src.set(mPiezaPuzzleWidth * i, 0, (mPiezaPuzzleWidth * i)
							+ mPiezaPuzzleWidth, mBmpImagenFinal.getHeight());
					dst.set(mPiezaPuzzleWidthToDraw * i + leftMarginPuzzle, 0,
							mPiezaPuzzleWidthToDraw * (i + 1) + leftMarginPuzzle,
							mRectImagenFinal.height());
					canvas.drawBitmap(mBmpImagenFinal, src, dst, mPaintBitmap);
				}
			}

		}

	}

	/**
	 * Callers pass the gap slot as desde. Repeated calls therefore walk the -1 gap one slot at a
	 * time, and each strip it passes shifts one step the other way.
	 */
	private void moverImagenes(int[] imagenesActivo, int desde, int hasta) {
		int auxi = imagenesActivo[desde];
		imagenesActivo[desde] = imagenesActivo[hasta];
		imagenesActivo[hasta] = auxi;
		imagenSobreDesde = hasta;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float eventX = event.getX();
		float eventY = event.getY();
		int x = (int) eventX;
		int y = (int) eventY;

		// While the hint is shown, touches are consumed but ignored.
		if (!showOriginal) {

			switch (event.getAction()) {
			// when the screen is touched
			case MotionEvent.ACTION_DOWN:

				if (mRectImagenTouch.contains(x, y)) {
					if (!isFormado(imagenOrden)) {
						// Para saber la posicion del Array a cambiar
						int posMovimiento = (int) Math
								.floor((eventX - leftMarginPuzzle) / mPiezaPuzzleWidthToDraw);

						// Si se encuentra fuera de los limites salimos
						if ((posMovimiento >= 0 & posMovimiento < imagenOrden.length)) {

							imagenAMover = imagenOrden[posMovimiento];
							imagenSobreDesde = posMovimiento;
							imagenOrden[posMovimiento] = -1;
							moverX = x;
							moverY = y;

							mIsImageTouch = true;
							distanciaMoverX = x - leftMarginPuzzle
									- (imagenSobreDesde * mPiezaPuzzleWidthToDraw);

						}
					}

				}
				postInvalidate();
				break;

			// A cancelled drag ends like a release, so no strip stays lifted.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				if (imagenAMover != -1) {
					// La posición final se puede salir fuera
					imagenDondeMover = (int) Math
							.floor((eventX - leftMarginPuzzle) / mPiezaPuzzleWidthToDraw);

					// Si nos salimos hacia la derecha
					if (imagenDondeMover >= imagenOrden.length) {
						imagenDondeMover = imagenOrden.length - 1;
					} else if (imagenDondeMover < 0) {
						// Si nos salimos hacia la izquierda
						imagenDondeMover = 0;
					}

					// If the drop slot is not the gap, this overwrites another strip.
					// reCheckPuzzle then moves that strip into the gap, so the net effect is a
					// swap.
					imagenOrden[imagenDondeMover] = imagenAMover;
					imagenAMover = -1;
					// comprobar
					reCheckPuzzle(imagenOrden);
					// A move is counted once per release of a lifted strip, not once per slot
					// crossed.
					increaseMoves();

					if (isFormado(imagenOrden)) {
						// The delay lets the solved frame draw before the win sound and the
						// listener call.
						mHandler.postDelayed(runnableWin, 400);
					}

				}
				mIsImageTouch = false;
				postInvalidate();
				break;

			// mientras estas tocando
			case MotionEvent.ACTION_MOVE:

				if (mIsImageTouch) {

					int xV = moverX; // Variable Auxiliar
					int yV = moverY; // Variable Auxiliar
					moverX = x;
					moverY = y;

					// Casilla sobre la que se encuentra la pieza
					imagenSobreHasta = (int) Math.floor((eventX - leftMarginPuzzle)
							/ mPiezaPuzzleWidthToDraw);

					if (imagenSobreDesde != imagenSobreHasta) {

						// Mientras que los elementos esten en orden, no
						// cambiarlos
						if (!isFormado(imagenOrden)) {

							// Para evitar salirse del rango de la imagen
							if (imagenSobreHasta < imagenOrden.length
									&& imagenSobreHasta >= 0) {

								// Si lo pasamos mas de la casilla siguiente por
								// la izquierda
								if (imagenSobreDesde > imagenSobreHasta + 1) {

									for (int i = imagenSobreDesde; i > imagenSobreHasta; i--) {

										try {
											moverImagenes(imagenOrden, i, i - 1);
										} catch (ArrayIndexOutOfBoundsException e) {
											System.out.println(e);
										}

									}

									// Si lo pasamos mas de la casilla
									// siguiente por la derecha
								} else if (imagenSobreHasta > imagenSobreDesde + 1) {

									for (int i = imagenSobreDesde; i < imagenSobreHasta; i++) {

										try {
											moverImagenes(imagenOrden, i, i + 1);
										} catch (ArrayIndexOutOfBoundsException e) {
											System.out.println(e);
										}

									}

									// solo lo pasamos a uno de donde estaba
									// inicialmente
								} else {

									try {
										moverImagenes(imagenOrden, imagenSobreDesde,
												imagenSobreHasta);
									} catch (ArrayIndexOutOfBoundsException e) {
										System.out.println(e);
									}
								}

								// One click sounds per change of hovered slot, not per swap.
								mSoundEngine.playSound(SOUND_CLICK);
							}

						} else {
							// The finger position is rolled back, so the dragged strip does not
							// move while the order reads as solved.
							moverX = xV;
							moverY = yV;
						}
					}

					postInvalidate();
				}
				break;

			default:
				return false;
			}

		}
		return true;

	}

	private void increaseMoves() {
		mMovimientos++;
		mOnPuzzleListener.onPuzzleMove();
	}

	/**
	 * Returns true when no value exceeds the next. For two or more slots, any -1 makes it false,
	 * because -1 is caught directly or sits below its left neighbour. [0,1,2] is true, [0,-1,2] is
	 * false, and empty or single-slot arrays are true.
	 */
	public boolean isFormado(int[] vector) {
		for (int i = 0; i < vector.length - 1; i++) {
			if (vector[i] == -1 || vector[i] > vector[i + 1]) {
				return false;
			}
		}

		return true;
	}

	public void oscurecerFondo() {
		mAnimSet.setDuration(1000).start();
	}

	/**
	 * Shows the solved image for 500 ms, then returns to the shuffled strips and plays the jigsaw
	 * sound.
	 */
	public void mostrarHintPresentacion() {
		showOriginal = true;
		invalidate();

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showOriginal = false;
				mSoundEngine.playSound(SOUND_JIGSAW);
				invalidate();
			}
		}, 500);
	}

	public void mostrarHint() {
		showOriginal = true;
		invalidate();
	}
	
	public void ocultarHint() {
		showOriginal = false;
		invalidate();
	}

	/**
	 * Marks which strip numbers appear, then writes the missing number into the -1 slot. Example:
	 * dropping strip 1 onto slot 2 of [0,-1,2] gives [0,-1,1]; 2 is missing, so the result is
	 * [0,2,1].
	 */
	private void reCheckPuzzle(int[] orden) {
		int imagenReal[] = new int[orden.length];
		int posNo = -1;
		int valor;

		for (int i = 0; i < orden.length; i++) {
			valor = orden[i];

			if (valor != -1) {
				imagenReal[valor] = 1;
			} else {
				posNo = i;
			}
		}

		for (int i = 0; i < imagenReal.length; i++) {
			if (imagenReal[i] != 1) {
				orden[posNo] = i;
			}
		}

	}

	/**
	 * Bound to the looper of the thread that builds the view. finishGame clears its pending
	 * callbacks.
	 */
	private Handler mHandler = new Handler();
	private Runnable runnableWin = new Runnable() {

		@Override
		public void run() {
			mSoundEngine.playSound(SOUND_WINSOUND);
			setPuzzleWin(true);
			mOnPuzzleListener.onPuzzleWin();
		}
	};

	public boolean isPuzzleWin() {
		return mPuzzleWin;
	}

	public void setPuzzleWin(boolean mPuzzleWin) {
		this.mPuzzleWin = mPuzzleWin;
	}

	public OnPuzzleListener getOnPuzzleListener() {
		return mOnPuzzleListener;
	}

	public void setOnPuzzleListener(OnPuzzleListener mOnPuzzleListener) {
		this.mOnPuzzleListener = mOnPuzzleListener;
	}

}

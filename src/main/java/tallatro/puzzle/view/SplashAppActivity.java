/*
 * Shows a splash screen with a background and a character image, then runs a background task that
 * parses the puzzle image list and preloads each image, reporting progress to the bar. When
 * loading ends, a shared handler and runnable open the selection screen after a fixed delay. A tap
 * once the bar reads 100 cancels that runnable and opens the screen at once. onDestroy removes the
 * same runnable so that no pending start remains.
 */
package tallatro.puzzle.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tallatro.puzzle.art.R;

import java.util.ArrayList;

import tallatro.libs.imageloader.AsyncTask;
import tallatro.libs.imageloader.ImageCache;
import tallatro.libs.imageloader.ImageFetcher;
import tallatro.libs.view.BaseActivity;
import tallatro.puzzle.images.PuzzleImages;
import tallatro.puzzle.images.PuzzleImagesDao;
import tallatro.puzzle.selection.SelectionActivity;
import tallatro.puzzle.util.MySharedPref;

/**
 * Activity that shows the splash screen and call to SelectionActivity
 */
public class SplashAppActivity extends BaseActivity {
	  private DisplayMetrics mDisplayMetrics;
	  private Handler mHandler;
	  private ProgressBar mProgress;
	  private Runnable mRunnable;
	  private ImageFetcher mImageFetcher;
	  private PuzzleImagesDao mXmlDao;
	  /**
	   * Delay in milliseconds, counted from the end of loading, before the selection screen opens.
	   */
	  private static final int TIME_OPEN_ACTIVITY = 4000;

	  @SuppressLint("NewApi")
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.splash_screen);

	    // Created here because the background task reads it to get the image list.
	    mXmlDao = new PuzzleImagesDao(getApplicationContext());
	    Display display = getWindowManager().getDefaultDisplay();
	    mDisplayMetrics = new DisplayMetrics();
	    display.getMetrics(mDisplayMetrics);
	    ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
	    cacheParams.setMemCacheSizePercent(0.8f); // Set memory cache to 80% of mem class
	    mImageFetcher = new ImageFetcher(this);
	    mImageFetcher.addImageCache(cacheParams);
	    LinearLayout llMain = (LinearLayout) findViewById(R.id.llSplash);
	    // API levels below 16 lack setBackground, so the older setBackgroundDrawable is used
	    // there.
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	      llMain.setBackgroundDrawable(mImageFetcher.getBitmap(MySharedPref.IMAGE_SPLASH_BACK, mDisplayMetrics.widthPixels, Integer.MAX_VALUE, false));
	    } else {
	      llMain.setBackground(mImageFetcher.getBitmap(MySharedPref.IMAGE_SPLASH_BACK, mDisplayMetrics.widthPixels, Integer.MAX_VALUE, false));
	    }
	    ImageView image = (ImageView) findViewById(R.id.imgViewMuneco);
	    image.setImageDrawable(mImageFetcher.getBitmap(MySharedPref.IMAGE_SPLASH, mDisplayMetrics.widthPixels, Integer.MAX_VALUE, true));

	    mProgress = (ProgressBar) findViewById(R.id.progreso);  
	    mHandler = new Handler();
	    // Kept in a field so the same instance can be removed from the handler by a tap or by
	    // onDestroy.
	    mRunnable = new Runnable() {
	      @Override
	      public void run() {
	        callActivity();
	      }
	    };

	    LoadBitmap loadBitmap = new LoadBitmap();
	    // Started last because the task's callbacks use mProgress, mHandler and mRunnable, which
	    // are all set by now.
	    loadBitmap.execute((Void) null);
	  }

	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	    // Drops any pending delayed start so that a destroyed activity does not open the selection
	    // screen later.
	    mHandler.removeCallbacks(mRunnable);
	    unbindDrawables(findViewById(R.id.llSplash));
	  }

	  /**
	   * Call to SelectionActivity
	   */
	  private void callActivity() {
	    // A tap and the delayed start can both arrive; only the first opens the selection screen.
	    if(isFinishing()) {
	      return;
	    }
	    Intent i = new Intent(this, SelectionActivity.class);
	    startActivity(i);
	    finish(); 
	  }

	  /**
	   * Async task to load the images and show progress
	   */
	  private class LoadBitmap extends AsyncTask<Void, Integer, Void> {
	    @Override
	    protected Void doInBackground(Void... params) {   
	      publishProgress(0);
	      // Example: a 1080 px wide screen gives (int)(1080 / 3.5) = 308 px per image.
	      int pictureWidth = (int)(mDisplayMetrics.widthPixels / 3.5);

	      ArrayList<PuzzleImages> listImages = mXmlDao.parsePuzzleImages();
	      //load empty image
	      mImageFetcher.getBitmap(MySharedPref.IMAGE_EMPTY, pictureWidth, Integer.MAX_VALUE, false);
	      int listSize = listImages.size();
	      for(int i = 0; i < listSize; i++) {
	        mImageFetcher.getBitmap(listImages.get(i).getPathFile(), pictureWidth, Integer.MAX_VALUE, false);
	        // Progress is reported before each image's share counts, so with 4 images the values
	        // are 0, 25, 50 and 75. An empty list skips the loop, so there is no division by zero.
	        publishProgress(i * 100 / listSize);
	      }


	      // The loop never reports 100 itself, and onTouchEvent waits for exactly 100 before it
	      // allows skipping.
	      publishProgress(100);
	      return null;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... values) {
	      super.onProgressUpdate(values);
	      int progress = Math.abs(values[0]);
	      mProgress.setProgress(progress);
	    }


	    @Override
	    protected void onPostExecute(Void result) {
	      mHandler.postDelayed(mRunnable, TIME_OPEN_ACTIVITY);
	    }
	  }

	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
	    // Taps during loading are ignored, because the progress is still below 100.
	    if(event.getAction() == MotionEvent.ACTION_DOWN && mProgress.getProgress() == 100) {
	      mHandler.removeCallbacks(mRunnable);
	      callActivity();
	    }
	    return super.onTouchEvent(event);
	  }
	}

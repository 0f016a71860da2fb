package tallatro.puzzle.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Keeps the asset file paths and layout ratios used across the app, and reads and writes the
 * per-album flags in a private preferences file.
 */
public class MySharedPref {

  private SharedPreferences mSharedPreferences;

  /**
   * Folder where are the app sounds
   */
  public static final String SOUND_FOLDER = "sounds";

  /**
   * Folder where are the puzzle art files
   */
  public static final String PUZZLE_FOLDER = "puzzle_art";

  /**
   * Folder where are the puzzle general files
   */
  public static final String PUZZLE_ALL_FOLDER = "puzzle_all";
  
  /**
   * Folder where are the puzzle music files
   */
  public static final String MUSIC_FOLDER = SOUND_FOLDER + File.separator + "music" + File.separator;
  
  //IMAGES NAME
  /**
   * Image of the splash background
   */
  public static final String IMAGE_SPLASH_BACK = PUZZLE_FOLDER + File.separator + "art_bg.jpg";

  /**
   * Image shown on the splash screen
   */
  public static final String IMAGE_SPLASH = PUZZLE_FOLDER + File.separator + "artcover2.png";

  /**
   * Image name of the empty image
   */
  public static final String IMAGE_EMPTY = PUZZLE_ALL_FOLDER + File.separator + "empty.jpg";
  
  //SOUNDS
  /**
   * Sound file for choosing an image
   */
  public static final String SOUND_CHOOSE = "ChooseAnImage.ogg";
  
  /**
   * Sound file for winning
   */
  public static final String SOUND_WINSOUND = "WinSound.ogg";
  
  /**
   * Sound file for clicking a slice
   */
  public static final String SOUND_CLICK = "SlicesClick.ogg";
  
  /**
   * Jigsaw sound file
   */
  public static final String SOUND_JIGSAW = "jigsaw002.ogg";
  
  //FONTS
  /**
   * Font name used in the app
   */
  public static final String FONT_SHAKY = "Shaky_Hand_Some_Comic_bold.otf";
  
  /**
   * Font name used in the app
   */
  public static final String FONT_ELEMENTARY = "Elementary.ttf";
  
  //SIZE PROPORTIONS VIEW
  /**
   * Proportion width for the congrats view
   */
  public static final Float SIZE_CONGRATS_VIEW_TEXT_WIDTH = 0.6F;
  
  /**
   * Proportion height for the congrats view
   */
  public static final Float SIZE_CONGRATS_VIEW_CHARA_HEIGHT = 0.9F;
  
  /**
   * Margin for the congrats view
   */
  public static final Float SIZE_CONGRATS_VIEW_MARGIN = 0.1F;
  
  /**
   * Congrats structure proportions
   */
  public static final Float SIZE_CONGRATS_LAYOUT = 0.2F;

  /**
   * Size text artist and movements
   */
  public static final Float SIZE_CONGRATS_TEXT_ARTIST_AND_MOVES = 0.07F;
  
  /**
   * Size text details and time
   */
  public static final Float SIZE_CONGRATS_TEXT_DETAILS_AND_TIME = 0.05F;
  
  /**
   * Image name of the dialog congrats text image
   */
  public static final String IMAGE_CONGRATS_TEXT = PUZZLE_ALL_FOLDER + File.separator + "congratstxt.png";
  
  /**
   * Image name of the dialog congrats chara image
   */
  public static final String IMAGE_CONGRATS_CHARA = PUZZLE_ALL_FOLDER + File.separator + "congratschara.png";

  /**
   * Image name of the timer image
   */
  public static final String IMAGE_TIMER = PUZZLE_ALL_FOLDER + File.separator + "timer.png";

  public MySharedPref(Context context) {
    // The file is named after the package, so every instance reads and writes the same
    // preferences.
    mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
  }

  /**
   * Verify if the album is in the assets folder
   * @param item album id
   * @return true if is in assets or false if not
   */
  public boolean isAlbumInAsset(String item) {
    // The key is "inAsset" followed by the album id; an album never stored reads as false.
    return mSharedPreferences.getBoolean("inAsset" + item, false);
  }

  /**
   * Writes in the shared preferences, if an album is in the assets folder
   * @param item album id
   * @param isInAssets If is in assets folder
   */
  public void setAlbumInAsset(String item, boolean isInAssets) {
	// Uses the same "inAsset" key prefix as isAlbumInAsset, so the two must stay in step.
	SharedPreferences.Editor editor = mSharedPreferences.edit();
	editor.putBoolean("inAsset" + item, isInAssets);
	// commit() writes to storage on the calling thread before returning; its boolean result is
	// ignored here.
	editor.commit();
  }
}

/*
 * Holds the game's shared constants, enums and static helpers, and keeps no instance state. Score
 * preference keys are built from a ring type, a difficulty and a level. Each colour theme holds a
 * fixed five-colour palette, and the themes can be cycled in declaration order. The bitmap, layout
 * and animation helpers all accept null and then do nothing, so callers can release resources
 * during teardown without checking what was created. decodeSampledBitmap reads a resource's bounds
 * first, then decodes a subsampled copy and scales it to the exact size requested.
 */
package au.com.melrivio.unlocktheringfree;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Random;

public class Globals {

	/**
	 * Equals NUM_LEVEL_ROWS times NUM_LEVELS_PER_ROW (6 x 5 = 30), but the three are separate
	 * literals, so changing one means changing the others to match.
	 */
	public static final int NUM_LEVELS = 30;
	public static final int NUM_LEVELS_PER_ROW = 5;
	public static final int NUM_LEVEL_ROWS = 6;
	public static final int INTERSTITIAL_CHANCE = 15;
	
	public static final int ID_START_GAME = 100;
	public static final int ID_START_LEVELS = 200;
	
    public static final int PREF_SCORE_DEFAULT = -1;
    public static final int SCORE_LOW = 5;
    public static final int SCORE_STARTING = 50;
    /**
     * Private, so score keys can only be formed through getScoreSettingsString.
     */
    private static final String PREF_SCORE_PREFIX = "SCORE";
    public static final String PREF_LEVEL_PAGE_NORMAL = "LEVELPAGENORMAL";
    public static final String PREF_LEVEL_PAGE_SYMBOLS = "LEVELPAGESYMBOLS";
    public static final String PREF_THEME = "THEME";
    public static final String PREF_SOUND = "ISSOUNDON";
    public static final String PREFS_GLOBAL = "GLOBALPREFS";
    
	public static final int COLOR_HIGHLIGHT = 0x88FFFF22;
	public static final int COLOR_TEXT = Color.WHITE;
	public static final int COLOR_TEXT_PRESSED = Color.BLACK;
	public static final int COLOR_TEXT_DISABLED = Color.DKGRAY;
	public static final int COLOR_TEXT_IMPORTANT = Color.RED;
	public static final int COLOR_GREYSCALE_1 = 0xffe1e1e1;
	public static final int COLOR_GREYSCALE_2 = 0xffc3c3c3;
	public static final int COLOR_GREYSCALE_3 = 0xffa5a5a5;
	public static final int COLOR_GREYSCALE_4 = 0xff878787;
	public static final int COLOR_GREYSCALE_5 = 0xff696969;
	public static final int COLOR_STANDARD_BLUE = 0xffB2FFFF;
	public static final int COLOR_STANDARD_RED = 0xFFFF6666;
	public static final int COLOR_STANDARD_YELLOW = Color.YELLOW;
	public static final int COLOR_STANDARD_ORANGE = 0xFFFFBF00;
	public static final int COLOR_STANDARD_GREEN = 0xFFADFF2F;
	public static final int COLOR_WOODLAND_FOREST = 0xFF2AAA2A;
	public static final int COLOR_WOODLAND_MOSS = 0xFF9CAB71;
	public static final int COLOR_WOODLAND_AVOCADO = 0xFF6FA903;
	public static final int COLOR_WOODLAND_SPRING = 0xFFA7FC00;
	public static final int COLOR_WOODLAND_YELLOW = 0xFFAAD553;
	public static final int COLOR_SUNSET_AMBER = 0xFFFFBF00;
	public static final int COLOR_SUNSET_OLDGOLD = 0xFFCFB53B;
	public static final int COLOR_SUNSET_PERSIAN = 0xFFD99058;
	public static final int COLOR_SUNSET_PUMPKIN = 0xFFFF7518;
	public static final int COLOR_SUNSET_PEACH = 0xFFFFE5B4;
	public static final int COLOR_GIRLY_FRENCH = 0xFFF64A8A;
	public static final int COLOR_GIRLY_MAUVE = 0xFFE285FF;
	public static final int COLOR_GIRLY_PINK = 0xFFFFCBDB;
	public static final int COLOR_GIRLY_ROSE = 0xFFFF66CC;
	public static final int COLOR_GIRLY_SALMON = 0xFFFA8072;
	public static final int COLOR_SKYLINE_ETON = 0xFF96C8A2;
	public static final int COLOR_SKYLINE_BABY = 0xFF89CFF0;
	public static final int COLOR_SKYLINE_ELECTRIC = 0xFF7DF9FF;
	public static final int COLOR_SKYLINE_DEEPSKY = 0xff00bfff;
	public static final int COLOR_SKYLINE_BRANDEIS = 0xff0070ff;
	
	public static final float PROP_TITLE_W = 0.5f;
	public static final float PROP_TITLE_H = 0.08125f;
	public static final float PROP_RING_SIZE = 0.9f;
	public static final float PROP_RING_THICKNESS = 0.137f;
	public static final float PROP_SYMBOL = 0.15f;
	
	public static final int ANIM_DURATION_BACKGROUND = 18000;
	public static final int ANIM_DURATION_ENDGAME = 1000;

	/**
	 * Both arrays hold nine characters, matching NUM_SYMBOLS, so the same index is valid in either
	 * array.
	 */
	public static final char[] CHARS_NUMBERS = {'1','2','3','4','5','6','7','8','9'};
	public static final char[] CHARS_SYMBOLS = {'!','^','#','$','%','&','*','?','~'};
	
	public static final String FILE_PREFIX_NORMAL = "normal_";
	public static final String FILE_PREFIX_SYMBOL = "symbol_";
	public static final String ANIMATION_TEXT_BACKGROUND = "O";
	public static final char CHAR_PAGERNAV_SELECTED = (char) 0x25CF;
	public static final char CHAR_PAGERNAV_UNSELECTED = (char) 0x25CB;

	public static final int NUM_SYMBOLS = 9;
	public static final int NUM_TITLE_RINGS = 20;
	/**
	 * Derived from the enum, so it is currently 4 and changes with any constant added to
	 * Difficulty.
	 */
	public static final int NUM_DIFFICULTY = Difficulty.values().length;
	
	public static final int ROTATE_INCREMENT = 40;
	
	/**
	 * Degrees per radian, which is 180 divided by pi.
	 */
	public static final float RAD2DEG = 57.29578f;
	
	/**
	 * The constants are declared in alphabetical order rather than score order, so ordinal() does
	 * not sort them by requiredScore.
	 */
	public enum Star {
        BRONZE(0),
        GOLD(35),
        SILVER(25);
        
        private int requiredScore;
        
        Star (int score) {
            this.requiredScore = score;
        }
        
        public int getRequiredScore() {
            return requiredScore;
        }
    }
	
	public enum ColourTheme {
		STANDARD (COLOR_STANDARD_BLUE , COLOR_STANDARD_GREEN , COLOR_STANDARD_YELLOW , COLOR_STANDARD_ORANGE , COLOR_STANDARD_RED),
		GIRLY(COLOR_GIRLY_PINK , COLOR_GIRLY_MAUVE , COLOR_GIRLY_SALMON , COLOR_GIRLY_ROSE , COLOR_GIRLY_FRENCH ),
		SKYLINE (COLOR_SKYLINE_ELECTRIC, COLOR_SKYLINE_BABY , COLOR_SKYLINE_ETON , COLOR_SKYLINE_DEEPSKY , COLOR_SKYLINE_BRANDEIS),
		SUNSET (COLOR_SUNSET_PEACH , COLOR_SUNSET_OLDGOLD , COLOR_SUNSET_PERSIAN , COLOR_SUNSET_AMBER , COLOR_SUNSET_PUMPKIN),
		WOODLAND (COLOR_WOODLAND_SPRING , COLOR_WOODLAND_YELLOW , COLOR_WOODLAND_MOSS , COLOR_WOODLAND_AVOCADO , COLOR_WOODLAND_FOREST),
		GREYSCALE (COLOR_GREYSCALE_1 , COLOR_GREYSCALE_2 , COLOR_GREYSCALE_3 , COLOR_GREYSCALE_4 , COLOR_GREYSCALE_5);
		
		/**
		 * Always five colours, in the order they were passed to the constructor.
		 */
		private int[] colourList;
		
		ColourTheme(int c1 , int c2 , int c3  , int c4  , int c5 ) {
			colourList = new int [5];
			colourList[0] = c1;
			colourList[1] = c2;
			colourList[2] = c3;
			colourList[3] = c4;
			colourList[4] = c5;
		}
		
		/**
		 * Returns the enum's own array rather than a copy, so writing into it changes the theme
		 * for every later caller.
		 */
		public int[] getColours() {
			return colourList;
		}
		
		/**
		 * Wraps around at the end: GREYSCALE, the last constant, is followed by STANDARD, so
		 * repeated calls visit all six themes in declaration order.
		 */
		public ColourTheme next() {
			ColourTheme[] vals = values();
			int nextOrdinal = (ordinal() + 1) % vals.length;
			return vals[nextOrdinal];
		}
		
		/**
		 * Maps a non-negative int onto a theme by remainder; for example, 7 % 6 = 1 gives GIRLY. A
		 * negative x produces a negative index and throws ArrayIndexOutOfBoundsException.
		 */
		public static ColourTheme fromInteger(int x) {
		    ColourTheme[] vals = values();
		    return vals[x % vals.length];
		}
	}

	public static enum Difficulty {
		EASY,
		MEDIUM,
		HARD,
		VERYHARD
	}

	public static enum RingType {
		NUMBER,
		SYMBOL
	}
	
	public static enum State {
		GAME,
		LEVELSELECT,
		MAINMENU
	}
	
	public static enum GameResult {
		HIGHSCORE,
		LOSS,
		NOT_HIGHSCORE
	}

	
	
	//Global methods
	
    /**
     * Obtain the preference string to be used for this game with this RingType, Difficulty and level.
     * 
     * @param type The type of game
     * @param diff The difficulty of game
     * @param level The level of game
     * @return String
     */
    public static String getScoreSettingsString(RingType type, Difficulty diff, int level) {
        // For example, SYMBOL, HARD and level 12 give "SCORESYMBOLHARD12". The key uses enum
        // constant names, so renaming a RingType or Difficulty constant leaves scores that were
        // already saved under keys that are no longer produced.
        StringBuilder sb = new StringBuilder(PREF_SCORE_PREFIX);
        sb.append(type.toString());
        sb.append(diff.toString());
        sb.append(level);
        return sb.toString();
    }
    
    /*
     * This method is used to determine the best bitmap scaling.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resourceID, int height, int width)
    {
    	// A zero resource ID is treated as no image, and both early exits return null.
    	if (res == null || resourceID == 0) 
    		return null;
    	
    	Bitmap bitmap = null;
    	BitmapFactory.Options options = new BitmapFactory.Options();

	    // First decode with inJustDecodeBounds=true to check dimensions
	    options.inJustDecodeBounds = true;
	    // With inJustDecodeBounds set, this call fills only outWidth and outHeight and does not
	    // allocate pixels.
	    BitmapFactory.decodeResource(res, resourceID, options);
	    
	    // Calculate inSampleSize
	    int inSampleSize = 1;

	    // Only the width is checked, so height plays no part in the sample size. For example, a
	    // 1000-pixel-wide resource with width 300 gives floor(1000 / 300) = 3, which reduces the
	    // pixels decoded before the final scale.
	    if (options.outWidth > width) {

	        // Calculate ratio of width to requested width
	        inSampleSize = (int) Math.floor((float)options.outWidth / width);
	    }
	    options.inSampleSize = inSampleSize;

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
    	try {
    		bitmap = BitmapFactory.decodeResource(res, resourceID, options);
    		// The decoded image is stretched to exactly width by height, so its aspect ratio is
    		// not kept. Note that the parameters arrive as height, then width.
    		bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
    	} catch (OutOfMemoryError e) {
    		// After an OutOfMemoryError the method returns null if decoding failed, or the
    		// unscaled decoded bitmap if only the scaling failed.
    		System.gc();
    		Runtime.getRuntime().gc();
    		e.printStackTrace();
    	}
    	return bitmap;
		
	}
    
    /**
     * Gives the distance from the ring's centre to where symbols sit, for a ring drawn width
     * pixels across. For example, width 200 gives a radius of 100 minus a thickness of 27.4, which
     * is 72.6, the inner edge of the band. With isDrawCentre the thickness is halved to 13.7,
     * giving 86.3, the middle of the band.
     */
    public static float getRadiusToSymbol(float width, boolean isDrawCentre) {
    	float thickness = width * PROP_RING_THICKNESS;
		float radius = width / 2;
		if (isDrawCentre)
			thickness /= 2;	
		return (radius - thickness);
	}
    
    /**
     * Passing null is a no-op, so callers can pass animation fields that were never started.
     */
    public static void clearAnimation(Animation anim) {
    	if ( anim != null) {
    		anim.cancel();
    	}
    }
    
    
    
    //Bitmap Garbage Collection Methods
    /**
     * Attempts to call .recycle() on the supplied Bitmap
     * @param bitmap
     */
    public static void recycleBitmap( Bitmap  bitmap ) {
    	if(bitmap != null) {
    		bitmap.recycle();
    	}
    }
    
    /**
     * Attempts to call .recycle() on each element of the supplied array of Bitmaps
     * @param bitmap
     */
    public static void recycleBitmap( Bitmap[] bitmap ) {
    	// Null elements are passed on and then skipped by the single-bitmap overload.
    	if (bitmap != null) {
    		for (Bitmap b : bitmap) {
    			recycleBitmap(b);
    		}
    	}
    }
    
    //These methods may look identical to the above two methods but are neccessary in order to call
    //the same garbage collecting code with a BitmapDrawable parameter
    public static void recycleBitmap( BitmapDrawable bitmap) {
    	// A drawable whose getBitmap returns null is also handled, because the inner overload
    	// ignores null.
    	if(bitmap != null) {
    		recycleBitmap(bitmap.getBitmap());
    	}
    }
    
    /**
     * Attempts to call .recycle() on each element of the supplied array of BitmapDrawables
     * @param bitmap
     */
    public static void recycleBitmap( BitmapDrawable[] bitmap ) {
    	if (bitmap != null) {
    		for (BitmapDrawable b : bitmap) {
    			recycleBitmap(b);
    		}
    	}
    }
    
    /**
     * Removes every child view, and a null layout is ignored; the three overloads differ only in
     * parameter type.
     */
    public static void clearLayout( LinearLayout layout ) {
    	if( layout != null) {
    		layout.removeAllViews();
    	}
    }
    
    public static void clearLayout( RelativeLayout layout ) {
    	if( layout != null) {
    		layout.removeAllViews();
    	}
    }
    
    public static void clearLayout( ViewPager layout ) {
    	if( layout != null) {
    		layout.removeAllViews();
    	}
    }
    
    /**
     * Shuffles the supplied array in place (Fisher-Yates).
     *
     * @param arr - Array to be shuffled
     *
     * @param rand - Source of randomness
     */
	public static void shuffleArray(int[] arr, Random rand) {

        int currentIndex;

        int temp;

        // Walks from the last index down to 1, swapping each slot with a random slot at or before
        // it, so every permutation is equally likely when rand is uniform. Arrays of length 0 or 1
        // are left unchanged, and a null array throws NullPointerException.
        for(int arrayIndex = arr.length - 1;  arrayIndex > 0 ; arrayIndex--) {

            // The bound is arrayIndex + 1 so that an element may stay where it is; for example, at
            // arrayIndex 4 the pick ranges from 0 to 4.
            currentIndex = rand.nextInt(arrayIndex + 1);

            temp = arr[currentIndex];

            arr[currentIndex] = arr[arrayIndex];

            arr[arrayIndex] = temp;

        } // for(...)

    } // shuffleArray(...)

}

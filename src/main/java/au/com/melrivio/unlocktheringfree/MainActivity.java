/*
 * Runs a rotating-ring puzzle in one activity that moves between a wait screen, a main menu, a
 * paged level-select grid and a game board, tracked by the state field and switched with
 * scale-and-fade transitions. A background task decodes the ring bitmap, and only its success
 * moves state off null and shows the menu. Picking a ring type fills a pager with
 * LevelSelectFragment grids, and playGame builds up to six linked rings whose turns cost a point
 * and call checkAnswer. checkAnswer lights matching symbol pairs, saves better scores and opens a
 * dialog whose buttons go back through clickBack and may replay. Preferences keep sound, theme,
 * pager page and scores.
 */
package au.com.melrivio.unlocktheringfree;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.SmoothViewPager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import au.com.melrivio.unlocktheringfree.Globals.ColourTheme;
import au.com.melrivio.unlocktheringfree.Globals.Difficulty;
import au.com.melrivio.unlocktheringfree.Globals.GameResult;
import au.com.melrivio.unlocktheringfree.Globals.RingType;
import au.com.melrivio.unlocktheringfree.Globals.Star;
import au.com.melrivio.unlocktheringfree.Globals.State;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class MainActivity extends FragmentActivity {

    /**
     * Decodes the shared ring bitmap off the UI thread. onDestroy cancels it, and doInBackground
     * checks isCancelled before and after the decode so that a cancelled run reports false;
     * AsyncTask does not call onPostExecute for a cancelled task.
     */
    private class LoadStartingResources extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Boolean doInBackground(Void... params) {
            // The bound is the largest ring playGame can ask for, because its size search starts
            // at this same proportion of availWidth and only shrinks from there.
            int ringSizeMax = (int) (availWidth * Globals.PROP_RING_SIZE);
            if (!isCancelled()) bmRing = Globals.decodeSampledBitmap(res, R.drawable.ring, ringSizeMax, ringSizeMax);

            return !isCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The wait screen goes away whatever the result. The menu and its background texts
            // appear only on success; otherwise state stays null, and clickBack then lets back
            // leave the activity.
            rlWait.setVisibility(View.GONE);
            if (result) {
                state = State.MAINMENU;
                rlAnimations.setVisibility(View.VISIBLE);
                rlMainMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Counts how far a ring has turned from its starting symbol order, wrapped to
     * 0..NUM_SYMBOLS-1. checkAnswer adds fixed slot offsets to it to find which symbol sits at
     * each point where two rings meet.
     */
    private class RingPosition {

        private int pos = 0;

        /**
         * Steps one place either way and wraps at both ends: a decrement from 0 gives NUM_SYMBOLS
         * - 1, and an increment from NUM_SYMBOLS - 1 gives 0. The value is therefore a valid index
         * before getSafeRingPosition adds an offset.
         */
        public void changePosition(boolean isIncremented) {
            pos += isIncremented ? 1 : -1;
            if (pos < 0) {
                pos = Globals.NUM_SYMBOLS - 1;
            } else if (pos >= Globals.NUM_SYMBOLS) {
                pos = 0;
            }
        }

        public int getPostion() {
            return pos;
        }
    }

    /**
     * Start and end of one background text's drift: spin in degrees, and x and y as fractions of
     * the parent's size for a RELATIVE_TO_PARENT TranslateAnimation. onCreate overwrites every
     * default before using it.
     */
    private class AnimationPosition {

        public float fromDeg = 0;

        public float fromX = 0;

        public float fromY = 0;

        public float toDeg = 360;

        public float toX = 1;

        public float toY = 1;

        public AnimationPosition() {}
    }

    /**
     * The level-select pager applies this to each page as it scrolls. position is the page's
     * offset from the centred page in page widths, so 0 is centred and -1 or 1 is a full page
     * away. The View scale, alpha and translation setters it uses exist only from API 11, which is
     * why onCreate installs it only there.
     */
    @TargetApi(11)
    private class ZoomOutPageTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.85f;

        private static final float MIN_ALPHA = 0.5f;

        @SuppressLint("NewApi")
        @Override
        public void transformPage(View view, float position) {

            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Scaling shrinks the page toward its centre and leaves these gaps on each side.
                // At position 0.1, scaleFactor is 0.9, so a 1000 x 1600 px page gets horzMargin 50
                // and vertMargin 80. From |position| 0.15 on, scaleFactor stays at MIN_SCALE.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // The page is shifted back toward the centred page by horzMargin less half of
                // vertMargin: 50 - 40 = 10 px in the example above. The shift is positive for a
                // page on the left and negative for a page on the right.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                // Alpha maps the scale range 0.85..1 onto 0.5..1. For example, scale 0.925 gives
                // alpha 0.75.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }

    }

    /**
     * Builds the handler for the pager's arrow buttons. The page index wraps, so going back from
     * the first difficulty shows the last one, going forward from the last shows the first, and
     * the pager scrolls smoothly to the new page.
     */
    private View.OnClickListener getNavClickListener(final boolean isForward) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int nextPage = svpLevelSelect.getCurrentItem() + (isForward ? 1 : -1);
                if (nextPage < 0) {
                    nextPage = Globals.NUM_DIFFICULTY - 1;
                } else if (nextPage >= Globals.NUM_DIFFICULTY) {
                    nextPage = 0;
                }
                svpLevelSelect.setCurrentItem(nextPage, true);
            }
        };
    }

    /**
     * One level-select page: a grid of NUM_LEVELS buttons for a single ring type and difficulty.
     * It is static and takes its settings only from the argument Bundle, because the framework
     * recreates fragments through the empty constructor. Sizes, theme, font and saved scores come
     * straight from the hosting MainActivity.
     */
    public static class LevelSelectFragment extends Fragment {

        private static final String COLOUR = "COLOUR";

        private static final String DIFFICULTY = "DIFFICULTY";

        private static final String RING_TYPE = "RINGTYPE";

        /**
         * Stores the page colour, difficulty and ring type as arguments. The enums go in as
         * Serializable and onCreateView casts them back, so the keys used here and there must
         * match.
         */
        public static final LevelSelectFragment newInstance(RingType type, Difficulty diff, int colour) {
            LevelSelectFragment lsf = new LevelSelectFragment();
            Bundle bundle = new Bundle(3);
            bundle.putInt(COLOUR, colour);
            bundle.putSerializable(DIFFICULTY, diff);
            bundle.putSerializable(RING_TYPE, type);
            lsf.setArguments(bundle);
            return lsf;
        }

        public LevelSelectFragment() {}

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final Context context = container.getContext();
            // The cast ties this fragment to MainActivity. As a nested class it can read that
            // activity's private fields, such as butSpace, settings and themeCurrent.
            final MainActivity mainAct = (MainActivity) getActivity();
            Bundle args = getArguments();
            final int colour = args.getInt(COLOUR);
            final Difficulty difficulty = (Difficulty) args.getSerializable(DIFFICULTY);
            final RingType type = (RingType) args.getSerializable(RING_TYPE);

            RelativeLayout rlMain = new RelativeLayout(context);
            rlMain.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams paramsMain = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rlMain.setLayoutParams(paramsMain);

            // With splitting off, a second finger cannot press another level button while one
            // button is already held.
            mainAct.turnOffMotionEventSplitting(rlMain);

            // Every size follows butSpace, the width of one grid cell. With butSpace 60, the
            // stroke is 6, the margin 4, each button 52 px square and the digit 30 px.
            float strokeWidth = mainAct.butSpace / 10;
            // Locked levels use the page colour at half its HSV value, so a value of 0.8 becomes
            // 0.4.
            int colourDisabled = mainAct.getDarkerColour(colour, 0.5f);
            int margin = (int) Math.ceil(mainAct.butSpace / 15);
            int butSize = mainAct.butSpace - 2 * margin;

            BitmapDrawable bmdButBorder = getButtonBorder(mainAct.res, butSize, strokeWidth, colour);
            BitmapDrawable bmdButBorderDisabled = getButtonBorder(mainAct.res, butSize, strokeWidth, colourDisabled);

            int textSize = mainAct.butSpace / 2;

            // Holds the highscore of the level just before the current one. It starts at the
            // default, so level 1 depends only on the i == 0 test.
            int previousScore = Globals.PREF_SCORE_DEFAULT;

            // Star colours come from the theme's first, second and third colours at 85 percent
            // brightness. colours[2] is read, so a theme with fewer than three colours would throw
            // here.
            int scoreBronze = Star.BRONZE.getRequiredScore();
            int scoreGold = Star.GOLD.getRequiredScore();
            int scoreSilver = Star.SILVER.getRequiredScore();

            int colours[] = mainAct.themeCurrent.getColours();
            int colourBronze = mainAct.getDarkerColour(colours[0], 0.85f);
            int colourGold = mainAct.getDarkerColour(colours[2], 0.85f);
            int colourSilver = mainAct.getDarkerColour(colours[1], 0.85f);

            // These are passed in as null, which makes setButtonBackground draw a fresh star
            // bitmap for each starred button.
            BitmapDrawable bmdBronze = null;
            BitmapDrawable bmdGold = null;
            BitmapDrawable bmdSilver = null;

            LevelButton buts[] = new LevelButton[Globals.NUM_LEVELS];
            for (int i = 0; i < Globals.NUM_LEVELS; i++) {
                final int level = i + 1;
                LayoutParams params = new LayoutParams(butSize, butSize);
                params.setMargins(margin, margin, margin, margin);

                // Scores are stored per ring type, difficulty and level under the key Globals
                // builds. A level with no stored score reads PREF_SCORE_DEFAULT.
                int highscore = mainAct.settings.getInt(Globals.getScoreSettingsString(type, difficulty, level),
                        Globals.PREF_SCORE_DEFAULT);
                // A level opens if it is the first, already has a score of 0 or more, or follows a
                // level that has one. For example, level 3 opens as soon as level 2 holds a score
                // of 0 or more, even before level 3 has any. previousScore then moves on for the
                // next button.
                boolean isEnabled = (i == 0) || (highscore >= 0) || (previousScore >= 0);
                previousScore = highscore;

                buts[i] = new LevelButton(context);
                buts[i].setEnabled(isEnabled);
                // Ids run consecutively from ID_START_LEVELS, so the layout rules below find a
                // neighbour by subtracting from the id.
                buts[i].setId(Globals.ID_START_LEVELS + i);
                buts[i].setOnTouchListener(new LevelButtonTouchListener(this, mainAct, colour));
                buts[i].setPadding(0, 0, 0, 0);
                buts[i].setSingleLine();
                buts[i].setText(Integer.toString(level));
                buts[i].setTextColor(isEnabled ? Color.WHITE : Color.DKGRAY);
                buts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                buts[i].setTypeface(mainAct.font);

                // Locked buttons ignore scores and get the dim border. Open ones test the stars
                // from best to worst, so a gold score is never shown as silver.
                if (!isEnabled) {
                    setButtonBackground(buts[i], bmdButBorderDisabled);
                } else {
                    if (highscore >= scoreGold) {
                        setButtonBackground(mainAct.res, buts[i], bmdGold, bmdButBorder, Star.GOLD, colourGold,
                                strokeWidth);
                    } else if (highscore >= scoreSilver) {
                        setButtonBackground(mainAct.res, buts[i], bmdSilver, bmdButBorder, Star.SILVER, colourSilver,
                                strokeWidth);
                    } else if (highscore >= scoreBronze) {
                        setButtonBackground(mainAct.res, buts[i], bmdBronze, bmdButBorder, Star.BRONZE, colourBronze,
                                strokeWidth);
                    } else {
                        setButtonBackground(buts[i], bmdButBorder);
                    }
                }

                buts[i].setOnClickListener(new LevelButtonClickListener(this, mainAct, difficulty, level, type));

                // From the second row on, a button sits below the button NUM_LEVELS_PER_ROW before
                // it. Outside the first column, it also sits right of the previous id. With four
                // per row, button index 5 goes below index 1 and right of index 4.
                if (i >= Globals.NUM_LEVELS_PER_ROW) {
                    params.addRule(RelativeLayout.BELOW, buts[i].getId() - Globals.NUM_LEVELS_PER_ROW);
                }
                if ((i % Globals.NUM_LEVELS_PER_ROW) != 0) {
                    params.addRule(RelativeLayout.RIGHT_OF, buts[i].getId() - 1);
                }

                rlMain.addView(buts[i], params);
            }

            return rlMain;
        }

        /**
         * Draws an outlined square the size of the button. The stroke is centred on the bitmap's
         * edge, so only its inner half shows, for example 3 px of a 6 px stroke.
         */
        private BitmapDrawable getButtonBorder(Resources res, int butSize, float strokeWidth, int colour) {
            Bitmap bm = Bitmap.createBitmap(butSize, butSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(colour);
            p.setStrokeWidth(strokeWidth);
            p.setStyle(Paint.Style.STROKE);
            c.drawRect(0, 0, butSize, butSize, p);
            return new BitmapDrawable(res, bm);
        }

        /**
         * Copies the border into a mutable bitmap and draws a circle on the copy, so the border
         * bitmap shared by the page is not changed. The radius is 11/15 of half the width in
         * integer arithmetic: for a 52 px button, 26 * 11 / 15 = 19. Gold is filled, silver is a
         * full-width ring and bronze a ring one fifth as thick.
         */
        private BitmapDrawable getStarDrawable(Resources res, Bitmap bmBorder, Star star, int colour, float strokeWidth) {
            Bitmap bmFinal;
            // copy returns null when it cannot make the bitmap, so the copy is retried until one
            // is returned.
            do {
                bmFinal = bmBorder.copy(Bitmap.Config.ARGB_8888, true);
            } while (bmFinal == null);
            Point centre = new Point(bmFinal.getWidth() / 2, bmFinal.getHeight() / 2);
            float radius = centre.x * 11 / 15;
            Canvas c = new Canvas(bmFinal);

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(colour);
            p.setStrokeWidth(star == Star.BRONZE ? strokeWidth / 5 : strokeWidth);
            p.setStyle(star == Star.GOLD ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);

            c.drawCircle(centre.x, centre.y, radius, p);

            return new BitmapDrawable(res, bmFinal);
        }

        /**
         * setBackground exists only from API 16. Older versions use the deprecated
         * setBackgroundDrawable for the same effect.
         */
        @TargetApi(16)
        final void setButtonBackground(Button b, BitmapDrawable bmd) {
            if (Build.VERSION.SDK_INT >= 16) {
                b.setBackground(bmd);
            } else {
                b.setBackgroundDrawable(bmd);
            }
        }

        /**
         * Uses the given star drawable when there is one; otherwise it draws a star on a copy of
         * the border bitmap.
         */
        private void setButtonBackground(Resources res, Button b, BitmapDrawable bmd, BitmapDrawable bmdBorder,
                Star star, int colour, float strokeWidth) {
            setButtonBackground(b, bmd == null
                    ? getStarDrawable(res, bmdBorder.getBitmap(), star, colour, strokeWidth)
                    : bmd);
        }

        private class LevelButton extends Button {

            public LevelButton(Context context) {
                super(context);
            }

            /**
             * Reports that the button can never scroll sideways. A parent that asks its children
             * before taking a horizontal drag can then treat a swipe that starts on a button as a
             * page change.
             */
            @Override
            public boolean canScrollHorizontally(int direction) {
                return false;
            }

        }

    }

    /**
     * Supplies one LevelSelectFragment per difficulty for the chosen ring type. Page i uses
     * diffs[i] and cycles through the theme colours, so with three colours page 3 reuses colour 0.
     * clickPlay builds a new adaptor each time a ring type is picked.
     */
    private class LevelSelectAdaptor extends FragmentStatePagerAdapter {

        int[] colours;

        Difficulty[] diffs;

        int numColours;

        RingType type;

        public LevelSelectAdaptor(FragmentManager fm, RingType type, Difficulty[] diffs, int[] colours) {
            super(fm);
            this.colours = colours;
            this.diffs = diffs;
            this.numColours = colours.length;
            this.type = type;
        }

        /**
         * The page count is NUM_DIFFICULTY, not diffs.length, so diffs must hold at least that
         * many entries.
         */
        @Override
        public int getCount() {
            return Globals.NUM_DIFFICULTY;
        }

        @Override
        public Fragment getItem(int pos) {
            return LevelSelectFragment.newInstance(type, diffs[pos], colours[pos % numColours]);
        }

        /**
         * Returning POSITION_NONE makes the pager drop and rebuild every page whenever
         * notifyDataSetChanged is called. checkAnswer relies on this to refresh stars and unlocked
         * levels after a win.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Length in milliseconds of every screen transition built by getTransitionAnimation.
     */
    private static final int ANIM_DURATION_SCREEN = 500;

    /**
     * Plays one effect at full volume on both channels, with priority 1 and no loop. The rate
     * halves once the score is low, which plays the sound an octave lower. Nothing plays while
     * sound is off or before a SoundPool exists.
     */
    public static void playSound(SoundPool sp, int sfx, boolean isSoundOn, boolean isScoreLow) {
        if (isSoundOn && sp != null) sp.play(sfx, 1, 1, 1, 0, isScoreLow ? .5f : 1);
    }

    /**
     * Fly-in and fly-out for rlLevelSelect, built once in onCreate and reused on every visit to
     * that screen.
     */
    private Animation animLevelIn;

    private Animation animLevelOut;

    private AdView avMain;

    /**
     * Long and short sides of the display in pixels, measured by calculateScreenDimens whatever
     * the orientation. Most sizes in the activity are fractions of availWidth.
     */
    private int availHeight;

    private int availWidth;

    /**
     * Ring image decoded by LoadStartingResources and shared by every RingView. It is null until
     * that task succeeds, which is why the menu stays hidden until then.
     */
    private Bitmap bmRing;

    private Button butBack;

    private Button butHelp;

    private Button butPagerNavLeft;

    private Button butPagerNavRight;

    private Button butPlayNormal;

    private Button butPlaySymbols;

    private Button butSound;

    private Button butSoundMenu;

    /**
     * Width in pixels of one level-grid cell: 70 percent of availWidth split across
     * NUM_LEVELS_PER_ROW.
     */
    private int butSpace;

    private Button butTheme;

    /**
     * Reused for each preference write, and every write here is committed at once.
     */
    private Editor editor;

    /**
     * Applied to a ring whose links all match. The white multiplier keeps each channel, and the
     * add term raises red, green and blue by 0x55, which brightens the ring.
     */
    private LightingColorFilter filterHighlight;

    private Typeface font;

    /**
     * Height left for the rings: availHeight minus the height of a smart banner ad.
     */
    private int gameHeight;

    /**
     * Interstitial loaded at the start of some games and shown, if loaded by then, when a
     * game-over button is pressed. It is null when the game drew no ad.
     */
    private InterstitialAd iaDialog;

    private boolean isAdvertisingOn;

    /**
     * Set while a transition runs or after a game ends. clickBack swallows back presses while it
     * is true, and lockWidgets disables the buttons and rings to match.
     */
    boolean isLocked;

    /**
     * Stored under PREF_SOUND; every effect played through playSound checks it.
     */
    boolean isSoundOn;

    /**
     * Glow markers, two for each linked pair of rings. The BL and BR pairs mark the links from the
     * bottom rings to the middle ring, TL and TR those from the top rings to the main ring, and ML
     * and MR the main-to-middle link. playGame creates only the ones its difficulty needs, and
     * checkAnswer shows each one while its pair matches.
     */
    private ImageView ivHlBLL;

    private ImageView ivHlBLR;

    private ImageView ivHlBRL;

    private ImageView ivHlBRR;

    /**
     * Blinking markers on the help overlay. playGame gives them the same glow bitmap that the
     * in-game markers use.
     */
    private ImageView ivHlHelpL;

    private ImageView ivHlHelpR;

    private ImageView ivHlML;

    private ImageView ivHlMR;

    private ImageView ivHlTLL;

    private ImageView ivHlTLR;

    private ImageView ivHlTRL;

    private ImageView ivHlTRR;

    private ImageView ivTitleBottom;

    private ImageView ivTitleTop;

    /**
     * Symbol order of each ring, a permutation of 0..NUM_SYMBOLS-1 built in playGame. Index i
     * holds the symbol at ring slot i before any turn.
     */
    private int[] orderBL;

    private int[] orderBR;

    private int[] orderM;

    private int[] orderMain;

    private int[] orderTL;

    private int[] orderTR;

    /**
     * Turn count of each ring. playGame creates them, the ring's rotation listener advances them,
     * and checkAnswer combines them with the order arrays.
     */
    private RingPosition posBL;

    private RingPosition posBR;

    private RingPosition posM;

    private RingPosition posMain;

    private RingPosition posTL;

    private RingPosition posTR;

    /**
     * Shared source for the background drift, the interstitial chance, the main ring shuffle and
     * the link shuffles.
     */
    private Random random;

    private Resources res;

    /**
     * Ring type chosen in clickPlay. onPageSelected uses it to decide which page preference to
     * save.
     */
    private RingType ringType;

    /**
     * Shared by all rings. The grind sound plays at half rate once the score is at or below
     * SCORE_LOW.
     */
    private RingView.SoundListener ringSoundListener = new RingView.SoundListener() {
        @Override
        public void onRotation() {
            playSound(sp, sfxGrind, isSoundOn, (score <= Globals.SCORE_LOW));
        }
    };

    private RelativeLayout rlAnimations;

    /**
     * Wrappers around each RingView, made by getRingLayout. Their ids let playGame place rings,
     * panels and glows relative to one another.
     */
    private RelativeLayout rlBL;

    private RelativeLayout rlBR;

    private RelativeLayout rlGameRings;

    private RelativeLayout rlHelp;

    private RelativeLayout rlLevelSelect;

    private RelativeLayout rlM;

    private RelativeLayout rlMain;

    private RelativeLayout rlMainMenu;

    private RelativeLayout rlTL;

    private RelativeLayout rlTR;

    /**
     * Shown until LoadStartingResources finishes.
     */
    private RelativeLayout rlWait;

    /**
     * Ring views of the current game. lockWidgets, hideSecondaryRings and the win animation all
     * skip null entries.
     */
    private RingView rvBL;

    private RingView rvBR;

    private RingView rvM;

    private RingView rvMain;

    private RingView rvTL;

    private RingView rvTR;

    /**
     * Points left in the current game. It starts at SCORE_STARTING and drops by one per ring turn,
     * and checkAnswer ends an unsolved game as a loss at 0 or below.
     */
    private int score;

    private SharedPreferences settings;

    private int sfxBomb;

    private int sfxGrind;

    private int sfxWin;

    private SoundPool sp;

    /**
     * null while loading, then MAINMENU, LEVELSELECT or GAME. clickBack decides what back does
     * from it.
     */
    private State state;

    /**
     * Pager holding the level grids. Its saved state is turned off in onCreate.
     */
    private SmoothViewPager svpLevelSelect;

    /*
     * AsyncTask
     */
    private LoadStartingResources taskStart;

    private ColourTheme themeCurrent;

    /**
     * Difficulty names indexed by pager page. The adaptor indexes Difficulty.values() the same
     * way, so the two orders must agree.
     */
    private String[] titles;

    /**
     * One floating background text per theme colour. setTheme recolours them, so it may only run
     * after onCreate has created them.
     */
    private TextView[] tvAnims;

    private TextView tvHelp1;

    private TextView tvHelp2;

    private TextView tvPagerGameType;

    private TextView tvPagerNav;

    private TextView tvPagerTitle;

    private TextView tvTitle;

    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The game starts again at the wait screen, so the level-select pages of an earlier instance
        // are not restored: the first adapter would get them, whatever their ring type.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        // This must run first, because nearly every size below, including the ring-bitmap bound,
        // comes from availWidth, availHeight or butSpace.
        calculateScreenDimens();

        random = new Random();
        res = this.getResources();

        isAdvertisingOn = true;
        filterHighlight = new LightingColorFilter(0xffffffff, 0x555555);
        // Loaded once and shared by the menus, the level buttons and the rings.
        font = Typeface.createFromAsset(getAssets(), "fonts/malache_crunch.ttf");

        settings = getSharedPreferences(Globals.PREFS_GLOBAL, Context.MODE_PRIVATE);

        butBack = (Button) findViewById(R.id.butBack);
        butHelp = (Button) findViewById(R.id.butHelp);
        butPagerNavLeft = (Button) findViewById(R.id.butNavLeft);
        butPagerNavRight = (Button) findViewById(R.id.butNavRight);
        butPlayNormal = (Button) findViewById(R.id.butPlayNormal);
        butPlaySymbols = (Button) findViewById(R.id.butPlaySymbols);
        butSound = (Button) findViewById(R.id.butSound);
        butSoundMenu = (Button) findViewById(R.id.butSoundMenu);
        butTheme = (Button) findViewById(R.id.butTheme);
        ivHlHelpL = (ImageView) findViewById(R.id.ivHelpHlL);
        ivHlHelpR = (ImageView) findViewById(R.id.ivHelpHlR);
        ivTitleBottom = (ImageView) findViewById(R.id.ivTitleBottom);
        ivTitleTop = (ImageView) findViewById(R.id.ivTitleTop);
        LinearLayout llMenuButtons = (LinearLayout) findViewById(R.id.llMenuButtons);
        LinearLayout llTitle = (LinearLayout) findViewById(R.id.llTitle);
        rlAnimations = (RelativeLayout) findViewById(R.id.rlAnimations);
        rlGameRings = (RelativeLayout) findViewById(R.id.rlGameRings);
        rlHelp = (RelativeLayout) findViewById(R.id.rlHelp);
        rlLevelSelect = (RelativeLayout) findViewById(R.id.rlLevelSelect);
        rlMainMenu = (RelativeLayout) findViewById(R.id.rlMainMenu);
        rlWait = (RelativeLayout) findViewById(R.id.rlWait);
        svpLevelSelect = (SmoothViewPager) findViewById(R.id.svpLevelSelect);
        // With saving turned off, the pager restores nothing of its own; the page it shows is the
        // one clickPlay reads from preferences.
        svpLevelSelect.setSaveEnabled(false);
        tvHelp1 = (TextView) findViewById(R.id.tvHelp1);
        tvHelp2 = (TextView) findViewById(R.id.tvHelp2);
        tvPagerGameType = (TextView) findViewById(R.id.tvPagerGameType);
        tvPagerNav = (TextView) findViewById(R.id.tvPagerNav);
        tvPagerTitle = (TextView) findViewById(R.id.tvPagerTitle);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvVersion = (TextView) findViewById(R.id.tvVersion);

        // One fade, 1 s each way and reversing forever, drives both help markers so they blink in
        // step.
        AlphaAnimation animBlink = new AlphaAnimation(0, 1);
        animBlink.setDuration(1000);
        animBlink.setRepeatCount(Animation.INFINITE);
        animBlink.setRepeatMode(Animation.REVERSE);
        ivHlHelpL.startAnimation(animBlink);
        ivHlHelpR.startAnimation(animBlink);

        // If the package cannot be found, the version label gets null and shows no text.
        String strVersion = null;
        try {
            strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVersion.setText(strVersion);

        // Menu text is one ninth of the short screen side, for example 120 px on a screen 1080 px
        // wide. Most other texts and paddings scale from it.
        float textSizeMenu = availWidth / 9;

        setMenuFont(tvTitle, font, textSizeMenu);

        // Set title line height
        int lineHeightBefore = tvTitle.getLineHeight();
        // Shrinking the line spacing to 0.7 lowers each line's height, and the lost height is
        // added as bottom padding: 100 px lines that become 70 px give 30 px.
        tvTitle.setLineSpacing(0, 0.7f);
        int lineHeightAfter = tvTitle.getLineHeight();
        tvTitle.setPadding(0, 0, 0, lineHeightBefore - lineHeightAfter);
        llTitle.setPadding(0, 0, 0, lineHeightBefore - lineHeightAfter);

        // Set help font size
        float textSizeHelp = textSizeMenu * 0.45f;
        // For example, 54 px with 120 px menu text.
        butHelp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeHelp);
        tvHelp1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeHelp);
        tvHelp2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeHelp);

        // Turn off motion-event splitting
        turnOffMotionEventSplitting(llMenuButtons);

        setMenuFont(butPlayNormal, font, textSizeMenu);
        setMenuFont(butPlaySymbols, font, textSizeMenu);
        setMenuFont(butSoundMenu, font, textSizeMenu);
        setMenuFont(butTheme, font, textSizeMenu);

        // clickTheme saves the theme as its ordinal, so reordering the ColourTheme constants
        // changes which theme a saved value selects.
        themeCurrent = ColourTheme.fromInteger(settings.getInt(Globals.PREF_THEME, 0));

        float animSize = textSizeMenu * 4;
        int[] colours = themeCurrent.getColours();
        int numAnims = colours.length;
        AnimationSet[] animsBackground = new AnimationSet[numAnims];
        LinearInterpolator interpolator = new LinearInterpolator();
        tvAnims = new TextView[numAnims];

        AnimationPosition[] animsPos = new AnimationPosition[numAnims];

        // The offset is 1.2 background-text sizes as a fraction of the parent, so a text starting
        // at minus this value is fully past the left or top edge. On a 1080 x 1920 screen with 120
        // px menu text, 576 / 1080 gives about 0.53 and 576 / 1920 gives 0.3.
        float offScreenAdjX = (1.2f * animSize) / availWidth;
        float offScreenAdjY = (1.2f * animSize) / availHeight;
        // Each text crosses either horizontally or vertically, with even odds. It enters past one
        // edge and leaves at the opposite one, at random cross positions between 10 and 90
        // percent. Its spin direction is picked the same way.
        for (int i = 0; i < numAnims; i++) {
            animsPos[i] = new AnimationPosition();
            if (random.nextFloat() < 0.5f) {
                if (random.nextFloat() < 0.5f) {
                    animsPos[i].fromX = 0 - offScreenAdjX;
                    animsPos[i].toX = 1;
                } else {
                    animsPos[i].fromX = 1;
                    animsPos[i].toX = 0 - offScreenAdjX;
                }

                animsPos[i].fromY = getRandomFloat(0.1f, 0.9f);
                animsPos[i].toY = getRandomFloat(0.1f, 0.9f);
            } else {
                if (random.nextFloat() < 0.5f) {
                    animsPos[i].fromY = 0 - offScreenAdjY;
                    animsPos[i].toY = 1;
                } else {
                    animsPos[i].fromY = 1;
                    animsPos[i].toY = 0 - offScreenAdjY;
                }

                animsPos[i].fromX = getRandomFloat(0.1f, 0.9f);
                animsPos[i].toX = getRandomFloat(0.1f, 0.9f);
            }

            if (random.nextFloat() < 0.5f) {
                animsPos[i].fromDeg = 0;
                animsPos[i].toDeg = 360;
            } else {
                animsPos[i].fromDeg = 360;
                animsPos[i].toDeg = 0;
            }
        }
        // Later texts move more slowly. Text 2, with offset 4000, gets a drift of
        // ANIM_DURATION_BACKGROUND + 4000 ms, a spin 1.2 times that and a pulse 0.25 times that,
        // and it starts drifting 2000 ms late.
        for (int i = 0; i < numAnims; i++) {
            int offset = 2000 * i;
            int duration = Globals.ANIM_DURATION_BACKGROUND + offset;

            tvAnims[i] = new TextView(this);
            tvAnims[i].setText(Globals.ANIMATION_TEXT_BACKGROUND);
            setMenuFont(tvAnims[i], font, animSize);
            rlAnimations.addView(tvAnims[i]);

            RotateAnimation animRotate = new RotateAnimation(
                    animsPos[i].fromDeg, animsPos[i].toDeg,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animRotate.setDuration((long) (duration * (1 + i * 0.1)));
            animRotate.setInterpolator(interpolator);
            animRotate.setRepeatCount(Animation.INFINITE);
            animRotate.setRepeatMode(Animation.RESTART);

            ScaleAnimation animScale = new ScaleAnimation(
                    0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animScale.setDuration((long) (duration * (0.15 + i * 0.05)));
            animScale.setInterpolator(interpolator);
            animScale.setRepeatCount(Animation.INFINITE);
            animScale.setRepeatMode(Animation.REVERSE);

            TranslateAnimation animTranslate = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT,
                    animsPos[i].fromX, TranslateAnimation.RELATIVE_TO_PARENT, animsPos[i].toX,
                    TranslateAnimation.RELATIVE_TO_PARENT, animsPos[i].fromY, TranslateAnimation.RELATIVE_TO_PARENT,
                    animsPos[i].toY);
            animTranslate.setDuration(duration);
            animTranslate.setInterpolator(interpolator);
            animTranslate.setRepeatCount(Animation.INFINITE);
            animTranslate.setRepeatMode(Animation.REVERSE);
            animTranslate.setStartOffset(offset / 2);

            // false lets each child keep its own linear interpolator and repeat settings.
            animsBackground[i] = new AnimationSet(false);
            animsBackground[i].addAnimation(animRotate);
            animsBackground[i].addAnimation(animScale);
            animsBackground[i].addAnimation(animTranslate);
            tvAnims[i].startAnimation(animsBackground[i]);
        }
        // This runs only now because setTheme recolours the tvAnims created in the loop above.
        setTheme(colours);

        // Top padding shared by the pager title, back button and sound button, with 1.5 menu text
        // sizes taken off by getLevelSelectPadding.
        int paddingTop = getLevelSelectPadding(textSizeMenu + textSizeMenu / 2);

        titles = new String[] {
                res.getString(R.string.difficulty_easy),
                res.getString(R.string.difficulty_medium),
                res.getString(R.string.difficulty_hard),
                res.getString(R.string.difficulty_veryhard),
        };

        setMenuFont(tvPagerGameType, font, textSizeMenu / 2);

        setMenuFont(tvPagerTitle, font, textSizeMenu);
        tvPagerTitle.setPadding(0, paddingTop, 0, 0);

        float textSizeNav = 0.7f * textSizeMenu;
        int paddingNav = getLevelSelectPadding(textSizeNav);
        setMenuFont(tvPagerNav, font, textSizeNav);
        tvPagerNav.setPadding(0, 0, 0, paddingNav);

        // The arrows sit a little lower than the dots and are pulled in from the sides by a fifth
        // of the menu text size. bringToFront keeps them, and the back and sound buttons, above
        // the pager in drawing and touch order.
        int paddingNavBottom = (int) (paddingNav - textSizeMenu / 6);
        int paddingNavSide = (int) (textSizeMenu / 5);

        setMenuFont(butPagerNavLeft, font, textSizeMenu);
        setMenuFont(butPagerNavRight, font, textSizeMenu);
        butPagerNavLeft.bringToFront();
        butPagerNavLeft.setOnClickListener(getNavClickListener(false));
        butPagerNavLeft.setPadding(paddingNavSide, 0, 0, paddingNavBottom);
        butPagerNavRight.bringToFront();
        butPagerNavRight.setOnClickListener(getNavClickListener(true));
        butPagerNavRight.setPadding(0, 0, paddingNavSide, paddingNavBottom);

        setMenuFont(butBack, font, textSizeMenu);
        butBack.setPadding(paddingNavSide, paddingTop, 0, 0);
        butBack.bringToFront();

        setMenuFont(butSound, font, textSizeMenu);
        butSound.setPadding(0, paddingTop, paddingNavSide, 0);
        butSound.bringToFront();

        animLevelIn = getTransitionAnimation(true, rlLevelSelect);
        animLevelOut = getTransitionAnimation(false, rlLevelSelect);

        // Applies the saved setting through clickSound, which also writes it back and creates the
        // SoundPool when sound is on.
        isSoundOn = settings.getBoolean(Globals.PREF_SOUND, true);
        clickSound(isSoundOn);

        svpLevelSelect.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {}

            // Keeps the dots and title in step with the page and remembers the page per ring type,
            // so clickPlay reopens the same difficulty next time.
            @Override
            public void onPageSelected(int pos) {
                tvPagerNav.setText(getPagerNavString(pos));
                tvPagerTitle.setText(titles[pos]);

                editor = settings.edit();
                switch (ringType) {
                    case NUMBER:
                        editor.putInt(Globals.PREF_LEVEL_PAGE_NORMAL, pos);
                        break;
                    case SYMBOL:
                        editor.putInt(Globals.PREF_LEVEL_PAGE_SYMBOLS, pos);
                    default:
                        break;
                }
                editor.commit();
            }
        });
        // Page transforms need the API 11 view properties, so older devices get the plain slide.
        if (Build.VERSION.SDK_INT >= 11) {
            svpLevelSelect.setPageTransformer(true, new ZoomOutPageTransformer());
        }

        // The banner is requested once here; onPause, onResume and onDestroy pass lifecycle calls
        // on to it.
        if (isAdvertisingOn) {
            avMain = (AdView) findViewById(R.id.avMain);
            AdRequest arMain = new AdRequest.Builder().build();
            avMain.loadAd(arMain);
        }

        // Started last, after every view that onPostExecute touches has been looked up.
        taskStart = new LoadStartingResources();
        taskStart.execute();
    }

    /**
     * clickBack returns false on the main menu and while loading; the default back then finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (!clickBack()) super.onBackPressed();
    }

    /**
     * Stops the animations and layouts through Globals helpers, releases the ring bitmap, ad,
     * SoundPool and loader task, then drops the view and resource references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Globals.clearAnimation(animLevelIn);
        Globals.clearAnimation(animLevelOut);
        Globals.clearLayout(rlAnimations);
        Globals.clearLayout(rlBL);
        Globals.clearLayout(rlBR);
        Globals.clearLayout(rlGameRings);
        Globals.clearLayout(rlHelp);
        Globals.clearLayout(rlLevelSelect);
        Globals.clearLayout(rlM);
        Globals.clearLayout(rlMain);
        Globals.clearLayout(rlMainMenu);
        Globals.clearLayout(rlWait);
        Globals.clearLayout(svpLevelSelect);
        Globals.clearLayout(rlTL);
        Globals.clearLayout(rlTR);

        Globals.recycleBitmap(bmRing);

        if (avMain != null) avMain.destroy();
        if (sp != null) {
            sp.release();
            sp = null;
        }

        // cancel(true) interrupts the loader, and its isCancelled checks make it skip the decode
        // or report false. AsyncTask then skips onPostExecute, so the task cannot touch views
        // cleared here.
        if (taskStart != null) {
            taskStart.cancel(true);
            taskStart = null;
        }

        if (tvAnims != null) {
            for (int i = 0; i < tvAnims.length; i++) {
                tvAnims[i] = null;
            }
            tvAnims = null;
        }

        butBack = null;
        butHelp = null;
        butPagerNavLeft = null;
        butPagerNavRight = null;
        butPlayNormal = null;
        butPlaySymbols = null;
        butSound = null;
        butSoundMenu = null;
        butTheme = null;
        editor = null;
        filterHighlight = null;
        font = null;
        iaDialog = null;
        ivHlBLL = null;
        ivHlBLR = null;
        ivHlBRL = null;
        ivHlBRR = null;
        ivHlHelpL = null;
        ivHlHelpR = null;
        ivHlML = null;
        ivHlMR = null;
        ivHlTLL = null;
        ivHlTLR = null;
        ivHlTRL = null;
        ivHlTRR = null;
        ivTitleBottom = null;
        ivTitleTop = null;
        posMain = null;
        posBL = null;
        posBR = null;
        posM = null;
        posTL = null;
        posTR = null;

        res.flushLayoutCache();
        res = null;

        ringType = null;
        rvBL = null;
        rvBR = null;
        rvM = null;
        rvMain = null;
        rvTL = null;
        rvTR = null;
        settings = null;
        state = null;
        themeCurrent = null;
        titles = null;
        tvHelp1 = null;
        tvHelp2 = null;
        tvPagerGameType = null;
        tvPagerNav = null;
        tvPagerTitle = null;
        tvTitle = null;
        tvVersion = null;
    }

    /**
     * The AdView is told about pause and resume; it stays null when no banner was loaded.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (avMain != null) avMain.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (avMain != null) avMain.resume();
    }

    /**
     * Public methods taking one View are the form Android requires for click handlers named in a
     * layout. Each of them just forwards to a method of its own.
     */
    public void clickBack(View v) {
        clickBack();
    }

    public void clickHelpButton(View v) {
        clickHelpButton();
    }

    /**
     * Dismisses the help overlay that playGame shows on the first EASY level.
     */
    private void clickHelpButton() {
        rlHelp.setVisibility(View.GONE);
    }

    /**
     * Opens a fixed web address in whichever app handles ACTION_VIEW for it.
     */
    public void clickLogo(View v) {
        Uri uri = Uri.parse("http://studio.example/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void clickPlayNormal(View v) {
        clickPlay(RingType.NUMBER);
    }

    public void clickPlaySymbols(View v) {
        clickPlay(RingType.SYMBOL);
    }

    /**
     * The flag is flipped first; clickSound then recolours the buttons, saves the setting and
     * loads sounds if needed.
     */
    public void clickSound(View v) {
        isSoundOn = !isSoundOn;
        clickSound(isSoundOn);
    }

    /**
     * Moves to the next theme, recolours the menu at once and saves the new ordinal for the next
     * launch. The pager picks up the new colours only when clickPlay builds it again.
     */
    public void clickTheme(View v) {
        themeCurrent = themeCurrent.next();
        setTheme(themeCurrent.getColours());

        editor = settings.edit();
        editor.putInt(Globals.PREF_THEME, themeCurrent.ordinal());
        editor.commit();
    }

    /**
     * getSize exists from API 13; older versions use the deprecated getWidth and getHeight. max
     * and min make availHeight the long side and availWidth the short side in either orientation.
     * For example, 1080 x 1920 gives availWidth 1080, and with five levels per row butSpace is
     * (int) (756 / 5) = 151.
     */
    @TargetApi(13)
    private void calculateScreenDimens() {
        Display display = getWindowManager().getDefaultDisplay();
        int height, width;
        if (Build.VERSION.SDK_INT >= 13) {
            Point outSize = new Point();
            display.getSize(outSize);
            height = outSize.y;
            width = outSize.x;
        } else {
            height = display.getHeight();
            width = display.getWidth();
        }

        availHeight = Math.max(height, width);
        availWidth = Math.min(height, width);
        gameHeight = availHeight - AdSize.SMART_BANNER.getHeightInPixels(this);

        butSpace = (int) ((availWidth * 0.7) / Globals.NUM_LEVELS_PER_ROW);
    }

    /**
     * For each linked pair of rings, reads the two symbols at their shared spots and compares
     * them. It then shows glows on matched spots, brightens rings whose links all match, and ends
     * the game on a full match or once score reaches 0. The switch falls through from VERYHARD
     * down to EASY, so each difficulty checks its own links plus every easier one's. Rings a
     * difficulty lacks keep their true defaults and never block a win.
     */
    private void checkAnswer(RingType type, Difficulty difficulty, TextView tvHighscore, int highscore, int level) {
        boolean isBLcorrect = true;
        boolean isBRcorrect = true;
        boolean isTLcorrect = true;
        boolean isTRcorrect = true;

        switch (difficulty) {
            case VERYHARD:
                boolean isBLLcorrect, isBLRcorrect, isBRLcorrect, isBRRcorrect;

                // Each index is the ring's turn count plus a fixed slot offset, wrapped by
                // getSafeRingPosition. With posM at 5, MBLL reads orderM[5 + 7 - 9] = orderM[3].
                // The offsets fix which slot of each ring faces its neighbour, so they must agree
                // with the ring placement in playGame.
                int MBLL = orderM[getSafeRingPosition(posM.getPostion() + 7)];
                int MBLR = orderM[getSafeRingPosition(posM.getPostion() + 5)];
                int BLL = orderBL[getSafeRingPosition(posBL.getPostion() + 0)];
                int BLR = orderBL[getSafeRingPosition(posBL.getPostion() + 2)];

                int MBRL = orderM[getSafeRingPosition(posM.getPostion() + 4)];
                int MBRR = orderM[getSafeRingPosition(posM.getPostion() + 2)];
                int BRL = orderBR[getSafeRingPosition(posBR.getPostion() + 6)];
                int BRR = orderBR[getSafeRingPosition(posBR.getPostion() + 8)];

                isBLLcorrect = (MBLL == BLL);
                isBLRcorrect = (MBLR == BLR);
                isBLcorrect = (isBLLcorrect && isBLRcorrect);

                isBRLcorrect = (MBRL == BRL);
                isBRRcorrect = (MBRR == BRR);
                isBRcorrect = (isBRLcorrect && isBRRcorrect);

                // A ring brightens only when both of its links match, while each glow marker shows
                // for its own matching pair.
                rvBL.setColorFilter(isBLcorrect ? filterHighlight : null);
                rvBR.setColorFilter(isBRcorrect ? filterHighlight : null);
                ivHlBLL.setVisibility(isBLLcorrect ? View.VISIBLE : View.INVISIBLE);
                ivHlBLR.setVisibility(isBLRcorrect ? View.VISIBLE : View.INVISIBLE);
                ivHlBRL.setVisibility(isBRLcorrect ? View.VISIBLE : View.INVISIBLE);
                ivHlBRR.setVisibility(isBRRcorrect ? View.VISIBLE : View.INVISIBLE);
            case HARD:
                boolean isTRLcorrect, isTRRcorrect;

                int mainTRL = orderMain[getSafeRingPosition(posMain.getPostion() + 0)];
                int mainTRR = orderMain[getSafeRingPosition(posMain.getPostion() + 2)];

                int TRL = orderTR[getSafeRingPosition(posTR.getPostion() + 7)];
                int TRR = orderTR[getSafeRingPosition(posTR.getPostion() + 5)];

                isTRLcorrect = (mainTRL == TRL);
                isTRRcorrect = (mainTRR == TRR);
                isTRcorrect = (isTRLcorrect && isTRRcorrect);

                rvTR.setColorFilter(isTRcorrect ? filterHighlight : null);
                ivHlTRL.setVisibility(isTRLcorrect ? View.VISIBLE : View.INVISIBLE);
                ivHlTRR.setVisibility(isTRRcorrect ? View.VISIBLE : View.INVISIBLE);
            case MEDIUM:
                boolean isTLLcorrect, isTLRcorrect;
                // MEDIUM swings the top-left ring by a different angle than HARD and VERYHARD (see
                // tilt in playGame), so it reads different slots.
                boolean isMed = (difficulty == Difficulty.MEDIUM);

                int mainTLL = orderMain[getSafeRingPosition(posMain.getPostion() + (isMed ? 7 : 6))];
                int mainTLR = orderMain[getSafeRingPosition(posMain.getPostion() + (isMed ? 0 : 8))];

                int TLL = orderTL[getSafeRingPosition(posTL.getPostion() + (isMed ? 5 : 4))];
                int TLR = orderTL[getSafeRingPosition(posTL.getPostion() + (isMed ? 3 : 2))];

                isTLLcorrect = (mainTLL == TLL);
                isTLRcorrect = (mainTLR == TLR);
                isTLcorrect = (isTLLcorrect && isTLRcorrect);

                rvTL.setColorFilter(isTLcorrect ? filterHighlight : null);
                ivHlTLL.setVisibility(isTLLcorrect ? View.VISIBLE : View.INVISIBLE);
                ivHlTLR.setVisibility(isTLRcorrect ? View.VISIBLE : View.INVISIBLE);
            case EASY:
                boolean isMLcorrect, isMRcorrect;

                int mainBL = orderMain[getSafeRingPosition(posMain.getPostion() + 5)];
                int mainBR = orderMain[getSafeRingPosition(posMain.getPostion() + 3)];

                int MTL = orderM[getSafeRingPosition(posM.getPostion() + 8)];
                int MTR = orderM[getSafeRingPosition(posM.getPostion() + 1)];

                isMLcorrect = (mainBL == MTL);
                isMRcorrect = (mainBR == MTR);
                // The middle ring brightens only when its own link and both bottom rings are
                // right. The main ring brightens only when every ring is.
                boolean isMcorrect = (isMLcorrect && isMRcorrect && isBLcorrect && isBRcorrect);
                boolean isMainCorrect = (isMcorrect && isTLcorrect && isTRcorrect);

                rvM.setColorFilter(isMcorrect ? filterHighlight : null);
                rvMain.setColorFilter(isMainCorrect ? filterHighlight : null);
                ivHlML.setVisibility(isMLcorrect ? View.VISIBLE : View.INVISIBLE);
                ivHlMR.setVisibility(isMRcorrect ? View.VISIBLE : View.INVISIBLE);

                // A win is tested before a loss, so the move that solves the puzzle while taking
                // the score to 0 still counts as a win with score 0.
                if (isBLcorrect && isBRcorrect && isMainCorrect && isMcorrect && isTLcorrect && isTRcorrect) {
                    // Locking first stops further turns and back presses while the rings animate
                    // out and the dialog is open.
                    lockWidgets(true);
                    playSound(sp, sfxWin, isSoundOn, false);
                    hideHighlighting(ivHlBLL);
                    hideHighlighting(ivHlBLR);
                    hideHighlighting(ivHlBRL);
                    hideHighlighting(ivHlBRR);
                    hideHighlighting(ivHlML);
                    hideHighlighting(ivHlMR);
                    hideHighlighting(ivHlTLL);
                    hideHighlighting(ivHlTLR);
                    hideHighlighting(ivHlTRL);
                    hideHighlighting(ivHlTRR);

                    // Only a strictly better score is saved, and the highscore line updates
                    // straight away.
                    if (score > highscore) {
                        editor = settings.edit();
                        editor.putInt(Globals.getScoreSettingsString(type, difficulty, level), score);
                        editor.commit();

                        tvHighscore.setText(getHighscoreString(score));
                        showGameOverDialog(GameResult.HIGHSCORE, highscore, difficulty, level, type);
                    } else {
                        showGameOverDialog(GameResult.NOT_HIGHSCORE, highscore, difficulty, level, type);
                    }

                    // Rebuilds the level pages so new stars and newly opened levels show on
                    // return.
                    svpLevelSelect.getAdapter().notifyDataSetChanged();
                } else if (score <= 0) {
                    lockWidgets(true);
                    playSound(sp, sfxBomb, isSoundOn, false);
                    showGameOverDialog(GameResult.LOSS, highscore, difficulty, level, type);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Animated back, used by the back key and the on-screen back button.
     */
    private boolean clickBack() {
        return clickBack(true);
    }

    /**
     * Returns whether the press was consumed. While locked it consumes the press and does nothing,
     * and an open help overlay is closed first. During loading it returns false so the activity
     * can finish. Otherwise GAME goes back to level select, LEVELSELECT goes to the main menu, and
     * the main menu returns false.
     */
    private boolean clickBack(boolean isAnimated) {
        boolean handled = true;

        if (isLocked)
            handled = isLocked;
        else if (rlHelp != null && rlHelp.isShown())
            clickHelpButton();
        else if (state == null)
            // Still loading: back leaves the activity, as it does from the main menu.
            handled = false;
        else {
            Animation anim;
            switch (state) {
                case GAME:
                    if (isAnimated) {
                        // clearLayout true empties rlGameRings when its fade-out ends, which
                        // removes the finished game's rings.
                        anim = getTransitionAnimation(false, rlGameRings, true);
                        rlGameRings.startAnimation(anim);
                        rlLevelSelect.startAnimation(animLevelIn);
                    } else {
                        // The non-animated path is used when a dialog button replays a level: the
                        // board is cleared and swapped at once, so playGame can rebuild it
                        // straight away.
                        rlGameRings.setVisibility(View.GONE);
                        rlGameRings.removeAllViews();
                        rlLevelSelect.setVisibility(View.VISIBLE);
                    }
                    state = State.LEVELSELECT;
                    handled = true;
                    break;
                case LEVELSELECT:
                    // The sound button scales about a point half a parent width left of its own
                    // left edge, not about the parent's centre.
                    if (isAnimated) {
                        anim = getTransitionAnimation(false, butBack);
                        Animation anim2 = getTransitionAnimation(false, butSound, -0.5f);
                        Animation anim3 = getTransitionAnimation(true, rlMainMenu);

                        rlLevelSelect.startAnimation(animLevelOut);
                        butBack.startAnimation(anim);
                        butSound.startAnimation(anim2);
                        rlMainMenu.startAnimation(anim3);
                    }

                    state = State.MAINMENU;
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }
        }

        return handled;
    }

    /**
     * ringType is set before the adaptor is built, since both the adaptor and onPageSelected read
     * it. A fresh adaptor with the current theme's colours replaces any earlier one, the pager
     * jumps to the page last saved for this ring type, and the menu gives way to the level-select
     * screen.
     */
    private void clickPlay(RingType type) {
        ringType = type;

        int startPage;
        String titleStr;
        switch (type) {
            case SYMBOL:
                startPage = settings.getInt(Globals.PREF_LEVEL_PAGE_SYMBOLS, 0);
                titleStr = res.getString(R.string.play_symbols);
                break;
            default:
                startPage = settings.getInt(Globals.PREF_LEVEL_PAGE_NORMAL, 0);
                titleStr = res.getString(R.string.play_normal);
                break;
        }

        int[] colours = themeCurrent.getColours();
        LevelSelectAdaptor adaptor = new LevelSelectAdaptor(getSupportFragmentManager(), ringType, Difficulty.values(),
                colours);
        svpLevelSelect.setAdapter(adaptor);
        setMenuColours(butPagerNavLeft, colours);
        setMenuColours(butPagerNavRight, colours);
        tvPagerGameType.setText(titleStr);
        tvPagerNav.setText(getPagerNavString(startPage));
        tvPagerTitle.setText(titles[startPage]);
        // The dots and title are set directly above rather than left to onPageSelected.
        svpLevelSelect.setCurrentItem(startPage);

        Animation anim = getTransitionAnimation(true, butBack);
        Animation anim2 = getTransitionAnimation(true, butSound, -0.5f);
        Animation anim3 = getTransitionAnimation(false, rlMainMenu);

        // State changes before the animations start. The menu's fly-out locks the widgets at its
        // start, and the level screen's fly-in unlocks them at its end.
        state = State.LEVELSELECT;
        rlMainMenu.startAnimation(anim3);
        butBack.startAnimation(anim);
        butSound.startAnimation(anim2);
        rlLevelSelect.startAnimation(animLevelIn);
    }

    /**
     * Greys the sound buttons when sound is off, switches the system click sound on the menu
     * buttons to match, and stores the choice. The SoundPool is created the first time sound is on
     * and kept when sound goes off, so the three effects load only once; playSound checks
     * isSoundOn itself.
     */
    private void clickSound(boolean isOn) {
        butSound.setTextColor(isOn ? Color.WHITE : Color.DKGRAY);
        butSoundMenu.setTextColor(isOn ? Color.WHITE : Color.DKGRAY);
        setButtonSoundEffects(isOn);

        editor = settings.edit();
        editor.putBoolean(Globals.PREF_SOUND, isOn);
        editor.commit();

        if (isOn && sp == null) {
            // Up to three effects can play at once on the music stream. load returns each id
            // straight away.
            sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            sfxGrind = sp.load(this, R.raw.grind, 1);
            sfxBomb = sp.load(this, R.raw.bomb, 1);
            sfxWin = sp.load(this, R.raw.win, 1);
        }
    }

    /**
     * Gives each character its own colour span, cycling through the theme, but spaces and newlines
     * do not advance the cycle. With three colours, "AB C" colours A with 0, B with 1, the space
     * with 1 and C with 2, because C's index 3 minus one skipped space is 2.
     */
    private void createMulticolourText(TextView tv, int[] colours) {
        CharSequence text = tv.getText();
        SpannableString textColoured = new SpannableString(text);

        int adj = 0;
        int numColours = colours.length;
        int numLetters = textColoured.length();
        for (int i = 0; i < numLetters; i++) {
            char c = textColoured.charAt(i);
            if (c == ' ' || c == '\n') adj++;

            textColoured.setSpan(new ForegroundColorSpan(colours[(i - adj) % numColours]), i, i + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv.setText(textColoured);
    }

    /**
     * Scales the HSV value (brightness) by prop and keeps hue and saturation, so 0.5 halves it and
     * 0.2 leaves a fifth. HSVToColor(float[]) returns an opaque colour, so any alpha is dropped.
     */
    private int getDarkerColour(int colour, float prop) {
        float[] hsv = new float[3];
        Color.colorToHSV(colour, hsv);
        hsv[2] *= prop;
        return Color.HSVToColor(hsv);
    }

    /**
     * Every game-over button shows a loaded interstitial, unlocks, then calls clickBack; the
     * unlock must come first because clickBack does nothing while locked. Menu (isPlay false) goes
     * back with animation. Replay and next level go back at once and call playGame without
     * animation, so the new board appears straight away.
     */
    private DialogInterface.OnClickListener getDialogButtonListener(final Difficulty diff, final int level,
            final RingType type, final boolean isPlay) {
        return new DialogInterface.OnClickListener()

        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (iaDialog != null && iaDialog.isLoaded()) iaDialog.show();
                lockWidgets(false);
                clickBack(!isPlay);
                if (isPlay) {
                    MainActivity.this.playGame(diff, level, type, !isPlay);
                }
            }
        };

    }

    /**
     * Each glow starts hidden; checkAnswer shows it when its pair matches.
     */
    private ImageView getHighlightView(Bitmap bm) {
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(bm);
        iv.setVisibility(View.INVISIBLE);
        return iv;
    }

    /**
     * Negative scores mean no score yet. Scores below 10 get a leading space, so 7 shows as " 7"
     * and lines up with two-digit scores.
     */
    private String getHighscoreString(int score) {
        String displayScore;
        if (score < 0)
            displayScore = " " + res.getString(R.string.highscore_not_available);
        else if (score < 10)
            displayScore = " " + score;
        else
            displayScore = Integer.toString(score);

        return res.getString(R.string.highscore) + ": " + displayScore;
    }

    private LayoutParams getLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Padding that keeps the level-select content centred vertically around the grid of level buttons.
     */
    private int getLevelSelectPadding(float widgetTextSize) {
        // With a 1920 px height, 151 px cells, four rows and 180 px text, this gives (1920 - 604)
        // / 4 - 180 = 149, using integer division for the first part.
        return (int) ((availHeight - butSpace * Globals.NUM_LEVEL_ROWS) / 4 - widgetTextSize);
    }

    /**
     * One mark per difficulty, with the selected mark at position. For position 1 of four pages,
     * the marks read unselected, selected, unselected, unselected.
     */
    private StringBuilder getPagerNavString(int position) {
        StringBuilder navDots = new StringBuilder(Globals.NUM_DIFFICULTY);
        for (int i = 0; i < position; i++)
            navDots.append(Globals.CHAR_PAGERNAV_UNSELECTED);

        navDots.append(Globals.CHAR_PAGERNAV_SELECTED);

        int pagesLeft = Globals.NUM_DIFFICULTY - position - 1;
        for (int i = 0; i < pagesLeft; i++)
            navDots.append(Globals.CHAR_PAGERNAV_UNSELECTED);

        navDots.trimToSize();
        return navDots;
    }

    /**
     * Uniform in [min, max): for 0.1 to 0.9, the result is 0.1 plus 0.8 times nextFloat.
     */
    private float getRandomFloat(float min, float max) {
        return random.nextFloat() * (max - min) + min;
    }

    /**
     * Maps each slot's symbol number to its character in the number or symbol table, so the ring
     * shows the order array's permutation. A null order gives null.
     */
    private char[] getRingCharacters(int[] order, RingType type) {
        if (order == null) return null;
        char[] c = new char[Globals.NUM_SYMBOLS];
        for (int i = 0; i < Globals.NUM_SYMBOLS; i++) {
            switch (type) {
                case SYMBOL:
                    c[i] = Globals.CHARS_SYMBOLS[order[i]];
                    break;
                default:
                    c[i] = Globals.CHARS_NUMBERS[order[i]];
                    break;
            }
        }
        return c;
    }

    /**
     * Wraps a ring in its own RelativeLayout with an id. playGame uses the id to place rings and
     * glows relative to it, and attaches the level and score panels inside it.
     */
    private RelativeLayout getRingLayout(Context context, int id, RingView rv) {
        RelativeLayout rl = new RelativeLayout(context);
        rl.setId(id);
        rl.addView(rv);
        return rl;
    }

    /**
     * Binds a ring to its RingPosition. A direction of 0 or less advances the position, and any
     * other direction moves it back. Each turn costs one point, the score turns red exactly when
     * it reaches SCORE_LOW, and checkAnswer then tests the board.
     */
    private RingView.RotationListener getRingRotationListener(final RingPosition rp, final RingType type,
            final Difficulty diff, final TextView tvScore, final TextView tvHighscore, final int highscore,
            final int level) {
        return new RingView.RotationListener() {
            @Override
            public void onRotation(int direction) {
                rp.changePosition(direction <= 0);
                score--;
                tvScore.setText(Integer.toString(score));
                if (score == Globals.SCORE_LOW) tvScore.setTextColor(Color.RED);
                checkAnswer(type, diff, tvHighscore, highscore, level);
            }
        };
    }

    /**
     * Wraps by subtracting NUM_SYMBOLS once, which is enough for inputs below 2 * NUM_SYMBOLS;
     * that holds while NUM_SYMBOLS exceeds the largest offset used, 8. With nine slots, 7 + 8 = 15
     * becomes 6.
     */
    private int getSafeRingPosition(int pos) {
        return pos >= Globals.NUM_SYMBOLS ? pos - Globals.NUM_SYMBOLS : pos;
    }

    /**
     * Shorthand overloads: the pivot defaults to the parent's centre and clearLayout to false.
     */
    private AnimationSet getTransitionAnimation(boolean isFlyingIn, View v) {
        return getTransitionAnimation(isFlyingIn, v, 0.5f, false);
    }

    private AnimationSet getTransitionAnimation(boolean isFlyingIn, View v, float pivotX) {
        return getTransitionAnimation(isFlyingIn, v, pivotX, false);
    }

    private AnimationSet getTransitionAnimation(boolean isFlyingIn, View v, boolean clearLayout) {
        return getTransitionAnimation(isFlyingIn, v, 0.5f, clearLayout);
    }

    /**
     * Fades and scales a view together over ANIM_DURATION_SCREEN, from nothing to full size when
     * flying in and the reverse when flying out. It pivots at pivotX of the parent's width and
     * half its height, measured from the view's own origin. A fly-out locks widgets at its start
     * and a fly-in unlocks them at its end, so when both run together, input stays locked until
     * the incoming screen has arrived.
     */
    private AnimationSet getTransitionAnimation(final boolean isFlyingIn, final View v, float pivotX,
            final boolean clearLayout) {
        float from = isFlyingIn ? 0 : 1;
        float to = isFlyingIn ? 1 : 0;

        AlphaAnimation animAlpha = new AlphaAnimation(from, to);
        animAlpha.setDuration(ANIM_DURATION_SCREEN);

        ScaleAnimation animScale = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_PARENT, pivotX,
                Animation.RELATIVE_TO_PARENT, 0.5f);
        animScale.setDuration(ANIM_DURATION_SCREEN);

        AnimationSet as = new AnimationSet(true);
        as.addAnimation(animAlpha);
        as.addAnimation(animScale);

        // Visibility changes at the start. An incoming view becomes visible so it can be seen, and
        // an outgoing one becomes GONE at once, so it stops taking touches and layout space while
        // the animation runs.
        if (v != null) as.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                if (isFlyingIn)
                    MainActivity.this.lockWidgets(false);
                else {
                    // Only ViewGroups can be emptied; this is how the old game board is discarded.
                    if (clearLayout && v instanceof ViewGroup) ((ViewGroup) v).removeAllViews();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationStart(Animation arg0) {
                if (isFlyingIn)
                    v.setVisibility(View.VISIBLE);
                else {
                    MainActivity.this.lockWidgets(true);
                    v.setVisibility(View.GONE);
                }
            }
        });

        return as;
    }

    /**
     * Returns a view centred horizontally in its parent, white in the game font, with 0.8 line
     * spacing and its size in pixels.
     */
    private TextView getTextView(Context context, CharSequence text, int size) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        TextView tv = new TextView(context);
        tv.setLayoutParams(params);
        tv.setLineSpacing(0, 0.8f);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv.setTypeface(font);

        return tv;
    }

    /**
     * Draws NUM_TITLE_RINGS outlined circles in a row, spaced so the first touches the left edge
     * and the last the right, then trims the width to fit exactly. With 5 circles, height 100 and
     * width 400, leftStep is 300 / 4 = 75 by integer division, the centres fall at 50, 125 and so
     * on to 350, and the width stays 4 * 75 + 100 = 400.
     */
    private Bitmap getTitleBitmap(int height, int width, int[] colours) {
        int numCircles = Globals.NUM_TITLE_RINGS;
        float leftStep = (width - height) / (numCircles - 1);
        float strokeWidth = height * Globals.PROP_RING_THICKNESS;
        float radiusStroke = height / 2;
        // The radius is pulled in by a full stroke width. A stroke is centred on the circle, so
        // its outer edge lands half a stroke inside the bitmap.
        float radius = radiusStroke - strokeWidth;
        height = (int) (2 * radiusStroke);
        width = (int) ((numCircles - 1) * leftStep + height);

        Bitmap bmFinal = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmFinal);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        int numColours = colours.length;
        for (int i = 0; i < numCircles; i++) {
            paint.setColor(colours[i % numColours]);
            canvas.drawCircle(i * leftStep + radiusStroke, radiusStroke, radius, paint);
        }

        return bmFinal;
    }

    private void hideHighlighting(ImageView hl) {
        if (hl != null) hl.setVisibility(View.INVISIBLE);
    }

    private void hideRing(RingView rv) {
        if (rv != null) rv.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides every ring except the main one, once the win animation has shrunk them.
     */
    private void hideSecondaryRings() {
        hideRing(rvBL);
        hideRing(rvBR);
        hideRing(rvM);
        hideRing(rvTL);
        hideRing(rvTR);
    }

    /**
     * Fills variableRingOrder so that it shares two placed symbols with fixedRingOrder: the ones
     * at posFixedFirst and two slots on go to a random slot and two slots on, in swapped order.
     * The rest are the fixed ring's other symbols, shuffled, so both rings hold the same set. For
     * example, posFixedFirst 7 gives posFixed2 0; if posVar1 is 8, posVar2 is 1, variable[8] =
     * fixed[0] and variable[1] = fixed[7]. Returns posVar2.
     */
    private int linkRingOrder(int[] fixedRingOrder, int posFixedFirst, int[] variableRingOrder) {
        int posFixed2 = getSafeRingPosition(posFixedFirst + 2);
        int posVar1 = new Random().nextInt(Globals.NUM_SYMBOLS);
        int posVar2 = getSafeRingPosition(posVar1 + 2);

        variableRingOrder[posVar1] = fixedRingOrder[posFixed2];
        variableRingOrder[posVar2] = fixedRingOrder[posFixedFirst];

        // Holds the NUM_SYMBOLS - 2 symbols that are not placed in matching slots; its size of
        // seven matches nine ring slots.
        int[] remaining = new int[7];
        int count = 0;
        for (int i = 0; i < Globals.NUM_SYMBOLS; i++) {
            if (i != posFixedFirst && i != posFixed2) {
                remaining[count] = fixedRingOrder[i];
                count++;
            }
        }

        Globals.shuffleArray(remaining, random);

        count = 0;
        for (int i = 0; i < Globals.NUM_SYMBOLS; i++) {
            if (i != posVar1 && i != posVar2) {
                variableRingOrder[i] = remaining[count];
                count++;
            }
        }

        return posVar2;
    }

    /**
     * Records the lock for clickBack and enables or disables the navigation buttons and every
     * ring. Views that do not exist yet are skipped.
     */
    final void lockWidgets(boolean isLocked) {
        this.isLocked = isLocked;
        lockWidget(butBack, isLocked);
        lockWidget(butPagerNavLeft, isLocked);
        lockWidget(butPagerNavRight, isLocked);
        lockWidget(butSound, isLocked);
        lockWidget(rvBL, isLocked);
        lockWidget(rvBR, isLocked);
        lockWidget(rvM, isLocked);
        lockWidget(rvMain, isLocked);
        lockWidget(rvTL, isLocked);
        lockWidget(rvTR, isLocked);
    }

    private void lockWidget(View v, boolean isLocked) {
        if (v != null) v.setEnabled(!isLocked);
    }

    /**
     * Builds and shows one game board. It resets the score, creates a RingPosition per ring, finds
     * the largest ring size that fits, shuffles linked symbol orders, creates the RingViews with
     * their listeners, places rings and glows in rlGameRings and shows it. The switches fall
     * through from VERYHARD down to EASY, so each difficulty has its own rings plus all of an
     * easier one's: EASY has two, MEDIUM three, HARD four and VERYHARD six.
     */
    final void playGame(Difficulty difficulty, int level, RingType type, boolean isAnimated) {
        // The help overlay appears only on level 1 of EASY.
        boolean hasHelpScreen = (difficulty == Difficulty.EASY && level == 1);
        // An interstitial is prepared with a chance of INTERSTITIAL_CHANCE in 100. Otherwise
        // iaDialog is cleared, so an ad from an earlier game is not shown.
        boolean hasInterstitialAd = (isAdvertisingOn && random.nextInt(100) < Globals.INTERSTITIAL_CHANCE);

        if (hasInterstitialAd) {
            iaDialog = new InterstitialAd(this);
            iaDialog.setAdUnitId(res.getString(R.string.ad_id_interstitial));
            AdRequest arInterstitial = new AdRequest.Builder().build();
            iaDialog.loadAd(arInterstitial);
        } else
            iaDialog = null;

        score = Globals.SCORE_STARTING;
        int id = Globals.ID_START_GAME;
        // Read once and captured by the rotation listeners, so checkAnswer compares against the
        // score saved before this game began.
        final int highscore = settings.getInt(Globals.getScoreSettingsString(type, difficulty, level),
                Globals.PREF_SCORE_DEFAULT);
        final String highScoreStr = getHighscoreString(highscore);
        Bitmap bmHighlight;
        Canvas canvHL;
        float overlap, overlapWidth;
        Paint paintHL;
        PointF tilt = new PointF();
        float ringSize, radsMod;

        switch (difficulty) {
            case VERYHARD:
                posBL = new RingPosition();
                posBR = new RingPosition();
            case HARD:
                posTR = new RingPosition();
            case MEDIUM:
                posTL = new RingPosition();
            case EASY:
                posMain = new RingPosition();
                posM = new RingPosition();
            default:
                break;
        }

        // Angle of one ring segment (2 * PI / 9)
        float rads = 0.6981317f;
        float scale = Globals.PROP_RING_SIZE; // Max ring diameter scale
        float radiusRing, radiusSymbol;
        boolean isTooBig;
        // Shrinks the ring by 5 percent of the screen width per try until the layout fits. EASY
        // stacks two overlapping rings within gameHeight, and MEDIUM three with the top one
        // tilted. HARD and VERYHARD must fit one ring plus a tilt on each side within availWidth.
        // scale drops after each test, so ringSize keeps the last size tested.
        do {
            ringSize = availWidth * scale;
            radiusRing = ringSize / 2;
            radiusSymbol = Globals.getRadiusToSymbol(ringSize, true);
            // Linked rings share symbols one segment either side of the line through their
            // centres. That puts the centres 2 * radiusSymbol * cos(rads) apart, and the rest of a
            // diameter is the overlap. overlapWidth is how far each shared symbol sits to the side
            // of that line.
            overlap = (float) (2 * (radiusRing - radiusSymbol * Math.cos(rads)));
            overlapWidth = (float) (radiusSymbol * Math.sin(rads));

            float hypotenuse = ringSize - overlap;
            switch (difficulty) {
                case EASY:
                    float ringHeight = 2 * ringSize - overlap;
                    isTooBig = (ringHeight > gameHeight);
                    break;
                case MEDIUM:
                    // MEDIUM swings the top ring half a segment around the main ring; HARD and
                    // VERYHARD swing it one and a half segments. tilt.x is the sideways shift of
                    // its centre, and tilt.y is how much less height the pair needs than when
                    // stacked straight.
                    tilt.y = (float) (hypotenuse - Math.cos(rads / 2) * hypotenuse);
                    tilt.x = (float) (Math.sin(rads / 2) * hypotenuse);
                    ringHeight = 3 * ringSize - 2 * overlap - tilt.y;
                    isTooBig = (ringHeight > gameHeight);
                    break;
                case HARD:
                case VERYHARD:
                    tilt.y = (float) (hypotenuse - Math.cos(rads * 1.5) * hypotenuse);
                    tilt.x = (float) (Math.sin(rads * 1.5) * hypotenuse);
                    float ringWidth = ringSize + 2 * tilt.x;
                    isTooBig = (ringWidth > availWidth);
                    break;
                default:
                    isTooBig = false;
                    break;
            }
            scale -= 0.05;
        } while (isTooBig);

        // The glow bitmap is a blurred circle the size of a symbol, with one blur radius of margin
        // on each side. symbolSize 100 gives blur 10 and a 120 px bitmap with a 50 px circle at
        // its centre.
        float symbolSize = ringSize * Globals.PROP_SYMBOL;
        float blurSize = symbolSize / 10;
        float highlightSize = symbolSize + 2 * blurSize;
        float highlightSizeHalf = highlightSize / 2;
        bmHighlight = Bitmap.createBitmap((int) highlightSize, (int) highlightSize, Bitmap.Config.ARGB_8888);
        canvHL = new Canvas(bmHighlight);
        paintHL = new Paint();
        paintHL.setMaskFilter(new BlurMaskFilter(blurSize, BlurMaskFilter.Blur.NORMAL));
        paintHL.setColor(Globals.COLOR_HIGHLIGHT);
        canvHL.drawCircle(highlightSizeHalf, highlightSizeHalf, symbolSize / 2, paintHL);

        int textSize;
        // The level and score numbers take a larger share of the symbol size on harder boards.
        switch (difficulty) {
            case EASY:
                textSize = (int) (symbolSize * 0.7);
                break;
            case MEDIUM:
                textSize = (int) (symbolSize * 0.9);
                break;
            case HARD:
            case VERYHARD:
                textSize = (int) (symbolSize * 1.1);
                break;
            default:
                textSize = (int) (symbolSize * 0.7);
                break;
        }

        // Labels are two thirds of the number size. The ids from ID_START_GAME let each number sit
        // below its label and the highscore below the score.
        int labelSize = (int) (textSize * 0.67);
        TextView tvLabelLevel = getTextView(this, res.getString(R.string.level), labelSize);
        tvLabelLevel.setId(id++);
        TextView tvLevel = getTextView(this, Integer.toString(level), textSize);
        LayoutParams paramsLevel = (LayoutParams) tvLevel.getLayoutParams();
        paramsLevel.addRule(RelativeLayout.BELOW, tvLabelLevel.getId());

        RelativeLayout rlLevel = new RelativeLayout(this);
        rlLevel.addView(tvLabelLevel);
        rlLevel.addView(tvLevel, paramsLevel);

        TextView tvLabelScore = getTextView(this, res.getString(R.string.score), labelSize);
        tvLabelScore.setId(id++);
        TextView tvScore = getTextView(this, Integer.toString(score), textSize);
        tvScore.setId(id++);
        TextView tvHighscore = getTextView(this, highScoreStr, labelSize);
        LayoutParams paramsScore = (LayoutParams) tvScore.getLayoutParams();
        paramsScore.addRule(RelativeLayout.BELOW, tvLabelScore.getId());
        LayoutParams paramsHighscore = (LayoutParams) tvHighscore.getLayoutParams();
        paramsHighscore.addRule(RelativeLayout.BELOW, tvScore.getId());

        RelativeLayout rlScore = new RelativeLayout(this);
        rlScore.addView(tvLabelScore);
        rlScore.addView(tvScore, paramsScore);
        rlScore.addView(tvHighscore, paramsHighscore);

        int posMainBR, posMTR;
        char[] charsBL = null, charsBR = null, charsTL = null, charsTR = null;

        // The main ring slot whose symbol, and the symbol two slots on, are shared with the middle
        // ring.
        posMainBR = random.nextInt(Globals.NUM_SYMBOLS);

        // The main ring is a shuffle of 0..NUM_SYMBOLS-1. Every other ring is derived from it, or
        // from the middle ring, by linkRingOrder.
        orderMain = new int[Globals.NUM_SYMBOLS];
        for (int i = 0; i < orderMain.length; i++)
            orderMain[i] = i;
        Globals.shuffleArray(orderMain, random);
        char[] charsMain = getRingCharacters(orderMain, type);

        orderM = new int[Globals.NUM_SYMBOLS];
        // posMTR is the middle ring slot that holds main[posMainBR]; the bottom rings link to
        // middle slots counted from it.
        posMTR = linkRingOrder(orderMain, posMainBR, orderM);
        char[] charsM = getRingCharacters(orderM, type);

        switch (difficulty)
        {
            case VERYHARD:
                orderBL = new int[Globals.NUM_SYMBOLS];
                linkRingOrder(orderM, getSafeRingPosition(posMTR + 4), orderBL);
                charsBL = getRingCharacters(orderBL, type);

                orderBR = new int[Globals.NUM_SYMBOLS];
                linkRingOrder(orderM, getSafeRingPosition(posMTR + 1), orderBR);
                charsBR = getRingCharacters(orderBR, type);
            case HARD:
                orderTR = new int[Globals.NUM_SYMBOLS];
                linkRingOrder(orderMain, getSafeRingPosition(posMainBR + 6), orderTR);
                charsTR = getRingCharacters(orderTR, type);
            case MEDIUM:
                // On MEDIUM, TL links to a different main slot, matching its different tilt.
                boolean isMed = (difficulty == Difficulty.MEDIUM);

                orderTL = new int[Globals.NUM_SYMBOLS];
                linkRingOrder(orderMain, getSafeRingPosition(posMainBR + (isMed ? 4 : 3)), orderTL);
                charsTL = getRingCharacters(orderTL, type);
            default:
                break;
        }

        // The main ring gets theme colour 0; each other ring takes the next index as it is built,
        // from 1 up.
        int colour = 1;
        switch (difficulty) {
            case VERYHARD:
                rvBL = new RingView(this, bmRing, font, charsBL, ringSize, themeCurrent, colour++, true);
                rvBL.setRingListener(getRingRotationListener(posBL, type, difficulty, tvScore, tvHighscore, highscore,
                        level));
                rvBL.setSoundListener(ringSoundListener);
                rlBL = getRingLayout(this, id++, rvBL);

                rvBR = new RingView(this, bmRing, font, charsBR, ringSize, themeCurrent, colour++, true);
                rvBR.setRingListener(getRingRotationListener(posBR, type, difficulty, tvScore, tvHighscore, highscore,
                        level));
                rvBR.setSoundListener(ringSoundListener);
                rlBR = getRingLayout(this, id++, rvBR);
            case HARD:
                rvTR = new RingView(this, bmRing, font, charsTR, ringSize, themeCurrent, colour++, false);
                rvTR.setRingListener(getRingRotationListener(posTR, type, difficulty, tvScore, tvHighscore, highscore,
                        level));
                rvTR.setSoundListener(ringSoundListener);
                rlTR = getRingLayout(this, id++, rvTR);
            case MEDIUM:
                rvTL = new RingView(this, bmRing, font, charsTL, ringSize, themeCurrent, colour++, false);
                rvTL.setRingListener(getRingRotationListener(posTL, type, difficulty, tvScore, tvHighscore, highscore,
                        level));
                rvTL.setSoundListener(ringSoundListener);
                rlTL = getRingLayout(this, id++, rvTL);
            case EASY:
                rvMain = new RingView(this, bmRing, font, charsMain, ringSize, themeCurrent, 0, true);
                rvMain.setRingListener(getRingRotationListener(posMain, type, difficulty, tvScore, tvHighscore,
                        highscore, level));
                rvMain.setSoundListener(ringSoundListener);
                rlMain = getRingLayout(this, id++, rvMain);

                rvM = new RingView(this, bmRing, font, charsM, ringSize, themeCurrent, colour++, false);
                rvM.setRingListener(getRingRotationListener(posM, type, difficulty, tvScore, tvHighscore, highscore,
                        level));
                rvM.setSoundListener(ringSoundListener);
                rlM = getRingLayout(this, id++, rvM);
            default:
                break;
        }

        // The highlights of an earlier, harder game must not be added to this one.
        ivHlBLL = ivHlBLR = ivHlBRL = ivHlBRR = ivHlTRL = ivHlTRR = ivHlTLL = ivHlTLR = null;
        switch (difficulty)
        {
            case VERYHARD:
                ivHlBLL = getHighlightView(bmHighlight);
                ivHlBLR = getHighlightView(bmHighlight);
                ivHlBRL = getHighlightView(bmHighlight);
                ivHlBRR = getHighlightView(bmHighlight);
            case HARD:
                ivHlTRL = getHighlightView(bmHighlight);
                ivHlTRR = getHighlightView(bmHighlight);
            case MEDIUM:
                ivHlTLL = getHighlightView(bmHighlight);
                ivHlTLR = getHighlightView(bmHighlight);
            case EASY:
                ivHlML = getHighlightView(bmHighlight);
                ivHlMR = getHighlightView(bmHighlight);
            default:
                break;
        }

        LayoutParams paramsMain = getLayoutParams();
        LayoutParams paramsLevelLayout = getLayoutParams();
        LayoutParams paramsScoreLayout = getLayoutParams();
        LayoutParams paramsBL = getLayoutParams();
        LayoutParams paramsBR = getLayoutParams();
        LayoutParams paramsM = getLayoutParams();
        LayoutParams paramsTR = getLayoutParams();
        LayoutParams paramsHlML = getLayoutParams();
        LayoutParams paramsHlMR = getLayoutParams();
        LayoutParams paramsHlTLL = getLayoutParams();
        LayoutParams paramsHlTLR = getLayoutParams();
        LayoutParams paramsHlTRL = getLayoutParams();
        LayoutParams paramsHlTRR = getLayoutParams();
        LayoutParams paramsHlBLL = getLayoutParams();
        LayoutParams paramsHlBLR = getLayoutParams();
        LayoutParams paramsHlBRL = getLayoutParams();
        LayoutParams paramsHlBRR = getLayoutParams();

        // Glow positions are margins from a ring layout's edge. margHLLeftMod puts a glow's centre
        // on the ring's vertical centre line, and margHLTop offsets by half a glow so that the
        // margins locate its centre. The middle ring's top glows sit overlap / 2 below its top,
        // overlapWidth to either side.
        float margHLLeftMod = radiusRing - highlightSizeHalf, margHLTop = highlightSizeHalf;
        paramsHlML.addRule(RelativeLayout.ALIGN_LEFT, rlM.getId());
        paramsHlML.addRule(RelativeLayout.ALIGN_TOP, rlM.getId());
        paramsHlML.setMargins((int) (margHLLeftMod - overlapWidth), (int) (overlap / 2 - margHLTop), 0, 0);
        paramsHlMR.addRule(RelativeLayout.ALIGN_LEFT, rlM.getId());
        paramsHlMR.addRule(RelativeLayout.ALIGN_TOP, rlM.getId());
        paramsHlMR.setMargins((int) (margHLLeftMod + overlapWidth), (int) (overlap / 2 - margHLTop), 0, 0);

        boolean isMedium = (difficulty == Difficulty.MEDIUM);
        if (ivHlTLL != null) {
            radsMod = isMedium ? 1.5f : 2;
            PointF tiltHlL = new PointF();
            PointF tiltHlR = new PointF();
            // The top-left ring's two shared slots on the main ring lie radsMod segments from the
            // top (1.5 on MEDIUM, 2 otherwise) and half a segment from the top. x is the sideways
            // distance from the centre line, and y the distance from the ring's top edge, or from
            // its bottom edge with ALIGN_BOTTOM.
            tiltHlL.x = (float) (Math.sin(rads * radsMod) * radiusSymbol);
            tiltHlL.y = (float) (radiusRing - Math.cos(rads * radsMod) * radiusSymbol);
            tiltHlR.x = (float) (Math.sin(rads / 2) * radiusSymbol);
            tiltHlR.y = (float) (radiusRing - Math.cos(rads / 2) * radiusSymbol);

            paramsHlTLL.addRule(RelativeLayout.ALIGN_LEFT, rlMain.getId());
            // On MEDIUM the left glow is measured from the top of the main ring; on harder levels
            // it is measured from the bottom.
            paramsHlTLL.addRule(isMedium ? RelativeLayout.ALIGN_TOP : RelativeLayout.ALIGN_BOTTOM, rlMain.getId());
            paramsHlTLL.setMargins((int) (margHLLeftMod - tiltHlL.x), isMedium ? (int) (tiltHlL.y - margHLTop) : 0, 0,
                    isMedium ? 0 : (int) (tiltHlL.y - margHLTop));
            paramsHlTLR.addRule(RelativeLayout.ALIGN_LEFT, rlMain.getId());
            paramsHlTLR.addRule(RelativeLayout.ALIGN_TOP, rlMain.getId());
            paramsHlTLR.setMargins(
                    (int) ((isMedium ? tiltHlR.x : -tiltHlR.x) + margHLLeftMod),
                    (int) (tiltHlR.y - margHLTop), 0,
                    0);

            // The top-right and bottom glows reuse the same two offsets, mirrored to the other
            // side or edge of the main or middle ring.
            if (ivHlTRL != null)
            {
                paramsHlTRL.addRule(RelativeLayout.ALIGN_RIGHT, rlMain.getId());
                paramsHlTRL.addRule(RelativeLayout.ALIGN_TOP, rlMain.getId());
                paramsHlTRL.setMargins(0, (int) (tiltHlR.y - margHLTop), (int) (margHLLeftMod - tiltHlR.x), 0);
                paramsHlTRR.addRule(RelativeLayout.ALIGN_RIGHT, rlMain.getId());
                paramsHlTRR.addRule(RelativeLayout.ALIGN_BOTTOM, rlMain.getId());
                paramsHlTRR.setMargins(0, 0, (int) (margHLLeftMod - tiltHlL.x), (int) (tiltHlL.y - margHLTop));
            }

            if (ivHlBLL != null) {
                paramsHlBLL.addRule(RelativeLayout.ALIGN_LEFT, rlM.getId());
                paramsHlBLL.addRule(RelativeLayout.ALIGN_TOP, rlM.getId());
                paramsHlBLL.setMargins((int) (margHLLeftMod - tiltHlL.x), (int) (tiltHlL.y - margHLTop), 0, 0);
                paramsHlBLR.addRule(RelativeLayout.ALIGN_LEFT, rlM.getId());
                paramsHlBLR.addRule(RelativeLayout.ALIGN_BOTTOM, rlM.getId());
                paramsHlBLR.setMargins((int) (margHLLeftMod - tiltHlR.x), 0, 0, (int) (tiltHlR.y - margHLTop));
                paramsHlBRL.addRule(RelativeLayout.ALIGN_RIGHT, rlM.getId());
                paramsHlBRL.addRule(RelativeLayout.ALIGN_BOTTOM, rlM.getId());
                paramsHlBRL.setMargins(0, 0, (int) (margHLLeftMod - tiltHlR.x), (int) (tiltHlR.y - margHLTop));
                paramsHlBRR.addRule(RelativeLayout.ALIGN_RIGHT, rlM.getId());
                paramsHlBRR.addRule(RelativeLayout.ALIGN_TOP, rlM.getId());
                paramsHlBRR.setMargins(0, (int) (tiltHlL.y - margHLTop), (int) (margHLLeftMod - tiltHlL.x), 0);
            }
        }

        // Level and score panels sit inside ring layouts, with margins given as multiples of
        // overlap. On EASY with overlap 80, the level panel starts 120 px down and the score panel
        // 68 px down.
        float margLevelLeft = 0, margLevelTop = 0;
        float margScoreLeft = 0, margScoreTop = 0;
        boolean isHard = (difficulty == Difficulty.HARD);
        boolean isVeryHard = (difficulty == Difficulty.VERYHARD);
        paramsLevelLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsLevelLayout.addRule(isVeryHard ? RelativeLayout.ALIGN_LEFT : RelativeLayout.CENTER_HORIZONTAL);
        paramsScoreLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsScoreLayout.addRule(isHard || isVeryHard ? RelativeLayout.ALIGN_LEFT : RelativeLayout.CENTER_HORIZONTAL);
        // Negative margins make the rings overlap. The middle ring starts overlap above the main
        // ring's bottom. With a top-left ring, the main ring sits below it, shifted tilt.x to the
        // right and pulled up by overlap + tilt.y.
        paramsM.addRule(RelativeLayout.ALIGN_LEFT, rlMain.getId());
        paramsM.addRule(RelativeLayout.BELOW, rlMain.getId());
        paramsM.topMargin = (int) -overlap;
        if (rlTL != null) {
            paramsMain.addRule(RelativeLayout.BELOW, rlTL.getId());
            paramsMain.setMargins((int) tilt.x, (int) (-overlap - tilt.y), 0, 0);
            paramsTR.addRule(RelativeLayout.ALIGN_LEFT, rlMain.getId());
            paramsTR.addRule(RelativeLayout.ALIGN_TOP, rlTL.getId());
            paramsTR.leftMargin = (int) tilt.x;
            paramsBL.addRule(RelativeLayout.ALIGN_LEFT, rlTL.getId());
            paramsBL.addRule(RelativeLayout.BELOW, rlM.getId());
            paramsBL.topMargin = (int) (-overlap - tilt.y);
        }
        // The bottom-right ring lines up with the bottom-left ring's bottom edge and the top-right
        // ring's right edge.
        if (rlBL != null && rlTR != null) {
            paramsBR.addRule(RelativeLayout.ALIGN_BOTTOM, rlBL.getId());
            paramsBR.addRule(RelativeLayout.ALIGN_RIGHT, rlTR.getId());
        }

        switch (difficulty) {
            case EASY:
                margLevelTop = 1.5f;
                margScoreTop = .85f;
                break;
            case MEDIUM:
                margLevelTop = 1.4f;
                margScoreTop = .7f;
                break;
            case HARD:
                margLevelTop = 1.3f;
                margScoreLeft = .65f;
                margScoreTop = 0.75f;
                break;
            case VERYHARD:
                margLevelLeft = 0.9f;
                margLevelTop = 1.2f;
                margScoreLeft = .65f;
                margScoreTop = 0.75f;
                break;
            default:
                break;
        }
        paramsLevelLayout.leftMargin = (int) (overlap * margLevelLeft);
        paramsLevelLayout.topMargin = (int) (overlap * margLevelTop);
        paramsScoreLayout.leftMargin = (int) (overlap * margScoreLeft);
        paramsScoreLayout.topMargin = (int) (overlap * margScoreTop);

        // Children added later draw on top, and rlTL is brought to the front afterwards. The glows
        // are added last, so they sit above every ring.
        switch (difficulty)
        {
            case EASY:
                rlM.addView(rlLevel, paramsLevelLayout);
                rlMain.addView(rlScore, paramsScoreLayout);
                rlGameRings.addView(rlMain);
                rlGameRings.addView(rlM, paramsM);
                break;
            case MEDIUM:
                rlM.addView(rlLevel, paramsLevelLayout);
                rlTL.addView(rlScore, paramsScoreLayout);
                rlGameRings.addView(rlTL);
                rlGameRings.addView(rlMain, paramsMain);
                rlGameRings.addView(rlM, paramsM);
                break;
            case HARD:
                rlM.addView(rlLevel, paramsLevelLayout);
                rlTL.addView(rlScore, paramsScoreLayout);
                rlGameRings.addView(rlTL);
                rlGameRings.addView(rlMain, paramsMain);
                rlGameRings.addView(rlTR, paramsTR);
                rlGameRings.addView(rlM, paramsM);
                break;
            case VERYHARD:
                rlBL.addView(rlLevel, paramsLevelLayout);
                rlTL.addView(rlScore, paramsScoreLayout);
                rlGameRings.addView(rlTL);
                rlGameRings.addView(rlMain, paramsMain);
                rlGameRings.addView(rlTR, paramsTR);
                rlGameRings.addView(rlM, paramsM);
                rlGameRings.addView(rlBL, paramsBL);
                rlGameRings.addView(rlBR, paramsBR);
                break;
            default:
                break;
        }
        if (rlTL != null) rlTL.bringToFront();

        rlGameRings.addView(ivHlML, paramsHlML);
        rlGameRings.addView(ivHlMR, paramsHlMR);
        if (ivHlTLL != null) {
            rlGameRings.addView(ivHlTLL, paramsHlTLL);
            rlGameRings.addView(ivHlTLR, paramsHlTLR);
        }
        if (ivHlTRL != null) {
            rlGameRings.addView(ivHlTRL, paramsHlTRL);
            rlGameRings.addView(ivHlTRR, paramsHlTRR);
        }
        if (ivHlBRL != null) {
            rlGameRings.addView(ivHlBLL, paramsHlBLL);
            rlGameRings.addView(ivHlBLR, paramsHlBLR);
            rlGameRings.addView(ivHlBRL, paramsHlBRL);
            rlGameRings.addView(ivHlBRR, paramsHlBRR);
        }

        // The help overlay is sized from the board's text size, and its markers reuse the glow
        // bitmap.
        if (hasHelpScreen) {
            int helpWidth = availWidth / 2;
            ((LayoutParams) tvHelp1.getLayoutParams()).bottomMargin = 3 * textSize;
            ((LayoutParams) tvHelp1.getLayoutParams()).width = helpWidth;
            ((LayoutParams) tvHelp2.getLayoutParams()).topMargin = (int) (1.5 * textSize);
            ((LayoutParams) tvHelp2.getLayoutParams()).width = helpWidth;
            ((LayoutParams) butHelp.getLayoutParams()).topMargin = (int) (1.5 * textSize);
            ivHlHelpL.setImageBitmap(bmHighlight);
            ivHlHelpR.setImageBitmap(bmHighlight);
            ((LinearLayout.LayoutParams) ivHlHelpL.getLayoutParams()).rightMargin = (int) (3.5 * textSize);
            rlHelp.setVisibility(View.VISIBLE);
            rlHelp.bringToFront();
        }

        // The fly-in unlocks widgets when it ends. Without animation, as on replay from the
        // dialog, the board simply replaces the level screen.
        Animation anim = getTransitionAnimation(true, rlGameRings);
        state = State.GAME;

        if (isAnimated) {
            rlLevelSelect.startAnimation(animLevelOut);
            rlGameRings.startAnimation(anim);
        } else {
            rlLevelSelect.setVisibility(View.GONE);
            rlGameRings.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the system click sound on every menu and navigation button on or off with the app's
     * sound setting.
     */
    private void setButtonSoundEffects(boolean isOn) {
        butBack.setSoundEffectsEnabled(isOn);
        butPagerNavLeft.setSoundEffectsEnabled(isOn);
        butPagerNavRight.setSoundEffectsEnabled(isOn);
        butPlayNormal.setSoundEffectsEnabled(isOn);
        butPlaySymbols.setSoundEffectsEnabled(isOn);
        butSound.setSoundEffectsEnabled(isOn);
        butTheme.setSoundEffectsEnabled(isOn);
    }

    private void setMenuColours(Button b, int[] colours) {
        setMenuColours(b, colours, false, false);
    }

    /**
     * Replaces the button's touch listener with one that shows a random theme colour while
     * pressed. The normal look comes back on release, on cancel, or when a drag leaves the button.
     * It returns false, so the button's own click handling still runs. Sound buttons return to
     * dark grey while sound is off, and multicoloured buttons swap their spanned text for plain
     * text while pressed so that setTextColor shows.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setMenuColours(final Button b, final int[] colours, final boolean isSoundWidget,
            final boolean isMultiColoured) {
        b.setOnTouchListener(new View.OnTouchListener() {
            int numColours = colours.length;

            // Captured now, so setTheme must give butTheme its coloured text before calling this.
            CharSequence origText = b.getText();

            Random randomColour = new Random();

            Rect rect;

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                Button b = (Button) v;

                if (action == MotionEvent.ACTION_DOWN) {
                    // The button's bounds in parent coordinates, recorded on press. Event
                    // coordinates are local to the view, so adding getLeft and getTop puts them in
                    // the same space.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    if (isMultiColoured) b.setText(origText.toString());
                    b.setTextColor(colours[randomColour.nextInt(numColours)]);
                } else if (action != MotionEvent.ACTION_MOVE || (rect != null
                        && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))) {
                    if (isMultiColoured)
                        b.setText(origText);
                    else if (isSoundWidget && !isSoundOn)
                        b.setTextColor(Color.DKGRAY);
                    else
                        b.setTextColor(Color.WHITE);
                }

                return false;
            }

        });
    }

    private void setMenuFont(TextView tv, Typeface font, float fontSize) {
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tv.setTypeface(font);
    }

    /**
     * Repaints everything that follows the theme: the background texts at a fifth of their
     * colour's brightness, the multicoloured title and theme button, the touch colours of the menu
     * buttons, and the title ring bitmap shared by the top and bottom images.
     */
    private void setTheme(int[] colours) {
        int numAnims = tvAnims.length;
        int numColours = colours.length;
        for (int i = 0; i < numAnims; i++) {
            tvAnims[i].setTextColor(getDarkerColour(colours[i % numColours], .2f));
        }

        createMulticolourText(tvTitle, colours);
        createMulticolourText(butTheme, colours);

        setMenuColours(butBack, colours);
        setMenuColours(butPlayNormal, colours);
        setMenuColours(butPlaySymbols, colours);
        setMenuColours(butSound, colours, true, false);
        setMenuColours(butSoundMenu, colours, true, false);
        setMenuColours(butTheme, colours, false, true);

        // The title ring bitmap is PROP_TITLE_W of the screen width wide and PROP_TITLE_H of that
        // width tall.
        int titleImageWidth = (int) (availWidth * Globals.PROP_TITLE_W);
        int titleImageHeight = (int) (titleImageWidth * Globals.PROP_TITLE_H);
        Bitmap bmTitle = getTitleBitmap(titleImageHeight, titleImageWidth, colours);
        ivTitleBottom.setImageBitmap(bmTitle);
        ivTitleTop.setImageBitmap(bmTitle);
    }

    /**
     * Builds a dialog that cannot be cancelled, so one of its buttons must be pressed and the lock
     * from checkAnswer stays until then. Menu goes to level select and Replay reruns this level.
     * Next level, offered below NUM_LEVELS and never after a loss, starts level + 1. A win first
     * shrinks and fades the other rings, then hides them and shows the dialog; a loss shows it at
     * once.
     */
    private void showGameOverDialog(final GameResult result, final int highscore, final Difficulty diff,
            final int level, final RingType type) {
        String message, title;
        boolean hasNextLevel = level < Globals.NUM_LEVELS;

        switch (result) {
            case HIGHSCORE:
                message = res.getString(R.string.message_highscore, score);
                title = res.getString(R.string.title_highscore);

                boolean needExtra = true;
                int requiredScore = 0;
                int goldScore = Star.GOLD.getRequiredScore();
                int silverScore = Star.SILVER.getRequiredScore();
                // A new highscore also names the next score to reach: silver when below silver,
                // gold when below gold, and nothing from gold on. With silver at 50, a score of 40
                // names 50.
                if (score < silverScore)
                    requiredScore = silverScore;
                else if (score < goldScore)
                    requiredScore = goldScore;
                else
                    needExtra = false;

                if (needExtra) message += " "
                        + res.getString(R.string.message_highscore_extra, requiredScore);

                break;
            case LOSS:
                hasNextLevel = false;
                message = res.getString(R.string.message_loss);
                title = res.getString(R.string.title_loss);
                break;
            case NOT_HIGHSCORE:
            default:
                message = res.getString(R.string.message_not_highscore, score, highscore);
                title = res.getString(R.string.title_not_highscore);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(res.getString(R.string.button_menu), getDialogButtonListener(diff, level, type, false));
        builder.setNeutralButton(res.getString(R.string.button_replay), getDialogButtonListener(diff, level, type, true));
        if (hasNextLevel) builder.setNegativeButton(res.getString(R.string.button_next_level),
                getDialogButtonListener(diff, level + 1, type, true));

        AlphaAnimation animAlpha = new AlphaAnimation(1, 0);
        animAlpha.setDuration(Globals.ANIM_DURATION_ENDGAME);
        ScaleAnimation animScale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animScale.setDuration(Globals.ANIM_DURATION_ENDGAME);

        final AlertDialog dialog = builder.create();
        AnimationSet animSecondary = new AnimationSet(false);
        animSecondary.addAnimation(animAlpha);
        animSecondary.addAnimation(animScale);
        animSecondary.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.hideSecondaryRings();
                dialog.show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });

        if (result != GameResult.LOSS) {
            startSecondaryRingAnimations(animSecondary);
        } else {
            dialog.show();
        }
    }

    /**
     * Null rings are skipped.
     */
    private void startSecondaryRingAnimation(RingView rv, AnimationSet anim) {
        if (rv != null) rv.startAnimation(anim);
    }

    private void startSecondaryRingAnimations(AnimationSet anim) {
        startSecondaryRingAnimation(rvBL, anim);
        startSecondaryRingAnimation(rvBR, anim);
        startSecondaryRingAnimation(rvM, anim);
        startSecondaryRingAnimation(rvTL, anim);
        startSecondaryRingAnimation(rvTR, anim);
    }

    /**
     * With splitting off (API 11 and later), once a finger is down on one child, further fingers
     * go to that same child, so two buttons cannot be pressed together. Earlier versions do not
     * split touch events across children, so nothing is needed there.
     */
    @TargetApi(11)
    private void turnOffMotionEventSplitting(ViewGroup vg) {
        if (Build.VERSION.SDK_INT >= 11) vg.setMotionEventSplittingEnabled(false);
    }

}

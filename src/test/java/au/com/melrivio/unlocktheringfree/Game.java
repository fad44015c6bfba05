package au.com.melrivio.unlocktheringfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper: starts MainActivity as its host does, lets LoadStartingResources finish and moves
 * the clock on frame by frame (the menu's animations never end, so the Choreographer is paused).
 */
final class Game {

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    /**
     * LoadStartingResources runs on this executor only when runAll is called, so each test chooses
     * whether the load finishes.
     */
    final PausedExecutorService loader = new PausedExecutorService();

    /** Started, with the load finished and the main menu showing. */
    Game() {
        this(null, true);
    }

    Game(boolean finishLoad) {
        this(null, finishLoad);
    }

    Game(Bundle savedState, boolean finishLoad) {
        // Paused before setup, so the menu's endless animations move only when frames runs.
        ShadowChoreographer.setPaused(true);
        // Set before setup, or the load would start on the default executor.
        ShadowPausedAsyncTask.overrideExecutor(loader);
        // setup(savedState) also passes the bundle to the activity's state restore, as a
        // recreation does.
        controller = savedState == null ? Robolectric.buildActivity(MainActivity.class).setup()
                : Robolectric.buildActivity(MainActivity.class).setup(savedState);
        activity = controller.get();
        if (finishLoad) {
            loader.runAll();
            // Ten frames let the menu appear once the load is done.
            frames(10);
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Globals.PREFS_GLOBAL, 0);
    }

    /** Stores a high score for an easy Numbers level, as a won game does. */
    static void storeScore(int level, int score) {
        prefs().edit().putInt(Globals.getScoreSettingsString(Globals.RingType.NUMBER, Globals.Difficulty.EASY, level),
                score).commit();
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            // 16 ms is one frame at 60 frames a second, so frames(40) moves the clock by 640 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /** Clicks the view and runs the frames of a screen change. */
    void click(int id) {
        view(id).performClick();
        frames(40);
    }

    /**
     * The grid of level buttons of the current page. The pager keeps the neighbouring pages
     * attached too, and wraps each page's view in a frame.
     */
    ViewGroup page() {
        ViewPager pager = view(R.id.svpLevelSelect);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // position is private in ViewPager.LayoutParams, so it is read by reflection.
            int position = get(child.getLayoutParams(), ViewPager.LayoutParams.class, "position");
            if (position == pager.getCurrentItem()) {
                // The child is the frame the page was wrapped in, and its first child is the grid.
                return (ViewGroup) ((ViewGroup) child).getChildAt(0);
            }
        }
        throw new AssertionError("no page on screen");
    }

    Button levelButton(int level) {
        // Level buttons take consecutive ids: level 1 is ID_START_LEVELS and level 30 is
        // ID_START_LEVELS + 29.
        return (Button) page().findViewById(Globals.ID_START_LEVELS + level - 1);
    }

    /** Opens the level select of a ring type and starts a level with a tap on its button. */
    void play(int playButton, int level) {
        click(playButton);
        playLevel(level);
    }

    /** Starts a level of the level-select page on screen with a tap on its button. */
    void playLevel(int level) {
        tap(levelButton(level));
        frames(40);
    }

    /** The system back, and the frames of the screen change. */
    void back() {
        activity.onBackPressed();
        frames(40);
    }

    /** A finger's tap on the view's centre, and one frame. */
    void tap(View v) {
        // The coordinates are relative to the view. A down and an up at the same point count as a
        // tap.
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        frames(1);
    }

    /** Drags along the ring's band by one notch and runs the frames of the turn. */
    void turn(RingView ring, boolean clockwise) {
        // 0.43 of the width lies on the band. A touch at 0.3 falls inside the inner circle and
        // turns nothing.
        drag(ring, 0.43f, clockwise);
        frames(20);
    }

    /** Puts a finger on the ring at that share of its width from its centre and moves it a notch round. */
    static void drag(RingView ring, float radiusShare, boolean clockwise) {
        float centre = ring.getWidth() / 2f;
        float radius = radiusShare * ring.getWidth();
        // Screen y grows downward, so a positive angle moves the finger clockwise round the
        // centre.
        double angle = Math.toRadians(clockwise ? 40 : -40);
        touch(ring, MotionEvent.ACTION_DOWN, centre + radius, centre);
        touch(ring, MotionEvent.ACTION_MOVE, centre + (float) (radius * Math.cos(angle)),
                centre + (float) (radius * Math.sin(angle)));
    }

    static void touch(View v, int action, float x, float y) {
        // Event and down times are 0 and the meta state is 0, because only the action and the
        // point matter here.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(event);
        // Events come from a pool, so this one is returned once dispatch is done.
        event.recycle();
    }

    /** Every text shown below the view, depth first. */
    static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        // Only shown text views count, so hidden labels never match. Buttons are TextViews, so
        // their labels are included.
        if (v instanceof TextView && v.isShown()) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A private field of the activity, such as a ring or its order. */
    <T> T field(String name) {
        return get(activity, MainActivity.class, name);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            // The fields read here are private.
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test with its cause attached.
            throw new AssertionError(e);
        }
    }

    /** Where a ring stands: the value of the RingPosition in the named field. */
    int position(String ringPosition) {
        Object position = field(ringPosition);
        // pos is declared by the RingPosition's own class, not by MainActivity.
        return get(position, position.getClass(), "pos");
    }

    /** The fewest notches from one position to another; anticlockwise turns count up. */
    private static int steps(int from, int to) {
        // Adding 9 keeps the remainder non-negative: from 7 to 2 gives (2 - 7 + 9) % 9 = 4.
        int up = (to - from + 9) % 9;
        // More than 4 notches up is shorter the other way, so 6 up becomes -3.
        return up <= 4 ? up : up - 9;
    }

    /** The rule of an EASY game: both overlaps of the main and the middle ring match. */
    boolean solvedAt(int posMain, int posM) {
        int[] main = field("orderMain");
        int[] middle = field("orderM");
        // At position p the main ring puts index (p + 5) % 9 in one overlap and (p + 3) % 9 in the
        // other.
        return main[(posMain + 5) % 9] == middle[(posM + 8) % 9] && main[(posMain + 3) % 9] == middle[(posM + 1) % 9];
    }

    /** Turns the rings of an EASY game the shortest way to its solution; returns the turns made. */
    int win() {
        int posMain = position("posMain");
        int posM = position("posM");
        // best is the fewest total notches over all 81 position pairs. The strict comparison keeps
        // the first pair found on a tie.
        int best = Integer.MAX_VALUE, mainSteps = 0, middleSteps = 0;
        for (int a = 0; a < 9; a++) {
            for (int b = 0; b < 9; b++) {
                int stepsA = steps(posMain, a);
                int stepsB = steps(posM, b);
                if (solvedAt(a, b) && Math.abs(stepsA) + Math.abs(stepsB) < best) {
                    best = Math.abs(stepsA) + Math.abs(stepsB);
                    mainSteps = stepsA;
                    middleSteps = stepsB;
                }
            }
        }
        if (best == 0) {
            // Solved from the start: one turn away and back.
            turn(field("rvMain"), true);
            // The clockwise turn lowered the position by one, so one anticlockwise notch undoes
            // it. best counts both turns.
            mainSteps = 1;
            best = 2;
        }
        // A negative count turns clockwise, because a clockwise notch lowers the position.
        for (int i = 0; i < Math.abs(mainSteps); i++) {
            turn(field("rvMain"), mainSteps < 0);
        }
        for (int i = 0; i < Math.abs(middleSteps); i++) {
            turn(field("rvM"), middleSteps < 0);
        }
        // Tests subtract this from the points left, since every turn costs one.
        return best;
    }

    /** Turns a ring of an EASY game by one notch to a position that does not solve it. */
    void turnWithoutWinning() {
        int posMain = position("posMain");
        int posM = position("posM");
        // (p + 8) % 9 is where one clockwise notch leads from p.
        if (!solvedAt((posMain + 8) % 9, posM)) {
            turn(field("rvMain"), true);
        } else if (!solvedAt(posMain, (posM + 8) % 9)) {
            turn(field("rvM"), true);
        } else {
            turn(field("rvM"), false);
        }
    }
}

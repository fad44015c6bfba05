package au.com.melrivio.unlocktheringfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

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
    final PausedExecutorService loader = new PausedExecutorService();

    /** Started, with the load finished and the main menu showing. */
    Game() {
        this(true);
    }

    Game(boolean finishLoad) {
        ShadowChoreographer.setPaused(true);
        ShadowPausedAsyncTask.overrideExecutor(loader);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (finishLoad) {
            loader.runAll();
            frames(10);
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Globals.PREFS_GLOBAL, 0);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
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
}

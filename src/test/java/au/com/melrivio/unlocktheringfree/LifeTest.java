/*
 * Exercises the activity's lifecycle. Pausing and resuming keeps the menu, and destroying the
 * activity clears the sound pool field. Destroying it mid-load cancels taskStart, and the menu
 * stays GONE even if the queued load then runs. After a rebuild from saved state, the level select
 * still starts games for both ring types.
 */
package au.com.melrivio.unlocktheringfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import au.com.melrivio.unlocktheringfree.Globals.Difficulty;
import au.com.melrivio.unlocktheringfree.Globals.RingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifeTest {

    @Test
    public void pausesResumesAndReleasesItsSoundsOnDestroy() {
        Game game = new Game();
        game.controller.pause().resume();
        assertTrue(game.view(R.id.rlMainMenu).isShown());

        game.controller.pause().stop().destroy();
        assertNull(game.field("sp"));
    }

    @Test
    public void destroyedWhileLoadingItCancelsTheLoadAndTheMenuNeverShows() {
        // The load task stays queued in the paused executor, so the activity can be destroyed
        // before it runs.
        Game game = new Game(false);
        AsyncTask<?, ?, ?> load = game.field("taskStart");
        View menu = game.view(R.id.rlMainMenu);

        game.controller.pause().stop().destroy();
        // Running the queued load after destroy shows that the cancelled task does not bring up
        // the menu.
        game.loader.runAll();
        game.frames(10);

        assertTrue(load.isCancelled());
        assertEquals(View.GONE, menu.getVisibility());
    }

    /** Opens the Numbers level select, then starts the activity again from its saved state. */
    private static Game recreatedWithNumbersOpen() {
        Game game = new Game();
        game.click(R.id.butPlayNormal);
        Bundle state = new Bundle();
        // The state is saved while the Numbers level select is open, then handed to a new Game.
        game.controller.saveInstanceState(state).pause().stop().destroy();
        return new Game(state, true);
    }

    @Test
    public void theLevelSelectWorksAgainAfterTheActivityIsRecreated() {
        Game again = recreatedWithNumbersOpen();
        again.play(R.id.butPlayNormal, 1);
        assertTrue(again.view(R.id.rlGameRings).isShown());
        assertFalse(again.view(R.id.rlLevelSelect).isShown());
    }

    @Test
    public void afterTheActivityIsRecreatedTheOtherRingTypeShowsAndPlaysItsOwnLevels() {
        // A Symbols level 1 score opens Symbols level 2. Playing it checks that the other type's
        // pages are built after the rebuild.
        Game.prefs().edit().putInt(Globals.getScoreSettingsString(RingType.SYMBOL, Difficulty.EASY, 1), 30).commit();
        Game again = recreatedWithNumbersOpen();
        again.play(R.id.butPlaySymbols, 2);
        assertTrue(again.view(R.id.rlGameRings).isShown());
    }
}

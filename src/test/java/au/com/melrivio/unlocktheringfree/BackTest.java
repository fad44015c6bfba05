/*
 * Drives the system back through the screens and checks what each press leaves shown. A running
 * game goes back to the level select. The level select's own back button leads to the main menu.
 * Back on the main menu, or on the wait screen before loading ends, finishes the activity. A back
 * pressed while a screen change is still running is ignored.
 */
package au.com.melrivio.unlocktheringfree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @Test
    public void backGoesFromTheGameToTheLevelSelectToTheMenuAndOut() {
        // A stored score for level 1 is what opens level 2, so the tap in play() lands on an
        // enabled button.
        Game.storeScore(1, 10);
        Game game = new Game();
        game.play(R.id.butPlayNormal, 2);

        game.back();
        assertTrue(game.view(R.id.rlLevelSelect).isShown());
        assertFalse(game.view(R.id.rlGameRings).isShown());

        game.click(R.id.butBack);
        assertTrue(game.view(R.id.rlMainMenu).isShown());
        assertFalse(game.view(R.id.rlLevelSelect).isShown());
        assertFalse(game.view(R.id.butBack).isShown());
        assertFalse(game.activity.isFinishing());

        game.activity.onBackPressed();
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void backIsIgnoredWhileAScreenChanges() {
        Game game = new Game();
        game.view(R.id.butPlayNormal).performClick();
        // Only one frame runs, so the change to the level select is still under way when back
        // arrives.
        game.frames(1);

        game.back();
        assertTrue(game.view(R.id.rlLevelSelect).isShown());
        assertFalse(game.view(R.id.rlMainMenu).isShown());
    }

    @Test
    public void backOnTheWaitScreenLeaves() {
        // Game(false) never runs the queued load, so the wait screen is still up.
        Game game = new Game(false);
        game.activity.onBackPressed();
        assertTrue(game.activity.isFinishing());
    }
}

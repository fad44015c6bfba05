/*
 * Checks in Robolectric that a new Game(false) shows the wait screen with the main menu gone, and
 * that after game.loader.runAll() and ten frames the wait screen is gone while the menu, its
 * animations and the version label "1.0" are shown.
 */
package au.com.melrivio.unlocktheringfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void waitScreenThenMainMenuOnceTheRingHasLoaded() {
        Game game = new Game(false);
        assertEquals(View.VISIBLE, game.view(R.id.rlWait).getVisibility());
        assertEquals(View.GONE, game.view(R.id.rlMainMenu).getVisibility());

        game.loader.runAll();
        game.frames(10);

        assertEquals(View.GONE, game.view(R.id.rlWait).getVisibility());
        // isShown() is true only when this view and every ancestor are visible, so it proves the
        // menu is actually on screen, which a VISIBLE check alone would not.
        assertTrue(game.view(R.id.rlMainMenu).isShown());
        assertTrue(game.view(R.id.rlAnimations).isShown());
        assertTrue(game.view(R.id.avMain).isShown());
        assertEquals("1.0", ((TextView) game.view(R.id.tvVersion)).getText().toString());
    }
}

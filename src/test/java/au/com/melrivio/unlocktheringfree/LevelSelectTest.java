/*
 * Checks the level-select pager. It covers which page opens for each ring type, arrows that wrap
 * and store the page for that type, which level buttons are enabled, and the star drawn on each
 * button's background. A second tap during the change to a game must start nothing. Native
 * graphics mode gives the button bitmaps real pixels to read.
 */
package au.com.melrivio.unlocktheringfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelSelectTest {

    private static String text(Game game, int id) {
        return ((TextView) game.view(id)).getText().toString();
    }

    @Test
    public void playNumbersOpensOnThePageStoredForNumbers() {
        // The two ring types store different pages, so each test can tell which key was read.
        Game.prefs().edit().putInt(Globals.PREF_LEVEL_PAGE_NORMAL, 2).putInt(Globals.PREF_LEVEL_PAGE_SYMBOLS, 1)
                .commit();
        Game game = new Game();
        game.click(R.id.butPlayNormal);

        assertEquals(2, ((ViewPager) game.view(R.id.svpLevelSelect)).getCurrentItem());
        // The page titles by index are 0 Easy, 1 Medium, 2 Hard and 3 Very Hard.
        assertEquals("Hard", text(game, R.id.tvPagerTitle));
        assertEquals("Numbers", text(game, R.id.tvPagerGameType));
        assertEquals("\u25CB\u25CB\u25CF\u25CB", text(game, R.id.tvPagerNav));
        assertTrue(game.view(R.id.rlLevelSelect).isShown());
        assertTrue(game.view(R.id.butBack).isShown());
        assertTrue(game.view(R.id.butSound).isShown());
        assertFalse(game.view(R.id.rlMainMenu).isShown());
    }

    @Test
    public void playSymbolsOpensOnItsOwnStoredPage() {
        Game.prefs().edit().putInt(Globals.PREF_LEVEL_PAGE_NORMAL, 2).putInt(Globals.PREF_LEVEL_PAGE_SYMBOLS, 1)
                .commit();
        Game game = new Game();
        game.click(R.id.butPlaySymbols);

        assertEquals(1, ((ViewPager) game.view(R.id.svpLevelSelect)).getCurrentItem());
        assertEquals("Medium", text(game, R.id.tvPagerTitle));
        assertEquals("Symbols", text(game, R.id.tvPagerGameType));
    }

    @Test
    public void arrowsWrapAroundAndTheShownPageIsStoredForTheRingType() {
        Game game = new Game();
        game.click(R.id.butPlaySymbols);

        game.click(R.id.butNavLeft);
        // Left from page 0 wraps to page 3. Only the symbols key is written, and right from 3
        // wraps back to 0.
        assertEquals(3, ((ViewPager) game.view(R.id.svpLevelSelect)).getCurrentItem());
        assertEquals("Very Hard", text(game, R.id.tvPagerTitle));
        assertEquals("\u25CB\u25CB\u25CB\u25CF", text(game, R.id.tvPagerNav));
        assertEquals(3, Game.prefs().getInt(Globals.PREF_LEVEL_PAGE_SYMBOLS, -1));
        assertFalse(Game.prefs().contains(Globals.PREF_LEVEL_PAGE_NORMAL));

        game.click(R.id.butNavRight);
        assertEquals(0, ((ViewPager) game.view(R.id.svpLevelSelect)).getCurrentItem());
        assertEquals("Easy", text(game, R.id.tvPagerTitle));
        assertEquals(0, Game.prefs().getInt(Globals.PREF_LEVEL_PAGE_SYMBOLS, -1));
    }

    /** The star drawn on a level button's border: gold fills the centre, the others are rings. */
    private static String star(Button b) {
        Bitmap bm = ((BitmapDrawable) b.getBackground()).getBitmap();
        int centre = bm.getWidth() / 2;
        // Any visible pixel at the centre means the gold fill.
        if (Color.alpha(bm.getPixel(centre, centre)) > 0) {
            return "gold";
        }
        // This samples 11/15 of the half-width right of the centre, where the star's ring is
        // drawn. On a 60-pixel bitmap, 30 * 11 / 15 = 22, giving x = 52.
        int ring = bm.getPixel(centre + centre * 11 / 15, centre);
        if (Color.alpha(ring) == 0) {
            return "none";
        }
        float[] hsv = new float[3];
        Color.colorToHSV(ring, hsv);
        // The standard theme: bronze takes its first colour (cyan), silver its second (green).
        return hsv[0] > 150 ? "bronze" : "silver";
    }

    @Test
    public void levelsOpenAfterAStoredScoreAndScoresGiveStars() {
        // The scores 40, 25, 24 and 0 give gold, silver, bronze and bronze, so even a score of 0
        // earns bronze. A level is enabled when it is level 1 or the level before it has a score.
        // So levels 1 to 4, 6 and 7 are enabled, and 5 and 8 are not.
        Game.storeScore(1, 40);
        Game.storeScore(2, 25);
        Game.storeScore(3, 24);
        Game.storeScore(6, 0);
        Game game = new Game();
        game.click(R.id.butPlayNormal);

        // Each page holds 30 level buttons.
        assertEquals(30, game.page().getChildCount());
        String[] stars = {"gold", "silver", "bronze", "none", "none", "bronze", "none", "none"};
        boolean[] open = {true, true, true, true, false, true, true, false};
        for (int level = 1; level <= stars.length; level++) {
            Button b = game.levelButton(level);
            assertEquals("level " + level, open[level - 1], b.isEnabled());
            if (open[level - 1]) {
                assertEquals("level " + level, stars[level - 1], star(b));
            }
        }
        assertFalse(game.levelButton(30).isEnabled());
    }

    @Test
    public void aTapStartsThatLevelAndASecondTapDuringTheChangeStartsNothing() {
        Game.storeScore(1, 10);
        Game.storeScore(2, 10);
        Game game = new Game();
        game.click(R.id.butPlayNormal);

        Button level2 = game.levelButton(2);
        Button level3 = game.levelButton(3);
        game.tap(level2);
        // The second tap comes one frame after the first, while the change is still running.
        game.tap(level3);
        game.frames(40);

        assertFalse(game.view(R.id.rlLevelSelect).isShown());
        List<String> shown = Game.texts(game.view(R.id.rlGameRings));
        assertTrue(shown.toString(), shown.contains("2"));
        assertFalse(shown.toString(), shown.contains("3"));
        // A single "Level" label means only one game was built.
        assertEquals(1, shown.stream().filter("Level"::equals).count());
    }
}

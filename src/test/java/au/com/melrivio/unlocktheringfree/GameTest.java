/*
 * Checks a running game. It covers the ring count on each difficulty page, the level, score and
 * best texts, and the help overlay on easy level 1. It also checks that the help text is scaled
 * from the menu's text size on a dense screen. A drag on a ring's band turns it one notch and
 * takes a point only after the turn's frames, while a touch inside the inner circle does nothing.
 * Highlight views left over from an earlier game do not stay behind.
 */
package au.com.melrivio.unlocktheringfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Matching views are counted without looking inside them; other groups are searched
     * recursively.
     */
    private static int count(ViewGroup group, Class<?> type) {
        int count = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                count++;
            } else if (child instanceof ViewGroup) {
                count += count((ViewGroup) child, type);
            }
        }
        return count;
    }

    @Test
    public void eachDifficultyBuildsItsRingsWithLevelScoreAndHighScore() {
        // Only the easy page's level 1 has a score, so the other pages show "Best:  -" with two
        // spaces.
        Game.storeScore(1, 12);
        Game game = new Game();
        game.play(R.id.butPlayNormal, 1);
        // This closes the help overlay that easy level 1 opens.
        game.click(R.id.butHelp);
        // These are the ring counts for pages 0 to 3 in order. Each later page is reached by going
        // back, moving one page right and playing its level 1.
        int[] rings = {2, 3, 4, 6};
        for (int page = 0; page < rings.length; page++) {
            if (page > 0) {
                game.back();
                game.click(R.id.butNavRight);
                game.playLevel(1);
            }
            ViewGroup shown = game.view(R.id.rlGameRings);
            assertTrue(shown.isShown());
            assertEquals(rings[page], count(shown, RingView.class));
            List<String> texts = Game.texts(shown);
            assertEquals(texts.toString(), "1", texts.get(texts.indexOf("Level") + 1));
            assertEquals(texts.toString(), "50", texts.get(texts.indexOf("Score") + 1));
            assertTrue(texts.toString(), texts.contains(page == 0 ? "Best: 12" : "Best:  -"));
        }
    }

    @Test
    public void helpOverlayOnEasyLevelOneClosesWithItsButtonOrBack() {
        Game game = new Game();
        game.play(R.id.butPlayNormal, 1);
        assertTrue(game.view(R.id.rlHelp).isShown());
        game.click(R.id.butHelp);
        assertFalse(game.view(R.id.rlHelp).isShown());

        game.back();
        game.playLevel(1);
        assertTrue(game.view(R.id.rlHelp).isShown());
        game.back();
        assertFalse(game.view(R.id.rlHelp).isShown());
        assertTrue(game.view(R.id.rlGameRings).isShown());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theHelpTextIsSizedInPixelsLikeTheMenuSoItFitsOnDenseScreens() {
        Game game = new Game();
        float menu = ((TextView) game.view(R.id.butPlayNormal)).getTextSize();
        // Both help texts must be 0.45 of the menu button's text size, to within half a pixel.
        assertEquals(0.45f * menu, ((TextView) game.view(R.id.butHelp)).getTextSize(), 0.5f);
        assertEquals(0.45f * menu, ((TextView) game.view(R.id.tvHelp1)).getTextSize(), 0.5f);
    }

    @Test
    public void aDragOnTheBandTurnsTheRingOneNotchAndCostsAPointWhenTheTurnEnds() {
        Game.storeScore(1, 12);
        Game game = new Game();
        game.play(R.id.butPlayNormal, 2);
        // A point 0.43 of the width from the centre lies on the band, and the score still reads 50
        // during the drag.
        Game.drag(game.field("rvMain"), 0.43f, true);
        assertTrue(Game.texts(game.view(R.id.rlGameRings)).contains("50"));
        game.frames(20);

        assertTrue(Game.texts(game.view(R.id.rlGameRings)).contains("49"));
        // Clockwise lowers the position: (0 - 1 + 9) % 9 = 8.
        assertEquals(8, game.position("posMain"));
        SoundPool sounds = game.field("sp");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.grind));
        // Each overlap lights up exactly when its two symbols match.
        int[] main = game.field("orderMain");
        int[] middle = game.field("orderM");
        ImageView left = game.field("ivHlML");
        // With posMain 8 and posM 0, the left overlap compares main[(8 + 5) % 9] = main[4] with
        // middle[(0 + 8) % 9] = middle[8].
        assertEquals(main[(8 + 5) % 9] == middle[8], left.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTouchInsideTheInnerCircleTurnsNothing() {
        Game.storeScore(1, 12);
        Game game = new Game();
        game.play(R.id.butPlayNormal, 2);
        // A point 0.3 of the width from the centre lies inside the inner circle, so after 30
        // frames the position and score are unchanged.
        Game.drag(game.field("rvMain"), 0.3f, true);
        game.frames(30);

        assertTrue(Game.texts(game.view(R.id.rlGameRings)).contains("50"));
        assertEquals(0, game.position("posMain"));
    }

    @Test
    public void aGameShowsOnlyItsOwnHighlights() {
        // Stored page 3 opens the last page, which has 6 rings. Moving right wraps to page 0,
        // which has 2 rings.
        Game.prefs().edit().putInt(Globals.PREF_LEVEL_PAGE_NORMAL, 3).commit();
        Game game = new Game();
        game.play(R.id.butPlayNormal, 1);
        assertEquals(6, count(game.view(R.id.rlGameRings), RingView.class));
        assertNotEquals(null, game.field("ivHlBLL"));

        game.back();
        game.click(R.id.butNavRight);
        game.playLevel(1);

        ViewGroup shown = game.view(R.id.rlGameRings);
        assertEquals(2, count(shown, RingView.class));
        // Its image views: the two rings and the highlights of their two overlaps.
        assertEquals(2 + 2, count(shown, ImageView.class));
        // The 6-ring game's highlight field is cleared when the 2-ring game is built.
        assertNull(game.field("ivHlBLL"));
    }
}

/*
 * Plays games to their end and checks what follows. On a win, the sound plays and the score is
 * stored only when it beats the stored one. The "Best" text and the level pages are rebuilt at
 * once, and the dialog appears only after the rings' fade frames. Running out of points loses at
 * once, with a loss dialog that offers no next level. The dialog's negative, neutral and positive
 * buttons start the next level, replay the level and return to the level select.
 */
package au.com.melrivio.unlocktheringfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.melrivio.unlocktheringfree.Globals.Difficulty;
import au.com.melrivio.unlocktheringfree.Globals.RingType;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

    private static AlertDialog dialogAfterTheRingsFade(Game game) {
        // Seventy 16 ms frames let the fade finish; the first test shows that no dialog exists
        // before them.
        game.frames(70);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static List<String> shown(Game game) {
        return Game.texts(game.view(R.id.rlGameRings));
    }

    @Test
    public void aWinStoresTheBetterScoreRebuildsThePagesAndShowsTheDialogAfterTheRingsFade() {
        Game game = new Game();
        game.play(R.id.butPlaySymbols, 1);
        game.click(R.id.butHelp);
        // butHelp closes the level 1 help overlay before the rings are turned. Each turn costs a
        // point from the start of 50, so 4 turns give a score of 46.
        int score = 50 - game.win();

        // At this point the score is already stored and the pages rebuilt, yet no dialog has been
        // shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        SoundPool sounds = game.field("sp");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.win));
        assertEquals(score, Game.prefs().getInt(
                Globals.getScoreSettingsString(RingType.SYMBOL, Difficulty.EASY, 1), -1));
        assertTrue(shown(game).contains("Best: " + score));
        // The colour filter on the main ring is the first sign of the fade.
        assertNotNull(((RingView) game.field("rvMain")).getColorFilter());
        // The rebuilt page already has level 2 enabled by the new score.
        assertTrue(game.levelButton(2).isEnabled());

        AlertDialog dialog = dialogAfterTheRingsFade(game);
        assertEquals("High score!", shadowOf(dialog).getTitle().toString());
        assertEquals("New high score: " + score + ".", message(dialog));
        // Once the fade ends, the middle ring is hidden.
        assertEquals(View.INVISIBLE, ((RingView) game.field("rvM")).getVisibility());
    }

    @Test
    public void aWinWithFewPointsLeftNamesTheScoreOfTheNextStar() {
        Game.storeScore(1, 10);
        Game game = new Game();
        game.play(R.id.butPlayNormal, 2);
        // Twenty turns that do not win spend 20 of the 50 points. The score is then 30 minus the
        // turns that win() makes.
        for (int i = 0; i < 20; i++) {
            game.turnWithoutWinning();
        }
        int score = 30 - game.win();

        // Below the silver score the message names 25, otherwise 35. For example, 30 - 7 = 23
        // names 25.
        String next = score < Globals.Star.SILVER.getRequiredScore() ? "25" : "35";
        assertEquals("New high score: " + score + ". Score " + next + " or more for the next star.",
                message(dialogAfterTheRingsFade(game)));
    }

    @Test
    public void aWinBelowTheHighScoreKeepsIt() {
        Game.storeScore(1, 10);
        // win() always makes at least one turn, so the best possible score is 49 and cannot beat
        // this stored 49.
        Game.storeScore(2, 49);
        Game game = new Game();
        game.play(R.id.butPlayNormal, 2);
        int score = 50 - game.win();

        AlertDialog dialog = dialogAfterTheRingsFade(game);
        assertEquals("Solved", shadowOf(dialog).getTitle().toString());
        assertEquals("You scored " + score + ". Your high score is 49.", message(dialog));
        assertEquals(49, Game.prefs().getInt(Globals.getScoreSettingsString(RingType.NUMBER, Difficulty.EASY, 2), -1));
    }

    private static TextView scoreView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The score value view is found by its generated id.
            if (child.getId() == Globals.ID_START_GAME + 2) {
                return (TextView) child;
            } else if (child instanceof ViewGroup && scoreView((ViewGroup) child) != null) {
                return scoreView((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void runningOutOfPointsLosesAtOnceWithoutANextLevel() {
        Game.storeScore(1, 10);
        Game game = new Game();
        game.play(R.id.butPlayNormal, 2);
        // Forty-five costly turns leave 5 of the 50 points, which is the point where the score
        // turns red. The 5 turns after that use the rest up.
        for (int i = 0; i < 45; i++) {
            game.turnWithoutWinning();
        }
        TextView score = scoreView(game.view(R.id.rlGameRings));
        assertEquals("5", score.getText().toString());
        assertEquals(Color.RED, score.getCurrentTextColor());
        for (int i = 0; i < 5; i++) {
            game.turnWithoutWinning();
        }

        // No fade frames are run here: the loss dialog is already showing after the last turn's
        // frames.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Out of moves", shadowOf(dialog).getTitle().toString());
        assertEquals("You ran out of moves.", message(dialog));
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        SoundPool sounds = game.field("sp");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.bomb));
        // A loss stores nothing for the level.
        assertFalse(Game.prefs().contains(Globals.getScoreSettingsString(RingType.NUMBER, Difficulty.EASY, 2)));
    }

    @Test
    public void dialogButtonsPlayTheNextLevelReplayOrGoBackToTheLevelSelect() {
        Game.storeScore(1, 10);
        Game game = new Game();
        game.play(R.id.butPlayNormal, 2);

        game.win();
        // Negative starts the next level: level 3 follows level 2.
        dialogAfterTheRingsFade(game).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        game.frames(40);
        List<String> shown = shown(game);
        assertEquals(shown.toString(), "3", shown.get(shown.indexOf("Level") + 1));

        game.win();
        // Neutral replays level 3, with the score reset to 50.
        dialogAfterTheRingsFade(game).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        game.frames(40);
        shown = shown(game);
        assertEquals(shown.toString(), "3", shown.get(shown.indexOf("Level") + 1));
        assertEquals(shown.toString(), "50", shown.get(shown.indexOf("Score") + 1));

        game.win();
        // Positive returns to the level select.
        dialogAfterTheRingsFade(game).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        game.frames(40);
        assertTrue(game.view(R.id.rlLevelSelect).isShown());
        assertFalse(game.view(R.id.rlGameRings).isShown());
    }

    @Test
    public void theLastLevelOffersNoNextLevel() {
        // A score for level 29 opens level 30, the last of the 30 buttons on a page.
        Game.storeScore(29, 10);
        Game game = new Game();
        game.play(R.id.butPlayNormal, 30);
        game.win();

        AlertDialog dialog = dialogAfterTheRingsFade(game);
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
    }
}

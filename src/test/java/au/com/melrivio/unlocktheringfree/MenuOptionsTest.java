/*
 * Checks the main menu options. The sound choice is stored in PREF_SOUND, and when sound is off
 * both sound buttons turn dark grey, button sound effects stop, and a turn or a win plays nothing.
 * The theme button steps through the themes, wraps after the last and stores the choice. The new
 * theme recolours the title, the pressed level buttons and the next game's rings. The logo starts
 * a view intent, even before loading ends.
 */
package au.com.melrivio.unlocktheringfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import au.com.melrivio.unlocktheringfree.Globals.ColourTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuOptionsTest {

    private static int textColour(Game game, int id) {
        return ((TextView) game.view(id)).getCurrentTextColor();
    }

    @Test
    public void soundButtonsTurnSoundOffAndOnAndTheChoiceIsKept() {
        Game game = new Game();
        // One click turns sound off, and both the menu's button and the level select's button show
        // it.
        game.click(R.id.butSoundMenu);
        assertFalse(Game.prefs().getBoolean(Globals.PREF_SOUND, true));
        assertEquals(Color.DKGRAY, textColour(game, R.id.butSoundMenu));
        assertEquals(Color.DKGRAY, textColour(game, R.id.butSound));
        assertFalse(game.view(R.id.butPlayNormal).isSoundEffectsEnabled());

        // A second Game reads the stored choice back from the preferences.
        Game next = new Game();
        assertEquals(Color.DKGRAY, textColour(next, R.id.butSoundMenu));
        next.click(R.id.butPlayNormal);
        next.click(R.id.butSound);
        assertTrue(Game.prefs().getBoolean(Globals.PREF_SOUND, false));
        assertEquals(Color.WHITE, textColour(next, R.id.butSound));
        assertTrue(next.view(R.id.butBack).isSoundEffectsEnabled());
    }

    @Test
    public void withSoundOffATurnAndAWinPlayNothing() {
        Game.storeScore(1, 10);
        Game game = new Game();
        game.click(R.id.butPlayNormal);
        // Sound is turned off from the level select's button before the level starts.
        game.click(R.id.butSound);
        game.playLevel(2);
        game.win();
        // Seventy frames also let the fade and the dialog pass without a sound.
        game.frames(70);

        SoundPool sounds = game.field("sp");
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.grind));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.win));
    }

    private static int firstTitleColour(Game game) {
        // A new theme's span is laid over the old ones, and the last one is drawn.
        Spanned title = (Spanned) ((TextView) game.view(R.id.tvTitle)).getText();
        ForegroundColorSpan[] spans = title.getSpans(0, 1, ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }

    @Test
    public void themeButtonMovesToTheNextThemeWrappingAfterTheLast() {
        // One click from GREYSCALE gives STANDARD, so the order wraps after GREYSCALE. The next
        // click gives GIRLY.
        Game.prefs().edit().putInt(Globals.PREF_THEME, ColourTheme.GREYSCALE.ordinal()).commit();
        Game game = new Game();
        assertEquals(ColourTheme.GREYSCALE.getColours()[0], firstTitleColour(game));

        game.click(R.id.butTheme);
        assertEquals(ColourTheme.STANDARD.ordinal(), Game.prefs().getInt(Globals.PREF_THEME, -1));
        assertEquals(ColourTheme.STANDARD.getColours()[0], firstTitleColour(game));

        game.click(R.id.butTheme);
        assertEquals(ColourTheme.GIRLY.ordinal(), Game.prefs().getInt(Globals.PREF_THEME, -1));
    }

    private static float hue(int colour) {
        float[] hsv = new float[3];
        Color.colorToHSV(colour, hsv);
        return hsv[0];
    }

    @Test
    public void theLevelPagesAndRingsOfTheNextGameTakeTheTheme() {
        Game game = new Game();
        // With no stored theme, one click gives GIRLY.
        game.click(R.id.butTheme);
        game.click(R.id.butPlayNormal);
        int[] colours = ColourTheme.GIRLY.getColours();

        Button level1 = game.levelButton(1);
        // While pressed, a level button's background is a plain ColorDrawable in the theme's first
        // colour. The UP event completes the tap that starts level 1.
        Game.touch(level1, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(colours[0], ((ColorDrawable) level1.getBackground()).getColor());
        Game.touch(level1, MotionEvent.ACTION_UP, 5, 5);
        game.frames(40);

        // The middle ring is tinted with the theme's first colour: read its band between two symbols.
        Bitmap ring = ((BitmapDrawable) ((RingView) game.field("rvM")).getDrawable()).getBitmap();
        // The point sampled is 20 degrees clockwise from the top at 0.43 of the width. On a
        // 100-pixel bitmap it is (64, 9), and its hue must be within 5 degrees of the theme's.
        double angle = Math.toRadians(20);
        float centre = ring.getWidth() / 2f;
        float band = 0.43f * ring.getWidth();
        int pixel = ring.getPixel((int) (centre + band * Math.sin(angle)), (int) (centre - band * Math.cos(angle)));
        assertEquals(hue(colours[0]), hue(pixel), 5);
    }

    @Test
    public void theLogoOpensTheStudioAddress() {
        // Game(false) leaves the load unfinished, so the logo already responds on the wait screen.
        Game game = new Game(false);
        game.view(R.id.ivLogo).performClick();

        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://studio.example/", intent.getDataString());
    }
}

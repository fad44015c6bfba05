/*
 * Builds a rotatable ring image and turns drag gestures on it into stepwise rotations.
 * Construction copies or scales the supplied bitmap, optionally tints it, draws one character per
 * slot around a circle, and prepares four rotate animations that share one Matrix. A touch
 * listener measures the drag angle between successive move events and starts a fast or slow
 * clockwise or anticlockwise animation. When that animation ends, the matrix keeps the new
 * orientation and the rotation listener hears +1 or -1. The isRotating flag blocks further
 * gestures until the running animation ends, and touches inside the inner radius are refused.
 */
package au.com.melrivio.unlocktheringfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RingView extends ImageView {

    /**
     * Receives +1 after each clockwise step and -1 after each anticlockwise step, once that step's
     * animation has ended.
     */
    public interface RotationListener {
        void onRotation(int rotations);
    }

    /**
     * Called when a step animation starts, before the ring has visibly moved.
     */
    public interface SoundListener {
        void onRotation();
    }

    private static final String EXCEPTION_RING = "A ring bitmap is required to create a ringView";
    private static final String EXCEPTION_CHARS = "An array of characters of length 9 is required";
    private static final long ANIM_DURATION_FAST = 250;
    private static final long ANIM_DURATION_SLOW = 400;
    /**
     * Angle in degrees of the last touch point, updated on each down and move event so every move
     * measures only the movement since the previous event.
     */
    private float angleOrig;
    private RotationListener rotationListener;
    private SoundListener soundListener;
    /**
     * Set when a move starts an animation and cleared in onAnimationEnd; while true, the touch
     * listener ignores events.
     */
    private boolean isRotating;
    /**
     * Result of the inner-radius test on the most recent touch; onTouchEvent reads it so a touch
     * near the hub is not consumed.
     */
    private boolean isInvalidClick;

    public RingView(Context context, Bitmap bm, Typeface font, char[] chars,
            float diameter, Globals.ColourTheme colourTheme, int colourIndex, boolean isOffset) {
        super(context);
        initialize(bm, font, chars, diameter, colourTheme, colourIndex, isOffset);
    }

    public RingView(Context context, AttributeSet attrs, Bitmap bm, Typeface font, char[] chars,
            float diameter, Globals.ColourTheme colourTheme, int colourIndex, boolean isOffset) {
        super(context, attrs);
        initialize(bm, font, chars, diameter, colourTheme, colourIndex, isOffset);
    }

    public RingView(Context context, AttributeSet attrs, int defStyle, Bitmap bm, Typeface font,
            char[] chars, float diameter, int colourIndex,
            Globals.ColourTheme colourTheme, boolean isOffset) {
        super(context, attrs, defStyle);
        initialize(bm, font, chars, diameter, colourTheme, colourIndex, isOffset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a touch inside the hub fall through instead of being handled here.
        if (isInvalidClick) {
            return false;
        }
        performClick();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setRingListener(RotationListener listener) {
        rotationListener = listener;
    }

    public void setSoundListener(SoundListener listener) {
        soundListener = listener;
    }

    /**
     * Returns the angle of (x, y) about the view centre in the range [0, 360); screen y points
     * down, so the angle grows clockwise. For example, a point straight right of centre gives 0
     * and one straight below gives 90, while one straight above gives -90, which becomes 270.
     */
    private float getAngle(float x, float y) {
        x -= this.getWidth() / 2f;
        y -= this.getHeight() / 2f;
        float distance = (float) Math.sqrt(x * x + y * y);
        x /= distance;
        y /= distance;
        float angle = (float) Math.atan2(y, x) * Globals.RAD2DEG;
        if (angle < 0) {
            angle += 360f;
        }
        return angle;
    }

    /**
     * Builds one step animation that turns the view about its own centre by ROTATE_INCREMENT in
     * the given direction. The turn is only visual while it runs; at the end the same angle is
     * posted to the shared matrix so the bitmap stays turned, which is why all four animations
     * must share one Matrix instance.
     */
    private Animation getRotationAnimation(final ImageView iv, final Matrix matrix,
            final boolean isClockwise, final PointF ringCentre, final long dur) {
        int direction = 1; // clockwise
        float fromDegrees = 0f;
        if (!isClockwise) {
            direction = -1; // anticlockwise
        }
        final float toDegrees = direction * Globals.ROTATE_INCREMENT;
        int type = RotateAnimation.RELATIVE_TO_SELF;
        float value = 0.5f;
        Animation animation = new RotateAnimation(fromDegrees, toDegrees, type, value, type, value);
        animation.setDuration(dur);
        // Fill-before without fill-after means the animated transform is dropped at the end, and
        // the updated image matrix takes over from there.
        animation.setFillBefore(true);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                notifySoundListener();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Accumulates onto earlier steps, so the ring's orientation is the sum of all
                // completed steps.
                matrix.postRotate(toDegrees, ringCentre.x, ringCentre.y);
                iv.setImageMatrix(matrix);
                isRotating = false;
                notifyRotationListener(isClockwise ? 1 : -1);
            }
        });
        return animation;
    }

    /**
     * Places a point on a circle of the given radius, where angle 0 is straight up and angles grow
     * clockwise. For example, angle 0 gives (cx, cy - radius) and angle 90 gives (cx + radius,
     * cy).
     */
    private PointF getSymbolPosition(final float angle, final float radius, final PointF centre) {

        float rads = (angle - 90f) / Globals.RAD2DEG;
        PointF point = new PointF();
        point.x = (float) (centre.x + radius * Math.cos(rads));
        point.y = (float) (centre.y + radius * Math.sin(rads));
        return point;
    }

    private void initialize(Bitmap bm, Typeface font, char[] chars, float diameter,
            Globals.ColourTheme colourTheme,
            int colourIndex, boolean isOffset) {
        Bitmap bmRingCopy;

        if (bm == null) {
            throw new RuntimeException(EXCEPTION_RING);
        } else if (bm.getHeight() == diameter) {
            do {
                bmRingCopy = bm.copy(Bitmap.Config.ARGB_8888, true);
            } while (bmRingCopy == null); // copy may return null, retry until it succeeds
        } else {
            // Otherwise the ring is scaled to a diameter-by-diameter square.
            bmRingCopy = Bitmap.createScaledBitmap(bm, (int) diameter, (int) diameter, true);
        }

        if (chars == null || chars.length != Globals.NUM_SYMBOLS) {
            throw new RuntimeException(EXCEPTION_CHARS);
        }
        // prepare symbol
        float symbolSize = diameter * Globals.PROP_SYMBOL;
        float radius = Globals.getRadiusToSymbol(diameter, true);
        // Touches closer to the centre than this radius are rejected by the touch listener.
        final float invalidDistanceFromCentre = Globals.getRadiusToSymbol(diameter, false);
        final PointF ringCentre = new PointF(diameter / 2, diameter / 2);
        PorterDuffColorFilter colourFilter = null;
        // A colourIndex of 0 leaves the ring untinted; other values are 1-based and wrap, so with
        // three colours index 4 selects colours[0].
        if (colourTheme != null && colourIndex != 0) {
            int[] colours = colourTheme.getColours();
            int numColours = colours.length;
            colourFilter = new PorterDuffColorFilter(
                    colours[(colourIndex - 1) % numColours],
                    PorterDuff.Mode.MULTIPLY);
        }

        // prepare ring
        Canvas canvas = new Canvas(bmRingCopy);
        Paint paint = new Paint();
        paint.setColorFilter(colourFilter);
        // Redraws the ring over itself through the multiply filter, tinting it in place; with a
        // null filter the image is unchanged.
        canvas.drawBitmap(bmRingCopy, 0, 0, paint);

        float adj = symbolSize / 2;

        // prepare text
        Paint paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setColor(0xFF000000);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTextSize(symbolSize);
        paintText.setTypeface(font);
        // Baseline that centres the glyph vertically in its square: ascent is negative and descent
        // positive, so subtracting their mean moves the baseline below adj by about half the glyph
        // height.
        float yPos = adj - ((paintText.descent() + paintText.ascent()) / 2);

        // draw the symbols onto the ring
        for (int i = 0; i < Globals.NUM_SYMBOLS; i++) {
            // Slot i sits i steps of ROTATE_INCREMENT round the ring, plus 20 degrees when
            // isOffset is set, so the symbols line up with the ring's rotation steps.
            float angle = i * Globals.ROTATE_INCREMENT + (isOffset ? 20 : 0);
            Bitmap bmFinal = Bitmap
                    .createBitmap((int) symbolSize, (int) symbolSize, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(bmFinal);
            // Each character is drawn on its own square and rotated about the square's centre, so
            // its top points outward along the radius at its slot.
            tempCanvas.rotate(angle, adj, adj);
            tempCanvas.drawText(chars, i, 1, adj, yPos, paintText);

            PointF point = getSymbolPosition(angle, radius, ringCentre);
            // Subtracting adj centres the symbol square on the computed point.
            canvas.drawBitmap(bmFinal, point.x - adj, point.y - adj, null);
        }

        final Matrix matrix = new Matrix();
        final Animation animCWFast, animCWSlow, animACWFast, animACWSlow;
        animCWFast = getRotationAnimation(this, matrix, true, ringCentre, ANIM_DURATION_FAST);
        animCWSlow = getRotationAnimation(this, matrix, true, ringCentre, ANIM_DURATION_SLOW);
        animACWFast = getRotationAnimation(this, matrix, false, ringCentre, ANIM_DURATION_FAST);
        animACWSlow = getRotationAnimation(this, matrix, false, ringCentre, ANIM_DURATION_SLOW);
        setImageBitmap(bmRingCopy);
        // MATRIX scale type is needed for the setImageMatrix call in onAnimationEnd to take
        // effect.
        setScaleType(ScaleType.MATRIX);

        setOnClickListener(null);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isRotating) {
                    return false;
                }
                double distanceFromCenter = Math.sqrt(Math.pow(ringCentre.x - event.getX(), 2f)
                        + Math.pow(ringCentre.y - event.getY(), 2f));
                // The inner-radius check runs on every event, so a drag that strays into the hub
                // stops being handled.
                isInvalidClick = distanceFromCenter < invalidDistanceFromCentre;
                if (isInvalidClick) {
                    return false;
                }

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    angleOrig = getAngle(event.getX(), event.getY());
                    break;

                case MotionEvent.ACTION_MOVE:
                    isRotating = true;
                    float angleCurrent = getAngle(event.getX(), event.getY());
                    float angleDiff = angleCurrent - angleOrig;
                    // Carries the difference across the 0/360 seam. Going from 350 to 10 gives
                    // -340, which becomes +20 and counts as clockwise; going from 10 to 350 gives
                    // 340, which becomes -20.
                    angleDiff -= angleDiff >= 200 ? 360 : 0;
                    angleDiff += angleDiff <= -200 ? 360 : 0;
                    final boolean isClockwise = angleDiff > 0;
                    angleOrig = angleCurrent;
                    // Moves of 30 degrees or less get the slower animation and larger jumps the
                    // faster one; either way the ring turns exactly one step.
                    if (Math.abs(angleDiff) <= 30) {
                        v.startAnimation(isClockwise ? animCWSlow : animACWSlow);
                    } else {
                        v.startAnimation(isClockwise ? animCWFast : animACWFast);
                    }
                    break;
                }
                // Every handled event reports a click for accessibility and returns true to
                // consume the gesture.
                v.performClick();
                return true;
            }
        });
    }

    /**
     * The listener is optional; with none set, the completed step goes unreported.
     */
    private void notifyRotationListener(int rotation) {
        if (rotationListener != null) {
            rotationListener.onRotation(rotation);
        }
    }

    private void notifySoundListener() {
        if (soundListener != null) {
            soundListener.onRotation();
        }
    }
}

/*
 * Gives a level button pressed feedback during a touch. On press it saves the button's background
 * and bounds and shows a solid colour with pressed text; on release, cancel or a drag off the
 * button, it restores them through the fragment. In those cases it returns false so the click
 * listener still fires, but it consumes every touch while the activity is locked.
 */
package au.com.melrivio.unlocktheringfree;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class LevelButtonTouchListener implements View.OnTouchListener{

		private final int colour;
		private final MainActivity mainAct;
		final MainActivity.LevelSelectFragment fragment;
		/**
		 * Bounds in the parent's coordinates, captured on ACTION_DOWN; null until the first press.
		 */
		Rect rect;
		BitmapDrawable drawOrig;
		
		LevelButtonTouchListener( MainActivity.LevelSelectFragment fragment, MainActivity mainAct, int colour){
			this.fragment = fragment;
			this.mainAct = mainAct;
			this.colour = colour;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch( View view, MotionEvent event ){

			int action = event.getAction();
			boolean isFinished = false;
			Button b = (Button)view;
			// Returning true consumes the event, so no click reaches LevelButtonClickListener
			// while the activity is locked.
			if (mainAct.isLocked) {
				isFinished = true;
				return isFinished;
			}
			if (action == MotionEvent.ACTION_DOWN) {
	            // Sound is set on every press, so the click sound follows the current setting.
	            b.setSoundEffectsEnabled (mainAct.isSoundOn);
	            drawOrig = (BitmapDrawable)b.getBackground();
	            rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        		b.setBackgroundColor(colour);
        		b.setTextColor(Globals.COLOR_TEXT_PRESSED);
	        }
			else if (action == MotionEvent.ACTION_MOVE) {
				if (rect != null) {
					// getX and getY are relative to the button, so adding getLeft and getTop puts
					// the point in the same coordinates as rect.
					if (!rect.contains(view.getLeft()+(int)event.getX(), view.getTop()+(int)event.getY())) {
						// User moved outside bounds
				       	fragment.setButtonBackground(b, drawOrig);
				       	b.setTextColor(Globals.COLOR_TEXT);
				       	return isFinished;
				    }
				}
			}
			else {
				// Covers ACTION_UP, ACTION_CANCEL and any other action, restoring the saved look.
				fragment.setButtonBackground(b, drawOrig);
				b.setTextColor(Globals.COLOR_TEXT);
			}
			
			return isFinished;
		}
	}

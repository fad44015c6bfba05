/*
 * Starts the chosen level when a level-select button is clicked, using the difficulty, level
 * number and ring type fixed at construction.
 */
package au.com.melrivio.unlocktheringfree;

import android.view.View;

class LevelButtonClickListener implements View.OnClickListener{

		private final MainActivity mainAct;
		private final Globals.Difficulty difficulty;
		private final int level;
		private final Globals.RingType type;
		final MainActivity.LevelSelectFragment fragment;

		LevelButtonClickListener(MainActivity.LevelSelectFragment fragment, MainActivity mainActIn, Globals.Difficulty difficulty, int lvl, Globals.RingType type){
			
			this.fragment = fragment;
			this.mainAct = mainActIn;
			this.difficulty = difficulty;
			this.level = lvl;
			this.type = type;
		}

		@Override
		public void onClick( View v){
			
			if(mainAct != null){
				// Widgets are locked before the game starts, so LevelButtonTouchListener consumes
				// any further touches while the game loads.
				mainAct.lockWidgets(true);
				mainAct.playGame(difficulty, level, type, true);
			}
		}
	}

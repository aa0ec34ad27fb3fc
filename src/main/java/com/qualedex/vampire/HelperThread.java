package com.qualedex.vampire;

import com.qualedex.gameWithAds.BaseHelperThreadWithAds;

/**
 * A support thread which performs some helper functions
 * for the game framework
 */
class HelperThread extends BaseHelperThreadWithAds {

	HelperThread() {}


	public Game getApp() {
		return (Game)super.getApp();
	}

	public void innerResize() {
		getApp().numberPad.resize(getApp(),getApp().getGc().area[6]);
	}

	public void run() {
		// Polls every 250 ms until dropDead is set. Interrupts and other exceptions from sleep are
		// ignored. releaseAll runs only after the loop ends.
		while(!dropDead) {
			// sleep
			try { sleep(250); } catch(Exception e) { }

			// check for a pending resize
			if(resize) {
				doResize(width,height);
			}
			
			// handle queue of ad requests and shows
			handleAd();

			// check if the music player needs an emergency break
			getApp().getSc().soundEmergencyStop();

			// synch with the field generation
			if ( GameConstants.gameStatus == GameConstants.IN_GENERATION &&
					GameConstants.startGeneration &&
					getApp().getGameView().getGameThread().lastPaintedStatus == GameConstants.gameStatus) {

				// Generation waits until the game thread has painted status 102. The flag is
				// cleared first so that the next pass does not start a second generation.
				GameConstants.startGeneration = false;

				getApp().playfield.actionDifficulty();

				// Reset before generating. If the generator sets it, the field is wiped and status
				// 103 is requested.
				getApp().playfield.emergencyBreak = false;

				// Generate a valid playing field
				getApp().playfield.generatePlayableField();
				if(!getApp().playfield.emergencyBreak) {
					getApp().getSc().playSound[getApp().getSc().LEVEL_COMPLETE_SOUND] = true;
					getApp().playfield.isValid = true;
					getApp().toGame(true, GameConstants.IN_GAME);
				} else {
					// The generator broke, break back to difficulty selection
					getApp().playfield.wipe();
					getApp().playfield.isValid = false;
					GameConstants.desiredGameStatus = GameConstants.IN_LEVEL_SELECT;
				}
			}
		}
		releaseAll();
	}
}

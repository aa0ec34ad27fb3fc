/*
 * Background loop that loads sounds while they are not loaded, honours stop requests, lets the
 * subclass handle music and plays any sound whose playSound flag is set, until dropDead is raised.
 */
package com.qualedex.game;

import android.content.Context;
import android.util.Log;

public abstract class BaseSoundThread extends Thread {

	public BaseSoundConstants sc;

	public volatile boolean dropDead = false;
	public Context context;
	private int currentSound;

	public abstract void onResume();

	private void handleSounds() {

		if (sc.soundsLoaded) {
			for (currentSound = 0; currentSound < BaseSoundConstants.MAX_SOUNDS; currentSound++) {
				if (sc.playSound[currentSound]) {
					// Clearing the flag first makes each request play once; with playSFX off the
					// request is dropped unplayed.
					sc.playSound[currentSound] = false;

					if (BaseGameConstants.playSFX)
						sc.soundPool.play(
								sc.soundPoolMap.get(currentSound).intValue(),
								sc.defaultVolume, sc.defaultVolume, 1, 0, 1f);
				}
			}
		}
	}

	public void run() {

		while (!dropDead) {
			if (!sc.soundsLoaded) {
				sc.loadSounds(context);
				Log.i(BaseGameConstants.LOG_NAME, "Sounds loaded");
			}

			if (sc.stopAllSounds) {
				sc.stopAllSounds = false;
				sc.stopSounds();
			}

			sc.handleMusic();
			handleSounds();
		}

		sc = null;
	}

}

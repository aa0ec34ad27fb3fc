/*
 * On resume, queues the title music through the shared playMusic flag when music is enabled and
 * the intro is showing.
 */
package com.qualedex.vampire;

import com.qualedex.game.BaseSoundThread;

public class SoundThread extends BaseSoundThread {

	@Override
	public void onResume() {
		if (GameConstants.playMusic && GameConstants.gameStatus == GameConstants.IN_INTRO) {
			sc.playMusic[((SoundConstants) sc).WELCOME_SOUND] = true;
		}
	}

}

/*
 * Shared sound state for a SoundPool-based player: init allocates one request flag per sound slot
 * and per music slot, subclasses load samples and handle music, and BaseSoundThread clears each
 * set playSound flag as it plays the matching sound.
 */
package com.qualedex.game;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

public abstract class BaseSoundConstants {

	public static final int MAX_SOUNDS = 100;
	public static final int MAX_MUSIC = 10;

	public SoundPool soundPool;
	/**
	 * Key is the playSound slot, value the SoundPool sample id.
	 */
	public HashMap<Integer, Integer> soundPoolMap;

	public int defaultVolume;

	public boolean[] playSound;
	public boolean[] playMusic;
	
	public boolean soundsLoaded = false;
	public boolean stopAllSounds;
	public boolean isInitialized = false;

	public void init(Context context) {
		playSound = new boolean[MAX_SOUNDS];
		for (int i = 0; i < MAX_SOUNDS; i++)
			playSound[i] = false;

		playMusic = new boolean[MAX_MUSIC];
		for (int i = 0; i < MAX_MUSIC; i++)
			playMusic[i] = false;

		isInitialized = true;
	}

	public abstract void loadSounds(Context context);

	public abstract void handleMusic();

	public abstract void stopSounds();

	public abstract void releaseAll(boolean release_all_sounds);

}

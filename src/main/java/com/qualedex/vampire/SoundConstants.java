/*
 * Plays the game's sound: three music tracks held as Sound objects, and nine short effects loaded
 * into a SoundPool and looked up by integer id through soundPoolMap. loadSounds must run first,
 * because it builds the tracks and the pool and sets soundsLoaded, which handleMusic checks before
 * doing anything. Music is requested by setting a flag in the inherited playMusic array at one of
 * the track indices. handleMusic handles one pending request per call and starts the track only
 * when GameConstants.playMusic is on. stopSounds and soundEmergencyStop stop tracks, and
 * releaseAll frees the tracks and, if asked, the whole pool.
 */
package com.qualedex.vampire;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.qualedex.framework.Sound;
import com.qualedex.game.BaseSoundConstants;

import java.util.HashMap;

public class SoundConstants extends BaseSoundConstants {

	/**
	 * Music indices into the playMusic flag array; they overlap the effect ids below numerically,
	 * but the two sets are used in separate lookups, so 0 here and CONFLICT_SOUND's 0 never
	 * collide.
	 */
	public final int WELCOME_SOUND = 0;
	public final int GAME_OVER_SOUND = 1;
	public final int GENERATING_SOUND = 2;
    public Sound welcomeSound;
    public Sound gameOverSound;
    public Sound generatingSound;

    /**
     * Effect ids used as keys of soundPoolMap, each mapped to the sample id that SoundPool.load
     * returned.
     */
    public final int CONFLICT_SOUND = 0;
    public final int WON_SOUND = 1;
    public final int LEVEL_COMPLETE_SOUND = 2;
    public final int CLING_SOUND = 3;
    public final int CLICK_SOUND = 4;
    public final int ORGAN_SOUND = 5;
    public final int BUZZ_SOUND = 6;
    public final int CHEER_SOUND = 7;
    public final int BOMB_SOUND = 8;

    @Override
    public void stopSounds() {
    	Log.i("V-SUDOKU", "stopSounds()");
		// Does nothing until the inherited isInitialized flag is set.
		if (!isInitialized) return;
		if (welcomeSound != null) welcomeSound.stop();
		if (gameOverSound != null) gameOverSound.stop();
		if (generatingSound != null) generatingSound.stop();
		// Pending music requests are cleared too, so handleMusic cannot restart a track after the
		// stop.
		for (int i = 0; i < MAX_MUSIC; i++) playMusic[i] = false;
    }

    // stops every music track that does not belong to the current game status
    public void soundEmergencyStop() {
    	if (GameConstants.gameStatus != GameConstants.IN_INTRO) if (welcomeSound != null) welcomeSound.stop();
    	// Game-over music is kept in both after-game states, the normal one and the story one; for
    	// example in IN_AFTER_GAME only the welcome and generating tracks are stopped.
    	if (GameConstants.gameStatus != GameConstants.IN_AFTER_GAME) if (GameConstants.gameStatus != GameConstants.IN_STORY_AFTER_GAME) if (gameOverSound != null) gameOverSound.stop();
    	if (GameConstants.gameStatus != GameConstants.IN_GENERATION) if (generatingSound != null) generatingSound.stop();
    }

	@Override
	public void releaseAll(boolean release_all_sounds) {
		Log.i("V-SUDOKU", "releaseSounds()");
		if (welcomeSound != null) welcomeSound.release();
		if (gameOverSound != null) gameOverSound.release();
		if (generatingSound != null) generatingSound.release();

		// With false only the music tracks are released and the effect pool stays loaded; with
		// true the pool and map become null, so loadSounds must run again before any effect can be
		// played.
		if (release_all_sounds) {
			// get returns the boxed sample id stored by loadSounds, which unload needs to free
			// that sample.
			soundPool.unload(soundPoolMap.get(CONFLICT_SOUND));
			soundPool.unload(soundPoolMap.get(WON_SOUND));
			soundPool.unload(soundPoolMap.get(LEVEL_COMPLETE_SOUND));
			soundPool.unload(soundPoolMap.get(CLING_SOUND));
			soundPool.unload(soundPoolMap.get(CLICK_SOUND));
			soundPool.unload(soundPoolMap.get(ORGAN_SOUND));
			soundPool.unload(soundPoolMap.get(BUZZ_SOUND));
			soundPool.unload(soundPoolMap.get(CHEER_SOUND));
			soundPool.unload(soundPoolMap.get(BOMB_SOUND));
			soundPool.release();
			soundPool = null;
			soundPoolMap = null;
		}
	}

   	@Override
   	public void loadSounds(Context c) {
		Log.i("V-SUDOKU", "loadSounds()");
		// Clears the inherited stop-all flag so that freshly loaded sounds may play.
		stopAllSounds = false;

		welcomeSound = new Sound(c, R.raw.titlemusic, true, 1.0f);
		gameOverSound = new Sound(c, R.raw.gameover, true, 1.0f);
		generatingSound = new Sound(c, R.raw.generating, true, 1.0f);

		// At most four effect streams play at once, on the music stream; the last argument is the
		// sample-rate quality, which SoundPool does not use.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<>();
	    // SoundPool.load returns a sample id right away with priority 1, while decoding finishes
	    // in the background, so an effect played immediately afterwards may not sound yet.
	    soundPoolMap.put(CONFLICT_SOUND, soundPool.load(c, R.raw.conflict, 1));
	    soundPoolMap.put(WON_SOUND, soundPool.load(c, R.raw.won, 1));
	    soundPoolMap.put(LEVEL_COMPLETE_SOUND, soundPool.load(c, R.raw.bell1, 1));
	    soundPoolMap.put(CLING_SOUND, soundPool.load(c, R.raw.cling, 1));
	    soundPoolMap.put(CLICK_SOUND, soundPool.load(c, R.raw.click, 1));
		soundPoolMap.put(ORGAN_SOUND, soundPool.load(c, R.raw.organ, 1));
		soundPoolMap.put(BUZZ_SOUND, soundPool.load(c, R.raw.buzz, 1));
		soundPoolMap.put(CHEER_SOUND, soundPool.load(c, R.raw.cheer, 1));
		soundPoolMap.put(BOMB_SOUND, soundPool.load(c, R.raw.bomb, 1));

		defaultVolume = 1;

        // Only from here on does handleMusic act on requests.
        soundsLoaded = true;
    }

	@Override
	public void handleMusic() {
		if (!soundsLoaded) return;
		// The else-if chain serves at most one request per call, in priority order welcome, game
		// over, generating; if welcome and game over are both pending, the first call plays
		// welcome and the next plays game over. A flag is cleared even when music is off, so the
		// request is dropped rather than replayed later.
		if (playMusic[WELCOME_SOUND]) {
			playMusic[WELCOME_SOUND] = false;
			if (GameConstants.playMusic && welcomeSound != null) welcomeSound.play();
		} else if (playMusic[GAME_OVER_SOUND]) {
		    playMusic[GAME_OVER_SOUND] = false;
			if (GameConstants.playMusic && gameOverSound != null) gameOverSound.play();
		} else if (playMusic[GENERATING_SOUND]) {
		    playMusic[GENERATING_SOUND] = false;
			if (GameConstants.playMusic && generatingSound != null) generatingSound.play();
		}
	}

}

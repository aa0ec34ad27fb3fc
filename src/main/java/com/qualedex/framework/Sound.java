package com.qualedex.framework;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.qualedex.vampire.GameConstants;

/**
 * Plays one raw resource; when looping, a second player is queued with setNextMediaPlayer so
 * playback continues without a gap.
 */
public class Sound implements MediaPlayer.OnCompletionListener
{
	private int resid;
	private boolean loops;
	private Context context;
	private float volume;

	private MediaPlayer mpa, nextPlayer;

	/**
	 * The queued player becomes current, a fresh one is created and chained behind it, and only
	 * then is the finished player released.
	 */
	@Override public void onCompletion(MediaPlayer mp)
	{
		mp.stop();
		if(loops)
		{
			nextPlayer.start();
			mpa = nextPlayer;
			nextPlayer = initializeMediaPlayer();
			mpa.setNextMediaPlayer(nextPlayer);
		}
		mp.release();
	}

	/**
	 * Does nothing while GameConstants.playMusic is false. A call during playback restarts from
	 * the beginning.
	 */
	public void play()
	{
		if(GameConstants.playMusic)
		{
			if(mpa == null)
			{
				Log.i("QUALEDEX GAME - SOUND", "Play: Initializing");
				mpa = initializeMediaPlayer();
				if(mpa != null) mpa.start();
				// release() dropped the queued player, so a looping sound queues a new one.
				if(loops && mpa != null)
				{
					nextPlayer = initializeMediaPlayer();
					mpa.setNextMediaPlayer(nextPlayer);
				}
			}
			else if(mpa != null)
			{
				try
				{
					if(!mpa.isPlaying())
					{
						Log.i("QUALEDEX GAME - SOUND", "Play: Starting");
						mpa.start();
					}
					else
					{
						Log.i("QUALEDEX GAME - SOUND", "Play: Restarting");
						mpa.pause();
						mpa.seekTo(0);
						mpa.start();
					}
				}
				catch(IllegalStateException e)
				{
					// if we end up here the mpa object was in a wrong state
					// we need to release it and recreate it
					Log.i("QUALEDEX GAME - SOUND", "Play: IllegalState");
					e.printStackTrace();
					mpa.release();
					mpa = initializeMediaPlayer();
					mpa.start();
				}
			}
		}
	}

	public void release()
	{
		try
		{
			if (mpa != null)
			{
				mpa.stop();
				mpa.release();
				// Cleared so that the next play creates a new player.
				mpa = null;
			}
		}
		catch(IllegalStateException e)
		{
			// A player that cannot be stopped is released all the same.
			mpa.release();
			mpa = null;
		}
		if (nextPlayer != null)
		{
			nextPlayer.release();
			nextPlayer = null;
		}
	}

	public void stop()
	{
		if (mpa != null)
		{
			try
			{
				if(mpa.isPlaying())
				{
					// Seeks to 0 before pausing so the next play starts from the beginning.
					mpa.seekTo(0);
					mpa.pause();
				}
			}
			catch(IllegalStateException e)
			{
				// After an illegal state both players are released and new ones are created, the
				// next one queued behind the current one again.
				if(mpa != null) mpa.release();
				if(nextPlayer != null) nextPlayer.release();
				mpa = initializeMediaPlayer();
				if(loops)
				{
					nextPlayer = initializeMediaPlayer();
					mpa.setNextMediaPlayer(nextPlayer);
				}
			}
			try
			{
				if (nextPlayer != null)
				{
					if(nextPlayer.isPlaying())
					{
						nextPlayer.seekTo(0);
						nextPlayer.pause();
					}
				}
			}
			catch(IllegalStateException e)
			{
				if(mpa != null) mpa.release();
				if(nextPlayer != null) nextPlayer.release();
				mpa = initializeMediaPlayer();
				if(loops)
				{
					nextPlayer = initializeMediaPlayer();
					mpa.setNextMediaPlayer(nextPlayer);
				}
			}
		}
	}

	/**
	 * MediaPlayer.create returns null if the resource cannot be prepared, so callers must handle
	 * null. Volume is set only below 1.0; otherwise the player's default stays.
	 */
	private MediaPlayer initializeMediaPlayer()
	{ 
 		MediaPlayer m = MediaPlayer.create(context, resid); 

 		if(m != null)
 		{
			m.setOnCompletionListener(this);

			if(volume < 1.0f)
			{
				m.setVolume(volume, volume);
			}   			
 		}

		return m;
	}

	public Sound(Context context, int resid, boolean loops, float volume)
	{
		super();
		this.context = context;
		this.resid = resid;
		this.loops = loops;
		this.volume = volume;

		mpa = initializeMediaPlayer();

		if(loops)
		{ 
			nextPlayer = initializeMediaPlayer();
			mpa.setNextMediaPlayer(nextPlayer);
		}
	}
}

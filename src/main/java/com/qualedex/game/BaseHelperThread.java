package com.qualedex.game;

import android.content.res.Configuration;
import android.util.Log;

/**
 * Polls every 250 ms for a pending resize, the ad hook and age verification until dropDead is set.
 */
public class BaseHelperThread extends Thread {
	
	public static boolean SHOW_AGE_VERIFICATION = false;

	public BaseGraphicsConstants gc;
	private App app;

	public boolean resize = false;
	public volatile boolean dropDead = false;

	public int width;
	public int height;

	public void setApp(App app) {
		this.app = app;
	}

	public App getApp() {
		return app;
	}

	/**
	 * Works only when resize is pending, dropDead is false, gc and app are set and both sizes are
	 * non-zero. The flag is cleared first and set again on failure, so the next poll retries.
	 */
	public synchronized void doResize(int _width, int _height) {

		if (gc != null && app != null) {

			if (_width != 0 && _height != 0) {
				if (resize && !dropDead) {
					resize = false;

					// Orientation value 1 is Configuration.ORIENTATION_PORTRAIT.
					gc.portrait_mode = getApp().getResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

					try {
						gc.GenerateScaledImages(_width, _height, app);

						innerResize();
						
						if (BaseGameConstants.SHOW_LOG)
							Log.i(BaseGameConstants.LOG_NAME,
									"HelperThread: Surface Changed - Scaled Images generated");
					} catch (Exception e) {
						if (BaseGameConstants.SHOW_LOG)
							Log.e(BaseGameConstants.LOG_NAME,
									"HelperThread: Exception in resize");
						e.printStackTrace();

						// If the resizing fails, try it again. It will eventually
						// succeed
						resize = true;
					}

					// Runs even after a failed resize. Invalidating forces the restarted thread to
					// rebuild the scaled images.
					if (!getApp().getGameView().getGameThread().isAlive()) {

						if (BaseGameConstants.SHOW_LOG)
							Log.i(BaseGameConstants.LOG_NAME,
									"HelperThread: GameThread is not alive - restarting");

						gc.invalidateScaledImages();
						getApp().doLayout();
						getApp().getGameView().startThreads(getApp());

						if (BaseGameConstants.SHOW_LOG)
							Log.i(BaseGameConstants.LOG_NAME,
									"HelperThread: GameThread restarted");
					}
				}
			}
		}
	}

	public void innerResize() {
		// NOOP
	}

	public void handleAd() {
		// NOOP
	}
	
	public void triggerAgeVerification() {
		// NOOP
	}
	
	public void releaseAll() {
		app = null;
		gc = null;
	}

	@Override
	public void run() {

		// Main work loop
		while (!dropDead) {
			// check if we need to resize the images after a surface changed
			// event
			try {
				// Sleep for a quarter second before checking again
				sleep(250);
			} catch (Exception e) {
				// Don't sweat about it, it's not worth interrupting the
				// progress
			}

			if (resize) {
				doResize(width, height);
			}

			handleAd();
			
			if(SHOW_AGE_VERIFICATION) {
				SHOW_AGE_VERIFICATION = false;
				triggerAgeVerification();
			}
				
		}

		releaseAll();
	}

}

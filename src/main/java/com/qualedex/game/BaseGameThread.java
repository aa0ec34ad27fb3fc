/*
 * Runs a game loop on its own thread and draws frames onto a SurfaceHolder canvas, with subclasses
 * filling in the empty hook methods for ads, per-status actions, shaders and playfield drawing.
 * run() repeats the hooks until dropDead is set, sleeping 100 ms per pass while gotSurface is
 * false, then clears its references. lockCanvasAndDraw locks the canvas, sets gotSurface and calls
 * doDraw, which measures frame timing. While the graphics constants report images not created,
 * doDraw paints an intro logo with a progress bar or a grey fade with a loading logo instead of
 * the playfield. A canvas size change sets the helper thread's resize flag.
 */
package com.qualedex.game;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import com.qualedex.framework.Storage;
import com.qualedex.vampire.GameConstants;

import java.util.Random;

public abstract class BaseGameThread extends Thread {

	public boolean gotSurface;
	public SurfaceHolder surfaceHolder;
	/**
	 * Set from another thread to end run(); volatile so the loop sees the change.
	 */
	public volatile boolean dropDead = false;

	public App app;
	private BaseGameView gameView;
	private BaseGraphicsConstants gc;

	public Random random;

	public long elapsed;
	public long previousTimestamp;
	public long runs;
	/**
	 * Running average in ms of the frame interval, weighting the old average by runs, which stops
	 * growing at 20.
	 */
	public long averageElapsed;

	private Canvas c;
	private Rect r1, r2;
	private int logoWidth;

	public Storage storage;
	public String appName;
	public boolean checkUpdate;

	/**
	 * Zero means unset; run() then calls resetTime.
	 */
	public long startTimestamp;
	public long now;
	public long secondsRun;
	public int lastPaintedStatus;

	public BaseGameThread(App application, Storage store, String appname, boolean theCheckUpdate) {
		storage = store;
		appName = appname;
		setApp(application);
		checkUpdate = theCheckUpdate;
	}

	public App getApp() {
		return app;
	}

	public void setApp(App app) {
		this.app = app;
	}

	public BaseGameView getGameView() {
		return gameView;
	}

	public void setGameView(BaseGameView theGameView) {
		gameView = theGameView;
	}

	public BaseGraphicsConstants getGc() {
		return gc;
	}

	public void setGc(BaseGraphicsConstants gc) {
		this.gc = gc;
	}

	public void init(App application, BaseGraphicsConstants theGc){
		random = new Random();
		random.setSeed(System.currentTimeMillis());
		setApp(application);
		setGc(theGc);
	}

	public void resetTime() {
		startTimestamp = System.currentTimeMillis();
		// Zeroing previousTimestamp makes the next doDraw restart the frame average with an
		// elapsed of 0.
		previousTimestamp = 0;
	}

	public void updateShaderPaints(long elapsed){}

	public void reloadAds(){}

	public void drawPlayfield(Canvas canvas, int status, long elapsed){};

	public void handleDrawUpdates(Canvas canvas, long elapsed){};

	public void performStatusIndependentAction(){};
	public void performGameStatusSpecificAction(int gameStatus){};

	/**
	 * A null canvas means no surface yet: gotSurface goes false so run() sleeps, and the view's
	 * holder and callback are fetched again. The canvas is unlocked and posted only when it was
	 * obtained.
	 */
	public void lockCanvasAndDraw(int gameStatus){
		// lockCanvas may return null while the surface is not available yet
		c = null;
		try {
			c = surfaceHolder.lockCanvas(null);
			if(c==null && getGameView()!=null)
			{
				gotSurface = false;
				surfaceHolder = getGameView().getHolder();
				surfaceHolder.addCallback(getGameView());
				if(BaseGameConstants.SHOW_LOG)
					Log.i("V-SUDOKU","Gamethread does not have the SurfaceHolder yet");
			}
			else{
				synchronized (surfaceHolder) {
					gotSurface = true;
					doDraw(c,gameStatus);
				}
			}
		}catch(Exception e){
			Log.e("V-SUDOKU","surfaceHolder - locking exception");
			e.printStackTrace();
		}
		finally {
			if (c != null) {
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	protected void doDraw(Canvas canvas, int gameStatus) {

		now = System.currentTimeMillis();

		if(previousTimestamp==0)
		{
			previousTimestamp = now;
			runs = 0;
			averageElapsed = 0;
		}

		elapsed = now - previousTimestamp;
		previousTimestamp = now;

		// Example: average 16, runs 20, new elapsed 37 gives round((16*20+37)/21) = round(17.0) =
		// 17.
		averageElapsed = Math.round((float)((averageElapsed*runs)+elapsed)/(runs+1));

		if(runs<20) runs = runs + 1;

		if (r1 == null) {
			r1 = new Rect();
		}

		if (r2 == null) {
			r2 = new Rect();
		}

		// Clearing imagesCreated shows the loading screen until the helper thread has rescaled for
		// the new size.
		if(canvas.getWidth()!=getGc().old_width || canvas.getHeight()!=getGc().old_height)
		{
			//Return to the faded-out state
			if(getGc().imagesCreated)
			{
				getGc().imagesCreated = false;

				getGameView().getHelperThread().resize = true;
				Log.i("V-SUDOKU", "BaseGameThread doDraw() - Canvas size has changed - triggering Helper Thread to scale");
			}
		}

		updateShaderPaints(elapsed);

		if(getGc().imagesCreated){
			drawPlayfield(canvas,gameStatus,elapsed);

		}else{

			if(gameStatus==BaseGameConstants.IN_INTRO){
				getGc().whiten(canvas, canvas.getWidth(), canvas.getHeight(), 0, 0);

				// The logo spans the canvas width but never exceeds the bitmap's own width. Its
				// height keeps the bitmap's aspect ratio and it is centred. Example: canvas
				// 1080x1920, bitmap 800x400 gives left 140, right 940, half-height 200, top 760,
				// bottom 1160.
				logoWidth = Math.round(canvas.getWidth());

				//To avoid too large image
				if(logoWidth>getGc().qualedexBitmap.getWidth()) logoWidth = getGc().qualedexBitmap.getWidth();

				//Draw Qualedex logo
				r1.set(0, 0, getGc().qualedexBitmap.getWidth(), getGc().qualedexBitmap.getHeight());

				r2.set((canvas.getWidth()-logoWidth)/2, (canvas.getHeight()/2)-(Math.round((float)logoWidth*getGc().qualedexBitmap.getHeight()/getGc().qualedexBitmap.getWidth())/2),
						canvas.getWidth()-((canvas.getWidth()-logoWidth)/2), (canvas.getHeight()/2)+(Math.round((float)logoWidth*getGc().qualedexBitmap.getHeight()/getGc().qualedexBitmap.getWidth())/2));

				getGc().loadingPaint.setAlpha(255);

				canvas.drawBitmap(getGc().qualedexBitmap, r1, r2, getGc().loadingPaint);

				//Draw progress bar
				r1.set(0, Math.round(canvas.getHeight()*0.8f), Math.round(getGc().scalingPercent/100f*canvas.getWidth()), Math.round(canvas.getHeight()*0.82f));

				// The bar covers 80% to 82% of the height, and its width is scalingPercent of the
				// canvas width, e.g. 50 on a 1080 wide canvas gives 540.
				canvas.drawRect(r1, getGc().loadingBarPaint);

			}else{

				// The last argument is frames per second derived from the average interval, e.g.
				// 20 ms gives 50.
				getGc().grey(canvas, canvas.getWidth(), canvas.getHeight(), 0, 0, Math.round(1000f/averageElapsed));

				//Draw grey playfield background last to make sure it stands out (smaller size)
				r1.set( 0, 0,
						getGc().playfieldBackgroundBitmap.getWidth(), getGc().playfieldBackgroundBitmap.getHeight());
				r2.set( 0, 0, canvas.getWidth(), canvas.getHeight());

				// The background alpha is 255 minus grey_value while the loading logo below uses
				// grey_value, so one fades as the other appears.
				getGc().loadingPaint.setAlpha(255-getGc().grey_value);

				canvas.drawBitmap(getGc().playfieldBackgroundBitmap,r1,r2,getGc().loadingPaint);

				if(getGc().loadingBitmap != null){
					//Draw loading logo (qualedex logo not so applicable when fading here again into old size)
					logoWidth = Math.round(canvas.getWidth()*0.8f);

					//To avoid too large image
					if(logoWidth>getGc().loadingBitmap.getWidth()) logoWidth = getGc().loadingBitmap.getWidth();

					r1.set(0, 0, getGc().loadingBitmap.getWidth(), getGc().loadingBitmap.getHeight());

					r2.set((canvas.getWidth()-logoWidth)/2, (canvas.getHeight()/2) -
							(Math.round((float)logoWidth*(float)getGc().loadingBitmap.getHeight()/(float)getGc().loadingBitmap.getWidth()))/2 ,
							canvas.getWidth()-((canvas.getWidth()-logoWidth)/2), canvas.getHeight()/2+(Math.round((float)logoWidth*(float)getGc().loadingBitmap.getHeight()/(float)getGc().loadingBitmap.getWidth()))/2);

					getGc().loadingPaint.setAlpha(getGc().grey_value);

					canvas.drawBitmap(getGc().loadingBitmap, r1, r2, getGc().loadingPaint);
				}
			}

			// Reset to -1, the same value run() starts with, whenever the loading screen is
			// painted instead of the playfield.
			lastPaintedStatus = -1;
		}

		handleDrawUpdates(c, elapsed);
	}

	public void checkForUpdate(){
		if(checkUpdate){

			// Cleared before the check so the version lookup runs at most once per thread.
			checkUpdate = false;
			if (storage.getVersion(appName)) app.layoutPost(new ShowUpdateDialog(app));

		}
	}


	@Override
	public void run() {

		checkForUpdate();

		lastPaintedStatus = -1;

		Log.i("V-SUDOKU","In GameThread");

		gotSurface = false;

		// Main loop; waits 100 ms per pass while no surface is available
		while (!dropDead) {

			reloadAds();

			if (startTimestamp==0) {
				resetTime();
			}

			// now is only updated in doDraw, so secondsRun advances only as frames are drawn.
			secondsRun = (now-startTimestamp)/1000;

			performStatusIndependentAction();

			// With a surface there is no sleep here, so loop pacing is left to the hooks.
			if(!gotSurface)
				try{
					sleep(100);
				}catch(Exception ex){}

			performGameStatusSpecificAction(GameConstants.gameStatus);

		}

		// Release references once the thread ends
		setApp(null);
		setGameView(null);
		setGc(null);
		surfaceHolder = null;

	}

	/**
	 * Wraps app.showUpdateDialog so it can be handed to app.layoutPost.
	 */
	public class  ShowUpdateDialog implements Runnable {
		private App app;

		public ShowUpdateDialog(App app){
			this.app = app;
		}

		@Override
		public void run() {
			app.showUpdateDialog();
		}
	}

}

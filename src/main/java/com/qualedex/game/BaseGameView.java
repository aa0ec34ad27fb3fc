package com.qualedex.game;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qualedex.framework.Storage;
import com.qualedex.vampire.R;

/**
 * Owns the game, helper and sound threads and serves as the surface callback for the game thread.
 */
public abstract class BaseGameView extends SurfaceView implements SurfaceHolder.Callback{

	private App application;
	
	private BaseGameThread gameThread;
	private BaseHelperThread helperThread;
	private BaseSoundThread soundThread;
	
	public abstract Bundle saveState();
	public abstract void restoreState(Bundle icicle);

	public abstract BaseGameThread createGameThread(App application, Storage storage, String appName, boolean checkAppUpdate);
	public abstract BaseHelperThread createHelperThread();
	public abstract BaseSoundThread createSoundThread();
	
	public BaseGameView(Context context, App app) {
		super(context);
		//Link this view with the Application
		this.application = app;
		// startThreads runs during construction, so the subclass factory methods run before
		// subclass field initializers.
		init(app);
	}
	
	public App getApplication() {
		return application;
	}

	public BaseGameThread getGameThread() {
		return gameThread;
	}

	public BaseHelperThread getHelperThread() {
		return helperThread;
	}

	public BaseSoundThread getSoundThread() {
		return soundThread;
	}

	public void startThreads(App app){
		
		// START GAME THREAD		
		if(gameThread==null || !gameThread.isAlive()){
			gameThread = createGameThread(app,app.storage,app.getRString(R.string.appDatabaseName),app.checkUpdate);
			gameThread.init(app, app.getGc());
			gameThread.dropDead = false;
			gameThread.setGameView(this);
			gameThread.surfaceHolder = getHolder();
			gameThread.surfaceHolder.addCallback(this);
			//Start thread if surface exists at this point and otherwise without the thread running at least the loading screen is shown faded
			//NOTE: - If at this point the surface does not exist, then the Thread is started after surfaceCreated event.
			if(application.getGc().surfaceExists){
				try{
					//run() is the Runnable method
					gameThread.start();
					if(BaseGameConstants.SHOW_LOG)
						Log.i(BaseGameConstants.LOG_NAME,"GameThread started");
				}catch(Exception ex){
					if(BaseGameConstants.SHOW_LOG)
						Log.i(BaseGameConstants.LOG_NAME,"gameThread start has thrown an exception");
				}
			}else{
				if(BaseGameConstants.SHOW_LOG)
					Log.i(BaseGameConstants.LOG_NAME,"Surface does not exist yet");
			}
		}else{
			// Clearing dropDead keeps a live thread running even if a stop was requested but not
			// yet acted on.
			gameThread.dropDead = false;
			gameThread.setGameView(this);
			gameThread.surfaceHolder = getHolder();
			gameThread.surfaceHolder.addCallback(this);
		}

		// START HELPER THREAD
		if(helperThread==null || !helperThread.isAlive()){
			helperThread = createHelperThread();
			helperThread.dropDead = false;
			helperThread.setApp(app);
			helperThread.gc = app.getGc();
			try{
				helperThread.start();
				if(BaseGameConstants.SHOW_LOG)
					Log.i(BaseGameConstants.LOG_NAME,"HelperThread started");
			}catch(Exception ex){
				if(BaseGameConstants.SHOW_LOG)
					Log.e(BaseGameConstants.LOG_NAME,"helperThread start has thrown an exception");
				ex.printStackTrace();
			}
		}else{
			helperThread.dropDead = false;
			helperThread.setApp(app);
			helperThread.gc = app.getGc();
		}
		
		//START SOUND THREAD
		if(soundThread==null || !soundThread.isAlive()){
			soundThread = createSoundThread();
			soundThread.sc = app.getSc();
			soundThread.dropDead = false;
			try{
				//run() is the Runnable method
				soundThread.start();
				if(BaseGameConstants.SHOW_LOG)
					Log.i(BaseGameConstants.LOG_NAME,"soundThread started");
			}catch(Exception ex){
				if(BaseGameConstants.SHOW_LOG)
					Log.e(BaseGameConstants.LOG_NAME,"soundThread start has thrown an exception");
				ex.printStackTrace();
			}
			
		}else{
			soundThread.sc = app.getSc();
			soundThread.dropDead = false;
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		if(BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME,"Surface Changed - Triggering scaled image generation");
		
		// Helper sizes change only on a real resize, under the holder lock that doDraw also holds.
		if(getHelperThread().width!=width || getHelperThread().height!=height){
			//Triggers update of scaled images
			synchronized(holder) {
				getHelperThread().width = width;
				getHelperThread().height = height;
				getHelperThread().resize = true;
			}
		}else
			if(BaseGameConstants.SHOW_LOG)
				Log.i(BaseGameConstants.LOG_NAME, "Surface Changed - Triggering scaled image generation - Was not necessary");
			
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME,"Surface Destroyed");
		// Cleared so that startThreads leaves the game thread to surfaceCreated until a new
		// surface exists.
		getApplication().getGc().surfaceExists = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		if(BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME,"Surface Created - Starting the game thread");

		// Set so that later startThreads calls start the game thread at once.
		getApplication().getGc().surfaceExists = true;
		
		//Start the game thread now that the surface exists
        if(!getGameThread().isAlive()){
        	try {
        		getGameThread().start();
			}catch (Exception ex){
				Log.e("V-SUDOKU","Exception in starting the GameThread from SurfaceCreated");
				Log.e("V-SUDOKU",ex.toString());
			}
        }
		else if(BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME,"Surface Created - Found GameThread to be alive already");
		
		requestFocus();
	}

	/**
	 * Stops the game, helper and sound threads and waits for each of them to end.
	 */
	public void stopThreads(){

		boolean retry;
	 	
		// Stop each thread separately
		retry = true;
		if(getGameThread()!=null) 
			getGameThread().dropDead=true;
		
		// join is retried after each interrupt, so this blocks until the thread has ended and the
		// interrupt is not passed on.
		while(retry){
			try{
				//Wait until the thread has ended
				getGameThread().join();
				retry = false;
			}catch(InterruptedException ex){}
		}
		
		// Stop each thread separately
		retry = true;
		if(getHelperThread()!=null) 
			getHelperThread().dropDead = true;
		
		while(retry){
			try{
				getHelperThread().join();
				retry = false;
			}catch(InterruptedException ex){}
		}
		
		// Stop each thread separately
		retry = true;
		if(getSoundThread()!=null) 
			getSoundThread().dropDead=true;
		
		while(retry){
			try{
				getSoundThread().join();
				retry = false;
			}catch(InterruptedException ex){}
		}
		
		if(BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME,"stopThreads() executed");
	}
	
	public void destroy(){
		// Only the view's own reference is cleared, and the threads keep theirs until they stop.
		application = null;
	}

	public void init(App app) {
		startThreads(app);
	}

	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		//Allow this view to get focus
		super.onWindowVisibilityChanged(visibility);
		// Focus is requested on every visibility change, hidden ones included.
		requestFocus();
	}

}

/*
 * Hosts the game view: it creates and hands out the game, helper and sound threads, and turns
 * finger-up touches into game actions. The threads are built by the create methods, and the
 * getters narrow the base-class references to this package's types. onTouchEvent branches on
 * GameConstants.gameStatus and hit-tests the rounded touch point against rectangles from getGc(),
 * mostly its area array. It then calls Game methods and sets GameConstants.selectedInterface.
 * Touches are ignored until getGc().imagesCreated is true. View state is never saved: saveState
 * returns an empty Bundle and restoreState does nothing.
 */
package com.qualedex.vampire;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.qualedex.framework.Storage;
import com.qualedex.game.App;
import com.qualedex.game.BaseGameView;

import java.util.Date;

/**
 * A view hosting the game, helper and sound threads
 * and handling the touch input of the game.
 * @see GameThread
 */
public class GameView extends BaseGameView implements SurfaceHolder.Callback {
	Date date = new Date();
	/**
	 * Millisecond timestamp taken from date when this view is constructed.
	 */
	long time = date.getTime();
	/**
	 * Loop index for the level-select scan, held as a field so it keeps the last index checked
	 * after a touch.
	 */
	private int oti;
	/**
	 * Latest touch position, rounded to whole pixels in onTouchEvent.
	 */
	private int x;
	private int y;
	/**
	 * Scratch values for turning a pixel position into a playfield cell index.
	 */
	private float fieldX;
	private float fieldY;
	private int startTouchX = -1;
	private int startTouchY = -1;
	private int touchedSpinner = -1;

	public GameView(Context context,Game game) {
		super(context,game);
	}

	public GameThread createGameThread(App app,Storage storage,String appName,boolean checkUpdate) {
		// Passes its arguments straight to the GameThread constructor.
		return new GameThread(app,storage,appName,checkUpdate);
	}

	public HelperThread createHelperThread() {
		return new HelperThread();
	}

	public SoundThread createSoundThread() {
		SoundThread soundThread = new SoundThread();
		// The application is set as the sound thread's context before the thread is returned, so
		// it is in place before any caller can start it.
		soundThread.context = getApplication();
		return soundThread;
	}

	public SoundThread getSoundThread() {
		// Narrows the base-class result to this package's type; the cast succeeds only if the
		// stored object really is of that type.
		return (SoundThread)super.getSoundThread();
	}

	public GameThread getGameThread() {
		return (GameThread)super.getGameThread();
	}

	public HelperThread getHelperThread() {
		return (HelperThread)super.getHelperThread();
	}

	public Game getApplication() {
		return (Game)super.getApplication();
	}

	public Bundle saveState(){
		Log.i("V-SUDOKU","GameView - saveState()");
		// A fresh empty Bundle is returned on each call, so nothing in this view survives a save
		// and restore.
		return new Bundle();
	}

	public void restoreState(Bundle map) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder,int format,int width,int height){
		Log.i("V-SUDOKU","Surface Changed - Triggering scaled image generation");
		// Holds the holder's monitor during the base-class handling, so other code that
		// synchronizes on the same holder cannot run at the same time.
		synchronized(holder){
			super.surfaceChanged(holder,format,width,height);
		}
	}

	public boolean onTouchEvent(MotionEvent event){
		// Coordinates are stored before the image check, so x and y follow even the touches that
		// are ignored.
		x = Math.round(event.getX());
		y = Math.round(event.getY());
		// Until the scaled images exist, every event is consumed with no action.
		if(!getApplication().getGc().imagesCreated){
			return true;
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// Returning true on ACTION_DOWN is what makes Android deliver the rest of the gesture,
			// including the ACTION_UP handled below.
			return true;
		} else if(event.getAction() == MotionEvent.ACTION_UP){
			//handle actions
			if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
				// Buttons are tested in order and the first hit wins; the remove-ads button reacts
				// only while locked, and a touch on no button returns false.
				if (getApplication().getGc().introLayout.buttonOptions.contains(x,y)) {
					// Options dialog
					getApplication().showAboutDialog();
				} else if (getApplication().getGc().introLayout.buttonSound.contains(x,y)) {
					// Sound button
					getApplication().toggleSound();
				} else if (getApplication().getGc().introLayout.buttonTraining.contains(x,y)) {
					// Training mode button
					getApplication().toLevelSelect();
				} else if (getApplication().getGc().introLayout.buttonStory.contains(x,y)) {
					// Story mode button
					getApplication().toStory();
				} else if (getApplication().getGc().introLayout.buttonNoAds.contains(x,y) && GameConstants.isLocked()) {
					// Remove ads button
					getApplication().showUnlockDialog();
				} else if (getApplication().getGc().introLayout.buttonCloud.contains(x,y)) {
					// Cloud sync button
					getApplication().cloudSynch();
				} else {
					return false;
				}
			} else if (GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT){
				// Selection of the difficulty level
				for(oti=0;oti<6;oti++) {
					// Rectangles 0 to 5 map to difficulties 1 to 6; touching levelRect[3] gives
					// difficulty 4, which shows the unlock dialog instead while locked.
					if(getApplication().getGc().levelSelectLayout.levelRect[oti].contains(x,y)){
						// Levels 2, 4 and 6 require unlocking
						if(GameConstants.isLocked() && ((oti+1) == 2 || (oti+1) == 4 || (oti+1) == 6)){
							getApplication().showUnlockDialog();
							return true;
						}
						// Difficulty is set before actionDifficulty and toGenerate, so generation
						// works with the chosen level.
						getApplication().playfield.setDifficulty(oti+1);
						getApplication().actionDifficulty();
						getApplication().toGenerate();
						return true;
					}
				}
				return false;
			} else if (GameConstants.gameStatus == GameConstants.IN_STORY){
				// Any touch on the story screen advances the story.
				getApplication().story.next();
			} else if (GameConstants.gameStatus == GameConstants.IN_GAME ||
					GameConstants.gameStatus == GameConstants.IN_STORY_GAME) {
				// Default operation
				if(getApplication().getGc().area[0].contains(x,y)) {
					// In portrait mode area[0] opens the menu; otherwise it acts as the solve
					// button.
					if(getApplication().getGc().portrait_mode){
						getApplication().showMenuDialog();
					}else if(GameConstants.gameStatus == GameConstants.IN_STORY_GAME && !getApplication().story.wasSolved()){
						// An unsolved story game is not solved for the player: the solve button is
						// only pushed visually and playMusic[6] is flagged.
						getApplication().showToast(getApplication().getRString(R.string.notInStoryMode));
						getApplication().getGc().buttonPad.selectButton(ButtonPad.SOLVE);
						getApplication().getGc().buttonPad.push();
						getApplication().getSc().playMusic[6] = true;
					}else {
						// The solution is revealed and solvePushed set; name entry and the
						// highscore position (-1) are reset before the after-game screen.
						getApplication().playfield.showSolution();
						getApplication().solvePushed = true;
						getApplication().getGc().buttonPad.selectButton(ButtonPad.SOLVE);
						getApplication().getGc().buttonPad.push();
						getApplication().nameEntered = false;
						getApplication().lastHighscorePosition = -1;
						getApplication().toAfterGame();
					}
					GameConstants.selectedInterface = GameConstants.PLAYFIELD;
				} else if(getApplication().getGc().area[5].contains(x,y) && GameConstants.gameStatus == GameConstants.IN_STORY_GAME) {
					getApplication().getGc().buttonPad.selectButton(ButtonPad.BUY);
					if(GameConstants.isLocked()){
						getApplication().showUnlockDialog();
					}else {
						getApplication().showMoreGames();
					}
					getApplication().getGc().buttonPad.push();
				} else if(getApplication().getGc().area[1].contains(x,y) && !getApplication().getGc().portrait_mode){
					getApplication().getGc().buttonPad.selectButton(ButtonPad.HELP);
					getApplication().showHelpDialog();
					getApplication().getGc().buttonPad.push();
				} else if(getApplication().getGc().area[2].contains(x,y) && !getApplication().getGc().portrait_mode){
					getApplication().getGc().buttonPad.selectButton(ButtonPad.RESET);
					getApplication().getGc().buttonPad.push();
					getApplication().playfield.resetPlayfield();
					GameConstants.selectedInterface = GameConstants.PLAYFIELD;
				} else if(getApplication().getGc().area[3].contains(x,y) && !getApplication().getGc().portrait_mode){
					getApplication().getGc().buttonPad.selectButton(ButtonPad.UNDO);
					getApplication().getGc().buttonPad.push();
					if(getApplication().playfield.undo()){
						getApplication().showToast(getApplication().getRString(R.string.undoDone));
					}else{
						getApplication().showToast(getApplication().getRString(R.string.noUndo));
					}
					GameConstants.selectedInterface = GameConstants.PLAYFIELD;
				} else if(getApplication().getGc().area[7].contains(x,y)) {
					getApplication().getGc().buttonPad.selectButton(ButtonPad.PENCIL_IN);
					getApplication().getGc().buttonPad.push();
					GameConstants.selectedInterface = GameConstants.NUMBER_PAD_BUTTONS;
				} else if(getApplication().getGc().area[8].contains(x,y)) {
					getApplication().getGc().buttonPad.selectButton(ButtonPad.CLEAR);
					getApplication().getGc().buttonPad.push();
					getApplication().playfield.clearSelectedField();
					getApplication().playfield.clearHighlights();
					getApplication().numberPad.requestFullPaint();
					GameConstants.selectedInterface = GameConstants.NUMBER_PAD_BUTTONS;

				}
				// These tests are separate ifs rather than else-ifs, so a touch is also checked
				// against the field, the number pad and area[9] after any button above.
				if(getApplication().getGc().area[4].contains(x,y)) {
					// Pixel to cell: (x - xOffset) / blockWidth * divisor, then round(v - 0.5),
					// which equals floor(v); with an offset of 230, blockWidth 100 and divisor 1,
					// v is 2.3 and the cell is 2.
					fieldX = x-getApplication().playfield.xOffset;
					fieldX = fieldX / getApplication().playfield.blockWidth;
					fieldX = fieldX * getApplication().playfield.divisor;
					fieldY = y-getApplication().playfield.yOffset;
					fieldY = fieldY / getApplication().playfield.blockHeight;
					fieldY = fieldY * getApplication().playfield.divisor;
					getApplication().playfield.moveCursorAbsolute(Math.round(fieldX-0.5f),Math.round(fieldY-0.5f));
					GameConstants.selectedInterface = GameConstants.PLAYFIELD;
				}
				if(getApplication().getGc().area[6].contains(x,y)){
					// The number pad does its own hit-testing on the raw pixel coordinates.
					getApplication().numberPad.handleTouch(x,y);
				}
				if (getApplication().getGc().area[9].contains(x, y)) {
					// area[9] opens achievements in story mode, otherwise the leaderboard for
					// playfield.realDifficulty when unlocked.
					if(GameConstants.inStoryGameMode()){
						//Achievement button
						getApplication().showAchievements();
					} else {
						//Leaderboard button
						if(GameConstants.isLocked()){
							getApplication().showUnlockDialog();
						}else {
							getApplication().showLeaderboard(getApplication().playfield.realDifficulty);
						}
					}
					GameConstants.selectedInterface = GameConstants.PLAYFIELD;
				}
			} else if (GameConstants.gameStatus == GameConstants.IN_TUTORIAL ||
					GameConstants.gameStatus == GameConstants.IN_STORY_TUTORIAL) {
				// Tutorial
				if(getApplication().tutorial.isActionStep()) {
					// Action steps are handled by touching the field or the number pad directly
					if(getApplication().getGc().area[4].contains(x,y)) {
						// Same pixel-to-cell conversion as in the game branch.
						fieldX = x-getApplication().playfield.xOffset;
						fieldX = fieldX / getApplication().playfield.blockWidth;
						fieldX = fieldX * getApplication().playfield.divisor;
						fieldY = y-getApplication().playfield.yOffset;
						fieldY = fieldY / getApplication().playfield.blockHeight;
						fieldY = fieldY * getApplication().playfield.divisor;
						getApplication().playfield.moveCursorAbsolute(Math.round(fieldX-0.5f),Math.round(fieldY-0.5f));
						GameConstants.selectedInterface = GameConstants.PLAYFIELD;
					}
					if(getApplication().getGc().area[6].contains(x, y)) {
						getApplication().numberPad.handleTouch(x, y);
					}
				} else {
					// Skip to next step if this is not an active action step
					if (!getApplication().tutorial.next(getApplication())) {
						// Move on after the tutorial is complete
						if (GameConstants.gameStatus == GameConstants.IN_TUTORIAL) {
							getApplication().toLevelSelect();
						} else {
							getApplication().toStoryGameAfterRestore();
						}
					}
				}
			} else if (GameConstants.gameStatus == GameConstants.IN_STORY_AFTER_GAME) {
				getApplication().toStory();
			} else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
				// After game screen
				if(getApplication().getGc().area[10].contains(x,y)) {
					getApplication().toGenerate();
				} else if(getApplication().getGc().area[11].contains(x,y)) {
					getApplication().toLevelSelect();
				} else if(getApplication().getGc().area[12].contains(x,y)) {
					getApplication().showMoreGames();
					getApplication().getGc().buttonPad.selectButton(ButtonPad.MORE_GAMES);
					getApplication().getGc().buttonPad.push();
				}
				// area[9] is checked on its own, independent of the three buttons above.
				if(GameConstants.isLocked() && getApplication().getGc().area[9].contains(x,y)) {
					getApplication().showUnlockDialog();
				} else if(getApplication().getGc().area[9].contains(x,y)) {
					getApplication().showLeaderboard(getApplication().playfield.realDifficulty);
				}
			}
			// Reached by every finger-up not returned earlier, so those touches count as handled.
			return true;
		} else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE){
			Log.i("V-SUDOKU","TouchEvent - ACTION_CANCEL || ACTION_OUTSIDE");
			return true;
		}else{
			Log.i("V-SUDOKU","TouchEvent - Unknown Event");
			// Other actions, such as moves, are reported as not handled.
			return false;
		}
	}

	public void startGame() {
		// Starting a game only resets the game thread's timer.
		getGameThread().resetTime();
	}

	public boolean gameOver() {
		// Always false, so this view never reports the game as over.
		return false;
	}
}

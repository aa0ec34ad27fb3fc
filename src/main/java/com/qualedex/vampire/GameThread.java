/*
 * Renders every frame according to the game status, on top of an ad-enabled thread base that
 * supplies elapsed, lastPaintedStatus and lockCanvasAndDraw. drawPlayfield dispatches on the
 * status. Most screens paint their static parts into the shared buffer bitmap only when
 * needsFullPaint reports a status change or a pending requestFullPaint. They then copy that buffer
 * to the screen canvas and draw animated pieces, cursors and the title over it on each frame.
 * needsFullPaint only compares, so each branch must store lastPaintedStatus after repainting or
 * the buffer is rebuilt on every frame. performGameStatusSpecificAction advances the intro stars
 * and then hands off to lockCanvasAndDraw.
 */
package com.qualedex.vampire;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.qualedex.framework.Storage;
import com.qualedex.game.App;
import com.qualedex.game.BaseGraphicsConstants;
import com.qualedex.gameWithAds.BaseGameThreadWithAds;

class GameThread extends BaseGameThreadWithAds {
    public GameThread(App app, Storage storage, String appName, boolean checkUpdate) {
        super(app, storage, appName, checkUpdate);
    }

    /**
     * These getters narrow the base class's objects to this game's types; they throw
     * ClassCastException if the base holds objects of other types.
     */
    public GameView getGameView() {
        return (GameView)super.getGameView();
    }

    public Game getApp() {
        return (Game)super.getApp();
    }

    public GraphicsConstants getGc() {
        return (GraphicsConstants)super.getGc();
    }

    @Override public void init(App app, BaseGraphicsConstants gc) {
    	super.init(app, gc);
    }
    
	/**
	 * Centers text on the canvas in blue at the heading size, overwriting the shared
	 * basicTextPaint settings and basicTextFontMetrics. The baseline is (height - (ascent +
	 * descent)) / 2 because ascent is negative. With height 800, ascent -30 and descent 10, the
	 * baseline lands at 410, which puts the middle of the glyphs on the middle of the canvas.
	 */
	private void drawText(Canvas canvas, String text) {
		getGc().basicTextPaint.setColor (Color.BLUE);
		getGc().basicTextPaint.setTextSize(getGc().headingTextSize);
		getGc().basicTextFontMetrics = getGc().basicTextPaint.getFontMetrics();
		canvas.drawText(
		    	text,
		    	(canvas.getWidth() - getGc().basicTextPaint.measureText(text))/2,
		    	(canvas.getHeight() - (getGc().basicTextFontMetrics.ascent + getGc().basicTextFontMetrics.descent))/2,
		    	getGc().basicTextPaint);
	}
	
	/**
	 * Later bitmaps overlay earlier ones: the playfield is painted first, then the title, then the
	 * level-select layout.
	 */
	private void drawLevelSelectBackground(Canvas canvas) {
		canvas.drawBitmap(getGc().playfieldBackground, getGc().playfield.left, getGc().playfield.top, getGc().cPaint);
		canvas.drawBitmap(getGc().titleBackground, getGc().title.left, getGc().title.top, getGc().cPaint);

		getGc().levelSelectLayout.drawBackground(canvas, getApp());
	}
	
	/**
	 * The title is painted before the playfield here, the reverse of the level-select order.
	 */
	private void drawGameBackground(Canvas canvas) {
		canvas.drawBitmap(getGc().titleBackground, getGc().title.left, getGc().title.top, getGc().cPaint);
		canvas.drawBitmap(getGc().playfieldBackground, getGc().playfield.left, getGc().playfield.top, getGc().cPaint);
		getApp().playfield.drawBackground(canvas, getGc().area[4]);
		// After a story game only the board backdrop is shown; the number pad, score, time and
		// button pad are left out.
		if (GameConstants.gameStatus!=GameConstants.IN_STORY_AFTER_GAME) {
			getApp().numberPad.draw(canvas, true);
			
			//draw the score, the time and the buttonPad
			canvas.drawBitmap(getGc().scoreDisplayBitmap, getGc().area[9].left, getGc().area[9].top, getGc().cPaint);
			// The time box is omitted only on the after-game screen in portrait mode.
			if (GameConstants.gameStatus!=GameConstants.IN_AFTER_GAME || !getGc().portrait_mode) {
				canvas.drawBitmap(getGc().timeDisplayBitmap, getGc().area[5].left, getGc().area[5].top, getGc().cPaint);
			}
			getGc().buttonPad.drawBackground(canvas, getApp());
		}
	}
	
	/**
	 * True when getBrowserAvailable is false or the d-pad has been used; cursors appear only in
	 * those cases.
	 */
	private boolean shouldDrawCursor() {
		return (!getApp().getBrowserAvailable() || getApp().dPadUsed);
	}

	/**
	 * Created on first use in drawGame and reused for each later full paint.
	 */
	private Rect gfxRect;
	/**
	 * Scratch fields reused by needsFullPaint and the star loops; their values carry no meaning
	 * between calls.
	 */
	private boolean result;
    private int loopIndex;
    private int starIndex;
	
	/**
	 * Set this to force the next needsFullPaint call to return true once; that call clears it
	 * again.
	 */
	public boolean requestFullPaint						= false;
    
	/**
	 * A pending request wins and is consumed. Otherwise a repaint is needed only when status
	 * differs from lastPaintedStatus, so a last-painted IN_GAME and a current IN_AFTER_GAME give
	 * true. It never updates lastPaintedStatus itself.
	 */
	private boolean needsFullPaint(int status) {
    	result									= false;
    	if (requestFullPaint) {
			result									= true;
			requestFullPaint 						= false;
		}
    	if (!result) {
    		if (lastPaintedStatus == status) {
    			result								= false;
    		} else {
    			result								= true;
    		}
    	}
    	return result;
    }
    
	/**
	 * Shared by normal, story and tutorial play, and rebuilds the buffer only on a full paint. It
	 * reads the inherited elapsed field, not drawPlayfield's parameter of the same name.
	 */
	private void drawGame(Canvas canvas, int status) {
		getGc().update(elapsed);
		if (needsFullPaint(status)) {
	    	drawGameBackground(getGc().bufferCanvas);
	    	
			getGc().highscoreText.textPaint.setShader(getGc().textShaderGoldBrown[0]);
			// Passes -1 as the position, where the after-game screen passes lastHighscorePosition.
			getGc().highscoreText.draw(getGc().bufferCanvas, getApp().playfield.realDifficulty - 1, -1);
			
	    	if (GameConstants.inStoryGameMode()) {
		    	if (gfxRect==null) {
		    		gfxRect								= new Rect();
		    	}
		    	// The source rectangle spans the whole story graphic, so drawBitmap scales it into
		    	// area[9].
		    	gfxRect.set(0, 0, getGc().storyLayout.gfxBitmap.getWidth(), getGc().storyLayout.gfxBitmap.getHeight());
	    		getGc().bufferCanvas.drawBitmap(getGc().storyLayout.gfxBitmap, gfxRect, getGc().area[9], getGc().cPaint);
	    	} else if (GameConstants.isLocked()) {
	    		// Centers the cart bitmap in area[9]: with left 100, width 200 and a bitmap 80
	    		// wide, x is 100 + 60 = 160.
	    		getGc().bufferCanvas.drawBitmap(
	    				getGc().cartBitmap, 
	    				getGc().area[9].left + (getGc().area[9].width()-getGc().cartBitmap.getWidth()) / 2,
	    				getGc().area[9].top + (getGc().area[9].height()-getGc().cartBitmap.getHeight()) / 2,
	    				getGc().cPaint);
	    	}
	    	
			lastPaintedStatus 						= status;
			Log.i(GameConstants.LOG_NAME, "Game Buffer Canvas Cleared");
		}
		// Board and number pad changes go into the buffer, so they persist across frames without a
		// full repaint.
		getApp().playfield.drawUpdate(getGc().bufferCanvas);
		getApp().numberPad.draw(getGc().bufferCanvas, false);
		getApp().numberPad.update(getGc().bufferCanvas, elapsed);
		// Cursors are drawn on the screen canvas after the buffer copy, so they are redrawn on
		// each frame and never stick in the buffer.
		canvas.drawBitmap(getGc().bufferBitmap, 0, 0, getGc().cPaint);
		
		if (shouldDrawCursor()) {
			if (GameConstants.selectedInterface==GameConstants.PLAYFIELD) {
				getApp().playfield.drawCursor(canvas, false);
			} else if (GameConstants.selectedInterface==GameConstants.NUMBER_PAD) {
				getApp().numberPad.drawCursor(canvas);
			} else if (GameConstants.selectedInterface==GameConstants.BUTTON_PAD || GameConstants.selectedInterface==GameConstants.NUMBER_PAD_BUTTONS) {
				getGc().buttonPad.drawCursor(canvas);
			}
			
			// While a number pad mode is active the playfield cursor is also shown, with the same
			// true flag used when no other cursor applies.
			if (GameConstants.selectedInterface==GameConstants.NUMBER_PAD || GameConstants.selectedInterface==GameConstants.NUMBER_PAD_BUTTONS) {
				getApp().playfield.drawCursor(canvas, true);
			}
		} else {
			getApp().playfield.drawCursor(canvas, true);
		}
		
		getGc().buttonPad.update(canvas, getApp(), elapsed);
    
    	if (!GameConstants.inStoryGameMode()) {
    		// The running time is wall-clock milliseconds since gameStartTime; story play shows no
    		// time.
    		getGc().drawTime(canvas, System.currentTimeMillis()-getApp().gameStartTime, getApp());
	    }
    	getGc().titleText.draw(canvas);
	}
	
	/**
	 * Dispatches on the status passed in. Once a branch has done its full paint, lastPaintedStatus
	 * holds that status, so the next frame reuses the buffer.
	 */
	public void drawPlayfield(Canvas canvas, int status, long elapsed) {
		if (status==GameConstants.IN_GENERATION) {
			getGc().update(elapsed);
			if (needsFullPaint(status)) {
				drawGameBackground(getGc().bufferCanvas);
		    	getGc().generateInfoText.draw(getGc().bufferCanvas, getGc().area[9]);
		    	getGc().panelHandler.reset();
				// The white fill of area[4] blanks the board while generation runs, and it leaves
				// cPaint's color set to white.
				getGc().cPaint.setColor(Color.WHITE);
				getGc().bufferCanvas.drawRect(getGc().area[4], getGc().cPaint);
				lastPaintedStatus 						= status;
		    	Log.i(GameConstants.LOG_NAME, "Generation Buffer Canvas Cleared");
			}
	    	canvas.drawBitmap(getGc().bufferBitmap, 0, 0, getGc().cPaint);
			getGc().panelHandler.update(elapsed);
			getGc().panelHandler.draw(canvas);
			getGc().titleText.draw(canvas);
		} else if (status==GameConstants.IN_AFTER_GAME) {
			getGc().update(elapsed);
			if (!getApp().solvePushed && !getApp().helpModeUsed) {
				getGc().titleText.titleTextPaint
						.setShader(getGc().textShaderGold[getGc().currentShader]);
			}
			getGc().highscoreText.rainbowPaint
			        .setShader(getGc().rainbowTextShader[getGc().currentRainbowShaderCount]);
			
			if (needsFullPaint(status)) {
		    	drawGameBackground(getGc().bufferCanvas);
				getGc().bufferCanvas.drawBitmap(getGc().scoreDisplayBitmap, getGc().area[6].left, getGc().area[6].top, getGc().cPaint);
				getGc().highscoreText.draw(getGc().bufferCanvas, 
										   getApp().playfield.realDifficulty - 1,
										   getApp().lastHighscorePosition);
				// The time is drawn as -1 when solvePushed is set; otherwise it is the stop time
				// minus the start time.
				if (getApp().solvePushed) {
					getGc().drawTime(getGc().bufferCanvas, -1, getApp());
				} else {
					getGc().drawTime(getGc().bufferCanvas, (getApp().gameStopTime - getApp().gameStartTime), getApp());
				}
				if (GameConstants.isLocked()) {
					getGc().purchaseInfoText.draw(getGc().bufferCanvas, getGc().area[6]);
				}
				getGc().yellowHighlight.reset();
		    	// Stars are triggered only when solvePushed is false and a name was entered, while
		    	// bigStar starts regardless.
		    	if (!getApp().solvePushed && getApp().nameEntered) {
		    		getGc().triggerStars();
		    	}
		    	getGc().bigStar.start();
				lastPaintedStatus				= status;
		    	Log.i(GameConstants.LOG_NAME, "After-Game Buffer Canvas Cleared");
		    }
	    	canvas.drawBitmap(getGc().bufferBitmap, 0, 0, getGc().cPaint);
	    	getGc().yellowHighlight.draw(canvas, elapsed);
	    	// Every star is updated and drawn on each frame on the screen canvas, over the buffer.
	    	for (starIndex = 0; starIndex < GameConstants.MAX_STARS; starIndex++) {
	    		getGc().stars[starIndex].handleUpdates(elapsed);
	    		getGc().stars[starIndex].draw(canvas);
	    	}
	    	getGc().highscoreText.updateDraw(canvas, getApp().playfield.realDifficulty - 1, getApp().lastHighscorePosition);
		    // When locked, the cart bitmap takes area[9] and the big star is neither updated nor
		    // drawn.
		    if (GameConstants.isLocked()) {
		    	canvas.drawBitmap(
		    			getGc().cartBitmap, 
						getGc().area[9].left + (getGc().area[9].width()-getGc().cartBitmap.getWidth()) / 2,
						getGc().area[9].top + (getGc().area[9].height()-getGc().cartBitmap.getHeight()) / 2,
						getGc().cPaint);
		    } else {
		    	getGc().bigStar.handleUpdates(elapsed);
		    	getGc().bigStar.draw(canvas);
		    }
		    getGc().buttonPad.update(canvas, getApp(), elapsed);
			if (shouldDrawCursor()) {
		    	getGc().buttonPad.drawCursor(canvas);
			}
			getGc().titleText.draw(canvas);
		} else if (status==GameConstants.IN_STORY_AFTER_GAME) {
			getGc().update(elapsed);
			if (!getApp().solvePushed) {
				if (getApp().helpModeUsed) {
					getGc().titleText.titleTextPaint
							.setShader(getGc().textShaderGold[getGc().currentShader]);
				} else {
					getGc().titleText.titleTextPaint
							.setShader(getGc().textShaderGold[getGc().currentShader]);
				}
			}
			
			// The board is drawn into the buffer only on the full paint, so it stays frozen while
			// the stars animate over it.
			if (needsFullPaint(status)) {
		    	drawGameBackground(getGc().bufferCanvas);
				getGc().yellowHighlight.reset();
		    	if (!getApp().solvePushed) {
		    		getGc().triggerStars();
		    	}
		    	getGc().bigStar.start();
			    getGc().bigStar2.start();
				lastPaintedStatus				= status;
		    	Log.i(GameConstants.LOG_NAME, "Story-After-Game Buffer Canvas Cleared");
				getApp().playfield.drawUpdate(getGc().bufferCanvas);
		    }
	    	canvas.drawBitmap(getGc().bufferBitmap, 0, 0, getGc().cPaint);
	    	// The stars and both big stars animate on top on every frame, with no lock check on
	    	// this screen.
	    	for (starIndex = 0; starIndex < GameConstants.MAX_STARS; starIndex++) {
	    		getGc().stars[starIndex].handleUpdates(elapsed);
	    		getGc().stars[starIndex].draw(canvas);
	    	}
		    getGc().bigStar.handleUpdates(elapsed);
		    getGc().bigStar.draw(canvas);
		    getGc().bigStar2.handleUpdates(elapsed);
		    getGc().bigStar2.draw(canvas);

			getGc().titleText.draw(canvas);
		} else if (status==GameConstants.IN_TUTORIAL || status==GameConstants.IN_STORY_TUTORIAL) {
			drawGame(canvas, status);
			lastPaintedStatus 						= status;
			// highlight the element explained by the current tutorial step
			if (getApp().tutorial.getStep() == 2) {
				canvas.drawRect(getGc().area[6], getGc().highlightBorderPaint);
			} else if (getApp().tutorial.getStep()==4) {
				// Setting selectedButton changes the button pad's selection for later frames too,
				// not just for this highlight.
				getGc().buttonPad.selectedButton 	= ButtonPad.PENCIL_IN;
				getGc().buttonPad.drawCursor(canvas);
			} else if (getApp().tutorial.getStep()==5) {
				canvas.drawRect(getGc().leftButtonPad, getGc().highlightBorderPaint);
			} else if (getApp().tutorial.getStep()==6) {
				getGc().buttonPad.selectedButton 	= ButtonPad.HELP;
				getGc().buttonPad.drawCursor(canvas);
			}
			// The message board is shown only on steps that are not action steps.
			if (!getApp().tutorial.isActionStep()) {
				getGc().noticeMessageBoard.drawBackground(canvas, getGc());
			 	getGc().noticeMessageBoard.draw(canvas, getGc(), MessageBoard.MESSAGE_BOARD_COLOR_BLUE);
			}
		} else if (status==GameConstants.IN_STORY_GAME || status==GameConstants.IN_GAME) {
			// lastPaintedStatus is stored on every frame here, though drawGame already does so on
			// a full paint.
			drawGame(canvas, status);
			lastPaintedStatus 						= status;
		} else if (status==GameConstants.IN_LEVEL_SELECT) {
			getGc().update(elapsed);
			// The title gets the rainbow shader only while playfield.isValid is true.
			if (getApp().playfield.isValid) {
				getGc().titleText.titleTextPaint
						.setShader(getGc().rainbowTextShader[getGc().currentRainbowShaderCount]);
			}
			if (needsFullPaint(status)) {
				drawLevelSelectBackground(getGc().bufferCanvas);
				lastPaintedStatus 					= status;
		    	Log.i(GameConstants.LOG_NAME, "LevelSelect Buffer Canvas Cleared");
			}
			canvas.drawBitmap(getGc().bufferBitmap, 0, 0, getGc().cPaint);
			getGc().levelSelectLayout.draw(canvas, getGc(), getApp());
			if (shouldDrawCursor()) {
				getGc().levelSelectLayout.drawCursor(canvas, getGc());
			}
			getGc().titleText.draw(canvas);	
		} else if (status==GameConstants.IN_STORY) {
			getGc().update(elapsed);
			if (needsFullPaint(status)) {
				getGc().storyLayout.drawBackground(getGc().bufferCanvas, getGc());
				lastPaintedStatus 					= status;
		    	Log.i(GameConstants.LOG_NAME, "Story Buffer Canvas Cleared");
			}
			canvas.drawBitmap(getGc().bufferBitmap, 0, 0, getGc().cPaint);
			// The story text color follows the current story step.
			getGc().storyLayout.draw(canvas, elapsed, getGc(), getGc().storyLayout.getStoryColor(getApp().story.getStep()));
		} else if (status==GameConstants.IN_INTRO) {
			// intro screen
			getGc().update(elapsed);
			if (needsFullPaint(status)) {
				getGc().introLayout.drawBackground(getGc().bufferCanvas, getGc());
				lastPaintedStatus 					= status;
				Log.i(GameConstants.LOG_NAME, "Intro Buffer Canvas Cleared");
			}
			canvas.drawBitmap(getGc().bufferBitmap, 0, 0, getGc().cPaint);
			getGc().introLayout.draw(canvas, elapsed, getGc());
			if (shouldDrawCursor()) {
				getGc().introLayout.drawCursor(canvas, getGc());
			}
		} else if (GameConstants.gameStatus==GameConstants.IN_INTERSTITIAL) {
			// This test reads the global gameStatus, not the status parameter; either way the
			// whole canvas is blackened and the status recorded.
			getGc().blacken(canvas, canvas.getWidth(), canvas.getHeight(), 0, 0);
			lastPaintedStatus 						= status;
		} else {
			getGc().blacken(canvas, canvas.getWidth(), canvas.getHeight(), 0, 0);
			lastPaintedStatus 						= status;
		}
	}

	public void performGameStatusSpecificAction(int status) {
		// keep the intro stars moving
		if (status == GameConstants.IN_INTRO) {
			// Intro stars advance here, before the frame is drawn; null entries are skipped.
			for (loopIndex = 0; loopIndex<GameConstants.MAX_STARS; loopIndex++) {
				if (getGc().stars[loopIndex]!=null) {
					getGc().stars[loopIndex].handleUpdates(elapsed);
				}
			}
		}
		
		// Drawing runs for every status, after the status-specific step.
		lockCanvasAndDraw(status);
	}

	public void performStatusIndependentAction() {	
	}
}

/*
 * Loads, scales and lays out the title-screen button bitmaps and their rectangles, draws them, and
 * moves a selection cursor among six buttons. generateScaledBitmaps has to run before any drawing,
 * because it fills every bitmap and every Rect, choosing a portrait or landscape layout from
 * g.portrait_mode. releaseScaledBitmaps recycles the bitmaps but keeps the Rects. The cursor is a
 * slot number 0..5 in cursorPos that moveCursor changes. getCursorPos and drawCursor turn that
 * slot into a button by orientation, so one slot names different buttons in portrait and
 * landscape. The no-ads button is drawn only while GameConstants.isLocked() is true, and the
 * cursor is kept off it otherwise.
 */
package com.qualedex.vampire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class IntroLayout {
	/**
	 * Selection slot, 0..5, whose button depends on orientation (see getCursorPos); slot 0 is the
	 * story button in both layouts.
	 */
	private int cursorPos = 0;
	
	Bitmap backgroundBitmap;
	Bitmap buttonStoryBitmap;
	Bitmap buttonTrainingBitmap;
	Bitmap buttonCloudBitmap;
	Bitmap buttonOptionsBitmap;
	Bitmap buttonNoAdsBitmap;
	Bitmap soundOnBitmap;
	Bitmap soundOffBitmap;
	public Rect buttonStory;
	public Rect buttonTraining;
	public Rect buttonCloud;
	public Rect buttonOptions;
	public Rect buttonNoAds;
	public Rect buttonSound;
	
	/**
	 * Button ids returned by getCursorPos; drawCursor also compares the raw slot against these
	 * same numbers.
	 */
	public static final int BUTTON_STORY = 0;
	public static final int BUTTON_TRAINING = 1;
	public static final int BUTTON_SOUND = 2;
	public static final int BUTTON_OPTIONS = 3;
	public static final int BUTTON_CLOUD = 4;
	public static final int BUTTON_NO_ADS = 5;

	/**
	 * Passed to the canvas by draw() for the sound icon; created by createPaints.
	 */
	public Paint paint;

	IntroLayout() {
	}
	
	/**
	 * Black at alpha 150 of 255, with filtered bitmap sampling and no antialiasing or dithering.
	 */
	public void createPaints() {
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setDither(false);
		paint.setFilterBitmap(true);

		paint.setStyle(Paint.Style.FILL);

		paint.setColor(Color.BLACK);
		paint.setAlpha(150);
	}
	
	/**
	 * Every button is one third of the game width wide and keeps its source aspect ratio; e.g.
	 * gameWidth 900 and a 300x150 source give 300x150. With margin m = round(W/9) = 100, the left
	 * column spans 100..400 and the right 500..800, leaving 100 on the right. The story row starts
	 * at half the height, the options row one margin below it, and the sound icon sits one margin
	 * above the bottom edge.
	 */
	private void generateBitmapsPortrait(Context context, GraphicsConstants g) {
		Bitmap temp;
		
			temp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.button_options, g.bitmapOptions);
			buttonOptionsBitmap = Bitmap.createScaledBitmap(temp, Math.round( g.gameWidth / 3f ),
					Math.round( g.gameWidth / 3f * temp.getHeight() / temp.getWidth()), true);
			// createScaledBitmap can hand back the source itself when no resize is needed, so the
			// source is recycled only when a new bitmap was made; otherwise the stored bitmap
			// would be freed.
			if (temp != buttonOptionsBitmap) {
				temp.recycle();
			}
			g.plusPercent();

			temp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.button_story, g.bitmapOptions);
			buttonStoryBitmap = Bitmap.createScaledBitmap(temp, Math.round( g.gameWidth / 3f ),
					Math.round( g.gameWidth / 3f * temp.getHeight() / temp.getWidth()), true);
			if (temp != buttonStoryBitmap) {
				temp.recycle();
			}
			g.plusPercent();

			temp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.button_training, g.bitmapOptions);
			buttonTrainingBitmap = Bitmap.createScaledBitmap(temp, Math.round( g.gameWidth / 3f ),
					Math.round( g.gameWidth / 3f * temp.getHeight() / temp.getWidth()), true);
			if (temp != buttonTrainingBitmap) {
				temp.recycle();
			}
			g.plusPercent();

			temp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.button_cloud, g.bitmapOptions);
			buttonCloudBitmap = Bitmap.createScaledBitmap(temp, Math.round( g.gameWidth / 3f ),
					Math.round( g.gameWidth / 3f * temp.getHeight() / temp.getWidth()), true);
			if (temp != buttonCloudBitmap) {
				temp.recycle();
			}
			g.plusPercent();

			temp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.button_no_ads, g.bitmapOptions);
			buttonNoAdsBitmap = Bitmap.createScaledBitmap(temp, Math.round( g.gameWidth / 3f ),
					Math.round( g.gameWidth / 3f * temp.getHeight() / temp.getWidth()), true);
			if (temp != buttonNoAdsBitmap) {
				temp.recycle();
			}
			g.plusPercent();
			
            temp = BitmapFactory.decodeResource(context.getResources(),
            		R.drawable.sound_on, g.bitmapOptions );
    		// Sound icons are squares as tall as the story button, so buttonStoryBitmap must
    		// already be scaled here.
    		soundOnBitmap = Bitmap.createScaledBitmap(temp, buttonStoryBitmap.getHeight(), buttonStoryBitmap.getHeight(), true);
    		if( temp != soundOnBitmap ) {
    			temp.recycle();
    		}
    		g.plusPercent();

            temp = BitmapFactory.decodeResource(context.getResources(),
            		R.drawable.sound_off, g.bitmapOptions );
    		soundOffBitmap = Bitmap.createScaledBitmap(temp, buttonStoryBitmap.getHeight(), buttonStoryBitmap.getHeight(), true);
    		if( temp != soundOffBitmap ) {
    			temp.recycle();
    		}
    		g.plusPercent();
        	
	    	// fill buttons
	    	buttonStory = new Rect(Math.round( g.gameWidth / 9f ),
	    			g.gameHeight/2,
	    			Math.round( g.gameWidth / 9f ) + buttonStoryBitmap.getWidth(),
	    			g.gameHeight/2 + buttonStoryBitmap.getHeight());
	    	// Right column starts at 2m + w, one margin after the story button; with W=900 that is
	    	// 200 + 300 = 500.
	    	buttonTraining = new Rect(Math.round( g.gameWidth / 9f ) * 2 + buttonStoryBitmap.getWidth(),
	    			buttonStory.top,
	    			Math.round( g.gameWidth / 9f ) * 2 + buttonStoryBitmap.getWidth() * 2,
	    			buttonStory.bottom);
	    	// The second row starts one margin below the story row and reuses story's left and
	    	// right, since all buttons share one width.
	    	buttonOptions = new Rect(buttonStory.left,
			        	g.gameHeight/2 + buttonStoryBitmap.getHeight() + Math.round( g.gameWidth / 9f ),
			        	buttonStory.right,
			        	g.gameHeight/2 + buttonStoryBitmap.getHeight() + Math.round( g.gameWidth / 9f ) + buttonOptionsBitmap.getHeight());
	    	// Cloud takes the training column's x range and the options row's y range.
	    	buttonCloud = new Rect(buttonTraining.left,
	    			buttonOptions.top,
	    			buttonTraining.right,
	    			buttonOptions.bottom);
	    	// Bottom-left icon: left at m, width of the sound icon, bottom one margin above the
	    	// screen's bottom edge.
	    	buttonSound = new Rect(buttonStory.left,
					g.gameHeight - Math.round( g.gameWidth / 9f) - soundOnBitmap.getHeight(),
					Math.round( g.gameWidth / 9f ) + soundOnBitmap.getWidth(),
					g.gameHeight - Math.round( g.gameWidth / 9f));
	    
	    	// No-ads sits in the right column with its bottom edge level with the sound icon's
	    	// bottom.
	    	buttonNoAds = new Rect(buttonTraining.left,
	    			buttonSound.bottom - buttonNoAdsBitmap.getHeight(),
	    			buttonTraining.right,
	    			buttonSound.bottom);
	}

	/**
	 * Buttons are one sixth of the width here, in three columns with margin m = round(W/8); W=1200
	 * gives columns 150..350, 500..700 and 850..1050. Story is in the left column, centred
	 * vertically in the bottom third of the screen.
	 */
	private void generateBitmapsLandscape(Context context, GraphicsConstants g) {
		Bitmap temp;

			temp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.button_options, g.bitmapOptions);
			buttonOptionsBitmap = Bitmap.createScaledBitmap(temp, Math.round( g.gameWidth / 6f ),
					Math.round( g.gameWidth / 6f * temp.getHeight() / temp.getWidth()), true);
			if (temp != buttonOptionsBitmap) {
				temp.recycle();
			}
			g.plusPercent();

			temp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.button_story, g.bitmapOptions);
			buttonStoryBitmap = Bitmap.createScaledBitmap(temp, Math.round( g.gameWidth / 6f ),
					Math.round( g.gameWidth / 6f * temp.getHeight() / temp.getWidth()), true);
			if (temp != buttonStoryBitmap) {
				temp.recycle();
			}
			g.plusPercent();

			temp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.button_training, g.bitmapOptions);
			buttonTrainingBitmap = Bitmap.createScaledBitmap(temp, Math.round( g.gameWidth / 6f ),
					Math.round( g.gameWidth / 6f * temp.getHeight() / temp.getWidth()), true);
			if (temp != buttonTrainingBitmap) {
				temp.recycle();
			}
			g.plusPercent();

			temp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.button_cloud, g.bitmapOptions);
			buttonCloudBitmap = Bitmap.createScaledBitmap(temp, Math.round( g.gameWidth / 6f ),
					Math.round( g.gameWidth / 6f * temp.getHeight() / temp.getWidth()), true);
			if (temp != buttonCloudBitmap) {
				temp.recycle();
			}
			g.plusPercent();

			temp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.button_no_ads, g.bitmapOptions);
			buttonNoAdsBitmap = Bitmap.createScaledBitmap(temp, Math.round( g.gameWidth / 6f ),
					Math.round( g.gameWidth / 6f * temp.getHeight() / temp.getWidth()), true);
			if (temp != buttonNoAdsBitmap) {
				temp.recycle();
			}
			g.plusPercent();
			
            temp = BitmapFactory.decodeResource(context.getResources(),
            		R.drawable.sound_on, g.bitmapOptions );
    		// Sound icons are half the story height; soundOff then copies soundOn's size, so the
    		// two always match.
    		soundOnBitmap = Bitmap.createScaledBitmap(temp, buttonStoryBitmap.getHeight() / 2, buttonStoryBitmap.getHeight() / 2, true);
    		if( temp != soundOnBitmap ) {
    			temp.recycle();
    		}
    		g.plusPercent();

            temp = BitmapFactory.decodeResource(context.getResources(),
            		R.drawable.sound_off, g.bitmapOptions );
    		soundOffBitmap = Bitmap.createScaledBitmap(temp, soundOnBitmap.getHeight(), soundOnBitmap.getHeight(), true);
    		if( temp != soundOffBitmap ) {
    			temp.recycle();
    		}
    		g.plusPercent();
        	
	    	// fill buttons
	    	buttonStory = new Rect(Math.round( g.gameWidth / 8f ),
	    			Math.round( g.gameHeight / 3f * 2 + ( g.gameHeight / 3f - buttonStoryBitmap.getHeight() ) / 2 ),
	    			Math.round( g.gameWidth / 8f ) + buttonStoryBitmap.getWidth(),
	    			Math.round( g.gameHeight / 3f * 2 + ( g.gameHeight / 3f - buttonStoryBitmap.getHeight() ) / 2 ) + buttonStoryBitmap.getHeight());
	    	// Training goes in the right column at 3m + 2w. The story row is centred in the bottom
	    	// third: for H=720 and button height 100, top = 480 + (240 - 100)/2 = 550 and bottom
	    	// 650.
	    	buttonTraining = new Rect(Math.round( g.gameWidth / 8f ) * 3 + buttonStoryBitmap.getWidth() * 2,
	    			buttonStory.top,
	    			Math.round( g.gameWidth / 8f ) * 3 + buttonStoryBitmap.getWidth() * 3,
	    			buttonStory.bottom);
	    	// Mirrors the story row about the horizontal centre line: top = 720 - 650 = 70 and
	    	// bottom 170, which centres it in the top third.
	    	buttonCloud = new Rect(buttonStory.left,
	    			g.gameHeight - buttonStory.bottom,
	    			buttonStory.right,
	    			g.gameHeight - buttonStory.top);
	    	// No-ads takes the middle column of the top row; the middle column of the bottom row
	    	// holds no button.
	    	buttonNoAds = new Rect(Math.round( g.gameWidth / 8f ) * 2 + buttonStoryBitmap.getWidth(),
			        	buttonCloud.top,
			        	Math.round( g.gameWidth / 8f ) * 2 + buttonStoryBitmap.getWidth() * 2,
			        	buttonCloud.bottom);
	    	// Options fills the right column of the top row, above training.
	    	buttonOptions = new Rect(buttonTraining.left,
					buttonCloud.top,
					buttonTraining.right,
					buttonCloud.bottom);
	    	// With icon side s, the rect is (s, H-2s, 2s, H-s), so it sits one icon size in from
	    	// the left and bottom edges.
	    	buttonSound = new Rect(soundOnBitmap.getWidth(),
					g.gameHeight - soundOnBitmap.getHeight() * 2,
					soundOnBitmap.getWidth() * 2,
					g.gameHeight - soundOnBitmap.getHeight());
    	
	}
	
	/**
	 * The title bitmap is stretched to the full game size whatever its aspect, then the
	 * orientation-specific buttons follow. There is one g.plusPercent() call per bitmap, eight in
	 * all.
	 */
	public void generateScaledBitmaps(Context context, GraphicsConstants g) {
		Bitmap temp;		
		
			temp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.title, g.bitmapOptions);
			temp.getWidth();
			temp.getHeight();
			backgroundBitmap = Bitmap.createScaledBitmap(temp, g.gameWidth,
					g.gameHeight, true);
			if (temp != backgroundBitmap) {
				temp.recycle();
			}
			g.plusPercent();

		// Rects reflect the orientation at the time of this call, so an orientation change needs
		// this method run again.
		if (g.portrait_mode) {
			generateBitmapsPortrait(context, g);
			
		} else {
			generateBitmapsLandscape(context, g);
			
		}
	}
	
	/**
	 * The null checks let this run repeatedly or before generation. The Rects are left as they
	 * are, so bitmaps must be regenerated before the next draw.
	 */
	public void releaseScaledBitmaps() {
		if (backgroundBitmap != null)
			backgroundBitmap.recycle();
		backgroundBitmap = null;
		if (buttonStoryBitmap != null)
			buttonStoryBitmap.recycle();
		buttonStoryBitmap = null;
		if (buttonTrainingBitmap != null)
			buttonTrainingBitmap.recycle();
		buttonTrainingBitmap = null;
		if (buttonOptionsBitmap != null)
			buttonOptionsBitmap.recycle();
		buttonOptionsBitmap = null;
		if (buttonCloudBitmap != null)
			buttonCloudBitmap.recycle();
		buttonCloudBitmap = null;
		if (buttonNoAdsBitmap != null)
			buttonNoAdsBitmap.recycle();
		buttonNoAdsBitmap = null;
		if (soundOnBitmap != null) {
			soundOnBitmap.recycle();
		}
		soundOnBitmap = null;
		if (soundOffBitmap != null) {
			soundOffBitmap.recycle();
		}
		soundOffBitmap = null;
	}
	
	/**
	 * Draws only the sound toggle, picking the icon by GameConstants.playSFX; drawBackground does
	 * not draw it.
	 */
	public void draw(Canvas canvas, long time, GraphicsConstants g) {
		if (GameConstants.playSFX) {
			canvas.drawBitmap(soundOnBitmap, buttonSound.left, buttonSound.top,
					paint);
		} else {
			canvas.drawBitmap(soundOffBitmap, buttonSound.left, buttonSound.top,
					paint);
		}
	}
	
	/**
	 * The background goes first so the button bitmaps land on top of it.
	 */
	public void drawBackground(Canvas canvas, GraphicsConstants g) {
		canvas.drawBitmap( backgroundBitmap, 0 , 0, g.cPaint );
		canvas.drawBitmap( buttonOptionsBitmap, buttonOptions.left, buttonOptions.top, g.cPaint );
		canvas.drawBitmap( buttonStoryBitmap, buttonStory.left, buttonStory.top, g.cPaint );
		canvas.drawBitmap( buttonTrainingBitmap, buttonTraining.left, buttonTraining.top, g.cPaint );
		canvas.drawBitmap( buttonCloudBitmap, buttonCloud.left, buttonCloud.top, g.cPaint );
		// No-ads appears only while locked; adjustCursor keeps the cursor from resting on it
		// otherwise.
		if (GameConstants.isLocked()) {
			canvas.drawBitmap(buttonNoAdsBitmap, buttonNoAds.left,
					buttonNoAds.top, g.cPaint);
		}
	}
	
	/**
	 * In portrait, slots 0-2 are the left column top to bottom (story, options, sound) and 3-5 the
	 * right (training, cloud, no-ads). dy steps within a column with wrap-around, and dx jumps to
	 * the same row of the other column.
	 */
	public boolean moveCursor( int dx, int dy, GraphicsConstants g ) {
		if (g.portrait_mode) {
			if (dy != 0) {
				// Only -1 counts as up; any other nonzero dy moves down.
				if (dy == -1) {
					if (cursorPos == 0) {
						cursorPos = 2;
					} else if (cursorPos == 3) {
						// The right column's bottom is slot 5 when no-ads is shown and slot 4
						// otherwise; e.g. going up from 3 while unlocked lands on cloud.
						if (GameConstants.isLocked()) {
							cursorPos = 5;
						} else {
							cursorPos = 4;
						}
					} else {
						cursorPos--;
					}
				} else {
					// Going down wraps 2 to 0, and wraps 5, or 4 when no-ads is hidden, back to 3.
					if (cursorPos == 2) {
						cursorPos = 0;
					} else if (cursorPos == 5
							|| (cursorPos == 4 && !GameConstants.isLocked())) {
						cursorPos = 3;
					} else {
						cursorPos++;
					}
				}
				return true;
			} else if (dx != 0) {
				// The sign of dx is ignored. Sound (2) moves across to no-ads only when locked and
				// otherwise stays put.
				if (cursorPos == 0) {
					cursorPos = 3;
				} else if (cursorPos == 1) {
					cursorPos = 4;
				} else if (cursorPos == 2 && GameConstants.isLocked()) {
					cursorPos = 5;
				} else if (cursorPos == 3) {
					cursorPos = 0;
				} else if (cursorPos == 4) {
					cursorPos = 1;
				} else if (cursorPos == 5) {
					cursorPos = 2;
				}
				return true;
			}
		} else {
			// Landscape slots 0..2 are story, training and sound, and 3..5 are cloud, no-ads and
			// options. dy swaps story with cloud (0 and 3) and training with options (1 and 5);
			// sound and no-ads have no vertical move.
			if (dy != 0) {
				if (cursorPos == 0) {
					cursorPos = 3;
				} else if (cursorPos == 1) {
					cursorPos = 5;
				} else if (cursorPos == 3) {
					cursorPos = 0;
				} else if (cursorPos == 5) {
					cursorPos = 1;
				}
				return true;
			} else if (dx != 0) {
				// Bottom-row slots add dx and wrap within 0..2: 2 + 1 = 3 wraps to 0, and 0 - 1
				// wraps to 2.
				if (cursorPos <= 2) {
					cursorPos += dx;
					if (cursorPos < 0) {
						cursorPos = 2;
					} else if (cursorPos > 2) {
						cursorPos = 0;
					}
				} else {
					// Top-row slots wrap within 3..5 while locked. When unlocked, the toggle below
					// swaps 3 and 5 so that no-ads (4) is skipped.
					if (GameConstants.isLocked()) {
						cursorPos += dx;
						if (cursorPos < 3) {
							cursorPos = 5;
						} else if (cursorPos > 5) {
							cursorPos = 3;
						}
					} else {
						if (cursorPos == 3) cursorPos = 5;
						else if (cursorPos == 5) cursorPos = 3;
					}
				}
				return true;
			}
		}
		// Every path returns true, including dx == dy == 0, which leaves the slot unchanged.
		return true;
	}
	
	/**
	 * Outlines the Rect for the current slot with the same slot-to-button mapping as getCursorPos;
	 * e.g. portrait slot 1 outlines options and slot 3 training. adjustCursor runs first so a
	 * hidden no-ads button is never outlined.
	 */
	public void drawCursor( Canvas canvas, GraphicsConstants g ) {
		adjustCursor(g);
		if (g.portrait_mode) {
			if (cursorPos == BUTTON_STORY) {
				canvas.drawRect(buttonStory, g.highlightBorderPaint);
			} else if (cursorPos == BUTTON_TRAINING) {
				canvas.drawRect(buttonOptions, g.highlightBorderPaint);
			} else if (cursorPos == BUTTON_SOUND) {
				canvas.drawRect(buttonSound, g.highlightBorderPaint);
			} else if (cursorPos == BUTTON_OPTIONS) {
				canvas.drawRect(buttonTraining, g.highlightBorderPaint);
			} else if (cursorPos == BUTTON_CLOUD) {
				canvas.drawRect(buttonCloud, g.highlightBorderPaint);
			} else if (cursorPos == BUTTON_NO_ADS) {
				canvas.drawRect(buttonNoAds, g.highlightBorderPaint);
			}
		} else {
			if (cursorPos == BUTTON_STORY) {
				canvas.drawRect(buttonStory, g.highlightBorderPaint);
			} else if (cursorPos == BUTTON_TRAINING) {
				canvas.drawRect(buttonTraining, g.highlightBorderPaint);
			} else if (cursorPos == BUTTON_SOUND) {
				canvas.drawRect(buttonSound, g.highlightBorderPaint);
			} else if (cursorPos == BUTTON_OPTIONS) {
				canvas.drawRect(buttonCloud, g.highlightBorderPaint);
			} else if (cursorPos == BUTTON_CLOUD) {
				canvas.drawRect(buttonNoAds, g.highlightBorderPaint);
			} else if (cursorPos == BUTTON_NO_ADS) {
				canvas.drawRect(buttonOptions, g.highlightBorderPaint);
			}
		}
	}
	
	/**
	 * When the slot maps to no-ads (slot 5 in portrait, slot 4 in landscape) while unlocked, the
	 * cursor returns to slot 0, the story button.
	 */
	private void adjustCursor(GraphicsConstants g) {
		if (getCursorPos(g.portrait_mode) == BUTTON_NO_ADS
				&& !GameConstants.isLocked()) {
			cursorPos = 0;
		}
	}
	
	/**
	 * Translates the slot into a BUTTON_ id for the given orientation. Values outside 0..5 fall
	 * back to options, and landscape slot 5 reaches options through the final else.
	 */
	public int getCursorPos(boolean portrait) {
		int c = 0;
		if (portrait) {
			if (cursorPos == 0) {
				c = BUTTON_STORY;
			} else if (cursorPos == 1) {
				c = BUTTON_OPTIONS;
			} else if (cursorPos == 2) {
				c = BUTTON_SOUND;
			} else if (cursorPos == 3) {
				c = BUTTON_TRAINING;
			} else if (cursorPos == 4) {
				c = BUTTON_CLOUD;
			} else if (cursorPos == 5) {
				c = BUTTON_NO_ADS;
			} else {
				c = BUTTON_OPTIONS;
			}
		} else {
			if (cursorPos == 0) {
				c = BUTTON_STORY;
			} else if (cursorPos == 1) {
				c = BUTTON_TRAINING;
			} else if (cursorPos == 2) {
				c = BUTTON_SOUND;
			} else if (cursorPos == 3) {
				c = BUTTON_CLOUD;
			} else if (cursorPos == 4) {
				c = BUTTON_NO_ADS;
			} else {
				c = BUTTON_OPTIONS;
			}
		}
		return c;
	}

}

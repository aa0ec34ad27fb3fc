/*
 * Lays out a story screen: an open-book background stretched to the full game area, a message
 * board, and one story picture, chosen by step number and fitted inside a square area.
 * generateScaledBitmaps must run before any picture can load, because it stores the Context and
 * GraphicsConstants and sizes that square. A getStoryBitmap call made earlier only records its
 * step in stepToLoad, and generateScaledBitmaps loads that step at its end. draw paints the board
 * and then the picture, while drawBackground paints the book on its own.
 */
package com.qualedex.vampire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class StoryLayout {
	
	/**
	 * Both stay null until generateScaledBitmaps stores them; getStoryBitmap checks each one and
	 * defers loading while either is null.
	 */
	private Context		context;
	private GraphicsConstants gc;
	public MessageBoard	messageBoard;
	public Paint		paint;
	Bitmap				backgroundBitmap;
	/**
	 * Side lengths of the picture area; after generateScaledBitmaps both hold the same value, so
	 * the area is square.
	 */
	private int gfxWidth, gfxHeight;
	/**
	 * Size of the current gfxBitmap after fitting it into the square with its aspect ratio kept;
	 * draw uses them to centre it.
	 */
	private int picWidth, picHeight;
	private Rect gfxRect;
	Bitmap gfxBitmap;
	Bitmap tempBitmap;
	/**
	 * -1 means no step; previousStep is the step whose picture is in gfxBitmap, and stepToLoad is
	 * the last step recorded for generateScaledBitmaps to load.
	 */
	private int previousStep;
	private int stepToLoad;

	StoryLayout() {
		createPaints();
		messageBoard = new MessageBoard(10, 50 * 0.01f, MessageBoard.MESSAGE_BOARD_BOOK);
		// An alpha of 180 out of 255 makes the board text partly transparent.
		messageBoard.messageTextPaint.setAlpha(180);
		gfxRect = new Rect();
		previousStep = -1;
		stepToLoad = -1;
	}
	
	public void createPaints() {
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setDither(false);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		// An alpha of 150 out of 255 gives a translucent black fill.
		paint.setAlpha(150);
	}

	public void generateScaledBitmaps(Context contxt, GraphicsConstants gConstants) {
		context = contxt;
		gc = gConstants;
		// Decodes with the shared bitmap options, then stretches to exactly gameWidth by
		// gameHeight without keeping the aspect ratio.
		Bitmap scaleTemp = BitmapFactory.decodeResource(context.getResources(), R.drawable.open_book, gc.bitmapOptions);
		backgroundBitmap = Bitmap.createScaledBitmap(scaleTemp, gc.gameWidth, gc.gameHeight, true);
		// createScaledBitmap can return its source when no scaling is needed, so the source is
		// recycled only when a new bitmap was made.
		if (scaleTemp != backgroundBitmap)
			scaleTemp.recycle();
		gc.plusPercent();
		messageBoard.generateScaledImages(gc.gameWidth, gc.gameHeight, context, gc);
		// Portrait takes 80% of the width and 40% of the height; landscape swaps the two shares.
		if (gc.portrait_mode) {
			gfxWidth = Math.round(gc.gameWidth * 0.8f);
			gfxHeight = Math.round(gc.gameHeight * 0.4f);
			// The smaller side is used for both, which makes the area square.
			if (gfxHeight < gfxWidth)
				gfxWidth = gfxHeight;
			else
				gfxHeight = gfxWidth;
			// The square is centred horizontally and sits 2.5% of the height below the top; for
			// 480x800, 384 and 320 give a 320 square at (80,20)-(400,340).
			gfxRect = new Rect((gc.gameWidth - gfxWidth) / 2, Math.round(gc.gameHeight * 0.025f), (gc.gameWidth - gfxWidth) / 2 + gfxWidth, Math.round(gc.gameHeight * 0.025f) + gfxHeight);
		}
		else {
			gfxWidth = Math.round(gc.gameWidth * 0.4f);
			gfxHeight = Math.round(gc.gameHeight * 0.8f);
			if (gfxHeight < gfxWidth)
				gfxWidth = gfxHeight;
			else
				gfxHeight = gfxWidth;
			// The square starts at 55% of the width and is centred vertically; for 800x480, 320
			// and 384 give a 320 square at (440,80)-(760,400).
			gfxRect = new Rect(Math.round(gc.gameWidth * 0.55f), (gc.gameHeight - gfxHeight) / 2, Math.round(gc.gameWidth * 0.55f) + gfxWidth, (gc.gameHeight - gfxHeight) / 2 + gfxHeight);
		}
		// Loads a step that was requested before the Context and the area size existed.
		if (stepToLoad != -1)
			getStoryBitmap(stepToLoad);
		gc.plusPercent();
	}
	
	public void getStoryBitmap(int step) {
		// Decodes only when the step differs from the one shown or no picture exists yet;
		// otherwise the final else just records the step in stepToLoad.
		if (step != previousStep || gfxBitmap == null) {
			// Before generateScaledBitmaps has run there is no Context, so the step is kept for
			// that method to load later.
			if (context == null) {
				stepToLoad = step;
				return;
			}
			// The chain below tests its thresholds from high to low, so a step gets the drawable
			// of the largest threshold not above it; steps 80 and 81 both get story80, and any
			// negative step reaches the final else.
			if (gc == null) {
				stepToLoad = step;
				return;
			}
			else if (step >= 82)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story82, gc.bitmapOptions);
			else if (step >= 80)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story80, gc.bitmapOptions);
			else if (step >= 79)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story79, gc.bitmapOptions);
			else if (step >= 78)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story78, gc.bitmapOptions);
			else if (step >= 75)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story75, gc.bitmapOptions);
			else if (step >= 74)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story74, gc.bitmapOptions);
			else if (step >= 73)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story73, gc.bitmapOptions);
			else if (step >= 72)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story72, gc.bitmapOptions);
			else if (step >= 70)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story70, gc.bitmapOptions);
			else if (step >= 68)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story68, gc.bitmapOptions);
			else if (step >= 66)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story66, gc.bitmapOptions);
			else if (step >= 64)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story64, gc.bitmapOptions);
			else if (step >= 62)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story62, gc.bitmapOptions);
			else if (step >= 60)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story60, gc.bitmapOptions);
			else if (step >= 59)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story59, gc.bitmapOptions);
			else if (step >= 57)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story57, gc.bitmapOptions);
			else if (step >= 55)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story55, gc.bitmapOptions);
			else if (step >= 53)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story53, gc.bitmapOptions);
			else if (step >= 52)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story52, gc.bitmapOptions);
			else if (step >= 50)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story31, gc.bitmapOptions);
			else if (step >= 48)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story48, gc.bitmapOptions);
			else if (step >= 47)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story47, gc.bitmapOptions);
			else if (step >= 46)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story46, gc.bitmapOptions);
			else if (step >= 44)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story44, gc.bitmapOptions);
			else if (step >= 43)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story43, gc.bitmapOptions);
			else if (step >= 42)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story42, gc.bitmapOptions);
			else if (step >= 40)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story40, gc.bitmapOptions);
			else if (step >= 38)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story38, gc.bitmapOptions);
			else if (step >= 36)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story36, gc.bitmapOptions);
			else if (step >= 34)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story34, gc.bitmapOptions);
			else if (step >= 33)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story33, gc.bitmapOptions);
			else if (step >= 32)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story32, gc.bitmapOptions);
			else if (step >= 31)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story31, gc.bitmapOptions);
			else if (step >= 29)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story29, gc.bitmapOptions);
			else if (step >= 28)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story28, gc.bitmapOptions);
			else if (step >= 26)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story26, gc.bitmapOptions);
			else if (step >= 25)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story25, gc.bitmapOptions);
			else if (step >= 24)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story24, gc.bitmapOptions);
			else if (step >= 23)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story23, gc.bitmapOptions);
			else if (step >= 21)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story21, gc.bitmapOptions);
			else if (step >= 19)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story19, gc.bitmapOptions);
			else if (step >= 18)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story18, gc.bitmapOptions);
			else if (step >= 17)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story2, gc.bitmapOptions);
			else if (step >= 15)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story82, gc.bitmapOptions);
			else if (step >= 13)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story13, gc.bitmapOptions);
			else if (step >= 12)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story4, gc.bitmapOptions);
			else if (step >= 10)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story10, gc.bitmapOptions);
			else if (step >= 7)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story7, gc.bitmapOptions);
			else if (step >= 6)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story6, gc.bitmapOptions);
			else if (step >= 4)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story4, gc.bitmapOptions);
			else if (step >= 3)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story3, gc.bitmapOptions);
			else if (step >= 2)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story2, gc.bitmapOptions);
			else if (step >= 0)
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story0, gc.bitmapOptions);
			else
				tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.story4, gc.bitmapOptions);
			// If the area is relatively wider than the picture, height is the limit; otherwise
			// width is.
			if ((float)gfxWidth / (float)gfxHeight > (float)tempBitmap.getWidth() / (float)tempBitmap.getHeight()) {
				// For a 300x400 picture in a 320 square, 1.0 is above 0.75, so the width becomes
				// 320*300/400 = 240 and the height 320.
				picWidth = Math.round(gfxHeight * tempBitmap.getWidth() / tempBitmap.getHeight());
				picHeight = gfxHeight;
			}
			else {
				// The division is integer, so the result is truncated before Math.round; a 400x300
				// picture in a 320 square lands here and becomes 320x240.
				picHeight = Math.round(gfxWidth * tempBitmap.getHeight() / tempBitmap.getWidth());
				picWidth = gfxWidth;
			}
			gfxBitmap = Bitmap.createScaledBitmap(tempBitmap, picWidth, picHeight, true);
			// Same check as for the background: the source is recycled only if scaling produced a
			// new bitmap.
			if (tempBitmap != gfxBitmap)
				tempBitmap.recycle();
			// Clears the reference so that it no longer points at a recycled bitmap.
			tempBitmap = null;
			// A later call with the same step now skips decoding while gfxBitmap is set.
			previousStep = step;
		}
		else
			stepToLoad = step;
	}
	
	/**
	 * Only the background is recycled and cleared; gfxBitmap is left as it is.
	 */
	public void releaseScaledBitmaps() {
		if (backgroundBitmap != null)
			backgroundBitmap.recycle();
		backgroundBitmap = null;
	}
	
	/**
	 * The board is painted first, so the picture lands on top; the offsets centre it in gfxRect,
	 * so a 320x240 picture in a 320 square with top 20 is drawn at top 60.
	 */
	public void draw(Canvas canvas, long currentTime, GraphicsConstants gc, int boardColor) {
		messageBoard.draw(canvas, gc, boardColor);
		if (gfxBitmap != null)
			canvas.drawBitmap(gfxBitmap, gfxRect.left + (gfxRect.width() - picWidth) / 2, gfxRect.top + (gfxRect.height() - picHeight) / 2, gc.cPaint);
	}

	/**
	 * Draws the full-screen book at the origin; backgroundBitmap comes from generateScaledBitmaps.
	 */
	public void drawBackground(Canvas canvas, GraphicsConstants gc) {
		canvas.drawBitmap(backgroundBitmap, 0f, 0f, gc.cPaint);
	}
	
	/**
	 * Steps 48, 50, 52, 53 and 69 get brown, steps 62, 64, 66, 72 and 78 get the book style, and
	 * every other step gets blue.
	 */
	public int getStoryColor(int step) {
		switch (step) {
		case 48:
		case 50:
		case 52:
		case 53:
		case 69:
			return MessageBoard.MESSAGE_BOARD_COLOR_BROWN;
		case 62:
		case 64:
		case 66:
		case 72:
		case 78:
			return MessageBoard.MESSAGE_BOARD_BOOK;
		}
		return MessageBoard.MESSAGE_BOARD_COLOR_BLUE;
	}
	
}

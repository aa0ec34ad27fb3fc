/*
 * Animates one star centred in a target rectangle by cycling through the STAR_BITMAPS frames every
 * 500 milliseconds; handleUpdates advances the clock and draw picks the frame from it.
 */
package com.qualedex.game;

import android.graphics.Canvas;
import android.graphics.Rect;

public class BigStar {
	private int drawI;
	private long moveTime = 500;
	private long totalElapsed;
	public int xPos, yPos;
	// Reference to Graphics
	private BaseGraphicsConstants gc;

	public BigStar(BaseGraphicsConstants gc) {
		this.gc = gc;
	}

	// Init Star
	public void init(Rect targetRect) {
		// Centres using frame 0's size: a 100-pixel wide target and a 90-pixel frame give xPos =
		// left + 5.
		xPos = targetRect.left
				+ ((targetRect.width() - gc.starBitmap[0].getWidth()) / 2);
		yPos = targetRect.top
				+ ((targetRect.height() - gc.starBitmap[0].getHeight()) / 2);
		totalElapsed = 0;
	}

	// Start Star
	public void start() {
		totalElapsed = 0;
	}

	// Handle updates
	public void handleUpdates(long elapsed) {

		// Advance animation time, wrapping around after one cycle
		totalElapsed += elapsed;
		while (totalElapsed > moveTime)
			totalElapsed = totalElapsed - moveTime;

		// Update Star
		gc.starPaint.setAlpha(255);
	}

	// Draw Star
	public void draw(Canvas canvas) {

		// Draw Star
		drawI = (int) Math.floor(totalElapsed / (float) moveTime
				* BaseGraphicsConstants.STAR_BITMAPS);
		// Elapsed time maps to frames linearly: 250 ms gives 6; exactly 500 ms, which the wrap
		// allows, gives 12 and becomes 0 here.
		while (drawI >= BaseGraphicsConstants.STAR_BITMAPS)
			drawI -= BaseGraphicsConstants.STAR_BITMAPS;
		if (drawI < 0)
			drawI = BaseGraphicsConstants.STAR_BITMAPS - 1;
		canvas.drawBitmap(gc.starBitmap[drawI], xPos, yPos, gc.starPaint);
	}

}

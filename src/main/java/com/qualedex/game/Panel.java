package com.qualedex.game;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * One tile that steps through 13 frames over 500 ms when flipped, then rests on the last frame.
 */
public class Panel {
	private int drawI;

	private long flipTime = BaseGraphicsConstants.PANEL_DURATION;
	private long totalElapsed;

	private boolean inFlip, flipped;

	//targetRect is the area the panel is drawn to - sourceRect covers the whole panel bitmap
	private Rect targetRect, sourceRect;
	
	//Reference to Graphics
	private BaseGraphicsConstants gc;

	public Panel(BaseGraphicsConstants gc) {
		this.gc = gc;

		reset();
	}

	public void reset() {
		flipped = false;
		inFlip = false;
		totalElapsed = 0;
	}

	//Init Panel
	public void init(Rect targetRect) {
		this.targetRect = targetRect;

		// Requires panelBitmap[0] to be generated already. Every frame is assumed to share its
		// size.
		sourceRect = new Rect(0, 0, gc.panelBitmap[0].getWidth(),
				gc.panelBitmap[0].getHeight());

		reset();
	}

	//Start flip (will be handled in updates method)
	public void flip() {
		reset();
		inFlip = true;
	}

	//Is the Panel flipped?
	public boolean isFlipped() {
		// Reports flipped as soon as flip() is called, before the animation ends.
		return flipped || inFlip;
	}

	//Handle updates
	public void handleUpdates(long elapsed) {
		// Advance flip progress
		if (inFlip) {
			totalElapsed += elapsed;
			// Strict comparison, so a flip lasts longer than flipTime.
			if (totalElapsed > flipTime) {
				flipped = true;
				inFlip = false;
			}
		}
	}

	//Draw Panel
	public void draw(Canvas canvas) {
		
		//Gather the appropriate image depending on progress
		if (inFlip) {
			// 250 ms gives floor(0.5 * 13) = 6. Exactly 500 ms gives 13, which wraps to 0.
			drawI = (int) Math.floor(totalElapsed / (float) flipTime
					* BaseGraphicsConstants.PANEL_BITMAPS);
			while (drawI >= BaseGraphicsConstants.PANEL_BITMAPS)
				drawI -= BaseGraphicsConstants.PANEL_BITMAPS;
			if (drawI < 0)
				drawI = BaseGraphicsConstants.PANEL_BITMAPS - 1;
		} else {
			if (flipped)
				drawI = BaseGraphicsConstants.PANEL_BITMAPS - 1;
			else
				drawI = 0;
		}

		// Draw the flip action
		canvas.drawBitmap(gc.panelBitmap[drawI], sourceRect, targetRect,
				gc.panelPaint);
	}
}

/*
 * Shows a small star at a fixed spot that twinkles by cycling through the shared star bitmaps on a
 * repeating 500 ms loop; handleUpdates advances the loop and draw picks the frame from the current
 * position in it.
 */
package com.qualedex.game;

import android.graphics.Canvas;

public class SmallStar {
    private long totalElapsed;
    private long moveTime = 500;

    public int xPos;
    public int yPos;
    private int drawI;

    private BaseGraphicsConstants gc;

    public SmallStar(BaseGraphicsConstants gc) {
        this.gc = gc;
    }

    /**
     * The given point becomes the bitmap's centre, and a random start in [0, moveTime) makes
     * several stars show different frames at the same moment.
     */
    public void init(int xPos, int yPos) {
        this.xPos = xPos - gc.smallStarBitmap[0].getWidth() / 2;
        this.yPos = yPos - gc.smallStarBitmap[0].getHeight() / 2;

        totalElapsed = gc.random.nextInt((int) moveTime);
    }

    public void start() {
        totalElapsed = 0;
    }

    public void handleUpdates(long elapsedMillis) {
        totalElapsed += elapsedMillis;
        // Wraps into (0, moveTime]; exactly 500 stays 500, and draw then folds that index back to
        // 0.
        while (totalElapsed > moveTime) {
            totalElapsed -= moveTime;
        }

        gc.starPaint.setAlpha(255);
    }

    public void draw(Canvas canvas) {
        // For example, 250 of 500 ms gives frame STAR_BITMAPS / 2.
        drawI = (int) Math.floor((float) totalElapsed / (float) moveTime * BaseGraphicsConstants.STAR_BITMAPS);
        while (drawI >= BaseGraphicsConstants.STAR_BITMAPS) {
            drawI -= BaseGraphicsConstants.STAR_BITMAPS;
        }
        if (drawI < 0) {
            drawI = 11;
        }

        canvas.drawBitmap(gc.smallStarBitmap[drawI], xPos, yPos, gc.starPaint);
    }
}

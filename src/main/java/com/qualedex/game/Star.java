/*
 * Animates one star flying from a start point to a target over a set time in x, y and z, drawn
 * with the shared star bitmaps and paint from the graphics constants. init starts a flight,
 * handleUpdates is called each tick to move it and report when it is done, and draw renders it
 * only while it is moving. x advances linearly with time, while y and z are derived from x's
 * progress. The alpha is set on the paint held by the graphics constants, so it applies to
 * anything else drawn with that paint afterwards.
 */
package com.qualedex.game;

import android.graphics.Canvas;

/**
 * Used for the transition of a star from a monster to the hero.
 * x moves linearly, y and z follow a quadratic relation of the x progress.
 */
public class Star {
    private int x;
    private int y;
    private int z;
    private int start_x;
    private int start_y;
    private int start_z;
    private int target_x;
    private int target_y;
    private int target_z;
    private long moveTime;
    private long totalElapsed;
    private int drawI;
    private boolean isInMovement;
    private float y_relation;
    private float z_relation;
    private float x_progress;
    private float y_progress;
    private float z_progress;
    private float delta_x;

    private BaseGraphicsConstants gc;

    /**
     * The star starts idle, so handleUpdates reports it as stopped and draw paints nothing until
     * init is called.
     */
    Star(BaseGraphicsConstants gc) {
        this.gc = gc;
        clear();
    }

    /**
     * Every call restarts the flight from elapsed time 0, even if a previous flight is still
     * running.
     */
    public void init(int startX, int startY, int startZ, int targetX, int targetY, int targetZ, long movingTime) {
        start_x = startX;
        start_y = startY;
        start_z = startZ;
        x = startX;
        y = startY;
        z = startZ;
        target_x = targetX;
        target_y = targetY;
        target_z = targetZ;
        moveTime = movingTime;
        totalElapsed = 0;
        isInMovement = true;
    }

    public void clear() {
        moveTime = 0;
        isInMovement = false;
    }

    /**
     * @return false while the star is still moving, true once it has stopped
     */
    public boolean handleUpdates(long elapsedMillis) {
        if (isInMovement) {
            totalElapsed += elapsedMillis;

            // The slopes give the y and z change per unit of x over the whole path.
            y_relation = ((float) target_y - (float) start_y) / ((float) target_x - (float) start_x);
            z_relation = ((float) target_z - (float) start_z) / ((float) target_x - (float) start_x);
            delta_x = target_x - start_x;
            // Linear in time and truncated to an int, e.g. 100 of 400 ms with a 200 px x span
            // gives 50.
            x_progress = (int) ((float) totalElapsed / (float) moveTime * ((float) target_x - (float) start_x));
            x = start_x + (int) x_progress;

            // y follows a quadratic relation that flattens out towards the target
            y_progress = x_progress * (2f * y_relation - y_relation / delta_x * x_progress);
            // At x_progress = delta_x the formula gives y_relation * delta_x = target_y - start_y,
            // so y lands on its target together with x; halfway in x, y has already covered three
            // quarters of its distance.
            y = start_y + (int) y_progress;

            // z follows the same quadratic relation
            z_progress = x_progress * (2f * z_relation - z_relation / delta_x * x_progress);
            z = start_z + (int) z_progress;

            // Fades from alpha 250 at the start to 50 at the end of moveTime.
            gc.starPaint.setAlpha(Math.round(50f + 200f * (1f - (float) totalElapsed / (float) moveTime)));
            // The flight ends as soon as z, x or y passes its target. When moving upward, a
            // coordinate must exceed the target, so landing exactly on it keeps the flight going;
            // when moving downward, reaching the target is enough.
            if (((start_z <= target_z) && (z > target_z)) || ((start_z > target_z) && (z <= target_z))) {
                isInMovement = false;
            } else if (((start_x <= target_x) && (x > target_x)) || ((start_x > target_x) && (x <= target_x))) {
                isInMovement = false;
            } else if (((start_y <= target_y) && (y > target_y)) || ((start_y > target_y) && (y <= target_y))) {
                isInMovement = false;
            }
        }

        // Also true for a star that was never started or was cleared.
        return !isInMovement;
    }

    public void draw(Canvas canvas)   {
        if (isInMovement) {
            // The factor 2 runs through the bitmap sequence twice over the flight.
            drawI = (int) Math.floor((float) totalElapsed / (float) moveTime * BaseGraphicsConstants.STAR_BITMAPS * 2f);
            while (drawI >= BaseGraphicsConstants.STAR_BITMAPS) {
                drawI -= BaseGraphicsConstants.STAR_BITMAPS;
            }

            if (drawI < 0) {
                drawI = 11;
            }
            canvas.drawBitmap(gc.smallStarBitmap[drawI], x, y, gc.starPaint);
        }
    }
}

/*
 * Drives the gc.panels array of GameConstants.MAX_PANELS panels: reset clears them, setProgress
 * flips the panels up to a progress value, and draw and update pass the canvas and elapsed time on
 * to every panel.
 */
package com.qualedex.vampire;

import android.graphics.Canvas;

public class PanelHandler {

    private GraphicsConstants gc;
    private int count;
    private int progress;
    private int panelIndex;

    PanelHandler(GraphicsConstants gc) {
        this.gc = gc;
    }

    public void reset () {
        for (count = 0; count < GameConstants.MAX_PANELS; count++) {
            gc.panels[count].reset();
        }
        progress = 0;
    }

    public void setProgress(int actualProgress) {
        // Progress 0..10000 maps to the number of flipped panels
        progress = Math.round(((float) (actualProgress) / 10000.0f) * GameConstants.MAX_PANELS);
        for (panelIndex = 0; panelIndex < progress; panelIndex++) {
            if (!gc.panels[panelIndex].isFlipped()) {
                gc.panels[panelIndex].flip();
            }
        }
    }

    public void draw (Canvas canvas) {
        for (count = 0; count < GameConstants.MAX_PANELS; count++) {
            gc.panels[count].draw(canvas);
        }
    }

    public void update (long timeDiffMillis) {
        for (count = 0; count < GameConstants.MAX_PANELS; count++) {
            gc.panels[count].handleUpdates(timeDiffMillis);
        }
    }
}

/*
 * Provides the on-screen number pad of 2x2, 3x3 or 4x4 buttons, with the side being playfield.type
 * + 1. resize scales the up/down button bitmaps for all three sizes and then calls
 * actionDifficulty, which lays out the square buttons row by row and sets maxButton, maxX and maxY
 * that the selection code depends on. The selection is kept as a grid column and row
 * (selectedFieldX, selectedFieldY): moveCursor moves it and passes focus to the button pad through
 * GameConstants.selectedInterface, while handleTouch writes the touched number into the
 * playfield's current field. Pressed buttons get a countdown in pushCounter that update decreases
 * and redraws, and draw repaints the whole pad only when the current field changes or a full paint
 * is asked for.
 */
package com.qualedex.vampire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;

public class NumberPad {

    private int maxX;
    private int maxY;
    private int maxButton;
    private int selectedFieldX;
    private int selectedFieldY;
    /**
     * Field the pad was last fully painted for; draw compares it with the current field to skip
     * repaints.
     */
    private Field lastFieldPainted;

    private Paint borderPaint;
    private Paint textPaint;
    private Paint fieldPaint;

    private Bitmap[] buttonUpBitmap;
    private Bitmap[] buttonDownBitmap;
    public Rect[] buttonArea;
    /**
     * Index of the button hit in handleTouch; it stays at that index after a hit, or at maxButton
     * after a miss.
     */
    int touchIndex;
    /**
     * Remaining button-down time per button index, 0 meaning up; set by push and counted down by
     * update.
     */
    private int[] pushCounter;
    private Rect padArea;
    private String buttonString;
    private String currentString;
    private int currentCount = 0;
    private int updateIndex;
    private Rect destRect;
    private Playfield playfield;
    private GraphicsConstants gc;
    private Game app;

    /**
     * Sixteen rects and counters cover the largest 4x4 pad. padArea and destRect start as the same
     * Rect object, so padArea.set in actionDifficulty writes into the caller's area unless resize
     * has supplied a different destRect.
     */
    NumberPad(Playfield p, GraphicsConstants g, Game app, Rect area) {
        playfield = p;
        gc = g;
        this.app = app;
        buttonArea = new Rect[16];
        pushCounter = new int[16];
        for (int i=0; i<16; i++) {
            buttonArea[i] = new Rect();
            pushCounter[i] = 0;
        }
        destRect = area;
        padArea = area;
        buttonUpBitmap = new Bitmap[3];
        buttonDownBitmap = new Bitmap[3];
        createPaints();
    }

    public Bundle saveState() {
        Bundle map = new Bundle();

        map.putInt("selectedFieldX", selectedFieldX);
        map.putInt("selectedFieldY", selectedFieldY);
        map.putInt("maxButton", maxButton);
        map.putInt("maxX", maxX);
        map.putInt("maxY", maxY);

        return map;
    }

    /**
     * Missing keys restore as 0; button rects and push counters are not part of the bundle and
     * come from actionDifficulty and later pushes.
     */
    public void restoreState(Bundle map) {

        selectedFieldX = map.getInt("selectedFieldX", 0);
        selectedFieldY = map.getInt("selectedFieldY", 0);
        maxButton = map.getInt("maxButton", 0);
        maxX = map.getInt("maxX", 0);
        maxY = map.getInt("maxY", 0);
    }

    /**
     * Row-major button index, e.g. column 2, row 1 on a 3x3 pad gives 5; it is the value handed to
     * fillSelectedField.
     */
    public int getSelectedNumber () {
        return selectedFieldX + selectedFieldY * maxX;
    }
    /**
     * Columns come from maxButton rather than maxX, and any count other than 16 or 9 is treated as
     * two columns, e.g. number 7 on a 9-button pad gives column 1, row 2.
     */
    public void selectNumber (int number) {
        // Selected number is 0..15
        int posX;
        int posY;

        if (maxButton == 16) {
            posX = number % 4;
            posY = (int) Math.floor(number / 4.0f);
        } else if (maxButton == 9) {
            posX = number % 3;
            posY = (int) Math.floor(number / 3.0f);
        } else {
            posX = number % 2;
            posY = (int) Math.floor(number / 2.0f);
        }
        selectedFieldX = posX;
        selectedFieldY = posY;

        // Now that the numpad is selected and the number set
        GameConstants.selectedInterface = GameConstants.NUMBER_PAD;

        // Start button animation
        push();
    }

    /**
     * Initial cursor: the center of a 3x3 pad, column 1 row 2 of a 4x4 pad, and bottom-left of a
     * 2x2 pad.
     */
    public void select () {
        if (maxButton == 9) {
            selectedFieldX = 1;
            selectedFieldY = 1;
        } else if (maxButton == 16) {
            selectedFieldX = 1;
            selectedFieldY = 2;
        } else {
            // maxButton = 4
            selectedFieldX = 0;
            selectedFieldY = 1;
        }
    }
    /**
     * Relies on maxX from actionDifficulty; with maxX still 0 every selection maps to index
     * selectedFieldX.
     */
    public void push () {
        // Start button down animation
        pushCounter[selectedFieldX + selectedFieldY * maxX] = GraphicsConstants.PUSH_DURATION;
    }
    public void toFirstLine () {
        selectedFieldY = 0;
    }
    /**
     * Checks run in order: stepping above row 0 leaves for the BUY button only during a story
     * game, and in other modes it falls through and wraps to the bottom row. The result is always
     * true.
     */
    public boolean moveCursor(int deltaX, int deltaY) {
        if ((selectedFieldY + deltaY < 0) && (GameConstants.gameStatus == GameConstants.IN_STORY_GAME)) {
            // Leave the pad upwards to the button pad
            gc.buttonPad.selectedButton = ButtonPad.BUY;
            GameConstants.selectedInterface = GameConstants.NUMBER_PAD_BUTTONS;
            return true;
        }
        if (selectedFieldY + deltaY >= maxY) {
            // Leave the pad downwards to the left or right button
            if ((selectedFieldX >= maxX / 2) && ((maxX != 3) || (selectedFieldX >= 2))) {
                gc.buttonPad.selectedButton = ButtonPad.CLEAR;
            } else {
                gc.buttonPad.selectedButton = ButtonPad.PENCIL_IN;
            }
            GameConstants.selectedInterface = GameConstants.NUMBER_PAD_BUTTONS;
            return true;
        }
        // A selection already outside the grid (e.g. after restoring zeros) is reset to the
        // top-left cell instead of being moved.
        if ((selectedFieldX < 0) || (selectedFieldX >= maxX) || (selectedFieldY < 0) || (selectedFieldY >= maxY)) {
            selectedFieldX = 0;
            selectedFieldY = 0;
            return true;
        }
        selectedFieldX += deltaX;
        selectedFieldY += deltaY;
        // Wrap around
        if (selectedFieldX < 0) {
            selectedFieldX += maxX;
        }
        else if (selectedFieldX >= maxX) {
            selectedFieldX -= maxX;
        }
        if (selectedFieldY < 0) {
            selectedFieldY += maxY;
        }
        else if (selectedFieldY >= maxY) {
            selectedFieldY -= maxY;
        }
        return true;
    }

    /**
     * A preset current field rejects touches before any hit test; otherwise the first button rect
     * containing the point wins and the method returns true.
     */
    public boolean handleTouch (int touchX, int touchY) {
        // Don't touch a preset cell
        if (playfield.getCurrentField().isPreSet()) return false;

        for (touchIndex = 0; touchIndex < maxButton; touchIndex++) {
            if (buttonArea[touchIndex].contains(touchX, touchY)) {
                selectedFieldX = touchIndex % maxX;
                selectedFieldY = touchIndex / maxX;
                // Fill the current selected field with the last pressed number
                app.playfield.fillSelectedField(getSelectedNumber());

                // Start button down animation
                push();

                // With pencil-in not pressed, focus returns to the playfield and the solve check
                // runs, but not inside either tutorial mode.
                if (!app.getGc().buttonPad.pencilInPressed()) {
                    GameConstants.selectedInterface = GameConstants.PLAYFIELD;
                    if ((GameConstants.gameStatus != GameConstants.IN_TUTORIAL) &&
                            (GameConstants.gameStatus != GameConstants.IN_STORY_TUTORIAL)) {
                        app.checkIfSolved();
                    }
                }

                // Advance the tutorial, leave it when it has no next step
                if (((GameConstants.gameStatus == GameConstants.IN_TUTORIAL) ||
                        (GameConstants.gameStatus == GameConstants.IN_STORY_TUTORIAL)) &&
                        (!app.tutorial.next(app))) {
                    if (GameConstants.gameStatus == GameConstants.IN_TUTORIAL) {
                        app.toLevelSelect();
                    } else {
                        app.toStoryGameAfterRestore();
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Index n holds bitmaps for a pad of n + 2 columns, matching the playfield.type - 1 lookup in
     * drawButton. The expression reduces to floor(width / (n + 2)), e.g. width 600 and n 1 give
     * 200 px.
     */
    public void resize (Context context, Rect r) {
        destRect = r;

        Bitmap source;
        for (int n=0; n<3; n++) {
            // N*1+2, n=0 --> 2 columns
            int reso = (int) (Math.floor((double)r.width() / (n+2)) * (n+2)) / (n+2);
            source = BitmapFactory.decodeResource(context.getResources(), R.drawable.white_button_up, gc.bitmapOptions);
            buttonUpBitmap[n] = Bitmap.createScaledBitmap(source, reso, reso, true);
            // createScaledBitmap can return the source itself when no scaling is needed, so the
            // source is recycled only when a separate bitmap came back.
            if (source != buttonUpBitmap[n]) source.recycle();
            gc.plusPercent();
            source = BitmapFactory.decodeResource(context.getResources(), R.drawable.white_button_down, gc.bitmapOptions);
            buttonDownBitmap[n] = Bitmap.createScaledBitmap(source, reso, reso, true);
            if (source != buttonDownBitmap[n]) source.recycle();
            gc.plusPercent();
        }

        // Button rects and maxButton/maxX/maxY must follow the new bitmap size, so the layout is
        // redone here.
        actionDifficulty();
    }

    /**
     * The square pad side is the widest multiple of the column count that fits destRect's width,
     * centered in both directions, e.g. width 601 with type 2 gives side 600 and 200 px buttons.
     * Rects are filled row by row, so maxButton becomes (type + 1)^2, and type may be at most 3
     * for the 16 rects; any other count leaves maxX and maxY unchanged.
     */
    public void actionDifficulty () {
        int newArea = (int) (Math.floor((double)destRect.width() / (playfield.type + 1)) * (playfield.type + 1));
        int newSize = newArea / (playfield.type + 1);
        padArea.set(destRect.left + (destRect.width()-newArea)/2,
                destRect.top + (destRect.height()-newArea)/2,
                destRect.left + (destRect.width()-newArea)/2 + newArea, destRect.top + (destRect.height()-newArea)/2 + newArea);
        int ofs = 0;
        // Set up areas of interest in the padArea
        for (int y=0; y<=(playfield.type); y++) {
            for (int x=0; x<=(playfield.type); x++) {
                buttonArea[ofs++].set(padArea.left+x*newSize, padArea.top+y*newSize, padArea.left+(x+1)*newSize, padArea.top+(y+1)*newSize);
            }
        }
        maxButton = ofs;
        if (maxButton == 4) {
            maxX = 2;
            maxY = 2;
        } else if (maxButton == 9) {
            maxX = 3;
            maxY = 3;
        }  else if (maxButton == 16) {
            maxX = 4;
            maxY = 4;
        }
    }

    public void createPaints () {

        borderPaint = new Paint();
        borderPaint.setAntiAlias(false);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        fieldPaint = new Paint();
        fieldPaint.setAntiAlias(false);
        fieldPaint.setDither(true);
        fieldPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
    }

    public void destroy () {
        borderPaint = null;
        fieldPaint = null;
        textPaint = null;

        playfield = null;

        buttonArea = null;

        gc = null;
        app = null;
    }

    /**
     * Text size comes from buttonArea[0] because all buttons are the same size; a pressed button
     * shows the down bitmap and 80% instead of 90% text, and the label is black when the user
     * excluded that number for the current field, blue otherwise.
     */
    private void drawButton (Canvas canvas, int i) {
        // Draw button
        if (pushCounter[i] == 0) {
            // Button is up, draw normal bitmap
            canvas.drawBitmap(buttonUpBitmap[playfield.type - 1], buttonArea[i].left, buttonArea[i].top, gc.cPaint);
        } else {
            // Button is down, draw pushed bitmap
            canvas.drawBitmap(buttonDownBitmap[playfield.type - 1], buttonArea[i].left, buttonArea[i].top, gc.cPaint);
        }

        // Draw content
        buttonString = GameConstants.intToFieldString(i);

        if (app.playfield.getCurrentField().isUserExcluded(i)) {
            textPaint.setShader(gc.blackTextShader);
        } else {
            textPaint.setShader(gc.blueTextShader);
        }
        if (pushCounter[i] == 0) {
            textPaint.setTextSize(buttonArea[0].height() * 0.9f);
        } else {
            // Pushed button shows smaller text
            textPaint.setTextSize(buttonArea[0].height() * 0.8f);
        }
        canvas.drawText(buttonString, buttonArea[i].left + (buttonArea[i].width() - textPaint.measureText(buttonString)) / 2,
                buttonArea[i].top + (buttonArea[i].height() - (textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().descent)) / 2, textPaint);

        borderPaint.setColor(app.getResources().getColor(R.color.numberpad_border_inner));
        borderPaint.setStrokeWidth(gc.strokeMultiplier * 2);
        canvas.drawRect(buttonArea[i], borderPaint);
    }

    /**
     * Clearing the marker makes the next draw repaint as long as the current field is not null.
     */
    public void requestFullPaint () {
        lastFieldPainted = null;
    }

    /**
     * A null or non-preset current field gets the full button grid; a preset field gets one large
     * number on the preset color, which handleTouch, update and drawCursor match by ignoring
     * preset fields.
     */
    public void draw (Canvas canvas, boolean fullPaint) {
        if ((playfield.getCurrentField() != lastFieldPainted) || (fullPaint)) {

            // Redraw full pad if field has changed
            if ((playfield.getCurrentField() == null) || (!playfield.getCurrentField().isPreSet())) {

                // Draw whole numpad
                fieldPaint.setColor(app.getResources().getColor(R.color.field_regular));
                canvas.drawRect(padArea, fieldPaint);

                textPaint.setTypeface(gc.FONT_MONO_BOLD);

                for (currentCount = 0; currentCount < (playfield.type+1) * (playfield.type+1); currentCount++) {
                    drawButton (canvas, currentCount);
                }
            } else if (playfield.getCurrentField().isPreSet()) {
                // Preset field: draw only its number over the whole pad
                fieldPaint.setColor(app.getResources().getColor(R.color.field_preset));
                canvas.drawRect (padArea, fieldPaint);
                // Draw number
                currentString = playfield.getCurrentField().getFieldString();
                textPaint.setTypeface(gc.FONT_MONO_BOLD);
                textPaint.setTextSize(padArea.height() * 0.9f);
                textPaint.setShader(gc.blackTextShader);
                canvas.drawText(currentString,
                        padArea.left + (padArea.width()-textPaint.measureText(currentString))/2,
                        padArea.top + (padArea.height()-(textPaint.getFontMetrics().ascent+textPaint.getFontMetrics().descent))/2, textPaint);
            }
            // Draw border around number pad
            borderPaint.setColor(app.getResources().getColor(R.color.numberpad_border_outer));
            borderPaint.setStrokeWidth(gc.strokeMultiplier * 4);
            canvas.drawRect (padArea, borderPaint);
            lastFieldPainted = playfield.getCurrentField();
        }
    }

    /**
     * Counters drop by the elapsed time and clamp at 0, and the button is redrawn on that last
     * step too, so it returns to the up bitmap, e.g. 30 ms left with a 50 ms frame gives 0 and an
     * up button. Only buttons with a running counter are drawn.
     */
    public void update (Canvas canvas, long timeDiffMillis) {
        // Update button animation
        if (!playfield.getCurrentField().isPreSet()) {
            for (updateIndex = 0; updateIndex < maxButton; updateIndex++) {
                if (pushCounter[updateIndex] > 0) {
                    pushCounter[updateIndex] -= (int) timeDiffMillis;
                    if (pushCounter[updateIndex] < 0) {
                        pushCounter[updateIndex] = 0;
                    }
                    drawButton (canvas, updateIndex);
                }
            }
        }
    }

    /**
     * The index is range-checked before the highlight, since the selection may be outside the grid
     * after a restore or a layout change.
     */
    public void drawCursor (Canvas canvas) {
        if (playfield.getCurrentField().isPreSet()) return;

        if ((selectedFieldX + maxX * selectedFieldY >= 0) &&
                (selectedFieldX + maxX * selectedFieldY < maxButton)) {
            canvas.drawRect(buttonArea[selectedFieldX + maxX * selectedFieldY], gc.highlightBorderPaint);
        }
    }
}

/*
 * Lays out and draws a level-select screen of six panels, with a cursor that wraps around the grid
 * and touch hit testing. The constructor loads two gradient drawables and builds the paints.
 * resize must then run before any drawing, panelTouched or drawCursor, since it fills levelRect
 * and sets the text sizes and font metrics. After releasePaints, createPaints has to run again
 * before resize or drawing. Text is drawn twice, first in black shifted by small_padding and then
 * in white on top, so each label gets a drop shadow.
 */
package com.qualedex.vampire;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.qualedex.framework.Layouter;

public class LevelSelectLayout {
    /**
     * Sample string measured in resize; the label text size shrinks until this string fits in 90%
     * of a panel's width.
     */
    private String LEVEL_SELECT_MEASURE_TEXT = "-Wahnsinn - 16x16-";
    private Paint messageTextPaint;
    private Paint messageShaderPaint;
    private String upperText;
    private int innerTextYOffset;
    private int lineHeight;
    public Rect[] levelRect;
    private Rect[] innerRect;
    private Paint framePaint;
    private Drawable background;
    private Drawable backgroundGreen;
    private int backgroundIndex;
    private Rect sourceRect;
    /**
     * Cursor column and row in the current grid; getLevel turns them into a 1-based level.
     */
    public int cursorX, cursorY;
    /**
     * Grid size, 3 columns by 2 rows in landscape; resize swaps it to 2 by 3 in portrait.
     */
    private int maxX = 3, maxY = 2;
    public static final int LEVEL_PER_SELECTSCREEN = 6;
    private Layouter layouter = new Layouter();
    private int numberIndex;
    private Paint numberTextPaint;
    private Paint numberShaderPaint;
    private Paint.FontMetrics numberTextMetrics;
    private Paint.FontMetrics messageTextMetrics;
    private int numberHeight;
    private String text;
    private String textDN;
    private int textIndex;

    LevelSelectLayout(Context context) {
        background = context.getDrawable(R.drawable.boardgradientblue);
        background.setDither(true);

        backgroundGreen = context.getDrawable(R.drawable.boardgradientgreen);
        backgroundGreen.setDither(true);

        innerRect = new Rect[LEVEL_PER_SELECTSCREEN];

        createPaints();
    }

    /**
     * Adds the step, then wraps each axis. A negative value jumps to the last cell and an
     * overshoot subtracts the axis size, which is exact for single steps. Example with maxX 3:
     * cursorX 2 plus 1 gives 3, which becomes 0; cursorX 0 minus 1 gives -1, which becomes 2.
     */
    public boolean moveCursor(int x, int y) {
        cursorX = cursorX + x;
        cursorY = cursorY + y;
        if (cursorX < 0) cursorX = maxX - 1;
        else if (cursorX >= maxX) cursorX = cursorX - maxX;
        if (cursorY < 0) cursorY = maxY - 1;
        else if (cursorY >= maxY) cursorY = cursorY - maxY;
        return true;
    }

    /**
     * Row-major, 1-based index. With cursorX 1 and cursorY 1, landscape (maxX 3) gives 1+3+1 = 5
     * and portrait (maxX 2) gives 1+2+1 = 4.
     */
    public int getLevel() {
        return cursorX + (cursorY * maxX) + 1;
    }

    /**
     * Returns the zero-based index of the first panel containing the point, or -1 when none does;
     * needs levelRect from resize.
     */
    public int panelTouched(int x, int y) {
        for (int i = 0; i < LEVEL_PER_SELECTSCREEN; i++) {
            if (levelRect[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    public void resize(GraphicsConstants gc) {
        if (gc.portrait_mode) {
            maxX = 2;
            maxY = 3;
        } else {
            maxX = 3;
            maxY = 2;
        }
        // A cursor left outside the new grid wraps back onto it.
        moveCursor(0, 0);
        int layoutPadding = 0;
        if (gc.portrait_mode) {
            // The padding is 2.5% of the playfield height in portrait and of its width in
            // landscape.
            layoutPadding = Math.round(gc.playfield.height() * 0.025f);
        } else {
            layoutPadding = Math.round(gc.playfield.width() * 0.025f);
        }
        levelRect = layouter.doLayout(gc.playfield.width() - 2 * layoutPadding, gc.playfield.height() - 2 * layoutPadding, gc.playfield.left + layoutPadding, gc.playfield.top + layoutPadding, LEVEL_PER_SELECTSCREEN, layoutPadding);
        // The frame stroke is 2.5% of a panel's height, and innerRect is inset by half of it on
        // every side.
        int strokeWidth = Math.round(levelRect[0].height() * 0.025f);
        framePaint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < LEVEL_PER_SELECTSCREEN; i++) {
            innerRect[i] = new Rect(levelRect[i].left + strokeWidth / 2, levelRect[i].top + strokeWidth / 2, levelRect[i].right - strokeWidth / 2, levelRect[i].bottom - strokeWidth / 2);
        }
        // Splits 80% of a panel's height into five text lines and leaves a 10% top margin. For a
        // 200 px panel, lineHeight is 32, innerTextYOffset is 20 and number text is 64.
        lineHeight = Math.round(levelRect[0].height() * 0.8f / 5.0f);
        innerTextYOffset = Math.round(levelRect[0].height() * 0.1f);
        numberHeight = lineHeight * 2;
        float textSize = (float) lineHeight;
        messageTextPaint.setTextSize(textSize);
        Log.i("V-SUDOKU","LevelSelectRect: textSize=" + String.valueOf(textSize));

        // Lowers the size in 0.5 steps until the sample string fits; the shader paint then takes
        // the same final size, so centring measured with messageTextPaint is right for both
        // copies.
        while (messageTextPaint.measureText(LEVEL_SELECT_MEASURE_TEXT) > levelRect[0].width() * 0.9f) {
            textSize = textSize - 0.5f;
            messageTextPaint.setTextSize(textSize);
        }
        messageShaderPaint.setTextSize(textSize);
        numberTextPaint.setTextSize(lineHeight * 2);
        numberShaderPaint.setTextSize(lineHeight * 2);
        // Font metrics are cached here because the draw methods use ascent and descent to centre
        // text vertically.
        numberTextMetrics = numberTextPaint.getFontMetrics();
        messageTextMetrics = messageTextPaint.getFontMetrics();
    }

    /**
     * Each panel gets a difficulty label on its first text line and its highscore time on its
     * fifth.
     */
    public void drawTexts(Canvas canvas, GraphicsConstants gc, Game game) {
        for (int i = 0; i < LEVEL_PER_SELECTSCREEN; i++) {
            // Panel 0 is labelled 4x4, panels 1 to 3 are 9x9 and panels 4 and 5 are 16x16.
            if (i == 0) {
                upperText = "4x4";
            } else if (i < 4) {
                upperText = "9x9";
            } else {
                upperText = "16x16";
            }
            upperText = game.playfield.difficultyText(i + 1) + " - " + upperText;
            messageShaderPaint.setShader(null);
            // Baseline = top + offset + (lineHeight - (ascent + descent)) / 2. Ascent is negative,
            // so this centres the glyphs in the line; the black copy is shifted right and down by
            // small_padding.
            canvas.drawText(upperText, (float) levelRect[i].left + (levelRect[i].width() - messageTextPaint.measureText(upperText)) / 2.0f + gc.small_padding, (float) levelRect[i].top + innerTextYOffset + (lineHeight - (messageTextMetrics.ascent + messageTextMetrics.descent)) / 2.0f + gc.small_padding, messageTextPaint);
            canvas.drawText(upperText, (float) levelRect[i].left + (levelRect[i].width() - messageTextPaint.measureText(upperText)) / 2.0f, (float) levelRect[i].top + innerTextYOffset + (lineHeight - (messageTextMetrics.ascent + messageTextMetrics.descent)) / 2.0f, messageShaderPaint);

            // The highscore comes from getScore with this panel's index and 0 as arguments,
            // formatted as a time.
            text = GameConstants.longTimeToString(game.highscore.getScore(i, 0));
            canvas.drawText(text, (float) levelRect[i].left + (levelRect[i].width() - messageTextPaint.measureText(text)) / 2.0f + gc.small_padding, (float) levelRect[i].top + innerTextYOffset + 4 * lineHeight + (lineHeight - (messageTextMetrics.ascent + messageTextMetrics.descent)) / 2.0f + gc.small_padding, messageTextPaint);
            canvas.drawText(text, (float) levelRect[i].left + (levelRect[i].width() - messageTextPaint.measureText(text)) / 2.0f, (float) levelRect[i].top + innerTextYOffset + 4 * lineHeight + (lineHeight - (messageTextMetrics.ascent + messageTextMetrics.descent)) / 2.0f, messageShaderPaint);
        }
    }

    /**
     * Draws the 1-based panel number in bold, centred in the whole panel rather than in one text
     * line.
     */
    public void drawNumber(Canvas canvas, GraphicsConstants gc, Game game) {
        for (numberIndex = 0; numberIndex < LEVEL_PER_SELECTSCREEN; numberIndex++) {
            textDN = String.valueOf(numberIndex + 1);
            canvas.drawText(textDN, (float) levelRect[numberIndex].left + (levelRect[numberIndex].width() - numberTextPaint.measureText(textDN)) / 2.0f + gc.small_padding, (float) levelRect[numberIndex].top + (levelRect[numberIndex].height() - (numberTextMetrics.ascent + numberTextMetrics.descent)) / 2.0f + gc.small_padding, numberTextPaint);
            // Each number's white copy takes the shader selected by gc.currentShader.
            numberShaderPaint.setShader(gc.textShaderWhite[gc.currentShader]);
            canvas.drawText(textDN, (float) levelRect[numberIndex].left + (levelRect[numberIndex].width() - numberTextPaint.measureText(textDN)) / 2.0f, (float) levelRect[numberIndex].top + (levelRect[numberIndex].height() - (numberTextMetrics.ascent + numberTextMetrics.descent)) / 2.0f, numberShaderPaint);
        }
    }

    /**
     * Stretches the whole scoreDisplayBitmap into each panel; sourceRect is allocated once and
     * reused.
     */
    public void drawBackground(Canvas canvas, Game game) {
        if (sourceRect == null) {
            sourceRect = new Rect();
        }
        sourceRect.set(0, 0, game.getGc().scoreDisplayBitmap.getWidth(), game.getGc().scoreDisplayBitmap.getHeight());
        for (backgroundIndex = 0; backgroundIndex < LEVEL_PER_SELECTSCREEN; backgroundIndex++) {
            canvas.drawBitmap(game.getGc().scoreDisplayBitmap, sourceRect, levelRect[backgroundIndex], game.getGc().cPaint);
        }
    }

    /**
     * Draws levelCartBitmap centred (integer division) on panels 1, 3 and 5, which are levels 2, 4
     * and 6.
     */
    private void drawCart(Canvas canvas, GraphicsConstants gc) {
        canvas.drawBitmap(gc.levelCartBitmap, levelRect[1].left + (levelRect[1].width() - gc.levelCartBitmap.getWidth()) / 2, levelRect[1].top + (levelRect[1].height() - gc.levelCartBitmap.getHeight()) / 2, gc.cPaint);
        canvas.drawBitmap(gc.levelCartBitmap, levelRect[3].left + (levelRect[3].width() - gc.levelCartBitmap.getWidth()) / 2, levelRect[3].top + (levelRect[3].height() - gc.levelCartBitmap.getHeight()) / 2, gc.cPaint);
        canvas.drawBitmap(gc.levelCartBitmap, levelRect[5].left + (levelRect[5].width() - gc.levelCartBitmap.getWidth()) / 2, levelRect[5].top + (levelRect[5].height() - gc.levelCartBitmap.getHeight()) / 2, gc.cPaint);
    }

    public void draw(Canvas canvas, GraphicsConstants gc, Game game) {
        drawTexts(canvas, gc, game);
        drawNumber(canvas, gc, game);
        // The cart images are added only while GameConstants.isLocked() returns true.
        if (GameConstants.isLocked()) {
            drawCart(canvas, gc);
        }
    }

    public void createPaints() {
        messageTextPaint = new Paint();
        messageTextPaint.setAntiAlias(true);
        messageTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        messageTextPaint.setColor(Color.BLACK);
        messageTextPaint.setTypeface(Typeface.SANS_SERIF);

        messageShaderPaint = new Paint();
        messageShaderPaint.setAntiAlias(true);
        messageShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        messageShaderPaint.setColor(Color.WHITE);
        messageShaderPaint.setTypeface(Typeface.SANS_SERIF);

        numberTextPaint = new Paint();
        numberTextPaint.setAntiAlias(true);
        numberTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        numberTextPaint.setColor(Color.BLACK);
        numberTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        numberShaderPaint = new Paint();
        numberShaderPaint.setAntiAlias(true);
        numberShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        numberShaderPaint.setColor(Color.WHITE);
        numberShaderPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        framePaint = new Paint();
        framePaint.setAntiAlias(false);
        framePaint.setDither(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
    }

    public void releasePaints() {
        messageTextPaint = null;
        messageShaderPaint = null;
        numberTextPaint = null;
        numberShaderPaint = null;
        framePaint = null;
    }

    /**
     * Outlines the panel under the cursor; getLevel is 1-based, so one is subtracted to index
     * levelRect.
     */
    public void drawCursor(Canvas canvas, GraphicsConstants gc) {
        canvas.drawRect(levelRect[getLevel() - 1], gc.highlightBorderPaint);
    }

}

/*
 * Draws a framed, gradient-backed message board of a fixed number of centered text lines onto a
 * Canvas. createPaints (run by the constructor) builds the paints, generateScaledImages then sizes
 * the board rectangle, line grid, font size and background from the window size, and only after
 * that can drawBackground and draw be called each frame. Callers fill messageBoardText,
 * messageBoardHighlight and titleLine directly; draw renders each non-null line as a black offset
 * shadow under a white line, choosing the paint from the title or highlight state and the board
 * type passed in.
 */
package com.qualedex.vampire;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class MessageBoard {

    // Message board type values
    public static final int MESSAGE_BOARD_COLOR_BLUE = 0;
    public static final int MESSAGE_BOARD_COLOR_BROWN = 1;
    public static final int MESSAGE_BOARD_BOOK = 2;

    // Text to measure
    public String MESSAGE_BOARD_MEASURE_TEXT = "The quick brown fox jumps over the lazy dog.";

    // Message board image sizing
    private static final float MESSAGE_BOARD_ASPECT_RATIO = 16.0f / 9.0f;

    public Paint.FontMetrics messageFontMetrics;

    public Paint messageTextPaint;
    public Paint messageShaderPaint;
    public Paint rainbowShaderPaint;
    public Paint redShaderPaint;
    public Paint greenShaderPaint;
    public Paint messageFramePaint;
    private int shadowPadding;
    private Paint.FontMetrics fontMetrics;

    // Message board
    private int backgroundColor;
    public  Rect messageRect;   // full message board picture
    public Rect innerMessageRect;   // inside the message board border
    private int messageBoardLines;
    private float messageBoardSize;
    public String[] messageBoardText;
    public boolean[] messageBoardHighlight;
    public int titleLine;
    private Drawable background;
    private int lineHeight;
    private int textYOffset;
    private int currentLine;

    /**
     * Text entries start null and are skipped by draw until set; titleLine -1 matches no line
     * index, so no line is drawn as a title until it is assigned.
     */
    public MessageBoard(int lines, float size, int backgroundColor) {
        this.messageBoardLines = lines;
        this.messageBoardSize = size;
        this.backgroundColor = backgroundColor;

        messageBoardText = new String[lines];

        // initialize highlights
        messageBoardHighlight = new boolean[lines];
        for (int i = 0; i < lines; i++) {
            messageBoardHighlight[i] = false;
        }

        titleLine = -1;

        createPaints();
    }

    /**
     * Needs generateScaledImages first, because background and innerMessageRect are created there;
     * the frame stroke is drawn after the gradient so it stays on top.
     */
    public void drawBackground (Canvas canvas, GraphicsConstants gc) {
        background.draw(canvas);
        canvas.drawRect(innerMessageRect, messageFramePaint);
    }

    /**
     * Each line sits in a row of lineHeight starting at textYOffset; the baseline is placed at
     * rowTop + (lineHeight - (ascent + descent)) / 2, and because ascent is negative this centers
     * the glyph box, e.g. lineHeight 40, ascent -30, descent 8 gives a baseline 31 px down and
     * glyphs from 1 to 39. Horizontal centering measures with messageTextPaint for every paint,
     * which matches because all text paints share the typeface and size set in
     * generateScaledImages.
     */
    public void draw (Canvas canvas, GraphicsConstants gc, int boardColor) {
        // Draw lines of text
        for (currentLine = 0; currentLine < messageBoardLines; currentLine++) {
            // Draw message board text
            if (messageBoardText[currentLine] != null) {
                // Draw centered shadow
                canvas.drawText(messageBoardText[currentLine],
                        messageRect.left
                                + (messageRect.width() - messageTextPaint.measureText(messageBoardText[currentLine])) / 2.0f
                                + (float) shadowPadding,
                        (float) (textYOffset + currentLine * lineHeight)
                                + (lineHeight - (messageFontMetrics.ascent + messageFontMetrics.descent)) / 2.0f
                                + (float) shadowPadding,
                        messageTextPaint);

                // Draw text
                if (currentLine != titleLine && !messageBoardHighlight[currentLine]) {
                    // Ordinary lines use messageShaderPaint; a title or highlighted line falls to
                    // the branches below, which pick the red paint for the brown board, green for
                    // the book board and the rainbow paint for any other value.
                    canvas.drawText(messageBoardText[currentLine],
                            messageRect.left
                                    + (messageRect.width() - messageTextPaint.measureText(messageBoardText[currentLine])) / 2.0f,
                            (float) (textYOffset + currentLine * lineHeight)
                                    + (lineHeight - (messageFontMetrics.ascent + messageFontMetrics.descent)) / 2.0f,
                            messageShaderPaint);
                } else if (boardColor == MESSAGE_BOARD_COLOR_BROWN) {
                    canvas.drawText(messageBoardText[currentLine],
                            messageRect.left
                                    + (messageRect.width() - messageTextPaint.measureText(messageBoardText[currentLine])) / 2.0f,
                            (float) (textYOffset + currentLine * lineHeight)
                                    + (lineHeight - (messageFontMetrics.ascent + messageFontMetrics.descent)) / 2.0f,
                            redShaderPaint);
                } else if (boardColor == MESSAGE_BOARD_BOOK) {
                    canvas.drawText(messageBoardText[currentLine],
                            messageRect.left
                                    + (messageRect.width() - messageTextPaint.measureText(messageBoardText[currentLine])) / 2.0f,
                            (float) (textYOffset + currentLine * lineHeight)
                                    + (lineHeight - (messageFontMetrics.ascent + messageFontMetrics.descent)) / 2.0f,
                            greenShaderPaint);
                } else {
                    canvas.drawText(messageBoardText[currentLine],
                            messageRect.left
                                    + (messageRect.width() - messageTextPaint.measureText(messageBoardText[currentLine])) / 2.0f,
                            (float) (textYOffset + currentLine * lineHeight)
                                    + (lineHeight - (messageFontMetrics.ascent + messageFontMetrics.descent)) / 2.0f,
                            rainbowShaderPaint);
                }
            }
        }
    }

    /**
     * The text paints get no size here; generateScaledImages sets it, and it also sets the frame
     * stroke width, so this must run before generateScaledImages.
     */
    public void createPaints () {
        messageTextPaint = new Paint();
        messageTextPaint.setAntiAlias(true);
        messageTextPaint.setDither(true);
        messageTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        messageTextPaint.setColor(0xFF000000);
        messageTextPaint.setTypeface(Typeface.SERIF);

        messageShaderPaint = new Paint();
        messageShaderPaint.setAntiAlias(true);
        messageShaderPaint.setDither(true);
        messageShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        messageShaderPaint.setColor(0xFFFFFFFF);
        messageShaderPaint.setTypeface(Typeface.SERIF);

        rainbowShaderPaint = new Paint();
        rainbowShaderPaint.setAntiAlias(true);
        rainbowShaderPaint.setDither(true);
        rainbowShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rainbowShaderPaint.setColor(0xFFFFFFFF);
        rainbowShaderPaint.setTypeface(Typeface.SERIF);

        redShaderPaint = new Paint();
        redShaderPaint.setAntiAlias(true);
        redShaderPaint.setDither(true);
        redShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        redShaderPaint.setColor(0xFFFFFFFF);
        redShaderPaint.setTypeface(Typeface.SERIF);

        greenShaderPaint = new Paint();
        greenShaderPaint.setAntiAlias(true);
        greenShaderPaint.setDither(true);
        greenShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        greenShaderPaint.setColor(0xFFFFFFFF);
        greenShaderPaint.setTypeface(Typeface.SERIF);

        messageFramePaint = new Paint();
        messageFramePaint.setAntiAlias(false);
        messageFramePaint.setDither(true);
        messageFramePaint.setStyle(Paint.Style.STROKE);
        messageFramePaint.setColor(0xFFFFFFFF);
    }

    /**
     * messageFramePaint is kept, but the text paints become null, so createPaints must run again
     * before generateScaledImages or draw is used.
     */
    public void releasePaints () {
        messageTextPaint = null;
        messageShaderPaint = null;
        rainbowShaderPaint = null;
        redShaderPaint = null;
        greenShaderPaint = null;
    }

    public void releaseAll () {
        background = null;
    }

    /**
     * Book boards in portrait take 80% x 40% of the window, centered horizontally with the top at
     * 52.5% of the height; in landscape they take 40% x 80%, with the left edge at 5% of the width
     * and centered vertically. Other boards are centered at 80% x 40% in portrait or 60% x 60% in
     * landscape, e.g. 1080x1920 portrait gives the rectangle 108,576 to 972,1344.
     */
    public void generateScaledImages (int windowWidth, int windowHeight, Context context, GraphicsConstants gc) {
        int frameWidth;
        int frameHeight;

        if (backgroundColor == MESSAGE_BOARD_BOOK) {
            // Book mode coordinates
            if (gc.portrait_mode) {
                frameWidth = Math.round(windowWidth * 0.8f);
                frameHeight = Math.round(windowHeight * 0.4f);
                messageRect = new Rect((windowWidth - frameWidth) / 2,
                        Math.round(windowHeight * 0.525f),
                        (windowWidth - frameWidth) / 2 + frameWidth,
                        Math.round(windowHeight * 0.525f) + frameHeight);
            } else {
                frameWidth = Math.round(windowWidth * 0.4f);
                frameHeight = Math.round(windowHeight * 0.8f);
                messageRect = new Rect(Math.round(windowWidth * 0.05f),
                        (windowHeight - frameHeight) / 2,
                        Math.round(windowWidth * 0.05f) + frameWidth,
                        (windowHeight - frameHeight) / 2 + frameHeight);
            }
        } else {
            // Standard coordinates
            if (gc.portrait_mode) {
                frameWidth = Math.round(windowWidth * 0.8f);
                frameHeight = Math.round(windowHeight * 0.4f);
            } else {
                frameWidth = Math.round(windowWidth * 0.6f);
                frameHeight = Math.round(windowHeight * 0.6f);
            }
            messageRect = new Rect((windowWidth - frameWidth) / 2,
                    (windowHeight - frameHeight) / 2,
                    (windowWidth - frameWidth) / 2 + frameWidth,
                    (windowHeight - frameHeight) / 2 + frameHeight);
        }

        // Max. height of a line
        lineHeight = Math.round(messageRect.height() * 0.9f / messageBoardLines);

        // Line 0 y offset to draw the lines centered
        textYOffset = messageRect.top + Math.round(messageRect.height() * 0.05f);

        // The inner rectangle is inset by half of 2.5% of the board height and stroked with the
        // full width, so the band spreads both ways from the inset edge, e.g. height 768 gives
        // delta 19, inset 9 and a 19 px stroke reaching out to the board edge.
        int innerDelta = Math.round(messageRect.height() * 0.025f);
        innerMessageRect = new Rect(messageRect.left + innerDelta/2, messageRect.top + innerDelta/2,
                messageRect.right - innerDelta/2, messageRect.bottom - innerDelta/2);
        messageFramePaint.setStrokeWidth(innerDelta);

        // Text size for largest number of characters to display
        float textSize =  messageRect.height() * 0.9f / messageBoardLines - gc.small_padding * 2.0f;
        messageTextPaint.setTextSize(textSize);

        // Scale text with message width
        Log.i("V-SUDOKU", "MessageBoard: textSize=" + String.valueOf(textSize));
        while (messageTextPaint.measureText(MESSAGE_BOARD_MEASURE_TEXT) > 0.9f * messageRect.width()) {
            textSize -= 0.5f;
            messageTextPaint.setTextSize(textSize);
        }

        // The shader paints only copy the final size here; they need the same size as
        // messageTextPaint, which draw uses to measure every line.
        messageShaderPaint.setTextSize(textSize);
        rainbowShaderPaint.setTextSize(textSize);
        redShaderPaint.setTextSize(textSize);
        greenShaderPaint.setTextSize(textSize);
        messageFontMetrics = messageTextPaint.getFontMetrics();
        // The shadow offset is 1/20 of the text size, raised to at least 1 px so it stays visible,
        // e.g. size 50 gives round(2.5) = 3 px.
        shadowPadding = Math.round(textSize / 20);
        if (shadowPadding == 0) shadowPadding = 1;

        background = context.getDrawable(R.drawable.boardgradientblue);
        background.setBounds(messageRect);
        background.setDither(true);
    }
}

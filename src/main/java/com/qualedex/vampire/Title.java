/*
 * Draws one line of title text centred in a rectangle. createPaints must run before resize and
 * draw, because both use titleTextPaint. resize fits the size to a fixed measuring string, so the
 * size does not change with the text given to setText.
 */
package com.qualedex.vampire;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Title {

	private static final String MEASURE_TEXT = "----- Welcome to TVSudoku -----";

	private Rect				titleRect = new Rect();

	public Paint				titleTextPaint;

	private String				text = "";

	Title() {
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
	
	public void createPaints(GraphicsConstants gc) {
		titleTextPaint = new Paint();
		titleTextPaint.setAntiAlias(true);
		titleTextPaint.setDither(true);
		titleTextPaint.setFilterBitmap(true);
		titleTextPaint.setTypeface(gc.FONT_BOLD);
	}

	public void releasePaints() {
		titleTextPaint = null;
	}

	public void resize(Rect rect, GraphicsConstants gc) {
		titleRect.set(rect);

		// Starts from 90% of the height, then calculateTextSize gets the paint, 90% of the box and
		// the measuring string, but not the current text.
		float textSize = rect.height() * 0.9f;
		titleTextPaint.setTextSize(textSize);
		gc.calculateTextSize(rect.width() * 0.9f, rect.height() * 0.9f, titleTextPaint, MEASURE_TEXT);
		titleTextPaint.setShader(gc.textShaderWhite[0]);
	}

	public void draw(Canvas canvas) {
		// ascent is negative, so halving the height minus ascent plus descent centres the glyphs;
		// for height 40, ascent -30 and descent 8, the baseline sits 31 below the top.
		canvas.drawText(text, titleRect.left + (titleRect.width() - titleTextPaint.measureText(text)) / 2f, titleRect.top + (titleRect.height() - (titleTextPaint.getFontMetrics().ascent + titleTextPaint.getFontMetrics().descent)) / 2f,
				titleTextPaint);
	}
}

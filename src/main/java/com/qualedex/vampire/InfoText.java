package com.qualedex.vampire;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A scaled paragraph of text, drawn on paint surfaces to fit.
 * @see GraphicsConstants
 */
public class InfoText {
	private TextPaint textPaint;
	private int height;
	private int width;
	private GraphicsConstants gc;

	private StaticLayout staticLayout;

	/**
	 * Constructs a paragraph of text to fit within the given limits.
	 * The font size is reduced until the text fits the given height.
	 * @param toolTip the text to display
	 */
	InfoText(String toolTip, GraphicsConstants gc,int width,int height){
		// Starts at a tenth of the height, rounded.
		float textSize = Math.round(height/10.0f);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.WHITE);

		this.gc = gc;

		staticLayout = new StaticLayout(toolTip,textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		this.height = staticLayout.getHeight();
		// This is the wrap width passed in, so centring in draw uses that box rather than the
		// widest line.
		this.width = staticLayout.getWidth();
		
		// Each pass lowers the size by 0.5 and builds a new layout, because a StaticLayout keeps
		// the measurements it was built with. The loop stops once the laid-out height fits.
		while(this.height>height){
			textSize -= 0.5f;
			textPaint.setTextSize(textSize);
			staticLayout = new StaticLayout(toolTip,textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			this.height = staticLayout.getHeight();
			this.width = staticLayout.getWidth();
		}
	}
	
	public void draw(Canvas canvas,Rect area) {
		// The shader is taken again on every draw, so the current gc shader is used.
		textPaint.setShader(gc.textShaderGoldBrown[0]);
		// save and restore keep the translation from affecting later drawing on the canvas.
		canvas.save();
		canvas.translate(
			area.left+(area.width()-width)/2,
			area.top+(area.height()-height)/2);

		staticLayout.draw(canvas);
		canvas.restore();
	}
}

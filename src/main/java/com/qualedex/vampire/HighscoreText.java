package com.qualedex.vampire;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

/**
 * The highscore table of a difficulty, scaled to fit the given area.
 * @see GraphicsConstants
 */
public class HighscoreText {
	private Game app;
	public TextPaint textPaint;
	public TextPaint rainbowPaint;
	private int height;
	private int width;
	private float lineHeight;
	private float lineOffset;
	private int xOffset;
	private int yOffset;

	int line;
	private int timeXOffset;
	
	/**
	 * Constructs a highscore table fitting within the given limits:
	 * a headline and ten lines of names and times.
	 * @param app the game providing the highscores
	 * @param gc the graphics constants providing fonts and shaders
	 */
	HighscoreText(Game app,GraphicsConstants gc,int width,int height,int xOffset,int yOffset){
		// Eleven equal lines: a headline and ten entries. Example: height 440 gives lineHeight 40
		// and text size 32.
		lineHeight = height / 11.0f;
		float textSize = lineHeight*0.8f;

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(gc.FONT_MONOSPACE);
		textPaint.setShader(gc.textShaderGoldBrown[0]);

		rainbowPaint = new TextPaint();
		rainbowPaint.setAntiAlias(true);
		rainbowPaint.setTextSize(textSize);
		rainbowPaint.setColor(Color.WHITE);
		rainbowPaint.setTypeface(gc.FONT_MONOSPACE);

		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// ascent is negative, so with ascent -30 and descent 8 the offset is (40 - (-22)) / 2 =
		// 31, which centres the glyphs within a line.
		lineOffset = (lineHeight-(metrics.ascent+metrics.descent))/2;

		// Times are placed so that "99:99:99" ends at the right edge. The font is monospace, so
		// every digit has the same width.
		timeXOffset = Math.round(width-textPaint.measureText("99:99:99"));

		// Pass constraints on to the draw method
		this.app = app;
		this.height = height;
		this.width = width;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	private void drawText(Canvas canvas, int difficulty, Paint paint){
		canvas.drawText(app.highscore.getName(difficulty, line),
				xOffset,
				yOffset + ((height - (lineHeight * 11)) / 2)+lineOffset+(lineHeight*(line+1)),
				paint);
		canvas.drawText(GameConstants.longTimeToString(app.highscore.getScore(difficulty, line)),
				xOffset + timeXOffset,
				yOffset + ((height - (lineHeight * 11)) / 2) + lineOffset + (lineHeight * (line + 1)),
				paint);

	}

	public void draw(Canvas canvas,int difficulty,int rainbowLine) {
		textPaint.setUnderlineText(true);
		canvas.drawText(app.getRString(R.string.topTimes),
				xOffset+(width-textPaint.measureText(app.getRString(R.string.topTimes))) / 2,
				yOffset+((height-(lineHeight*11)) / 2)+lineOffset,
				textPaint);
		textPaint.setUnderlineText(false);
		
		// line is a field because drawText reads it for the current row.
		for(line = 0;line<GameConstants.NUMBER_OF_HIGHSCORES;line++){
			if(line==rainbowLine){
				drawText(canvas,difficulty,rainbowPaint);
			}else{
				drawText(canvas, difficulty, textPaint);
			}
		}
	}
	
	public void updateDraw(Canvas canvas,int difficulty,int rainbowLine){

		// Only the rainbow row is redrawn. -1 means no row is highlighted, and nothing is drawn.
		if(rainbowLine!=-1){
			textPaint.setUnderlineText(false);
			for(line = 0;line<GameConstants.NUMBER_OF_HIGHSCORES;line++){
				if(line==rainbowLine){
					drawText(canvas,difficulty,rainbowPaint);
				}
			}
		}
	}
}

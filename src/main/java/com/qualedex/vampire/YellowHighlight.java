/*
 * Animates a semi-transparent yellow stroked rectangle that grows from the centre of a target
 * rectangle to its full size over RECT_DURATION ms. Each draw call adds the frame time to
 * totalElapsed and scales the rectangle by the elapsed fraction; once the full size is reached,
 * later calls draw nothing until reset.
 */
package com.qualedex.vampire;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class YellowHighlight {
	
	/**
	 * Stroke width, a tenth of the target's width.
	 */
	private int rectWidth;
	private int width;
	private int height;
	private int currentShader;
	
	//	duration of the highlight animation in ms
	private final int RECT_DURATION = 500;
	
	//	how much time of the animation has elapsed?
	private long totalElapsed;
	
	private Rect targetRect;
	private Rect outerRect;
	private Paint rectPaint;
	
	YellowHighlight(GraphicsConstants gr, Rect r){
		rectWidth = r.width() / 10;
		outerRect = new Rect();
		
		targetRect = new Rect(r);
		
		totalElapsed = 0;
		
		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setDither(true);
		rectPaint.setFilterBitmap(true);
		rectPaint.setColor(Color.argb(150, 255, 255, 0));
		rectPaint.setStrokeWidth(rectWidth);
		rectPaint.setStyle(Paint.Style.STROKE);
	}
	
	public void reset(){
		totalElapsed = 0;
	}
	
	public void destroy(){
		rectPaint = null;
	}
	
	/**
	 * duration is the time in ms since the previous frame; elapsed time is clamped so the final
	 * frame is exactly full size.
	 */
	public void draw(Canvas canvas, long duration){
		if(totalElapsed < RECT_DURATION){
			totalElapsed += duration;
			if(totalElapsed > RECT_DURATION)
				totalElapsed = RECT_DURATION;
			
			// Example: a 100 by 60 target after 250 ms gives width 50 and height 30.
			width = Math.round(targetRect.width() * totalElapsed/RECT_DURATION);
			height = Math.round(targetRect.height() * totalElapsed/RECT_DURATION);
			
			// Insets each side by half the size still missing, keeping the rectangle centred; in
			// the example, 25 left and right and 15 top and bottom.
			outerRect.set(	targetRect.left   + (targetRect.width() - width)/2,
							targetRect.top    + (targetRect.height() - height)/2,
							targetRect.right  - (targetRect.width() - width)/2,
							targetRect.bottom - (targetRect.height() - height)/2);
			canvas.drawRect(outerRect, rectPaint);
		}
	}
}

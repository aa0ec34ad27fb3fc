/*
 * Splits an area into an equal-sized grid of Rects for a number of buttons, at most five per line,
 * with a margin between cells; doLayout stores the grid size that getRows and getColumns report.
 */
package com.qualedex.framework;

import android.graphics.Rect;
import android.util.Log;

public class Layouter
{
	private int rows, columns;

	public Layouter()
	{
	}

	public int getRows()
	{
		// Returns the last row index, one less than the count doLayout chose.
		return rows - 1;
	}

	public int getColumns()
	{
		return columns - 1;
	}

	public Rect[] doLayout(int width, int height, int offsetX, int offsetY, int numberOfButtons, int margin)
	{
		Log.i("V-SUDOKU", "Layouter: width: " + width + " height: " + height + " numberOfRects: "+numberOfButtons);

		boolean portrait = ( height > width ) ? true : false;

		final int maxButtons = 5;
		final int minButtons = 1;

		int preferedColumns;

		// E.g. 7 buttons gives 2, so landscape gets 2 rows of 4 and portrait 4 rows of 2; 5 or
		// fewer always get one column.
		preferedColumns = (int)Math.ceil((double)numberOfButtons / (double)maxButtons);

		if( (!portrait) && (preferedColumns != minButtons) )
		{
			columns = (int)Math.ceil((double)numberOfButtons / (double)preferedColumns);
			rows = preferedColumns;
		}
		else
		{
			rows = (int)Math.ceil((double)numberOfButtons / (double)preferedColumns);
			columns = preferedColumns;
		}

		Log.i("V-SUDOKU", "Layouter: columns: "+columns+" rows: "+rows);

		// adjust dimensions to get way for the margins
		int adjustedWidth = width - (columns - 1) * margin;
		int adjustedHeight = height - (rows - 1) * margin;

		// rounded button sizes
		int buttonSizeX = Math.round((float)adjustedWidth / columns);
		// E.g. width 400, margin 10 and 4 columns give 370 / 4 = 92.5, rounded to 93.
		int buttonSizeY = Math.round((float)adjustedHeight / rows);

		int x = offsetX;
		int y = offsetY;

		Rect[] rects = new Rect[numberOfButtons];

		int buttonCnt = 0;

		for(int row = 0; row < rows; row++)
		{
			x = offsetX;

			for(int column = 0; column < columns; column++, buttonCnt++)
			{
				// Cells past the button count get no Rect but still advance x.
				if(buttonCnt < numberOfButtons)
				{
					rects[buttonCnt] = new Rect(x, y, x + buttonSizeX, y + buttonSizeY);
				}
				
				x += buttonSizeX + margin;
			}

			y += buttonSizeY + margin;
		}

		return rects;
	}
}

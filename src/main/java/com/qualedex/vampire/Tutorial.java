/*
 * Runs an eleven-step tutorial whose text is read once, when it is built, as ten lines per step
 * from a raw UTF-8 resource chosen by browserAvailable. reset and next set the step and copy its
 * ten lines into the notice message board. next also sets the game's header text and returns false
 * once the last step is reached. saveState and restoreState carry the step and both flags through
 * a Bundle, but restoreState does not refresh the board text.
 */
package com.qualedex.vampire;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Tutorial {

	public static final int TUTORIAL_STEPS = 11;
	private static final int LINES_PER_STEP = 10;
	private int step;

	private GraphicsConstants gc;

	public boolean tutorialWasShown;
	private boolean browserAvailable;
	
    private String[][] tutorialText;

	public void restoreState(Bundle savedInstanceState) {
		step = savedInstanceState.getInt("step", 0);
		tutorialWasShown = savedInstanceState.getBoolean("tutorialWasShown", false);
		browserAvailable = savedInstanceState.getBoolean("browserAvailable", false);
	}
	
	public Bundle saveState() {
		Bundle outState = new Bundle();
		outState.putInt("step", step);
		outState.putBoolean("tutorialWasShown", tutorialWasShown);
		outState.putBoolean("browserAvailable", browserAvailable);
		return outState;
	}

	Tutorial(Context context, GraphicsConstants gConstants, boolean browserAvailable) {
		gc = gConstants;
		this.browserAvailable = browserAvailable;
	    tutorialText = new String[TUTORIAL_STEPS][LINES_PER_STEP];
	    readTutorialTextsFromFile(context);
	    
		tutorialWasShown = false;
		
		// reset must come after reading, because setText copies lines out of tutorialText.
		reset();
	}
	
	public boolean isActionStep() {
		return step == 3;
	}
	
	public int getStep() {
		return step;
	}
	
	public void reset() {
		step = 0;
		setText();
	}
	
	public boolean next(Game game) {
		// At the last step, 10, the tutorial is marked as shown and the step stays put; from step
		// 9, next moves to 10, shows 11/11 and returns true.
		if (step >= TUTORIAL_STEPS - 1) {
			tutorialWasShown = true;
			return false; 
		}
		step = step + 1;
		setText();
		// Step 3 shows the fillAField string instead of the step counter.
		if (isActionStep())			game.setText(game.getRString(R.string.fillAField));
		else						
			game.setText(game.getRString(R.string.tutorial) + " " + String.valueOf(step + 1) + "/" + String.valueOf(TUTORIAL_STEPS));
		return true;
	}

	private void setText() {
		for (int i = 0; i < LINES_PER_STEP; i++)
			gc.noticeMessageBoard.messageBoardText[i] = tutorialText[step][i];
	}
	
	private void readTutorialTextsFromFile(Context context) {
		// The outer catch covers failures before any reading, such as opening the resource or
		// building the reader; tutorialText then keeps its null entries.
		try {
		    BufferedReader in;
		    if (browserAvailable)
		    	in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.tutorialtexts_portrait), "UTF-8"));
		    else
		    	in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.tutorialtexts), "UTF-8"));
		    try {
			    for (int i = 0; i < TUTORIAL_STEPS; i++) {
				    for (int j = 0; j < LINES_PER_STEP; j++) {
						// readLine returns null at the end of the stream, so a shorter file leaves
						// the later slots null.
						tutorialText[i][j] = in.readLine();
				    }
			    }
		    } catch (IOException e) {
				Log.e("V-SUDOKU", "Error reading tutorialtexts file");
				e.printStackTrace();
		    } finally {
			    // The finally block closes the reader whether or not reading failed.
			    try {
					in.close();
			    } catch (IOException e) {
			    	Log.e("V-SUDOKU", "Error closing file tutorialtexts");
					e.printStackTrace();
				}
		    }
	    }
	    catch (Exception ex) {
	    	Log.e("V-SUDOKU", "Exception in reading the tutorial text file");
	    	ex.printStackTrace();
	    }
	}

}

/*
 * Drives story mode through 83 steps, each with ten text lines, and 27 riddles, each a level
 * string with its solution; both are read from raw resources in the constructor. step is the
 * current position. Action steps map to a riddle index, load that riddle into the playfield and
 * switch the game into story or tutorial play, while other steps push their lines and picture to
 * the story layout. next() advances the story; after the final step it resets, shows the
 * completion dialog and returns to the intro. Progress (step, riddle, solved flag) is saved and
 * restored through SharedPreferences, a Bundle or JSON.
 */
package com.qualedex.vampire;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class Story {

	/**
	 * The story text file must hold exactly this many lines per step, 83 × 10 = 830 lines in all.
	 */
	private static final int LINES_PER_STEP = 10;
	public final static int STORY_RIDDLES = 27;
	public final static int STORY_STEPS = 83;

	private GraphicsConstants gc;
	private Game game;
	private int step;
	private int riddle;
	private String[][] storyText;
	private boolean[][] highlight;
	private boolean storyWasSolved;
    private String[] level;
    private String[] solution;

	/**
	 * gc must be set before readStoryTextsFromFile reads portrait_mode, and the texts must be read
	 * before reset, because reset calls setText, which copies storyText[0].
	 */
	Story(Context c, GraphicsConstants gc, Game game) {
		this.gc = gc;
		this.game = game;
		this.storyText = new String[STORY_STEPS][LINES_PER_STEP];
		this.highlight = new boolean[STORY_STEPS][LINES_PER_STEP];
		level = new String[STORY_RIDDLES];
		solution = new String[STORY_RIDDLES];
		readStoryTextsFromFile(c);
		storyWasSolved = false;
		readLevelFromFile(c);
		reset();
	}

	/**
	 * These 27 steps must match the cases in setRiddle one for one; adding a riddle means changing
	 * both lists and STORY_RIDDLES.
	 */
	public boolean isActionStep() {
		return (step == 1) || (step == 5) || (step == 8) || (step == 11) || (step == 14) || (step == 16) || (step == 20)
				|| (step == 22) || (step == 27) || (step == 30) || (step == 33) || (step == 35) || (step == 37) || (step == 39)
				|| (step == 41) || (step == 43) || (step == 45) || (step == 49) || (step == 51) || (step == 54) || (step == 61)
				|| (step == 63) || (step == 65) || (step == 67) || (step == 71) || (step == 76) || (step == 81);
	}

	public boolean isTutorialStep() {
		return step == 1;
	}

	private boolean tutorialStepPassed() {
		return step > 1;
	}

	/**
	 * Maps an action step to its riddle index in order, e.g. step 27 → riddle 8; next calls this
	 * only on action steps, so the default branch is not reached from there.
	 */
	private void setRiddle() {
		switch (step) {
		case 1:
			riddle = 0;
			break;
		case 5:
			riddle = 1;
			break;
		case 8:
			riddle = 2;
			break;
		case 11:
			riddle = 3;
			break;
		case 14:
			riddle = 4;
			break;
		case 16:
			riddle = 5;
			break;
		case 20:
			riddle = 6;
			break;
		case 22:
			riddle = 7;
			break;
		case 27:
			riddle = 8;
			break;
		case 30:
			riddle = 9;
			break;
		case 33:
			riddle = 10;
			break;
		case 35:
			riddle = 11;
			break;
		case 37:
			riddle = 12;
			break;
		case 39:
			riddle = 13;
			break;
		case 41:
			riddle = 14;
			break;
		case 43:
			riddle = 15;
			break;
		case 45:
			riddle = 16;
			break;
		case 49:
			riddle = 17;
			break;
		case 51:
			riddle = 18;
			break;
		case 54:
			riddle = 19;
			break;
		case 61:
			riddle = 20;
			break;
		case 63:
			riddle = 21;
			break;
		case 65:
			riddle = 22;
			break;
		case 67:
			riddle = 23;
			break;
		case 71:
			riddle = 24;
			break;
		case 76:
			riddle = 25;
			break;
		case 81:
			riddle = 26;
			break;
		default:
			riddle = 0;
		}
	}

	public boolean firstRiddleSolved() {
		return step > 1;
	}

	public boolean lastRiddleSolved() {
		// Step 81 is the last action step.
		return step > 81;
	}

	public int getStep() {
		return step;
	}

	public int getRiddle() {
		return riddle;
	}

	/**
	 * Valid only while riddle is in 0..26; level and solution are filled by readLevelFromFile.
	 */
	public String getLevel() {
		return level[riddle];
	}

	public String getSolution() {
		return solution[riddle];
	}

	public void reset() {
		step = 0;
		riddle = 0;
		setText();
	}

	/**
	 * Returns false when the story has just ended. Only at step 82 (STORY_STEPS - 1) does the call
	 * finish the story; otherwise step moves on by one. During text steps riddle keeps the value
	 * of the last action step.
	 */
	public boolean next() {
		if (step >= STORY_STEPS - 1) {
			storyWasSolved = true;
			reset();
			game.showGameCompleteDialog();
			game.toIntro();
			return false;
		}
		step++;
		if (isActionStep()) {
			setRiddle();
			// Shows a progress label such as "… 9/27" for riddle 8.
			game.setText(game.getRString(R.string.vampireRiddle) + " " + String.valueOf(getRiddle() + 1) + "/" + String.valueOf(STORY_RIDDLES));
			game.playfield.fromString(level[riddle], true);
			game.playfield.solutionFromString(solution[riddle]);
			// Step 1 opens in tutorial mode only while the tutorial has not been shown yet.
			if (isTutorialStep() && !game.tutorial.tutorialWasShown) {
				game.toGame(false, GameConstants.IN_STORY_TUTORIAL);
			} else {
				game.toGame(false, GameConstants.IN_STORY_GAME);
			}
		} else {
			// Action steps leave the message board as it was, since play takes over the screen.
			setText();
		}
		// Once step 1 has been passed, a replay of the story after reset starts riddle 1 in normal
		// story mode.
		if (tutorialStepPassed()) game.tutorial.tutorialWasShown = true;
		return true;
	}

	private void setText() {
		for (int i = 0; i < LINES_PER_STEP; i++) {
			game.getGc().storyLayout.messageBoard.messageBoardText[i] = storyText[step][i];
			game.getGc().storyLayout.messageBoard.messageBoardHighlight[i] = highlight[step][i];
		}
		game.getGc().storyLayout.getStoryBitmap(step);
	}

	// each line starts with a marker character, 'X' means highlighted
	private void readStoryTextsFromFile(Context c) {
		try {
			InputStream is;
			if (gc.portrait_mode) {
				is = c.getResources().openRawResource(R.raw.storytexts);
			} else {
				is = c.getResources().openRawResource(R.raw.storytexts);
			}
			// If the file is shorter than expected, readLine returns null and charAt throws; an
			// empty line throws as well. Either way the finally block closes the reader, the outer
			// catch logs the error, and any remaining entries stay null.
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			try {
				for (int st = 0; st < STORY_STEPS; st++) {
					for (int l = 0; l < LINES_PER_STEP; l++) {
						storyText[st][l] = br.readLine();
						// The first character is only a marker: "X" highlights the line, any other
						// character does not, and substring drops it, e.g. "XBeware" → highlighted
						// "Beware".
						highlight[st][l] = storyText[st][l].charAt(0) == 'X';
						storyText[st][l] = storyText[st][l].substring(1);
					}
				}
			} catch (IOException e1) {
				Log.e("V-SUDOKU", "Error reading storytexts file");
				e1.printStackTrace();
			} finally {
				try {
				    br.close();
				} catch (IOException e) {
					Log.e("V-SUDOKU", "Error closing file storytexts");
				    e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.e("V-SUDOKU", "Exception in reading the story text file");
			e.printStackTrace();
		}
	}

    // the level file holds a level line followed by its solution line per riddle
    private void readLevelFromFile(Context c) {
        try {
            InputStream is = c.getResources().openRawResource(R.raw.level);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            try {
                // Reads two lines per riddle, 54 in all; at end of file readLine returns null
                // without throwing, so missing riddles stay null.
                for (int r = 0; r < STORY_RIDDLES; r++) {
	                level[r] = br.readLine();
	                solution[r] = br.readLine();
                }
            } catch (IOException e1) {
                Log.e("V-SUDOKU", "Error reading level file");
	            e1.printStackTrace();
            } finally {
                try {
                    br.close();
                } catch (IOException e) {
					Log.e("V-SUDOKU", "Error closing file level");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
			Log.e("V-SUDOKU", "Exception in reading the level file");
            e.printStackTrace();
        }
    }

	/**
	 * Cheat mode reports the story as solved whatever has been played.
	 */
	public boolean wasSolved() {
		return storyWasSolved || GameConstants.cheatMode;
	}

    /**
     * Each get throws if its key is missing; keys put before that point stay in the editor, so the
     * import can be partial.
     */
    public void retrievePreferencesFromJSON(JSONObject json, SharedPreferences.Editor editor) {
        // read settings
        try {
            editor.putBoolean("storyWasSolved", json.getBoolean("storyWasSolved"));
            editor.putInt("step", json.getInt("step"));
            editor.putInt("riddle", json.getInt("riddle"));
	    } catch (Exception e) {
        	Log.e("V-SUDOKU", e.getMessage());
	        e.printStackTrace();
	    }
    }

    /**
     * Prefers the value already stored in preferences and falls back to the live field only when
     * the key is absent.
     */
    public void savePreferencesToJSON(JSONObject json, SharedPreferences settings) {
	    // store settings
	    try {
            json.put("storyWasSolved", settings.getBoolean("storyWasSolved", storyWasSolved));
            json.put("step", settings.getInt("step", step));
            json.put("riddle", settings.getInt("riddle", riddle));
	    } catch (Exception e) {
        	Log.e("V-SUDOKU", e.getMessage());
	        e.printStackTrace();
	    }
    }

    public void saveStateToPreferences(SharedPreferences.Editor editor) {
    	editor.putBoolean("storyWasSolved", storyWasSolved);
        editor.putInt("step", step);
        editor.putInt("riddle", riddle);
    }

	/**
	 * riddle is taken as stored and not recomputed from step. A step of STORY_STEPS or more, e.g.
	 * 83, resets to step 0 and returns false.
	 */
	public boolean restoreStateFromPreferences(SharedPreferences settings) {
		Log.i("V-SUDOKU", "story.restoreStateFromPreferences() called");
		riddle = settings.getInt("riddle", 0);
    	step = settings.getInt("step", 0);
    	storyWasSolved = settings.getBoolean("storyWasSolved", false);
    	if (step < STORY_STEPS) {
    		setText();
    		return true;
    	} else {
    		reset();
    		return false;
    	}
	}

	/**
	 * Same range rule as restoreStateFromPreferences, but gives no result to the caller.
	 */
	public void restoreState(Bundle savedState) {
        step = savedState.getInt("step", 0);
        riddle = savedState.getInt("riddle", 0);
        storyWasSolved = savedState.getBoolean("storyWasSolved", false);
        if (step < STORY_STEPS) {
        	setText();
	    } else {
    		reset();
	    }
	}

	/**
	 * The keys must match those read in restoreState.
	 */
	public Bundle saveState() {
    	Bundle bundle = new Bundle();
        bundle.putInt("step", step);
        bundle.putInt("riddle", riddle);
        bundle.putBoolean("storyWasSolved", storyWasSolved);
        return bundle;
    }

}

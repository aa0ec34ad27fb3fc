/*
 * Holds a square number-puzzle grid of Field cells grouped into row, column and block FieldSets,
 * and handles player edits, undo snapshots, saved state, puzzle generation and drawing. reset()
 * rebuilds the grid for the current type (2, 3 or 4 cells per block side), so actionDifficulty()
 * and fromString(..., true) discard all cell state. Generation runs generateSolveableField and
 * then showOneSolution to get a full grid, which is copied into solution and thinned by
 * removeValues. These steps share the solve() propagation routine, the per-depth setFieldList
 * lists and iterationCounter. Player edits push a text snapshot of cells and pencil marks onto
 * Undo before changing a cell, and the same text forms are used for preferences and Bundle state.
 */
package com.qualedex.vampire;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class Playfield
{
	/**
	 * Scratch values for drawUpdate: the last cell's draw result and whether any cell drew during
	 * the pass.
	 */
	boolean drawResult;
	boolean wasChanged;

	/**
	 * Index used only while reset() fills fieldSet; reset() leaves it at -1.
	 */
	int currentSet;

	/**
	 * Step counter shared by generateField, showOneSolution and numberOfSolutions. Each caller
	 * zeroes it before a search, and passing GameConstants.MAX_GENERATE_ITERATIONS or
	 * MAX_ITERATIONS ends that search.
	 */
	int iterationCounter;
	/**
	 * Counts removeValues calls in one removal run; generatePlayableField zeroes it before each
	 * run, and removeValues stops once it passes three times the level's removal constant.
	 */
	int removeValuesIterationCounter;

	/**
	 * Selected cell as column x and row y; getCurrentField and the edit methods ignore it when it
	 * lies outside 0..maxX-1 or 0..maxY-1.
	 */
	int selectedFieldX;
	int selectedFieldY;

	/**
	 * setDifficulty is the requested level; actionDifficulty copies it into realDifficulty, which
	 * drives type, the solver flags, the removal counts and the leading digit of toString.
	 */
	int setDifficulty;
	int realDifficulty;

	/**
	 * Saved and restored with the game; loadLevel generates a new puzzle for levels 2 and up only
	 * when this is -1.
	 */
	int fieldNumber;

	public boolean isValid;
	
	TextView statusMessage;

	/**
	 * Grid side in cells, (type + 1) squared: 4, 9 or 16 for type 1, 2 or 3.
	 */
	int maxX;
	int maxY;

	/**
	 * Indexed as field[x][y], column first, and replaced wholesale by reset().
	 */
	Field field[][];

	/**
	 * One coordinate list per search depth. solve() clears and refills the list for its depth with
	 * the cells it sets, so a failed branch can clear exactly those cells.
	 */
	List[] setFieldList;
	/**
	 * Rows first, then columns, then blocks, in the order reset() builds them.
	 */
	FieldSet fieldSet[];

	/**
	 * Sets per board: one per row, one per column and one per block.
	 */
	int numberOfSets;
	int numberOfFields;

	/**
	 * Number of value indexes a cell can take, equal to the side length; values run from 0 to
	 * maxFieldValue - 1.
	 */
	int maxFieldValue;

	/**
	 * Complete grid of value indexes, filled by generatePlayableField or solutionFromString and
	 * read by markWrongEntries and showSolution.
	 */
	int solution[][];

	/**
	 * Block side minus one; set by actionDifficulty and read by reset, generation and drawing.
	 */
	int type = 1;

	Game application;

	/**
	 * Board geometry computed by drawBackground and reused by drawUpdate.
	 */
	public float divisor;
	public int blockHeight;
	public int blockWidth;

	public int xOffset;
	public int yOffset;

	/**
	 * Type last drawn by drawBackground; the restore methods set it back to -1.
	 */
	int paintedType = -1;

	/**
	 * Loop counters for drawUpdate, kept as fields.
	 */
	private int drawColumn;
	private int drawRow;

	private Undo undo;

	/**
	 * Solver mode flags set by actionDifficulty. removeValues uses easySolve to choose its
	 * acceptance test, and uses either flag to choose propagation without sole-survivor hints.
	 */
	boolean veryEasySolve = true;
	boolean easySolve = true;
	/**
	 * When true, showOneSolution ignores the iteration cap.
	 */
	boolean ownField = false;

	/**
	 * Set by destroy(); the generation, solving and consistency loops test it and stop early.
	 */
	boolean emergencyBreak = false;

	public Playfield(Game application)
	{
		// Assigned first because reset(), reached through actionDifficulty, reads
		// application.getGc().
		this.application = application;

		// Created before actionDifficulty because reset() calls undo.reset().
		undo = new Undo();
		
		// Level 2 maps to type 2, so the initial board is 9x9; actionDifficulty must run because
		// reset() is what creates the cells and sets.
		setDifficulty(2); // Easy

		actionDifficulty();
	}

	/**
	 * Raises emergencyBreak first, so a generation or solve running elsewhere stops at its next
	 * check, then drops the references.
	 */
	public void destroy()
	{
		emergencyBreak = true;
		
		application = null;
		fieldSet = null;
		field = null;
		
		undo = null;
		
		setFieldList = null;
		
		statusMessage = null;
	}

	/**
	 * Returns the selected cell, or null when the selection is outside the grid.
	 */
	public Field getCurrentField()
	{
		Field fieldReturn;

		if (selectedFieldX >= 0 && selectedFieldY >= 0 && selectedFieldX < maxX && selectedFieldY < maxY)
		{
			fieldReturn = field[selectedFieldX][selectedFieldY];
		}
		else
		{
			fieldReturn = null;
		}

		return fieldReturn;
	}

	public String difficultyText()
	{
		return difficultyText(realDifficulty);
	}

	/**
	 * Maps levels 1 to 6 to their localized names; any other value gives the unknown text.
	 */
	public String difficultyText(int difficulty)
	{
		String returnString;

		if (difficulty == 1)
		{
			//Simple
			returnString = application.getRString(R.string.simple);
		}
		else if (difficulty == 2)
		{
			//Easy
			returnString = application.getRString(R.string.easy);
		}
		else if (difficulty == 3)
		{
			//Medium
			returnString = application.getRString(R.string.medium);
		}
		else if (difficulty == 4)
		{
			//Hard
			returnString = application.getRString(R.string.hard);
		}
		else if (difficulty == 5)
		{
			//Guru
			returnString = application.getRString(R.string.guru);
		}
		else if (difficulty == 6)
		{
			//Insane
			returnString = application.getRString(R.string.insane);
		}
		else
		{
			//Unknown
			returnString = application.getRString(R.string.unknown);
		}

		return returnString;
	}

	public void setDifficulty(int difficulty)
	{
		setDifficulty = difficulty;
	}

	/**
	 * Applies the requested level: 5 and 6 give a 16x16 board (type 3), 2 to 4 give 9x9 (type 2),
	 * and 1 gives 4x4 (type 1). reset() then rebuilds an empty grid, which clears cells, selection
	 * and undo history.
	 */
	public void actionDifficulty()
	{
		realDifficulty = setDifficulty;

		Log.i("V-SUDOKU", "realDifficulty set to " + String.valueOf(realDifficulty));

		switch (realDifficulty)
		{
			// Levels outside 1 to 6 keep the current type and solver flags.
			default:
				break;

			case 5:
			case 6:
				//type 3
				type = 3;
				if (realDifficulty == 5)
				{
					easySolve = true;
					veryEasySolve = true;
				}
				else
				{
					easySolve = true;
					veryEasySolve = false;
				}
				break;

			case 4:
			case 3:
			case 2:
				//type 2
				type = 2;
				// Level 2 sets both flags, 3 only easySolve, and 4 neither, so level 4 is the only
				// one where removeValues demands a unique solution instead of an easy solve.
				if (realDifficulty == 2)
				{
					easySolve = true;
					veryEasySolve = true;
				}
				else if (realDifficulty == 3)
				{
					easySolve = true;
					veryEasySolve = false;
				}
				else
				{
					easySolve = false;
					veryEasySolve = false;
				}
				break;

			case 1:
				//type 1
				type = 1;
				easySolve = true;
				veryEasySolve = false;
				break;
		}

		reset();
	}

	/**
	 * Calls Field.wipe on every cell; loadLevel uses it for boards that are not generated.
	 */
	public void wipe()
	{
		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				field[x][y].wipe();
			}
		}
	}

	/**
	 * Restarts the current puzzle: it flags the level-complete sound and resets each cell. In help
	 * mode with pencil-in enabled, it then fills the candidate marks.
	 */
	public void resetPlayfield()
	{
		application.getSc().playSound[application.getSc().LEVEL_COMPLETE_SOUND] = true;

		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				field[x][y].reset();
			}
		}

		if (application.helpMode && application.helpModePencilIn)
		{
			autoPencilIn();
		}
	}

	/**
	 * Marks every cell for redraw after bulk changes such as an undo.
	 */
	public void invalidatePlayfield()
	{
		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				field[x][y].invalidate();
			}
		}
	}

	/**
	 * Restores the newest snapshot. fromString gets applyDifficulty false so the grid and undo
	 * history are not rebuilt. Both snapshot strings are read before reduceUndos drops the entry.
	 */
	public boolean undo()
	{
		if (undo.undoLeft())
		{
			clearHighlights();
			fromString(undo.getLastField(), false);
			excludesFromString(undo.getLastExcludes());
			undo.reduceUndos();
			// A full board gets its conflicts marked again, which also flags the buzz sound when
			// any set is inconsistent.
			if (isFilled())
			{
				consistencyCheck(true, false);
			}

			invalidatePlayfield();

			application.getSc().playSound[application.getSc().CLING_SOUND] = true;

			return true;
		}
		else
		{
			application.getSc().playSound[application.getSc().CONFLICT_SOUND] = true;

			return false;
		}
	}

	/**
	 * Converts a key code to a value index with translateNumberKey, then enters it as a tap would.
	 */
	public boolean fillSelectedFieldFromKeycode(int keyCode)
	{
		return fillSelectedField(translateNumberKey(keyCode));
	}

	/**
	 * Flags each set cell whose value differs from solution and returns true if at least one does;
	 * conflict flags on other cells are left unchanged.
	 */
	public boolean markWrongEntries()
	{
		boolean wrongFound = false;
		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				if (field[x][y].isSet())
				{
					if (field[x][y].getContent() != solution[x][y])
					{
						field[x][y].setConflict();
						wrongFound = true;
					}
				}
			}
		}
		return wrongFound;
	}

	/**
	 * value is a value index here, and givens are rejected. Pencil mode toggles a mark
	 * without an undo entry. A real entry stores a snapshot first.
	 */
	public boolean fillSelectedField(int value)
	{
		if ((selectedFieldX >= 0) && (selectedFieldY >= 0) && (selectedFieldX < maxX) && (selectedFieldY < maxY))
		{
			if (field[selectedFieldX][selectedFieldY].isPreSet())
			{
				application.getSc().playSound[application.getSc().CONFLICT_SOUND] = true;

				return false;
			}
			if (application.getGc().buttonPad.pencilInPressed())
			{
				field[selectedFieldX][selectedFieldY].toggleUserExclusion(value);
				// Keeps the number pad highlighting the value that was just toggled.
				application.numberPad.selectNumber(value);
			}
			else
			{
				undo.addUndo(toString(), excludesToString());
				field[selectedFieldX][selectedFieldY].fill(value);
			}

			application.getSc().playSound[application.getSc().CLICK_SOUND] = true;

			return true;
		}

		return false;
	}

	/**
	 * Clears a set cell after storing an undo snapshot; on an empty cell it only clears the pencil
	 * marks, with no snapshot.
	 */
	public boolean clearSelectedField()
	{
		if ((selectedFieldX >= 0) && (selectedFieldY >= 0) && (selectedFieldX < maxX) && (selectedFieldY < maxY))
		{
			if (field[selectedFieldX][selectedFieldY].isSet())
			{
				undo.addUndo(toString(), excludesToString());
				field[selectedFieldX][selectedFieldY].clear();
			}
			else
			{
				field[selectedFieldX][selectedFieldY].clearUserExclude();
			}

			return true;
		}

		return false;
	}

	/**
	 * Writes the board, levels, fieldNumber, pencil marks and solution under keys with a Story
	 * prefix in story mode and without a prefix otherwise, then lets Undo save its own state.
	 * Conflict flags and the selection are not written here, unlike saveState.
	 */
	public void saveStateToPreferences(SharedPreferences.Editor editor, int gameMode)
	{
		if (GameConstants.inStoryGameMode())
		{
			editor.putBoolean("StoryisValid", isValid);
			editor.putString("Storyfields", toString());
			editor.putInt("StorysetDifficulty", setDifficulty);
			editor.putInt("StoryrealDifficulty", realDifficulty);
			editor.putInt("StoryfieldNumber", fieldNumber);
			editor.putString("Storyexcludes", excludesToString());
			editor.putString("StorysolutionString", solutionToString());

			undo.saveStateToPreferences(editor, gameMode);
		}
		else
		{
			editor.putBoolean("isValid", isValid);
			editor.putString("fields", toString());
			editor.putInt("setDifficulty", setDifficulty);
			editor.putInt("realDifficulty", realDifficulty);
			editor.putInt("fieldNumber", fieldNumber);
			editor.putString("excludes", excludesToString());
			editor.putString("solutionString", solutionToString());

			undo.saveStateToPreferences(editor, gameMode);
		}
	}

	/**
	 * Reads the key set that matches gameMode. fromString runs with applyDifficulty true, so the
	 * grid is rebuilt for the stored level before pencil marks and solution are parsed into it. If
	 * any of the three parses fails, the board is reset and isValid stays false. Otherwise Undo is
	 * restored and the stored isValid flag is applied.
	 */
	public boolean restoreStateFromPreferences(SharedPreferences preferences, int gameMode)
	{
		Log.i("V-SUDOKU", "playfield.restoreStateFromPreferences() called");

		String restoredFields;

		boolean returnValue = true;

		boolean returnValueField = false;

		if (GameConstants.isStoryGameMode(gameMode))
		{
			Log.i("V-SUDOKU", "playfield.restoreStateFromPreferences() restoring Story Level");

			restoredFields = preferences.getString("Storyfields", "");
			isValid = false;

			if (restoredFields != "")
			{
				returnValueField = fromString(preferences.getString("Storyfields", ""), true);
				// Read after fromString, so the stored values replace whatever actionDifficulty
				// set during the rebuild.
				setDifficulty = preferences.getInt("StorysetDifficulty", 0);
				realDifficulty = preferences.getInt("StoryrealDifficulty", 0);
				fieldNumber = preferences.getInt("StoryfieldNumber", 0);

				if (!returnValueField || !excludesFromString(preferences.getString("Storyexcludes", ""))
						|| !solutionFromString(preferences.getString("StorysolutionString", "")))
				{
					returnValue = false;
				}

				paintedType = -1;

				if (returnValue == false)
				{
					reset();
					isValid = false;
				}
				else
				{
					undo.restoreStateFromPreferences(preferences, gameMode);

					isValid = preferences.getBoolean("StoryisValid", false);
				}
			}
			else
			{
				returnValue = false;
			}
		}
		else
		{
			// Training Levels
			Log.i("V-SUDOKU", "playfield.restoreStateFromPreferences() restoring Training Level");

			restoredFields = preferences.getString("fields", "");
			isValid = false;

			if (restoredFields != "")
			{
				returnValueField = fromString(preferences.getString("fields", ""), true);
				setDifficulty = preferences.getInt("setDifficulty", 0);
				realDifficulty = preferences.getInt("realDifficulty", 0);
				fieldNumber = preferences.getInt("fieldNumber", 0);

				if (!returnValueField || !excludesFromString(preferences.getString("excludes", ""))
						|| !solutionFromString(preferences.getString("solutionString", "")))
				{
					returnValue = false;
				}

				paintedType = -1;

				if (returnValue == false)
				{
					reset();
					isValid = false;
				}
				else
				{
					undo.restoreStateFromPreferences(preferences, gameMode);

					isValid = preferences.getBoolean("isValid", false);
				}
			}
			else
			{
				returnValue = false;
			}
		}
		return returnValue;
	}

	/**
	 * Bundle form of the state; unlike the preferences, it also keeps conflict flags and the
	 * selected cell. restoreState reads the same keys.
	 */
	public Bundle saveState()
	{
		Bundle bundle = new Bundle();
		bundle.putString("fields", toString());
		bundle.putInt("setDifficulty", setDifficulty);
		bundle.putInt("realDifficulty", realDifficulty);
		bundle.putInt("fieldNumber", fieldNumber);
		bundle.putString("excludes", excludesToString());
		bundle.putString("conflicts", conflictsToString());
		bundle.putString("solutionString", solutionToString());
		bundle.putInt("selectedFieldX", selectedFieldX);
		bundle.putInt("selectedFieldY", selectedFieldY);
		bundle.putBoolean("isValid", isValid);
		bundle.putBundle("undo", undo.saveState());

		return bundle;
	}

	/**
	 * Parse results are not checked here. The fields string must be read first, because its
	 * applyDifficulty rebuild sizes the grid that the other strings are parsed into.
	 */
	public void restoreState(Bundle bundle)
	{
		fromString(bundle.getString("fields"), true);
		setDifficulty = bundle.getInt("setDifficulty");
		realDifficulty = bundle.getInt("realDifficulty");
		fieldNumber = bundle.getInt("fieldNumber");
		excludesFromString(bundle.getString("excludes"));
		conflictsFromString(bundle.getString("conflicts"));
		solutionFromString(bundle.getString("solutionString"));
		paintedType = -1;
		selectedFieldX = bundle.getInt("selectedFieldX", 0);
		selectedFieldY = bundle.getInt("selectedFieldY", 0);
		isValid = bundle.getBoolean("isValid", false);

		undo.restoreState(bundle.getBundle("undo"));
	}

	/**
	 * One level digit followed by each cell's string, columns outer and rows inner. fromString
	 * reads one character per cell, which matches its accepted lengths of 17, 82 and 257 for 4x4,
	 * 9x9 and 16x16 boards.
	 */
	@Override
	public String toString()
	{
		String outputString = "";
		outputString += String.valueOf(realDifficulty);
		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				outputString += field[x][y].toString();
			}
		}
		return outputString;
	}

	/**
	 * Concatenates each cell's pencil-mark string in the same column-major order that
	 * excludesFromString reads.
	 */
	public String excludesToString()
	{
		String outputString = "";
		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				outputString += field[x][y].excludesToString();
			}
		}
		return outputString;
	}

	/**
	 * Walks cells in column-major order. A '+' clears that cell's marks and uses one character;
	 * otherwise the next getMaxValue() characters (9 on a 9x9 board) go to
	 * Field.excludesFromString. Running out of text makes the result false and leaves later cells
	 * untouched. A null string changes nothing and returns true.
	 */
	public boolean excludesFromString(String excludeString)
	{
		boolean returnBoolean = true;
		int valueIndex = 0;
		String fieldExcludesString;

		if (excludeString != null)
		{
			for (int x = 0; x < maxX; x++)
			{
				for (int y = 0; y < maxY; y++)
				{
					if (returnBoolean)
					{
						if ((valueIndex < excludeString.length()))
						{
							if (excludeString.charAt(valueIndex) == '+')
							{
								field[x][y].clearUserExclude();
								valueIndex++;
							}
							else if (excludeString.length() >= valueIndex + field[x][y].getMaxValue())
							{
								fieldExcludesString = excludeString.substring(valueIndex, valueIndex + field[x][y].getMaxValue());
								field[x][y].excludesFromString(fieldExcludesString);
								valueIndex += field[x][y].getMaxValue();
							}
							else
							{
								returnBoolean = false;
							}
						}
						else
						{
							returnBoolean = false;
						}
					}
				}
			}
		}

		return returnBoolean;
	}

	public String conflictsToString()
	{
		String outputString = "";
		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				if (field[x][y].hasConflict())
				{
					outputString += "1";
				}
				else
				{
					outputString += "0";
				}
			}
		}
		return outputString;
	}

	/**
	 * Reads one character per cell in column-major order; '1' sets the conflict flag and any other
	 * character clears it. A string shorter than the cell count makes charAt throw.
	 */
	public void conflictsFromString(String conflictString)
	{
		int valueIndex = 0;

		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				if (conflictString.charAt(valueIndex) == '1')
				{
					field[x][y].setConflict();
				}
				else
				{
					field[x][y].clearConflict();
				}
				valueIndex++;
			}
		}
	}

	/**
	 * Encodes value indexes 0 to 15 as 'a' to 'p' for the solution string; anything else becomes
	 * 'X', which valueFromString rejects with -2.
	 */
	private String valueToString(int value)
	{
		if (value == 0)
		{
			return "a";
		}
		else if (value == 1)
		{
			return "b";
		}
		else if (value == 2)
		{
			return "c";
		}
		else if (value == 3)
		{
			return "d";
		}
		else if (value == 4)
		{
			return "e";
		}
		else if (value == 5)
		{
			return "f";
		}
		else if (value == 6)
		{
			return "g";
		}
		else if (value == 7)
		{
			return "h";
		}
		else if (value == 8)
		{
			return "i";
		}
		else if (value == 9)
		{
			return "j";
		}
		else if (value == 10)
		{
			return "k";
		}
		else if (value == 11)
		{
			return "l";
		}
		else if (value == 12)
		{
			return "m";
		}
		else if (value == 13)
		{
			return "n";
		}
		else if (value == 14)
		{
			return "o";
		}
		else if (value == 15)
		{
			return "p";
		}
		else
		{
			return "X";
		}
	}

	/**
	 * Decodes a single letter 'a' to 'p', in either case, into 0 to 15. "0" gives -1, and any
	 * other input, including longer strings, gives -2.
	 */
	private int valueFromString(String value)
	{
		if (value.length() == 1)
		{
			if (value.equals("0"))
			{
				return -1;
			}
			else if (value.equals("A") || value.equals("a"))
			{
				return 0;
			}
			else if (value.equals("B") || value.equals("b"))
			{
				return 1;
			}
			else if (value.equals("C") || value.equals("c"))
			{
				return 2;
			}
			else if (value.equals("D") || value.equals("d"))
			{
				return 3;
			}
			else if (value.equals("E") || value.equals("e"))
			{
				return 4;
			}
			else if (value.equals("F") || value.equals("f"))
			{
				return 5;
			}
			else if (value.equals("G") || value.equals("g"))
			{
				return 6;
			}
			else if (value.equals("H") || value.equals("h"))
			{
				return 7;
			}
			else if (value.equals("I") || value.equals("i"))
			{
				return 8;
			}
			else if (value.equals("J") || value.equals("j"))
			{
				return 9;
			}
			else if (value.equals("K") || value.equals("k"))
			{
				return 10;
			}
			else if (value.equals("L") || value.equals("l"))
			{
				return 11;
			}
			else if (value.equals("M") || value.equals("m"))
			{
				return 12;
			}
			else if (value.equals("N") || value.equals("n"))
			{
				return 13;
			}
			else if (value.equals("O") || value.equals("o"))
			{
				return 14;
			}
			else if (value.equals("P") || value.equals("p"))
			{
				return 15;
			}
			else
			{
				return -2;
			}
		}
		else
		{
			return -2;
		}
	}

	public String solutionToString()
	{
		String outputString = "";

		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				outputString += valueToString(solution[x][y]);
			}
		}

		return outputString;
	}

	/**
	 * Reads one character per cell in column-major order into solution. A negative code makes the
	 * result false, but it is still stored and the loop carries on.
	 */
	public boolean solutionFromString(String solutionString)
	{
		boolean returnBoolean = true;
		int solutionIndex = 0;

		int value;

		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				value = valueFromString(solutionString.substring(solutionIndex, solutionIndex + 1));

				if (value < 0)
				{
					returnBoolean = false;
				}

				solution[x][y] = value;
				solutionIndex++;
			}
		}

		return returnBoolean;
	}

	/**
	 * Accepts only a leading level digit from 1 to 8 with a total length of 17 for level 1, 82 for
	 * levels 2 to 4, or 257 for levels 5 to 8. With applyDifficulty true, actionDifficulty first
	 * rebuilds an empty grid of the right size; with false, the current grid must already match. A
	 * false result resets the board.
	 */
	public boolean fromString(String inputString, boolean applyDifficulty)
	{
		int difficulty;
		boolean valid = false;

		if (inputString.length() >= 17)
		{
			String level = inputString.substring(0, 1);

			try
			{
				// A non-digit first character makes Integer.valueOf throw, which maps to 0 and
				// fails the range check below.
				difficulty = Integer.valueOf(level);
			}
			catch (NumberFormatException e)
			{
				difficulty = 0;
			}

			if (difficulty >= 1 && difficulty <= 8)
			{
				if ((difficulty == 1 && inputString.length() == 17) || (difficulty >= 2 && difficulty <= 4 && inputString.length() == 82) || (difficulty >= 5 && difficulty <= 8 && inputString.length() == 257))
				{
					setDifficulty = difficulty;
					if (applyDifficulty)
					{
						actionDifficulty();
					}

					for (int x = 0; x < maxX; x++)
					{
						for (int y = 0; y < maxY; y++)
						{
							// Cell (x, y) reads the character at x * maxX + 1 + y, so on a 9x9
							// board cell (2, 3) reads position 22. The result becomes true as soon
							// as any cell reports success.
							boolean fieldValid = field[x][y].fromString(inputString.substring(x * (maxX) + 1 + y, x * (maxX) + 1 + y + 1));
							//if the flag is initialized, it must not be overwritten
							if (valid || fieldValid)
							{
								valid = true;
							}
							else
							{
								valid = false;
							}
						}
					}
				}
			}
		}

		if (valid == false)
		{
			reset();
		}

		return valid;
	}

	/**
	 * Moves the selection only to a cell inside the grid; otherwise it returns false and keeps the
	 * old selection.
	 */
	public boolean selectField(int x, int y)
	{
		if ((x >= 0) && (x < maxX) && (y >= 0) && (y < maxY))
		{
			selectedFieldX = x;
			selectedFieldY = y;

			return true;
		}
		return false;
	}

	/**
	 * With no valid selection, the target is taken directly. Otherwise the target is passed to
	 * moveCursor as a delta, which lands on it because both ends lie inside the grid. Targets
	 * outside the grid are ignored.
	 */
	public void moveCursorAbsolute(int x, int y)
	{
		if (!((selectedFieldX >= 0) && (selectedFieldX < maxX) && (selectedFieldY >= 0) && (selectedFieldY < maxY)) && ((x >= 0) && (x < maxX) && (y >= 0) && (y < maxY)))
		{
			selectedFieldX = x;
			selectedFieldY = y;
		}
		else if ((x >= 0) && (x < maxX) && (y >= 0) && (y < maxY))
		{
			//cursor exists -> move relative to old grid position
			moveCursor(x - selectedFieldX, y - selectedFieldY);
		}
	}

	/**
	 * Adds the delta and wraps at most once per axis, so on a 9x9 board moving right from column 8
	 * gives column 0; this suits deltas up to one side length. An off-grid selection is set to (0,
	 * 0) instead.
	 */
	public boolean moveCursor(int x, int y)
	{
		boolean onGrid = true;

		if ((selectedFieldX >= 0) && (selectedFieldX < maxX) && (selectedFieldY >= 0) && (selectedFieldY < maxY))
		{
			selectedFieldX += x;
			selectedFieldY += y;

			if (selectedFieldX < 0)
			{
				selectedFieldX += maxX;
			}
			else if (selectedFieldX >= maxX)
			{
				selectedFieldX -= maxX;
			}

			if (selectedFieldY < 0)
			{
				selectedFieldY += maxY;
			}
			else if (selectedFieldY >= maxY)
			{
				selectedFieldY -= maxY;
			}
		}
		else
		{
			selectedFieldX = 0;
			selectedFieldY = 0;
		}

		return onGrid;
	}

	/**
	 * A consistency check over the sets with no conflict marking and allowEmpty passed as true;
	 * the search methods use it as their success test.
	 */
	public boolean isSolved()
	{
		return consistencyCheck(false, true);
	}

	/**
	 * Drops conflict flags and highlighting on every cell; undo runs it before rewriting the
	 * board.
	 */
	public void clearHighlights()
	{
		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				field[x][y].clearConflict();
				field[x][y].downlight();
			}
		}
	}

	/**
	 * Stops at the first cell that reports it is not possible; the searches use this to prune dead
	 * branches.
	 */
	public boolean solutionIsPossible()
	{
		boolean allPossible = true;

		for (int x = 0; x < maxX && allPossible; x++)
		{
			for (int y = 0; y < maxY && allPossible; y++)
			{
				allPossible = field[x][y].isPossible();
			}
		}

		return allPossible;
	}

	/**
	 * True only when every cell is set; the scan stops at the first empty cell.
	 */
	public boolean isFilled()
	{
		boolean allSet = true;
		for (int x = 0; x < maxX && allSet; x++)
		{
			for (int y = 0; y < maxY && allSet; y++)
			{
				allSet = field[x][y].isSet();
			}
		}

		return allSet;
	}

	/**
	 * Computes candidate pencil marks: hint() records the exclusions each set implies, and
	 * inverting them on empty cells leaves marks on the values still allowed.
	 */
	public void autoPencilIn()
	{
		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				if (!field[x][y].isSet())
				{
					//This should initialise userExclusions
					field[x][y].clearUserExclude();
				}
			}
		}

		//This function will set exclusions
		for (int z = 0; z < numberOfSets; z++)
		{
			fieldSet[z].hint();
		}

		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				//This should now invert the userExclusions of the empty cells
				if (!field[x][y].isSet())
				{
					field[x][y].invertUserExclude();
				}
			}
		}
	}

	/**
	 * Asks each set whether it is consistent, optionally marking conflicts and allowing empty
	 * cells. Checking continues after a failure so every conflict can be marked. A failure with
	 * marking on also flags the buzz sound.
	 */
	public boolean consistencyCheck(boolean markConflicts, boolean allowEmpty)
	{
		boolean validField = true;

		//do all fieldSets
		for (int z = 0; z < numberOfSets && !emergencyBreak; z++)
		{
			if (!fieldSet[z].isConsistent(markConflicts, allowEmpty))
			{
				validField = false;
			}
		}
		if (!validField && markConflicts)
		{
			application.getSc().playSound[application.getSc().BUZZ_SOUND] = true;
		}

		return validField;
	}

	/**
	 * Removes givens one at a time from a fully preset solution, following the shuffled numberList
	 * from index. number - 1 counts the givens removed so far, and removal continues while number
	 * is at most maxNum, so a full run removes maxNum cells (35 of 81 for difficulty 2).
	 */
	public boolean removeValues(int number, int maxNum, List numberList, int index)
	{

		boolean isSuccess = false;
		int maxIteration = 0;

		switch (realDifficulty)
		{
			case 1:
				maxIteration = GameConstants.FIELD_REMOVE_LEVEL_1;
				break;
			case 2:
				maxIteration = GameConstants.FIELD_REMOVE_LEVEL_2_EASY;
				break;
			case 3:
				maxIteration = GameConstants.FIELD_REMOVE_LEVEL_2;
				break;
			case 4:
				maxIteration = GameConstants.FIELD_REMOVE_LEVEL_2_HARD;
				break;
			case 5:
				maxIteration = GameConstants.FIELD_REMOVE_LEVEL_3_EASY;
				break;
			case 6:
				maxIteration = GameConstants.FIELD_REMOVE_LEVEL_3;
				break;
		}

		// Three times the level's removal count caps the removeValues calls in one run, so a run
		// that keeps backtracking gives up.
		maxIteration *= 3;

		if (removeValuesIterationCounter <= maxIteration && !emergencyBreak)
		{
			removeValuesIterationCounter++;

			int currentX = -1;
			int currentY = -1;
			int removed = number;

			application.setText(application.getRString(R.string.clearingFields) + " " + String.valueOf(removed - 1) + "/" + String.valueOf(maxNum));

			// Zeroed so the numberOfSolutions calls below start with a full iteration budget.
			iterationCounter = 0;

			// Progress runs from 5000 to 10000 during removal; with maxNum 40 and removed 21 it is
			// 20 * 5000 / 40 + 5000 = 7500.
			application.getGc().panelHandler.setProgress((removed - 1) * 5000 / maxNum + 5000);

			if (easySolve)
			{
				//continue only while the easy solver still solves the field
				if (isSolved())
				{
					isSuccess = true;
				}
			}
			else
			{
				//otherwise the field must keep exactly one solution
				if (removed > maxNum)
				{
					// After the last removal on a non-easy level, the puzzle must not be finished
					// by propagation alone, yet must still have one solution. A -1 from
					// numberOfSolutions at its cap counts as failure.
					if (!isSolved() && numberOfSolutions(0) == 1)
					{
						isSuccess = true;
					}
				}
				else
				{
					if (numberOfSolutions(0) == 1)
					{
						isSuccess = true;
					}

				}
			}

			// Only a state that passed the test may lose another given; each loop pass tries the
			// next preset cell in numberList and recurses.
			if (removed <= maxNum && isSuccess)
			{
				isSuccess = false;

				while (!isSuccess && index < numberOfFields && !emergencyBreak && removeValuesIterationCounter <= maxIteration)
				{
					//reset fields to allow determining the solution in a new round
					for (int x = 0; x < maxX; x++)
					{
						for (int y = 0; y < maxY; y++)
						{
							field[x][y].reset();
						}
					}

					// Skips list entries whose cell is no longer a given after the reset; if none
					// remain, this depth stops trying.
					boolean hadCoordinates = false;

					do
					{
						currentX = numberList.elements[index].getX();
						currentY = numberList.elements[index].getY();
						index++;

						if (field[currentX][currentY].isSet())
						{
							hadCoordinates = true;
						}

					} while (index < numberOfFields && !hadCoordinates);

					if (!hadCoordinates)
					{
						break;
					}

					// Kept so the given can be put back if the deeper removals fail.
					int removedContent = field[currentX][currentY].getContent();

					field[currentX][currentY].wipe();

					// Propagates from the reduced givens so the test in the recursive call sees
					// what the solver reaches: singles only on easy levels, singles plus
					// sole-survivor hints otherwise.
					if (veryEasySolve || easySolve)
					{
						solve(true, 0, 0);
					}
					else
					{
						solve(true, 0, 1);
					}

					// index has already moved past the removed cell, so deeper calls only consider
					// later list entries.
					isSuccess = removeValues(removed + 1, maxNum, numberList, index);

					if (!isSuccess)
					{
						// Restores the given, so the loop can try the next candidate cell.
						field[currentX][currentY].preset(removedContent);
					}
				}
			}
		}

		return isSuccess;
	}

	/**
	 * Generates a new puzzle for level 1, or for higher levels when fieldNumber is -1; otherwise
	 * it only wipes the board and reports success.
	 */
	public boolean loadLevel()
	{
		boolean returnValue;

		if ((realDifficulty == 1) || (realDifficulty >= 2 && fieldNumber == -1))
		{
			returnValue = generatePlayableField();
		}
		else
		{
			wipe();
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Repeats until a seeded board can be completed: generateSolveableField makes the seeds, the
	 * cells are reset to them, solve(false, ...) builds exclusions, and showOneSolution fills the
	 * rest. The full grid is copied to solution, turned into givens, and thinned by removeValues
	 * with a freshly shuffled cell order until a run succeeds. The final reset leaves only the
	 * remaining givens.
	 */
	public boolean generatePlayableField()
	{
		boolean isSuccess = false;
		boolean ready = false;

		while (!isSuccess && !emergencyBreak)
		{
			// Progress 100 to 4800 covers seeding; removal later uses 5000 to 10000.
			application.getGc().panelHandler.setProgress(100);

			generateSolveableField();

			application.getGc().panelHandler.setProgress(4800);

			if (!emergencyBreak)
			{
				//first restore all preset values

				for (int x = 0; x < maxX; x++)
				{
					for (int y = 0; y < maxY; y++)
					{
						field[x][y].reset();
					}
				}

				solve(false, 0, 1);

				// Gives showOneSolution its own full iteration budget.
				iterationCounter = 0;

				isSuccess = showOneSolution(0, false);

				if (!isSuccess)
				{
					application.setText(application.getRString(R.string.generationFailed));
				}
			}
		}
		//Store solution

		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				solution[x][y] = field[x][y].getContent();
			}
		}

		// If generation was interrupted, solution holds whatever the board held and no removal
		// runs.
		if (isSuccess && !emergencyBreak)
		{
			application.getGc().panelHandler.setProgress(5000);

			for (int x = 0; x < maxX; x++)
			{
				for (int y = 0; y < maxY; y++)
				{
					// Every cell becomes a given, so removeValues can remove givens one at a time
					// and reset() brings back the ones still kept.
					field[x][y].preset(field[x][y].getContent());
				}
			}

			while (!ready && !emergencyBreak)
			{
				List numberList = new List();

				for (int x = 0; x < maxX; x++)
				{
					for (int y = 0; y < maxY; y++)
					{
						numberList.addCoordinates(x, y);
					}
				}

				numberList.shuffleList();

				// Zeroed before each attempt so every shuffled order gets the full call budget.
				removeValuesIterationCounter = 0;
				if (realDifficulty == 1)
				{
					ready = removeValues(1, GameConstants.FIELD_REMOVE_LEVEL_1, numberList, 0);
				}
				else if (realDifficulty == 2)
				{
					ready = removeValues(1, GameConstants.FIELD_REMOVE_LEVEL_2_EASY, numberList, 0);
				}
				else if (realDifficulty == 3)
				{
					ready = removeValues(1, GameConstants.FIELD_REMOVE_LEVEL_2, numberList, 0);
				}
				else if (realDifficulty == 4)
				{
					ready = removeValues(1, GameConstants.FIELD_REMOVE_LEVEL_2_HARD, numberList, 0);
				}
				else if (realDifficulty == 5)
				{
					ready = removeValues(1, GameConstants.FIELD_REMOVE_LEVEL_3_EASY, numberList, 0);
				}
				else if (realDifficulty == 6)
				{
					ready = removeValues(1, GameConstants.FIELD_REMOVE_LEVEL_3, numberList, 0);
				}
			}

			for (int x = 0; x < maxX; x++)
			{
				for (int y = 0; y < maxY; y++)
				{
					field[x][y].reset();
				}
			}
		}

		return isSuccess;
	}

	/**
	 * Tries up to GameConstants.MAX_GENERATION_ATTEMPTS times to place the type's FIELD_SEED_LEVEL
	 * count of values that still allow a completion. Each try empties the board, shuffles the cell
	 * coordinates, runs generateField and confirms the result with showOneSolution. Whatever the
	 * board holds at the end, on success or failure, is turned into givens.
	 */
	public boolean generateSolveableField()
	{
		boolean isSuccess = false;
		int solveFields = 1;
		int counterRuns = 0;

		//try to create a field 50 times - or until successful
		while (counterRuns < GameConstants.MAX_GENERATION_ATTEMPTS && !isSuccess && !emergencyBreak)
		{

			if (type == 1)
			{
				solveFields = GameConstants.FIELD_SEED_LEVEL_1;
			}
			else if (type == 2)
			{
				solveFields = GameConstants.FIELD_SEED_LEVEL_2;
			}
			else if (type == 3)
			{
				solveFields = GameConstants.FIELD_SEED_LEVEL_3;
			}
			//empty all fields
			for (int x = 0; x < maxX; x++)
			{
				for (int y = 0; y < maxY; y++)
				{
					field[x][y].wipe();
				}
			}

			List numberList = new List();

			for (int x = 0; x < maxX; x++)
			{
				for (int y = 0; y < maxY; y++)
				{
					numberList.addCoordinates(x, y);
				}
			}

			numberList.shuffleList();

			// The try counter is incremented before it is shown, so the first message reads try 1.
			application.setText(application.getRString(R.string.generatingFieldTry) + " " + String.valueOf(++counterRuns));

			iterationCounter = 0;

			isSuccess = generateField(solveFields, 0, numberList);
			if (isSuccess)
			{
				iterationCounter = 0;

				//we also need to check showOneSolution() here, as duplicates might exist
				isSuccess = showOneSolution(0, false);
			}
		}

		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				field[x][y].preset(field[x][y].getContent());
			}
		}

		return isSuccess;
	}

	/**
	 * Recursive seeding. Each depth asks solve(false, ...) for exclusions and prunes when no
	 * completion is possible. Otherwise it fills the next unset cell in the shuffled numberList
	 * with each allowed value, propagating singles with solve(true, ...) before recursing.
	 * Reaching setFilled placed values, or passing the iteration cap, ends the branch with
	 * solutionIsPossible as its result.
	 */
	private boolean generateField(int setFilled, int currentFilled, List numberList)
	{
		boolean found = false;
		int nextField = 0;
		int eligibleX = -1;
		int eligibleY = -1;

		// Seeding progress is currentFilled over three times the side length: on a 9x9 board, 9
		// placed values give 9 / 27, about 0.33, so progress is about 200 + 0.33 * 4600 = 1733,
		// capped at 4800.
		float pctDone = (float) currentFilled * 1 / ((type + 1) * (type + 1) * 3);
		if (pctDone > 1)
		{
			pctDone = 1;
		}

		application.getGc().panelHandler.setProgress((int) (200 + (pctDone * (4600))));

		if (++iterationCounter > GameConstants.MAX_GENERATE_ITERATIONS || emergencyBreak || currentFilled == setFilled)
		{
			if (solutionIsPossible())
			{
				found = true;
			}
			else
			{
				found = false;
			}
		}
		else
		{
			solve(false, currentFilled, 1);

			if (!solutionIsPossible())
			{
				found = false;
			}
			else if (isSolved())
			{
				//showOneSolution() is checked once by the caller
				found = true;
			}
			else
			{
				// Finds the first unset cell in shuffled order, so seeds land in random places.
				while (field[numberList.elements[nextField].getX()][numberList.elements[nextField].getY()].isSet())
				{
					nextField++;
				}

				eligibleX = numberList.elements[nextField].getX();
				eligibleY = numberList.elements[nextField].getY();

				for (int valueIndex = 0; valueIndex < maxFieldValue && !found && !emergencyBreak && iterationCounter <= GameConstants.MAX_GENERATE_ITERATIONS; valueIndex++)
				{
					if (!field[eligibleX][eligibleY].isUserExcluded(valueIndex))
					{
						field[eligibleX][eligibleY].fill(valueIndex);
						solve(true, currentFilled, 1);

						found = generateField(setFilled, currentFilled + 1, numberList);

						if (!found)
						{
							// Undoes the failed value and the cells propagation filled for it,
							// then rebuilds exclusions without filling, keeping the lists of the
							// depths above.
							field[eligibleX][eligibleY].clear();

							for (int counter = 0; counter < setFieldList[currentFilled].getNumberOfElements(); counter++)
							{
								field[setFieldList[currentFilled].elements[counter].getX()][setFieldList[currentFilled].elements[counter].getY()].clear();
							}

							solve(false, currentFilled, 1);
						}
					}
				}
			}
		}

		return found;
	}

	/**
	 * Depth-first completion of the board: it picks the first unset cell, scanning columns then
	 * rows, tries each allowed value, propagates singles and recurses. On success the filled board
	 * is left in place. With animate set, it sleeps 50 ms per placement so the fill can be
	 * watched.
	 */
	public boolean showOneSolution(int currentFilled, boolean animate)
	{
		boolean found = false;
		int eligibleX = -1;
		int eligibleY = -1;

		// By operator precedence this reads (over cap and not ownField) or emergencyBreak, so
		// ownField lifts only the cap.
		if (iterationCounter > GameConstants.MAX_ITERATIONS && !ownField || emergencyBreak)
		{
			found = false;
		}
		else if (isSolved())
		{
			found = true;
		}
		else if (!solutionIsPossible())
		{
			found = false;
		}
		else
		{
			for (int x = 0; x < maxX && eligibleX == -1; x++)
			{
				for (int y = 0; y < maxY && eligibleY == -1; y++)
				{
					if (!field[x][y].isSet())
					{
						eligibleX = x;
						eligibleY = y;
					}
				}
			}

			if (eligibleX > -1)
			{
				for (int valueIndex = 0; valueIndex < maxFieldValue && !found && !emergencyBreak; valueIndex++)
				{
					if (!field[eligibleX][eligibleY].isUserExcluded(valueIndex))
					{
						field[eligibleX][eligibleY].fill(valueIndex);
						solve(true, currentFilled, 1);

						if (animate && !emergencyBreak)
						{
							try
							{
								Thread.sleep(50);
							}
							catch (InterruptedException e)
							{
							}
						}

						// Added after solve(), which clears this depth's list, so the list holds
						// the guessed cell as well as the propagated ones and a failed branch
						// clears both.
						setFieldList[currentFilled].addCoordinates(eligibleX, eligibleY);
						iterationCounter++;

						found = showOneSolution(currentFilled + 1, animate);

						if (!found)
						{
							for (int counter = 0; counter < setFieldList[currentFilled].getNumberOfElements(); counter++)
							{
								field[setFieldList[currentFilled].elements[counter].getX()][setFieldList[currentFilled].elements[counter].getY()].clear();
							}
						}

						// Rebuilds exclusions without filling after each value, on success and on
						// failure.
						solve(false, currentFilled, 1);
					}
				}
			}
		}

		return found;
	}

	/**
	 * Counts completions with the same depth-first search as showOneSolution, but it explores
	 * every allowed value and clears each branch afterwards, so the board cells return to their
	 * state on entry. It returns -1 once iterationCounter passes GameConstants.MAX_ITERATIONS,
	 * which removeValues treats as not unique.
	 */
	public long numberOfSolutions(int currentFilled)
	{

		int eligibleX = -1;
		int eligibleY = -1;
		long counter = 0;
		long branchCount = 0;

		if (iterationCounter > GameConstants.MAX_ITERATIONS)
		{
			counter = -1;
		}
		else if (isSolved())
		{
			counter = 1;
		}
		else if (!solutionIsPossible())
		{
			counter = 0;
		}
		else
		{
			for (int x = 0; x < maxX && eligibleX == -1; x++)
			{
				for (int y = 0; y < maxY && eligibleY == -1; y++)
				{
					if (!field[x][y].isSet())
					{
						eligibleX = x;
						eligibleY = y;
					}
				}
			}

			if (eligibleX > -1)
			{
				for (int valueIndex = 0; valueIndex < maxFieldValue; valueIndex++)
				{
					if (!field[eligibleX][eligibleY].isUserExcluded(valueIndex))
					{
						field[eligibleX][eligibleY].fill(valueIndex);
						solve(true, currentFilled, 1);

						setFieldList[currentFilled].addCoordinates(eligibleX, eligibleY);

						iterationCounter++;

						branchCount = numberOfSolutions(currentFilled + 1);

						// A capped branch marks the count as -1.
						if (branchCount == -1)
						{
							counter = -1;
						}
						else
						{
							counter += branchCount;
						}

						for (int counter2 = 0; counter2 < setFieldList[currentFilled].getNumberOfElements(); counter2++)
						{
							field[setFieldList[currentFilled].elements[counter2].getX()][setFieldList[currentFilled].elements[counter2].getY()].clear();
						}

						solve(false, currentFilled, 1);
					}
				}
			}
		}

		return counter;
	}

	/**
	 * Constraint propagation at search depth currentFilled. Each pass recomputes all exclusions:
	 * it clears every cell's marks, lets each set hint, then adds sole-survivor hints for maxHint
	 * 1 or tuple hints above 1; maxHint 0 adds none. With singlesCheck false it stops after one
	 * pass. Otherwise it fills cells through setIfPossible and repeats until none can be filled.
	 */
	public void solve(boolean singlesCheck, int currentFilled, int maxHint)
	{
		boolean singleFilled = false;

		// Clearing first means the list holds only this call's fills, which callers clear on
		// backtrack.
		setFieldList[currentFilled].clearList();

		while (!emergencyBreak)
		{

			for (int x = 0; x < maxX; x++)
			{
				for (int y = 0; y < maxY; y++)
				{
					//This should initialise userExclusions
					field[x][y].clearUserExclude();
				}
			}

			//This function will set exclusions
			for (int z = 0; z < numberOfSets; z++)
			{
				fieldSet[z].hint();
			}

			//Sole survivor hints
			if (maxHint == 1 && !emergencyBreak)
			{
				for (int z = 0; z < numberOfSets; z++)
				{
					fieldSet[z].soleSurvivorHint();
				}
			}
			else if (maxHint > 1 && !emergencyBreak)
			{
				for (int z = 0; z < numberOfSets; z++)
				{
					fieldSet[z].tupelSurvivorHint(maxHint);
				}
			}

			if (!singlesCheck || emergencyBreak)
			{
				break;
			}

			singleFilled = false;
			// The (x < 1 || ...) tests end both loops right after the first fill, because x and y
			// are at least 1 once incremented. The exclusions are therefore recomputed before the
			// next single is taken, and each filled cell is recorded.
			for (int x = 0; x < maxX && (x < 1 || singleFilled == false); x++)
			{
				for (int y = 0; y < maxY && (y < 1 || singleFilled == false); y++)
				{
					if (field[x][y].setIfPossible())
					{
						singleFilled = true;
						setFieldList[currentFilled].addCoordinates(x, y);
					}
				}
			}

			if (!singleFilled)
			{
				break;
			}
		}
	}

	/**
	 * Fills every cell with its stored solution value through Field.fill.
	 */
	public void showSolution()
	{
		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				field[x][y].fill(solution[x][y]);
			}
		}
	}

	/**
	 * Maps key codes to value indexes: 8 to 16 give 0 to 8, 29 to 35 give 9 to 15, and 146 to 153
	 * give 1 to 8. Any other code returns 0, the same index as code 8.
	 */
	public int translateNumberKey(int keyCode)
	{
		int returnValue = 0;

		switch (keyCode)
		{
			case 8:
				returnValue = 0;
				break;
			case 9:
				returnValue = 1;
				break;
			case 10:
				returnValue = 2;
				break;
			case 11:
				returnValue = 3;
				break;
			case 12:
				returnValue = 4;
				break;
			case 13:
				returnValue = 5;
				break;
			case 14:
				returnValue = 6;
				break;
			case 15:
				returnValue = 7;
				break;
			case 16:
				returnValue = 8;
				break;
			case 29:
				returnValue = 9;
				break;
			case 30:
				returnValue = 10;
				break;
			case 31:
				returnValue = 11;
				break;
			case 32:
				returnValue = 12;
				break;
			case 33:
				returnValue = 13;
				break;
			case 34:
				returnValue = 14;
				break;
			case 35:
				returnValue = 15;
				break;
			case 146:
				returnValue = 1;
				break;
			case 147:
				returnValue = 2;
				break;
			case 148:
				returnValue = 3;
				break;
			case 149:
				returnValue = 4;
				break;
			case 150:
				returnValue = 5;
				break;
			case 151:
				returnValue = 6;
				break;
			case 152:
				returnValue = 7;
				break;
			case 153:
				returnValue = 8;
				break;
		}

		return returnValue;
	}

	/**
	 * Outlines the (type + 1) squared blocks with a thick black stroke scaled by strokeMultiplier.
	 * Each block is blockWidth / (type + 1) pixels in integer division, so a 477 pixel 9x9 board
	 * gets 159 pixel blocks.
	 */
	public void paintRectangles(Canvas canvas, int blockWidth, int blockHeight, int xOffset, int yOffset)
	{
		application.getGc().borderPaint.setColor(Color.BLACK);

		application.getGc().borderPaint.setStrokeWidth(5 * application.getGc().strokeMultiplier);

		for (int column = 0; column <= type; column++)
		{
			for (int row = 0; row <= type; row++)
			{
				canvas.drawRect(xOffset + column * (blockWidth / (type + 1)), yOffset + row * (blockHeight / (type + 1)), xOffset + ((column + 1) * (blockWidth / (type + 1))), yOffset + ((row + 1) * (blockHeight / (type + 1))), application.getGc().borderPaint);
			}
		}
	}

	/**
	 * Washes rect with translucent white, then sets the shared paint back to full alpha for its
	 * later users.
	 */
	public void clear(Canvas canvas, Rect rect)
	{
		application.getGc().cPaint.setColor(Color.WHITE);

		application.getGc().cPaint.setAlpha(60);

		canvas.drawRect(rect, application.getGc().cPaint);

		application.getGc().cPaint.setAlpha(255);
	}

	/**
	 * Full redraw: sizes a square board, centres it in rect, gives each cell its geometry, draws
	 * every cell, then draws the block outlines on top.
	 */
	public void drawBackground(Canvas canvas, Rect rect)
	{
		divisor = (float) ((type + 1) * (type + 1));

		// Each side is rounded down to a multiple of the cells per side: a 484 pixel wide rect on
		// a 9x9 board gives (484 - 4) / 9 = 53.3, floored to 53, times 9 = 477.
		int sizeWidth = (int) (Math.floor(((rect.width() - 4) / divisor)) * divisor);
		int sizeHeight = (int) (Math.floor(((rect.height() - 4) / divisor)) * divisor);

		blockHeight = sizeHeight;
		blockWidth = sizeWidth;

		if (blockWidth < blockHeight)
		{
			blockHeight = blockWidth;
		}
		else
		{
			blockWidth = blockHeight;
		}

		// Centres the square: (484 - 477) / 2 = 3 in integer division, plus rect.left.
		xOffset = (rect.width() - blockWidth) / 2 + rect.left;
		yOffset = (rect.height() - blockHeight) / 2 + rect.top;

		clear(canvas, rect);

		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				field[x][y].setDrawField(blockWidth, blockHeight, xOffset, yOffset);
			}
		}

		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				field[x][y].draw(canvas, true);
			}
		}

		paintRectangles(canvas, blockWidth, blockHeight, xOffset, yOffset);

		paintedType = type;
	}

	/**
	 * Incremental redraw using the geometry from the last drawBackground. Each cell draws with
	 * false as its second argument and reports whether it drew; the outlines are repainted only
	 * then, after the cells, so they stay on top.
	 */
	public void drawUpdate(Canvas canvas)
	{
		wasChanged = false;

		for (drawColumn = 0; drawColumn < maxX; drawColumn++)
		{
			for (drawRow = 0; drawRow < maxY; drawRow++)
			{
				drawResult = field[drawColumn][drawRow].draw(canvas, false);
				wasChanged = wasChanged || drawResult;
			}
		}

		if (wasChanged)
		{
			paintRectangles(canvas, blockWidth, blockHeight, xOffset, yOffset);
		}
	}

	/**
	 * Shows the selection as a mark when softCursor is set and as a halo otherwise; an off-grid
	 * selection draws nothing.
	 */
	public void drawCursor(Canvas canvas, boolean softCursor)
	{
		if (selectedFieldX >= 0 && selectedFieldY >= 0 && selectedFieldX < maxX && selectedFieldY < maxY)
		{
			if (softCursor)
			{
				field[selectedFieldX][selectedFieldY].drawMark(canvas);
			}
			else
			{
				field[selectedFieldX][selectedFieldY].drawHalo(canvas);
			}
		}
	}

	/**
	 * Rebuilds everything for the current type: selection back to (0, 0), button pad and undo
	 * history reset, new Field objects with solution taken from their initial contents, one
	 * setFieldList entry per cell, and the row, column and block sets. All previous cell state is
	 * discarded.
	 */
	public void reset()
	{
		selectedFieldX = 0;
		selectedFieldY = 0;

		application.getGc().buttonPad.reset();

		maxX = ((type + 1) * (type + 1));
		maxY = ((type + 1) * (type + 1));

		maxFieldValue = ((type + 1) * (type + 1));

		numberOfFields = maxX * maxY;
		// One set per row, per column and per block: 9 + 9 + 9 = 27 on a 9x9 board.
		numberOfSets = maxX + maxY + (type + 1) * (type + 1);

		// One list per search depth; a depth places at least one cell, so one list per cell covers
		// the deepest recursion.
		setFieldList = new List[numberOfFields];

		for (int z = 0; z < numberOfFields; z++)
		{
			setFieldList[z] = new List();
		}

		undo.reset();

		field = new Field[maxX][maxY];

		solution = new int[maxX][maxY];

		//create game board
		for (int x = 0; x < maxX; x++)
		{
			for (int y = 0; y < maxY; y++)
			{
				field[x][y] = new Field(x, y, maxFieldValue, type, application.getGc());
				solution[x][y] = field[x][y].getContent();
			}
		}

		fieldSet = new FieldSet[numberOfSets];

		currentSet = 0;

		//then rows
		for (int y = 0; y < maxY; y++)
		{
			// Row sets take indexes 0 to maxY - 1, each holding one y across all x; column sets
			// follow, then blocks.
			fieldSet[currentSet] = new FieldSet(maxFieldValue);
			for (int x = 0; x < maxX; x++)
			{
				fieldSet[currentSet].addField(field[x][y]);
			}
			currentSet++;
		}

		//then columns
		for (int x = 0; x < maxX; x++)
		{
			fieldSet[currentSet] = new FieldSet(maxFieldValue);
			for (int y = 0; y < maxY; y++)
			{
				fieldSet[currentSet].addField(field[x][y]);
			}
			currentSet++;
		}

		//then block
		for (int boxX = 0; boxX < type + 1; boxX++)
		{
			for (int boxY = 0; boxY < type + 1; boxY++)
			{
				fieldSet[currentSet] = new FieldSet(maxFieldValue);
				// Block (boxX, boxY) spans type + 1 columns and rows; on a 9x9 board block (1, 2)
				// covers x 3 to 5 and y 6 to 8.
				for (int x = (type + 1) * boxX; x < ((type + 1) * (boxX + 1)); x++)
				{
					for (int y = (type + 1) * boxY; y < ((type + 1) * (boxY + 1)); y++)
					{
						fieldSet[currentSet].addField(field[x][y]);
					}
				}
				currentSet++;
			}
		}

		currentSet = -1;
	}
}

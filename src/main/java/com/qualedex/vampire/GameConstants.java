/*
 * Defines the game's status codes, size and generation limits, input-focus identifiers and
 * process-wide mutable flags, and adds helpers on top of BaseGameConstants. intToFieldString turns
 * a zero-based cell value into the one-character label drawn on the board. The two story checks
 * test a status against the four story codes. GameThread reads gameStatus, selectedInterface and
 * these codes on every frame to choose what to paint.
 */
package com.qualedex.vampire;

import com.qualedex.game.BaseGameConstants;

public class GameConstants extends BaseGameConstants {
	/**
	 * Status codes assigned to gameStatus; the four IN_STORY values are the only ones the
	 * story-mode checks below accept.
	 */
	public static final int IN_TUTORIAL 					= 101;
	public static final int IN_GENERATION 					= 102;
	public static final int IN_LEVEL_SELECT 				= 103;
	public static final int IN_AFTER_GAME					= 104;
	public static final int IN_STORY 						= 105;
	public static final int IN_STORY_GAME 					= 106;
	public static final int IN_STORY_AFTER_GAME				= 107;
	public static final int IN_STORY_TUTORIAL				= 108;
	
	public static final int MAXIMUM_TUPELS 					= 3360;
	public static final int MAXIMUM_SET_CONTENT 			= 16;
	public static final int MAX_GENERATION_ATTEMPTS 		= 50;
	public static final int MAX_ITERATIONS 					= 50;
	public static final int MAX_GENERATE_ITERATIONS			= 200;
	public static final int NUMBER_OF_HIGHSCORES 			= 10;
	public static final int MAX_HIGHSCORE_NAME_LENGTH 		= 12;
	public static final int MAX_TYPE 						= 3;
	public static final int MAX_LEVEL 						= 6;
	public static final int MAX_STORED_FIELDS				= 10;
	
	/**
	 * Values for selectedInterface that tell GameThread.drawGame which cursor to draw;
	 * NUMBER_PAD_BUTTONS draws the button pad cursor plus the playfield cursor, just as NUMBER_PAD
	 * adds the playfield cursor to its own.
	 */
	public static final int BUTTON_PAD 						= 0;
	public static final int PLAYFIELD 						= 1;
	public static final int NUMBER_PAD 						= 2;
	
	public static final int NUMBER_PAD_BUTTONS 				= 3;
	
	public static final int FIELD_SEED_LEVEL_1 				= 6;
	public static final int FIELD_SEED_LEVEL_2 				= 28;
	public static final int FIELD_SEED_LEVEL_3 				= 120;
	public static final int FIELD_REMOVE_LEVEL_1			= 10;
	public static final int FIELD_REMOVE_LEVEL_2			= 45;
	public static final int FIELD_REMOVE_LEVEL_2_EASY		= 35;
	public static final int FIELD_REMOVE_LEVEL_2_HARD		= 55;
	public static final int FIELD_REMOVE_LEVEL_3			= 145;
	public static final int FIELD_REMOVE_LEVEL_3_EASY		= 90;
	
	public static final boolean SHOW_LOG					= true;
	public static final String LOG_NAME						= "V-SUDOKU";
	
	public static final String HIGHSCORE_FILE 				= "qualedex_vsudoku_highscores.txt";
	
	public static boolean inCloudCheck						= false;
	public static long lastCloudSave						= 0;
	public static long lastCloudSaveAvailable				= 0;
	public static boolean cloudSaveEnabled					= false;
	
	public static boolean startGeneration					= false;
	public static int selectedInterface						= BUTTON_PAD;
	public static boolean cheatMode							= false;
	
	/**
	 * Holds the label from the most recent intToFieldString call; it starts as "?" and is replaced
	 * on every call.
	 */
	private static String currentString						= "?";
   
	/**
	 * Values 0 to 8 become digits one higher, so 0 gives "1" and 8 gives "9". Values 9 to 15
	 * become the letters A to G, so 12 gives "D". Values of 16 and above give "X". Negative input
	 * takes the first branch, so -1 yields "0".
	 */
	public static String intToFieldString(int i) {
		if (i<9) {
			currentString = String.valueOf(i+1);
		} else if (i<16) {
			switch (i) {
			case 9:
				currentString = "A";
				break;
				
			case 10:
				currentString = "B";
				break;
				
			case 11:
				currentString = "C";
				break;
				
			case 12:
				currentString = "D";
				break;
				
			case 13:
				currentString = "E";
				break;
				
			case 14:
				currentString = "F";
				break;
				
			case 15:
				currentString = "G";
				break;
			}	
		} else {
			currentString = "X";
		}
		return currentString;
	}
	
	/**
	 * Same four-way test as isStoryGameMode, applied to the inherited global gameStatus.
	 */
	public static boolean inStoryGameMode() {
		return (
				gameStatus == IN_STORY || 
		    	gameStatus == IN_STORY_GAME || 
		    	gameStatus == IN_STORY_AFTER_GAME ||
		    	gameStatus == IN_STORY_TUTORIAL);
	}
	
	public static boolean isStoryGameMode(int mode) {
		return (
				mode == IN_STORY || 
				mode == IN_STORY_GAME || 
				mode == IN_STORY_AFTER_GAME ||
				mode == IN_STORY_TUTORIAL);
	}
}

/*
 * Keeps a ring of up to MAX_UNDO snapshots, each a pair of strings stored at the same slot of
 * field and excludes. addUndo writes at currentUndo and advances it, getLastField and
 * getLastExcludes peek at the slot just before it, and reduceUndos steps back one slot to pop. The
 * ring and its counters can be written to SharedPreferences, with a "Story" key prefix for story
 * modes, or to a Bundle, and read back by the matching restore method.
 */
package com.qualedex.vampire;

import android.content.SharedPreferences;
import android.os.Bundle;

public class Undo {
	
	/**
	 * Capacity of the ring; once 20 snapshots are held, each new addUndo overwrites the oldest
	 * one.
	 */
	public static final int MAX_UNDO = 20;
	
	/**
	 * Slot the next addUndo writes to; the newest snapshot is one slot before it, wrapping from 0
	 * to MAX_UNDO - 1.
	 */
	private int currentUndo;
	/**
	 * Number of valid snapshots, capped at MAX_UNDO.
	 */
	private int undosStored;
	private String [] field;
	private String [] excludes;
	
	Undo(){
		currentUndo = 0;
		undosStored = 0;
		field = new String[MAX_UNDO];
		excludes = new String[MAX_UNDO];
	}
	
	/**
	 * Only the counters are cleared; old strings stay in the arrays but cannot be read because
	 * undosStored is 0.
	 */
	public void reset(){
		currentUndo = 0;
		undosStored = 0;
	}
	
	/**
	 * Writes both counters and every slot, unused ones included; restore must be called with a
	 * game mode of the same kind to read the same keys.
	 */
	public void saveStateToPreferences(SharedPreferences.Editor editor, int game_mode)
	{
		int i;
		// the whole story mode is stored under the "Story" keys
		if(GameConstants.isStoryGameMode(game_mode))
		{
			String storyMode = "Story";
			
			editor.putInt(storyMode + "currentUndo", currentUndo);
			editor.putInt(storyMode + "undosStored", undosStored);
			for(i = 0; i < MAX_UNDO; i++)
			{
				editor.putString(storyMode + "undoField" + String.valueOf(i), field[i]);
				editor.putString(storyMode + "undoExcludes" + String.valueOf(i), excludes[i]);
			}
		}
		else
		{
			editor.putInt("currentUndo", currentUndo);
			editor.putInt("undosStored", undosStored);
			for(i = 0; i < MAX_UNDO; i++)
			{
				editor.putString("undoField" + String.valueOf(i), field[i]);
				editor.putString("undoExcludes" + String.valueOf(i), excludes[i]);
			}
		}
	}
	
	public boolean restoreStateFromPreferences(SharedPreferences preferences, int game_mode)
	{
		int i;
		if(GameConstants.isStoryGameMode(game_mode))
		{
			String storyMode = "Story";
			currentUndo = preferences.getInt(storyMode + "currentUndo", 0);
			undosStored = preferences.getInt(storyMode + "undosStored", 0);
			for(i = 0; i < MAX_UNDO; i++)
			{
				// Keys that were never written come back as empty strings.
				field[i] = preferences.getString(storyMode + "undoField" + String.valueOf(i), "");
				excludes[i] = preferences.getString(storyMode + "undoExcludes" + String.valueOf(i), "");
			}
			return true;
		}
		else
		{
			currentUndo = preferences.getInt("currentUndo", 0);
			undosStored = preferences.getInt("undosStored", 0);
			for(i = 0; i < MAX_UNDO; i++)
			{
				field[i] = preferences.getString("undoField" + String.valueOf(i), "");
				excludes[i] = preferences.getString("undoExcludes" + String.valueOf(i), "");
			}
			return true;
		}
	}
	
	/**
	 * Uses key names that differ from the preferences keys, so only restoreState reads this
	 * Bundle.
	 */
	public Bundle saveState()
	{
		int i;
		Bundle map = new Bundle();
		
		map.putInt("currentUndo", currentUndo);
		map.putInt("undosStored", undosStored);
		for(i = 0; i < MAX_UNDO; i++)
		{
			map.putString("field" + String.valueOf(i), field[i]);
			map.putString("excludes" + String.valueOf(i), excludes[i]);
		}
		
		return map;
	}
	
	public void restoreState(Bundle map)
	{
		int i;
		
		currentUndo = map.getInt("currentUndo", 0);
		undosStored = map.getInt("undosStored");
		for(i = 0; i < MAX_UNDO; i++)
		{
			field[i] = map.getString("field" + String.valueOf(i), "");
			excludes[i] = map.getString("excludes" + String.valueOf(i), "");
		}
	}
	
	/**
	 * Example: with currentUndo 19 and 20 stored, the write goes to slot 19, currentUndo wraps to
	 * 0 and the count stays 20, so the next write replaces slot 0, the oldest.
	 */
	public void addUndo(String _field, String _excludes){
		
		field[currentUndo] = _field;
		excludes[currentUndo] = _excludes;
		
		++currentUndo;
		if(currentUndo >= MAX_UNDO)
			currentUndo = 0;
		
		if(undosStored < MAX_UNDO)
			++undosStored;
	}
	
	/**
	 * Peeks at the newest snapshot without removing it; call reduceUndos afterwards to pop it.
	 */
	public String getLastField(){
		if(undosStored == 0)
			return "";
		
		if(currentUndo == 0){
			return field[MAX_UNDO - 1];
		}else{
			return field[currentUndo - 1];
		}
	}
	
	public String getLastExcludes(){
		if(undosStored == 0)
			return "";
		
		if(currentUndo == 0){
			return excludes[MAX_UNDO - 1];
		}else{
			return excludes[currentUndo - 1];
		}
	}
	
	/**
	 * Steps back one slot, so the getLast methods then return the previous snapshot.
	 */
	public void reduceUndos(){
		--undosStored;
		--currentUndo;
		if(currentUndo < 0)
			currentUndo = MAX_UNDO - 1;
	}
	
	public boolean undoLeft(){
		return (undosStored > 0);
	}
}

/*
 * Keeps a table of results per level, each a fixed-length list of name/score entries where a lower
 * score ranks higher, and moves it to and from a delimited string, a Bundle and a JSONObject.
 * storeScore and isHighscore take a 1-based level, while getName and getScore take a 0-based one.
 * Empty slots hold defaultscore and "-", which reset restores; fromString and cloudRestore fall
 * back to reset on incomplete input.
 */
package com.qualedex.framework;

import android.os.Bundle;
import android.util.Log;

import com.qualedex.game.BaseGameConstants;

import org.json.JSONObject;

public class Highscore
{
	/**
	 * Value of empty slots; since storeScore inserts where the new score is lower or equal, any
	 * result at or below it enters an empty list.
	 */
	private final long defaultscore = 356400000L;

	private int levels, numberOfScores;
	private Score[][] score;


	public class Score
	{
		private String name;
		private long score;

		public Score()
		{
			reset();
		}

		public void reset()
		{
			score = defaultscore;
			name = "-";
		}

		public Score(long score, String name)
		{
			this.score = score;
			this.name = name;
		}

		public long getScore()
		{
			return score;
		}

		public String getName()
		{
			return name;
		}

		public void setScore(long score)
		{
			this.score = score;
		}

		public void setName(String name)
		{
			this.name = name;
		}
	}

		public Highscore(int levels, int numberOfScores) {
		super();
		this.levels = levels;
		this.numberOfScores = numberOfScores;

		score = new Score[levels][numberOfScores];

		for (int i = 0; i < levels; i++)
		{
			for (int j = 0; j < numberOfScores; j++)
			{
				score[i][j] = new Score();
			}
		}
	}

	public void reset()
	{
		for (int i = 0; i < levels; i++)
		{
			for (int j = 0; j < numberOfScores; j++)
			{
				score[i][j].reset();
			}
		}
	}

	public int getLevels()
	{
		return levels;
	}

	public int getNumberOfScores()
	{
		return numberOfScores;
	}

	public String getName(int level, int pos)
	{
		if( (level >= 0) && (level < levels) &&
			(pos >= 0) && (pos < numberOfScores) ) {
			return score[level][pos].getName();
		}
		return "";
	}

	public long getScore(int level, int pos) {
		if( (level >= 0) && (level < levels) &&
			(pos >= 0) && (pos < numberOfScores) ) {
			return score[level][pos].getScore();
		}
		return 0;
	}

	public boolean fromString(String highscoreData)
	{
		boolean ok = true;

		// Each entry has a score tag and a name tag, and at least 6 characters per tag are
		// required, e.g. 2 levels with 3 scores need 72 characters.
		if(highscoreData.length() >= 2*levels*numberOfScores * 6)
		{
			for(int i = 0; i < levels && ok; i++)
			{
				for(int j = 0; j < numberOfScores && ok; j++)
				{
					// Read score
					int p1 = highscoreData.indexOf("\u00DF\u00DF\u00DF\u00DF\u00DF" + String.valueOf(i) +
							"\u00DF\u00DF" + String.valueOf(j) + "\u00DF\u00DF");

					if(p1 >= 0)
					{
						int p1e = p1 + ("\u00DF\u00DF\u00DF\u00DF\u00DF" + String.valueOf(i) +
							"\u00DF\u00DF" + String.valueOf(j) + "\u00DF\u00DF").length();

						// The score text runs from its tag to the next name marker run or the end
						// of the string; non-numeric text makes parsing fail and sets ok false.
						int p2 = highscoreData.indexOf("\u00FC\u00FC\u00FC\u00FC\u00FC", p1e);
						if(p2 < 0) p2 = highscoreData.length();

						try
						{
							score[i][j].setScore(Long.parseLong(highscoreData.substring(p1e, p2)));
						}
						catch (Exception e)
						{
							ok = false;
						}
					}
					else ok = false;

					// Read name
					p1 = highscoreData.indexOf("\u00FC\u00FC\u00FC\u00FC\u00FC" + String.valueOf(i) +
							"\u00FC\u00FC" + String.valueOf(j) + "\u00FC\u00FC");

					if(p1 >= 0)
					{
						int p1e = p1 + ("\u00FC\u00FC\u00FC\u00FC\u00FC" + String.valueOf(i) +
							"\u00FC\u00FC" + String.valueOf(j) + "\u00FC\u00FC").length();

						// The name runs to the next score marker run, or to the end for the last
						// entry.
						int p2 = highscoreData.indexOf("\u00DF\u00DF\u00DF\u00DF\u00DF", p1e);
						if(p2 < 0) p2 = highscoreData.length();

						score[i][j].setName(highscoreData.substring(p1e, p2));
					}
					else ok = false;
				}
			}
		}
		else ok = false;
		// Any missing tag or bad number also discards entries already read.
		if(!ok) reset();

		return ok;
	}

	@Override public String toString()
	{
		// Writes score tag and value, then name tag and name, in level then position order, the
		// form fromString searches for.
		String highscoreData = "";

		for(int i = 0; i < levels; i++)
			for(int j = 0; j < numberOfScores; j++)
			{
				// Write score
				highscoreData += "\u00DF\u00DF\u00DF\u00DF\u00DF" + String.valueOf(i) +
					"\u00DF\u00DF" + String.valueOf(j) + "\u00DF\u00DF" + String.valueOf(score[i][j].getScore());

				// Write name
				highscoreData += "\u00FC\u00FC\u00FC\u00FC\u00FC" + String.valueOf(i) +
					"\u00FC\u00FC" + String.valueOf(j) + "\u00FC\u00FC" + score[i][j].getName();
			}

		return highscoreData;
	}

	public void restoreState(Bundle bundle)
	{
		for(int i = 0; i < levels; i++)
		{
			for(int j = 0; j < numberOfScores; j++)
			{
				// Keys join both indices with no separator, e.g. level 1 position 2 gives
				// "Score12", matching saveState.
				score[i][j].setScore(bundle.getLong("Score" + String.valueOf(i) + String.valueOf(j)));
				score[i][j].setName(bundle.getString("Name" + String.valueOf(i) + String.valueOf(j)));
			}
		}
	}

	public Bundle saveState()
	{
		Bundle bundle = new Bundle();

		for(int i = 0; i < levels; i++)
			for(int j = 0; j < numberOfScores; j++)
			{
				bundle.putLong("Score" + String.valueOf(i) + String.valueOf(j), score[i][j].getScore());
				bundle.putString("Name" + String.valueOf(i) + String.valueOf(j), score[i][j].getName());
			}

		return bundle;
	}

	public void cloudSave(JSONObject s)
	{
		try
		{
			for(int i = 0; i < levels; i++)
				for(int j = 0; j < numberOfScores; j++)
				{
					s.put("Score" + String.valueOf(i) + String.valueOf(j), score[i][j].getScore());
					s.put("Name" + String.valueOf(i) + String.valueOf(j), score[i][j].getName());
				}
		}
		catch (Exception exception)
		{
			Log.e(BaseGameConstants.LOG_NAME, exception.getMessage());
			exception.printStackTrace();
		}
	}

	public void cloudRestore(JSONObject s)
	{
		try
		{
			for(int i = 0; i < levels; i++)
			for(int j = 0; j < numberOfScores; j++)
			{
				score[i][j].setScore(s.getLong("Score" + String.valueOf(i) + String.valueOf(j)));
				score[i][j].setName(s.getString("Name" + String.valueOf(i) + String.valueOf(j)));
			}
		}
		catch (Exception exception)
		{
			Log.e(BaseGameConstants.LOG_NAME, exception.getMessage());
			exception.printStackTrace();
			// A failure partway resets every entry, including those already restored.
			reset();
		}
	}

	public boolean isHighscore(int level, long score)
	{
		boolean res = false;

		if( (level - 1 >= 0) && (level-1 < levels) )
		{
			// The list is sorted ascending, so a score at or below the last entry is exactly one
			// storeScore would place.
			if(score <= this.score[level-1][numberOfScores-1].getScore()) res = true;
		}

		return res;
	}

	// Returns the pos where the score is entered in the list or -1 if not entered
	public int storeScore(int level, long score, String name)
	{
		int index = -1;

		if( (level - 1 >= 0) && (level-1 < levels) )
		{
			for(int i = 0; i < numberOfScores; i++)
			{
				// Ties go ahead of the existing entry. E.g. list 10, 20, 30 and score 15: i is 1,
				// 30 drops off, 20 moves down, giving 10, 15, 20 and returning 1.
				if(score <= this.score[level-1][i].getScore())
				{
					for(int j = numberOfScores-1; j > i; j--)
					{
						this.score[level-1][j] = this.score[level-1][j-1];
					}

					this.score[level-1][i] = new Score(score, name);

					index = i;
					break;
				}
			}
		}

		return index;
	}
}

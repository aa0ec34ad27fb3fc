/*
 * Checks the Playfield, Field, Undo, Highscore and time-formatting rules directly, without driving
 * the screen. Each test gets a freshly built Game activity under Robolectric and works on that
 * activity's own playfield. The activity is torn down after every test. Most board tests first
 * load a fixed 4x4 riddle and its solution. They then change single cells and read the result back
 * through the string forms and the check methods. A small backtracking counter proves that
 * generated puzzles have exactly one solution.
 */
package com.qualedex.vampire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.qualedex.framework.Highscore;
import com.qualedex.game.BaseGameConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules the training jobs rest on: board formats, checks, the generator, candidates, undo, highscores, times. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class PlayfieldRulesTest {
    // A 4x4 riddle and its solution in Playfield's formats (x outer, y inner).
    private static final String RIDDLE = "1a00d0d0b00d00c00";
    private static final String SOLUTION = "abcdcdabbadcdcba";

    private ActivityController<Game> controller;
    private Playfield p;

    @Before
    public void createGame() {
        // Set before the activity is built, so the game starts in the state the test fixes rather
        // than the one it would pick by itself.
        GameConstants.gameStatus = 3;
        // Gives every media source a known duration (100 ms, no preparation delay), so the sound
        // players the game creates can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        controller = Robolectric.buildActivity(Game.class).setup();
        p = controller.get().playfield;
    }

    @After
    public void destroyGame() {
        // Runs the activity through its normal shutdown so the next test starts from a new one.
        controller.pause().stop().destroy();
    }

    /**
     * The riddle's cells come in as givens; the solution must load as well for the checks that
     * compare against it.
     */
    private void load() {
        assertTrue(p.fromString(RIDDLE, true));
        assertTrue(p.solutionFromString(SOLUTION));
    }

    /**
     * Writes the stored solution into every cell. The loop walks x outer and y inner, the same
     * order as the string forms.
     */
    private void fillSolution() {
        for (int x = 0; x < p.maxX; x++) {
            for (int y = 0; y < p.maxY; y++) p.field[x][y].fill(p.solution[x][y]);
        }
    }

    @Test
    public void boardStringsRoundTripAndBadInputIsRefused() {
        load();
        assertEquals(4, p.maxX);
        assertEquals(RIDDLE, p.toString());
        assertEquals(SOLUTION, p.solutionToString());
        // Field [1][0] sits at index 5 of the board string: one level character, then x*4+y. A
        // value filled by the player is written as a capital letter, so reloading can tell it
        // apart from a given.
        p.field[1][0].fill(2);
        p.field[2][0].toggleUserExclusion(1);
        p.field[2][0].setConflict();
        String board = p.toString(), excludes = p.excludesToString(), conflicts = p.conflictsToString();
        assertEquals("1a00dCd0b00d00c00", board);
        // Each unmarked cell writes one '+', and a marked cell writes four digits. Cell [2][0] is
        // the ninth cell, so eight '+' come first, then 0100 for its toggled value 1, then seven
        // '+' for the rest: 19 characters in all.
        assertEquals("++++++++0100+++++++", excludes);

        assertTrue(p.fromString(board, true));
        assertTrue(p.excludesFromString(excludes));
        p.conflictsFromString(conflicts);
        assertEquals(board, p.toString());
        assertEquals(excludes, p.excludesToString());
        assertEquals(conflicts, p.conflictsToString());
        // The capital letter keeps the cell a player entry after the round trip, not a given.
        assertTrue(p.field[1][0].isSet() && !p.field[1][0].isPreSet());

        // An excludes string too short for the board is refused.
        assertFalse(p.excludesFromString("++++"));
        // A solution containing an empty cell ('0') is refused.
        assertFalse(p.solutionFromString("abc0cdabbadcdcba"));
        // wrong length for the level or unknown level: refused and the board reset
        for (String bad : new String[]{"1a00d0d0b00d00c0", "9a00d0d0b00d00c00"}) {
            load();
            assertFalse(bad, p.fromString(bad, true));
            // The previous load had made [0][0] a given, so its being unset shows the refused
            // string cleared the board.
            assertFalse(p.field[0][0].isSet());
        }
    }

    @Test
    public void solvedAndConsistencyChecksMarkTheRightCells() {
        load();
        assertFalse(p.isSolved());
        // The bare riddle holds no clash, so the check passes.
        assertTrue(p.consistencyCheck(false, false));
        fillSolution();
        assertTrue(p.isFilled());
        assertTrue(p.isSolved());

        // a value twice in a row and a box: exactly the two cells are marked
        load();
        // Value 0 is already the given at [0][0]. Both cells share row y=0 and the top-left 2x2
        // box, so only these two cells may be marked.
        p.field[1][0].fill(0);
        assertFalse(p.consistencyCheck(true, false));
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) assertEquals(x + "," + y, y == 0 && x <= 1, p.field[x][y].hasConflict());
        }

        // wrong entries are the set values that differ from the solution
        load();
        // Clears marks from earlier steps so only the markWrongEntries result is checked.
        p.clearHighlights();
        // The solution has 1 here, so 2 is wrong. At [0][2] the solution holds 2, so that entry
        // must stay unmarked.
        p.field[0][1].fill(2);
        p.field[0][2].fill(2);
        assertTrue(p.markWrongEntries());
        assertTrue(p.field[0][1].hasConflict());
        assertFalse(p.field[0][2].hasConflict());
    }

    /**
     * Counts the completions of grid up to limit by backtracking; -1 marks an empty cell and n
     * must be a perfect square. Each call branches only on the first empty cell and leaves deeper
     * cells to the recursion. It returns 1 when no cell is empty, and 0 when no value fits the
     * first empty cell.
     */
    private int solutions(int[][] grid, int n, int limit) {
        int box = (int) Math.sqrt(n);
        for (int x = 0; x < n; x++) {
            for (int y = 0; y < n; y++) {
                if (grid[x][y] >= 0) continue;
                int count = 0;
                for (int v = 0; v < n && count < limit; v++) {
                    boolean ok = true;
                    for (int i = 0; i < n && ok; i++) {
                        // Checks the cells sharing x, the cells sharing y, and the box. For i from
                        // 0 to n-1, the box term walks the box's cells row by row from its
                        // top-left corner.
                        ok = grid[x][i] != v && grid[i][y] != v
                                && grid[x / box * box + i / box][y / box * box + i % box] != v;
                    }
                    if (ok) {
                        grid[x][y] = v;
                        // Passing limit - count stops the search once the limit is reached. With
                        // limit 2, a result of 1 means the puzzle is unique.
                        count += solutions(grid, n, limit - count);
                        // Undoes the trial value so the caller's grid is unchanged on return.
                        grid[x][y] = -1;
                    }
                }
                return count;
            }
        }
        return 1;
    }

    @Test
    public void generatedPuzzlesRemoveTheLevelsCountAndKeepOneSolution() {
        int[] levels = {1, 4};
        // The expected number of empty cells for each level in levels, in the same order.
        int[] removed = {GameConstants.FIELD_REMOVE_LEVEL_1, GameConstants.FIELD_REMOVE_LEVEL_2_HARD};
        for (int l = 0; l < levels.length; l++) {
            p.setDifficulty(levels[l]);
            // Applies the chosen level so that the next generation uses its board size and removal
            // count.
            p.actionDifficulty();
            assertTrue(p.generatePlayableField());
            int n = p.maxX, empty = 0;
            int[][] grid = new int[n][n];
            for (int x = 0; x < n; x++) {
                for (int y = 0; y < n; y++) {
                    // Only givens are copied; a player value would not count as part of the
                    // puzzle.
                    grid[x][y] = p.field[x][y].isPreSet() ? p.field[x][y].getContent() : -1;
                    if (grid[x][y] < 0) empty++;
                    else assertEquals(p.solution[x][y], grid[x][y]);
                }
            }
            assertEquals(removed[l], empty);
            // A count of 2 would mean the givens allow a second answer.
            assertEquals(1, solutions(grid, n, 2));
            fillSolution();
            assertTrue(p.isSolved());
        }
    }

    @Test
    public void candidatesAndPencilMarks() {
        load();
        // hints exclude the values set in a cell's row, column and box; one survivor fills the cell
        Field cell = p.field[1][0];
        // Hints leave [1][0] with values 0 and 3 excluded and value 2 still open.
        p.solve(false, 0, 0);
        assertTrue(cell.isUserExcluded(0) && cell.isUserExcluded(3));
        assertFalse(cell.isUserExcluded(2));
        // With filling allowed, cells left with one open value are filled, and by the test's
        // expectation this repeats until the board is solved.
        p.solve(true, 0, 1);
        assertTrue(p.isSolved());

        // auto pencil-in marks the candidates of empty cells and leaves filled cells' marks alone
        load();
        p.field[1][0].fill(2);
        p.field[1][0].toggleUserExclusion(3);
        // The player's mark on the filled [1][0] must come through unchanged.
        p.autoPencilIn();
        assertEquals("0001", p.field[1][0].excludesToString());
        // The empty [2][0] ends with only bit 1 set.
        assertEquals("0100", p.field[2][0].excludesToString());
        // A given keeps the single '+' of a cell without marks.
        assertEquals("+", p.field[0][0].excludesToString());

        // the player's marks toggle, never on a given
        p.field[0][0].toggleUserExclusion(1);
        // Toggling on a given is ignored.
        assertFalse(p.field[0][0].isUserExcluded(1));
        Field f = new Field(0, 0, 4, 1, controller.get().getGc());
        f.excludesFromString("1010");
        assertEquals("1010", f.excludesToString());
        f.toggleUserExclusion(1);
        f.toggleUserExclusion(3);
        // All four bits are set after the two toggles (1010 to 1110 to 1111), so no value is left
        // to fill.
        assertFalse(f.setIfPossible());
        f.toggleUserExclusion(3);
        // Bits 0 to 2 are set and bit 3 is clear, so the cell takes value 3.
        assertTrue(f.setIfPossible());
        assertEquals(3, f.getContent());
    }

    @Test
    public void undoKeepsTheNewestTwentyInOrder() {
        // An empty Undo reports nothing left and gives an empty string for the last field.
        Undo undo = new Undo();
        assertFalse(undo.undoLeft());
        assertEquals("", undo.getLastField());
        // Adds 22 entries; only the newest 20 (f2 to f21) are expected to stay.
        for (int i = 0; i < 22; i++) undo.addUndo("f" + i, "e" + i);
        // Taken before the pops, so the restore below must bring back all 20 entries.
        Bundle saved = undo.saveState();
        // Pops newest first: f21 down to f2, which is 20 pops.
        for (int i = 21; i >= 2; i--) {
            assertEquals("f" + i, undo.getLastField());
            assertEquals("e" + i, undo.getLastExcludes());
            undo.reduceUndos();
        }
        assertFalse(undo.undoLeft());
        undo.restoreState(saved);
        assertEquals("f21", undo.getLastField());
    }

    @Test
    public void highscoresOrderTheirBoundaryAndTheirForms() throws Exception {
        Highscore h = new Highscore(6, 10);
        // storeScore takes the level 1-based, while getName reads the table 0-based: level 2 is
        // table 1. The return value is the place taken.
        assertEquals(0, h.storeScore(2, 5000, "b"));
        assertEquals(0, h.storeScore(2, 3000, "a"));
        assertEquals(2, h.storeScore(2, 7000, "c"));
        // A tie goes ahead of the older equal score: d lands at 1, before b.
        assertEquals(1, h.storeScore(2, 5000, "d"));
        assertArrayEquals(new String[]{"a", "d", "b", "c"}, new String[]{h.getName(1, 0), h.getName(1, 1), h.getName(1, 2), h.getName(1, 3)});
        // Level 7 is refused even for a score that would rank first.
        assertFalse(h.isHighscore(7, 1));
        // Level 0 is refused with -1 and nothing is stored.
        assertEquals(-1, h.storeScore(0, 1, "x"));
        // Fills all ten places of level 1 with 1000 to 1009.
        for (int i = 0; i < 10; i++) h.storeScore(1, 1000 + i, "n" + i);
        // A tie with the worst entry still ranks, because ties go in front; 1010 does not.
        assertTrue(h.isHighscore(1, 1009));
        assertFalse(h.isHighscore(1, 1010));

        Highscore copy = new Highscore(6, 10);
        assertTrue(copy.fromString(h.toString()));
        assertEquals(h.toString(), copy.toString());
        // A truncated string is refused, and the copy's tables are cleared: the name reads "-".
        assertFalse(copy.fromString(h.toString().substring(0, 400)));
        assertEquals("-", copy.getName(1, 0));

        JSONObject json = new JSONObject();
        h.cloudSave(json);
        copy.cloudRestore(json);
        assertEquals(h.toString(), copy.toString());
        // With one key missing, the restore no longer matches, and the name at table 1, place 0
        // reads "-".
        json.remove("Name55");
        copy.cloudRestore(json);
        assertNotEquals(h.toString(), copy.toString());
        assertEquals("-", copy.getName(1, 0));
    }

    @Test
    public void timesAreFormattedAndCapped() {
        // 125000 ms is 2 min 5 s.
        assertEquals("02:05", BaseGameConstants.timeToString(125000));
        // 100 minutes do not fit in two digits and are capped at 99:99.
        assertEquals("99:99", BaseGameConstants.timeToString(100 * 60000));
        // 3723000 ms is 1 h 2 min 3 s.
        assertEquals("01:02:03", BaseGameConstants.longTimeToString(3723000));
        // A negative time has no value to show and prints dashes.
        assertEquals("--:--:--", BaseGameConstants.longTimeToString(-1));
        // 100 hours are capped at 99:99:99.
        assertEquals("99:99:99", BaseGameConstants.longTimeToString(100L * 3600000));
    }
}

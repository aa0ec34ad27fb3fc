/*
 * Drives the story mode through the running game and then checks its rules directly. The story
 * mode is made of story pages, the riddles between them, the after-game screen, leaving and
 * resuming, and the final page. The tutorial is checked the same way. Input goes through the
 * shared test harness: taps, keys, menu items and dialog buttons. The state is then read from
 * GameConstants.gameStatus, the Story and Tutorial objects, and the board string. Some tests seed
 * the stored step and riddle before start to jump ahead. Others set the story through its own
 * Bundle form.
 */
package com.qualedex.vampire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.gms.games.PlayGames;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The story jobs (pages, riddles, after-game, leaving, the end) and the tutorial, then their rules. */
public class StoryTest extends GameTest {

    /** The Play Games stand-in keeps achievements for the whole run. */
    @Before
    public void noAchievements() throws Exception {
        // UNLOCKED is a static set that outlives each test; emptying it lets each test check which
        // achievements it unlocked itself.
        java.lang.reflect.Field unlocked = PlayGames.class.getDeclaredField("UNLOCKED");
        unlocked.setAccessible(true);
        ((Set<?>) unlocked.get(null)).clear();
    }

    /** Before start: the story as the game saved it. (A restart would save over it on pause.) */
    private void savedStoryAt(int step, int riddle) {
        // commit, not apply, so the values are written before start() reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("Game", 0).edit()
                .putInt("step", step).putInt("riddle", riddle).commit();
    }

    private int status() { return GameConstants.gameStatus; }

    private Story story() { return game().story; }

    private void toStory() { tap(game().getGc().introLayout.buttonStory); }

    private void turnPage() { host.tap(100, 100); }

    private boolean unlocked(int id) { return PlayGames.getUnlockedAchievements().contains(text(id)); }

    /** Types the riddle's solution quickly, then waits through the ad for the after-game. */
    private void solveRiddle() {
        // Entries are typed with no settling wait. The wait of 60 is put back so the ad and
        // after-game screen run as usual.
        host.settle = 0;
        enterSolution();
        host.settle = 60;
        assertTrue(host.waitUntil(() -> status() == 107, 5000));
    }

    private void assertRiddle(int n) {
        assertEquals(106, status());
        // getRiddle is 0-based while the title counts from 1.
        assertEquals(n - 1, story().getRiddle());
        assertEquals(text(R.string.vampireRiddle) + " " + n + "/27", game().getGc().titleText.getText());
    }

    private List<String> lines(int raw) throws Exception {
        // The stream is closed when the lines have been read.
        try (InputStream in = game().getResources().openRawResource(raw)) {
            return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines().collect(Collectors.toList());
        }
    }

    /** The story's own saved form, as Game hands it back after a rotation. */
    private void storyAt(int step, int riddle, boolean solved) {
        // The keys match those restoreState reads.
        Bundle b = new Bundle();
        b.putInt("step", step);
        b.putInt("riddle", riddle);
        b.putBoolean("storyWasSolved", solved);
        story().restoreState(b);
    }

    @Test
    public void theFirstRiddleOpensTheStoryTutorialAndItsSolutionTheNextPage() {
        start();
        answerAge(false);
        toStory();
        assertEquals(105, status());
        assertEquals(0, story().getStep());
        turnPage();
        assertEquals(108, status());
        // Capped at 20 rounds so a tutorial that never ends fails the test instead of hanging. On
        // the action step, cell (1,7) is filled with its solution value; every other step is a
        // page turn.
        for (int i = 0; i < 20 && status() == 108; i++) {
            if (game().tutorial.isActionStep()) {
                tap(cell(1, 7));
                tap(game().numberPad.buttonArea[game().playfield.solution[1][7]]);
            } else {
                turnPage();
            }
        }
        assertRiddle(1);
        assertFalse(unlocked(R.string.achievement_story_starter));
        solveRiddle();
        // The first solved riddle unlocks the starter achievement; the finisher achievement must
        // still be locked.
        assertTrue(unlocked(R.string.achievement_story_starter));
        assertFalse(unlocked(R.string.achievement_story_finisher));
        turnPage();
        assertEquals(105, status());
        // Solving riddle 1 (step 1) leads to step 2; the center key turns the page like a tap.
        assertEquals(2, story().getStep());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, story().getStep());
    }

    /** 320x640: the picture area is 256 px, the size of the story pictures, so they need no scaling. */
    @Test
    @Config(qualifiers = "w320dp-h640dp-port-mdpi")
    public void aStoryPictureThatNeedsNoScalingStaysShown() {
        start();
        answerAge(false);
        toStory();
        // At 320 px width the picture area is 256 px, so the bitmap is shown at its own size and
        // must not have been recycled.
        assertEquals(256, game().getGc().storyLayout.gfxBitmap.getWidth());
        assertFalse(game().getGc().storyLayout.gfxBitmap.isRecycled());
    }

    @Test
    public void aLaterRiddleRefusesSolveAndHelpIsKeptWhenLeftAndBackAfterItShowsTheNextStep() throws Exception {
        savedStoryAt(4, 0);
        start();
        answerAge(false);
        toStory();
        assertEquals(4, story().getStep());
        // From page 4, the right key moves on to riddle 2 (step 5).
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertRiddle(2);
        // The board is loaded from the level resource; riddle 2 is its line at index 2.
        assertEquals(lines(R.raw.level).get(2), game().playfield.toString());
        // Items 0 and 1 of the menu are refused in story mode with a toast. No dialog opens and
        // the riddle stays active.
        for (int item : new int[]{0, 1}) { // solve, help
            ShadowToast.reset();
            tap(game().getGc().area[0]);
            host.item(item);
            assertEquals(text(R.string.notInStoryMode), ShadowToast.getTextOfLatestToast());
            assertNull(host.topDialog());
            assertEquals(106, status());
        }
        int ex = firstEmpty()[0], ey = firstEmpty()[1];
        enter(ex, ey, game().playfield.solution[ex][ey]);
        String board = game().playfield.toString();
        host.key(KeyEvent.KEYCODE_BACK); // asks, then saves and leaves through the ad between games
        assertEquals(text(R.string.confirmTextStory), ((ShadowAlertDialog) Shadow.extract(alert())).getMessage());
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitUntil(() -> status() == 2, 5000));

        host.restart();
        toStory();
        // After the restart the story resumes at the riddle's step with the partly filled board.
        assertEquals(5, story().getStep());
        assertEquals(board, game().playfield.toString());

        solveRiddle();
        // Back from the after-game leaves for the intro at once, and the story goes on at the next
        // page, step 6.
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, status());
        toStory();
        assertEquals(105, status());
        assertEquals(6, story().getStep());
    }

    @Test
    public void aStoryLeftOnAPageKeepsTheTrainingGamesUndos() {
        savedStoryAt(4, 0);
        start();
        answerAge(false);
        toLevelSelect();
        // A level-1 training game is started, and one entry is made so it has an undo to lose.
        playLevel(1);
        Playfield p = game().playfield;
        int ex = firstEmpty()[0], ey = firstEmpty()[1];
        String training = p.toString();
        enter(ex, ey, p.solution[ex][ey]);
        host.key(KeyEvent.KEYCODE_BACK);
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitUntil(() -> status() == 2, 5000));

        toStory();
        // Page 4 leads on to riddle 2.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        solveRiddle();
        turnPage();
        assertEquals(105, status());
        // A pause and resume on the story page must not overwrite the training game's saved state.
        host.pauseResume();
        host.key(KeyEvent.KEYCODE_BACK);

        tap(game().getGc().introLayout.buttonTraining);
        assertEquals(text(R.string.resumeGame), alertTitle());
        host.button(AlertDialog.BUTTON_POSITIVE);
        tap(game().getGc().area[0]);
        // Undo takes back the entry made before the story, showing that the riddle left the
        // training undos alone.
        host.item(3); // undo
        assertEquals(training, game().playfield.toString());
    }

    @Test
    public void theLastPageCompletesTheStoryWhichStartsOverWithSolveAllowed() {
        // Step 80 comes just before the last riddle; the 0-based riddle 25 means 26 are done.
        savedStoryAt(80, 25);
        start();
        answerAge(false);
        toStory();
        assertEquals(80, story().getStep());
        turnPage();
        assertRiddle(27);
        solveRiddle();
        assertTrue(unlocked(R.string.achievement_story_finisher));
        turnPage();
        assertEquals(82, story().getStep());
        turnPage();
        // The page after step 82 ends the story. The completion dialog shows, the game is back at
        // the intro, and the story counts as solved.
        assertEquals(text(R.string.gameComplete), alertTitle());
        assertEquals(2, status());
        assertTrue(story().wasSolved());
        host.button(AlertDialog.BUTTON_POSITIVE);

        toStory();
        assertEquals(0, story().getStep());
        turnPage();
        tap(game().getGc().area[0]);
        host.item(0); // solve
        // Once the story is solved, menu item 0 is allowed on riddle 1 and leads straight to the
        // after-game.
        assertTrue(host.waitUntil(() -> status() == 107, 5000));
    }

    @Test
    public void theTutorialShowsElevenStepsWaitsForAFilledCellAndIsLeftByBack() throws Exception {
        start();
        answerAge(false);
        tap(game().getGc().introLayout.buttonTraining);
        assertEquals(text(R.string.showTutorial), alertTitle());
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(101, status());
        // The text file depends on whether a browser is available. Each step shows 10 lines of the
        // file.
        List<String> texts = lines(game().getBrowserAvailable() ? R.raw.tutorialtexts_portrait : R.raw.tutorialtexts);
        for (int step = 0; step < 11; step++) {
            assertEquals(step, game().tutorial.getStep());
            assertEquals(texts.subList(10 * step, 10 * step + 10), Arrays.asList(game().getGc().noticeMessageBoard.messageBoardText));
            // On step 3 (the fourth) a menu tap and a page turn must not advance. Only a filled
            // cell, here (0,0) with button 0, moves the tutorial on.
            if (step == 3) {
                tap(game().getGc().area[0]);
                turnPage();
                assertEquals(3, game().tutorial.getStep());
                tap(cell(0, 0));
                tap(game().numberPad.buttonArea[0]);
            } else {
                turnPage();
            }
        }
        assertEquals(103, status());
        assertEquals(text(R.string.levelSelect), game().getGc().titleText.getText());

        host.key(KeyEvent.KEYCODE_BACK);
        // Options item 1 starts the tutorial again from the intro.
        tap(game().getGc().introLayout.buttonOptions);
        host.item(1);
        assertEquals(101, status());
        for (int step = 0; step < 3; step++) turnPage();
        // After three turns the tutorial is on step 3. The digit key fills the selected cell and
        // moves it to step 4.
        host.key(KeyEvent.KEYCODE_1);
        assertEquals(4, game().tutorial.getStep());
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, status());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void theStoryReadsAllPagesAndRiddles() throws Exception {
        start();
        List<String> pages = lines(R.raw.storytexts);
        // 83 pages of 10 lines each.
        assertEquals(830, pages.size());
        MessageBoard board = game().getGc().storyLayout.messageBoard;
        for (int step = 0; step < 83; step++) {
            storyAt(step, 0, false);
            for (int l = 0; l < 10; l++) {
                String line = pages.get(10 * step + l);
                assertEquals(line.substring(1), board.messageBoardText[l]);
                // A leading 'X' marks a highlighted line; that first character is never shown.
                assertEquals(line.charAt(0) == 'X', board.messageBoardHighlight[l]);
            }
        }
        for (int r = 0; r < 27; r++) {
            storyAt(0, r, false);
            String givens = story().getLevel(), solution = story().getSolution();
            // n is the board side (16 cells give 4) and b the box side (2).
            int n = (int) Math.round(Math.sqrt(solution.length())), b = (int) Math.round(Math.sqrt(n));
            // One leading character before the n*n cells.
            assertEquals(n * n + 1, givens.length());
            Set<String> groups = new HashSet<>(); // each value once per column, row and box
            for (int i = 0; i < n * n; i++) {
                char g = givens.charAt(i + 1), v = solution.charAt(i);
                assertTrue("riddle " + r, g == '0' || g == v);
                // Each cell adds a column, row and box key with its value. There are 3*n*n
                // distinct keys only if no value repeats in any column, row or box; for n=9 that
                // is 243.
                groups.addAll(Arrays.asList("c" + i / n + v, "r" + i % n + v, "b" + i / n / b + i % n / b + v));
            }
            assertEquals("riddle " + r, 3 * n * n, groups.size());
        }
    }

    @Test
    public void stepsMapToTheirRiddlesAndTheStoryWrapsAfterTheLast() {
        start();
        answerAge(false);
        List<Integer> riddleSteps = new ArrayList<>();
        // next() is called 82 times, covering steps 1 to 82. Each action step must load the next
        // riddle, in order, into the playfield.
        for (int step = 1; step < 83; step++) {
            assertTrue(story().next());
            if (story().isActionStep()) {
                assertEquals(riddleSteps.size(), story().getRiddle());
                assertEquals(story().getLevel(), game().playfield.toString());
                riddleSteps.add(story().getStep());
            }
        }
        assertArrayEquals(new int[]{1, 5, 8, 11, 14, 16, 20, 22, 27, 30, 33, 35, 37, 39, 41, 43, 45, 49, 51, 54, 61,
                63, 65, 67, 71, 76, 81}, riddleSteps.stream().mapToInt(Integer::intValue).toArray());
        // After the last page, next() returns false. The story wraps to step 0, is marked solved
        // and shows the completion dialog at the intro.
        assertFalse(story().next());
        assertEquals(0, story().getStep());
        assertTrue(story().wasSolved());
        assertEquals(text(R.string.gameComplete), alertTitle());
        assertEquals(2, status());
    }

    @Test
    public void theStoryRoundTripsThroughPreferencesAndJson() throws Exception {
        start();
        SharedPreferences saved = game().getSharedPreferences("saved", 0), cloud = game().getSharedPreferences("cloud", 0);
        storyAt(42, 15, true);
        SharedPreferences.Editor editor = saved.edit();
        story().saveStateToPreferences(editor);
        editor.commit();
        // After the reset, the saved preferences must be the only source of the values below.
        story().reset(); // the stored story wins over the one in memory
        JSONObject json = new JSONObject();
        // Copies the saved preferences into JSON and then into a second preferences file, the same
        // way the cloud copy travels.
        story().savePreferencesToJSON(json, saved);
        story().retrievePreferencesFromJSON(json, editor = cloud.edit());
        editor.commit();
        assertTrue(story().restoreStateFromPreferences(cloud));
        assertEquals(42, story().getStep());
        assertEquals(15, story().getRiddle());
        assertTrue(story().wasSolved());

        cloud.edit().putInt("step", 83).commit(); // past the last page: the story starts over
        // A step past the last page is refused, and the story resets to step 0.
        assertFalse(story().restoreStateFromPreferences(cloud));
        assertEquals(0, story().getStep());
    }

    @Test
    public void theTutorialEndsAfterElevenStepsAndWaitsOnlyOnTheFourth() {
        start();
        Tutorial t = game().tutorial;
        t.reset();
        // Ten next() calls take steps 0 to 9, and only step 3 waits for an action.
        for (int step = 0; step < 10; step++) {
            assertEquals(step == 3, t.isActionStep());
            assertTrue(t.next(game()));
        }
        assertFalse(t.tutorialWasShown);
        // The eleventh call ends the tutorial. It returns false, stays at step 10 and sets
        // tutorialWasShown.
        assertFalse(t.next(game()));
        assertEquals(10, t.getStep());
        assertTrue(t.tutorialWasShown);
    }
}

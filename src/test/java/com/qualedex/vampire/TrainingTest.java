/*
 * Plays training games through the running game's screens, menus, keys and dialogs, then checks
 * the board, status and highscores. A test starts the game, answers the age question, goes to
 * level select and starts a level. It then drives input through the shared harness and reads
 * GameConstants.gameStatus, the playfield, toasts, dialogs and files. Some tests leave through
 * backToIntro and come back, or restart the activity, to check what is kept. One test unlocks the
 * app with a simulated purchase to check that highscores are written to their file.
 */
package com.qualedex.vampire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The training jobs: level select, generation, play, help, solve, finish, highscores, resume. */
public class TrainingTest extends GameTest {

    /**
     * Back asks for confirmation. After yes, the game returns to the intro (status 2) once the ad
     * between games has run, which is why the wait is needed.
     */
    private void backToIntro() {
        host.key(KeyEvent.KEYCODE_BACK);
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitUntil(() -> GameConstants.gameStatus == 2, 5000));
    }

    @Test
    public void levelSelectGeneratesEachFreeSizeAndLocksTheOthers() {
        start();
        answerAge(false);
        tap(game().getGc().introLayout.buttonTraining);
        assertEquals(103, GameConstants.gameStatus);
        assertEquals(text(R.string.showTutorial), alertTitle());
        // Declining the tutorial leads to level select (status 103).
        host.button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(text(R.string.levelSelect), game().getGc().titleText.getText());

        // Levels 2, 4 and 6 open the unlock dialog and stay on level select.
        for (int locked : new int[]{2, 4, 6}) {
            tap(game().getGc().levelSelectLayout.levelRect[locked - 1]);
            assertEquals(text(R.string.unlockApp), alertTitle());
            host.button(AlertDialog.BUTTON_NEGATIVE);
            assertEquals(103, GameConstants.gameStatus);
        }
        // Board side per level, indexed by level - 1; the zeros stand for the locked levels, which
        // are never read.
        int[] sizes = {4, 0, 9, 0, 16};
        for (int level : new int[]{1, 3, 5}) {
            playLevel(level);
            assertEquals(sizes[level - 1], game().playfield.maxX);
            assertTrue(game().playfield.isValid);
            backToIntro();
            toLevelSelect();
            // The left game is declined so a new one is generated.
            host.button(AlertDialog.BUTTON_NEGATIVE); // the left game is offered for resuming
        }
    }

    /** 300x533: a level panel is 150 px high, so the lock needs no scaling for the level select. */
    @Test
    @Config(qualifiers = "w300dp-h533dp-port-mdpi")
    public void theLockShowsOnTheLevelSelectAlsoWhenItNeedsNoScaling() {
        start();
        answerAge(false);
        toLevelSelect();
        assertEquals(150, game().getGc().levelSelectLayout.levelRect[0].height());
        // At this size the panel is 150 px, and the lock bitmap is used as is, so it must not have
        // been recycled.
        assertFalse(game().getGc().levelCartBitmap.isRecycled());
    }

    @Test
    public void playEntersClearsUndoesAndMarksConflicts() {
        start();
        answerAge(false);
        toLevelSelect();
        playLevel(1);
        Playfield p = game().playfield;
        int ex = -1, ey = -1, gx = -1, gy = -1;
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                // Finds the last given and the first empty cell in x-outer, y-inner order.
                if (p.field[x][y].isPreSet()) { gx = x; gy = y; } else if (ex < 0) { ex = x; ey = y; }
            }
        }
        // a given refuses a value
        int given = p.field[gx][gy].getContent();
        // (given + 1) % 4 always differs from the given, so a change would be seen.
        enter(gx, gy, (given + 1) % 4);
        assertEquals(given, p.field[gx][gy].getContent());

        // number pad by touch, then the keyboard
        tap(cell(ex, ey));
        tap(game().numberPad.buttonArea[2]);
        assertEquals(2, p.field[ex][ey].getContent());
        // Key 4 fills value 3; digit keys fill one more than the value.
        host.key(KeyEvent.KEYCODE_4);
        assertEquals(3, p.field[ex][ey].getContent());

        // clear by the delete key and by button 8
        host.key(KeyEvent.KEYCODE_DEL);
        assertFalse(p.field[ex][ey].isSet());
        enter(ex, ey, 1);
        tap(game().getGc().area[8]);
        assertFalse(p.field[ex][ey].isSet());
        // once its press has run out, button 8 is drawn released (light), as at its last redraw
        host.idle(700);
        Rect clear = game().getGc().area[8];
        Bitmap drawn = Bitmap.createBitmap(game().getGc().gameWidth, game().getGc().gameHeight, Bitmap.Config.ARGB_8888);
        // Drawn while holding the surface holder's lock.
        synchronized (game().getGameView().getHolder()) {
            game().getGc().buttonPad.drawButton(new Canvas(drawn), game(), ButtonPad.CLEAR);
        }
        // A pixel a sixteenth of the way in from the left edge must be light (red above 200),
        // which shows the released look.
        assertTrue(Color.red(drawn.getPixel(clear.left + clear.width() / 16, clear.centerY())) > 200);

        // pencil mode (button 7) toggles marks instead of values
        tap(game().getGc().area[7]);
        tap(cell(ex, ey));
        tap(game().numberPad.buttonArea[1]);
        assertFalse(p.field[ex][ey].isSet());
        assertTrue(p.field[ex][ey].isUserExcluded(1));
        tap(game().numberPad.buttonArea[1]);
        assertFalse(p.field[ex][ey].isUserExcluded(1));
        tap(game().getGc().area[7]);

        // undo through the portrait menu dialog: the cleared value comes back, then nothing is left
        tap(game().getGc().area[0]);
        // Menu item 3 is undo. The first undo brings back value 1, which button 8 had cleared.
        host.item(3);
        assertEquals(1, p.field[ex][ey].getContent());
        assertEquals(text(R.string.undoDone), ShadowToast.getTextOfLatestToast());
        // Five more undos use up the remaining history; the last toast must say that nothing is
        // left.
        for (int i = 0; i < 5; i++) {
            tap(game().getGc().area[0]);
            host.item(3);
        }
        assertEquals(text(R.string.noUndo), ShadowToast.getTextOfLatestToast());

        // restart through the menu empties every cell the player filled
        enter(ex, ey, 0);
        tap(game().getGc().area[0]);
        // Menu item 2 restarts the puzzle.
        host.item(2);
        assertFalse(p.field[ex][ey].isSet());

        // a full grid with a wrong value marks its conflicts and is not solved
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                // Each empty cell gets its solution value except (ex,ey), which gets the next
                // value mod 4. The full grid is wrong, so play (status 3) goes on.
                if (!p.field[x][y].isSet()) enter(x, y, x == ex && y == ey ? (p.solution[x][y] + 1) % 4 : p.solution[x][y]);
            }
        }
        assertEquals(3, GameConstants.gameStatus);
        assertTrue(p.field[ex][ey].hasConflict());
    }

    @Test
    public void helpSettingsTakeEffectAndKeepTheTimeOutOfTheHighscores() {
        start();
        answerAge(false);
        toLevelSelect();
        playLevel(1);
        Playfield p = game().playfield;
        int ex = firstEmpty()[0], ey = firstEmpty()[1];
        tap(game().getGc().area[0]);
        // Menu item 1 opens the help dialog, where all three checkboxes are ticked and confirmed.
        host.item(1);
        host.view("checkBoxHelp1");
        host.view("checkBoxHelp2");
        host.view("checkBoxHelp3");
        host.view("buttonHelpYes");
        assertTrue(game().helpModeUsed);
        assertEquals(text(R.string.helpEnabled), ShadowToast.getTextOfLatestToast());

        // auto pencil-in marks the empty cell's candidates
        assertTrue(p.field[ex][ey].isUserExcluded(p.solution[ex][ey]));
        enter(ex, ey, (p.solution[ex][ey] + 1) % 4);
        // a wrong entry is marked at once, and a conflict with it too
        assertTrue(p.field[ex][ey].hasConflict());
        // cleared again, the cell still shows its candidates
        host.key(KeyEvent.KEYCODE_DEL);
        assertTrue(p.field[ex][ey].isUserExcluded(p.solution[ex][ey]));

        enterSolution();
        assertTrue(host.waitUntil(() -> GameConstants.gameStatus == 104, 10000));
        assertEquals(text(R.string.congratulations), game().getGc().titleText.getText());
        // Help was used, so no highscore is stored and the first name stays "-".
        assertEquals("-", game().highscore.getName(0, 0));
    }

    @Test
    public void solveShowsTheSolutionAndTryAgain() {
        start();
        answerAge(false);
        toLevelSelect();
        playLevel(3);
        tap(game().getGc().area[0]);
        // Menu item 0 fills the board with the solution and goes straight to the after-game with
        // the try-again title.
        host.item(0);
        assertEquals(104, GameConstants.gameStatus);
        assertEquals(text(R.string.tryAgain), game().getGc().titleText.getText());
        Playfield p = game().playfield;
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) assertEquals(p.solution[x][y], p.field[x][y].getContent());
        }
    }

    @Test
    public void finishingAPuzzleEntersANameAndShowsTheAfterGame() {
        start();
        answerAge(false);
        toLevelSelect();
        playLevel(1);
        enterSolution();
        assertTrue(host.waitUntil(() -> alert() != null, 5000));
        host.text("An na");
        // A name containing a space is not taken and the text field is left empty.
        assertEquals("", host.field().getText().toString());
        host.text("Anna");
        host.button(AlertDialog.BUTTON_POSITIVE);
        // the ad between games, then the after-game screen with the new highscore
        assertTrue(host.waitUntil(() -> GameConstants.gameStatus == 104, 5000));
        assertEquals("Anna", game().highscore.getName(0, 0));
        assertEquals(0, game().lastHighscorePosition);
        // No highscore file is written while the app is locked.
        assertFalse(new File(game().getFilesDir(), GameConstants.HIGHSCORE_FILE).exists());

        // leaderboard button while locked: the unlock dialog
        tap(game().getGc().area[9]);
        assertEquals(text(R.string.unlockApp), alertTitle());
        host.button(AlertDialog.BUTTON_NEGATIVE);
        // next puzzle, then level select
        tap(game().getGc().area[10]);
        assertTrue(host.waitUntil(() -> GameConstants.gameStatus == 3, 10000));
        tap(game().getGc().area[0]);
        host.item(0);
        tap(game().getGc().area[11]);
        assertEquals(103, GameConstants.gameStatus);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-port-xxhdpi")
    public void onATallScreenTheGapAboveTheAfterGameButtonsOpensNothing() {
        start();
        answerAge(false);
        toLevelSelect();
        playLevel(1);
        tap(game().getGc().area[0]);
        host.item(0);
        GraphicsConstants gc = game().getGc();
        // displace is a quarter of the height the layout leaves unused. The tap lands that far
        // above button 11, in the gap.
        int displace = (gc.gameHeight - gc.adjustedHeight) / 4;
        host.tap(gc.area[11].centerX(), gc.area[11].centerY() - displace);
        // The tap in the gap must start no activity and leave the after-game screen.
        assertNull(shadowOf(game()).getNextStartedActivity());
        assertEquals(104, GameConstants.gameStatus);
    }

    @Test
    public void aGameLeftMidwayIsResumedWithItsBoardTimeAndUndos() {
        start();
        answerAge(false);
        toLevelSelect();
        playLevel(3);
        Playfield p = game().playfield;
        int ex = firstEmpty()[0], ey = firstEmpty()[1];
        enter(ex, ey, p.solution[ex][ey]);
        String board = p.toString();
        // Lets at least 1500 ms of play pass before leaving.
        host.idle(1500);
        backToIntro();

        toLevelSelect();
        assertEquals(text(R.string.resumeGame), alertTitle());
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, GameConstants.gameStatus);
        assertEquals(board, game().playfield.toString());
        // gameStartTime is moved back on resume, so the time played before leaving still counts.
        assertTrue(System.currentTimeMillis() - game().gameStartTime >= 1500);
        backToIntro();

        // After a restart, the board and its undo history both come back from storage: undo clears
        // the entry.
        host.restart();
        toLevelSelect();
        assertEquals(text(R.string.resumeGame), alertTitle());
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(board, game().playfield.toString());
        assertTrue(game().playfield.undo());
        assertFalse(game().playfield.field[ex][ey].isSet());

        backToIntro();
        toLevelSelect();
        // Declining the resume offer leads to a fresh level select.
        host.button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(103, GameConstants.gameStatus);
        assertEquals(text(R.string.levelSelect), game().getGc().titleText.getText());
    }

    @Test
    public void highscoresAreKeptInTheirFileOnlyWhenUnlocked() throws Exception {
        start();
        answerAge(false);
        // Reports an unlock purchase to the game, which answers with the purchase confirmation
        // dialog.
        Purchases.unlock(game());
        assertEquals(text(R.string.purchaseConfirmation), alertTitle());
        host.button(AlertDialog.BUTTON_NEGATIVE);
        finishLevel(2, "Bram");
        assertTrue(host.waitUntil(() -> GameConstants.gameStatus == 104, 5000));
        // Unlocked, the highscore file is written.
        assertTrue(new File(game().getFilesDir(), GameConstants.HIGHSCORE_FILE).exists());

        host.restart();
        // Level 2's score is in table 1, 0-based, and survives the restart.
        assertEquals("Bram", game().highscore.getName(1, 0));
        assertNotEquals(0, game().highscore.getScore(1, 0));
    }
}

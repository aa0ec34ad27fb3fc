package com.qualedex.vampire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start, options menu, sound, back key, d-pad, rotation and restarts. */
public class NavigationTest extends GameTest {

    private int pixel(Rect r) {
        return host.surface().pixel(r.centerX(), r.top + 3);
    }

    @Test
    public void startReachesTheIntroDrawnOnTheSurface() {
        start();
        assertEquals(2, GameConstants.gameStatus);
        assertTrue(host.surface().frames > 10);
        // the intro's buttons stand out from its background
        assertNotEquals(host.surface().pixel(2, 2), pixel(game().getGc().introLayout.buttonStory));
        assertNotEquals(pixel(game().getGc().introLayout.buttonStory), pixel(game().getGc().introLayout.buttonTraining));
        // the age question follows the purchase check
        assertTrue(host.waitUntil(() -> host.topDialog() != null, 5000));
    }

    @Test
    public void onATvANewUserMustAcceptTheEula() {
        startOnTv();
        assertEquals(text(R.string.eula), alertTitle());
        host.button(AlertDialog.BUTTON_POSITIVE);
        host.restart();
        assertNull(host.topDialog());
        // declining closes the game
        host.controller.pause().stop().destroy();
        game().getPreferences(0).edit().clear().commit();
        host.start();
        assertEquals(text(R.string.eula), alertTitle());
        host.button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(game().isFinishing());
    }

    @Test
    public void theSoundButtonTurnsMusicAndEffectsOffAndOnOverRestarts() {
        start();
        answerAge(false);
        tap(game().getGc().introLayout.buttonSound);
        assertFalse(GameConstants.playSFX);
        assertFalse(GameConstants.playMusic);
        host.restart();
        assertFalse(GameConstants.playSFX);
        tap(game().getGc().introLayout.buttonSound);
        assertTrue(GameConstants.playSFX);
        assertTrue(GameConstants.playMusic);
    }

    private int menuItems() {
        tap(game().getGc().introLayout.buttonOptions);
        int n = ((ListView) ((AboutDialog) host.topDialog()).listView).getAdapter().getCount();
        host.topDialog().dismiss();
        return n;
    }

    @Test
    public void theOptionsMenuFollowsTheStateAndEachItemDoesWhatItSays() {
        start();
        answerAge(false);
        assertEquals(7, menuItems());   // about, tutorial, more games, reset, age, achievements, leaderboards
        game().playServicesAvailable = false;
        assertEquals(5, menuItems());
        game().playServicesAvailable = true;

        tap(game().getGc().introLayout.buttonOptions);
        host.item(0);
        assertEquals(text(R.string.about), ((org.robolectric.shadows.ShadowDialog) org.robolectric.shadow.api.Shadow.extract(host.topDialog())).getTitle());
        host.view("button_about_ok");
        assertNull(host.topDialog());

        tap(game().getGc().introLayout.buttonOptions);
        host.item(2);
        assertEquals(game().storage.getDefaultPublisher(), shadowOf(game()).getNextStartedActivity().getData().toString());

        game().highscore.storeScore(1, 1000, "Kai");
        tap(game().getGc().introLayout.buttonOptions);
        host.item(3);
        host.button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Kai", game().highscore.getName(0, 0));
        tap(game().getGc().introLayout.buttonOptions);
        host.item(3);
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("-", game().highscore.getName(0, 0));
        assertEquals(text(R.string.highscoresWereReset), ShadowToast.getTextOfLatestToast());

        tap(game().getGc().introLayout.buttonOptions);
        host.item(1);
        assertEquals(101, GameConstants.gameStatus);
    }

    @Test
    public void onATvTheAboutDialogIsThePlainOne() {
        startOnTv();
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(6, menuItems());   // no age verification on a TV
        tap(game().getGc().introLayout.buttonOptions);
        host.item(0);
        assertEquals(text(R.string.aboutTextNoBrowser), ((org.robolectric.shadows.ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(alert())).getMessage());
    }

    @Test
    public void theBackKeyLeadsBackOnEveryScreen() {
        start();
        answerAge(false);
        toLevelSelect();
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, GameConstants.gameStatus);
        tap(game().getGc().introLayout.buttonStory);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, GameConstants.gameStatus);

        toLevelSelect();
        tap(game().getGc().levelSelectLayout.levelRect[4]);
        assertEquals(102, GameConstants.gameStatus);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(103, GameConstants.gameStatus);
        host.idle(1500);
        assertEquals(103, GameConstants.gameStatus);

        playLevel(1);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(text(R.string.confirm), alertTitle());
        host.button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, GameConstants.gameStatus);
        tap(game().getGc().area[0]);
        host.item(0);
        assertEquals(104, GameConstants.gameStatus);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(103, GameConstants.gameStatus);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, GameConstants.gameStatus);
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game().isFinishing());
    }

    @Test
    public void theDpadMovesTheCursorAndEnterPressesOnEveryScreen() {
        start();
        answerAge(false);
        // intro (portrait): story, right to training, down to cloud, down to no ads, which exists while locked
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(text(R.string.unlockApp), alertTitle());
        host.button(AlertDialog.BUTTON_NEGATIVE);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(103, GameConstants.gameStatus);
        host.button(AlertDialog.BUTTON_NEGATIVE);

        // level select: down a row to level 3
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.waitUntil(() -> GameConstants.gameStatus == 3, 10000));
        assertEquals(9, game().playfield.maxX);

        // game: the playfield cursor, then the number pad fills the cell
        Playfield p = game().playfield;
        int x = 0, y = 0;
        while (p.field[x][y].isSet()) {
            host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            x = p.selectedFieldX;
            y = p.selectedFieldY;
        }
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(GameConstants.NUMBER_PAD, GameConstants.selectedInterface);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(3, p.field[x][y].getContent());
        assertEquals(GameConstants.PLAYFIELD, GameConstants.selectedInterface);

        // down past the number pad to the button pad: clear (button 8) empties the cell
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(GameConstants.NUMBER_PAD_BUTTONS, GameConstants.selectedInterface);
        assertEquals(8, game().getGc().buttonPad.selectedButton);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertFalse(p.field[x][y].isSet());

        // after-game: from next puzzle across to level select
        tap(game().getGc().area[0]);
        host.item(0);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(103, GameConstants.gameStatus);
    }

    @Test
    public void rotationKeepsTheScreenBoardTimeAndSelection() {
        start();
        answerAge(false);
        host.rotate();
        assertEquals(2, GameConstants.gameStatus);
        toLevelSelect();
        host.rotate();
        assertEquals(103, GameConstants.gameStatus);
        playLevel(3);
        Playfield p = game().playfield;
        int ex = firstEmpty()[0], ey = firstEmpty()[1];
        enter(ex, ey, p.solution[ex][ey]);
        String board = p.toString();
        host.idle(1200);
        host.rotate();
        assertEquals(3, GameConstants.gameStatus);
        assertEquals(board, game().playfield.toString());
        assertEquals(ex, game().playfield.selectedFieldX);
        assertEquals(ey, game().playfield.selectedFieldY);
        assertTrue(System.currentTimeMillis() - game().gameStartTime >= 1200);
        assertTrue(game().playfield.undo());

        // landscape: solve is a button of its own; the after-game there shows more games
        tap(game().getGc().area[0]);
        assertEquals(104, GameConstants.gameStatus);
        host.rotate();
        assertEquals(104, GameConstants.gameStatus);
        host.rotate();
        tap(game().getGc().area[12]);
        assertEquals(game().storage.getDefaultPublisher(), shadowOf(game()).getNextStartedActivity().getData().toString());

        // a game left through the confirmation after a rotation reaches the intro
        host.key(KeyEvent.KEYCODE_BACK);
        playLevel(1);
        host.rotate();
        host.key(KeyEvent.KEYCODE_BACK);
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitUntil(() -> GameConstants.gameStatus == 2, 3000));
    }
}

package com.qualedex.vampire;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.android.ump.UserMessagingPlatform;
import com.qualedex.game.BaseHelperThread;
import com.qualedex.gameWithAds.AppWithAds;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts Game through its host as a person would, with the inputs the jobs' tests share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class, qualifiers = "w360dp-h640dp-port-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
    protected Host host;

    /** Static game state lives as long as the process; each test starts from a fresh process's. */
    @Before
    public void freshProcess() {
        GameConstants.IS_LOCKED = true;
        GameConstants.gameStatus = 0;
        GameConstants.desiredGameStatus = 0;
        GameConstants.cloudSaveEnabled = false;
        GameConstants.lastCloudSave = 0;
        GameConstants.lastCloudSaveAvailable = 0;
        GameConstants.rateCounter = 0;
        GameConstants.rateDialogShown = false;
        GameConstants.cheatMode = false;
        GameConstants.selectedInterface = GameConstants.BUTTON_PAD;
        BaseHelperThread.SHOW_AGE_VERIFICATION = false;
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).reset();
    }

    @After
    public void close() {
        if (host != null && !host.game.isDestroyed()) host.controller.pause().stop().destroy();
    }

    protected Game game() {
        return host.game;
    }

    protected Host start() {
        host = new Host(null).start();
        host.settle = 60;
        return host;
    }

    /** Starts the game on a TV set: no browser there. */
    protected Host startOnTv() {
        Host.television();
        return start();
    }

    protected void tap(Rect r) {
        host.tap(r.centerX(), r.centerY());
    }

    /** Answers the age question that follows the purchase check. */
    protected void answerAge(boolean adult) {
        assertTrue(host.waitUntil(() -> host.topDialog() != null, 5000));
        host.view(adult ? "button_adult" : "button_kid");
    }

    /** The WebView the internal ad loads its page into. */
    protected WebView adPage() {
        try {
            Field f = AppWithAds.class.getDeclaredField("webview");
            f.setAccessible(true);
            return (WebView) f.get(game());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected String text(int id) {
        return game().getRString(id);
    }

    protected AlertDialog alert() {
        return host.topDialog() instanceof AlertDialog ? (AlertDialog) host.topDialog() : null;
    }

    protected CharSequence alertTitle() {
        AlertDialog dialog = alert();
        return dialog == null ? null : ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle();
    }

    /** Intro → training → level select, declining the tutorial on the first visit. */
    protected void toLevelSelect() {
        tap(game().getGc().introLayout.buttonTraining);
        if (alertTitle() != null && alertTitle().equals(text(R.string.showTutorial))) host.button(AlertDialog.BUTTON_NEGATIVE);
    }

    /** From level select: picks a level and waits for its generated puzzle. */
    protected void playLevel(int level) {
        tap(game().getGc().levelSelectLayout.levelRect[level - 1]);
        assertTrue("generated level " + level, host.waitUntil(() -> GameConstants.gameStatus == 3, 30000));
    }

    protected Rect cell(int x, int y) {
        Playfield p = game().playfield;
        int size = p.blockWidth / p.maxX;
        return new Rect(p.xOffset + x * size, p.yOffset + y * size, p.xOffset + (x + 1) * size, p.yOffset + (y + 1) * size);
    }

    /** Selects a cell by touch and types its value (0-based) on the keyboard: 1-9, then A-G. */
    protected void enter(int x, int y, int value) {
        tap(cell(x, y));
        host.key(value < 9 ? KeyEvent.KEYCODE_1 + value : KeyEvent.KEYCODE_A + value - 9);
    }

    /** The first empty cell, column by column: {x, y}. */
    protected int[] firstEmpty() {
        Playfield p = game().playfield;
        for (int i = 0; i < p.maxX * p.maxY; i++) {
            if (!p.field[i / p.maxY][i % p.maxY].isSet()) return new int[]{i / p.maxY, i % p.maxY};
        }
        return null;
    }

    /** Plays a training level to its end and enters the name its highscore asks for. */
    protected void finishLevel(int level, String name) {
        toLevelSelect();
        playLevel(level);
        enterSolution();
        assertTrue(host.waitUntil(() -> alert() != null, 5000));
        host.text(name);
        host.button(AlertDialog.BUTTON_POSITIVE);
    }

    /** Types the solution into every empty cell; the last one finishes the puzzle. */
    protected void enterSolution() {
        Playfield p = game().playfield;
        for (int x = 0; x < p.maxX; x++) {
            for (int y = 0; y < p.maxY; y++) {
                if (!p.field[x][y].isSet()) enter(x, y, p.solution[x][y]);
            }
        }
    }
}

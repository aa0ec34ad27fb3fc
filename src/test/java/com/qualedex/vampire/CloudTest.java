/*
 * Exercises the game's cloud features end to end: Play Games snapshots, achievements and
 * leaderboards, the publisher's apps.json record and the rating prompt. A local HttpServer bound
 * to the port of the publisherServer setting answers the game's record requests. serve changes the
 * JSON it returns, and the reads counter tells how many requests it has answered. PlayGames's
 * static collections are emptied before each test and the server is stopped after it, so no test
 * sees another test's cloud or server. The last tests check Storage directly, and then the full
 * round trip of preferences through a cloud save.
 */
package com.qualedex.vampire;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.snapshot.Snapshot;
import com.qualedex.framework.Storage;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cloud jobs: cloud save, achievements and boards, the publisher's record (update, ads, more games), rating. */
public class CloudTest extends GameTest {
    /**
     * The snapshot name, and the key of the app's entry in apps.json.
     */
    private static final String SAVE = "VampireSudokuStatus", APP = "VampireSudoku";
    /**
     * These URLs are only compared with what the game loads or opens.
     */
    private static final String AD = "http://localhost:8765/ad.html", DOWNLOAD = "http://example.com/get", PUBLISHER = "http://example.com/pub";
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads what the test thread last served.
     */
    private volatile String apps;
    /**
     * The handler increments this only after the response is closed, so each count means the game
     * has had its full reply.
     */
    private final AtomicInteger reads = new AtomicInteger();

    /** The Play Games stand-in is the cloud and outlives the process: each test starts with an empty one. */
    @Before
    public void emptyCloud() throws Exception {
        // Each static Map or Collection field is emptied in place; fields of other types are left
        // alone.
        for (Field f : PlayGames.class.getDeclaredFields()) {
            f.setAccessible(true);
            Object o = f.get(null);
            if (o instanceof Map) ((Map<?, ?>) o).clear();
            if (o instanceof Collection) ((Collection<?>) o).clear();
        }
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** Serves apps.json on the publisher server's port; later calls change what it serves. */
    private void serve(String json) throws Exception {
        apps = json;
        // The first call starts the server. Later calls only swap the served text, which the
        // handler picks up on its next request.
        if (server != null) return;
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.publisherServer)).getPort();
        // Binding is retried every 200 ms for up to 10 s, because the port may still be held just
        // after the previous test stopped its server; after that the BindException is rethrown.
        for (long end = System.currentTimeMillis() + 10000; server == null; Thread.sleep(200)) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        // Every request to this path gets status 200 and the current JSON, whatever its method or
        // query.
        server.createContext("/apps.json", ex -> {
            byte[] body = apps.getBytes(UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            reads.incrementAndGet();
        });
        server.start();
    }

    private static String record(String fields) {
        // Wraps the fields as the app's entry, so record("\"version\":101") gives
        // {"VampireSudoku":{"version":101}}.
        return "{\"" + APP + "\":{" + fields + "}}";
    }

    private JSONObject snapshot() {
        try {
            byte[] data = PlayGames.getSnapshotsClient(game()).open(SAVE, true).getResult().getData().getSnapshotContents().readFully();
            // A snapshot that was just created holds no bytes; it reads as {}, so optString on it
            // returns the empty string.
            return new JSONObject(data.length == 0 ? "{}" : new String(data, UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The showing alert with that title, wherever it is among the dialogs. */
    private AlertDialog dialog(int titleId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog
                    && text(titleId).equals(String.valueOf(((ShadowAlertDialog) Shadow.extract(d)).getTitle()))) return (AlertDialog) d;
        }
        return null;
    }

    private void press(int titleId, int which) {
        // Waits up to 5 s for the alert, clicks the button, then idles 200 ms so the work posted
        // by the click has run before the next check.
        assertTrue(text(titleId), host.waitUntil(() -> dialog(titleId) != null, 5000));
        dialog(titleId).getButton(which).performClick();
        host.idle(200);
    }

    private String opened() {
        Intent i = shadowOf(game()).getNextStartedActivity();
        // Returns the intent's data URI when it has one and its action otherwise, since the
        // achievements and leaderboards screens are opened by action alone.
        return i == null ? null : i.getData() != null ? i.getData().toString() : i.getAction();
    }

    private void options(int item) {
        tap(game().getGc().introLayout.buttonOptions);
        host.item(item);
    }

    /** Ends the process; the next one starts with what the game stored or, on a new device, with nothing. */
    private void newProcess(boolean newDevice) {
        host.controller.pause().stop().destroy();
        if (newDevice) {
            // A new device has neither the stored preferences nor the highscore file, so the cloud
            // save is the only progress it can find.
            game().getPreferences(0).edit().clear().commit();
            new File(game().getFilesDir(), GameConstants.HIGHSCORE_FILE).delete();
        }
        freshProcess();
        start();
    }

    private void leaveGame() {
        host.key(KeyEvent.KEYCODE_BACK);
        host.button(BUTTON_POSITIVE);
        assertTrue(host.waitUntil(() -> GameConstants.gameStatus == 2, 5000));
    }

    @Test
    public void cloudSaveKeepsTheProgressAndAnotherDeviceLoadsTheNewerSave() throws Exception {
        start();
        answerAge(false);
        Purchases.unlock(game());
        host.button(BUTTON_NEGATIVE);
        tap(game().getGc().introLayout.buttonStory);
        tap(game().getGc().introLayout.buttonStory); // story step 1
        host.key(KeyEvent.KEYCODE_BACK);
        tap(game().getGc().introLayout.buttonCloud);
        press(R.string.enableSave, BUTTON_POSITIVE);
        assertEquals(text(R.string.cloudSynchComplete), ShadowToast.getTextOfLatestToast());
        // The snapshot carries the same lastCloudSave as the game holds, and the story step just
        // reached.
        assertEquals(GameConstants.lastCloudSave, snapshot().getLong("lastCloudSave"));
        assertEquals(1, snapshot().getInt("step"));
        // saved again after a game and on leaving one
        finishLevel(1, "Anna");
        assertTrue(host.waitUntil(() -> "Anna".equals(snapshot().optString("Name00")), 5000));
        tap(game().getGc().area[10]);
        assertTrue(host.waitUntil(() -> GameConstants.gameStatus == 3, 10000));
        // The board is captured before leaving, while the game still holds it, to compare first
        // with the save and later with the restored game.
        String board = game().playfield.toString();
        leaveGame();
        assertTrue(host.waitUntil(() -> board.equals(snapshot().optString("fields")), 5000));
        tap(game().getGc().introLayout.buttonCloud);
        // Saving is switched off and the offer to switch it back on is declined before the device
        // is replaced.
        press(R.string.disableSave, BUTTON_POSITIVE);
        tap(game().getGc().introLayout.buttonCloud);
        press(R.string.enableSave, BUTTON_NEGATIVE);

        newProcess(true); // the cloud's save is newer than the new device's none
        // Accepting the newer save restores the highscores, the story step, the player name and
        // the saved board, each checked below.
        press(R.string.newerSave, BUTTON_POSITIVE);
        answerAge(false);
        assertTrue(host.waitUntil(() -> "Anna".equals(game().highscore.getName(0, 0)), 5000));
        assertEquals(1, game().story.getStep());
        assertEquals("Anna", game().getPreferences(0).getString("playerName", ""));
        toLevelSelect();
        press(R.string.resumeGame, BUTTON_POSITIVE);
        assertEquals(board, game().playfield.toString());
    }

    @Test
    public void aFinishedPuzzleUnlocksAchievementsSubmitsItsTimeAndTheMenuOpensTheirScreens() {
        start();
        answerAge(false);
        finishLevel(1, "Anna");
        assertTrue(host.waitUntil(() -> GameConstants.gameStatus == 104, 5000));
        assertTrue(PlayGames.getUnlockedAchievements().containsAll(java.util.List.of(
                text(R.string.achievement_solve_4x4), text(R.string.achievement_time_challenge_4x4))));
        // Each incremental achievement for a count of solved games has advanced by exactly one
        // step.
        for (int id : new int[]{R.string.achievement_solve_10_games, R.string.achievement_solve_20_games,
                R.string.achievement_solve_50_games, R.string.achievement_solve_100_games, R.string.achievement_solve_500_games}) {
            assertEquals(1, PlayGames.getAchievementSteps(text(id)));
        }
        // The submitted score is gameStopTime minus gameStartTime of the finished game.
        assertEquals(Long.valueOf(game().gameStopTime - game().gameStartTime),
                PlayGames.getBestScore(text(R.string.leaderboard_4x4_sudoku_leaderboard)));
        host.key(KeyEvent.KEYCODE_BACK);
        host.key(KeyEvent.KEYCODE_BACK);
        options(5); // about, tutorial, more games, reset, age, achievements, leaderboards
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", opened());
        options(6);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", opened());
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdateOnAFreshStart() throws Exception {
        serve(record("\"version\":101"));
        start();
        press(R.string.update, BUTTON_POSITIVE);
        // Accepting the update opens the URI named by the packageName string.
        assertEquals(text(R.string.packageName), opened());

        serve(record("\"version\":100"));
        int before = reads.get();
        host.restart();
        assertTrue(host.waitUntil(() -> reads.get() >= before + 2, 5000)); // version, then ad URLs
        // Idling after both reads gives a dialog time to appear, so its absence means none was
        // offered for version 100.
        host.idle(300);
        assertNull(dialog(R.string.update));
    }

    @Test
    public void theRecordsUrlsReachTheInternalAdAndMoreGames() throws Exception {
        serve(record("\"adUrl\":\"" + AD + "\",\"downloadUrl\":\"" + DOWNLOAD + "\""));
        start();
        host.topDialog().dismiss(); // the age question is not answered, so the ad between games is the internal one
        assertTrue(host.waitUntil(() -> adPage() != null && AD.equals(shadowOf(adPage()).getLastLoadedUrl()), 5000));
        shadowOf(adPage()).getWebViewClient().onPageFinished(adPage(), AD);
        options(2);
        // The record names no publisher, so the more-games item still opens the default publisher
        // page.
        assertEquals("no publisher yet", game().storage.getDefaultPublisher(), opened());

        toLevelSelect();
        playLevel(1);
        Playfield p = game().playfield;
        // Cells are walked row by row: index i maps to column i % 4 and row i / 4, so i = 5 is
        // cell (1, 1). Each unset cell gets its solution value from the number pad.
        for (int i = 0; i < 16; i++) {
            if (!p.field[i % 4][i / 4].isSet()) {
                tap(cell(i % 4, i / 4));
                tap(game().numberPad.buttonArea[p.solution[i % 4][i / 4]]);
            }
        }
        assertTrue(host.waitUntil(() -> alert() != null, 5000));
        host.button(BUTTON_POSITIVE);
        assertTrue(host.waitUntil(() -> dialog(R.string.advertisement) != null, 5000));
        assertEquals(20, GameConstants.gameStatus);
        assertTrue("shows the page", adPage().getRootView() == dialog(R.string.advertisement).getWindow().getDecorView());
        // The record changes before the ad is used, so the reread that follows brings a new ad URL
        // and a publisher.
        serve(record("\"adUrl\":\"" + AD + "?2\",\"publisher\":\"" + PUBLISHER + "\""));
        press(R.string.advertisement, BUTTON_POSITIVE);
        // The record names no targetUrl, and the button opens the download URL.
        assertEquals(DOWNLOAD, opened());
        assertEquals(104, GameConstants.gameStatus);
        // the used ad makes the game read the record again
        assertTrue(host.waitUntil(() -> (AD + "?2").equals(shadowOf(adPage()).getLastLoadedUrl()), 5000));
        host.key(KeyEvent.KEYCODE_BACK);
        host.key(KeyEvent.KEYCODE_BACK);
        options(2);
        // More games now opens the publisher URL from the reread record.
        assertEquals(PUBLISHER, opened());
    }

    private void visitIntro(int times) {
        for (int i = 0; i < times; i++) {
            tap(game().getGc().introLayout.buttonStory);
            host.key(KeyEvent.KEYCODE_BACK);
        }
    }

    @Test
    public void theRateDialogShowsOnceAfterMoreThanTenIntroVisitsAcrossRestarts() {
        start();
        answerAge(false);
        visitIntro(9);
        newProcess(false); // the 11th visit
        // No rating prompt appears right at the start of a process; it comes on the next return to
        // the intro.
        assertNull(dialog(R.string.rateTheGame));
        visitIntro(1);
        press(R.string.rateTheGame, BUTTON_POSITIVE);
        assertEquals(text(R.string.packageName), opened());
        visitIntro(1);
        newProcess(false);
        // Once the prompt has been answered, further visits and a restart do not bring it back.
        assertNull(dialog(R.string.rateTheGame));
    }

    // ------------------------------------------------------------------ rules

    private static String urls(Storage s) {
        return s.adUrl + " " + s.targetUrl + " " + s.downloadUrl + " " + s.publisher;
    }

    @Test
    public void storageReadsItsRecordOffersOnlyANewerVersionAndKeepsItsUrls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both instances read through the Robolectric activity, so both use the same
        // publisherServer setting.
        Storage storage = new Storage(activity, false, true), copy = new Storage(activity, false, true);
        storage.targetUrl = "t";
        // No server runs yet, so the read fails, getAdUrls keeps every field, and the hand-set
        // targetUrl "t" survives.
        storage.getAdUrls(APP);
        // Only 101 is reported as newer; 100 and 99 are not. A record without a version counts as
        // 0 through optInt, and a record for another app is not found. The null case runs before
        // any server exists.
        String[][] cases = {{null, "false"}, {record("\"version\":101"), "true"}, {record("\"version\":100"), "false"},
                {record("\"version\":99"), "false"}, {record("\"adUrl\":\"a\""), "false"}, {"{\"Other\":{\"version\":101}}", "false"}};
        for (String[] c : cases) {
            if (c[0] != null) serve(c[0]);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), storage.getVersion(APP));
        }
        assertEquals("no server", "null t null null", urls(storage));
        serve(record("\"adUrl\":\"a\",\"downloadUrl\":\"d\",\"publisher\":\"p\""));
        storage.getAdUrls(APP);
        // Fields the record lacks keep their values: targetUrl stays "t" while the three named
        // fields are taken.
        assertEquals("a t d p", urls(storage));

        storage.downloadUrl = null;
        copy.restoreState(storage.saveState());
        // restoreState(null) changes nothing, so the copy keeps the null downloadUrl it just
        // restored.
        copy.restoreState(null);
        assertEquals("a t null p", urls(copy));
        SharedPreferences prefs = activity.getSharedPreferences("storage", 0);
        SharedPreferences.Editor editor = prefs.edit().putString("downloadUrl", "old");
        // storePreferences puts null for downloadUrl, which SharedPreferences treats as removing
        // the key, so the earlier "old" is gone after the commit.
        storage.storePreferences(editor);
        editor.commit();
        copy = new Storage(activity, false, true);
        copy.downloadUrl = "d";
        copy.retrievePreferences(prefs);
        // With the key absent, retrievePreferences falls back to the copy's own "d".
        assertEquals("a t d p", urls(copy));
    }

    @Test
    public void everyPreferenceInTheCloudSaveComesBackWhenTheNewerSaveIsLoaded() throws Exception {
        start();
        answerAge(false);
        toLevelSelect();
        playLevel(3);
        // Both coordinates come from firstEmpty before anything is entered, so they name the same
        // empty cell.
        int ex = firstEmpty()[0], ey = firstEmpty()[1];
        enter(ex, ey, game().playfield.solution[ex][ey]);
        leaveGame();
        tap(game().getGc().introLayout.buttonCloud);
        press(R.string.enableSave, BUTTON_POSITIVE);
        Map<String, ?> before = game().getPreferences(0).getAll();
        JSONObject saved = snapshot();
        // Moving lastCloudSave forward by 1000 makes the cloud copy newer than the device's last
        // save.
        saved.put("lastCloudSave", saved.getLong("lastCloudSave") + 1000); // saved since elsewhere
        Snapshot s = PlayGames.getSnapshotsClient(game()).open(SAVE, true).getResult().getData();
        s.getSnapshotContents().writeBytes(saved.toString().getBytes(UTF_8));
        PlayGames.getSnapshotsClient(game()).commitAndClose(s, null);

        // more progress here; saving it finds the newer save and offers it
        toLevelSelect();
        press(R.string.resumeGame, BUTTON_NEGATIVE);
        playLevel(1);
        leaveGame();
        // The positive answer takes the cloud copy, as the wait on the fields preference below
        // shows.
        press(R.string.overwriteSave, BUTTON_POSITIVE);
        assertTrue(host.waitUntil(() -> saved.optString("fields").equals(game().getPreferences(0).getString("fields", "")), 5000));
        Map<String, ?> after = game().getPreferences(0).getAll();
        for (Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Score, name and timestamp keys are skipped. Every other saved key must have matched
            // the device before the load and must match it after.
            if (key.matches("Score\\d+|Name\\d+|lastCloudSave")) continue;
            if (before.containsKey(key)) assertEquals(key, String.valueOf(before.get(key)), saved.get(key).toString());
            assertEquals(key, saved.get(key).toString(), String.valueOf(after.get(key)));
        }
        // The board in the game is rebuilt from the loaded fields rather than kept from the later
        // game.
        assertEquals(saved.getString("fields"), game().playfield.toString());
    }
}

/*
 * Checks how MainActivity talks to its game server at start and on its timer. The server is
 * reached through GameRun, which records each request and holds the players, uploads, failures and
 * settings a test gives it. Each test sets stored Config values or server fields before
 * run.open(), then polls with Async until the expected call, label or alert appears. Helpers read
 * the request log, find the newest showing dialog or alert by its content, and encode a score the
 * way stored score strings are kept. Besides the score sync, the tests cover the reset notice, the
 * abuse and version checks, the ranking dialog and the crash log upload.
 */
package com.galrerel.piggy2048.original;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrerel.piggy2048.R;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.dao.Piggy_manager;
import com.galrerel.piggy2048.db.DB_error;
import com.galrerel.piggy2048.utils.AES256Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import standin.GameServerStandIn;
import standin.StandInServer;
import testutil.Async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's start and timer syncs with its server, the checks that ride on them, the ranking dialog and the crash log. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
    private GameRun run;
    private GameServerStandIn server;
    private MainActivity activity;

    @Before
    public void setUp() {
        run = new GameRun();
        // The server comes from GameRun, so its state can be set before any activity opens.
        server = run.gameServer;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    static String label(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().replace(",", "");
    }

    static List<String> calls(GameServerStandIn server) {
        List<String> calls = new ArrayList<>();
        // Copies the log while holding the lock on received, so no other holder of that lock adds
        // to it during the copy.
        synchronized (server.received) {
            for (StandInServer.Request r : server.received) {
                calls.add(r.method + " " + r.path);
            }
        }
        return calls;
    }

    /** The newest showing dialog that holds a view with this id. */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back to the oldest and skips dismissed ones; returns
        // null when none matches.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    static AlertDialog alertSaying(MainActivity activity, int message) {
        // Only the latest alert is examined; the result is null unless it is showing and its
        // message equals the given string resource.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        boolean says = alert != null && alert.isShowing()
                && activity.getString(message).equals(String.valueOf(shadowOf(alert).getMessage()));
        return says ? alert : null;
    }

    static String encoded(long value) throws Exception {
        // Stored scores are kept AES-encoded with SCORE_KEY, so the test writes them in that same
        // form.
        return AES256Cipher.AES_Encode(String.valueOf(value), GameServerStandIn.SCORE_KEY);
    }

    @Test
    public void theStartAndTheTimerSyncAndTheUploadFillsMyRankAndWorldBest() throws Exception {
        GameServerStandIn.Player other = new GameServerStandIn.Player("other");
        other.best = 9000;
        server.players.put("other", other);
        // A stored best of 1200, which the first upload should carry.
        Config.put(run.app, "high_score_temp_str", encoded(1200));
        activity = run.open();
        Async.until(() -> server.uploads.size() == 1 && label(activity, R.id.id_worldBest).equals("9000"));

        // The start sequence in order: a server lookup, the score read, the abuse list, a second
        // server lookup and then the score upload.
        assertEquals("[GET /api/sdk/server, GET /api/game/pc-score, GET /api/game/abapp, GET /api/sdk/server,"
                + " PUT /api/game/pc-score]", calls(server).toString());
        assertEquals(Long.valueOf(1200), server.uploads.get(0).best);
        // The other player's 9000 ranks above this player's 1200, which puts this player second.
        assertEquals("2", label(activity, R.id.id_ranking));
        assertEquals(View.GONE, activity.findViewById(R.id.id_ranking_getfiled).getVisibility());

        // The timer adds 5 s a tick and syncs again once 300 s have gathered.
        Config.put(run.app, "call_api", 295);
        Async.until(() -> server.uploads.size() == 2, 20_000);
        assertEquals(2, calls(server).stream().filter(c -> c.equals("GET /api/game/pc-score")).count());
    }

    @Test
    public void aQuickPauseBeforeTheTimerIsScheduledDoesNotCrashAndTheNextResumeTicksAgain() {
        // The tick is scheduled by a background task: hold each one until the lifecycle steps before it are done.
        List<Runnable> background = new ArrayList<>();
        // Queues each background task instead of running it, so the test decides when each one
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        activity = run.open();
        background.remove(0).run();
        // The second task is held back until after pause, resume and pause again, so it runs while
        // the activity is paused.
        run.controller.pause().resume().pause();
        background.remove(0).run();

        run.controller.resume();
        background.remove(0).run();
        // timer_count rising above 0 shows ticks came back after the final resume.
        Async.until(() -> Config.getInt(run.app, "timer_count", 0) > 0);
    }

    @Test
    public void aFailedUploadShowsBothFailureMarkers() {
        activity = run.open();
        Async.until(() -> server.uploads.size() == 1);
        // The failure is set only after the first upload, so only the upload started by the
        // ranking tap gets the 500.
        server.failWith.put("/api/game/pc-score", 500);

        activity.findViewById(R.id.id_ranking).performClick();
        Async.until(() -> activity.findViewById(R.id.id_ranking_getfiled).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_worldBest_getfiled).getVisibility());
    }

    @Test
    public void aNewerResetTimeShowsTheNoticeAndTheNextRestartZeroesTheScores() throws Exception {
        Config.put(run.app, "high_score_temp_str", encoded(5000));
        Config.put(run.app, "score_str", encoded(800));
        server.resetTime = 100;
        activity = run.open();
        Async.until(() -> alertSaying(activity, R.string.reset_score) != null && server.uploads.size() == 1);

        // The upload made while the reset is pending sends zeros.
        assertEquals(Long.valueOf(0), server.uploads.get(0).score);
        assertEquals(Long.valueOf(0), server.uploads.get(0).best);
        // The local best stays at 5000; only the uploaded values are zeroed while the reset waits.
        assertEquals(5000, activity.view.game.getHigh_Score());

        alertSaying(activity, R.string.reset_score).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.id_replay).performClick();
        // Pressing restart in the replay dialog is what applies the pending reset to the best
        // score and its label.
        dialogWith(R.id.restart).findViewById(R.id.restart).performClick();

        assertEquals(0, activity.view.game.getHigh_Score());
        assertEquals("0", label(activity, R.id.id_mybest));
        assertFalse(Config.getBoolean(run.app, "reset_flagta", false));
    }

    @Test
    public void anInstalledPackageFromTheAbuseListEndsTheGameAfterItsAlert() {
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.example.speedhack";
        // Registers the package as installed, so it matches the abuse list's entry.
        shadowOf(run.app.getPackageManager()).installPackage(cheat);
        server.abappList.add(new String[]{"com.example.speedhack", "Speed hack"});
        activity = run.open();
        Async.until(() -> alertSaying(activity, R.string.abusing_error) != null);

        alertSaying(activity, R.string.abusing_error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // The game ended before any score was uploaded.
        assertTrue(server.uploads.isEmpty());
    }

    @Test
    public void aLowerVersionFloorForcesTheUpdateAndAllowedAbuseSkipsItsCheck() {
        // verLow above this build's version forces the update; alwAb set makes the game leave out
        // the abuse-list request.
        server.verLow = "2";
        server.alwAb = true;
        activity = run.open();
        Async.until(() -> alertSaying(activity, R.string.update_must_message) != null);

        AlertDialog alert = alertSaying(activity, R.string.update_must_message);
        // The forced update offers no visible way to decline.
        assertFalse(alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.galrerel.piggy2048", store.getDataString());
        assertTrue(activity.isFinishing());
        assertFalse(calls(server).contains("GET /api/game/abapp"));
    }

    @Test
    public void aLowerCurrentVersionOffersTheUpdate() {
        server.verNow = "2";
        activity = run.open();
        Async.until(() -> alertSaying(activity, R.string.update_message) != null);

        // Declining the optional update keeps the game open, and the start sync goes on to its
        // upload.
        alertSaying(activity, R.string.update_message).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertFalse(activity.isFinishing());
        Async.until(() -> server.uploads.size() == 1);
    }

    @Test
    public void aSyncedBestAboveTheStoredOneReachesTheBestLabel() throws Exception {
        Config.put(run.app, "high_score_temp_str", encoded(300));
        // The player is keyed by the id Piggy_manager.getIMEI returns, so the server's record
        // belongs to this device.
        GameServerStandIn.Player me = new GameServerStandIn.Player(Piggy_manager.getIMEI(run.app));
        me.best = 7000;
        server.players.put(me.im, me);
        activity = run.open();
        Async.until(() -> label(activity, R.id.id_mybest).equals("7000"));

        // The synced 7000 beats the stored 300 and becomes the game's best as well.
        assertEquals(7000, activity.view.game.getHigh_Score());
    }

    @Test
    public void theRankingDialogListsTheServersRanking() {
        GameServerStandIn.Player top = new GameServerStandIn.Player("top");
        top.best = 9000;
        top.name = "Ace";
        top.ccode = "KR";
        server.players.put("top", top);
        activity = run.open();

        activity.findViewById(R.id.id_ranking).performClick();
        Async.until(() -> dialogWith(R.id.ranking_list) != null
                && ((ListView) dialogWith(R.id.ranking_list).findViewById(R.id.ranking_list)).getAdapter().getCount() > 0);

        ListView list = dialogWith(R.id.ranking_list).findViewById(R.id.ranking_list);
        // A non-empty ranking adds no header to the list.
        assertEquals(0, list.getHeaderViewsCount());
        // Ace and this player, once: the game keeps the id the server handed out.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1. Ace", ((TextView) row.findViewById(R.id.ranking_name)).getText().toString());
        assertEquals("9000", ((TextView) row.findViewById(R.id.ranking_score)).getText().toString());
        ImageView flag = row.findViewById(R.id.ranking_country);
        assertEquals(R.drawable.kr, shadowOf(flag.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withNoRankingTheDialogShowsTheNoNetworkHeader() {
        server.failWith.put("/api/game/pc-ranking", 1);
        activity = run.open();

        // Opens the ranking dialog through show_losedialog instead of a tap.
        activity.view.game.show_losedialog(true);
        ListView list = dialogWith(R.id.ranking_list).findViewById(R.id.ranking_list);
        Async.until(() -> list.getHeaderViewsCount() == 1);

        // With a header added, the adapter is a HeaderViewListAdapter whose position 0 is the
        // header.
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        assertTrue(header.findViewById(R.id.no_connect_txt) != null);
    }

    @Test
    public void aCrashIsStoredAndTheNextStartUploadsAndDeletesIt() {
        try {
            // Calls the installed default handler directly, as an uncaught crash would.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom in the board"));
        } catch (RuntimeException passedOn) {
            // the handler hands the crash on to the one before it, which may be none here
        }
        DB_error db = new DB_error(run.app);
        db.openDB();
        // The handler stored the exception's text in DB_error before passing the crash on.
        assertTrue(db.getData().contains("IllegalStateException: boom in the board"));
        db.closeDB();

        activity = run.open();
        Async.until(() -> server.lastErrorBody != null && !server.lastErrorBody.isEmpty());

        assertTrue(server.lastErrorBody.contains("IllegalStateException: boom in the board"));
        db.openDB();
        // Once the next start has uploaded the log, the stored text is empty.
        assertEquals("", db.getData());
        db.closeDB();
    }
}

/*
 * Exercises the game-server calls PC_go, PC_score and Piggy_manager.checkScore_info against
 * GameServerStandIn, which records each request it gets and can be told what to answer. Settings
 * go into Config before a call. Async.until then polls a callback or the server's records until
 * the call has finished. The asserts read both what the server received and what the app wrote
 * back into Config.
 */
package com.galrerel.piggy2048.apis;

import android.content.Context;

import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.dao.Piggy_manager;
import com.galrerel.piggy2048.original.GameRun;
import com.galrerel.piggy2048.utils.AES256Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.GameServerStandIn;
import standin.StandInServer;
import testutil.Async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** PC_go as a caller would use it, and the rules of PC_score's upload fields and delay time. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallRulesTest {
    private GameRun run;
    private GameServerStandIn server;
    private Context app;

    @Before
    public void setUp() {
        // GameRun resets Config, starts the server and points the app at it; its server and
        // context are shared by every test here.
        run = new GameRun();
        server = run.gameServer;
        app = run.app;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void pcGoPostsTheWalletSessionAndReadsTheAnswer() throws Exception {
        Config.put(app, "donpush_email_ses", "me@example.com");
        Config.put(app, "donpush_session", "session-1");
        Config.put(app, "im", "im-1");
        // rk is the key the server decrypts rv with, so the sent rv can be checked with the same
        // key below.
        Config.put(app, "rk", server.rk);
        // call_api starts nonzero so that the later 0 shows the answer reset it.
        Config.put(app, "call_api", 120);
        PC_go go = new PC_go(app);
        AtomicReference<Boolean> answered = new AtomicReference<>(false);
        go.request(app, () -> answered.set(true));
        Async.until(answered::get);

        // goes holds one map of fields per PC_go request, in arrival order; this test sends only
        // one.
        Map<String, String> sent = server.goes.get(0);
        assertEquals("session-1", sent.get("dp_ses"));
        assertEquals("im-1", sent.get("im"));
        // The email arrives URL-encoded, hence the decode.
        assertEquals("me@example.com", URLDecoder.decode(sent.get("email"), "UTF-8"));
        // rv only has to decrypt with server.rk to a non-empty string; its contents are not fixed
        // here.
        assertFalse(AES256Cipher.AES_Decode(sent.get("rv"), server.rk).isEmpty());
        assertTrue(go.api.status);
        assertEquals(0, Config.getInt(app, "call_api", -1));
    }

    /**
     * Sends one PC_score upload with encrypted score ensc and best enmb and returns the server's
     * record of it. Taking the count first picks out exactly this upload even after earlier ones.
     */
    private GameServerStandIn.Upload upload(String ensc, String enmb) {
        int before = server.uploads.size();
        new PC_score(app, "im-1", "", ensc, enmb, "Ace", "KR", 0).request(app, null);
        Async.until(() -> server.uploads.size() > before);
        return server.uploads.get(before);
    }

    @Test
    public void anUploadSendsZerosWhileTheResetFlagIsSetAndTheScoresOtherwise() throws Exception {
        // Scores travel AES-encrypted with SCORE_KEY; the server decrypts them into the Long
        // fields read below.
        String score = AES256Cipher.AES_Encode("800", GameServerStandIn.SCORE_KEY);
        String best = AES256Cipher.AES_Encode("5000", GameServerStandIn.SCORE_KEY);

        // With reset_flagta true the upload carries 0 for both, even though 800 and 5000 were
        // given.
        Config.put(app, "reset_flagta", true);
        GameServerStandIn.Upload reset = upload(score, best);
        assertEquals(Long.valueOf(0), reset.score);
        assertEquals(Long.valueOf(0), reset.best);

        Config.put(app, "reset_flagta", false);
        GameServerStandIn.Upload plain = upload(score, best);
        assertEquals(Long.valueOf(800), plain.score);
        assertEquals(Long.valueOf(5000), plain.best);

        // An empty score and a null best both arrive as 0.
        GameServerStandIn.Upload empty = upload("", null);
        assertEquals(Long.valueOf(0), empty.score);
        assertEquals(Long.valueOf(0), empty.best);
    }

    /**
     * Sets the server's delay range, runs one score sync and returns the delay_time it produced,
     * after checking the same value was stored under "delay_time".
     */
    private int delayFor(Integer from, Integer to) {
        server.goDelayFrom = from;
        server.goDelayTo = to;
        AtomicReference<PC_score> synced = new AtomicReference<>();
        Piggy_manager.checkScore_info(app, synced::set);
        Async.until(() -> synced.get() != null);
        assertEquals(synced.get().delay_time, Config.getInt(app, "delay_time", -1));
        return synced.get().delay_time;
    }

    @Test
    public void theDelayTimeIsDrawnFromTheServersRange() {
        // Fifteen draws against [3, 6) catch a value at or past the upper end; the range is
        // half-open, so 6 fails.
        for (int i = 0; i < 15; i++) {
            int delay = delayFor(3, 6);
            assertTrue(delay + " in [3, 6)", delay >= 3 && delay < 6);
        }
        // A range from 4 to 4 gives 4, while a reversed range (6 to 3) and no range at all both
        // give 0.
        assertEquals(4, delayFor(4, 4));
        assertEquals(0, delayFor(6, 3));
        assertEquals(0, delayFor(null, null));
    }

    @Test
    public void anInfoAnswerWithoutADpListStillStoresItsFields() {
        // Replaces the server's pc-score answer with JSON that has no dp list; mr, wb, ver_now and
        // ad_level must still reach Config.
        run.server.route("/api/game/pc-score", r -> StandInServer.Response.json("{\"status\":true,\"error\":0,\"msg\":\"\","
                + "\"im\":\"im-9\",\"mr\":\"3\",\"wb\":\"900\",\"rk\":\"k\",\"ad_level\":4,\"ver_low\":\"1\",\"ver_now\":\"2\"}"));
        AtomicReference<PC_score> synced = new AtomicReference<>();
        Piggy_manager.checkScore_info(app, synced::set);
        Async.until(() -> synced.get() != null);

        assertEquals("3", Config.getString(app, "mr", ""));
        assertEquals("900", Config.getString(app, "wb", ""));
        assertEquals("2", Config.getString(app, "ver_now", ""));
        assertEquals(4, Config.getInt(app, "ad_level", 0));
    }
}

/*
 * Drives the game screen into a lost state and through the ranking dialog that follows, with
 * GameRun opening MainActivity and ShownDialogs finding each dialog by one of its views. Each test
 * starts from a fresh activity with before_high stored as 5 and MainGame.mark_ad_shoing cleared.
 * That lets the replay tests see whether the level goes back to 1 and whether the flag is set
 * again. The lose test builds its board by hand and sends one D-pad key. It then checks the sound,
 * the stored cells and the share chooser, in that order.
 */
package com.galrerel.piggy2048.original;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.galrerel.piggy2048.MainGame;
import com.galrerel.piggy2048.R;
import com.galrerel.piggy2048.Tile;
import com.galrerel.piggy2048.common.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A board with no move left: the lose sound, the stored board and the ranking dialog; a score label opens it too. */
@RunWith(RobolectricTestRunner.class)
public class LoseTest {
    private GameRun run;
    private MainActivity activity;
    private MainGame game;

    @Before
    public void setUp() {
        run = new GameRun();
        activity = run.open();
        game = activity.view.game;
        Config.put(activity, "before_high", 5);
        MainGame.mark_ad_shoing = false;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private Dialog rankingDialog() {
        // Polls with testutil.Async until a showing dialog holds the first-replay button, and only
        // then fetches it; the lookup on its own does not wait.
        testutil.Async.until(() -> ShownDialogs.anyShowing(R.id._replay_first));
        return ShownDialogs.showing(R.id._replay_first);
    }

    private static void tap(View v) {
        assertTrue(v.performClick());
        // Runs whatever the click posted to the main looper, so the caller's checks see its
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int tiles() {
        // Occupied cells are the 16 cells of the 4x4 grid minus the empty ones; a fresh deal gives
        // 2.
        return 16 - game.grid.getAvailableCells().size();
    }

    @Test
    public void aBoardWithNoMoveLeftPlaysTheLoseSoundStoresTheBoardAndOpensTheRanking() throws Exception {
        // rows[y][x]; a swipe to the left frees (3,3) only, whose new tile (1 or 2) meets a 5 and a 4.
        int[][] rows = {{3, 4, 3, 4}, {4, 3, 4, 3}, {3, 4, 3, 4}, {0, 5, 6, 5}};
        // Removes the dealt start tiles, so only the table below is on the board.
        game.grid.clearGrid();
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                // Zero marks the one empty cell; Tile takes x then y, so rows[y][x] lands at
                // field[x][y].
                if (rows[y][x] > 0) game.grid.insertTile(new Tile(x, y, rows[y][x]));
            }
        }
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));

        assertTrue(game.gameLost());
        // soundpool is private in MainGame, so reflection is used to reach the pool the game
        // played through.
        Field soundpool = MainGame.class.getDeclaredField("soundpool");
        soundpool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) soundpool.get(game)).wasResourcePlayed(R.raw.fail));
        Dialog ranking = rankingDialog();
        // Opened by a loss, the ranking dialog hides its close button, unlike the opening from a
        // score label in the next test.
        assertEquals(View.GONE, ranking.findViewById(R.id.ranking_cancle).getVisibility());
        // After the left swipe, row 3 reads 5, 6, 5 and then the new tile. So cell (1,3), stored
        // under "1 3", holds 6, and (3,3) holds whatever was dealt.
        assertEquals(6, Config.getInt(activity, "1 3", 0));
        assertEquals(game.grid.field[3][3].getValue(), Config.getInt(activity, "3 3", 0));

        tap(ranking.findViewById(R.id._ranking));
        // Advances the main looper clock by 250 ms, so work posted with a delay up to that long
        // has run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void aScoreLabelOpensTheRankingWithACloseAndTheFirstReplayStartsFromLevelOne() {
        tap(activity.findViewById(R.id.id_myscore));
        Dialog ranking = rankingDialog();
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.ranking_cancle).getVisibility());

        tap(ranking.findViewById(R.id._replay_first));

        assertFalse(ranking.isShowing());
        // The first replay takes before_high from 5 back to 1 and deals two tiles with a zero
        // score.
        assertEquals(1, Config.getInt(activity, "before_high", 0));
        assertEquals(2, tiles());
        assertEquals(0, game.getScore());
        // setUp cleared this flag, so true here shows the replay set it.
        assertTrue(MainGame.mark_ad_shoing);
    }

    @Test
    public void theSecondReplayKeepsTheStartLevel() {
        tap(activity.findViewById(R.id.id_ranking));
        Dialog ranking = rankingDialog();
        tap(ranking.findViewById(R.id._replay_continue));

        assertFalse(ranking.isShowing());
        // The continue replay leaves before_high at 5, and the highest dealt tile equals that
        // level.
        assertEquals(5, Config.getInt(activity, "before_high", 0));
        assertEquals(2, tiles());
        assertEquals(5, maxTile());
    }

    private int maxTile() {
        int max = 0;
        // Scans every cell and skips empty ones; an empty board gives 0.
        for (Tile[] column : game.grid.field) {
            for (Tile t : column) {
                if (t != null) max = Math.max(max, t.getValue());
            }
        }
        return max;
    }
}

/*
 * Opens the replay button's dialog and presses one of its restart buttons. Each test starts with
 * the score at 300, the best at 900, before_high at 5 and reset_flagta set, so a score reset is
 * pending. restart zeroes both scores, clears reset_flagta, sets before_high to 1 and deals a
 * fresh board. restart_high zeroes only the best, keeps the level and deals a tile of it. values()
 * counts tiles by value, and undoEmpty() checks that no undo state survives.
 */
package com.galrerel.piggy2048.original;

import android.app.Dialog;

import com.galrerel.piggy2048.MainGame;
import com.galrerel.piggy2048.R;
import com.galrerel.piggy2048.Tile;
import com.galrerel.piggy2048.common.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The replay button's dialog: restart and restart_high deal a new board after a pending score reset. */
@RunWith(RobolectricTestRunner.class)
public class ReplayDialogTest {
    private GameRun run;
    private MainActivity activity;
    private MainGame game;

    @Before
    public void setUp() {
        run = new GameRun();
        activity = run.open();
        game = activity.view.game;
        game.setScore(300);
        game.setHighScore(900);
        Config.put(activity, "before_high", 5);
        Config.put(activity, "reset_flagta", true);
        MainGame.mark_ad_shoing = false;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private void replay(int button) {
        activity.findViewById(R.id.id_replay).performClick();
        // The dialog is found by its restart button, which works whichever button is pressed
        // afterwards.
        Dialog dialog = ShownDialogs.showing(R.id.restart);
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    private int[] values() {
        // Indexed by tile value; the 21 slots hold values 0 through 20.
        int[] count = new int[21];
        for (Tile[] column : game.grid.field) {
            for (Tile t : column) {
                if (t != null) count[t.getValue()]++;
            }
        }
        return count;
    }

    private boolean undoEmpty() {
        for (Tile[] column : game.grid.undoField) {
            for (Tile t : column) {
                if (t != null) return false;
            }
        }
        return true;
    }

    @Test
    public void restartResetsTheScoresShowsTheRewardVideoAndDealsFromLevelOne() {
        replay(R.id.restart);

        assertEquals(0, game.getScore());
        assertEquals(0, game.getHigh_Score());
        assertFalse(Config.getBoolean(activity, "reset_flagta", true));
        assertEquals(1, Config.getInt(activity, "before_high", 0));
        assertTrue(MainGame.mark_ad_shoing);
        int[] v = values();
        // Level 1 deals only 1s and 2s, so the two dealt tiles are spread across those two counts.
        assertEquals(2, v[1] + v[2]);
        assertTrue(undoEmpty());
        assertEquals("0", ((android.widget.TextView) activity.findViewById(R.id.id_mybest)).getText().toString());
    }

    @Test
    public void restartHighKeepsTheStartLevelAndTheResetIsUsedOnce() {
        replay(R.id.restart_high);

        assertEquals(0, game.getHigh_Score());
        assertEquals(5, Config.getInt(activity, "before_high", 0));
        // With before_high kept at 5, exactly one tile of value 5 is dealt.
        assertEquals(1, values()[5]);
        assertTrue(undoEmpty());
        assertTrue(MainGame.mark_ad_shoing);

        // The first press cleared reset_flagta, so the second restart_high leaves the best at 900.
        game.setHighScore(900);
        replay(R.id.restart_high);
        assertEquals(900, game.getHigh_Score());
    }
}

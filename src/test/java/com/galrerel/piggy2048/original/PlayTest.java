/*
 * Plays moves on a fixed three-tile board and checks the grid and the score label that mirrors
 * MainGame's score. Each test opens a fresh activity and empties both the grid and the undo grid.
 * It then places two 1s at (0,0) and (1,0) and a 2 at (3,3), so each move's outcome is known apart
 * from the one tile dealt after it. Input reaches the game either as touch events through the
 * activity's window or as a key through onKeyDown. The pause tests run the activity controller
 * through the lifecycle.
 */
package com.galrerel.piggy2048.original;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galrerel.piggy2048.MainGame;
import com.galrerel.piggy2048.R;
import com.galrerel.piggy2048.Tile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import static org.junit.Assert.assertEquals;

/** Playing on the game screen: a swipe and a D-pad key move and merge tiles; pausing keeps the game. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private GameRun run;
    private MainActivity activity;
    private MainGame game;

    @Before
    public void setUp() {
        run = new GameRun();
        activity = run.open();
        game = activity.view.game;
        game.grid.clearGrid();
        // Empties the undo grid too, so no earlier state sits behind the hand-built board.
        game.grid.clearUndoGrid();
        game.grid.insertTile(new Tile(0, 0, 1));
        game.grid.insertTile(new Tile(1, 0, 1));
        game.grid.insertTile(new Tile(3, 3, 2));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger's swipe over the board, sent through the activity's window after the intro has gone. */
    private void swipe(float dx, float dy) {
        // All three events share the down time t; the move and the up follow 50 ms and 100 ms
        // later.
        long t = SystemClock.uptimeMillis();
        int[] board = new int[2];
        // The board view's window position plus half its width and height gives its centre, where
        // the swipe starts.
        activity.view.getLocationInWindow(board);
        float x = board[0] + activity.view.getWidth() / 2f, y = board[1] + activity.view.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void aSwipeMergesTilesAndTheScoreLabelsFollow() {
        String before = label(R.id.id_myscore);
        // A 250 px left swipe merges the two 1s at (0,0) and (1,0) into a 2 at (0,0), and slides
        // the 2 at (3,3) to (0,3).
        swipe(-250, 0);

        assertEquals(2, game.grid.field[0][0].getValue());
        assertEquals(2, game.grid.field[0][3].getValue());
        // The label groups digits with commas, which are removed before it is compared with the
        // raw score.
        assertEquals(String.valueOf(game.getScore()), label(R.id.id_myscore).replace(",", ""));
        assertEquals(false, before.equals(label(R.id.id_myscore)));
    }

    @Test
    public void aDpadKeyMovesTheBoard() {
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

        // Moving right carries the merged 2 to (3,0).
        assertEquals(2, game.grid.field[3][0].getValue());
        // The two 1s became one 2; the 2 at the edge stayed; one new tile was dealt.
        assertEquals(3, 16 - game.grid.getAvailableCells().size());
        assertEquals(String.valueOf(game.getScore()), label(R.id.id_myscore).replace(",", ""));
    }

    @Test
    public void pausingAndResumingKeepsTheBoardAndTheScores() {
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        long score = game.getScore();
        int[][] board = values();

        // Walks the activity through pause, stop, restart, start and resume before anything is
        // read back.
        run.controller.pause().stop().restart().start().resume();

        // Read anew from the view rather than reusing game, so the check covers whatever object
        // the view holds after resuming.
        MainGame resumed = activity.view.game;
        assertEquals(score, resumed.getScore());
        assertEquals(java.util.Arrays.deepToString(board), java.util.Arrays.deepToString(values()));
        assertEquals(String.valueOf(score), label(R.id.id_myscore).replace(",", ""));
    }

    @Test
    public void pausingSavesTheGameWithNoCursorLeftOpen() {
        // Clears the close-guard record, so only cursors opened during the pause are counted.
        ShadowCloseGuard.reset();
        run.controller.pause();
        assertEquals(0, GameRun.openCursors());
    }

    private int[][] values() {
        int[][] v = new int[4][4];
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                // Indexes field[x][y] both when saving and when comparing, so the two copies match
                // cell by cell.
                Tile t = activity.view.game.grid.field[x][y];
                v[x][y] = t == null ? 0 : t.getValue();
            }
        }
        return v;
    }
}

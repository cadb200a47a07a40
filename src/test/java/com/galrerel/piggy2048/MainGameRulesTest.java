/*
 * Checks MainGame's move, merge, score, undo, loss and danger-mode rules on a game built by
 * MainView, with the board set directly through game.grid. setUp resets the Config keys the game
 * reads and builds the view with a Manage that only counts updateRank calls. It then marks the
 * game ready and empties both the board and the undo board. Tiles hold levels: two level-n tiles
 * merge into one level n+1, e.g. 1 and 1 make 2.
 */
package com.galrerel.piggy2048;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.utils.AdLoadCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The board rules as MainGame plays them on the engine (Grid, Tile, AnimationGrid), with the
 * board set by hand: the game is built by a MainView as MainActivity builds it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class MainGameRulesTest {

    /**
     * Direction codes as move() takes them; only the ones the tests use are named.
     */
    private static final int UP = 0, RIGHT = 1, LEFT = 3;

    private Activity activity;
    private MainView view;
    private MainGame game;
    /**
     * Incremented by each updateRank call; a lost game makes one.
     */
    private int rankUpdates;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Config keeps one in-memory store for the whole run: start each game from the same state.
        Config.put(activity, "danger_mode", false);
        Config.put(activity, "retry_flag", false);
        Config.put(activity, "before_high", 1);
        // Every Manage callback is a no-op except updateRank.
        view = new MainView(activity, new MainGame.Manage() {
            public void updateScore(long highscore, long score) { }
            public void setHardA(boolean enabled) { }
            public void updateView(boolean show) { }
            public void updateRank(boolean mark_continue) { rankUpdates++; }
            public void pause_game() { }
            public void captureAndShare(View view_capture) { }
            public void showRewardAd(AdLoadCallback callback) { }
            public void showAd(boolean exit, AdLoadCallback callback) { }
        });
        game = view.game;
        // While ready is false, swipes do nothing, as the swipe test shows.
        game.ready = true;
        // Clears the tiles the new game spawned and any undo state, so each test starts from its
        // own board.
        game.grid.clearGrid();
        game.grid.clearUndoGrid();
    }

    /** rows[y][x], 0 = empty. */
    private void setBoard(int[][] rows) {
        game.grid.clearGrid();
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                if (rows[y][x] > 0) {
                    // Tile takes (x, y, value), so rows[y][x] lands in field[x][y].
                    game.grid.insertTile(new Tile(x, y, rows[y][x]));
                }
            }
        }
    }

    private int value(int x, int y) {
        // The field is indexed [x][y], column first.
        Tile tile = game.grid.field[x][y];
        return tile == null ? 0 : tile.getValue();
    }

    private int tileCount() {
        // Occupied cells are 16 minus the free ones.
        return 16 - game.grid.getAvailableCells().size();
    }

    @Test
    public void aMergedTileDoesNotMergeAgainInTheSameMove() {
        setBoard(new int[][]{
                {1, 1, 2, 0},
                {0, 0, 0, 0},
                {0, 0, 0, 0},
                {0, 0, 0, 0}});
        long score = game.getScore();

        // Row 0 slides left: the 1s at x=0 and x=1 merge into a 2 at x=0, and the old 2 moves to
        // x=1 without merging with it.
        game.move(LEFT);

        assertEquals(2, value(0, 0));
        assertEquals(2, value(1, 0));
        // one merge of level 2 scores 20, and one new tile comes after the move
        assertEquals(score + 20, game.getScore());
        // The two tiles in row 0 plus the spawned one make three.
        assertEquals(3, tileCount());
        // No cell reaches level 3, so the new 2 and the old 2 did not merge.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                assertTrue("no level 3 made", value(x, y) < 3);
            }
        }
    }

    @Test
    public void aMoveThatChangesNothingAddsNoTileAndKeepsNoUndo() {
        setBoard(new int[][]{
                {1, 0, 0, 0},
                {2, 0, 0, 0},
                {3, 0, 0, 0},
                {0, 0, 0, 0}});

        // Every tile already sits at x=0, so LEFT changes nothing.
        game.move(LEFT);

        assertEquals(3, tileCount());
        assertEquals(1, value(0, 0));
        assertEquals(2, value(0, 1));
        assertEquals(3, value(0, 2));
        // No change means no undo state is saved.
        assertFalse(game.canUndo);
    }

    @Test
    public void undoGivesBackTheBoardFromBeforeTheSwipe() {
        setBoard(new int[][]{
                {0, 0, 0, 1},
                {0, 0, 0, 0},
                {0, 0, 0, 0},
                {0, 0, 2, 2}});

        // The 1 at (3,0) slides to (0,0), and the 2s at (2,3) and (3,3) merge into a 3 at (0,3).
        game.move(LEFT);
        assertEquals(1, value(0, 0));
        assertEquals(3, value(0, 3));

        // Restores the tiles saved before the move, dropping the merged 3 and the spawned tile.
        game.revertUndoState();

        assertEquals(3, tileCount());
        assertEquals(1, value(3, 0));
        assertEquals(2, value(2, 3));
        assertEquals(2, value(3, 3));
        assertNull(game.grid.field[0][0]);
        assertFalse("one undo per saved state", game.canUndo);
    }

    @Test
    public void theGameIsLostWhenTheFullBoardHasNoEqualNeighbours() {
        // Row 0 slides left and leaves one cell; whatever tile (level 1 or 2) lands there, no two
        // neighbours are equal.
        setBoard(new int[][]{
                {0, 3, 4, 5},
                {6, 7, 6, 7},
                {7, 6, 7, 6},
                {6, 7, 6, 7}});

        // Row 0 becomes 3, 4, 5 and leaves (3,0) free, and the spawn fills it, giving a full
        // board.
        game.move(LEFT);

        assertEquals(16, tileCount());
        assertTrue(game.gameLost());
        // The loss is reported to Manage through exactly one updateRank call.
        assertEquals(1, rankUpdates);

        // a lost game takes no more moves
        game.move(UP);
        // A move would slide the 3 off x=0, so it staying there shows UP was ignored.
        assertEquals(3, value(0, 0));
    }

    @Test
    public void aFullBoardWithAnEqualPairIsNotLost() {
        // the pair is vertical, so the left move does not merge it
        setBoard(new int[][]{
                {0, 3, 4, 5},
                {6, 7, 6, 7},
                {7, 6, 7, 6},
                {7, 6, 7, 6}});

        game.move(LEFT);

        assertEquals(16, tileCount());
        // A full board is not lost while any two neighbours are equal, here the two 7s in column
        // 0.
        assertFalse(game.gameLost());
        assertEquals(0, rankUpdates);
    }

    @Test
    public void dangerModeSwitchesOnAtThreeFreeCellsAfterTheSpawnAndBackAboveThat() {
        // 11 tiles, so 5 free cells; fourFree has 12 tiles and 4 free cells, which would leave 3
        // after a spawn.
        int[][] fiveFree = {
                {1, 2, 3, 4},
                {2, 3, 4, 1},
                {3, 4, 1, 0},
                {0, 0, 0, 0}};
        int[][] fourFree = {
                {1, 2, 3, 4},
                {2, 3, 4, 1},
                {3, 4, 1, 2},
                {0, 0, 0, 0}};

        setBoard(fiveFree);
        assertFalse(game.check_dangerous());
        // The default true in getBoolean shows the stored value is false.
        assertFalse(Config.getBoolean(activity, "danger_mode", true));

        setBoard(fourFree);
        // check_dangerous returns true when the mode changes, and stores the new mode in
        // danger_mode.
        assertTrue(game.check_dangerous());
        assertTrue(Config.getBoolean(activity, "danger_mode", false));
        assertFalse("no switch while it stays the same", game.check_dangerous());

        setBoard(fiveFree);
        // Back to five free cells switches the mode off, and that change is again reported as
        // true.
        assertTrue(game.check_dangerous());
        assertFalse(Config.getBoolean(activity, "danger_mode", true));
    }

    /**
     * One gesture: down, two moves 20 ms apart, then up at the end point.
     */
    private void swipe(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void aSwipeMovesTheBoardAlongItsLongerSideOnlyAfterTheGameIsReady() {
        setBoard(new int[][]{
                {0, 0, 0, 1},
                {0, 0, 0, 0},
                {0, 0, 0, 0},
                {0, 0, 2, 0}});
        game.ready = false;
        // dx = -300 and dy = 20, so the swipe is to the left; with ready false, nothing moves.
        swipe(400, 300, 100, 320);
        assertEquals(1, value(3, 0));
        assertEquals(2, tileCount());

        game.ready = true;
        // Reset so that the check below shows the handled swipe set it.
        InputListener.starttime = 0;
        swipe(400, 300, 100, 320);
        // The 1 goes from (3,0) to (0,0) and the 2 from (2,3) to (0,3); the spawned tile makes
        // three.
        assertEquals(1, value(0, 0));
        assertEquals(2, value(0, 3));
        assertEquals(3, tileCount());
        assertTrue(InputListener.starttime > 0);

        // mostly downwards, so down
        setBoard(new int[][]{
                {1, 0, 0, 0},
                {0, 0, 0, 0},
                {0, 0, 0, 0},
                {0, 0, 0, 0}});
        // dx = 30 and dy = 300, so the swipe is down, and the 1 moves from (0,0) to (0,3).
        swipe(100, 100, 130, 400);
        assertEquals(1, value(0, 3));
    }
}

/*
 * Sets the game server's ad level to 7 and opens the game. The boards are built with two pairs in
 * the left column, and a left swipe merges both pairs in one move. ShownDialogs finds the
 * congratulation by its content_image view. The tests check which picture it shows and whether
 * closing it sets MainGame.mark_ad_shoing, which is static and so is cleared in setUp.
 */
package com.galrerel.piggy2048.original;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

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
import static org.robolectric.Shadows.shadowOf;

/** A merge that makes a level of start_ad (7) or more shows the congratulation dialog; closing it asks for the level-up ad unless "reduce" is set. */
@RunWith(RobolectricTestRunner.class)
public class CongratulationTest {
    private GameRun run;
    private MainActivity activity;
    private MainGame game;

    @Before
    public void setUp() {
        run = new GameRun();
        run.gameServer.adLevel = 7;
        activity = run.open();
        game = activity.view.game;
        MainGame.mark_ad_shoing = false;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Two pairs on the left column's rows 0 and 1, merged by a swipe to the left. */
    private void mergeLeft(int first, int second) {
        // Clearing first leaves only these four tiles, so the swipe's merges are fully known.
        game.grid.clearGrid();
        game.grid.insertTile(new Tile(0, 0, first));
        game.grid.insertTile(new Tile(1, 0, first));
        game.grid.insertTile(new Tile(0, 1, second));
        game.grid.insertTile(new Tile(1, 1, second));
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
    }

    private void close(Dialog congratulation) {
        congratulation.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(congratulation.isShowing());
    }

    @Test
    public void aMergeFromLevelSevenShowsThePictureOfTheHighestLevelMade() {
        // Merges to levels 2 and 3 stay below 7, so no congratulation appears.
        mergeLeft(1, 2);
        assertFalse(ShownDialogs.anyShowing(R.id.content_image));

        // Levels 7 and 8 are made in the same move; the picture must be pp_08, the one for the
        // higher level.
        mergeLeft(6, 7);

        Dialog congratulation = ShownDialogs.showing(R.id.content_image);
        ImageView picture = congratulation.findViewById(R.id.content_image);
        assertEquals(R.drawable.pp_08, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void closingAsksForTheLevelUpAdUnlessReduceIsSet() {
        // With reduce set, closing leaves mark_ad_shoing false because no level-up ad is asked
        // for.
        Config.put(activity, "reduce", true);
        // The level-6 pair makes level 7, enough for the congratulation; the level-1 pair merges
        // to 2 alongside it.
        mergeLeft(6, 1);
        close(ShownDialogs.showing(R.id.content_image));
        assertFalse(MainGame.mark_ad_shoing);

        Config.put(activity, "reduce", false);
        mergeLeft(6, 1);
        close(ShownDialogs.showing(R.id.content_image));
        assertTrue(MainGame.mark_ad_shoing);
    }
}

/*
 * Checks the game's ad paths end to end: the level-up interstitial after the congratulation
 * dialog, the reward video on replay, the exit ads on Back and the bottom banner. Each test opens
 * the game through GameRun, with AdlibServerStandIn.fill and AdPlaceholder.fill choosing whether
 * ads arrive. Placeholder ads show as dialogs carrying a text label, so showing finds them by that
 * text and closeAd presses their Close. MainGame.mark_ad_shoing, the music player and the count of
 * pc-score requests in the server log show whether the game resumed after an ad.
 */
package com.galrerel.piggy2048.original;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galrerel.piggy2048.MainGame;
import com.galrerel.piggy2048.R;
import com.galrerel.piggy2048.Tile;
import com.galrerel.piggy2048.utils.AdController;
import com.galrerel.piggy2048.utils.AdLoadCallback;
import com.rentanix.adlib.AdlibDialogActivity;
import com.rentanix.adlib.AdlibManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AdPlaceholder;
import standin.AdlibServerStandIn;
import testutil.Async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's ads: the level-up interstitial, the replay reward video, the exit ads on Back, the bottom banner. */
@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {
    /**
     * Label text of the placeholder dialog for each level-up source; showing and closeAd look
     * dialogs up by it.
     */
    private static final String IGAW_LEVELUP = "Interstitial igaw-levelup-interstitial";
    private static final String ADMOB_LEVELUP = "Interstitial admob-levelup-interstitial";

    private GameRun run;
    private MainActivity activity;
    private MainGame game;

    /** Opens the game; adlib and the SDK stand-ins fill or not. The music plays any source. */
    private void open(boolean adlibFills, boolean sdksFill) {
        // GameRun must come first: its constructor sets AdlibServerStandIn.fill to true, so the
        // two fills are set after it.
        run = new GameRun();
        AdlibServerStandIn.fill = adlibFills;
        AdPlaceholder.fill = sdksFill;
        // A 60-second length, in place of GameRun's one second, keeps the music long enough for it
        // to still be playing when a test checks isPlaying.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        activity = run.open();
        game = activity.view.game;
        // Waits until the player exists and the music thread has ended, so later isPlaying checks
        // see the started music.
        Async.until(() -> game.player != null && !game.music.isAlive());
    }

    @After
    public void tearDown() {
        // Both fills are static and outlive this test, so they go back to true for the next one.
        AdlibServerStandIn.fill = true;
        AdPlaceholder.fill = true;
        if (run != null) run.stop();
    }

    /** The showing dialog holding a view with this text, or null. */
    private static Dialog showing(String text) {
        // Walks every dialog Robolectric has recorded, skipping those no longer showing; the first
        // whose window holds a view with this text is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ArrayList<View> found = new ArrayList<>();
            if (d.isShowing()) d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return d;
        }
        return null;
    }

    /** Presses the placeholder's Close, as a player closes the ad. */
    private static void closeAd(String label) {
        Dialog ad = showing(label);
        assertNotNull(label + " shows", ad);
        ArrayList<View> close = new ArrayList<>();
        ad.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        // The last match is pressed, so when several views carry "Close", the one found last in
        // the tree search wins.
        close.get(close.size() - 1).performClick();
        assertFalse(ad.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two level-6 tiles side by side, moved together: the level-7 merge shows the congratulation; closes it. */
    private void levelUpAndCloseCongratulation() {
        game.grid.clearGrid();
        game.grid.insertTile(new Tile(0, 0, 6));
        game.grid.insertTile(new Tile(1, 0, 6));
        // On an otherwise empty grid, the level-6 tiles at (0,0) and (1,0) merge on a left move
        // into one level-7 tile at (0,0).
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(7, game.grid.field[0][0].getValue());
        Dialog congratulation = ShadowDialog.getLatestDialog();
        assertTrue(congratulation.isShowing());
        // Closing with play is what leads on to the level-up ad; idling the looper lets the
        // close's posted work run.
        congratulation.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(congratulation.isShowing());
    }

    private long scoreChecks() {
        // Counts the server's log lines for pc-score requests; a rise after an ad closes shows the
        // score check went out.
        return run.server.log.stream().filter(line -> line.contains("pc-score")).count();
    }

    /** After an ad: no ad marked as showing, the music plays again and the score and reward check has gone out. */
    private void assertTheGameGoesOn(long checksBefore) {
        assertFalse(MainGame.mark_ad_shoing);
        assertTrue("music resumes", game.player.isPlaying());
        // The check is sent asynchronously, so the count is polled rather than compared once.
        Async.until(() -> scoreChecks() > checksBefore);
    }

    private AdlibManager adlib() throws ReflectiveOperationException {
        // adlibManager is a private field of AdController, read by reflection from the activity's
        // controller.
        Field field = AdController.class.getDeclaredField("adlibManager");
        field.setAccessible(true);
        return (AdlibManager) field.get(activity.adController);
    }

    @Test
    public void aLevelSevenMergeShowsTheLevelUpAdAndTheGameGoesOnWhenItCloses() {
        open(true, true);
        levelUpAndCloseCongratulation();

        assertNotNull("the level-up ad opens", showing(IGAW_LEVELUP));
        assertTrue(MainGame.mark_ad_shoing);
        // The music is paused while the ad shows; assertTheGameGoesOn then expects it playing
        // again.
        assertFalse("music waits for the ad", game.player.isPlaying());
        long checks = scoreChecks();
        closeAd(IGAW_LEVELUP);
        assertTheGameGoesOn(checks);
    }

    @Test
    public void withNoAdReadyTheLevelUpStillGoesOn() {
        // Neither adlib nor the placeholders fill, so no source has an ad to show.
        open(false, false);
        long checks = scoreChecks();
        levelUpAndCloseCongratulation();

        // No placeholder dialog and no started activity mean no ad of either kind appeared, yet
        // the game must still resume.
        assertNull(showing("Interstitial"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTheGameGoesOn(checks);
    }

    /** Each level-up takes the next source: igaworks, adlib (preloaded on its first miss), AdMob twice, round again. */
    @Test
    public void levelUpAdsTakeTheSourcesInTurnAndEachReportsOpenThenClose() throws Exception {
        open(true, true);
        List<String> calls = new ArrayList<>();
        AdLoadCallback record = new AdLoadCallback() {
            @Override
            public void onAdOpen() {
                calls.add("open");
            }

            @Override
            public void onAdClose() {
                calls.add("close");
            }
        };
        // Five turns: one IGAW_LEVELUP, then three ADMOB_LEVELUP because adlib's turn falls to
        // AdMob while it only starts preloading, then IGAW_LEVELUP again.
        for (String label : new String[] {IGAW_LEVELUP, ADMOB_LEVELUP, ADMOB_LEVELUP, ADMOB_LEVELUP, IGAW_LEVELUP}) {
            activity.adController.showLevelupInterstitial(activity, record);
            // Open must already be reported when the ad shows, before any close.
            assertEquals(Arrays.asList("open"), calls);
            closeAd(label);
            assertEquals(Arrays.asList("open", "close"), calls);
            calls.clear();
        }

        AdlibManager adlib = adlib();
        // The interstitial preloaded on adlib's missed turn must be ready before its next turn is
        // asked for.
        Async.until(adlib::isLoadedInterstitial);
        activity.adController.showLevelupInterstitial(activity, record);
        // The adlib ad reports open asynchronously, so the list is polled before it is compared.
        Async.until(() -> !calls.isEmpty());
        assertEquals("8528", Arrays.asList("open"), calls);
        // The adlib interstitial is an activity, not a dialog, so it is found through the started
        // intent and built from it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdlibDialogActivity.class.getName(), started.getComponent().getClassName());
        AdlibDialogActivity ad = Robolectric.buildActivity(AdlibDialogActivity.class, started).setup().get();
        ArrayList<View> close = new ArrayList<>();
        // Its close control is matched by content description, not by visible text.
        ad.findViewById(android.R.id.content).findViewsWithText(close, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        // Close also arrives asynchronously.
        Async.until(() -> calls.size() == 2);
        assertEquals("8527", Arrays.asList("open", "close"), calls);
    }

    @Test
    public void replayShowsTheRewardVideoAndTheGameGoesOnWhenItCloses() {
        open(true, true);
        activity.findViewById(R.id.id_replay).performClick();
        // Replay opens a confirm dialog whose restart button starts a new game, resetting the
        // score to 0 and showing the reward video.
        ShadowDialog.getLatestDialog().findViewById(R.id.restart).performClick();

        assertTrue(MainGame.mark_ad_shoing);
        assertEquals(0, game.getScore());
        closeAd("Reward video");
        assertFalse(MainGame.mark_ad_shoing);
        assertTrue("music resumes", game.player.isPlaying());
    }

    @Test
    public void backShowsTheAdlibExitDialogAndItsRightButtonFinishes() throws Exception {
        open(true, true);
        AdlibManager adlib = adlib();
        // Waits until adlib has an exit dialog ready before pressing Back.
        Async.until(adlib::isAvailableAdDialog);

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(showing(activity.getString(R.string.exit_game)));
        // Back alone does not finish the activity; only the dialog's positive button does.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoAdlibDialogBackShowsTheIgaworksExitAdAndItsCloseFinishes() {
        // Adlib does not fill but the placeholders do, so Back falls through to the exit ad
        // labelled with R.string.backtoclose.
        open(false, true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        closeAd(activity.getString(R.string.backtoclose));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoExitAdBackShowsTheGamesOwnCloseDialog() {
        // With no source filling, Back shows the game's own dialog, and its confirm button
        // finishes the activity.
        open(false, false);
        activity.onBackPressed();
        Dialog own = ShadowDialog.getLatestDialog();
        assertTrue(own.isShowing());
        own.findViewById(R.id.confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBottomBannerShowsWhenAnAdArrives() {
        open(true, true);
        // The banner container is the first child of R.id.bottom; with an ad it is visible and
        // holds exactly one view.
        View banner = ((ViewGroup) activity.findViewById(R.id.bottom)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, ((ViewGroup) banner).getChildCount());
    }

    @Test
    public void theBottomBannerHidesWhenNoAdArrives() {
        // Adlib fills but the placeholders don't, and the banner then stays GONE.
        open(true, false);
        View banner = ((ViewGroup) activity.findViewById(R.id.bottom)).getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());
    }
}

/*
 * Checks the companion wallet against GameServerStandIn through GameRun. setUp empties
 * WalletProviderStandIn's rows. installWallet registers that provider, logs a session in on the
 * server, adds a row of login, session and account, and installs a package under the provider's
 * package name. Tests that need a level-up use levelUpAndCloseTheAd, which waits for the start
 * upload, merges two tiles and calls the ad-close callback directly. Asserts then read server
 * fields such as rewards and received requests, screen labels, toasts, Config values and shown
 * dialogs. tearDown stops the run.
 */
package com.galrerel.piggy2048.original;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrerel.piggy2048.MainGame;
import com.galrerel.piggy2048.R;
import com.galrerel.piggy2048.Tile;
import com.galrerel.piggy2048.common.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.GameServerStandIn;
import standin.StandInServer;
import standin.WalletProviderStandIn;
import testutil.Async;

import static com.galrerel.piggy2048.original.ServerSyncTest.dialogWith;
import static com.galrerel.piggy2048.original.ServerSyncTest.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The companion wallet: the reward after a level-up ad, the connect prompt, the wallet button and the settings' login row. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Store links placed in the server's wallet list. STORE_ONE is the one the settings test
     * expects to be opened.
     */
    private static final String STORE = "market://details?id=com.galrerel.donpushg";
    private static final String STORE_ONE = "market://details?id=com.galrerel.donpush.one";
    private GameRun run;
    private GameServerStandIn server;
    private MainActivity activity;
    /**
     * Set by installWallet from server.login. It is expected back as the dp_ses value the game
     * sends.
     */
    private String session;

    @Before
    public void setUp() {
        run = new GameRun();
        server = run.gameServer;
        // ROWS is reached through the class, so it is cleared before each test to keep rows from
        // carrying over.
        WalletProviderStandIn.ROWS.clear();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private void installWallet() {
        // Creating the provider under AUTHORITY_ONE makes content queries for that authority reach
        // WalletProviderStandIn.
        Robolectric.buildContentProvider(WalletProviderStandIn.class).create(WalletProviderStandIn.AUTHORITY_ONE);
        session = server.login("me-ses@example.com");
        // The row pairs the login with the session the server just issued, so the session the game
        // reads is one the server knows.
        WalletProviderStandIn.ROWS.add(new String[]{"me-ses@example.com", session, "me@example.com"});
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = WalletProviderStandIn.PACKAGE_G;
        // Installs a package named PACKAGE_G so the package manager reports the wallet as present.
        shadowOf(run.app.getPackageManager()).installPackage(wallet);
    }

    private String sent(String path, String field) {
        // received is locked while it is walked, the same lock the server's side takes.
        synchronized (server.received) {
            for (StandInServer.Request r : server.received) {
                if (r.path.equals(path)) {
                    return r.param(field);
                }
            }
        }
        // Returns null when no request has the path. The first match wins, so later requests to
        // the same path are not seen.
        return null;
    }

    /** Opens the game, waits for the start sync, then makes a level-up merge and closes its ad. */
    private MainGame levelUpAndCloseTheAd() {
        activity = run.open();
        // Waits for the single upload of the start sync before the grid is touched.
        Async.until(() -> server.uploads.size() == 1);
        MainGame game = activity.view.game;
        game.grid.clearGrid();
        // Two equal tiles, value 5, at (0,0) and (1,0). The left key press below merges them.
        game.grid.insertTile(new Tile(0, 0, 5));
        game.grid.insertTile(new Tile(1, 0, 5));
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // The level-up ad dialog is found by the content_image view its layout holds.
        assertTrue(dialogWith(R.id.content_image) != null);
        // Stands in for closing the level-up ad: Adclose_Action is what the ad's close calls back.
        game.Adclose_Action();
        return game;
    }

    @Test
    public void afterALevelUpAdTheLoggedInWalletIsPaidAndItsLabelUpdates() throws Exception {
        installWallet();
        server.money = 100;
        server.rw = "10";
        // timer_count starts at 200 so the assert below can see it fall under 100 after the
        // reward.
        Config.put(run.app, "timer_count", 200);

        MainGame game = levelUpAndCloseTheAd();
        // server.money 100 plus rw 10 gives the 110 the label must reach. Waiting on the label
        // also waits for the reward call.
        Async.until(() -> label(activity, R.id.main_money).equals("110"));

        assertEquals(1, server.rewards.size());
        assertEquals(session, server.rewards.get(0).get("dp_ses"));
        assertEquals(activity.getString(R.string.earn_money, "10"), ShadowToast.getTextOfLatestToast());
        assertTrue(Config.getInt(run.app, "timer_count", -1) < 100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.money_layout).getVisibility());
        // soundpool is read by reflection, and its Robolectric shadow reports whether cashcoin was
        // played.
        Field pool = MainGame.class.getDeclaredField("soundpool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(game)).wasResourcePlayed(R.raw.cashcoin));
    }

    @Test
    public void withoutAWalletThePromptOffersToConnectAndKeepsDontShowAgain() {
        // One wallet is listed by the server and none is installed, so the asserts expect a prompt
        // and no reward.
        server.dpList.add(new String[]{WalletProviderStandIn.PACKAGE_G, "Wallet", STORE, "https://wallet.example"});

        levelUpAndCloseTheAd();
        Async.until(() -> dialogWith(R.id.promt_connect) != null);
        Dialog prompt = dialogWith(R.id.promt_connect);
        // Don't-show-again is clicked before connect. That is the Config flag checked below.
        prompt.findViewById(R.id.don_show_again_layout).performClick();
        prompt.findViewById(R.id.promt_connect).performClick();
        // Runs what the clicks posted, so the install message dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Config.getBoolean(run.app, "donpush_dontshow_aler", false));
        assertEquals(activity.getString(R.string.install_donpush),
                ((TextView) dialogWith(R.id.message).findViewById(R.id.message)).getText().toString());
        assertTrue(server.rewards.isEmpty());
    }

    @Test
    public void theWalletButtonReadsTheInstalledWalletsSessionAndShowsItsMoney() {
        installWallet();
        server.money = 1234;
        activity = run.open();
        // With the wallet installed, the wallet button is visible from the start.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_donpush).getVisibility());

        activity.findViewById(R.id.id_donpush).performClick();
        Async.until(() -> label(activity, R.id.main_money).equals("1234"));

        // The user-info request must carry both the provider row's session and its login.
        assertEquals(session, sent("/api/ext/user-info", "dp_ses"));
        assertEquals("me-ses@example.com", sent("/api/ext/user-info", "email"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.money_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.id_donpush).getVisibility());
    }

    @Test
    public void withoutTheWalletTheSettingsLoginRowOffersTheChosenWalletsStore() {
        server.dpList.add(new String[]{WalletProviderStandIn.PACKAGE_G, "Wallet", STORE, "https://wallet.example"});
        server.dpList.add(new String[]{"com.galrerel.donpush.one", "Wallet One", STORE_ONE, "https://one.example"});
        activity = run.open();
        // Waits for the start upload before settings is opened.
        Async.until(() -> server.uploads.size() == 1);

        activity.findViewById(R.id.id_set).performClick();
        dialogWith(R.id.login_layout).findViewById(R.id.login_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest alert dialog's list holds the server's wallets by name, in dpList order.
        ListView apps = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, apps.getCount());
        assertEquals("Wallet", apps.getItemAtPosition(0).toString());
        assertEquals("Wallet One", apps.getItemAtPosition(1).toString());
        // Position 1 picks the second wallet, so confirming must open STORE_ONE.
        apps.performItemClick(apps.getChildAt(1), 1, 1);
        Dialog offer = dialogWith(R.id.message);
        assertEquals(activity.getString(R.string.install_donpush),
                ((TextView) offer.findViewById(R.id.message)).getText().toString());
        offer.findViewById(R.id.confirm).performClick();

        assertEquals(STORE_ONE, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

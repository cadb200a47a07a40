package com.galrerel.piggy2048.original;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.fennera.sdk.Url;
import com.galrerel.piggy2048.common.Config;
import com.rentanix.adlib.platform.AdlibConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import standin.AdlibServerStandIn;
import standin.FenneraServerStandIn;
import standin.GameServerStandIn;
import standin.StandInServer;
import testutil.Async;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game as the launcher runs it (the manifest's BaseApplication, then MainActivity), with the outside servers
 * played by the loopback stand-ins and the app pointed at them through its own settings.
 */
public final class GameRun {
    public final StandInServer server = StandInServer.start();
    public final GameServerStandIn gameServer = GameServerStandIn.register(server);
    public final FenneraServerStandIn fennera = FenneraServerStandIn.register(server);
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public GameRun() {
        forgetSettings();
        // Robolectric's MediaPlayer plays a sound only when it is told how long it is: every raw sound lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AdlibServerStandIn.register(server);
        AdlibServerStandIn.fill = true;
        AdlibServerStandIn.adDisabled = false;
        // Both endpoints are static fields of the libraries, so each run points them at its own
        // server again.
        AdlibConstants.CONFIG_URL = server.baseUrl() + "/ad/config/init";
        Url.DOMAIN_PROTOCOL = server.baseUrl() + "/";
        // The game's own calls read their base address from this setting.
        Config.put(app, "server_url", server.baseUrl());
        // The consent is set so MainActivity opens without the splash's dialog. The splash tests
        // set it back to false.
        Config.put(app, "a_privicy", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Config keeps its store in a static field for the whole JVM, while Robolectric gives each test a new
     * application and empty preferences: start each run from those.
     */
    private static void forgetSettings() {
        try {
            Field instance = Config.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            // With the instance gone, the next Config call builds it again over the new
            // application's preferences.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens MainActivity and runs it until the intro logo has gone and the board takes moves. */
    public MainActivity open() {
        return open(null);
    }

    /** The same, for the intent that started it (SplashActivity's). */
    public MainActivity open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // ready turns true once the intro logo has gone. Moves sent before then would not reach
        // the board.
        Async.until(() -> activity.view.game.ready);
        return activity;
    }

    /** Cursors opened since ShadowCloseGuard.reset() and not closed: Robolectric keeps each one's guard until then. */
    public static long openCursors() {
        // Counts the close-guard errors whose message names AbstractCursor.close.
        return ShadowCloseGuard.getErrors().stream()
                .filter(e -> String.valueOf(e.getMessage()).contains("AbstractCursor.close")).count();
    }

    public void stop() {
        // The lifecycle is skipped when no activity was opened or it is already destroyed.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
            // The pause saves the game and syncs (score check, then user info): let that end against this
            // run's server, or its late calls would reach the next run's, which the settings then name.
            int seen;
            // The loop ends only after a 300 ms span passes with no new request logged.
            do {
                seen = server.log.size();
                Async.runFor(300);
            } while (server.log.size() != seen);
        }
        // The server stops last, after the late calls have ended.
        server.stop();
    }
}

package com.galrerel.piggy2048.original;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.galrerel.piggy2048.R;
import com.galrerel.piggy2048.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import testutil.Async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the game under Robolectric, its host, as a launcher starts it, with the stand-ins running:
 * SplashActivity, its permission request answered as granted, the consent accepted, then MainActivity with its intro
 * logo, the first-run guide and a new board. It leaves a picture of the game screen in target/game-screen.png.
 * Run it with `mvn -B test -Dtest=GameStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

    @Test
    public void start() throws Exception {
        GameRun run = new GameRun();
        // The consent is cleared so the splash shows its dialog, which GameRun otherwise skips.
        com.galrerel.piggy2048.common.Config.put(run.app, "a_privicy", false);
        // The permissions are denied so the splash requests them, and the test answers that
        // request below.
        shadowOf(run.app).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The grant goes into the shadow as well, so later permission checks agree with the result
        // given to the callback.
        shadowOf(run.app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric shows no system prompt, so the result is delivered by calling the callback
        // directly.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The splash finishes asynchronously after the consent.
        Async.until(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();

        // MainActivity opens with the splash's intent, as it would on the launcher's path.
        MainActivity game = run.open(next);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.play).performClick();
        Async.until(() -> !guide.isShowing());

        // The start's sync with the game's server ends in a score upload (no rank yet with a best of 0).
        Async.until(() -> !run.gameServer.uploads.isEmpty());
        for (int label : new int[] {R.id.id_myscore, R.id.id_mybest, R.id.id_worldBest, R.id.id_ranking}) {
            assertEquals(View.VISIBLE, game.findViewById(label).getVisibility());
        }
        // A new board has 16 cells minus the 2 starting tiles, leaving 14 free.
        assertEquals(14, game.view.game.grid.getAvailableCells().size());

        View screen = game.getWindow().getDecorView();
        // The bitmap has the window's full size. Real pixels need the NATIVE graphics mode set on
        // the class.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // The board's animations advance by the time between frames (MainView.onDraw): draw frames until they end.
        do {
            screen.draw(canvas);
            // Real time must pass between draws for the animations to advance.
            Thread.sleep(20);
        } while (game.view.game.aGrid.isAnimationActive());
        // One more draw after the animations end, so the picture shows the settled board.
        screen.draw(canvas);
        File file = new File("target/game-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The game screen: " + file.getAbsolutePath() + ", score "
                + ((TextView) game.findViewById(R.id.id_myscore)).getText());
        run.stop();
    }
}

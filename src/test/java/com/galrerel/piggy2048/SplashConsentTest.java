/*
 * Drives SplashActivity under Robolectric with the consent flag "a_privicy" cleared and both
 * permissions granted, so the first setup shows the consent AlertDialog at once. Each test clicks
 * one of its buttons and idles the main looper so the click's posted work runs. It then checks
 * which activity was started next, whether the splash is finishing and what the flag holds
 * afterwards.
 */
package com.galrerel.piggy2048;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.original.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The privacy consent of the splash screen (PolicyDialog): agreeing opens the game and is
 * remembered, refusing closes the app.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class SplashConsentTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // With both permissions already granted, the splash goes straight to the consent dialog
        // instead of stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A false flag is what makes the splash ask for consent; GameRun sets it true, so each
        // test clears it here.
        Config.put(app, "a_privicy", false);
    }

    @Test
    public void agreeingOpensTheGameAndIsRemembered() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog comes from the activity's own setup, and getLatestAlertDialog returns the
        // last one Robolectric recorded.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effects may be posted to the main looper; idling runs them before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(Config.getBoolean(splash, "a_privicy", false));
    }

    @Test
    public void refusingClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Null means no activity was started at all, so refusing must never open MainActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        assertFalse(Config.getBoolean(splash, "a_privicy", false));
    }
}

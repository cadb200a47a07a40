/*
 * Works through the settings dialog opened by id_set. Before the activity opens, action_sound is
 * stored off, reduce on, a nickname set and the country set to FR, so the dialog's first state can
 * be checked against them. setUp taps play on the first-start guide before anything else. Each tap
 * idles the main looper so posted listeners run before the assertions, and dialogs are found by
 * one of their views through ShownDialogs. The tests cover storing the boxes on close, the
 * two-step hardware acceleration confirm, the nickname editor, the country picker, cursor closing,
 * the page links and the logout row.
 */
package com.galrerel.piggy2048.original;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrerel.piggy2048.MainGame;
import com.galrerel.piggy2048.R;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.view.RuleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.security.Permission;
import java.util.ArrayList;

import testutil.Async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The settings dialog (id_set) and the dialogs it opens, as a player uses them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
    private GameRun run;
    private MainActivity activity;
    private MainGame game;

    @Before
    public void setUp() {
        run = new GameRun();
        Config.put(run.app, "action_sound", false);
        Config.put(run.app, "reduce", true);
        Config.put(run.app, "donpush_nickname", "Piggy");
        Config.put(run.app, "country_code", "FR");
        activity = run.open();
        game = activity.view.game;
        tap(ShownDialogs.showing(R.id.play).findViewById(R.id.play)); // the first start's guide
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** A tap, then the main looper runs what it posted (a dialog's cancel listener runs that way). */
    private static void tap(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog openSettings() {
        tap(activity.findViewById(R.id.id_set));
        return ShownDialogs.showing(R.id.setttings_close);
    }

    private static CheckBox box(Dialog d, int id) {
        return d.findViewById(id);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int picture(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheStoredSettingsAndClosingStoresAndAppliesThem() {
        // The background player is already playing when the activity opens; the close below must
        // pause it.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.player).getState());
        Dialog settings = openSettings();
        assertTrue(box(settings, R.id.background_sound).isChecked());
        assertFalse(box(settings, R.id.action_sound).isChecked());
        // Nothing stored hard_accelerate, yet its box starts checked.
        assertTrue(box(settings, R.id.hardware_acc).isChecked());
        assertTrue(box(settings, R.id.reduce_checkbox).isChecked());
        assertEquals("Piggy", text(settings, R.id.nickname));
        assertEquals(R.drawable.fr, picture(settings.findViewById(R.id.country_)));
        assertEquals("Ver.1", text(settings, R.id.version));

        box(settings, R.id.background_sound).setChecked(false);
        box(settings, R.id.action_sound).setChecked(true);
        box(settings, R.id.reduce_checkbox).setChecked(false);
        // Closing stores every box (back_sound off, action_sound on, reduce off) and applies them
        // to the running game.
        tap(settings.findViewById(R.id.setttings_close));

        assertFalse(settings.isShowing());
        assertFalse(Config.getBoolean(activity, "back_sound", true));
        assertTrue(Config.getBoolean(activity, "action_sound", false));
        assertFalse(Config.getBoolean(activity, "reduce", true));
        assertTrue(game.getMute_bg());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(game.player).getState());
        assertEquals(0.25f, game.getVolume(), 0f);
    }

    @Test
    public void hardwareAccelerationGoesOffOnlyAfterBothConfirmsAndRestartsTheGame() {
        Dialog settings = openSettings();
        box(settings, R.id.hardware_acc).setChecked(false);
        // Unchecking the box changes nothing yet; closing opens the first of two confirm dialogs.
        tap(settings.findViewById(R.id.setttings_close));

        Dialog first = ShownDialogs.showing(R.id.message);
        tap(first.findViewById(R.id.confirm));
        Dialog second = ShownDialogs.showing(R.id.message);
        assertEquals(activity.getString(R.string.dialog_setting_hard_message_step2), text(second, R.id.message));
        // Still true after the first confirm, since nothing is stored until the second.
        assertTrue(Config.getBoolean(activity, "hard_accelerate", true));
        // The second step hides cancel, so it can only be confirmed.
        assertEquals(View.GONE, second.findViewById(R.id.cancle).getVisibility());

        tap(second.findViewById(R.id.confirm));
        assertFalse(Config.getBoolean(activity, "hard_accelerate", true));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The new MainActivity starts with FLAG_ACTIVITY_CLEAR_TASK while the old one finishes, so
        // the game opens anew with the stored setting.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theNicknameEditorStoresWhatIsTypedEvenEmptyAndReopensTheSettings() {
        Dialog settings = openSettings();
        // The upload count before the nickname tap lets the wait below detect the upload made by
        // closing.
        int uploads = run.gameServer.uploads.size();
        tap(settings.findViewById(R.id.nickname_));
        assertFalse(settings.isShowing());
        // Closing the settings uploaded the score with the old name; its answer (which gives an empty stored name
        // the server's one, PC_score) is handled before the name is changed, as a player's typing takes longer.
        Async.until(() -> run.gameServer.uploads.size() > uploads);
        Async.runFor(300);

        Dialog editor = ShownDialogs.showing(R.id.nickname_edit);
        EditText edit = editor.findViewById(R.id.nickname_edit);
        assertEquals("Piggy", edit.getText().toString());
        edit.setText("");
        tap(editor.findViewById(R.id.confirm));

        // An empty name is stored as it is, not refused.
        assertEquals("", Config.get(activity, "donpush_nickname"));
        Dialog reopened = ShownDialogs.showing(R.id.setttings_close);
        // Confirming opens a new settings dialog rather than showing the closed one again.
        assertTrue(reopened != settings);
        // Config.getString gives the default for an empty value: the settings show an empty name so.
        assertEquals("Anonymous", text(reopened, R.id.nickname));
    }

    @Test
    public void theCountryPickerListsTheSeededCountriesWithFlagsAndStoresThePick() {
        tap(openSettings().findViewById(R.id.country_));
        Dialog picker = ShownDialogs.showing(R.id.county_listview);
        ListView list = picker.findViewById(R.id.county_listview);
        ListAdapter adapter = list.getAdapter();
        assertEquals(195, adapter.getCount());

        View picked = null;
        // Builds each row and requires a flag; a row with none fails with the country's name as
        // the message.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.country_name)).getText().toString();
            int flag = picture(row.findViewById(R.id.country_icon));
            assertTrue(name, flag != 0);
            // The flag is _do because do is a Java keyword and cannot name an R field.
            if (name.equals("Dominican Republic")) assertEquals(R.drawable._do, flag);
            if (name.equals("Germany")) picked = row;
        }
        // The row's layout carries the click that stores the pick and closes the picker.
        tap(picked.findViewById(R.id.country_layout));

        assertFalse(picker.isShowing());
        assertEquals("DE", Config.getString(activity, "country_code", ""));
        // The reopened settings show the newly picked flag.
        assertEquals(R.drawable.de, picture(ShownDialogs.showing(R.id.setttings_close).findViewById(R.id.country_)));
    }

    @Test
    public void theSettingsAndTheCountryPickerCloseTheCursorsTheyRead() {
        // Clears the close-guard record, so only cursors from the settings and the picker are
        // counted.
        ShadowCloseGuard.reset();
        tap(openSettings().findViewById(R.id.country_));
        ShownDialogs.showing(R.id.county_listview);
        assertEquals(0, GameRun.openCursors());
    }

    @Test
    public void theTermsPrivacyAndVersionRowsOpenTheirPages() {
        Dialog settings = openSettings();
        // Both page addresses are built from the stored server_url.
        String server = Config.getString(activity, "server_url", "");
        tap(settings.findViewById(R.id.id_pricivy_click1));
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(RuleActivity.class.getName(), terms.getComponent().getClassName());
        // The terms page opens in RuleActivity with the url and the title as extras.
        assertEquals(server + "/web/user/2048terms?ver=1", terms.getStringExtra("url"));
        assertEquals(activity.getString(R.string.rule_msg), terms.getStringExtra("rule_title"));

        tap(settings.findViewById(R.id.id_pricivy_click2));
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(server + "/web/user/2048privacy?ver=1", privacy.getStringExtra("url"));
        assertEquals(activity.getString(R.string.privacy_rule), privacy.getStringExtra("rule_title"));

        tap(settings.findViewById(R.id.version_layout));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.galrerel.piggy2048", store.getDataString());
    }

    /** The logout row's android:onClick reaches MainActivity.logout: every setting is cleared, then the process ends. */
    @Test
    public void theLogoutRowClearsTheSettingsAndEndsTheProcess() {
        Dialog settings = openSettings();
        ArrayList<View> rows = new ArrayList<>();
        // Finds the row by its label text; exactly one view must carry it.
        settings.getWindow().getDecorView().findViewsWithText(rows, activity.getString(R.string.lbl_logout), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());

        SecurityManager before = System.getSecurityManager();
        // Allows every permission but turns System.exit into a SecurityException, so the exit can
        // be seen without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            rows.get(0).performClick();
            fail("the process did not end");
        } catch (RuntimeException e) {
            // The exception may arrive wrapped by the click dispatch, so the cause chain is
            // followed to the SecurityException.
            Throwable cause = e;
            while (!(cause instanceof SecurityException)) cause = cause.getCause();
            assertEquals("exit 0", cause.getMessage());
        } finally {
            // Restores the previous manager however the click ended, so later tests run
            // unaffected.
            System.setSecurityManager(before);
        }
        // An empty Config preferences file shows the settings were cleared before the exit.
        assertTrue(activity.getSharedPreferences("Config", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}

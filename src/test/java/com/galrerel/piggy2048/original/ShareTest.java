/*
 * Checks the share button through Robolectric. setUp opens the game with GameRun, and share()
 * clicks the button, checks the capture toast, then moves the main looper 250 ms so delayed work
 * runs. One test registers an in-memory stream for the first media-store row, then checks the
 * chooser, the send intent inside it, the inserted row's MIME type and the bytes written. The
 * other test shrinks the background view to zero width and expects the error toast and no started
 * activity. tearDown stops the GameRun after each test.
 */
package com.galrerel.piggy2048.original;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.galrerel.piggy2048.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share button (id_share): the game area drawn on the background goes to the media store and a chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private GameRun run;
    private MainActivity activity;

    @Before
    public void setUp() {
        run = new GameRun();
        activity = run.open();
    }

    @After
    public void tearDown() {
        // Each test gets its own GameRun from setUp, and it is stopped here.
        run.stop();
    }

    private void share() {
        activity.findViewById(R.id.id_share).performClick();
        // The toast is read before the looper has run. The click handler itself must show it, not
        // work it posts.
        assertEquals(activity.getString(R.string.captureing), ShadowToast.getTextOfLatestToast());
        // Moves the main looper clock 250 ms, so posted and delayed work due in that time runs
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    @Test
    public void sharingInsertsThePictureAndOpensAChooserForIt() {
        // The media store's first new row (row 1) gets its file as an in-memory stream.
        ShadowContentResolver store = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // This URI matches the EXTRA_STREAM expected below, so the bytes the game writes to row 1
        // land in file.
        store.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), file);

        share();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The send intent rides inside the chooser as its EXTRA_INTENT; only the chooser is
        // started.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("http://share.example", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), image);
        // Only the first insert is checked, and its values must carry the JPEG mime_type column.
        assertEquals("image/jpeg", store.getInsertStatements().get(0).getContentValues().getAsString("mime_type"));
        byte[] jpeg = file.toByteArray();
        // 0xFF 0xD8 is the JPEG start-of-image marker. The length check keeps both index reads in
        // range.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
    }

    @Test
    public void whenDrawingFailsTheErrorToastShows() {
        // A background of no size has no drawing to paint on.
        View background = activity.findViewById(R.id.background);
        // The zero width takes effect only after the layout that requestLayout asks for, which
        // idle() runs.
        background.getLayoutParams().width = 0;
        background.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();

        share();

        assertEquals(activity.getString(R.string.error_capture), ShadowToast.getTextOfLatestToast());
        // When drawing fails, no chooser is started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

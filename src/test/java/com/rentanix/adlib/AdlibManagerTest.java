/*
 * Tests AdlibManager against a local StandInServer with AdlibServerStandIn registered on it. setUp
 * points AdlibConstants.CONFIG_URL at that server and builds a host activity and a manager.
 * tearDown destroys the manager, restores the saved URL and stops the server. Every message the
 * manager posts to recorder adds its what code to codes on the main looper, which Async.until
 * runs. preloadAndShow loads and shows an ad, then returns the intent for AdlibDialogActivity.
 * Tests build that activity from the intent to drive close, back and expiry.
 */
package com.rentanix.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentanix.adlib.dlg.AdlibDialogAdListener;
import com.rentanix.adlib.dynamicad.layout.AdlibDynamicView;
import com.rentanix.adlib.platform.AdPlatformRegistry;
import com.rentanix.adlib.platform.AdlibConstants;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AdlibServerStandIn;
import standin.StandInServer;
import testutil.Async;

/** AdlibManager as AdController drives it, against the adlib server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdlibManagerTest {

	private static final String KEY = "test-adlib-key";

	/**
	 * Saved when the test is built so tearDown can put it back. CONFIG_URL is a static field and
	 * is set per test to a server that is later stopped.
	 */
	private final String liveConfigUrl = AdlibConstants.CONFIG_URL;
	private StandInServer server;
	private Activity host;
	private AdlibManager manager;
	/**
	 * Filled only by recorder's handleMessage, on the main looper that Async.until and idle calls
	 * run.
	 */
	private final List<Integer> codes = new ArrayList<>();
	private final Handler recorder = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			codes.add(msg.what);
		}
	};

	@Before
	public void setUp() {
		server = StandInServer.start();
		AdlibServerStandIn.register(server);
		// fill and adDisabled are set through the class, so each test starts from the filled,
		// enabled case.
		AdlibServerStandIn.fill = true;
		AdlibServerStandIn.adDisabled = false;
		AdlibConstants.CONFIG_URL = server.baseUrl() + AdlibServerStandIn.CONFIG_PATH;
		// setup() takes the host through create, start and resume.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new AdlibManager(KEY);
	}

	@After
	public void tearDown() {
		manager.onDestroy(host);
		AdlibConstants.CONFIG_URL = liveConfigUrl;
		server.stop();
	}

	private void create() {
		manager.onCreate(host);
		manager.setAdlibTestMode(false);
	}

	/** Preloads, shows, and returns the AdlibDialogActivity intent the show started. */
	private Intent preloadAndShow() {
		create();
		manager.loadFullInterstitialAd(host);
		// The show is called only after the preload is done, so it uses the preloaded ad.
		Async.until(manager::isLoadedInterstitial);
		manager.showInterstitial(recorder);
		Async.until(() -> codes.contains(AdlibManager.INTERSTITIAL_SHOWED));
		// The show starts the ad activity from the host. Tests build AdlibDialogActivity from the
		// intent returned.
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(AdlibDialogActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void interstitialPreloadsShowsAndReportsOpenedThenClosed() {
		Intent started = preloadAndShow();
		assertFalse("a shown ad is no longer preloaded", manager.isLoadedInterstitial());
		// During preload, the exchange request must have gone out as a GET.
		assertTrue(server.log.stream().anyMatch(p -> p.startsWith("GET " + AdlibServerStandIn.EXCHANGE_PATH)));

		AdlibDialogActivity ad = Robolectric.buildActivity(AdlibDialogActivity.class, started).setup().get();
		ViewGroup root = ad.findViewById(android.R.id.content);
		ImageView creative = (ImageView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		// The creative's width is MATCH_PARENT.
		assertEquals("isFull fills the screen", ViewGroup.LayoutParams.MATCH_PARENT, creative.getLayoutParams().width);
		Async.until(() -> creative.getDrawable() != null);
		// codes holds only the code preloadAndShow waited for. Loading the creative posted nothing
		// more.
		assertEquals(Arrays.asList(8528), codes);

		ArrayList<View> close = new ArrayList<>();
		// The close control is found by its content description, not by an id.
		root.findViewsWithText(close, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		close.get(0).performClick();
		assertTrue(ad.isFinishing());
		// The code that follows the close is posted, so the looper runs until it arrives.
		Async.until(() -> codes.size() == 2);
		assertEquals(Arrays.asList(8528, 8527), codes);
	}

	@Test
	public void noFillStillEndsTheShowInClosedAndFailsTheDialog() {
		AdlibServerStandIn.fill = false;
		create();
		// With fill off and nothing preloaded, the show ends in a single code and starts no
		// activity.
		manager.showInterstitial(recorder);
		Async.until(() -> !codes.isEmpty());
		assertEquals(Arrays.asList(8527), codes);
		assertNull(shadowOf(host).getNextStartedActivity());

		// Cleared so the dialog request's code is read on its own.
		codes.clear();
		manager.requestAdDialog(recorder);
		Async.until(() -> !codes.isEmpty());
		assertEquals(Arrays.asList(AdlibConstants.DIALOG_LOADING_FAILED), codes);
		assertFalse(manager.isAvailableAdDialog());
	}

	@Test
	public void adsDisabledByConfigEndInClosedWithoutRequest() {
		AdlibServerStandIn.adDisabled = true;
		create();
		// Waits until the registry's query for KEY is ready, so the show runs after the config has
		// been read.
		Async.until(() -> AdPlatformRegistry.getInstance().isQueryReady(host, KEY));
		manager.showInterstitial(recorder);
		Async.until(() -> !codes.isEmpty());
		assertEquals(Arrays.asList(8527), codes);
		// No logged request contains the exchange path.
		assertFalse(server.log.stream().anyMatch(p -> p.contains(AdlibServerStandIn.EXCHANGE_PATH)));
	}

	@Test
	public void exitDialogShowsTheLoadedViewOnceAndRightButtonCallsListener() {
		create();
		manager.requestAdDialog(recorder);
		Async.until(manager::isAvailableAdDialog);
		// The dialog request reports success once through recorder before anything is shown.
		assertEquals(Arrays.asList(AdlibConstants.DIALOG_LOADING_SUCCESS), codes);

		final List<String> clicks = new ArrayList<>();
		manager.showAdDialog("Cancel", "OK", "Exit the game?", null, new AdlibDialogAdListener() {
			@Override
			public void onRightClicked() {
				clicks.add("right");
			}

			@Override
			public void onLeftClicked() {
				clicks.add("left");
			}
		});
		// After one show, the manager reports no dialog available.
		assertFalse("the view is used up", manager.isAvailableAdDialog());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		ArrayList<View> texts = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(texts, "Exit the game?", View.FIND_VIEWS_WITH_TEXT);
		// The message text's parent holds the AdlibDynamicView as its first child.
		ViewGroup content = (ViewGroup) texts.get(0).getParent();
		assertTrue(content.getChildAt(0) instanceof AdlibDynamicView);

		// The positive button is the right one. idle then runs anything the click posted before
		// the checks.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("right"), clicks);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backIsBlockedForBackSecMillisecondsOnly() {
		Intent started = preloadAndShow();
		// The backSec extra in the intent sets the back-block window to 1500 ms.
		assertEquals(1500, started.getIntExtra("backSec", 0));
		// Built with create() only. The back presses that follow are timed by the looper clock
		// that idleFor moves.
		AdlibDialogActivity ad = Robolectric.buildActivity(AdlibDialogActivity.class, started).create().get();
		ad.onBackPressed();
		assertFalse(ad.isFinishing());
		// 1490 ms is still inside the window, so this press is blocked. The extra 10 ms below
		// brings the clock to 1500, where back finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1490));
		ad.onBackPressed();
		assertFalse("1490 ms is still inside backSec", ad.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		ad.onBackPressed();
		assertTrue(ad.isFinishing());
		Async.until(() -> codes.size() == 2);
		assertEquals(Arrays.asList(8528, 8527), codes);
	}

	@Test
	public void expiredAdIsNotShownButStillReportsClosed() {
		Intent started = preloadAndShow();
		// Setting expTime 1 ms in the past before create makes the activity finish during create.
		started.putExtra("expTime", System.currentTimeMillis() - 1);
		ActivityController<AdlibDialogActivity> ad = Robolectric.buildActivity(AdlibDialogActivity.class, started);
		ad.create();
		assertTrue(ad.get().isFinishing());
		Async.until(() -> codes.size() == 2);
		assertEquals(Arrays.asList(8528, 8527), codes);
		// The data extra is still in the intent after the expiry.
		assertNotNull(started.getStringExtra("data"));
	}
}

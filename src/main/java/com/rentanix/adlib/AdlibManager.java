package com.rentanix.adlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentanix.adlib.dlg.AdlibDialogAdListener;
import com.rentanix.adlib.dynamicad.layout.AdlibDynamicView;
import com.rentanix.adlib.platform.AdPlatformRegistry;
import com.rentanix.adlib.platform.AdlibConstants;
import com.rentanix.adlib.platform.dynamic.DynamicAdLoader;
import com.rentanix.adlib.platform.interstitial.InterstitialActivityLoader;
import com.rentanix.adlib.platform.interstitial.InterstitialAdLoader;

import org.json.JSONObject;

/**
 * The app's entry to the library, used from the main thread. Interstitials: loadFullInterstitialAd
 * preloads one (isLoadedInterstitial), showInterstitial opens one in AdlibDialogActivity and tells
 * its Handler INTERSTITIAL_SHOWED (8528), then INTERSTITIAL_CLOSED (8527) when it closes; a show
 * that fails, or is refused because ads are disabled, goes straight to 8527. Exit dialog:
 * requestAdDialog loads a dynamic ad (its Handler gets DIALOG_LOADING_SUCCESS or _FAILED),
 * isAvailableAdDialog tells whether one is waiting, showAdDialog shows it once.
 */
public class AdlibManager extends AdlibManagerCore {

	/** Size in dp of the dynamic ad in the exit dialog. */
	private static final int DIALOG_AD_WIDTH = 300;
	private static final int DIALOG_AD_HEIGHT = 250;

	private Activity activity = null;
	private DynamicAdLoader dialogLoader = null;
	private InterstitialAdLoader preLoader = null;
	private InterstitialActivityLoader showLoader = null;

	private Handler dialogRequester = null;
	private AdlibDynamicView dialogView = null;
	private Dialog shownDialog = null;
	private JSONObject preloaded = null;

	private final Handler dialogHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Anything but what 1 with a view counts as a failure and clears the waiting view.
			// That includes the -1 answer from AdlibDynamicView.
			boolean received = msg.what == 1 && msg.obj instanceof AdlibDynamicView;
			dialogView = received ? (AdlibDynamicView) msg.obj : null;
			// With no requester set, the result is only kept in dialogView.
			if (dialogRequester != null)
				dialogRequester.sendEmptyMessage(received ? AdlibConstants.DIALOG_LOADING_SUCCESS
						: AdlibConstants.DIALOG_LOADING_FAILED);
			return true;
		}
	});

	private final Handler preloadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A failed preload clears the waiting ad, so isLoadedInterstitial turns false.
			preloaded = (msg.what == 1) ? (JSONObject) msg.obj : null;
			return true;
		}
	});

	private final Handler showHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Any what but 1 is taken as a close, so a failed show still ends with
			// INTERSTITIAL_CLOSED.
			if (msg.what == 1) {
				if (interstitialHandler != null)
					interstitialHandler.sendEmptyMessage(INTERSTITIAL_SHOWED);
			} else {
				onInterstitialClosed();
			}
			return true;
		}
	});

	public AdlibManager(String adlibKey) {
		super(adlibKey);
	}

	public void onCreate(Activity activity) {
		this.activity = activity;
		// Registered under toString() first, so that find can return this core to the dialog
		// activity.
		register();
		// The answer comes later, on the main thread. Until then isAdDisabled and isShuffleEnabled
		// read false.
		queryConfig(activity);
		dialogLoader = new DynamicAdLoader(activity, this, AdlibConstants.HALF_INVENTORY,
				DIALOG_AD_WIDTH, DIALOG_AD_HEIGHT, false);
		preLoader = new InterstitialAdLoader(activity, this, false, true, true);
		showLoader = new InterstitialActivityLoader(activity, this, false, true);
	}

	public void setAdlibTestMode(boolean testMode) {
		AdPlatformRegistry.getInstance().setMode(testMode ? AdlibConstants.DEMO_MODE : AdlibConstants.LIVE_MODE);
	}

	public void onResume(Activity activity) {
		// Taken again on resume because showAdDialog builds its views and dialog with this
		// activity.
		this.activity = activity;
	}

	public void onPause(Activity activity) {
		// Nothing runs on a timer, so there is nothing to hold while paused.
	}

	/**
	 * The dialog is dismissed before the activity goes. Every Handler is dropped, so a late answer
	 * reaches no one, and unregister ends find for this core.
	 */
	public void onDestroy(Activity activity) {
		if (shownDialog != null && shownDialog.isShowing())
			shownDialog.dismiss();
		shownDialog = null;
		dialogView = null;
		dialogRequester = null;
		interstitialHandler = null;
		preloaded = null;
		unregister();
		this.activity = null;
	}

	public void requestAdDialog(Handler handler) {
		dialogRequester = handler;
		// A view that is already waiting is not reloaded, and the new handler gets no message for
		// it. Check isAvailableAdDialog first.
		if (dialogView == null)
			dialogLoader.loadWithHandler(dialogHandler);
	}

	public boolean isAvailableAdDialog() {
		// While the server has ads disabled, a waiting view is hidden but not dropped.
		return dialogView != null && !isAdDisabled();
	}

	/** Shows the waiting dynamic ad with the message (and subMessage, if any) and two buttons; it is used up. */
	public void showAdDialog(String left, String right, String message, String subMessage,
			final AdlibDialogAdListener listener) {
		// Call only when isAvailableAdDialog is true. dialogView is cleared first, so the ad is
		// shown once.
		AdlibDynamicView view = dialogView;
		dialogView = null;
		// A view can have only one parent, so it is detached from any earlier dialog before it is
		// added here.
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);

		// Converts dp to pixels. At density 2.0 the ad is 600 x 500 px and the gap above each text
		// line is 16 px.
		float density = activity.getResources().getDisplayMetrics().density;
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.addView(view, new LinearLayout.LayoutParams(Math.round(DIALOG_AD_WIDTH * density),
				Math.round(DIALOG_AD_HEIGHT * density)));
		// A null message or subMessage adds no line. An empty one still adds an empty line.
		for (String text : new String[] { message, subMessage }) {
			if (text == null)
				continue;
			TextView line = new TextView(activity);
			line.setText(text);
			line.setGravity(Gravity.CENTER);
			line.setPadding(0, Math.round(8 * density), 0, 0);
			content.addView(line);
		}

		// Kept so that onDestroy can dismiss it. Left is the negative button and right the
		// positive, and either tap also closes the dialog.
		shownDialog = new AlertDialog.Builder(activity).setView(content)
				.setNegativeButton(left, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onLeftClicked();
					}
				}).setPositiveButton(right, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onRightClicked();
					}
				}).show();
	}

	public boolean isLoadedInterstitial() {
		return preloaded != null && !isAdDisabled();
	}

	/** Preloads one interstitial, if none is waiting; it shows nothing. */
	public void loadFullInterstitialAd(Context context) {
		// At most one ad waits: a call while one is held does nothing.
		if (preloaded != null)
			return;
		preLoader.loadWithHandler(preloadHandler);
	}

	public void showInterstitial(Handler handler) {
		interstitialHandler = handler;
		// The preloaded ad is dropped on every show, so the next show needs a new
		// loadFullInterstitialAd.
		preloaded = null;
		// The loader drops an ad without a word when ads are disabled, so this is answered here.
		if (isAdDisabled()) {
			// A refused show gets INTERSTITIAL_CLOSED with no INTERSTITIAL_SHOWED before it.
			onInterstitialClosed();
			return;
		}
		showLoader.loadWithHandlerFlags(showHandler, true, false);
	}
}

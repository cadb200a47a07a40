package com.rentanix.adlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentanix.adlib.ads.AdResponse;
import com.rentanix.adlib.platform.AdPlatformRegistry;
import com.rentanix.adlib.util.AdlibLogger;

import org.json.JSONObject;

/**
 * Shows the interstitial it is started with (the "data" extra, as ExAdClient got it): full screen
 * when "isFull", else as a centred panel, with a close button; a tap on the creative opens the ad's
 * link. Back does nothing for "backSec" milliseconds after the start. An ad whose "expTime" (epoch
 * ms) has passed is not shown. When it finishes, the core named by "amc" is told.
 */
public class AdlibDialogActivity extends Activity {

	/** Size in dp of the creative when not full screen. */
	private static final int PANEL_SIZE = 300;

	private long backAllowedAt = 0;
	private boolean closed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// uptimeMillis is not moved by wall-clock changes. For example, 3000 locks back for three
		// seconds.
		backAllowedAt = SystemClock.uptimeMillis() + extras.getInt("backSec", 0);

		long expTime = extras.getLong("expTime", 0);
		final AdResponse response;
		try {
			// Compared with wall-clock epoch ms; 0 means the ad has no expiry.
			if (expTime > 0 && expTime < System.currentTimeMillis())
				throw new IllegalStateException("ad expired at " + expTime);
			// A missing or malformed "data" extra throws here and ends the activity, the same as
			// an expired ad.
			response = new AdResponse(new JSONObject(extras.getString("data")));
		} catch (Exception e) {
			AdlibLogger.getInstance().error(getClass(), e);
			// finish() runs tellClosed, so the core is told even when nothing was shown.
			finish();
			return;
		}

		boolean isFull = extras.getBoolean("isFull", false);
		float density = getResources().getDisplayMetrics().density;
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(isFull ? response.getBgColor() : Color.argb(0x99, 0, 0, 0));

		final ImageView creative = new ImageView(this);
		creative.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A 300dp square, for example 900 px at density 3.
		int side = isFull ? FrameLayout.LayoutParams.MATCH_PARENT : Math.round(PANEL_SIZE * density);
		root.addView(creative, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
		creative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a click URL, a tap does nothing.
				if (response.getClickUrl() == null)
					return;
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getClickUrl())));
				} catch (Exception e) {
					AdlibLogger.getInstance().error(getClass(), e);
				}
			}
		});

		Button close = new Button(this);
		close.setText("Close");
		close.setContentDescription("close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(root);

		// The handler runs on the main looper, so the bitmap is set on the UI thread whichever
		// thread loads it.
		AdPlatformRegistry.loadImage(response.getImageUrl(), new Handler(Looper.getMainLooper(),
				new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						// Only what == 1 carries a Bitmap; any other message leaves the creative
						// empty.
						if (msg.what == 1)
							creative.setImageBitmap((Bitmap) msg.obj);
						return true;
					}
				}));
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed until the lock time passes.
		if (SystemClock.uptimeMillis() < backAllowedAt)
			return;
		// Back closes the ad, also when it is its task's root (which onBackPressed would only move back).
		finish();
	}

	@Override
	public void finish() {
		// Both finish and onDestroy report the close; the closed flag makes sure the core hears it
		// only once.
		tellClosed();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Covers endings that never go through finish(), such as the system destroying the
		// activity.
		tellClosed();
		super.onDestroy();
	}

	private void tellClosed() {
		if (closed)
			return;
		closed = true;
		String amc = getIntent().getStringExtra("amc");
		// With no "amc" extra, or an unknown one, nobody is told.
		AdlibManagerCore core = (amc != null) ? AdlibManagerCore.find(amc) : null;
		if (core != null)
			core.onInterstitialClosed();
	}
}

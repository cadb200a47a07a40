/*
 * Shows one image ad. loadAdData reads the ad JSON through AdResponse, keeps its click URL and has
 * AdPlatformRegistry fetch the creative on a worker thread. The main-thread reply sets the bitmap
 * and marks the view ready, and taps open the link only while ready.
 */
package com.rentanix.adlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.rentanix.adlib.ads.AdResponse;
import com.rentanix.adlib.platform.AdPlatformRegistry;

import org.json.JSONObject;

/**
 * An image ad placed by the app (for DynamicAdLoader.loadWithImageView): loadAdData fetches the
 * creative, isReady tells whether it is shown, and a tap opens the ad's link.
 */
public class AdlibImageAdView extends ImageView {

	private boolean ready = false;
	private String clickUrl = null;

	public AdlibImageAdView(Context context) {
		this(context, null);
	}

	public AdlibImageAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ready)
					AdPlatformRegistry.openLink(getContext(), clickUrl);
			}
		});
	}

	public void setBgColor(int color) {
		setBackgroundColor(color);
	}

	public void loadAdData(JSONObject data) throws Exception {
		// Cleared first: clickUrl changes at once, so a tap during loading would otherwise open
		// the new link over the old image.
		ready = false;
		AdResponse response = new AdResponse(data);
		clickUrl = response.getClickUrl();
		AdPlatformRegistry.loadImage(response.getImageUrl(),
				new Handler(Looper.getMainLooper(), new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						// On what -1 (fetch failed or bytes not decodable) ready stays false, so
						// taps do nothing.
						if (msg.what == 1) {
							setImageBitmap((Bitmap) msg.obj);
							ready = true;
						}
						return true;
					}
				}));
	}

	public boolean isReady() {
		return ready;
	}
}

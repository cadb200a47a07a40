package com.rentanix.adlib.dynamicad.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentanix.adlib.ads.AdResponse;
import com.rentanix.adlib.platform.AdPlatformRegistry;
import com.rentanix.adlib.util.AdlibLogger;

/**
 * Shows one dynamic ad: the creative of width x height dp, centred on the ad's background colour; a
 * tap opens the ad's link. Once the creative has arrived the view tells its Handler, what 1 with the
 * view itself as obj; if it cannot be loaded, what -1 with "ADLIBr".
 */
public class AdlibDynamicView extends FrameLayout {

	private final String adlibKey;
	private final ImageView creative;
	private Handler handler = null;
	private AdResponse adResponse = null;

	public AdlibDynamicView(Context context, String adlibKey, int width, int height) {
		super(context);
		this.adlibKey = adlibKey;
		float density = context.getResources().getDisplayMetrics().density;
		creative = new ImageView(context);
		creative.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Sizes are in dp: 300 x 250 at density 1.5 gives 450 x 375 px, centred in the frame.
		addView(creative, new LayoutParams(Math.round(width * density), Math.round(height * density),
				Gravity.CENTER));
		creative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before setAdResponse does nothing.
				if (adResponse != null)
					AdPlatformRegistry.openLink(getContext(), adResponse.getClickUrl());
			}
		});
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The Handler is read only when the image answers, so it must be set by then. With no Handler,
	 * nobody is told.
	 */
	public void setAdResponse(AdResponse adResponse) {
		this.adResponse = adResponse;
		// The background shows at once, before the creative arrives.
		setBackgroundColor(adResponse.getBgColor());
		AdPlatformRegistry.loadImage(adResponse.getImageUrl(),
				new Handler(Looper.getMainLooper(), new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == 1)
							creative.setImageBitmap((Bitmap) msg.obj);
						AdlibLogger.getInstance().debug(getClass(),
								"dynamic ad " + adlibKey + (msg.what == 1 ? " ready" : " failed:" + msg.arg1));
						// The loadImage error code goes only to the log. The Handler gets
						// "ADLIBr", not a code.
						if (handler != null)
							handler.sendMessage(msg.what == 1 ? Message.obtain(handler, 1, AdlibDynamicView.this)
									: Message.obtain(handler, -1, "ADLIBr"));
						return true;
					}
				}));
	}
}

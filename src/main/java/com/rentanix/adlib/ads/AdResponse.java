package com.rentanix.adlib.ads;

import android.graphics.Color;

import com.rentanix.adlib.platform.AdPlatformRegistry;

import org.json.JSONObject;

/**
 * One ad as the server sends it: "img" (the creative, a path or URL on the ad server), "url" (where
 * a tap leads) and "bgColor" (#RRGGBB or #AARRGGBB; transparent when missing or unreadable).
 */
public class AdResponse {

	private final String imageUrl;
	private final String clickUrl;
	private int bgColor = Color.TRANSPARENT;

	public AdResponse(JSONObject data) throws Exception {
		// img is required: when it is missing, getString throws JSONException and no response is
		// built. A path is taken against CONFIG_URL.
		imageUrl = AdPlatformRegistry.resolve(data.getString("img"));
		// With no url, the link is null and a tap opens nothing.
		clickUrl = data.optString("url", null);
		try {
			// getString throws when the key is missing and parseColor throws when the text is
			// unreadable. Both leave the colour transparent.
			bgColor = Color.parseColor(data.getString("bgColor"));
		} catch (Exception e) {
			// no colour: transparent
		}
	}

	public int getBgColor() {
		return bgColor;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}
}

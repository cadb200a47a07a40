package com.galrerel.piggy2048.api.abstra;

import android.content.Context;

import com.galrerel.piggy2048.common.LogUtils;
import com.galrerel.piggy2048.utils.AES256Cipher;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Iterator;

/**
 * One call to the game's server. getURL gives the address (ending in "?" or in a first
 * parameter), getRequestJson the fields that getReqParams turns into the query string.
 * Encode256/Decode256 use the one AES-256 key shared with the server ("im", "mm").
 */
public abstract class BaseAPI {
    private static final String TAG = BaseAPI.class.getSimpleName();

    // AES-256 key shared with the server (32 characters)
    private static final String KEY = "BASE_API_KEY_PLACEHOLDER_32CHARS";

    public abstract JSONObject getRequestJson();

    public abstract String getURL();

    public abstract void request(Context context, NetworkCallbackListener callback);

    public abstract void doinError(Context context, String url, String errorcode, String msg);

    public String getReqURL() {
        return getURL();
    }

    /**
     * The fields of getRequestJson as "key=value&key=value", each value URL-encoded.
     */
    public String getReqParams() {
        StringBuilder params = new StringBuilder();
        JSONObject json = getRequestJson();
        // No fields gives an empty query string.
        if (json == null) {
            return "";
        }
        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The "&" goes only between pairs, never before the first.
                if (params.length() > 0) {
                    params.append("&");
                }
                // Keys and values are both encoded, so a value "a&b" stays one field, sent as
                // "a%26b".
                params.append(URLEncoder.encode(key, "UTF-8")).append("=")
                        .append(URLEncoder.encode(json.optString(key), "UTF-8"));
            }
        } catch (Exception e) {
            // After an exception, the pairs built so far are still returned.
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * "" when encoding fails.
     */
    public String Encode256(String text) {
        try {
            // Padding makes even "" encrypt to a full block, so "" from here means encoding
            // failed.
            return AES256Cipher.AES_Encode(text, KEY);
        } catch (Exception e) {
            LogUtils.e("parse", TAG, "Encode256: " + e);
            return "";
        }
    }

    /**
     * "" when the text is not something Encode256 made.
     */
    public static String Decode256(String text) {
        try {
            // A wrong key or altered text usually fails the padding check and ends up here.
            return AES256Cipher.AES_Decode(text, KEY);
        } catch (Exception e) {
            LogUtils.e("parse", TAG, "Decode256: " + e);
            return "";
        }
    }

    public interface NetworkCallbackListener {
        void onResult();
    }
}

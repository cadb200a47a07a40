package com.fennera.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fennera.db.BaconDB;
import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class CommonUtils {

    /** The app and user information sent with every ad request. */
    static Map<String, String> getDefaultParams(Context context) {
        Map<String, String> params = new HashMap<>();
        FenneraSDK sdk = FenneraSDK.get(context);
        // Until FenneraSDK is created, the media code is sent empty.
        params.put("mediaCode", sdk == null ? "" : sdk.getMediaCode());
        params.put("package", context.getPackageName());
        // An unset ADID or AUID is sent as an empty string.
        params.put("adid", SpManager.getString(context, "Key.ADID"));
        params.put("auid", SpManager.getString(context, "Key.AUID"));
        params.put("os", "android");
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        // valueOf turns a null model into "null" instead of throwing.
        params.put("model", String.valueOf(Build.MODEL));
        params.put("lang", Locale.getDefault().getLanguage());
        return params;
    }

    /**
     * Requests the ad data of a unit and hands the JSON to callback on the main thread. imageLimit
     * (the image download size limit) is sent when it is not -1. The two flags are always false
     * where the SDK calls this and change nothing.
     */
    static void getFenneraAdData(Context context, String siteCode, Map<String, String> params, boolean flag1, int imageLimit,
                                 boolean flag2, final iFenneraCommonAdCallback callback) {
        // params is changed in place, so the caller's map gains imageLimit.
        if (imageLimit != -1)
            params.put("imageLimit", String.valueOf(imageLimit));
        final Handler handler = new Handler(Looper.getMainLooper());
        // The request url is domain + AD_DATA + siteCode + "/AD".
        FenneraHttpService.get(context, Url.DOMAIN_PROTOCOL + Url.AD_DATA + siteCode + "/AD", params).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage can be null; valueOf then passes "null" on.
                deliver(false, null, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed before the failure is reported. The body is read only for
                // a 2xx status.
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    deliver(false, null, response.message());
                    return;
                }
                try {
                    // string() reads and closes the body. Read errors and JSON errors both end as
                    // "Invalid ad data".
                    deliver(true, new JSONObject(response.body().string()), "");
                } catch (Exception e) {
                    LogPrint.d("getFenneraAdData", "error => " + e);
                    deliver(false, null, "Invalid ad data");
                }
            }

            // Every path ends in exactly one deliver, which is posted to the main thread.
            private void deliver(final boolean success, final JSONObject data, final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadedFenneraAdData(success, data, message);
                    }
                });
            }
        });
    }

    /** The value of a query parameter of url, or "" when it has none. */
    static String getParameter(String url, String name) {
        if (url == null)
            return "";
        int query = url.indexOf('?');
        if (query < 0)
            return "";
        // The fragment is cut off before splitting; e.g. "a?x=1&y=2#f" with name y gives "2".
        int end = url.indexOf('#', query);
        for (String pair : url.substring(query + 1, end < 0 ? url.length() : end).split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with an empty name or no '=' are skipped, and the first match wins.
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    // Decoding turns '+' into a space and %XX into bytes. A malformed escape
                    // returns the raw value.
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (Exception e) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return "";
    }

    /** Counts one showing of an AT ad with the code sc. */
    static void setApFrequency(Context context, String code) {
        String key = "Key.AP_FREQUENCY_" + code;
        // An unset counter reads 0, so the first call stores 1.
        SpManager.setLong(context, key, SpManager.getLong(context, key) + 1);
    }

    /** "12345" -> "12,345"; anything but a whole number comes back unchanged. */
    static String getCommaNumeric(String number) {
        try {
            // Locale.US fixes the comma as separator, and trim allows surrounding spaces. A null
            // number throws inside the try and comes back as null.
            return String.format(Locale.US, "%,d", Long.parseLong(number.trim()));
        } catch (Exception e) {
            return number;
        }
    }

    /** true when context is an Activity that can still show a dialog. */
    static boolean isActivityVisible(Context context) {
        if (!(context instanceof Activity))
            return false;
        Activity activity = (Activity) context;
        // A finishing or destroyed activity can no longer show a dialog.
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The average colour of the image's visible, not white pixels, or 0xFFFFFF (no alpha) when it
     * has none: a blank image.
     */
    static int getAverageColor(Bitmap bitmap) {
        // Samples about a 64-pixel grid along the longer side; e.g. 1080x720 uses step 16, giving
        // 68x45 samples.
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 64);
        long r = 0, g = 0, b = 0, count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                int pixel = bitmap.getPixel(x, y);
                // Skips nearly transparent pixels (alpha < 16) and nearly white ones (every
                // channel > 240).
                if (Color.alpha(pixel) < 16 || (Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) > 240))
                    continue;
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
                count++;
            }
        }
        if (count == 0)
            return 0xFFFFFF;
        return Color.rgb((int) (r / count), (int) (g / count), (int) (b / count));
    }

    /**
     * One entry of the stored bacon list whose site has no shortcut yet, picked at random, as a
     * JSON object string; "" when there is none.
     */
    static String getBaconData(Context context) {
        try {
            // An unset preference reads as "", which JSONObject rejects; the catch then returns
            // "".
            JSONArray list = new JSONObject(SpManager.getString(context, "Key.BACON_URL_LIST_DATA")).optJSONArray("list");
            List<JSONObject> open = new ArrayList<>();
            BaconDB baconDB = new BaconDB(context);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject entry = list.optJSONObject(i);
                // isInstalled opens and closes the database once for each entry.
                if (entry != null && !baconDB.isInstalled(entry.optString("site_url")))
                    open.add(entry);
            }
            return open.isEmpty() ? "" : open.get(new Random().nextInt(open.size())).toString();
        } catch (Exception e) {
            LogPrint.d("getBaconData", "error => " + e);
            return "";
        }
    }
}

/*
 * Stateless helpers shared by the SDK's views and dialogs. Network work runs off the caller's
 * thread, through FenneraHttpService's enqueue or a plain thread. The shortcut pin is posted back
 * to the main thread, while links are opened on the caller's thread.
 */
package com.fennera.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.fennera.sdk.Url;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Utils {
    /** The browser that bacon links are opened in (and that a bacon ad needs). */
    private static final String BACON_BROWSER = "com.nhn.android.search";

    public static int convertDpToPx(Context context, int dp) {
        // Rounds to the nearest pixel; 4 dp at density 2.75 gives 11 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Reports one view of an ad; url comes without its scheme. Nothing waits for the answer. */
    public static void sendAdImpression(Context context, String url, String increaseViewKey, String target, int count) {
        Map<String, String> params = new HashMap<>();
        params.put("increaseViewKey", increaseViewKey);
        params.put("target", target);
        params.put("count", String.valueOf(count));
        // Url.DOMAIN_PROTOCOL is put before url, and the three params go into the query string.
        FenneraHttpService.get(context, Url.DOMAIN_PROTOCOL + url, params).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogPrint.d("sendAdImpression", "error => " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogPrint.d("sendAdImpression", "sent: " + response.isSuccessful());
                // The body is never read, so closing the response frees its connection.
                response.close();
            }
        });
    }

    /**
     * Opens url in a browser and returns the browser's package. A bacon link (isBacon) opens in
     * the bacon browser when it is installed.
     */
    public static String getBrowserPackageName(Context context, String url, boolean isBacon) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the link open when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String packageName = null;
        if (isBacon && isPackageInstalled(BACON_BROWSER, context)) {
            packageName = BACON_BROWSER;
        } else {
            // With no default browser set, the system resolver, package "android", is returned;
            // packageName then stays null and the intent is left open to any browser.
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null && !"android".equals(info.activityInfo.packageName))
                packageName = info.activityInfo.packageName;
        }
        // A null package leaves the intent implicit.
        intent.setPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If the chosen package has no activity for the link, the intent is sent again without
            // a package, and null is returned because no browser was picked.
            intent.setPackage(null);
            context.startActivity(intent);
            packageName = null;
        }
        return packageName;
    }

    /** Number of entries in a bacon list ({"list": [...]}); 0 for an empty or broken one. */
    public static int getBaconCount(String baconList) {
        try {
            JSONArray list = new JSONObject(baconList).optJSONArray("list");
            // A missing "list" gives 0, and text that is not JSON is caught and also gives 0.
            return list == null ? 0 : list.length();
        } catch (Exception e) {
            return 0;
        }
    }

    /** One entry of a bacon list, picked at random, as a JSON object string; "" if none. */
    public static String getRandomBacon(String baconList) {
        try {
            JSONArray list = new JSONObject(baconList).optJSONArray("list");
            if (list == null || list.length() == 0)
                return "";
            // nextInt(length) picks an index from 0 to length-1, each equally likely.
            return list.getJSONObject(new Random().nextInt(list.length())).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isConnectNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // that exception is the "not installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Pins a home-screen shortcut named title that opens link. Its icon is downloaded from
     * iconUrl first, off the main thread; without it the shortcut gets no icon.
     */
    public static void makeShortCutAndShow(final Context context, final String title, final String iconUrl, final String link) {
        // The icon download runs on a new thread because network I/O on the main thread throws
        // NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap icon = downloadBitmap(iconUrl);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        // The id comes from the link's hash, so the same link always gets the same
                        // shortcut id.
                        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, "bacon_" + link.hashCode())
                                .setShortLabel(title)
                                .setIntent(intent);
                        if (icon != null)
                            builder.setIcon(IconCompat.createWithBitmap(icon));
                        // requestPinShortcut returns false when the launcher does not support
                        // pinning; the user still has to confirm the pin.
                        boolean pinned = ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
                        LogPrint.d("makeShortCutAndShow", title + " pinned: " + pinned);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null on any failure: a bad URL, a non-HTTP connection (ClassCastException), an I/O
     * error, or data that is not an image, since decodeStream then gives null.
     */
    private static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The connection is closed even when decoding fails.
                connection.disconnect();
            }
        } catch (Exception e) {
            LogPrint.d("makeShortCutAndShow", "icon error => " + e);
            return null;
        }
    }
}

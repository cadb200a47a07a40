package com.rentanix.adlib.platform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentanix.adlib.util.AdlibLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the library knows about the ad platform: which keys have finished the initial config query,
 * the live/demo mode, and where the server is. Every address comes from AdlibConstants.CONFIG_URL:
 * the ad and image paths are taken against its origin, so that one setting moves them all.
 * Requests run on a worker thread and answer a Handler: what 1 with the result as obj, or what -1
 * with an AdlibConstants error code as arg1.
 */
public class AdPlatformRegistry {

	private static final String QUERY_PREFIX = "query_";
	private static final AdPlatformRegistry instance = new AdPlatformRegistry();
	/**
	 * A cached pool gives each request a thread, so a slow fetch does not hold up the others. Idle
	 * threads are reused.
	 */
	private static final ExecutorService worker = Executors.newCachedThreadPool();

	private volatile int mode = AdlibConstants.LIVE_MODE;

	public static AdPlatformRegistry getInstance() {
		return instance;
	}

	/** True once the config query for this key has been answered (kept in the "com.adlibr" preferences). */
	public boolean isQueryReady(Context context, String adlibKey) {
		// Only whether the key exists is checked; the stored config is not read here.
		return context.getSharedPreferences(AdlibConstants.PREFERENCE_NAME, Context.MODE_PRIVATE)
				.contains(QUERY_PREFIX + adlibKey);
	}

	public void setQueryReady(Context context, String adlibKey, JSONObject config) {
		context.getSharedPreferences(AdlibConstants.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putString(QUERY_PREFIX + adlibKey, config.toString()).apply();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** An address on the ad server: a path, or a full URL, taken against CONFIG_URL. */
	public static String resolve(String url) throws Exception {
		// A path such as "/ad/dynamic" replaces CONFIG_URL's path and keeps its scheme and host. A
		// full URL is kept as it is.
		return new URL(new URL(AdlibConstants.CONFIG_URL), url).toString();
	}

	/** Appends name=value pairs (URL-encoded) to an address. */
	public static String query(String url, Object... pairs) throws Exception {
		StringBuilder out = new StringBuilder(url);
		// pairs alternate name and value, and an odd count throws on the last name. Names are
		// appended raw; values are encoded, and null becomes "null".
		for (int i = 0; i < pairs.length; i += 2) {
			// '?' is used only for the first pair of an address that has none, so query can extend
			// its own output. query("/a", "k", 1) gives "/a?k=1"; adding "w", 2 to that gives
			// "/a?k=1&w=2".
			out.append(i == 0 && url.indexOf('?') < 0 ? '?' : '&').append(pairs[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
		}
		return out.toString();
	}

	public static void requestJson(final String url, final Handler handler) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				Message message;
				try {
					byte[] body = fetch(url, AdlibConstants.HTTP_CONNECTION_TIMEOUT,
							AdlibConstants.HTTP_READ_TIMEOUT);
					// A body that is not JSON throws JSONException, which is reported as
					// DATA_ERROR.
					message = Message.obtain(handler, 1, new JSONObject(new String(body, "UTF-8")));
				} catch (Exception e) {
					AdlibLogger.getInstance().error(getClass(), e);
					message = Message.obtain(handler, -1, errorCode(e), 0);
				}
				// Exactly one message per request is sent from the worker. The Handler's looper
				// decides which thread reads it.
				handler.sendMessage(message);
			}
		});
	}

	/** What hears the answer to requestAd, once, on the main thread. */
	public interface AdAnswer {

		void onError(int code);

		void onAdsLoaded(JSONObject data);
	}

	/**
	 * requestJson for one ad: onAdsLoaded with the ad JSON when its result is "OK", otherwise onError
	 * with the code (NO_AD when the server has none). A null listener hears nothing.
	 */
	public static void requestAd(String url, final AdAnswer listener) {
		requestJson(url, new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The request still runs; only its answer is discarded.
				if (listener == null)
					return true;
				// A reply whose result is not "OK" is reported as NO_AD.
				if (msg.what == 1 && "OK".equals(((JSONObject) msg.obj).optString("result")))
					listener.onAdsLoaded((JSONObject) msg.obj);
				else
					listener.onError(msg.what == 1 ? AdlibConstants.NO_AD : msg.arg1);
				return true;
			}
		}));
	}

	public static void loadImage(final String url, final Handler handler) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// Stays DATA_ERROR when the fetch works but the bytes are not an image, since
				// decodeByteArray then gives null.
				int code = AdlibConstants.DATA_ERROR;
				try {
					byte[] body = fetch(url, AdlibConstants.RESOURCE_CONNECTION_TIMEOUT,
							AdlibConstants.RESOURCE_READ_TIMEOUT);
					bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
				} catch (Exception e) {
					AdlibLogger.getInstance().error(getClass(), e);
					code = errorCode(e);
				}
				handler.sendMessage(bitmap != null ? Message.obtain(handler, 1, bitmap)
						: Message.obtain(handler, -1, code, 0));
			}
		});
	}

	/** Opens an ad's link (nothing for a null link) in a new task; a failure is only logged. */
	public static void openLink(Context context, String url) {
		if (url == null)
			return;
		try {
			// NEW_TASK lets a non-activity context, such as the application context, start the
			// activity.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e) {
			AdlibLogger.getInstance().error(AdPlatformRegistry.class, e);
		}
	}

	/**
	 * HTTP status failures are IOExceptions, so they map to NETWORK_ERROR.
	 */
	private static int errorCode(Exception e) {
		if (e instanceof SocketTimeoutException)
			return AdlibConstants.NETWORK_TIMEOUT_ERROR;
		if (e instanceof JSONException)
			return AdlibConstants.DATA_ERROR;
		return AdlibConstants.NETWORK_ERROR;
	}

	private static byte[] fetch(String url, int connectTimeout, int readTimeout) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			// Any status but 200 fails, including other 2xx codes.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("HTTP " + connection.getResponseCode() + " " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read gives -1 at the end of the stream. It never gives 0 for a non-empty buffer, so
			// the loop ends only there.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			// Runs on every path, including a thrown one.
			connection.disconnect();
		}
	}
}

package com.rentanix.adlib.util;

import android.util.Log;

/**
 * The library's one log: every line goes to android.util.Log under the tag "ADLIB", prefixed with the
 * calling class.
 */
public class AdlibLogger {

	private static final String TAG = "ADLIB";
	private static final AdlibLogger instance = new AdlibLogger();

	public static AdlibLogger getInstance() {
		return instance;
	}

	public void info(Class<?> from, String message) {
		Log.i(TAG, name(from) + message);
	}

	public void debug(Class<?> from, String message) {
		Log.d(TAG, name(from) + message);
	}

	public void error(Class<?> from, Throwable error) {
		// The throwable goes both into the message text and in as the stack trace.
		Log.e(TAG, name(from) + error, error);
	}

	// Anonymous classes have an empty simple name, so the binary name after the package is used.
	private static String name(Class<?> from) {
		String name = from.getName();
		// "com.example.Foo$1" gives "[Foo$1] ". A class with no package keeps its whole name,
		// because lastIndexOf gives -1.
		return "[" + name.substring(name.lastIndexOf('.') + 1) + "] ";
	}
}

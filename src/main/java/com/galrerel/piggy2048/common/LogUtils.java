/*
 * Wraps android.util.Log behind one on/off switch and the default tag "log". The one- and
 * two-argument overloads pass empty strings down to the three-argument forms. Those forms use the
 * default tag when tag is empty and put "[module] " before the message when a module is given.
 * Nothing reaches Log while the switch is off.
 */
package com.galrerel.piggy2048.common;

import android.text.TextUtils;
import android.util.Log;

@SuppressWarnings("ALL")
public class LogUtils {
    /**
     * Starts from Common.is_log when the class loads; setis_log changes it at run time, and every
     * later call in any form sees the new value.
     */
    private static boolean is_log = Common.is_log;
    private static String TAG = "log";

    public static void setis_log(boolean enabled) {
        is_log = enabled;
    }

    /**
     * Throwing here means the class can only be used through its static methods, even via
     * reflection.
     */
    private LogUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    public static void v(String msg) {
        v("", msg);
    }

    public static void i(String msg) {
        i("", msg);
    }

    public static void e(String msg) {
        e("", msg);
    }

    public static void d(String msg) {
        d("", msg);
    }

    public static void v(String module, String msg) {
        v("", module, msg);
    }

    public static void i(String module, String msg) {
        i("", module, msg);
    }

    public static void e(String module, String msg) {
        e("", module, msg);
    }

    public static void d(String module, String msg) {
        d("", module, msg);
    }

    /**
     * When module is empty msg is logged without a prefix.
     */
    public static void v(String tag, String module, String msg) {
        // Both the tag and the module are checked with TextUtils.isEmpty, so null and "" are
        // handled the same way.
        if (is_log)
            Log.v(TextUtils.isEmpty(tag) ? TAG : tag, TextUtils.isEmpty(module) ? msg : "[" + module + "] " + msg);
    }

    public static void i(String tag, String module, String msg) {
        if (is_log)
            Log.i(TextUtils.isEmpty(tag) ? TAG : tag, TextUtils.isEmpty(module) ? msg : "[" + module + "] " + msg);
    }

    public static void e(String tag, String module, String msg) {
        if (is_log)
            Log.e(TextUtils.isEmpty(tag) ? TAG : tag, TextUtils.isEmpty(module) ? msg : "[" + module + "] " + msg);
    }

    public static void d(String tag, String module, String msg) {
        if (is_log)
            Log.d(TextUtils.isEmpty(tag) ? TAG : tag, TextUtils.isEmpty(module) ? msg : "[" + module + "] " + msg);
    }

    /**
     * Unlike the other methods, this one always uses the default tag and always brackets the
     * module, even when it is empty. The priority goes straight to Log.println, and no space
     * separates "]" from msg.
     */
    public static void log(int priority, String module, String msg) {

        if (is_log) {
            Log.println(priority, TAG, "[" + module + "]" + msg);
        }
    }
}

/*
 * Static helpers and shared flags. The helpers are an installed-package check through
 * PackageManager, root detection that runs su, a check for BlueStacks data folders on external
 * storage, and a toast helper for errors. The debug and error flags are plain mutable statics read
 * and written from anywhere. createFiles and checkRootingFiles can be chained to test the
 * RootFilesPath list, while checkroot starts a process and blocks until it exits.
 */
package com.galrerel.piggy2048.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrerel.piggy2048.R;

import java.io.DataOutputStream;
import java.io.File;

public class Common {

    ///// Debug
    public static boolean is_debug;
    public static boolean is_log;

    public static String VERSION_CODE;


    public static final String DOMAIN_REAL = "https://kr.api.example";
    public static final String DOMAIN_DEV = "https://dev.api.example:444";

    /**
     * Evaluated once at class load, so it holds the external storage path as it was at that
     * moment.
     */
    public static final String ROOT_PATH = ""
            + Environment.getExternalStorageDirectory();

    // 각종 루팅파일 위치
    public static final String ROOTING_PATH_1 = "/system/bin/su";
    public static final String ROOTING_PATH_2 = "/system/xbin/su";
    public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    /**
     * Paths that can be passed to createFiles and then tested with checkRootingFiles.
     */
    public static String[] RootFilesPath = { ROOTING_PATH_1,
            ROOTING_PATH_2, ROOTING_PATH_3,
            ROOTING_PATH_4 };

    public static final String appkey = "YOUR_APP_KEY";
    public static final String sdk_ver = "1";


    public static boolean timer_error = false; // 타이머가 제대로 돌았는가
    public static boolean calling_api = false; //에러 로그전송


    /**
     * Returns false for an empty package name or when PackageManager throws NameNotFoundException,
     * and true otherwise; GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled with
     * their data kept.
     */
    public static boolean check_unsupportfile(Context context, String packageName, String appName) {
        if(TextUtils.isEmpty(packageName))
        {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;

        }
    }

    /**
     * Starts su, writes exit to its input and waits for it; only exit code 0 counts as rooted. Any
     * exception, such as su being absent, returns false. The finally block still closes the stream
     * and destroys the process, even on that early return. waitFor blocks the calling thread.
     */
    public static boolean checkroot() {
        Process p = null;
        DataOutputStream os = null;
        boolean rooted = false;
        try {
            p = Runtime.getRuntime().exec("su");

            os = new DataOutputStream(p.getOutputStream());

            os.writeBytes("exit\n");
            os.flush();
            int exitCode = p.waitFor();
            rooted = exitCode == 0;
        } catch (Exception e) {
            LogUtils.d("*** DEBUG ***",
                    "Unexpected error - Here is what I know: " + e.getMessage());
            return false;
        } finally {
            try {
                if (os != null)
                    os.close();
                if (p != null)
                    p.destroy();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return rooted;
    }

    /**
     * Skips null entries and stops at the first path that exists as a regular file, so a directory
     * at a listed path does not count; an empty array gives false.
     */
    private static boolean checkRootingFiles(File... files) {

        boolean rooting = false;

        for (File f : files) {
            if (f == null) {
                continue;
            }

            if (f.exists() && f.isFile()) {
                rooting = true;
                break;
            }
        }

        return rooting;
    }

    /**
     * Only existence is checked, so a file or a directory at any of the four paths makes this
     * true.
     */
    public static boolean isBluestacks() {

        String bluestacks1 = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/com.bluestacks.gamepophome";
        String bluestacks2 = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/com.bluestacks.home";
        String bluestacks3 = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/com.bluestacks.settings";
        String bluestacks4 = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/com.bluestacks.appsettings";

        File file1 = new File(bluestacks1);
        File file2 = new File(bluestacks2);
        File file3 = new File(bluestacks3);
        File file4 = new File(bluestacks4);
        return (file1.exists() || file2.exists() || file3.exists() || file4.exists());
    }


    /**
     * Builds one File per path in the same order; constructing a File does not touch the disk, so
     * missing paths are fine.
     */
    private static File[] createFiles(String... path) {
        File[] result = new File[path.length];
        for (int i = 0; i < path.length; i++) {
            result[i] = new File(path[i]);
        }
        return result;
    }

    /**
     * id 0 shows the generic restart message, -1 shows nothing, and any other value is used as a
     * string resource id. Failures such as a bad id or a call from a thread without a Looper are
     * caught and printed.
     */
    public static void getError2DB(Context context, Exception e1, int id) {
        try {
            if (id != 0 && id != -1) {
                Toast.makeText(context, id, Toast.LENGTH_LONG).show();
            } else if (id != -1) {
                Toast.makeText(context, R.string.error_happend_please_restart_app,
                        Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Ties the game to a companion app known by two package names. It copies that app's session data
 * from a content provider into Config and checks whether either package is installed. When neither
 * is, it lets the user pick a store entry from the local DB_dp_list table and shows an install
 * prompt. It also sends PC_score requests and reports the outcome through listeners and the static
 * connection_state_error flag. A device id is built from the Android ID, the telephony id, a
 * stored "im" value or the Wi-Fi MAC address.
 */
package com.galrerel.piggy2048.dao;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galrerel.piggy2048.R;
import com.galrerel.piggy2048.api.abstra.BaseAPI;
import com.galrerel.piggy2048.apis.PC_score;
import com.galrerel.piggy2048.bean.AppInfo;
import com.galrerel.piggy2048.common.Common;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.common.LogUtils;
import com.galrerel.piggy2048.db.DB_dp_list;
import com.galrerel.piggy2048.utils.AES256Cipher;
import com.galrerel.piggy2048.utils.Utils_Alert;
import com.galrerel.piggy2048.view.AutofitTextView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Piggy_manager {
    private static final String TAG = Piggy_manager.class.getSimpleName();

    /**
     * Static and shared by all callers. checkScore_info overwrites it after each reply: true when
     * that reply's api.status was false, false otherwise.
     */
    public static boolean connection_state_error = false;

    /**
     * Sends a PC_score request in mode 1 that carries only the device id, with every other field
     * null. Once the reply arrives, the PC_score object is handed to the listener.
     */
    public static void checkScore_info(final Context context, final GetScoreListener getScoreListener) {
        final PC_score pc_score = new PC_score(context, getIMEI(context), null, null, null, null, null, 1);
        pc_score.request(context, new BaseAPI.NetworkCallbackListener() {
            @Override
            public void onResult() {
                if (pc_score.api.status) {
                    connection_state_error = false;
                } else {
                    connection_state_error = true;
                }
                // The listener is called in both branches, so it has to check pc_score.api.status
                // or connection_state_error itself.
                getScoreListener.getResult(pc_score);
            }
        });
    }
    /**
     * Returns -1 when neither provider URI gives a cursor. Returns 0 when the cursor has no rows,
     * after clearing the four stored keys. Returns 1 after copying the first row into Config.
     */
    public int getPiggy_info(Context context) {
        // type is empty, so the first URI is the "one.info" authority and the fallback is the
        // plain "info" authority.
        final String type = "";
        Uri mUri = Uri.parse("content://com.galrerel.donpush." + type + "one.info/donpush_db");
        ContentResolver cResolver = context.getContentResolver();
        Cursor cursor = cResolver.query(mUri, null, null, null, null);
        if (cursor == null) {
            LogUtils.v("data", TAG, " query null");
            mUri = Uri.parse("content://com.galrerel.donpush." + type + "info/donpush_db");
            cResolver = context.getContentResolver();
            cursor = cResolver.query(mUri, null, null, null, null);
            if (cursor == null) {
                LogUtils.v("data", TAG, " query null");
                return -1;
            }
        }
        if (cursor != null && cursor.moveToFirst()) {
            // Columns are read by position: 0 is the email session, 1 the session, 2 the email.
            // Only the first row is used.
            String email_ses = cursor.getString(0),
                    ses = cursor.getString(1),
                    email = cursor.getString(2);

            Config.put(context, "donpush_session", ses);
            Config.put(context, "donpush_email_ses", email_ses);
            Config.put(context, "donpush_email", email);

            // session values are not written to the log
            LogUtils.v("data", TAG, "email:" + email);
            LogUtils.v("data", TAG, "ses:" + (TextUtils.isEmpty(ses) ? "" : "***"));
            LogUtils.v("data", TAG, "email_ses:" + (TextUtils.isEmpty(email_ses) ? "" : "***"));


            cursor.close();

            return 1;
        } else {
            // Clears "donpush_money" as well, a key that the success branch does not write.
            Config.remove(context, "donpush_session");
            Config.remove(context, "donpush_email_ses");
            Config.remove(context, "donpush_email");
            Config.remove(context, "donpush_money");
            cursor.close();
            return 0;
        }
    }
    /**
     * An empty score or highScore falls back to the stored "score_str" or "high_score_temp_str" values;
     * rk is sent encrypted, or as "" when it is not stored or encryption throws.
     */
    public static void uploadMyScore(Context context, String score, String highScore, String nickName, String countryCode, final UpdateRankingListener updateRankingListener) {
        String im = Config.getString(context, "im", "");
        String rk = "";
        try {
            // rk is read from Config twice, once to test it for emptiness and once as the
            // plaintext to encrypt.
            rk = (TextUtils.isEmpty(Config.getString(context, "rk", "")) == false) ? AES256Cipher.AES_Encode("AES_KEY_PLACEHOLDER", Config.getString(context, "rk", "")) : "";
        } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }

        score = TextUtils.isEmpty(score) ? Config.getString(context, "score_str", "") : score;
        highScore = TextUtils.isEmpty(highScore) ? Config.getString(context, "high_score_temp_str", "") : highScore;


        // Passes the encrypted rk, the scores, the nickname, the country code and mode 0.
        // checkScore_info and start instead pass nulls and mode 1.
        final PC_score pc_score = new PC_score(context, im, rk, score, highScore, nickName, countryCode, 0);
        pc_score.request(context, new BaseAPI.NetworkCallbackListener() {
            @Override
            public void onResult() {
                if (pc_score.api.status) {
                    // Rankings arrive as (mr, wb), which the listener receives as my_rank and
                    // world_best.
                    updateRankingListener.UpdataRandking(pc_score.mr, pc_score.wb);
                } else {
                    // Called whenever the upload reply's api.status is false; no ranking values
                    // are passed on.
                    updateRankingListener.updateFailed();
                }
            }
        });
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getUDID(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        TelephonyManager m_telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return m_telephonyManager.getDeviceId();
    }

    /**
     * Checks sources in this order: getUDID, then the stored "im" decoded with BaseAPI.Decode256,
     * then the Wi-Fi MAC unless it is empty or "0". When all of them fail the result is "" and
     * never null. For example, a null UDID, no stored "im" and a MAC of "0" give "".
     */
    public static String getIMEI(Context context) {
        String udid = getUDID(context);
        if (TextUtils.isEmpty(udid)) {
            udid = "";
            String im = Config.getString(context, "im", "");

            if (!TextUtils.isEmpty(im)) {
                udid = BaseAPI.Decode256(im);
                return udid;
            }
            String mac = getMac(context);
            if (TextUtils.isEmpty(mac) == false && !mac.equalsIgnoreCase("0")) {
                udid = mac;
                return udid;
            }
        }
        return udid;
    }

    @SuppressLint("HardwareIds")
    public static String getMac(Context context) {
        // Returns whatever WifiInfo reports; getIMEI treats an empty value or "0" as no value.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        return wi.getMacAddress();
    }

    /**
     * Tries the first package and falls back to the second only if launching the first throws. A
     * failure on the second is just printed.
     */
    public void startApp(Context context) {
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.galrerel.donpushg"));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.galrerel.donpush.one"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * With a companion package installed, either launches it or runs actionListener. Otherwise it
     * offers the stored store entries. When the table is empty, it first sends a mode 1 PC_score
     * request and rereads the table in the callback.
     */
    public void start(final Context context, final boolean startApp, final ActionListener actionListener) {
        if (is_installed(context)) {
            if (startApp) {
                startApp(context);
            } else if (actionListener != null) {
                actionListener.action();
            }
        } else {
            DB_dp_list db_dp_list = new DB_dp_list(context);
            db_dp_list.openDB();
            final ArrayList<AppInfo> arrayList = db_dp_list.getData();
            db_dp_list.closeDB();

            LogUtils.v("data", TAG, "arrayList size:" + arrayList.size());
            if (arrayList.size() < 1) {
                final PC_score pc_score = new PC_score(context, getIMEI(context), null, null, null, null, null, 1);
                pc_score.request(context, new BaseAPI.NetworkCallbackListener() {
                    @Override
                    public void onResult() {
                        DB_dp_list db_dp_list = new DB_dp_list(context);
                        db_dp_list.openDB();
                        final ArrayList<AppInfo> nowList = db_dp_list.getData();
                        db_dp_list.closeDB();
                        // After the reply, shows the chooser if rows are present now, or an alert
                        // with R.string.call_api_failed if the table is still empty.
                        if (nowList.size() > 0) {
                            showSelectable_Dialog(context, nowList, startApp, actionListener);
                        } else {
                            Utils_Alert.showAlertDialog(context, android.R.string.dialog_alert_title, R.string.call_api_failed, true, android.R.string.ok, null, 0, null, null);
                        }
                    }
                });
            } else {
                showSelectable_Dialog(context, arrayList, startApp, actionListener);
            }
        }
    }

    private void showSelectable_Dialog(Context context, ArrayList<AppInfo> selectIcon_arrayList, boolean startApp, ActionListener actionListener) {
        final AppInfo info;

        // count_donpush_app keeps every row when a companion package is installed and drops every
        // row when none is. Because start only gets here when none is installed, this list is
        // normally empty and the else branch runs.
        final ArrayList<AppInfo> arrayList = count_donpush_app(context);
        LogUtils.v("data", TAG, "showSelectable_Dialog arrayList size:" + arrayList.size());
        if (arrayList.size() == 1) {
            info = arrayList.get(0);
            doAction(context, info, startApp, actionListener);
        } else if (arrayList.size() > 1) {
            String[] app_name = new String[arrayList.size()];
            AlertDialog.Builder dialog = Utils_Alert.getDialogBuilder(context, R.string.share_title, 0, false, 0, null,0,null);
            for (int i = 0; i < arrayList.size(); i++) {
                app_name[i] = arrayList.get(i).nm;
            }
            // -1 means no item starts out checked; tapping a name acts on that entry at once.
            dialog.setSingleChoiceItems(app_name, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doAction(context, arrayList.get(which), startApp, actionListener);
                    // The chooser closes after doAction, which may already have opened the install
                    // dialog.
                    dialog.cancel();
                }
            });
            dialog.show();
        } else {
            DB_dp_list db_dp_list = new DB_dp_list(context);
            db_dp_list.openDB();
            final ArrayList<AppInfo> storedList = db_dp_list.getData();
            db_dp_list.closeDB();

            AlertDialog.Builder dialog = Utils_Alert.getDialogBuilder(context, R.string.share_title, 0, false, 0, null,0,null);

            // One stored row is acted on directly and several open the chooser. With no rows,
            // neither branch runs, and the builder created above is never shown.
            if (storedList.size() == 1) {
                info = storedList.get(0);
                doAction(context, info, startApp, actionListener);
            } else if (storedList.size() > 1) {
                String[] app_name = new String[storedList.size()];

                for (int i = 0; i < storedList.size(); i++) {
                    app_name[i] = storedList.get(i).nm;
                }
                dialog.setSingleChoiceItems(app_name, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doAction(context, storedList.get(which), startApp, actionListener);
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Saves the chosen entry's store link and name first, so the confirm button below reads this
     * entry's "donpush_store" from Config.
     */
    public void doAction(Context context, AppInfo info, boolean startApp, ActionListener actionListener) {
        saveAppInfo(context, info);
        if (is_installed(context)) {
            if (startApp) {
                startApp(context);
            } else if (actionListener != null) {
                actionListener.action();
            }
        } else {
            // Any exception while building or showing the install dialog shows a login_failed
            // toast and is recorded through Common.getError2DB with code -1.
            try {
                final Dialog connect = new Dialog(context, R.style.mydialog);
                final View view = View.inflate(context, R.layout.hard_accele, null);
                final AutofitTextView message = view.findViewById(R.id.message);
                message.setTypeface(Typeface.createFromAsset(context.getAssets(), "BPreplayBold.otf"));
                message.setText(R.string.install_donpush);
                view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connect.cancel();
                        // The prompt is cancelled before the store link is opened. A failure to
                        // open the link is only printed.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(Config.getString(context, "donpush_store", "")));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connect.cancel();
                    }
                });
                connect.setContentView(view);
                connect.show();
            } catch (Exception e) {
                Toast.makeText(context, R.string.login_failed, Toast.LENGTH_LONG).show();
                Common.getError2DB(context, e, -1);
            }
        }
    }

    private void saveAppInfo(Context context, AppInfo info) {
        Config.put(context, "donpush_store", info.store);
        Config.put(context, "donpush_appname", info.nm);
    }

    /**
     * Compares every installed package name, ignoring case, against the two companion names.
     * Passing 0 to getInstalledPackages asks for no extra package details.
     */
    private boolean is_installed(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        for (final PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equalsIgnoreCase("com.galrerel.donpush.one")) {
                return true;
            }
            if (packageInfo.packageName.equalsIgnoreCase("com.galrerel.donpushg")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the table, runs a single row-exists check and closes the table again before returning.
     */
    private boolean isExist_dp_list(Context context) {
        DB_dp_list db_dp_list = new DB_dp_list(context);
        db_dp_list.openDB();
        boolean exists = db_dp_list.isExistRows();
        db_dp_list.closeDB();

        return exists;
    }

    /**
     * A connection on either mobile or Wi-Fi counts. A null ConnectivityManager leaves both infos
     * null and gives false.
     */
    private boolean isNetavaliable(Context context) {
        NetworkInfo mobNetInfo = null;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifiNetworkInfo = null;
        if (mConnectivityManager != null) {
            mWifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mobNetInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }

        if (mobNetInfo != null && mobNetInfo.isConnected())
            return true;
        return mWifiNetworkInfo != null && mWifiNetworkInfo.isConnected();

    }

    /**
     * is_installed does not look at the current entry, so the result has all or nothing: every
     * stored row when a companion package is installed, an empty list when none is.
     */
    private ArrayList<AppInfo> count_donpush_app(Context context) {
        DB_dp_list db_dp_list = new DB_dp_list(context);
        db_dp_list.openDB();
        final ArrayList<AppInfo> arrayList = db_dp_list.getData();
        db_dp_list.closeDB();

        // removal goes through the iterator so the list can shrink while being walked
        Iterator<AppInfo> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            if (!is_installed(context))
                iterator.remove();
        }
        return arrayList;
    }

    /**
     * Runs in place of launching the companion app when start or doAction is called with startApp
     * false.
     */
    public interface ActionListener {
        void action();
    }

    /**
     * Receives the PC_score object from checkScore_info whether or not the request succeeded.
     */
    public interface GetScoreListener {
        void getResult(PC_score pc_score);
    }

    public interface UpdateRankingListener {
        void UpdataRandking(String my_rank, String world_best);

        /**
         * Called when the upload reply's api.status is false.
         */
        void updateFailed();
    }
}

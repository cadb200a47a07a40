/*
 * Stand-in, not the real thing: the store app's install-referrer service (the bound service that
 * MainActivity finds by the action com.onestore.android.external.BIND_GET_INSTALL_REFERRER_SERVICE in
 * the store's package; the store is another app and is not served). Its binder answers
 * IGetInstallReferrerService.getInstallReferrer(packageName) from the public fields below, which a run
 * sets; a run installs the store package and registers this service for the bind itself (with Robolectric).
 */
package standin;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.onestore.android.external.installreferrer.IGetInstallReferrerService;

public class InstallReferrerServiceStandIn extends Service {

    /** The answer: result_code (0 success, -1 DB access failed, -2 no referrer, -4 bad package name). */
    public static int resultCode = 0;
    public static String installReferrer = "utm_source=standin&utm_campaign=install";
    public static String onestorePid = "standin-pid";
    public static long referrerClickSeconds = 1_700_000_000L;
    public static long installBeginSeconds = 1_700_000_060L;

    private final IGetInstallReferrerService.Stub binder = new IGetInstallReferrerService.Stub() {
        @Override
        public Bundle getInstallReferrer(String packageName) {
            Bundle answer = new Bundle();
            answer.putInt("result_code", resultCode);
            if (resultCode == 0) {
                answer.putString("install_referrer", installReferrer);
                answer.putString("onestore_pid", onestorePid);
                answer.putLong("referrer_click_timestamp_seconds", referrerClickSeconds);
                answer.putLong("install_begin_timestamp_seconds", installBeginSeconds);
            } else {
                answer.putString("description", "result " + resultCode + " for " + packageName);
            }
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

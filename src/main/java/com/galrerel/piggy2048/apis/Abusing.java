/*
 * Asks the server for a list of app packages, collects them into package_list, and reports whether
 * any of four app-data directories exist on external storage. The constructor reads the stored
 * email and session from Config once. request() builds a GET URL from getReqURL() plus a
 * time-based token, the device model and an optional em flag, then hands an anonymous
 * BaseJsonApiAbstract to the network layer. The response handler fills the shared api object and,
 * on success, appends one AppInfo per list entry. The caller's callback fires after both success
 * and error, so callers read api and package_list at that point.
 */
package com.galrerel.piggy2048.apis;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.galrerel.piggy2048.api.abstra.API;
import com.galrerel.piggy2048.api.abstra.AppInfo;
import com.galrerel.piggy2048.api.abstra.BaseAPI;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.common.LogUtils;
import com.starstudio.frame.net.extend.imp.OnCallBackListener;
import com.starstudio.frame.net.model.HttpMethod;
import com.starstudio.frame.net.request.GetRequest;
import com.starstudio.frame.net.request.base.RequestAbstract;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Abusing extends BaseAPI {

    private static final String TAG = Abusing.class.getSimpleName();
    private Context mContext;

    /**
     * Public so callers can read the outcome once the callback has fired; only setResponseData
     * writes it.
     */
    public API api = new API();
    /**
     * Both credentials are read once in the constructor, so later changes in Config are not seen
     * by this instance.
     */
    private String email = "";
    private String dp_ses = "";
    /**
     * Filled only from a successful response, and appended to rather than replaced on each call.
     */
    public List<AppInfo> package_list = new ArrayList<AppInfo>();

    public Abusing(Context context) {
        email = Config.getString(context, "donpush_email_ses", "");
        dp_ses = Config.getString(context, "donpush_session", "");

        this.mContext = context;

        LogUtils.d("parse", TAG, "email : " + email);
        // Only whether the session is empty is logged; a non-empty value is shown as asterisks.
        LogUtils.d("parse", TAG, "dp_ses : " + (TextUtils.isEmpty(dp_ses) ? "" : "****"));
        LogUtils.d("parse", TAG, "URL : " + getReqURL());
    }


    @Override
    public JSONObject getRequestJson() {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("email", email);
            jsonobj.put("dp_ses", dp_ses);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

    @Override
    public String getURL() {
        // The URL already carries a ver query parameter, so further parameters are joined with an
        // ampersand.
        return Config.getString(mContext, "server_url", "") + "/api/game/abapp?ver=" + Config.getString(mContext, "apk_version_code", "");
    }

    /**
     * Returns true as soon as any one of the four listed directories exists under the external
     * storage root.
     */
    private boolean isBluestacks(){
        String bluestacks_name    = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.bluestacks.gamepophome";
        String bluestacks_name2   = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.bluestacks.home";
        String bluestacks_name3   = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.bluestacks.settings";
        String bluestacks_appset  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.bluestacks.appsettings";

        File gamepopHomeDir = new File(bluestacks_name);
        File homeDir = new File(bluestacks_name2);
        File settingsDir = new File(bluestacks_name3);
        File appSettingsDir = new File(bluestacks_appset);

        return (gamepopHomeDir.exists() || homeDir.exists() || settingsDir.exists() || appSettingsDir.exists());
    }


    @Override
    public void request(Context context, final NetworkCallbackListener callback) {
        // The token input is the current time in whole seconds plus a caret and a fixed suffix;
        // for example 1700000000123 ms gives 1700000000 before the suffix.
        String postProcValue = (System.currentTimeMillis()/1000) + "^SALT_PLACEHOLDER";
        String em = "";
        // em stays empty unless a directory is found, so the flag is sent only as em=1 and never
        // as em=0.
        if(isBluestacks()) em = "&em=1";
        // The URL is fixed here, before the request object exists, and the anonymous class returns
        // it unchanged from getRequestUrl.
        final String url = getReqURL() + "&mm=" + URLEncoder.encode(Encode256(postProcValue)) + "&device=android&model=" + URLEncoder.encode(Build.MODEL) + em;

        // postRequest is the framework entry point; the HTTP method itself comes from
        // getCustomRequestType.
        new BaseJsonApiAbstract<BaseJsonApiAbstract, GetRequest>(context) {
            @Override
            public HttpMethod getCustomRequestType() {
                return HttpMethod.GET;
            }

            @Override
            public String getRequestUrl() {
                return url;
            }

            @Override
            public GetRequest getParams(GetRequest request) {
                // The base getParams returns the request unchanged, so these two values are the
                // only parameters added here.
                final GetRequest params = super.getParams(request);
                params.params("email", email);
                params.params("dp_ses", dp_ses);
                return params;
            }

            @Override
            public void setResponseData(Context context, JSONObject responseObject) {
                try {
                    LogUtils.v("parse", TAG, "" + responseObject.toString(4));
                    // The three values are copied before the success check, so a failed response
                    // still exposes its code and message; a missing key throws and leaves the
                    // later fields at their old values.
                    api.status = responseObject.getBoolean("status");
                    api.errorCode = responseObject.getInt("error");
                    api.error_msg = responseObject.getString("msg");


                    if (responseObject.getBoolean("status")) {
                        api.status = responseObject.getBoolean("status");
                        api.error_msg = responseObject.getString("msg");
                        api.errorCode = responseObject.getInt("error");


                        // A missing abapp-list key throws into the catch below and leaves
                        // package_list unchanged.
                        JSONArray abappList = responseObject.getJSONArray("abapp-list");

                        // If an entry lacks pn or nm, the loop stops there and the entries added
                        // before it are kept.
                        for (int i = 0; i < abappList.length(); i++) {
                            AppInfo appInfo = new AppInfo();
                            JSONObject jsonObject = abappList.getJSONObject(i);
                            appInfo.pk = jsonObject.getString("pn");
                            appInfo.name = jsonObject.getString("nm");

                            package_list.add(appInfo);
                        }

                    }
                } catch (Exception e) {
                    // Parse failures are only printed; the callback below still runs.
                    e.printStackTrace();
                }
            }

            @Override
            public void setResponseData(Context context, String result) {

            }
        }.postRequest(context, new OnCallBackListener<BaseJsonApiAbstract>() {
            @Override
            public void showloadingUI(RequestAbstract<String, ? extends RequestAbstract> loadingRequest) {
            }

            @Override
            public void cancleloadingUI() {
            }

            @Override
            public void onResponse() {
                // onResult takes no argument on either path, so callers must check api.status to
                // tell success from failure.
                if (callback != null) callback.onResult();
            }

            @Override
            public void onErrorResponse() {
                if (callback != null) callback.onResult();
            }
        });
    }

    @Override
    public void doinError(Context context, String url, String code, String message) {
        LogUtils.e("parse", TAG, code + ":" + message);
    }
}

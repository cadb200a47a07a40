/*
 * Builds one error-report request and sends it. The constructor snapshots the stored email and
 * session from Config. getURL joins the saved server base, a fixed path and the saved version
 * code. request takes the URL from getReqURL, appends a time-based Encode256 value, a device tag,
 * the model and an optional em flag, then posts through an anonymous BaseJsonApiAbstract whose
 * getParams adds the same three fields as getRequestJson. The reply is copied into the shared api
 * object. The caller's callback runs after success and after failure alike.
 */
package com.galrerel.piggy2048.apis;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.galrerel.piggy2048.api.abstra.API;
import com.galrerel.piggy2048.api.abstra.BaseAPI;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.common.Constants;
import com.galrerel.piggy2048.common.LogUtils;
import com.starstudio.frame.net.extend.imp.OnCallBackListener;
import com.starstudio.frame.net.model.HttpMethod;
import com.starstudio.frame.net.request.PostRequest;
import com.starstudio.frame.net.request.base.RequestAbstract;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an error text to the server as a POST, with session fields and the text in the form body
 * and device details in the query string.
 */
public class SetError extends BaseAPI{
    private static final String TAG = SetError.class.getSimpleName();
    private Context mContext;

    /**
     * Filled from each parsed reply; if parsing stops at a missing key, fields read before it keep
     * their new values and the rest keep their earlier ones.
     */
    public API api = new API();

    /**
     * request parameter
     */
    private String email = "";//donpush_email_ses
    /**
     * Both session values fall back to an empty string when the key is missing or stored empty,
     * because Config.getString returns the default in either case.
     */
    private String dp_ses = "";//donpush_session

    /**
     * Sent as the body field; with a null here JSONObject.put removes the body key from
     * getRequestJson.
     */
    private String error;

    public SetError(Context context, String error) {
        this.email = Config.getString(context, Constants.KEY_str_donpush_email_ses, "");
        this.dp_ses = Config.getString(context, Constants.key_str_donpush_session, "");
        this.error = error;
        this.mContext = context;

        LogUtils.d(Constants.TAG_API,TAG, "email : " + email);
        // Only whether a session exists is logged, never the value itself.
        LogUtils.d(Constants.TAG_API,TAG, "dp_ses : " + (dp_ses.isEmpty() ? "empty" : "set"));
        LogUtils.d(Constants.TAG_API,TAG, "error : " + error);
        LogUtils.d(Constants.TAG_API, TAG, "URL : " + getReqURL());
    }

    @Override
    public JSONObject getRequestJson() {

        // Carries the same three fields that getParams adds to the POST form.
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("dp_ses", dp_ses);
            json.put("body", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getURL() {
        // With base B and saved version 15 this gives B/api/log/error?ver=15; an unset base yields
        // a path with no host, and an unset version leaves ?ver= empty.
        return Config.getString(mContext, Constants.KEY_API_SERVER_URL, "")
                + "/api/log/error"
                + "?ver=" + Config.getString(mContext, Constants.KEY_str_APK_VERSION_CODE, "");
    }

    /**
     * Same test as Common.isBluestacks: true when any of four BlueStacks data folders exists under
     * external storage, whether as a file or a directory.
     */
    private boolean isBluestacks() {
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

    @Override
    public void request(final Context context, final NetworkCallbackListener callback) {
        // Whole seconds, so a reading of 12345678 ms becomes 12345 and every request within the
        // same second gets the same value.
        long currentTime = (System.currentTimeMillis() /1000);
        // The seconds value and a fixed suffix are joined with ^ before Encode256, so the input
        // changes each second.
        String encodeThis = currentTime + "^SALT_PLACEHOLDER";

        // Stays empty unless the BlueStacks check succeeds, so em=1 is sent only then and is
        // otherwise left out entirely.
        String blue = "";
        if(isBluestacks()){
            blue = "&em=1";
        }

        // The & separators assume that getReqURL's result already carries a query, as getURL's
        // ?ver= does; the one-argument URLEncoder.encode uses the platform default charset.
        final String url = getReqURL()
                + "&mm=" + URLEncoder.encode(Encode256(encodeThis))
                + "&device=android"
                + "&model=" + URLEncoder.encode(Build.MODEL)
                + blue;
        // url is final so the anonymous request returns exactly this string, with the timestamp
        // taken before sending.
        new BaseJsonApiAbstract<BaseJsonApiAbstract,PostRequest>(context) {
            @Override
            public String getRequestUrl() {
                return url;
            }

            @Override
            public void setResponseData(Context context, String json) {
            }

            @Override
            public void setResponseData(Context context, JSONObject json) {
                // Each getter throws on a missing or mistyped key, and the catch ends parsing at
                // that point.
                try {
                    LogUtils.v(Constants.TAG_API, TAG, "" + json.toString(4));

                    api.status = json.getBoolean("status");
                    api.errorCode = json.getInt("error");
                    api.error_msg = json.getString("msg");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public HttpMethod getCustomRequestType() {
                return HttpMethod.POST;
            }

            @Override
            public PostRequest getParams(PostRequest request) {
                // Starts from whatever the base class adds, then appends email, dp_ses and body as
                // form fields.
                final PostRequest params = super.getParams(request);
                params.params("email", email);
                params.params("dp_ses", dp_ses);
                params.params("body", error);
                return params;
            }

        }.postRequest(context, new OnCallBackListener<BaseJsonApiAbstract>() {
            @Override
            public void onResponse() {
                // A null callback is allowed, so the call then simply fires and forgets.
                if (callback != null)
                    callback.onResult();
            }

            @Override
            public void onErrorResponse() {
                // Failure notifies the caller exactly as success does, so only api tells the
                // outcome.
                if (callback != null)
                    callback.onResult();
            }

            @Override
            public void showloadingUI(RequestAbstract<String, ? extends RequestAbstract> request) {}
            @Override
            public void cancleloadingUI() {}
        });
    }

    @Override
    public void doinError(Context context, String url, String errorcode, String msg) {
        // Only logs the code and message; nothing here retries or notifies the callback.
        LogUtils.e(Constants.TAG_API, TAG, errorcode + ":" + msg);
    }
}

/*
 * Posts the stored email and session to the pc endpoint, and when the server reports success it
 * reads rw, shows a toast for a non-zero numeric rw, and stores nx_s in Config if present. The
 * response status, code and message go into api, and rw stays public so callers can read it after
 * the callback. request() does not set Common.calling_api, but both callbacks clear it before
 * notifying the caller.
 */
package com.galrerel.piggy2048.apis;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrerel.piggy2048.api.abstra.API;
import com.galrerel.piggy2048.api.abstra.BaseAPI;
import com.galrerel.piggy2048.common.Common;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.common.LogUtils;
import com.starstudio.frame.net.extend.imp.OnCallBackListener;
import com.starstudio.frame.net.model.HttpMethod;
import com.starstudio.frame.net.request.PostRequest;
import com.starstudio.frame.net.request.base.RequestAbstract;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PC_post extends BaseAPI {

    private static final String TAG = PC_post.class.getSimpleName();
    private Context mContext;

    public API api = new API();
    private String email = "";
    private String dp_ses = "";
    /**
     * Stays empty until a successful response supplies it; it holds the server's text, not a
     * parsed number.
     */
    public String rw = "";

    public PC_post(Context context) {
        email = Config.getString(context, "donpush_email_ses", "");
        try {
            email = URLEncoder.encode(email ,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        dp_ses = Config.getString(context, "donpush_session", "");

        this.mContext = context;

        LogUtils.d("parse", "URL : " + getReqURL());
        LogUtils.d("parse", TAG, "dp_ses:" + (TextUtils.isEmpty(dp_ses) ? "" : "****"));
        LogUtils.d("parse", TAG, "email:" + email);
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
        return Config.getString(mContext, "server_url", "") + "/api/ext/pc?";
    }

    @Override
    public void request(Context context, final NetworkCallbackListener callback) {
        new BaseJsonApiAbstract<BaseJsonApiAbstract, PostRequest>(context) {
            @Override
            public HttpMethod getCustomRequestType() {
                return HttpMethod.POST;
            }

            @Override
            public String getRequestUrl() {
                // getURL ends with a question mark, so the parameter string from getReqParams
                // follows it directly.
                return getReqURL() + getReqParams();
            }

            @Override
            public void setResponseData(Context context, JSONObject responseObject) {
                try {
                    LogUtils.v("parse", TAG, "" + responseObject.toString(4));
                    // These are copied before the success check; a missing key throws into the
                    // outer catch and skips the rest.
                    api.status = responseObject.getBoolean("status");
                    api.errorCode = responseObject.getInt("error");
                    api.error_msg = responseObject.getString("msg");

                    if (api.status) {
                        // A successful response must contain rw; without it getString throws and
                        // nx_s is not stored.
                        rw = responseObject.getString("rw");

                        try {
                            // The toast shows only for a numeric, non-zero rw: "0" or an empty
                            // value shows nothing, and "abc" throws into the inner catch so nx_s
                            // is still handled; "15" is formatted into the earn_money string.
                            if (!TextUtils.isEmpty(rw) && Integer.parseInt(rw) != 0) {
                                Toast.makeText(mContext, String.format(mContext.getResources().getString(com.galrerel.piggy2048.R.string.earn_money), rw), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // nx_s is optional; when present it must convert to an int, or getInt
                        // throws into the outer catch.
                        if(responseObject.has("nx_s"))
                            Config.put(mContext, "nx_s", responseObject.getInt("nx_s"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void setResponseData(Context context, String result) {

            }

            @Override
            public PostRequest getParams(PostRequest request) {
                // The base getParams returns the request unchanged, so only email and session are
                // added.
                final PostRequest params = super.getParams(request);
                params.params("email", email);
                params.params("dp_ses", dp_ses);
                return params;
            }
        }.postRequest(context, new OnCallBackListener<BaseJsonApiAbstract>() {
            @Override
            public void onResponse() {
                // Cleared on both outcomes, although this request never sets the flag itself.
                Common.calling_api = false;
                if (callback != null) callback.onResult();
            }

            @Override
            public void onErrorResponse() {
                Common.calling_api = false;
                if (callback != null) callback.onResult();
            }

            @Override
            public void showloadingUI(RequestAbstract<String, ? extends RequestAbstract> loadingRequest) {

            }

            @Override
            public void cancleloadingUI() {

            }
        });
    }


    @Override
    public void doinError(Context context, String url, String code, String message) {
        // Network errors are only logged, as code and message joined by a colon.
        LogUtils.e("parse", TAG, code + ":" + message);
    }
}

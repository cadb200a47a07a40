/*
 * Posts the stored email, the session, an im value, dp_pn and an encrypted rk value to the pc-go
 * endpoint, and records the server's status in api. The constructor prepares every value once: it
 * URL-encodes the email and, when a non-empty rk is stored, encrypts it with AES256Cipher into rv.
 * request() sets the shared Common.calling_api flag, which the response handler and both callbacks
 * clear. The response handler also stores 0 under call_api in Config. The caller's callback runs
 * after both success and failure.
 */
package com.galrerel.piggy2048.apis;

import android.content.Context;
import android.text.TextUtils;

import com.galrerel.piggy2048.api.abstra.API;
import com.galrerel.piggy2048.api.abstra.BaseAPI;
import com.galrerel.piggy2048.common.Common;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.common.LogUtils;
import com.galrerel.piggy2048.utils.AES256Cipher;
import com.starstudio.frame.net.extend.imp.OnCallBackListener;
import com.starstudio.frame.net.model.HttpMethod;
import com.starstudio.frame.net.request.PostRequest;
import com.starstudio.frame.net.request.base.RequestAbstract;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PC_go extends BaseAPI {

    private static final String TAG = PC_go.class.getSimpleName();
    private Context mContext;

    public API api = new API();
    private String email = "";
    private String dp_ses = "";
    private String im = "";
    private String dp_pn = "";
    /**
     * Holds the encrypted rk, or stays empty when rk is missing or encryption throws.
     */
    private String rv = "";


    public PC_go(Context context) {
        email = Config.getString(context, "donpush_email_ses", "");
        try {
            email = URLEncoder.encode(email, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        dp_ses = Config.getString(context, "donpush_session", "");
        im = Config.getString(context, "im", "");

        // Reset to empty first, so a failure in the block below leaves rv empty.
        rv = "";
        try {
            // Encryption runs only when the stored rk is non-empty; each listed exception is
            // printed and swallowed.
            if(!TextUtils.isEmpty(Config.getString(context, "rk", ""))) rv = AES256Cipher.AES_Encode("AES_KEY_PLACEHOLDER", Config.getString(context, "rk", ""));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        this.mContext = context;

        LogUtils.d("parse", TAG, "email : " + email);
        LogUtils.d("parse", TAG, "dp_ses : " + (TextUtils.isEmpty(dp_ses) ? "" : "****"));
        LogUtils.d("parse", TAG, "dp_pn : " + dp_pn);
        LogUtils.d("parse", TAG, "im : " + im);
        LogUtils.d("parse", TAG, "rv : " + rv);
        LogUtils.d("parse", TAG, "URL : " + getReqURL());
    }


    @Override
    public JSONObject getRequestJson() {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("email", email);
            jsonobj.put("dp_ses", dp_ses);
            jsonobj.put("im", im);
            jsonobj.put("dp_pn", dp_pn);
            jsonobj.put("rv", rv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

    @Override
    public String getURL() {
        return Config.getString(mContext, "server_url", "") + "/api/game/pc-go?";
    }

    @Override
    public void request(Context context, final NetworkCallbackListener callback) {
        // Set before sending and cleared in setResponseData and in both callbacks, so it resets on
        // either outcome.
        Common.calling_api = true;

        new BaseJsonApiAbstract<BaseJsonApiAbstract, PostRequest>(context) {
            @Override
            public HttpMethod getCustomRequestType() {
                return HttpMethod.POST;
            }

            @Override
            public String getRequestUrl() {
                // getURL ends with a question mark, so the output of getReqParams follows it
                // directly as the query string.
                return getReqURL() + getReqParams();
            }

            @Override
            public void setResponseData(Context context, JSONObject responseObject) {
                // The flags are cleared before parsing, so a malformed body still leaves them
                // reset; call_api is stored as 0.
                Common.calling_api = false;
                Config.put(mContext, "call_api", 0);
                try {
                    LogUtils.v("parse", TAG, "" + responseObject.toString(4));
                    // A missing status, error or msg key throws at that field and leaves the
                    // remaining api fields at their previous values.
                    api.status = responseObject.getBoolean("status");
                    api.errorCode = responseObject.getInt("error");
                    api.error_msg = responseObject.getString("msg");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void setResponseData(Context context, String result) {

            }

            @Override
            public PostRequest getParams(PostRequest request) {
                // The same five values go into both the JSON body from getRequestJson and these
                // request parameters.
                final PostRequest params = super.getParams(request);
                params.params("email", email);
                params.params("dp_ses", dp_ses);
                params.params("im", im);
                params.params("dp_pn", dp_pn);
                params.params("rv", rv);
                return params;
            }
        }.postRequest(context, new OnCallBackListener<BaseJsonApiAbstract>() {
            @Override
            public void onResponse() {
                // Cleared again in both callbacks, so the flag resets even when no JSON response
                // was parsed.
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
        LogUtils.e("parse", TAG, code + ":" + message);
    }
}

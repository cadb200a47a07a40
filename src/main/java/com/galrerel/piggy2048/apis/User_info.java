/*
 * Fetches the email, nickname and balance for the stored session with a GET and copies them into
 * Config. The constructor snapshots the email and session. request sends through an anonymous
 * BaseJsonApiAbstract whose getParams adds those two values. setResponseData fills the shared api
 * status object and the public response fields, then writes them to Config. On error 9001 it
 * writes this object's current fields instead, which are the empty defaults unless an earlier
 * reply on the same instance set them. The caller's callback runs after both success and failure.
 */
package com.galrerel.piggy2048.apis;

import android.content.Context;
import android.text.TextUtils;

import com.galrerel.piggy2048.api.abstra.API;
import com.galrerel.piggy2048.api.abstra.BaseAPI;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.common.Constants;
import com.galrerel.piggy2048.common.LogUtils;
import com.starstudio.frame.net.extend.imp.OnCallBackListener;
import com.starstudio.frame.net.model.HttpMethod;
import com.starstudio.frame.net.request.GetRequest;
import com.starstudio.frame.net.request.base.RequestAbstract;

import org.json.JSONException;
import org.json.JSONObject;

public class User_info extends BaseAPI {

    private static final String TAG = User_info.class.getSimpleName();

    /**
     * Status, error code and message of the last parsed reply.
     */
    public API api = new API();
    /**
     * request parameter
     */
    private String email = "";//donpush_email_ses
    private String dp_ses = "";//donpush_session

    /**
     * response parameter.
     */
    public String _email = "";
    /**
     * The public response fields start empty and change only when a reply with status true is
     * parsed.
     */
    public String nick_name = "";
    public String money = "";

    private Context mContext;

    /**
     * Credentials are read once, so a later change in Config is not seen by this instance.
     */
    public User_info(Context context) {
        this.email = Config.getString(context, Constants.KEY_str_donpush_email_ses, "");
        this.dp_ses = Config.getString(context, Constants.key_str_donpush_session, "");
        this.mContext = context;

        LogUtils.d(Constants.TAG_API, "URL : " + getReqURL() + getReqParams());
        // Logs only whether the session is set, not its value.
        LogUtils.d(Constants.TAG_API, TAG, "dp_ses:" + (dp_ses.isEmpty() ? "empty" : "set"));
        LogUtils.d(Constants.TAG_API, TAG, "email:" + email);
    }

    @Override
    public JSONObject getRequestJson() {

        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("dp_ses", dp_ses);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getURL() {
        // Ends with ? so that getRequestUrl can append getReqParams directly; an unset base leaves
        // a path with no host.
        return Config.getString(mContext, Constants.KEY_API_SERVER_URL, "")
                + "/api/ext/user-info?";
    }

    @Override
    public void request(final Context context, final NetworkCallbackListener callback) {
        new BaseJsonApiAbstract<BaseJsonApiAbstract, GetRequest>(context) {

            @Override
            public GetRequest getParams(GetRequest request) {
                // The base class's result replaces request, and email and dp_ses are then added as
                // query parameters.
                request = super.getParams(request);
                request.params("email", email);
                request.params("dp_ses", dp_ses);
                return request;
            }

            @Override
            public String getRequestUrl() {
                return getReqURL() + getReqParams();
            }

            @Override
            public void setResponseData(Context context, JSONObject json) {
                try {
                    LogUtils.v(Constants.TAG_API, TAG, "" + json.toString(4));
                    api.status = json.getBoolean("status");
                    api.errorCode = json.getInt("error");
                    api.error_msg = json.getString("msg");

                    // All three fields are read before any Config.put, so a success reply that
                    // lacks money writes nothing to Config, though _email and nick_name have
                    // already changed in memory.
                    if (api.status) {

                        _email = json.getString("email");
                        nick_name = json.getString("nick_name");
                        money = json.getString("money");

                        Config.put(context, Constants.KEY_str_donpush_email, _email);
                        // The nickname is saved only when none is stored yet, so a name already
                        // kept locally survives; email and money are refreshed on every success.
                        if (TextUtils.isEmpty(Config.getString(mContext, Constants.key_str_donpush_nick_name, ""))) {
                            Config.put(context, Constants.key_str_donpush_nick_name, nick_name);
                        }
                        Config.put(context, Constants.key_str_donpush_money, money);

                    } else if (api.errorCode == 9001) {
                        Config.put(context, Constants.KEY_str_donpush_email, _email);
                        Config.put(context, Constants.key_str_donpush_nick_name, nick_name);
                        Config.put(context, Constants.key_str_donpush_money, money);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public HttpMethod getCustomRequestType() {
                // A GET, so the parameters travel in the query rather than in a body.
                return HttpMethod.GET;
            }
            @Override
            public void setResponseData(Context context, String json) {}
        }.postRequest(context, new OnCallBackListener<BaseJsonApiAbstract>() {
            @Override
            public void onResponse() {
                // The callback fires on both paths and carries no outcome; callers read api.
                if (callback != null)
                    callback.onResult();
            }

            @Override
            public void onErrorResponse() {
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
        LogUtils.e(Constants.TAG_API, TAG, errorcode + ":" + msg);
    }
}

/*
 * Fetches a ranking list for this device with a GET request that carries only im, and appends each
 * returned row to scores as a Score. The constructor takes im from Config and, if that is empty,
 * from Piggy_manager.getIMEI. The response handler copies status, code and message into api and
 * reads the list only on success. Both callbacks clear Common.calling_api and notify the caller,
 * whether the request succeeded or failed.
 */
package com.galrerel.piggy2048.apis;

import android.content.Context;
import android.text.TextUtils;

import com.galrerel.piggy2048.api.abstra.API;
import com.galrerel.piggy2048.api.abstra.BaseAPI;
import com.galrerel.piggy2048.api.abstra.Score;
import com.galrerel.piggy2048.common.Common;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.common.LogUtils;
import com.galrerel.piggy2048.dao.Piggy_manager;
import com.starstudio.frame.net.extend.imp.OnCallBackListener;
import com.starstudio.frame.net.model.HttpMethod;
import com.starstudio.frame.net.request.GetRequest;
import com.starstudio.frame.net.request.base.RequestAbstract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PC_ranking extends BaseAPI {

    private static final String TAG = PC_ranking.class.getSimpleName();
    private Context mContext;

    public API api = new API();
    private String im = "";
    /**
     * Appended to and never cleared, so calling request twice on one instance adds the second
     * ranking after the first.
     */
    public List<Score> scores = new ArrayList<Score>();


    public PC_ranking(Context context) {
        this.mContext = context;
        im = Config.getString(context, "im", "");

        // Falls back to Piggy_manager.getIMEI only when Config holds no im value; that result is
        // not written back to Config.
        if(TextUtils.isEmpty(im)) {
            im = Piggy_manager.getIMEI(mContext);
        }

        LogUtils.d("parse", TAG, "URL : " + getReqURL());
        LogUtils.d("parse", TAG, "im:" + im);
    }


    @Override
    public JSONObject getRequestJson() {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("im", im);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

    @Override
    public String getURL() {
        return Config.getString(mContext, "server_url", "") + "/api/game/pc-ranking?";
    }

    @Override
    public void request(Context context, final NetworkCallbackListener callback) {
        new BaseJsonApiAbstract<BaseJsonApiAbstract, GetRequest>(context) {
            @Override
            public HttpMethod getCustomRequestType() {
                return HttpMethod.GET;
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
                    // These are copied before the success check, so a failed response still
                    // exposes its code and message.
                    api.status = responseObject.getBoolean("status");
                    api.errorCode = responseObject.getInt("error");
                    api.error_msg = responseObject.getString("msg");


                    if (api.status) {
                        // A missing list key throws into the catch; a row lacking rk, nm, sc or cc
                        // stops the loop and keeps the rows added before it.
                        JSONArray rankList = responseObject.getJSONArray("list");

                        for (int i = 0; i < rankList.length(); i++) {
                            Score score = new Score();
                            JSONObject jsonObject = rankList.getJSONObject(i);
                            score.rk = jsonObject.getString("rk");
                            score.nm = jsonObject.getString("nm");
                            score.sc = jsonObject.getString("sc");
                            // getString also turns non-string values into text, so a numeric score
                            // such as 1200 is stored as "1200".
                            score.cc = jsonObject.getString("cc");

                            scores.add(score);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void setResponseData(Context context, String responseObject) {

            }

            @Override
            public GetRequest getParams(GetRequest request) {
                final GetRequest params = super.getParams(request);
                params.params("im", im);
                return params;
            }
        }.postRequest(context, new OnCallBackListener<BaseJsonApiAbstract>() {
            @Override
            public void onResponse() {
                // onResult takes no argument on either path, so callers check api.status and
                // scores to see what arrived.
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

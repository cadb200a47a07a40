/*
 * Asks the server for the current base API address and stores it in the "server_url" setting,
 * which getURL here and in PC_score read on each call. The lookup is a GET with no body fields,
 * sent to the address already stored. A reply with status true and a "base_api" key replaces the
 * setting. The caller's callback runs after both success and failure, so the caller's next step
 * goes ahead either way.
 */
package com.galrerel.piggy2048.apis;

import android.content.Context;

import com.galrerel.piggy2048.api.abstra.API;
import com.galrerel.piggy2048.api.abstra.BaseAPI;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.common.LogUtils;
import com.starstudio.frame.net.extend.imp.OnCallBackListener;
import com.starstudio.frame.net.model.HttpMethod;
import com.starstudio.frame.net.request.GetRequest;
import com.starstudio.frame.net.request.base.RequestAbstract;

import org.json.JSONObject;

/**
 * 서버주소 요청
 */
public class Server extends BaseAPI {
    private static final String TAG = Server.class.getSimpleName();
    private Context mContext;

    /**
     * Receives status, error and msg from the parsed reply.
     */
    public API api;

    public Server(Context context){
        api = new API();
        mContext = context;
        LogUtils.d("parse", TAG, "URL : " + getReqURL());
    }

    @Override
    public JSONObject getRequestJson(){
        // The lookup sends no body fields.
        return new JSONObject();
    }

    @Override
    public String getURL(){
        // Built from the stored address itself, so this lookup reaches the server only if
        // "server_url" already holds an address; an empty setting gives only the path.
        return Config.getString(mContext, "server_url", "")+"/api/sdk/server?";
    }

    @Override
    public void request(final Context context, final NetworkCallbackListener callback){
        new BaseJsonApiAbstract<BaseJsonApiAbstract, GetRequest>(context) {
            @Override
            public String getRequestUrl() {
                return getReqURL() + getReqParams();
            }

            @Override
            public void setResponseData(Context context, JSONObject response) {
                try {
                    LogUtils.v("parse", TAG, ""+response.toString(4));
                    api.status = response.getBoolean("status");
                    api.errorCode = response.getInt("error");
                    api.error_msg = response.getString("msg");

                    // The address is replaced only when status is true and "base_api" is present;
                    // otherwise the stored value stays.
                    if(api.status) {

                        if(response.has("base_api")) {
                            Config.put(mContext, "server_url", response.getString("base_api"));
                        }
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void setResponseData(Context context, String response) {

            }

            @Override
            public HttpMethod getCustomRequestType() {
                return HttpMethod.GET;
            }
        }.postRequest(context, new OnCallBackListener<BaseJsonApiAbstract>() {
            @Override
            public void cancleloadingUI() {

            }

            @Override
            public void showloadingUI(RequestAbstract<String, ? extends RequestAbstract> requestAbstract) {

            }

            // Both outcomes continue to the caller's callback, so PC_score sends its request even
            // if the lookup fails.
            @Override
            public void onResponse() {
                if(callback != null) {
                    callback.onResult();
                }
            }

            @Override
            public void onErrorResponse() {
                if(callback != null) {
                    callback.onResult();
                }
            }
        });
    }
    @Override
    public void doinError(Context context, String url, String errorcode, String msg) {
        LogUtils.e("parse", TAG, errorcode+":"+msg);
    }
}

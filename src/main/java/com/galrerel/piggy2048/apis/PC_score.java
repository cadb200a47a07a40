/*
 * Sends score data to the game server and stores what the server sends back. The constructor only
 * captures the inputs; request first runs Server so the stored "server_url" address can be
 * refreshed, then sends a GET when method is 1 and a PUT otherwise, with the same field rules in
 * both. When the "reset_flagta" setting is true, non-empty ensc and enmb are replaced by the
 * AES-256 encoding of "0". A successful reply is parsed by responseProcess into the public fields,
 * several Config entries and the DB_dp_list table. Common.calling_api is set true when request
 * starts and set false again on both the success and the error callbacks.
 */
package com.galrerel.piggy2048.apis;

import android.content.Context;
import android.text.TextUtils;

import com.galrerel.piggy2048.api.abstra.API;
import com.galrerel.piggy2048.api.abstra.BaseAPI;
import com.galrerel.piggy2048.bean.AppInfo;
import com.galrerel.piggy2048.common.Common;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.common.LogUtils;
import com.galrerel.piggy2048.db.DB_dp_list;
import com.galrerel.piggy2048.utils.AES256Cipher;
import com.starstudio.frame.net.extend.imp.OnCallBackListener;
import com.starstudio.frame.net.model.HttpMethod;
import com.starstudio.frame.net.request.GetRequest;
import com.starstudio.frame.net.request.PutRequest;
import com.starstudio.frame.net.request.base.RequestAbstract;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PC_score extends BaseAPI {
    private static final String TAG = PC_score.class.getSimpleName();

    // AES-256 key shared with the server (32 characters)
    private static final String ENCRYPT_KEY = "REPLACE_WITH_32_BYTE_SECRET_KEY_";

    /**
     * Receives status, error code and message from each parsed reply; these are set even when
     * status is false.
     */
    public API api;

    /**
     * Request inputs captured once by the constructor and read again every time the request fields
     * are built.
     */
    private String im="";
    private String rv="";
    private String ensc="";
    private String enmb="";

    /**
     * Optional inputs, sent only when non-empty.
     */
    private String name;
    private String ccode;

    /**
     * Copied from a successful reply; responseProcess also persists these under Config keys, with
     * im_ stored under "im".
     */
    public String im_ = "";
    public String mr = "";
    public String wb = "";
    public String ver_now ="0";
    public String ver_low ="0";
    public String rk ="";
    /**
     * Stays at 5 when "ad_level" is missing, because getInt throws and the rest of that try block
     * (ver_low, ver_now, mb) is skipped, leaving the version fields at "0".
     */
    public int ad_level = 5;

    private Context mContext;

    /**
     * Taken from the reply's "name"; copied into "donpush_nickname" only when that setting is
     * empty.
     */
    protected String my_name;
    /**
     * Taken from the reply's "mb"; used only to raise the locally stored encrypted high score,
     * never to lower it.
     */
    private long my_mb = 0;

    /**
     * Compared against the stored "reset_timeta"; stays 0 when the reply has no "reset_time".
     */
    public long reset_time = 0;
    public int delay_time = 0;

    /**
     * Default false; overwritten only when the reply contains the key.
     */
    public boolean alw_rt=false;
    public boolean alw_ab=false;



    protected String my_ccode;


    /**
     * A value of 1 selects GET; any other value selects PUT, resets "call_api" after a parsed
     * reply, and sends an empty ensc or enmb as an encoded zero.
     */
    private int method;

    /**
     * Created once per instance and only appended to by responseProcess.
     */
    public List<AppInfo> appinfo_list;


    /**
     * Only stores the values and logs them; no network work happens until request is called. The
     * logged URL includes the query params only when method is 1.
     */
    public PC_score(Context context, String im, String rv, String ensc, String enmb, String name, String ccode, int method){
        api = new API();
        this.im = im;
        this.rv = rv;
        this.ensc = ensc;
        this.enmb = enmb;

        mContext = context;
        this.method =method;

        this.name = name;
        this.ccode = ccode;

        appinfo_list = new ArrayList<>();
        LogUtils.d("parse", TAG, "URL : " + getReqURL()+(this.method == 1?getReqParams():""));
        LogUtils.d("parse", TAG, "method:" + method);
        LogUtils.d("parse", TAG, "im:" + im);
        LogUtils.d("parse", TAG, "rv:" + rv);
        LogUtils.d("parse", TAG, "ensc:" + ensc);
        LogUtils.d("parse", TAG, "enmb:" + enmb);
        LogUtils.d("parse", TAG, "name:" + name);
        LogUtils.d("parse", TAG, "ccode:" + ccode);
    }

    /**
     * Builds the same field set as the request's getParams, but as a JSON object. im is put
     * without an emptiness check; rv, name and ccode only when non-empty. For ensc and enmb:
     * non-empty with reset_flagta true gives encoded "0", non-empty otherwise gives the raw value,
     * and empty gives encoded "0" only when method is not 1, otherwise the key is omitted.
     * Example: method 2, ensc "", flag off gives ensc = AES_Encode("0"). A JSONException returns a
     * partly filled object.
     */
    @Override
    public JSONObject getRequestJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("im", im);
            if(!TextUtils.isEmpty(rv)) {
                json.put("rv", rv);
            }
            if(TextUtils.isEmpty(ensc)) {

                if(method !=  1) {
                    setparam2zero(json, "ensc");
                }
            }else{
                // The reset flag overrides a real value, so the server receives an encoded zero
                // instead of the given ensc.
                if(Config.getBoolean(mContext, "reset_flagta", false)) {
                    setparam2zero(json, "ensc");
                    LogUtils.d("parse", TAG, "ensc upload0");
                }else{
                    json.put("ensc", ensc);
                }
            }
            if(TextUtils.isEmpty(enmb)){
                if(method !=  1) {
                    setparam2zero(json, "enmb");
                }
            }else{
                if(Config.getBoolean(mContext, "reset_flagta", false)) {
                    setparam2zero(json, "enmb");
                    LogUtils.d("parse", TAG, "enmb upload0");
                }else{
                    json.put("enmb", enmb);
                }
            }
            if(!TextUtils.isEmpty(name)) {
                json.put("name", name);
            }
            if(!TextUtils.isEmpty(ccode)) {
                json.put("ccode", ccode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
    /**
     * Puts the AES-256 encoding of "0" under key. Any cipher exception is only printed and the key
     * is left unset, so the caller cannot tell the field was dropped.
     */
    private void setparam2zero(JSONObject json, String key) throws JSONException {
        try {
            json.put(key, AES256Cipher.AES_Encode("0", ENCRYPT_KEY));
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
    }
    /**
     * Same encoded-zero rule as the JSON overload, added as a GET query parameter.
     */
    private void setparam2zero(GetRequest getRequest, String key) throws JSONException {
        try {
            getRequest.params(key, AES256Cipher.AES_Encode("0", ENCRYPT_KEY));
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
    }
    /**
     * Same encoded-zero rule, added as a PUT parameter.
     */
    private void setparam2zero(PutRequest putRequest, String key) throws JSONException {
        try {
            putRequest.params(key, AES256Cipher.AES_Encode("0", ENCRYPT_KEY));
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
    }

    /**
     * Reads "server_url" on every call, so a value stored by Server.request before this request is
     * built is the one used; with no stored value, only the path remains.
     */
    @Override
    public String getURL(){
        return Config.getString(mContext, "server_url", "")+"/api/game/pc-score?";
    }

    /**
     * Runs Server first and builds the score request only inside Server's callback. That callback
     * fires on both success and failure, so a failed address lookup still goes ahead with whatever
     * "server_url" is stored. The request and its reply handling use the passed context, while
     * Config reads and the Server call use mContext.
     */
    @Override
    public void request(final Context context, final NetworkCallbackListener callback) {
        Common.calling_api = true;
        Server server = new Server(mContext);
        server.request(mContext, new NetworkCallbackListener() {
            @Override
            public void onResult() {
                if(method == 1) {
                    // GET branch: getRequestUrl appends getReqParams to the URL, and getParams
                    // also adds the fields through the request builder.
                    new BaseJsonApiAbstract<BaseJsonApiAbstract, GetRequest>(context) {

                        @Override
                        public String getRequestUrl() {
                            return getReqURL() + getReqParams();
                        }

                        @Override
                        public GetRequest getParams(GetRequest params) {
                            params = super.getParams(params);
                            try {

                                params.params("im", im);
                                if(!TextUtils.isEmpty(rv)) {
                                    params.params("rv", rv);
                                }
                                if(TextUtils.isEmpty(ensc)) {

                                    // Inside this branch method is 1, so this test is false and an
                                    // empty ensc or enmb is left out of the GET.
                                    if(method !=  1) {
                                        setparam2zero(params, "ensc");
                                    }
                                }else{
                                    if(Config.getBoolean(mContext, "reset_flagta", false)) {
                                        setparam2zero(params, "ensc");
                                        LogUtils.d("parse", TAG, "ensc upload0");
                                    }else{
                                        params.params("ensc", ensc);
                                    }
                                }
                                if(TextUtils.isEmpty(enmb)){
                                    if(method !=  1) {
                                        setparam2zero(params, "enmb");
                                    }
                                }else{
                                    if(Config.getBoolean(mContext, "reset_flagta", false)) {
                                        setparam2zero(params, "enmb");
                                        LogUtils.d("parse", TAG, "enmb upload0");
                                    }else{
                                        params.params("enmb", enmb);
                                    }
                                }
                                if(!TextUtils.isEmpty(name)) {
                                    params.params("name", name);
                                }
                                if(!TextUtils.isEmpty(ccode)) {
                                    params.params("ccode", ccode);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return params;
                        }

                        // Only JSON replies are processed; the String overload does nothing.
                        @Override
                        public void setResponseData(Context context, JSONObject response) {
                            responseProcess(context, response);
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

                        // Success and error both clear the flag and call the caller's callback.
                        // The outcome can therefore be seen only through api and the fields set by
                        // responseProcess.
                        @Override
                        public void onResponse() {
                            Common.calling_api = false;
                            if (callback != null) {
                                callback.onResult();
                            }
                        }

                        @Override
                        public void onErrorResponse() {
                            Common.calling_api = false;
                            if (callback != null) {
                                callback.onResult();
                            }
                        }
                    });
                }else{
                    // PUT branch with the same field rules; here method is not 1, so an empty ensc
                    // or enmb is sent as encoded "0".
                    new BaseJsonApiAbstract<BaseJsonApiAbstract, PutRequest>(context) {

                        @Override
                        public String getRequestUrl() {
                            return getReqURL() + getReqParams();
                        }

                        @Override
                        public PutRequest getParams(PutRequest params) {
                            params = super.getParams(params);
                            try {

                                params.params("im", im);
                                if(!TextUtils.isEmpty(rv)) {
                                    params.params("rv", rv);
                                }
                                if(TextUtils.isEmpty(ensc)) {

                                    if(method !=  1) {

                                        setparam2zero(params, "ensc");
                                    }
                                }else{
                                    if(Config.getBoolean(mContext, "reset_flagta", false)) {
                                        setparam2zero(params, "ensc");
                                        LogUtils.d("parse", TAG, "ensc upload0");
                                    }else{
                                        params.params("ensc", ensc);
                                    }
                                }
                                if(TextUtils.isEmpty(enmb)){
                                    if(method !=  1) {
                                        setparam2zero(params, "enmb");
                                    }
                                }else{
                                    if(Config.getBoolean(mContext, "reset_flagta", false)) {
                                        setparam2zero(params, "enmb");
                                        LogUtils.d("parse", TAG, "enmb upload0");
                                    }else{
                                        params.params("enmb", enmb);
                                    }
                                }
                                if(!TextUtils.isEmpty(name)) {
                                    params.params("name", name);
                                }
                                if(!TextUtils.isEmpty(ccode)) {
                                    params.params("ccode", ccode);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return params;
                        }

                        @Override
                        public void setResponseData(Context context, JSONObject response) {
                            responseProcess(context, response);
                        }

                        @Override
                        public void setResponseData(Context context, String response) {

                        }

                        @Override
                        public HttpMethod getCustomRequestType() {
                            return HttpMethod.PUT;
                        }
                    }.postRequest(context, new OnCallBackListener<BaseJsonApiAbstract>() {
                        @Override
                        public void cancleloadingUI() {
                        }

                        @Override
                        public void showloadingUI(RequestAbstract<String, ? extends RequestAbstract> requestAbstract) {
                        }

                        @Override
                        public void onResponse() {
                            Common.calling_api = false;
                            if (callback != null) {
                                callback.onResult();
                            }
                        }

                        @Override
                        public void onErrorResponse() {
                            Common.calling_api = false;
                            if (callback != null) {
                                callback.onResult();
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Parses the server reply. An exception not caught by an inner block stops processing where it
     * occurs, and fields and Config writes made before that point stay in place. status, error and
     * msg are required, and when status is false nothing else is read.
     */
    private void responseProcess(Context context, JSONObject response){
        try {
            // Cleared as soon as a reply is parsed, separately from the request callbacks.
            Common.calling_api = false;

            // Only the PUT path sets "call_api" back to 0.
            if(method != 1) {
                Config.put(mContext, "call_api", 0);
            }

            LogUtils.v("parse", TAG, "" + response.toString(4));
            api.status = response.getBoolean("status");
            api.errorCode = response.getInt("error");
            api.error_msg = response.getString("msg");

            if (api.status) {
                // These four keys are required; a missing one throws and skips everything below,
                // including the database update.
                im_ = response.getString("im");
                mr = response.getString("mr");
                wb = response.getString("wb");
                rk = response.getString("rk");

                // delay_time is drawn from from up to but not including to, since nextInt excludes
                // its bound: from 5 and to 10 gives 5 to 9. Missing keys count as 0, so if both
                // are missing the result is 0. If to is below from, delay_time keeps its previous
                // value, which is still written to Config.
                int from=0;
                if(response.has("go_delay_time_from")) {
                    from = response.getInt("go_delay_time_from");
                }
                int to = 0;
                if(response.has("go_delay_time_to")) {
                    to = response.getInt("go_delay_time_to");
                }
                Random rand = new Random();
                if(to>from){
                    delay_time = from+rand.nextInt(to-from);
                }else if(from == to){
                    delay_time = to;
                }
                Config.put(context, "delay_time", delay_time);

                try {
                    if(response.has("reset_time")) {
                        reset_time = response.getLong("reset_time");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Decrypts the locally stored high score; any failure, including a missing or
                // non-numeric value, leaves current at 0.
                long current = 0;
                try {
                    current = Long.parseLong(AES256Cipher.AES_Decode(Config.getString(mContext, "high_score_temp_str", "0"), ENCRYPT_KEY));

                } catch (Exception e) {
                    e.printStackTrace();
                    current = 0;
                }

                // A server reset_time newer than the stored "reset_timeta" sets "start_resetta",
                // but only when the local score is above 1000. Example: stored 100, server 200,
                // current 1500 sets the flag; current 800 does not. "reset_timeta" is not updated
                // here.
                long myreset_time = Config.getLong(context, "reset_timeta", 0);


                if (myreset_time < reset_time) {

                    LogUtils.v(TAG, "parse", myreset_time+"myreset_time");
                    LogUtils.v(TAG, "parse", current+"current");

                    if (current > 1000) {
                        Config.put(context, "start_resetta", true);
                    }

                }

                try {
                    ad_level = response.getInt("ad_level");
                    ver_low = response.getString("ver_low");
                    ver_now = response.getString("ver_now");

                    // The stored high score is only raised. mb 3000 with current 2000 re-encrypts
                    // 3000 into "high_score_temp_str"; mb 1500, or mb 0, leaves it unchanged.
                    if(response.has("mb")){
                        my_mb = response.getLong("mb");

                        if(my_mb != 0 && current < my_mb) {
                            try {
                                Config.put(mContext, "high_score_temp_str", AES256Cipher.AES_Encode(my_mb + "", ENCRYPT_KEY));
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
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // A name from the server fills "donpush_nickname" only when the local one is
                // empty, so an existing nickname is kept.
                try {
                    if (response.has("name")) {
                        my_name = response.getString("name");
                        if (!TextUtils.isEmpty(my_name) && TextUtils.isEmpty(Config.getString(mContext, "donpush_nickname", ""))) {
                            Config.put(mContext, "donpush_nickname", my_name);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Unlike name, the server ccode is written even when empty, as long as the
                    // local "country_code" is empty.
                    if (response.has("ccode")) {
                        my_ccode = response.getString("ccode");
                        if (TextUtils.isEmpty(Config.getString(mContext, "country_code", ""))) {
                            Config.put(mContext, "country_code", my_ccode);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (response.has("alw_rt")) {
                        alw_rt = response.getBoolean("alw_rt");
                    }
                    if (response.has("alw_ab")) {
                        alw_ab = response.getBoolean("alw_ab");
                    }
                    LogUtils.v("hongsec", "data",alw_rt+","+alw_ab);
                }catch (Exception e) {
                    e.printStackTrace();
                }



                // optJSONArray returns null when the key is absent, so no list means no database
                // change. A malformed item throws and skips the rest, including the Config writes
                // below.
                JSONArray list = response.optJSONArray("dp-list");
                if(list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        AppInfo appInfo = new AppInfo();
                        appInfo.dp_pn = item.getString("dp_pn");
                        appInfo.nm = item.getString("nm");
                        appInfo.store = item.getString("store");
                        appInfo.base = item.getString("base");
                        appinfo_list.add(appInfo);
                    }
                }

                // im is written unconditionally. mr is written only when non-empty, so an empty mr
                // keeps the old value. wb and rk are overwritten with "" when empty.
                Config.put(context, "im", im_);
                if (!TextUtils.isEmpty(mr)) {
                    Config.put(context, "mr", mr);
                }
                if (!TextUtils.isEmpty(wb)) {
                    Config.put(context, "wb", wb);
                }else{
                    Config.put(context, "wb", "");
                }
                if (!TextUtils.isEmpty(rk)) {
                    Config.put(context, "rk", rk);
                }else{
                    Config.put(context, "rk", "");
                }
                Config.put(context, "ver_now", ver_now);
                Config.put(context, "ver_low", ver_low);
                Config.put(context, "ad_level", ad_level);
                DB_dp_list db = new DB_dp_list(context);

                db.openDB();

                // Existing rows are deleted only when entries arrived, so an empty or missing
                // "dp-list" keeps the previous table contents.
                if (appinfo_list.size() != 0) {
                    db.deleteAll();
                }
                for (AppInfo app : appinfo_list) {
                    db.insertData(app);
                }

                db.closeDB();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the error; api and the result fields are left unchanged.
     */
    @Override
    public void doinError(Context context, String url, String errorcode, String msg) {
        LogUtils.e("parse", TAG, errorcode+":"+msg);
    }
}

/*
 * Fetches, caches and shows an ending popup ad in a dimmed dialog, in either a framed layout or a
 * full-screen layout. Callers chain setUnitId, setType and setImageSizeLimit, call build() so
 * init() can pick the layout, then call loadAd(), which waits for a unit id and runs loadAd(true).
 * That request either goes through a MediationManager or stores the server response in SpManager
 * under "Key.ENDING_CACHE_DATA" with a timestamp, and reports the result through onLoadedAdInfo.
 * show() then hands off to an external mediation adapter, or reads the cached response or a random
 * bacon entry and passes it to updateUI, which inflates the ad views into mTagetLayout and wires
 * their clicks. Load state is shared across calls through SpManager keys and the mIsBacon and
 * mEndingAdapter fields.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennera.manager.AdapterObject;
import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;
import com.fennera.sdk.callback.iFenneraEndingPopupCallback;
import com.fennera.sdk.callback.iFenneraMediationCallback;

import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndingDialog extends Dialog implements View.OnClickListener {

    /**
     * When no listener is set, several close and failure paths cast this context to Activity and
     * finish it, so it must be an Activity in that case.
     */
    private final Context					mContext;
    /**
     * Only setType(FULL) sets this, and it must be set before build(), because init() reads it
     * once to choose the layout.
     */
    private boolean 						isFull		;                      // 풀 엔딩팝업이면 true
    private iFenneraEndingPopupCallback		mIEndingAdCallback		= null; // 엔딩 팝업 콜백
    /**
     * loadAd() keeps polling until this is non-empty; it is sent as the "s" request parameter and
     * is the fallback site code for impression reports.
     */
    private String							mEndingSiteCode			= null; // 엔딩 팝업 site 코드
    /**
     * Set by setImageSizeLimit and passed unchanged to CommonUtils.getFenneraAdData on each
     * request.
     */
    private int 							mImageLimit				= -1;	// 이미지 다운로드 사이즈 제한 (default : -1)

    /**
     * Counts the waits for a unit id. incrementAndGet yields 1 to 6, so the delays are 300, 600,
     * 900, 1200, 1500 and 1800 ms, about 6.3 s in total. On the seventh call the value is 6, which
     * is greater than 5, so it is reset and "Empty UnitId" is reported.
     */
    private final AtomicInteger				RetryCount              = new AtomicInteger(0);
    private boolean 						isImageLoad;
    private boolean						    isbaconInstalled;

    /**
     * The t_layout container that updateUI clears and refills; it stays null until init() gets
     * past its FenneraSDK check.
     */
    private LinearLayout 					mTagetLayout;
    /**
     * Taken from the first client entry of a regular response; when it is non-empty, tapping the
     * fennera_mark image opens it.
     */
    private String 							fenneraInfo;
    /**
     * Set by setBacon() only for the SHORTCUT popup type with "Key.BACON_ENDING_CHECKABLE" stored
     * true. loadAd(true) clears it when no bacon entries exist, and isLoaded() treats it alone as
     * loaded.
     */
    private boolean 						mIsBacon;
    private ImageView 						mContentIv;
    /**
     * Set by the mediation onAdAdapter callback, and cleared when fennera data is cached or
     * mediation fails. show() delegates to it when it is non-null and its name lacks "fennera".
     */
    private AdapterObject                   mEndingAdapter;
    /**
     * Created on the first mediation response together with mMediationCallback; later responses
     * re-init the same manager and reuse that callback.
     */
    private MediationManager mMediationManager;
    private iFenneraMediationCallback mMediationCallback;

    private CheckBox mCheckbox;

    /**
     * Without a listener, the ok and full-layout buttons and a failed load finish the host
     * Activity instead of reporting.
     */
    public EndingDialog(Context context) {
        super(context, R.style.ThemeDim);
        mContext = context;
    }

    public EndingDialog(Context context, iFenneraEndingPopupCallback endingPopupCallback) {
        super(context, R.style.ThemeDim);
        this.mContext = context;
        this.mIEndingAdCallback = endingPopupCallback;
    }

    /**
     * Returns true only when the device reports neither a permanent menu key nor a hardware back
     * key.
     */
    private boolean hasSoftMenu() {
        boolean hasMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * Must run through build() after setType(), since it reads isFull and wipes any cached ad
     * response.
     */
    private void init() {

        // Until FenneraSDK is available, init re-posts itself every second with no upper limit, so
        // setContentView and mTagetLayout stay unset until then.
        if(FenneraSDK.get(mContext) == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, 1000);
            return;
        }
        // Android requires window features to be requested before setContentView; reversing these
        // steps throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(isFull) {
            setContentView(R.layout.fennera_fullending_popup);
            // The full layout has a single btn_layout as its close target, handled by the
            // btn_layout branch of onClick.
            View layout = findViewById(R.id.btn_layout);
            layout.setOnClickListener(this);
        }else {
            setContentView(R.layout.fennera_ending_popup);

            findViewById(R.id.okBtn).setOnClickListener(this);
            findViewById(R.id.closeBtn).setOnClickListener(this);
            // Worked example: on a 1080 px wide screen where 80 dp is 240 px, the width is 840 px
            // and the height is (int)(840 * 1.9) = 1596 px.
            final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            if (getWindow() != null) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                // 좌우 마진 80dp
                layoutParams.width = dm.widthPixels - Utils.convertDpToPx(mContext, 80);
                // 높이는 너비에 1.9를 곱함
                layoutParams.height = (int) (layoutParams.width * 1.9f);
                // A negative stored dim amount falls back to 0.6; any other value is applied as
                // stored.
                float dimAmount = SpManager.getFloat(mContext);
                if (dimAmount < 0) {
                    dimAmount = 0.6f;
                }
                layoutParams.dimAmount = dimAmount;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(layoutParams);
            }


        }
        mTagetLayout = findViewById(R.id.t_layout);
        // Building the dialog discards any previously cached response, so loadAd() has to follow
        // build(), or its cached data is lost.
        SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
        // Bacon eligibility is read once here; setType(SHORTCUT) must already have stored the
        // popup type.
        setBacon();
    }

    /**
     * Example: with "Key.ENDING_POPUP_TYPE" equal to SHORTCUT and the checkable flag true,
     * mIsBacon becomes true; any other stored type leaves it false without reading the flag.
     */
    private void setBacon() {
        mIsBacon = false;
        String adType = SpManager.getString(mContext, "Key.ENDING_POPUP_TYPE");
        if (!TextUtils.isEmpty(adType) && adType.equals(Key.ENDING_TYPE.SHORTCUT.toString())) {
            mIsBacon = SpManager.getBoolean(mContext, "Key.BACON_ENDING_CHECKABLE");
        }
    }

    /**
     * With isBacon true, result is a single ad object; otherwise it is a server response whose
     * first "client" entry holds a "data" array. The dialog becomes visible here through
     * super.show(), and only after the data passes its checks.
     */
    private void updateUI(final JSONObject result, boolean isBacon) {
        try {
            LogPrint.d("ending data : " + result.toString());

            if (mTagetLayout != null) {
                mTagetLayout.removeAllViews();
            }
            // After a bacon ad the visible flag is stored false, and after a regular ad it is
            // stored true, so the two sources alternate on successive shows.
            if (mIsBacon) SpManager.setBoolean(mContext, "Key.BACON_ENDING_VISIBLE", !isBacon);

            if(mContext == null) {
                LogPrint.d("ending popup context error!!!");
                dismiss();
                if (mIEndingAdCallback != null) {
                    mIEndingAdCallback.onLoadedAdInfo(false, "Activity finish or context error");
                }else {
                    ((Activity)mContext).finish();
                }
                return;
            }else {
                LogPrint.d("ending popup updatUI show!!!");
            }

            // 광고 영역
            JSONArray ja  = null;
            // Stays empty for bacon data and is passed as the target of the impression report.
            String target = "";

            if(!isBacon) {
                // Only the first client entry and its first data item are used; a missing "client"
                // or "data" key throws and the catch below reports no fill.
                JSONObject clientObj = result.getJSONArray("client").getJSONObject(0);
                fenneraInfo = clientObj.optString("fenneraInfo");
                ja = clientObj.getJSONArray("data");
                target = clientObj.optString("target");
            }

            // bacon 데이터는 result 자체가 광고 객체
            if(!isBacon && ja.length() == 0) {
                // An empty data list reports no fill before super.show(), so nothing becomes
                // visible.
                if(mIEndingAdCallback != null)
                    mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                return;
            }

            // Calls Dialog.show directly rather than the overridden show(), which would read the
            // cache again and call back into updateUI.
            super.show();

            if (mIEndingAdCallback != null)
                mIEndingAdCallback.onOpened();


            JSONObject cObj;
            // A bacon entry is itself the ad object; a regular response uses only the first item
            // of its data array.
            if(isBacon) cObj = result;
            else cObj = ja.getJSONObject(0);

            final String pcode = cObj.optString("pcode");
            // A non-empty "s" in the ad item overrides the unit id for the impression report.
            final String siteCode = TextUtils.isEmpty(cObj.optString("s")) ? mEndingSiteCode : cObj.optString("s");
            final String userId = cObj.optString("user_id");

            // For bacon, "&au_id=<stored AUID>&bacon_drc=Y" is appended to drc_link with a leading
            // "&", so drc_link is expected to already carry a query string.
            final String landingUrl = isBacon ? cObj.optString("drc_link")+"&au_id="+SpManager.getString(mContext, "Key.AUID")+"&bacon_drc=Y" : cObj.optString("purl");
            // URLDecoder.decode throws on a malformed percent escape; that exception reaches the
            // catch below, which dismisses the dialog and reports no fill.
            final String siteTitle = isBacon ? URLDecoder.decode(cObj.optString("site_title"), "UTF-8") : cObj.optString("site_name");
            // For regular ads, the site code is the "sc" parameter of the landing URL, read with
            // CommonUtils.getParameter.
            final String siteCode2 = isBacon ? URLDecoder.decode(cObj.optString("site_code"), "UTF-8") : CommonUtils.getParameter(landingUrl, "sc");
            final String increaseViewKey = cObj.optString("increaseViewKey");
            final String replaceCode = cObj.optString("advrtsReplcCode", "");
            final String btnTxt = cObj.optString("cta_text", "");

            // Frequency is recorded only for landing URLs containing "adgubun=AT" that have a
            // non-empty site code.
            if (landingUrl.contains("adgubun=AT") && !TextUtils.isEmpty(siteCode2)) {
                CommonUtils.setApFrequency(mContext, siteCode2);
            }

            // An impression is reported only when the item carries an increaseViewKey; the report
            // URL embeds siteCode.
            if(!TextUtils.isEmpty(increaseViewKey)) {
                String reportUrl = "www.adserver.example/servlet/API/ver3.0/JSON/sNo/" + siteCode + "/VIEW";
                Utils.sendAdImpression(mContext, reportUrl, increaseViewKey, target, 1);
            }

            // Copied into a final variable so the posted Runnable can capture it.
            final JSONObject data = cObj;

            // The view building runs later on the main looper, so the catch block below does not
            // cover exceptions thrown inside this Runnable.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mTagetLayout.setVisibility(View.VISIBLE);
                    // A non-empty pcode selects the shopping row layout; any other item uses the
                    // general ad layout.
                    if(!TextUtils.isEmpty(pcode)) { // shopping row
                        RelativeLayout bg = findViewById(R.id.bacon_bg);
                        // The shopping row hides the bacon_bg view when the current layout has
                        // one.
                        if (bg != null) bg.setVisibility(View.GONE);
                        int layoutRes = R.layout.ending_sr_layout;
                        if (isFull) {
                            layoutRes = R.layout.full_ending_sr_layout;
                        }
                        View.inflate(mContext, layoutRes, mTagetLayout);
                        ImageView logo = mTagetLayout.findViewById(R.id.t_logo);
                        mContentIv = mTagetLayout.findViewById(R.id.t_img);
                        TextView title = mTagetLayout.findViewById(R.id.t_title);
                        TextView price = mTagetLayout.findViewById(R.id.t_price);

                        String logoUrl = data.optString("logo2");
                        if(!TextUtils.isEmpty(logoUrl)) {
                            Glide.with(mContext)
                                    .load(logoUrl)
                                    .dontAnimate()
                                    .into(logo);
                        }

                        String site_name = data.optString("pnm");
                        String srPrice = data.optString("price");
                        title.setText(TextUtils.isEmpty(site_name) ? data.optString("site_desc1") : site_name);
                        // Replace code "02" or "2" turns the price view into a white, centered
                        // button showing cta_text instead of a price.
                        if (TextUtils.equals(replaceCode, "02") || TextUtils.equals(replaceCode, "2")) {
                            ViewGroup.LayoutParams layoutParams = price.getLayoutParams();
                            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            layoutParams.height = Utils.convertDpToPx(mContext, 42);
                            price.setLayoutParams(layoutParams);
                            price.setGravity(Gravity.CENTER);
                            price.setMinWidth(Utils.convertDpToPx(mContext, 200));
                            price.setTextColor(Color.WHITE);
                            price.setText(btnTxt);
                            // The converted 6 dp value is applied as pixels.
                            price.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.convertDpToPx(mContext, 6));
                            Drawable bgShape = mContext.getResources().getDrawable(R.drawable.round_banner_text);
                            price.setBackground(bgShape);
                        } else {
                            // The price is shown only when non-empty, formatted by
                            // CommonUtils.getCommaNumeric and followed by the fennera_won string.
                            if(!TextUtils.isEmpty(srPrice) && price != null)
                                price.setText(CommonUtils.getCommaNumeric(srPrice) + mContext.getResources().getString(R.string.fennera_won));
                        }

                        String img = data.optString("img");
                        if(!TextUtils.isEmpty(img)) {
                            isImageLoad = true;
                            // The image is made square and as wide as the screen minus its own
                            // side margins, for example 1080 - 16 - 16 = 1048 px on each side.
                            LinearLayout.LayoutParams contentImgParam = (LinearLayout.LayoutParams) mContentIv.getLayoutParams();
                            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                            contentImgParam.width = dm.widthPixels - contentImgParam.leftMargin - contentImgParam.rightMargin;
                            contentImgParam.height = contentImgParam.width;
                            mContentIv.setLayoutParams(contentImgParam);
                            Glide.with(mContext)
                                    .load(img)
                                    .centerInside()
                                    .dontAnimate()
                                    .into(mContentIv);
                        }

                    }else {
                        String[] arrImg = null;
                        int layoutRes = R.layout.ending_ad_layout;
                        if (isFull) {
                            layoutRes = R.layout.full_ending_ad_layout;
                        }
                        View.inflate(mContext, layoutRes, mTagetLayout);
                        mContentIv = mTagetLayout.findViewById(R.id.t_img);
                        TextView title = mTagetLayout.findViewById(R.id.t_title);
                        TextView desc = mTagetLayout.findViewById(R.id.t_desc);

                        title.setText(!TextUtils.isEmpty(data.optString("pnm")) ? data.optString("pnm") : siteTitle);

                        String site_desc = data.optString("desc");
                        if(TextUtils.isEmpty(site_desc)) {
                            if(isBacon)
                                site_desc = URLDecoder.decode(data.optString("site_desc1"));
                            else
                                site_desc = data.optString("site_desc1");
                        }
                        desc.setText(site_desc);

                        // Candidates are tried in this order, and the full layout prefers the
                        // larger creatives first.
                        if (isFull) {
                            arrImg = new String[]{
                                    data.optString("mimg_850_800"),
                                    data.optString("mimg_640_350"),
                                    data.optString("mimg_300_250"),
                                    data.optString("img")
                            };
                        } else {
                            arrImg = new String[]{
                                    data.optString("mimg_850_800"),
                                    data.optString("mimg_300_250"),
                                    data.optString("mimg_250_250"),
                                    data.optString("mimg_640_350"),
                                    data.optString("img")
                            };
                        }

                        // 확장자가 jpg, png, gif인 첫 이미지를 사용
                        for (int k = 0; k < arrImg.length; k++) {
                            // With no dot, lastIndexOf gives -1 and substring(0) returns the whole
                            // string, so empty candidates never match. "a.jpg?v=1" yields
                            // "jpg?v=1" and is skipped as well. When nothing matches, no image is
                            // loaded.
                            int dotIdx = arrImg[k].lastIndexOf(".");
                            String ext = arrImg[k].substring(dotIdx + 1);
                            if (ext.equals("jpg") || ext.equals("png") || ext.equals("gif")) {
                                Glide.with(mContext)
                                        .load(arrImg[k])
                                        .centerInside()
                                        .dontAnimate()
                                        .into(mContentIv);
                                break;
                            }
                        }
                    }

                    // The mark is wired only when it exists in the layout and fenneraInfo is
                    // non-empty.
                    ImageView mark = findViewById(R.id.fennera_mark);

                    if(mark != null && !TextUtils.isEmpty(fenneraInfo)) {
                        mark.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.getBrowserPackageName(mContext, fenneraInfo, false);
                            }
                        });
                    }

                    // Tapping anywhere in the ad area opens landingUrl through
                    // Utils.getBrowserPackageName and reports ADCLICK to the listener.
                    mTagetLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            LogPrint.d("landing url : "+landingUrl);
                            intent.setData(Uri.parse(landingUrl));
                            Utils.getBrowserPackageName(mContext, landingUrl, false);
                            if (mIEndingAdCallback != null) {
                                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.ADCLICK);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.toString();
            // Any failure before the posted Runnable, such as a missing key, a decode error or a
            // null ja, dismisses the dialog and reports no fill.
            dismiss();
            if (mIEndingAdCallback != null)
                mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
        }

    }

    /**
     * Returns the same instance so builder calls can chain; it must be called before loadAd() and
     * show().
     */
    public EndingDialog build() {
        init();
        return this;
    }

    /**
     * Acting only while the dialog is showing keeps onClosed from firing for a popup that is
     * already gone.
     */
    public void close() {
        if(isShowing()) {
            dismiss();
            if(mIEndingAdCallback != null) mIEndingAdCallback.onClosed();
        }

    }

    // 광고 로드가 되었는지 여부
    public boolean isLoaded() {
        // Loaded means one of three things: bacon is enabled, a cached response exists, or a
        // mediation adapter is held.
        return mIsBacon || !TextUtils.isEmpty(SpManager.getString(mContext, "Key.ENDING_CACHE_DATA")) || mEndingAdapter != null;
    }

    /**
     * A stored kids age level short-circuits loading with no fill; otherwise the call waits for a
     * unit id before requesting.
     */
    public void loadAd() {
        if(SpManager.getBoolean(mContext, "Key.AGE_LEVEL_KIDS")) {
            if(mIEndingAdCallback != null) {
                mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
            }
            return;
        }
        if(RetryCount.get() > 5) {
            RetryCount.getAndSet(0);
            if(mIEndingAdCallback != null) {
                mIEndingAdCallback.onLoadedAdInfo(false, "Empty UnitId");
            }
            return;
        }

        if (TextUtils.isEmpty(mEndingSiteCode)) {     // unitId가 null일 경우 setUnitId가 완료될 때 까지 기다리도록 한다.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, RetryCount.incrementAndGet() * 300);

        } else {
            // With a unit id present, the actual request runs in loadAd(true) after a 10 ms post.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd(true);
                }
            }, 10);
        }
    }

    /**
     * With isMaster true, the method prepares data and reports readiness; with false, it renders
     * straight into the dialog. The checks run in this order: bacon, cache expiry, cache, network,
     * then a server request.
     */
    protected void loadAd(boolean isMaster) {
        // Bacon is used only when it is enabled and the alternation flag set in updateUI currently
        // allows it.
        boolean isBacon = mIsBacon && SpManager.getBoolean(mContext, "Key.BACON_ENDING_VISIBLE");

        if(isBacon){
            String baconResp = SpManager.getString(mContext, "Key.BACON_URL_LIST_DATA");
            // The load path only confirms that at least one bacon entry exists; with none, bacon
            // is switched off and loading falls through to the regular request.
            if (isMaster) {
                int count = Utils.getBaconCount(baconResp);
                if (count >= 1) {
                    if (mIEndingAdCallback != null) {
                        mIEndingAdCallback.onLoadedAdInfo(true, "");
                    }
                    return;
                } else {
                    mIsBacon = false;
                    SpManager.setBoolean(mContext, "Key.BACON_ENDING_VISIBLE", false);
                }
            } else {
                if (!TextUtils.isEmpty(baconResp)) {
                    String baconEntry = Utils.getRandomBacon(baconResp);
                    if (!TextUtils.isEmpty(baconEntry)) {
                        isbaconInstalled = false;
                        try {
                            updateUI(new JSONObject(baconEntry), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                }
            }
        }

        // 캐시 데이터의 유효시간이 초과되었으면 저장된 데이터를 삭제한다.
        if (System.currentTimeMillis() > SpManager.getLong(mContext, "Key.ENDING_CACHE_DATA_TIME") + 3600000L)
            SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");

        String cacheData = SpManager.getString(mContext, "Key.ENDING_CACHE_DATA");
        if(!TextUtils.isEmpty(cacheData)) {     // 캐시 데이터가 있다면 광고 데이터를 보여준다.
            // On the load path, an unexpired cache means data is already available, so the dialog
            // is dismissed and no request or callback follows.
            if (isMaster) {
                dismiss();
                return;
            }
            try {
                updateUI(new JSONObject(cacheData), false);
                // The cache is cleared only after a successful render, so a JSON parse error
                // leaves it in place.
                SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
            } catch (JSONException e) {
                e.toString();
            }
            return;
        }

        // Without a network the popup is dismissed, and with no callback the host Activity is
        // finished on the render path; no request is made.
        if(!Utils.isConnectNetwork(mContext)) {
            // 인터넷 연결 실패 처리
            if(mIEndingAdCallback == null) {
                dismiss();

                if (!isMaster)
                    ((Activity)mContext).finish();
            }else {
                mIEndingAdCallback.onLoadedAdInfo(false, "noConnectNetwork");
                dismiss();
            }
            return;
        }

        // The unit id is added to the default parameters as "s".
        Map<String, String> params = CommonUtils.getDefaultParams(mContext);
        params.put("s", mEndingSiteCode);   // 앱정보 및 유저 정보 세팅

        // 엔딩팝업 Ad 정보 load
        CommonUtils.getFenneraAdData(mContext, mEndingSiteCode, params, false, mImageLimit, false, new iFenneraCommonAdCallback() {
            @Override
            public void onLoadedFenneraAdData(boolean success, JSONObject result, String statusMessage) {
                // A success on the render path goes straight to updateUI and skips the final
                // dismiss().
                if(success) {
                    if (!isMaster) {
                        updateUI(result, false);
                        return;
                    } else {
                        // With mediation enabled, the mediation manager decides between a fennera
                        // response, stored as cache data, and an external adapter, which show()
                        // later delegates to.
                        if (Key.isMediation) {
                            if (mMediationManager == null) {
                                mMediationManager = new MediationManager(mContext, result, "ENDING");
                                mMediationCallback = new iFenneraMediationCallback() {
                                    @Override
                                    public void onLoadedAdData(String adData, AdapterObject adapter) {
                                        // An empty mediation payload is reported as no fill and
                                        // nothing is cached.
                                        if (TextUtils.isEmpty(adData)) {
                                            if (mIEndingAdCallback != null) {
                                                mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                            }
                                        } else {
                                            try {
                                                JSONObject json = new JSONObject(adData);
                                                JSONArray clientArr = json.getJSONArray("client");
                                                // A "length" of 0 in the first client entry means no
                                                // fill. A parse error here is only printed, and the
                                                // data is still cached below.
                                                int length = clientArr.getJSONObject(0).optInt("length");
                                                if (length == 0) {
                                                    if (mIEndingAdCallback != null) {
                                                        mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                                    }
                                                    return;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Storing fennera data clears mEndingAdapter, and
                                            // onAdAdapter clears the cache, so at most one of the
                                            // two sources is live and show() picks the right one.
                                            SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", adData);
                                            SpManager.setLong(mContext, "Key.ENDING_CACHE_DATA_TIME", System.currentTimeMillis());
                                            mEndingAdapter = null;
                                            if (mIEndingAdCallback != null) {
                                                mIEndingAdCallback.onLoadedAdInfo(true, "");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAdAdapter(AdapterObject adapter) {
                                        SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
                                        mEndingAdapter = adapter;
                                        if (mIEndingAdCallback != null) {
                                            mIEndingAdCallback.onLoadedAdInfo(true, "");
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(String errorMsg) {
                                        if (mIEndingAdCallback != null) {
                                            mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                        }
                                        mEndingAdapter = null;
                                    }

                                    @Override
                                    public void onAdCancel() {
                                        if (mIEndingAdCallback != null)
                                            mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.BACKKEY_CLOSE);
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        if (mIEndingAdCallback != null)
                                            mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCEL);
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        if (mIEndingAdCallback != null)
                                            mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.ADCLICK);
                                    }

                                    @Override
                                    public void onAdImpression() {

                                    }

                                    @Override
                                    public void onAppFinish() {
                                        if (mIEndingAdCallback != null)
                                            mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
                                    }
                                };
                            } else {
                                // Later responses reuse the manager and its callback, so loads
                                // after the first refresh the same instance.
                                mMediationManager.init(result);
                            }
                            mMediationManager.LoadMediation(mMediationCallback);
                        } else {
                            // An empty answer object is no fill; an empty ad list is cached and
                            // caught later in updateUI as "No fill".
                            if (result.length() == 0) {
                                if (mIEndingAdCallback != null) {
                                    mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                }
                            } else {
                                SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", result.toString());
                                SpManager.setLong(mContext, "Key.ENDING_CACHE_DATA_TIME", System.currentTimeMillis());
                                mEndingAdapter = null;

                                if (mIEndingAdCallback != null) {
                                    mIEndingAdCallback.onLoadedAdInfo(true, "");
                                }
                            }
                        }
                    }
                }else{
                    // A failure without a listener dismisses the dialog and, on the render path,
                    // finishes the Activity.
                    if(mIEndingAdCallback == null) {
                        dismiss();

                        if (!isMaster)
                            ((Activity)mContext).finish();
                        return;
                    }else {
                        mIEndingAdCallback.onLoadedAdInfo(false, statusMessage);
                    }
                }
                // Reached after a success on the load path or a failure that was reported to a
                // listener.
                dismiss();
            }
        });
    }

    /**
     * show() must follow a successful load. Without cached data, an adapter or bacon entries, it
     * only reports "Empty Ad data.. please load() first".
     */
    @Override
    public void show() {
        // An external mediation adapter shows its own UI; an adapter whose name contains "fennera"
        // falls through and renders the cached data in this dialog.
        if(mEndingAdapter != null && !mEndingAdapter.getName().contains("fennera")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEndingAdapter.show();
                }
            }, 10);
        } else {
            // Whether back presses and outside touches can close the popup comes from the stored
            // "Key.ENDING_POPUP_CANCELABLE" flag.
            boolean cancelable = SpManager.getBoolean(mContext, "Key.ENDING_POPUP_CANCELABLE");
            setCancelable(cancelable);

            // Uses the same bacon condition as loadAd(boolean), so show() picks the same source
            // that loading prepared.
            boolean isBacon = mIsBacon && SpManager.getBoolean(mContext, "Key.BACON_ENDING_VISIBLE");

            if(isBacon){
                String baconResp = SpManager.getString(mContext, "Key.BACON_URL_LIST_DATA");
                if(!TextUtils.isEmpty(baconResp)) {
                    String baconEntry = Utils.getRandomBacon(baconResp);
                    if (!TextUtils.isEmpty(baconEntry)) {
                        isbaconInstalled = false;
                        try {
                            updateUI(new JSONObject(baconEntry), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // When the list is non-empty but no entry is picked, nothing is shown and no
                    // callback fires.
                    return;
                } else {
                    if(mIEndingAdCallback != null)
                        mIEndingAdCallback.onLoadedAdInfo(false, "Empty Ad data.. please load() first");
                    return;
                }
            }
            // Read before posting, so the Runnable renders this snapshot even if the cache changes
            // in between.
            String adData = SpManager.getString(mContext, "Key.ENDING_CACHE_DATA");
            if(TextUtils.isEmpty(adData)) {
                if(mIEndingAdCallback != null)
                    mIEndingAdCallback.onLoadedAdInfo(false, "Empty Ad data.. please load() first");
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The cache is cleared before rendering, so a failed parse or a "No fill"
                        // still uses up the stored response; a failed parse is reported.
                        SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
                        updateUI(new JSONObject(adData), false);
                    } catch (JSONException e) {
                        e.toString();
                        if(mIEndingAdCallback != null)
                            mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // A back press reports CANCEL and then onClosed, in that order, after dismissing.
        dismiss();
        if (mIEndingAdCallback != null) {
            mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCEL);
            mIEndingAdCallback.onClosed();
        }
    }

    @Override
    public void onClick(View v) {
        // The ok button reports CLOSE when a listener exists; otherwise it finishes the host
        // Activity.
        if(v.getId() == R.id.okBtn) {
            dismiss();
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
                mIEndingAdCallback.onClosed();
                return;
            }
            ((Activity)mContext).finish();
        } else if(v.getId() == R.id.closeBtn) {
            // The close button reports CANCEL, and it clears the ad views only when a listener is
            // set.
            dismiss();
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCEL);
                mIEndingAdCallback.onClosed();
                mTagetLayout.removeAllViews();
            }

        } else if(v.getId() == R.id.btn_layout) {
            // The full layout's button dismisses after 200 ms; without a listener it also
            // dismisses at once and finishes the Activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 200);
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
                mIEndingAdCallback.onClosed();
                return;
            } else {
                dismiss();
            }
            ((Activity)mContext).finish();
        }
    }

    /**
     * Each callback site reads this field when it runs, so a listener set after loading still
     * receives later events.
     */
    public void setAdListener(iFenneraEndingPopupCallback callback) {
        mIEndingAdCallback = callback;
    }

    /**
     * Takes effect on the next request, because the value is only read in loadAd(boolean).
     */
    public EndingDialog setImageSizeLimit(int imageSizeLimitK) {
        mImageLimit = imageSizeLimitK;
        return this;
    }

    /**
     * FULL sets isFull, which is never reset here; SHORTCUT stores the type for setBacon(); any
     * other type changes nothing.
     */
    public EndingDialog setType(Key.ENDING_TYPE type) {
        if(type == Key.ENDING_TYPE.FULL) {
            isFull = true;
        }else if(type == Key.ENDING_TYPE.SHORTCUT) {
            SpManager.setString(mContext, "Key.ENDING_POPUP_TYPE", type.toString());
        }
        return this;
    }

    /**
     * An empty or null id keeps loadAd() polling until the retry limit is reached.
     */
    public EndingDialog setUnitId(String unitId) {
        mEndingSiteCode = unitId;
        return this;
    }
}

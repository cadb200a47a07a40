/*
 * Shows an interstitial ad in one of three ways: cached ad JSON drawn with native views and Glide,
 * a script page in a WebView for script mediation adapters, or an adapter object that shows
 * itself. loadAd() fetches data through CommonUtils.getFenneraAdData into AdDataCallback;
 * AdDataRunnable and MediationCallback then write the "Key.INTERSTITIAL_CACHE_DATA" preference or
 * set mInterstitialAdapter, and show() and isLoaded() read both later. Success and failure reports
 * to the listener are guarded by the package-private isSuccess and isFail flags, which loadAd()
 * resets. show() expects a load to have filled the cache or adapter and otherwise reports "Empty
 * Ad data".
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fennera.db.BaconDB;
import com.fennera.manager.AdapterObject;
import com.fennera.manager.BlurTransformation;
import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class InterstitialDialog extends Dialog implements View.OnClickListener {
    /**
     * Used for preferences, Glide requests and starting activities. Some paths cast it to
     * Activity, so it needs to be one for those paths.
     */
    final Context mContext;
    /**
     * Listener for load, open, click and close events. Call sites check it for null before use, so
     * a dialog without a listener still loads and shows.
     */
    iFenneraInterstitialAdCallback mInterstitialAdCallback = null;
    /**
     * Set by AdDataRunnable in mediation mode. Its next() is asked to try another adapter after a
     * script or page failure, and its current adapter name picks the rendering route in show().
     */
    MediationManager mediationManager;

    /**
     * Comes from the script layout. Fatal page errors destroy it and set it to null, and the other
     * WebView callbacks check for null so the failure is handled only once.
     */
    private WebView mWebview;
    private LinearLayout mTagetLayout;
    private RelativeLayout root_layout;

    /**
     * Window height divided by width, set in setDialogSize. Example: an 800x1600 px window gives
     * 2.0.
     */
    private float mDisplayRatio;
    /**
     * When true, updateUI resizes the window as a non-full dialog before showing, then clears the
     * flag.
     */
    private boolean isEmptyVideoInterstitialAd = false;

    /**
     * Info link taken from the client object of the ad response; when set, a tap on the mark view
     * opens it.
     */
    private String fenneraInfo;
    /**
     * Makes isLoaded() true while a bacon load has not failed; loadAd(boolean) clears it for
     * normal loads.
     */
    private boolean mIsBacon;

    /**
     * Counts the waits in loadAd() for a unit id to be set. When it goes above 5, the load fails
     * with "Empty UnitId" and the count starts over.
     */
    private final AtomicInteger RetryCount = new AtomicInteger(0);
    /**
     * Unit id from setUnitId(). It is sent as the "s" request parameter, used when an ad entry has
     * no "s" code of its own, and becomes the unit of the small banner.
     */
    private String mInterstitialSiteCode = null;
    /**
     * Bacon unit id, set by MediationCallback from the appbacon adapter. When it is empty,
     * loadBaconAd stops at its first check.
     */
    String mBarconSiteCode = null;
    /**
     * -1 is passed to getFenneraAdData() unchanged unless setImageSizeLimit() sets it.
     */
    private int mImageLimit = -1;

    /**
     * Adapter holding a third-party ad. When it reports a loaded ad, show() hands over to it
     * instead of rendering cached JSON.
     */
    AdapterObject mInterstitialAdapter;
    private boolean isbaconInstalled;

    /**
     * isSuccess and isFail are set when a guarded success or failure is reported, so a later path
     * that reaches the same report stays silent.
     */
    boolean isSuccess = false;
    boolean isFail = false;

    /**
     * Set by setType(FULL) and read by init() to size the window to the whole display.
     */
    private boolean isFull;
    /**
     * Type name read from preferences by the constructors or set by setType. It is compared with
     * the FULL and SMALL names to choose layouts, margins and window size.
     */
    String mAdType;
    /**
     * Script number matched against the "AdapterFailCallback_" console message from the loaded
     * page.
     */
    private String mScriptNo = "";
    /**
     * Makes the cookie setting in UpdateScriptUI run only on the first call for this dialog.
     */
    private boolean isCookieInit = false;

    /**
     * The window is sized at once from the stored type name, so a stored FULL type fills the
     * display before setType or build() run.
     */
    public InterstitialDialog(Context context) {
        super(context, R.style.ThemeDim);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAdType = SpManager.getString(mContext, "Key.INTERSTITIAL_POPUP_TYPE");
        setDialogSize(mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString()));
    }

    /**
     * Same as the first constructor, and also stores the listener.
     */
    public InterstitialDialog(Context context, final iFenneraInterstitialAdCallback impl) {
        super(context, R.style.ThemeDim);
        this.mInterstitialAdCallback = impl;
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAdType = SpManager.getString(mContext, "Key.INTERSTITIAL_POPUP_TYPE");
        setDialogSize(mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString()));
    }

    /**
     * Renders a script-based mediation ad in a WebView. The setup runs in a message posted to the
     * main looper after the layout is set. When the ad host's cookies already contain the stored
     * AUID, the script loads at once; otherwise the WebView first loads the auid servlet page, and
     * onPageFinished loads the script once that page is done. Each fatal error destroys the
     * WebView and lets mediationManager try another adapter, and "No fill" is reported and the
     * dialog dismissed only when no adapter is left.
     */
    final void UpdateScriptUI(final String adapterName, final String unitId) {
        try {
            setContentView(R.layout.fennera_interstitial_web);
            mTagetLayout = findViewById(R.id.t_layout);
            mWebview = findViewById(R.id.webview);
            RelativeLayout btn_layout = findViewById(R.id.btn_layout);

            if (btn_layout != null) {
                btn_layout.setOnClickListener(this);
                // FULL layouts give the close button a 14 dp top and right margin.
                if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())) {
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) btn_layout.getLayoutParams();
                    int rightPadding = Utils.convertDpToPx(mContext, 14);
                    relativeParams.setMargins(0, rightPadding, rightPadding, 0);
                    btn_layout.setLayoutParams(relativeParams);
                }
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Only the first call sets the cookie, because isCookieInit becomes true right after.
            if (!isCookieInit)
                cookieManager.setCookie("https://adhost.example", ""); // 시작하기 전에 쿠키 삭제.
            isCookieInit = true;

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mWebview == null) {
                        // next() returning true means another adapter is being tried, so nothing
                        // is reported or dismissed here. When there is no manager or next()
                        // returns false, the load ends with "No fill" and a dismiss. The same
                        // pattern is used by every failure path below.
                        if (mediationManager == null || !mediationManager.next()) {
                            mTagetLayout.removeAllViews();
                            if (mInterstitialAdCallback != null && !isFail) {
                                isFail = true;
                                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                            }
                            dismiss();
                        }
                        return;
                    }

                    WebSettings webSettings = mWebview.getSettings();
                    // JavaScript and automatic window opening are turned on for the ad script.
                    // Multiple-window support sends window.open calls to onCreateWindow below.
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setBuiltInZoomControls(false);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webSettings.setSupportMultipleWindows(true);
                    String appCachePath = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
                    webSettings.setDatabaseEnabled(true);
                    webSettings.setDatabasePath(appCachePath);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setBlockNetworkLoads(false);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // MIXED_CONTENT_ALWAYS_ALLOW lets https ad pages load http resources.
                        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    if (mContext instanceof Activity)
                        ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                    mWebview.setVerticalScrollBarEnabled(false);
                    mWebview.setBackgroundColor(Color.WHITE);
                    mWebview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Consuming ACTION_MOVE stops the page from scrolling, while taps
                            // still reach the page.
                            return (event.getAction() == MotionEvent.ACTION_MOVE);
                        }
                    });

                    mWebview.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                            // Syntax or reference errors, or an adapter fail signal printed by the
                            // page, end this adapter unless the message mentions wp_json. The
                            // WebView is then paused, destroyed and set to null before mediation
                            // moves on.
                            if ((message.contains("Uncaught SyntaxError:") || message.contains("Uncaught ReferenceError:")
                                    || message.equals("AdapterFailCallback_" + mScriptNo) || message.equals("AdapterFailCallback"))
                                    && !message.contains("wp_json")) {
                                // A null WebView means an earlier error has already handled this
                                // failure.
                                if (mWebview == null)
                                    return;
                                mWebview.onPause();
                                mWebview.destroy();
                                mWebview = null;
                                mTagetLayout.removeAllViews();
                                if (mediationManager == null || !mediationManager.next()) {
                                    if (mInterstitialAdCallback != null && !isFail) {
                                        isFail = true;
                                        mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                                    }
                                    dismiss();
                                }
                            }
                        }

                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            // 팝업이 생기는 광고에 대한 대응
                            WebView popUpWebView = new WebView(mContext);
                            view.addView(popUpWebView);
                            // The child WebView must be handed back through the message's
                            // WebViewTransport and the message sent before the platform can load
                            // into it.
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(popUpWebView);
                            resultMsg.sendToTarget();

                            popUpWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Ad host links get "&au_id=" plus the stored AUID appended,
                                    // so such a link is expected to already carry a query string.
                                    if (url.contains("adhost.example"))
                                        url = url + "&au_id=" + SpManager.getString(mContext, "Key.AUID");
                                    intent.setData(Uri.parse(url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        mContext.startActivity(intent);
                                        if (mInterstitialAdCallback != null)
                                            mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);
                                    } catch (ActivityNotFoundException e) {
                                        // When no activity handles the link, a chooser is started
                                        // instead, and no ADCLICK is reported on this path.
                                        Intent browserChooserIntent = Intent.createChooser(intent, "Title");
                                        mContext.startActivity(browserChooserIntent);
                                    }
                                    if (url.contains("//img.adcdn.example/ad/linfo.php"))
                                        mWebview.goBack();
                                    return true;
                                }
                            });
                            // Returning true tells the platform that a window was created for the
                            // request.
                            return true;
                        }
                    });

                    mWebview.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(final WebView view, String url) {
                            // The auid servlet page is only a cookie step: when it finishes, the
                            // script is loaded into the same WebView. Any other finished page is
                            // the ad itself, so the layout hidden during the auid step becomes
                            // visible.
                            if (url.contains("/servlet/auid")) {
                                if (adapterName.equals("mbadapter"))
                                    loadFenneraScript(mWebview, unitId);
                                else
                                    loadSSPScript(mWebview, unitId);
                            } else {
                                mTagetLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);
                            LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedError : " + error.getDescription());
                            LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedError url : " + request.getUrl());
                            // ERROR_UNKNOWN and errors of a sub-resource (an image, a tracker) are
                            // ignored, so the page keeps loading.
                            if (error.getErrorCode() == ERROR_UNKNOWN || !request.isForMainFrame())
                                return;
                            // A main-frame error blanks the page, then tears down the WebView and
                            // moves to the next adapter.
                            mTagetLayout.removeAllViews();
                            view.loadUrl("about:blank");

                            if (mWebview == null)
                                return;
                            mWebview.onPause();
                            mWebview.destroy();
                            mWebview = null;
                            if (mediationManager == null || !mediationManager.next()) {
                                if (mInterstitialAdCallback != null && !isFail) {
                                    isFail = true;
                                    mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                                }
                                dismiss();
                            }
                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            // An SSL error cancels the load and ends this adapter in the same way
                            // as a main-frame error.
                            handler.cancel();
                            LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedSslError : ");
                            if (mWebview == null)
                                return;
                            mWebview.onPause();
                            mWebview.destroy();
                            mWebview = null;
                            mTagetLayout.removeAllViews();
                            if (mediationManager == null || !mediationManager.next()) {
                                if (mInterstitialAdCallback != null && !isFail) {
                                    isFail = true;
                                    mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                                }
                                dismiss();
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (url.contains("adhost.example"))
                                url = url + "&au_id=" + SpManager.getString(mContext, "Key.AUID");
                            intent.setData(Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                mContext.startActivity(intent);
                                if (mInterstitialAdCallback != null)
                                    mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);
                            } catch (ActivityNotFoundException e) {
                                Intent browserChooserIntent = Intent.createChooser(intent, "title");
                                mContext.startActivity(browserChooserIntent);
                                return super.shouldOverrideUrlLoading(view, url);
                            }
                            return true;
                        }
                    });

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Third-party cookies are accepted for this WebView on LOLLIPOP and later,
                        // where the call exists.
                        cookieManager.setAcceptThirdPartyCookies(mWebview, true);
                    }
                    String cookieUrl = "https://adhost.example";
                    String siteCookies = cookieManager.getCookie(cookieUrl);
                    String auid = SpManager.getString(mContext, "Key.AUID");
                    // The script loads at once only when the ad host has a non-empty cookie string
                    // that contains a non-empty stored AUID. Otherwise the layout stays invisible
                    // while the auid page loads, and onPageFinished continues from there.
                    if (!TextUtils.isEmpty(siteCookies) && !TextUtils.isEmpty(auid) && (siteCookies == null || siteCookies.contains(auid))
                            && siteCookies.contains(auid)) {
                        if (adapterName.equals("mbadapter"))
                            loadFenneraScript(mWebview, unitId);
                        else
                            loadSSPScript(mWebview, unitId);
                    } else {
                        mTagetLayout.setVisibility(View.INVISIBLE);
                        String auidUrl = Url.DOMAIN_PROTOCOL + "www.adhost.example/servlet/auid?adid="
                                + SpManager.getString(mContext, "Key.ADID");
                        mWebview.loadUrl(auidUrl);
                    }
                }
            });
        } catch (Exception e) {
            // Errors while setting up the layout take the same fallback as page errors.
            e.printStackTrace();
            LogPrint.d("ERROR", "error => " + e.toString());
            if (mediationManager == null || !mediationManager.next()) {
                if (mInterstitialAdCallback != null && !isFail) {
                    isFail = true;
                    mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                }
                dismiss();
            }
        }
    }

    /**
     * Returns true when the bacon URL list saved in preferences is under one hour old (60 * 60 *
     * 1000 = 3600000 ms), so the caller can use it now. Otherwise it starts an OkHttp download and
     * returns false. A non-empty response saves the list and its time and then runs loadBaconAd()
     * again on the main looper, where the fresh list is found. Failures report "No fill" once from
     * the OkHttp callback thread.
     */
    private boolean getBaconUrlListData() {
        long baconDataTime = SpManager.getLong(mContext, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME");
        // Example: a list saved at time t gives true for a call at t + 3599999 ms, while a call at
        // t + 3600001 ms downloads it again.
        if (System.currentTimeMillis() > baconDataTime + (60 * 60 * 1000)) {
            Map<String, String> defaultParams = null;
            String baconUrlListURL = Url.DOMAIN_PROTOCOL + "www.adhost.example/servlet/API/ver2.0/JSON/sNo/" + mBarconSiteCode
                    + "/BACON?type=availableUrlList";
            FenneraHttpService.get(mContext, baconUrlListURL, defaultParams).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + e.toString());
                    if (mInterstitialAdCallback != null && !isFail) {
                        isFail = true;
                        mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        try {
                            LogPrint.d("call API_FENNERA_BACON_URL_LIST");
                            String fenneraAdData = response.body().string();
                            if (!TextUtils.isEmpty(fenneraAdData)) {
                                SpManager.setString(mContext, "Key.BACON_URL_LIST_DATA", fenneraAdData);
                                SpManager.setLong(mContext, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME", System.currentTimeMillis());

                                // OkHttp calls back on its own thread, so the retry is posted to
                                // the main looper before it reaches the listener.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadBaconAd();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + e.toString());
                            if (mInterstitialAdCallback != null && !isFail) {
                                isFail = true;
                                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                            }
                        }
                    } else {
                        response.close();
                        LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + response.message());
                        if (mInterstitialAdCallback != null && !isFail) {
                            isFail = true;
                            mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                        }
                        return;
                    }
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Public entry point; it passes an empty data string, which the overload does not read.
     */
    public void loadBaconAd() {
        loadBaconAd("");
    }

    /**
     * Loads a bacon ad. This needs a bacon unit id and the com.nhn.android.search package. The
     * data argument is not read. mIsBacon makes isLoaded() return true until the load fails.
     */
    final void loadBaconAd(String data) {
        mIsBacon = true;
        if (TextUtils.isEmpty(mBarconSiteCode)) {
            if (mInterstitialAdCallback != null && !isFail) {
                mInterstitialAdCallback.onLoadedAdInfo(false, "Empty bacon UnitId");
                isFail = true;
            }
            return;
        }

        // The ad needs a specific app package on the device; without it the load fails with "No
        // fill".
        if (!Utils.isPackageInstalled("com.nhn.android.search", mContext)) {
            if (mInterstitialAdCallback != null && !isFail) {
                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                isFail = true;
            }
            return;
        }

        // With a stale list this call only starts the download and returns; the download's success
        // calls loadBaconAd() again.
        if (getBaconUrlListData()) {
            // An empty result from CommonUtils.getBaconData fails the load. Any other result
            // becomes the cached ad with a fresh timestamp, which show() and isLoaded() then see.
            String baconData = CommonUtils.getBaconData(mContext);
            if (TextUtils.isEmpty(baconData)) {
                if (mInterstitialAdCallback != null && !isFail) {
                    mInterstitialAdCallback.onLoadedAdInfo(false, "wrong bacon Unit or No fill");
                    isFail = true;
                }
            } else {
                SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", baconData);
                SpManager.setLong(mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis());
                if (mInterstitialAdCallback != null && !isSuccess) {
                    isSuccess = true;
                    mInterstitialAdCallback.onLoadedAdInfo(true, "");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_layout) {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.CLOSE);
                mInterstitialAdCallback.onClosed();
            }
            if (mTagetLayout != null)
                mTagetLayout.removeAllViews();
            if (root_layout != null)
                root_layout.removeAllViews();
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (isShowing())
                dismiss();
            if (mInterstitialAdCallback != null)
                mInterstitialAdCallback.onClosed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the script page built for size 320_480 into the WebView, using the ad host as base URL
     * so its cookies and relative URLs apply. Success is reported 500 ms later, unless a console
     * or page error has set isFail in the meantime.
     */
    private void loadFenneraScript(final WebView webView, String siteCode) {
        String scriptPage = SciptSource.getFenneraScript(mContext, siteCode, "320_480");
        mScriptNo = siteCode;
        webView.loadDataWithBaseURL("https://adhost.example", scriptPage, "text/html; charset=utf-8", "UTF-8", null);

        if (mInterstitialAdCallback != null && !isSuccess) {
            isSuccess = true;
            // Handler() binds to the calling thread's looper; the callers run on the main thread,
            // through UpdateScriptUI's posted setup or onPageFinished.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isFail)
                        mInterstitialAdCallback.onLoadedAdInfo(true, "");
                }
            }, 500);
        }
    }

    /**
     * Loads a multi-part script page for a unit id joined with underscores, whose first part
     * becomes mScriptNo. Example: "123_456" splits into ["123", "456"], so mScriptNo is "123";
     * "123" alone has one part and falls over to the next adapter. Success is reported as in
     * loadFenneraScript.
     */
    private void loadSSPScript(final WebView webView, String siteCode) {
        String[] parts = siteCode.split("_");
        if (parts.length < 2) {
            if (mediationManager == null || !mediationManager.next()) {
                mTagetLayout.removeAllViews();
                if (mInterstitialAdCallback != null && !isFail) {
                    isFail = true;
                    mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                }
                dismiss();
            }
            return;
        }
        mScriptNo = parts[0];
        String scriptPage = SciptSource.getMobMixerScript(mContext, siteCode, parts);
        webView.loadDataWithBaseURL("https://adhost.example", scriptPage, "text/html; charset=utf-8", "UTF-8", null);
        if (mInterstitialAdCallback != null && !isSuccess) {
            isSuccess = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isFail)
                        mInterstitialAdCallback.onLoadedAdInfo(true, "");
                }
            }, 500);
        }
    }

    protected void init() {
        // Polls every 1000 ms until FenneraSDK is available, then clears cached ad data and sizes
        // the window.
        if (FenneraSDK.get(mContext) == null) {
            // Handler() uses the caller's looper, so init() has to run on a thread that has one,
            // normally the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    init();
                }
            }, 1000);
            return;
        }
        // The cache is emptied so that a newly built dialog does not show an earlier ad.
        SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
        setDialogSize(isFull);
    }

    /**
     * Only resizes the window; unlike init() it neither waits for the SDK nor empties the cache.
     */
    protected void init(boolean isFull) {
        setDialogSize(isFull);
    }

    /**
     * Sizes the dialog window.
     *
     * @param isFull - true : 전면광고, false : 중간 광고
     */
    private void setDialogSize(boolean isFull) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Full uses the whole display, SMALL uses 300x300 dp, and other types use 80% of the
            // display, raised to at least 320 dp wide and 560 dp tall. Example: a 1000x2000 px
            // display gives 800x1600 px, and each side is kept unless its minimum converts to more
            // pixels.
            if (isFull) {
                params.width = metrics.widthPixels;
                params.height = metrics.heightPixels;
            } else if (mAdType.equals(Key.INTERSTITIAL_TYPE.SMALL.toString())) {
                params.width = Utils.convertDpToPx(mContext, 300);
                params.height = Utils.convertDpToPx(mContext, 300);
            } else {
                params.width = (int) (metrics.widthPixels * 0.8f);
                params.height = (int) (metrics.heightPixels * 0.8f);
                if (params.width < Utils.convertDpToPx(mContext, 320))
                    params.width = Utils.convertDpToPx(mContext, 320);
                if (params.height < Utils.convertDpToPx(mContext, 560))
                    params.height = Utils.convertDpToPx(mContext, 560);
            }
            mDisplayRatio = (float) params.height / params.width;

            float dim = SpManager.getFloat(mContext);
            if (dim < 0)
                dim = 0.6f;

            params.dimAmount = dim;
            // Full-screen windows get FLAG_FULLSCREEN; the others get FLAG_DIM_BEHIND, which makes
            // dimAmount darken what lies behind the dialog.
            int flag = isFull ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            getWindow().addFlags(flag);
            getWindow().setAttributes(params);
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void show() {
        LogPrint.d("Intersitial show");
        if (mInterstitialAdapter != null && mInterstitialAdapter.isAdLoad()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This dialog itself is never shown on the adapter path; the adapter displays
                    // the ad on its own.
                    if (!mInterstitialAdapter.show()) {
                        if (mInterstitialAdCallback != null && !isFail) {
                            isFail = true;
                            LogPrint.d("Intersitial onLoadedAdInfo no fill");
                            mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                        }
                    }
                }
            }, 10);

            // onOpened is sent before the delayed adapter show has run, so it does not depend on
            // that show succeeding.
            if (mInterstitialAdCallback != null)
                mInterstitialAdCallback.onOpened();
        } else {
            // Cancelability is read from a stored preference each time the cache path runs.
            setCancelable(SpManager.getBoolean(mContext, "Key.INTERSTITIAL_CANCELABLE"));
            final String cacheData = SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA");
            if (!TextUtils.isEmpty(cacheData)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Emptied before rendering so that this data is not found again by
                            // isLoaded() or a second show().
                            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
                            if (mediationManager != null) {
                                String adapterName = mediationManager.getCurMediationName();
                                // Script adapters have already rendered their page into this
                                // dialog's WebView during the load, so showing the dialog is all
                                // that is left.
                                if (TextUtils.equals(adapterName, "mbadapter") || TextUtils.equals(adapterName, "mbmixadapter")) {
                                    LogPrint.d("mbadapter call");
                                    // The dialog is shown only while the host activity is visible.
                                    if (CommonUtils.isActivityVisible(mContext)) {
                                        InterstitialDialog.super.show();

                                        // Forces a white page background once the dialog is visible.
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (mWebview != null && InterstitialDialog.super.isShowing()) {
                                                    mWebview.setFocusable(true);
                                                    mWebview.loadUrl("javascript:(function() { document.body.style.background='#fff'; })();",
                                                            null);
                                                }
                                            }
                                        }, 2500);
                                    }
                                } else if (TextUtils.equals(adapterName, "appbacon")) {
                                    LogPrint.d("appbacon call");
                                    updateUI(new JSONObject(cacheData), true);
                                } else {
                                    LogPrint.d("mediationManager not null call");
                                    updateUI(new JSONObject(cacheData), false);
                                }
                            } else {
                                LogPrint.d("mediationManager null call");
                                updateUI(new JSONObject(cacheData), false);
                            }
                        } catch (JSONException e) {
                            // Malformed cache data is dropped without a report; the cache has
                            // already been emptied.
                            e.toString();
                        }
                    }
                });
            } else {
                LogPrint.d("Intersitial cashData Null");
                if (mInterstitialAdCallback != null && !isFail) {
                    LogPrint.d("Interstitial onLoadedAdInfo Empty Ad data.. please load() first");
                    isFail = true;
                    mInterstitialAdCallback.onLoadedAdInfo(false, "Empty Ad data.. please load() first");
                }
            }
        }
    }

    // Shows the dialog window directly, without the adapter and cache handling of show().
    void showDialog() {
        super.show();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Dismisses and reports onClosed only when the dialog is showing, so a second call does
     * nothing.
     */
    public void close() {
        if (isShowing()) {
            dismiss();
            if (mInterstitialAdCallback != null)
                mInterstitialAdCallback.onClosed();
        }
    }

    public void setAdListener(iFenneraInterstitialAdCallback impl) {
        this.mInterstitialAdCallback = impl;
    }

    /**
     * Renders ad JSON with native views. SMALL types go to updateSmallUI. For non-bacon data the
     * first entry of client[0].data is used, along with the client-level fenneraInfo and target;
     * bacon data is the entry itself. After the dialog is shown and onOpened is sent, a layout is
     * chosen, images load through Glide, an impression is sent, and taps open the link or, for
     * bacon, also add a shortcut. Any exception reports "No fill" once and dismisses.
     */
    final void updateUI(JSONObject adData, boolean isBacon) {
        try {
            LogPrint.d("Intersitial AdData : " + adData.toString());
            if (mAdType.equals(Key.INTERSTITIAL_TYPE.SMALL.toString())) {
                updateSmallUI(adData);
                return;
            }

            String target = "";
            JSONArray jarray = null;
            if (!isBacon) {
                JSONArray jclient = adData.getJSONArray("client");
                JSONObject jobj = jclient.getJSONObject(0);
                fenneraInfo = jobj.optString("fenneraInfo");
                jarray = jobj.getJSONArray("data");
                target = jobj.optString("target");

                // An empty data array means no fill; the dialog is neither shown nor dismissed.
                if (jarray.length() == 0) {
                    if (mInterstitialAdCallback != null && !isFail) {
                        isFail = true;
                        mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                    return;
                }
            }

            if (isEmptyVideoInterstitialAd)
                setDialogSize(false);
            isEmptyVideoInterstitialAd = false;

            // Nothing is shown and no event is sent while the host activity is not visible.
            if (!CommonUtils.isActivityVisible(mContext)) {
                LogPrint.d("Intersitial isActivityVisible  false");
                return;
            }
            // Calling Dialog.show() through super skips the overridden show() and its cache and
            // adapter logic.
            InterstitialDialog.super.show();
            LogPrint.d("Intersitial updateUI !!!!!!");
            if (mInterstitialAdCallback != null)
                mInterstitialAdCallback.onOpened();

            JSONObject jobj = adData;
            if (!isBacon)
                jobj = jarray.getJSONObject(0);

            String purl;
            String pcode = jobj.optString("pcode");
            // The entry's own "s" code is used first; the unit id is the fallback, and the result
            // builds the impression URL.
            String siteCode = TextUtils.isEmpty(jobj.optString("s")) ? mInterstitialSiteCode : jobj.optString("s");
            String advrtsReplcCode = jobj.optString("advrtsReplcCode", "");
            String increaseViewKey = jobj.optString("increaseViewKey");
            final String siteUrl = jobj.optString("site_url");
            String uid = jobj.optString("user_id");
            String drc_link = jobj.optString("drc_link", "");
            // Bacon links come from drc_link; plain links come from drcUrl, or from purl when
            // drcUrl is empty. For bacon, an slink query parameter, when present, replaces the
            // link after URL decoding.
            if (isBacon) {
                purl = drc_link;
            } else {
                String linkKey = "drcUrl";
                if (TextUtils.isEmpty(jobj.optString(linkKey)))
                    linkKey = "purl";
                purl = jobj.optString(linkKey);
            }

            if (isBacon) {
                String param = Uri.parse(purl).getQueryParameter("slink");
                if (!TextUtils.isEmpty(param)) {
                    purl = URLDecoder.decode(param, "UTF-8");
                }
            }

            String siteNm = isBacon ? URLDecoder.decode(jobj.optString("site_title"), "UTF-8") : jobj.optString("site_name");
            // Bacon fields arrive URL-encoded and are decoded as UTF-8. For plain ads the code is
            // the sc parameter of the link.
            String code = isBacon ? URLDecoder.decode(jobj.optString("site_code"), "UTF-8") : CommonUtils.getParameter(purl, "sc");
            String ctaText = jobj.optString("cta_text", "");

            int layouts[] = {R.layout.fennera_interstitial_bg, R.layout.fennera_interstitial_bg2, R.layout.fennera_interstitial_bg3};
            int logoNo = 0;

            // Plain entries without a pcode, whose two full-size image URLs both have their last
            // dot before index 30, get layout 1 or 2 at random. A missing URL counts as short,
            // because "" gives -1. All other entries use layout 0.
            if (!isBacon && TextUtils.isEmpty(pcode)
                    && (jobj.optString("mimg_720_1230").lastIndexOf(".") < 30
                    && jobj.optString("mimg_800_1500").lastIndexOf(".") < 30)) {
                // nextInt(2) yields 0 or 1, so logoNo is 1 or 2, matching layouts[1] and layouts[2].
                logoNo = 1 + new Random().nextInt(2); // logoNo = 1 ~ 2
            }
            // setContentView replaces any earlier content, so the root, target and button views
            // are looked up again.
            setContentView(layouts[logoNo]);
            root_layout = findViewById(R.id.fullimg_layout);
            mTagetLayout = findViewById(R.id.t_layout);
            RelativeLayout btn_layout = findViewById(R.id.btn_layout);

            if (btn_layout != null) {
                btn_layout.setOnClickListener(this);
                if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())) {
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) btn_layout.getLayoutParams();
                    int rightPadding = Utils.convertDpToPx(mContext, 14);
                    relativeParams.setMargins(0, rightPadding, rightPadding, 0);
                    btn_layout.setLayoutParams(relativeParams);
                }
            }

            // Entries without a pcode use the image layouts below. Entries with a pcode use
            // interstitial_sr_layout, with name, price and a single image.
            if (TextUtils.isEmpty(pcode)) {
                if (logoNo == 0) {
                    findViewById(R.id.fennera_light).setVisibility(View.INVISIBLE);
                    View.inflate(mContext, R.layout.interstitial_fennera_ad_layout2, mTagetLayout);
                    ImageView imgView = mTagetLayout.findViewById(R.id.blur_img);
                    ImageView logoImg = mTagetLayout.findViewById(R.id.t_img);
                    TextView titleBar = mTagetLayout.findViewById(R.id.t_title);
                    LinearLayout descLayout = mTagetLayout.findViewById(R.id.desc_fennera_layout);
                    TextView descTxt = mTagetLayout.findViewById(R.id.t_desc);

                    if (root_layout != null)
                        root_layout.setBackgroundColor(Color.parseColor("#ffffff"));

                    // The title prefers pnm over the site name. The description prefers desc, then
                    // site_desc1, which is decoded for bacon.
                    titleBar.setText(!TextUtils.isEmpty(jobj.optString("pnm")) ? jobj.optString("pnm") : siteNm);

                    String desc = jobj.optString("desc");
                    if (TextUtils.isEmpty(desc)) {
                        if (isBacon)
                            desc = URLDecoder.decode(jobj.optString("site_desc1"));
                        else
                            desc = jobj.optString("site_desc1");
                    }
                    descTxt.setText(desc);

                    String mimg[] = {jobj.optString("mimg_720_1230"), jobj.optString("mimg_800_1500"), jobj.optString("mimg_640_350"),
                            jobj.optString("mimg_850_800"), jobj.optString("mimg_250_250"), jobj.optString("img")};

                    // The first candidate whose extension is exactly jpg, png or gif is used.
                    // Indexes 0 and 1 fill the whole root layout; later indexes draw an icon plus
                    // a blurred background.
                    for (int i = 0; i < mimg.length; i++) {
                        // A URL without a dot yields the whole string as its type and is skipped;
                        // an empty URL yields "" and is skipped too.
                        String type = mimg[i].substring(mimg[i].lastIndexOf(".") + 1);
                        if (!type.equals("jpg") && !type.equals("png") && !type.equals("gif"))
                            continue;
                        if (i < 2) {
                            if (root_layout != null)
                                root_layout.bringToFront();
                            if (btn_layout != null)
                                btn_layout.bringToFront();

                            ImageView fullImage = new ImageView(mContext);
                            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            fullImage.setLayoutParams(param);
                            root_layout.addView(fullImage);

                            String imgURI = mimg[i];
                            LogPrint.d("!!!!!!!!!!!!!! fullImage : " + fullImage.getWidth() + ":" + fullImage.getHeight());

                            RequestBuilder<Drawable> request = Glide.with(mContext).load(imgURI).fitCenter().dontAnimate();

                            request.listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                            Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                               DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            }).into(fullImage);

                            // For bacon, the dialog is hidden and the img image replaces the first
                            // one; ImageLoadListener then either shows the dialog again or fails
                            // the ad.
                            if (isBacon) {
                                InterstitialDialog.super.hide();
                                request = Glide.with(mContext).load(jobj.optString("img")).fitCenter().dontAnimate();
                                request.listener(new ImageLoadListener(this, isBacon, siteNm, siteUrl, fullImage)).into(fullImage);
                            }
                            break;
                        } else {
                            if (i == 2)
                                descLayout.setVisibility(View.VISIBLE);

                            // Without a blur view in this layout the loop stops and no image is
                            // loaded.
                            if (imgView == null)
                                break;

                            String iconImg = mimg[i];
                            RequestBuilder<Drawable> iconRequest = Glide.with(mContext).load(iconImg).fitCenter().dontAnimate();
                            iconRequest.into(logoImg);

                            // Bacon hides the dialog again until the blur listener below has
                            // checked the icon.
                            if (isBacon)
                                InterstitialDialog.super.hide();
                            imgView.setAlpha(0.5f);
                            int blurRadius = 5;
                            RequestBuilder<Drawable> request = Glide.with(mContext).load(mimg[i])
                                    .fitCenter().transform(new BlurTransformation(mContext, blurRadius)).dontAnimate();
                            // Final copies let the Glide callbacks reach the chosen index and the
                            // icon view.
                            final int imgIndex = i;
                            final ImageView iconView = logoImg;
                            request.listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                            Target<Drawable> target, boolean isFirstResource) {
                                    // If the blurred load fails, the icon view widens to the full
                                    // width and shows the plain image instead.
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    iconView.setLayoutParams(params);
                                    RequestBuilder<Drawable> plainRequest = Glide.with(mContext).load(mimg[imgIndex]).fitCenter().centerCrop()
                                            .dontAnimate();
                                    plainRequest.into(iconView);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                               DataSource dataSource, boolean isFirstResource) {
                                    try {
                                        // For bacon, an icon that has been drawn is checked first,
                                        // and the dialog is shown again only while the activity is
                                        // visible.
                                        if (isBacon) {
                                            if (iconView.getDrawable() != null) {
                                                int value = CommonUtils.getAverageColor(((BitmapDrawable) iconView.getDrawable()).getBitmap());
                                                // 0xFFFFFF from getAverageColor is treated as an empty
                                                // image, and the ad fails with "No Image".
                                                if (value == 0xFFFFFF) {
                                                    if (mInterstitialAdCallback != null && !isFail) {
                                                        isFail = true;
                                                        mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                                                    }
                                                    dismiss();
                                                    return false;
                                                }
                                            }

                                            if (!CommonUtils.isActivityVisible(mContext))
                                                return false;
                                            InterstitialDialog.super.show();
                                        }
                                        // The plain, cropped image then replaces the icon in the
                                        // icon view.
                                        RequestBuilder<Drawable> plainRequest = Glide.with(mContext).load(mimg[imgIndex]).fitCenter().centerCrop()
                                                .dontAnimate();
                                        plainRequest.into(iconView);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (mInterstitialAdCallback != null && !isFail) {
                                            isFail = true;
                                            mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                                        }
                                        dismiss();
                                    }
                                    return false;
                                }
                            }).into(imgView);
                            break;
                        }
                    }
                } else {
                    // logoNo 1 and 2 choose matching ad layouts and click images.
                    View.inflate(mContext, logoNo == 1 ? R.layout.interstitial_fennera_ad_layout2 : R.layout.interstitial_fennera_ad_layout3,
                            mTagetLayout);

                    ImageView logo1Img = mTagetLayout.findViewById(R.id.logo1_img);
                    ImageView logo2Img = mTagetLayout.findViewById(R.id.logo2_img);
                    ImageView imgView = mTagetLayout.findViewById(R.id.t_img);
                    ImageView t_btn = mTagetLayout.findViewById(R.id.t_btn);
                    TextView titleView = mTagetLayout.findViewById(R.id.t_title);
                    TextView descView = mTagetLayout.findViewById(R.id.t_desc);

                    String logo1Url = jobj.optString("logo2"); // logo1 로고
                    String logo2Url = jobj.optString("schon_logo"); // logo2 로고
                    String img[] = {jobj.optString("mimg_850_800"), jobj.optString("mimg_250_250"), jobj.optString("img")};

                    // The first of the three images whose extension contains jpg, png or gif fills
                    // t_img. Unlike the loop above, contains also accepts endings such as
                    // ".jpg?v=1".
                    for (int i = 0; i < img.length; i++) {
                        String imgStr = img[i];
                        String type = imgStr.substring(imgStr.lastIndexOf(".") + 1);
                        if (type.contains("jpg") || type.contains("png") || type.contains("gif")) {
                            RequestBuilder<Drawable> request = Glide.with(mContext).load(img[i]).fitCenter().centerCrop().dontAnimate();
                            request.into(imgView);
                            break;
                        }
                    }

                    if (!TextUtils.isEmpty(logo1Url))
                        Glide.with(mContext).load(logo1Url).into(logo1Img);

                    if (!TextUtils.isEmpty(logo2Url))
                        Glide.with(mContext).load(logo2Url).into(logo2Img);

                    Glide.with(mContext).load(logoNo == 1 ? R.drawable.interstitial_click_2 : R.drawable.interstitial_click_3)
                            .fitCenter().into(t_btn);

                    // The title falls back from desc to pnm, and the description from site_desc1
                    // to site_desc2.
                    String desc = jobj.optString("desc");
                    if (TextUtils.isEmpty(desc))
                        desc = jobj.optString("pnm");

                    String desc1 = jobj.optString("site_desc1");
                    if (TextUtils.isEmpty(desc1))
                        desc1 = jobj.optString("site_desc2");

                    titleView.setText(desc);
                    descView.setText(desc1);
                }
            } else {
                // In the product layout the bacon background is hidden and the light mark shown,
                // where these views exist.
                RelativeLayout bacon_bg = findViewById(R.id.bacon_bg);
                if (bacon_bg != null)
                    bacon_bg.setVisibility(View.GONE);
                ImageView fenneraLight = findViewById(R.id.fennera_light);
                if (fenneraLight != null)
                    fenneraLight.setVisibility(View.VISIBLE);

                View.inflate(mContext, R.layout.interstitial_sr_layout, mTagetLayout);
                root_layout.setBackgroundColor(Color.parseColor("#eaeaea"));

                ImageView logoImg = mTagetLayout.findViewById(R.id.t_logo);
                ImageView imgView = mTagetLayout.findViewById(R.id.t_img);
                TextView title = mTagetLayout.findViewById(R.id.t_title);
                TextView price = mTagetLayout.findViewById(R.id.t_price);
                TextView title_1 = mTagetLayout.findViewById(R.id.t_title1);
                TextView title_2 = mTagetLayout.findViewById(R.id.t_title2);
                ImageView imgBG = mTagetLayout.findViewById(R.id.blur_img);
                RelativeLayout imgLayout = mTagetLayout.findViewById(R.id.image_layout);

                String logoUrl = jobj.optString("logo2"); // logo2 로고

                if (!TextUtils.isEmpty(logoUrl))
                    Glide.with(mContext).load(logoUrl).into(logoImg);

                String name = jobj.optString("pnm");
                String priceTxt = jobj.optString("price");
                if (TextUtils.isEmpty(name))
                    name = jobj.optString("site_desc1");
                title_1.setText(jobj.optString("site_name"));
                title_2.setText(jobj.optString("site_desc"));
                if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())) {
                    title.setMaxLines(2);
                }
                title.setText(name);

                // Codes "02" and "2" turn the price view into a call-to-action button showing
                // ctaText. Any other code shows the price, formatted by
                // CommonUtils.getCommaNumeric, followed by the fennera_won string.
                if (!TextUtils.equals(advrtsReplcCode, "02") && !TextUtils.equals(advrtsReplcCode, "2")) {
                    if (!TextUtils.isEmpty(priceTxt) && price != null) {
                        price.setText((CommonUtils.getCommaNumeric(priceTxt) + mContext.getResources().getString(R.string.fennera_won)));
                    }
                } else {
                    // The call-to-action button is 42 dp tall and at least 200 dp wide, with white
                    // text on a rounded background.
                    ViewGroup.LayoutParams layoutParams = price.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = Utils.convertDpToPx(mContext, 42);
                    price.setLayoutParams(layoutParams);
                    price.setGravity(Gravity.CENTER);
                    price.setMinWidth(Utils.convertDpToPx(mContext, 200));
                    price.setTextColor(Color.WHITE);
                    price.setText(ctaText);
                    // Text size is passed in px converted from 6 dp.
                    price.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.convertDpToPx(mContext, 6));
                    price.setBackground(mContext.getResources().getDrawable(R.drawable.round_banner_text));
                }

                final String img = jobj.optString("img");

                if (!TextUtils.isEmpty(img)) {
                    // An empty img skips image setup. A non-image extension reports "No fill" and
                    // dismisses.
                    String type = img.substring(img.lastIndexOf(".") + 1);
                    if (type.contains("jpg") || type.contains("png") || type.contains("gif")) {
                        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imgLayout.getLayoutParams();
                        // The image box is a square as wide as the window minus its side margins.
                        // Example: a 900 px window with 30 px margins gives 840x840 px.
                        imgParams.width = getWindow().getAttributes().width - imgParams.leftMargin - imgParams.rightMargin;
                        imgParams.height = imgParams.width;
                        imgLayout.setLayoutParams(imgParams);
                        if (imgBG != null) {
                            // The blurred copy loads into the background first; on success or
                            // failure the sharp copy then loads into t_img.
                            RequestBuilder<Drawable> blurRequest = Glide.with(mContext).load(img)
                                    .transform(new BlurTransformation(mContext, 5)).dontAnimate();
                            blurRequest.listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                            Target<Drawable> target, boolean isFirstResource) {
                                    RequestBuilder<Drawable> request = Glide.with(mContext).load(img).fitCenter().centerCrop()
                                            .dontAnimate();
                                    request.into(imgView);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                               DataSource dataSource, boolean isFirstResource) {
                                    RequestBuilder<Drawable> request = Glide.with(mContext).load(img).fitCenter().centerCrop()
                                            .dontAnimate();
                                    request.into(imgView);
                                    return false;
                                }
                            }).into(imgBG);
                        } else {
                            RequestBuilder<Drawable> request = Glide.with(mContext).load(img).fitCenter().centerCrop().dontAnimate();
                            request.into(imgView);
                        }
                    } else {
                        if (mInterstitialAdCallback != null) {
                            mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                        }
                        dismiss();
                        return;
                    }
                }
            }

            // Links carrying adgubun=AT with a non-empty code update the stored frequency for that
            // code.
            if (purl.contains("adgubun=AT") && !TextUtils.isEmpty(code)) {
                CommonUtils.setApFrequency(mContext, code);
            }
            // An impression is sent only when the entry has increaseViewKey. It goes to the site
            // code's VIEW endpoint, together with the client-level target, which stays "" for
            // bacon.
            if (!TextUtils.isEmpty(increaseViewKey))
                Utils.sendAdImpression(mContext, "www.adhost.example/servlet/API/ver3.0/JSON/sNo/" + siteCode + "/VIEW",
                        increaseViewKey, target, 1);

            ImageView fenneraMark = findViewById(R.id.fennera_mark);

            if (fenneraMark != null) {
                fenneraMark.bringToFront();
                // Without fenneraInfo the mark is brought to the front but has no click action.
                if (!TextUtils.isEmpty(fenneraInfo)) {
                    fenneraMark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.getBrowserPackageName(mContext, fenneraInfo, false);
                        }
                    });
                }
            }

            // Final copies for the click listener below.
            final boolean finalIsBacon = isBacon;
            final String finalPurl = purl;
            final String finalSiteNm = siteNm;
            final JSONObject finalObj = jobj;
            final String finalDrcLink = drc_link;
            root_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInterstitialAdCallback != null) {
                        mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);
                    }

                    // Bacon clicks build a shortcut from site_icon when it names a .png, else from
                    // mimg_250_250, else from img. The site is then stored in BaconDB and the link
                    // opened; exceptions are only printed.
                    if (finalIsBacon) {
                        try {
                            String path = finalObj.optString("site_icon");
                            if (!path.contains(".png")) {
                                String path2 = finalObj.optString("mimg_250_250");
                                if (TextUtils.isEmpty(path2))
                                    path2 = finalObj.optString("img");
                                path = path2;
                            }
                            Utils.makeShortCutAndShow(mContext, finalSiteNm, path, finalDrcLink);
                            BaconDB baconDB = new BaconDB(mContext);
                            baconDB.insertInstallIcon(finalSiteNm, siteUrl);
                            Utils.getBrowserPackageName(mContext, finalPurl, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utils.getBrowserPackageName(mContext, finalPurl, false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mInterstitialAdCallback != null && !isFail) {
                isFail = true;
                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            }
            dismiss();
            System.gc();
        }
    }

    /**
     * Small ads render through a 300x250 RectBannerView. The banner is added 10 ms after
     * setContentView; an error reports no fill and dismisses.
     */
    private void updateSmallUI(final JSONObject data) {
        try {
            JSONArray jclient = data.getJSONArray("client");
            JSONObject jobj = jclient.getJSONObject(0);
            JSONArray jdata = jobj.getJSONArray("data");

            // As in updateUI, an empty data array means no fill and leaves the dialog unshown.
            if (jdata.length() == 0) {
                if (mInterstitialAdCallback != null && !isFail) {
                    isFail = true;
                    mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                }
                return;
            }

            if (!CommonUtils.isActivityVisible(mContext))
                return;
            super.show();

            if (mInterstitialAdCallback != null)
                mInterstitialAdCallback.onOpened();

            setContentView(R.layout.interstitial_fennera_small_layout);
            mTagetLayout = findViewById(R.id.container);
            RelativeLayout btn_layout = findViewById(R.id.btn_layout);
            if (btn_layout != null) {
                btn_layout.bringToFront();
                btn_layout.setOnClickListener(this);
                if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())) {
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) btn_layout.getLayoutParams();
                    int rightPadding = Utils.convertDpToPx(mContext, 14);
                    relativeParams.setMargins(0, rightPadding, rightPadding, 0);
                    btn_layout.setLayoutParams(relativeParams);
                }
            }
            // The banner uses the unit id from setUnitId, not the entry's site code.
            final RectBannerView bannerView = new RectBannerView(mContext, "BANNER_300x250").setBannerUnitId(mInterstitialSiteCode);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mTagetLayout.addView(bannerView);
                    bannerView.setMainLayout(data.toString());
                    bannerView.updateUI(data.toString(), false);
                }
            }, 10);
        } catch (Exception e) {
            e.printStackTrace();
            if (mInterstitialAdCallback != null && !isFail) {
                isFail = true;
                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            }
            dismiss();
        }
    }

    /**
     * Starts a load. A kids flag in preferences fails the load at once, without touching the
     * guards. Otherwise the guards are reset; when a unit id is set, loadAd(true) runs 10 ms
     * later, so this entry point always preloads. Without a unit id it waits and retries with
     * delays of 300, 600, up to 1800 ms (6300 ms in total), and the seventh call fails with "Empty
     * UnitId".
     */
    public void loadAd() {
        if (SpManager.getBoolean(mContext, "Key.AGE_LEVEL_KIDS")) {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            }
            return;
        }
        // The guards are reset before each attempt, so this load can report success or failure
        // again.
        isSuccess = false;
        isFail = false;
        if (RetryCount.get() > 5) {
            RetryCount.getAndSet(0);
            if (mInterstitialAdCallback != null && !isFail) {
                mInterstitialAdCallback.onLoadedAdInfo(false, "Empty UnitId");
                isFail = true;
            }
            return;
        }
        if (!TextUtils.isEmpty(mInterstitialSiteCode)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd(true);
                }
            }, 10);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, 300 * RetryCount.incrementAndGet());
        }
    }

    /**
     * preload=true loads to cache and reports success without showing. false renders
     * immediately.
     */
    protected void loadAd(final boolean preload) {
        mIsBacon = false;

        // Cached data older than 360000 ms is thrown away. Example: data cached at time t is
        // emptied by a call at t + 400000 ms, and the ad is fetched again.
        if (System.currentTimeMillis() > SpManager.getLong(mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME") + 360000L) {
            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
        }

        final String cacheData = SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA");
        if (!TextUtils.isEmpty(cacheData)) {
            // A preload with a fresh cache reports success without fetching and then dismisses the
            // dialog.
            if (preload) {
                if (mInterstitialAdCallback != null && !isSuccess) {
                    LogPrint.d("Interstitial loadAd onLoadedAdInfo");
                    isSuccess = true;
                    mInterstitialAdCallback.onLoadedAdInfo(true, "");
                }
                dismiss();
            } else {
                // Without preload, the cache is rendered at once on the main looper and emptied
                // after rendering.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateUI(new JSONObject(cacheData), false);
                            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
                        } catch (JSONException e) {
                            e.toString();
                        }
                    }
                });
            }
            return;
        }

        // Without network, the failure is reported and no request is sent.
        if (!Utils.isConnectNetwork(mContext)) {
            // A listener that has not heard a failure yet gets "noConnectNetwork". Otherwise the
            // dialog is dismissed, and a non-preload call also finishes the host activity, which
            // requires mContext to be an Activity.
            if (mInterstitialAdCallback != null && !isFail) {
                LogPrint.d("Interstitial loadAd noConnectNetwork");
                mInterstitialAdCallback.onLoadedAdInfo(false, "noConnectNetwork");
                isFail = true;
                dismiss();
            } else {
                dismiss();
                if (!preload) {
                    ((Activity) mContext).finish();
                }
            }
            return;
        }
        final Map<String, String> defaultParams = CommonUtils.getDefaultParams(mContext);
        defaultParams.put("s", mInterstitialSiteCode);

        // The result arrives in AdDataCallback, which carries preload on to AdDataRunnable, where
        // the data is cached or rendered.
        CommonUtils.getFenneraAdData(mContext, mInterstitialSiteCode, defaultParams, false, mImageLimit, false, new AdDataCallback(this, preload));
    }

    public InterstitialDialog setImageSizeLimit(int limit) {
        mImageLimit = limit;
        return this;
    }

    /**
     * FULL only sets isFull, which takes effect at the next init(). SHORTCUT is also saved as the
     * stored type that the constructors read. Every type becomes mAdType, which picks layouts and
     * sizes.
     */
    public InterstitialDialog setType(final Key.INTERSTITIAL_TYPE type) {
        if (type == Key.INTERSTITIAL_TYPE.FULL) {
            isFull = true;
        } else if (type == Key.INTERSTITIAL_TYPE.SHORTCUT) {
            SpManager.setString(mContext, "Key.INTERSTITIAL_POPUP_TYPE", type.toString());
        }
        mAdType = type.toString();
        return this;
    }

    public InterstitialDialog setUnitId(final String site_code) {
        mInterstitialSiteCode = site_code;
        return this;
    }

    /**
     * True while a bacon load has not failed, while cached JSON exists, or while the adapter holds
     * a loaded ad.
     */
    public boolean isLoaded() {
        if ((mIsBacon && !isFail) || !TextUtils.isEmpty(SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA"))
                || (mInterstitialAdapter != null && mInterstitialAdapter.isAdLoad()))
            return true;
        return false;
    }

    /**
     * Calls init(), which may wait for the SDK, empties the cache and sizes the window; returns
     * this for chaining.
     */
    public InterstitialDialog build() {
        init();
        return this;
    }
}

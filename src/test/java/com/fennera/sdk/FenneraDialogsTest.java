/*
 * Runs InterstitialDialog and EndingDialog as an app would, under Robolectric, against a local
 * StandInServer. The fennera helper registered on that server serves the answers the tests put in
 * its ads map and baconList, and records ad requests and impressions. setUp points
 * Url.DOMAIN_PROTOCOL at the server and creates the SDK for a fresh activity. tearDown restores
 * the protocol and the static Key.isMediation flag that several tests switch on. All callbacks go
 * to one Recorder whose events list keeps their order, and each asynchronous step is polled with
 * Async.until before the next assertion.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.db.BaconDB;
import com.fennera.manager.SpManager;
import com.fennera.sdk.callback.iFenneraEndingPopupCallback;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.FenneraServerStandIn;
import standin.StandInServer;
import testutil.Async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's two dialogs as an app uses them, against the fennera stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FenneraDialogsTest {

    /**
     * Records every callback of either dialog, e.g. "loaded true ", "click ADCLICK", "opened", "closed", and the
     * interstitial's cached ad at each load report.
     */
    static class Recorder implements iFenneraInterstitialAdCallback, iFenneraEndingPopupCallback {
        /**
         * Copy-on-write lists let callbacks add entries from other threads while the test thread
         * polls, reads or clears them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * One entry per onLoadedAdInfo, in the same order as the "loaded" events, so index 0
         * belongs to the first load report.
         */
        final List<String> cachedAtLoad = new CopyOnWriteArrayList<>();

        @Override
        public void onLoadedAdInfo(boolean isSuccess, String message) {
            // The cache is read before the event is added, so a test that has just awaited the
            // event already finds the matching cache entry.
            cachedAtLoad.add(SpManager.getString(RuntimeEnvironment.getApplication(), "Key.INTERSTITIAL_CACHE_DATA"));
            // A successful load is expected with an empty message, which gives the trailing space
            // in the awaited "loaded true ".
            events.add("loaded " + isSuccess + " " + message);
        }

        /**
         * The two overloads differ only by keycode enum type; both record "click " plus the enum
         * name, e.g. "click CLOSE".
         */
        @Override
        public void onClickEvent(Key.INTERSTITIAL_KEYCODE code) {
            events.add("click " + code);
        }

        @Override
        public void onClickEvent(Key.ENDING_KEYCODE code) {
            events.add("click " + code);
        }

        @Override
        public void onOpened() {
            events.add("opened");
        }

        @Override
        public void onClosed() {
            events.add("closed");
        }

        /**
         * Matches any earlier identical event too, so a test that waits for a repeat must clear
         * events first, as loadAndShowEnding does.
         */
        void await(String event) {
            Async.until(() -> events.contains(event));
        }
    }

    private StandInServer server;
    private FenneraServerStandIn fennera;
    private Activity activity;
    private final Recorder rec = new Recorder();
    /**
     * Read when the test instance is built, before setUp overwrites the static, so tearDown can
     * put the value back.
     */
    private final String protocol = Url.DOMAIN_PROTOCOL;

    @Before
    public void setUp() {
        server = StandInServer.start();
        fennera = FenneraServerStandIn.register(server);
        Url.DOMAIN_PROTOCOL = server.baseUrl() + "/";
        // setup() takes the activity through create, start and resume, so the dialogs have a live
        // window to show in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Kept only for its side effects; the first test finds the media code TEST_MEDIA in the ad
        // request.
        new FenneraSDK(activity.getApplication(), "TEST_MEDIA");
    }

    @After
    public void tearDown() {
        Url.DOMAIN_PROTOCOL = protocol;
        // Key.isMediation is static, so without this reset a mediation test would change the path
        // of the next test.
        Key.isMediation = false;
        server.stop();
    }

    private InterstitialDialog loadInterstitial(String unit) {
        return loadInterstitial(new InterstitialDialog(activity, rec).setUnitId(unit));
    }

    /**
     * Returns only after the recorder has seen a successful load report.
     */
    private InterstitialDialog loadInterstitial(InterstitialDialog dialog) {
        dialog.build().loadAd();
        rec.await("loaded true ");
        return dialog;
    }

    /**
     * Depth-first search for the first ImageView whose drawable is a BitmapDrawable, meaning a
     * bitmap has been set; null if there is none. The loop condition also guards the cast, so a
     * leaf that is not a ViewGroup ends the loop at once.
     */
    private static ImageView loadedImage(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable)
            return (ImageView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = loadedImage(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Each call takes the next intent the activity started and returns its data URI, or null if
     * none is pending.
     */
    private String nextStartedUrl() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /**
     * Puts the search app's package into the shadow PackageManager; the bacon tests need it
     * installed, and their click intent targets this package.
     */
    private void installSearchApp() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.nhn.android.search";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        shadowOf(activity.getPackageManager()).installPackage(browser);
    }

    /**
     * Adds a mediation list to the first client entry of an answer. The varargs come as name/unit
     * pairs and need an even count: ("MBAdapter", "111", "fennera", "M1") gives two entries, in
     * that order.
     */
    private JSONObject withMediation(JSONObject response, String... nameAndUnit) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < nameAndUnit.length; i += 2)
            list.put(new JSONObject().put("name", nameAndUnit[i]).put("unitId", nameAndUnit[i + 1]));
        response.getJSONArray("client").getJSONObject(0).put("mediation", list);
        return response;
    }

    @Test
    public void interstitialLoadsShowsFullScreenOpensTheLinkAndCloses() throws Exception {
        // Unit U1 answers with one ad whose drcUrl the click must open unchanged.
        fennera.ads.put("U1", fennera.response(fennera.adItem("U1").put("drcUrl", "https://landing.example/u1?a=1")).toString());
        // FULL type is what makes the window fill the screen, as the width and height checks below
        // expect.
        InterstitialDialog dialog = loadInterstitial(new InterstitialDialog(activity, rec).setUnitId("U1").setType(Key.INTERSTITIAL_TYPE.FULL));
        assertTrue(dialog.isLoaded());
        // The first ad request carries the media code given to FenneraSDK in setUp.
        assertEquals("TEST_MEDIA", fennera.adRequests.get(0).get("mediaCode"));

        dialog.show();
        rec.await("opened");
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, dialog.getWindow().getAttributes().width);
        assertEquals(screen.heightPixels, dialog.getWindow().getAttributes().height);
        assertEquals("Stand-in ad U1", ((TextView) dialog.findViewById(R.id.t_title)).getText().toString());
        View ad = dialog.findViewById(R.id.fullimg_layout);
        // The image and the impression report arrive after show() returns, so both are polled.
        Async.until(() -> loadedImage(ad) != null);
        Async.until(() -> !fennera.impressions.isEmpty());
        // The impression carries the view key of U1's ad item.
        assertEquals("vk_U1", fennera.impressions.get(0).get("increaseViewKey"));

        // The click is reported synchronously and starts an activity for the ad's link.
        ad.performClick();
        assertTrue(rec.events.contains("click ADCLICK"));
        assertEquals("https://landing.example/u1?a=1", nextStartedUrl());

        dialog.findViewById(R.id.btn_layout).performClick();
        // Closing reports CLOSE and then onClosed, as the last two events.
        assertEquals(List.of("click CLOSE", "closed"), rec.events.subList(rec.events.size() - 2, rec.events.size()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noAdReportsNoFill() throws Exception {
        // An answer with no ad item for U0.
        fennera.ads.put("U0", fennera.response().toString());
        // Plain path: the empty answer is cached, show() finds no ad in it.
        InterstitialDialog dialog = loadInterstitial("U0");
        dialog.show();
        rec.await("loaded false No fill");
        assertFalse(dialog.isShowing());

        // Mediation path: the empty answer is no fill at once.
        rec.events.clear();
        Key.isMediation = true;
        new InterstitialDialog(activity, rec).setUnitId("U0").build().loadAd();
        rec.await("loaded false No fill");
        // Neither path reported a success before or after its no-fill.
        assertFalse(rec.events.contains("loaded true "));
    }

    @Test
    public void scriptAdapterBuildsItsPageAndAFailingScriptMovesToTheNextAdapter() throws Exception {
        Key.isMediation = true;
        // Mediation order: the script adapter MBAdapter on unit 111 first, then the fennera
        // adapter on unit M1.
        fennera.ads.put("M1", withMediation(fennera.response(fennera.adItem("M1")), "MBAdapter", "111", "fennera", "M1").toString());
        // Makes the server's script for unit 111 find no ad.
        fennera.scriptNoFill.add("111");
        InterstitialDialog dialog = new InterstitialDialog(activity, rec).setUnitId("M1").build();
        dialog.loadAd();

        // The page first visits the AUID servlet, then loads the script of unit 111.
        Async.until(() -> dialog.findViewById(R.id.webview) != null
                && shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        WebView web = dialog.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        assertTrue(page.getLastLoadedUrl().startsWith(server.baseUrl() + "/www.adhost.example/servlet/auid?adid="));
        // Robolectric loads no page, so onPageFinished is called by hand; this moves the page on
        // to loading the script.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("/SCRIPT/sNo/111/"));

        // A tracker on the page fails to load: the page stays.
        WebResourceRequest tracker = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
        // The request is a proxy whose isForMainFrame is false and whose other methods return
        // null, so this error belongs to a sub-resource, not the page.
        page.getWebViewClient().onReceivedError(web, tracker, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "tracker not found";
            }
        });
        // The WebView is still in the dialog, so the sub-resource error did not tear the page
        // down.
        assertNotNull(dialog.findViewById(R.id.webview));

        // The script finds no ad (as the stand-in's script would log it): the fennera adapter is next.
        page.getWebChromeClient().onConsoleMessage("AdapterFailCallback_111", 1, "");
        // The fennera adapter's answer is cached before success is reported.
        Async.until(() -> SpManager.getString(activity, "Key.INTERSTITIAL_CACHE_DATA").contains("Stand-in ad M1"));
        rec.await("loaded true ");
        dialog.show();
        rec.await("opened");
        assertEquals("Stand-in ad M1", ((TextView) dialog.findViewById(R.id.t_title)).getText().toString());
    }

    @Test
    public void smallTypeShowsARectBanner() {
        InterstitialDialog dialog = new InterstitialDialog(activity, rec).setUnitId("S1").setType(Key.INTERSTITIAL_TYPE.SMALL).build();
        dialog.loadAd();
        rec.await("loaded true ");
        dialog.show();
        rec.await("opened");
        ViewGroup container = dialog.findViewById(R.id.container);
        // The banner is added after show(), so the container is polled until its first child is a
        // RectBannerView.
        Async.until(() -> container.getChildCount() > 0 && container.getChildAt(0) instanceof RectBannerView);
        RectBannerView banner = (RectBannerView) container.getChildAt(0);
        Async.until(() -> loadedImage(banner) != null);
        // The title must be one of the banner's direct children, not a deeper view.
        boolean titled = false;
        for (int i = 0; i < banner.getChildCount(); i++)
            titled |= banner.getChildAt(i) instanceof TextView
                    && "Stand-in ad S1".equals(((TextView) banner.getChildAt(i)).getText().toString());
        assertTrue(titled);
        banner.performClick();
        // The banner's click opens a link that carries the unit's sc parameter.
        assertTrue(nextStartedUrl().contains("sc=sc_S1"));
    }

    /**
     * Clears events first so that rec.await cannot match the "loaded true " or "opened" of an
     * earlier round. Then polls until the title view exists before any findViewById result is
     * used.
     */
    private void loadAndShowEnding(EndingDialog ending) {
        rec.events.clear();
        ending.loadAd();
        rec.await("loaded true ");
        ending.show();
        rec.await("opened");
        Async.until(() -> ending.findViewById(R.id.t_title) != null);
    }

    @Test
    public void endingDialogShowsTheAdAndItsButtonsAndBackClose() {
        EndingDialog ending = new EndingDialog(activity, rec).setUnitId("E1").build();
        loadAndShowEnding(ending);
        assertEquals("Stand-in ad E1", ((TextView) ending.findViewById(R.id.t_title)).getText().toString());
        Async.until(() -> loadedImage(ending.findViewById(R.id.t_layout)) != null);
        // The ad area reports ADCLICK and opens the unit's link.
        ending.findViewById(R.id.t_layout).performClick();
        assertTrue(rec.events.contains("click ADCLICK"));
        assertTrue(nextStartedUrl().contains("sc=sc_E1"));

        // OK reports CLOSE; the close button and back below both report CANCEL, and each is
        // followed by onClosed.
        ending.findViewById(R.id.okBtn).performClick();
        assertEquals(List.of("click CLOSE", "closed"), rec.events.subList(rec.events.size() - 2, rec.events.size()));
        assertFalse(ending.isShowing());

        // The same dialog is loaded and shown again after each close.
        loadAndShowEnding(ending);
        ending.findViewById(R.id.closeBtn).performClick();
        assertEquals(List.of("click CANCEL", "closed"), rec.events.subList(rec.events.size() - 2, rec.events.size()));

        loadAndShowEnding(ending);
        ending.onBackPressed();
        assertEquals(List.of("click CANCEL", "closed"), rec.events.subList(rec.events.size() - 2, rec.events.size()));
        assertFalse(ending.isShowing());
        // With a listener, the buttons and back only close the dialog, and the activity keeps
        // running.
        assertFalse(activity.isFinishing());

        // With no listener, OK is the exit confirmation: it finishes the activity.
        EndingDialog exit = new EndingDialog(activity).setUnitId("E1").build();
        exit.loadAd();
        // With no recorder, load and show are polled on the dialog's own state.
        Async.until(exit::isLoaded);
        exit.show();
        Async.until(exit::isShowing);
        exit.findViewById(R.id.okBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endingDialogWithoutNetworkReportsItAndRequestsNothing() {
        // No active network.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new EndingDialog(activity, rec).setUnitId("E1").build().loadAd();
        rec.await("loaded false noConnectNetwork");
        // Waits a further second so that any late callback or request would show up in the checks
        // below.
        Async.runFor(1000);
        // The no-network report is the only callback, and no ad request reached the server.
        assertEquals(List.of("loaded false noConnectNetwork"), rec.events);
        assertTrue(fennera.adRequests.isEmpty());
    }

    @Test
    public void baconListThatCannotBeFetchedReportsNoFill() throws Exception {
        // The bacon path needs mediation on and the search app installed.
        Key.isMediation = true;
        installSearchApp();
        // With no list to serve, the fetch fails and the load is reported as No fill.
        fennera.baconList = null;
        fennera.ads.put("B", withMediation(fennera.response(fennera.adItem("B")), "appbacon", "BAC1").toString());
        new InterstitialDialog(activity, rec).setUnitId("B").build().loadAd();
        rec.await("loaded false No fill");
    }

    @Test
    public void baconAdPassesThePaletteCheckThenPinsAShortcutAndARow() throws Exception {
        Key.isMediation = true;
        installSearchApp();
        // b9 gets only the image under key mimg_720_1230.
        JSONObject b9 = fennera.baconEntry("b9").put("mimg_720_1230", fennera.image("b9/mimg_720_1230.png"));
        fennera.baconList = new JSONObject().put("list", new JSONArray().put(b9)).toString();
        fennera.ads.put("B", withMediation(fennera.response(fennera.adItem("B")), "appbacon", "BAC1").toString());

        // Reported loaded once, with the bacon entry already cached.
        InterstitialDialog dialog = loadInterstitial("B");
        // Exactly one load report.
        assertEquals(List.of("loaded true "), rec.events);
        // The cache already holds the bacon entry, with its site_title, when success is reported.
        assertTrue(rec.cachedAtLoad.get(0).contains("site_title"));
        // The list is fetched for BAC1, the unit of the appbacon entry in the mediation list.
        assertTrue(server.log.contains("GET /www.adhost.example/servlet/API/ver2.0/JSON/sNo/BAC1/BACON"));
        dialog.show();
        // Shown only once its image has passed the palette check, which also records the site.
        Async.until(() -> dialog.isShowing() && rec.events.contains("opened"));
        BaconDB baconDB = new BaconDB(activity);
        // The site is recorded in BaconDB by URL once the image has passed the check; it is polled
        // because that may happen after show() returns.
        Async.until(() -> baconDB.isInstalled("https://bacon.example/b9"));

        dialog.findViewById(R.id.fullimg_layout).performClick();
        assertTrue(rec.events.contains("click ADCLICK"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The click opens the site link in the search app's package.
        assertEquals("https://bacon.example/b9?from=standin", opened.getDataString());
        assertEquals("com.nhn.android.search", opened.getPackage());
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        // The pinned shortcut appears asynchronously; its label is the site's title, and its
        // intent points at the bacon servlet for b9.
        Async.until(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Bacon site b9", shortcut.getShortLabel().toString());
        assertTrue(shortcut.getIntent().getDataString().startsWith("https://www.adhost.example/servlet/bacon?s=b9"));

        // An hour later the list also holds a blank site: b9 has its shortcut, so b8 is picked and fails.
        JSONObject b8 = fennera.baconEntry("b8").put("img", fennera.image("b8/blank_250_250.png"))
                .put("mimg_720_1230", fennera.image("b8/blank_720_1230.png"));
        fennera.baconList = new JSONObject().put("list", new JSONArray().put(b9).put(b8)).toString();
        // A saved download time of 0 makes the next load fetch the list again.
        SpManager.setLong(activity, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME", 0);
        rec.events.clear();
        InterstitialDialog second = loadInterstitial("B");
        // b8 is the entry that ends up cached for this load.
        Async.until(() -> SpManager.getString(activity, "Key.INTERSTITIAL_CACHE_DATA").contains("b8"));
        second.show();
        // b8's images fail the palette check at show time, which is reported as No Image, and the
        // dialog is not shown.
        rec.await("loaded false No Image");
        assertFalse(second.isShowing());
        // A site that fails the check is not recorded as installed.
        assertFalse(baconDB.isInstalled("https://bacon.example/b8"));
    }
}

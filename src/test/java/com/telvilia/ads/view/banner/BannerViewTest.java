/*
 * Loads the banner views against TelviliaServerStandIn and checks what they show, what they send
 * and what they tell their listener. setUp starts the server and builds an activity. It then inits
 * the SDK with an id and a sub id, points AdsApi at the server, and installs LocalImages so
 * product images come from it. shown sets the listener, makes the view the activity's content and
 * waits for it to attach. Each test then calls loadAdData and waits on the title text or on heard.
 * tearDown tears Glide down and stops the server.
 */
package com.telvilia.ads.view.banner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvilia.ads.CoupangAds;
import com.telvilia.ads.LocalImages;
import com.telvilia.ads.R;
import com.telvilia.ads.network.api.AdsApi;
import com.telvilia.ads.view.base.AdsBaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;
import standin.TelviliaServerStandIn;
import testutil.Async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BannerViewTest {
    private StandInServer server;
    private TelviliaServerStandIn ads;
    private Activity activity;

    /** What the view told its listener, in order. */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Records each callback as a string, so tests compare order and failure messages as text.
     */
    private final AdsBaseView.AdsListener listener = new AdsBaseView.AdsListener() {
        @Override
        public void onAdLoaded() {
            heard.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(String message) {
            heard.add("failed: " + message);
        }

        @Override
        public void onAdClicked() {
            heard.add("clicked");
        }
    };

    @Before
    public void setUp() {
        server = StandInServer.start();
        ads = TelviliaServerStandIn.register(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoupangAds.INSTANCE.init(activity, "AF1234", "sub7");
        AdsApi.INSTANCE.setBaseUrl(ads.apiBaseUrl());
        LocalImages.install(activity, server.baseUrl());
    }

    @After
    public void tearDown() {
        // Glide.get keeps one process-wide instance holding the LocalImages registry. Tearing it
        // down lets the next setUp install into a fresh one.
        Glide.tearDown();
        server.stop();
    }

    private <V extends AdsBaseBannerView> V shown(V view) {
        view.setAdListener(listener);
        activity.setContentView(view);
        // Waits for attach, because a view loaded while detached reports a failure, as the
        // detached test shows.
        Async.until(view::isAttachedToWindow);
        return view;
    }

    private TextView text(View view, int id) {
        return view.findViewById(id);
    }

    @Test
    public void loadShowsTheProductSendsImpressionsAndOpensItsLinkOnClick() {
        BannerView view = shown(new BannerView(activity));
        view.loadAdData(7L, "game", "bottom");
        // The title filling in shows the load has bound its product.
        Async.until(() -> text(view, R.id.tv_title).getText().length() > 0);

        assertEquals("loaded", heard.get(0));
        String sent = ads.requests.get(0);
        // The body carries widget 7, one product, the banner type, the init id and sub id, the
        // game argument and the bottom placement.
        assertTrue(sent, sent.contains("\"widget_id\": \"7\"") && sent.contains("\"limit\": 1")
                && sent.contains("\"sdk_creative_type\":\"BANNER\"") && sent.contains("[\"AF1234\"]")
                && sent.contains("[\"sub7\"]") && sent.contains("[\"game\"]") && sent.contains("\"affiliate_placement\": \"bottom\""));
        assertEquals("Product 1 of widget 7", text(view, R.id.tv_title).getText().toString());
        // The price is formatted with a thousands comma and the won sign.
        assertEquals("12,900원", text(view, R.id.tv_sale_price).getText().toString());
        ImageView deliver = view.findViewById(R.id.img_deliver);
        assertEquals(View.VISIBLE, deliver.getVisibility());
        assertNotNull(deliver.getBackground());
        assertEquals(View.GONE, view.findViewById(R.id.tv_free).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.star_rating_view).getVisibility());
        // Each of the three impression GETs is awaited, since they may arrive after the view is
        // bound.
        Async.until(() -> server.log.contains("GET /telvilia/imp/load") && server.log.contains("GET /telvilia/imp/base")
                && server.log.contains("GET /telvilia/imp/ad"));
        // LocalImages turned the product image URL into a GET on the server, keeping its host and
        // path.
        Async.until(() -> server.log.contains(
                "GET /telvilia/image/thumbnail10.coupangcdn.com/thumbnails/remote/492x492ex/image/w7/p1.png"));

        view.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The click opens the URL for widget 7, product 1, in an ACTION_VIEW intent.
        assertEquals(ads.apiBaseUrl() + "click/7/1", opened.getDataString());
        assertEquals("clicked", heard.get(heard.size() - 1));
    }

    @Test
    public void badgeFollowsTheDeliveryType() {
        // Each case pairs a delivery type with the badge expected: the free text, the rocket
        // image, or none.
        String[][] cases = {{"FREE_SHIPPING", "free"}, {"CONDITIONAL_FREE", "free"}, {"PAID", "none"}};
        for (String[] c : cases) {
            ads.deliveryChargeType = c[0];
            // A fresh view per case, set as content, so each case reads only its own badges.
            LargeBannerView view = shown(new LargeBannerView(activity));
            view.loadAdData(8L, null, null);
            Async.until(() -> text(view, R.id.tv_title).getText().length() > 0);
            boolean free = view.findViewById(R.id.tv_free).getVisibility() == View.VISIBLE;
            boolean rocket = view.findViewById(R.id.img_deliver).getVisibility() == View.VISIBLE;
            // The delivery type is the assert message, naming the case that failed.
            assertEquals(c[0], c[1], free ? "free" : rocket ? "rocket" : "none");
        }
    }

    @Test
    public void failuresReachTheListener() {
        BannerView view = shown(new BannerView(activity));
        // With empty set, the server returns no products, and the listener hears Data is empty.
        ads.empty = true;
        view.loadAdData(9L, null, null);
        Async.until(() -> !heard.isEmpty());
        assertEquals("failed: Data is empty", heard.get(0));

        ads.empty = false;
        // A 500 status reaches the listener as NetworkError text carrying Retrofit's
        // HttpException.
        ads.errorStatus = 500;
        view.loadAdData(9L, null, null);
        // Waits for a second entry, since the first failure is still in heard.
        Async.until(() -> heard.size() == 2);
        assertTrue(heard.get(1), heard.get(1).startsWith("failed: NetworkError(exception=retrofit2.HttpException: HTTP 500"));
    }

    @Test
    public void detachedViewReportsDetachedButStillSendsTheLoadImpression() {
        // This view is never attached, so the load reports it as detached.
        BannerView view = new BannerView(activity);
        view.setAdListener(listener);
        view.loadAdData(10L, null, null);
        Async.until(() -> !heard.isEmpty());
        assertEquals("failed: This banner view  has been detached", heard.get(0));
        // The load impression is still sent for the detached view.
        Async.until(() -> server.log.contains("GET /telvilia/imp/load"));
    }

    @Test
    public void smartSmallBannerBindsImageAndTitle() {
        SmartSmallBannerView view = shown(new SmartSmallBannerView(activity));
        view.loadAdData(11L, null, null);
        Async.until(() -> text(view, R.id.tv_title).getText().length() > 0);
        assertEquals("Product 1 of widget 11", text(view, R.id.tv_title).getText().toString());
        // A drawable on the image shows that LocalImages served the product image.
        assertNotNull(((ImageView) view.findViewById(R.id.img_product)).getDrawable());
        assertEquals("loaded", heard.get(0));
    }
}

/*
 * Calls AdsRepositoryImpl.requestListBannerData through runBlocking against TelviliaServerStandIn
 * on a local StandInServer. First the SDK's init runs and AdsApi's base URL is pointed at that
 * server. The test then checks the JSON body the server received and the ten products in the
 * Success result. The server starts when the test instance is built and is stopped in tearDown.
 */
package com.telvilia.ads.network.api;

import com.telvilia.ads.CoupangAds;
import com.telvilia.ads.network.Result;
import com.telvilia.ads.view.banner.dto.ListProduct;
import com.telvilia.ads.view.banner.dto.Product;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import standin.StandInServer;
import standin.TelviliaServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdsRepositoryImplTest {
    /**
     * Started as a field. JUnit builds one instance per test method, so each test gets its own
     * server.
     */
    private final StandInServer server = StandInServer.start();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listBannerReturnsTheProductsOfTheFirstGroup() throws Exception {
        TelviliaServerStandIn ads = TelviliaServerStandIn.register(server);
        ads.deliveryChargeType = "FREE";
        // init runs before the request. The null third argument shows up in the body as an empty
        // sub_id value.
        CoupangAds.INSTANCE.init(RuntimeEnvironment.getApplication(), "AF1234", null);
        AdsApi.INSTANCE.setBaseUrl(ads.apiBaseUrl());

        Result<ListProduct> result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, done) -> new AdsRepositoryImpl().requestListBannerData("12", "page", null, done));

        String sent = ads.requests.get(0);
        // The body must ask for 10 products as a carousel with an empty sub id.
        assertTrue(sent, sent.contains("\"limit\": 10") && sent.contains("\"sdk_creative_type\":\"CAROUSEL\"")
                && sent.contains("\"sub_id\":{\"values\": [\"\"]}"));
        // A non-Success result would fail here with a ClassCastException.
        List<Product> products = ((Result.Success<ListProduct>) result).getData().getListProduct();
        assertEquals(10, products.size());
        Product third = products.get(2);
        assertEquals("Product 3 of widget 12", third.getTitle());
        assertEquals("38700", third.getPrice());
        assertEquals("FREE", third.getRocketBadge());
        // The click URL is built on apiBaseUrl from widget 12 and product 3.
        assertEquals(ads.apiBaseUrl() + "click/12/3", third.getClickUrl());
        assertEquals(ads.apiBaseUrl() + "imp/base?widget=12", third.getBaseImpressionUrl());
    }
}

/*
 * Stand-in, not the real thing: the telvilia (com.telvilia.ads) ad server, as routes on the loopback
 * StandInServer. It answers the banner request (POST /telvilia/sdk/banner) with as many products as the
 * request's "limit" asks for, echoing its requestId and widget_id, and answers the tracking GETs
 * (/telvilia/imp/...) and the product links (/telvilia/click/...) it hands out. A run points the library at
 * it with AdsApi.baseUrl = baseUrl(). Product images are not served here (their host is written into the
 * library); see TelviliaServerStandIn.IMAGE_PREFIX for the path a test's Glide loader may use instead.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TelviliaServerStandIn {

    /** Images asked for under this path get a small PNG. */
    public static final String IMAGE_PREFIX = "/telvilia/image/";

    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** State a test may set: an answer with no placement groups, or this HTTP status instead of an answer. */
    public volatile boolean empty;
    public volatile int errorStatus;
    /** deliveryChargeType, price and rating of the products answered. */
    public volatile String deliveryChargeType = "ROCKET_MERCHANT";
    public volatile long price = 12900;
    public volatile double ratingAverage = 4.5;
    public volatile int ratingCount = 120;
    /** The banner request bodies received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final String base;

    private TelviliaServerStandIn(String base) {
        this.base = base;
    }

    public static TelviliaServerStandIn register(StandInServer server) {
        TelviliaServerStandIn standIn = new TelviliaServerStandIn(server.baseUrl() + "/telvilia");
        server.route("/telvilia/sdk/banner", standIn::banner);
        server.route("/telvilia/imp/", request -> StandInServer.Response.text(204, "text/plain", ""));
        server.route("/telvilia/click/", request -> StandInServer.Response.text(200, "text/html", "<html>product</html>"));
        server.route(IMAGE_PREFIX, request -> new StandInServer.Response(200, "image/png", PNG));
        return standIn;
    }

    /** The base URL the library's AdsApi is given: the server's, with a slash at the end. */
    public String apiBaseUrl() {
        return base + "/";
    }

    private StandInServer.Response banner(StandInServer.Request request) {
        String body = request.bodyText();
        requests.add(body);
        if (errorStatus != 0) {
            return StandInServer.Response.text(errorStatus, "text/plain", "stand-in error");
        }
        JsonObject sent = new JsonParser().parse(body).getAsJsonObject();
        JsonObject group = sent.getAsJsonArray("placementGroupInfo").get(0).getAsJsonObject();
        int limit = group.get("limit").getAsInt();
        String widget = group.getAsJsonObject("properties").get("widget_id").getAsString();

        JsonObject answer = new JsonObject();
        answer.addProperty("requestId", sent.get("requestId").getAsString());
        JsonArray groups = new JsonArray();
        answer.add("placementGroups", groups);
        if (empty) {
            return StandInServer.Response.json(answer.toString());
        }
        JsonObject properties = new JsonObject();
        properties.addProperty("impression_url", base + "/imp/base?widget=" + widget);
        properties.addProperty("loading_impression_url", base + "/imp/load?widget=" + widget);
        JsonArray ads = new JsonArray();
        for (int i = 1; i <= limit; i++) {
            JsonObject doc = new JsonObject();
            doc.addProperty("title", "Product " + i + " of widget " + widget);
            doc.addProperty("imageMainPath", "w" + widget + "/p" + i + ".png");
            doc.addProperty("price", String.valueOf(price * i));
            doc.addProperty("ratingAverage", ratingAverage);
            doc.addProperty("ratingCount", ratingCount);
            doc.addProperty("clickUrl", base + "/click/" + widget + "/" + i);
            doc.addProperty("impressionUrl", base + "/imp/ad?widget=" + widget + "&item=" + i);
            doc.addProperty("winnerVendorItemId", String.valueOf(7000 + i));
            doc.addProperty("groupId", "g" + widget);
            doc.addProperty("itemId", String.valueOf(i));
            doc.addProperty("eventId", "e" + i);
            doc.addProperty("deliveryChargeType", deliveryChargeType);
            JsonObject gd = new JsonObject();
            gd.add("corpusDoc", doc);
            JsonObject ad = new JsonObject();
            ad.add("gd", gd);
            ads.add(ad);
        }
        JsonObject placement = new JsonObject();
        placement.add("properties", properties);
        placement.add("ads", ads);
        groups.add(placement);
        return StandInServer.Response.json(answer.toString());
    }
}

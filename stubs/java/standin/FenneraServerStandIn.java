/*
 * Stand-in, not the real thing: the fennera ad server's routes on the loopback StandInServer. The SDK reaches it
 * when com.fennera.sdk.Url.DOMAIN_PROTOCOL is set to server.baseUrl() + "/", so that each "host/path" address of
 * the SDK arrives as "/host/path". It answers the ad data, the bacon URL list, the view impressions, the AUID
 * page, the ad scripts and the images (solid PNGs made here), from what it was sent and from the state below,
 * which a test may set.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class FenneraServerStandIn {

    /** Ad data served per unit id (the text as sent). A unit not in here gets response(adItem(unit)). */
    public final Map<String, String> ads = new ConcurrentHashMap<>();
    /** A unit in here gets this HTTP status (e.g. 500) and no ad data. */
    public final Map<String, Integer> adStatus = new ConcurrentHashMap<>();
    /** The body of the bacon URL list ({"list": [bacon entries]}); "" sends an empty body, null drops the connection. */
    public volatile String baconList;
    /** Script numbers (the number in .../SCRIPT/sNo/{no}/...) whose script finds no ad. */
    public final Set<String> scriptNoFill = ConcurrentHashMap.newKeySet();
    /** The AUID the AUID page hands out (as a cookie set by the page). */
    public volatile String auid = "standin-auid";

    /** Each ad-data request: "unit" plus the query parameters sent. */
    public final List<Map<String, String>> adRequests = Collections.synchronizedList(new ArrayList<>());
    /** Each view impression: "host", "s" plus the query parameters sent (increaseViewKey, target, count). */
    public final List<Map<String, String>> impressions = Collections.synchronizedList(new ArrayList<>());

    private final String base;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private FenneraServerStandIn(String base) {
        this.base = base;
        reset();
    }

    /** Adds the fennera routes to server; the returned object holds the state a test can set. */
    public static FenneraServerStandIn register(StandInServer server) {
        FenneraServerStandIn fennera = new FenneraServerStandIn(server.baseUrl());
        server.route("/www.adhost.example/", fennera::handle);
        server.route("/www.adserver.example/", fennera::handle);
        server.route("/img.adcdn.example/", fennera::handle);
        return fennera;
    }

    /** Back to the defaults: every unit fills with adItem(unit), two bacon entries, every script fills. */
    public void reset() {
        ads.clear();
        adStatus.clear();
        scriptNoFill.clear();
        adRequests.clear();
        impressions.clear();
        try {
            baconList = new JSONObject().put("list", new JSONArray().put(baconEntry("bacon1")).put(baconEntry("bacon2"))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The address of an image on this server; blank images (name containing "blank") are all white. */
    public String image(String name) {
        return base + "/img.adcdn.example/fennera/" + name;
    }

    /**
     * A plain ad (no pcode) with every image size, the full-screen ones included, a click URL of an AT ad
     * (sc = "sc_" + unit) and an increaseViewKey, so its impression is sent. Remove mimg_720_1230 and
     * mimg_800_1500 for the interstitial's logo layouts (2/3).
     */
    public JSONObject adItem(String unit) throws JSONException {
        return new JSONObject()
                .put("s", unit)
                .put("pcode", "")
                .put("purl", "https://www.adhost.example/servlet/click?sc=sc_" + unit + "&adgubun=AT&s=" + unit)
                .put("drcUrl", "")
                .put("site_name", "Stand-in site " + unit)
                .put("pnm", "Stand-in ad " + unit)
                .put("desc", "A placeholder ad from the stand-in server")
                .put("site_desc1", "Placeholder description")
                .put("site_desc2", "Second placeholder description")
                .put("site_desc", "Placeholder site")
                .put("price", "")
                .put("advrtsReplcCode", "")
                .put("cta_text", "")
                .put("logo2", image(unit + "/logo2_120_40.png"))
                .put("schon_logo", image(unit + "/schon_logo_120_40.png"))
                .put("img", image(unit + "/img_250_250.png"))
                .put("mimg_720_1230", image(unit + "/mimg_720_1230.png"))
                .put("mimg_800_1500", image(unit + "/mimg_800_1500.png"))
                .put("mimg_640_350", image(unit + "/mimg_640_350.png"))
                .put("mimg_850_800", image(unit + "/mimg_850_800.png"))
                .put("mimg_250_250", image(unit + "/mimg_250_250.png"))
                .put("mimg_300_250", image(unit + "/mimg_300_250.png"))
                .put("site_url", "https://site.example/" + unit)
                .put("user_id", "standin")
                .put("increaseViewKey", "vk_" + unit);
    }

    /**
     * One bacon entry (an element of the bacon list): its text fields are URL-encoded, drc_link carries a query
     * with the real target in slink, and img is a coloured PNG.
     */
    public JSONObject baconEntry(String code) throws JSONException {
        return new JSONObject()
                .put("drc_link", "https://www.adhost.example/servlet/bacon?s=" + code + "&slink="
                        + encode("https://bacon.example/" + code + "?from=standin"))
                .put("site_title", encode("Bacon site " + code))
                .put("site_code", encode(code))
                .put("site_desc1", encode("Placeholder bacon site " + code))
                .put("site_url", "https://bacon.example/" + code)
                .put("site_icon", image(code + "/site_icon_96_96.png"))
                .put("img", image(code + "/img_250_250.png"))
                .put("mimg_250_250", image(code + "/mimg_250_250.png"))
                .put("pnm", "")
                .put("desc", "")
                .put("pcode", "")
                .put("s", code)
                .put("increaseViewKey", "vk_" + code)
                .put("advrtsReplcCode", "")
                .put("cta_text", "");
    }

    /** An ad response holding these items: {"client": [{"length", "target", "fenneraInfo", "data"}]}. */
    public JSONObject response(JSONObject... items) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject item : items) {
            data.put(item);
        }
        JSONObject client = new JSONObject()
                .put("length", items.length)
                .put("target", "standin")
                .put("fenneraInfo", "https://img.adcdn.example/ad/linfo.php?from=standin")
                .put("data", data);
        return new JSONObject().put("client", new JSONArray().put(client));
    }

    private StandInServer.Response handle(StandInServer.Request request) throws Exception {
        String path = request.path;
        String host = path.substring(1, path.indexOf('/', 1));
        if (path.contains("/servlet/auid")) {
            return StandInServer.Response.text(200, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><body><script>document.cookie='auid=" + auid + "; path=/';</script>"
                            + "adid " + request.param("adid") + "</body></html>");
        }
        Matcher script = Pattern.compile("/SCRIPT/sNo/([^/]+)/").matcher(path);
        if (script.find()) {
            return StandInServer.Response.text(200, "application/javascript; charset=utf-8", script(script.group(1)));
        }
        if (path.matches(".*\\.(png|jpg|gif)$")) {
            return new StandInServer.Response(200, "image/png", images.computeIfAbsent(path, FenneraServerStandIn::png));
        }
        Matcher sNo = Pattern.compile("/JSON/sNo/([^/]*)/(AD|VIEW|BACON)$").matcher(path);
        if (!sNo.find()) {
            return StandInServer.Response.text(404, "text/plain", "no fennera route");
        }
        String code = sNo.group(1);
        switch (sNo.group(2)) {
            case "VIEW": {
                Map<String, String> impression = new LinkedHashMap<>();
                impression.put("host", host);
                impression.put("s", code);
                impression.putAll(request.params);
                impressions.add(impression);
                return StandInServer.Response.json("{\"result\":\"ok\"}");
            }
            case "BACON":
                return baconList == null ? null : StandInServer.Response.text(200, "application/json; charset=utf-8", baconList);
            default: {
                Map<String, String> sent = new LinkedHashMap<>();
                sent.put("unit", code);
                sent.putAll(request.params);
                adRequests.add(sent);
                Integer status = adStatus.get(code);
                if (status != null) {
                    return StandInServer.Response.text(status, "text/plain", "error " + status);
                }
                String ad = ads.get(code);
                return StandInServer.Response.json(ad != null ? ad : response(adItem(code)).toString());
            }
        }
    }

    /** The ad script: draws a clickable image, or calls the page's fenneraNoFill() for no fill. */
    private String script(String no) {
        if (scriptNoFill.contains(no)) {
            return "if (typeof fenneraNoFill == 'function') fenneraNoFill(); else console.log('AdapterFailCallback_" + no + "');";
        }
        return "(function(){var d=document.getElementById('fennera_ad')||document.body;"
                + "d.innerHTML='<a href=\"https://www.adhost.example/servlet/click?s=" + no + "\">"
                + "<img style=\"width:100%\" src=\"" + image("script/" + no + "_320_480.png") + "\"></a>';})();";
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /**
     * A solid PNG for an image path: the last two numbers of its name give the size (else 250 x 250), a name
     * with "blank" is white, any other takes a colour from the path.
     */
    static byte[] png(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int width = 250;
        int height = 250;
        Matcher size = Pattern.compile("(\\d+)_(\\d+)\\.[a-z]+$").matcher(name);
        if (size.find()) {
            width = Math.max(1, Math.min(1600, Integer.parseInt(size.group(1))));
            height = Math.max(1, Math.min(1600, Integer.parseInt(size.group(2))));
        }
        int hash = path.hashCode();
        int rgb = name.contains("blank") ? 0xFFFFFF
                : 0x202020 | ((hash & 0x7F) + 0x40) << 16 | ((hash >> 8 & 0x7F) + 0x20) << 8 | ((hash >> 16 & 0x7F) + 0x30);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) {
                    deflate.write(row);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}

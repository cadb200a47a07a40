/*
 * Stand-in, not the real thing: the adlib ad server (com.rentanix.adlib), as routes on the loopback
 * StandInServer. Point the library at it with AdlibConstants.CONFIG_URL = baseUrl() + CONFIG_PATH; the
 * library takes its ad and image addresses against that origin. Ads are plain one-colour PNGs made here.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class AdlibServerStandIn {

    public static final String CONFIG_PATH = "/ad/config/init";
    public static final String EXCHANGE_PATH = "/ad/exchange";
    public static final String DYNAMIC_PATH = "/ad/dynamic";
    public static final String IMAGE_PATH = "/ad/image";

    /** Whether ads fill; a test switches it off to get "no ad". */
    public static volatile boolean fill = true;
    /** What the config answers as "adDisabled". */
    public static volatile boolean adDisabled = false;

    private AdlibServerStandIn() {
    }

    public static void register(StandInServer server) {
        server.route(CONFIG_PATH, request -> StandInServer.Response.json(isEmpty(request.param("key"))
                ? "{\"result\":\"FAIL\",\"message\":\"no key\"}"
                : "{\"result\":\"OK\",\"shuffle\":false,\"adDisabled\":" + adDisabled + "}"));
        // An exchange interstitial (type 21) fills; another type, no key or fill off: no ad.
        server.route(EXCHANGE_PATH, request -> {
            if (!fill || isEmpty(request.param("key")) || !"21".equals(request.param("type"))) {
                return StandInServer.Response.json("{\"result\":\"NO_AD\"}");
            }
            boolean full = "true".equals(request.param("full"));
            return ad(size(request.param("w"), 320), size(request.param("h"), 480), "FF8C00",
                    full ? "#000000" : "#FFFFFF", "interstitial");
        });
        server.route(DYNAMIC_PATH, request -> {
            if (!fill || isEmpty(request.param("key")) || size(request.param("w"), 0) == 0
                    || size(request.param("h"), 0) == 0) {
                return StandInServer.Response.json("{\"result\":\"NO_AD\"}");
            }
            return ad(size(request.param("w"), 0), size(request.param("h"), 0), "1E90A0", "#FFFFFF",
                    "dynamic inv " + request.param("inv"));
        });
        // A w x h PNG (at most 600 a side) of one colour, RRGGBB from "color".
        server.route(IMAGE_PATH, request -> new StandInServer.Response(200, "image/png",
                png(Math.max(1, size(request.param("w"), 100)), Math.max(1, size(request.param("h"), 100)),
                        Integer.parseInt(request.param("color") == null ? "808080" : request.param("color"), 16))));
    }

    private static StandInServer.Response ad(int w, int h, String color, String bgColor, String name) {
        return StandInServer.Response.json("{\"result\":\"OK\",\"name\":\"" + name + "\",\"img\":\"" + IMAGE_PATH
                + "?w=" + w + "&h=" + h + "&color=" + color + "\",\"url\":\"https://example.com/\",\"bgColor\":\""
                + bgColor + "\"}");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    private static int size(String value, int otherwise) {
        try {
            return Math.max(0, Math.min(600, Integer.parseInt(value)));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream zip = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) {
                zip.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(header);
        data.writeInt(w);
        data.writeInt(h);
        data.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(body.length);
        byte[] name = type.getBytes("US-ASCII");
        data.write(name);
        data.write(body);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        data.writeInt((int) crc.getValue());
    }
}

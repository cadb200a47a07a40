/*
 * Stand-in, not the real thing: the game's own server (scores, ranking, rewards, checks), played on the
 * loopback StandInServer with its state in memory. It decodes the AES-encoded scores the game uploads,
 * ranks players by best score and answers with the fields the game's apis/*.java read; its version, ad,
 * reset, allowance, list and reward answers come from the public fields below, which a run or test sets.
 * It hands out "im" encoded as the game's BaseAPI.Encode256, and wallet sessions through login (user-info
 * answers error 9001, not logged in, for any other session). It records what it received so that tests can
 * look. Scores are decoded as utils.AES256Cipher does (AES/CBC/PKCS5Padding, IV = the key's first 16 bytes,
 * Base64).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class GameServerStandIn {

    /** The key the game encodes "score_str" and "high_score_temp_str" (ensc, enmb) with. */
    public static final String SCORE_KEY = "REPLACE_WITH_32_BYTE_SECRET_KEY_";
    /** The key shared with the game's BaseAPI (Encode256/Decode256): the "im" answer is encoded with it. */
    public static final String IM_KEY = "BASE_API_KEY_PLACEHOLDER_32CHARS";

    /** One player as the server knows it, keyed by im. */
    public static final class Player {
        public final String im;
        public String name = "";
        public String ccode = "";
        public long best;
        public long last;

        public Player(String im) {
            this.im = im;
        }
    }

    /** One score upload (PUT pc-score): the raw values and what they decoded to (null if they did not). */
    public static final class Upload {
        public String im, ensc, enmb, name, ccode, rv;
        public Long score, best;
    }

    // ---- settings: what the server answers ----
    /** Key used to decode ensc/enmb. */
    public String scoreKey = SCORE_KEY;
    /** pc-score: version floor and current version (numeric strings), ad level. */
    public String verLow = "1";
    public String verNow = "1";
    public int adLevel = 5;
    /** pc-score: the server's score reset time (0 = none). */
    public long resetTime = 0;
    /** pc-score: go_delay_time_from / go_delay_time_to, sent when not null. */
    public Integer goDelayFrom = null;
    public Integer goDelayTo = null;
    /** pc-score: alw_rt (rooted devices allowed) and alw_ab (abuse check skipped). */
    public boolean alwRt = false;
    public boolean alwAb = false;
    /** pc-score: "rk", the key the game encodes its rv with. */
    public String rk = "STANDIN_RV_KEY_0123456789ABCDEF_";
    /** pc-score: im handed to a device that sent none. */
    public String newIm = "standin-device";
    /** pc-score: dp-list rows {dp_pn, nm, store, base}. */
    public final List<String[]> dpList = Collections.synchronizedList(new ArrayList<>());
    /** abapp: abapp-list rows {pn, nm}. */
    public final List<String[]> abappList = Collections.synchronizedList(new ArrayList<>());
    /** server: base_api, sent when not null. */
    public String baseApi = null;
    /** ext/pc: the reward (rw, added to money) and nx_s (sent when not null). */
    public String rw = "10";
    public Integer nxS = null;
    /** ext/user-info: email (null = the email sent), nick_name, money; for a session handed out by login only. */
    public String userEmail = null;
    public String nickName = "";
    public long money = 0;
    /** Path -> error code: that route answers status false with this error (e.g. "/api/ext/user-info" -> 9001). */
    public final Map<String, Integer> failWith = new ConcurrentHashMap<>();

    // ---- what it received ----
    /** Players by device id (the im the game sent, or the id behind an im this server handed out). Tests may add rows to rank against. */
    public final Map<String, Player> players = new ConcurrentHashMap<>();
    /** Every request this server's routes answered, in order. */
    public final List<StandInServer.Request> received = Collections.synchronizedList(new ArrayList<>());
    public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    public final List<String> uploadedNames = Collections.synchronizedList(new ArrayList<>());
    /** Bodies of log/error posts ("body" field, else the raw request body). */
    public final List<String> errorLogs = Collections.synchronizedList(new ArrayList<>());
    public volatile String lastErrorBody;
    /** ext/pc and pc-go requests (their fields). */
    public final List<Map<String, String>> rewards = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> goes = Collections.synchronizedList(new ArrayList<>());

    /** Each "im" answered, to the device id it stands for. */
    private final Map<String, String> imsHandedOut = new ConcurrentHashMap<>();
    /** Each wallet session handed out by login, to its email. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** Adds the game server's routes to server and returns the state behind them. */
    public static GameServerStandIn register(StandInServer server) {
        GameServerStandIn s = new GameServerStandIn();
        server.route("/api/sdk/server", s::server);
        server.route("/api/game/pc-score", s::pcScore);
        server.route("/api/game/pc-ranking", s::pcRanking);
        server.route("/api/game/abapp", s::abapp);
        server.route("/api/game/pc-go", s::pcGo);
        server.route("/api/ext/pc", s::extPc);
        server.route("/api/ext/user-info", s::userInfo);
        server.route("/api/log/error", s::logError);
        server.route("/web/user/", s::page);
        return s;
    }

    /** AES-256/CBC/PKCS5 with IV = the key's first 16 bytes, Base64 text in, as utils.AES256Cipher. */
    public static String decode(String base64, String key) throws Exception {
        // A '+' sent unencoded in a query arrives as a space.
        byte[] raw = Base64.getMimeDecoder().decode(base64.trim().replace(' ', '+'));
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(raw), StandardCharsets.UTF_8);
    }

    /** AES-256/CBC/PKCS5 as decode, the other way. */
    public static String encode(String text, String key) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(Arrays.copyOf(k, 16)));
        return cipher;
    }

    /** Hands out a wallet session for email, as the wallet app's login does; user-info answers only these. */
    public String login(String email) {
        String session = "session-" + (sessions.size() + 1);
        sessions.put(session, email);
        return session;
    }

    /** The players ranked by best score, highest first. */
    public synchronized List<Player> ranking() {
        List<Player> list = new ArrayList<>(players.values());
        list.sort((a, b) -> Long.compare(b.best, a.best));
        return list;
    }

    // ---- routes ----

    private synchronized StandInServer.Response server(StandInServer.Request r) {
        Map<String, Object> json = head(r);
        if (ok(json) && baseApi != null) {
            json.put("base_api", baseApi);
        }
        return answer(json);
    }

    private synchronized StandInServer.Response pcScore(StandInServer.Request r) throws Exception {
        Map<String, Object> json = head(r);
        if (!ok(json)) {
            return answer(json);
        }
        String im = r.param("im");
        if (im == null || im.isEmpty()) {
            im = newIm;
        }
        im = imsHandedOut.getOrDefault(im, im);
        Player p = players.get(im);
        if ("PUT".equals(r.method)) {
            if (p == null) {
                p = new Player(im);
                players.put(im, p);
            }
            Upload u = new Upload();
            u.im = im;
            u.ensc = r.param("ensc");
            u.enmb = r.param("enmb");
            u.name = r.param("name");
            u.ccode = r.param("ccode");
            u.rv = r.param("rv");
            u.score = decodeLong(u.ensc);
            u.best = decodeLong(u.enmb);
            uploads.add(u);
            if (u.name != null) {
                uploadedNames.add(u.name);
                p.name = u.name;
            }
            if (u.ccode != null) {
                p.ccode = u.ccode;
            }
            if (u.score != null) {
                p.last = u.score;
                p.best = Math.max(p.best, u.score);
            }
            if (u.best != null) {
                p.best = Math.max(p.best, u.best);
            }
        }
        List<Player> ranking = ranking();
        String imAnswer = encode(im, IM_KEY);
        imsHandedOut.put(imAnswer, im);
        json.put("im", imAnswer);
        json.put("mr", p == null || p.best == 0 ? "-" : String.valueOf(ranking.indexOf(p) + 1));
        json.put("wb", ranking.isEmpty() || ranking.get(0).best == 0 ? "-" : String.valueOf(ranking.get(0).best));
        json.put("rk", rk);
        json.put("ad_level", adLevel);
        json.put("ver_low", verLow);
        json.put("ver_now", verNow);
        if (goDelayFrom != null) {
            json.put("go_delay_time_from", goDelayFrom);
        }
        if (goDelayTo != null) {
            json.put("go_delay_time_to", goDelayTo);
        }
        json.put("reset_time", resetTime);
        if (p != null) {
            json.put("mb", p.best);
            json.put("name", p.name);
            json.put("ccode", p.ccode);
        }
        json.put("alw_rt", alwRt);
        json.put("alw_ab", alwAb);
        List<Object> list = new ArrayList<>();
        synchronized (dpList) {
            for (String[] row : dpList) {
                list.add(row("dp_pn", row[0], "nm", row[1], "store", row[2], "base", row[3]));
            }
        }
        json.put("dp-list", list);
        return answer(json);
    }

    private synchronized StandInServer.Response pcRanking(StandInServer.Request r) {
        Map<String, Object> json = head(r);
        if (ok(json)) {
            List<Object> list = new ArrayList<>();
            int rank = 0;
            for (Player p : ranking()) {
                list.add(row("rk", String.valueOf(++rank), "nm", p.name, "sc", String.valueOf(p.best), "cc", p.ccode));
            }
            json.put("list", list);
        }
        return answer(json);
    }

    private synchronized StandInServer.Response abapp(StandInServer.Request r) {
        Map<String, Object> json = head(r);
        if (ok(json)) {
            List<Object> list = new ArrayList<>();
            synchronized (abappList) {
                for (String[] row : abappList) {
                    list.add(row("pn", row[0], "nm", row[1]));
                }
            }
            json.put("abapp-list", list);
        }
        return answer(json);
    }

    private synchronized StandInServer.Response extPc(StandInServer.Request r) {
        Map<String, Object> json = head(r);
        rewards.add(new LinkedHashMap<>(r.params));
        if (ok(json)) {
            json.put("rw", rw);
            try {
                money += Long.parseLong(rw);
            } catch (NumberFormatException ignored) {
            }
            if (nxS != null) {
                json.put("nx_s", nxS);
            }
        }
        return answer(json);
    }

    private synchronized StandInServer.Response userInfo(StandInServer.Request r) {
        Map<String, Object> json = head(r);
        if (ok(json) && !sessions.containsKey(String.valueOf(r.param("dp_ses")))) {
            // 9001: not logged in, as the game reads it.
            json.put("status", false);
            json.put("error", 9001);
            json.put("msg", "no wallet session");
        } else if (ok(json)) {
            json.put("email", userEmail != null ? userEmail : String.valueOf(r.param("email")));
            json.put("nick_name", nickName);
            json.put("money", String.valueOf(money));
        }
        return answer(json);
    }

    private synchronized StandInServer.Response logError(StandInServer.Request r) {
        Map<String, Object> json = head(r);
        String body = r.param("body") != null ? r.param("body") : r.bodyText();
        errorLogs.add(body);
        lastErrorBody = body;
        return answer(json);
    }

    private synchronized StandInServer.Response pcGo(StandInServer.Request r) {
        Map<String, Object> json = head(r);
        goes.add(new LinkedHashMap<>(r.params));
        return answer(json);
    }

    /** The terms and privacy pages the settings open (/web/user/2048terms, /web/user/2048privacy). */
    private StandInServer.Response page(StandInServer.Request r) {
        received.add(r);
        return StandInServer.Response.text(200, "text/html; charset=utf-8",
                "<html><body><h1>" + r.path.substring("/web/user/".length()) + "</h1><p>Stand-in page.</p></body></html>");
    }

    // ---- helpers ----

    /** Records the request and starts the answer: status/error/msg, failed if failWith names the path. */
    private Map<String, Object> head(StandInServer.Request r) {
        received.add(r);
        Integer error = failWith.get(r.path);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("status", error == null);
        json.put("error", error == null ? 0 : error);
        json.put("msg", error == null ? "" : "stand-in error " + error);
        return json;
    }

    private static boolean ok(Map<String, Object> json) {
        return Boolean.TRUE.equals(json.get("status"));
    }

    private Long decodeLong(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return null;
        }
        try {
            return Long.parseLong(decode(encoded, scoreKey).trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, Object> row(String... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return m;
    }

    private static StandInServer.Response answer(Map<String, Object> json) {
        StringBuilder sb = new StringBuilder();
        write(sb, json);
        return StandInServer.Response.json(sb.toString());
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<Object>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}

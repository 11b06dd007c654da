package com.quadania.sdkserver;

/**
 * Stand-in for the vendor's SDK servers (account conversion, order creation and query, anti-addiction
 * heartbeat, feedback, notices, gift codes), which are services this build can't reach. A plain HTTP server on
 * 127.0.0.1 with a free port; every answer is worked out from the request:
 * <ul>
 * <li>GET /service/v2/login: the channel account (channel_id + openid, or the device) becomes a vendor
 * account "&lt;channel_id&gt;-&lt;md5&gt;" with a token, the entity signed (sign, gaplaySign) and the
 * player's play-time state (realname: reject, duration left, heartbeat interval). A game_id that isn't
 * a number or a missing device_udid is refused (code 1).</li>
 * <li>GET /service/create: an order id made from the request, after checking gsign (the MD5 of the
 * order fields and gtime in the SDK's order) and the amount; a bad sign is refused (code 2).</li>
 * <li>GET /service/game/{game_id}/orders/{order_id}/order-query: the order's pay state, pay_status 0
 * (unpaid): no order is paid here.</li>
 * <li>POST /certification/active: checks sign (the MD5 of the values sorted by key, twice), adds
 * the heartbeat's timespan (minutes) to the account's play time and answers reject 1 once it reaches
 * {@link #dailyLimitMinutes}.</li>
 * <li>POST /sdk-plugins/api/sms-captchas: "sends" a 6-digit code to the phone (kept as the phone's
 * last message, {@link #smsSentTo}); a missing phone is refused (code 1).</li>
 * <li>POST /sdk-plugins/api/feedback (multipart form): checks game_id, the content and, unless
 * notify_type is 1, that sms_code is the code last sent to the phone (used up once accepted); every
 * picture (upload[], screenshot[]) must be a JPEG or PNG. An accepted report is kept in
 * {@link #feedbacks}, its fields with the byte sizes of its pictures under "pictures".</li>
 * <li>GET /sdk-plugins/api/notices: the game's notices, those {@link #notices} holds under its
 * game_id; a game_id that isn't a number is refused (code 1).</li>
 * <li>POST /sdk-plugins/api/gift-codes: the account's code of the gift gift_id, one per account and
 * gift (the same when asked again); a call without openid (before login) is refused (code 1), a gift
 * that {@link #gifts} doesn't name too (code 2).</li>
 * </ul>
 * {@link #pointSdkAtMe()} points the SDK's host settings at it.
 */

import com.quadania.mobileappsdk.common.ZTConsts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ZTSdkServer {
    /** Minutes of play a day before the heartbeat answers reject. */
    public volatile int dailyLimitMinutes = 90;
    /** Heartbeat interval in minutes handed to the SDK at login (0: no heartbeat). */
    public volatile int heartbeatMinutes = 1;

    private final HttpServer server;
    private final Map<String, Long> playedMillis = new ConcurrentHashMap<String, Long>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final Random random = new Random();
    /** The feedback reports accepted, oldest first. */
    public final List<JSONObject> feedbacks = new CopyOnWriteArrayList<JSONObject>();
    /** The notices of each game: a JSON object from game id to an array of notices. */
    public volatile String notices = "{}";
    /** The gifts that have codes, comma-separated. */
    public volatile String gifts = "welcome";

    private ZTSdkServer(HttpServer server) {
        this.server = server;
    }

    public static ZTSdkServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final ZTSdkServer stub = new ZTSdkServer(http);
        http.createContext("/", exchange -> stub.handle(exchange));
        http.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String url() {
        return "http://" + host();
    }

    public void pointSdkAtMe() {
        ZTConsts.Config.CONFIG_V4_LOGIN_HOST = host();
        ZTConsts.Config.CONFIG_V4_CREATE_ORDER_HOST = host();
        ZTConsts.Config.CONFIG_SDK_APIS_HOST = host();
        ZTConsts.Config.CONFIG_SDK_API_GIANT_HOST = host();
        ZTConsts.Config.CONFIG_V4_LOGIN_URL = url();
        ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL = url();
        ZTConsts.Config.CONFIG_SDK_APIS_URL = url();
        ZTConsts.Config.CONFIG_SDK_BEACON_URL = url();
        ZTConsts.Config.CONFIG_SDK_NOTICE_URL = url();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> p = parse(query);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new TreeMap<String, byte[]>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
            } else {
                p.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            JSONObject answer;
            if (path.equals("/sdk-plugins/api/sms-captchas")) {
                answer = smsCaptcha(p);
            } else if (path.equals("/sdk-plugins/api/feedback")) {
                answer = feedback(p, files);
            } else if (path.equals("/sdk-plugins/api/notices")) {
                answer = notices(p);
            } else if (path.equals("/sdk-plugins/api/gift-codes")) {
                answer = giftCode(p);
            } else if (path.equals("/service/v2/login")) {
                answer = login(p);
            } else if (path.equals("/service/create")) {
                answer = createOrder(p);
            } else if (path.equals("/certification/active")) {
                answer = heartbeat(p);
            } else if (path.matches("/service/game/\\d+/orders/[^/]+/order-query")) {
                answer = orderQuery();
            } else {
                send(exchange, 404, "{\"code\":404,\"detail\":\"no such service\"}");
                return;
            }
            send(exchange, 200, answer.toString());
        } catch (Exception e) {
            send(exchange, 500, "{\"code\":500,\"detail\":\"" + e.getMessage() + "\"}");
        }
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        String gameId = p.get("game_id");
        if (gameId == null || !gameId.matches("\\d+") || p.get("device_udid") == null) {
            return error(1, "invalid game_id or device");
        }
        String channelId = p.get("channel_id");
        String channelAccount = p.containsKey("openid") ? p.get("openid") : p.get("device_udid");
        String openid = channelId + "-" + md5(channelId + "|" + channelAccount).substring(0, 16);
        JSONObject entity = new JSONObject();
        entity.put("openid", openid);
        entity.put("account", channelAccount);
        entity.put("type", Integer.parseInt(channelId));
        entity.put("account_type", 1);
        entity.put("game_id", gameId);
        long leftMinutes = dailyLimitMinutes - playedMinutes(openid);
        JSONObject realname = new JSONObject();
        realname.put("reject", leftMinutes > 0 ? 0 : 1);
        realname.put("duration", Math.max(0, leftMinutes));
        realname.put("intval", heartbeatMinutes);
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("token", md5(openid + "|" + p.get("device_udid") + "|" + gameId));
        answer.put("entity", entity);
        answer.put("sign", md5(entity.toString()));
        answer.put("gaplaySign", md5(gameId + "|" + entity));
        answer.put("realname", realname);
        return answer;
    }

    private JSONObject createOrder(Map<String, String> p) throws Exception {
        String source = value(p, "game_id") + value(p, "adapter") + value(p, "channel_id") + value(p, "openid")
                + value(p, "zone_id") + value(p, "product_id") + value(p, "amount") + value(p, "extra")
                + value(p, "device_udid") + value(p, "currency") + value(p, "order_type") + value(p, "char_id")
                + value(p, "gtime");
        String sign = md5(source);
        if (!sign.equals(p.get("gsign"))) {
            return error(2, "sign error");
        }
        if (Float.parseFloat(value(p, "amount").isEmpty() ? "0" : p.get("amount")) <= 0) {
            return error(3, "amount must be positive");
        }
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("order_id", p.get("game_id") + p.get("gtime") + sign.substring(0, 8));
        JSONObject extra = new JSONObject();
        extra.put("productType", "1");
        answer.put("extra", extra);
        return answer;
    }

    private JSONObject orderQuery() throws Exception {
        JSONObject data = new JSONObject();
        data.put("pay_status", 0);
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("data", data);
        return answer;
    }

    private JSONObject heartbeat(Map<String, String> p) throws Exception {
        String sign = p.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (String v : new TreeMap<String, String>(p).values()) {
            sb.append(v);
        }
        if (!md5(sb.toString() + sb).equals(sign)) {
            return error(2, "sign error");
        }
        String openid = p.get("openid");
        playedMillis.merge(openid, Long.parseLong(p.get("timespan")) * 60000, Long::sum);
        JSONObject data = new JSONObject();
        data.put("stop", 0);
        data.put("reject", playedMinutes(openid) >= dailyLimitMinutes ? 1 : 0);
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("data", data);
        return answer;
    }

    /**
     * @return the code last sent to phone and not used yet, or null
     */
    public String smsSentTo(String phone) {
        return smsCodes.get(phone);
    }

    private JSONObject smsCaptcha(Map<String, String> p) throws Exception {
        String phone = value(p, "phone");
        if (phone.isEmpty()) {
            return failure(1, "phone is required");
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        return answer;
    }

    private JSONObject feedback(Map<String, String> p, Map<String, byte[]> files) throws Exception {
        if (!value(p, "game_id").matches("\\d+")) {
            return failure(1, "invalid game_id");
        }
        if (value(p, "content").trim().isEmpty()) {
            return failure(2, "content is required");
        }
        if (!"1".equals(p.get("notify_type"))) {
            String code = smsCodes.get(value(p, "phone"));
            if (code == null || !code.equals(p.get("sms_code"))) {
                return failure(3, "wrong SMS code");
            }
            smsCodes.remove(p.get("phone"));
        }
        JSONObject report = new JSONObject(p);
        JSONArray pictures = new JSONArray();
        report.put("pictures", pictures);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            byte[] b = file.getValue();
            boolean jpeg = b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
            boolean png = b.length > 4 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
            if (!jpeg && !png) {
                return failure(4, "not a picture: " + file.getKey());
            }
            pictures.put(b.length);
        }
        feedbacks.add(report);
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        return answer;
    }

    private JSONObject notices(Map<String, String> p) throws Exception {
        if (!value(p, "game_id").matches("\\d+")) {
            return failure(1, "invalid game_id");
        }
        JSONArray list = new JSONObject(notices).optJSONArray(p.get("game_id"));
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("notices", list == null ? new JSONArray() : list);
        return answer;
    }

    private JSONObject giftCode(Map<String, String> p) throws Exception {
        if (value(p, "openid").isEmpty()) {
            return failure(1, "login required");
        }
        if (!Arrays.asList(gifts.split(",")).contains(value(p, "gift_id"))) {
            return failure(2, "unknown gift");
        }
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("gift_id", p.get("gift_id"));
        answer.put("gift_code", md5(p.get("game_id") + "|" + p.get("gift_id") + "|" + p.get("openid")).substring(0, 12).toUpperCase());
        return answer;
    }

    /** The plug-in APIs name the reason "error". */
    private static JSONObject failure(int code, String error) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("error", error);
        return answer;
    }

    private long playedMinutes(String openid) {
        Long millis = playedMillis.get(openid);
        return millis == null ? 0 : millis / 60000;
    }

    private static JSONObject error(int code, String detail) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("detail", detail);
        return answer;
    }

    private static String value(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static Map<String, String> parse(String form) throws Exception {
        Map<String, String> map = new TreeMap<String, String>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /**
     * Form fields go to fields; a part with a filename goes to files, under "name#n" (n from 0).
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
                                       Map<String, byte[]> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 2 > body.length || body[start] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || end < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename == null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                int n = 0;
                while (files.containsKey(name + "#" + n)) {
                    n++;
                }
                files.put(name + "#" + n, content);
            }
            pos = end + 2;
        }
    }

    private static String headerParam(String headers, String param) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}

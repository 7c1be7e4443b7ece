/*
 * Stand-in for the exam API server (not reachable here): a small HTTP server on localhost.
 * It keeps every form it is sent (received) and answers from that and from its data file
 * stubs/data/api-data.json. start() points App.apiBaseUrl/manageApiUrl (system properties
 * app.apiBaseUrl/app.manageApiUrl, read in App.onCreate) and the Gensee and Baijiayun sites (gensee.site, bjy.site) at it.
 * Each endpoint is one entry in routes(); GET /vod/<id> serves stubs/data/<id>.wav (replay.wav: a
 * 60 s replay) and /files/<name> the file stubs/data/<name>; either answers 404 when there is no such file.
 */
package com.prisavan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.ImServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

public class ApiServer {
    public interface Route {
        /** @return the response body (its toString()) */
        Object answer(Map<String, String> form) throws Exception;
    }

    /** Every form received, as [path, form], oldest first. */
    public final List<Object[]> received = Collections.synchronizedList(new ArrayList<>());
    public final JSONObject data;
    public final String baseUrl;
    private final Map<String, Route> routes = new HashMap<>();
    /** WeChat binding: token -> mobile (step1), token -> verification code (step2), mobile -> last send time */
    public final Map<String, String> bindTokens = new HashMap<>(), bindCodes = new HashMap<>();
    private final Map<String, Long> codeSentAt = new HashMap<>();

    private ApiServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("api.data", "stubs/data/api-data.json"))), StandardCharsets.UTF_8));
        routes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static ApiServer start() throws Exception {
        ApiServer s = new ApiServer();
        System.setProperty("app.apiBaseUrl", s.baseUrl);
        System.setProperty("app.manageApiUrl", s.baseUrl);
        System.setProperty("gensee.site", s.baseUrl);
        System.setProperty("bjy.site", s.baseUrl);
        return s;
    }

    /** The forms received at path, oldest first. */
    public List<Map<String, String>> sent(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (received) {
            for (Object[] r : received) {
                if (r[0].equals(path)) {
                    list.add((Map<String, String>) r[1]);
                }
            }
        }
        return list;
    }

    private void routes() {
        routes.put("/userInfo/refreshSession", f -> user("sessionid", f.get("sessionid")) != null
                ? ok() : error(1, "会话已失效，请重新登录"));
        routes.put("/applog/upload", f -> new JSONArray(f.get("logs")).length() > 0 ? ok() : error(1, "日志为空"));
        routes.put("/appversion/checkupgrade", f -> ok().put("upgrade",
                newer(data.getJSONObject("appversion").getString("latest"), f.get("version")) ? 1 : 0).toString());
        routes.put("/bindThird/bindinguser_step1", f -> {
            if (f.getOrDefault("openid", "").isEmpty()) {
                return error(1, "缺少微信授权信息");
            }
            if (!f.getOrDefault("mobile", "").matches("1[3-9]\\d{9}")) {
                return error(2, "手机号码无效，请重新输入");
            }
            String token = UUID.randomUUID().toString();
            bindTokens.put(token, f.get("mobile"));
            return ok().put("token", token).put("isregister", user("mobile", f.get("mobile")) != null ? 1 : 0);
        });
        routes.put("/bindThird/bindinguser_step2", f -> {
            String token = f.get("token"), mobile = bindTokens.get(token);
            if (mobile == null || !mobile.equals(f.get("mobile"))) {
                return error(1, "token 无效");
            }
            Long last = codeSentAt.get(mobile);
            if (last != null && System.currentTimeMillis() - last < 60000) {
                return error(2, "60秒内只能发送一次验证码");
            }
            codeSentAt.put(mobile, System.currentTimeMillis());
            bindCodes.put(token, String.format("%06d", new Random().nextInt(1000000)));
            return ok().put("code", bindCodes.get(token));
        });
        routes.put("/live/getnickname_v2", f -> {
            JSONObject u = user("uid", f.get("uid"));
            return u == null ? error(1, "用户不存在") : ok().put("nickName", u.optString("nickName")).put("icon", u.optString("icon"));
        });
        for (String path : new String[]{"/live/saveplayrecord", "/live/addwatchrecord", "/live/addlivelog", "/live/addstudytime"}) {
            routes.put(path, f -> user("uid", f.get("uid")) != null ? ok() : error(1, "用户不存在"));
        }
        routes.put("/live/getchatroomtoken", f -> {
            if (!session(f)) {
                return error(1, "会话已失效，请重新登录");
            }
            String sig = UUID.randomUUID().toString();
            ImServer.issueSig(f.get("uid"), sig);
            return sig;
        });
        routes.put("/live/addchatlog", f -> {
            if (!session(f)) {
                return error(1, "会话已失效，请重新登录");
            }
            if (f.getOrDefault("chatcontent", "").trim().isEmpty()) {
                return error(2, "聊天内容不能为空");
            }
            JSONObject room = find(data.getJSONArray("liverooms"), "channelnumber", f.get("channelnumber"));
            if (room == null || !ImServer.sendGroupText(room.getString("talkroomid"), f.get("uid"), f.get("chatcontent"))) {
                return error(3, "直播间聊天室未开放");
            }
            return ok();
        });
        routes.put("/zypublicclass/getadvertising_v2", f -> {
            JSONObject room = find(data.getJSONArray("liverooms"), "liveId", f.get("liveId"));
            if (room == null) {
                return error(1, "直播不存在");
            }
            return ok().put("couponList", pick("coupons", room)).put("djList", pick("commodities", room)).put("drawPrizeList", pick("draws", room));
        });
        routes.put("/coupon/findConponById", f -> entry("coupons", f.get("couponId")));
        routes.put("/commodity/getZYActivityCommodity", f -> entry("commodities", f.get("activityId")));
        routes.put("/coupon/getLuckDrawDetail", f -> {
            Object draw = entry("draws", f.get("luckId"));
            JSONArray prizes = draw instanceof JSONObject ? ((JSONObject) draw).getJSONArray("prizeList") : new JSONArray();
            for (int i = 0; i < prizes.length(); i++) {
                prizes.getJSONObject(i).put("img", baseUrl + prizes.getJSONObject(i).getString("img"));
            }
            return draw;
        });
        routes.put("/coupon/getPrizeList", f -> {
            JSONArray mine = new JSONArray(), prizes = data.getJSONArray("prizes");
            for (int i = 0; i < prizes.length(); i++) {
                JSONObject p = prizes.getJSONObject(i);
                if (p.getString("uid").equals(f.get("uid")) && p.getString("liveId").equals(f.get("liveId"))) {
                    mine.put(p);
                }
            }
            return ok().put("list", mine);
        });
        routes.put("/live/getlastplayposition", f -> {
            if (user("uid", f.get("uid")) == null) {
                return error(1, "用户不存在");
            }
            int position = 0;
            for (Map<String, String> r : sent("/live/saveplayrecord")) {
                if (Objects.equals(r.get("uid"), f.get("uid")) && Objects.equals(r.get("code"), f.get("code"))) {
                    position = Integer.parseInt(r.get("position"));
                }
            }
            return ok().put("lastposition", position);
        });
    }

    /** The user of the data file whose key equals value, or null. */
    public JSONObject user(String key, String value) throws Exception {
        return find(data.getJSONArray("users"), key, value);
    }

    /** The entry of list whose key equals value, or null. */
    static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The entries of table whose ids the live room lists under the same name. */
    private JSONArray pick(String table, JSONObject room) throws Exception {
        JSONArray ids = room.optJSONArray(table), list = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            list.put(find(data.getJSONArray(table), "id", ids.getString(i)));
        }
        return list;
    }

    /** The entry of table with id, as an answer (a copy), or an error. */
    private Object entry(String table, String id) throws Exception {
        JSONObject e = find(data.getJSONArray(table), "id", id);
        if (e == null) {
            return error(1, "内容不存在");
        }
        JSONObject answer = ok();
        for (String key : e.keySet()) {
            answer.put(key, e.get(key));
        }
        return new JSONObject(answer.toString());
    }

    /** Whether the form's uid and sessionid are a user's of the data file. */
    private boolean session(Map<String, String> form) throws Exception {
        JSONObject u = user("uid", form.get("uid"));
        return u != null && u.optString("sessionid").equals(form.get("sessionid"));
    }

    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("errcode", 0).put("errmsg", "");
    }

    public static String error(int code, String msg) throws Exception {
        return new JSONObject().put("errcode", code).put("errmsg", msg).toString();
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] out;
            int status = 200;
            if (path.startsWith("/vod/") || path.startsWith("/files/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                java.nio.file.Path file = Paths.get("stubs/data", path.startsWith("/vod/") ? name + ".wav" : name);
                if (Files.isRegularFile(file)) {
                    out = Files.readAllBytes(file);
                } else {
                    status = 404;
                    out = error(404, "no such file").getBytes(StandardCharsets.UTF_8);
                }
            } else {
                Map<String, String> form = parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                String q = ex.getRequestURI().getRawQuery();
                if (q != null) {
                    form.putAll(parse(q));
                }
                received.add(new Object[]{path, form});
                Route route = routes.get(path);
                if (route == null) {
                    status = 404;
                    out = error(404, "no such endpoint").getBytes(StandardCharsets.UTF_8);
                } else {
                    Object body = route.answer(form);
                    out = body.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            if (!path.startsWith("/vod/") && !path.startsWith("/files/")) {
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parse(String s) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }
}

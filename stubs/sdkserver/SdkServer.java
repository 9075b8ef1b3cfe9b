/*
 * Stand-in for the game SDK's server (a game's server, not rebuilt): see README.md.
 * HTTPS on 127.0.0.1:443 (certificate server.p12, also bundled as assets/ht.crt) and HTTP on 127.0.0.1:80.
 * Users and orders live in memory; every answer is computed from the request. POST /stub/settings with a
 * JSON object replaces the settings that override the init and pay answers (an empty object restores the defaults);
 * /stub/echo answers with what the request was. The /sdk/ calls answer only over HTTPS; the setting "cutDownload"
 * makes the update download break off halfway.
 * Start it from the project folder: java -cp <gson jar> stubs/sdkserver/SdkServer.java
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SdkServer {
    static final String BASE = "https://api.gamesdk.example";
    static final char[] PASSWORD = "changeit".toCharArray();
    static final String SIGN_KEY = UUID.randomUUID().toString().replace("-", "");
    static final byte[] UPDATE_APK = new byte[300 * 1024];

    static final Map<String, User> usersByAccount = new ConcurrentHashMap<>();
    static final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    static final Map<String, User> usersByChannelId = new ConcurrentHashMap<>();
    static final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    static final AtomicInteger counter = new AtomicInteger();
    static volatile JsonObject settings = new JsonObject();

    static class User {
        String id = String.valueOf(100000 + counter.incrementAndGet());
        String account = "";
        String password = "";
        String token = "";
        String idNumber = "";
        String loginWay;
    }

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < UPDATE_APK.length; i++) {
            UPDATE_APK[i] = (byte) (i * 31 + 7);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/sdkserver/server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", SdkServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("SDK server stand-in on https://127.0.0.1:443 and http://127.0.0.1:80");
    }

    static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (settings.has("down") && !path.equals("/stub/settings")) {
                return; // no answer at all: the connection closes as if the server were down
            }
            if (path.startsWith("/sdk/") && !(exchange instanceof HttpsExchange)) {
                send(exchange, 200, "application/json", error(403, "请使用HTTPS").toString()); // accounts and ids go over TLS only
            } else if (path.startsWith("/sdk/")) {
                send(exchange, 200, "application/json", sdk(exchange, path.substring(5), body).toString());
            } else if (path.equals("/stub/settings")) {
                settings = JsonParser.parseString(body).getAsJsonObject();
                send(exchange, 200, "application/json", "{\"code\":0}");
            } else if (path.equals("/stub/echo")) {
                send(exchange, 200, "application/json", echo(exchange, body).toString());
            } else if (path.equals("/download/update.apk")) {
                download(exchange);
            } else if (path.equals("/Android/wfs_reg.html")) {
                send(exchange, 200, "text/plain", "wfs://wap/pay\\?[^\"'<>\\s]+");
            } else if (path.startsWith("/cgi-bin/")) {
                String query = exchange.getRequestURI().getQuery();
                send(exchange, 200, "text/html", "<html><script>location.href=\"wfs://wap/pay?" + query
                        + "&noncestr=" + counter.incrementAndGet() + "\";</script></html>");
            } else if (path.startsWith("/page/") || path.startsWith("/game/")) {
                send(exchange, 200, "text/html", page(path));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (UncheckedIOException cutOff) {
            throw cutOff;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static JsonObject sdk(HttpExchange exchange, String name, String body) throws Exception {
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        boolean signed = !name.equals("init") && !name.equals("register") && !name.equals("login");
        if (signed && !md5((body + SIGN_KEY).trim()).equals(exchange.getRequestHeaders().getFirst("sign"))) {
            return error(401, "签名错误");
        }
        String tokenValue = exchange.getRequestHeaders().getFirst("token-value");
        User user = tokenValue == null || tokenValue.isEmpty() ? null : usersByToken.get(tokenValue);
        switch (name) {
            case "init":
                return init(exchange);
            case "register": {
                String account = field(request, "account");
                if (account.isEmpty() || field(request, "password").isEmpty()) {
                    return error(1, "账号和密码不能为空");
                }
                if (usersByAccount.containsKey(account)) {
                    return error(1, "账号已存在");
                }
                User created = new User();
                created.account = account;
                created.password = field(request, "password");
                created.loginWay = "sdk";
                usersByAccount.put(account, created);
                return ok(session(created));
            }
            case "login": {
                User found = usersByAccount.get(field(request, "account"));
                if (found == null || !found.password.equals(field(request, "password"))) {
                    return error(1, "账号或密码错误");
                }
                return ok(session(found));
            }
            case "loginFromChannel": {
                String channelUserId = field(request, "_channelUserId");
                if (channelUserId.isEmpty()) {
                    return error(1, "缺少渠道用户");
                }
                User found = usersByChannelId.computeIfAbsent(channelUserId, id -> {
                    User guest = new User();
                    guest.loginWay = "channel";
                    return guest;
                });
                JsonObject data = session(found);
                data.addProperty("payWay", found.loginWay);
                data.add("channelParam", new JsonObject());
                return ok(data);
            }
        }
        if (user == null) {
            return error(2, "请重新登录");
        }
        switch (name) {
            case "modifyPassword.app": {
                if (!user.password.equals(field(request, "oldPassword"))) {
                    return error(1, "旧密码错误");
                }
                user.password = field(request, "newPassword");
                JsonObject answer = ok(new JsonObject());
                answer.addProperty("msg", "密码修改成功");
                return answer;
            }
            case "registerAndBind": {
                String account = field(request, "account");
                if (account.isEmpty() || usersByAccount.containsKey(account)) {
                    return error(1, "账号已存在");
                }
                user.account = account;
                user.password = field(request, "password");
                usersByAccount.put(account, user);
                JsonObject data = new JsonObject();
                data.addProperty("account", account);
                data.addProperty("_id", user.id);
                return ok(data);
            }
            case "realInfo.app":
                if (field(request, "actualName").isEmpty() || field(request, "idNumber").isEmpty()) {
                    return error(1, "实名信息不完整");
                }
                user.idNumber = field(request, "idNumber");
                return ok(new JsonObject());
            case "queryPayModel.app": {
                JsonObject data = new JsonObject();
                data.addProperty("appPayWay", setting("loginWay", "sdk"));
                data.addProperty("userPayWay", user.loginWay);
                data.addProperty("userLoginWay", user.loginWay);
                return ok(overlay(data));
            }
            case "channelPayOrder.app": {
                if (field(request, "_order").isEmpty() || field(request, "_money").isEmpty()) {
                    return error(1, "订单信息不完整");
                }
                String orderId = setting("channelOrderId", "HT" + System.currentTimeMillis() + counter.incrementAndGet());
                orders.put(orderId, request);
                JsonObject channelParam = new JsonObject();
                channelParam.addProperty("notifyUrl", BASE + "/sdk/channelNotify");
                channelParam.addProperty("payId", "890086000102");
                channelParam.addProperty("appId", "10086");
                channelParam.addProperty("sign", md5(orderId + field(request, "_money") + SIGN_KEY));
                channelParam.addProperty("extData", field(request, "_extData"));
                JsonObject data = new JsonObject();
                data.addProperty("channelOrderId", orderId);
                data.add("channelParam", channelParam);
                return ok(data);
            }
            default:
                return error(404, "未知接口");
        }
    }

    static JsonObject init(HttpExchange exchange) {
        String appId = exchange.getRequestHeaders().getFirst("app-id");
        if (appId == null || appId.isEmpty()) {
            return error(1, "缺少app-id");
        }
        if (settings.has("refuseInit")) {
            return error(3, settings.get("refuseInit").getAsString());
        }
        JsonObject contact = new JsonObject();
        contact.add("QQ", array("800800800"));
        contact.add("phone", array("400-800-8000"));
        contact.add("email", array("service@game-sdk.example"));
        JsonObject data = new JsonObject();
        data.addProperty("gameName", "示例游戏");
        data.addProperty("channelName", "channel-" + exchange.getRequestHeaders().getFirst("channel-id"));
        data.add("contactInfo", contact);
        data.addProperty("signKey", SIGN_KEY);
        data.addProperty("openReal", 0);
        data.addProperty("verCode", 0);
        data.addProperty("gameUp", false);
        data.addProperty("updateUrl", BASE + "/download/update.apk");
        data.addProperty("loginWay", "sdk");
        data.addProperty("newsUrl", "");
        data.addProperty("payUrl", BASE + "/page/pay.html");
        data.add("channelParam", new JsonObject());
        return ok(overlay(data));
    }

    /** What the request was: for the HTTP layer's own calls (GET, form POST, plain POST, upload). */
    static JsonObject echo(HttpExchange exchange, String body) throws InterruptedException {
        String query = exchange.getRequestURI().getQuery();
        if (query != null && query.startsWith("delay=")) {
            Thread.sleep(Long.parseLong(query.substring(6)));
        }
        JsonObject echo = new JsonObject();
        echo.addProperty("method", exchange.getRequestMethod());
        echo.addProperty("query", query);
        echo.addProperty("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
        echo.addProperty("signed", exchange.getRequestHeaders().containsKey("sign"));
        echo.addProperty("body", body);
        return echo;
    }

    /** A new token for the user: token, userId, account, idNumber and loginWay. */
    static JsonObject session(User user) {
        usersByToken.remove(user.token);
        user.token = UUID.randomUUID().toString();
        usersByToken.put(user.token, user);
        JsonObject data = new JsonObject();
        data.addProperty("token", user.token);
        data.addProperty("userId", user.id);
        data.addProperty("account", user.account);
        data.addProperty("idNumber", user.idNumber);
        data.addProperty("loginWay", user.loginWay);
        return data;
    }

    /** The settings whose names the answer has replace its values. */
    static JsonObject overlay(JsonObject data) {
        for (Map.Entry<String, JsonElement> entry : settings.entrySet()) {
            if (data.has(entry.getKey())) {
                data.add(entry.getKey(), entry.getValue());
            }
        }
        return data;
    }

    static String setting(String name, String otherwise) {
        return settings.has(name) ? settings.get(name).getAsString() : otherwise;
    }

    /** The update file, from the offset a Range header asks for. */
    static void download(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"update.apk\"");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (UPDATE_APK.length - 1) + "/" + UPDATE_APK.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, UPDATE_APK.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            if (settings.has("cutDownload")) {
                out.write(UPDATE_APK, from, (UPDATE_APK.length - from) / 2);
                out.flush();
                throw new UncheckedIOException(new IOException("cut off")); // the server then closes the connection mid-body
            }
            out.write(UPDATE_APK, from, UPDATE_APK.length - from);
        } catch (IOException e) {
            // the client stopped reading: only the length was wanted
        }
    }

    static String page(String path) {
        String script;
        if (path.equals("/page/pay.html")) {
            script = "var order = JSON.parse(nativeObject.getPayData());"
                    + "document.body.innerText = order.title + ' ' + order.money;";
        } else if (path.equals("/page/news.html")) {
            script = "var user = JSON.parse(newsObject.getUserData());"
                    + "document.body.innerText = 'news for ' + user.userId;";
        } else {
            script = "document.body.innerText = 'game';";
        }
        return "<html><body><script>" + script + "</script></body></html>";
    }

    static JsonObject ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        JsonArray list = new JsonArray();
        list.add(data);
        answer.add("data", list);
        return answer;
    }

    static JsonObject error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    static JsonArray array(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    static String field(JsonObject request, String name) {
        return request.has(name) ? request.get(name).getAsString() : "";
    }

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}

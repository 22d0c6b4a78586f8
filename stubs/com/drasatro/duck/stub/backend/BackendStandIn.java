// Backend stand-in (not the app's real server): a small HTTP server on loopback, started in the same JVM by the
// tests and the start command, that speaks the app's request protocol and keeps its state in memory.
package com.drasatro.duck.stub.backend;

import com.drasatro.duck.util.AES;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol, as net/DataEncryptInterceptor and net/SignDataEncryptInterceptor speak it:
 * <ul>
 * <li>a request is a POST form with one field {@code keyValue}: the JSON body encrypted with util.AES (Base64), or,
 * for the signed calls (register, log in, category changes), with the VerUtil cipher whose key and iv are the first
 * and last 16 characters of the app's verify string; the {@code dtoken} header is a cookie "hash;subject" (the
 * subject is the user's guid, or the account for the calls made before a login);</li>
 * <li>a reply is the ResultBean envelope {@code {"status", "message", "result"}}: status 1 is success and its result
 * is the result JSON encrypted with util.AES (Base64); any other status is a failure and carries a message.</li>
 * </ul>
 * What it answers comes from what was sent to it: accounts, codes, sync tables, cycle bills, skins, wishes, notices
 * and sign-in live in {@link Store}. Billing (Pay/*) answers unpaid; calls no job reaches answer "failed".
 */
public final class BackendStandIn {

    /** Status of a success; the app's dataConvert passes only this one. */
    static final int OK = 1;
    /** The app's plain "failed" status (any status other than those dataConvert maps). */
    static final int FAILED = 0;
    /** The status the app reads as "user cancelled / unknown" (dataConvert: 404). */
    static final int NO_USER = 404;

    private static final String PATH = "/api/";

    private final HttpServer server;
    private final String signVer;
    private final Store store = new Store();
    private final Gson gson = new Gson();

    private BackendStandIn(HttpServer server, String signVer) {
        this.server = server;
        this.signVer = signVer == null ? "" : signVer;
    }

    /**
     * Starts the stand-in on a free loopback port and points the app at it: the system property
     * {@code duck.api.url} (read by net.HttpHelper when no domain is picked in the developer panel) is set to
     * {@link #baseUrl()}.
     *
     * @param signVer the app's verify string (com.haibin.verify.Verify.getVer), which keys the signed calls; without
     *                it (its native library absent) the signed calls can't be read and are refused
     */
    public static BackendStandIn start(String signVer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        BackendStandIn standIn = new BackendStandIn(server, signVer);
        server.createContext(PATH, standIn::handle);
        server.createContext("/", standIn::upload);
        server.start();
        System.setProperty("duck.api.url", standIn.baseUrl());
        standIn.store.pages = standIn.baseUrl() + "page/";
        // Qiniu's upload host and the domain its files are served from (the user's imageDomain): this server.
        String host = server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        System.setProperty("duck.upload.host", host);
        standIn.store.images = "http://" + host;
        return standIn;
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Signs up an e-mail account directly in the store, as one made earlier on another device (the app's own
     * sign-up call needs the absent verify key), and returns the user the app saves after logging in.
     */
    public JsonObject signedUpUser(String email, String password) {
        Request request = new Request("User/PostUserRegisterRegular", null);
        JsonObject query = new JsonObject();
        query.addProperty("email", email);
        query.addProperty("password", AES.encryptByBase64(password));
        request.body.addProperty("type", 1);
        request.body.add("emailRegisterQuery", query);
        synchronized (store) {
            return store.handle(request).result.getAsJsonObject();
        }
    }

    /** The last code issued to an e-mail address or phone number (what the mail or SMS would carry). */
    public String issuedCode(String account) {
        return store.issuedCode(account);
    }

    /** What the operator publishes: a release (forced: the app must update), an announcement, a help entry. */
    public void publishRelease(String versionNum, String content, boolean forced) {
        synchronized (store) {
            store.publishRelease(versionNum, content, forced);
        }
    }

    /** The operator's switch for the annual report: userInfo then tells the app it is open (isOpenAnnualReport). */
    public void openAnnualReport(boolean open) {
        synchronized (store) {
            store.annualReport = open ? 1 : 0;
        }
    }

    public void publishAnnouncement(String title, String content, int type, String url, String imgUrl) {
        synchronized (store) {
            store.publishAnnouncement(title, content, type, url, imgUrl);
        }
    }

    public void publishHelper(String question, String answerUrl) {
        synchronized (store) {
            store.publishHelper(question, answerUrl);
        }
    }

    /** A system notice to one user (by guid). */
    public void sendNotice(String guid, String title, String content) {
        synchronized (store) {
            store.sendNotice(guid, title, content);
        }
    }

    /** A file uploaded to the Qiniu stand-in, by its key (null if none). */
    public byte[] uploadedFile(String key) {
        return files.get(key);
    }

    /** What the stand-in holds for a check: a user's unpaid orders, the feedback received, a help entry's likes. */
    public int unpaidOrders(String guid) {
        synchronized (store) {
            return store.unpaidOrders(guid);
        }
    }

    public java.util.List<JsonObject> opinions() {
        synchronized (store) {
            return new java.util.ArrayList<>(store.opinions());
        }
    }

    public int usefulCount(int helperIndex) {
        synchronized (store) {
            return store.usefulCount(helperIndex);
        }
    }

    // ------------------------------------------------------------------------------------------ transport

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String endpoint = exchange.getRequestURI().getPath().substring(PATH.length());
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            Request request = new Request(endpoint, cookieSubject(exchange.getRequestHeaders().getFirst("dtoken")));
            String keyValue = form.get("keyValue");
            if (keyValue != null) {
                String json = Store.SIGNED.contains(endpoint) ? decryptSigned(keyValue) : AES.decryptByBase64(keyValue);
                if (json == null || json.isEmpty()) {
                    reply = Reply.fail(Store.SIGNED.contains(endpoint) ? "验签失败" : "参数错误");
                    write(exchange, reply);
                    return;
                }
                JsonElement body = JsonParser.parseString(json);
                request.body = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            }
            synchronized (store) {
                reply = store.handle(request);
            }
        } catch (Exception e) {
            reply = Reply.fail("服务器异常: " + e.getClass().getSimpleName());
        }
        write(exchange, reply);
    }

    /** Files uploaded by Qiniu's form upload, by key. */
    private final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();

    /** A Qiniu upload token (as QiniuManage/PostQiniuOperation issues it): "accessKey:sign:policy", the policy naming the bucket. */
    static String uploadToken() {
        String policy = "{\"scope\":\"duck\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        return "standin:" + randomCode(16) + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Qiniu's storage: the form upload (a multipart POST of token, key, x: fields and file, as the SDK's FormUploader
     * sends it; the reply {key, hash} with an X-Reqid) and the uploaded files served back at "/key".
     */
    private void upload(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        byte[] reply;
        if ("GET".equals(exchange.getRequestMethod())) {
            reply = files.get(key);
            if (reply == null) {
                status = 404;
                reply = "{\"error\":\"no such file or directory\"}".getBytes(StandardCharsets.UTF_8);
            }
        } else {
            Map<String, String> form = new HashMap<>();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int end = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (end > 0 && name > 0 && name < end) {
                    form.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(end + 4, part.length() - 2));
                }
            }
            String token = form.getOrDefault("token", "");
            String policy = token.split(":").length == 3 ? new String(Base64.getUrlDecoder().decode(token.split(":")[2]), StandardCharsets.UTF_8) : "";
            JsonObject result = new JsonObject();
            if (!policy.contains("\"scope\":\"duck\"") || !form.containsKey("file")) {
                status = 401;
                result.addProperty("error", form.containsKey("file") ? "bad token" : "file not specified");
            } else {
                key = form.getOrDefault("key", "");
                files.put(key, form.get("file").getBytes(StandardCharsets.ISO_8859_1));
                result.addProperty("key", key);
                result.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(files.get(key))));
            }
            reply = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.getResponseHeaders().set("X-Reqid", randomCode(12));
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private void write(HttpExchange exchange, Reply reply) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", reply.status);
        envelope.addProperty("message", reply.message);
        if (reply.result != null) {
            String plain = reply.result.isJsonPrimitive() ? reply.result.getAsString() : gson.toJson(reply.result);
            // One line of Base64, as the interceptors test it before they decrypt.
            envelope.addProperty("result", AES.encryptByBase64(plain).replace("\n", "").replace("\r", ""));
        }
        byte[] bytes = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The VerUtil cipher: AES/CBC with PKCS#7 (PKCS5Padding in the JDK's naming) keyed by the verify string. */
    private String decryptSigned(String keyValue) {
        if (signVer.length() < 16 || keyValue.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(signVer.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(signVer.substring(signVer.length() - 16).getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(keyValue)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The cookie is MD5Util's "hash;subject", URL-encoded; the subject follows the last ';'. */
    private static String cookieSubject(String cookie) throws IOException {
        if (cookie == null) {
            return "";
        }
        String decoded = URLDecoder.decode(cookie, "UTF-8");
        int semicolon = decoded.lastIndexOf(';');
        return semicolon < 0 ? "" : decoded.substring(semicolon + 1);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    // ------------------------------------------------------------------------------------------ shared helpers

    /** One call: its endpoint ("User/PostUserInfo"), the cookie's subject and the decrypted JSON body. */
    static final class Request {
        final String endpoint;
        final String subject;
        JsonObject body = new JsonObject();

        Request(String endpoint, String subject) {
            this.endpoint = endpoint;
            this.subject = subject;
        }

        String str(String name) {
            return Json.str(body, name);
        }

        int integer(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        }
    }

    /** What goes back in the envelope. */
    static final class Reply {
        final int status;
        final String message;
        final JsonElement result;

        Reply(int status, String message, JsonElement result) {
            this.status = status;
            this.message = message;
            this.result = result;
        }

        static Reply ok(JsonElement result) {
            return new Reply(OK, "成功", result);
        }

        static Reply ok(String message, JsonElement result) {
            return new Reply(OK, message, result);
        }

        static Reply fail(String message) {
            return new Reply(FAILED, message, null);
        }

        static Reply status(int status, String message) {
            return new Reply(status, message, null);
        }
    }

    static final class Json {
        private Json() {
        }

        static String str(JsonObject o, String name) {
            JsonElement e = o == null ? null : o.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        static JsonObject obj(JsonObject o, String name) {
            JsonElement e = o == null ? null : o.get(name);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }

        static JsonArray arr(JsonObject o, String name) {
            JsonElement e = o == null ? null : o.get(name);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        static JsonPrimitive of(String s) {
            return new JsonPrimitive(s);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastTimestamp;

    /** A new sync timestamp: "yyyyMMddHHmmssSSS", always larger than the one before (they are compared as text). */
    static synchronized String nextTimestamp() {
        long now = System.currentTimeMillis();
        lastTimestamp = Math.max(now, lastTimestamp + 1);
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(lastTimestamp));
    }

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    static String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String randomCode(int count) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}

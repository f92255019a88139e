// Stand-in for the game's back-end server, which can't be had here: a local HTTP server speaking the
// library's wire format (POST {"param": DES(json)} in, {"status":"success","data": DES(text)} out, keyed
// as util/DesUtil + DataParse). Replies are computed from each request; every request is recorded.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class BackendServer {

    /** The key string the library passes to DesUtil. */
    private static final String DES_KEY = "DES_KEY_PLACEHOLDER";
    private static final Gson GSON = new Gson();

    /** One request; body is the decrypted JSON (raw body for /activity/list or if undecryptable). */
    public static class Received {
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        public Received(String path, Map<String, List<String>> headers, String body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        /** First value of a header, name matched case-insensitively; null if absent. */
        public String header(String name) {
            return headers.entrySet().stream()
                    .filter(e -> e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty())
                    .map(e -> e.getValue().get(0)).findFirst().orElse(null);
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final Map<String, Function<JsonObject, String>> routes = new LinkedHashMap<>();
    private final Map<String, String> uidByUuid = new ConcurrentHashMap<>();
    private final Map<String, String> uidByAuthorCode = new ConcurrentHashMap<>();
    private final Map<String, String> firstPlatform = new ConcurrentHashMap<>();
    private final AtomicInteger nextLoginUid = new AtomicInteger(10001);
    private final AtomicInteger nextUserUid = new AtomicInteger(20001);
    private final AtomicInteger coldStarts = new AtomicInteger();

    private BackendServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        route("/game-sdk/api/login", "uuid", req -> login(str(req, "uuid"), uidByUuid, nextLoginUid));
        route("/user/loginUser", "authorCode", req -> login(str(req, "authorCode"), uidByAuthorCode, nextUserUid));
        route("/game-sdk/api/v2/user/game-platform", "gameId", this::platform);
        route("/user/firstPlatform", "gameId", this::platform);
        route("/game/sign-upload", "packageName", BackendServer::sign);
        route("/app/coldStart", null, this::coldStart);
    }

    /** An encrypted route: maps the decrypted request to plain reply data (null = fail). */
    private void route(String path, String required, Function<JsonObject, String> handler) {
        routes.put(path, req -> req == null || (required != null && str(req, required) == null)
                ? null : handler.apply(req));
    }

    /** Binds 127.0.0.1 on the given port (0 = any free port) and starts serving. */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(
                    HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new RuntimeException("cannot start BackendServer on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Received> received(String path) {
        return received.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, List<String>> headers = new LinkedHashMap<>(ex.getRequestHeaders());
            boolean post = "POST".equals(ex.getRequestMethod());

            if (post && path.equals("/activity/list")) {
                received.add(new Received(path, headers, raw));
                JsonObject req = parseObject(raw);
                send(ex, req == null ? 400 : 200, req == null ? "{}" : activityList(req));
                return;
            }
            // Encrypted envelope {"param": "<DES base64>"}; record the decrypted JSON when there is one.
            JsonObject envelope = parseObject(raw);
            String json = envelope == null ? null : decrypt(str(envelope, "param"));
            received.add(new Received(path, headers, json != null ? json : raw));

            Function<JsonObject, String> route = post ? routes.get(path) : null;
            if (route == null) {
                send(ex, 404, "{}");
                return;
            }
            String data = route.apply(json == null ? null : parseObject(json));
            JsonObject reply = new JsonObject();
            reply.addProperty("status", data == null ? "fail" : "success");
            if (data != null) {
                reply.addProperty("data", encrypt(data));
            }
            send(ex, 200, GSON.toJson(reply));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{}");
        } finally {
            ex.close();
        }
    }

    /** LoginResponse JSON; the same key always maps to the same uid, the token is fresh. */
    private static String login(String key, Map<String, String> uids, AtomicInteger next) {
        JsonObject out = new JsonObject();
        out.addProperty("uid", uids.computeIfAbsent(key, k -> String.valueOf(next.getAndIncrement())));
        out.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        out.addProperty("code", "1000");
        return GSON.toJson(out);
    }

    /** Plain text of the first platform recorded for the gameId. */
    private String platform(JsonObject req) {
        String gameId = str(req, "gameId");
        String platform = str(req, "platform");
        if (platform != null) {
            firstPlatform.putIfAbsent(gameId, platform);
        }
        return firstPlatform.get(gameId);
    }

    /** Plain text sign: hex SHA-256 of packageName:sha256[:appKey]. */
    private static String sign(JsonObject req) {
        String sha = str(req, "sha256");
        String appKey = str(req, "appKey");
        String input = str(req, "packageName") + ":" + (sha == null ? "" : sha)
                + (appKey == null ? "" : ":" + appKey);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Echo of the request plus the running count of coldStart requests. */
    private String coldStart(JsonObject req) {
        JsonObject out = req.deepCopy();
        out.addProperty("received", coldStarts.incrementAndGet());
        return GSON.toJson(out);
    }

    /** BackInterceptResponse JSON: one module per string in "positionKeys". */
    private static String activityList(JsonObject req) {
        JsonArray modules = new JsonArray();
        JsonElement keys = req.get("positionKeys");
        if (keys != null && keys.isJsonArray()) {
            for (JsonElement k : keys.getAsJsonArray()) {
                if (!k.isJsonPrimitive() || !k.getAsJsonPrimitive().isString()) {
                    continue; // only strings name a position
                }
                String key = k.getAsString();
                JsonObject activity = new JsonObject();
                activity.addProperty("key", key + "-1");
                activity.addProperty("image", "https://img.example/" + key + ".png");
                activity.addProperty("jump_url", "https://game.example/" + key);
                JsonObject module = new JsonObject();
                module.addProperty("positionKey", key);
                module.add("activity", new JsonArray());
                module.getAsJsonArray("activity").add(activity);
                modules.add(module);
            }
        }
        JsonObject out = new JsonObject();
        out.add("list", modules);
        return GSON.toJson(out);
    }

    /** Non-empty string field, or null. */
    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty() ? e.getAsString() : null;
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Same as the library's DesUtil.encrypt(DES_KEY, text). */
    public static String encrypt(String text) {
        byte[] bytes = des(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** Inverse of encrypt; null if the text is null or not base64 DES ciphertext under the key. */
    public static String decrypt(String base64) {
        try {
            byte[] bytes = des(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(base64));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] des(int mode, byte[] input) {
        try {
            DESKeySpec spec = new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalArgumentException("DES failed", e);
        }
    }
}

package samserver;

/*
 * Stand-in for the app's API server, which can't be had: serves every endpoint of SamInterface that
 * a screen calls from stubs/server/data.json, on this machine only (SAM_HOST, default
 * http://127.0.0.1:8580/). It routes by the endpoint's file name, selects by the query's token, mode
 * and ids, and wraps each body in the envelope the app's decryptInterceptor reads, with the key
 * SAM_KEY that the native stand-in hands the app. register.php and restore.php stand for a licence
 * server: they always refuse. Live links (/live/) redirect to /media/, which serves the files of
 * stubs/server/media.
 */
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SamServer {
    /** Every path and query asked for, in order. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static Path MEDIA;
    private static HttpServer running;
    private static SamServer instance;
    private final JsonObject data;
    private final byte[] key;

    public SamServer(JsonObject data, String key) {
        this.data = data;
        StringBuilder padded = new StringBuilder(key);
        while (padded.length() < 16) {
            padded.append('0');
        }
        this.key = padded.substring(0, 16).getBytes(StandardCharsets.ISO_8859_1);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Paths.get(args[0]) : Paths.get("stubs/server/data.json"));
        System.out.println("server stand-in on " + host());
    }

    /** Starts the server once for this process, on the port of SAM_HOST. */
    public static synchronized HttpServer start(Path dataFile) throws IOException {
        if (running == null) {
            JsonObject data = new Gson().fromJson(Files.readString(dataFile), JsonObject.class);
            MEDIA = dataFile.toAbsolutePath().resolveSibling("media").normalize();
            SamServer server = instance = new SamServer(data, setting("SAM_KEY", "stand-in-key-000"));
            URI host = URI.create(host());
            running = HttpServer.create(new InetSocketAddress(host.getHost(), host.getPort()), 0);
            running.createContext("/", server::handle);
            running.start();
        }
        return running;
    }

    /** The data the running server answers from; a test may change it. */
    public static JsonObject data() {
        return instance.data;
    }

    public static String host() {
        return setting("SAM_HOST", "http://127.0.0.1:8580/");
    }

    private static String setting(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private void handle(HttpExchange exchange) throws IOException {
        REQUESTS.add(exchange.getRequestURI().toString());
        if (exchange.getRequestURI().getPath().startsWith("/media/")) {
            serveMedia(exchange);
            return;
        }
        if (exchange.getRequestURI().getPath().startsWith("/live/")) {
            // live stream links redirect to where the stream is served
            exchange.getResponseHeaders().add("Location", host() + "media/" + exchange.getRequestURI().getPath().substring("/live/".length()));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            query.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        JsonElement body;
        try {
            body = answer(endpoint, query);
        } catch (IllegalArgumentException e) {
            status = e.getMessage().equals("token") ? 401 : 404;
            body = JsonNull.INSTANCE;
        }
        byte[] bytes = seal(body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Files of stubs/server/media (the images and streams the data names); 404 for any other. */
    private void serveMedia(HttpExchange exchange) throws IOException {
        Path file = MEDIA.resolve(exchange.getRequestURI().getPath().substring("/media/".length())).normalize();
        if (!file.startsWith(MEDIA) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().add("Content-Type", file.toString().endsWith(".png") ? "image/png" : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON an endpoint answers with, selected by the query. */
    JsonElement answer(String endpoint, Map<String, String> query) {
        switch (endpoint) {
            case "maintenance.php":
                return data.get("maintenance");
            case "getPub.php":
                return data.get("pub");
            case "news.php":
                return new JsonArray();
            case "register.php":
            case "restore.php":
                JsonObject refusal = new JsonObject();
                refusal.addProperty("status", "0");
                refusal.addProperty("message", data.getAsJsonObject("licence").get("message").getAsString());
                return refusal;
            default:
                break;
        }
        String token = query.get("token");
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("token");
        }
        String mode = query.get("mode");
        switch (endpoint) {
            case "getLiveCat.php":
                return select("liveCategories", mode, null, null);
            case "getChannels.php":
                return select("liveChannels", mode, "catId", query.get("catid"));
            case "getLiveSCat.php":
                return select("sportsCategories", mode, null, null);
            case "getSChannels.php":
                return select("sportsChannels", mode, "catId", query.get("catid"));
            case "getWCats.php":
                return select("wCategories", mode, null, null);
            case "getWChannels.php":
                return select("wChannels", mode, "catId", query.get("catid"));
            case "getEpg.php":
                return select("epg", mode, "chId", query.get("stream_id"));
            case "getVodCat.php":
                return select("vodCategories", mode, null, null);
            case "getVods.php":
                return select("vods", mode, "catId", query.get("catid"));
            case "getVodInfo.php":
                JsonArray vods = select("vods", mode, "vodId", query.get("vodid"));
                return vods.isEmpty() ? JsonNull.INSTANCE : vods.get(0);
            case "getSeriesCat.php":
                return select("seriesCategories", mode, null, null);
            case "getSeries.php":
                return select("series", mode, "catId", query.get("catid"));
            case "getSerieInfo.php":
                return select("seasons", mode, "serieId", query.get("serieid"));
            case "getEpisodes.php":
                JsonArray episodes = new JsonArray();
                for (JsonElement episode : select("episodes", mode, "serieId", query.get("serieid"))) {
                    // without a season, every episode of the series
                    if (query.get("saisonnum") == null || episode.getAsJsonObject().get("season").getAsString().equals(query.get("saisonnum"))) {
                        episodes.add(episode);
                    }
                }
                return episodes;
            case "getQuranCat.php":
                return select("quranCategories", mode, null, null);
            case "getQuran.php":
                return select("quran", mode, "catId", query.get("catid"));
            case "getMusicCat.php":
                return select("musicCategories", mode, null, null);
            case "getMusics.php":
                return select("musics", mode, "catId", query.get("catid"));
            default:
                throw new IllegalArgumentException("endpoint");
        }
    }

    /** The items of a section for this mode ("kids" or the main app) whose field equals value, if given. */
    private JsonArray select(String section, String mode, String field, String value) {
        JsonArray selected = new JsonArray();
        boolean kids = "kids".equals(mode);
        for (JsonElement element : data.getAsJsonArray(section)) {
            JsonObject item = element.getAsJsonObject();
            boolean kidsItem = item.has("kids") && item.get("kids").getAsBoolean();
            // a query without the id selects every item of the mode
            if (kidsItem == kids && (field == null || value == null || item.get(field).getAsString().equals(value))) {
                selected.add(item);
            }
        }
        return selected;
    }

    /** base64("base64(AES-CBC ciphertext):base64(iv)"), as the app's decryptInterceptor reads it. */
    String seal(String json) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            Base64.Encoder b64 = Base64.getEncoder();
            String sealed = b64.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))) + ":" + b64.encodeToString(iv);
            return b64.encodeToString(sealed.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}

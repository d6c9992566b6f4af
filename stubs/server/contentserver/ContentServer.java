/*
 * Stand-in for the app's servers, not the real service: content.example (categories, posts,
 * comments, likes, view counts, images and files), adconfig.example (the ad and billing config)
 * and notify.example (device registration). It answers on 127.0.0.1 as an HTTP proxy target, so
 * the app's URLs stay as written: start() points http.proxyHost / http.proxyPort at it, and
 * https.proxyHost / https.proxyPort at a tunnel to the same answers over TLS, with a key made by
 * keytool that the JVM's default HTTPS socket factory is set to trust. It works on the data in
 * content.json beside it, generating the bulk posts that file describes.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
    private static final String CONTENT = "http://content.example/";

    private final JSONObject data;
    private final Map<String, JSONObject> posts = new LinkedHashMap<>();
    private final Set<String> resources = new HashSet<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final byte[] placeholderPng;
    private final HttpServer server;
    private final HttpsServer httpsServer;
    private final ServerSocket tunnel;
    private static SSLContext tls;
    private int lastCommentId;

    private ContentServer() throws IOException, JSONException {
        data = new JSONObject(new String(read("content.json"), StandardCharsets.UTF_8));
        placeholderPng = read("placeholder.png");
        JSONArray all = data.getJSONArray("posts");
        for (int i = 0; i < all.length(); i++) {
            posts.put(all.getJSONObject(i).getString("post_id"), all.getJSONObject(i));
        }
        generatePosts(all);
        collectResources(data);
        for (JSONObject comment : objects(data.getJSONArray("comments"))) {
            lastCommentId = Math.max(lastCommentId, comment.getInt("comment_id"));
            for (JSONObject reply : objects(comment.getJSONArray("childs"))) {
                lastCommentId = Math.max(lastCommentId, reply.getInt("comment_id"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        httpsServer.createContext("/", this::handle);
        httpsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    /** Starts the server on a free port and points the standard HTTP proxy properties at it. */
    public static ContentServer start() {
        try {
            ContentServer contentServer = new ContentServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(contentServer.port()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(contentServer.tunnel.getLocalPort()));
            HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
            return contentServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("content.json", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        httpsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** One TLS context a JVM, its key made by keytool for notify.example and its only trusted certificate. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls != null) {
            return tls;
        }
        try {
            File store = File.createTempFile("content-server", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "stand-in", "-keyalg", "RSA",
                    "-dname", "CN=notify.example", "-ext", "SAN=dns:notify.example", "-validity", "2")
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
            char[] password = "stand-in".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            store.delete();
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            tls = context;
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** The HTTPS proxy: each CONNECT, whatever host it names, is joined to the HTTPS server. */
    private void acceptTunnels() {
        try {
            while (true) {
                Socket client = tunnel.accept();
                daemon(() -> connect(client));
            }
        } catch (IOException closed) {
            // stop() closed the socket
        }
    }

    private void connect(Socket client) {
        try (client; Socket out = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort())) {
            InputStream request = client.getInputStream();
            // The CONNECT request's head ends at the first empty line.
            for (int last = 0, c; last != 0x0d0a0d0a; last = last << 8 | c) {
                if ((c = request.read()) < 0) {
                    return;
                }
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = daemon(() -> pump(out, client));
            pump(client, out);
            back.join();
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    private static Thread daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** The live config that get_adsid.php serves for the app's id. */
    public JSONObject config() {
        return data.optJSONObject("config");
    }

    /** The live post, or null. */
    public JSONObject post(String pid) {
        synchronized (data) {
            return posts.get(pid);
        }
    }

    /** One entry a request: method, absolute URL and the body when there is one. */
    public List<String> requests() {
        return requests;
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = ContentServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing resource " + name);
            }
            return in.readAllBytes();
        }
    }

    /** Each "generate" entry adds count posts of its category, numbered after the given ones. */
    private void generatePosts(JSONArray all) throws JSONException {
        int id = posts.size();
        for (JSONObject spec : objects(data.getJSONArray("generate"))) {
            String category = spec.getString("category");
            for (int k = 1; k <= spec.getInt("count"); k++) {
                id++;
                String slug = category + "_" + k;
                int downloads = 150 + id * 7919 % 4800;
                JSONObject post = new JSONObject()
                        .put("post_id", String.valueOf(id))
                        .put("name", spec.getString("name") + " " + k)
                        .put("image", CONTENT + "images/" + slug + ".png")
                        .put("thumbnail", CONTENT + "images/" + slug + "_thumb.png")
                        .put("description", spec.getString("name") + " " + k + " is " + spec.getString("description"))
                        .put("version", spec.getString("version"))
                        .put("file", CONTENT + "files/" + slug + "." + spec.getString("ext"))
                        .put("download", String.valueOf(downloads))
                        .put("post_like", String.valueOf(id * 37 % 300))
                        .put("views", String.valueOf(downloads * 3 + id))
                        .put("category", category);
                all.put(post);
                posts.put(String.valueOf(id), post);
            }
        }
    }

    /** Every image and file URL the data names can be fetched. */
    private void collectResources(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                collectResources(((JSONObject) value).get(keys.next()));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                collectResources(((JSONArray) value).get(i));
            }
        } else if (value instanceof String && (((String) value).startsWith(CONTENT + "images/")
                || ((String) value).startsWith(CONTENT + "files/"))) {
            resources.add((String) value);
        }
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String url = (exchange instanceof HttpsExchange ? "https://" : "http://") + host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            String method = exchange.getRequestMethod();
            requests.add(method + " " + url + (body.isEmpty() ? "" : " " + body));
            int status = 200;
            Object answer;
            try {
                // A key repeated in the query takes its last value; the JSON body wins over both.
                Map<String, String> params = query(uri.getRawQuery());
                if (!body.trim().isEmpty()) {
                    JSONObject json = new JSONObject(body);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, json.getString(key));
                    }
                }
                synchronized (data) {
                    answer = route(method, host + uri.getPath(), params);
                }
            } catch (JSONException | IllegalArgumentException e) {
                status = 400;
                answer = e.toString();
            }
            if (answer == null) {
                status = 404;
                answer = "Not found";
            }
            byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            String type = answer instanceof JSONObject || answer instanceof JSONArray ? "application/json; charset=utf-8"
                    : !(answer instanceof byte[]) ? "text/plain; charset=utf-8"
                    : url.endsWith(".png") ? "image/png" : "application/octet-stream";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The answer for one request, or null for "not found". */
    private Object route(String method, String where, Map<String, String> params) throws JSONException {
        boolean post = method.equals("POST");
        switch (where) {
            case "content.example/category.php":
                return params.containsKey("cat") ? page(postsOf(params.get("cat")), params) : categories();
            case "content.example/api.php":
                if (params.containsKey("savecomment")) {
                    return post ? saveComment(params) : null;
                } else if (params.containsKey("reaction")) {
                    return post ? react(params) : null;
                } else if (params.containsKey("postcount")) {
                    return post ? count(params) : null;
                } else if (params.containsKey("comment")) {
                    return posts.containsKey(params.get("pid")) ? page(commentsOf(params.get("pid")), params) : null;
                } else if (params.containsKey("s")) {
                    return data.getJSONObject("lists").optJSONArray(params.get("s"));
                }
                return null;
            case "adconfig.example/setting/admob/get_adsid.php":
                return data.getString("app").equals(params.get("app_id")) ? config() : null;
            case "notify.example/api/notification":
                return post ? nextMessage(params) : null;
            default:
                String url = "http://" + where;
                if (!resources.contains(url)) {
                    return null;
                }
                return url.endsWith(".png") ? placeholderPng
                        : ("Stand-in file " + url.substring(url.lastIndexOf('/') + 1) + "\n").getBytes(StandardCharsets.UTF_8);
        }
    }

    /** Categories, each with its count of posts over the categories its menus name. */
    private JSONArray categories() throws JSONException {
        JSONArray categories = data.getJSONArray("categories");
        for (JSONObject category : objects(categories)) {
            int count = 0;
            for (JSONObject menu : objects(category.getJSONArray("menus"))) {
                count += postsOf(menu.getString("cat_id")).size();
            }
            category.put("count", String.valueOf(count));
        }
        return categories;
    }

    private List<JSONObject> postsOf(String category) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : posts.values()) {
            if (post.getString("category").equals(category)) {
                list.add(post);
            }
        }
        return list;
    }

    /** A post's top-level comments, newest first, each with its replies in "childs". */
    private List<JSONObject> commentsOf(String pid) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject comment : objects(data.getJSONArray("comments"))) {
            if (comment.getString("post_id").equals(pid)) {
                list.add(0, comment);
            }
        }
        return list;
    }

    /** Page "page" (from 1) of "per_page" items, 30 by default. */
    private static JSONArray page(List<JSONObject> items, Map<String, String> params) {
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "30"));
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) {
            answer.put(items.get(i));
        }
        return answer;
    }

    private JSONObject saveComment(Map<String, String> params) throws JSONException {
        String pid = params.get("pid");
        String parentId = params.getOrDefault("parent_id", "");
        if (!posts.containsKey(pid)) {
            return null;
        }
        JSONObject comment = new JSONObject()
                .put("comment_id", String.valueOf(lastCommentId + 1))
                .put("post_id", pid)
                .put("client_id", params.getOrDefault("client_id", ""))
                .put("comment", params.getOrDefault("content", ""))
                .put("comment_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (parentId.isEmpty()) {
            data.getJSONArray("comments").put(comment.put("childs", new JSONArray()));
        } else {
            JSONObject parent = null;
            for (JSONObject top : commentsOf(pid)) {
                if (top.getString("comment_id").equals(parentId)) {
                    parent = top;
                }
            }
            if (parent == null) {
                return null;
            }
            parent.getJSONArray("childs").put(comment);
        }
        lastCommentId++;
        return comment;
    }

    private JSONObject react(Map<String, String> params) throws JSONException {
        JSONObject post = posts.get(params.get("pid"));
        if (post == null) {
            return null;
        }
        int likes = post.getInt("post_like");
        if (params.get("reaction").equals("like")) {
            likes++;
        } else if (params.get("reaction").equals("unlike")) {
            likes = Math.max(0, likes - 1);
        } else {
            throw new IllegalArgumentException("unknown reaction " + params.get("reaction"));
        }
        return post.put("post_like", String.valueOf(likes));
    }

    private JSONObject count(Map<String, String> params) throws JSONException {
        JSONObject post = posts.get(params.get("pid"));
        if (post == null) {
            return null;
        }
        if (!params.get("postcount").equals("view")) {
            throw new IllegalArgumentException("unknown count " + params.get("postcount"));
        }
        return post.put("views", String.valueOf(post.getInt("views") + 1));
    }

    /** The first message after the device's last one, else the device's own ids again. */
    private JSONObject nextMessage(Map<String, String> params) throws JSONException {
        String last = params.getOrDefault("last_message_id", "0");
        for (JSONObject message : objects(data.getJSONArray("messages"))) {
            if (message.getLong("message_id") > Long.parseLong(last)) {
                return message;
            }
        }
        return new JSONObject()
                .put("message_id", last)
                .put("link", params.getOrDefault("last_link", ""))
                .put("status", params.getOrDefault("last_status", ""))
                .put("type", "none");
    }
}

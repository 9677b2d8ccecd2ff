// Stand-in server for the app's backend: serves every path of ServerRequest.getServerRequestName
// under /restfull.php, the app-version check and the uploaded files, from a seed data file.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * The stand-in for the app's backend. Paths:
 * <ul>
 * <li>{@code /restfull.php/api/...}: the API of ServerRequest.getServerRequestName (also accepted
 * without the {@code /restfull.php} prefix); point ServerRequest.mApiURL at
 * {@code http://host:port/restfull.php}.</li>
 * <li>{@code /mobileapps.php}: the app-version check ({"android":..,"ios":..}); the same answer at
 * {@code /restfull.php/api/userEvent/mobileAppsLatestVersion}.</li>
 * <li>{@code /uploaded_files/...}: uploaded photos (report_document/, model_photos/) and the
 * seeded art (customer logos, test banners, platform logos).</li>
 * </ul>
 * The seed file is {@code stubs/server/seed.json} relative to the working directory, or the path
 * in system property {@code stubserver.seed}.
 */
public final class StubServer {

    public static final String SEED_PROPERTY = "stubserver.seed";
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    public static final String API_PREFIX = "/restfull.php";

    interface Handler {
        JsonObject handle(Req r);
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<String> calls = new ArrayList<>();

    private StubServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
        new UserApi(store).register(routes);
        new EventApi(store).register(routes);
        new RecapApi(store).register(routes);
        new JobApi(store).register(routes);
        routes.put("/api/userEvent/mobileAppsLatestVersion", new Handler() {
            @Override
            public JsonObject handle(Req r) {
                return version();
            }
        });
    }

    /** Starts the server on the port (0 = a free port) with the default seed file. */
    public static StubServer start(int port) throws IOException {
        return start(port, new File(System.getProperty(SEED_PROPERTY, DEFAULT_SEED)));
    }

    public static StubServer start(int port, File seedFile) throws IOException {
        Store store = Store.load(seedFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver-" + (++count));
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        final StubServer server = new StubServer(http, executor, store);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                server.dispatch(ex);
            }
        });
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for ServerRequest.mApiURL, e.g. "http://127.0.0.1:8080/restfull.php". */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + API_PREFIX;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Sets the Android version the version check answers from now on (the seed's appVersion at start). */
    public void setAndroidVersion(String version) {
        synchronized (store) {
            store.androidVersion = version;
        }
    }

    /** The API calls served so far, oldest first, each as "path params" (params as JSON). */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** Runs the server on the port given as first argument (default 8080) until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("Stand-in server listening on port " + server.port()
                + "; ServerRequest.mApiURL = " + server.apiUrl()
                + "; version check at http://127.0.0.1:" + server.port() + "/mobileapps.php");
    }

    // ---------------------------------------------------------------------------------------

    private JsonObject version() {
        synchronized (store) {
            return Json.obj("success", true, "android", store.androidVersion, "ios", store.iosVersion,
                    "data", Json.obj("android", store.androidVersion, "ios", store.iosVersion));
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploaded_files/")) {
                serveFile(ex, URLDecoder.decode(path.substring("/uploaded_files/".length()), "UTF-8"));
                return;
            }
            if (path.equals("/mobileapps.php") || path.equals(API_PREFIX + "/mobileapps.php")) {
                Req.readAll(ex.getRequestBody());
                synchronized (calls) {
                    calls.add("/mobileapps.php {}");
                }
                send(ex, 200, version());
                return;
            }
            String apiPath = path.startsWith(API_PREFIX) ? path.substring(API_PREFIX.length()) : path;
            while (apiPath.length() > 1 && apiPath.endsWith("/")) {
                apiPath = apiPath.substring(0, apiPath.length() - 1);
            }
            Handler h = routes.get(apiPath);
            if (h == null) {
                Req.readAll(ex.getRequestBody());
                send(ex, 404, Json.fail("404", "Unknown API call " + path));
                return;
            }
            Req r = Req.read(ex, apiPath, "127.0.0.1:" + port());
            synchronized (calls) {
                calls.add(apiPath + " " + Json.write(logged(r)));
            }
            JsonObject reply;
            try {
                synchronized (store) {
                    reply = h.handle(r);
                }
            } catch (ApiError e) {
                reply = Json.fail(e.code, e.getMessage());
            }
            log(ex.getRequestMethod() + " " + path + " -> " + abbreviate(Json.write(reply)));
            send(ex, 200, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, Json.fail("500", "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    /** A call as calls() lists it: its parameters, and its file parts as "name filename WxH" under "files". */
    private static JsonObject logged(Req r) {
        if (r.files.isEmpty()) {
            return r.params;
        }
        List<String> files = new ArrayList<>();
        for (Req.Part p : r.files) {
            files.add(p.name + " " + p.filename + " " + pictureSize(p.data));
        }
        JsonObject o = Json.copy(r.params);
        o.add("files", Json.arr(files));
        return o;
    }

    /** "WxH" of a picture, or its length in bytes when it is none. */
    private static String pictureSize(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) {
                return image.getWidth() + "x" + image.getHeight();
            }
        } catch (IOException e) {
            // not a picture
        }
        return data.length + " bytes";
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Req.readAll(ex.getRequestBody());
        Store.Upload up;
        synchronized (store) {
            up = store.file(path);
        }
        if (up == null) {
            send(ex, 404, Json.fail("404", "No such file"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", up.contentType);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, up.data.length);
        OutputStream out = ex.getResponseBody();
        out.write(up.data);
        out.close();
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    private static void log(String line) {
        if (!"false".equals(System.getProperty("stubserver.log"))) {
            System.out.println("[stubserver] " + line);
        }
    }
}

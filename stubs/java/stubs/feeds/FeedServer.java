// Replacement for the gift-box and ads feed servers (apps.example, giftbox.example,
// adserver.example), which cannot be reached here. Serves /giftbox/test.json,
// /GameBoosterAppAdd/getadd.json and /images/* from stubs/feeds/ over HTTP on 127.0.0.1:80 and
// HTTPS on 127.0.0.1:443. Run the app's JVM with -Djdk.net.hosts.file=stubs/feeds/hosts
// -Djavax.net.ssl.trustStore=stubs/feeds/feeds.jks -Djavax.net.ssl.trustStorePassword=changeit.
package stubs.feeds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves two fixed feed paths and files under /images/ from DIR on loopback ports 80 and 443, both
 * handled by the same handle. Bodies registered with put() take precedence over files until stop()
 * clears them. start() must run before any request, and calling it again while running does
 * nothing.
 */
public class FeedServer {
    /** The data files' folder; the system property feeds.dir overrides it. */
    public static final File DIR = new File(System.getProperty("feeds.dir", "stubs/feeds"));
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Map<String, byte[]> replaced = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    /** Starts both servers; does nothing when they already run. */
    public static synchronized void start() throws Exception {
        if (http != null) return;
        InetAddress local = InetAddress.getByName("127.0.0.1");
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(DIR, "feeds.jks"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", FeedServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "feed-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
        replaced.clear();
    }

    /** Serves body at path instead of its file (e.g. a feed with a broken entry) until stop(). */
    public static void put(String path, String body) {
        replaced.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File file = null;
        if (path.equals("/giftbox/test.json")) file = new File(DIR, "giftbox.json");
        if (path.equals("/GameBoosterAppAdd/getadd.json")) file = new File(DIR, "ads.json");
        if (path.startsWith("/images/") && !path.contains("..")) file = new File(DIR, path.substring(1));
        byte[] body = replaced.get(path);
        if (body == null && file != null && file.isFile()) body = Files.readAllBytes(file.toPath());
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Feeds replacement on http://127.0.0.1:80 and https://127.0.0.1:443 from " + DIR.getAbsolutePath());
        Thread.currentThread().join();
    }
}

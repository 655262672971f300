// Replacement for the YouTube Data API v3 live endpoints (channels list, liveBroadcasts insert,
// bind and transition, liveStreams insert) and for YouTube's RTMP ingestion server, which cannot
// be reached here. In memory, on 127.0.0.1; point the client's root URL at getRootUrl().
package stubs.youtube;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.ChannelSnippet;
import com.google.api.services.youtube.model.ChannelStatistics;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Keeps broadcasts and streams in memory under ids drawn from one counter (broadcast1, stream2,
 * …), and counts and drains connections on an RTMP port. Requests are accepted without any
 * authorization, and the part parameter is ignored, so whole objects are always returned, whereas
 * the real API requires both.
 */
public class YouTubeServer {
    private static final JsonFactory JSON = JacksonFactory.getDefaultInstance();
    private static final String NOT_ENABLED = "The user is not enabled for live streaming.";

    private final HttpServer http;
    private final ServerSocket rtmp;
    private final Map<String, LiveBroadcast> broadcasts = new ConcurrentHashMap<>();
    private final Map<String, LiveStream> streams = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger rtmpConnections = new AtomicInteger();
    private volatile boolean liveStreamingEnabled = true;

    /** port 0 picks a free port; the RTMP port is always picked free. */
    public static YouTubeServer start(int port) throws IOException {
        return new YouTubeServer(port);
    }

    private YouTubeServer(int port) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        rtmp = new ServerSocket(0, 50, local);
        daemon(this::acceptRtmp);
        http = HttpServer.create(new InetSocketAddress(local, port), 0);
        http.createContext("/youtube/v3/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String getIngestionAddress() {
        return "rtmp://127.0.0.1:" + rtmp.getLocalPort() + "/live2";
    }

    /** false: the channel has no live streaming, and liveBroadcasts insert answers 403. */
    public void setLiveStreamingEnabled(boolean enabled) {
        liveStreamingEnabled = enabled;
    }

    public LiveBroadcast getBroadcast(String id) {
        return broadcasts.get(id);
    }

    public LiveStream getStream(String id) {
        return streams.get(id);
    }

    /** How many connections the RTMP address has accepted. */
    public int getRtmpConnections() {
        return rtmpConnections.get();
    }

    public void stop() {
        http.stop(0);
        try {
            rtmp.close();
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/youtube/v3/".length());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.equals("channels")) {
                channels(ex, q);
            } else if (method.equals("POST") && path.equals("liveBroadcasts")) {
                insertBroadcast(ex);
            } else if (method.equals("POST") && path.equals("liveStreams")) {
                insertStream(ex);
            } else if (method.equals("POST") && path.equals("liveBroadcasts/bind")) {
                bind(ex, q);
            } else if (method.equals("POST") && path.equals("liveBroadcasts/transition")) {
                transition(ex, q);
            } else {
                error(ex, 404, "global", "notFound", "Not Found");
            }
        } catch (RuntimeException e) {
            error(ex, 400, "global", "badRequest", String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private void channels(HttpExchange ex, Map<String, String> q) throws IOException {
        // Any name, or none, yields the same fixed channel titled with that name; the real API
        // looks the username up and returns no items for an unknown one.
        String name = q.containsKey("forUsername") ? q.get("forUsername") : "Stub Channel";
        Channel channel = new Channel().setKind("youtube#channel").setId("UCstubchannel0000000001")
                .setSnippet(new ChannelSnippet().setTitle(name).setDescription(""))
                .setStatistics(new ChannelStatistics().setViewCount(BigInteger.ZERO));
        send(ex, 200, new ChannelListResponse().setKind("youtube#channelListResponse")
                .setItems(Collections.singletonList(channel)));
    }

    private void insertBroadcast(HttpExchange ex) throws IOException {
        if (!liveStreamingEnabled) {
            error(ex, 403, "youtube.liveBroadcast", "liveStreamingNotEnabled", NOT_ENABLED);
            return;
        }
        LiveBroadcast b = JSON.fromInputStream(body(ex), LiveBroadcast.class);
        b.setKind("youtube#liveBroadcast").setId("broadcast" + ids.incrementAndGet());
        if (b.getStatus() == null) b.setStatus(new LiveBroadcastStatus());
        b.getStatus().setLifeCycleStatus("created");
        if (b.getContentDetails() == null) b.setContentDetails(new LiveBroadcastContentDetails());
        // A body without a snippet throws here, and handle answers it with 400 badRequest.
        b.getSnippet().setPublishedAt(new DateTime(System.currentTimeMillis()));
        broadcasts.put(b.getId(), b);
        send(ex, 200, b);
    }

    private void insertStream(HttpExchange ex) throws IOException {
        LiveStream s = JSON.fromInputStream(body(ex), LiveStream.class);
        s.setKind("youtube#liveStream").setId("stream" + ids.incrementAndGet());
        s.getCdn().setIngestionInfo(new IngestionInfo()
                .setIngestionAddress(getIngestionAddress())
                .setStreamName("key-" + s.getId()));
        // The status stays "ready" even after RTMP data arrives; the real API moves it to "active"
        // and requires that before a broadcast goes live.
        s.setStatus(new LiveStreamStatus().setStreamStatus("ready"));
        streams.put(s.getId(), s);
        send(ex, 200, s);
    }

    private void bind(HttpExchange ex, Map<String, String> q) throws IOException {
        LiveBroadcast b = broadcasts.get(String.valueOf(q.get("id")));
        if (b == null) {
            error(ex, 404, "youtube.liveBroadcast", "liveBroadcastNotFound", "Broadcast not found");
        } else if (!streams.containsKey(String.valueOf(q.get("streamId")))) {
            error(ex, 404, "youtube.liveBroadcast", "liveStreamNotFound", "Stream not found");
        } else {
            b.getContentDetails().setBoundStreamId(q.get("streamId"));
            b.getStatus().setLifeCycleStatus("ready");
            send(ex, 200, b);
        }
    }

    private void transition(HttpExchange ex, Map<String, String> q) throws IOException {
        LiveBroadcast b = broadcasts.get(String.valueOf(q.get("id")));
        String to = q.get("broadcastStatus");
        if (b == null) {
            error(ex, 404, "youtube.liveBroadcast", "liveBroadcastNotFound", "Broadcast not found");
        } else if (b.getContentDetails().getBoundStreamId() == null) {
            error(ex, 403, "youtube.liveBroadcast", "invalidTransition", "The broadcast has no bound stream.");
        } else if (to.equals(b.getStatus().getLifeCycleStatus())) {
            error(ex, 403, "youtube.liveBroadcast", "redundantTransition", "The broadcast is already " + to + ".");
        } else {
            b.getStatus().setLifeCycleStatus(to);
            DateTime now = new DateTime(System.currentTimeMillis());
            if (to.equals("live")) b.getSnippet().setActualStartTime(now);
            if (to.equals("complete")) b.getSnippet().setActualEndTime(now);
            send(ex, 200, b);
        }
    }

    private static InputStream body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        return "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"),
                        kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return q;
    }

    /** The API's error form: {"error":{"code":..,"message":..,"errors":[{domain, reason, message}]}}. */
    private static void error(HttpExchange ex, int code, String domain, String reason, String message) throws IOException {
        GoogleJsonError.ErrorInfo info = new GoogleJsonError.ErrorInfo();
        info.setDomain(domain);
        info.setReason(reason);
        info.setMessage(message);
        GoogleJsonError err = new GoogleJsonError();
        err.setCode(code);
        err.setMessage(message);
        err.setErrors(Collections.singletonList(info));
        send(ex, code, Collections.singletonMap("error", err));
    }

    private static void send(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = JSON.toString(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Accepts connections and discards their bytes without ever replying, so no RTMP handshake
     * takes place, unlike a real ingestion server; a client waiting for the handshake gets no
     * answer.
     */
    private void acceptRtmp() {
        while (!rtmp.isClosed()) {
            try {
                Socket s = rtmp.accept();
                rtmpConnections.incrementAndGet();
                daemon(() -> drain(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void drain(Socket s) {
        try (Socket socket = s; InputStream in = socket.getInputStream()) {
            byte[] buf = new byte[8192];
            while (in.read(buf) >= 0) {
                // the stream's bytes are discarded
            }
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "youtube-stub");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        YouTubeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("YouTube replacement: " + server.getRootUrl() + "youtube/v3/  RTMP: " + server.getIngestionAddress());
        Thread.currentThread().join();
    }
}

// Stand-in for the app's game servers (community API, accounts, gift cards, game lists and versions, push,
// danmaku, the welcome banner, the task pages, the chat auth and websockets, the e-token server and the Qiniu
// upload host):
// one local server that answers every action the app calls, from the seed in standin-seed.json and from what
// the app posts. It listens as an HTTP proxy on http.proxyPort (default 18631): plain requests, CONNECT
// tunnels (https, websockets, sockets) and websocket upgrades all end here; nothing is forwarded elsewhere.
// Start: java -cp <test class path> standin.StandIn   (or StandIn.start() inside a test JVM).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each accepted connection is sorted by its first bytes. A TLS handshake goes to the local
 * HttpsServer. A CONNECT gets a 200 reply and its tunnel is sorted again. A websocket upgrade goes
 * to the chat port, and anything else goes to the local HttpServer, which routes by host name.
 */
public final class StandIn {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StandIn instance;

    final Store store;
    final Community community;
    final Portal portal;
    final Chat chat;
    public final int port;
    private final HttpServer http;
    private HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });

    /** Starts the stand-in once per JVM (later calls return the running one). */
    public static synchronized StandIn start() {
        if (instance == null) {
            try {
                instance = new StandIn(Integer.getInteger("http.proxyPort", 18631));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server failed to start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        StandIn s = start();
        System.out.println("stand-in listening as proxy on 127.0.0.1:" + s.port + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private StandIn(int port) throws Exception {
        this.port = port;
        String seed = System.getProperty("standin.seed");
        InputStream in = seed != null ? new FileInputStream(seed) : StandIn.class.getResourceAsStream("/standin-seed.json");
        if (in == null) {
            in = new FileInputStream("stubs/server/resources/standin-seed.json");
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            store = new Store(r);
        }
        community = new Community(store);
        portal = new Portal(this);
        chat = new Chat(this);
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 64);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        SSLContext ssl = sslContext();
        if (ssl != null) {
            https = HttpsServer.create(new InetSocketAddress(lo, 0), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.setExecutor(pool);
            https.start();
        }
        chat.start();
        listen(port, true);
        // Clients that ignore the proxy but resolve the app's host names through jdk.net.hosts.file.
        for (String p : System.getProperty("standin.direct", "80,443,9101").split(",")) {
            if (!p.trim().isEmpty()) {
                listen(Integer.parseInt(p.trim()), false);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        File ks = new File(System.getProperty("standin.keystore", "target/standin/server.p12"));
        if (!ks.isFile()) {
            System.err.println("stand-in: no keystore at " + ks + ", https is off (scripts/aars.sh makes it)");
            return null;
        }
        char[] pw = System.getProperty("standin.keystorePassword", "standin").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void listen(int p, boolean required) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        try {
            ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), p), 64);
        } catch (IOException e) {
            ss.close();
            System.err.println("stand-in: port " + p + " not bound (" + e.getMessage() + ")"
                    + (required ? "; another stand-in may hold it" : ""));
            return;
        }
        pool.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    pool.execute(() -> front(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    // ---- the front: proxy requests, CONNECT tunnels, TLS and websocket upgrades ----

    private void front(Socket s) {
        try {
            BufferedInputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                in.mark(1);
                int first = in.read();
                if (first < 0) {
                    s.close();
                    return;
                }
                in.reset();
                if (first == 0x16) { // a TLS handshake: the https server answers it
                    // With no keystore file, port is -1 and pipe closes the socket. Any https or
                    // wss connection then fails here, unlike the real hosts, which complete the
                    // handshake. When a keystore is present, clients must trust its certificate
                    // rather than the real hosts' ones.
                    pipe(s, in, new byte[0], https == null ? -1 : https.getAddress().getPort());
                    return;
                }
                byte[] head = readHead(in);
                String text = new String(head, StandardCharsets.ISO_8859_1);
                if (text.startsWith("CONNECT ")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    continue; // the tunnel's own bytes are sniffed again
                }
                boolean upgrade = text.toLowerCase(Locale.ROOT).contains("\nupgrade: websocket");
                pipe(s, in, head, upgrade ? chat.port() : http.getAddress().getPort());
                return;
            }
        } catch (IOException e) {
            close(s);
        }
    }

    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c, n = 0;
        while ((c = in.read()) >= 0) {
            b.write(c);
            n = (c == '\n') ? n + 1 : (c == '\r' ? n : 0);
            if (n == 2 || b.size() > 65536) {
                break;
            }
        }
        return b.toByteArray();
    }

    private void pipe(Socket client, InputStream in, byte[] head, int port) throws IOException {
        if (port < 0) {
            close(client);
            return;
        }
        Socket back = new Socket(Proxy.NO_PROXY);
        back.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        back.getOutputStream().write(head);
        pool.execute(() -> copy(in, back));
        copy(back.getInputStream(), client);
    }

    private static void copy(InputStream in, Socket to) {
        byte[] buf = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            close(to);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // ---- the HTTP side ----

    /** One request as the handlers see it: host, path and the query and form parameters together. */
    static final class Req {
        String method, host, path, contentType;
        int port;
        byte[] body;
        final Map<String, String> p = new LinkedHashMap<>();

        String get(String k) {
            return p.get(k);
        }

        String get(String k, String def) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? def : v;
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(p.get(k));
            } catch (RuntimeException e) {
                return def;
            }
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** A reply: JSON by default. */
    static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(Object o) {
            Reply r = new Reply();
            r.body = (o instanceof String ? (String) o : GSON.toJson(o)).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply text(int status, String type, String s) {
            Reply r = new Reply();
            r.status = status;
            r.type = type;
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(request(ex));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception a handler throws becomes a plain-text 500 whose body holds the
            // exception text, never a JSON error in the app's reply format.
            reply = Reply.text(500, "text/plain; charset=utf-8", "stand-in error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        if (!head) {
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    private static Req request(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI u = ex.getRequestURI();
        r.method = ex.getRequestMethod();
        r.host = u.getHost();
        r.port = u.getPort();
        if (r.host == null) {
            String h = ex.getRequestHeaders().getFirst("Host");
            h = h == null ? "localhost" : h;
            int c = h.lastIndexOf(':');
            r.host = c > 0 && !h.endsWith("]") ? h.substring(0, c) : h;
            r.port = c > 0 ? Integer.parseInt(h.substring(c + 1)) : -1;
        }
        if (r.port < 0) {
            r.port = ex.getLocalAddress().getPort() == 443 || ex instanceof com.sun.net.httpserver.HttpsExchange ? 443 : 80;
        }
        r.path = u.getRawPath() == null ? "/" : u.getRawPath();
        r.body = ex.getRequestBody().readAllBytes();
        r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        form(r.p, u.getRawQuery());
        if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
            form(r.p, r.bodyText());
        }
        return r;
    }

    static void form(Map<String, String> into, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    private Reply route(Req r) throws Exception {
        String h = r.host.toLowerCase(Locale.ROOT);
        switch (h) {
            case "community.example":
                return community.handle(r);
            case "danmaku.community.example":
                return community.danmaku(r, chat);
            case "auth.gameportal.example":
                return portal.account(r);
            case "api.gameportal.example":
                return portal.card(r);
            case "tasks.example":
                return community.taskPage(r);
            case "static.example":
                return portal.statics(r);
            case "portal.example":
                return portal.portal(r);
            case "api.gamebox.example":
            case "content.example":
                return portal.content(r);
            case "push.gameportal.example":
                return portal.push(r);
            case "203.0.113.15":
                return portal.banner(r);
            case "10.20.122.127":
                return portal.chatAuth(r);
            case "uc.qbox.me":
                return portal.qiniuZone(r);
            default:
                if (h.endsWith("qiniup.com") || h.endsWith("qiniu.com")) {
                    return portal.qiniuUpload(r);
                }
                if (h.contains("token") || h.equals("time.example")) {
                    return portal.etoken(r);
                }
                return portal.fileOrMissing(r);
        }
    }

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** Any image URL the seed names (avatars, banners, icons) gets one small PNG. */
    static Reply image() {
        Reply r = new Reply();
        r.type = "image/png";
        r.body = PNG;
        return r;
    }

    static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) {
            for (String s : csv.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }
}

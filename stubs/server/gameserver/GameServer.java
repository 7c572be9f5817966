// Stand-in game server (not the real one): an HTTPS server on 127.0.0.1 that answers the client's
// calls from the in-memory World. Tests and the start run it in their own JVM; the client reaches
// it as https://auth.chesstime.test:<port> through the hosts file and key store that the build
// makes (see README).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer {

    public static final String DOMAIN = "chesstime.test";
    private static GameServer running;

    private final HttpsServer server;
    private World world = new World();

    private GameServer() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized GameServer start() throws Exception {
        if (running == null) {
            running = new GameServer();
        }
        return running;
    }

    /** What the client's server_domain setting must hold to reach this server. */
    public String domain() {
        return DOMAIN + ":" + server.getAddress().getPort();
    }

    /** The state the server answers from; tests read and change it directly. */
    public synchronized World world() {
        return world;
    }

    /** Back to the first users, games and invites. */
    public synchronized void reset() {
        world = new World();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        if (path.equals("/help")) {
            type = "text/html";
            body = "<html><body><h1>Chess Time help</h1><p>Tap a game to play your move.</p></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            World.Reply reply;
            synchronized (this) {
                try {
                    reply = world.handle(ex.getRequestMethod(), path, params);
                } catch (RuntimeException e) {
                    reply = World.Reply.fail("1", "Bad request: " + e);
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("rcode", reply.rcode);
            out.put("rmessage", reply.message);
            out.put("result", reply.result);
            out.put("errors", new LinkedHashMap<>());
            out.putAll(reply.top);
            body = Json.write(out).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

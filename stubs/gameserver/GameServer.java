/*
 * Stand-in for the game server, which can't be had here. Over TLS on 127.0.0.1:443 (stubs/hosts
 * points game-server.example there) it answers the shell's GET /account/resurl and serves the
 * game's files from stubs/www under the res_url's folder. Its key is the one keytool makes at
 * build time, the same store the test JVM trusts (javax.net.ssl.trustStore).
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    public static final String CLIENT_TYPE = "100";
    public static final String SHENHE = "1";
    public static final String MAINTAIN = "0";
    public static final String MAINTAIN_STR = "Maintenance at 02:00";
    public static final String CHARGEEX = "104";

    private final HttpsServer server;
    // the pack this server serves; any other pack gets a non-zero code
    public volatile String packId = "1000";
    public volatile int resUrlAnswers;
    // a slow network: the headers go out at once, the body this many ms later
    public volatile long bodyDelayMillis;
    public volatile boolean headersSent;

    public GameServer() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType"));
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/account/resurl", this::resUrl);
        server.createContext("/", this::file);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void resUrl(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String body;
        if (CLIENT_TYPE.equals(query.get("clienttype")) && packId.equals(query.get("packid"))) {
            body = String.format("{\"code\":0,\"data\":{\"res_url\":\"https://game-server.example/test%s/index.html\","
                            + "\"shenhe\":\"%s\",\"maintain\":\"%s\",\"maintainstr\":\"%s\",\"chargeex\":\"%s\"}}",
                    query.get("test"), SHENHE, MAINTAIN, MAINTAIN_STR, CHARGEEX);
        } else {
            body = "{\"code\":1,\"msg\":\"unknown pack\"}";
        }
        send(exchange, 200, "application/json", body.getBytes("UTF-8"));
        resUrlAnswers++;
    }

    // /test<N>/<name> is stubs/www/<name>
    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File("stubs/www", path.substring(path.indexOf('/', 1) + 1));
        if (!path.startsWith("/test") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        headersSent = true;
        try (OutputStream out = exchange.getResponseBody()) {
            Thread.sleep(bodyDelayMillis);
            out.write(body);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}

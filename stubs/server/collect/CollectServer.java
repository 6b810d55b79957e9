/*
 * Stand-in for the collect server (https://collect.travel-app.example), which can't be had here.
 * It listens with TLS on 127.0.0.1:443, with the throwaway certificate that the build makes
 * (javax.net.ssl.keyStore); the tests' JVM maps the name to 127.0.0.1 through jdk.net.hosts.file.
 * GET /api/app/latestVersion answers the record it was started with; POST /api/app/use/log keeps
 * the posted fields in {@link #logs}; {@link #served} counts the version checks.
 */
package collect;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public class CollectServer implements AutoCloseable {
    public final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    public final AtomicInteger served = new AtomicInteger();
    private final HttpsServer server;

    public CollectServer(long versionCode, String url, String upContent) throws Exception {
        String latest = new JSONObject().put("data", new JSONObject()
                .put("versionCode", versionCode).put("url", url).put("upContent", upContent)).toString();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/api/app/latestVersion", exchange -> {
            served.incrementAndGet();
            answer(exchange, latest);
        });
        server.createContext("/api/app/use/log", exchange -> {
            logs.add(form(read(exchange.getRequestBody())));
            answer(exchange, "{\"code\":0}");
        });
        server.start();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

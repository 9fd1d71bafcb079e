package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server (api.service.example, mobile.service.example for the update
 * check, www.picboard.example for image upload), written from CommandHelper's calls and parsing.
 * It listens on port 80 of the address the hosts file (-Djdk.net.hosts.file) gives those names,
 * and on port 443 with TLS for api.service.example, which takes the passwords and the session
 * cookie (over plain http that host serves only /files/): its self-signed certificate is in
 * stubs/tls.p12 (alias api.service.example, password changeit; made once with keytool
 * -genkeypair), which the JVM trusts through -Djavax.net.ssl.trustStore. Its data is seeded from
 * stubs/data.json (-Dstubs.dir) and kept in memory.
 */
public final class StubServer {

    /** Answers a request with a reply body (see the helpers below). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    private static final char[] TLS_PASSWORD = "changeit".toCharArray();

    /** System property holding the shared data once a class loader has bound the port. */
    private static final String STARTED = "stub.server";

    private static final Map<String, Route> routes = new HashMap<>();
    private static final Map<String, Request.Upload> files = new HashMap<>();
    static Store store;

    /**
     * Starts the stand-in once per JVM. A Robolectric sandbox has its own copy of these classes:
     * the first one binds and serves, the others only share its data.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void start() {
        if (store != null) {
            return;
        }
        Properties system = System.getProperties();
        synchronized (system) {
            Object shared = system.get(STARTED);
            if (shared != null) {
                store = new Store((Map<String, Object>) shared);
                return;
            }
            try {
                shared = Store.load(new String(Files.readAllBytes(
                        Paths.get(System.getProperty("stubs.dir", "stubs"), "data.json")), StandardCharsets.UTF_8));
                Store data = new Store((Map<String, Object>) shared);
                AccountApi.register(data);
                HomeApi.register(data);
                FollowApi.register(data);
                PublishApi.register(data);
                MessageApi.register(data);
                MineApi.register(data);
                SearchApi.register(data);
                DetailApi.register(data);
                CommentApi.register(data);
                PostApi.register(data);
                StartApi.register(data);
                InetAddress address = InetAddress.getByName("api.service.example");
                ExecutorService executor = Executors.newFixedThreadPool(4);
                HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 0);
                HttpsServer tls = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
                for (HttpServer listener : new HttpServer[]{server, tls}) {
                    listener.createContext("/", StubServer::serve);
                    listener.setExecutor(executor);
                    listener.start();
                }
                store = data;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            system.put(STARTED, shared);
        }
    }

    /** TLS with the certificate of stubs/tls.p12. */
    private static SSLContext tlsContext() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stubs.dir", "stubs"), "tls.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, TLS_PASSWORD);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, TLS_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The data the running stand-in serves. */
    public static Store store() {
        start();
        return store;
    }

    static void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Keeps an uploaded file and returns the URL that serves it back. */
    public static synchronized String keep(Request.Upload upload) {
        String id = (files.size() + 1) + "-" + upload.name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(id, upload);
        return "http://api.service.example/files/" + id;
    }

    // Reply bodies, in the shapes CommandHelper parses.

    /** {"status":status,"msg":msg}: a reply of its own (sendCode) or the dataList of one. */
    public static JSONObject result(int status, String msg) {
        return new JSONObject(true).fluentPut("status", status).fluentPut("msg", msg);
    }

    /** {"data":{"dataList":dataList}} */
    public static JSONObject body(Object dataList) {
        return new JSONObject(true).fluentPut("data", new JSONObject(true).fluentPut("dataList", dataList));
    }

    /** {"datas":rows}, the list inside a dataList object. */
    public static JSONObject datas(List<?> rows) {
        return new JSONObject(true).fluentPut("datas", rows);
    }

    /** The page of rows the request's page (from 1) and limit ask for. */
    public static <T> List<T> page(List<T> rows, Request request) {
        int limit = request.intParam("limit", 10);
        int from = Math.min(Math.max(request.intParam("page", 1) - 1, 0) * limit, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + limit, rows.size())));
    }

    /** An uploaded file, or a picture of the seed's (stubs/files), or null. */
    private static Request.Upload file(String name) throws IOException {
        Path seed = Paths.get(System.getProperty("stubs.dir", "stubs"), "files", name);
        return files.containsKey(name) || !Files.isRegularFile(seed) ? files.get(name) : new Request.Upload(name, Files.readAllBytes(seed));
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (StubServer.class) {
                Request request = new Request(exchange);
                // tests only (TestSupport.failNext): the path in the system property stub.fail
                // answers its next request with 404, as a server that fails
                Route route = System.getProperties().remove("stub.fail", request.path) ? null : routes.get(request.path);
                Request.Upload file = request.path.startsWith("/files/") ? file(request.path.substring(7)) : null;
                if (file != null) {
                    out = file.data;
                    type = URLConnection.guessContentTypeFromName(file.name);
                } else if (route != null && (exchange instanceof HttpsExchange
                        || !exchange.getRequestHeaders().getFirst("Host").startsWith("api.service.example"))) {
                    out = JSON.toJSONString(route.handle(request)).getBytes(StandardCharsets.UTF_8);
                } else {
                    code = 404;
                    out = new byte[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }
}

// Stand-in for the developer's apps server (www.developer.example and apps.example, /apps_api/),
// which cannot be reached here. It serves apps.txt and imagenes/<file> from stubs/apps_server/data
// and takes dislike_email.php posts (email, game, message), keeping each one in memory and as a
// line in posts.txt beside the data. The app reaches it as its HTTP proxy: set the JVM's
// http.proxyHost and http.proxyPort to this server, the app's URLs stay as they are.
//
// Run alone: java stubs/apps_server/src/appsserver/AppsServer.java [port]   (default 8099)

package appsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsServer {

    private final Path data;
    private final HttpServer server;
    private final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();

    public AppsServer(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        final AppsServer server = new AppsServer(Path.of("stubs/apps_server/data"), args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        server.start();
        System.out.println("apps server on 127.0.0.1:" + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The dislike_email.php posts received so far, each as its form fields. */
    public List<Map<String, String>> getPosts() {
        return posts;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Through a proxy the request names the whole URL; only its path matters here.
        final String path = exchange.getRequestURI().getPath();
        if (path.equals("/apps_api/dislike_email.php") && exchange.getRequestMethod().equals("POST")) {
            final Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            posts.add(form);
            Files.writeString(data.resolve("posts.txt"), form + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            reply(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/apps_api/apps.txt")) {
            reply(exchange, 200, Files.readAllBytes(data.resolve("apps.txt")));
        } else if (path.startsWith("/apps_api/imagenes/") && !path.contains("..")
                && Files.isRegularFile(data.resolve("imagenes").resolve(path.substring("/apps_api/imagenes/".length())))) {
            reply(exchange, 200, Files.readAllBytes(data.resolve("imagenes").resolve(path.substring("/apps_api/imagenes/".length()))));
        } else {
            reply(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseForm(String body) {
        final Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            final int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

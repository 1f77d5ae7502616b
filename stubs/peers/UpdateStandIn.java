// Stand-in for the update server that the TV's update library asks (view/updater/EvaAppUpdater ->
// com.meituan.android.uptodate.UpdateManagerV2 in stubs/lib). It offers one version and serves the
// package file a user gives it, on 127.0.0.1 only:
//   GET /update/check?versionCode=N&...  -> VersionInfo JSON; isUpdated when the offered version
//                                           code is greater than N
//   GET /update/download/<file name>     -> the package bytes
// Run: java stubs/peers/UpdateStandIn.java <port> <versionCode> <versionName> <package file>
//      [forceupdate 0|1] [change log]
// and start the TV with -Dhorai.update.url=http://127.0.0.1:<port>.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class UpdateStandIn {
    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: java stubs/peers/UpdateStandIn.java <port> <versionCode> <versionName> <package file> [forceupdate] [change log]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        int versionCode = Integer.parseInt(args[1]);
        String versionName = args[2];
        Path file = Path.of(args[3]);
        int forceUpdate = args.length > 4 ? Integer.parseInt(args[4]) : 0;
        String changeLog = args.length > 5 ? args[5] : "";
        if (!Files.isRegularFile(file)) {
            System.err.println("no such file: " + file);
            System.exit(2);
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/update/check", exchange -> {
            Map<String, String> query = query(exchange);
            System.out.println("[update] check " + query);
            int asked = Integer.parseInt(query.getOrDefault("versionCode", "0"));
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/update/download/" + file.getFileName();
            String json = "{\"isUpdated\":" + (versionCode > asked)
                    + ",\"versioncode\":" + versionCode
                    + ",\"versionname\":" + quote(versionName)
                    + ",\"changeLog\":" + quote(changeLog)
                    + ",\"forceupdate\":" + forceUpdate
                    + ",\"appurl\":" + quote(url) + "}";
            System.out.println("[update] answer " + json);
            send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        });
        server.createContext("/update/download/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/update/download/".length());
            if (!name.equals(file.getFileName().toString())) {
                System.out.println("[update] download of unknown " + name);
                send(exchange, 404, new byte[0], "text/plain");
                return;
            }
            System.out.println("[update] download " + name + " (" + Files.size(file) + " bytes)");
            send(exchange, 200, Files.readAllBytes(file), "application/vnd.android.package-archive");
        });
        server.start();
        System.out.println("[update] offering " + versionName + " (" + versionCode + ") on http://127.0.0.1:" + port);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

// Stand-in for the log upload server, written from the TV's own code: receives the log file the
// app's Logan uploads (POST with fileKey and date in the query) and stores it.
//
//   java stubs/peers/LogUploadServer.java <port> <dir>
//
// The app's setting: horai.log.upload.url = http://127.0.0.1:<port>/logan/upload
// Each upload is stored as <dir>/<fileKey>_<date>.log.
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class LogUploadServer {
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/peers/LogUploadServer.java <port> <dir>");
            System.exit(2);
        }
        Path dir = Files.createDirectories(Path.of(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/logan/upload", ex -> {
            int status = 200;
            String answer = "ok";
            try (InputStream in = ex.getRequestBody()) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String key = q.getOrDefault("fileKey", "");
                String date = q.getOrDefault("date", "");
                if (!"POST".equals(ex.getRequestMethod()) || key.isEmpty() || date.isEmpty()) {
                    status = 400;
                    answer = "POST with fileKey and date expected";
                } else {
                    Path file = dir.resolve((key + "_" + date).replaceAll("[^A-Za-z0-9._-]", "_") + ".log");
                    byte[] body = in.readAllBytes();
                    Files.write(file, body);
                    System.out.println("stored " + file + " (" + body.length + " bytes, unionid=" + q.get("unionid")
                            + ", userid=" + q.get("userid") + ")");
                }
            } catch (Exception e) {
                status = 500;
                answer = String.valueOf(e);
            }
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        System.out.println("log upload on http://127.0.0.1:" + args[0] + "/logan/upload, storing in " + dir);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }
}

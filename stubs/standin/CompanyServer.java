// Stand-in for the company's web server and the SMS gateway (a sign-in service, which is not
// rebuilt here). Start it with `java stubs/standin/CompanyServer.java [port]` (8080 by default):
// it serves on 127.0.0.1 just the calls the app makes:
//   POST /otp                    the gateway: prints the code it is asked to send with its receptor
//   POST /wm/agentCreate.php     keeps the account; "done", or "ime-exist" for an imei it holds
//   POST /wm/agentSendID.php     stores the image as uploads/<mobile>ID.jpg
//   POST /wm/agentSendTerms.php  stores the image as uploads/<mobile>Terms.jpg
//   GET  /wm/uploads/<name>      serves a stored file
package standin;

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
import java.util.concurrent.ConcurrentHashMap;

public class CompanyServer implements AutoCloseable {
    /** The last code the gateway sent to each receptor. */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    /** The accounts by imei, each as the form it was created with. */
    public final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    public final Path uploads;
    private final HttpServer server;

    public CompanyServer(int port) throws IOException {
        uploads = Files.createTempDirectory("uploads");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/otp", ex -> {
            Map<String, String> form = form(ex);
            sms.put(form.get("receptor"), form.get("token"));
            System.out.println("sms to " + form.get("receptor") + ": " + form.get("token"));
            answer(ex, 200, "{\"return\":{\"status\":200}}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/wm/agentCreate.php", ex -> {
            Map<String, String> form = form(ex);
            boolean known = accounts.putIfAbsent(form.get("imei"), form) != null;
            System.out.println((known ? "refused " : "account ") + form.get("mobile"));
            answer(ex, 200, (known ? "ime-exist" : "done").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/wm/agentSendID.php", ex -> store(ex, "ID.jpg"));
        server.createContext("/wm/agentSendTerms.php", ex -> store(ex, "Terms.jpg"));
        server.createContext("/wm/uploads/", ex -> {
            Path file = uploads.resolve(ex.getRequestURI().getPath().substring("/wm/uploads/".length())).normalize();
            System.out.println("GET " + ex.getRequestURI().getPath());
            if (file.startsWith(uploads) && Files.isRegularFile(file)) answer(ex, 200, Files.readAllBytes(file));
            else answer(ex, 404, new byte[0]);
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void store(HttpExchange ex, String suffix) throws IOException {
        Map<String, byte[]> parts = multipart(ex);
        String mobile = new String(parts.getOrDefault("mobile", new byte[0]), StandardCharsets.UTF_8);
        if (mobile.isEmpty() || !parts.containsKey("image") || mobile.contains("/")) {
            answer(ex, 400, "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Files.write(uploads.resolve(mobile + suffix), parts.get("image"));
        System.out.println("stored uploads/" + mobile + suffix);
        answer(ex, 200, "done".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** The parts of a multipart/form-data body by name; bytes map one to one onto ISO-8859-1. */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (int at = body.indexOf(boundary); at >= 0; ) {
            int next = body.indexOf("\r\n" + boundary, at + boundary.length());
            int head = body.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next) break;
            String headers = body.substring(at, head);
            int name = headers.indexOf("name=\"");
            if (name >= 0) parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)),
                    body.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            at = next + 2;
        }
        return parts;
    }

    private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CompanyServer server = new CompanyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("company server and SMS gateway on http://127.0.0.1:" + server.port() + "/, uploads in " + server.uploads);
    }
}

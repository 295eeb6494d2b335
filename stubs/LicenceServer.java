// Stand-in for the licence server, which can't be had here. It always refuses: POST /api/app-auth
// (login) and POST /api/app-auth/verify are answered 401 with the refusal as JSON; anything else, 404.
// Run: java stubs/LicenceServer.java [port]   (listens on 127.0.0.1, port 8089 by default)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * One root handler serves every request, reading and discarding the body, so submitted credentials
 * never change the answer, whose JSON always sets success to false.
 */
public class LicenceServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LicenceServer::handle);
        server.start();
        System.out.println("Licence-server stand-in on http://127.0.0.1:" + port + "/ (refuses every login and verify)");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        boolean auth = exchange.getRequestMethod().equals("POST")
                && (path.equals("/api/app-auth") || path.equals("/api/app-auth/verify"));
        byte[] body = (auth
                ? "{\"success\":false,\"authenticated\":false,\"message\":\"این سرور جایگزین است و هیچ ورودی را تایید نمی‌کند.\"}"
                : "{\"success\":false,\"message\":\"Not found\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(auth ? 401 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

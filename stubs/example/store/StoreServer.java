/*
 * Stand-in for the game's store server, which cannot be reached here: an HTTP server on a free
 * loopback port that takes PlayStore's POST /api/info. "ready" remembers the ticket for the
 * product; "deliver" is verified only for a ticket readied for that product and a purchase token,
 * and records the token as delivered. Anything else, or a request without the X-Titan-Play
 * header, is not verified. It prints each request it handles.
 */
package example.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreServer {
    /** The body of each request with the header, in the order received. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    public final Set<String> delivered = ConcurrentHashMap.newKeySet();
    private final Set<String> readied = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public StoreServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/info", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/api/info";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("store received: " + text);
        boolean verified = false;
        if ("POST".equals(exchange.getRequestMethod()) && "1".equals(exchange.getRequestHeaders().getFirst("X-Titan-Play"))) {
            try {
                JSONObject body = new JSONObject(text);
                received.add(body);
                String ticket = body.optString("ticket");
                String product = body.optString("product");
                String token = body.optString("purchaseToken");
                String pair = ticket + " " + product;
                if (body.optString("playAction").equals("ready") && !ticket.isEmpty() && !product.isEmpty()) {
                    readied.add(pair);
                    verified = true;
                } else if (body.optString("playAction").equals("deliver") && readied.contains(pair) && !token.isEmpty()) {
                    delivered.add(token);
                    verified = true;
                }
            } catch (JSONException error) {
                // A body that is not JSON is not verified.
            }
        }
        byte[] answer = ("{\"playVerified\":" + verified + "}\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(answer);
        }
    }
}

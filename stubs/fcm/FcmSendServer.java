// Stand-in for the FCM legacy HTTP send endpoint (https://fcm.googleapis.com/fcm/send is Google's
// server, not reachable here). A small working server on 127.0.0.1 (JDK com.sun.net.httpserver):
// POST /fcm/send with a JSON body holding "to" and "data" and an "Authorization: key=..." header is
// accepted (200, {"success":1,...}); a body without them gets 400, no key gets 401. Each accepted
// message's data (as string values) is kept under its "to" token until taken.
//
// Use: in a test, FcmSendServer server = FcmSendServer.start(0);
//   System.setProperty("fcm.api", server.getSendUrl());  (MessageManager reads it at each send)
//   ... after the app sent: List<Map<String, String>> data = server.takeMessages(recipientToken);
//   each map is the push data to hand to the receiving app (RemoteMessage data); server.stop().
// Runs: java -cp <stubs classes>:<gson jar> fcm.FcmSendServer [port] prints the send URL; there,
//   GET /messages/<token> answers (and removes) the kept data of that token as a JSON array.
package fcm;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class FcmSendServer {

    public static final String SEND_PATH = "/fcm/send";
    private static final String MESSAGES_PATH = "/messages/";

    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> messagesByToken = new HashMap<>();
    private final AtomicLong nextMessageId = new AtomicLong(1);

    private FcmSendServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at the given port (0: any free port). */
    public static FcmSendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        FcmSendServer fcm = new FcmSendServer(http);
        http.createContext(SEND_PATH, fcm::handleSend);
        http.createContext(MESSAGES_PATH, fcm::handleMessages);
        http.start();
        return fcm;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The URL to give MessageManager as the "fcm.api" property. */
    public String getSendUrl() {
        return "http://127.0.0.1:" + getPort() + SEND_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** Takes (removes) the data of every message sent to token so far, oldest first. */
    public synchronized List<Map<String, String>> takeMessages(String token) {
        List<Map<String, String>> taken = messagesByToken.remove(token);
        return taken != null ? taken : new ArrayList<Map<String, String>>();
    }

    private synchronized void keep(String token, Map<String, String> data) {
        messagesByToken.computeIfAbsent(token, k -> new ArrayList<>()).add(data);
    }

    private void handleSend(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "{\"error\":\"Method not allowed\"}");
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("key=") || auth.length() <= 4) {
                respond(exchange, 401, "{\"error\":\"Unauthorized: no server key\"}");
                return;
            }
            JsonObject body;
            try {
                JsonElement parsed = JsonParser.parseString(readAll(exchange.getRequestBody()));
                body = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                body = null;
            }
            if (body == null || !body.has("to") || !body.get("to").isJsonPrimitive()
                    || !body.has("data") || !body.get("data").isJsonObject()) {
                respond(exchange, 400, "{\"error\":\"Body must be JSON with \\\"to\\\" and \\\"data\\\"\"}");
                return;
            }
            String to = body.get("to").getAsString();
            Map<String, String> data = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("data").entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonNull()) continue;
                data.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            keep(to, data);
            long messageId = nextMessageId.getAndIncrement();
            respond(exchange, 200, "{\"multicast_id\":" + messageId + ",\"success\":1,\"failure\":0,"
                    + "\"canonical_ids\":0,\"results\":[{\"message_id\":\"0:" + messageId + "\"}]}");
        } finally {
            exchange.close();
        }
    }

    private void handleMessages(HttpExchange exchange) throws IOException {
        try {
            String token = URLDecoder.decode(
                    exchange.getRequestURI().getRawPath().substring(MESSAGES_PATH.length()),
                    StandardCharsets.UTF_8);
            respond(exchange, 200, new Gson().toJson(takeMessages(token)));
        } finally {
            exchange.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        FcmSendServer server = start(port);
        System.out.println(server.getSendUrl());
        System.out.flush();
    }
}

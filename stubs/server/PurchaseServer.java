// Stand-in for the game's purchase server (the game's own, not to be had here): a JDK HttpServer on
// this machine that keeps each request and answers {"result": true} when every product has an id,
// and a token for buys and restores.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseServer {
    public final List<JSONObject> ml_requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer m_server;

    /* _port 0: any free port */
    public PurchaseServer(int _port) throws IOException {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", _port), 0);
        m_server.createContext("/", this::OnRequest);
        m_server.start();
    }

    public String GetUrl() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/";
    }

    public void Stop() {
        m_server.stop(0);
    }

    private void OnRequest(HttpExchange _exchange) throws IOException {
        boolean result = false;
        try {
            JSONObject request = new JSONObject(new String(_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ml_requests.add(request);
            boolean needToken = !request.getString("command").equals("_SHOW_PURCHASE");
            JSONArray products = request.getJSONArray("products");
            result = products.length() > 0;
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                result &= !product.optString("id").isEmpty() && (!needToken || !product.optString("token").isEmpty());
            }
        } catch (Exception e) {
            result = false;
        }
        byte[] reply = ("{\"result\": " + result + "}").getBytes(StandardCharsets.UTF_8);
        _exchange.getResponseHeaders().set("Content-Type", "application/json");
        _exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = _exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}

/*
 * Stand-in for the stats server at stats.example, which can't be had here.
 * It listens on 127.0.0.1 port 80 (stubs/hosts points stats.example there):
 * /1/update_config/{appKey}/{deviceId} answers the config it was started with under data.config;
 * /1/upload/{appKey}/{deviceId} decrypts the request= body with the SDK's own DesCipher,
 * keeps and prints each record, and answers code 200; a body that does not decrypt to JSON gets code 400.
 * Both answer with HTTP status 200: the SDK reads the code from the JSON.
 */
package example.stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.teltanex.bisdk.util.DesCipher;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsServer {
    private final HttpServer server;
    private final JSONObject config;
    private final List<JSONObject> records = new CopyOnWriteArrayList<JSONObject>();

    public StatsServer(JSONObject config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/1/update_config/", this::updateConfig);
        server.createContext("/1/upload/", this::upload);
        server.start();
    }

    /** The records received, in order. */
    public List<JSONObject> records() {
        return records;
    }

    public void stop() {
        server.stop(0);
    }

    private void updateConfig(HttpExchange exchange) throws IOException {
        answer(exchange, 200, "ok", "{\"config\":" + config + "}");
    }

    private void upload(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String hex = body.startsWith("request=") ? body.substring("request=".length()) : body;
        String text = DesCipher.decrypt(hex);
        // DesCipher.decrypt answers null when it can't decrypt it
        if (text != null) {
            try {
                JSONObject record = new JSONObject(text);
                records.add(record);
                System.out.println("stats.example received: " + record);
                answer(exchange, 200, "ok", null);
                return;
            } catch (JSONException e) {
                // not JSON: refused below
            }
        }
        answer(exchange, 400, "bad request", null);
    }

    /** Answers {"code":code,"msg":msg,"data":data} with HTTP status 200; data is JSON text. */
    private static void answer(HttpExchange exchange, int code, String msg, String data) throws IOException {
        byte[] bytes = ("{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"data\":" + data + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

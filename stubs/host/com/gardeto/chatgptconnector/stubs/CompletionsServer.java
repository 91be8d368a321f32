// Stand-in for the text-completions web service (see README): a small HTTP server on 127.0.0.1
// answering POST /v1/completions for the bearer keys it was started with. Its completion is the
// prompt's words in reverse order, cut to max_tokens words, after two newlines as the real
// service's completions often begin. On its own: CompletionsServer <port> <key>...
package com.gardeto.chatgptconnector.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletionsServer {
    private final HttpServer server;
    private final Set<String> keys;

    /** Starts serving on the given port (0 takes a free one), accepting only these keys. */
    public CompletionsServer(int port, String... keys) throws IOException {
        this.keys = Set.of(keys);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The endpoint address, for the app's chatgpt.api.url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/completions";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals("/v1/completions")) {
            send(exchange, 404, error("Not found"));
        } else if (auth == null || !auth.startsWith("Bearer ") || !keys.contains(auth.substring(7))) {
            send(exchange, 401, error("Incorrect API key provided"));
        } else {
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String model = request.getString("model");
                List<String> words = Arrays.asList(request.getString("prompt").trim().split("\\s+"));
                Collections.reverse(words);
                String text = "\n\n" + String.join(" ", words.subList(0, Math.min(request.optInt("max_tokens", 16), words.size())));
                JSONObject choice = new JSONObject().put("text", text).put("index", 0).put("finish_reason", "stop");
                send(exchange, 200, new JSONObject().put("choices", new JSONArray().put(choice)).put("model", model));
            } catch (JSONException e) {
                send(exchange, 400, error(e.getMessage()));
            }
        }
    }

    private static JSONObject error(String message) {
        return new JSONObject(Map.of("error", new JSONObject(Map.of("message", message))));
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        CompletionsServer server = new CompletionsServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Serving " + server.url());
    }
}

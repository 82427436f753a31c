package standin.openai;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in, not a language model: a small OpenAI-compatible chat server on 127.0.0.1 (an
 * ephemeral port) serving the models it is started with. GET /v1/models lists them; POST
 * /v1/chat/completions answers a served model with one assistant message holding the last user
 * message's text, and an unknown model with 404.
 */
public final class ChatCompletionsStandIn implements AutoCloseable {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final List<String> models;
    private final AtomicLong completions = new AtomicLong();

    private ChatCompletionsStandIn(HttpServer server, List<String> models) {
        this.server = server;
        this.models = models;
    }

    public static ChatCompletionsStandIn start(String... models) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ChatCompletionsStandIn standIn = new ChatCompletionsStandIn(server, List.of(models));
        server.createContext("/v1/models", standIn::models);
        server.createContext("/v1/chat/completions", standIn::chatCompletions);
        server.start();
        return standIn;
    }

    /** The API root that a client's base URL setting points at, e.g. http://127.0.0.1:41234/v1. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void models(HttpExchange exchange) throws IOException {
        ObjectNode list = MAPPER.createObjectNode().put("object", "list");
        // Each model here carries only id and object, while OpenAI's model objects also hold
        // created and owned_by.
        models.forEach(id -> list.withArray("data").addObject().put("id", id).put("object", "model"));
        reply(exchange, 200, list);
    }

    private void chatCompletions(HttpExchange exchange) throws IOException {
        // No Authorization header is checked in this stub, unlike the OpenAI API, which answers
        // 401 without a valid key.
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, error("use POST"));
            return;
        }
        JsonNode request;
        try {
            request = MAPPER.readTree(exchange.getRequestBody());
        } catch (IOException e) {
            reply(exchange, 400, error("request body is not JSON: " + e.getMessage()));
            return;
        }
        String model = request.path("model").asText(null);
        if (model == null) {
            reply(exchange, 400, error("model is required"));
            return;
        }
        if (!models.contains(model)) {
            reply(exchange, 404, error("The model `" + model + "` does not exist."));
            return;
        }
        String lastUserText = null;
        for (JsonNode message : request.path("messages")) {
            if ("user".equals(message.path("role").asText())) {
                // Content sent as an array of parts gives an empty string through Jackson's
                // asText, although the OpenAI API accepts such arrays.
                lastUserText = message.path("content").asText();
            }
        }
        if (lastUserText == null) {
            reply(exchange, 400, error("messages must hold a user message"));
            return;
        }
        // The stream flag is ignored and no usage field is sent, whereas OpenAI streams
        // server-sent events when stream is true and reports token usage.
        ObjectNode completion =
                MAPPER.createObjectNode()
                        .put("id", "chatcmpl-" + completions.incrementAndGet())
                        .put("object", "chat.completion")
                        .put("created", System.currentTimeMillis() / 1000)
                        .put("model", model);
        ObjectNode choice = completion.putArray("choices").addObject().put("index", 0);
        choice.putObject("message").put("role", "assistant").put("content", lastUserText);
        choice.put("finish_reason", "stop");
        reply(exchange, 200, completion);
    }

    private static ObjectNode error(String message) {
        ObjectNode error = MAPPER.createObjectNode();
        error.putObject("error").put("message", message);
        return error;
    }

    private static void reply(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

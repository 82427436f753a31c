/*
 * Builds a chat model resource from a descriptor's "base_url" and optional "model" arguments, then
 * answers each chat call with one HTTP POST to the chat-completions endpoint. The constructor
 * normalizes the base URL once; chat builds a JSON body from the caller's parameters, the model
 * and the messages, sends it through the shared HttpClient, and turns the first choice's message
 * into a ChatResult.
 */
package org.apache.flink.agents.integrations.chatmodels.openai;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.chat.messages.ChatMessage;
import org.apache.flink.agents.api.chat.messages.ChatResult;
import org.apache.flink.agents.api.resource.Resource;
import org.apache.flink.agents.api.resource.ResourceContext;
import org.apache.flink.agents.api.resource.ResourceDescriptor;

/**
 * Chat model served over the OpenAI chat-completions protocol. Arguments: "base_url" (the
 * server's API root, e.g. http://host:8000/v1) and "model" (sent with each request where given).
 */
public class OpenAICompletionsSetup extends Resource {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String baseUrl;
    @Nullable private final String model;
    private final HttpClient client = HttpClient.newHttpClient();

    public OpenAICompletionsSetup(ResourceDescriptor descriptor, ResourceContext resourceContext) {
        super(descriptor, resourceContext);
        String baseUrl = descriptor.getArgument("base_url");
        if (baseUrl == null) {
            throw new IllegalArgumentException("base_url is required: the server's API root");
        }
        // Only one trailing slash is dropped, so ".../v1/" becomes ".../v1" and appending
        // "/chat/completions" leaves a single slash.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        this.model = descriptor.getArgument("model");
    }

    /**
     * POSTs the messages to {base_url}/chat/completions, with the parameters (temperature,
     * max_tokens, …) as further request fields, and returns the first choice's message.
     */
    public ChatResult chat(List<ChatMessage> messages, Map<String, Object> parameters)
            throws IOException, InterruptedException {
        // Parameters become top-level fields first; "model" and "messages" are set after them and
        // so overwrite parameters of the same names.
        ObjectNode body = MAPPER.valueToTree(parameters);
        if (model != null) {
            body.put("model", model);
        }
        body.set("messages", MAPPER.valueToTree(messages));
        String url = baseUrl + "/chat/completions";
        HttpResponse<String> response =
                client.send(
                        HttpRequest.newBuilder(URI.create(url))
                                .header("Content-Type", "application/json")
                                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                                .build(),
                        HttpResponse.BodyHandlers.ofString());
        // Any status but 200, other 2xx codes included, is raised as an IOException that carries
        // the response body.
        if (response.statusCode() != 200) {
            throw new IOException(
                    "POST " + url + " returned " + response.statusCode() + ": " + response.body());
        }
        // path() yields a missing node instead of throwing when "choices" is absent, empty or not
        // an array, so the isObject check below catches each of those cases.
        JsonNode message = MAPPER.readTree(response.body()).path("choices").path(0).path("message");
        if (!message.isObject()) {
            throw new IOException("POST " + url + " answered without a message: " + response.body());
        }
        // A missing role becomes the empty string through asText, while a missing or non-string
        // content becomes null through textValue.
        return new ChatResult(
                new ChatMessage(
                        message.path("role").asText(), message.path("content").textValue()));
    }
}

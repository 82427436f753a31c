/*
 * Tests a chat model resource built from a descriptor's model and base_url arguments, against a
 * local chat completions server started by the test. One test chats with a served model and then
 * tries a model name the server does not serve. The other checks that a descriptor with no model
 * is refused at construction.
 */
package org.apache.flink.agents.integrations.chatmodels.openai;

import org.apache.flink.agents.api.chat.messages.ChatMessage;
import org.apache.flink.agents.api.chat.messages.ChatResult;
import org.apache.flink.agents.api.resource.ResourceDescriptor;

import org.junit.jupiter.api.Test;
import standin.openai.ChatCompletionsStandIn;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J6: a vLLM chat model set up from its descriptor, against the chat stand-in on 127.0.0.1. */
class VLLMChatModelSetupTest {

    /**
     * Only the model and base_url arguments are set; the class name is the setup being tested.
     */
    private static ResourceDescriptor descriptor(String model, String baseUrl) {
        return new ResourceDescriptor(
                VLLMChatModelSetup.class.getName(), Map.of("model", model, "base_url", baseUrl));
    }

    @Test
    void chatsWithTheServedModel() throws Exception {
        // The server is started with the one model name it serves, and try-with-resources closes
        // it even when an assertion fails.
        try (ChatCompletionsStandIn server = ChatCompletionsStandIn.start("qwen-0.5b")) {
            // A null resource context is passed, so the setup works from its descriptor alone.
            VLLMChatModelSetup chatModel =
                    new VLLMChatModelSetup(descriptor("qwen-0.5b", server.getBaseUrl()), null);
            ChatResult result =
                    chatModel.chat(
                            List.of(
                                    new ChatMessage("system", "Repeat the user."),
                                    new ChatMessage("user", "hello agents")),
                            Map.of("temperature", 0));
            // The reply must come back in the assistant role, with the user's text unchanged as
            // its content.
            assertEquals("assistant", result.getMessage().getRole());
            assertEquals("hello agents", result.getMessage().getContent());

            VLLMChatModelSetup unknown =
                    new VLLMChatModelSetup(descriptor("llama", server.getBaseUrl()), null);
            // Asking for a model the server does not serve gets an HTTP 404, which must surface as
            // an IOException whose message quotes the status.
            IOException notServed =
                    assertThrows(
                            IOException.class,
                            () -> unknown.chat(List.of(new ChatMessage("user", "hi")), Map.of()));
            assertTrue(notServed.getMessage().contains("returned 404"), notServed.getMessage());
        }
    }

    @Test
    void missingModelIsRejected() {
        ResourceDescriptor noModel =
                new ResourceDescriptor(
                        VLLMChatModelSetup.class.getName(), Map.of("base_url", "http://127.0.0.1:1/v1"));
        // Without a model the constructor fails before any request is made, and its message must
        // mention GET /v1/models.
        IllegalArgumentException error =
                assertThrows(IllegalArgumentException.class, () -> new VLLMChatModelSetup(noModel, null));
        assertTrue(error.getMessage().contains("GET /v1/models"));
    }
}

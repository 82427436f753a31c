/*
 * Registers the built-in "chat_model_action" for chat request events and runs it by rebuilding the
 * request, looking up the named chat model resource, calling it, and sending the answer back as a
 * chat response event.
 */
package org.apache.flink.agents.plan.actions;

import java.util.List;
import java.util.Map;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.chat.messages.ChatResult;
import org.apache.flink.agents.api.context.RunnerContext;
import org.apache.flink.agents.api.event.ChatRequestEvent;
import org.apache.flink.agents.api.event.ChatResponseEvent;
import org.apache.flink.agents.api.resource.ResourceType;
import org.apache.flink.agents.integrations.chatmodels.openai.OpenAICompletionsSetup;
import org.apache.flink.agents.plan.JavaFunction;

/** Built-in action that answers a chat request with the chat model it names. */
public final class ChatModelAction {
    private ChatModelAction() {}

    public static Action getChatModelAction() throws Exception {
        return new Action(
                "chat_model_action",
                new JavaFunction(
                        ChatModelAction.class,
                        "processChatRequest",
                        new Class[] {Event.class, RunnerContext.class}),
                List.of(ChatRequestEvent.EVENT_TYPE));
    }

    /** Sends one ChatResponseEvent; a failing chat call fails the action. */
    public static void processChatRequest(Event event, RunnerContext ctx) throws Exception {
        // Rebuilding from id and attributes works whatever Event subclass arrived, e.g. a plain
        // Event read back from JSON.
        ChatRequestEvent request = new ChatRequestEvent(event.getId(), event.getAttributes());
        OpenAICompletionsSetup model =
                (OpenAICompletionsSetup)
                        ctx.getResource(request.getModel(), ResourceType.CHAT_MODEL);
        // No extra parameters are passed, so the request body holds only the model and the
        // messages.
        ChatResult result = model.chat(request.getMessages(), Map.of());
        // The response carries the request event's id as its request_id, which is how a listener
        // pairs it with its request.
        ctx.sendEvent(new ChatResponseEvent(request.getId(), result));
    }
}

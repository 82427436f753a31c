/*
 * Runs an agent whose "ask" action builds a ChatDurableFuture from a chat request and waits on it,
 * while the runtime's chat_model_action produces the answer. The first test points the "llm"
 * resource at a local chat completions server and expects the answer's content as the only output.
 * The second test registers answerTwice under the name chat_model_action, so the request gets two
 * responses and the awaiting call fails.
 */
package org.apache.flink.agents.runtime.chat;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.InputEvent;
import org.apache.flink.agents.api.OutputEvent;
import org.apache.flink.agents.api.agents.Agent;
import org.apache.flink.agents.api.chat.messages.ChatMessage;
import org.apache.flink.agents.api.chat.messages.ChatResult;
import org.apache.flink.agents.api.context.RunnerContext;
import org.apache.flink.agents.api.event.ChatRequestEvent;
import org.apache.flink.agents.api.event.ChatResponseEvent;
import org.apache.flink.agents.api.resource.ResourceDescriptor;
import org.apache.flink.agents.api.resource.ResourceType;
import org.apache.flink.agents.integrations.chatmodels.openai.OpenAICompletionsSetup;
import org.apache.flink.agents.plan.AgentPlan;
import org.apache.flink.agents.plan.actions.Action;
import org.apache.flink.agents.runtime.context.JavaRunnerContextImpl;
import org.apache.flink.agents.runtime.TestActions;
import org.apache.flink.configuration.Configuration;

import org.junit.jupiter.api.Test;
import standin.openai.ChatCompletionsStandIn;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J5: the built-in chat as a durable future, through chat_model_action and the chat stand-in. */
public class ChatDurableFutureTest {

    /**
     * Turns the input string into a user message, waits for the chat result, and emits its content
     * as the action's output.
     */
    public static void ask(Event event, RunnerContext ctx) throws Exception {
        ChatMessage question = new ChatMessage("user", (String) ((InputEvent) event).getInput());
        // await returns the ChatResult for this request; the runtime delivers responses to it, so
        // the action itself never handles ChatResponseEvent.
        ChatResult answer =
                new ChatDurableFuture(
                                (JavaRunnerContextImpl) ctx,
                                new ChatRequestEvent("llm", List.of(question)))
                        .await();
        ctx.sendEvent(new OutputEvent(answer.getMessage().getContent()));
    }

    /**
     * Answers one request with two ChatResponseEvents, both tied to the request through
     * event.getId(). The future accepts only one.
     */
    public static void answerTwice(Event event, RunnerContext ctx) {
        for (String text : new String[] {"one", "two"}) {
            ctx.sendEvent(
                    new ChatResponseEvent(
                            event.getId(), new ChatResult(new ChatMessage("assistant", text))));
        }
    }

    private static Action action(String name, String method, String eventType) throws Exception {
        return TestActions.action(ChatDurableFutureTest.class, name, method, eventType);
    }

    /**
     * Builds a new Agent on every call, so each test can add its own actions to it.
     */
    private static Agent asker(String baseUrl) throws Exception {
        return new Agent()
                .addAction(action("ask", "ask", InputEvent.EVENT_TYPE))
                .addResource(
                        "llm",
                        ResourceType.CHAT_MODEL,
                        new ResourceDescriptor(
                                OpenAICompletionsSetup.class.getName(),
                                Map.of("model", "qwen-0.5b", "base_url", baseUrl)));
    }

    @Test
    void chatModelAnswersTheAwaitingAction() throws Exception {
        try (ChatCompletionsStandIn server = ChatCompletionsStandIn.start("qwen-0.5b");
                JavaRunnerContextImpl ctx =
                        new JavaRunnerContextImpl(
                                new AgentPlan(asker(server.getBaseUrl())), new Configuration())) {
            // A null key is passed, and the single output is the content of the chat answer.
            assertEquals(List.of("hello agents"), ctx.processInput(null, "hello agents"));
        }
    }

    @Test
    void twoResponsesFailTheCall() throws Exception {
        // Port 1 on localhost has no server here, so the two responses can only come from
        // answerTwice.
        Agent agent =
                asker("http://127.0.0.1:1/v1")
                        .addAction(
                                action(
                                        "chat_model_action",
                                        "answerTwice",
                                        ChatRequestEvent.EVENT_TYPE));
        try (JavaRunnerContextImpl ctx =
                new JavaRunnerContextImpl(new AgentPlan(agent), new Configuration())) {
            IllegalStateException error =
                    assertThrows(IllegalStateException.class, () -> ctx.processInput(null, "hi"));
            // The failure reports the response count it saw, here 2.
            assertTrue(error.getMessage().contains("exactly one response, got 2"));
        }
    }
}

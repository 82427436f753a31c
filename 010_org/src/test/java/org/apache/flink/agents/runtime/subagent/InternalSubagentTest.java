/*
 * Tests InternalSubagentSetup: a parent action fetches the "child" AGENT resource, submits its
 * input and awaits a SubagentResult. The child is a plain Agent stored in the resource descriptor,
 * and runtime builds the parent and child from two method names. The static childRuns and
 * failParentOnce are shared by all tests, and only the replay test resets them. The tests cover a
 * normal and a combined call, a throwing child, replay of a recorded result after the parent
 * fails, refusal of a direct await from the test, and compiling a child plan that holds Duration
 * values.
 */
package org.apache.flink.agents.runtime.subagent;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.InputEvent;
import org.apache.flink.agents.api.OutputEvent;
import org.apache.flink.agents.api.agents.Agent;
import org.apache.flink.agents.api.context.RunnerContext;
import org.apache.flink.agents.api.resource.ResourceDescriptor;
import org.apache.flink.agents.api.resource.ResourceType;
import org.apache.flink.agents.api.subagent.SubagentResult;
import org.apache.flink.agents.plan.AgentPlan;
import org.apache.flink.agents.plan.actions.Action;
import org.apache.flink.agents.plan.resourceprovider.JavaResourceProvider;
import org.apache.flink.agents.runtime.context.JavaRunnerContextImpl;
import org.apache.flink.agents.runtime.TestActions;
import org.apache.flink.configuration.Configuration;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J4: in-process sub-agents, awaited by a parent action through the lock hand-off. */
public class InternalSubagentTest {
    /**
     * Counts echo runs across all tests; only the replay test resets it before reading it.
     */
    static int childRuns;
    /**
     * When set, makes delegate throw once, after the child has already answered.
     */
    static boolean failParentOnce;

    public static void echo(Event event, RunnerContext ctx) {
        childRuns++;
        ctx.sendEvent(new OutputEvent("echo:" + ((InputEvent) event).getInput()));
    }

    public static void breakDown(Event event, RunnerContext ctx) throws IOException {
        // The child's failure does not reach the parent; it comes back as the error of its
        // SubagentResult.
        throw new IOException("child broke");
    }

    public static void delegate(Event event, RunnerContext ctx) throws Exception {
        BaseSubagentSetup child = (BaseSubagentSetup) ctx.getResource("child", ResourceType.AGENT);
        SubagentResult result =
                child.submit(ctx, ((InputEvent) event).getInput(), "s1", "c1").await();
        // The failure comes after await, so the child has already run and its result is recorded
        // before the parent fails.
        if (failParentOnce) {
            // Cleared before throwing, so the retried record runs delegate to the end.
            failParentOnce = false;
            throw new IllegalStateException("parent broke after the call");
        }
        ctx.sendEvent(new OutputEvent(result));
    }

    public static void delegateTwice(Event event, RunnerContext ctx) throws Exception {
        BaseSubagentSetup child = (BaseSubagentSetup) ctx.getResource("child", ResourceType.AGENT);
        // combine joins both submissions, and one await returns their results in submission order,
        // for example [ok[echo:a], ok[echo:b]].
        ctx.sendEvent(
                new OutputEvent(
                        child.submit(ctx, "a", "s1", "c1")
                                .combine(child.submit(ctx, "b", "s1", "c2"))
                                .await()));
    }

    private static Action onInput(String method) throws Exception {
        return TestActions.action(
                InternalSubagentTest.class, method, method, InputEvent.EVENT_TYPE);
    }

    /**
     * The child Agent is passed whole as the "agent" option of the descriptor.
     */
    private static Agent parent(String parentMethod, Agent child) throws Exception {
        return new Agent()
                .addAction(onInput(parentMethod))
                .addResource(
                        "child",
                        ResourceType.AGENT,
                        new ResourceDescriptor(
                                InternalSubagentSetup.class.getName(), Map.of("agent", child)));
    }

    private static JavaRunnerContextImpl runtime(String parentMethod, String childMethod)
            throws Exception {
        return new JavaRunnerContextImpl(
                new AgentPlan(parent(parentMethod, new Agent().addAction(onInput(childMethod)))),
                new Configuration());
    }

    @Test
    void echoChildAnswersTheParent() throws Exception {
        try (JavaRunnerContextImpl ctx = runtime("delegate", "echo")) {
            // The parent's only output is the SubagentResult itself.
            SubagentResult result = (SubagentResult) ctx.processInput("k", "hi").get(0);
            assertEquals(List.of("echo:hi"), result.getOutputs());
            assertNull(result.getError());
        }
        try (JavaRunnerContextImpl ctx = runtime("delegateTwice", "echo")) {
            assertEquals(
                    "[[ok[echo:a], ok[echo:b]]]", ctx.processInput("k", "hi").toString());
        }
    }

    @Test
    void throwingChildGivesAnErrorResult() throws Exception {
        try (JavaRunnerContextImpl ctx = runtime("delegate", "breakDown")) {
            SubagentResult result = (SubagentResult) ctx.processInput("k", "hi").get(0);
            assertEquals(List.of(), result.getOutputs());
            // The error text carries the exception class and its message, while the outputs stay
            // empty.
            assertTrue(result.getError().contains("(java.io.IOException): child broke"));
        }
    }

    @Test
    void recordedResultIsReplayedWithoutRunningTheChild() throws Exception {
        childRuns = 0;
        failParentOnce = true;
        try (JavaRunnerContextImpl ctx = runtime("delegate", "echo")) {
            // The first try fails in the parent after the child's one run, leaving childRuns at 1.
            assertThrows(IllegalStateException.class, () -> ctx.processInput("k", "hi"));
            SubagentResult retried = (SubagentResult) ctx.processInput("k", "hi").get(0);
            assertEquals(List.of("echo:hi"), retried.getOutputs());
            // The retry of the same record reused the recorded result and didn't run the child
            // again.
            assertEquals(1, childRuns);
            // The next record of the key is a new run.
            ctx.processInput("k", "hi");
            // A later record of the same key runs the child again.
            assertEquals(2, childRuns);
        }
    }

    @Test
    void awaitingOnTheMailboxThreadItselfIsRefused() throws Exception {
        try (JavaRunnerContextImpl ctx = runtime("delegate", "echo")) {
            BaseSubagentSetup child =
                    (BaseSubagentSetup) ctx.getResource("child", ResourceType.AGENT);
            // Here submit and await are called from the test itself, outside any action under
            // processInput, and this is refused with UnsupportedOperationException.
            assertThrows(
                    UnsupportedOperationException.class,
                    () -> child.submit(ctx, "hi", "s1", "c1").await());
        }
    }

    @Test
    void childPlansHoldingJavaTimeValuesCompile() throws Exception {
        // The child declares a chat model resource whose options hold a Duration, next to the echo
        // action.
        Agent child =
                new Agent()
                        .addAction(onInput("echo"))
                        .addResource(
                                "clock",
                                ResourceType.CHAT_MODEL,
                                new ResourceDescriptor(
                                        "x", Map.of("timeout", Duration.ofSeconds(5))));
        AgentPlan plan = new AgentPlan(parent("delegate", child));
        // The setup is built with a null context, from the descriptor the parent plan stores for
        // "child".
        InternalSubagentSetup setup =
                new InternalSubagentSetup(
                        ((JavaResourceProvider)
                                        plan.getResourceProviders().get("child"))
                                .getDescriptor(),
                        null);
        // The scope equals the name of the resource the child was registered under.
        assertEquals("child", setup.getScope());
        // The compiled child plan holds the built-in chat_model_action as well as its own echo
        // action.
        assertTrue(setup.getPlan().getActions().containsKey("chat_model_action"));
    }
}

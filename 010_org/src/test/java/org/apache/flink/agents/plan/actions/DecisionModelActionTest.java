/*
 * Drives the built-in decision action directly, using a recording runner context and a scripted
 * decision model. The tests check the DecisionResponseEvent the action sends, the retry and token
 * counters it bumps, and whether it called the model through durableExecute or
 * durableExecuteAsync. The three tests cover recovery after two failures, retries running out, and
 * cancellation, which ends the action by throwing without sending an event.
 */
package org.apache.flink.agents.plan.actions;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.agents.AgentExecutionOptions;
import org.apache.flink.agents.api.context.DurableCallable;
import org.apache.flink.agents.api.context.DurableFuture;
import org.apache.flink.agents.api.context.RunnerContext;
import org.apache.flink.agents.api.decision.BaseDecisionModelSetup;
import org.apache.flink.agents.api.decision.DecisionRequest;
import org.apache.flink.agents.api.decision.DecisionResult;
import org.apache.flink.agents.api.event.DecisionRequestEvent;
import org.apache.flink.agents.api.event.DecisionResponseEvent;
import org.apache.flink.agents.api.metrics.FlinkAgentsMetricGroup;
import org.apache.flink.agents.api.resource.Resource;
import org.apache.flink.agents.api.resource.ResourceDescriptor;
import org.apache.flink.agents.api.resource.ResourceType;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.metrics.Counter;
import org.apache.flink.metrics.SimpleCounter;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J1: decision requests through the built-in decision action, as the agent runtime calls it. */
class DecisionModelActionTest {

    /**
     * Fixed result for model m1, with 10 input, 2 output and 12 total tokens; the first test
     * expects this very instance in the response.
     */
    private static final DecisionResult RESULT =
            new DecisionResult(
                    Map.of("fraud", new DecisionResult.PredicateAnswer(0.9)),
                    "m1",
                    new DecisionResult.TokenUsage(10L, 2L, 12L),
                    Map.of());

    /** A runner context: resources by name, a configuration, counters by metric path. */
    static final class Context implements RunnerContext {
        final Configuration config = new Configuration();
        final Map<String, Resource> resources = new TreeMap<>();
        final List<Event> sent = new ArrayList<>();
        /**
         * Counters keyed by their dotted metric path, e.g.
         * model_resource.judge.model.m1.promptTokens, as built by group.
         */
        final Map<String, SimpleCounter> counters = new TreeMap<>();
        /**
         * Counts calls of durableExecuteAsync, so a test can tell which path the action took.
         */
        int asyncCalls;

        @Override
        public void sendEvent(Event event) {
            sent.add(event);
        }

        @Override
        public Resource getResource(String name, ResourceType type) {
            return resources.get(name);
        }

        @Override
        public ReadableConfig getConfig() {
            return config;
        }

        @Override
        public FlinkAgentsMetricGroup getActionMetricGroup() {
            return group("");
        }

        /**
         * Each sub-group appends "key.value." to the path, and getCounter creates a counter on
         * first use, so the same path always yields the same counter.
         */
        private FlinkAgentsMetricGroup group(String path) {
            return new FlinkAgentsMetricGroup() {
                @Override
                public FlinkAgentsMetricGroup getSubGroup(String key, String value) {
                    return group(path + key + "." + value + ".");
                }

                @Override
                public Counter getCounter(String name) {
                    return counters.computeIfAbsent(path + name, n -> new SimpleCounter());
                }
            };
        }

        long count(String path) {
            // A counter that was never created reads as 0.
            return counters.containsKey(path) ? counters.get(path).getCount() : 0;
        }

        @Override
        public <T> T durableExecute(DurableCallable<T> callable) throws Exception {
            // Runs the callable at once with nothing recorded, so every retry really calls the
            // model again.
            return callable.call();
        }

        @Override
        public <T> DurableFuture<T> durableExecuteAsync(DurableCallable<T> callable) {
            asyncCalls++;
            // The future delegates to callable.call, so the model runs only when the action asks
            // the future for its value.
            return callable::call;
        }
    }

    /** A decision model that plays its steps in order: a result, null, or an exception to throw. */
    static final class ScriptedModel extends BaseDecisionModelSetup {
        private final boolean async;
        private final List<Object> steps;
        private int next;

        /**
         * Steps are played in order, and once they run out the last step repeats.
         */
        ScriptedModel(boolean async, Object... steps) {
            super(new ResourceDescriptor(ScriptedModel.class.getName(), Map.of()), null);
            this.async = async;
            this.steps = Arrays.asList(steps);
        }

        @Override
        public DecisionResult decide(DecisionRequest request, Map<String, Object> params)
                throws Exception {
            // Math.min clamps the index: with steps [null, error], the first call returns null and
            // the second and every later call throw the error.
            Object step = steps.get(Math.min(next++, steps.size() - 1));
            if (step instanceof Exception) {
                throw (Exception) step;
            }
            // A null step is returned as a null result, and the second test's retry count shows
            // that the action treats it as a failed attempt.
            return (DecisionResult) step;
        }

        @Override
        public boolean supportsAsyncExecution() {
            return async;
        }
    }

    /**
     * Registers the model under the name judge, builds a request for it and runs the action's exec
     * synchronously; the returned event's id is the one the response must echo.
     */
    private static DecisionRequestEvent request(Context ctx, ScriptedModel model) throws Exception {
        ctx.resources.put("judge", model);
        DecisionRequestEvent event =
                new DecisionRequestEvent(
                        "judge", new DecisionRequest("fraud?", Map.of("amount", 900)), Map.of());
        DecisionModelAction.getDecisionModelAction().getExec().call(event, ctx);
        return event;
    }

    @Test
    void failsTwiceThenSucceedsWithDoublingWaitsAndCounters() throws Exception {
        Context ctx = new Context();
        // Only the base wait is set here, so the default MAX_RETRIES must allow at least two
        // retries for this test to pass.
        ctx.config.set(AgentExecutionOptions.RETRY_WAIT_INTERVAL, 1);
        DecisionRequestEvent event =
                request(
                        ctx,
                        new ScriptedModel(
                                false, new IOException("timeout"), new IOException("timeout"), RESULT));

        assertEquals(1, ctx.sent.size());
        DecisionResponseEvent response = (DecisionResponseEvent) ctx.sent.get(0);
        assertEquals(event.getId(), response.getRequestId());
        assertSame(RESULT, response.getResponse());
        assertNull(response.getError());
        assertEquals(2, response.getRetryCount());
        assertEquals(3, response.getRetryWaitSec()); // 1 s, then 2 s
        // Metrics sit under model_resource.<resource name>, and token counts go further under
        // model.<model name>, taken from the result's model m1.
        assertEquals(2, ctx.count("model_resource.judge.retryCount"));
        assertEquals(3, ctx.count("model_resource.judge.retryWaitSec"));
        assertEquals(10, ctx.count("model_resource.judge.model.m1.promptTokens"));
        assertEquals(12, ctx.count("model_resource.judge.model.m1.totalTokens"));
        assertEquals(0, ctx.asyncCalls); // the model doesn't allow async
    }

    @Test
    void retriesRunOutWithTheLastErrorUnwrapped() throws Exception {
        Context ctx = new Context();
        // With one retry allowed the model is called twice: the null step, then the wrapped error.
        ctx.config.set(AgentExecutionOptions.MAX_RETRIES, 1);
        ctx.config.set(AgentExecutionOptions.RETRY_WAIT_INTERVAL, 0);
        request(
                ctx,
                new ScriptedModel(
                        true, null, new ExecutionException(new IllegalStateException("down"))));

        DecisionResponseEvent response = (DecisionResponseEvent) ctx.sent.get(0);
        assertNull(response.getResponse());
        // The reported error is the inner cause's toString, so the ExecutionException wrapper is
        // stripped first.
        assertEquals("java.lang.IllegalStateException: down", response.getError());
        assertEquals(1, response.getRetryCount());
        assertEquals(1, ctx.count("model_resource.judge.retryCount"));
        // No result ever came back, so no token counter was created.
        assertEquals(0, ctx.count("model_resource.judge.model.m1.totalTokens"));
        assertEquals(2, ctx.asyncCalls); // option on by default and the model allows it
    }

    @Test
    void cancellationAndInterruptionEndWithoutAnEvent() {
        Context ctx = new Context();
        // A CancellationException is neither retried nor turned into an error response; the action
        // rethrows it.
        assertThrows(
                CancellationException.class,
                () -> request(ctx, new ScriptedModel(false, new CancellationException("stop"))));
        assertFalse(Thread.currentThread().isInterrupted());

        CancellationException interrupted = new CancellationException("interrupted");
        // The InterruptedException cause marks this cancellation as coming from an interrupt.
        interrupted.initCause(new InterruptedException());
        assertThrows(
                CancellationException.class, () -> request(ctx, new ScriptedModel(false, interrupted)));
        assertTrue(Thread.interrupted()); // the flag is set again, and cleared here
        // Neither cancellation sent a response, and the shared context shows no retries across
        // both calls.
        assertTrue(ctx.sent.isEmpty());
        assertEquals(0, ctx.count("model_resource.judge.retryCount"));
    }
}

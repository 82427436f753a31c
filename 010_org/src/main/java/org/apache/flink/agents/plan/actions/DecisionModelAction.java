/*
 * Builds a built-in action, with the event type list "_decision_request_event", that answers each
 * decision request by calling the named decision model and emitting one success or failed
 * DecisionResponseEvent. getDecisionModelAction binds the action to processDecisionRequest through
 * a JavaFunction given the class, method name and parameter types. processDecisionRequest resolves
 * the model from the runner context and wraps the model call in a DurableCallable. It then loops
 * over attempts, reporting each one through ExecutionReporters and waiting exponentially longer
 * between retries. Provider failures come back as error text inside InvocationOutcome rather than
 * as exceptions, while cancellations and interruptions escape the action; retry and token counts
 * go to a per-model metric subgroup when one exists.
 */
package org.apache.flink.agents.plan.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.agents.AgentExecutionOptions;
import org.apache.flink.agents.api.context.DurableCallable;
import org.apache.flink.agents.api.context.RunnerContext;
import org.apache.flink.agents.api.decision.BaseDecisionModelSetup;
import org.apache.flink.agents.api.decision.DecisionResult;
import org.apache.flink.agents.api.event.DecisionRequestEvent;
import org.apache.flink.agents.api.event.DecisionResponseEvent;
import org.apache.flink.agents.api.metrics.FlinkAgentsMetricGroup;
import org.apache.flink.agents.api.resource.ResourceType;
import org.apache.flink.agents.api.trace.ExecutionReporters;
import org.apache.flink.agents.plan.JavaFunction;
import org.apache.flink.agents.plan.utils.CancellationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Built-in action that handles decision requests. */
public final class DecisionModelAction {
    private static final Logger LOG = LoggerFactory.getLogger(DecisionModelAction.class);

    /**
     * Holds only static members, so no instances are made.
     */
    private DecisionModelAction() {}

    /**
     * The method name and parameter types given to JavaFunction must keep matching
     * processDecisionRequest, or the action no longer resolves to it.
     */
    public static Action getDecisionModelAction() throws Exception {
        return new Action(
                "decision_model_action",
                new JavaFunction(
                        DecisionModelAction.class,
                        "processDecisionRequest",
                        new Class[] {Event.class, RunnerContext.class}),
                List.of("_decision_request_event"));
    }

    /**
     * Expects a DecisionRequestEvent; any other event fails the cast with ClassCastException.
     * Sends exactly one response event unless an exception escapes, such as a cancellation, an
     * interruption or a failure in resource lookup or reporting.
     */
    public static void processDecisionRequest(Event event, RunnerContext ctx) throws Exception {
        DecisionRequestEvent request = (DecisionRequestEvent) event;
        BaseDecisionModelSetup model =
                (BaseDecisionModelSetup)
                        ctx.getResource(request.getModel(), ResourceType.DECISION_MODEL);
        // Async execution is used only when both the config enables it and the model supports it;
        // otherwise the call runs through the blocking durableExecute.
        boolean async =
                ctx.getConfig().get(AgentExecutionOptions.DECISION_ASYNC)
                        && model.supportsAsyncExecution();
        // Negative config values are clamped to zero, so a setting of -3 means one attempt and no
        // retries; the later equality test against retryCount depends on maxRetries never being
        // negative.
        int maxRetries = Math.max(0, ctx.getConfig().get(AgentExecutionOptions.MAX_RETRIES));
        int waitInterval = Math.max(0, ctx.getConfig().get(AgentExecutionOptions.RETRY_WAIT_INTERVAL));
        FlinkAgentsMetricGroup actionMetrics = ctx.getActionMetricGroup();
        // resourceMetrics is null when the action has no metric group, and every metric update
        // below then does nothing.
        FlinkAgentsMetricGroup resourceMetrics =
                actionMetrics == null
                        ? null
                        : actionMetrics.getSubGroup("model_resource", request.getModel());
        // The call has the fixed id "decide" and returns failures as InvocationOutcome values
        // instead of throwing them; getResultClass names InvocationOutcome, whose Jackson
        // annotations let it be written to and read from JSON.
        DurableCallable<InvocationOutcome> call =
                new DurableCallable<>() {
                    @Override
                    public String getId() {
                        return "decide";
                    }

                    @Override
                    public Class<InvocationOutcome> getResultClass() {
                        return InvocationOutcome.class;
                    }

                    @Override
                    public InvocationOutcome call() throws Exception {
                        try {
                            // requireNonNull turns a null model response into a
                            // NullPointerException, which the catch below reports as an ordinary
                            // failure with the text "java.lang.NullPointerException: DecisionModel
                            // returned a null response.".
                            return new InvocationOutcome(
                                    Objects.requireNonNull(
                                            model.decide(
                                                    request.getRequest(),
                                                    request.getRequestParams()),
                                            "DecisionModel returned a null response."),
                                    null);
                        } catch (Exception error) {
                            // Cancellations and interruptions are rethrown before logging, so they
                            // abort the whole action instead of being retried.
                            propagateCancellation(error);
                            LOG.debug("Decision provider failed", error);
                            return new InvocationOutcome(null, errorText(error));
                        }
                    }
                };
        // Both counters are declared outside the try so the finally block can record them even
        // when an exception leaves the loop part way through.
        int retryCount = 0;
        int totalWaitSec = 0;
        DecisionResponseEvent terminal;
        try {
            while (true) {
                // Each attempt gets its own execution id, so reporters see one started event and
                // one succeeded or failed event per attempt.
                String executionId =
                        ExecutionReporters.started(ctx, "llm", request.getModel(), Map.of());
                InvocationOutcome outcome =
                        async
                                ? ctx.durableExecuteAsync(call).await()
                                : ctx.durableExecute(call);
                // A null error marks success, and the response is then non-null because of the
                // requireNonNull in call().
                if (outcome.error == null) {
                    ExecutionReporters.succeeded(ctx, executionId, "llm", request.getModel(), Map.of());
                    recordTokenMetrics(resourceMetrics, outcome.response);
                    terminal =
                            DecisionResponseEvent.success(
                                    request.getId(), outcome.response, retryCount, totalWaitSec);
                    break;
                }
                // The error text is wrapped in a new Exception and reported with the reason
                // "model_call_failed".
                ExecutionReporters.failed(
                        ctx, executionId, "llm", request.getModel(), Map.of(),
                        new Exception(outcome.error), "model_call_failed");
                // retryCount counts retries already made, so the loop makes at most maxRetries + 1
                // attempts before sending a failed response.
                if (retryCount == maxRetries) {
                    terminal =
                            DecisionResponseEvent.failed(
                                    request.getId(), outcome.error, retryCount, totalWaitSec);
                    break;
                }
                // The wait doubles with each retry: with waitInterval 2, the first three retries
                // wait 2, 4 and 8 seconds.
                int waitSec = waitInterval * (1 << retryCount);
                retryCount++;
                LOG.warn(
                        "Decision request {} failed with error: {}, retrying {} / {}, waiting {} s.",
                        request.getId(),
                        outcome.error,
                        retryCount,
                        maxRetries,
                        waitSec);
                // A zero interval retries at once and leaves totalWaitSec at 0.
                if (waitSec > 0) {
                    try {
                        Thread.sleep(waitSec * 1000L);
                        // A wait is added to the total only after the full sleep, so an
                        // interrupted sleep is not counted.
                        totalWaitSec += waitSec;
                    } catch (InterruptedException error) {
                        // Restores the interrupt status before rethrowing, so code further up
                        // still sees the interruption.
                        Thread.currentThread().interrupt();
                        throw error;
                    }
                }
            }
        } finally {
            // Runs on success, on final failure and when an exception escapes; the counters change
            // only if at least one retry happened.
            if (resourceMetrics != null && retryCount > 0) {
                resourceMetrics
                        .getCounter("retryCount")
                        .inc(retryCount);
                resourceMetrics
                        .getCounter("retryWaitSec")
                        .inc(totalWaitSec);
            }
        }
        // Sent only after the retry metrics have been recorded.
        ctx.sendEvent(terminal);
    }

    /**
     * Returns normally for ordinary failures. It rethrows the error when the thread is interrupted
     * or CancellationUtils classifies the error as a cancellation, and sets the interrupt status
     * again when the error is an interruption.
     */
    private static void propagateCancellation(Exception error) throws Exception {
        if (!Thread.currentThread().isInterrupted() && !CancellationUtils.isCancellation(error)) {
            return;
        }
        if (CancellationUtils.isInterruption(error)) {
            Thread.currentThread().interrupt();
        }
        throw error;
    }

    /**
     * Unwraps reflection and future wrappers while their cause is an Exception, so an
     * InvocationTargetException around IllegalStateException("bad") yields
     * "java.lang.IllegalStateException: bad"; a null message prints as "null".
     */
    private static String errorText(Exception error) {
        while ((error instanceof InvocationTargetException
                        || error instanceof ExecutionException
                        || error instanceof CompletionException)
                && error.getCause() instanceof Exception) {
            error = (Exception) error.getCause();
        }
        return error.getClass().getName() + ": " + error.getMessage();
    }

    /**
     * Does nothing without a metric group or usage data. When the result names a non-empty model,
     * the counters go in a "model" subgroup under the resource group, otherwise directly in the
     * resource group; each of the three token counts is added only if non-null.
     */
    private static void recordTokenMetrics(
            @Nullable FlinkAgentsMetricGroup resourceMetrics, DecisionResult result) {
        if (resourceMetrics == null || result.getUsage() == null) {
            return;
        }
        FlinkAgentsMetricGroup metrics = resourceMetrics;
        if (result.getModel() != null && !result.getModel().isEmpty()) {
            metrics = metrics.getSubGroup("model", result.getModel());
        }
        recordTokenCount(
                metrics,
                "promptTokens",
                result.getUsage().getInputTokens());
        recordTokenCount(
                metrics,
                "completionTokens",
                result.getUsage().getOutputTokens());
        recordTokenCount(
                metrics,
                "totalTokens",
                result.getUsage().getTotalTokens());
    }

    private static void recordTokenCount(
            FlinkAgentsMetricGroup metrics, String name, @Nullable Long count) {
        if (count != null) {
            metrics.getCounter(name).inc(count);
        }
    }

    /**
     * call() sets exactly one of response and error; the annotated private fields and constructor
     * let Jackson rebuild an instance from JSON.
     */
    private static final class InvocationOutcome {
        @JsonProperty private final DecisionResult response;
        @JsonProperty private final String error;

        @JsonCreator
        private InvocationOutcome(
                @JsonProperty("response") DecisionResult response,
                @JsonProperty("error") String error) {
            this.response = response;
            this.error = error;
        }
    }
}

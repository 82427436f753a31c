package org.apache.flink.agents.api.trace;

import java.util.Map;
import java.util.UUID;

import org.apache.flink.agents.api.context.RunnerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports the executions of components (model calls, tools) an action starts: each start gets an
 * execution id that its success or failure report names.
 */
public final class ExecutionReporters {
    private static final Logger LOG = LoggerFactory.getLogger(ExecutionReporters.class);

    private ExecutionReporters() {}

    /** Returns the new execution's id. */
    public static String started(
            RunnerContext ctx, String type, String name, Map<String, Object> attributes) {
        String executionId = UUID.randomUUID().toString();
        LOG.debug("{} {} started: execution {} {}", type, name, executionId, attributes);
        return executionId;
    }

    public static void succeeded(
            RunnerContext ctx,
            String executionId,
            String type,
            String name,
            Map<String, Object> attributes) {
        LOG.debug("{} {} succeeded: execution {} {}", type, name, executionId, attributes);
    }

    public static void failed(
            RunnerContext ctx,
            String executionId,
            String type,
            String name,
            Map<String, Object> attributes,
            Throwable error,
            String code) {
        LOG.debug(
                "{} {} failed ({}): execution {} {}", type, name, code, executionId, attributes, error);
    }
}

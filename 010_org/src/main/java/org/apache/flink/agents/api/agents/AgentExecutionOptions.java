/*
 * Declares three configuration options under the "decision-model." prefix, to be read through a
 * ReadableConfig such as the one RunnerContext.getConfig returns; each falls back to its default
 * when it is not set.
 */
package org.apache.flink.agents.api.agents;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;

/** Options of an agent's execution, read from the runner context's configuration. */
public final class AgentExecutionOptions {
    /**
     * Holds only constants, so it is never instantiated.
     */
    private AgentExecutionOptions() {}

    public static final ConfigOption<Boolean> DECISION_ASYNC =
            ConfigOptions.key("decision-model.async")
                    .booleanType()
                    .defaultValue(true)
                    .withDescription(
                            "Whether decision requests run asynchronously where the model allows it.");

    public static final ConfigOption<Integer> MAX_RETRIES =
            ConfigOptions.key("decision-model.max-retries")
                    .intType()
                    .defaultValue(3)
                    .withDescription("Retries of a failed decision request after the first attempt.");

    /**
     * By the descriptions, the defaults wait 2, 4 and 8 seconds before the three retries, four
     * attempts in all; the value is an int count of seconds.
     */
    public static final ConfigOption<Integer> RETRY_WAIT_INTERVAL =
            ConfigOptions.key("decision-model.retry-wait-interval")
                    .intType()
                    .defaultValue(2)
                    .withDescription(
                            "Seconds before the first retry of a decision request; doubled on each further retry.");
}

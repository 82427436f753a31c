/*
 * Declares the configuration keys, types and defaults read by the rule-based rescaling. These
 * cover step sizes, back pressure and busy thresholds, the pending-record limit, the metric
 * window, and bounds on the number of task managers. Each option is a static ConfigOption looked
 * up by its key string. Nothing here reads a Configuration itself.
 */
package com.huawei.flink.configuration;

import java.time.Duration;

import org.apache.flink.configuration.ConfigOption;

import static org.apache.flink.configuration.ConfigOptions.key;

/**
 * Thresholds and steps of the rule-based rescaling (time, source backlog, back pressure, busy).
 * Percentages are whole percent, e.g. 30 for 30 %.
 */
public class RuleRescalingOptions {

    /**
     * Stored as a double, so fractional percents are accepted. At the default of 30, a vertex at
     * parallelism 10 loses 30 % of 10, which is 3 subtasks per step, before any rounding.
     */
    public static final ConfigOption<Double> RESCALING_IN_STEP =
            key("job.rescaling.manager.rule.in-step")
                    .doubleType()
                    .defaultValue(30.0)
                    .withDescription("Percent of a vertex's parallelism removed in one scale-in step.");

    public static final ConfigOption<Double> RESCALING_OUT_STEP =
            key("job.rescaling.manager.rule.out-step")
                    .doubleType()
                    .defaultValue(30.0)
                    .withDescription("Percent of a vertex's parallelism added in one scale-out step.");

    /**
     * A step that would free fewer slots than this leaves the parallelism unchanged. At the
     * default of 1, any step that frees at least one slot may apply.
     */
    public static final ConfigOption<Integer> RESCALING_IN_MIN_SLOTS =
            key("job.rescaling.manager.rule.in-min-slots")
                    .intType()
                    .defaultValue(1)
                    .withDescription("Fewest slots a scale-in must free; a smaller step keeps the parallelism.");

    /**
     * A lower bound on the step. With the 30 % out-step, a vertex at parallelism 6 would get 1.8,
     * but at least 4 subtasks are added.
     */
    public static final ConfigOption<Integer> RESCALING_OUT_STEP_SLOTS =
            key("job.rescaling.manager.rule.out-step-slots")
                    .intType()
                    .defaultValue(4)
                    .withDescription("Fewest subtasks a scale-out adds to a vertex.");

    /**
     * Used together with the back-pressure thresholds below. At 50, a vertex at parallelism 8
     * gains 4.
     */
    public static final ConfigOption<Double> SCALING_OUT_PERCENTAGE_MEDIUM =
            key("job.rescaling.manager.rule.out-percentage.medium")
                    .doubleType()
                    .defaultValue(50.0)
                    .withDescription("Percent of parallelism added behind a vertex with medium back pressure.");

    /**
     * The default of 100 doubles the parallelism, so 8 becomes 16.
     */
    public static final ConfigOption<Double> SCALING_OUT_PERCENTAGE_HIGH =
            key("job.rescaling.manager.rule.out-percentage.high")
                    .doubleType()
                    .defaultValue(100.0)
                    .withDescription("Percent of parallelism added behind a vertex with high back pressure.");

    /**
     * Compared against the back-pressured share of each second, in whole percent.
     */
    public static final ConfigOption<Integer> RESCALING_RULE_BACKPRESSURE_HIGH =
            key("job.rescaling.manager.rule.backpressure.high")
                    .intType()
                    .defaultValue(50)
                    .withDescription("Back-pressured percent of time at or above which back pressure is high.");

    /**
     * By these two defaults, a back-pressured share of 30 is above ok and below high.
     */
    public static final ConfigOption<Integer> RESCALING_RULE_BACKPRESSURE_OK =
            key("job.rescaling.manager.rule.backpressure.ok")
                    .intType()
                    .defaultValue(10)
                    .withDescription("Back-pressured percent of time up to which there is no back pressure.");

    /**
     * Busy time is in whole percent of a second, so 80 means 800 ms busy per second.
     */
    public static final ConfigOption<Integer> RESCALING_RULE_BUSY_HIGH =
            key("job.rescaling.manager.rule.busy.high")
                    .intType()
                    .defaultValue(80)
                    .withDescription("Busy percent of time at or above which a vertex is scaled out.");

    /**
     * At the defaults, a busy share of 50 lies between ok (20) and high (80), so by these
     * descriptions it neither scales in nor scales out.
     */
    public static final ConfigOption<Integer> RESCALING_RULE_BUSY_OK =
            key("job.rescaling.manager.rule.busy.ok")
                    .intType()
                    .defaultValue(20)
                    .withDescription("Busy percent of time up to which a vertex may be scaled in.");

    /**
     * The value is multiplied by 10000, so the default of 10 stands for 100000 pending records.
     */
    public static final ConfigOption<Integer> RESCALING_OUT_PENDING_RECORDS =
            key("job.rescaling.manager.rule.out-pending-records")
                    .intType()
                    .defaultValue(10)
                    .withDescription("Pending source records, in units of 10000, above which the source is scaled out.");

    /**
     * At one metric batch per 5 s, the default window of 60 s spans 12 batches.
     */
    public static final ConfigOption<Duration> RM_INTERVAL_RULE =
            key("job.rescaling.manager.rule.interval")
                    .durationType()
                    .defaultValue(Duration.ofSeconds(60))
                    .withDescription("Window of metrics the rules read (one batch per 5 s) and the least time between metric cleanups.");

    /**
     * Integer.MAX_VALUE as the default leaves the task-manager count with no practical upper
     * bound.
     */
    public static final ConfigOption<Integer> TASK_MANAGER_MAX_NUM =
            key("taskmanager.maxNum")
                    .intType()
                    .defaultValue(Integer.MAX_VALUE)
                    .withDescription("Most task managers the job may use.");

    /**
     * A default of 0 puts no lower bound on the task-manager count.
     */
    public static final ConfigOption<Integer> TASK_MANAGER_MIN_NUM =
            key("taskmanager.minNum")
                    .intType()
                    .defaultValue(0)
                    .withDescription("Fewest task managers the job keeps.");
}

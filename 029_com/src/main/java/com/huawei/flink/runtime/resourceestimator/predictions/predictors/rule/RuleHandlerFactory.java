package com.huawei.flink.runtime.resourceestimator.predictions.predictors.rule;

import org.apache.flink.configuration.Configuration;

/**
 * @ClassName RuleHandlerFactory
 */
public final class RuleHandlerFactory {
    /**
     * init Rule handlers, set nextRuleHandler
     *
     * @param jobEntry jobEntry
     * @param config Configuration
     * @return the first rule handler of the chain
     */
    public static RuleHandler initRuleHandlers(ScalingJobEntry jobEntry, Configuration config) {
        // The chain order is time, then source, then backpressure, then busy. The backpressure and
        // busy rules run only when every handler before them defers.
        TimeRuleHandler timeRuleHandler = new TimeRuleHandler(jobEntry, config);
        SourceRuleHandler sourceHandler = new SourceRuleHandler(jobEntry, config);
        BackpressureRuleHandler backPressHandler = new BackpressureRuleHandler(jobEntry, config);
        BusyRuleHandler busyHandler = new BusyRuleHandler(jobEntry, config);

        timeRuleHandler.setNext(sourceHandler);
        sourceHandler.setNext(backPressHandler);
        backPressHandler.setNext(busyHandler);
        return timeRuleHandler;
    }

    /**
     * Init rule real time handlers
     *
     * @param jobEntry jobEntry
     * @param config Configuration
     * @return the rule handler
     */
    public static RuleHandler initRuleRealTimeHandlers(ScalingJobEntry jobEntry, Configuration config) {
        // The real-time chain ends after the source rule, so the backpressure and busy rules are
        // never asked.
        TimeRuleHandler timeRuleHandler = new TimeRuleHandler(jobEntry, config);
        SourceRuleHandler sourceHandler = new SourceRuleHandler(jobEntry, config);
        timeRuleHandler.setNext(sourceHandler);
        // setNext ignores null, so this leaves the source handler with no successor only because
        // none was set before.
        sourceHandler.setNext(null);
        return timeRuleHandler;
    }
}

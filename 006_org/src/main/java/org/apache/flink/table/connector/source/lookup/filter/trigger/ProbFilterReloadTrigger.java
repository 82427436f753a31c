/*
 * Defines the reload-trigger contract for lookup probabilistic filters and picks a concrete
 * trigger from configuration. The reload strategy option selects the periodic or the timed
 * implementation, and that implementation's own fromConfig does the remaining validation.
 */
package org.apache.flink.table.connector.source.lookup.filter.trigger;

import org.apache.flink.annotation.PublicEvolving;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.table.connector.source.lookup.LookupOptions;
import org.apache.flink.table.connector.source.lookup.trigger.ReloadTrigger;

@PublicEvolving
public interface ProbFilterReloadTrigger extends ReloadTrigger {
    void open(Context context) throws Exception;

    boolean applyPredicatesBeforeLoading();

    @PublicEvolving
    interface Context extends ReloadTrigger.Context {}

    static ProbFilterReloadTrigger byFilterReloadStrategy(ReadableConfig readableConfig) {
        LookupOptions.ReloadStrategy reloadStrategy =
                readableConfig.get(LookupOptions.PROB_FILTER_RELOAD_STRATEGY);
        // Only PERIODIC and TIMED are handled; any other strategy value ends in
        // IllegalArgumentException naming that value.
        switch (reloadStrategy) {
            case PERIODIC:
                return PeriodicProbFilterReloadTrigger.fromConfig(readableConfig);
            case TIMED:
                return TimedProbFilterReloadTrigger.fromConfig(readableConfig);
            default:
                throw new IllegalArgumentException(
                        "Unknown Probabilistic Filter reload strategy " + reloadStrategy);
        }
    }
}

/*
 * Builds a reload trigger for lookup probabilistic filters that fires on a fixed interval. It
 * reuses the scheduling of PeriodicReloadTrigger and adds only a flag saying whether predicates
 * are applied before loading. fromConfig checks the filter type, the reload strategy and that an
 * interval is present before it constructs the trigger. equals and hashCode combine the superclass
 * state with the flag.
 */
package org.apache.flink.table.connector.source.lookup.filter.trigger;

import java.time.Duration;
import java.util.Objects;

import org.apache.flink.annotation.Internal;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.table.connector.source.lookup.LookupOptions;
import org.apache.flink.table.connector.source.lookup.trigger.PeriodicReloadTrigger;
import org.apache.flink.util.Preconditions;

@Internal
public class PeriodicProbFilterReloadTrigger extends PeriodicReloadTrigger
        implements ProbFilterReloadTrigger {
    /**
     * Fixed at construction; it is only reported back or compared and plays no part in when
     * reloads happen.
     */
    private final boolean applyPredicatesBeforeLoading;

    public PeriodicProbFilterReloadTrigger(
            Duration reloadInterval,
            PeriodicReloadTrigger.ScheduleMode scheduleMode,
            boolean applyPredicatesBeforeLoading) {
        super(reloadInterval, scheduleMode);
        this.applyPredicatesBeforeLoading = applyPredicatesBeforeLoading;
    }

    @Override
    public void open(ProbFilterReloadTrigger.Context context) throws Exception {
        // Opening is handed entirely to the periodic superclass.
        super.open(context);
    }

    @Override
    public boolean applyPredicatesBeforeLoading() {
        return applyPredicatesBeforeLoading;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means an instance of a subclass is never equal to an instance of
        // this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two triggers are equal only if the superclass judges them equal and their flags also
        // match.
        if (!super.equals(o)) {
            return false;
        }
        PeriodicProbFilterReloadTrigger that = (PeriodicProbFilterReloadTrigger) o;
        return Objects.equals(applyPredicatesBeforeLoading, that.applyPredicatesBeforeLoading);
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with the flag, so triggers equal under equals hash alike.
        return Objects.hash(super.hashCode(), applyPredicatesBeforeLoading);
    }

    public static PeriodicProbFilterReloadTrigger fromConfig(ReadableConfig config) {
        // The checks run in order, and the first one that fails throws IllegalArgumentException
        // with its formatted message. For example, a config with strategy TIMED passes this check
        // but fails the next.
        Preconditions.checkArgument(
                config.get(LookupOptions.PROB_FILTER) == LookupOptions.ProbabilisticFilterType.SCALABLE_BLOOM
                        || config.get(LookupOptions.PROB_FILTER) == LookupOptions.ProbabilisticFilterType.TAFFY_BLOCK,
                "'%s' should be '%s' or '%s' in order to build a Periodic Probabilistic Filter reload trigger.",
                LookupOptions.PROB_FILTER.key(),
                LookupOptions.ProbabilisticFilterType.SCALABLE_BLOOM,
                LookupOptions.ProbabilisticFilterType.TAFFY_BLOCK);
        Preconditions.checkArgument(
                config.get(LookupOptions.PROB_FILTER_RELOAD_STRATEGY) == LookupOptions.ReloadStrategy.PERIODIC,
                "'%s' should be '%s' in order to build a Periodic Probabilistic Filter reload trigger.",
                LookupOptions.PROB_FILTER_RELOAD_STRATEGY.key(),
                LookupOptions.ReloadStrategy.PERIODIC);
        Preconditions.checkArgument(
                config.getOptional(LookupOptions.PROB_FILTER_PERIODIC_RELOAD_INTERVAL).isPresent(),
                "Missing '%s' in the configuration. This option is required "
                        + "to build Periodic Probabilistic Filter reload trigger.",
                LookupOptions.PROB_FILTER_PERIODIC_RELOAD_INTERVAL.key());
        // The schedule mode and the predicates flag are read without a presence check, so whatever
        // config.get yields for them is passed on as is.
        return new PeriodicProbFilterReloadTrigger(
                config.get(LookupOptions.PROB_FILTER_PERIODIC_RELOAD_INTERVAL),
                config.get(LookupOptions.PROB_FILTER_PERIODIC_RELOAD_SCHEDULE_MODE),
                config.get(LookupOptions.PROB_FILTER_APPLY_PREDICATES));
    }
}

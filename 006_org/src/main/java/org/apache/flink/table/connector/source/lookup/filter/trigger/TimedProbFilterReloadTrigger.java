/*
 * Builds a probabilistic-filter reload trigger that fires at a configured time of day, repeating
 * every given number of days. It reuses TimedReloadTrigger for scheduling and adds only a flag
 * saying whether predicates are applied before loading. fromConfig checks the filter type, the
 * strategy and that the ISO time is present, then parses the time and constructs the trigger.
 * equals and hashCode combine the superclass state with the flag.
 */
package org.apache.flink.table.connector.source.lookup.filter.trigger;

import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.util.Objects;

import org.apache.flink.annotation.Internal;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.table.connector.source.lookup.LookupOptions;
import org.apache.flink.table.connector.source.lookup.trigger.TimedReloadTrigger;
import org.apache.flink.util.Preconditions;

@Internal
public class TimedProbFilterReloadTrigger extends TimedReloadTrigger
        implements ProbFilterReloadTrigger {
    /**
     * Fixed at construction and only reported back or compared; it does not affect when reloads
     * happen.
     */
    private final boolean applyPredicatesBeforeLoading;

    public TimedProbFilterReloadTrigger(
            Temporal reloadTime,
            int reloadIntervalInDays,
            boolean applyPredicatesBeforeLoading) {
        super(reloadTime, reloadIntervalInDays);
        this.applyPredicatesBeforeLoading = applyPredicatesBeforeLoading;
    }

    @Override
    public void open(ProbFilterReloadTrigger.Context context) throws Exception {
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
        // Exact class comparison: an instance of a subclass is never equal to an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        TimedProbFilterReloadTrigger that = (TimedProbFilterReloadTrigger) o;
        return Objects.equals(applyPredicatesBeforeLoading, that.applyPredicatesBeforeLoading);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), applyPredicatesBeforeLoading);
    }

    public static TimedProbFilterReloadTrigger fromConfig(ReadableConfig config) {
        // Only the first failing check throws. A config with both a wrong filter type and no ISO
        // time therefore reports the filter type.
        Preconditions.checkArgument(
                config.get(LookupOptions.PROB_FILTER) == LookupOptions.ProbabilisticFilterType.SCALABLE_BLOOM
                        || config.get(LookupOptions.PROB_FILTER) == LookupOptions.ProbabilisticFilterType.TAFFY_BLOCK,
                "'%s' should be '%s' or '%s' in order to build a Timed Probabilistic Filter reload trigger.",
                LookupOptions.PROB_FILTER.key(),
                LookupOptions.ProbabilisticFilterType.SCALABLE_BLOOM,
                LookupOptions.ProbabilisticFilterType.TAFFY_BLOCK);
        Preconditions.checkArgument(
                config.get(LookupOptions.PROB_FILTER_RELOAD_STRATEGY) == LookupOptions.ReloadStrategy.TIMED,
                "'%s' should be '%s' in order to build a Timed Probabilistic Filter reload trigger.",
                LookupOptions.PROB_FILTER_RELOAD_STRATEGY.key(),
                LookupOptions.ReloadStrategy.TIMED);
        Preconditions.checkArgument(
                config.getOptional(LookupOptions.PROB_FILTER_TIMED_RELOAD_ISO_TIME).isPresent(),
                "Missing '%s' in the configuration. This option is required "
                        + "to build a Timed Probabilistic Filter reload trigger.",
                LookupOptions.PROB_FILTER_TIMED_RELOAD_ISO_TIME.key());

        // parseBest tries OffsetTime first and falls back to LocalTime. So "10:15Z" or
        // "10:15+07:00" keep their offset, while "10:15" yields a LocalTime with no zone. Text
        // matching neither throws DateTimeParseException. The cast is needed because parseBest
        // returns a TemporalAccessor.
        Temporal reloadTime =
                (Temporal)
                        DateTimeFormatter.ISO_TIME.parseBest(
                                config.get(LookupOptions.PROB_FILTER_TIMED_RELOAD_ISO_TIME),
                                OffsetTime::from,
                                LocalTime::from);
        // Read with config.get and unboxed to int before being handed to the superclass
        // constructor.
        int reloadIntervalInDays = config.get(LookupOptions.PROB_FILTER_TIMED_RELOAD_INTERVAL_IN_DAYS);
        return new TimedProbFilterReloadTrigger(
                reloadTime, reloadIntervalInDays, config.get(LookupOptions.PROB_FILTER_APPLY_PREDICATES));
    }
}

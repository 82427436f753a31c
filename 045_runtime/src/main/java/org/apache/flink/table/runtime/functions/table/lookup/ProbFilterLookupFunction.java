/*
 * Puts a probabilistic membership set in front of a synchronous lookup: keys whose hash the set
 * rules out return an empty list without calling the delegate. open registers three counters,
 * opens the delegate, and on first open starts the set loader and reload trigger. It then waits
 * for the first load to complete. Each lookup rethrows any recorded reload failure, tests the set,
 * and on a hit asks the delegate for raw and transformed rows. It classifies the hit as true or
 * false before returning the transformed rows. close shuts the delegate, trigger and loader in
 * that order.
 */
package org.apache.flink.table.runtime.functions.table.lookup;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.metrics.Counter;
import org.apache.flink.metrics.ThreadSafeSimpleCounter;
import org.apache.flink.metrics.groups.ProbFilterMetricGroup;
import org.apache.flink.runtime.metrics.groups.InternalProbFilterMetricGroup;
import org.apache.flink.table.connector.source.lookup.filter.ProbabilisticFilter;
import org.apache.flink.table.connector.source.lookup.filter.trigger.ProbFilterReloadTrigger;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.functions.FunctionContext;
import org.apache.flink.table.runtime.functions.table.lookup.reload.LookupSetLoader;
import org.apache.flink.table.runtime.functions.table.lookup.reload.ReloadTriggerContext;

/** The lookup function with probabilistic filter checking. */
public class ProbFilterLookupFunction extends InternalLookupFunction {
    private static final long serialVersionUID = 1L;
    public static final String LOOKUP_PROB_FILTER_METRIC_GROUP_NAME = "probabilistic-filter";

    /**
     * Internal form gives both raw and transformed rows in one call.
     */
    private final InternalLookupFunction delegate;
    private final ProbFilterReloadTrigger reloadTrigger;
    private final LookupSetLoader<ProbabilisticFilter, ProbFilterMetricGroup> probFilterLoader;
    /**
     * Filled through the reload trigger context when a reload fails; lookups check it first.
     */
    private final AtomicReference<Throwable> reloadFailCauseRef = new AtomicReference<>();

    /**
     * Stays null until loader setup succeeds, so the loader and trigger are opened at most once.
     */
    private transient volatile ReloadTriggerContext reloadTriggerContext;
    private transient ProbFilterMetricGroup probFilterMetricGroup;
    private transient Counter negativeCounter;
    private transient Counter truePositiveCounter;
    private transient Counter falsePositiveCounter;

    public ProbFilterLookupFunction(
            InternalLookupFunction delegate,
            ProbFilterReloadTrigger reloadTrigger,
            LookupSetLoader<ProbabilisticFilter, ProbFilterMetricGroup> probFilterLoader) {
        this.delegate = delegate;
        this.reloadTrigger = reloadTrigger;
        this.probFilterLoader = probFilterLoader;
    }

    @Override
    public void open(FunctionContext context) throws Exception {
        // Keeps a group already supplied through setProbFilterMetricGroup.
        if (this.probFilterMetricGroup == null) {
            this.probFilterMetricGroup =
                    new InternalProbFilterMetricGroup(
                            context.getMetricGroup(), LOOKUP_PROB_FILTER_METRIC_GROUP_NAME);
        }
        // Counters are recreated and re-registered on every open.
        this.negativeCounter = new ThreadSafeSimpleCounter();
        this.truePositiveCounter = new ThreadSafeSimpleCounter();
        this.falsePositiveCounter = new ThreadSafeSimpleCounter();
        probFilterMetricGroup.negativesCounter(negativeCounter);
        probFilterMetricGroup.truePositivesCounter(truePositiveCounter);
        probFilterMetricGroup.falsePositivesCounter(falsePositiveCounter);
        probFilterLoader.initializeMetrics(probFilterMetricGroup);
        delegate.open(context);
        // Setup failures are rethrown unchecked, and the guard field then stays null.
        if (reloadTriggerContext == null) {
            try {
                probFilterLoader.open(context);
                // The trigger triggers reloads through reloadAsync, and errors are recorded in
                // reloadFailCauseRef.
                reloadTriggerContext =
                        new ReloadTriggerContext(
                                probFilterLoader::reloadAsync, reloadFailCauseRef);
                reloadTrigger.open(reloadTriggerContext);
                // wait for the load completed
                probFilterLoader.awaitFirstLoad();
            } catch (Exception e) {
                throw new RuntimeException("Failed to open Lookup Probabilistic Filter.", e);
            }
        }
    }

    @Override
    public Collection<RowData> lookup(RowData keyRow) throws IOException {
        // A recorded reload failure makes every later lookup throw.
        if (reloadFailCauseRef.get() != null) {
            throw new RuntimeException(
                    "Failed to reload Lookup Probabilistic Filter.", reloadFailCauseRef.get());
        }
        // A miss on the key row's hashCode skips the delegate entirely.
        if (probFilterLoader.getFillingSet().mightContain(keyRow.hashCode())) {
            // The result object is the delegate's reused instance, so its fields are read here
            // before any other lookup.
            LookupResult lookup = delegate.lookupInternal(keyRow);
            // A null in either collection returns null without counting.
            if (lookup.initialResult != null && lookup.transformedResult != null) {
                // With applyPredicatesBeforeLoading false, a non-empty raw result counts as a true
                // positive even if the transformed result is empty.
                if ((reloadTrigger.applyPredicatesBeforeLoading()
                                && !lookup.transformedResult.isEmpty())
                        || (!reloadTrigger.applyPredicatesBeforeLoading()
                                && !lookup.initialResult.isEmpty())) {
                    // set happens
                    truePositiveCounter.inc();
                } else {
                    // set doesn't happen
                    falsePositiveCounter.inc();
                }
                return lookup.transformedResult;
            } else {
                return null;
            }
        } else {
            // set doesn't happen
            negativeCounter.inc();
        }
        // Only the miss path gets here, after the negative counter has been incremented.
        return Collections.emptyList();
    }

    @Override
    public void close() throws Exception {
        delegate.close();
        reloadTrigger.close();
        probFilterLoader.close();
    }

    @VisibleForTesting
    void setProbFilterMetricGroup(ProbFilterMetricGroup probFilterMetricGroup) {
        // Must be set before open to replace the group open would create.
        this.probFilterMetricGroup = probFilterMetricGroup;
    }
}

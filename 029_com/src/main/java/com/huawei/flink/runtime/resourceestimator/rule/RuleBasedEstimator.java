/*
 * Turns windows of per-vertex metrics into a new parallelism map for a Flink job graph, bounded by
 * a minimum and maximum slot total. The constructor registers every vertex with the coordinator.
 * It also starts a single-thread task that pulls metrics for the current graph every 5 seconds.
 * That task, evaluate and updateParallelism all synchronize on the coordinator, which is their
 * shared state. evaluate reads the collected estimations and runs calcParallelism, which builds a
 * fresh rule handler chain over a ScalingJobEntry and, when the result overshoots maxSlots,
 * re-runs it with lowered bounds. After a rescale, updateParallelism swaps in the new graph, and
 * cancel stops the background task.
 */
package com.huawei.flink.runtime.resourceestimator.rule;

import com.huawei.flink.configuration.RuleRescalingOptions;
import com.huawei.flink.runtime.resourceestimator.predictions.predictors.rule.RuleHandler;
import com.huawei.flink.runtime.resourceestimator.predictions.predictors.rule.RuleHandlerFactory;
import com.huawei.flink.runtime.resourceestimator.predictions.predictors.rule.ScalingJobEntry;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.rescaling.RescalingUtils;
import org.apache.flink.runtime.util.LogCallStackUtils;
import org.apache.flink.util.CollectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleBasedEstimator {
    private static final Logger LOG = LoggerFactory.getLogger(RuleBasedEstimator.class);

    @Nonnull
    private final RuleBasedCoordinator coordinator;
    private final Configuration config;

    /**
     * Time of the last metric clean, initially the construction time. Evaluations within one rule
     * interval after it get the real-time handler chain, and cleanRescalingCache runs at most once
     * per interval measured from it.
     */
    private long lastRoleCheckTime;

    /**
     * Single background thread that runs the periodic metric pull; cancel shuts it down.
     */
    private final ScheduledExecutorService ruleUpdater = Executors.newScheduledThreadPool(1);

    private final ScheduledFuture<?> ruleUpdateFuture;

    /**
     * Used as both the initial delay and the fixed delay of the metric pull, in milliseconds.
     */
    private final long ruleTimeout = 5000L;

    /**
     * Graph the background pull reads; it is written only under the coordinator lock, which the
     * pull also takes.
     */
    private JobGraph oldGraph;

    /**
     * Advanced one step per calcParallelism call by updateTimeScheduleStatus and passed into each
     * ScalingJobEntry.
     */
    private TimeScheduleStatus scheduleStatus = TimeScheduleStatus.NO_STARTED;

    /**
     * The handler chain of the current evaluation, built on that evaluation's jobEntry.
     */
    private RuleHandler currentHandler = null;

    public RuleBasedEstimator(
            RuleBasedCoordinator coordinator, @Nonnull JobGraph initialJob, Configuration config) {
        this.coordinator = coordinator;

        // Rule interval in milliseconds; the coordinator also uses it to size each vertex
        // estimator's window.
        long checkInterval = config.get(RuleRescalingOptions.RM_INTERVAL_RULE).toMillis();

        this.coordinator.initCoordinator(initialJob.getVerticesSortedTopologicallyFromSources(), checkInterval);

        this.oldGraph = initialJob;
        this.config = config;
        this.lastRoleCheckTime = System.currentTimeMillis();

        // With a fixed delay, a slow pull pushes the next one back instead of overlapping it.
        // Exceptions are caught and logged because a task that throws stops all its later runs.
        this.ruleUpdateFuture = ruleUpdater.scheduleWithFixedDelay(
                () -> {
                    synchronized (this.coordinator) {
                        try {
                            this.coordinator.updateMetrics(this.oldGraph);
                        } catch (Exception e) {
                            LOG.error("Error during metric update " + e.getClass() + ": " + e.getMessage());
                        }
                    }
                },
                ruleTimeout,
                ruleTimeout,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the new parallelism per vertex, or an empty map when it equals the current
     * parallelism. A null or empty result from calcParallelism is passed through as is.
     */
    public Map<JobVertexID, Integer> evaluate(
            JobGraph old, int minSlots, int maxSlots, int timetableData) {
        LOG.info("Evaluating for an old graph at: " + System.currentTimeMillis());

        // Captured before the calculation for the no-change comparison at the end.
        Map<JobVertexID, Integer> oldVerticesParallelism =
                old.getVerticesSortedTopologicallyFromSources()
                        .stream()
                        .collect(Collectors.toMap(JobVertex::getID, JobVertex::getParallelism));

        Map<JobVertexID, RuleVertexEstimations> info;
        Map<JobVertexID, Integer> newVerticesParallelism;
        // The map is built under the lock, but its metric lists are the estimators' own lists
        // rather than copies, so they are read only while the lock is held.
        synchronized (this.coordinator) {
            info = this.coordinator.getJobVerticesInformation();

            // Guarded so the per-vertex metrics string is built only when info logging is on.
            if (LOG.isInfoEnabled()) {
                String metrics =
                        old.getVerticesSortedTopologicallyFromSources()
                                .stream()
                                .map(x -> x.getName() + ": " + info.get(x.getID()).toString())
                                .collect(Collectors.joining(",\n"));
                LOG.info(metrics);
            }

            newVerticesParallelism =
                    calcParallelism(old, info, minSlots, maxSlots, timetableData);
        }
        // Null and empty both mean no rescale; a null result is returned unchanged.
        if (CollectionUtil.isNullOrEmpty(newVerticesParallelism)) {
            LOG.info("Calculate parallelism failed or not need change the parallelism, jobId {}", old.getJobID());
            return newVerticesParallelism;
        }

        if (LOG.isInfoEnabled()) {
            StringBuilder parallelismInfo = new StringBuilder();
            for (JobVertex jv : old.getVerticesSortedTopologicallyFromSources()) {
                int current = newVerticesParallelism.get(jv.getID());
                parallelismInfo
                        .append(jv.getName())
                        .append(": ")
                        .append(current)
                        .append("/")
                        .append(jv.getMaxParallelism())
                        .append("\n");
            }
            LOG.info("Calculated parallelism: {}", parallelismInfo);
        }

        // Map equality needs identical keys and values. For example, a result {a=2,b=4} against
        // current {a=2,b=4} means no rescale, and the returned map is emptied in place.
        if (oldVerticesParallelism.equals(newVerticesParallelism)) {
            LOG.info("After calculation, parallelism for job {} needs no change", old.getJobID());
            newVerticesParallelism.clear();
            return newVerticesParallelism;
        } else {
            LOG.info("Rescaled Graph: {}", newVerticesParallelism);
            return newVerticesParallelism;
        }
    }

    /**
     * Outcomes: all vertices at 1 when even the minimal requirement exceeds maxSlots; current
     * parallelism when the handler returns null or an exception occurs; null when extra-slot
     * distribution or fitting under maxSlots fails; otherwise the handler result, possibly
     * re-fitted to the slot bounds.
     */
    public Map<JobVertexID, Integer> calcParallelism(
            JobGraph oldGraph,
            Map<JobVertexID, RuleVertexEstimations> info,
            int minSlots,
            int maxSlots,
            int timetableData) {
        // Checked first: if even the graph's minimal requirement exceeds maxSlots, no rule runs
        // and every vertex is set to 1.
        if (RescalingUtils.calculateMinimalSlotRequirements(oldGraph) > maxSlots) {
            // can not fit limitation
            LOG.info("Cannot fit the {} limitation", maxSlots);
            Map<JobVertexID, Integer> parallelism = new HashMap<>();
            for (JobVertex jv : oldGraph.getVerticesSortedTopologicallyFromSources()) {
                parallelism.put(jv.getID(), 1);
            }
            return parallelism;
        }
        // The status moves before the entry is built, so this call's entry carries the advanced
        // status.
        updateTimeScheduleStatus(timetableData);
        ScalingJobEntry jobEntry =
                new ScalingJobEntry(oldGraph, info, minSlots, maxSlots, timetableData, scheduleStatus, config);
        long current = System.currentTimeMillis();
        // A handler of an earlier call holds that call's jobEntry, so each call builds its own on
        // this one, whose slot bounds the fitting below changes.
        resetRuleHandler();
        currentHandler = getCurrentHandler(current, jobEntry);
        // A null handler result falls back to the current parallelism, which evaluate then reports
        // as no change.
        Map<JobVertexID, Integer> parallelism = currentHandler.calcParallelism();
        if (parallelism == null) {
            LOG.info("Calculate parallelism failed or not need change the parallelism");
            return getCurrentParallelism(oldGraph);
        } else {
            LOG.info("Can process whole data stream using at most {} slots", maxSlots);
            try {
                // Total slots the handler's result would take; a total within minSlots and
                // maxSlots is returned unchanged at the end.
                int slotRequirements = RescalingUtils.calculateSlotRequirements(oldGraph, parallelism);
                if (slotRequirements < minSlots || slotRequirements > maxSlots) {
                    LOG.warn("Rescaled job parallelism {} not fits slots requirement: maxSlot={}, minSlot={}.",
                            slotRequirements, maxSlots, minSlots);
                    // On overshoot, the entry's max is lowered one step at a time from maxSlots-1
                    // down to 1, and the handler is re-run at each step. Each candidate is still
                    // checked against the caller's original bounds. For example, maxSlots 10 with
                    // a 14-slot result tries entry max 9, 8 and so on, stopping at the first step
                    // that yields a result.
                    if (slotRequirements > maxSlots) {
                        for (int currentMaxSlot = maxSlots - 1; currentMaxSlot > 0; currentMaxSlot--) {
                            jobEntry.setMaxSlots(currentMaxSlot);
                            jobEntry.setMinSlots(minSlots);
                            // On a fit, a lowered-min result from getMinParallelism is preferred
                            // whenever it finds one.
                            Map<JobVertexID, Integer> tmpParallelism = fitSlotRequirement(minSlots, maxSlots);
                            if (tmpParallelism != null) {
                                Map<JobVertexID, Integer> min = getMinParallelism(minSlots, maxSlots, jobEntry);
                                if (min == null) {
                                    return tmpParallelism;
                                } else {
                                    return min;
                                }
                            }
                            Map<JobVertexID, Integer> min = getMinParallelism(minSlots, maxSlots, jobEntry);
                            if (min != null) {
                                return min;
                            }

                        }
                        // Reached when no max step yielded anything, or when maxSlots is 1 or less
                        // and the loop never ran. One last lowered-min attempt is made with the
                        // entry max as the loop left it.
                        Map<JobVertexID, Integer> min = getMinParallelism(minSlots, maxSlots, jobEntry);
                        if (min == null) {
                            LOG.info("Could not tune job to fit slot quota limit");
                            return null;
                        } else {
                            return min;
                        }
                    }
                    // On undershoot, extra slots are distributed to reach minSlots. On success
                    // parallelism itself is returned, and the distribution map is not read
                    // afterwards.
                    LOG.info("Distributing extra slots to fit the {} requirement", minSlots);
                    Map<JobVertexID, Integer> distribution = new HashMap<>();
                    boolean result = RescalingUtils.distributeExtraSlot(oldGraph, parallelism,
                            minSlots, Optional.of(distribution));
                    if (result) {
                        return parallelism;
                    } else {
                        LOG.info("Could not tune job to fit slot quota limit");
                        return null;
                    }
                } else {
                    LOG.info(
                            "Rescaled job parallelism {} fits slots requirement: maxSlot={}, minSlot={}.",
                            slotRequirements,
                            maxSlots,
                            minSlots);
                }
            } catch (Exception e) {
                // Any exception during fitting falls back to the current parallelism, which means
                // no change after evaluate's comparison.
                LOG.error("Could not scale out job to fit minimal quota of {}", minSlots);
                LOG.info(LogCallStackUtils.logCallStack(e.getStackTrace()));
                return getCurrentParallelism(oldGraph);
            }
            return parallelism;
        }
    }

    /**
     * Lowers the entry's min from minSlots-1 down to 0, re-running the handler each time and
     * keeping the last result that fits the caller's bounds, so the lowest working min wins. For
     * example, minSlots 3 tries 2, 1 and 0; if 2 and 1 fit, the result for 1 is returned. The
     * entry is left at the lowest min tried. Returns null if nothing fits, and runs no step at all
     * when minSlots is 0 or less.
     */
    private Map<JobVertexID, Integer> getMinParallelism(
            int minSlots, int maxSlots, ScalingJobEntry jobEntry) {
        Map<JobVertexID, Integer> lastParallelism = null;
        for (int currentMinSlot = minSlots - 1; currentMinSlot >= 0; currentMinSlot--) {
            jobEntry.setMinSlots(currentMinSlot);
            Map<JobVertexID, Integer> tmpParallelismMin = fitSlotRequirement(minSlots, maxSlots);
            if (tmpParallelismMin != null) {
                lastParallelism = tmpParallelismMin;
            }
        }
        return lastParallelism;
    }

    /**
     * Runs the current handler once more. Its result is returned only when it is non-null and its
     * slot total, computed over the graph in the oldGraph field, lies within the given bounds.
     */
    private Map<JobVertexID, Integer> fitSlotRequirement(int minSlots, int maxSlots) {
        Map<JobVertexID, Integer> parallelism = currentHandler.calcParallelism();
        if (parallelism == null) {
            LOG.info("Calculate parallelism failed or not need change the parallelism");
            return null;
        }
        int slotRequirements = RescalingUtils.calculateSlotRequirements(oldGraph, parallelism);
        if (slotRequirements < minSlots || slotRequirements > maxSlots) {
            LOG.info("Calculate parallelism failed or not need change the parallelism");
            return null;
        } else {
            LOG.info(
                    "Rescaled job parallelism {} fits slots requirement: maxSlot={}, minSlot={}.",
                    slotRequirements,
                    maxSlots,
                    minSlots);
        }
        return parallelism;
    }

    /**
     * An existing handler is returned unchanged, but calcParallelism resets it first, so each call
     * there builds a new one. Within one rule interval of the last clean the real-time chain is
     * chosen, otherwise the full chain. For example, with a 60 s interval, 20 s after a clean
     * picks real-time and 70 s picks full.
     */
    private RuleHandler getCurrentHandler(long current, ScalingJobEntry jobEntry) {
        if (this.currentHandler != null) {
            return this.currentHandler;
        }
        RuleHandler newHandler;
        if (current - lastRoleCheckTime < config.get(RuleRescalingOptions.RM_INTERVAL_RULE).toMillis()) {
            newHandler = RuleHandlerFactory.initRuleRealTimeHandlers(jobEntry, config);
        } else {
            newHandler = RuleHandlerFactory.initRuleHandlers(jobEntry, config);
        }
        return newHandler;
    }

    /**
     * Current parallelism used as a fallback result; evaluate treats it as no change.
     */
    private Map<JobVertexID, Integer> getCurrentParallelism(JobGraph oldGraph) {
        Map<JobVertexID, Integer> parallelismMap = new HashMap<>();
        for (JobVertex jv : oldGraph.getVerticesSortedTopologicallyFromSources()) {
            parallelismMap.put(jv.getID(), jv.getParallelism());
        }
        return parallelismMap;
    }

    /**
     * Zero timetable data resets the status to NO_STARTED. Nonzero data moves NO_STARTED to
     * STARTING, then STARTING to STARTED, where it stays. For example, data 5, 5, 5, 0 gives
     * STARTING, STARTED, STARTED, NO_STARTED.
     */
    private void updateTimeScheduleStatus(int timetableData) {
        if (timetableData == 0) {
            this.scheduleStatus = TimeScheduleStatus.NO_STARTED;
            return;
        }
        if (this.scheduleStatus == TimeScheduleStatus.NO_STARTED) {
            this.scheduleStatus = TimeScheduleStatus.STARTING;
            return;
        }
        if (this.scheduleStatus == TimeScheduleStatus.STARTING) {
            this.scheduleStatus = TimeScheduleStatus.STARTED;
        }
    }

    /**
     * Called with the graph after a rescale. The estimators take the new per-vertex parallelism,
     * metrics may be cleared, and later pulls read the new graph. All of this happens under the
     * lock the background pull takes, so no pull sees a half-updated state.
     */
    public void updateParallelism(JobGraph newJobGraph) {
        Map<JobVertexID, Integer> newVerticesParallelism = new HashMap<>();
        for (JobVertex jv : newJobGraph.getVerticesSortedTopologicallyFromSources()) {
            newVerticesParallelism.put(jv.getID(), jv.getParallelism());
        }

        synchronized (this.coordinator) {
            // update coordinator's current parallelism
            this.coordinator.updateParallelism(newVerticesParallelism);
            // Cleared for the outgoing graph before it is replaced.
            cleanRescalingCache(oldGraph);
            this.oldGraph = newJobGraph;
        }
    }

    public void resetRuleHandler() {
        this.currentHandler = null;
    }

    /**
     * Runs at most once per rule interval since the last clean. A clean restarts that interval,
     * drops the handler, and empties the estimators' windows, so later rules see only metrics
     * collected after it.
     */
    private void cleanRescalingCache(JobGraph oldGraph) {
        long current = System.currentTimeMillis();
        if (current - lastRoleCheckTime < config.get(RuleRescalingOptions.RM_INTERVAL_RULE).toMillis()) {
            return;
        }
        LOG.info("Begin clean metrics for rule.");
        this.lastRoleCheckTime = System.currentTimeMillis();
        this.currentHandler = null;
        this.coordinator.cleanMetricsForJob(oldGraph);
        LOG.info("Clean metrics for rule success.");
    }

    /**
     * Interrupts a running pull and prevents further runs.
     */
    public void cancel() {
        ruleUpdateFuture.cancel(true);
        ruleUpdater.shutdown();
    }
}

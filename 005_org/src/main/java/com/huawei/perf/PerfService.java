/*
 * Times transport requests for configured action names and logs per-action latency statistics once
 * per interval. As a transport listener it stores a start time keyed by request id when a server
 * request arrives or a client request is sent. On the matching response it adds the elapsed
 * nanoseconds to that action's t-digest, and server search responses that timed out also bump a
 * per-action counter. Two periodic tasks swap in fresh maps, apply pending action-list changes
 * from dynamic settings and log the finished interval through PerfLogger, and a third drops stale
 * start times.
 */
package com.huawei.perf;

import com.huawei.utils.SynchronizedTDigestState;
import com.tdunning.math.stats.Centroid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.search.SearchResponse;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.cluster.node.DiscoveryNode;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.ClusterSettings;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.Setting;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.Settings;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.unit.TimeValue;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.SearchPhaseResult;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.metrics.TDigestState;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.query.QuerySearchResult;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.threadpool.ThreadPool;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.transport.Transport;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.transport.TransportMessageListener;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.transport.TransportRequest;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.transport.TransportRequestOptions;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.transport.TransportResponse;

public class PerfService implements TransportMessageListener {

    /**
     * Used as the logging interval, the divisor for qps and the age after which unmatched start
     * times are dropped. For example, 120 samples in one interval give 120 / 60 = 2.00 qps.
     */
    private static final TimeValue OUTPUT_QPS_DELAY = TimeValue.timeValueSeconds(60);

    /**
     * 配置接口列表，该列表即输出时延统计日志的接口。
     */
    public static final Setting<List<String>> PERF_SERVER_ACTION_NAME_LISTENER_LIST =
            Setting.listSetting("perf.server.action_name.listener.list", Collections.emptyList(),
                    Function.identity(), Setting.Property.Dynamic, Setting.Property.NodeScope);

    /**
     * Dynamic: updates arrive through the consumer registered in the constructor.
     */
    public static final Setting<List<String>> PERF_CLIENT_ACTION_NAME_LISTENER_LIST =
            Setting.listSetting("perf.client.action_name.listener.list", Collections.emptyList(),
                    Function.identity(), Setting.Property.Dynamic, Setting.Property.NodeScope);

    /**
     * 记录请求的到达时间。
     */
    private static final Map<Long, Long> START_NANO_TIME_SERVER_MAP = new ConcurrentHashMap<>();

    /**
     * The logging task swaps the whole map in one atomic step, so each map holds only one
     * interval's counts.
     */
    private final AtomicReference<Map<String, AtomicInteger>> timeoutServerMap = new AtomicReference<>(new ConcurrentHashMap<>());

    private final AtomicReference<Map<String, TDigestState>> tookNanoTimeServerMap = new AtomicReference<>(new ConcurrentHashMap<>());

    /**
     * Static like the server map, so start times are shared by every PerfService instance and
     * matched by request id alone.
     */
    private static final Map<Long, Long> START_NANO_TIME_CLIENT_MAP = new ConcurrentHashMap<>();

    private final AtomicReference<Map<String, AtomicInteger>> timeoutClientMap = new AtomicReference<>(new ConcurrentHashMap<>());

    private final AtomicReference<Map<String, TDigestState>> tookNanoTimeClientMap = new AtomicReference<>(new ConcurrentHashMap<>());

    /**
     * Supplies both the relative nanosecond clock for start and end times and the scheduler for
     * the periodic tasks.
     */
    private ThreadPool threadPool;

    /**
     * 当前打印时延统计日志的接口列表。
     */
    private List<String> serverActionNames;

    /**
     * Copy-on-write: listener threads read the list without locking, and only the logging task
     * changes it, under the matching update lock.
     */
    private List<String> clientActionNames;

    /**
     * Pending list from a settings update; null means no change is pending. The settings consumer
     * sets it, and the next logging run consumes it and resets it to null, both under the matching
     * lock.
     */
    private static List<String> TO_UPDATE_SERVER_ACTION_NAMES = null;

    private static List<String> TO_UPDATE_CLIENT_ACTION_NAMES = null;

    private static final Lock SERVER_UPDATE_LOCK = new ReentrantLock();

    private static final Lock CLIENT_UPDATE_LOCK = new ReentrantLock();


    public PerfService(ThreadPool threadPool, Settings settings, ClusterSettings clusterSettings) {
        // With a null pool the constructor returns at once, so no lists, maps, consumers or tasks
        // are set up.
        if (threadPool == null) {
            return;
        }
        this.threadPool = threadPool;
        // Each listed action gets a counter and a digest with compression 100, so recording starts
        // at once.
        this.serverActionNames = new CopyOnWriteArrayList<>(PERF_SERVER_ACTION_NAME_LISTENER_LIST.get(settings));
        this.clientActionNames = new CopyOnWriteArrayList<>(PERF_CLIENT_ACTION_NAME_LISTENER_LIST.get(settings));
        for (String actionName : serverActionNames) {
            timeoutServerMap.get().put(actionName, new AtomicInteger(0));
            tookNanoTimeServerMap.get().put(actionName, new SynchronizedTDigestState(100));
        }
        for (String actionName : clientActionNames) {
            timeoutClientMap.get().put(actionName, new AtomicInteger(0));
            tookNanoTimeClientMap.get().put(actionName, new SynchronizedTDigestState(100));
        }
        // The consumers only store the new list as pending. Timing keeps the current list until
        // the next logging run applies it.
        clusterSettings.addSettingsUpdateConsumer(PERF_SERVER_ACTION_NAME_LISTENER_LIST,
                this::setToUpdateServerActionNames);
        clusterSettings.addSettingsUpdateConsumer(PERF_CLIENT_ACTION_NAME_LISTENER_LIST,
                this::setToUpdateClientActionNames);
        // The first run comes after one interval, and each later run comes one interval after the
        // previous run finishes.
        threadPool.scheduleWithFixedDelay(() -> writeStatisticsInfos(serverActionNames,
                timeoutServerMap, tookNanoTimeServerMap, true), OUTPUT_QPS_DELAY, ThreadPool.Names.GENERIC);
        threadPool.scheduleWithFixedDelay(() -> writeStatisticsInfos(clientActionNames,
                timeoutClientMap, tookNanoTimeClientMap, false), OUTPUT_QPS_DELAY, ThreadPool.Names.GENERIC);
        threadPool.scheduleWithFixedDelay(() -> clearTimeoutStartNanoMap(threadPool), OUTPUT_QPS_DELAY, ThreadPool.Names.GENERIC);
    }

    /**
     * The names are copied before the pending change is applied, so the ended interval is logged
     * for the actions timed in it. The fresh maps are built for the updated list and swapped in
     * before logging, so new samples land in the next interval. For example, list [a, b] with
     * pending [b, c] logs a and b, then times b and c.
     */
    private static void writeStatisticsInfos(List<String> actionNames, AtomicReference<Map<String, AtomicInteger>> timeoutMap,
                                             AtomicReference<Map<String, TDigestState>> tookNanoList, boolean isServerLog) {
        Map<String, AtomicInteger> newTimeoutMap = new ConcurrentHashMap<>();
        Map<String, TDigestState> newTookNanoTimeMap = new ConcurrentHashMap<>();

        List<String> oldActionNames = new ArrayList<>(actionNames);

        if (isServerLog) {
            needUpdateServerStatistic(actionNames, newTimeoutMap, newTookNanoTimeMap);
        } else {
            needUpdateClientStatistic(actionNames, newTimeoutMap, newTookNanoTimeMap);
        }

        // getAndSet hands back the maps that collected the ended interval, and only those are read
        // for logging.
        Map<String, AtomicInteger> oldTimeoutMap = timeoutMap.getAndSet(newTimeoutMap);
        Map<String, TDigestState> oldTookNanoTimeMap = tookNanoList.getAndSet(newTookNanoTimeMap);

        oldActionNames.forEach(actionName -> writeStatisticsInfo(actionName,
                oldTookNanoTimeMap.get(actionName), oldTimeoutMap.get(actionName), isServerLog));
    }

    /**
     * retainAll followed by adding missing names keeps the surviving order and skips duplicates:
     * [a, b] with pending [b, c, c] becomes [b, c]. The lock covers both the list change and the
     * map filling, so a concurrent setter can't slip a new list in between.
     */
    private static void needUpdateServerStatistic(List<String> actionNames, Map<String, AtomicInteger> newTimeoutMap,
                                                  Map<String, TDigestState> newTookNanoTimeMap) {
        SERVER_UPDATE_LOCK.lock();
        try {
            // A null pending list means no change. Setting the list to empty stops timing all
            // actions.
            if (TO_UPDATE_SERVER_ACTION_NAMES != null) {
                actionNames.retainAll(TO_UPDATE_SERVER_ACTION_NAMES);
                for (String actionName : TO_UPDATE_SERVER_ACTION_NAMES) {
                    if (!actionNames.contains(actionName)) {
                        actionNames.add(actionName);
                    }
                }
                // Reset so the same pending list is not applied again on the next run.
                TO_UPDATE_SERVER_ACTION_NAMES = null;
            }

            // Every action, changed or not, gets a fresh counter and digest; this is what starts a
            // new interval.
            for (String actionName : actionNames) {
                newTimeoutMap.put(actionName, new AtomicInteger(0));
                newTookNanoTimeMap.put(actionName, new SynchronizedTDigestState(100));
            }
        } finally {
            SERVER_UPDATE_LOCK.unlock();
        }
    }

    private static void needUpdateClientStatistic(List<String> actionNames, Map<String, AtomicInteger> newTimeoutMap,
                                                  Map<String, TDigestState> newTookNanoTimeMap) {
        CLIENT_UPDATE_LOCK.lock();
        try {
            if (TO_UPDATE_CLIENT_ACTION_NAMES != null) {
                actionNames.retainAll(TO_UPDATE_CLIENT_ACTION_NAMES);
                for (String actionName : TO_UPDATE_CLIENT_ACTION_NAMES) {
                    if (!actionNames.contains(actionName)) {
                        actionNames.add(actionName);
                    }
                }
                TO_UPDATE_CLIENT_ACTION_NAMES = null;
            }

            for (String actionName : actionNames) {
                newTimeoutMap.put(actionName, new AtomicInteger(0));
                newTookNanoTimeMap.put(actionName, new SynchronizedTDigestState(100));
            }
        } finally {
            CLIENT_UPDATE_LOCK.unlock();
        }
    }

    /**
     * The cutoff is now minus one interval. With now at 200 s the cutoff is 140 s, so a start
     * recorded at 130 s is dropped and one at 150 s is kept. ConcurrentHashMap allows removal
     * while iterating.
     */
    private static void clearTimeoutStartNanoMap(ThreadPool threadPool) {
        long timeout = threadPool.relativeTimeInNanos() - OUTPUT_QPS_DELAY.nanos();
        for (Map.Entry<Long, Long> entry : START_NANO_TIME_SERVER_MAP.entrySet()) {
            if (entry.getValue() < timeout) {
                START_NANO_TIME_SERVER_MAP.remove(entry.getKey());
            }
        }
        for (Map.Entry<Long, Long> entry : START_NANO_TIME_CLIENT_MAP.entrySet()) {
            if (entry.getValue() < timeout) {
                START_NANO_TIME_CLIENT_MAP.remove(entry.getKey());
            }
        }
    }

    /**
     * Returns "" and logs nothing when the action has no digest, no samples or no counter, so idle
     * actions produce no line.
     */
    private static String writeStatisticsInfo(String actionName, TDigestState tookList,
                                              AtomicInteger timeoutNum, boolean isServerLog) {
        if (tookList == null || tookList.size() == 0 || timeoutNum == null) {
            return "";
        }

        double qps = (tookList.size() * 1.0) / OUTPUT_QPS_DELAY.seconds();
        // This is the mean of the centroid means, each centroid weighted by its sample count. It
        // is truncated to whole ms, so it always prints as ".00".
        double avgTook = TimeValue.nsecToMSec((long) (tookList.centroids().stream()
                .collect(Collectors.summingDouble((Centroid c) -> c.mean() * c.count()))
                / tookList.size()));
        // Quantiles are nanosecond estimates. nsecToMSec divides by 1,000,000 and truncates, so
        // 2,750,000 ns prints as 2.
        long fiftyPercentTook = TimeValue.nsecToMSec((long) tookList.quantile(0.5));
        long ninetyPercentTook = TimeValue.nsecToMSec((long) tookList.quantile(0.9));
        long ninetyFivePercentTook = TimeValue.nsecToMSec((long) tookList.quantile(0.95));
        long ninetyNinePercentTook = TimeValue.nsecToMSec((long) tookList.quantile(0.99));
        long hundredPercentTook = TimeValue.nsecToMSec((long) tookList.quantile(1));

        PerfLogger.PerfLog.Builder builder = new PerfLogger.PerfLog.Builder();
        // Timeouts divided by samples. Only server responses increment a counter, and client lines
        // print "NA" here anyway.
        builder.setTimeoutPercent((timeoutNum.get() * 1.0) / tookList.size());
        PerfLogger.PerfLog perfLog = builder.setActionName(actionName).setQps(qps)
                .setAvgTook(avgTook).setFiftyPercentTook(fiftyPercentTook)
                .setNinetyPercentTook(ninetyPercentTook).setNinetyFivePercentTook(ninetyFivePercentTook)
                .setNinetyNinePercentTook(ninetyNinePercentTook).setHundredPercentTook(hundredPercentTook).build();
        String logInfo;
        if (isServerLog) {
            logInfo = perfLog.toString();
            PerfLogger.logServerPerf(logInfo);
        } else {
            logInfo = perfLog.toString(false);
            PerfLogger.logClientPerf(logInfo);
        }
        return logInfo;
    }

    @Override
    public void onRequestReceived(long requestId, String action) {
        if (!serverActionNames.contains(action)) {
            return;
        }
        START_NANO_TIME_SERVER_MAP.put(requestId, threadPool.relativeTimeInNanos());
    }

    @Override
    public void onResponseSent(long requestId, String action, TransportResponse response) {
        if (!serverActionNames.contains(action)) {
            return;
        }
        if (!START_NANO_TIME_SERVER_MAP.containsKey(requestId)) {
            return;
        }
        subOnResponse(action, response);
        onFinish(action, requestId, true);
    }

    @Override
    public void onResponseSent(long requestId, String action, Exception error) {
        if (!serverActionNames.contains(action)) {
            return;
        }
        if (!START_NANO_TIME_SERVER_MAP.containsKey(requestId)) {
            return;
        }
        onFinish(action, requestId, true);
    }

    @Override
    public void onRequestSent(DiscoveryNode node, long requestId, String action, TransportRequest request,
                              TransportRequestOptions finalOptions) {
        if (!clientActionNames.contains(action)) {
            return;
        }
        START_NANO_TIME_CLIENT_MAP.put(requestId, threadPool.relativeTimeInNanos());
    }

    @Override
    public void onResponseReceived(long requestId, Transport.ResponseContext context) {
        if (context == null) {
            return;
        }
        if (!clientActionNames.contains(context.action())) {
            return;
        }
        if (!START_NANO_TIME_CLIENT_MAP.containsKey(requestId)) {
            return;
        }
        onFinish(context.action(), requestId, false);
    }

    /**
     * Formats the current interval's figures for one action without swapping maps. Like every
     * writeStatisticsInfo call, it also writes the line to the log.
     */
    String getPerfInfo(String action, boolean isServerLog) {
        AtomicReference<Map<String, AtomicInteger>> timeoutMap = timeoutClientMap;
        AtomicReference<Map<String, TDigestState>> tookNanoTimeMap = tookNanoTimeClientMap;

        if (isServerLog) {
            timeoutMap = timeoutServerMap;
            tookNanoTimeMap = tookNanoTimeServerMap;
        }

        return writeStatisticsInfo(action, tookNanoTimeMap.get().get(action),
                timeoutMap.get().get(action), isServerLog);
    }

    /**
     * Only actions with a digest in the current map are recorded; otherwise the start entry is
     * left for the cleanup task.
     */
    void onFinish(String action, Long requestId, boolean isServerLog) {
        Map<Long, Long> startNanoTimeMap = START_NANO_TIME_CLIENT_MAP;
        AtomicReference<Map<String, TDigestState>> tookNanoTimeMap = tookNanoTimeClientMap;

        if (isServerLog) {
            startNanoTimeMap = START_NANO_TIME_SERVER_MAP;
            tookNanoTimeMap = tookNanoTimeServerMap;
        }

        TDigestState tookNanoTime = tookNanoTimeMap.get().get(action);
        if (tookNanoTime != null) {
            // remove rather than get: a second finish for the same request id finds null and
            // records nothing. A start already dropped by cleanup is skipped the same way.
            Long startNanoTime = startNanoTimeMap.remove(requestId);
            if (startNanoTime == null) {
                return;
            }
            tookNanoTime.add(threadPool.relativeTimeInNanos() - startNanoTime);
        }
    }

    /**
     * Counts a timeout for a whole search response, or for a shard-level phase result whose query
     * part timed out. Other responses leave the counter unchanged. Only the server counter map is
     * used.
     */
    private void subOnResponse(String action, TransportResponse response) {
        if (response instanceof SearchResponse) {
            SearchResponse searchResponse = (SearchResponse) response;
            AtomicInteger timeoutNum = timeoutServerMap.get().get(action);
            if (searchResponse.isTimedOut() && timeoutNum != null) {
                timeoutNum.incrementAndGet();
            }
        }

        if (response instanceof SearchPhaseResult) {
            QuerySearchResult querySearchResult = ((SearchPhaseResult) response).queryResult();
            AtomicInteger timeoutNum = timeoutServerMap.get().get(action);
            if (querySearchResult != null && querySearchResult.searchTimedOut() && timeoutNum != null) {
                timeoutNum.incrementAndGet();
            }
        }
    }

    /**
     * Only replaces the pending reference. The next logging run copies it and then resets it.
     */
    private void setToUpdateClientActionNames(List<String> toUpdateClientActionNames) {
        // Same lock as needUpdateClientStatistic, so a list can't be replaced while it is being
        // applied.
        CLIENT_UPDATE_LOCK.lock();
        try {
            TO_UPDATE_CLIENT_ACTION_NAMES = toUpdateClientActionNames;
        } finally {
            CLIENT_UPDATE_LOCK.unlock();
        }
    }

    /**
     * Only the latest list set before a logging run is applied; earlier ones are overwritten.
     */
    private void setToUpdateServerActionNames(List<String> toUpdateServerActionNames) {
        SERVER_UPDATE_LOCK.lock();
        try {
            TO_UPDATE_SERVER_ACTION_NAMES = toUpdateServerActionNames;
        } finally {
            SERVER_UPDATE_LOCK.unlock();
        }
    }
}

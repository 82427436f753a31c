/*
 * Drives PerfService through transport request and response events and checks the perf line it
 * produces for a listened action. Before each test, a collecting appender is attached to the
 * server perf logger. Settings name the cluster and list the query action for server listening,
 * and a real ThreadPool backs the service. After each test the pool is terminated. The test sends
 * two query requests, one answered by a timed-out result and one by an exception, plus a bulk
 * request that is not on the list, then reads the line for each action.
 */
package com.huawei.perf;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.ClusterSettings;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.Settings;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.query.QuerySearchResult;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.threadpool.ThreadPool;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J5: transport events of listed actions → the per-window perf line in the perf loggers, on a real ThreadPool. */
class PerfServiceTest {

    private static final String QUERY = "indices:data/read/search[phase/query]";

    /**
     * A thread-safe list, because the appender adds to it from whatever thread logs.
     */
    private final List<String> serverLines = new CopyOnWriteArrayList<>();
    private ThreadPool threadPool;
    private PerfService perf;

    /** Collects the lines the perf logger writes. */
    private static void collect(String logger, List<String> lines) {
        // INFO lets the logger pass the perf lines on to the appender.
        Configurator.setLevel(logger, Level.INFO);
        AbstractAppender appender = new AbstractAppender(logger, null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                lines.add(event.getMessage().getFormattedMessage());
            }
        };
        // An appender must be started before it takes events.
        appender.start();
        ((Logger) LogManager.getLogger(logger)).addAppender(appender);
    }

    @BeforeEach
    void startNode() {
        collect("org.apache.flink.elasticsearch7.shaded.org.elasticsearch.perf.server", serverLines);
        // Only QUERY is on the server list, so bulk events are not tracked.
        Settings settings = Settings.builder().put("node.name", "perf-node").put("cluster.name", "logs")
                .putList(PerfService.PERF_SERVER_ACTION_NAME_LISTENER_LIST.getKey(), QUERY).build();
        threadPool = new ThreadPool(settings);
        // Sets the cluster name that the line carries, "logs" in the pattern below.
        PerfLogger.updateClusterName(settings);
        // Both list settings are registered with ClusterSettings so that the service can read
        // them.
        perf = new PerfService(threadPool, settings, new ClusterSettings(settings, Set.of(
                PerfService.PERF_SERVER_ACTION_NAME_LISTENER_LIST, PerfService.PERF_CLIENT_ACTION_NAME_LISTENER_LIST)));
    }

    @AfterEach
    void stopNode() {
        ThreadPool.terminate(threadPool, 10, TimeUnit.SECONDS);
    }

    @Test
    void serverLineCountsListedRequestsAndTimeouts() {
        QuerySearchResult timedOut = new QuerySearchResult();
        timedOut.searchTimedOut(true);
        perf.onRequestReceived(101, QUERY);
        perf.onResponseSent(101, QUERY, timedOut);
        perf.onRequestReceived(102, QUERY);
        perf.onResponseSent(102, QUERY, new IllegalStateException("shard failed"));
        perf.onRequestReceived(103, "indices:data/write/bulk");
        perf.onResponseSent(103, "indices:data/write/bulk", new QuerySearchResult());

        String line = perf.getPerfInfo(QUERY, true);
        // Pipe-separated: one free first field, the cluster, the action, three numeric fields and
        // the percentile summary.
        assertTrue(line.matches("\\|[^|]+\\|logs\\|indices:data/read/search\\[phase/query]\\|0\\.03\\|\\d+\\.00\\|0\\.50"
                + "\\|50%:\\d+ 90%:\\d+ 95%:\\d+ 99%:\\d+ 100%:\\d+"), line);
        // The call with true also wrote that same line to the server logger, exactly once.
        assertEquals(List.of(line), serverLines);
        // An action that is off the list has no window data, so its line is empty.
        assertEquals("", perf.getPerfInfo("indices:data/write/bulk", true));
    }
}

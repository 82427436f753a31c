/*
 * Executes rule apps of the rule engine inside a Flink two-input function: input one carries
 * tagged events, input two carries control events. A control event first shuts down any running
 * app with its id, and for ADD builds a new runtime from the shared stream definitions followed by
 * the event's queries, with a callback on each stream that is not an input stream. Callbacks only
 * queue outputs; the queue is drained into the collector at the end of every element on either
 * input, so outputs raised on engine threads reach Flink only from the function's own thread.
 */
package org.apache.flink.streaming.siddhi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.siddhi.core.SiddhiAppRuntime;
import io.siddhi.core.SiddhiManager;
import io.siddhi.core.event.Event;
import io.siddhi.core.stream.output.StreamCallback;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.co.CoProcessFunction;
import org.apache.flink.streaming.siddhi.control.ControlEvent;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs rule apps of the rule engine (io.siddhi) on tagged events (stream id, field values). Control events add an app
 * (the input stream definitions, then its queries) or remove one; each event goes to every running app, and the
 * events of every other stream of an app come out tagged with their stream id. Outputs that the engine raises on its
 * own threads (timers) come out with the next element.
 */
class SiddhiRuleOperator extends CoProcessFunction<Tuple2<String, Object[]>, ControlEvent, Tuple2<String, Map<String, Object>>> {
    private static final Logger LOG = LoggerFactory.getLogger(SiddhiRuleOperator.class);

    /**
     * The define stream statements of all input streams, put before the queries of every app.
     */
    private final String definitions;
    /**
     * Streams with these ids get no callback, so input events are never sent back out.
     */
    private final HashSet<String> inputStreamIds;
    private transient SiddhiManager siddhiManager;
    private transient Map<String, SiddhiAppRuntime> apps;
    /**
     * A concurrent queue, because engine callbacks may add while the operator thread drains it.
     */
    private transient Queue<Tuple2<String, Map<String, Object>>> outputs;

    SiddhiRuleOperator(String definitions, HashSet<String> inputStreamIds) {
        this.definitions = definitions;
        this.inputStreamIds = inputStreamIds;
    }

    @Override
    public void open(Configuration parameters) {
        siddhiManager = new SiddhiManager();
        apps = new HashMap<>();
        outputs = new ConcurrentLinkedQueue<>();
    }

    @Override
    public void processElement1(Tuple2<String, Object[]> event, Context ctx, Collector<Tuple2<String, Map<String, Object>>> out) throws InterruptedException {
        // Without a record timestamp the event takes the current wall-clock time.
        long timestamp = ctx.timestamp() == null ? System.currentTimeMillis() : ctx.timestamp();
        for (SiddhiAppRuntime app : apps.values()) {
            // Each app starts with every input definition, so each has an input handler for every
            // input stream id.
            app.getInputHandler(event.f0).send(timestamp, event.f1);
        }
        emit(out);
    }

    @Override
    public void processElement2(ControlEvent control, Context ctx, Collector<Tuple2<String, Map<String, Object>>> out) {
        // Removal comes first for both actions: ADD with an existing id replaces that app, and
        // REMOVE of an unknown id does nothing.
        SiddhiAppRuntime removed = apps.remove(control.getAppId());
        if (removed != null) {
            removed.shutdown();
        }
        if (control.getAction() == ControlEvent.Action.ADD) {
            try {
                // E.g. the definition of s1 followed by a query that inserts into out1 yields an
                // app whose stream definitions include out1.
                SiddhiAppRuntime app = siddhiManager.createSiddhiAppRuntime(definitions + control.getQuery());
                for (String streamId : app.getStreamDefinitionMap().keySet()) {
                    if (!inputStreamIds.contains(streamId)) {
                        app.addCallback(streamId, new StreamCallback() {
                            @Override
                            public void receive(Event[] events) {
                                for (Event event : events) {
                                    outputs.add(Tuple2.of(streamId, toMap(event)));
                                }
                            }
                        });
                    }
                }
                // The app is started before it is registered, so events are only sent to started
                // apps.
                app.start();
                apps.put(control.getAppId(), app);
            } catch (RuntimeException e) {
                // An app whose queries fail to build is logged and not registered; any app of that
                // id was already shut down above.
                LOG.error("rule app {} not added: {}", control.getAppId(), e.getMessage());
            }
        }
        // Draining here too sends outputs that timers queued since the last event.
        emit(out);
    }

    private void emit(Collector<Tuple2<String, Map<String, Object>>> out) {
        for (Tuple2<String, Map<String, Object>> output; (output = outputs.poll()) != null; ) {
            out.collect(output);
        }
    }

    @Override
    public void close() {
        // Apps are shut down before the manager that created them.
        apps.values().forEach(SiddhiAppRuntime::shutdown);
        siddhiManager.shutdown();
    }
}

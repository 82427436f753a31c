/*
 * Runs the same TTL-catching pipeline as the aggregating-state example, but each key's state is a
 * list of integers. The embedded RocksDB backend holds a list state with a 20-second TTL,
 * registered with a catcher that queues every key/list pair it is given. processElement empties
 * that queue into the output before writing the new record's list, and the sink prints what comes
 * out. The source sends ten keys, pauses 20 seconds so their lists can expire, then sends up to
 * about 2.3 million more keys.
 */
package org.apache.flink.streaming.examples.ttlcatching;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.flink.api.common.state.ListState;
import org.apache.flink.api.common.state.ListStateDescriptor;
import org.apache.flink.api.common.state.StateTtlConfig;
import org.apache.flink.api.common.state.SupportTtlCompaction;
import org.apache.flink.api.common.state.TtlCatcher;
import org.apache.flink.api.common.time.Time;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.functions.KeySelector;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.api.java.typeutils.ListTypeInfo;
import org.apache.flink.api.java.typeutils.TupleTypeInfo;
import org.apache.flink.contrib.streaming.state.EmbeddedRocksDBStateBackend;
import org.apache.flink.runtime.state.FunctionInitializationContext;
import org.apache.flink.runtime.state.FunctionSnapshotContext;
import org.apache.flink.streaming.api.checkpoint.CheckpointedFunction;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.KeyedProcessFunction;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.streaming.api.operators.KeyedProcessOperator;
import org.apache.flink.util.Collector;

public class TtlCatchingListStateExample {
    public static void main(String[] args) throws Exception {

        final StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        // One subtask, so a single catcher queue collects callbacks for all keys.
        env.setParallelism(1);
        env.setStateBackend(new EmbeddedRocksDBStateBackend());


        // The List element type is lost to erasure, so the list and tuple type information is
        // built by hand for transform.
        final TypeInformation<List<Integer>> listTypeInformation = new ListTypeInfo<>(Integer.class);
        final TypeInformation<Tuple2<String, List<Integer>>> typeInfo =
                new TupleTypeInfo<>(TypeInformation.of(String.class), listTypeInformation);

        env.addSource(new SrcFunc())
                .keyBy((KeySelector< Tuple2<String, List<Integer>>, String>) value -> value.f0)
                .transform("customOperator", typeInfo, new CustomOperator(new CustomFunction()))
                .addSink(
                        new SinkFunction<Tuple2<String, List<Integer>>>() {
                            @Override
                            public void invoke(Tuple2<String, List<Integer>> value, Context context) {
                                System.out.println(
                                        " This key/value was ttl-overed = "
                                                + value.f0
                                                + "/"
                                                + value.f1);
                            }
                        });

        env.execute();
    }

    public static class SrcFunc implements SourceFunction<Tuple2<String, List<Integer>>> {

        private volatile boolean running = true;

        @Override
        public void run(SourceContext<Tuple2<String, List<Integer>>> ctx) throws Exception {
            // Each list holds i - 1, i and i + 1; for example, key0 carries [-1, 0, 1].
            for (int i = 0; i < 10; i++) {
                final List<Integer> list = new ArrayList<>();
                list.add(i - 1);
                list.add(i);
                list.add(i + 1);
                ctx.collect(Tuple2.of("key" + i, list));
            }

            // Waiting as long as the TTL lets the first ten lists reach their 20-second lifetime.
            Thread.sleep(20000);

            // This batch starts at key11, skipping key10. It stops after key2299999 or as soon as
            // cancel clears the flag.
            for (int i = 11; i < 2300000 && running; i++) {
                final List<Integer> list = new ArrayList<>();
                list.add(i - 1);
                list.add(i);
                list.add(i + 1);
                ctx.collect(Tuple2.of("key" + i, list));
            }
        }

        @Override
        public void cancel() {
            running = false;
        }
    }

    public static class CustomFunction
            extends KeyedProcessFunction<
                    String, Tuple2<String, List<Integer>>, Tuple2<String, List<Integer>>>
            implements CheckpointedFunction {

        /**
         * A per-key list of Integer values, filled from the incoming record's list.
         */
        private ListState<Integer> listState;
        /**
         * Shared between the state store, which receives it in initializeState, and
         * processElement, which drains its queue.
         */
        private TestTypedOutputProvider provider;

        @Override
        public void processElement(
                Tuple2<String, List<Integer>> value,
                Context ctx,
                Collector<Tuple2<String, List<Integer>>> out)
                throws Exception {
            // Everything already queued is emitted before the current record's state is touched.
            // The loop exits when poll returns null.
            if (provider.blockingQueue.size() > 0) {
                while (true) {
                    Tuple2<String, List<Integer>> ttlOvered = provider.blockingQueue.poll();

                    if (ttlOvered == null) {
                        break;
                    }

                    out.collect(ttlOvered);
                }
            }

            // update replaces the key's whole list with the three incoming elements rather than
            // appending. Since keys do not repeat, each list is written only once.
            listState.update(value.f1);
        }

        /**
         * No extra state is kept here; the keyed list state is checkpointed through the keyed
         * state store.
         */
        @Override
        public void snapshotState(FunctionSnapshotContext context) {}

        @Override
        public void initializeState(FunctionInitializationContext initContext) {
            // A 20-second lifetime, with the builder's defaults for everything else.
            StateTtlConfig ttlConfig = StateTtlConfig.newBuilder(Time.seconds(20)).build();

            ListStateDescriptor<Integer> stateDesc =
                    new ListStateDescriptor<>("state_example", TypeInformation.of(Integer.class));
            // TTL has to be switched on before the descriptor is handed to getListState.
            stateDesc.enableTimeToLive(ttlConfig);

            this.provider = new TestTypedOutputProvider();

            this.listState = initContext.getKeyedStateStore().getListState(stateDesc, provider);
        }
    }

    /**
     * Only forwards the function to KeyedProcessOperator.
     */
    public static class CustomOperator extends
            KeyedProcessOperator<String, Tuple2<String, List<Integer>>, Tuple2<String, List<Integer>>> {

        public CustomOperator(
                KeyedProcessFunction<String, Tuple2<String, List<Integer>>, Tuple2<String, List<Integer>>>
                        function) {
            super(function);
        }
    }

    /**
     * Typed for the String key and a whole List<Integer> value, matching the pairs the sink
     * prints.
     */
    public static class TestTypedOutputProvider
            implements TtlCatcher<String, List<Integer>>, SupportTtlCompaction {
        public final BlockingQueue<Tuple2<String, List<Integer>>> blockingQueue = new LinkedBlockingQueue<>();

        @Override
        public void collect(String key, List<Integer> value, long lastAccessTimestamp) {
            // The timestamp is discarded, and the list is queued as passed in, so ("key5", [4, 5,
            // 6]) is queued as is.
            blockingQueue.add(Tuple2.of(key, value));
        }

        @Override
        public void startCompaction() {
            // The compaction callbacks just print start and finish markers.
            System.out.println("  ===> Start compaction.");
        }

        @Override
        public void finishCompaction() {
            System.out.println("  ===> Finish compaction.");
        }
    }
}

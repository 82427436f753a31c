/*
 * Runs a keyed job at parallelism 1 on the embedded RocksDB backend, keeping a per-key running sum
 * in a ValueState with a 20-second TTL. The state is created together with a
 * TestTypedOutputProvider, whose collect method queues (key, value) pairs. CustomFunction drains
 * that queue at the start of each processElement, emits the pairs to a printing sink, and then
 * updates the sum. SrcFunc emits ten keys, sleeps for as long as the TTL, then emits a long second
 * burst. initializeState must run before processElement, because it creates the state and the
 * provider.
 */
package org.apache.flink.streaming.examples.ttlcatching;

import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.flink.api.common.state.StateTtlConfig;
import org.apache.flink.api.common.state.SupportTtlCompaction;
import org.apache.flink.api.common.state.TtlCatcher;
import org.apache.flink.api.common.state.ValueState;
import org.apache.flink.api.common.state.ValueStateDescriptor;
import org.apache.flink.api.common.time.Time;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.functions.KeySelector;
import org.apache.flink.api.java.tuple.Tuple2;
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

public class TtlCatchingValueStateExample {

    public static void main(String[] args) throws Exception {
        final StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        // Parallelism 1 leaves a single CustomFunction instance, and so a single provider queue,
        // for all keys.
        env.setParallelism(1);

        env.setStateBackend(new EmbeddedRocksDBStateBackend());

        // A typed (String, Integer) TypeInformation, used as the transform's output type and
        // matching the pairs the provider queues.
        TypeInformation<Tuple2<String, Integer>> typeInfo =
                TupleTypeInfo.getBasicTupleTypeInfo(String.class, Integer.class);

        // The intersection cast makes the key-selector lambda serializable so it can travel with
        // the job; transform takes the output type explicitly because the function is wrapped in a
        // hand-built operator.
        env.addSource(new SrcFunc())
                .keyBy((KeySelector<Tuple2<String, Integer>, String> & Serializable) in -> in.f0)
                .transform("customOperator", typeInfo, new CustomOperator(new CustomFunction()))
                .addSink(new SinkFunction<Tuple2<String, Integer>>() {
                    @Override
                    public void invoke(Tuple2<String, Integer> value, Context context) {
                        System.out.println(" This key/value was ttl-overed = " + value.f0 + "/" + value.f1);
                    }
                });

        env.execute();
    }

    /**
     * Each key appears once, and key10 is never emitted.
     */
    public static class SrcFunc implements SourceFunction<Tuple2<String, Integer>> {

        private volatile boolean running = true;

        @Override
        public void run(SourceContext<Tuple2<String, Integer>> ctx) throws Exception {
            for (int i = 0; i < 10; i++) {
                ctx.collect(Tuple2.of("key" + i, i));
            }
            // The 20-second pause equals the TTL, so the first ten keys' values are at least that
            // old when the second burst begins.
            Thread.sleep(20000);
            // Only this loop checks running, so a cancel is seen during the second burst.
            for (int i = 11; running && i < 3000000; i++) {
                ctx.collect(Tuple2.of("key" + i, i));
            }
        }

        @Override
        public void cancel() {
            // running is volatile because cancel is called from a different thread than the one
            // executing run.
            running = false;
        }
    }

    public static class CustomFunction
            extends KeyedProcessFunction<String, Tuple2<String, Integer>, Tuple2<String, Integer>>
            implements CheckpointedFunction {
        private ValueState<Integer> state;
        private TestTypedOutputProvider provider;

        @Override
        public void processElement(
                Tuple2<String, Integer> value,
                KeyedProcessFunction<String, Tuple2<String, Integer>, Tuple2<String, Integer>>.Context ctx,
                Collector<Tuple2<String, Integer>> out)
                throws Exception {

            // Pairs queued since the previous element go out first, through this element's
            // collector; poll returns null on an empty queue, ending the loop without blocking.
            if (provider.blockingQueue.size() > 0) {
                Tuple2<String, Integer> ttlOvered;
                while ((ttlOvered = provider.blockingQueue.poll()) != null) {
                    out.collect(ttlOvered);
                }
            }

            // value() is null for a key with no stored value, so with every key unique each update
            // stores just f1: ("key3", 3) stores 0 + 3 = 3.
            Integer stateValue = state.value();
            state.update((stateValue == null ? 0 : stateValue) + value.f1);
        }

        @Override
        public void snapshotState(FunctionSnapshotContext context) {
        }

        @Override
        public void initializeState(FunctionInitializationContext initContext) {
            // Values expire 20 seconds after being written, with the builder's default update and
            // visibility settings.
            StateTtlConfig ttlConfig = StateTtlConfig.newBuilder(Time.seconds(20)).build();

            ValueStateDescriptor<Integer> stateDesc =
                    new ValueStateDescriptor<>("state_example", TypeInformation.of(Integer.class));
            stateDesc.enableTimeToLive(ttlConfig);

            // The provider is built first so getState can receive it; processElement reads its
            // queue.
            provider = new TestTypedOutputProvider();
            state = initContext.getKeyedStateStore().getState(stateDesc, provider);
        }
    }

    public static class CustomOperator
            extends KeyedProcessOperator<String, Tuple2<String, Integer>, Tuple2<String, Integer>> {

        public CustomOperator(
                KeyedProcessFunction<String, Tuple2<String, Integer>, Tuple2<String, Integer>> function) {
            super(function);
        }
    }

    public static class TestTypedOutputProvider
            implements TtlCatcher<String, Integer>, SupportTtlCompaction {

        /**
         * The queue is unbounded, so add never fails for lack of room; it is public so
         * CustomFunction can drain it.
         */
        public final BlockingQueue<Tuple2<String, Integer>> blockingQueue = new LinkedBlockingQueue<>();

        @Override
        public void collect(String key, Integer value, long lastAccessTimestamp) {
            // lastAccessTimestamp is ignored; only the key and value are queued.
            blockingQueue.add(Tuple2.of(key, value));
        }

        @Override
        public void startCompaction() {
            // The compaction hooks only log to stdout.
            System.out.println("  ===> Start compaction.");
        }

        @Override
        public void finishCompaction() {
            System.out.println("  ===> Finish compaction.");
        }
    }
}

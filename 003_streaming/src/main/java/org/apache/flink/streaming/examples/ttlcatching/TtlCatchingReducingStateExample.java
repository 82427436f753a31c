/*
 * Runs a keyed job at parallelism 1 on the embedded RocksDB backend. Each element is added to a
 * per-key ReducingState that sums integers under a 20-second TTL. The state is created together
 * with a TestTypedOutputProvider, whose collect method queues (key, value) pairs. CustomFunction
 * drains that queue at the start of each processElement and emits the pairs to a printing sink.
 * SrcFunc emits ten keys, sleeps for as long as the TTL, then emits a long second burst.
 * initializeState must run before processElement, because both the state and the provider are
 * created there.
 */
package org.apache.flink.streaming.examples.ttlcatching;

import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.flink.api.common.functions.ReduceFunction;
import org.apache.flink.api.common.state.ReducingState;
import org.apache.flink.api.common.state.ReducingStateDescriptor;
import org.apache.flink.api.common.state.StateTtlConfig;
import org.apache.flink.api.common.state.SupportTtlCompaction;
import org.apache.flink.api.common.state.TtlCatcher;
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

public class TtlCatchingReducingStateExample {

    public static void main(String[] args) throws Exception {
        final StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        // Parallelism 1 means one CustomFunction instance, and so one provider queue, serves every
        // key.
        env.setParallelism(1);

        env.setStateBackend(new EmbeddedRocksDBStateBackend());

        // A typed (String, Integer) TypeInformation, used as the transform's output type; it
        // matches the pairs the provider queues.
        TypeInformation<Tuple2<String, Integer>> typeInfo =
                TupleTypeInfo.getBasicTupleTypeInfo(String.class, Integer.class);

        // The intersection cast makes the key-selector lambda serializable for shipping with the
        // job; transform needs the output type explicitly because it wraps the function in a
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
     * Keys key0 to key9, then key11 upward; each key appears exactly once, and both loops stop
     * once cancel clears running.
     */
    public static class SrcFunc implements SourceFunction<Tuple2<String, Integer>> {

        private volatile boolean running = true;

        @Override
        public void run(SourceContext<Tuple2<String, Integer>> ctx) throws Exception {
            for (int i = 0; running && i < 10; i++) {
                ctx.collect(Tuple2.of("key" + i, i));
            }
            // Sleeping 20 seconds, the TTL length, means that when the second burst starts the
            // first ten sums are at least that old.
            Thread.sleep(20000);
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
        /**
         * Per-key sum; because each key occurs once in the source, each sum equals its single
         * value, so key7 holds 7.
         */
        private ReducingState<Integer> redState;
        private TestTypedOutputProvider provider;

        @Override
        public void processElement(
                Tuple2<String, Integer> value,
                KeyedProcessFunction<String, Tuple2<String, Integer>, Tuple2<String, Integer>>.Context ctx,
                Collector<Tuple2<String, Integer>> out)
                throws Exception {

            // Pairs queued since the previous element are emitted first, through this element's
            // collector; poll returning null ends the loop without blocking.
            if (provider.blockingQueue.size() > 0) {
                Tuple2<String, Integer> ttlOvered;
                while ((ttlOvered = provider.blockingQueue.poll()) != null) {
                    out.collect(ttlOvered);
                }
            }

            // add merges value.f1 into the stored sum through CustomReduceFunction.
            this.redState.add(value.f1);
        }

        @Override
        public void snapshotState(FunctionSnapshotContext context) {
        }

        @Override
        public void initializeState(FunctionInitializationContext initContext) {
            // Sums expire 20 seconds after being written, with the builder's default update and
            // visibility settings.
            StateTtlConfig ttlConfig = StateTtlConfig.newBuilder(Time.seconds(20)).build();

            // The reduce function is part of the descriptor, so the summing happens inside the
            // state on each add.
            ReducingStateDescriptor<Integer> stateDesc =
                    new ReducingStateDescriptor<>("state", new CustomReduceFunction(), Integer.class);
            stateDesc.enableTimeToLive(ttlConfig);

            // The provider is created before the state so it can be passed to getReducingState;
            // processElement drains its queue.
            provider = new TestTypedOutputProvider();
            redState =
                    initContext
                            .getKeyedStateStore()
                            .getReducingState(stateDesc, provider);
        }
    }

    public static class CustomOperator
            extends KeyedProcessOperator<String, Tuple2<String, Integer>, Tuple2<String, Integer>> {

        public CustomOperator(
                KeyedProcessFunction<String, Tuple2<String, Integer>, Tuple2<String, Integer>> function) {
            super(function);
        }
    }

    public static class TestTypedOutputProvider implements TtlCatcher<String, Integer>, SupportTtlCompaction {

        /**
         * The queue is unbounded, so add never fails for lack of room; it is public so
         * CustomFunction can poll it directly.
         */
        public final BlockingQueue<Tuple2<String, Integer>> blockingQueue = new LinkedBlockingQueue<>();

        @Override
        public void collect(String key, Integer value, long lastAccessTimestamp) {
            // lastAccessTimestamp is discarded; only the key and value are queued.
            blockingQueue.add(Tuple2.of(key, value));
        }

        @Override
        public void startCompaction() {
            // The compaction hooks only print to stdout and keep no state.
            System.out.println("  ===> Start compaction.");
        }

        @Override
        public void finishCompaction() {
            System.out.println("  ===> Finish compaction.");
        }
    }

    /**
     * Sums two Integers, reading null as 0: reduce(null, 7) gives 7 and reduce(3, 4) gives 7; int
     * addition wraps on overflow.
     */
    private static class CustomReduceFunction implements ReduceFunction<Integer> {
        @Override
        public Integer reduce(Integer value1, Integer value2) {
            value1 = value1 == null ? 0 : value1;
            value2 = value2 == null ? 0 : value2;
            return value1 + value2;
        }
    }
}

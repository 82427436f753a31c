/*
 * Runs a keyed job at parallelism 1 on the embedded RocksDB backend. Each element writes three
 * entries into a per-key MapState whose entries carry a 20-second TTL. The state is obtained
 * together with a TestTypedOutputProvider, whose collect method queues each (key, value) pair it
 * is handed. CustomFunction drains that queue at the start of every processElement and emits the
 * pairs to a printing sink. SrcFunc emits ten keys, pauses for as long as the TTL, then emits a
 * long second burst. initializeState must run before processElement, because it creates both the
 * state and the provider whose queue is drained.
 */
package org.apache.flink.streaming.examples.ttlcatching;

import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.flink.api.common.state.MapState;
import org.apache.flink.api.common.state.MapStateDescriptor;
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

public class TtlCatchingMapStateExample {

    public static void main(String[] args) throws Exception {
        final StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        // Parallelism 1 keeps a single CustomFunction instance, and so a single provider queue,
        // for all keys.
        env.setParallelism(1);

        env.setStateBackend(new EmbeddedRocksDBStateBackend());

        // The raw TupleTypeInfo constructor is converted unchecked to the typed form; src
        // describes the (String, Integer) input records and is reused as the nested part of the
        // output type.
        TypeInformation<Tuple2<String, Integer>> src =
                new TupleTypeInfo(TypeInformation.of(String.class), TypeInformation.of(Integer.class));

        // Describes (String, (String, Integer)) records, which is the shape CustomFunction emits
        // and the provider's queue holds.
        TypeInformation<Tuple2<String, Tuple2<String, Integer>>> output =
                new TupleTypeInfo(TypeInformation.of(String.class), src);

        // The intersection cast makes the key-selector lambda serializable so it can be shipped
        // with the job; transform takes the output type explicitly because it wraps the function
        // in a hand-built operator.
        env.addSource(new SrcFunc())
                .keyBy((KeySelector<Tuple2<String, Integer>, String> & Serializable) in -> in.f0)
                .transform("customOperator", output, new CustomOperator(new CustomFunction()))
                .addSink(new SinkFunction<Tuple2<String, Tuple2<String, Integer>>>() {
                    @Override
                    public void invoke(Tuple2<String, Tuple2<String, Integer>> value, Context context) {
                        // value.f1 is itself a Tuple2, so it prints through Tuple2.toString as a
                        // parenthesised pair.
                        System.out.println(" This key/value was ttl-overed = " + value.f0 + "/" + value.f1);
                    }
                });

        env.execute();
    }

    /**
     * Every generated key is distinct, and key10 is never produced, so each element opens fresh
     * per-key state.
     */
    public static class SrcFunc implements SourceFunction<Tuple2<String, Integer>> {

        private volatile boolean running = true;

        @Override
        public void run(SourceContext<Tuple2<String, Integer>> ctx) throws Exception {
            for (int i = 0; i < 10; i++) {
                ctx.collect(Tuple2.of("key" + i, i));
            }
            // The 20-second pause equals the state TTL, so when the second burst arrives the first
            // ten keys' entries are at least that old.
            Thread.sleep(20000);
            // Only this loop checks running, so a cancel is seen during the second burst.
            for (int i = 11; running && i < 1500000; i++) {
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
            extends KeyedProcessFunction<String, Tuple2<String, Integer>, Tuple2<String, Tuple2<String, Integer>>>
            implements CheckpointedFunction {
        private MapState<String, Integer> mapState;
        private TestTypedOutputProvider provider;

        public CustomFunction() {
        }

        @Override
        public void snapshotState(FunctionSnapshotContext context) {
        }

        @Override
        public void initializeState(FunctionInitializationContext initContext) {
            // Entries expire 20 seconds after being written, with the builder's default update and
            // visibility settings.
            StateTtlConfig ttlConfig = StateTtlConfig.newBuilder(Time.seconds(20)).build();

            MapStateDescriptor<String, Integer> stateDesc = new MapStateDescriptor<>("state_example", TypeInformation.of(String.class), TypeInformation.of(Integer.class));
            stateDesc.enableTimeToLive(ttlConfig);
            // The provider is created first so it can be handed to getMapState; processElement
            // later reads its queue.
            provider = new TestTypedOutputProvider();
            mapState = initContext.getKeyedStateStore().getMapState(stateDesc, provider);
        }

        @Override
        public void processElement(Tuple2<String, Integer> value, Context ctx, Collector<Tuple2<String, Tuple2<String, Integer>>> out) throws Exception {
            // Pairs queued since the previous element are emitted before the new writes, through
            // this element's collector; an empty queue skips the loop.
            if (provider.blockingQueue.size() > 0) {
                Tuple2<String, Tuple2<String, Integer>> ttlOvered;
                // poll returns null once the queue is empty, so the loop ends without blocking.
                while ((ttlOvered = provider.blockingQueue.poll()) != null) {
                    out.collect(ttlOvered);
                }
            }

            // Each element writes three neighbouring entries under its key: for ("key5", 5) the
            // map gets "4"->4, "5"->5 and "6"->6, with "" + turning the int into the String map
            // key.
            this.mapState.put("" + (value.f1 - 1), value.f1 - 1);
            this.mapState.put("" + value.f1, value.f1);
            this.mapState.put("" + (value.f1 + 1), value.f1 + 1);
        }
    }

    public static class CustomOperator extends KeyedProcessOperator<String, Tuple2<String, Integer>, Tuple2<String, Tuple2<String, Integer>>> {

        public CustomOperator(KeyedProcessFunction<String, Tuple2<String, Integer>, Tuple2<String, Tuple2<String, Integer>>> function) {
            super(function);
        }

    }

    public static class TestTypedOutputProvider implements TtlCatcher<String, Tuple2<String, Integer>>,
            SupportTtlCompaction {

        /**
         * The queue is unbounded, so add never fails for lack of room; it is public so
         * CustomFunction can drain it directly.
         */
        public final BlockingQueue<Tuple2<String, Tuple2<String, Integer>>> blockingQueue =
                new LinkedBlockingQueue<>();

        @Override
        public void collect(String key, Tuple2<String, Integer> value, long lastAccessTimestamp) {
            // lastAccessTimestamp is dropped; only the key and value are queued.
            blockingQueue.add(Tuple2.of(key, value));
        }

        @Override
        public void startCompaction() {
            // Both compaction hooks only log to stdout and touch no state.
            System.out.println("  ===> Start compaction.");
        }

        @Override
        public void finishCompaction() {
            System.out.println("  ===> Finish compaction.");
        }
    }
}

/*
 * Runs a keyed job on the embedded RocksDB backend in which each key's aggregating state has a
 * 20-second TTL and is registered together with a catcher object. Whatever the backend hands to
 * the catcher's collect goes into a queue, and processElement drains that queue into the output
 * before handling each new record. The sink prints each drained pair as a ttl-overed key/value.
 * The source first sends ten keys, then waits 20 seconds so those entries are old enough to
 * expire, then sends millions of new keys. Queued entries therefore reach the sink only when a
 * later record arrives. The catcher also prints a line at the start and end of each compaction.
 */
package org.apache.flink.streaming.examples.ttlcatching;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.flink.api.common.functions.AggregateFunction;
import org.apache.flink.api.common.state.AggregatingState;
import org.apache.flink.api.common.state.AggregatingStateDescriptor;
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

public class TtlCatchingAggStateExample {

    public static void main(String[] args) throws Exception {
        final StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        // Parallelism 1 means a single CustomFunction instance, so one catcher and one queue serve
        // every key.
        env.setParallelism(1);

        env.setStateBackend(new EmbeddedRocksDBStateBackend());

        // transform needs the output type given explicitly: a key string paired with the Long
        // accumulator.
        final TypeInformation<Tuple2<String, Long>> typeInfo =
                TupleTypeInfo.getBasicTupleTypeInfo(String.class, Long.class);

        // Each source record carries a distinct key, so every key's state is written once and
        // never updated again.
        env.addSource(new SrcFunc())
                .keyBy((KeySelector<Tuple2<String, Integer>, String>) value -> value.f0)
                .transform("customOperator", typeInfo, new CustomOperator(new CustomFunction()))
                .addSink(
                        new SinkFunction<Tuple2<String, Long>>() {
                            @Override
                            public void invoke(Tuple2<String, Long> value, Context context) {
                                System.out.println(
                                        " This key/value was ttl-overed = "
                                                + value.f0
                                                + "/"
                                                + value.f1);
                            }
                        });

        env.execute();
    }

    private static class SrcFunc implements SourceFunction<Tuple2<String, Integer>> {

        private volatile boolean running = true;

        @Override
        public void run(SourceContext<Tuple2<String, Integer>> ctx) throws Exception {
            // First batch: key0 to key9 with values 0 to 9.
            for (int i = 0; i < 10; i++) {
                ctx.collect(Tuple2.of("key" + i, i));
            }

            // The 20-second pause equals the TTL, so the first ten entries can expire before the
            // second batch starts.
            Thread.sleep(20000);

            // Numbering restarts at 11, so key10 is never sent. The loop ends at 2999999 or on
            // cancel, and run then returns.
            for (int i = 11; running && i < 3000000; i++) {
                ctx.collect(Tuple2.of("key" + i, i));
            }
        }

        @Override
        public void cancel() {
            running = false;
        }
    }

    public static class CustomFunction
            extends KeyedProcessFunction<
                    String, Tuple2<String, Integer>, Tuple2<String, Long>>
            implements CheckpointedFunction {

        /**
         * Takes Integer inputs, keeps a Long accumulator and reads out a String, all through
         * CustomAggFunction.
         */
        private AggregatingState<Integer, String> aggState;
        /**
         * Created in initializeState and passed to the state store, then read here as each record
         * arrives.
         */
        private TestTypedOutputProvider provider;

        @Override
        public void processElement(
                Tuple2<String, Integer> value, Context ctx, Collector<Tuple2<String, Long>> out)
                throws Exception {
            // The size check skips the loop when nothing is queued. Inside the loop, poll
            // returning null ends the drain. Queued pairs are emitted before the current record is
            // added to state.
            if (provider.blockingQueue.size() > 0) {
                while (true) {
                    Tuple2<String, Long> ttlOvered = provider.blockingQueue.poll();

                    if (ttlOvered == null) {
                        break;
                    }

                    out.collect(ttlOvered);
                }
            }

            // The add goes through CustomAggFunction, so key3 with value 3 stores an accumulator
            // of 0 + 3 = 3L.
            aggState.add(value.f1);
        }

        @Override
        public void snapshotState(FunctionSnapshotContext context) {}

        @Override
        public void initializeState(FunctionInitializationContext initContext) {
            // The builder's defaults apply on top of the 20-second lifetime.
            StateTtlConfig ttlConfig = StateTtlConfig.newBuilder(Time.seconds(20)).build();

            AggregatingStateDescriptor<Integer, Long, String> stateDesc =
                    new AggregatingStateDescriptor<>(
                            "state", new CustomAggFunction(), TypeInformation.of(Long.class));
            // TTL must be enabled on the descriptor before it is used to obtain the state.
            stateDesc.enableTimeToLive(ttlConfig);

            this.provider = new TestTypedOutputProvider();

            this.aggState = initContext.getKeyedStateStore().getAggregatingState(stateDesc, provider);
        }
    }

    /**
     * Adds nothing to KeyedProcessOperator; it only passes the function up.
     */
    private static class CustomOperator
            extends KeyedProcessOperator<String, Tuple2<String, Integer>, Tuple2<String, Long>> {

        public CustomOperator(
                KeyedProcessFunction<String, Tuple2<String, Integer>, Tuple2<String, Long>>
                        function) {
            super(function);
        }
    }

    private static class TestTypedOutputProvider
            implements TtlCatcher<String, Long>, SupportTtlCompaction {
        /**
         * The queue is public so CustomFunction can poll it directly. LinkedBlockingQueue is
         * unbounded and thread-safe, so add never blocks.
         */
        public final BlockingQueue<Tuple2<String, Long>> blockingQueue = new LinkedBlockingQueue<>();

        public TestTypedOutputProvider() {}

        @Override
        public void collect(String key, Long value, long lastAccessTimestamp) {
            blockingQueue.add(Tuple2.of(key, value));
        }

        @Override
        public void startCompaction() {
            System.out.println("  ===> Start compaction.");
        }

        @Override
        public void finishCompaction() {
            System.out.println("  ===> Finish compaction.");
        }
    }

    private static class CustomAggFunction implements AggregateFunction<Integer, Long, String> {

        @Override
        public Long createAccumulator() {
            // Every key's accumulator starts at 0L.
            return 0L;
        }

        @Override
        public Long add(Integer value, Long accumulator) {
            // The Integer input is unboxed and widened, then added to the Long.
            return accumulator + value;
        }

        @Override
        public String getResult(Long accumulator) {
            // An accumulator of 3L reads out as "LongValue=3".
            return "LongValue=" + accumulator;
        }

        @Override
        public Long merge(Long a, Long b) {
            // Two partial accumulators merge by plain addition.
            return a + b;
        }
    }
}

/*
 * Runs a local job with the web UI that counts records per key in two state handles: one from the
 * regular RocksDB backend and one from a cold backend that is also set to RocksDB. Checkpoints go
 * to a local filesystem directory every second. The source emits (key, value) pairs with keys 0 to
 * 3 every 50 ms and throws once, after 50 records, which forces a failure while state is being
 * checkpointed. A static flag shared by all source instances in the JVM keeps that failure from
 * repeating once the source is recreated. The keyed process function prints both counters and
 * forwards each value to a print sink.
 */
package org.apache.flink.streaming.examples;

import java.util.Random;

import org.apache.flink.api.common.state.ValueState;
import org.apache.flink.api.common.state.ValueStateDescriptor;
import org.apache.flink.api.java.functions.KeySelector;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.CheckpointingOptions;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.RedeploymentOptions;
import org.apache.flink.configuration.StateBackendOptions;
import org.apache.flink.contrib.streaming.state.PredefinedOptions;
import org.apache.flink.contrib.streaming.state.RocksDBOptions;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.KeyedProcessFunction;
import org.apache.flink.streaming.api.functions.source.RichSourceFunction;
import org.apache.flink.util.Collector;

public class SimpleColdDataRocksDBExample {

    public static void main(String[] args) throws Exception {

        Configuration conf = new Configuration();
        conf.setString(StateBackendOptions.STATE_BACKEND, "rocksdb");
        conf.setString(StateBackendOptions.COLD_STATE_BACKEND, "rocksdb");
        // The RocksDB local-directory key and, further down, the predefined-options key are first
        // passed through hotToColdKey, giving the /tmp path and the spinning-disk high-memory
        // preset.
        conf.setString(
                RocksDBOptions.hotToColdKey(RocksDBOptions.LOCAL_DIRECTORIES.key()),
                "/tmp/cold_rocksdb/SimpleColdDataRocksDBExample");

        conf.setString(CheckpointingOptions.CHECKPOINT_STORAGE, "filesystem");
        conf.setString(
                CheckpointingOptions.CHECKPOINTS_DIRECTORY, "file:///tmp/flink-checkpoints");

        conf.setString(
                RocksDBOptions.hotToColdKey(RocksDBOptions.PREDEFINED_OPTIONS.key()),
                PredefinedOptions.SPINNING_DISK_OPTIMIZED_HIGH_MEM.name());

        final StreamExecutionEnvironment env =
                StreamExecutionEnvironment.createLocalEnvironmentWithWebUI(conf);

        env.setRedeploymentManagementStrategy(RedeploymentOptions.ManagementStrategy.FULL);
        env.setParallelism(1);
        env.setMaxParallelism(8);
        env.disableOperatorChaining();
        // With a 1000 ms interval and a 50 ms pause per record, each checkpoint covers about 20
        // records. The failure comes after 50 records, about 2500 ms in, so a couple of
        // checkpoints can complete before it.
        env.enableCheckpointing(1000);

        // Keying by f0 gives each of the keys 0 to 3 its own cnt and coldCnt values.
        env.addSource(new FailingOnceInfiniteSource(50, 50))
                .keyBy((KeySelector<Tuple2<Integer, Integer>, Integer>) value -> value.f0)
                .process(new ProcessorWithStateFunc())
                .print();

        env.execute("Rescaling");
    }

    /**
     * The flag is static, not an instance field, so it survives the source object being recreated
     * after the failure. A fresh instance then sees true and never throws again.
     */
    private static boolean alreadyFailed = false;

    public static class FailingOnceInfiniteSource
            extends RichSourceFunction<Tuple2<Integer, Integer>> {

        private final long pause;
        private static final int[] keys = new int[] {0, 1, 2, 3};
        private static final Random rand = new Random();

        private volatile boolean isRunning = true;
        /**
         * The counter is not checkpointed; a recreated source starts it again at 0.
         */
        private int counter = 0;
        private final int failAfterCnt;

        public FailingOnceInfiniteSource(long pause, int failAfterCnt) {
            this.pause = pause;
            this.failAfterCnt = failAfterCnt;
        }

        @Override
        public void run(SourceContext<Tuple2<Integer, Integer>> ctx) throws Exception {

            while (isRunning) {
                // The check runs before the sleep and the emit. Iterations 1 to 50 emit, and
                // iteration 51 throws with counter 51 before emitting, so exactly 50 records go
                // out first.
                checkAndFail();

                Thread.sleep(pause);
                final int key = keys[rand.nextInt(keys.length)];
                ctx.collect(new Tuple2<>(key, rand.nextInt(100)));
            }
        }

        private void checkAndFail() {
            // Once the flag is set, the counter stops advancing and no exception is thrown.
            if (!alreadyFailed) {
                this.counter++;
                if (counter > failAfterCnt) {
                    alreadyFailed = true;
                    throw new RuntimeException("artificial exception");
                }
            }
        }

        @Override
        public void cancel() {
            isRunning = false;
        }
    }

    public static class ProcessorWithStateFunc
            extends KeyedProcessFunction<Integer, Tuple2<Integer, Integer>, Integer> {
        /**
         * cnt comes from getState and coldCnt from getColdState. Both are scoped to the key of the
         * record being processed.
         */
        ValueState<Integer> cnt;
        ValueState<Integer> coldCnt;

        public void open(Configuration parameters) throws Exception {
            final ValueStateDescriptor<Integer> cntDesc =
                    new ValueStateDescriptor<>("cnt", Integer.class);
            cnt = getRuntimeContext().getState(cntDesc);

            final ValueStateDescriptor<Integer> coldCntDesc =
                    new ValueStateDescriptor<>("cold_cnt", Integer.class);

            coldCnt = getRuntimeContext().getColdState(coldCntDesc);

            System.out.println("Open ProcessorWithStateFunc");
        }

        @Override
        public void processElement(
                Tuple2<Integer, Integer> value, Context ctx, Collector<Integer> out)
                throws Exception {

            // value() is null on a key's first record, so counting starts from 0.
            final int currCnt = cnt.value() == null ? 0 : cnt.value();

            cnt.update(currCnt + 1);

            final int currColdCnt = coldCnt.value() == null ? 0 : coldCnt.value();

            coldCnt.update(currColdCnt + 1);

            // The values printed are the ones from before the increment, so a key's first record
            // prints cnt = 0, coldCnt = 0. After a restore, the printed counts continue from the
            // restored state.
            System.out.printf(
                    "key = %s, cnt = %s, coldCnt = %s \n", value.f0, currCnt, currColdCnt);

            // Only the random payload f1 goes on to the print sink; the key and the counts are
            // dropped.
            out.collect(value.f1);
        }
    }
}

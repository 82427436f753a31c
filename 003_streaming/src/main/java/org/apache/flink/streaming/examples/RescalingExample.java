/*
 * Runs a three-stage job at parallelism 1: a source emits a random integer every 3 ms, a map
 * passes each one on after sleeping 6 ms, and a sink discards it. The map is twice as slow as the
 * source, so the map cannot keep up with the source's rate.
 */
package org.apache.flink.streaming.examples;

import org.apache.flink.api.common.functions.RichMapFunction;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.RedeploymentOptions;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.sink.DiscardingSink;
import org.apache.flink.streaming.api.functions.source.SourceFunction;

public class RescalingExample {

    public static void main(String[] args) throws Exception {

        final StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();

        env.configure(new Configuration().set(
                RedeploymentOptions.MANAGEMENT_STRATEGY, RedeploymentOptions.ManagementStrategy.FULL));

        env.setParallelism(1);
        // A max parallelism of 8 caps how far operators in this job can later be scaled out.
        env.setMaxParallelism(8);

        // With chaining off, the source, the map and the sink each run as a separate task instead
        // of one fused task.
        env.disableOperatorChaining();

        // Max parallelism 1 on the source overrides the job-wide 8 for the source alone, so it
        // never runs more than one subtask.
        env.addSource(new InfiniteSource(3))
                .setMaxParallelism(1)
                .map(new SlowMap(6))
                .addSink(new DiscardingSink<>());

        env.execute("Rescaling");
    }

    public static class InfiniteSource implements SourceFunction<Integer> {
        private final long execTime;
        /**
         * The flag is volatile because cancel() is called from a different thread than the one
         * looping in run().
         */
        private volatile boolean isRunning = true;

        public InfiniteSource(long execTime) {
            this.execTime = execTime;
        }

        @Override
        public void run(SourceContext<Integer> ctx) throws Exception {
            while (isRunning) {
                Thread.sleep(execTime);
                // Math.random() is in [0, 1), so scaling by 100 and truncating gives 0 to 99.
                ctx.collect((int) (Math.random() * 100));
            }
        }

        @Override
        public void cancel() {
            isRunning = false;
        }
    }

    public static class SlowMap extends RichMapFunction<Integer, Integer> {

        public final long delay;

        public SlowMap(long delay) {
            this.delay = delay;
        }

        @Override
        public Integer map(Integer value) throws Exception {
            // At 6 ms per record a subtask handles about 166 records per second, against about 333
            // from the source.
            Thread.sleep(delay);
            return value;
        }
    }
}

/*
 * Runs a job in which a source emits the value 1 every 50 ms and a non-keyed process function adds
 * each value to a running total, emitting and logging the new total. The total is written to
 * operator list state on each snapshot and read back in initializeState, so a restored job
 * continues the sum. Checkpointing, and therefore snapshotState, only happens when a
 * checkpointInterval argument is passed.
 */
package org.apache.flink.streaming.examples.sumstate;

import java.util.Iterator;

import org.apache.flink.api.common.state.ListState;
import org.apache.flink.api.common.state.ListStateDescriptor;
import org.apache.flink.api.common.typeinfo.TypeHint;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.runtime.state.FunctionInitializationContext;
import org.apache.flink.runtime.state.FunctionSnapshotContext;
import org.apache.flink.streaming.api.checkpoint.CheckpointedFunction;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.ProcessFunction;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleSumExample {
	private static final Logger LOG = LoggerFactory.getLogger(SimpleSumExample.class);

	public static void main(String[] args) throws Exception {

		final ParameterTool params = ParameterTool.fromArgs(args);
		// set up the execution environment
		final StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();

		// make parameters available in the web interface
		env.getConfig().setGlobalJobParameters(params);

		// enable checkpointing with the supplied interval
		if (params.has("checkpointInterval")) {
			// The interval is passed to enableCheckpointing as a long in milliseconds.
			env.enableCheckpointing(params.getLong("checkpointInterval"));
		}

		// get input data
		DataStream<Integer> inputStream = env.addSource(new SimpleSource());
		// Without keyBy, SumFunc runs as a non-keyed operator, so its sum is held in operator
		// state rather than keyed state.
		inputStream.process(new SumFunc()).print();

		// execute program
		env.execute("Streaming Simple Sum Example");
	}

	/**
	 * A plain SourceFunction, so it runs as a single instance. It sends a constant 1, which makes
	 * the printed sum equal the number of records received.
	 */
	private static class SimpleSource implements SourceFunction<Integer> {
		private static final long serialVersionUID = 1L;

		private volatile boolean isRunning = true;

		@Override
		public void run(SourceContext<Integer> ctx) throws Exception {
			while (isRunning) {
				ctx.collect(1);
				Thread.sleep(50);
			}
		}

		@Override
		public void cancel() {
			isRunning = false;
		}
	}

	public static class SumFunc extends ProcessFunction<Integer, Integer> implements CheckpointedFunction {
		private static final long serialVersionUID = 1L;

		private ListState<Integer> listState;
		/**
		 * The plain int sum wraps to negative past Integer.MAX_VALUE records; at 20 records per
		 * second that takes a very long time.
		 */
		private int sum = 0;

		@Override
		public void snapshotState(FunctionSnapshotContext context) throws Exception {
			// The list is cleared first, so it always holds exactly the current sum.
			listState.clear();
			listState.add(sum);
		}

		@Override
		public void initializeState(FunctionInitializationContext context) throws Exception {
			ListStateDescriptor<Integer> descriptor =
				new ListStateDescriptor<>("state-list", TypeInformation.of(new TypeHint<Integer>() {}));

			listState = context.getOperatorStateStore().getListState(descriptor);

			// Only the first entry is read and any others are ignored. On a fresh start the
			// iterator is empty and sum stays 0.
			Iterator<Integer> stateIterator = listState.get().iterator();
			if (stateIterator.hasNext()) {
				sum = stateIterator.next();
			}
		}

		@Override
		public void processElement(Integer value, Context ctx, Collector<Integer> out) {
			// For example, a sum restored as 40 becomes 41 on the next record, and 41 is both
			// emitted and logged.
			sum = sum + value;
			out.collect(sum);
			LOG.info("current sum = " + sum);
		}
	}
}

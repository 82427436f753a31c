/*
 * Emits an increasing integer counter about every 10 ms. On each snapshot it writes the next value
 * to emit into operator list state, and on initialization it reads that value back, so a restored
 * source continues from the snapshot instead of from 0.
 */
package org.apache.flink.streaming.examples.async.util;

import org.apache.flink.api.common.state.ListState;
import org.apache.flink.api.common.state.ListStateDescriptor;
import org.apache.flink.api.common.typeutils.base.IntSerializer;
import org.apache.flink.runtime.state.FunctionInitializationContext;
import org.apache.flink.runtime.state.FunctionSnapshotContext;
import org.apache.flink.streaming.api.checkpoint.CheckpointedFunction;
import org.apache.flink.streaming.api.functions.source.SourceFunction;

public class SimpleSource implements SourceFunction<Integer>, CheckpointedFunction {
	private static final long serialVersionUID = 1L;

	private volatile boolean isRunning = true;
	/**
	 * Holds the next value to emit. It is both the emitted value and the checkpointed position.
	 */
	private int start = 0;

	private ListState<Integer> state;

	@Override
	public void initializeState(FunctionInitializationContext context) throws Exception {
		state = context.getOperatorStateStore().getListState(new ListStateDescriptor<>(
			"state",
			IntSerializer.INSTANCE));
		// A fresh start gives an empty list and start stays 0. If several entries arrive, the loop
		// leaves start at the last one.
		for (Integer i : state.get()) {
			start = i;
		}
	}

	@Override
	public void snapshotState(FunctionSnapshotContext context) throws Exception {
		// Clearing before adding leaves exactly one entry per snapshot.
		state.clear();
		state.add(start);
	}

	@Override
	public void run(SourceContext<Integer> ctx) throws Exception {
		while (isRunning) {
			// Emitting and advancing under the checkpoint lock keeps a snapshot from falling
			// between the two steps.
			synchronized (ctx.getCheckpointLock()) {
				ctx.collect(start);
				start++;
				// The counter wraps before reaching Integer.MAX_VALUE: after MAX_VALUE - 1 is
				// emitted, start resets to 0, so MAX_VALUE itself is never emitted.
				if (start == Integer.MAX_VALUE) {
					start = 0;
				}
			}
			// control consume rate
			Thread.sleep(10);
		}
	}

	@Override
	public void cancel() {
		isRunning = false;
	}
}

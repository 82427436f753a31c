/*
 * Runs a SimpleSource in a one-subtask harness, emits five values and snapshots its state. It then
 * restores a fresh source from that snapshot and expects it to continue from 5. emit drives the
 * source's run loop directly through a stub context that cancels the source once n values have
 * arrived.
 */
package org.apache.flink.streaming.examples.async.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.runtime.checkpoint.OperatorSubtaskState;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.streaming.api.operators.StreamSource;
import org.apache.flink.streaming.api.watermark.Watermark;
import org.apache.flink.streaming.util.AbstractStreamOperatorTestHarness;
import org.junit.jupiter.api.Test;

/** SimpleSource snapshots the next value to emit; a source restored from that snapshot resumes there. */
class SimpleSourceTest {

	@Test
	void resumesFromRestoredCounter() throws Exception {
		SimpleSource first = new SimpleSource();
		// Max parallelism 1, parallelism 1, subtask index 0.
		AbstractStreamOperatorTestHarness<Integer> before = new AbstractStreamOperatorTestHarness<>(new StreamSource<>(first), 1, 1, 0);
		before.open();
		assertEquals(List.of(0, 1, 2, 3, 4), emit(first, 5));
		// Taken after five values, so the snapshot holds 5 as the next value.
		OperatorSubtaskState snapshot = before.snapshot(1L, 1L);
		before.close();

		SimpleSource restored = new SimpleSource();
		AbstractStreamOperatorTestHarness<Integer> after = new AbstractStreamOperatorTestHarness<>(new StreamSource<>(restored), 1, 1, 0);
		// State comes from the snapshot and must be initialized before open.
		after.initializeState(snapshot);
		after.open();
		assertEquals(List.of(5, 6, 7), emit(restored, 3));
		after.close();
	}

	/** Runs the source until it has emitted n values. */
	private static List<Integer> emit(SimpleSource source, int n) throws Exception {
		List<Integer> values = new ArrayList<>();
		Object lock = new Object();
		source.run(new SourceFunction.SourceContext<Integer>() {
			@Override
			public void collect(Integer value) {
				values.add(value);
				// run blocks until it is cancelled, so cancelling on the nth value is what lets
				// emit return.
				if (values.size() == n) {
					source.cancel();
				}
			}

			@Override
			public void collectWithTimestamp(Integer value, long timestamp) {
				collect(value);
			}

			@Override
			public void emitWatermark(Watermark mark) {}

			@Override
			public void markAsTemporarilyIdle() {}

			@Override
			public Object getCheckpointLock() {
				// A lock local to this run; nothing else synchronizes on it.
				return lock;
			}

			@Override
			public void close() {}
		});
		return values;
	}
}

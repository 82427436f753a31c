package org.apache.flink.runtime.resourceestimator.predictions.predictors;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.ProcessingTimePredictor;
import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.apache.flink.util.Preconditions;

/**
 * SourceProcessingTimePredictor is used to predict records processing time for a source vertex, which has only one
 * subtask. The time per record is derived from the highest output rate observed so far.
 */
public class SourceProcessingTimePredictor implements ProcessingTimePredictor {
	/**
	 * Highest observed output rate in records per second.
	 */
	private double outputRate;

	private final List<MetricSnapshot> lastSnapshots;

	public SourceProcessingTimePredictor() {
		lastSnapshots = new ArrayList<>();
		// A tiny positive starting rate keeps predictTime from dividing by zero before any
		// snapshot arrives. At 1e-9 records/s it predicts 1e18 ns per record.
		outputRate = 1e-9;
		rescale(1);
	}

	@Override
	public void rescale(final int parallelism) {
		// Only parallelism 1 is accepted, so exactly one empty snapshot is ever added.
		Preconditions.checkState(parallelism == 1, "Source parallelism can be only 1");
		lastSnapshots.clear();
		for (int i = 0; i < parallelism; i++) {
			lastSnapshots.add(MetricSnapshot.emptySnapshot());
		}
	}

	@Override
	public int getParallelism() {
		return 1;
	}

	@Override
	public void addEntries(final List<List<MetricSnapshot>> snapshots) {
		// Exactly one subtask list is expected. The rate never decreases: it is the maximum over
		// every snapshot seen so far.
		Preconditions.checkState(
				snapshots.size() == 1,
				"Each subtask should has its own snapshots: " + snapshots.size() + "/" + 1);

		final List<MetricSnapshot> subtaskSnapshots = snapshots.get(0);
		for (final MetricSnapshot snapshot : subtaskSnapshots) {
			outputRate = Math.max(outputRate, snapshot.getNumRecordsOutPerSec());
			lastSnapshots.set(0, snapshot);
		}
	}

	@Override
	public double predictTime() {
		// Example: a highest rate of 2000 records/s gives 1e9 / 2000 = 500,000 ns per record.
		return 1_000_000_000 / outputRate; // ns per record
	}

	@Override
	public List<Long> getLastTimestamps() {
		List<Long> result = new ArrayList<>();
		for (MetricSnapshot snapshot : lastSnapshots) {
			result.add(snapshot.getTimestamp());
		}
		return result;
	}
}

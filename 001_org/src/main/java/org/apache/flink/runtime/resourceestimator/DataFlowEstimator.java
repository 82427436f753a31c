/*
 * Chooses new per-vertex parallelism for a job from estimates supplied by a prediction
 * coordinator. The constructor registers the job's vertices and starts a periodic model refresh.
 * evaluate reads the estimates and asks calcParallelism for a map. It returns a redeployable copy
 * only when that map differs from the current parallelism. calcParallelism bisects over a fraction
 * of the source throughput, and calculateParallelismForRate turns one fraction into parallelism by
 * pushing estimated flow through the graph.
 */
package org.apache.flink.runtime.resourceestimator;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.runtime.blob.BlobServer;
import org.apache.flink.runtime.jobgraph.JobEdge;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.rescaling.RedeploymentUtils;
import org.apache.flink.runtime.resourceestimator.predictions.PredictionCoordinator;
import org.apache.flink.util.FlinkException;
import org.apache.flink.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for scaling decisions.
 */
public class DataFlowEstimator {
	private static final Logger LOG = LoggerFactory.getLogger(DataFlowEstimator.class);

	@Nonnull
	private final PredictionCoordinator coordinator;

	/**
	 * Single thread for the model refresh; only the refresh task itself shuts it down, once the
	 * estimator is unreachable.
	 */
	private final ScheduledExecutorService modelUpdater = Executors.newScheduledThreadPool(1);

	/**
	 * Milliseconds used both as the initial delay and as the gap between refreshes.
	 */
	private final long timeout = 15000;

	private JobGraph oldGraph;

	public DataFlowEstimator(PredictionCoordinator coordinator,
							 @Nonnull JobGraph initialJob) {
		this.coordinator = coordinator;
		// Registration happens without the coordinator lock, before any refresh is scheduled.
		coordinator.addPredictableList(initialJob.getVerticesSortedTopologicallyFromSources());
		this.oldGraph = initialJob;

		// The update runs on a background thread and locks coordinator, so it never interleaves
		// with evaluate or updateParallelism. It reads oldGraph, which updateParallelism replaces
		// under the same lock.
		// The task holds the estimator only weakly and shuts the updater down once the estimator
		// has been discarded.
		final WeakReference<DataFlowEstimator> self = new WeakReference<>(this);
		final ScheduledExecutorService updater = modelUpdater;
		modelUpdater.scheduleWithFixedDelay(() -> {
			DataFlowEstimator estimator = self.get();
			if (estimator == null) {
				updater.shutdown();
				return;
			}
			synchronized (coordinator) {
				coordinator.updateModels(estimator.oldGraph);
			}
		}, timeout, timeout, TimeUnit.MILLISECONDS);
	}

	/**
	 * minSlots and maxSlots go straight to calcParallelism. A result equal to the current
	 * parallelism yields empty, so no redeployment is triggered.
	 */
	public Optional<JobGraph> evaluate(JobGraph old, BlobServer server, int minSlots, int maxSlots) throws FlinkException {
		LOG.info("Evaluating for an old graph at: " + System.currentTimeMillis());
		Map<JobVertexID, Integer> oldVerticesParallelism = old.getVerticesSortedTopologicallyFromSources().stream()
			.collect(Collectors.toMap(JobVertex::getID, JobVertex::getParallelism));

		HashMap<JobVertexID, JobVertexEstimations> info;
		synchronized (coordinator) {
			info = coordinator.getJobVerticesInformation(60 * 60 * 24);
		}
		// Needs an estimate for every vertex of old, because info.get is dereferenced for each
		// one.
		String metrics = old.getVerticesSortedTopologicallyFromSources()
			.stream().map(JobVertex::getID).map(x -> x.toHexString() + ": [" +
				info.get(x).getEstimatedOutputRatio() + " " +
				info.get(x).getEstimatedRecordsThroughput() + "]").collect(Collectors.joining(", "));
		LOG.info("Estimated metrics: " + metrics);

		Map<JobVertexID, Integer> newVerticesParallelism = calcParallelism(old, info, minSlots, maxSlots);

		StringBuilder parallelismInfo = new StringBuilder();
		for (JobVertex jv : old.getVerticesSortedTopologicallyFromSources()) {
			int current = newVerticesParallelism.get(jv.getID());
			parallelismInfo.append(jv.getID())
				.append(": ").append(current)
				.append("/").append(jv.getMaxParallelism())
				.append("\n");
		}
		LOG.info("Calculated parallelism: " + parallelismInfo);

		// Map equality compares every vertex ID and value, so a single changed vertex is enough to
		// rescale.
		if(oldVerticesParallelism.equals(newVerticesParallelism)) {
			return Optional.empty();
		}

		LOG.debug("Rescaled Graph: " + newVerticesParallelism.toString());
		return RedeploymentUtils.modifyParallelismForJobGraphIgnoringOperators(old, newVerticesParallelism, server);
	}

	/**
	 * Three cases. If the graph's minimal slot requirement exceeds maxSlots, every vertex gets
	 * parallelism 1. If the full source rate (fraction 1) fits, that result is kept when it uses
	 * at least minSlots; otherwise the fraction is raised above 1. If fraction 1 does not fit, the
	 * largest fraction in [0, 1] that fits is used.
	 */
	@VisibleForTesting
	public HashMap<JobVertexID, Integer> calcParallelism(JobGraph oldGraph, HashMap<JobVertexID, JobVertexEstimations> info, int minSlots, int maxSlots) {
		//if source rate is too large for given slots, we want to use as much as possible resources
		if(maxSlots == -1) {
			// Only -1 means unbounded; any other negative maxSlots fails the precondition below.
			maxSlots = 1_000_000_000; //no upper slot limit given
		}
		if(minSlots < 0) minSlots = 0;

		Preconditions.checkState(minSlots <= maxSlots, "Number of required slots should not exceed number of available slots");

		if(RedeploymentUtils.calculateMinimalSlotRequirements(oldGraph) > maxSlots) {
			LOG.info("Cannot fit the {} limitation", maxSlots);
			HashMap<JobVertexID, Integer> parallelism = new HashMap<>();
			for(JobVertex jv : oldGraph.getVerticesSortedTopologicallyFromSources()) {
				parallelism.put(jv.getID(), 1);
			}
			return parallelism;
		} else {
			//check if we have enough slot to process all inputs
			HashMap<JobVertexID, Integer> parallelism = calculateParallelismForRate(oldGraph, info, maxSlots, 1.);
			if(parallelism != null) {
				LOG.info("Can process whole data stream using at most {} slots", maxSlots);
				//we have slots left to use
				if(RedeploymentUtils.calculateSlotRequirements(oldGraph, parallelism) >= minSlots) {
					LOG.info("Rescaled job parallelism fits minimal {} slots requirement.", minSlots);
					return parallelism;
				} else {
					//we have to increase the input stream to fill desired amount of slots
					double l = 1.;
					// A null result (too many slots or a max parallelism exceeded) lowers r; a
					// fitting result under minSlots raises l. The first fraction that fits and
					// reaches minSlots is returned.
					double r = 1000000000;

					for(int it = 0; it < 60; it++) {
						double part = (l + r) / 2.;
						parallelism = calculateParallelismForRate(oldGraph, info, maxSlots, part);

						if(parallelism == null) {
							r = part;
						} else {
							if (RedeploymentUtils.calculateSlotRequirements(oldGraph, parallelism) >= minSlots) {
								LOG.info("Rescaled job using {} processing {} ratio of stream", RedeploymentUtils.calculateSlotRequirements(oldGraph, parallelism), part);
								return parallelism;
							} else {
								l = part;
							}
						}
					}
					LOG.info("This message should not appear");
					return calculateParallelismForRate(oldGraph, info, maxSlots, (r + l) / 2.);
				}
			} else {
				//we don't have enough slot to process the stream, lets find the maximum that we can provide
				double l = 0.;
				// l only moves to fractions that produced a result, r only to fractions that did
				// not.
				double r = 1.;

				// 30 halvings leave a width of 2^-30, about 9.3e-10, and the fitting side l is
				// what gets used.
				for(int it = 0; it < 30; it++) {
					double part = (l+r) / 2;
					parallelism = calculateParallelismForRate(oldGraph, info, maxSlots, part);

					if(parallelism == null) {
						r = part;
					} else {
						l = part;
					}
				}
				LOG.info("Estimated data rate: " + l);
				return calculateParallelismForRate(oldGraph, info, maxSlots, l);
			}
		}
	}

	/**
	 * Returns null if any vertex would exceed its max parallelism (-1 means no limit) or the total
	 * slots exceed limitations. Example: a source with throughput 1000 at rate 0.5 sends 500. A
	 * consumer with throughput 200 gets ceil(500/200)=3 and, at output ratio 0.4, sends 200.
	 */
	private HashMap<JobVertexID, Integer> calculateParallelismForRate(JobGraph oldGraph, HashMap<JobVertexID, JobVertexEstimations> info, int limitations, double rate) {
		HashMap<JobVertexID, Double> outputFlows = new HashMap<>();
		HashMap<JobVertexID, Integer> parallelism = new HashMap<>();

		// Topological order puts every producer's flow in outputFlows before a consumer sums it.
		for(JobVertex jv : oldGraph.getVerticesSortedTopologicallyFromSources()) {
			JobVertexEstimations jvInfo = info.get(jv.getID());
			int jvParallelism;
			double outputFlow;
			// Sources always get parallelism 1; their throughput times rate is the flow fed into
			// the graph.
			if(jv.getInputs().size() == 0) {
				jvParallelism = 1;
				outputFlow = jvInfo.getEstimatedRecordsThroughput() * rate;
			} else {
				double inputFlow = 0;
				for (JobEdge edge : jv.getInputs()) {
					inputFlow += outputFlows.get(edge.getSource().getProducer().getID());
				}
				jvParallelism = Math.max(1, (int)Math.ceil(inputFlow / jvInfo.getEstimatedRecordsThroughput()));
				outputFlow = inputFlow * jvInfo.getEstimatedOutputRatio();
			}
			if(jv.getMaxParallelism() != -1 && jv.getMaxParallelism() < jvParallelism) {
				LOG.debug("Failed to assign parallelism for rate: {}, vertex: {}, estimated: {}, limit: {}", rate, jv.getID().toHexString(), jvParallelism, jv.getMaxParallelism());
				return null;
			}
			parallelism.put(jv.getID(), jvParallelism);
			outputFlows.put(jv.getID(), outputFlow);
		}
		if(RedeploymentUtils.calculateSlotRequirements(oldGraph, parallelism) <= limitations) {
			return parallelism;
		} else {
			return null;
		}
	}

	/**
	 * Cleaning uses the previous graph's job ID, so it must run before oldGraph is replaced. All
	 * of this is under the lock that the refresh also takes.
	 */
	public void updateParallelism(JobGraph newJobGraph) {
		Map<JobVertexID, Integer> newVerticesParallelism = new HashMap<>();
		for (JobVertex jv : newJobGraph.getVerticesSortedTopologicallyFromSources()) {
			newVerticesParallelism.put(jv.getID(), jv.getParallelism());
		}
		synchronized (coordinator) {
			coordinator.updateParallelism(newVerticesParallelism);
			coordinator.cleanMetricsForJob(oldGraph.getJobID());
			oldGraph = newJobGraph;
		}
	}

}

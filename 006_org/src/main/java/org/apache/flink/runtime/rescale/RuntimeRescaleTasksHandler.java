/*
 * Tracks which tasks of a runtime rescale plan still owe an acknowledgement and, for each
 * downstream job vertex, how many of its producer tasks are still pending. initTasksHandler must
 * run on a freshly reset handler: it sets up the storage location, maps each rescaled job vertex
 * to the consumers of its produced data sets, and counts pending producers per consumer. Each
 * acknowledgeTask call removes one task and decrements its consumers' counts; when a count reaches
 * zero, that consumer's upscaled executions are allowed to continue. The caller then completes or
 * fails the shared future, disposes the location, and calls reset before the next action.
 */
package org.apache.flink.runtime.rescale;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.concurrent.GuardedBy;

import org.apache.flink.runtime.executiongraph.Execution;
import org.apache.flink.runtime.executiongraph.ExecutionAttemptID;
import org.apache.flink.runtime.executiongraph.ExecutionJobVertex;
import org.apache.flink.runtime.executiongraph.ExecutionVertex;
import org.apache.flink.runtime.executiongraph.IntermediateResult;
import org.apache.flink.runtime.executiongraph.InternalExecutionGraphAccessor;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.messages.Acknowledge;
import org.apache.flink.runtime.rescale.plan.RuntimeRescalePlan;
import org.apache.flink.runtime.state.rescale.RuntimeRescaleStorageLocation;
import org.apache.flink.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks the acknowledgements of the tasks taking part in a runtime rescale action.
 */
public class RuntimeRescaleTasksHandler {
	public static final Logger LOG = LoggerFactory.getLogger(RuntimeRescaleTasksHandler.class);

	private final RuntimeRescaleCoordinator coordinator;

	/**
	 * Guards the three maps only; location and the future are read and replaced without it.
	 */
	private final Object acknowledgeTasksLock = new Object();

	/**
	 * Per consumer job vertex, the number of acknowledging tasks that feed it and have not yet
	 * acknowledged. A task whose job vertex feeds the same consumer through two data sets is
	 * counted twice, and it is also decremented twice.
	 */
	@GuardedBy("acknowledgeTasksLock")
	private final Map<JobVertexID, AtomicInteger> numNotYetAcknowledgedTaskProducersByJobVertices;

	/**
	 * Maps attempt id to vertex for every plan task not yet acknowledged; an empty map means all
	 * tasks have acknowledged.
	 */
	@GuardedBy("acknowledgeTasksLock")
	private final Map<ExecutionAttemptID, ExecutionVertex> notYetAcknowledgedTasks;

	/**
	 * Maps each rescaled job vertex id to the job vertices consuming its produced data sets, and
	 * may contain duplicates.
	 */
	@GuardedBy("acknowledgeTasksLock")
	private final Map<JobVertexID, List<ExecutionJobVertex>> currentNextJobVertices;

	/**
	 * Set by initTasksHandler and cleared by reset; initTasksHandler requires it to be null.
	 */
	private RuntimeRescaleStorageLocation location;

	/**
	 * Replaced on each reset, so anyone still holding the old future sees only the previous
	 * action's outcome.
	 */
	private CompletableFuture<Acknowledge> allTasksAcknowledgedFuture;

	public RuntimeRescaleTasksHandler(RuntimeRescaleCoordinator coordinator) {
		this.coordinator = Preconditions.checkNotNull(coordinator);

		this.currentNextJobVertices = new HashMap<>();
		this.numNotYetAcknowledgedTaskProducersByJobVertices = new HashMap<>();
		this.notYetAcknowledgedTasks = new HashMap<>();
		allTasksAcknowledgedFuture = new CompletableFuture<>();
	}

	/**
	 * Records the acknowledgement of the given task. When all producers of a consumer
	 * job vertex have acknowledged, the executions added to that vertex by upscaling
	 * are notified that they may continue.
	 *
	 * @param executionAttemptId the attempt of the acknowledging task
	 * @return
	 * <code>true</code> when there is no more tasks to acknowledge from.
	 * <code>false</code> otherwise
	 */
	public boolean acknowledgeTask(ExecutionAttemptID executionAttemptId) {
		// Two cases make the checks below throw: an acknowledgement arriving when nothing is
		// pending, and one for an unknown or already acknowledged attempt.
		synchronized (acknowledgeTasksLock) {
			Preconditions.checkState(!notYetAcknowledgedTasks.isEmpty());
			final ExecutionVertex vertex = notYetAcknowledgedTasks.remove(executionAttemptId);
			Preconditions.checkNotNull(vertex);

			LOG.info("Get acknowledge for rescale id {} and subtask {}", coordinator.getRuntimeRescaleActionId(), vertex.getTaskNameWithSubtaskIndex());
			LOG.info("Rest tasks: {}", notYetAcknowledgedTasks.keySet());

			// The task's job vertex must be a key in currentNextJobVertices, which holds only the
			// plan's rescaled job vertices.
			notifyExecutionsStartedByRuntimeRescale(vertex.getJobVertex().getJobVertexId());
			return notYetAcknowledgedTasks.isEmpty();
		}
	}

	/**
	 * Must run with the lock held. It decrements the pending count of every consumer of the given
	 * job vertex. Example: consumer C fed by two pending tasks starts at 2. The first
	 * acknowledgement leaves 1, the second leaves 0, and only then are C's upscaled executions
	 * notified.
	 */
	private void notifyExecutionsStartedByRuntimeRescale(JobVertexID jobVertexID) {
		Preconditions.checkState(Thread.holdsLock(acknowledgeTasksLock));
		for (ExecutionJobVertex consumerEjv : currentNextJobVertices.get(jobVertexID)) {
			AtomicInteger numNotAcknowledgedTasks = numNotYetAcknowledgedTaskProducersByJobVertices.get(consumerEjv.getJobVertexId());
			Preconditions.checkNotNull(numNotAcknowledgedTasks);
			int newNumNotAcknowledgedTasks = numNotAcknowledgedTasks.decrementAndGet();
			// A negative count would mean more acknowledgements arrived than producers were
			// counted for this consumer.
			Preconditions.checkState(newNumNotAcknowledgedTasks >= 0);
			if (newNumNotAcknowledgedTasks == 0) {
				consumerEjv.getVerticesToAddByUpscaling()
					.forEach(ev -> ev.getCurrentExecutionAttempt().notifyExecutionStartedByRuntimeRescaleForContinue());
			}
		}
	}

	/**
	 * The future and location are replaced outside the lock; only the maps are cleared under it.
	 */
	public void reset() {
		allTasksAcknowledgedFuture = new CompletableFuture<>();
		location = null;
		synchronized (acknowledgeTasksLock) {
			currentNextJobVertices.clear();
			numNotYetAcknowledgedTaskProducersByJobVertices.clear();
			notYetAcknowledgedTasks.clear();
		}
	}

	/**
	 * If failAcknowledging already ran, this only logs. A second successful completion fails the
	 * state check instead.
	 */
	public void finishAcknowledging() {
		Preconditions.checkNotNull(allTasksAcknowledgedFuture);
		if (allTasksAcknowledgedFuture.isCompletedExceptionally()) {
			LOG.warn("Runtime rescale action with id {} was completed exceptionally.", coordinator.getRuntimeRescaleActionId());
			return;
		}
		Preconditions.checkState(!allTasksAcknowledgedFuture.isDone());
		allTasksAcknowledgedFuture.complete(Acknowledge.get());
	}

	public void failAcknowledging(Throwable cause) {
		Preconditions.checkNotNull(allTasksAcknowledgedFuture);
		// A second failure, or a failure after success, is only logged and leaves the existing
		// outcome unchanged.
		if (allTasksAcknowledgedFuture.isDone()) {
			LOG.warn("Runtime rescale action with id {} was already finished.", coordinator.getRuntimeRescaleActionId(), cause);
			return;
		}
		allTasksAcknowledgedFuture.completeExceptionally(cause);
	}

	public CompletableFuture<Acknowledge> getAllTasksAcknowledgedFuture() {
		return allTasksAcknowledgedFuture;
	}

	/**
	 * Requires initTasksHandler to have set location. A dispose IOException is logged and not
	 * rethrown, and location is left set until reset.
	 */
	public void cleanupTasksHandler() {
		try {
			location.dispose();
		} catch (IOException e) {
			LOG.warn("Cannot dispose location for runtime rescale action {} with next error",
				coordinator.getRuntimeRescaleActionId(), e);
		}
	}

	/**
	 * Initializes the rescale storage location and, from the given plan, the downstream
	 * job vertices of each rescaled vertex and the tasks that have to acknowledge.
	 */
	public void initTasksHandler(RuntimeRescalePlan runtimeRescalePlan) throws IOException {
		// Fails if the previous action was not reset; the location is created before the lock is
		// taken.
		Preconditions.checkState(null == location);
		location = coordinator.initializeRuntimeRescaleLocation();

		synchronized (acknowledgeTasksLock) {
			Preconditions.checkNotNull(runtimeRescalePlan);
			Preconditions.checkState(currentNextJobVertices.isEmpty());
			// For each rescaled job vertex, collects the consumers of all its produced data sets,
			// resolved through the execution graph.
			for (ExecutionJobVertex ejv : runtimeRescalePlan.getJobVerticesInTopologicalOrder()) {
				final List<ExecutionJobVertex> downstreamExecutionJobVertices = new ArrayList<>();
				final InternalExecutionGraphAccessor graph = ejv.getGraph();
				for (IntermediateResult dataset : ejv.getProducedDataSets()) {
					downstreamExecutionJobVertices.addAll(
						dataset.getConsumerVertices()
							.stream()
							.map(graph::getJobVertex)
							.collect(Collectors.toList()));
				}
				currentNextJobVertices.put(ejv.getJobVertexId(), downstreamExecutionJobVertices);
			}

			Preconditions.checkState(numNotYetAcknowledgedTaskProducersByJobVertices.isEmpty());
			Preconditions.checkState(notYetAcknowledgedTasks.isEmpty());
			// Each task adds one to the count of every consumer of its job vertex, and compute
			// creates the counter the first time a consumer appears. Example: two tasks of vertex
			// A feeding B give B a count of 2. The task's job vertex must be in the plan's vertex
			// list, or the lookup returns null.
			for (Execution execution : runtimeRescalePlan.getTasksForAcknowledging()) {
				final JobVertexID jid = execution.getVertex().getJobvertexId();
				for (ExecutionJobVertex consumerEjv : currentNextJobVertices.get(jid)) {
					numNotYetAcknowledgedTaskProducersByJobVertices.compute(
						consumerEjv.getJobVertexId(),
						(ignored, prevValue) -> {
							AtomicInteger newValue = prevValue;
							if (null == prevValue) {
								newValue = new AtomicInteger();
							}
							newValue.incrementAndGet();
							return newValue;
						});
				}
				notYetAcknowledgedTasks.put(execution.getAttemptId(), execution.getVertex());
			}
		}
	}
}

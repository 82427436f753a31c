/*
 * Tracks which executions of a runtime rescale plan still owe an acknowledgement and, for each
 * downstream job vertex, how many upstream task acknowledgements are still pending.
 * initTasksHandler builds these counts from the plan's job vertices and their consumers. Each
 * acknowledgeTask removes one attempt and decrements the counters of its consumer job vertices;
 * when a counter reaches zero, that vertex's newly added subtasks are told to continue. The
 * coordinator resets the handler in enableAction, completes or fails allTasksAcknowledgedFuture as
 * acknowledgements and failures arrive, and calls cleanupTasksHandler to dispose the action's
 * storage location. The three bookkeeping maps are only read and written while holding
 * acknowledgeTasksLock.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.apache.flink.util.Preconditions.checkNotNull;
import static org.apache.flink.util.Preconditions.checkState;

/**
 * Handler encapsulating all internal tasks of triggering and executing runtime rescaling actions
 * and managing their acknowledgements.
 */
public class RuntimeRescaleTasksHandler {

	public static final Logger LOG = LoggerFactory.getLogger(RuntimeRescaleTasksHandler.class);

	/** The owner and main coordinator for this handler. */
	private final RuntimeRescaleCoordinator coordinator;

	/**
	 * Guards the three maps below; the counter map is keyed by consumer job vertex and holds how
	 * many acknowledgements it still expects from its upstream tasks in the plan.
	 */
	private final Object acknowledgeTasksLock = new Object();

	/**
	 * --- Start list for handling acknowledgements ---
	 */

	@GuardedBy("acknowledgeTasksLock")
	private final Map<JobVertexID, AtomicInteger> numNotYetAcknowledgedTaskProducersByJobVertices;

	/**
	 * Pending attempts mapped to their vertex; each acknowledgement removes its attempt, so the
	 * map becomes empty exactly when every expected task has answered.
	 */
	@GuardedBy("acknowledgeTasksLock")
	private final Map<ExecutionAttemptID, ExecutionVertex> notYetAcknowledgedTasks;

	/**
	 * {@link RuntimeRescaleTasksHandler#acknowledgeTask(ExecutionAttemptID)} is executed rely on this member,
	 * which means current execution topology for each relation in each hop should keep fixed during
	 * rescaling period.
	 */
	@GuardedBy("acknowledgeTasksLock")
	private final Map<JobVertexID, List<ExecutionJobVertex>> currentNextJobVertices;

	/**
	 * --- End list for handling acknowledgements ---
	 */

	private RuntimeRescaleStorageLocation location;

	/**
	 * Helpful future for checking and observing the final complete or not
	 * of this handler, which means the acknowledgments for all task producers
	 * are received or not.
	 */
	private CompletableFuture<Acknowledge> allTasksAcknowledgedFuture;

	/**
	 * Only stores the coordinator and creates empty state; the coordinator calls this from its own
	 * constructor.
	 */
	public RuntimeRescaleTasksHandler(RuntimeRescaleCoordinator coordinator) {

		//
		// prepare coordinator
		//

		checkNotNull(coordinator);
		this.coordinator = coordinator;

		//
		// prepare acknowledge list
		//

		this.numNotYetAcknowledgedTaskProducersByJobVertices = new HashMap<>();
		this.notYetAcknowledgedTasks = new HashMap<>();
		this.currentNextJobVertices = new HashMap<>();

		//
		// init future
		//

		this.allTasksAcknowledgedFuture = new CompletableFuture<>();
	}

	/**
	 * Acknowledges the given task for current activated {@link RuntimeRescaleCoordinator}.
	 * The given {@link ExecutionAttemptID} must be in collection of {@link #notYetAcknowledgedTasks}
	 * which means it has not yet sent acknowledgements before.
	 */
	public boolean acknowledgeTask(
			ExecutionAttemptID executionAttemptId) {

		synchronized (acknowledgeTasksLock) {

			// An acknowledgement with nothing pending, such as one arriving after the last, throws
			// IllegalStateException.
			checkState(!notYetAcknowledgedTasks.isEmpty());

			// A null vertex means the attempt was never expected or was already acknowledged, and
			// checkNotNull then throws.
			ExecutionVertex vertex = notYetAcknowledgedTasks.remove(executionAttemptId);
			checkNotNull(vertex);

			LOG.info("Get acknowledge for rescale id {} and subtask {}",
					coordinator.getRuntimeRescaleActionId(), vertex.getTaskNameWithSubtaskIndex());
			LOG.info("Rest tasks: {}", notYetAcknowledgedTasks.keySet());

			notifyExecutionsStartedByRuntimeRescale(vertex.getJobVertex().getJobVertexId());

			// True only for the call that removed the final pending attempt; the coordinator uses
			// it to complete the acknowledgement future.
			return notYetAcknowledgedTasks.isEmpty();
		}
	}

	private void notifyExecutionsStartedByRuntimeRescale(JobVertexID jobVertexID) {

		// Callers must hold the lock, because the consumer map and counters are read and changed
		// here.
		checkState(Thread.holdsLock(acknowledgeTasksLock));

		// The acknowledged task's job vertex must be one of the plan's job vertices, otherwise get
		// returns null and the loop throws.
		for (ExecutionJobVertex consumerEjv : currentNextJobVertices.get(jobVertexID)) {

			AtomicInteger numNotAcknowledgedTasks = numNotYetAcknowledgedTaskProducersByJobVertices.get(consumerEjv.getJobVertexId());
			checkNotNull(numNotAcknowledgedTasks);
			// Example: vertex A has two acknowledging tasks feeding B, so B starts at 2; the first
			// acknowledgement brings it to 1 and the second to 0, which releases B's added
			// subtasks. A negative count fails checkState.
			int newNumNotAcknowledgedTasks = numNotAcknowledgedTasks.decrementAndGet();
			checkState(newNumNotAcknowledgedTasks >= 0);

			if (newNumNotAcknowledgedTasks == 0) {

				// notify each execution
				consumerEjv.getVerticesToAddByUpscaling().forEach(
						ev -> ev.getCurrentExecutionAttempt()
								.notifyExecutionStartedByRuntimeRescaleForContinue());
			}
		}
	}

	/**
	 * Must run before each initTasksHandler, which requires location to be null and the maps to be
	 * empty.
	 */
	public void reset() {
		this.allTasksAcknowledgedFuture = new CompletableFuture<>();
		this.location = null;

		synchronized (acknowledgeTasksLock) {
			this.currentNextJobVertices.clear();
			this.numNotYetAcknowledgedTaskProducersByJobVertices.clear();
			this.notYetAcknowledgedTasks.clear();
		}
	}

	/**
	 * Completes the acknowledgement future unless it was already completed exceptionally.
	 */
	public void finishAcknowledging() {

		checkNotNull(allTasksAcknowledgedFuture);

		// A failure from failAcknowledging takes precedence over a late final acknowledgement,
		// which is then only logged.
		if (allTasksAcknowledgedFuture.isCompletedExceptionally()) {
			LOG.warn("Runtime rescale action with id {} was completed exceptionally.",
					coordinator.getRuntimeRescaleActionId());
			return;
		}

		// A second successful completion breaks the invariant and throws IllegalStateException.
		checkState(!allTasksAcknowledgedFuture.isDone());

		allTasksAcknowledgedFuture.complete(Acknowledge.get());
	}

	public void failAcknowledging(Throwable cause) {

		checkNotNull(allTasksAcknowledgedFuture);

		// Once the future is done, later failures are only logged and the first outcome stands.
		if (allTasksAcknowledgedFuture.isDone()) {
			LOG.warn("Runtime rescale action with id {} was already finished.",
					coordinator.getRuntimeRescaleActionId(), cause);
			return;
		}

		allTasksAcknowledgedFuture.completeExceptionally(cause);
	}

	public CompletableFuture<Acknowledge> getAllTasksAcknowledgedFuture() {
		return allTasksAcknowledgedFuture;
	}

	/**
	 * Disposes the location created in initTasksHandler; an IOException is logged and not
	 * rethrown, so it does not change the action's result, and the field stays set until reset.
	 */
	public void cleanupTasksHandler() {
		try {
			location.dispose();
		} catch (IOException e) {
			LOG.warn("Cannot dispose location for runtime rescale action {} with next error",
					coordinator.getRuntimeRescaleActionId(), e);
		}
	}

	public void initTasksHandler(RuntimeRescalePlan runtimeRescalePlan) throws IOException {

		// Requires a reset since the previous init, since location is non-null until reset clears
		// it.
		checkState(null == location);
		this.location = coordinator.initializeRuntimeRescaleLocation();

		synchronized (acknowledgeTasksLock) {

			//
			// currentNextJobVertices
			//

			checkNotNull(runtimeRescalePlan);
			checkState(currentNextJobVertices.isEmpty());
			// Maps each plan job vertex to the job vertices that consume any of its produced
			// datasets; a consumer of two datasets appears twice, but counting and decrementing
			// both walk this list, so the counts stay balanced.
			for (ExecutionJobVertex ejv : runtimeRescalePlan.getJobVerticesInTopologicalOrder()) {

				List<ExecutionJobVertex> downstreamExecutionJobVertices = new ArrayList<>();
				InternalExecutionGraphAccessor graph = ejv.getGraph();

				// follow the tricky pattern to convert IntermediateResult to ExecutionJobVertex
				for (IntermediateResult dataset : ejv.getProducedDataSets()) {
					downstreamExecutionJobVertices.addAll(dataset.getConsumerVertices()
							.stream().map(graph::getJobVertex).collect(Collectors.toList()));
				}
				currentNextJobVertices.put(ejv.getJobVertexId(), downstreamExecutionJobVertices);
			}

			//
			// notYetAcknowledgedTasks & numNotYetAcknowledgedTaskProducersByJobVertices
			//

			checkState(numNotYetAcknowledgedTaskProducersByJobVertices.isEmpty());
			checkState(notYetAcknowledgedTasks.isEmpty());

			// Example: three acknowledging tasks of A, whose results B and C consume, leave counts
			// of 3 for B and for C and three pending attempts.
			for (Execution execution : runtimeRescalePlan.getTasksForAcknowledging()) {

				JobVertexID jid = execution.getVertex().getJobvertexId();
				for (ExecutionJobVertex consumerEjv : currentNextJobVertices.get(jid)) {
					numNotYetAcknowledgedTaskProducersByJobVertices
							.compute(consumerEjv.getJobVertexId(), (ignored, prevValue) -> {

								// The counter is created on first use, so only consumer vertices
								// with at least one acknowledging producer get an entry.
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

/*
 * Coordinates one runtime rescaling action at a time for a single job. enableAction opens an
 * action by resetting the tasks handler, creating a fresh completion future and advancing the ID
 * counter; either triggerRuntimeRescaleAction overload may run only after that. The triggered
 * pipeline computes a rescale plan and has the RuntimeRescaleTasksHandler register which
 * executions must acknowledge. It then deploys the regions, triggers the plan's executions and
 * waits until the handler reports every acknowledgement. Acknowledgements and declines arrive
 * through acknowledgeRuntimeRescale and declineRuntimeRescale, are checked against the job and
 * current action id, and either advance the handler or fail the action. A single-thread scheduler
 * fails the pipeline once the configured timeout elapses, and disableAction closes the action so
 * that a new one can be enabled.
 */
package org.apache.flink.runtime.rescale;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.flink.api.common.JobID;
import org.apache.flink.runtime.concurrent.ComponentMainThreadExecutor;
import org.apache.flink.runtime.executiongraph.Execution;
import org.apache.flink.runtime.executiongraph.ExecutionAttemptID;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.jobgraph.tasks.RuntimeRescaleCoordinatorConfiguration;
import org.apache.flink.runtime.messages.Acknowledge;
import org.apache.flink.runtime.rescale.plan.RuntimeRescalePlanCalculator;
import org.apache.flink.runtime.state.rescale.RuntimeRescaleStorage;
import org.apache.flink.runtime.state.rescale.RuntimeRescaleStorageCoordinatorView;
import org.apache.flink.runtime.state.rescale.RuntimeRescaleStorageLocation;
import org.apache.flink.util.FlinkRuntimeException;
import org.apache.flink.util.concurrent.FutureUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.apache.flink.util.Preconditions.checkNotNull;
import static org.apache.flink.util.Preconditions.checkState;

/**
 * Owns one RuntimeRescaleTasksHandler, which calls back into this coordinator for the current
 * action id and for the storage location of each action.
 */
public class RuntimeRescaleCoordinator {
	private static final Logger LOG = LoggerFactory.getLogger(RuntimeRescaleCoordinator.class);

	private final JobID jobID;

	/**
	 * Read once from the configuration and exposed through isRuntimeRescalingEnabled; no method
	 * here checks it before starting an action.
	 */
	private final boolean runtimeRescalingEnabled;

	private final Executor executor;

	private final RuntimeRescalePlanCalculator runtimeRescalePlanCalculator;

	/** For locating rescaling storage location of current rescaling action. */
	private final RuntimeRescaleStorageCoordinatorView runtimeRescaleStorageView;

	private final RuntimeRescaleIDCounter counter;

	private final RuntimeRescaleTasksHandler runtimeRescaleTasksHandler;

	private final RuntimeRescaleSupporting supporting;

	/** Lock guarding {@link #enableAction()}. */
	private final Object enableActionLock = new Object();

	/**
	 * Volatile so the unsynchronized check in enableAction and hasActiveAction sees writes from
	 * other threads; it is set to true only under enableActionLock, but disableAction clears it
	 * without the lock.
	 */
	private volatile boolean isActiveAction = false;

	/**
	 * Replaced by enableAction for each action and completed either by the trigger pipeline or
	 * earlier by failRuntimeRescaleEvent; a CompletableFuture completes only once, so the first
	 * outcome wins.
	 */
	private CompletableFuture<Void> runtimeRescaleActionCompleteFuture = new CompletableFuture<>();

	/**
	 * Makes base storage locations get initialized once per coordinator rather than once per
	 * action.
	 */
	private boolean baseLocationsForRuntimeRescaleInitialized = false;

	/**
	 * Single-thread pool created per coordinator and used here only to fire action timeouts.
	 */
	private final ScheduledExecutorService timeoutControlExecutorService;

	/**
	 * Configured timeout in milliseconds, for example 30000 for a 30 second setting.
	 */
	private final long timeoutMs;

	public RuntimeRescaleCoordinator(
			JobID job,
			RuntimeRescaleCoordinatorConfiguration coordinatorConfig,
			RuntimeRescaleStorage runtimeRescaleStorage,
			Executor executor,
			RuntimeRescalePlanCalculator runtimeRescalePlanCalculator,
			RuntimeRescaleIDCounter runtimeRescaleIdCounter,
			RuntimeRescaleSupporting supporting) {

		this.jobID = checkNotNull(job);

		this.runtimeRescalingEnabled = coordinatorConfig.isRuntimeRescalingEnabled();
		this.timeoutMs = coordinatorConfig.getRuntimeRescalingTimeout().toMillis();

		checkNotNull(executor);
		this.executor = executor;

		checkNotNull(runtimeRescalePlanCalculator);
		this.runtimeRescalePlanCalculator = runtimeRescalePlanCalculator;

		// create the runtime rescale storage
		try {
			checkNotNull(runtimeRescaleStorage);
			// The storage view is created per job; an IOException aborts construction wrapped in
			// FlinkRuntimeException.
			this.runtimeRescaleStorageView = runtimeRescaleStorage.createRuntimeRescaleStorage(job);
		} catch (IOException e) {
			throw new FlinkRuntimeException("Failed to create runtime rescale storage " +
					"at runtime rescale coordinator side.", e);
		}

		checkNotNull(runtimeRescaleIdCounter);
		this.counter = runtimeRescaleIdCounter;

		try {
			// The counter is started during construction so the first enableAction can advance it;
			// any failure aborts construction.
			runtimeRescaleIdCounter.start();
		} catch (Throwable t) {
			throw new RuntimeException("Failed to start runtime rescale ID counter: " + t.getMessage(), t);
		}

		// Passes this before construction finishes; the handler's constructor only stores the
		// reference.
		runtimeRescaleTasksHandler = new RuntimeRescaleTasksHandler(this);

		checkNotNull(supporting);
		this.supporting = supporting;

		this.timeoutControlExecutorService = Executors.newScheduledThreadPool(1);
	}

	/**
	 * Triggers a runtime rescaling action given specified revisions and {@link RuntimeRescaleSchedulerOperations}.
	 *
	 * <p>A runtime rescaling action integrates a generic pipeline: <br>
	 * <pre>{@code
	 * source.startRuntimeRescale() // Phase 1
	 *       .thenRun(updateSchedulingTopologyByUpscaledVertices) // Phase 2
	 *       .thenApply(reschedule) // Phase 2
	 *       .thenCompose(triggerRuntimeRescaleTasksHandler) // Phase 3
	 *       .thenRun(updateSchedulingTopologyByDownscaledVertices) // Phase 4
	 *       .thenRun(finishRuntimeRescale); // Phase 5
	 *}</pre>
	 *
	 * <p>Phase 1: start a runtime rescale for the given vertices. <br>
	 * Phase 2: update scheduling topology by the upscaled vertices and reschedule. <br>
	 * Phase 3: trigger runtime rescale tasks handler, which deploys the rescaled regions, triggers
	 * the tasks of the rescaling plan and waits for their acknowledgements. <br>
	 * Phase 4: update scheduling topology by the downscaled vertices. <br>
	 * Phase 5: finish current rescaling action.
	 *
	 * @return the future completed when the runtime rescale action completes
	 */
	public CompletableFuture<Void> triggerRuntimeRescaleAction(
			RuntimeRescaleSchedulerOperations runtimeRescaleSchedulerOperations,
			Map<JobVertexID, Integer> verticesToRescale,
			ComponentMainThreadExecutor mainThreadExecutor) {

		// enableAction must have succeeded first, otherwise checkState throws
		// IllegalStateException before any phase starts.
		checkState(hasActiveAction());

		// Only the first stage is bound to the main-thread executor; the later non-async stages
		// run in whichever thread completes the stage before them, for example the thread that
		// completes the acknowledgement future.
		CompletableFuture<Void> runtimeRescalingFuture = CompletableFuture
				.runAsync(
						() -> runtimeRescaleSchedulerOperations.startRuntimeRescale(verticesToRescale),
						mainThreadExecutor)
				.thenRun(runtimeRescaleSchedulerOperations::updateSchedulingTopologyByUpscaledVertices)
				.thenApply(ignored -> runtimeRescaleSchedulerOperations.rescheduleByRescale())
				.thenCompose(this::triggerRuntimeRescaleTasksHandler)
				.thenRun(runtimeRescaleSchedulerOperations::updateSchedulingTopologyByDownscaledVertices)
				.thenRun(runtimeRescaleSchedulerOperations::finishRuntimeRescale);

		// schedule the timeout monitor future
		scheduleTimeoutControlFuture(runtimeRescalingFuture);

		// The timeout targets this final stage, so whichever comes first, the timeout or normal
		// completion, decides the outcome, which is then forwarded to the action future; if
		// failRuntimeRescaleEvent already failed that future, the forwarding has no effect.
		runtimeRescalingFuture.whenComplete((ignored, t) -> {
			if (t != null) {
				runtimeRescaleActionCompleteFuture.completeExceptionally(t);
			} else {
				runtimeRescaleActionCompleteFuture.complete(null);
			}
		});

		// Returns the per-action future rather than the pipeline, so failures reported through
		// failRuntimeRescaleEvent also reach the caller.
		return runtimeRescaleActionCompleteFuture;
	}

	/**
	 * Triggers a runtime rescaling action for the given deployment handles only.
	 *
	 * @return the future completed when the runtime rescale action completes
	 */
	public CompletableFuture<Void> triggerRuntimeRescaleAction(
			List<RescalingExecutionDeploymentHandle> handles,
			ComponentMainThreadExecutor mainThreadExecutor) {

		// This overload must be called on the main thread; it skips the scheduling topology phases
		// and goes straight to Phase 3.
		mainThreadExecutor.assertRunningInMainThread();

		checkState(hasActiveAction());

		// The handles are wrapped in a single region whose handle future is already complete, so
		// Phase 3 gets a one-element region list.
		RescaledPipelinedRegion region = new RescaledPipelinedRegion(
				CompletableFuture.completedFuture(handles));

		CompletableFuture<Acknowledge> runtimeRescalingFuture = triggerRuntimeRescaleTasksHandler(
				Collections.singletonList(region));

		// schedule the timeout monitor future
		scheduleTimeoutControlFuture(runtimeRescalingFuture);

		runtimeRescalingFuture.whenComplete((ignored, t) -> {
			if (t != null) {
				runtimeRescaleActionCompleteFuture.completeExceptionally(t);
			} else {
				runtimeRescaleActionCompleteFuture.complete(null);
			}
		});

		return runtimeRescaleActionCompleteFuture;
	}

	/**
	 * Fails the given future with TimeoutException after timeoutMs; if the future is already done
	 * by then, completeExceptionally does nothing and the result stands.
	 */
	private void scheduleTimeoutControlFuture(CompletableFuture<?> runtimeRescalingFuture) {
		timeoutControlExecutorService.schedule(
				() -> runtimeRescalingFuture.completeExceptionally(
						new TimeoutException(
								String.format("Timeout (%s ms) occurred during Runtime Rescaling",
										timeoutMs))),
				timeoutMs,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * Acknowledges the given task for currently triggered runtime rescale.
	 */
	public void acknowledgeRuntimeRescale(
			JobID jobId,
			ExecutionAttemptID executionAttemptID,
			long runtimeRescaleId) throws RuntimeRescaleException {

		// An acknowledgement for another job fails the whole current action rather than being
		// ignored.
		if (!jobID.equals(jobId)) {
			failRuntimeRescaleEvent(new IllegalArgumentException("Received runtime rescale acknowledge message for job "
					+ jobId + " and attempt " + executionAttemptID + " while this coordinator handles job " + jobID));
			return;
		}

		// The id must equal the counter's current value; with current id 5, an acknowledgement
		// carrying 4 fails the action.
		long currentRuntimeRescaleId = getRuntimeRescaleActionId();
		if (runtimeRescaleId != currentRuntimeRescaleId) {
			failRuntimeRescaleEvent(new IllegalArgumentException("Received runtime rescale acknowledge message for runtime rescale id "
					+ runtimeRescaleId + " and attempt " + executionAttemptID
					+ " while this coordinator handles runtime rescale id " + currentRuntimeRescaleId));
			return;
		}

		LOG.info("Runtime rescale event with id {} for job {} was acknowledged by execution {}.",
				runtimeRescaleId, jobId, executionAttemptID);

		// acknowledgeTask returns true only for the last pending attempt and throws if the attempt
		// is unknown or was already acknowledged.
		if (runtimeRescaleTasksHandler.acknowledgeTask(executionAttemptID)) {

			// Completes the handler's acknowledgement future, which lets Phase 3 finish; if the
			// action has already failed, this only logs a warning.
			runtimeRescaleTasksHandler.finishAcknowledging();
		}
	}

	/**
	 * Applies the same job and id checks as acknowledgeRuntimeRescale, keeping the task's error as
	 * the cause; a matching decline fails the current action with that error.
	 */
	public void declineRuntimeRescale(
			JobID jobId,
			ExecutionAttemptID executionAttemptID,
			long runtimeRescaleId,
			Throwable e) throws RuntimeRescaleException {

		if (!jobID.equals(jobId)) {
			failRuntimeRescaleEvent(new IllegalArgumentException("Received DeclineRuntimeRescaleMessage message for job "
					+ jobId + " and attempt " + executionAttemptID + " while this coordinator handles job " + jobID, e));
			return;
		}

		long currentRuntimeRescaleId = getRuntimeRescaleActionId();
		if (runtimeRescaleId != currentRuntimeRescaleId) {
			failRuntimeRescaleEvent(new IllegalArgumentException("Received DeclineRuntimeRescaleMessage message for runtime rescale id "
					+ runtimeRescaleId + " and attempt " + executionAttemptID
					+ " while this coordinator handles runtime rescale id " + currentRuntimeRescaleId, e));
			return;
		}

		LOG.info("Runtime rescale event with id {} for job {} was declined by execution {} with next error.",
				runtimeRescaleId, jobId, executionAttemptID, e);

		failRuntimeRescaleEvent(e);
	}

	/**
	 * Fails the handler's acknowledgement future, if it is not yet done, and the action future, so
	 * both a waiting Phase 3 and the caller of the trigger see the cause.
	 */
	public void failRuntimeRescaleEvent(Throwable cause) {

		runtimeRescaleTasksHandler.failAcknowledging(cause);
		runtimeRescaleActionCompleteFuture.completeExceptionally(cause);
	}

	public long getRuntimeRescaleActionId() {
		return counter.get();
	}

	public boolean isRuntimeRescalingEnabled() {
		return runtimeRescalingEnabled;
	}

	public RuntimeRescaleSupporting supporting() {
		return supporting;
	}

	public boolean hasActiveAction() {
		return isActiveAction;
	}

	/**
	 * Double-checked: the volatile read skips the lock while an action is active, and the re-check
	 * under the lock lets only one of several racing callers open the action. Reset and id advance
	 * happen before the volatile write, so a thread that reads true also sees the new future and
	 * id.
	 */
	public boolean enableAction() {
		if (hasActiveAction()) {
			return false;
		}

		synchronized (enableActionLock) {
			if (hasActiveAction()) {
				return false;
			}

			// reset
			runtimeRescaleTasksHandler.reset();
			this.runtimeRescaleActionCompleteFuture = new CompletableFuture<>();

			// update the runtime rescale id
			setNewRuntimeRescaleId();

			// mark enabled
			this.isActiveAction = true;
		}

		return true;
	}

	/**
	 * Only clears the flag; the handler state and the action future stay untouched until the next
	 * enableAction resets them.
	 */
	public void disableAction() {
		this.isActiveAction = false;
	}

	/**
	 * Triggers the runtime rescale tasks handler. This method calculates the rescaling plan,
	 * deploys the given regions, triggers the tasks of the plan and waits for all
	 * acknowledgements.
	 */
	private CompletableFuture<Acknowledge> triggerRuntimeRescaleTasksHandler(
			List<RescaledPipelinedRegion> rescalingDeploymentRegions) {

		// One timestamp, taken before the plan is computed, is shared by every deploy and trigger
		// call of this action.
		long timestamp = System.currentTimeMillis();

		// create rescaling plan and return its future
		return runtimeRescalePlanCalculator.calculateRuntimeRescalePlan().thenCompose(plan -> {

			// initTasksHandler runs before any deploy or trigger, so the handler already knows
			// which attempts to expect when acknowledgements arrive; it also creates this action's
			// storage location.
			try {
				//
				// init tasks handler
				//
				runtimeRescaleTasksHandler.initTasksHandler(plan);

				// Read once so every deploy and trigger call of this action carries the same id.
				long runtimeRescaleId = getRuntimeRescaleActionId();

				//
				// deploy all task to rescale
				//

				List<CompletableFuture<Void>> deployFutures = new ArrayList<>(rescalingDeploymentRegions.size());
				// Every region is deployed, and all deployments must complete before any execution
				// is triggered.
				rescalingDeploymentRegions.forEach(rescaledPipelinedRegion -> deployFutures.add(
						rescaledPipelinedRegion.deployOrRedeploy(runtimeRescaleId, timestamp)));

				// Triggering runs on the coordinator's executor; a failed deployment or trigger
				// fails the chain before the acknowledgement wait, and cleanupTasksHandler runs
				// after the chain ends on success or failure.
				return FutureUtils
						.completeAll(deployFutures)
						.thenComposeAsync(
								v -> {
									//
									// trigger execution attempts to rescale
									//

									List<CompletableFuture<Acknowledge>> rescaleFutures = new ArrayList<>();
									for (Execution e : plan.getTasksToTrigger()) {
										rescaleFutures.add(e.triggerRuntimeRescale(runtimeRescaleId, timestamp));
									}

									return FutureUtils.completeAll(rescaleFutures);
								},
								executor)
						.thenCompose(ignored ->
										// waiting for all acknowledgements
										runtimeRescaleTasksHandler.getAllTasksAcknowledgedFuture()
								// clean up the handler no matter what results
						).whenComplete(((ack, t) -> runtimeRescaleTasksHandler.cleanupTasksHandler()));

			} catch (Throwable t) {
				// Synchronous failures such as an IOException from initTasksHandler are wrapped,
				// so the future returned by thenCompose completes exceptionally instead of the
				// exception escaping.
				throw new CompletionException(t);
			}

		});
	}

	/**
	 * Called from the handler's initTasksHandler to build the storage location for the current
	 * action id.
	 */
	RuntimeRescaleStorageLocation initializeRuntimeRescaleLocation() throws IOException {

		long runtimeRescaleId = getRuntimeRescaleActionId();

		// initialize base locations if necessary
		boolean initializeBaseLocations = !baseLocationsForRuntimeRescaleInitialized;
		// The flag is set before the storage call, so base location initialization is attempted at
		// most once per coordinator.
		baseLocationsForRuntimeRescaleInitialized = true;
		if (initializeBaseLocations) {
			runtimeRescaleStorageView.initializeBaseLocationsForRuntimeRescaling();
		}

		return runtimeRescaleStorageView
				.initializeLocationForRuntimeRescaleEvent(runtimeRescaleId);
	}

	/**
	 * The value getAndIncrement returns is discarded; getRuntimeRescaleActionId later reads the
	 * counter through get(). Checked exceptions from the counter surface as RuntimeException from
	 * enableAction.
	 */
	private void setNewRuntimeRescaleId() {
		try {
			counter.getAndIncrement();
		} catch (Exception e) {
			throw new RuntimeException("Error with runtime rescale id counter.", e);
		}
	}

	public long getTimeoutMs() {
		return timeoutMs;
	}
}

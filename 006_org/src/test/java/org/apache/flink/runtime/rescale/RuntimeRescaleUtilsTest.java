/*
 * Builds a CheckpointCoordinator for one running task on a manually triggered executor, starts
 * periodic checkpointing, and checks RuntimeRescaleUtils.checkpointCheck under each checkpoint
 * behavior. trigger() starts a checkpoint and returns the newest pending one, and acknowledge()
 * completes a checkpoint by acknowledging every task it waits for. Each test checks whether the
 * returned future is complete before and after the checkpoints finish. It also checks that
 * periodic checkpointing has stopped, and in the no-wait case that the pending checkpoint was
 * discarded.
 */
package org.apache.flink.runtime.rescale;

import java.util.concurrent.CompletableFuture;

import org.apache.flink.configuration.RuntimeRescaleConfigurationOptions.RuntimeRescaleCheckpointBehavior;
import org.apache.flink.core.testutils.ManuallyTriggeredScheduledExecutorService;
import org.apache.flink.runtime.checkpoint.CheckpointCoordinator;
import org.apache.flink.runtime.checkpoint.CheckpointCoordinatorTestingUtils.CheckpointCoordinatorBuilder;
import org.apache.flink.runtime.checkpoint.PendingCheckpoint;
import org.apache.flink.runtime.executiongraph.Execution;
import org.apache.flink.runtime.jobgraph.tasks.CheckpointCoordinatorConfiguration;
import org.apache.flink.runtime.messages.checkpoint.AcknowledgeCheckpoint;
import org.apache.flink.util.concurrent.ScheduledExecutorServiceAdapter;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J3: the checkpoint wait before a runtime rescale, on a CheckpointCoordinator of one running task. */
class RuntimeRescaleUtilsTest {

	private static final Logger LOG = LoggerFactory.getLogger(RuntimeRescaleUtilsTest.class);

	/**
	 * A manually triggered executor runs queued work only when triggerAll() is called, so the
	 * tests decide exactly when triggering and completion happen.
	 */
	private final ManuallyTriggeredScheduledExecutorService executor = new ManuallyTriggeredScheduledExecutorService();
	private CheckpointCoordinator coordinator;

	@BeforeEach
	void startPeriodicCheckpointing() throws Exception {
		coordinator = new CheckpointCoordinatorBuilder()
				.setCheckpointCoordinatorConfiguration(CheckpointCoordinatorConfiguration.builder()
						.setCheckpointInterval(60_000).setMaxConcurrentCheckpoints(2).build())
				.setTimer(new ScheduledExecutorServiceAdapter(executor))
				.build(executor);
		// Started here so that every test can check that checkpointCheck switched periodic
		// checkpointing off.
		coordinator.startCheckpointScheduler();
	}

	private PendingCheckpoint trigger() {
		coordinator.triggerCheckpoint(false);
		// Triggering runs through the executor, so the checkpoint is pending only after the queued
		// work has run.
		executor.triggerAll();
		// The highest checkpoint id is the newest, so the second call in the WAIT_FIRST_PENDING
		// test returns the second checkpoint and leaves the first one in the test's variable.
		return coordinator.getPendingCheckpoints().values().stream()
				.max((a, b) -> Long.compare(a.getCheckpointID(), b.getCheckpointID())).get();
	}

	private void acknowledge(PendingCheckpoint checkpoint) throws Exception {
		for (Execution task : checkpoint.getCheckpointPlan().getTasksToWaitFor()) {
			coordinator.receiveAcknowledgeMessage(new AcknowledgeCheckpoint(
					checkpoint.getJobId(), task.getAttemptId(), checkpoint.getCheckpointID()), "localhost");
		}
		// The completion after the acknowledgements also runs on the executor, and only then can
		// the rescale future complete.
		executor.triggerAll();
	}

	@Test
	void waitAllPendingWaitsThenStopsPeriodicCheckpointing() throws Exception {
		PendingCheckpoint pending = trigger();
		CompletableFuture<?> mayRescale =
				RuntimeRescaleUtils.checkpointCheck(coordinator, RuntimeRescaleCheckpointBehavior.WAIT_ALL_PENDING, LOG);
		// The checkpoint is still pending, so the future must not be complete yet.
		assertFalse(mayRescale.isDone());

		acknowledge(pending);
		assertTrue(mayRescale.isDone() && !mayRescale.isCompletedExceptionally());
		assertFalse(coordinator.isPeriodicCheckpointingStarted());
	}

	@Test
	void waitFirstPendingWaitsForTheLowestIdOnly() throws Exception {
		PendingCheckpoint first = trigger();
		// This second checkpoint is never acknowledged, so the future can complete only by waiting
		// for the lowest id alone.
		trigger();
		CompletableFuture<?> mayRescale =
				RuntimeRescaleUtils.checkpointCheck(coordinator, RuntimeRescaleCheckpointBehavior.WAIT_FIRST_PENDING, LOG);
		assertFalse(mayRescale.isDone());

		acknowledge(first);
		assertTrue(mayRescale.isDone() && !mayRescale.isCompletedExceptionally());
		assertFalse(coordinator.isPeriodicCheckpointingStarted());
	}

	@Test
	void noWaitGoesAheadAtOnceAndInterruptsPendingCheckpoints() {
		PendingCheckpoint pending = trigger();
		assertTrue(RuntimeRescaleUtils.checkpointCheck(coordinator, RuntimeRescaleCheckpointBehavior.NO_WAIT, LOG).isDone());
		// With NO_WAIT the pending checkpoint is aborted at once and disposed, and the future is
		// already complete when checkpointCheck returns.
		assertTrue(pending.isDisposed());
		assertFalse(coordinator.isPeriodicCheckpointingStarted());
	}
}

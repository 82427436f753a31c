/*
 * Prepares checkpointing for a runtime rescale and returns a future that completes when the
 * rescale may proceed. With no coordinator or no periodic checkpointing, it returns an already
 * completed future. Otherwise the configured behavior decides whether the checkpoint scheduler is
 * stopped at once, after the first pending checkpoint completes, or after all pending checkpoints
 * complete.
 */
package org.apache.flink.runtime.rescale;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.flink.configuration.RuntimeRescaleConfigurationOptions;
import org.apache.flink.runtime.checkpoint.CheckpointCoordinator;
import org.apache.flink.runtime.checkpoint.PendingCheckpoint;
import org.apache.flink.util.concurrent.FutureUtils;
import org.slf4j.Logger;

public class RuntimeRescaleUtils {

	public static CompletableFuture<?> checkpointCheck(
			CheckpointCoordinator checkpointCoordinator,
			RuntimeRescaleConfigurationOptions.RuntimeRescaleCheckpointBehavior runtimeRescaleCheckpointBehavior,
			Logger log) {
		if (checkpointCoordinator != null && checkpointCoordinator.isPeriodicCheckpointingConfigured()) {
			// A null behavior throws at the switch, and a constant not handled below reaches
			// default and throws.
			switch (runtimeRescaleCheckpointBehavior) {
				case NO_WAIT:
					log.info("Runtime rescale will interrupt all pending checkpoints");
					// Periodic checkpointing is stopped right away: stopping the
					// scheduler also aborts the pending checkpoints.
					checkpointCoordinator.stopCheckpointScheduler();
					return CompletableFuture.completedFuture(null);
				case WAIT_FIRST_PENDING:
					// The oldest pending checkpoint is the one with the smallest map key; with
					// none pending, the scheduler is stopped at once. whenComplete runs on both
					// success and failure, so the scheduler is always stopped, and a failed
					// checkpoint fails the returned future.
					log.info("Runtime rescale will wait first pending checkpoints before rescale");
					// Periodic checkpointing is stopped once the wait ends: stopping the
					// scheduler also aborts the pending checkpoints.
					return checkpointCoordinator.getPendingCheckpoints().entrySet().stream()
						.min(Map.Entry.comparingByKey())
						.map(first -> first.getValue().getCompletionFuture())
						.orElse(CompletableFuture.completedFuture(null))
						.whenComplete((checkpoint, failure) -> checkpointCoordinator.stopCheckpointScheduler());
				case WAIT_ALL_PENDING:
					log.info("Runtime rescale will wait all pending checkpoints before rescale");
					// The scheduler is stopped whether the wait succeeds or fails, and a failure
					// carries over into the returned future.
					return FutureUtils.waitForAll(checkpointCoordinator.getPendingCheckpoints().values().stream()
						.map(PendingCheckpoint::getCompletionFuture)
						.collect(Collectors.toList()))
						.whenComplete((done, failure) -> checkpointCoordinator.stopCheckpointScheduler());
				default:
					throw new RuntimeRescaleRuntimeException("checkpoint behavior is not set");
			}
		}
		return CompletableFuture.completedFuture(null);
	}
}

package org.apache.flink.runtime.rescale;

import java.util.concurrent.CompletableFuture;

import org.apache.flink.configuration.RuntimeRescaleConfigurationOptions;
import org.apache.flink.runtime.checkpoint.CheckpointCoordinator;
import org.apache.flink.runtime.checkpoint.PendingCheckpoint;
import org.slf4j.Logger;

public class RuntimeRescaleUtils {

	/**
	 * Returns a future that completes when the rescale may go ahead under the given checkpoint
	 * behavior. It is already completed when there is no coordinator or no periodic checkpointing.
	 */
	public static CompletableFuture<?> checkpointCheck(
			CheckpointCoordinator checkpointCoordinator,
			RuntimeRescaleConfigurationOptions.RuntimeRescaleCheckpointBehavior runtimeRescaleCheckpointBehavior,
			Logger log) {
		if (checkpointCoordinator != null && checkpointCoordinator.isPeriodicCheckpointingConfigured()) {
			switch (runtimeRescaleCheckpointBehavior) {
				case NO_WAIT:
					log.info("Runtime rescale will interrupt all pending checkpoints");
					// Periodic checkpointing is left running in this mode.
					return CompletableFuture.completedFuture(null);
				case WAIT_FIRST_PENDING:
					log.info("Runtime rescale will wait first pending checkpoints before rescale");
					// Checkpointing is stopped before waiting so that no new checkpoint starts
					// during the wait.
					checkpointCoordinator.stopPeriodicCheckpointing();
					return checkpointCoordinator.getFirstPendingCheckpoint()
						.map(PendingCheckpoint::getCompletionFuture)
						.orElse(CompletableFuture.completedFuture(null));
				case WAIT_ALL_PENDING:
					log.info("Runtime rescale will wait all pending checkpoints before rescale");
					checkpointCoordinator.stopPeriodicCheckpointing();
					return checkpointCoordinator.getAllPendingCheckpointsFuture();
				default:
					throw new RuntimeRescaleRuntimeException("checkpoint behavior is not set");
			}
		}
		return CompletableFuture.completedFuture(null);
	}
}

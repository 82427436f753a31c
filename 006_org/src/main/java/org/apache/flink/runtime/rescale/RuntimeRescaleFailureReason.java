/*
 * Enumerates the reasons a runtime rescale action can be refused or fail, and each constant
 * carries a fixed human-readable message that message() returns.
 */
package org.apache.flink.runtime.rescale;

public enum RuntimeRescaleFailureReason {
	RUNTIME_RESCALE_DISABLED("Runtime rescaling is disabled."),
	/**
	 * The message is built from concatenated literals and tells the user which state backends,
	 * build flag and configuration settings allow runtime rescaling.
	 */
	STATE_BACKEND_NOT_SUPPORT_RUNTIME_RESCALE("State backend not supports runtime rescale. "
			+ "Only 'hashmap' and 'rocksdb' state backends support runtime rescale. If you are using "
			+ "RocksDB as StateBackend then ensure you built flink with '-Drocksdb.hw' and parameters "
			+ "'state.backend.rocksdb.use-ingest-db-restore-mode' and "
			+ "'state.backend.rocksdb.incremental-restore-async-compact-after-rescale' are set to true."),
	RUNTIME_RESCALE_COORDINATOR_IS_NULL("Runtime rescaling coordinator is null."),
	NOT_ALL_TASKS_IN_RUNNING_STATE("Not all required tasks are currently running."),
	CHECKPOINT_IS_TRIGGERING("Cannot start runtime rescale action because checkpoint is triggering."),
	INCORRECT_PARALLELISM("Incorrect parallelism."),
	RUNTIME_RESCALE_IN_PROGRESS("Cannot start runtime rescale action because another runtime rescale action is active."),
	TASK_FAILURE("Task has failed."),
	/**
	 * The two declined constants differ only in the cause named in their message.
	 */
	RUNTIME_RESCALE_DECLINED_TASK_NOT_READY("Runtime rescale was declined (tasks not ready)"),
	RUNTIME_RESCALE_DECLINED_TASK_CLOSING("Runtime rescale was declined (task is closing)"),
	TASK_RUNTIME_RESCALE_FAILURE("Task local runtime rescale failure."),
	ASYNC_COMPACTION_STATUS_REQUEST_FAILED("Failed to request async compaction status.");

	/**
	 * Set once per constant at construction with no setter, so message() always returns the text
	 * given in the constant's declaration.
	 */
	private final String message;

	RuntimeRescaleFailureReason(String message) {
		this.message = message;
	}

	public String message() {
		return message;
	}
}

package org.apache.flink.runtime.rescale;

import java.util.concurrent.CompletableFuture;

import org.apache.flink.api.common.JobStatus;

/**
 * {@link RuntimeRescaleIDCounter} is responsible for rescale ids generation. Id
 * is used by coordinator and tasks to identify desired rescale action.
 */
public interface RuntimeRescaleIDCounter {
	/**
	 * The initial ID that should be used for the counter.
	 */
	int INITIAL_RUNTIME_RESCALE_ID = 0;

	/**
	 * Starts the {@link RuntimeRescaleIDCounter} service.
	 */
	void start() throws Exception;

	/**
	 * Shuts the {@link RuntimeRescaleIDCounter} service down.
	 * Stops the ID counters.
	 */
	CompletableFuture<Void> shutdown(JobStatus status);

	/**
	 * Atomically gets the current ID and increments it.
	 */
	long getAndIncrement() throws Exception;

	/**
	 * Returns the current count.
	 */
	long get();

	/**
	 * Manually sets the current id.
	 */
	void setCount(long newId) throws Exception;
}

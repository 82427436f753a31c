/*
 * Runs the registered job once, rescaleInterval milliseconds after each schedule call, on a single
 * daemon thread. registerScalableJob must be called before schedule, or the null check there
 * throws. cancel stops only the run from the latest schedule call. attemptSleepTime is only stored
 * and handed back to callers.
 */
package org.apache.flink.runtime.rescaling.controller;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.flink.runtime.rescaling.RedeployableJob;
import org.apache.flink.util.Preconditions;

public class DelayedScheduleController implements ScheduleController {

	private final long rescaleInterval;
	private final long attemptSleepTime;

	/**
	 * Daemon threads keep this executor from holding the JVM open when nothing else is running.
	 */
	private final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1, runnable -> {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		return thread;
	});
	private ScheduledFuture<?> future = null;
	private RedeployableJob registeredJob = null;


	public DelayedScheduleController(long rescaleInterval, long attemptSleepTime) {
		this.rescaleInterval = rescaleInterval;
		this.attemptSleepTime = attemptSleepTime;
	}

	@Override
	public void schedule() {
		Preconditions.checkNotNull(registeredJob, "Scalable job should be registered before scheduling.");
		// Each call adds a new delayed run and overwrites future, so an earlier pending run can no
		// longer be cancelled.
		future = executorService.schedule(registeredJob, rescaleInterval, TimeUnit.MILLISECONDS);
	}

	@Override
	public void registerScalableJob(RedeployableJob job) {
		Preconditions.checkNotNull(job, "Job should exist.");
		this.registeredJob = job;
	}

	@Override
	public void cancel() {
		if (future != null) {
			// false lets a run that has already started finish rather than interrupting it.
			future.cancel(false);
		}
	}

	@Override
	public long getAttemptSleepTime() {
		return attemptSleepTime;
	}
}

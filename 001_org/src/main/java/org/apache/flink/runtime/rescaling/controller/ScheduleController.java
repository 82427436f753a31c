/*
 * Contract for registering a redeployable job, scheduling or cancelling its run, and reporting
 * sleep time.
 */
package org.apache.flink.runtime.rescaling.controller;

import org.apache.flink.runtime.rescaling.RedeployableJob;

public interface ScheduleController {

	void schedule();

	void registerScalableJob(RedeployableJob job);

	void cancel();

	long getAttemptSleepTime();

}

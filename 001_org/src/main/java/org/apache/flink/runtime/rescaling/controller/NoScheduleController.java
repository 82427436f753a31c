/*
 * Schedule controller that does nothing: registration, scheduling and cancel are ignored, and the
 * sleep time is zero.
 */
package org.apache.flink.runtime.rescaling.controller;

import org.apache.flink.runtime.rescaling.RedeployableJob;

public class NoScheduleController implements ScheduleController{
	@Override
	public void schedule() { }

	@Override
	public void registerScalableJob(RedeployableJob job) { }

	@Override
	public void cancel() { }

	@Override
	public long getAttemptSleepTime() {
		return 0;
	}
}

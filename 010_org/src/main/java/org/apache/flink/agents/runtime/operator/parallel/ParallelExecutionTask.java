package org.apache.flink.agents.runtime.operator.parallel;

import javax.annotation.Nullable;

/** A task that is set up, executed, committed and finished as part of a parallel group. */
public interface ParallelExecutionTask {
    void setup(Object runnerContext, long groupId, long taskIndex);

    void execute();

    boolean isDone();

    void commit() throws Exception;

    /**
     * lastTask may be null, so implementations must handle the no-last-task case.
     */
    void finishGroup(@Nullable ParallelExecutionTask lastTask) throws Exception;
}

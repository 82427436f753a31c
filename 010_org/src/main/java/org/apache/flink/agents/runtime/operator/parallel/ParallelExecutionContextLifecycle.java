package org.apache.flink.agents.runtime.operator.parallel;

import org.apache.flink.agents.runtime.operator.ActionTask;

/** Suspends and resumes the execution context of an action task. */
public interface ParallelExecutionContextLifecycle {

    /** Suspends the execution context of the given action task. */
    void suspend(final Object runnerContext, final ActionTask actionTask);

    /** Resumes the execution context of the given action task. */
    void resume(final Object runnerContext, final ActionTask actionTask);
}

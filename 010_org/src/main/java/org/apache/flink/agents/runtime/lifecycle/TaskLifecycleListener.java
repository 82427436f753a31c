package org.apache.flink.agents.runtime.lifecycle;

import org.apache.flink.agents.runtime.operator.ActionTask;

/** Observes the lifecycle of records and their action tasks. All callbacks default to no-ops. */
public interface TaskLifecycleListener {

    /** Fired when processing of a record starts. */
    default void onRecordStart(Object key) {}

    /** Fired when an action task is prepared. */
    default void onActionPrepared(ActionTask task) {}

    /** Fired when an action task starts. */
    default void onActionStarted(ActionTask task) {}

    /** Fired when execution is transferred from one action task to another. */
    default void onActionTransferred(ActionTask from, ActionTask to) {}

    /** Fired when an action task begins finishing. */
    default void onActionFinishing(ActionTask task) {}

    /** Fired after an action task has finished. */
    default void onActionFinished(ActionTask task) {}

    /** Fired when an action task is reused. */
    default void onActionReused(ActionTask task) {}

    /** Fired when an action task fails. */
    default void onActionFailed(ActionTask task, Throwable error) {}

    /** Fired when processing of a record finishes. */
    default void onRecordFinished(Object key) {}
}

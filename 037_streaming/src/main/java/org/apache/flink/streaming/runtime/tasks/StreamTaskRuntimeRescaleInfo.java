/*
 * Two flags describing how a runtime rescale touches one stream subtask.
 */
package org.apache.flink.streaming.runtime.tasks;

public interface StreamTaskRuntimeRescaleInfo {
    boolean isAffected();

    boolean isRescaled();
}

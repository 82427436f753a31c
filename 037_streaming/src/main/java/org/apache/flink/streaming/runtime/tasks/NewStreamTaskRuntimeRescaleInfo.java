/*
 * Holds the rescale metadata and task migration info given to a subtask, and reports that subtask
 * as both affected by and rescaled in the runtime rescale. Both values are stored as passed, with
 * no null checks.
 */
package org.apache.flink.streaming.runtime.tasks;

import org.apache.flink.runtime.rescale.RuntimeRescaleMetaData;
import org.apache.flink.runtime.rescale.options.RescaledTaskMigrationInfo;

public class NewStreamTaskRuntimeRescaleInfo implements StreamTaskRuntimeRescaleInfo {
    private final RuntimeRescaleMetaData rescaleMetaData;
    private final RescaledTaskMigrationInfo taskMigrationInfo;

    public NewStreamTaskRuntimeRescaleInfo(RuntimeRescaleMetaData rescaleMetaData, RescaledTaskMigrationInfo taskMigrationInfo) {
        this.rescaleMetaData = rescaleMetaData;
        this.taskMigrationInfo = taskMigrationInfo;
    }

    public RuntimeRescaleMetaData getRescaleMetaData() {
        return rescaleMetaData;
    }

    public RescaledTaskMigrationInfo getTaskMigrationInfo() {
        return taskMigrationInfo;
    }

    /**
     * This is a constant true: holding this object is itself the signal that the subtask takes
     * part in the rescale.
     */
    @Override
    public boolean isAffected() {
        return true;
    }

    @Override
    public boolean isRescaled() {
        return true;
    }
}

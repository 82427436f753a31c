/*
 * Carries one message from a write task to the write coordinator and serves both as an operator
 * event and as a coordination request. It is built only through the Builder, and its fields are
 * final. A bootstrap event uses taskID and requiredPartition. Any other event uses checkpointID,
 * endInput, writeStatus and writeSuccess, and toString prints only the fields of its kind. Fields
 * that are never set keep Java defaults: 0, false or null, with writeStatus as an empty list.
 */
package org.apache.flink.odps.sink.event;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.odps.sink.utils.WriterStatus;
import org.apache.flink.runtime.operators.coordination.CoordinationRequest;
import org.apache.flink.runtime.operators.coordination.OperatorEvent;

/**
 * From a write task to the write coordinator: a bootstrap asks for the write session of a
 * partition; otherwise the task reports what its writers wrote up to a checkpoint (or the end of
 * its input) and waits for the commit, asking again until it is done.
 */
public class SinkTaskEvent implements OperatorEvent, CoordinationRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Identifies the sending task, so the coordinator can tell whose statuses these are and whom
     * to answer.
     */
    private final int taskID;
    private final long checkpointID;
    private final boolean bootstrap;
    private final boolean endInput;
    /**
     * Meaningful only when bootstrap is true; null otherwise unless set.
     */
    private final String requiredPartition;
    /**
     * Never null, because the builder starts with an empty list and copies any list it is given.
     */
    private final List<WriterStatus> writeStatus;
    private final boolean writeSuccess;

    /**
     * Copies the builder's fields once; a later writeStatus call on the builder replaces its list
     * with a new copy, so it does not change an event already built.
     */
    private SinkTaskEvent(Builder builder) {
        this.taskID = builder.taskID;
        this.checkpointID = builder.checkpointID;
        this.bootstrap = builder.bootstrap;
        this.endInput = builder.endInput;
        this.requiredPartition = builder.requiredPartition;
        this.writeStatus = builder.writeStatus;
        this.writeSuccess = builder.writeSuccess;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getTaskID() {
        return taskID;
    }

    public long getCheckpointID() {
        return checkpointID;
    }

    public boolean isBootstrap() {
        return bootstrap;
    }

    public boolean isEndInput() {
        return endInput;
    }

    public boolean isWriteSuccess() {
        return writeSuccess;
    }

    public String getRequiredPartition() {
        return requiredPartition;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<WriterStatus> getWriteStatus() {
        return writeStatus;
    }

    @Override
    public String toString() {
        // The bootstrap flag alone picks which set of fields is printed.
        return bootstrap ? "SinkTaskEvent{task=" + taskID + ", bootstrap " + requiredPartition + "}"
                : "SinkTaskEvent{task=" + taskID + ", checkpoint=" + checkpointID + ", endInput=" + endInput
                        + ", statuses=" + writeStatus + ", success=" + writeSuccess + "}";
    }

    /** Builder of {@link SinkTaskEvent}; the statuses are copied. */
    public static class Builder {
        private int taskID;
        private long checkpointID;
        private boolean bootstrap;
        private boolean endInput;
        private String requiredPartition;
        /**
         * Starts as an empty list, so an event built without statuses reports none instead of
         * null.
         */
        private List<WriterStatus> writeStatus = new ArrayList<>();
        private boolean writeSuccess;

        public Builder taskID(int taskID) {
            this.taskID = taskID;
            return this;
        }

        public Builder checkpointID(long checkpointID) {
            this.checkpointID = checkpointID;
            return this;
        }

        public Builder bootstrap(boolean bootstrap) {
            this.bootstrap = bootstrap;
            return this;
        }

        public Builder endInput(boolean endInput) {
            this.endInput = endInput;
            return this;
        }

        public Builder requiredPartition(String requiredPartition) {
            this.requiredPartition = requiredPartition;
            return this;
        }

        public Builder writeStatus(List<WriterStatus> writeStatus) {
            // The list is copied, so later changes by the caller do not reach the event; a null
            // argument throws NullPointerException.
            this.writeStatus = new ArrayList<>(writeStatus);
            return this;
        }

        public Builder writeSuccess(boolean writeSuccess) {
            this.writeSuccess = writeSuccess;
            return this;
        }

        public SinkTaskEvent build() {
            return new SinkTaskEvent(this);
        }
    }
}

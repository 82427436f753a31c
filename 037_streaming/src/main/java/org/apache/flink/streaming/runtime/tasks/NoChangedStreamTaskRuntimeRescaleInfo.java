/*
 * Stateless marker for a subtask that a runtime rescale leaves untouched. Both flags are false, so
 * the single shared instance serves every caller.
 */
package org.apache.flink.streaming.runtime.tasks;

public class NoChangedStreamTaskRuntimeRescaleInfo implements StreamTaskRuntimeRescaleInfo {

    public static final NoChangedStreamTaskRuntimeRescaleInfo INSTANCE = new NoChangedStreamTaskRuntimeRescaleInfo();

    /**
     * The constructor is private, so INSTANCE is the only object of this type.
     */
    private NoChangedStreamTaskRuntimeRescaleInfo() {
    }

    public static NoChangedStreamTaskRuntimeRescaleInfo getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isAffected() {
        return false;
    }

    @Override
    public boolean isRescaled() {
        return false;
    }
}

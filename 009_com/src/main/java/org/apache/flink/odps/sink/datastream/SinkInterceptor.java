package org.apache.flink.odps.sink.datastream;

import java.io.Serializable;

import org.apache.flink.runtime.state.FunctionSnapshotContext;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;

/**
 * Hooks of a dynamic-partition sink around each value and each checkpoint (a null context at
 * close). A filter returning false skips the value, or the checkpoint's flush.
 */
public interface SinkInterceptor extends Serializable {

    default void beforeInvoke(Object value, SinkFunction.Context context) throws Exception {
    }

    default boolean invokeFilter(Object value, SinkFunction.Context context) throws Exception {
        return true;
    }

    default void afterInvoke(Object value, SinkFunction.Context context) throws Exception {
    }

    default void beforeCheckpoint(FunctionSnapshotContext context) throws Exception {
    }

    default boolean checkpointFilter(FunctionSnapshotContext context) throws Exception {
        return true;
    }

    default void afterCheckpoint(FunctionSnapshotContext context) throws Exception {
    }
}

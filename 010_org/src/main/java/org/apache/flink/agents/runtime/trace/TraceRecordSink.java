/*
 * Interface for receiving trace records one at a time; a lambda can implement it.
 */
package org.apache.flink.agents.runtime.trace;

import org.apache.flink.agents.api.trace.TraceRecord;
import org.apache.flink.annotation.Internal;

@Internal
@FunctionalInterface
public interface TraceRecordSink {

    /** Emit one trace record. */
    void emit(TraceRecord record);
}

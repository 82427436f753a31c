package org.apache.flink.agents.runtime.memory;

import org.apache.flink.agents.api.memory.BaseLongTermMemory;

/** Internal long-term memory capability for framework-managed memory implementations. */
public interface InteranlBaseLongTermMemory extends BaseLongTermMemory {

    /**
     * Configures observation behavior for event collection.
     *
     * @param enabled whether to collect memory search statistics
     * @param includeDetails whether to include search details in each observation record
     * @param recordErrors whether to collect memory search errors
     */
    void configureObservation(boolean enabled, boolean includeDetails, boolean recordErrors);

    /**
     * Switches the long-term memory context.
     *
     * @param invocationContextId invocation context id
     * @param sessionId session id used as the active long-term-memory session
     * @param longTermMemoryEnabled whether long-term memory is enabled
     */
    void switchContext(
            String invocationContextId, String sessionId, boolean longTermMemoryEnabled);

    /**
     * Drains buffered observation records and returns them as a JSON string.
     *
     * @param invocationContextId invocation context id
     * @param sessionId session id used as long-term-memory session
     * @return JSON string of observation records
     */
    String drainObservationRecordsJson(String invocationContextId, String sessionId);
}

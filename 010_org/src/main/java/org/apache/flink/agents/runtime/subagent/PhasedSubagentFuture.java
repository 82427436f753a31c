package org.apache.flink.agents.runtime.subagent;

/** Internal phase hooks for a sub-agent call that can split setup from terminal execution. */
interface PhasedSubagentFuture {

    /**
     * Registers the call without waiting for it. Execute then waits and installs the terminal
     * result.
     */
    void prepare() throws Exception;

    void execute() throws Exception;
}

/*
 * Binds a sub-agent call to the generic invocation, giving it an isolated memory scope and the
 * child resource scope. It also offers a lookup of a call's result by its session and call ids.
 */
package org.apache.flink.agents.runtime.subagent;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.subagent.SubagentResult;
import org.apache.flink.agents.runtime.context.RunnerContextImpl;
import org.apache.flink.agents.runtime.memory.MemoryScope;
import org.apache.flink.agents.runtime.subgraph.SubgraphExecution;
import org.apache.flink.agents.runtime.subgraph.SubgraphInvocation;

/** Invocation of one in-process sub-agent call, running with isolated memory. */
public final class InternalSubagentInvocation extends SubgraphInvocation<SubagentResult> {

    public InternalSubagentInvocation(
            String id,
            @Nullable Object key,
            InternalSubagentDefinition definition,
            RunnerContextImpl.ResourceScope resourceScope) {
        super(id, key, definition, MemoryScope.isolated(), resourceScope);
    }

    /**
     * Rebuilds the "sessionId#callId" identity used at registration. Returns null while the call
     * is still running; otherwise returns the result, recording it durably unless it was replayed.
     */
    public static @Nullable SubagentResult tryComplete(
            RunnerContextImpl context, String sessionId, String callId) throws Exception {
        return SubgraphExecution.tryFinish(
                context, InternalSubagentDefinition.identity(sessionId, callId));
    }
}

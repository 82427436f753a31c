package org.apache.flink.agents.runtime.subagent;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.context.RunnerContext;
import org.apache.flink.agents.api.resource.Resource;
import org.apache.flink.agents.api.resource.ResourceContext;
import org.apache.flink.agents.api.resource.ResourceDescriptor;
import org.apache.flink.agents.api.subagent.SubagentFuture;
import org.apache.flink.agents.runtime.operator.ActionTask;

/** A sub-agent resource (type AGENT): an action submits prompts to it and awaits the results. */
public abstract class BaseSubagentSetup extends Resource {

    protected BaseSubagentSetup(ResourceDescriptor descriptor, ResourceContext resourceContext) {
        super(descriptor, resourceContext);
    }

    public abstract SubagentFuture submit(
            RunnerContext ctx, Object prompt, String sessionId, String callId);

    /** The registry of the action task running on this thread, or null outside an action task. */
    @Nullable
    protected PendingSubagentCallRegistry currentTaskRegistry() {
        return ActionTask.current();
    }
}

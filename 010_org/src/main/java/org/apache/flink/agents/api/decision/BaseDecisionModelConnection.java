package org.apache.flink.agents.api.decision;

import java.util.Map;

import org.apache.flink.agents.api.resource.Resource;
import org.apache.flink.agents.api.resource.ResourceContext;
import org.apache.flink.agents.api.resource.ResourceDescriptor;

/** A connection to a decision-model provider that serves several models by name. */
public abstract class BaseDecisionModelConnection extends Resource {

    protected BaseDecisionModelConnection(
            ResourceDescriptor descriptor, ResourceContext resourceContext) {
        super(descriptor, resourceContext);
    }

    public abstract DecisionResult decide(
            DecisionRequest request, String model, Map<String, Object> requestParams)
            throws Exception;

    /** Whether decide may run off the action's thread; false unless a connection says so. */
    public boolean supportsAsyncExecution() {
        return false;
    }
}

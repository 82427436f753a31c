package org.apache.flink.agents.api.decision;

import java.util.Map;

import org.apache.flink.agents.api.resource.Resource;
import org.apache.flink.agents.api.resource.ResourceContext;
import org.apache.flink.agents.api.resource.ResourceDescriptor;

/** A decision model resource, as the built-in decision action calls it. */
public abstract class BaseDecisionModelSetup extends Resource {

    protected BaseDecisionModelSetup(
            ResourceDescriptor descriptor, ResourceContext resourceContext) {
        super(descriptor, resourceContext);
    }

    public abstract DecisionResult decide(
            DecisionRequest request, Map<String, Object> requestParams) throws Exception;

    /** Whether decide may run off the action's thread; false unless a model says so. */
    public boolean supportsAsyncExecution() {
        return false;
    }
}

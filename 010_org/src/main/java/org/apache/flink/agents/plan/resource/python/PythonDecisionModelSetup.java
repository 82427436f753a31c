/*
 * Exposes a Python decision-model setup resource as a BaseDecisionModelSetup by handing open,
 * decide and close to a PythonDecisionModelBridge. Its decide takes no model name and always
 * passes null to the bridge. Async support follows Utils.supportAsync, and metric groups are set
 * both on the base class and through setPythonResourceMetricGroup.
 */
package org.apache.flink.agents.plan.resource.python;

import java.util.Map;

import org.apache.flink.agents.api.decision.BaseDecisionModelSetup;
import org.apache.flink.agents.api.decision.DecisionRequest;
import org.apache.flink.agents.api.decision.DecisionResult;
import org.apache.flink.agents.api.metrics.FlinkAgentsMetricGroup;
import org.apache.flink.agents.api.resource.ResourceContext;
import org.apache.flink.agents.api.resource.ResourceDescriptor;
import org.apache.flink.agents.plan.actions.Utils;

import pemja.core.object.PyObject;

/** Java adapter for Python decision-model setup resources. */
public final class PythonDecisionModelSetup extends BaseDecisionModelSetup
        implements PythonResourceWrapper {

    private final PythonDecisionModelBridge bridge;

    public PythonDecisionModelSetup(
            PythonResourceAdapter adapter,
            PyObject resource,
            ResourceDescriptor descriptor,
            ResourceContext resourceContext) {
        super(descriptor, resourceContext);
        bridge = new PythonDecisionModelBridge(adapter, resource);
    }

    @Override
    public void open() {
        bridge.open();
    }

    @Override
    public boolean supportsAsyncExecution() {
        return Utils.supportAsync();
    }

    @Override
    public DecisionResult decide(DecisionRequest request, Map<String, Object> requestParams) {
        // Passes null as the model name, unlike the connection wrapper, which requires one.
        return bridge.decide(request, null, requestParams);
    }

    @Override
    public Object getPythonResource() {
        return bridge.resource;
    }

    @Override
    public PythonResourceAdapter getPythonResourceAdapter() {
        return bridge.adapter;
    }

    @Override
    public void setMetricGroup(FlinkAgentsMetricGroup metricGroup) {
        super.setMetricGroup(metricGroup);
        setPythonResourceMetricGroup(metricGroup);
    }

    @Override
    public void close() throws Exception {
        bridge.close();
    }
}

/*
 * Exposes a Python decision-model connection resource as a BaseDecisionModelConnection by handing
 * open, decide and close to a PythonDecisionModelBridge. decide requires a non-null model name and
 * passes it on to Python. Async support follows Utils.supportAsync rather than anything the Python
 * object reports.
 */
package org.apache.flink.agents.plan.resource.python;

import java.util.Map;
import java.util.Objects;

import org.apache.flink.agents.api.decision.BaseDecisionModelConnection;
import org.apache.flink.agents.api.decision.DecisionRequest;
import org.apache.flink.agents.api.decision.DecisionResult;
import org.apache.flink.agents.api.metrics.FlinkAgentsMetricGroup;
import org.apache.flink.agents.api.resource.ResourceContext;
import org.apache.flink.agents.api.resource.ResourceDescriptor;
import org.apache.flink.agents.plan.actions.Utils;

import pemja.core.object.PyObject;

/** Java adapter for Python decision-model provider resources. */
public final class PythonDecisionModelConnection extends BaseDecisionModelConnection
        implements PythonResourceWrapper {

    private final PythonDecisionModelBridge bridge;

    public PythonDecisionModelConnection(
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
    public DecisionResult decide(
            DecisionRequest request, String model, Map<String, Object> requestParams) {
        // A null model fails with NullPointerException before any Python call; the setup wrapper
        // passes null to the bridge instead.
        return bridge.decide(request, Objects.requireNonNull(model, "model"), requestParams);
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
        // The same group is stored by the base class and then given to
        // setPythonResourceMetricGroup.
        setPythonResourceMetricGroup(metricGroup);
    }

    @Override
    public void close() throws Exception {
        bridge.close();
    }
}

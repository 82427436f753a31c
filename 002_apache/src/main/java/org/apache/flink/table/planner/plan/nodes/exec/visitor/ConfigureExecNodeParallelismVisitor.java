/*
 * Writes per-node parallelism into exec nodes' persisted configs, keyed by the id of the
 * transformation each node produced. visitNode configures the current node when it is an
 * ExecNodeBase and then descends into its inputs. For a node with transformation id 5 and a map of
 * {5 → 4}, the node's default-parallelism option is set to 4. Nodes without a transformation,
 * without a map entry or with a non-Configuration config are left unchanged.
 */
package org.apache.flink.table.planner.plan.nodes.exec.visitor;

import java.util.Map;

import org.apache.flink.api.dag.Transformation;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.api.config.ExecutionConfigOptions;
import org.apache.flink.table.planner.plan.nodes.exec.ExecNode;
import org.apache.flink.table.planner.plan.nodes.exec.ExecNodeBase;

public class ConfigureExecNodeParallelismVisitor extends AbstractExecNodeExactlyOnceVisitor {

    /**
     * Keys are transformation ids and values are parallelism; the map is read but never modified
     * here.
     */
    private final Map<Integer, Integer> execNodeParallelism;

    public ConfigureExecNodeParallelismVisitor(Map<Integer, Integer> execNodeParallelism) {
        this.execNodeParallelism = execNodeParallelism;
    }

    @Override
    protected void visitNode(ExecNode<?> node) {
        if (node instanceof ExecNodeBase<?>) {
            ExecNodeBase<?> nodeBase = (ExecNodeBase<?>) node;
            configureParallelism(nodeBase);
        }
        // Inputs are visited even when the node is not an ExecNodeBase, so such nodes do not cut
        // off the walk below them.
        visitInputs(node);
    }

    private void configureParallelism(ExecNodeBase<?> nodeBase) {
        final Transformation<?> transformation = nodeBase.getTransformation();
        // A node that has not been translated has no transformation id to look up, so nothing is
        // changed.
        if (transformation == null) {
            return;
        }
        final Integer nodeParallelism = execNodeParallelism.get(transformation.getId());
        // Transformation ids missing from the map keep the node's existing config.
        // The persisted config of a planned node is a Configuration (ExecNodeContext).
        if (nodeParallelism != null && nodeBase.getPersistedConfig() instanceof Configuration) {
            ((Configuration) nodeBase.getPersistedConfig()).set(
                    ExecutionConfigOptions.TABLE_EXEC_RESOURCE_DEFAULT_PARALLELISM,
                    nodeParallelism);
        }
    }
}

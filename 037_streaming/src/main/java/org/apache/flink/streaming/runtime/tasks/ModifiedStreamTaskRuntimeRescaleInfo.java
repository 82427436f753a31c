/*
 * Holds what a subtask changed by a runtime rescale needs: descriptors of input gates and produced
 * partitions to replace, plus migration info, each possibly null. It always reports affected, and
 * it reports rescaled only when migration info is present.
 */
package org.apache.flink.streaming.runtime.tasks;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.flink.runtime.deployment.InputGateDeploymentDescriptor;
import org.apache.flink.runtime.deployment.ResultPartitionDeploymentDescriptor;
import org.apache.flink.runtime.rescale.options.RescaledTaskMigrationInfo;

public class ModifiedStreamTaskRuntimeRescaleInfo implements StreamTaskRuntimeRescaleInfo {
	@Nullable
	private final List<InputGateDeploymentDescriptor> inputGatesByRescale;
	@Nullable
	private final List<ResultPartitionDeploymentDescriptor> producedPartitionsByRescale;
	@Nullable
	private final RescaledTaskMigrationInfo taskMigrationInfo;

	public ModifiedStreamTaskRuntimeRescaleInfo(
		@Nullable List<InputGateDeploymentDescriptor> inputGatesByRescale,
		@Nullable List<ResultPartitionDeploymentDescriptor> producedPartitionsByRescale,
		@Nullable RescaledTaskMigrationInfo taskMigrationInfo) {

		this.inputGatesByRescale = inputGatesByRescale;
		this.producedPartitionsByRescale = producedPartitionsByRescale;
		this.taskMigrationInfo = taskMigrationInfo;
	}

	@Nullable
	public List<InputGateDeploymentDescriptor> getInputGatesByRescale() {
		return inputGatesByRescale;
	}

	@Nullable
	public List<ResultPartitionDeploymentDescriptor> getProducedPartitionsByRescale() {
		return producedPartitionsByRescale;
	}

	@Nullable
	public RescaledTaskMigrationInfo getTaskMigrationInfo() {
		return taskMigrationInfo;
	}

	@Override
	public boolean isAffected() {
		return true;
	}

	@Override
	public boolean isRescaled() {
		// Example: info with new gates but null migration info is affected, so its gates are
		// swapped, but not rescaled, so no state is migrated.
		return taskMigrationInfo != null;
	}
}

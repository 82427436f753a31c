/*
 * Contract for the per-subtask side of a runtime rescale. It covers rescaling with the operator
 * chain, optional input processor and record writer, and migrating operator state for modified or
 * newly created subtasks. It also covers aborting during alignment and recording rescale info
 * ahead of time. The long-running steps take an isRunning supplier for implementations to poll,
 * and may throw checked exceptions.
 */
package org.apache.flink.streaming.runtime.tasks;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.apache.flink.annotation.Internal;
import org.apache.flink.runtime.deployment.InputGateDeploymentDescriptor;
import org.apache.flink.runtime.deployment.ResultPartitionDeploymentDescriptor;
import org.apache.flink.runtime.io.network.api.writer.RecordWriterDelegate;
import org.apache.flink.runtime.plugable.SerializationDelegate;
import org.apache.flink.runtime.rescale.RuntimeRescaleException;
import org.apache.flink.runtime.rescale.RuntimeRescaleMetaData;
import org.apache.flink.runtime.rescale.options.RescaledTaskMigrationInfo;
import org.apache.flink.streaming.runtime.io.StreamInputProcessor;
import org.apache.flink.streaming.runtime.streamrecord.StreamRecord;

@Internal
public interface SubtaskRuntimeRescaleEventCoordinator {
    <OUT> void rescaleSubtask(
            RuntimeRescaleMetaData rescaleMetaData,
            OperatorChain<?, ?> operatorChain,
            @Nullable StreamInputProcessor inputProcessor,
            RecordWriterDelegate<SerializationDelegate<StreamRecord<OUT>>> recordWriter,
            Supplier<Boolean> isRunning) throws Exception;

    /**
     * Takes the rescale metadata, unlike the new-subtask variant, which receives only the chain
     * and the supplier.
     */
    void migrateOperatorStatesModifiedSubtask(
            RuntimeRescaleMetaData rescaleMetaData,
            OperatorChain<?, ?> operatorChain,
            Supplier<Boolean> isRunning) throws Exception;

    void migrateOperatorStatesNewSubtask(
            OperatorChain<?, ?> operatorChain,
            Supplier<Boolean> isRunning) throws Exception;

    /**
     * Identifies the rescale by its id, and declares no checked exception.
     */
    void abortRuntimeRescaleOnAligning(long runtimeRescaleId, RuntimeRescaleException cause);

    void setTaskRuntimeRescaleInfoForModifiedSubtask(@Nullable List<InputGateDeploymentDescriptor> inputGates, @Nullable List<ResultPartitionDeploymentDescriptor> producedPartitions, @Nullable RescaledTaskMigrationInfo taskMigrationInfo);

    /**
     * Receives the same metadata and migration info that NewStreamTaskRuntimeRescaleInfo holds,
     * plus a caller-supplied future.
     */
    void markStartedByRuntimeRescale(CompletableFuture<Void> canContinueTaskCreatedByRuntimeRescaleFuture, RuntimeRescaleMetaData rescaleMetaData, RescaledTaskMigrationInfo taskMigrationInfo);

    boolean shouldBeRescaled();
}

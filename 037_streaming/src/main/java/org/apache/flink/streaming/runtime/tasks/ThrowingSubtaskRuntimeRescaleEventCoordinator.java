/*
 * Fallback coordinator for when runtime rescale is off. shouldBeRescaled returns false, and every
 * other method throws UnsupportedOperationException with the same message. Callers therefore need
 * to check shouldBeRescaled before invoking any rescale step, or the task fails with that
 * unchecked exception.
 */
package org.apache.flink.streaming.runtime.tasks;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.apache.flink.runtime.deployment.InputGateDeploymentDescriptor;
import org.apache.flink.runtime.deployment.ResultPartitionDeploymentDescriptor;
import org.apache.flink.runtime.io.network.api.writer.RecordWriterDelegate;
import org.apache.flink.runtime.plugable.SerializationDelegate;
import org.apache.flink.runtime.rescale.RuntimeRescaleException;
import org.apache.flink.runtime.rescale.RuntimeRescaleMetaData;
import org.apache.flink.runtime.rescale.options.RescaledTaskMigrationInfo;
import org.apache.flink.streaming.runtime.io.StreamInputProcessor;
import org.apache.flink.streaming.runtime.streamrecord.StreamRecord;

public class ThrowingSubtaskRuntimeRescaleEventCoordinator implements SubtaskRuntimeRescaleEventCoordinator {
    /**
     * Throws before reading any argument, so none of the passed values are ever inspected.
     */
    @Override
    public <OUT> void rescaleSubtask(RuntimeRescaleMetaData rescaleMetaData, OperatorChain<?, ?> operatorChain, @Nullable StreamInputProcessor inputProcessor, RecordWriterDelegate<SerializationDelegate<StreamRecord<OUT>>> recordWriter, Supplier<Boolean> isRunning) {
        throw new UnsupportedOperationException("Runtime Rescale is not enabled.");
    }

    /**
     * Keeps the interface's throws Exception clause, though the only exception it raises is the
     * unchecked UnsupportedOperationException.
     */
    @Override
    public void migrateOperatorStatesModifiedSubtask(RuntimeRescaleMetaData rescaleMetaData, OperatorChain<?, ?> operatorChain, Supplier<Boolean> isRunning) throws Exception {
        throw new UnsupportedOperationException("Runtime Rescale is not enabled.");
    }

    @Override
    public void migrateOperatorStatesNewSubtask(OperatorChain<?, ?> operatorChain, Supplier<Boolean> isRunning) {
        throw new UnsupportedOperationException("Runtime Rescale is not enabled.");
    }

    /**
     * Even an abort throws here, so a caller cannot treat it as a harmless no-op cleanup.
     */
    @Override
    public void abortRuntimeRescaleOnAligning(long runtimeRescaleId, RuntimeRescaleException cause) {
        throw new UnsupportedOperationException("Runtime Rescale is not enabled.");

    }

    /**
     * Throws even when all three nullable arguments are null.
     */
    @Override
    public void setTaskRuntimeRescaleInfoForModifiedSubtask(@Nullable List<InputGateDeploymentDescriptor> inputGates, @Nullable List<ResultPartitionDeploymentDescriptor> producedPartitions, @Nullable RescaledTaskMigrationInfo taskMigrationInfo) {
        throw new UnsupportedOperationException("Runtime Rescale is not enabled.");

    }

    /**
     * The passed future is never completed here, because the call throws before reaching it.
     */
    @Override
    public void markStartedByRuntimeRescale(CompletableFuture<Void> canContinueTaskCreatedByRuntimeRescaleFuture, RuntimeRescaleMetaData rescaleMetaData, RescaledTaskMigrationInfo taskMigrationInfo) {
        throw new UnsupportedOperationException("Runtime Rescale is not enabled.");
    }

    /**
     * This is the only method that returns normally, and its false result is what keeps callers
     * away from the throwing ones.
     */
    @Override
    public boolean shouldBeRescaled() {
        return false;
    }
}

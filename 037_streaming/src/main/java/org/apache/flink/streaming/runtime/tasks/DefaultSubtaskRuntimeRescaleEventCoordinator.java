/*
 * Runs one subtask's part of a runtime rescale. The setters
 * setTaskRuntimeRescaleInfoForModifiedSubtask and markStartedByRuntimeRescale store a
 * StreamTaskRuntimeRescaleInfo in a volatile field. When the rescale event arrives, rescaleSubtask
 * reads that info once and builds replacement partition writers and input gates from its
 * deployment descriptors. It then broadcasts the event, retires the old writers and hands each
 * old/new pair to the updater callbacks. Depending on the outcome it may suspend the mailbox, and
 * finally it resets the info. The migration methods use the same stored info to call
 * operatorChain.migrateStates against storage resolved by the rescale id.
 * lastRuntimeRescaleEventId drops stale and aborted events.
 */
package org.apache.flink.streaming.runtime.tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.flink.api.common.TaskInfo;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.runtime.deployment.InputGateDeploymentDescriptor;
import org.apache.flink.runtime.deployment.ResultPartitionDeploymentDescriptor;
import org.apache.flink.runtime.execution.Environment;
import org.apache.flink.runtime.io.network.api.writer.RecordWriterDelegate;
import org.apache.flink.runtime.io.network.api.writer.ResultPartitionWriter;
import org.apache.flink.runtime.io.network.partition.consumer.IndexedInputGate;
import org.apache.flink.runtime.jobgraph.IntermediateDataSetID;
import org.apache.flink.runtime.jobgraph.IntermediateResultPartitionID;
import org.apache.flink.runtime.plugable.SerializationDelegate;
import org.apache.flink.runtime.rescale.RuntimeRescaleEvent;
import org.apache.flink.runtime.rescale.RuntimeRescaleException;
import org.apache.flink.runtime.rescale.RuntimeRescaleMetaData;
import org.apache.flink.runtime.rescale.options.RescaledTaskMigrationInfo;
import org.apache.flink.runtime.state.rescale.RuntimeRescaleStorageWorkerView;
import org.apache.flink.runtime.state.rescale.RuntimeRescaleStreamFactory;
import org.apache.flink.runtime.taskmanager.InputGateWithMetrics;
import org.apache.flink.runtime.taskmanager.Task;
import org.apache.flink.streaming.runtime.io.StreamInputProcessor;
import org.apache.flink.streaming.runtime.partitioner.RescalePartitioner;
import org.apache.flink.streaming.runtime.streamrecord.StreamRecord;
import org.apache.flink.streaming.runtime.tasks.mailbox.MailboxProcessor;
import org.apache.flink.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DefaultSubtaskRuntimeRescaleEventCoordinator implements SubtaskRuntimeRescaleEventCoordinator {
	private static final Logger LOG = LoggerFactory.getLogger(DefaultSubtaskRuntimeRescaleEventCoordinator.class);

	/**
	 * Highest rescale id seen or aborted so far. Starting at -1 lets an event with id 0 pass the
	 * ordering check in rescaleSubtask.
	 */
	private long lastRuntimeRescaleEventId = -1;
	private final RuntimeRescaleStorageWorkerView runtimeRescaleStorage;
	private volatile String taskName;  // for logging only
	private final Environment env;
	private final MailboxProcessor mailboxProcessor;
	/**
	 * Receives the replaced and the replacing writers as two lists paired by position.
	 */
	private final BiConsumer<List<ResultPartitionWriter>, List<ResultPartitionWriter>> resultPartitionsUpdater;
	/**
	 * Receives the replaced and the replacing input gates as two lists paired by position; it is
	 * invoked from the mailbox thread through updateInputs.
	 */
	private final BiConsumer<List<IndexedInputGate>, List<IndexedInputGate>> inputGatesUpdater;

	/**
	 * Begins as the no-change instance and is swapped by the setters below. rescaleSubtask resets
	 * it back only if it still holds the snapshot it read.
	 */
	private volatile StreamTaskRuntimeRescaleInfo streamTaskRuntimeRescaleInfo = NoChangedStreamTaskRuntimeRescaleInfo.getInstance();
	/**
	 * Enables a compare-and-set on the volatile info field. A reset then cannot overwrite info
	 * that a setter stored for a following event while rescaleSubtask was running.
	 */
	private static final AtomicReferenceFieldUpdater<DefaultSubtaskRuntimeRescaleEventCoordinator, StreamTaskRuntimeRescaleInfo> RESCALE_INFO_UPDATER =
		AtomicReferenceFieldUpdater.newUpdater(DefaultSubtaskRuntimeRescaleEventCoordinator.class, StreamTaskRuntimeRescaleInfo.class, "streamTaskRuntimeRescaleInfo");
	/**
	 * Stored by markStartedByRuntimeRescale and joined in migrateOperatorStatesNewSubtask before a
	 * subtask started by the rescale migrates its state.
	 */
	private CompletableFuture<Void> migrateStatesForStartedByRuntimeRescaleSubtaskFuture;

	DefaultSubtaskRuntimeRescaleEventCoordinator(
			RuntimeRescaleStorageWorkerView runtimeRescaleStorage,
			String taskName,
			Environment env,
			MailboxProcessor mailboxProcessor,
			BiConsumer<List<ResultPartitionWriter>, List<ResultPartitionWriter>> resultPartitionsUpdater,
			BiConsumer<List<IndexedInputGate>, List<IndexedInputGate>> inputGatesUpdater) {
		this.runtimeRescaleStorage = Preconditions.checkNotNull(runtimeRescaleStorage);
		this.taskName = Preconditions.checkNotNull(taskName);
		this.env = Preconditions.checkNotNull(env);
		this.mailboxProcessor = Preconditions.checkNotNull(mailboxProcessor);
		this.resultPartitionsUpdater = resultPartitionsUpdater;
		this.inputGatesUpdater = Preconditions.checkNotNull(inputGatesUpdater);
	}


	@Override
	public <OUT> void rescaleSubtask(
			RuntimeRescaleMetaData rescaleMetaData,
			OperatorChain<?, ?> operatorChain,
			@Nullable StreamInputProcessor inputProcessor,
			RecordWriterDelegate<SerializationDelegate<StreamRecord<OUT>>> recordWriter,
			Supplier<Boolean> isRunning) throws Exception {
		Preconditions.checkNotNull(rescaleMetaData);

		// ArrayUtils.isEmpty is true for null or empty arrays, so a task with neither writers nor
		// input gates counts as a chained source and sink. The flag only matters for the suspend
		// decision below.
		final boolean isChainedSinkAndSource = ArrayUtils.isEmpty(env.getAllWriters()) && ArrayUtils.isEmpty(env.getAllInputGates());
		Optional<Integer> newParallelism = Optional.empty();
		// Stays empty when the environment has no containing task; in that case a chained source
		// and sink is never suspended.
		Optional<Integer> subtaskIndex = Optional.ofNullable(env.getContainingTask())
			.map(Task::getTaskInfo)
			.map(TaskInfo::getIndexOfThisSubtask);

		// Drops events that are not newer than the last one. Example: with last id 5, events 5 and
		// 4 return before any broadcast; event 6 continues and records 6.
		if (lastRuntimeRescaleEventId >= rescaleMetaData.getRuntimeRescaleId()) {
			// out of order runtime rescale event (aborted previously?)
			LOG.info("Out of order runtime rescale event (aborted previously?): {} >= {}", lastRuntimeRescaleEventId, rescaleMetaData.getRuntimeRescaleId());
			return;
		}
		lastRuntimeRescaleEventId = rescaleMetaData.getRuntimeRescaleId();

		// Reads the volatile field once so every branch below works from the same info, even if a
		// setter replaces the field concurrently.
		StreamTaskRuntimeRescaleInfo runtimeRescaleInfo = this.streamTaskRuntimeRescaleInfo;
		OldAndNewPartitionsWriters oldAndNewPartitionsWriters = OldAndNewPartitionsWriters.empty();
		OldAndNewInputGates oldAndNewInputGates = OldAndNewInputGates.empty();

		if (runtimeRescaleInfo.isAffected()) {
			// Being affected implies modified info here; any other implementation that reports
			// affected fails this check.
			Preconditions.checkState(runtimeRescaleInfo instanceof ModifiedStreamTaskRuntimeRescaleInfo);
			ModifiedStreamTaskRuntimeRescaleInfo modifiedStreamTaskRuntimeRescaleInfo = (ModifiedStreamTaskRuntimeRescaleInfo) runtimeRescaleInfo;

			newParallelism = Optional.ofNullable(modifiedStreamTaskRuntimeRescaleInfo.getTaskMigrationInfo())
				.map(RescaledTaskMigrationInfo::getNewParallelism);

			List<ResultPartitionDeploymentDescriptor> producedPartitionsByRescale = modifiedStreamTaskRuntimeRescaleInfo.getProducedPartitionsByRescale();
			if (producedPartitionsByRescale != null) {
				// Besides building the pairs, this call stores the new writers into the array
				// returned by env.getAllWriters(), at the old writers' indices.
				oldAndNewPartitionsWriters = getPartitionsWritersByRescale(producedPartitionsByRescale, env.getAllWriters());
			}

			List<InputGateDeploymentDescriptor> inputGatesByRescale = modifiedStreamTaskRuntimeRescaleInfo.getInputGatesByRescale();
			if (inputGatesByRescale != null) {
				// Like the writer case, this stores the new gates into the array returned by
				// env.getAllInputGates(), at each old gate's index.
				oldAndNewInputGates = getInputGatesByRescale(inputGatesByRescale, env.getAllInputGates());
			}
		}

		// broadcast runtime rescale event
		LOG.debug("Task {} broadcastEvent at {}, triggerTime {}, passed time {}",
			taskName, System.currentTimeMillis(), rescaleMetaData.getTimestamp(), (System.currentTimeMillis()-rescaleMetaData.getTimestamp()));
		RuntimeRescaleEvent rescaleEvent = new RuntimeRescaleEvent(rescaleMetaData.getRuntimeRescaleId(), rescaleMetaData.getTimestamp());
		// The event is broadcast before any replaced writer is unregistered, finished or closed
		// below.
		operatorChain.broadcastEvent(rescaleEvent, false);

		// oldAndNewInputGates is reassigned above and so cannot be captured by the mailbox lambda;
		// this final copy can.
		OldAndNewInputGates finalOldAndNewInputGates = oldAndNewInputGates;
		for (ResultPartitionWriter oldPartitionWriter : oldAndNewPartitionsWriters.getOldPartitionsWriters()) {
			// Each replaced writer is unregistered from the task event dispatcher, then finished
			// and closed. A failure is rethrown unchecked and skips the remaining writers and the
			// rest of this method.
			env.getTaskEventDispatcher().unregisterPartition(oldPartitionWriter.getPartitionId());
			try {
				oldPartitionWriter.finish();
				oldPartitionWriter.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		if (!oldAndNewPartitionsWriters.isEmpty()) {
			// Only after the swap are all record writers switched to a RescalePartitioner; the
			// constructor reference supplies a new partitioner instance.
			resultPartitionsUpdater.accept(oldAndNewPartitionsWriters.getOldPartitionsWriters(), oldAndNewPartitionsWriters.getNewPartitionsWriters());
			// Update to RescalePartitioner
			recordWriter.modifyPartitionStrategy(RescalePartitioner::new);
		}

		if (!finalOldAndNewInputGates.isEmpty()) {
			// The gate swap is queued on the main mailbox executor instead of running here, so
			// closing and replacing gates happens on the mailbox thread.
			mailboxProcessor.getMainMailboxExecutor().execute(
				() -> updateInputs(finalOldAndNewInputGates),
				"Update inputs after runtime rescale"
			);
		}

		// suspend the mailbox if affected but no input gates or partition writers were replaced
		if (runtimeRescaleInfo.isAffected()) {
			// Uses the snapshot, so the decision matches the info the swaps above were based on.
			if (finalOldAndNewInputGates.isEmpty() && oldAndNewPartitionsWriters.isEmpty()) {
				// a chained source and sink is only suspended when its subtask index is beyond the new parallelism
				if (!isChainedSinkAndSource) {
					mailboxProcessor.suspend();
				} else if (newParallelism.isPresent() && subtaskIndex.isPresent()
					&& newParallelism.get() <= subtaskIndex.get()) {
					// Example: with new parallelism 2, a chained source and sink at index 2 is
					// suspended while index 1 keeps running; a missing parallelism or index also
					// keeps it running.
					mailboxProcessor.suspend();
				}
			}
		}

		// clean up, unless info for a following event was set meanwhile
		RESCALE_INFO_UPDATER.compareAndSet(this, runtimeRescaleInfo, NoChangedStreamTaskRuntimeRescaleInfo.getInstance());
	}

	/**
	 * Runs on the mailbox thread. A close failure is rethrown unchecked before inputGatesUpdater
	 * is called, so the gates are then left unswapped.
	 */
	private void updateInputs(OldAndNewInputGates oldAndNewInputGates) {
		// close all old input gates before replacing them
		for (IndexedInputGate oldInputGate : oldAndNewInputGates.getOldInputGates()) {
			try {
				oldInputGate.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		if (!oldAndNewInputGates.isEmpty()) {
			inputGatesUpdater.accept(oldAndNewInputGates.getOldInputGates(), oldAndNewInputGates.getNewInputGates());
		}
	}

	@Override
	public void migrateOperatorStatesModifiedSubtask(
			RuntimeRescaleMetaData rescaleMetaData,
			OperatorChain<?, ?> operatorChain,
			Supplier<Boolean> isRunning) throws Exception {
		// Reads the live field rather than a snapshot. Modified info without migration info passes
		// this check but migrates nothing.
		if (!streamTaskRuntimeRescaleInfo.isAffected()) {
			// nothing to migrate if not affected
			return;
		}

		Preconditions.checkState(streamTaskRuntimeRescaleInfo instanceof ModifiedStreamTaskRuntimeRescaleInfo);
		ModifiedStreamTaskRuntimeRescaleInfo modifiedStreamTaskRuntimeRescaleInfo = (ModifiedStreamTaskRuntimeRescaleInfo) streamTaskRuntimeRescaleInfo;

		RescaledTaskMigrationInfo taskMigrationInfo = modifiedStreamTaskRuntimeRescaleInfo.getTaskMigrationInfo();

		if (taskMigrationInfo != null) {
			migrateOperatorStates(rescaleMetaData, taskMigrationInfo, operatorChain, isRunning);
		}
	}

	@Override
	public void migrateOperatorStatesNewSubtask(
			OperatorChain<?, ?> operatorChain,
			Supplier<Boolean> isRunning) throws Exception {
		// Requires markStartedByRuntimeRescale to have been called first; otherwise the state
		// check fails.
		Preconditions.checkState(streamTaskRuntimeRescaleInfo instanceof NewStreamTaskRuntimeRescaleInfo);
		NewStreamTaskRuntimeRescaleInfo newStreamTaskRuntimeRescaleInfo = (NewStreamTaskRuntimeRescaleInfo) streamTaskRuntimeRescaleInfo;

		RuntimeRescaleMetaData rescaleMetaData = newStreamTaskRuntimeRescaleInfo.getRescaleMetaData();
		RescaledTaskMigrationInfo taskMigrationInfo = newStreamTaskRuntimeRescaleInfo.getTaskMigrationInfo();

		// wait until the task created by runtime rescale may continue
		migrateStatesForStartedByRuntimeRescaleSubtaskFuture.join();

		migrateOperatorStates(rescaleMetaData, taskMigrationInfo,operatorChain, isRunning);
		// Resets the info to no-change after migration and before the acknowledgement below.
		unsetStartedByRuntimeRescale();

		// acknowledge runtime rescale event
		env.acknowledgeRuntimeRescaleEvent(rescaleMetaData.getRuntimeRescaleId());
	}

	@Override
	public void abortRuntimeRescaleOnAligning(long runtimeRescaleId, RuntimeRescaleException cause) {
		// Using max keeps the id from ever decreasing. Example: with last id 7, aborting 5 leaves
		// 7; aborting 9 sets 9, so a later event 9 is ignored by rescaleSubtask.
		LOG.debug("Aborting runtime rescale event {} for task {}", runtimeRescaleId, taskName);
		// ignore events with this or an earlier id from now on
		this.lastRuntimeRescaleEventId = Math.max(
			this.lastRuntimeRescaleEventId, runtimeRescaleId);
		env.declineRuntimeRescaleEvent(runtimeRescaleId, cause);
	}

	@Override
	public void setTaskRuntimeRescaleInfoForModifiedSubtask(
			@Nullable List<InputGateDeploymentDescriptor> inputGates,
			@Nullable List<ResultPartitionDeploymentDescriptor> producedPartitions,
			@Nullable RescaledTaskMigrationInfo taskMigrationInfo) {
		// Replaces any info stored earlier, so a newer call overrides an older one before
		// rescaleSubtask consumes it.
		streamTaskRuntimeRescaleInfo = new ModifiedStreamTaskRuntimeRescaleInfo(inputGates, producedPartitions, taskMigrationInfo);

		if (producedPartitions != null) {
			// Maps partition id to the current writer. Collectors.toMap throws
			// IllegalStateException if two writers share an id.
			Map<IntermediateResultPartitionID, ResultPartitionWriter> currentPartitionWriters = Arrays
				.stream(env.getAllWriters())
				.map(pw -> Tuple2.of(pw.getPartitionId().getPartitionId(), pw))
				.collect(Collectors.toMap(t -> t.f0, t -> t.f1));
			for (ResultPartitionDeploymentDescriptor rpdd : producedPartitions) {
				// Flags each writer named in the descriptors ahead of the swap that rescaleSubtask
				// performs later.
				currentPartitionWriters.get(rpdd.getPartitionId()).markAsWillBeRemovedByRuntimeRescale();
			}
		}
	}

	@Override
	public void markStartedByRuntimeRescale(
			CompletableFuture<Void> canContinueTaskCreatedByRuntimeRescaleFuture,
			RuntimeRescaleMetaData rescaleMetaData,
			RescaledTaskMigrationInfo taskMigrationInfo) {
		streamTaskRuntimeRescaleInfo = new NewStreamTaskRuntimeRescaleInfo(rescaleMetaData, taskMigrationInfo);
		// Kept so that migrateOperatorStatesNewSubtask can wait on it before migrating.
		migrateStatesForStartedByRuntimeRescaleSubtaskFuture = canContinueTaskCreatedByRuntimeRescaleFuture;
	}

	@Override
	public boolean shouldBeRescaled() {
		// Only modified info that carries migration info answers true here.
		return streamTaskRuntimeRescaleInfo.isRescaled();
	}

	private void migrateOperatorStates(
			@Nonnull RuntimeRescaleMetaData rescaleMetaData,
			@Nonnull RescaledTaskMigrationInfo rescaledTaskMigrationInfo,
			OperatorChain<?, ?> operatorChain,
			Supplier<Boolean> isRunning) throws Exception {

		// The storage location is resolved from this event's rescale id and handed to the operator
		// chain together with the migration info.
		RuntimeRescaleStreamFactory storageLocation = runtimeRescaleStorage
			.resolveRuntimeRescaleStorageLocation(rescaleMetaData.getRuntimeRescaleId());

		operatorChain.migrateStates(rescaleMetaData, rescaledTaskMigrationInfo, storageLocation, isRunning);
	}

	private void unsetStartedByRuntimeRescale() {
		streamTaskRuntimeRescaleInfo = NoChangedStreamTaskRuntimeRescaleInfo.getInstance();
	}

	private OldAndNewPartitionsWriters getPartitionsWritersByRescale(
			List<ResultPartitionDeploymentDescriptor> resultPartitionDeploymentDescriptors,
			ResultPartitionWriter[] partitionWriters) {
		// There cannot be more descriptors than existing writers, because each descriptor replaces
		// one of them.
		Preconditions.checkArgument(resultPartitionDeploymentDescriptors.size() <= partitionWriters.length);

		// Maps partition id to (array index, writer) so the new writer can be created for the same
		// index and put into the same slot.
		Map<IntermediateResultPartitionID, Tuple2<Integer, ResultPartitionWriter>> partitionWritesByIds = IntStream.range(0, partitionWriters.length)
			.mapToObj(idx -> Tuple2.of(partitionWriters[idx].getPartitionId().getPartitionId(), Tuple2.of(idx, partitionWriters[idx])))
			.collect(Collectors.toMap(t -> t.f0, t -> t.f1));

		List<ResultPartitionWriter> oldPartitionsWriters = new ArrayList<>();
		List<ResultPartitionWriter> newPartitionsWriters = new ArrayList<>();

		for (ResultPartitionDeploymentDescriptor rpdd : resultPartitionDeploymentDescriptors) {
			Tuple2<Integer, ResultPartitionWriter> indexWithPw = partitionWritesByIds.get(rpdd.getPartitionId());

			ResultPartitionWriter oldPartitionWriter = indexWithPw.f1;
			// The new writer gets the old writer's index. Example: a descriptor matching the
			// writer at slot 1 yields a writer for index 1, stored into partitionWriters[1].
			ResultPartitionWriter newPartitionWriter = env.getShuffleEnvironment()
				.createResultPartitionWriter(env.getTaskShuffleContext(), rpdd, indexWithPw.f0);
			partitionWriters[indexWithPw.f0] = newPartitionWriter;

			oldPartitionsWriters.add(oldPartitionWriter);
			newPartitionsWriters.add(newPartitionWriter);
		}

		// Entry i of the old list is replaced by entry i of the new list.
		return new OldAndNewPartitionsWriters(oldPartitionsWriters, newPartitionsWriters);
	}

	private OldAndNewInputGates getInputGatesByRescale(
		List<InputGateDeploymentDescriptor> inputGateDeploymentDescriptors,
		IndexedInputGate[] inputGates) {
		// Each descriptor replaces one existing gate, so there cannot be more descriptors than
		// gates.
		Preconditions.checkArgument(inputGateDeploymentDescriptors.size() <= inputGates.length);

		// Looks up gates by the dataset they consume; each descriptor's consumed result id selects
		// the gate it replaces. Duplicate dataset ids make toMap throw.
		Map<IntermediateDataSetID, IndexedInputGate> inputGatesByDatasetId = Arrays.stream(inputGates)
			.map(ig -> Tuple2.of(ig.getDatasetID(), ig))
			.collect(Collectors.toMap(t -> t.f0, t -> t.f1));

		List<IndexedInputGate> oldInputGates = new ArrayList<>();
		List<IndexedInputGate> newInputGates = new ArrayList<>();

		for (InputGateDeploymentDescriptor igdd : inputGateDeploymentDescriptors) {
			IndexedInputGate oldInputGate = inputGatesByDatasetId.get(igdd.getConsumedResultId());
			// The old gate's own index is used both to create the new gate and to choose its slot
			// in the array.
			int inputGateIndex = oldInputGate.getGateIndex();

			// The new gate is wrapped with the task's bytes-in counter.
			InputGateWithMetrics newInputGate = new InputGateWithMetrics(
				env.getShuffleEnvironment().createInputGate(env.getTaskShuffleContext(), env.getContainingTask(), igdd, inputGateIndex),
				env.getMetricGroup().getIOMetricGroup().getNumBytesInCounter());
			inputGates[inputGateIndex] = newInputGate;

			oldInputGates.add(oldInputGate);
			newInputGates.add(newInputGate);
		}

		return new OldAndNewInputGates(oldInputGates, newInputGates);
	}

	/**
	 * Only used in log messages; the field is volatile so other threads see the new name.
	 */
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * Pairs replaced and replacing writers by position; the getters return unmodifiable views of
	 * the lists.
	 */
	private static class OldAndNewPartitionsWriters {
		private final List<ResultPartitionWriter> oldPartitionsWriters;
		private final List<ResultPartitionWriter> newPartitionsWriters;

		public OldAndNewPartitionsWriters(List<ResultPartitionWriter> oldPartitionsWriters, List<ResultPartitionWriter> newPartitionsWriters) {
			this.oldPartitionsWriters = oldPartitionsWriters;
			this.newPartitionsWriters = newPartitionsWriters;
		}

		public List<ResultPartitionWriter> getOldPartitionsWriters() {
			return Collections.unmodifiableList(oldPartitionsWriters);
		}

		public List<ResultPartitionWriter> getNewPartitionsWriters() {
			return Collections.unmodifiableList(newPartitionsWriters);
		}

		public boolean isEmpty() {
			// The two lists are built in step, so a size mismatch breaks the pairing and fails
			// here.
			Preconditions.checkState(oldPartitionsWriters.size() == newPartitionsWriters.size());

			return oldPartitionsWriters.isEmpty();
		}

		public static OldAndNewPartitionsWriters empty() {
			// Default when the info has no produced partitions, so the swap and partitioner change
			// are skipped.
			return new OldAndNewPartitionsWriters(Collections.emptyList(), Collections.emptyList());
		}
	}

	/**
	 * Pairs replaced and replacing input gates by position; the getters return unmodifiable views
	 * of the lists.
	 */
	private static class OldAndNewInputGates {
		private final List<IndexedInputGate> oldInputGates;
		private final List<IndexedInputGate> newInputGates;

		public OldAndNewInputGates(List<IndexedInputGate> oldInputGates, List<IndexedInputGate> newInputGates) {
			this.oldInputGates = oldInputGates;
			this.newInputGates = newInputGates;
		}

		public List<IndexedInputGate> getOldInputGates() {
			return Collections.unmodifiableList(oldInputGates);
		}

		public List<IndexedInputGate> getNewInputGates() {
			return Collections.unmodifiableList(newInputGates);
		}

		public boolean isEmpty() {
			Preconditions.checkState(oldInputGates.size() == newInputGates.size());

			return oldInputGates.isEmpty();
		}

		public static OldAndNewInputGates empty() {
			// Default when the info has no input gates, so no gate swap is queued on the mailbox.
			return new OldAndNewInputGates(Collections.emptyList(), Collections.emptyList());
		}
	}
}

package org.apache.flink.odps.sink.insert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.flink.api.common.operators.ProcessingTimeService;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.odps.sink.common.OdpsRecordConverter;
import org.apache.flink.odps.sink.common.OdpsWriteFunction;
import org.apache.flink.odps.sink.common.OdpsWriteOptions;
import org.apache.flink.odps.sink.common.WriteOperationType;
import org.apache.flink.odps.sink.event.SinkTaskEvent;
import org.apache.flink.odps.sink.event.TaskAckEvent;
import org.apache.flink.odps.sink.partition.PartitionAssigner;
import org.apache.flink.odps.sink.table.TunnelWriterOptions;
import org.apache.flink.odps.sink.utils.DataBucket;
import org.apache.flink.odps.sink.utils.DataItem;
import org.apache.flink.odps.sink.utils.WriterStatus;
import org.apache.flink.odps.table.OdpsOptions;
import org.apache.flink.odps.util.ArrowUtils;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.odps.util.OdpsUtils;
import org.apache.flink.odps.util.RowDataToOdpsConverters;
import org.apache.flink.odps.vectorized.ArrowWriter;
import org.apache.flink.runtime.operators.coordination.OperatorEvent;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.TableSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.ArrayRecord;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.DataSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.WriterOptions;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.metrics.Counter;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.write.BatchWriter;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.write.TableBatchWriteSession;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.write.WriterAttemptId;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.write.WriterCommitMessage;
import org.apache.flink.streaming.api.functions.ProcessFunction;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.types.RowKind;
import org.apache.flink.util.Collector;
import org.apache.flink.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Write function to trigger the insert action.
 */
public class InsertFunction
		extends OdpsWriteFunction<RowData>
		implements ProcessingTimeService.ProcessingTimeCallback {

	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LoggerFactory.getLogger(InsertFunction.class);

	/**
	 * Whether the partition of insert data is grouped together.
	 * When it is true, the task creates the partition and its write session itself
	 * instead of requesting a session from the coordinator.
	 */
	protected final boolean isGroupPartition;

	/**
	 * Whether partition grouping is supported.
	 */
	protected final boolean supportsGrouping;

	/**
	 * Converter to convert data from flink record to odps ArrayRecord.
	 */
	protected transient OdpsRecordConverter converter;

	/**
	 * Cache incoming records for partitions until the write session id arrives.
	 *
	 * partition -> Data bucket
	 */
	protected transient Map<String, DataBucket> buckets;

	/**
	 * ODPS table write session.
	 */
	protected transient Map<String, TableBatchWriteSession> odpsSessionMap;

	/** Use Arrow batch writer to write data. */
	protected transient boolean useArrowWriter;

	/** Record writer memory buffer size threshold. */
	protected transient long bufferSize;

	/** Writing batch size per flush. */
	protected transient long batchSize;

	/** Writer check interval. */
	protected transient long writerCheckInterval;

	/** ODPS writer for writing records. */
	protected transient Map<String, BatchWriter<ArrayRecord>> odpsRecordWriterMap;

	/** Arrow writer to cache the batches. */
	protected transient Map<String, ArrowWriter<RowData>> arrowWriterMap;

	/** ODPS writer for writing record batch. */
	protected transient Map<String, BatchWriter<VectorSchemaRoot>> odpsArrowWriterMap;

	/** ODPS writer update time. */
	protected transient Map<String, Long> odpsArrowWriterUpdateTime;

	/** ODPS writer block number. */
	protected transient Map<String, Long> odpsArrowWriterBlockNumber;

	/**
	 * Write session id requested for each partition.
	 *
	 * partition -> SessionId
	 *
	 * An empty value means the bootstrap request has been sent to the coordinator
	 * and the session id has not arrived yet.
	 */
	protected transient ConcurrentHashMap<String, String> sessionRequest;

	/**
	 * New generated writer status. It is accumulated for events sending and
	 * is reset after the commit event is sent.
	 */
	protected transient List<WriterStatus> statuses;

	/**
	 * The confirming flag is set true after the commit event is sent and
	 * cleared when the coordinator acknowledges the commit. The checkpoint
	 * snapshot blocks while it is set.
	 */
	protected transient volatile boolean commitConfirming;

	/**
	 * ODPS table schema.
	 */
	protected transient TableSchema odpsTableSchema;

	/**
	 * Partition grouping is decided by the caller; isGroupPartition switches between creating
	 * sessions locally and requesting them from the coordinator.
	 */
	public InsertFunction(
			Configuration config,
			OdpsConf odpsConf,
			TableIdentifier identifier,
			String partition,
			DataSchema dataSchema,
			boolean isDynamicPartition,
			boolean isGroupPartition,
			boolean supportsGrouping,
			OdpsWriteOptions writeOptions,
			PartitionAssigner<RowData> partitionAssigner,
			WriteOperationType writeOperationType,
			RowType rowType) {
		super(config,
			  odpsConf,
			  identifier,
			  partition,
			  dataSchema,
			  isDynamicPartition,
			  writeOptions,
			  partitionAssigner,
			  writeOperationType,
			  rowType);
		this.isGroupPartition = isGroupPartition;
		this.supportsGrouping = supportsGrouping;
	}

	@Override
	public void open(Configuration parameters) throws IOException {
		super.open(parameters);
		converter = RowDataToOdpsConverters.createRecordConverter(rowType, dataSchema);
		buckets = new HashMap<>();
		odpsSessionMap = new HashMap<>();

		odpsRecordWriterMap = new HashMap<>();
		arrowWriterMap = new HashMap<>();
		odpsArrowWriterMap = new HashMap<>();
		odpsArrowWriterUpdateTime = new HashMap<>();
		odpsArrowWriterBlockNumber = new HashMap<>();

		sessionRequest = new ConcurrentHashMap<>();
		statuses = new ArrayList<>();
		commitConfirming = false;

		// parse the write config
		batchSize = config.getLong(OdpsOptions.INSERT_ARROW_WRITE_BATCH_SIZE);
		useArrowWriter = config.getBoolean(OdpsOptions.INSERT_ARROW_WRITER_ENABLE);
		bufferSize = config.get(OdpsOptions.INSERT_WRITER_BUFFER_SIZE).getBytes();

		// parse and set check interval
		writerCheckInterval = config.getLong(OdpsOptions.INSERT_ARROW_WRITER_FLUSH_INTERVAL);
		// The flush timer exists only for the Arrow path. Record writers have no timer-driven
		// flush and are committed only at checkpoints or end of input.
		if (useArrowWriter) {
			long currentProcessingTime = processingTimeService.getCurrentProcessingTime();
			processingTimeService.registerTimer(currentProcessingTime + writerCheckInterval, this);
		}

		odpsTableSchema = OdpsUtils.getTableSchema(dataSchema);
	}

	@Override
	protected void snapshotState(long checkpoint) throws IOException {
		LOG.info("Snapshot state for checkpoint: " + checkpoint);
		acknowledgeCheckpoint(checkpoint);
		flushRemaining(inputEnded, checkpoint);
		// Block till the writing is confirmed.
		// The next bootstrap request would not be sent out until all the writers are committed.
		while (commitConfirming) {
			try {
				executor.yield();
			} catch (InterruptedException e) {
				LOG.error("Snapshot state error: ", e);
				throw new IOException(e);
			}
		}
	}

	@Override
	public void notifyCheckpointAborted(long checkpointId) throws Exception {
		super.notifyCheckpointAborted(checkpointId);
		reset();
		// An aborted checkpoint drops all cached data and open writers, then fails the task on
		// purpose instead of continuing with a partial commit.
		throw new IOException("Task failed for checkpoint " + checkpointId + " aborted");
	}

	/** Flush the remaining data in cache. */
	protected void flushRemaining(boolean endInput, long checkpointId) throws IOException {
		// wait for the pending session requests before flushing the buckets.
		while (hasPendingRequest()) {
			try {
				executor.yield();
			} catch (InterruptedException e) {
				LOG.error("End input error: ", e);
				throw new IOException(e);
			}
		}

		// Waiting for pending requests first matters here. Every bucket now has a session id, so
		// the writers created below never get an empty id.
		if (hasBufferedData()) {
			for (Map.Entry<String, DataBucket> dataBucketEntry : buckets.entrySet()) {
				String part = dataBucketEntry.getKey();
				DataBucket bucket = dataBucketEntry.getValue();
				flushBucketData(part, bucket);
			}
		}
		// Closing the writers fills statuses, so this must run before the empty-insert check and
		// before the commit event is built.
		commitWriter();
		// A static partition that received no rows still reports one status with zero records and
		// the requested session id. Without a bootstrap for it, nothing is reported.
		if (!isDynamicPartition && statuses.isEmpty() && sessionRequest.containsKey(partition)) {
			// empty insert, send empty status event to coordinator
			WriterStatus writerStatus = new WriterStatus();
			writerStatus.setSessionId(sessionRequest.get(partition));
			writerStatus.setPartitionSpec(partition);
			writerStatus.setWriterMessage(null);
			writerStatus.setTotalRecords(0L);
			statuses.add(writerStatus);
		}
		// send the collected statuses, then reset the state
		sendCommitEvent(endInput, checkpointId);
		// Clearing sessionRequest means every partition sends a new bootstrap request after each
		// checkpoint, so the next checkpoint writes into fresh sessions.
		reset();
		// Set after the event is sent; snapshotState then blocks until the coordinator's committed
		// ack clears it.
		commitConfirming = true;
	}

	/** Check the input data.
	 * The write function only accept the data with kind of INSERT. */
	protected void validDateRowData(RowData in) throws Exception {
		RowKind kind = in.getRowKind();
		if (!kind.equals(RowKind.INSERT)) {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public void processElement(RowData in, ProcessFunction.Context ctx, Collector<Object> out) throws Exception {
		validDateRowData(in);
		String currentPartition = "";
		if (!isDynamicPartition) {
			currentPartition = partition;
		} else {
			currentPartition = partitionAssigner.getPartitionSpec(in, null);
		}
		// After either branch the partition has a key in sessionRequest, so the get below never
		// returns null.
		if (!sessionRequest.containsKey(currentPartition)) {
			// no session requested for the partition yet
			if (isGroupPartition) {
				bootstrapForGroupPartition(currentPartition);
			} else {
				sendBootstrapEvent(currentPartition);
			}
		}

		// An empty session id means the bootstrap request is still pending,
		// so the data is cached in the bucket until the session id arrives.
		if (sessionRequest.get(currentPartition).isEmpty()) {
			final String targetPartitionSpec = currentPartition;
			DataBucket bucket = buckets.computeIfAbsent(
					targetPartitionSpec,
					k -> new DataBucket(targetPartitionSpec));

			DataItem item;
			if (!useArrowWriter) {
				// No writer exists yet to supply newElement, so the record is built from the table
				// columns and converted now. The Arrow path keeps the raw RowData instead.
				ArrayRecord record = new ArrayRecord(
						odpsTableSchema.getColumns().toArray(new Column[0]),
						false, null, true);
				converter.convert(in, record);
				item = new DataItem(currentPartition, record, in.getRowKind());
			} else {
				item = new DataItem(currentPartition, in);
			}
			bucket.add(item);
			// throttle the input while too many records are cached
			if (bucket.getRecords().size() > 10000) {
				// Once a bucket holds more than 10000 items, each further record waits one second
				// while the session id is pending.
				Thread.sleep(1000);
			}
		} else {
			// Cached rows are written before the current one, so rows of a partition reach the
			// writer in arrival order.
			if (buckets.containsKey(currentPartition)) {
				DataBucket bucket = buckets.get(currentPartition);
				flushBucketData(currentPartition, bucket);
			}
			writeData(currentPartition, in);
		}
	}

	/** Create the partition and its write session directly for grouped partitions. */
	protected void bootstrapForGroupPartition(String currentPartition) throws IOException {
		// Grouped partitions get their session synchronously. The stored id is never empty, so
		// their rows are never cached in a bucket.
		OdpsUtils.createPartitionIfNeeded(getTableMetaProvider(), tableIdentifier, currentPartition);
		TableBatchWriteSession writeSession =
				OdpsUtils.getOrCreateWriteSession(
						tableIdentifier,
						currentPartition,
						null,
						settings);
		odpsSessionMap.put(currentPartition, writeSession);
		sessionRequest.put(currentPartition, writeSession.getId());
	}

	/** Write data for partition. */
	protected void writeData(String currentPartition, RowData in) throws IOException {
		// Writers are created lazily on the first row of a partition and reuse that partition's
		// session if one exists.
		if (!useArrowWriter) {
			if (!odpsRecordWriterMap.containsKey(currentPartition)) {
				// create the writer for the partition.
				initRecordWriter(currentPartition, sessionRequest.get(currentPartition));
			}

			BatchWriter<ArrayRecord> upsertWriter =
					odpsRecordWriterMap.get(currentPartition);
			ArrayRecord record = upsertWriter.newElement();
			converter.convert(in, record);
			doWriteRecord(currentPartition, record);
		} else {
			if (!odpsArrowWriterMap.containsKey(currentPartition)) {
				initArrowWriter(currentPartition, sessionRequest.get(currentPartition));
			}
			doWriteArrowBatch(currentPartition, in);
		}
	}

	@Override
	public void close() {
		LOG.info("Close function");
		reset();
	}

	/**
	 * Callback timer for Arrow batch writer.
	 * @param timestamp timer firing time.
	 */
	@Override
	public void onProcessingTime(long timestamp) throws Exception {
		long currentTime = processingTimeService.getCurrentProcessingTime();
		List<String> pendingFlushPartitions = new ArrayList<>();

		// Update times come from System.currentTimeMillis while timestamp comes from the
		// processing-time service. A partition is due once it has been idle longer than
		// writerCheckInterval.
		for (Map.Entry<String, Long> updateTime : odpsArrowWriterUpdateTime.entrySet()) {
			// reach the flush check interval
			if (timestamp - updateTime.getValue() > writerCheckInterval) {
				pendingFlushPartitions.add(updateTime.getKey());
			}
		}

		for (String partition : pendingFlushPartitions) {
			LOG.info("Partition {} flush arrow writer {}",
				partition,
				odpsArrowWriterBlockNumber.get(partition));
			ArrowWriter<RowData> writer = arrowWriterMap.get(partition);
			// A writer with cached rows is only flushed; flushArrowWriter refreshes its update
			// time, so it stays open.
			if (writer.getCachedCount() > 0) {
				flushArrowWriter(partition, writer);
			} else {
				// idle writer: close and commit it
				flushArrowWriter(partition, writer);
				writer.close();
				// The committed status is queued in statuses and reported with the next commit
				// event.
				closeOdpsWriter(partition, odpsArrowWriterMap.get(partition));
				odpsArrowWriterMap.remove(partition);
				// The block number is kept, so a later writer for this partition takes the next
				// block number instead of reusing this one.
				odpsArrowWriterUpdateTime.remove(partition);
				arrowWriterMap.remove(partition);
			}
		}

		// register processing timer to check writer
		processingTimeService.registerTimer(currentTime + writerCheckInterval, this);
	}

	@Override
	public void handleOperatorEvent(OperatorEvent event) {
		Preconditions.checkArgument(event instanceof TaskAckEvent,
				"The write function can only handle TaskAckEvent");
		TaskAckEvent ackEvent = (TaskAckEvent) event;
		LOG.info("Handle operator event for task[{}], {}", taskID, ackEvent);

		// Commit acknowledgement and session delivery are checked independently; one event may
		// carry either or both.
		if (ackEvent.isCommitted()) {
			commitConfirming = false;
		}
		if (!ackEvent.getSessionId().isEmpty()) {
			sessionRequest.put(ackEvent.getPartition(), ackEvent.getSessionId());
		}
	}

	/** Send bootstrap event to request ODPS write session id from coordinator. */
	protected void sendBootstrapEvent(String partition) {
		LOG.info("Send bootstrap event to coordinator, task[{}], partition: {}.",
				taskID, partition);
		SinkTaskEvent event = SinkTaskEvent.builder()
				.taskID(taskID)
				.bootstrap(true)
				.requiredPartition(partition)
				.build();
		eventGateway.sendEventToCoordinator(event);
		// The empty id marks the request as pending. flushRemaining waits on it and processElement
		// caches rows for it.
		sessionRequest.put(partition, "");
	}

	/** Send commit event to coordinator. */
	protected void sendCommitEvent(boolean endInput, long checkpointId) {
		LOG.info("Send commit event to coordinator, task[{}], checkpointId[{}].", taskID, checkpointId);
		SinkTaskEvent event = SinkTaskEvent.builder()
				.taskID(taskID)
				.checkpointID(checkpointId)
				.bootstrap(false)
				.endInput(endInput)
				.writeStatus(statuses)
				.writeSuccess(true)
				.build();
		// The event carries the statuses collected since the last commit, including writers closed
		// earlier by the flush timer.
		eventGateway.sendEventToCoordinator(event);
	}

	/** Write record data into target writer with partition. */
	private void doWriteRecord(String partitionSpec, ArrayRecord record) throws IOException {
		odpsRecordWriterMap.get(partitionSpec).write(record);
	}

	/** Write row data into target arrow writer and flush it as needed. */
	private void doWriteArrowBatch(String partitionSpec, RowData rowData) throws IOException {
		ArrowWriter<RowData> writer = arrowWriterMap.get(partitionSpec);
		writer.write(rowData);
		// The batch is flushed only once the count exceeds batchSize. With batchSize 1000, the
		// flush happens on the 1001st row.
		if (writer.getCachedCount() > batchSize) {
			flushArrowWriter(partitionSpec, writer);
		}
	}

	/** Init the ODPS write session if needed and the record writer for the partition. */
	private BatchWriter<ArrayRecord> initRecordWriter(
			String targetPartition,
			String sessionId) throws IOException {
		TableBatchWriteSession writeSession;
		// One session per partition is shared by the record and Arrow paths; it is dropped only by
		// reset.
		if (odpsSessionMap.containsKey(targetPartition)) {
			writeSession = odpsSessionMap.get(targetPartition);
		} else {
			writeSession = OdpsUtils.getOrCreateWriteSession(
					tableIdentifier,
					targetPartition,
					sessionId,
					settings);
			odpsSessionMap.put(targetPartition, writeSession);
		}
		TunnelWriterOptions.Builder optionsBuilder = TunnelWriterOptions.newTunnelWriterOptionsBuilder()
				.withSettings(settings)
				.withBufferWriter(true)
				.withBufferSize(bufferSize);
		// grouped partitions are written by a single writer
		if (isGroupPartition) {
			// A grouped partition is written only by the task that created its session.
			optionsBuilder.withNumberOfParallel(1);
		} else {
			optionsBuilder.withNumberOfParallel(taskParallel);
		}
		LOG.info("Init buffer writer for partition {}, session id {}, writer id {}",
				targetPartition, sessionId, taskID);
		// The writer id is the task id and the attempt is always 0.
		BatchWriter<ArrayRecord> writer = writeSession.createRecordWriter(taskID, WriterAttemptId.of(0), optionsBuilder.build());
		odpsRecordWriterMap.put(targetPartition, writer);
		return writer;
	}

	/** Init ODPS write session and writers for Arrow Batch. */
	private BatchWriter<VectorSchemaRoot> initArrowWriter(
			String targetPartition,
			String sessionId) throws IOException {
		TableBatchWriteSession writeSession;
		if (odpsSessionMap.containsKey(targetPartition)) {
			writeSession = odpsSessionMap.get(targetPartition);
		} else {
			writeSession = OdpsUtils.getOrCreateWriteSession(
					tableIdentifier,
					targetPartition,
					sessionId,
					settings);
			odpsSessionMap.put(targetPartition, writeSession);
		}
		// Block numbers per task follow taskID, taskID + taskParallel, and so on. For task 2 of
		// parallelism 4 that gives 2, 6, 10. Since reset clears the map, numbering restarts at
		// taskID for each new session.
		long blockNumber = taskID;
		// A new writer for a partition takes the next block number of this task,
		// stepping by the parallelism so block numbers stay unique across tasks.
		if (odpsArrowWriterBlockNumber.containsKey(targetPartition)) {
			blockNumber = odpsArrowWriterBlockNumber.get(targetPartition) + taskParallel;
		}
		BatchWriter<VectorSchemaRoot> writer = writeSession.createArrowWriter(
				blockNumber,
				WriterAttemptId.of(0),
				WriterOptions.newBuilder().withSettings(settings).build());
		odpsArrowWriterMap.put(targetPartition, writer);
		VectorSchemaRoot recordBatch = writer.newElement();
		ArrowWriter<RowData> arrowWriter =
				ArrowUtils.createRowDataArrowWriter(recordBatch, rowType);
		arrowWriterMap.put(targetPartition, arrowWriter);
		// Starts the idle clock for onProcessingTime, so a new writer is not flushed before one
		// full interval.
		odpsArrowWriterUpdateTime.put(targetPartition, System.currentTimeMillis());
		odpsArrowWriterBlockNumber.put(targetPartition, blockNumber);

		LOG.info("Init arrow writer for partition {}, session id {}, writer id {}",
				targetPartition, sessionId, blockNumber);
		return writer;
	}

	/** Flush the bucket data with writers. */
	protected void flushBucketData(String currentPartition, DataBucket bucket) throws IOException {
		if (!bucket.isEmpty()) {
			if (!useArrowWriter) {
				if (!odpsRecordWriterMap.containsKey(currentPartition)) {
					// create the writer for the partition.
					initRecordWriter(currentPartition, sessionRequest.get(currentPartition));
				}
				List<DataItem> items = bucket.getRecords();
				for (DataItem dataItem : items) {
					doWriteRecord(currentPartition, dataItem.getData());
				}
			} else {
				if (!odpsArrowWriterMap.containsKey(currentPartition)) {
					initArrowWriter(currentPartition, sessionRequest.get(currentPartition));
				}
				List<DataItem> items = bucket.getRecords();
				for (DataItem dataItem : items) {
					RowData data = dataItem.getRowData();
					doWriteArrowBatch(currentPartition, data);
				}
			}
			// The bucket is emptied only after all its items have reached the writer.
			bucket.reset();
		}
	}

	/** Flush and close arrow writers, and commit all ODPS writers. */
	protected void commitWriter() throws IOException {
		if (!useArrowWriter) {
			for (Map.Entry<String, BatchWriter<ArrayRecord>> writerEntry : odpsRecordWriterMap.entrySet()) {
				closeOdpsWriter(writerEntry.getKey(), writerEntry.getValue());
			}
		} else {
			// Arrow batches are flushed first so the last partial batch is written before its ODPS
			// writer is closed and committed.
			for (Map.Entry<String, ArrowWriter<RowData>> arrowWriterEntry : arrowWriterMap.entrySet()) {
				ArrowWriter<RowData> writer = arrowWriterEntry.getValue();
				flushArrowWriter(arrowWriterEntry.getKey(), writer);
				writer.close();
			}
			// Each ODPS writer adds one status. The maps are not cleared here; reset does that.
			for (Map.Entry<String, BatchWriter<VectorSchemaRoot>> writerEntry : odpsArrowWriterMap.entrySet()) {
				closeOdpsWriter(writerEntry.getKey(), writerEntry.getValue());
			}
		}
	}

	/**
	 * Reset the function state.
	 */
	protected void reset() {
		buckets.clear();
		statuses.clear();
		sessionRequest.clear();
		odpsSessionMap.clear();
		// Close failures are only logged, so one failing writer does not stop the others from
		// being closed.
		odpsRecordWriterMap.forEach((key, value) -> {
			try {
				value.close();
			} catch (IOException e) {
				LOG.error("Close record writer failed: ", e);
			}
		});
		odpsRecordWriterMap.clear();
		odpsArrowWriterMap.forEach((key, value) -> {
			try {
				value.close();
			} catch (IOException e) {
				LOG.error("Close record writer failed: ", e);
			}
		});
		odpsArrowWriterMap.clear();
		arrowWriterMap.forEach((key, value) -> value.close());
		arrowWriterMap.clear();
		odpsArrowWriterUpdateTime.clear();
		odpsArrowWriterBlockNumber.clear();
	}

	/** Whether there are bucket data in cache. */
	private boolean hasBufferedData() {
		return buckets.size() > 0 && buckets.values().stream().anyMatch(bucket -> !bucket.isEmpty());
	}

	/** Whether there are requests pending for response. */
	private boolean hasPendingRequest() {
		// An empty session id means the bootstrap request has no answer yet.
		return sessionRequest.size() > 0 && sessionRequest.values().stream().anyMatch(String::isEmpty);
	}

	/** Flush arrow writer and write the batch to ODPS. */
	private void flushArrowWriter(String partition, ArrowWriter<RowData> writer) throws IOException {
		// finish must come before the batch is handed over, and reset after it, so the batch is
		// reused for the next rows.
		writer.finish();
		odpsArrowWriterMap.get(partition).write(writer.getRecordBatch());
		writer.reset();
		odpsArrowWriterUpdateTime.put(partition, System.currentTimeMillis());
	}

	/** Close and commit the ODPS writer, collect the status. */
	private void closeOdpsWriter(String partition, BatchWriter dataWriter) throws IOException {
		LOG.info("Close Odps writer for partition {}", partition);
		TableBatchWriteSession session = odpsSessionMap.get(partition);
		String sessionId = session.getId();
		// The writer is closed before commit, so the commit message covers everything written.
		dataWriter.close();

		WriterStatus writerStatus = new WriterStatus();
		WriterCommitMessage message = dataWriter.commit();
		writerStatus.setSessionId(sessionId);
		writerStatus.setPartitionSpec(partition);
		writerStatus.setWriterMessage(message);
		// The status reports the writer's recordCount metric as the partition's row total for this
		// writer.
		writerStatus.setTotalRecords(
				((Counter)
				dataWriter.currentMetricsValues()
						.counter("recordCount")
						.get())
				.getCount());
		statuses.add(writerStatus);
	}
}

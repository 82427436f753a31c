package org.apache.flink.connector.file.table.stream;

import java.util.List;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.sink.filesystem.StreamingFileSink;
import org.apache.flink.streaming.api.operators.EarlyStoppableStreamOperator;
import org.apache.flink.streaming.runtime.streamrecord.StreamRecord;
import org.apache.flink.util.Preconditions;

/**
 * An extension of {@link StreamingFileWriter} supporting a configurable maximum number of records
 * in the output. If the number of written records reaches this threshold, the operator will
 * request to stop the running job.
 */
public class StreamingFileWriterWithMaxNumRecords<IN> extends StreamingFileWriter<IN> implements EarlyStoppableStreamOperator {

	private static final long serialVersionUID = 2L;

	/**
	 * The maximum number of records allowed in the output. If reaching this threshold
	 * the operator will request to stop the running job.
	 */
	private final int maxNumRecords;

	/**
	 * Whether we already processed enough records in the overall output.
	 */
	private transient boolean reachedMaxNumRecords = false;

	/**
	 * How many records we already processed in the overall output.
	 */
	private transient int currentNumRecords = 0;

	/**
	 * Constructor of {@link StreamingFileWriterWithMaxNumRecords}.
	 */
	public StreamingFileWriterWithMaxNumRecords(
			long bucketCheckInterval,
			StreamingFileSink.BucketsBuilder<IN, String, ? extends StreamingFileSink.BucketsBuilder<IN, String, ?>> bucketsBuilder,
			List<String> partitionKeys,
			Configuration conf,
			int maxNumRecords) {
		super(bucketCheckInterval, bucketsBuilder, partitionKeys, conf);
		// A limit of zero could never match, since the counter is at least 1 when compared.
		Preconditions.checkArgument(maxNumRecords > 0);
		this.maxNumRecords = maxNumRecords;
	}

	@Override
	public void processElement(StreamRecord<IN> element) throws Exception {

		// Records arriving after the limit are dropped, not written, while the job keeps running.
		if (reachedMaxNumRecords) {
			return;
		}

		// Writing before counting means the record that reaches the limit is still written.
		super.processElement(element);

		// check that we have reached the max num records
		currentNumRecords++;
		// Equality is enough because the early return stops counting once the limit is hit, so
		// stopping is requested only once. With a limit of 3, the third record is written and
		// triggers the request.
		reachedMaxNumRecords = currentNumRecords == maxNumRecords;

		if (reachedMaxNumRecords) {
			requestEarlyStopping();
		}
	}

	/**
	 * Request to stop running job.
	 */
	public void requestEarlyStopping() {
		getContainingTask().getEnvironment().requestEarlyStopping();
	}
}

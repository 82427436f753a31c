package org.apache.flink.connector.file.table.stream.compact;

import org.apache.flink.streaming.api.functions.sink.filesystem.StreamingFileSink;
import org.apache.flink.streaming.api.operators.EarlyStoppableStreamOperator;
import org.apache.flink.streaming.runtime.streamrecord.StreamRecord;
import org.apache.flink.util.Preconditions;

/**
 * An extension of {@link CompactFileWriter} supporting an early stopping functionality based on
 * number of processed records.
 */
public class CompactFileWriterWithMaxNumRecords<T>
        extends CompactFileWriter<T> implements EarlyStoppableStreamOperator {

    private static final long serialVersionUID = 1L;

    /**
     * The maximum number of records allowed in the overall output. If reaching this threshold the
     * operator will request to stop the running job.
     */
    private final int maxNumRecords;

    /** Whether we already processed enough records in the overall output. */
    private transient boolean reachedMaxNumRecords = false;

    /** How many records we already processed in the overall output. */
    private transient int currentNumRecords = 0;

    /** Constructor of {@link CompactFileWriterWithMaxNumRecords}. */
    public CompactFileWriterWithMaxNumRecords(
            long bucketCheckInterval,
            StreamingFileSink.BucketsBuilder<
                            T, String, ? extends StreamingFileSink.BucketsBuilder<T, String, ?>>
                    bucketsBuilder,
            int maxNumRecords) {
        super(bucketCheckInterval, bucketsBuilder);
        // Zero is rejected because a counter compared after incrementing is never zero.
        Preconditions.checkArgument(maxNumRecords > 0);

        this.maxNumRecords = maxNumRecords;
    }

    @Override
    public void processElement(StreamRecord<T> element) throws Exception {
        // Records after the limit are dropped without reaching the compact writer.
        if (reachedMaxNumRecords) {
            return;
        }

        super.processElement(element);

        // check that we have reached the max num records
        currentNumRecords++;
        // The counter is transient and per instance, so it restarts at zero when the operator is
        // deserialized. With a limit of 2, the second record is written and then stopping is
        // requested; the early return means this fires once.
        reachedMaxNumRecords = currentNumRecords == maxNumRecords;

        if (reachedMaxNumRecords) {
            requestEarlyStopping();
        }
    }

    /** Request to stop running job. */
    public void requestEarlyStopping() {
        getContainingTask().getEnvironment().requestEarlyStopping();
    }
}

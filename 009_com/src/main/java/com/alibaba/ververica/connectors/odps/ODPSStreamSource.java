/*
 * Serves as a parallel source function for a one-pass read of an ODPS table or some of its
 * partitions. In run, each subtask builds the input splits itself and reads every split whose
 * index matches its own in steps of the parallelism. It opens each split with retries, emits rows
 * under the checkpoint lock and then closes the split. Afterwards it either returns or sleeps
 * until cancel clears the running flag.
 */
package com.alibaba.ververica.connectors.odps;

import com.alibaba.ververica.connectors.common.util.RetryUtils;
import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;
import com.alibaba.ververica.connectors.odps.source.ODPSInputFormat;
import com.alibaba.ververica.connectors.odps.type.OdpsDataConverter;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.util.List;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.ResultTypeQueryable;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.source.RichParallelSourceFunction;
import org.apache.flink.table.data.RowData;

/**
 * Legacy streaming source: reads the given partitions (or the whole table) once, each subtask its
 * share of the splits, with {@link ODPSInputFormat}'s reader; then it finishes if asked to, else
 * idles until cancelled.
 */
public class ODPSStreamSource extends RichParallelSourceFunction<RowData> implements ResultTypeQueryable<RowData> {

    private static final long serialVersionUID = 1L;

    private final OdpsConf odpsConf;
    private final String table;
    private final ODPSColumn[] selectedColumns;
    private final OdpsDataConverter<?, ?, ?>[] converters;
    /**
     * The partitions to read; an empty list passes an empty array to the input format.
     */
    private final List<String> partitions;
    private final OdpsCompressOption compressOption;
    private final TypeInformation<RowData> producedTypeInfo;
    /**
     * Used both as the pause between open attempts and as the idle sleep after reading.
     */
    private final int sleepTimeMs;
    /**
     * This counts total attempts rather than extra retries: 3 allows three opens, and 0 or less
     * still allows one.
     */
    private final int retryTimes;
    /**
     * Not final because enableExitAfterReadFinished sets it; only the value on the instance that
     * runs matters.
     */
    private boolean exitAfterReadFinished;

    /**
     * It is volatile because cancel runs on another thread than run.
     */
    private volatile boolean running = true;

    public ODPSStreamSource(
            OdpsConf odpsConf,
            String table,
            ODPSColumn[] selectedColumns,
            OdpsDataConverter<?, ?, ?>[] converters,
            List<String> partitions,
            OdpsCompressOption compressOption,
            TypeInformation<RowData> producedTypeInfo,
            int sleepTimeMs,
            int retryTimes) {
        this.odpsConf = odpsConf;
        this.table = table;
        this.selectedColumns = selectedColumns;
        this.converters = converters;
        this.partitions = partitions;
        this.compressOption = compressOption;
        this.producedTypeInfo = producedTypeInfo;
        this.sleepTimeMs = sleepTimeMs;
        this.retryTimes = retryTimes;
    }

    /** The source finishes once it has read everything. */
    public void enableExitAfterReadFinished() {
        // Without this call, run never returns on its own after reading and waits for cancel.
        this.exitAfterReadFinished = true;
    }

    @Override
    public void run(SourceContext<RowData> ctx) throws Exception {
        // Asks for the table schema on each run to learn whether the table is partitioned, which
        // the input format needs.
        boolean partitioned = OdpsUtils.getOdpsTableSchema(odpsConf, table).isPartition();
        ODPSInputFormat format = new ODPSInputFormat(odpsConf, table, selectedColumns, converters, partitioned,
                partitions.toArray(new String[0]), compressOption);
        // The format is configured with an empty Configuration before splits are created or
        // opened.
        format.configure(new Configuration());
        int subtasks = getRuntimeContext().getTaskInfo().getNumberOfParallelSubtasks();
        int subtask = getRuntimeContext().getTaskInfo().getIndexOfThisSubtask();
        // Each subtask asks for as many splits as there are subtasks.
        ODPSInputFormat.ODPSInputSplit[] splits = format.createInputSplits(subtasks);
        // The striding shares out the splits: with 3 subtasks and 7 splits, subtask 0 reads 0, 3
        // and 6, subtask 1 reads 1 and 4, and subtask 2 reads 2 and 5. The running check stops it
        // from starting new splits after cancel.
        for (int i = subtask; i < splits.length && running; i += subtasks) {
            ODPSInputFormat.ODPSInputSplit split = splits[i];
            // Only opening a split is retried, with a fixed pause and no backoff; a failure while
            // reading records propagates at once.
            RetryUtils.executeWithRetry(() -> {
                format.open(split);
                return null;
            }, Math.max(1, retryTimes), sleepTimeMs, false);
            try {
                while (running && !format.reachedEnd()) {
                    // Passing null means no record object is offered for reuse.
                    RowData row = format.nextRecord(null);
                    // Emitting under the checkpoint lock keeps each collect atomic with respect to
                    // checkpoints.
                    synchronized (ctx.getCheckpointLock()) {
                        ctx.collect(row);
                    }
                }
            } finally {
                // The split is closed even when reading throws or stops because of cancel.
                format.close();
            }
        }
        // This keeps the task alive after the data is read, so it does not finish, unless
        // exit-after-finish was enabled.
        while (running && !exitAfterReadFinished) {
            Thread.sleep(sleepTimeMs);
        }
    }

    @Override
    public void cancel() {
        // This is checked between records and between idle sleeps, so run returns soon after, once
        // the current record or sleep ends.
        running = false;
    }

    @Override
    public TypeInformation<RowData> getProducedType() {
        return producedTypeInfo;
    }
}

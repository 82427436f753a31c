/*
 * Builds a bounded Flink source for ODPS tables whose splits come from BatchOdpsSplitEnumerator.
 * The settings shared with the streaming source go to OdpsSourceBase. The partition list,
 * load-balance flag, split strategy and split size are kept here only to hand to the enumerator. A
 * fresh start and a restore from a checkpoint both build the enumerator through restoreEnumerator,
 * the first with no state, and the enumerator's checkpoint is written with
 * BatchOdpsSplitEnumStateSerializer.
 */
package com.alibaba.ververica.connectors.odps.newsource;

import com.alibaba.ververica.connectors.odps.OdpsCompressOption;
import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.OdpsModifiedTableOption;
import com.alibaba.ververica.connectors.odps.newsource.enumerator.BatchOdpsSplitEnumState;
import com.alibaba.ververica.connectors.odps.newsource.enumerator.BatchOdpsSplitEnumStateSerializer;
import com.alibaba.ververica.connectors.odps.newsource.enumerator.BatchOdpsSplitEnumerator;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplit;
import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;
import com.alibaba.ververica.connectors.odps.type.OdpsDataConverter;

import java.util.List;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.connector.source.Boundedness;
import org.apache.flink.api.connector.source.SplitEnumerator;
import org.apache.flink.api.connector.source.SplitEnumeratorContext;
import org.apache.flink.core.io.SimpleVersionedSerializer;
import org.apache.flink.odps.source.OdpsSplitStrategy;
import org.apache.flink.table.data.RowData;

/** Bounded source over the tunnel: the given partitions (or the whole table), read once. */
public class BatchOdpsSource extends OdpsSourceBase<BatchOdpsSplitEnumState> {

    private static final long serialVersionUID = 1L;

    /**
     * With false the enumerator ignores partitions and reads the whole table as one unnamed
     * partition.
     */
    private final boolean isPartitionedTable;
    private final List<String> partitions;
    /**
     * True makes all readers draw from one shared split pool instead of fixed per-reader queues.
     */
    private final boolean dynamicLoadBalance;
    /**
     * May be null; the enumerator then falls back to ROW_OFFSET.
     */
    private final OdpsSplitStrategy splitStrategy;
    /**
     * Target split size, used only by the BYTE_SIZE strategy.
     */
    private final long splitSizeInBytes;

    public BatchOdpsSource(
            OdpsConf odpsConf,
            boolean isPartitionedTable,
            String odpsTable,
            List<String> partitions,
            ODPSColumn[] selectedColumns,
            OdpsDataConverter<?, ?, ?>[] columnDataConverters,
            TypeInformation<RowData> producedTypeInfo,
            OdpsCompressOption compressOption,
            long fetchCount,
            long retryTimes,
            long sleepTimesMs,
            OdpsModifiedTableOption modifiedTableOption,
            boolean dynamicLoadBalance,
            OdpsSplitStrategy splitStrategy,
            long splitSizeInBytes) {
        super(odpsConf, odpsTable, selectedColumns, columnDataConverters, producedTypeInfo, compressOption,
                fetchCount, retryTimes, sleepTimesMs, modifiedTableOption);
        this.isPartitionedTable = isPartitionedTable;
        this.partitions = partitions;
        this.dynamicLoadBalance = dynamicLoadBalance;
        this.splitStrategy = splitStrategy;
        this.splitSizeInBytes = splitSizeInBytes;
    }

    @Override
    public Boundedness getBoundedness() {
        // Bounded, so the read finishes once every reader has been told there are no more splits.
        return Boundedness.BOUNDED;
    }

    @Override
    public SplitEnumerator<OdpsSourceSplit, BatchOdpsSplitEnumState> createEnumerator(
            SplitEnumeratorContext<OdpsSourceSplit> context) {
        // A null state tells the enumerator to cut fresh splits in start rather than reuse
        // checkpointed queues.
        return restoreEnumerator(context, null);
    }

    @Override
    public SplitEnumerator<OdpsSourceSplit, BatchOdpsSplitEnumState> restoreEnumerator(
            SplitEnumeratorContext<OdpsSourceSplit> context, BatchOdpsSplitEnumState state) {
        return new BatchOdpsSplitEnumerator(context, odpsConf, odpsTable, isPartitionedTable, partitions,
                dynamicLoadBalance, splitStrategy, splitSizeInBytes, state);
    }

    @Override
    public SimpleVersionedSerializer<BatchOdpsSplitEnumState> getEnumeratorCheckpointSerializer() {
        return new BatchOdpsSplitEnumStateSerializer();
    }
}

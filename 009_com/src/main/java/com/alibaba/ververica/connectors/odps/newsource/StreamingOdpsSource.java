/*
 * Builds an unbounded Flink source for ODPS tables whose splits come from
 * StreamingOdpsSplitEnumerator. The shared read settings go to OdpsSourceBase. The start
 * partition, partition list and discovery interval are kept only to pass on to the enumerator. A
 * fresh start and a restore both build the enumerator through restoreEnumerator, the first with a
 * null state, and its checkpoint is written with StreamingOdpsSplitEnumStateSerializer.
 */
package com.alibaba.ververica.connectors.odps.newsource;

import com.alibaba.ververica.connectors.odps.OdpsCompressOption;
import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.OdpsModifiedTableOption;
import com.alibaba.ververica.connectors.odps.newsource.enumerator.StreamingOdpsSplitEnumState;
import com.alibaba.ververica.connectors.odps.newsource.enumerator.StreamingOdpsSplitEnumStateSerializer;
import com.alibaba.ververica.connectors.odps.newsource.enumerator.StreamingOdpsSplitEnumerator;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplit;
import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;
import com.alibaba.ververica.connectors.odps.type.OdpsDataConverter;

import java.util.List;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.connector.source.Boundedness;
import org.apache.flink.api.connector.source.SplitEnumerator;
import org.apache.flink.api.connector.source.SplitEnumeratorContext;
import org.apache.flink.core.io.SimpleVersionedSerializer;
import org.apache.flink.table.data.RowData;

/**
 * Unbounded source over the tunnel: the partitions from {@code startPartition} on, and those added
 * later, found every {@code discoveryIntervalMs}.
 */
public class StreamingOdpsSource extends OdpsSourceBase<StreamingOdpsSplitEnumState> {

    private static final long serialVersionUID = 1L;

    /**
     * Passed unchanged to the enumerator, together with the partition list and discovery interval
     * below.
     */
    private final String startPartition;
    private final List<String> partitions;
    /**
     * Passed to the enumerator; per the class comment, new partitions are looked for at this
     * period in milliseconds.
     */
    private final long discoveryIntervalMs;

    public StreamingOdpsSource(
            OdpsConf odpsConf,
            boolean isPartitionedTable,
            String odpsTable,
            String startPartition,
            List<String> partitions,
            ODPSColumn[] selectedColumns,
            OdpsDataConverter<?, ?, ?>[] columnDataConverters,
            TypeInformation<RowData> producedTypeInfo,
            OdpsCompressOption compressOption,
            long fetchCount,
            long discoveryIntervalMs,
            long retryTimes,
            long sleepTimesMs,
            OdpsModifiedTableOption modifiedTableOption) {
        super(odpsConf, odpsTable, selectedColumns, columnDataConverters, producedTypeInfo, compressOption,
                fetchCount, retryTimes, sleepTimesMs, modifiedTableOption);
        this.startPartition = startPartition;
        this.partitions = partitions;
        this.discoveryIntervalMs = discoveryIntervalMs;
    }

    @Override
    public Boundedness getBoundedness() {
        // Unbounded: the source keeps running so that partitions added later can still be read.
        return Boundedness.CONTINUOUS_UNBOUNDED;
    }

    @Override
    public SplitEnumerator<OdpsSourceSplit, StreamingOdpsSplitEnumState> createEnumerator(
            SplitEnumeratorContext<OdpsSourceSplit> context) {
        // A null state means a first start; the same constructor serves restores, so both paths
        // stay in step.
        return restoreEnumerator(context, null);
    }

    @Override
    public SplitEnumerator<OdpsSourceSplit, StreamingOdpsSplitEnumState> restoreEnumerator(
            SplitEnumeratorContext<OdpsSourceSplit> context, StreamingOdpsSplitEnumState state) {
        return new StreamingOdpsSplitEnumerator(
                context, odpsConf, odpsTable, startPartition, partitions, discoveryIntervalMs, state);
    }

    @Override
    public SimpleVersionedSerializer<StreamingOdpsSplitEnumState> getEnumeratorCheckpointSerializer() {
        // Must match the state type the enumerator snapshots, since Flink uses it to write and
        // read enumerator checkpoints.
        return new StreamingOdpsSplitEnumStateSerializer();
    }
}

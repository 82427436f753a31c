/*
 * Builds an unbounded Flink source that keeps reading an ODPS table; reading and split
 * serialization come from the shared base, and this class adds split and discovery settings. Both
 * createEnumerator and restoreEnumerator end in one ContinuousOdpsEnumerator constructor call, the
 * first with a null state and the second with the checkpointed ContinuousOdpsSplitEnumState that
 * the serializer here persists. Pruned partitions are kept only for partitioned tables.
 */
package org.apache.flink.odps.source;

import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.connector.source.Boundedness;
import org.apache.flink.api.connector.source.SplitEnumerator;
import org.apache.flink.api.connector.source.SplitEnumeratorContext;
import org.apache.flink.core.io.SimpleVersionedSerializer;
import org.apache.flink.odps.schema.OdpsColumn;
import org.apache.flink.odps.source.enumerator.ContinuousOdpsEnumerator;
import org.apache.flink.odps.source.enumerator.ContinuousOdpsSplitEnumState;
import org.apache.flink.odps.source.enumerator.ContinuousOdpsSplitEnumStateSerializer;
import org.apache.flink.odps.source.split.OdpsSourceSplit;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.CompressionCodec;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.IncrementalOptions;
import org.apache.flink.table.data.RowData;

/** Continuous mode odps source. */
public class ContinuousOdpsSource extends OdpsSourceBase<ContinuousOdpsSplitEnumState> {

    /**
     * Fixed version id for Java serialization, because the source object is serialized when the
     * job is shipped to the cluster.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Partitions left after pruning; always empty for a non-partitioned table.
     */
    private final List<String> prunedPartitions;
    /**
     * Decides how each ODPS read session is cut into splits; see OdpsSplitStrategy.
     */
    private final OdpsSplitStrategy odpsSplitStrategy;
    /**
     * Only the BYTE_SIZE strategy reads this value; the other strategies ignore it.
     */
    private final long splitByteSize;
    /**
     * Forwarded unchanged to the enumerator; this class does not check its range.
     */
    private final int splitMaxPerTask;
    /**
     * Forwarded unchanged to the enumerator on both create and restore.
     */
    private final OdpsStartupMode odpsStartupMode;
    /**
     * Forwarded unchanged to the enumerator; this class neither checks nor converts it.
     */
    private final long discoveryInterval;

    public ContinuousOdpsSource(
            OdpsConf odpsConf,
            boolean isPartitionedTable,
            TableIdentifier odpsTable,
            List<String> prunedPartitions,
            OdpsColumn[] selectedColumns,
            OdpsColumn[] selectedPtColumns,
            TypeInformation<RowData> producedTypeInfo,
            long fetchCount,
            CompressionCodec codec,
            OdpsSplitStrategy odpsSplitStrategy,
            long splitByteSize,
            int splitMaxPerTask,
            long discoveryInterval,
            OdpsStartupMode odpsStartupMode,
            IncrementalOptions incrementalOptions,
            ZoneId zoneId) {
        super(
                odpsConf,
                odpsTable,
                selectedColumns,
                selectedPtColumns,
                producedTypeInfo,
                fetchCount,
                codec,
                incrementalOptions,
                zoneId);
        // Dropping the list for a non-partitioned table keeps a null or irrelevant list from
        // reaching the enumerator.
        if (isPartitionedTable) {
            this.prunedPartitions = prunedPartitions;
        } else {
            this.prunedPartitions = Collections.emptyList();
        }
        this.odpsSplitStrategy = odpsSplitStrategy;
        this.splitByteSize = splitByteSize;
        this.splitMaxPerTask = splitMaxPerTask;
        this.odpsStartupMode = odpsStartupMode;
        this.discoveryInterval = discoveryInterval;
    }

    @Override
    public Boundedness getBoundedness() {
        // CONTINUOUS_UNBOUNDED means the source never finishes on its own, so the job must run in
        // streaming mode.
        return Boundedness.CONTINUOUS_UNBOUNDED;
    }

    @Override
    public SplitEnumerator<OdpsSourceSplit, ContinuousOdpsSplitEnumState> createEnumerator(
            SplitEnumeratorContext<OdpsSourceSplit> splitEnumeratorContext) {
        // Routing through restoreEnumerator with a null state keeps a single construction path, so
        // a new enumerator argument only needs adding in one place.
        return restoreEnumerator(splitEnumeratorContext, null);
    }

    @Override
    public SplitEnumerator<OdpsSourceSplit, ContinuousOdpsSplitEnumState> restoreEnumerator(
            SplitEnumeratorContext<OdpsSourceSplit> context,
            ContinuousOdpsSplitEnumState enumState) {
        // enumState is null here when the call comes from createEnumerator, and a checkpointed
        // state otherwise.
        return new ContinuousOdpsEnumerator(
                context,
                odpsConf,
                odpsTable,
                selectedColumnNames,
                selectedPtColumnNames,
                prunedPartitions,
                odpsSplitStrategy,
                splitByteSize,
                splitMaxPerTask,
                discoveryInterval,
                odpsStartupMode,
                incrementalOptions,
                enumState);
    }

    @Override
    public SimpleVersionedSerializer<ContinuousOdpsSplitEnumState>
            getEnumeratorCheckpointSerializer() {
        // Turns ContinuousOdpsSplitEnumState into checkpoint bytes and back; a new instance is
        // made on each call.
        return new ContinuousOdpsSplitEnumStateSerializer();
    }
}

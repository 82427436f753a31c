/*
 * Builds a bounded Flink source over an ODPS table. The shared base supplies readers and split
 * serialization, while this class keeps the batch-only split settings and passes them to a
 * BatchOdpsSplitEnumerator. That enumerator is built either fresh or from a checkpointed
 * BatchOdpsSplitEnumState, and the serializer returned here persists that state between the two
 * paths. Partition pruning is kept only when the table is partitioned.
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
import org.apache.flink.odps.source.enumerator.BatchOdpsSplitEnumState;
import org.apache.flink.odps.source.enumerator.BatchOdpsSplitEnumStateSerializer;
import org.apache.flink.odps.source.enumerator.BatchOdpsSplitEnumerator;
import org.apache.flink.odps.source.split.OdpsSourceSplit;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.CompressionCodec;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.IncrementalOptions;
import org.apache.flink.table.data.RowData;

/** Batch mode odps source. */
public class BatchOdpsSource extends OdpsSourceBase<BatchOdpsSplitEnumState> {

    /**
     * Fixed version id for Java serialization, because a Flink Source is serialized when the job
     * is shipped to the cluster.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Partitions left after pruning; always empty for a non-partitioned table, whatever the caller
     * passed.
     */
    private final List<String> prunedPartitions;
    /**
     * Forwarded unchanged to the enumerator on both the create and the restore path.
     */
    private final boolean dynamicLoadBalance;
    /**
     * Decides how the ODPS read session is cut into splits; see OdpsSplitStrategy for each case.
     */
    private final OdpsSplitStrategy odpsSplitStrategy;
    /**
     * Only the BYTE_SIZE strategy reads this value in its init; ROW_OFFSET and BUCKET ignore it.
     */
    private final long splitByteSize;

    public BatchOdpsSource(
            OdpsConf odpsConf,
            boolean isPartitionedTable,
            TableIdentifier odpsTable,
            List<String> prunedPartitions,
            OdpsColumn[] selectedColumns,
            OdpsColumn[] selectedPtColumns,
            TypeInformation<RowData> producedTypeInfo,
            long fetchCount,
            boolean dynamicLoadBalance,
            OdpsSplitStrategy odpsSplitStrategy,
            CompressionCodec codec,
            long splitByteSize,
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
        // Dropping the given list for a non-partitioned table means a null or irrelevant partition
        // list from the caller never reaches the enumerator.
        if (isPartitionedTable) {
            this.prunedPartitions = prunedPartitions;
        } else {
            this.prunedPartitions = Collections.emptyList();
        }
        this.dynamicLoadBalance = dynamicLoadBalance;
        this.odpsSplitStrategy = odpsSplitStrategy;
        this.splitByteSize = splitByteSize;
    }

    @Override
    public Boundedness getBoundedness() {
        // BOUNDED tells Flink the source ends once every split is read, which is what allows batch
        // execution mode.
        return Boundedness.BOUNDED;
    }

    @Override
    public SplitEnumerator<OdpsSourceSplit, BatchOdpsSplitEnumState> createEnumerator(
            SplitEnumeratorContext<OdpsSourceSplit> context) {

        // Fresh start with no prior state, so the enumerator has to work out splits itself from
        // the table, columns and pruned partitions.
        return new BatchOdpsSplitEnumerator(
                context,
                odpsConf,
                odpsTable,
                selectedColumnNames,
                selectedPtColumnNames,
                prunedPartitions,
                dynamicLoadBalance,
                odpsSplitStrategy,
                splitByteSize,
                incrementalOptions);
    }

    @Override
    public SplitEnumerator<OdpsSourceSplit, BatchOdpsSplitEnumState> restoreEnumerator(
            SplitEnumeratorContext<OdpsSourceSplit> context, BatchOdpsSplitEnumState enumState) {

        // Same arguments as createEnumerator plus the restored state; the two calls must stay in
        // step, or a restored job would read with different settings than a fresh one.
        return new BatchOdpsSplitEnumerator(
                context,
                odpsConf,
                odpsTable,
                selectedColumnNames,
                selectedPtColumnNames,
                prunedPartitions,
                enumState,
                dynamicLoadBalance,
                odpsSplitStrategy,
                splitByteSize,
                incrementalOptions);
    }

    @Override
    public SimpleVersionedSerializer<BatchOdpsSplitEnumState> getEnumeratorCheckpointSerializer() {
        // Turns BatchOdpsSplitEnumState into checkpoint bytes and back; a new instance is made on
        // each call.
        return new BatchOdpsSplitEnumStateSerializer();
    }
}

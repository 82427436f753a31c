/*
 * Batch input format over an ODPS table. createInputSplits opens one download session per
 * partition, or one for the whole table, and cuts its rows into ranges that keep the session id.
 * Each task opens its split through that session and reads one record ahead so reachedEnd can
 * answer. It then converts records into rows of the selected columns, with partition columns
 * filled from the split's partition.
 */
package com.alibaba.ververica.connectors.odps.source;

import com.alibaba.ververica.connectors.odps.OdpsCompressOption;
import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;
import com.alibaba.ververica.connectors.odps.type.OdpsDataConverter;
import com.alibaba.ververica.connectors.odps.type.OdpsTypeConversion;
import com.alibaba.ververica.connectors.odps.util.ODPSRecordConverter;
import com.alibaba.ververica.connectors.odps.util.OdpsMetadataProvider;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.flink.api.common.io.DefaultInputSplitAssigner;
import org.apache.flink.api.common.io.RichInputFormat;
import org.apache.flink.api.common.io.statistics.BaseStatistics;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.ResultTypeQueryable;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.core.io.InputSplitAssigner;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.RecordReader;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.runtime.typeutils.InternalTypeInfo;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.RowType;

/**
 * Reads an ODPS table (or its given partitions) through tunnel download sessions: each partition
 * is cut into row ranges, one split each, read with the session the split was planned in.
 */
public class ODPSInputFormat extends RichInputFormat<RowData, ODPSInputFormat.ODPSInputSplit>
        implements ResultTypeQueryable<RowData> {

    private static final long serialVersionUID = 1L;

    private final OdpsConf odpsConf;
    private final String table;
    private final ODPSColumn[] selectedColumns;
    private final OdpsDataConverter<?, ?, ?>[] converters;
    private final boolean isPartitionedTable;
    /**
     * Partition specs to read; used only when isPartitionedTable is set.
     */
    private final String[] partitions;
    private final OdpsCompressOption compressOption;

    /**
     * Per-split read state, rebuilt in open for each split and not serialized with the format.
     */
    private transient RecordReader reader;
    private transient PartitionSpec partitionSpec;
    /**
     * The record to return next; null once the split's range is used up.
     */
    private transient Record next;

    public ODPSInputFormat(
            OdpsConf odpsConf,
            String table,
            ODPSColumn[] selectedColumns,
            OdpsDataConverter<?, ?, ?>[] converters,
            boolean isPartitionedTable,
            String[] partitions,
            OdpsCompressOption compressOption) {
        this.odpsConf = odpsConf;
        this.table = table;
        this.selectedColumns = selectedColumns;
        this.converters = converters;
        this.isPartitionedTable = isPartitionedTable;
        this.partitions = partitions;
        this.compressOption = compressOption;
    }

    @Override
    public void configure(Configuration parameters) {}

    @Override
    public BaseStatistics getStatistics(BaseStatistics cachedStatistics) {
        // No statistics are computed; the cached value is returned unchanged.
        return cachedStatistics;
    }

    /** Each partition (or the table) in up to {@code minNumSplits} row ranges of equal size. */
    @Override
    public ODPSInputSplit[] createInputSplits(int minNumSplits) {
        TableTunnel tunnel = OdpsUtils.createTableTunnel(odpsConf);
        // An unpartitioned table is read as a single partition named "", which later means no
        // partition spec.
        List<String> toRead = isPartitionedTable ? Arrays.asList(partitions) : Arrays.asList("");
        List<ODPSInputSplit> splits = new ArrayList<>();
        for (String partition : toRead) {
            TableTunnel.DownloadSession session =
                    OdpsMetadataProvider.createDownloadSession(tunnel, odpsConf.getProject(), table, partition);
            long count = session.getRecordCount();
            // The range size is the ceiling of count over minNumSplits, with the divisor kept at
            // least 1 and the result at least 1: 10 rows and 3 splits give size 4, so ranges start
            // at 0, 4 and 8 with counts 4, 4 and 2.
            long perSplit = Math.max(1, (count + minNumSplits - 1) / Math.max(1, minNumSplits));
            // A partition with no rows yields no split; for minNumSplits of 1 or more, a partition
            // gives at most minNumSplits splits.
            for (long start = 0; start < count; start += perSplit) {
                // Split numbers count up from 0 across all partitions in creation order, and the
                // last range's count is clipped to the rows left.
                splits.add(new ODPSInputSplit(
                        splits.size(), partition, session.getId(), start, Math.min(perSplit, count - start)));
            }
        }
        return splits.toArray(new ODPSInputSplit[0]);
    }

    @Override
    public InputSplitAssigner getInputSplitAssigner(ODPSInputSplit[] inputSplits) {
        return new DefaultInputSplitAssigner(inputSplits);
    }

    @Override
    public void open(ODPSInputSplit split) throws IOException {
        // Reopens the planning session by its id, so the split's row range refers to the rows
        // counted when the split was made.
        TableTunnel.DownloadSession session = OdpsMetadataProvider.getDownloadSession(
                OdpsUtils.createTableTunnel(odpsConf), odpsConf.getProject(), table, split.partition,
                split.sessionId);
        List<Column> columns = new ArrayList<>();
        for (ODPSColumn column : selectedColumns) {
            // Partition columns are not read from the tunnel; partitionSpec is handed to the
            // converter for them.
            if (!column.isPartition()) {
                columns.add(OdpsUtils.getPhysicalColumn(column));
            }
        }
        partitionSpec = split.partition.isEmpty() ? null : new PartitionSpec(split.partition);
        try {
            reader = session.openRecordReader(split.start, split.count, compressOption.createCompressOption(), columns);
        } catch (Exception e) {
            throw new IOException("Can not read " + split + " of ODPS table " + table + ".", e);
        }
        // Reading one record ahead lets reachedEnd report an empty range before any call to
        // nextRecord.
        next = reader.read();
    }

    @Override
    public boolean reachedEnd() {
        return next == null;
    }

    @Override
    public RowData nextRecord(RowData reuse) throws IOException {
        // The reuse row is ignored; each record becomes a new row.
        RowData row = ODPSRecordConverter.toInternal(
                next, partitionSpec, selectedColumns, new GenericRowData(selectedColumns.length), converters).f0;
        // Reading the next record after the conversion keeps next one ahead, so reachedEnd turns
        // true right after the last row is returned.
        next = reader.read();
        return row;
    }

    @Override
    public void close() throws IOException {
        if (reader != null) {
            reader.close();
            // Clearing the reader makes a second close do nothing.
            reader = null;
        }
    }

    /** The rows of the selected columns, typed as their ODPS types read in Flink. */
    @Override
    public TypeInformation<RowData> getProducedType() {
        // Partition columns are included in the selected order, matching the rows nextRecord
        // builds.
        LogicalType[] types = Arrays.stream(selectedColumns)
                .map(c -> OdpsTypeConversion.odpsTypeInfoToLogicalType(c.getTypeInfo()))
                .toArray(LogicalType[]::new);
        String[] names = Arrays.stream(selectedColumns).map(ODPSColumn::getName).toArray(String[]::new);
        return InternalTypeInfo.of(RowType.of(types, names));
    }

    /** Rows [start, start + count) of a partition ("" for an unpartitioned table) in one session. */
    public static class ODPSInputSplit implements InputSplit {

        private static final long serialVersionUID = 1L;

        private final int splitNumber;
        private final String partition;
        /**
         * Id of the download session the range was cut from; open reattaches to it.
         */
        private final String sessionId;
        private final long start;
        private final long count;

        public ODPSInputSplit(int splitNumber, String partition, String sessionId, long start, long count) {
            this.splitNumber = splitNumber;
            this.partition = partition;
            this.sessionId = sessionId;
            this.start = start;
            this.count = count;
        }

        @Override
        public int getSplitNumber() {
            return splitNumber;
        }

        @Override
        public String toString() {
            // The session id and split number are left out of the text form.
            return "ODPSInputSplit{partition='" + partition + "', start=" + start + ", count=" + count + '}';
        }
    }
}

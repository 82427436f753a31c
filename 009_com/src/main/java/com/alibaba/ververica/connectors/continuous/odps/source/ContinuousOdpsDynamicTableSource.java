/*
 * Serves as the Flink table source for an unbounded read of a partitioned ODPS table. The
 * constructor checks the physical table and resolves the projected columns. getScanRuntimeProvider
 * then builds a StreamingOdpsSource from those columns, their converters and the stored settings.
 * Because copy calls the constructor again, every copy repeats the schema lookup and both checks.
 */
package com.alibaba.ververica.connectors.continuous.odps.source;

import com.alibaba.ververica.connectors.odps.OdpsCompressOption;
import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.OdpsModifiedTableOption;
import com.alibaba.ververica.connectors.odps.newsource.StreamingOdpsSource;
import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;
import com.alibaba.ververica.connectors.odps.schema.ODPSTableSchema;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.time.ZoneId;
import java.util.Collections;

import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.table.connector.source.DynamicTableSource;
import org.apache.flink.table.connector.source.ScanTableSource;
import org.apache.flink.table.connector.source.SourceProvider;
import org.apache.flink.table.runtime.typeutils.InternalTypeInfo;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.util.Preconditions;

/**
 * The unbounded 'continuous-odps' source: the partitions from {@code startPartition} on, and those
 * added later (checked every {@code subscribeIntervalInSec}), read over the tunnel by {@link
 * StreamingOdpsSource}. Both values of {@code useNewApi} read through it.
 */
public class ContinuousOdpsDynamicTableSource implements ScanTableSource {

    /**
     * This is stored only to be handed on by copy; nothing in the scan path reads it.
     */
    private final boolean useNewApi;
    /**
     * The name used in asSummaryString.
     */
    private final String tableName;
    private final OdpsConf odpsConf;
    private final String odpsTable;
    private final int retryTimes;
    /**
     * A pause in milliseconds, passed through unchanged to StreamingOdpsSource.
     */
    private final int sleepMillis;
    private final TableSchema tableSchema;
    /**
     * Given in seconds and turned into milliseconds when the source is built.
     */
    private final int subscribeIntervalInSec;
    private final String startPartition;
    private final int fetchCount;
    private final OdpsCompressOption compressOption;
    private final OdpsModifiedTableOption modifiedTableOption;
    /**
     * The zone handed to the column converters.
     */
    private final ZoneId zoneId;
    /**
     * Set from the table schema and the physical schema at construction, and not held by the copy
     * constructor's arguments.
     */
    private final ODPSColumn[] selectedColumns;

    public ContinuousOdpsDynamicTableSource(
            boolean useNewApi,
            String tableName,
            OdpsConf odpsConf,
            String odpsTable,
            int retryTimes,
            int sleepMillis,
            TableSchema tableSchema,
            int subscribeIntervalInSec,
            String startPartition,
            int fetchCount,
            OdpsCompressOption compressOption,
            OdpsModifiedTableOption modifiedTableOption,
            ZoneId zoneId) {
        this.useNewApi = useNewApi;
        this.tableName = tableName;
        this.odpsConf = odpsConf;
        this.odpsTable = odpsTable;
        this.retryTimes = retryTimes;
        this.sleepMillis = sleepMillis;
        this.tableSchema = tableSchema;
        this.subscribeIntervalInSec = subscribeIntervalInSec;
        this.startPartition = startPartition;
        this.fetchCount = fetchCount;
        this.compressOption = compressOption;
        this.modifiedTableOption = modifiedTableOption;
        this.zoneId = zoneId;
        // Reading the physical schema here means a missing table or a non-partitioned table fails
        // when the table source is created, before any job runs.
        ODPSTableSchema physicalTableSchema = OdpsUtils.getOdpsTableSchema(odpsConf, odpsTable);
        // Preconditions.checkArgument throws IllegalArgumentException with this message.
        Preconditions.checkArgument(
                physicalTableSchema.isPartition(), "Non-partitioned table can not be an unbounded source.");
        // This resolves which physical columns the declared schema maps to; its validation errors
        // also surface at construction.
        this.selectedColumns = OdpsUtils.validateAndGetProjectCols(physicalTableSchema, tableSchema);
    }

    @Override
    public ScanRuntimeProvider getScanRuntimeProvider(ScanContext scanContext) {
        // The row type of the declared schema drives both the converters and the produced type
        // info, so the two always agree.
        RowType rowType = (RowType) tableSchema.toRowDataType().getLogicalType();
        return SourceProvider.of(new StreamingOdpsSource(
                odpsConf,
                true,
                odpsTable,
                startPartition,
                Collections.emptyList(),
                selectedColumns,
                OdpsUtils.createColumnConverters(selectedColumns, rowType, zoneId),
                InternalTypeInfo.of(rowType),
                compressOption,
                fetchCount,
                subscribeIntervalInSec * 1000L,
                retryTimes,
                sleepMillis,
                modifiedTableOption));
    }

    @Override
    public ChangelogMode getChangelogMode() {
        // The source emits only inserts.
        return ChangelogMode.insertOnly();
    }

    @Override
    public DynamicTableSource copy() {
        // This rebuilds through the constructor, so the schema lookup and the checks run again.
        return new ContinuousOdpsDynamicTableSource(useNewApi, tableName, odpsConf, odpsTable, retryTimes,
                sleepMillis, tableSchema, subscribeIntervalInSec, startPartition, fetchCount, compressOption,
                modifiedTableOption, zoneId);
    }

    @Override
    public String asSummaryString() {
        // Gives text such as "ContinuousODPS-Source: table [t]-startPartition [p]".
        return String.format("ContinuousODPS-Source: table [%s]-startPartition [%s]", tableName, startPartition);
    }
}

/*
 * Holds the settings shared by the batch and continuous ODPS sources and supplies the reading
 * side. createReader wires an OdpsSourceReader whose split readers come from a supplier, each
 * built with the row type made from the selected data and partition columns. Column names are
 * derived once in the constructor so subclasses can pass plain strings to their enumerators, while
 * the split serializer and produced type are the same for every subclass. The checkpoint type is
 * left to each subclass through CheckpointT.
 */
package org.apache.flink.odps.source;

import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.connector.source.Source;
import org.apache.flink.api.connector.source.SourceReader;
import org.apache.flink.api.connector.source.SourceReaderContext;
import org.apache.flink.api.java.typeutils.ResultTypeQueryable;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.connector.base.source.reader.splitreader.SplitReader;
import org.apache.flink.core.io.SimpleVersionedSerializer;
import org.apache.flink.odps.schema.OdpsColumn;
import org.apache.flink.odps.source.reader.OdpsRecordEmitter;
import org.apache.flink.odps.source.reader.OdpsSourceReader;
import org.apache.flink.odps.source.reader.OdpsSourceSplitReader;
import org.apache.flink.odps.source.split.OdpsSourceSplit;
import org.apache.flink.odps.source.split.OdpsSourceSplitSerializer;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.odps.util.OdpsTypeUtil;
import org.apache.flink.odps.util.OdpsUtils;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.CompressionCodec;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.IncrementalOptions;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.RowType;

/** Base class for odps source. */
public abstract class OdpsSourceBase<CheckpointT>
        implements Source<RowData, OdpsSourceSplit, CheckpointT>, ResultTypeQueryable<RowData> {

    /**
     * Connection settings, passed both to subclass enumerators and to every split reader.
     */
    protected final OdpsConf odpsConf;
    protected final TableIdentifier odpsTable;

    protected final OdpsColumn[] selectedColumns;
    /**
     * Names of selectedColumns in array order, computed once for the enumerators.
     */
    protected final List<String> selectedColumnNames;
    protected final OdpsColumn[] selectedPtColumns;
    /**
     * Never null: empty when no partition columns were given, so enumerators need no null check.
     */
    protected final List<String> selectedPtColumnNames;
    /**
     * Not used by the reader; kept for subclasses to forward to their enumerators.
     */
    protected final IncrementalOptions incrementalOptions;

    /**
     * Type reported to Flink through getProducedType, taken as given from the caller.
     */
    private final TypeInformation<RowData> producedTypeInfo;
    /**
     * Forwarded to each split reader together with codec and zoneId.
     */
    private final long fetchCount;
    private final CompressionCodec codec;
    private final ZoneId zoneId;

    public OdpsSourceBase(
            OdpsConf odpsConf,
            TableIdentifier odpsTable,
            OdpsColumn[] selectedColumns,
            OdpsColumn[] selectedPtColumns,
            TypeInformation<RowData> producedTypeInfo,
            long fetchCount,
            CompressionCodec codec,
            IncrementalOptions incrementalOptions,
            ZoneId zoneId) {
        this.odpsConf = odpsConf;
        this.odpsTable = odpsTable;
        this.producedTypeInfo = producedTypeInfo;
        this.selectedColumns = selectedColumns;
        this.selectedPtColumns = selectedPtColumns;
        this.selectedColumnNames = OdpsUtils.getColumnNames(selectedColumns);
        // A null partition-column array is mapped to an empty list rather than passed into
        // OdpsUtils.getColumnNames.
        if (selectedPtColumns == null) {
            this.selectedPtColumnNames = Collections.emptyList();
        } else {
            this.selectedPtColumnNames = OdpsUtils.getColumnNames(selectedPtColumns);
        }
        this.fetchCount = fetchCount;
        this.codec = codec;
        this.zoneId = zoneId;
        this.incrementalOptions = incrementalOptions;
    }

    @Override
    public SourceReader<RowData, OdpsSourceSplit> createReader(
            SourceReaderContext sourceReaderContext) {
        // A supplier lets the reader framework make a new split reader whenever it needs one; each
        // call rebuilds the row type from the stored columns.
        Supplier<SplitReader<RowData, OdpsSourceSplit>> splitReaderSupplier =
                () ->
                        new OdpsSourceSplitReader(
                                odpsConf,
                                buildRowType(selectedColumns, selectedPtColumns),
                                fetchCount,
                                codec,
                                zoneId);

        OdpsRecordEmitter odpsRecordEmitter = new OdpsRecordEmitter();

        // The reader gets the job configuration from its context rather than from this source's
        // own settings.
        Configuration config = sourceReaderContext.getConfiguration();
        return new OdpsSourceReader(
                splitReaderSupplier, odpsRecordEmitter, config, sourceReaderContext);
    }

    @Override
    public SimpleVersionedSerializer<OdpsSourceSplit> getSplitSerializer() {
        return new OdpsSourceSplitSerializer();
    }

    @Override
    public TypeInformation<RowData> getProducedType() {
        return producedTypeInfo;
    }

    /**
     * Row layout is data columns first, then partition columns, each in array order; for example,
     * data columns (id, name) and partition column (ds) give a row (id, name, ds).
     */
    private RowType buildRowType(
            OdpsColumn[] selectedColumns, OdpsColumn[] selectedPtColumns) {
        // Replaces only the local parameter with an empty array, so the length sum and the second
        // loop need no null checks.
        if (selectedPtColumns == null) {
            selectedPtColumns = new OdpsColumn[0];
        }

        // One slot per field of both groups; fieldPos walks across both loops, so it ends equal to
        // the total length.
        DataType[] dataTypes =
                new DataType[selectedColumns.length + selectedPtColumns.length];
        String[] fieldNames = new String[selectedColumns.length + selectedPtColumns.length];
        int fieldPos = 0;
        for (OdpsColumn column : selectedColumns) {
            dataTypes[fieldPos] = OdpsTypeUtil.toFlinkType(column.getTypeInfo());
            fieldNames[fieldPos] = column.getName();
            fieldPos++;
        }

        for (OdpsColumn column : selectedPtColumns) {
            dataTypes[fieldPos] = OdpsTypeUtil.toFlinkType(column.getTypeInfo());
            fieldNames[fieldPos] = column.getName();
            fieldPos++;
        }

        // RowType.of takes logical types, so each Flink DataType is reduced to its LogicalType
        // first.
        LogicalType[] types =
                Arrays.stream(dataTypes).map(DataType::getLogicalType).toArray(LogicalType[]::new);
        return RowType.of(types, fieldNames);
    }
}

/*
 * Gives Flink a RowData source over one Odps table and builds each parallel reader from settings
 * fixed at construction. Each reader gets a supplier of split readers that fetch records from the
 * table, plus one record emitter that turns those records into rows using the per-column
 * converters. Splits travel through OdpsSourceSplitSerializer. The enumerator, its checkpoint type
 * CheckpointT and boundedness required by Flink's Source interface are left to subclasses.
 */
package com.alibaba.ververica.connectors.odps.newsource;

import com.alibaba.ververica.connectors.odps.OdpsCompressOption;
import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.OdpsModifiedTableOption;
import com.alibaba.ververica.connectors.odps.newsource.reader.OdpsRecordEmitter;
import com.alibaba.ververica.connectors.odps.newsource.reader.OdpsSourceReader;
import com.alibaba.ververica.connectors.odps.newsource.reader.OdpsSourceSplitReader;
import com.alibaba.ververica.connectors.odps.newsource.reader.RichOdpsRecords;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplit;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplitSerializer;
import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;
import com.alibaba.ververica.connectors.odps.type.OdpsDataConverter;

import java.util.function.Supplier;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.connector.source.Source;
import org.apache.flink.api.connector.source.SourceReader;
import org.apache.flink.api.connector.source.SourceReaderContext;
import org.apache.flink.api.java.typeutils.ResultTypeQueryable;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.connector.base.source.reader.splitreader.SplitReader;
import org.apache.flink.core.io.SimpleVersionedSerializer;
import org.apache.flink.table.data.RowData;

public abstract class OdpsSourceBase<CheckpointT>
        implements Source<RowData, OdpsSourceSplit, CheckpointT>, ResultTypeQueryable<RowData> {

    /** The Odps configuration. */
    protected final OdpsConf odpsConf;

    /** Odps table name. */
    protected final String odpsTable;

    /**
     * Returned as is by getProducedType; it should describe the rows the emitter builds from
     * selectedColumns.
     */
    private final TypeInformation<RowData> producedTypeInfo;

    /** Selected columns. */
    private final ODPSColumn[] selectedColumns;

    /** Data converter for each selected column. */
    private final OdpsDataConverter<?, ?, ?>[] columnDataConverters;

    private final OdpsCompressOption compressOption;

    /**
     * fetchCount, retryTimes and sleepTimesMs reach each split reader unchanged; its constructor
     * takes them in the order retry, sleep, fetch, unlike this constructor.
     */
    private final long fetchCount;

    private final long retryTimes;

    private final long sleepTimesMs;

    /** Modified table information, passed on to each split reader. */
    private final OdpsModifiedTableOption modifiedTableOption;

    /**
     * Stores every argument by reference with no checks or copies, so selectedColumns and
     * columnDataConverters must stay unmodified and index-aligned for readers to pair each column
     * with its converter.
     */
    public OdpsSourceBase(
            OdpsConf odpsConf,
            String odpsTable,
            ODPSColumn[] selectedColumns,
            OdpsDataConverter<?, ?, ?>[] columnDataConverters,
            TypeInformation<RowData> producedTypeInfo,
            OdpsCompressOption compressOption,
            long fetchCount,
            long retryTimes,
            long sleepTimesMs,
            OdpsModifiedTableOption modifiedTableOption) {
        this.odpsConf = odpsConf;
        this.odpsTable = odpsTable;
        this.producedTypeInfo = producedTypeInfo;
        this.selectedColumns = selectedColumns;
        this.columnDataConverters = columnDataConverters;
        this.compressOption = compressOption;
        this.fetchCount = fetchCount;
        this.retryTimes = retryTimes;
        this.sleepTimesMs = sleepTimesMs;
        this.modifiedTableOption = modifiedTableOption;
    }

    @Override
    public SourceReader<RowData, OdpsSourceSplit> createReader(SourceReaderContext context)
            throws Exception {
        // Flink's fetcher may call this supplier more than once, and each call builds a fresh
        // split reader over the same shared settings.
        Supplier<SplitReader<RichOdpsRecords, OdpsSourceSplit>> splitReaderSupplier =
                () ->
                        new OdpsSourceSplitReader(
                                odpsConf,
                                odpsTable,
                                selectedColumns,
                                compressOption,
                                retryTimes,
                                sleepTimesMs,
                                fetchCount,
                                modifiedTableOption);
        // Only the emitter gets the converters; split readers return raw records and conversion to
        // RowData happens here, reporting to this reader's metric group.
        OdpsRecordEmitter odpsRecordEmitter =
                new OdpsRecordEmitter(
                        selectedColumns,
                        columnDataConverters,
                        context.metricGroup());
        // The override flag goes on a copy, so the context's own configuration object is left
        // untouched.
        Configuration config = context.getConfiguration().clone();
        config.setBoolean(
                "source.reader.metric.num_records_in.override",
                true);
        return new OdpsSourceReader(
                splitReaderSupplier,
                odpsRecordEmitter,
                config,
                context);
    }

    @Override
    public SimpleVersionedSerializer<OdpsSourceSplit> getSplitSerializer() {
        return new OdpsSourceSplitSerializer();
    }

    @Override
    public TypeInformation<RowData> getProducedType() {
        return producedTypeInfo;
    }
}

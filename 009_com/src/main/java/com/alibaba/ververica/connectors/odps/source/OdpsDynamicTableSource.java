/*
 * Builds the Flink table source for an ODPS table, serving both scans and ALL-cache lookup joins.
 * The constructor loads the physical schema through OdpsUtils and derives the selected columns,
 * their converters and the produced row type from the declared schema. Projection push-down
 * rebuilds those three, partition push-down stores pruned partition specs, and applyKeyGroupPruner
 * stores a pruner; the planner makes these calls before it asks for a runtime provider.
 * getDataStream chooses a reader from useNewApi, the runtime mode or executionMode, and useArrow,
 * then sets a parallelism that can be inferred from table or partition sizes. copy carries the
 * pruned partitions and the pruner into the new instance, because the constructor does not take
 * them.
 */
package com.alibaba.ververica.connectors.odps.source;

import com.alibaba.ververica.connectors.common.dim.LookupFunctionWrapper;
import com.alibaba.ververica.connectors.common.dim.cache.CacheConfig;
import com.alibaba.ververica.connectors.common.errorcode.ConnectorErrors;
import com.alibaba.ververica.connectors.common.exception.ErrorUtils;
import com.alibaba.ververica.connectors.common.source.SourceUtils;
import com.alibaba.ververica.connectors.common.util.TableSchemaUtils;
import com.alibaba.ververica.connectors.odps.ODPSStreamSource;
import com.alibaba.ververica.connectors.odps.OdpsCompressOption;
import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.OdpsModifiedTableOption;
import com.alibaba.ververica.connectors.odps.dim.One2ManyOdpsRowFetcher;
import com.alibaba.ververica.connectors.odps.dim.One2OneOdpsRowFetcher;
import com.alibaba.ververica.connectors.odps.newsource.StreamingOdpsSource;
import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;
import com.alibaba.ververica.connectors.odps.schema.ODPSTableSchema;
import com.alibaba.ververica.connectors.odps.type.OdpsDataConverter;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.annotation.Experimental;
import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.api.common.RuntimeExecutionMode;
import org.apache.flink.api.common.eventtime.WatermarkStrategy;
import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;
import org.apache.flink.configuration.ExecutionOptions;
import org.apache.flink.configuration.MemorySize;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.odps.source.BatchOdpsSource;
import org.apache.flink.odps.source.OdpsSplitStrategy;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.CompressionCodec;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.DataStreamSource;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.TableException;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.api.config.ExecutionConfigOptions;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.table.connector.ProviderContext;
import org.apache.flink.table.connector.source.DataStreamScanProvider;
import org.apache.flink.table.connector.source.DynamicTableSource;
import org.apache.flink.table.connector.source.KeyGroupPruner;
import org.apache.flink.table.connector.source.LookupTableSource;
import org.apache.flink.table.connector.source.ScanTableSource;
import org.apache.flink.table.connector.source.TableFunctionProvider;
import org.apache.flink.table.connector.source.abilities.SupportsKeyGroupPrune;
import org.apache.flink.table.connector.source.abilities.SupportsPartitionPushDown;
import org.apache.flink.table.connector.source.abilities.SupportsProjectionPushDown;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.table.runtime.typeutils.InternalTypeInfo;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** ODPS table source, Support both stream and normal source. */
public class OdpsDynamicTableSource
        implements ScanTableSource,
                LookupTableSource,
                SupportsProjectionPushDown,
                SupportsPartitionPushDown,
                SupportsKeyGroupPrune<RowData> {

    /**
     * Used only in getDataStream, to log a missing field or class while the parallelism inference
     * options are read.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(OdpsDynamicTableSource.class);

    /**
     * Key passed to ProviderContext.generateUid; when the context returns a uid, the source stream
     * gets it, so operator state can be mapped back to this source.
     */
    public static final String ODPS_TRANSFORMATION = "odps";

    /**
     * Read only when useNewApi is false: "stream" selects ODPSStreamSource, "batch" selects
     * ODPSInputFormat and also makes the scan bounded, and any other value fails in getDataStream.
     */
    private final String executionMode;
    /**
     * Read only on the legacy stream path, where it makes getDataStream call
     * enableExitAfterReadFinished on the ODPSStreamSource.
     */
    private final boolean exitAfterFinish;
    /**
     * sleepTime and retryTime go to ODPSStreamSource and to the connector's own batch and
     * streaming sources; the Arrow reader and the lookup fetchers do not receive them.
     */
    private final int sleepTime;
    private final int retryTime;

    /**
     * Limit on matched partitions, enforced only for the legacy API in getMatchedPartitions; e.g.
     * 1200 matches with a limit of 1000 throw a TableException.
     */
    private final int maxPartitionCount;
    /**
     * Handed to all three new-API sources; the legacy stream source and input format do not take
     * it.
     */
    private final int fetchCount;
    /**
     * Checked positive in the constructor and used only by the lookup fetchers.
     */
    private final int maxLoadRetries;
    private final OdpsModifiedTableOption modifiedTableOption;

    /**
     * tableName names the stream, the summary and the fetchers, while odpsTable is the name used
     * for every schema, partition and size request to ODPS.
     */
    private final String tableName;
    private final OdpsConf odpsConf;
    private final String odpsTable;
    /**
     * Read only by StreamingOdpsSource.
     */
    private final int discoveryIntervalInMs;
    /**
     * Selects the new sources registered through fromSource over the legacy SourceFunction and
     * InputFormat. It also decides how isBounded is computed and whether maxPartitionCount is
     * enforced.
     */
    private final boolean useNewApi;
    /**
     * Optional partition condition used to list matching partitions and, on its own, as the
     * partition filter for lookups; when set, it takes precedence in the summary string.
     */
    private final String specificPartition;
    /**
     * A non-empty value makes a new-API scan unbounded and requires a partitioned table. It also
     * empties the matched-partition list, forbids partition push-down and is rejected on the
     * legacy path.
     */
    private final String startPartition;

    /**
     * Null until applyPartitions sets it or getMatchedPartitions fills it from a partition
     * listing; after that, later calls reuse the stored list instead of listing again.
     */
    private List<String> prunedPartitions;
    /**
     * selectedColumns, columnDataConverters and producedTypeInfo are all derived from the current
     * tableSchema, so any change to the schema must rebuild all three, as the constructor and
     * applyProjection do.
     */
    private ODPSColumn[] selectedColumns;
    private OdpsDataConverter<?, ?, ?>[] columnDataConverters;
    private TypeInformation<RowData> producedTypeInfo;

    /**
     * Taken from the physical schema; it decides whether partition lists are fetched and how data
     * size is measured for inference.
     */
    protected final boolean isPartitionedTable;

    /**
     * Only the ALL cache strategy is accepted by getLookupRuntimeProvider.
     */
    private final CacheConfig cacheConfig;
    private final OdpsCompressOption compressOption;
    /**
     * Boxed, but unboxed by the positivity check in the constructor, so a null value fails
     * construction with a NullPointerException.
     */
    private final Long maxRowCount;
    private final long maxCountPerReader;

    /**
     * Full ODPS schema, including partition columns. Projections are validated against it,
     * applyPartitions takes its partition column order from it, and it gives the physical row size
     * for inference.
     */
    private final ODPSTableSchema physicalTableSchema;
    /**
     * Read for the runtime mode, the default table parallelism and the inference options.
     */
    private final ReadableConfig flinkConf;

    /**
     * Starts as the declared schema and is replaced by the projected one in applyProjection;
     * lookup key indexes resolve against its current field list.
     */
    private TableSchema tableSchema;
    /**
     * Null until applyKeyGroupPruner is called; it is handed only to the lookup fetchers.
     */
    private KeyGroupPruner<RowData> cachePartitioner;

    /**
     * Passed to the column converters and to the Arrow batch reader.
     */
    private ZoneId zoneId;

    /**
     * useArrow and compressionCodec matter only for a new-API batch scan; the other readers use
     * compressOption instead of the codec.
     */
    private final boolean useArrow;
    private final CompressionCodec compressionCodec;

    /**
     * These three settings reach only the batch readers; splitSize is converted to bytes before
     * use.
     */
    private final boolean dynamicLoadBalance;
    private final OdpsSplitStrategy splitStrategy;
    private final MemorySize splitSize;

    /**
     * Loads the physical schema first, because the partitioning check, the projected columns and
     * the converters all depend on it. The other options are then stored, and three counters are
     * checked after assignment.
     */
    public OdpsDynamicTableSource(
            String executionMode,
            boolean useNewApi,
            boolean exitAfterFinish,
            String tableName,
            OdpsConf odpsConf,
            String odpsTable,
            TableSchema tableSchema,
            String specificPartition,
            String startPartition,
            CacheConfig cacheConfig,
            OdpsCompressOption compressOption,
            Long maxRowCount,
            long maxCountPerReader,
            int fetchCount,
            int maxPartitionCount,
            int discoveryIntervalInMs,
            int sleepTime,
            int retryTime,
            int maxLoadRetries,
            OdpsModifiedTableOption modifiedTableOption,
            ReadableConfig flinkConf,
            ZoneId zoneId,
            boolean useArrow,
            CompressionCodec compressionCodec,
            boolean dynamicLoadBalance,
            OdpsSplitStrategy splitStrategy,
            MemorySize splitSize) {
        this.executionMode = executionMode;
        this.useNewApi = useNewApi;
        this.exitAfterFinish = exitAfterFinish;
        this.tableName = tableName;
        this.odpsConf = odpsConf;
        this.odpsTable = odpsTable;
        this.physicalTableSchema = OdpsUtils.getOdpsTableSchema(odpsConf, odpsTable);
        this.isPartitionedTable = physicalTableSchema.isPartition();
        // Passes for any table when startPartition is null or empty; a non-empty startPartition on
        // a non-partitioned table fails with IllegalArgumentException.
        Preconditions.checkArgument(
                isPartitionedTable || StringUtils.isEmpty(startPartition),
                "Non-partitioned table can not be an unbounded source.");
        this.producedTypeInfo =
                InternalTypeInfo.of(tableSchema.toRowDataType().getLogicalType());
        // Maps each declared field to its column in the physical schema; the converters below are
        // built from these columns and the declared row type.
        this.selectedColumns = OdpsUtils.validateAndGetProjectCols(physicalTableSchema, tableSchema);
        this.columnDataConverters =
                OdpsUtils.createColumnConverters(
                        selectedColumns,
                        (RowType) tableSchema.toRowDataType().getLogicalType(),
                        zoneId);
        this.specificPartition = specificPartition;
        this.startPartition = startPartition;
        this.cacheConfig = cacheConfig;
        this.compressOption = compressOption;
        this.maxRowCount = maxRowCount;
        this.maxCountPerReader = maxCountPerReader;
        this.fetchCount = fetchCount;
        this.tableSchema = tableSchema;

        this.maxPartitionCount = maxPartitionCount;
        this.discoveryIntervalInMs = discoveryIntervalInMs;

        this.maxLoadRetries = maxLoadRetries;
        this.modifiedTableOption = modifiedTableOption;

        // A non-positive maxPartitionCount, maxRowCount or maxLoadRetries throws
        // IllegalArgumentException; fetchCount, sleepTime and retryTime are not checked.
        Preconditions.checkArgument(
                maxPartitionCount > 0, "`maxPartitionCount` should be positive.");
        Preconditions.checkArgument(maxRowCount > 0, "`maxRowCount` should be positive.");
        Preconditions.checkArgument(
                maxLoadRetries > 0, "`maxLoadRetries` should be positive.");

        this.sleepTime = sleepTime;
        this.retryTime = retryTime;
        this.flinkConf = flinkConf;
        this.zoneId = zoneId;

        this.useArrow = useArrow;
        this.compressionCodec = compressionCodec;

        this.dynamicLoadBalance = dynamicLoadBalance;
        this.splitStrategy = splitStrategy;
        this.splitSize = splitSize;
    }

    /**
     * The stream is built only when the planner calls produceDataStream, so any push-down applied
     * before that is reflected in it.
     */
    @Override
    public ScanRuntimeProvider getScanRuntimeProvider(ScanContext scanContext) {
        return new DataStreamScanProvider() {
            @Override
            public DataStream<RowData> produceDataStream(
                    ProviderContext providerContext, StreamExecutionEnvironment execEnv) {
                return getDataStream(providerContext, execEnv);
            }

            @Override
            public boolean isBounded() {
                // With the new API, the scan is bounded exactly when startPartition is empty,
                // regardless of the runtime mode that getDataStream switches on; with the legacy
                // API, only "batch" is bounded.
                if (useNewApi) {
                    return StringUtils.isEmpty(startPartition);
                } else {
                    return executionMode.equals("batch");
                }
            }
        };
    }

    /**
     * Picks one of five readers: the Arrow batch source, the connector's own batch source, the
     * streaming source, the legacy stream source or the legacy input format. Then it applies
     * parallelism and uid to whichever reader was chosen.
     */
    @VisibleForTesting
    DataStreamSource<RowData> getDataStream(
            ProviderContext providerContext, StreamExecutionEnvironment execEnv) {
        DataStreamSource<RowData> sourceStream;
        // E.g. project "p" and tableName "t" give "OdpsSource-p-t".
        String sourceStreamName = "OdpsSource-" + odpsConf.getProject() + "-" + tableName;

        if (useNewApi) {
            // The mode comes from flinkConf, not from execEnv; the legacy path ignores it and uses
            // executionMode instead.
            RuntimeExecutionMode runtimeMode =
                    flinkConf.get(ExecutionOptions.RUNTIME_MODE);
            if (runtimeMode == RuntimeExecutionMode.BATCH) {
                // E.g. a splitSize of 256 MiB gives 268435456 bytes.
                long requestSplitSizeInByte = splitSize.getBytes();

                if (useArrow) {
                    // Besides returning the list, this call stores it in prunedPartitions, which
                    // inferParallelism later reads.
                    List<String> partitions = getMatchedPartitions();
                    // The two calls split selectedColumns by the boolean flag; their results go to
                    // the Arrow reader as its non-partition and partition column arguments.
                    ODPSColumn[] selectedNonPtColumns =
                            OdpsUtils.getColumnsWithPartitionedFilter(selectedColumns, false);
                    ODPSColumn[] selectedPtColumns =
                            OdpsUtils.getColumnsWithPartitionedFilter(selectedColumns, true);
                    // The Arrow reader takes its own OdpsConf type, so the same credentials,
                    // endpoints, project and quota are copied into one.
                    org.apache.flink.odps.util.OdpsConf conf =
                            new org.apache.flink.odps.util.OdpsConf(
                                    odpsConf.getAccessId(),
                                    odpsConf.getAccessKey(),
                                    odpsConf.getEndpoint(),
                                    odpsConf.getProject(),
                                    odpsConf.getTunnelEndpoint(),
                                    odpsConf.getQuotaName());
                    // A null splitStrategy falls back to BYTE_SIZE here only; the connector's own
                    // batch source below receives it unchanged.
                    sourceStream =
                            execEnv.fromSource(
                                    new BatchOdpsSource(
                                            conf,
                                            isPartitionedTable,
                                            TableIdentifier.of(odpsConf.getProject(), odpsTable),
                                            partitions,
                                            OdpsUtils.toOdpsColumn(selectedNonPtColumns),
                                            OdpsUtils.toOdpsColumn(selectedPtColumns),
                                            producedTypeInfo,
                                            fetchCount,
                                            dynamicLoadBalance,
                                            splitStrategy == null ? OdpsSplitStrategy.BYTE_SIZE : splitStrategy,
                                            compressionCodec,
                                            requestSplitSizeInByte,
                                            null,
                                            zoneId),
                                    WatermarkStrategy.noWatermarks(),
                                    sourceStreamName);
                } else {
                    // This reader converts values with columnDataConverters and compresses with
                    // compressOption rather than the Arrow codec.
                    sourceStream =
                            execEnv.fromSource(
                                    new com.alibaba.ververica.connectors.odps.newsource.BatchOdpsSource(
                                            odpsConf,
                                            isPartitionedTable,
                                            odpsTable,
                                            getMatchedPartitions(),
                                            selectedColumns,
                                            columnDataConverters,
                                            producedTypeInfo,
                                            compressOption,
                                            fetchCount,
                                            retryTime,
                                            sleepTime,
                                            modifiedTableOption,
                                            dynamicLoadBalance,
                                            splitStrategy,
                                            requestSplitSizeInByte),
                                    WatermarkStrategy.noWatermarks(),
                                    sourceStreamName);
                }
            } else if (runtimeMode == RuntimeExecutionMode.STREAMING) {
                // startPartition is non-empty for an unbounded read, and getMatchedPartitions then
                // returns an empty list, so this source gets no fixed partitions in that case.
                sourceStream =
                        execEnv.fromSource(
                                new StreamingOdpsSource(
                                        odpsConf,
                                        isPartitionedTable,
                                        odpsTable,
                                        startPartition,
                                        getMatchedPartitions(),
                                        selectedColumns,
                                        columnDataConverters,
                                        producedTypeInfo,
                                        compressOption,
                                        fetchCount,
                                        discoveryIntervalInMs,
                                        retryTime,
                                        sleepTime,
                                        modifiedTableOption),
                                WatermarkStrategy.noWatermarks(),
                                sourceStreamName);
            } else {
                // Any other mode, such as AUTOMATIC, is rejected.
                throw new UnsupportedOperationException("Unsupported runtime mode " + runtimeMode.name());
            }
        } else {
            // An unbounded read needs the new API; the legacy readers only read a fixed partition
            // set.
            if (StringUtils.isNotEmpty(startPartition)) {
                throw new TableException(
                        "Continuous ODPS source without 'useNewApi' is not supported in 'odps' connector, use 'continuous-odps' instead");
            }

            // Compared case-sensitively, so "Stream" or "BATCH" reach the error below.
            if (executionMode.equals("stream")) {
                ODPSStreamSource sourceFunc =
                        new ODPSStreamSource(
                                odpsConf,
                                odpsTable,
                                selectedColumns,
                                columnDataConverters,
                                getMatchedPartitions(),
                                compressOption,
                                producedTypeInfo,
                                sleepTime,
                                retryTime);
                if (exitAfterFinish) {
                    sourceFunc.enableExitAfterReadFinished();
                }
                sourceStream = execEnv.addSource(sourceFunc, sourceStreamName);
            } else if (executionMode.equals("batch")) {
                // The input format takes partitions as an array, and createInput has no name
                // argument here, so the name is set on the next line.
                sourceStream =
                        execEnv.createInput(
                                new ODPSInputFormat(
                                        odpsConf,
                                        odpsTable,
                                        selectedColumns,
                                        columnDataConverters,
                                        isPartitionedTable,
                                        getMatchedPartitions().toArray(new String[0]),
                                        compressOption));
                sourceStream.name(sourceStreamName);
            } else {
                throw new TableException("Unsupported Blink environment: " + executionMode);
            }
        }

        // Starts from the table default parallelism and keeps it unless inference is enabled and
        // succeeds.
        int parallelism = flinkConf.get(ExecutionConfigOptions.TABLE_EXEC_RESOURCE_DEFAULT_PARALLELISM);
        // The inference options are read inside the try. If a constant or class they need is
        // missing at run time, the error is logged and the default parallelism set above is kept.
        try {
            if (flinkConf.get(
                    TABLE_EXEC_INFER_SOURCE_PARALLELISM_ENABLED)) {
                // Runs after the reader was created, so prunedPartitions already holds the list
                // that getMatchedPartitions stored.
                parallelism = inferParallelism();
            }
        } catch (NoSuchFieldError | NoClassDefFoundError e) {
            LOGGER.error("Running with an openSource Flink version", e);
        }
        // Applied on every path, so inference and the default parallelism also govern the legacy
        // readers.
        sourceStream.setParallelism(parallelism);
        providerContext.generateUid(ODPS_TRANSFORMATION).ifPresent(sourceStream::uid);

        return sourceStream;
    }

    /**
     * Builds an ALL-cache lookup function keyed by the join columns. It chooses a one-to-one
     * fetcher when the keys form a valid primary key, and a one-to-many fetcher otherwise.
     */
    @Override
    public LookupRuntimeProvider getLookupRuntimeProvider(LookupContext context) {
        // Other cache strategies are rejected through ErrorUtils.throwException before any fetcher
        // is built.
        if (!cacheConfig.getCacheStrategy().isAllCache()) {
            ErrorUtils.throwException(
                    ConnectorErrors.INST.onlySupportedCacheStrategyError(
                            "ODPS dim", "ALL"));
        }

        // Each key is an index path; only single-index paths are allowed. E.g. keys {{2},{0}} over
        // fields [id, name, age] give ["age", "id"].
        String[] lookupKeys = new String[context.getKeys().length];
        for (int i = 0; i < lookupKeys.length; i++) {
            int[] innerKeyArr = context.getKeys()[i];
            Preconditions.checkArgument(
                    innerKeyArr.length == 1, "ODPS do not support nested lookup keys");
            lookupKeys[i] = tableSchema.getFieldNames()[innerKeyArr[0]];
        }

        // Uses the physical row type of the current, possibly projected, schema.
        RowType rowType = (RowType) tableSchema.toPhysicalRowDataType().getLogicalType();

        boolean hasPrimaryKey = SourceUtils.hasValidPrimaryKey(tableSchema, lookupKeys);

        // Lookups read only specificPartition, or no condition at all; pushed-down
        // prunedPartitions are not used here.
        List<String> partitionConditions =
                StringUtils.isEmpty(specificPartition)
                        ? Collections.emptyList()
                        : Collections.singletonList(specificPartition);

        final FlatMapFunction<RowData, RowData> fetcher;
        if (hasPrimaryKey) {
            fetcher =
                    new One2OneOdpsRowFetcher(
                            tableName,
                            odpsConf,
                            odpsTable,
                            rowType,
                            selectedColumns,
                            columnDataConverters,
                            lookupKeys,
                            isPartitionedTable,
                            cacheConfig,
                            partitionConditions,
                            cachePartitioner,
                            maxRowCount,
                            maxCountPerReader,
                            maxLoadRetries,
                            compressOption);
        } else {
            fetcher =
                    new One2ManyOdpsRowFetcher(
                            tableName,
                            odpsConf,
                            odpsTable,
                            rowType,
                            selectedColumns,
                            columnDataConverters,
                            lookupKeys,
                            isPartitionedTable,
                            cacheConfig,
                            partitionConditions,
                            cachePartitioner,
                            maxRowCount,
                            maxCountPerReader,
                            maxLoadRetries,
                            compressOption);
        }

        // Wraps the fetcher in a TableFunction so the planner can call it for each lookup row.
        TableFunction<RowData> lookupFunc = new LookupFunctionWrapper(fetcher);
        return TableFunctionProvider.of(lookupFunc);
    }

    /**
     * The constructor call reloads the physical schema and rebuilds the columns from the current,
     * possibly projected, tableSchema. The two push-down results it cannot take are assigned
     * afterwards, and the pruned partition list is shared by reference.
     */
    @Override
    public DynamicTableSource copy() {
        OdpsDynamicTableSource newSource =
                new OdpsDynamicTableSource(
                        executionMode,
                        useNewApi,
                        exitAfterFinish,
                        tableName,
                        odpsConf,
                        odpsTable,
                        tableSchema,
                        specificPartition,
                        startPartition,
                        cacheConfig,
                        compressOption,
                        maxRowCount,
                        maxCountPerReader,
                        fetchCount,
                        maxPartitionCount,
                        discoveryIntervalInMs,
                        sleepTime,
                        retryTime,
                        maxLoadRetries,
                        modifiedTableOption,
                        flinkConf,
                        zoneId,
                        useArrow,
                        compressionCodec,
                        dynamicLoadBalance,
                        splitStrategy,
                        splitSize);
        newSource.prunedPartitions = this.prunedPartitions;
        newSource.cachePartitioner = this.cachePartitioner;
        return newSource;
    }

    /**
     * E.g. tableName "t" and specificPartition "pt=1" give "ODPS-Source: table [t]-partition
     * [pt=1]".
     */
    @Override
    public String asSummaryString() {
        String partitionDetail = "";
        if (StringUtils.isNotEmpty(specificPartition)) {
            partitionDetail = String.format("-partition [%s]", specificPartition);
        } else if (StringUtils.isNotEmpty(startPartition)) {
            partitionDetail = String.format("-startPartition [%s]", startPartition);
        }

        return String.format("ODPS-Source: table [%s]%s", tableName, partitionDetail);
    }

    /**
     * With nested projection off, every projected path is a single top-level field.
     */
    @Override
    public boolean supportsNestedProjection() {
        return false;
    }

    /**
     * The schema must be projected first, because the type info, the selected columns and the
     * converters are all derived from it.
     */
    @Override
    public void applyProjection(int[][] fields) {
        this.tableSchema = TableSchemaUtils.projectSchema(tableSchema, fields);
        this.producedTypeInfo =
                InternalTypeInfo.of(tableSchema.toRowDataType().getLogicalType());
        this.selectedColumns = OdpsUtils.validateAndGetProjectCols(physicalTableSchema, tableSchema);
        this.columnDataConverters =
                OdpsUtils.createColumnConverters(
                        selectedColumns,
                        (RowType) tableSchema.toRowDataType().getLogicalType(),
                        zoneId);
    }

    /**
     * The readers only produce new rows, so every change is an insert.
     */
    @Override
    public ChangelogMode getChangelogMode() {
        return ChangelogMode.insertOnly();
    }

    @VisibleForTesting
    ODPSColumn[] getSelectedColumns() {
        return selectedColumns;
    }

    /**
     * A non-empty startPartition forces an empty list, replacing any pushed-down partitions.
     * Otherwise the pushed-down list is used, or the partitions matching specificPartition are
     * listed and stored. The limit applies only to the legacy API.
     */
    @VisibleForTesting
    List<String> getMatchedPartitions() {
        if (StringUtils.isNotEmpty(startPartition)) {
            prunedPartitions = Collections.emptyList();
        }

        prunedPartitions =
                prunedPartitions == null ? getSpecificPartitions() : prunedPartitions;

        if (!useNewApi && prunedPartitions.size() > maxPartitionCount) {
            throw new TableException(
                    String.format(
                            "The number of matched partitions [%d] exceeds the default limit of [%d]! "
                                    + "\nPlease confirm whether you need to read all these partitions, "
                                    + "if you really need it, you can increase the `maxPartitionCount` in DDL's with options.",
                            prunedPartitions.size(), maxPartitionCount));
        }

        return prunedPartitions;
    }

    /**
     * Turns each listed spec into a map; e.g. "a=1,b=2" becomes {a=1, b=2}. A non-partitioned
     * table yields an empty list inside the Optional.
     */
    @Override
    public Optional<List<Map<String, String>>> listPartitions() {
        if (StringUtils.isNotEmpty(startPartition)) {
            throw new TableException(
                            "Partition push-down should not be used in unbounded odps source.");
        }

        // Lists the partitions matching specificPartition, so the planner prunes only within
        // those.
        List<String> allPartitions = getSpecificPartitions();

        List<Map<String, String>> partitions =
                allPartitions.stream()
                        .map(
                                p -> {
                                    Map<String, String> spec = new HashMap<>();
                                    Arrays.stream(p.split(","))
                                            .forEach(
                                                    pair -> {
                                                        String[] kv = pair.split("=");
                                                        spec.put(kv[0], kv[1]);
                                                    });
                                    return spec;
                                })
                        .collect(Collectors.toList());
        return Optional.of(partitions);
    }

    /**
     * Rebuilds partition strings in the physical schema's column order, skipping partition columns
     * missing from a spec. With partitions ds and hh, {hh=3, ds=1} gives "ds=1,hh=3", {hh=3} gives
     * "hh=3", and an empty map gives "".
     */
    @Override
    public void applyPartitions(List<Map<String, String>> remainingPartitions) {
        prunedPartitions =
                remainingPartitions.stream()
                        .map(
                                spec -> {
                                    StringBuilder sb = new StringBuilder();

                                    boolean isFirst = true;
                                    for (ODPSColumn odpsColumn :
                                            physicalTableSchema.getColumns()) {
                                        if (odpsColumn.isPartition()) {
                                            String value = spec.get(odpsColumn.getName());
                                            if (value != null) {
                                                if (!isFirst) {
                                                    sb.append(",");
                                                }
                                                sb.append(odpsColumn.getName())
                                                        .append("=")
                                                        .append(value);

                                                isFirst = false;
                                            }
                                        }
                                    }

                                    return sb.toString();
                                })
                        .collect(Collectors.toList());
    }

    /**
     * Returns a new empty list for a non-partitioned table. Otherwise it asks OdpsUtils for the
     * partitions matching specificPartition, with no conditions when that value is empty.
     */
    private List<String> getSpecificPartitions() {
        if (!isPartitionedTable) {
            return new ArrayList<>();
        }

        List<String> conditions = new ArrayList<>();
        if (StringUtils.isNotEmpty(specificPartition)) {
            conditions.add(specificPartition);
        }
        return OdpsUtils.getMatchedPartitions(odpsConf, odpsTable, conditions, true, true);
    }

    /**
     * Stored for the lookup fetchers only; copy carries it over.
     */
    @Override
    public void applyKeyGroupPruner(KeyGroupPruner<RowData> cachePartitioner) {
        this.cachePartitioner = cachePartitioner;
    }

    //
    //  Source parallelism inference
    //
    /** Extend config options for support inference parallelism. */
    @Experimental
    public static final ConfigOption<MemorySize>
            TABLE_EXEC_ODPS_INFER_SOURCE_PARALLELISM_SIZE_PER_PARALLELISM =
                    ConfigOptions.key("table.exec.odps.infer-source-parallelism.size-per-parallelism")
                            .defaultValue(MemorySize.ofMebiBytes(512))
                            .withDescription(
                                    "Size of data for each source parallelism to handle.");

    /**
     * Default false; it is read inside the try in getDataStream, where inference is attempted only
     * when this option is true.
     */
    @Experimental
    public static final ConfigOption<Boolean> TABLE_EXEC_INFER_SOURCE_PARALLELISM_ENABLED =
            ConfigOptions.key("table.exec.odps.infer-source-parallelism.enabled")
                    .booleanType()
                    .defaultValue(false)
                    .withDescription("Whether the source parallelism is inferred from the data size.");

    /**
     * The min and max options are validated only inside inferParallelism, so bad values throw
     * IllegalArgumentException only when inference runs.
     */
    @Experimental
    public static final ConfigOption<Integer> TABLE_EXEC_INFER_SOURCE_PARALLELISM_MIN =
            ConfigOptions.key("table.exec.odps.infer-source-parallelism.min")
                    .intType()
                    .defaultValue(1)
                    .withDescription("The lowest source parallelism inference gives.");

    @Experimental
    public static final ConfigOption<Integer> TABLE_EXEC_INFER_SOURCE_PARALLELISM_MAX =
            ConfigOptions.key("table.exec.odps.infer-source-parallelism.max")
                    .intType()
                    .defaultValue(1000)
                    .withDescription("The highest source parallelism inference gives.");

    /**
     * Example: 2 GiB of data, with a projected row estimate of 50 against 100 for the physical
     * row, scales to 1 GiB. 1,000,000 records times 50 is below that, so 1 GiB stands. Divided by
     * the 512 MiB default this gives 2, which the 1 and 1000 defaults leave unchanged.
     */
    private int inferParallelism() {
        long bytesPerParallelism =
                flinkConf
                        .get(TABLE_EXEC_ODPS_INFER_SOURCE_PARALLELISM_SIZE_PER_PARALLELISM)
                        .getBytes();

        long dataSizeInBytes;
        long recordCount;

        if (isPartitionedTable) {
            // Sizing uses the pruned partitions when they are known for a bounded read, and the
            // partitions matching specificPartition otherwise.
            List<String> sizedPartitions =
                    prunedPartitions != null && StringUtils.isEmpty(startPartition)
                            ? prunedPartitions
                            : this.getSpecificPartitions();
            // Size and record count are both summed over the same partition array.
            String[] partitions = sizedPartitions.toArray(new String[0]);
            dataSizeInBytes =
                    OdpsUtils.getPartitionsTotalSize(this.odpsConf, this.odpsTable, partitions);
            recordCount =
                    OdpsUtils.getPartitionsTotalRecordCount(
                            this.odpsConf, this.odpsTable, partitions);
        } else {
            // A non-partitioned table is measured as a whole.
            dataSizeInBytes = OdpsUtils.getTableSize(this.odpsConf, this.odpsTable);
            recordCount = OdpsUtils.getTableRecordCount(this.odpsConf, this.odpsTable);
        }

        // Both estimates use the same per-type sizes, so only their ratio matters for scaling.
        long physicalRowSize =
                estimateRowSize(this.physicalTableSchema.getColumns().toArray(new ODPSColumn[0]));
        long projectedRowSize = estimateRowSize(this.selectedColumns);

        // If columns are pruned, scale the data size by the ratio of
        // projected row size to physical row size
        dataSizeInBytes =
                (long) Math.ceil(1.0 * projectedRowSize / physicalRowSize * dataSizeInBytes);

        // In case of wrong estimation, make sure data size is larger than record counts
        dataSizeInBytes = Math.max(dataSizeInBytes, recordCount * projectedRowSize);

        // Rounds up, so 513 MiB at 512 MiB per parallelism gives 2; the lower bound of 1 covers an
        // empty table.
        int inferred = (int) Math.ceil(1.0 * dataSizeInBytes / bytesPerParallelism);
        inferred = Math.max(1, inferred);

        int minInferredResult =
                flinkConf.get(
                        TABLE_EXEC_INFER_SOURCE_PARALLELISM_MIN);
        int maxInferredResult =
                flinkConf.get(
                        TABLE_EXEC_INFER_SOURCE_PARALLELISM_MAX);
        // Checked after estimating, so the estimate's remote calls run even when the options are
        // invalid.
        Preconditions.checkArgument(
                minInferredResult >= 1,
                "Source inference min parallelism cannot be less than 1");
        Preconditions.checkArgument(
                maxInferredResult >= minInferredResult,
                "Source inference max parallelism cannot be less than source inference min"
                        + " parallelism");

        // Clamps to [min, max]; e.g. 1500 with max 1000 gives 1000, and 1 with min 4 gives 4.
        return Math.max(Math.min(inferred, maxInferredResult), minInferredResult);
    }

    /**
     * Adds the estimated size of each column's type; an empty array gives 0.
     */
    private long estimateRowSize(ODPSColumn[] columns) {
        long result = 0;
        for (ODPSColumn column : columns) {
            result += column.getSerializableOdpsTypeInfo().getEstimateSize();
        }

        return result;
    }
}

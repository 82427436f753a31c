/*
 * Builds Debezium-style JSON serializers for a table sink and tells the planner which row kinds
 * the sink accepts. The planner can list the writable metadata and call applyWritableMetadata to
 * choose keys. The choice is kept in writableMetadata and handed to every
 * DebeziumJsonSerializationSchema created afterwards, so it only takes effect if it comes before
 * encoder creation. There are two encoder paths: the plain one, and a merging-updates one that
 * forces merged update output and first checks the upsert-materialize setting. skipUpdateBefore
 * shapes the changelog mode, whether merging is supported and whether metadata is allowed.
 */
package org.apache.flink.formats.json.debezium;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.flink.api.common.serialization.SerializationSchema;
import org.apache.flink.formats.common.TimestampFormat;
import org.apache.flink.formats.json.JsonFormatOptions;
import org.apache.flink.table.api.config.ExecutionConfigOptions;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.table.connector.format.EncodingFormat;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.DataType;
import org.apache.flink.types.RowKind;
import org.apache.flink.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** {@link EncodingFormat} for Debezium using JSON encoding. */
public class DebeziumJsonEncodingFormat implements EncodingFormat<SerializationSchema<RowData>> {
    // --------------------------------------------------------------------------------------------
    // Attributes
    // --------------------------------------------------------------------------------------------
    private static final Logger LOG = LoggerFactory.getLogger(DebeziumJsonEncodingFormat.class);

    /** List of metadata that can be written. */
    private List<DebeziumJsonDecodingFormat.ReadableMetadata> writableMetadata;

    /** How to handle the map data with null keys. */
    private final JsonFormatOptions.MapNullKeyMode mapNullKeyMode;

    /**
     * Passed unchanged, together with mapNullKeyMode, to each serializer this format creates.
     */
    private final String mapNullKeyLiteral;
    private final boolean encodeDecimalAsPlainNumber;
    private final boolean schemaInclude;
    private final boolean skipUpdateBefore;
    /**
     * Boxed so that null can mean unset: the plain encoder reads null as false, while
     * supportsMergingUpdates reads null as true.
     */
    private final Boolean emitUpdates;
    private final TimestampFormat timestampFormat;
    /**
     * Read only by checkUpsertMaterializeOption, which runs on the merging-updates path alone.
     */
    private final ExecutionConfigOptions.UpsertMaterialize upsertMaterialize;
    private final boolean ignoreNullFields;

    public DebeziumJsonEncodingFormat(
            JsonFormatOptions.MapNullKeyMode mapNullKeyMode,
            String mapNullKeyLiteral,
            boolean encodeDecimalAsPlainNumber,
            boolean schemaInclude,
            boolean skipUpdateBefore,
            @Nullable Boolean emitUpdates,
            TimestampFormat timestampFormat,
            ExecutionConfigOptions.UpsertMaterialize upsertMaterialize,
            boolean ignoreNullFields) {
        this.mapNullKeyMode = mapNullKeyMode;
        this.mapNullKeyLiteral = mapNullKeyLiteral;
        this.encodeDecimalAsPlainNumber = encodeDecimalAsPlainNumber;
        this.schemaInclude = schemaInclude;
        this.skipUpdateBefore = skipUpdateBefore;
        this.emitUpdates = emitUpdates;
        this.timestampFormat = timestampFormat;
        // Empty list rather than null, so an encoder created without a prior applyWritableMetadata
        // call writes no metadata fields.
        this.writableMetadata = Collections.emptyList();
        this.upsertMaterialize = upsertMaterialize;
        this.ignoreNullFields = ignoreNullFields;
    }

    @Override
    public ChangelogMode getChangelogMode() {
        // INSERT, UPDATE_AFTER and DELETE are always accepted. UPDATE_BEFORE is added only when
        // skipUpdateBefore is false, so skipUpdateBefore true yields a three-kind mode.
        ChangelogMode.Builder builder =
                ChangelogMode.newBuilder()
                        .addContainedKind(RowKind.INSERT)
                        .addContainedKind(RowKind.UPDATE_AFTER)
                        .addContainedKind(RowKind.DELETE);
        return skipUpdateBefore
                ? builder.build()
                : builder.addContainedKind(RowKind.UPDATE_BEFORE).build();
    }

    @Override
    public SerializationSchema<RowData> createRuntimeEncoder(
            DynamicTableSink.Context context, DataType consumedDataType) {
        // A null emitUpdates becomes false here, so the plain encoder emits merged updates only
        // when emitUpdates was explicitly true.
        return new DebeziumJsonSerializationSchema(
                consumedDataType,
                writableMetadata,
                timestampFormat,
                mapNullKeyMode,
                mapNullKeyLiteral,
                schemaInclude,
                encodeDecimalAsPlainNumber,
                Optional.ofNullable(emitUpdates).orElse(false),
                skipUpdateBefore,
                ignoreNullFields);
    }

    @Override
    public SerializationSchema<RowData> createMergingUpdatesRuntimeEncoder(
            DynamicTableSink.Context context, DataType consumedDataType) {
        // Throws IllegalStateException unless supportsMergingUpdates is true, so a caller may take
        // this path only when that method agrees.
        Preconditions.checkState(
                supportsMergingUpdates(),
                "Debezium Json format is configured to not emit merged update records.");

        // Runs after the state check, so a format that cannot merge fails there first and never
        // reaches the materialize check.
        checkUpsertMaterializeOption();

        // Same arguments as the plain encoder, except that emitUpdates is fixed to true.
        return new DebeziumJsonSerializationSchema(
                consumedDataType,
                writableMetadata,
                timestampFormat,
                mapNullKeyMode,
                mapNullKeyLiteral,
                schemaInclude,
                encodeDecimalAsPlainNumber,
                true,
                skipUpdateBefore,
                ignoreNullFields);
    }

    @Override
    public boolean supportsMergingUpdates() {
        // Worked cases: emitUpdates null with skipUpdateBefore false gives true; emitUpdates false
        // gives false; skipUpdateBefore true gives false whatever emitUpdates holds.
        return Optional.ofNullable(emitUpdates).orElse(true) && !skipUpdateBefore;
    }

    @Override
    public Map<String, DataType> listWritableMetadata() {
        // LinkedHashMap keeps the enum's declaration order, so the keys are listed in the same
        // order on every call.
        final Map<String, DataType> metadataMap = new LinkedHashMap<>();
        Stream.of(DebeziumJsonDecodingFormat.ReadableMetadata.values())
                .forEachOrdered(m -> metadataMap.put(m.key, m.dataType));
        return metadataMap;
    }

    @Override
    public void applyWritableMetadata(List<String> metadataKeys) {
        // An empty key list is always accepted. Any key together with skipUpdateBefore is rejected
        // before the field changes, which leaves the earlier selection in place.
        if (!metadataKeys.isEmpty() && skipUpdateBefore) {
            throw new IllegalStateException(
                    "Skipping of UPDATE_BEFORE rows make stream UPSERT, it can't be supported with provided metadata keys. "
                            + "The reason is that UPSERT stream handle DELETE records in the way that it emits previously stored records by the same key "
                            + "but with another row kind (DELETE). As a result such records will have stale metadata values of previous record.");
        }
        // Each key resolves to the first ReadableMetadata constant whose key is equal, in request
        // order, and a repeated key yields a repeated entry. An unknown key throws
        // IllegalStateException with no message before the assignment, so the field keeps its old
        // list.
        this.writableMetadata =
                metadataKeys.stream()
                        .map(
                                k ->
                                        Stream.of(DebeziumJsonDecodingFormat.ReadableMetadata.values())
                                                .filter(rm -> rm.key.equals(k))
                                                .findFirst()
                                                .orElseThrow(IllegalStateException::new))
                        .collect(Collectors.toList());
    }

    // --------------------------------------------------------------------------------------------

    private void checkUpsertMaterializeOption() {

        // FORCE is a hard error that stops the merging encoder from being built.
        if (upsertMaterialize == ExecutionConfigOptions.UpsertMaterialize.FORCE) {
            throw new IllegalStateException(
                    String.format(
                            "Debezium-json encoding format was configured to emit merged UPDATE_BEFORE + UPDATE_AFTER records. However, option %s was set to FORCE, so planner will use optimization to make stream UPSERT "
                                    + "without UPDATE_BEFORE records. "
                                    + "Please, set this option to NONE for correct behavior.",
                            ExecutionConfigOptions.TABLE_EXEC_SINK_UPSERT_MATERIALIZE.key()));
        }

        // AUTO only logs a warning and the encoder is still built; NONE or any other value passes
        // without a message.
        if (upsertMaterialize == ExecutionConfigOptions.UpsertMaterialize.AUTO) {
            LOG.warn(
                    "Debezium-json encoding format was configured to emit merged UPDATE_BEFORE + UPDATE_AFTER records. However, option {} was set to AUTO, "
                            + "so it's possible that planner will use optimization to make stream UPSERT "
                            + "without UPDATE_BEFORE records. "
                            + "Please, set this option to NONE to ensure correct behavior.",
                    ExecutionConfigOptions.TABLE_EXEC_SINK_UPSERT_MATERIALIZE.key());
        }
    }
}

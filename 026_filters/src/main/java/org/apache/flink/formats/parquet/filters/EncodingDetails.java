/*
 * Records, for each leaf column of a Parquet schema, its physical primitive type keyed by the
 * dot-joined column path, together with a flag saying whether timestamps are read as UTC. It is
 * built either from a schema directly or by reading a file's footer, and BinaryExpression queries
 * it when converting decimal and timestamp literals.
 */
package org.apache.flink.formats.parquet.filters;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.flink.formats.parquet.ParquetInputFile;
import org.apache.parquet.ParquetReadOptions;
import org.apache.parquet.column.ColumnDescriptor;
import org.apache.parquet.hadoop.ParquetFileReader;
import org.apache.parquet.schema.LogicalTypeAnnotation;
import org.apache.parquet.schema.MessageType;
import org.apache.parquet.schema.PrimitiveType;

/**
 * A Storage specific details for Parquet filter pushdown.
 */
public final class EncodingDetails {

    @Nonnull
    final Map<String, PrimitiveType> columns;

    /**
     * Read by BinaryExpression, where it selects how local date-times become epoch values.
     */
    final boolean isUtcTimestamp;

    private EncodingDetails(@Nonnull Map<String, PrimitiveType> columns, boolean isUtcTimestamp) {
        this.columns = Objects.requireNonNull(columns);
        this.isUtcTimestamp = isUtcTimestamp;
    }

    @Nonnull
    public static EncodingDetails of(@Nonnull MessageType schema, boolean isUtcTimestamp) {
        Map<String, PrimitiveType> columns = new HashMap<>();
        for (ColumnDescriptor columnDescriptor : schema.getColumns()) {
            String[] path = columnDescriptor.getPath();
            // An empty path has no name to key on, so such a column is left out.
            if (path.length < 1) {
                continue;
            }
            // Joining with dots matches the names built from nested field references, so path [a,
            // b] becomes a.b; a later column with the same joined name replaces an earlier one.
            String fullName = String.join(".", path);
            columns.put(fullName, columnDescriptor.getPrimitiveType());
        }
        return new EncodingDetails(columns, isUtcTimestamp);
    }

    @Nonnull
    public static EncodingDetails of(@Nonnull ParquetInputFile inputFile, boolean isUtcTimestamp) throws IOException {
        ParquetReadOptions parquetReadOptions = ParquetReadOptions.builder().build();
        // The reader is closed as soon as the schema is read, since only the footer metadata is
        // used.
        try (ParquetFileReader parquetFileReader = ParquetFileReader.open(inputFile, parquetReadOptions)) {
            MessageType messageType = parquetFileReader.getFooter().getFileMetaData().getSchema();
            return of(messageType, isUtcTimestamp);
        }
    }

    /**
     * Returns null for a name not in the schema, which makes the typed lookups below return null
     * too.
     */
    @Nullable
    public PrimitiveType getPrimitiveType(@Nonnull String column) {
        return columns.get(column);
    }

    @Nullable
    public PrimitiveType.PrimitiveTypeName getPrimitiveTypeName(@Nonnull String column) {
        PrimitiveType primitiveType = getPrimitiveType(column);
        if (primitiveType == null) {
            return null;
        }
        return primitiveType.getPrimitiveTypeName();
    }

    @Nullable
    public LogicalTypeAnnotation.TimeUnit getTimeUnit(@Nonnull String column) {
        PrimitiveType primitiveType = getPrimitiveType(column);
        if (primitiveType == null) {
            return null;
        }
        LogicalTypeAnnotation logicalTypeAnnotation = primitiveType.getLogicalTypeAnnotation();
        // Columns without a timestamp annotation, including ones annotated as other types, have no
        // time unit.
        if (!(logicalTypeAnnotation instanceof LogicalTypeAnnotation.TimestampLogicalTypeAnnotation)) {
            return null;
        }
        return ((LogicalTypeAnnotation.TimestampLogicalTypeAnnotation) logicalTypeAnnotation).getUnit();
    }

    public boolean isUtcTimestamp() {
        return isUtcTimestamp;
    }
}

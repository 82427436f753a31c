/*
 * Base class for filter expressions on one column. It holds the dot-joined column path, the
 * column's Flink logical type and the function name, and maps that logical type to a Parquet
 * filter column. Types with a single physical form map directly. DECIMAL and the two timestamp
 * types go through the file's EncodingDetails, and requiresEncodingDetails is true for exactly
 * those three. Subclasses call buildColumn from convert and read a null column as "no predicate",
 * so an unsupported type or missing encoding drops the filter rather than failing.
 */
package org.apache.flink.formats.parquet.filters;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.flink.table.types.logical.LogicalType;
import org.apache.parquet.filter2.predicate.FilterApi;
import org.apache.parquet.filter2.predicate.Operators;
import org.apache.parquet.schema.PrimitiveType;

/**
 * A filter expression on a single column, named by its dot-joined path.
 */
public abstract class LeafExpression extends FilterExpression {

    private static final long serialVersionUID = 4_105_389_722_461_906_113L;

    @Nonnull
    protected final String column;
    @Nonnull
    protected final LogicalType columnType;
    @Nonnull
    protected final String function;

    /**
     * All three values are checked for null here, so a bad argument fails at construction rather
     * than during a later convert.
     */
    protected LeafExpression(@Nonnull String column, @Nonnull LogicalType columnType, @Nonnull String function) {
        this.column = Objects.requireNonNull(column);
        this.columnType = Objects.requireNonNull(columnType);
        this.function = Objects.requireNonNull(function);
    }

    /**
     * DECIMAL and TIMESTAMP columns are stored in more than one physical type, so the file's
     * encoding decides their Parquet column.
     */
    @Override
    public boolean requiresEncodingDetails() {
        switch (columnType.getTypeRoot()) {
            case DECIMAL:
            case TIMESTAMP_WITHOUT_TIME_ZONE:
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                return true;
            default:
                return false;
        }
    }

    /**
     * The Parquet column for this column's type, or null if the type (or, where it is needed, the
     * physical type in the encoding) has no Parquet column.
     */
    @Nullable
    protected Operators.Column<?> buildColumn(@Nullable EncodingDetails encoding) {
        // BOOLEAN gets a boolean column; TINYINT, SMALLINT, INTEGER, DATE and TIME get int
        // columns; BIGINT a long; FLOAT and DOUBLE their own kinds; CHAR and VARCHAR a binary
        // column. Any other type, such as ARRAY, gives null.
        switch (columnType.getTypeRoot()) {
            case BOOLEAN:
                return FilterApi.booleanColumn(column);
            case TINYINT:
            case SMALLINT:
            case INTEGER:
            case DATE:
            case TIME_WITHOUT_TIME_ZONE:
                return FilterApi.intColumn(column);
            case BIGINT:
                return FilterApi.longColumn(column);
            case FLOAT:
                return FilterApi.floatColumn(column);
            case DOUBLE:
                return FilterApi.doubleColumn(column);
            case CHAR:
            case VARCHAR:
                return FilterApi.binaryColumn(column);
            case DECIMAL:
            case TIMESTAMP_WITHOUT_TIME_ZONE:
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                return buildPhysicalColumn(encoding);
            default:
                return null;
        }
    }

    @Nullable
    private Operators.Column<?> buildPhysicalColumn(@Nullable EncodingDetails encoding) {
        // With no encoding, or when the encoding gives no physical type for this path, there is no
        // column.
        PrimitiveType.PrimitiveTypeName primitiveTypeName = encoding == null ? null : encoding.getPrimitiveTypeName(column);
        if (primitiveTypeName == null) {
            return null;
        }
        // In the tests, d is FIXED_LEN_BYTE_ARRAY and gets a binary column, and t is INT64 and
        // gets a long column.
        switch (primitiveTypeName) {
            case INT32:
                return FilterApi.intColumn(column);
            case INT64:
                return FilterApi.longColumn(column);
            case FIXED_LEN_BYTE_ARRAY:
                return FilterApi.binaryColumn(column);
            // Any other physical type, for example BINARY or INT96, gives no column and so no
            // predicate.
            default:
                return null;
        }
    }
}

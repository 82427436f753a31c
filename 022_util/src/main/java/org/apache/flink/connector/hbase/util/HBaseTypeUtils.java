/*
 * Decides which Flink logical types the HBase connector accepts, how many bytes each takes once
 * encoded, and refuses time and timestamp precisions finer than milliseconds. Every method is
 * static and stands alone, with no shared state and no required call order. The two switches work
 * on the type root: one gives a yes or no, the other a byte width, where -1 means the width
 * varies.
 */
package org.apache.flink.connector.hbase.util;

import org.apache.flink.table.api.ValidationException;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.logical.BinaryType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.TimeType;
import org.apache.flink.table.types.logical.TimestampType;

/** Type rules of the HBase connector: which types it stores and how many bytes they take. */
public class HBaseTypeUtils {
    /** Times and timestamps are stored as milliseconds. */
    private static final int MAX_TIME_PRECISION = 3;

    /**
     * Only the roots listed below return true, and any other root falls to default and returns
     * false.
     */
    public static boolean isSupportedType(LogicalType type) {
        switch (type.getTypeRoot()) {
            case CHAR:
            case VARCHAR:
            case BOOLEAN:
            case BINARY:
            case VARBINARY:
            case DECIMAL:
            case TINYINT:
            case SMALLINT:
            case INTEGER:
            case DATE:
            case INTERVAL_YEAR_MONTH:
            case TIME_WITHOUT_TIME_ZONE:
            case BIGINT:
            case INTERVAL_DAY_TIME:
            case FLOAT:
            case DOUBLE:
            case TIMESTAMP_WITHOUT_TIME_ZONE:
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                return true;
            default:
                return false;
        }
    }

    /** The byte length of a value of the type as the connector encodes it, -1 if it varies. */
    public static int calculateTypeLength(DataType dataType) {
        LogicalType type = dataType.getLogicalType();
        // The widths follow the Java primitive each root is held in: DATE and TIME take 4 bytes
        // like an int, and timestamps take 8 bytes like a long of milliseconds. CHAR, VARCHAR,
        // VARBINARY and DECIMAL reach default and return -1, as does any root that isSupportedType
        // refuses.
        switch (type.getTypeRoot()) {
            case BOOLEAN:
            case TINYINT:
                return 1;
            case SMALLINT:
                return 2;
            case INTEGER:
            case DATE:
            case INTERVAL_YEAR_MONTH:
            case TIME_WITHOUT_TIME_ZONE:
            case FLOAT:
                return 4;
            case BIGINT:
            case INTERVAL_DAY_TIME:
            case DOUBLE:
            case TIMESTAMP_WITHOUT_TIME_ZONE:
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                return 8;
            case BINARY:
                // Only BINARY has a width set by the type itself: BINARY(4) gives 4.
                return ((BinaryType) type).getLength();
            default:
                return -1;
        }
    }

    public static void checkTimePrecision(TimeType type) {
        // Precisions 0 to 3 pass, so TIME(3) is accepted and TIME(6) throws.
        if (type.getPrecision() > MAX_TIME_PRECISION) {
            throw new ValidationException(
                    "The precision " + type.getPrecision() + " of TIME type is out of the range [0, "
                            + MAX_TIME_PRECISION + "] supported by HBase connector");
        }
    }

    public static void checkTimestampPrecision(TimestampType type) {
        // This is the same bound as for TIME, applied to a timestamp without time zone:
        // TIMESTAMP(3) passes and TIMESTAMP(9) throws.
        if (type.getPrecision() > MAX_TIME_PRECISION) {
            throw new ValidationException(
                    "The precision " + type.getPrecision() + " of TIMESTAMP type is out of the range [0, "
                            + MAX_TIME_PRECISION + "] supported by HBase connector");
        }
    }
}

/*
 * Maps a ClickHouse column, described by JDBC result set metadata, to a Flink DataType for catalog
 * use. The column type name is matched exactly against a fixed set of ClickHouse type names, and
 * precision and scale from the same metadata size the DECIMAL and TIMESTAMP results.
 */
package com.huawei.flink.connector.jdbc.clickhouse;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.flink.connector.jdbc.core.database.catalog.JdbcCatalogTypeMapper;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.catalog.ObjectPath;
import org.apache.flink.table.types.DataType;

public class ClickHouseTypeMapper implements JdbcCatalogTypeMapper {

    private static final String CK_FLOAT32 = "Float32";
    private static final String CK_FLOAT64 = "Float64";
    private static final String CK_BOOL = "Bool";

    private static final String CK_INT8 = "Int8";
    private static final String CK_INT16 = "Int16";
    private static final String CK_INT32 = "Int32";
    private static final String CK_INT64 = "Int64";

    private static final String CK_UINT8 = "UInt8";
    private static final String CK_UINT16 = "UInt16";
    private static final String CK_UINT32 = "UInt32";
    private static final String CK_UINT64 = "UInt64";

    private static final String CK_STRING = "String";
    private static final String CK_UUID = "UUID";
    private static final String CK_FIXEDSTRING = "FixedString";
    private static final String CK_ENUM = "Enum";
    private static final String CK_TUPLE = "Tuple";

    private static final String CK_DATETIME = "DateTime";
    private static final String CK_DATETIME64 = "DateTime64";
    private static final String CK_DATE = "Date";
    private static final String CK_DATE32 = "Date32";

    private static final String CK_DECIMAL = "Decimal";

    @Override
    public DataType mapping(ObjectPath tablePath, ResultSetMetaData metadata, int colIndex) throws SQLException {
        // Matching is on the whole type name and is case-sensitive, so any name that differs from
        // the listed constants, for example one carrying parameters in parentheses, reaches the
        // default branch.
        String ckType = metadata.getColumnTypeName(colIndex);
        int precision = metadata.getPrecision(colIndex);
        int scale = metadata.getScale(colIndex);

        switch (ckType) {
            // Signed types up to 32 bits fit in INT, so Int8 and Int16 are widened to it.
            case CK_INT8:
            case CK_INT16:
            case CK_INT32:
                return DataTypes.INT();
            // Unsigned types need a wider signed type: UInt32 reaches 4294967295, above INT's
            // 2147483647, so it and the smaller unsigned types go to BIGINT alongside Int64.
            case CK_INT64:
            case CK_UINT8:
            case CK_UINT16:
            case CK_UINT32:
                return DataTypes.BIGINT();
            // UInt64 can reach 18446744073709551615, beyond BIGINT's maximum, so like Decimal it
            // becomes DECIMAL with the metadata's precision and scale.
            case CK_UINT64:
            case CK_DECIMAL:
                return DataTypes.DECIMAL(precision, scale);
            case CK_FLOAT32:
                return DataTypes.FLOAT();
            case CK_FLOAT64:
                return DataTypes.DOUBLE();
            // Enum, FixedString, Tuple and UUID have no direct Flink counterpart here and are all
            // read as STRING.
            case CK_STRING:
            case CK_ENUM:
            case CK_FIXEDSTRING:
            case CK_TUPLE:
            case CK_UUID:
                return DataTypes.STRING();
            case CK_DATETIME:
            case CK_DATETIME64:
                // The scale from the metadata becomes the fractional-second digits of the
                // timestamp.
                return DataTypes.TIMESTAMP(scale);
            case CK_DATE:
            case CK_DATE32:
                return DataTypes.DATE();
            case CK_BOOL:
                return DataTypes.BOOLEAN();
            default:
                // Any unlisted type name stops the mapping with UnsupportedOperationException
                // naming that type.
                throw new UnsupportedOperationException(
                        String.format("Doesn't support ClickHouse type '%s' yet", ckType));
        }
    }
}

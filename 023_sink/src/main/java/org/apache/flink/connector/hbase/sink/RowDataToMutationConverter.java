/*
 * Turns a changelog row into an HBase mutation. open() must run first, since it builds the serde
 * that convertToMutation uses. Metadata columns sit after the physical fields, so a key's position
 * is the physical field count plus its index in metadataKeys. Example: with 3 physical fields and
 * metadataKeys [TTL, TIMESTAMP], TTL is at 3 and the timestamp at 4.
 */
package org.apache.flink.connector.hbase.sink;

import java.util.List;

import org.apache.flink.connector.hbase.util.HBaseSerde;
import org.apache.flink.connector.hbase.util.HBaseTableSchema;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.DataType;
import org.apache.flink.types.RowKind;
import org.apache.hadoop.hbase.HConstants;
import org.apache.hadoop.hbase.client.Mutation;
import org.apache.hadoop.hbase.client.Put;

/**
 * Turns a changelog row of an HBase table into a Put (insert, update after) or a Delete of its
 * columns (update before, delete; none with {@code filterDelete}). The metadata columns follow the
 * physical ones in the order of {@code metadataKeys} (see {@link WritableMetadata}).
 */
public class RowDataToMutationConverter implements HBaseMutationConverter<RowData> {
    private static final long serialVersionUID = 1L;

    private final HBaseTableSchema schema;
    private final DataType physicalDataType;
    private final List<String> metadataKeys;
    private final String nullStringLiteral;
    private final boolean ignoreNullValue;
    private final boolean filterDelete;
    /**
     * Not serialized with the converter; open() rebuilds it on the task.
     */
    private transient HBaseSerde serde;

    public RowDataToMutationConverter(
            HBaseTableSchema schema,
            DataType physicalDataType,
            List<String> metadataKeys,
            String nullStringLiteral,
            boolean ignoreNullValue,
            boolean filterDelete) {
        this.schema = schema;
        this.physicalDataType = physicalDataType;
        this.metadataKeys = metadataKeys;
        this.nullStringLiteral = nullStringLiteral;
        this.ignoreNullValue = ignoreNullValue;
        this.filterDelete = filterDelete;
    }

    @Override
    public void open() {
        serde = new HBaseSerde(schema, physicalDataType, nullStringLiteral, ignoreNullValue);
    }

    @Override
    public Mutation convertToMutation(RowData row) {
        // -1 when the timestamp key is not in metadataKeys; the row then uses LATEST_TIMESTAMP, as
        // it does when the field is null.
        int timestampPos = metadataPosition(WritableMetadata.TIMESTAMP);
        long timestamp =
                timestampPos < 0 || row.isNullAt(timestampPos)
                        ? HConstants.LATEST_TIMESTAMP
                        : row.getTimestamp(timestampPos, 3).getMillisecond();
        if (row.getRowKind() == RowKind.INSERT || row.getRowKind() == RowKind.UPDATE_AFTER) {
            Put put = serde.createPutMutation(row, timestamp);
            // TTL is set only on Puts; a Delete ignores the TTL column.
            int ttlPos = metadataPosition(WritableMetadata.TTL);
            if (ttlPos >= 0 && !row.isNullAt(ttlPos)) {
                put.setTTL(row.getLong(ttlPos));
            }
            return put;
        }
        // A Delete uses the same timestamp rule as a Put. With filterDelete, null means no
        // mutation for this row.
        return filterDelete ? null : serde.createDeleteMutation(row, timestamp);
    }

    private int metadataPosition(String key) {
        int index = metadataKeys.indexOf(key);
        // Returns -1 when the key is absent, so callers test the position with < 0 or >= 0.
        return index < 0 ? -1 : DataType.getFieldCount(physicalDataType) + index;
    }
}

package org.apache.flink.odps.util;

import com.alibaba.ververica.connectors.odps.type.OdpsDataConverter;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.odps.sink.common.OdpsRecordConverter;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.DataSchema;

/** Converters of Flink rows into ODPS records. */
public class RowDataToOdpsConverters {

    /** See {@link #createRecordConverter(RowType, DataSchema, ZoneId)}; timestamps in the machine's zone. */
    public static OdpsRecordConverter<RowData> createRecordConverter(RowType rowType, DataSchema dataSchema) {
        return createRecordConverter(rowType, dataSchema, null);
    }

    /**
     * Fills each data column of the schema from the row field of the same name (in any case);
     * columns without a field stay null, fields without a column (e.g. the partition columns) are
     * left out. Timestamps without time zone are taken in {@code zoneId}.
     */
    public static OdpsRecordConverter<RowData> createRecordConverter(
            RowType rowType, DataSchema dataSchema, ZoneId zoneId) {
        List<String> names = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        List<OdpsDataConverter<?, ?, ?>> converters = new ArrayList<>();
        for (Column column : dataSchema.getColumns()) {
            if (dataSchema.getPartitionKeys().contains(column.getName())) {
                continue;
            }
            for (int pos = 0; pos < rowType.getFieldCount(); pos++) {
                if (rowType.getFieldNames().get(pos).equalsIgnoreCase(column.getName())) {
                    names.add(column.getName());
                    positions.add(pos);
                    converters.add(OdpsDataConverter.of(column.getTypeInfo(), rowType.getTypeAt(pos), zoneId));
                }
            }
        }
        return (row, record) -> {
            for (int i = 0; i < names.size(); i++) {
                record.set(names.get(i), converters.get(i).internalToOdps(row, positions.get(i)));
            }
        };
    }

    private RowDataToOdpsConverters() {}
}

package org.apache.flink.odps.sink.partition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.logical.RowType;

/** Picks the partition ("k=v,k2=v2") a value of a sink's input is written to. */
public interface PartitionAssigner<T> extends Serializable {

    /**
     * The partition of {@code value}; a null partition column value is written as {@code
     * defaultValue}, or as the assigner's own default if that is null too.
     */
    String getPartitionSpec(T value, String defaultValue);

    /**
     * The assigner of Flink rows: the fixed partition values first, then each dynamic partition
     * column from the row field of its name.
     */
    static PartitionAssigner<RowData> of(
            RowType rowType, Map<String, String> fixed, List<String> dynamicColumns, String assignerDefault) {
        List<String> specs = new ArrayList<>();
        fixed.forEach((key, value) -> specs.add(key + "=" + value));
        String prefix = String.join(",", specs);
        List<RowData.FieldGetter> getters = new ArrayList<>();
        for (String column : dynamicColumns) {
            int pos = rowType.getFieldIndex(column);
            getters.add(RowData.createFieldGetter(rowType.getTypeAt(pos), pos));
        }
        return (row, defaultValue) -> {
            StringBuilder spec = new StringBuilder(prefix);
            for (int i = 0; i < getters.size(); i++) {
                Object value = getters.get(i).getFieldOrNull(row);
                spec.append(spec.length() == 0 ? "" : ",").append(dynamicColumns.get(i)).append('=').append(
                        value != null ? value : defaultValue != null ? defaultValue : assignerDefault);
            }
            return spec.toString();
        };
    }
}

package org.apache.flink.streaming.connectors.elasticsearch.table;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;

import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.DataType;

/**
 * A row's document key: its primary-key fields in key order joined by "_", or null when the
 * schema has no primary key. Takes the physical schema, as rows hold no computed columns.
 */
public class KeyExtractor implements Function<RowData, String>, Serializable {

    private static final long serialVersionUID = 1L;

    private final RowData.FieldGetter[] keyFields;

    public KeyExtractor(TableSchema schema) {
        List<String> fieldNames = Arrays.asList(schema.getFieldNames());
        DataType[] fieldTypes = schema.getFieldDataTypes();
        this.keyFields = schema.getPrimaryKey()
                .map(key -> key.getColumns().stream()
                        .mapToInt(fieldNames::indexOf)
                        .mapToObj(i -> RowData.createFieldGetter(fieldTypes[i].getLogicalType(), i))
                        .toArray(RowData.FieldGetter[]::new))
                .orElse(null);
    }

    @Override
    public String apply(RowData row) {
        if (keyFields == null) {
            return null;
        }
        StringJoiner key = new StringJoiner("_");
        for (RowData.FieldGetter keyField : keyFields) {
            key.add(String.valueOf(keyField.getFieldOrNull(row)));
        }
        return key.toString();
    }
}

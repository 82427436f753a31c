package com.alibaba.ververica.connectors.common.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.table.api.TableColumn;
import org.apache.flink.table.api.TableSchema;

/** Helpers for {@link TableSchema}. */
public class TableSchemaUtils {

    /**
     * The schema of the projected top-level fields, in projection order; the primary key stays
     * when all its columns do.
     */
    public static TableSchema projectSchema(TableSchema tableSchema, int[][] projectedFields) {
        TableSchema.Builder builder = TableSchema.builder();
        List<String> names = new ArrayList<>();
        for (int[] path : projectedFields) {
            TableColumn column = tableSchema.getTableColumns().get(path[0]);
            builder.add(column);
            names.add(column.getName());
        }
        tableSchema.getPrimaryKey()
                .filter(key -> names.containsAll(key.getColumns()))
                .ifPresent(key -> builder.primaryKey(key.getName(), key.getColumns().toArray(new String[0])));
        return builder.build();
    }

    private TableSchemaUtils() {}
}

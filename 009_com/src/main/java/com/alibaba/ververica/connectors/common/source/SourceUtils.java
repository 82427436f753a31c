package com.alibaba.ververica.connectors.common.source;

import java.util.Arrays;

import org.apache.flink.table.api.TableSchema;

/** Helpers for table sources. */
public class SourceUtils {

    /** Whether the schema has a primary key whose columns are all among the lookup keys. */
    public static boolean hasValidPrimaryKey(TableSchema schema, String[] lookupKeys) {
        return schema.getPrimaryKey()
                .map(key -> Arrays.asList(lookupKeys).containsAll(key.getColumns()))
                .orElse(false);
    }

    private SourceUtils() {}
}

package org.apache.flink.connector.clickhouse.convertor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** Maps a single {@code InputT} record onto a (column-name, value) map. */
public abstract class DataMapper<InputT> implements Serializable {
    /**
     * Pinned so serialized instances stay readable across changes; altering it makes previously
     * serialized forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /** Populate {@code row} with column-name → value entries for the given record. */
    public abstract void toMap(InputT element, Map<String, Object> row);

    /** Names + types of the target table's columns. */
    public abstract List<ColumnBinding> bindings();
}

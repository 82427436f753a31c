package org.apache.flink.odps.sink.common;

/** What the SQL sink does with its rows: insert them, or upsert them by primary key. */
public enum WriteOperationType {
    INSERT("insert"),
    UPSERT("upsert");

    private final String value;

    WriteOperationType(String value) {
        this.value = value;
    }

    /** The type named {@code value} (any case); IllegalArgumentException for another name. */
    public static WriteOperationType fromValue(String value) {
        for (WriteOperationType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown write operation: " + value);
    }
}

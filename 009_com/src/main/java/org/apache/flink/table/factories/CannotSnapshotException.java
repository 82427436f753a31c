package org.apache.flink.table.factories;

/** Thrown when the options of a table can not be snapshotted. */
public class CannotSnapshotException extends Exception {

    private static final long serialVersionUID = 1L;

    public CannotSnapshotException(String message) {
        super(message);
    }
}

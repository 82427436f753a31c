package org.apache.flink.table.factories;

/** Thrown when stored table options can not be migrated to the current ones. */
public class CannotMigrateException extends Exception {

    private static final long serialVersionUID = 1L;

    public CannotMigrateException(String message) {
        super(message);
    }
}

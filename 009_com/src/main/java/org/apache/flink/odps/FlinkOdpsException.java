package org.apache.flink.odps;

/** A failure of the ODPS write paths: a bad option, or an ODPS call that failed. */
public class FlinkOdpsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FlinkOdpsException(String message) {
        super(message);
    }

    public FlinkOdpsException(String message, Throwable cause) {
        super(message, cause);
    }
}

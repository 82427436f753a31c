/*
 * Wraps the messages in the unchecked ConnectorException and throws it.
 */
package com.alibaba.ververica.connectors.common.exception;

/** Throws connector errors. */
public class ErrorUtils {

    public static void throwException(String message) {
        // This never returns normally, and the exception has no cause.
        throw new ConnectorException(message, null);
    }

    /**
     * Same as above, but it keeps the underlying failure as the cause.
     */
    public static void throwException(String message, Throwable cause) {
        throw new ConnectorException(message, cause);
    }

    private ErrorUtils() {}
}

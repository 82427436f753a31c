package com.alibaba.ververica.connectors.common.exception;

/** An error of a connector that a retry does not mend. */
public class ConnectorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConnectorException(String message, Throwable cause) {
        super(message, cause);
    }
}

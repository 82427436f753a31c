/*
 * Unchecked exception for runtime rescale errors that wraps a message, a cause, or both.
 */
package org.apache.flink.runtime.rescale;

public class RuntimeRescaleRuntimeException extends RuntimeException {
	public RuntimeRescaleRuntimeException(String message) {
		super(message);
	}

	public RuntimeRescaleRuntimeException(String message, Throwable t) {
		super(message, t);
	}

	public RuntimeRescaleRuntimeException(Throwable t) {
		super(t);
	}
}

/*
 * Immutable, serializable value holding a rescale id, a timestamp and a receive timestamp.
 * Equality and hashing use all three fields, so two instances built from the same id and timestamp
 * but received at different moments are not equal.
 */
package org.apache.flink.runtime.rescale;

import java.io.Serializable;

/**
 * Runtime Rescale MetaData information.
 */
public class RuntimeRescaleMetaData implements Serializable {
	private static final long serialVersionUID = -2387652345781312442L;

	private final long runtimeRescaleId;

	private final long timestamp;
	private final long receiveTimestamp;

	public RuntimeRescaleMetaData(long runtimeRescaleId, long timestamp) {
		// The receive timestamp defaults to the current wall-clock time in milliseconds, taken
		// when the object is constructed.
		this(runtimeRescaleId, timestamp, System.currentTimeMillis());
	}

	public RuntimeRescaleMetaData(long runtimeRescaleId, long timestamp, long receiveTimestamp) {
		this.runtimeRescaleId = runtimeRescaleId;
		this.timestamp = timestamp;
		this.receiveTimestamp = receiveTimestamp;
	}

	public long getRuntimeRescaleId() {
		return runtimeRescaleId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getReceiveTimestamp() {
		return receiveTimestamp;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		RuntimeRescaleMetaData that = (RuntimeRescaleMetaData) o;
		return runtimeRescaleId == that.runtimeRescaleId && timestamp == that.timestamp && receiveTimestamp == that.receiveTimestamp;
	}

	@Override
	public int hashCode() {
		// Each long is folded to an int by XOR of its high and low halves, the scheme
		// Long.hashCode uses, and the results are combined with the factor 31. For example, an id
		// of 1 gives 1 ^ 0 = 1 before the next field is mixed in.
		int result = (int) (runtimeRescaleId ^ (runtimeRescaleId >>> 32));
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		result = 31 * result + (int) (receiveTimestamp ^ (receiveTimestamp >>> 32));
		return result;
	}

	@Override
	public String toString() {
		// Prints receiveTimestamp before timestamp, which is not the field order.
		return "RuntimeRescaleMetaData{" +
				"runtimeRescaleId=" + runtimeRescaleId +
				", receiveTimestamp=" + receiveTimestamp +
				", timestamp=" + timestamp +
				'}';
	}
}

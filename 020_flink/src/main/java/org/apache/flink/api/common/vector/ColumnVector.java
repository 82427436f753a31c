package org.apache.flink.api.common.vector;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A column of a {@link VectorizedColumnBatch}: the values of one attribute for the rows of the batch.
 * Typed vectors extend it with their own value array.
 */
public abstract class ColumnVector implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean[] isNull; /* whether the value of a row is null */

	public ColumnVector(int size) {
		this.isNull = new boolean[size];
	}

	// The value of a row that is not null.
	public abstract Object get(int index);

	// Clear the null flags for reuse.
	public void reset() {
		Arrays.fill(isNull, false);
	}

	// Re-initialise the state after reset; a vector with more state overrides this.
	public void init() {
	}

	// Grow the backing arrays to at least rows entries, keeping the old values only if preserveData.
	// A typed vector overrides this to grow its values too and calls it for isNull.
	public void ensureSize(int rows, boolean preserveData) {
		if (isNull.length < rows) {
			boolean[] old = isNull;
			isNull = new boolean[rows];
			if (preserveData) {
				System.arraycopy(old, 0, isNull, 0, old.length);
			}
		}
	}
}

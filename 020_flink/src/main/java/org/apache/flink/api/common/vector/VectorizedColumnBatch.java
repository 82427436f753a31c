package org.apache.flink.api.common.vector;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.flink.types.Row;
import org.apache.flink.util.Preconditions;

/**
 * A VectorizedColumnBatch is a set of rows.
 * Each ColumnVector of the VectorizedColumnBatch represents a column of an attributes.
 *
 * The selected indicates whether a row in a VectorizedColumnBatch is selected, if selectedInUse is true.
 */
public class VectorizedColumnBatch implements Serializable {

	private static final long serialVersionUID = 8180323238728166155L;
	public static final int MAX_SIZE = 1024;

	public int numCols; /* number of columns */
	public ColumnVector[] cols; /* a collection of vector column.  */
	public int size; /* the number of rows in the batch */
	public int[] selected; /* an array with the row numbers in an order representing the selected rows */
	public boolean selectedInUse; /* if it is false, the selected array is not valid */

	public VectorizedColumnBatch(int numCols) {
		this(numCols, MAX_SIZE);
	}

	public VectorizedColumnBatch(int numCols, int size) {
		this.checkSize(size);
		this.numCols = numCols;
		this.size = size;
		this.cols = new ColumnVector[numCols];

		this.selectedInUse = false;
		// The selected array gets the constructor's size as its length, and ensureSize does not
		// resize it.
		this.selected = new int[size];
	}

	// Reset the fields to the original state.
	public void reset() {
		this.selectedInUse = false;
		// With size 0 the iterators yield nothing until size is set again. Each present column is
		// reset and then re-initialised.
		this.size = 0;

		for (ColumnVector vc : this.cols) {
			if (null != vc) {
				vc.reset();
				vc.init();
			}
		}
	}

	public void ensureSize (int rows) {
		checkSize(rows);
		for (int i = 0; i < cols.length; i++) {
			// Every column must be non-null here, unlike reset, which skips null slots.
			cols[i].ensureSize(rows, false);
		}
	}

	private void checkSize(int size) {
		// Only the upper bound is checked, so a negative size passes.
		Preconditions.checkArgument(size <= MAX_SIZE, "batch size can not greater than " + MAX_SIZE);
	}

	public Iterator<Row> rowIterator() {
		return new Iterator<Row>() {
			int count = 0;
			@Override
			public boolean hasNext() {
				return count < size;
			}

			@Override
			public Row next() {
				if (count >= size) {
					throw new NoSuchElementException();
				}
				int index;
				// When selectedInUse, the count-th selected entry names the physical row, and only
				// the first size entries are read.
				if (selectedInUse) {
					index = selected[count];
				} else {
					index = count;
				}
				Row row = new Row(numCols);
				for (int i = 0; i < numCols; i++) {
					if (cols[i].isNull[index]) {
						row.setField(i, null);
					} else {
						row.setField(i, cols[i].get(index));
					}
				}
				count++;
				return row;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	public Iterator<Row> rowIterator(Row reuse) {
		return new Iterator<Row>() {
			int count = 0;
			@Override
			public boolean hasNext() {
				return count < size;
			}

			@Override
			public Row next() {
				if (count >= size) {
					throw new NoSuchElementException();
				}
				int index;
				if (selectedInUse) {
					index = selected[count];
				} else {
					index = count;
				}
				Row row;
				if (reuse != null) {
					Preconditions.checkArgument(reuse.getArity() == numCols,
						"the arity of reuse is " + reuse.getArity() + ", however the expected is " + numCols);
					// The same Row is refilled and returned by every next call, so copy it before
					// advancing.
					row = reuse;
				} else {
					row = new Row(numCols);
				}

				for (int i = 0; i < numCols; i++) {
					if (cols[i].isNull[index]) {
						row.setField(i, null);
					} else {
						row.setField(i, cols[i].get(index));
					}
				}
				count++;
				return row;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

}

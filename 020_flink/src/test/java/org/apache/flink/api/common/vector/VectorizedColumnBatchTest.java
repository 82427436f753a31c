/*
 * Exercises VectorizedColumnBatch with a test vector over plain objects. It covers reading rows in
 * order or through the selected index array, and reusing one Row. It checks the errors for an
 * oversized batch, a reuse row of the wrong arity and reading past the end. It also checks that
 * reset calls reset then init on each column present and clears the selection.
 */
package org.apache.flink.api.common.vector;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.flink.types.Row;
import org.junit.jupiter.api.Test;

class VectorizedColumnBatchTest {

	/** Test-only vector holding objects; it records reset and init calls. */
	static class ObjectVector extends ColumnVector {
		final Object[] values;
		final List<String> calls = new ArrayList<>();

		ObjectVector(Object... values) {
			super(values.length);
			this.values = values;
			for (int i = 0; i < values.length; i++) {
				// Mirrors null entries into the inherited isNull flags.
				isNull[i] = values[i] == null;
			}
		}

		@Override
		public Object get(int index) {
			return values[index];
		}

		@Override
		public void reset() {
			// Calls super so the null flags are cleared, which the reset test checks.
			super.reset();
			calls.add("reset");
		}

		@Override
		public void init() {
			calls.add("init");
		}
	}

	private static VectorizedColumnBatch batch() {
		// Two columns and three rows; each column is set below.
		VectorizedColumnBatch batch = new VectorizedColumnBatch(2, 3);
		batch.cols[0] = new ObjectVector(1L, 2L, 3L);
		batch.cols[1] = new ObjectVector("a", null, "c");
		return batch;
	}

	private static List<Row> rows(Iterator<Row> it) {
		List<Row> rows = new ArrayList<>();
		// Copies each row, because an iterator may hand back the same reused Row each time.
		it.forEachRemaining(r -> rows.add(Row.copy(r)));
		return rows;
	}

	@Test
	void batchAsRows() {
		VectorizedColumnBatch batch = batch();
		assertEquals(List.of(Row.of(1L, "a"), Row.of(2L, null), Row.of(3L, "c")), rows(batch.rowIterator()));

		// Selects rows 2 then 1. With selectedInUse the iterator follows selected up to size, so
		// the rows come back reordered and row 0 is skipped.
		batch.selected[0] = 2;
		batch.selected[1] = 1;
		batch.size = 2;
		batch.selectedInUse = true;
		assertEquals(List.of(Row.of(3L, "c"), Row.of(2L, null)), rows(batch.rowIterator()));

		Row reuse = new Row(2);
		Iterator<Row> it = batch.rowIterator(reuse);
		// Each call returns the reuse row itself, filled with the current row, so after the second
		// call it holds row 1, which is (2, null).
		assertSame(reuse, it.next());
		assertSame(reuse, it.next());
		assertEquals(Row.of(2L, null), reuse);
	}

	@Test
	void errors() {
		// A row count one above MAX_SIZE is refused at construction.
		assertThrows(IllegalArgumentException.class, () -> new VectorizedColumnBatch(1, VectorizedColumnBatch.MAX_SIZE + 1));
		// A reuse row of three fields against two columns fails on next.
		assertThrows(IllegalArgumentException.class, () -> batch().rowIterator(new Row(3)).next());
		Iterator<Row> it = batch().rowIterator();
		it.next();
		it.next();
		it.next();
		// After the three rows, next throws rather than returning null.
		assertThrows(NoSuchElementException.class, it::next);
	}

	@Test
	void resetResetsThenInitsColumnsAndEmptiesTheBatch() {
		VectorizedColumnBatch batch = new VectorizedColumnBatch(3, 3);
		ObjectVector col = new ObjectVector("a", null, "c");
		batch.cols[0] = col;
		// cols[1] is left null, so reset must skip absent columns.
		batch.cols[2] = new ObjectVector(1, 2, 3);
		batch.selectedInUse = true;
		batch.reset();

		// reset runs before init on each column.
		assertEquals(List.of("reset", "init"), col.calls);
		assertArrayEquals(new boolean[3], col.isNull);
		assertFalse(batch.selectedInUse);
		// reset empties the batch, so no row is left to iterate.
		assertFalse(batch.rowIterator().hasNext());
	}
}

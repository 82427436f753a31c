/*
 * Exercises BloomFilterWrapper for each BloomFilterType. Keys added through addOrDelete must still
 * count as possibly present after a write/restore round trip, and absent keys must be rejected
 * near the configured rate. Deletion must work only for the counting variant, and copies must not
 * share state. Bad parameters and bad serialized type codes must throw. notMightContains is true
 * only when the filter is sure a key was never added, so assertFalse on it means maybe present.
 */
package org.apache.flink.runtime.state.hbase.bloomfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.apache.flink.core.memory.DataInputDeserializer;
import org.apache.flink.core.memory.DataOutputSerializer;
import org.apache.flink.runtime.state.hbase.HBaseOptions.BloomFilterType;
import org.junit.jupiter.api.Test;

/** J2: per-key-group Bloom filters, their snapshot and restore. */
class BloomFilterWrapperTest {

	/**
	 * A fixed one-byte qualifier, so every check varies only the key bytes.
	 */
	private static final byte[] QUALIFIER = {7};

	private static byte[] key(int i) {
		return ("key-" + i).getBytes();
	}

	/**
	 * Serializes into a growing buffer and builds a new filter from a copy of the bytes, so the
	 * original and the restored filter can be compared side by side.
	 */
	private static BloomFilterWrapper restored(BloomFilterWrapper filter) throws IOException {
		DataOutputSerializer out = new DataOutputSerializer(64);
		filter.write(out);
		return BloomFilterWrapper.restore(new DataInputDeserializer(out.getCopyOfBuffer()));
	}

	@Test
	void addedKeysStayAndAbsentKeysAreRejectedNearTheErrorProbability() throws IOException {
		for (BloomFilterType type : BloomFilterType.values()) {
			BloomFilterWrapper filter = new BloomFilterWrapper(0.01f, 1000, type);
			for (int i = 0; i < 1000; i++) {
				filter.addOrDelete(key(i), QUALIFIER, false);
			}
			BloomFilterWrapper restored = restored(filter);
			int falsePositives = 0;
			for (int i = 0; i < 1000; i++) {
				assertFalse(filter.notMightContains(key(i), QUALIFIER));
				assertFalse(restored.notMightContains(key(i), QUALIFIER));
			}
			// Keys 1000 to 10999 were never added. Both filters must give the same answer for
			// each, and every maybe-present answer counts as a false positive.
			for (int i = 1000; i < 11000; i++) {
				assertEquals(filter.notMightContains(key(i), QUALIFIER), restored.notMightContains(key(i), QUALIFIER));
				falsePositives += filter.notMightContains(key(i), QUALIFIER) ? 0 : 1;
			}
			// With 10,000 absent keys and a 0.01 probability about 100 false positives are
			// expected; the window from 30 to 250 leaves room for hash variance.
			assertTrue(falsePositives > 30 && falsePositives < 250, type + ": " + falsePositives);
		}
	}

	@Test
	void onlyTheCountingFilterForgetsADeletedKey() {
		BloomFilterWrapper plain = new BloomFilterWrapper(0.01f, 10, BloomFilterType.BLOOM_FILTER);
		BloomFilterWrapper counting = new BloomFilterWrapper(0.01f, 10, BloomFilterType.COUNTING_BLOOM_FILTER);
		for (BloomFilterWrapper filter : new BloomFilterWrapper[] {plain, counting}) {
			filter.addOrDelete(key(1), QUALIFIER, false);
			// Deletes the key just added. The plain filter must still report it as maybe present,
			// while the counting filter forgets it.
			filter.addOrDelete(key(1), QUALIFIER, true);
		}
		assertFalse(plain.notMightContains(key(1), QUALIFIER));
		assertTrue(counting.notMightContains(key(1), QUALIFIER));
	}

	@Test
	void aSaturatedCounterSurvivesDeletes() {
		BloomFilterWrapper counting = new BloomFilterWrapper(0.01f, 10, BloomFilterType.COUNTING_BLOOM_FILTER);
		// Sixteen adds saturate the key's counters; saturated counters are not decremented, so
		// sixteen deletes must leave the key present.
		for (int i = 0; i < 16; i++) {
			counting.addOrDelete(key(1), QUALIFIER, false);
		}
		for (int i = 0; i < 16; i++) {
			counting.addOrDelete(key(1), QUALIFIER, true);
		}
		assertFalse(counting.notMightContains(key(1), QUALIFIER));
	}

	@Test
	void aCopyIsIndependentOfItsSource() {
		BloomFilterWrapper counting = new BloomFilterWrapper(0.01f, 10, BloomFilterType.COUNTING_BLOOM_FILTER);
		counting.addOrDelete(key(1), QUALIFIER, false);
		BloomFilterWrapper copy = counting.copy();
		// Deleting key 1 and adding key 2 in the copy must leave the source as it was: key 1 still
		// present, key 2 still absent.
		copy.addOrDelete(key(1), QUALIFIER, true);
		copy.addOrDelete(key(2), QUALIFIER, false);
		assertTrue(copy.notMightContains(key(1), QUALIFIER));
		assertFalse(counting.notMightContains(key(1), QUALIFIER));
		assertTrue(counting.notMightContains(key(2), QUALIFIER));
	}

	@Test
	void rejectsAnErrorProbabilityOfAHalfAndUnknownTypeCodes() {
		// An error probability of 0.5 is refused at construction.
		assertThrows(IllegalStateException.class,
			() -> new BloomFilterWrapper(0.5f, 10, BloomFilterType.BLOOM_FILTER));
		DataOutputSerializer out = new DataOutputSerializer(16);
		assertThrows(IllegalStateException.class, () -> {
			// Hand-written header in the order of the constructor's arguments (float probability,
			// int expected keys, int type code) with a code that restore does not accept.
			out.writeFloat(0.01f);
			out.writeInt(10);
			out.writeInt(2);
			BloomFilterWrapper.restore(new DataInputDeserializer(out.getCopyOfBuffer()));
		});
	}
}

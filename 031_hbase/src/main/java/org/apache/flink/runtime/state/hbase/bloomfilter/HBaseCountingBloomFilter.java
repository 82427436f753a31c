package org.apache.flink.runtime.state.hbase.bloomfilter;

import org.apache.flink.util.Preconditions;
import org.apache.hadoop.util.bloom.Key;

/**
 * An implementation of a counting Bloom filter of 4-bit values, stored as byte[] with two buckets
 * per byte.
 * <p>
 * Differences to a simple bloom filter:
 * 1. buckets should be explicitly set
 * 2. delete() decrements and add() increments the counters, up to the 4-bit maximum of 15
 */
public final class HBaseCountingBloomFilter extends AbstractHBaseBloomFilter {
	public HBaseCountingBloomFilter(int vectorSize, int nbHash, int hashType) {
		// Two 4-bit counters per byte: 9567 counters need 4784 bytes.
		this(vectorSize, nbHash, hashType, new byte[buckets2words(vectorSize)]);
	}

	public HBaseCountingBloomFilter(int vectorSize, int nbHash, int hashType, byte[] buckets) {
		super(vectorSize, nbHash, hashType, buckets);
	}

	/** Returns the number of bytes needed to fit the specified number of 4-bit entries. */
	private static int buckets2words(int elements) {
		return ((elements - 1) >>> 1) + 1;
	}

	@Override
	public void add(Key key) {
		int[] h = hash.hash(Preconditions.checkNotNull(key));
		hash.clear();

		for (int i = 0; i < nbHash; i++) {
			// Find the byte; there are two 4-bit buckets in each 8-bit byte.
			int wordNum = h[i] >> 1;
			// Find the bit offset in that byte.
			int bucketShift = ((h[i] & 0x01) << 2);

			// Only increment if the count is less than the 4-bit maximum of 15.
			byte bucketMask = (byte)(15 << bucketShift);
			// The 0xFF keeps the byte's sign bits from shifting into the nibble. A byte of 0xF0
			// with shift 4 reads as 15; without the 0xFF it would read as -1.
			byte bucketValue = (byte) ((buckets[wordNum] & bucketMask & 0xFF) >>> bucketShift);
			// Counters saturate at 15, and further adds leave them there.
			if (bucketValue < 15) {
				buckets[wordNum] = (byte) ((buckets[wordNum] & ~bucketMask) |
					((bucketValue + 1) << bucketShift));
			}
		}
	}

	@Override
	public void delete(Key key) {
		if (key == null) {
			throw new NullPointerException("Key may not be null");
		}
		int[] h = hash.hash(key);
		hash.clear();

		for (int i = 0; i < nbHash; i++) {
			// Find the byte; there are two 4-bit buckets in each 8-bit byte.
			int wordNum = h[i] >> 1;
			// Find the bit offset in that byte.
			int bucketShift = ((h[i] & 0x01) << 2);

			byte bucketMask = (byte)(15 << bucketShift);
			byte bucketValue = (byte)((buckets[wordNum] & bucketMask & 0xFF) >>> bucketShift);
			// A counter at 15 is never lowered, so keys added beyond its capacity are not lost by
			// later deletes. A counter at 0 stays at 0.
			if (bucketValue >= 1 && bucketValue < 15) {
				buckets[wordNum] = (byte)((buckets[wordNum] & ~bucketMask) |
					((bucketValue - 1) << bucketShift));
			}
		}
	}

	@Override
	public boolean membershipTest(Key key) {
		if (key == null) {
			throw new NullPointerException("Key may not be null");
		}
		int[] h = hash.hash(key);
		hash.clear();

		for (int i = 0; i < nbHash; i++) {
			// Find the byte; there are two 4-bit buckets in each 8-bit byte.
			int wordNum = h[i] >> 1;
			// Find the bit offset in that byte.
			int bucketShift = ((h[i] & 0x01) << 2);
			byte bucketMask = (byte)(15 << bucketShift);

			// Any nonzero nibble counts as present, so the zero test needs no shift.
			if ((buckets[wordNum] & bucketMask) == 0) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int approximateCount(Key key) {
		// The result is the smallest of the key's counters, or 0 when nbHash is 0.
		int res = Integer.MAX_VALUE;
		int[] h = hash.hash(key);
		hash.clear();

		for (int i = 0; i < nbHash; i++) {
			// Find the byte; there are two 4-bit buckets in each 8-bit byte.
			int wordNum = h[i] >> 1;
			// Find the bit offset in that byte.
			int bucketShift = ((h[i] & 0x01) << 2);

			byte bucketMask = (byte)(15 << bucketShift);
			byte bucketValue = (byte)((buckets[wordNum] & bucketMask & 0xFF) >>> bucketShift);
			if (bucketValue < res) res = bucketValue;
		}
		if (res != Integer.MAX_VALUE) {
			return res;
		}

		return 0;
	}
}

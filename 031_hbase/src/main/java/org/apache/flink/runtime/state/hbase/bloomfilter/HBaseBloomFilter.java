package org.apache.flink.runtime.state.hbase.bloomfilter;

import org.apache.flink.util.Preconditions;
import org.apache.hadoop.util.bloom.Key;

/**
 * Implements a <i>Bloom filter</i>.
 * <p>
 * A sender encodes set membership information into a bit vector, the Bloom filter, that is more
 * compact than a conventional representation. The receiver uses the filter to test whether various
 * elements are members of the set. Though the filter will occasionally return a false positive, it
 * will never return a false negative.
 *
 * <p>
 * Differences to a counting filter:
 * 1. delete() does nothing and approximateCount() only returns 1 or 0
 * 2. buckets should be explicitly set
 */
public final class HBaseBloomFilter extends AbstractHBaseBloomFilter {
	/**
	 * Create a new Bloom filter with the given configurations.
	 */
	public HBaseBloomFilter(int vectorSize, int nbHash, int hashType) {
		// One bit per vector position, rounded up to whole bytes: 9567 positions need 1196 bytes.
		super(vectorSize, nbHash, hashType, new byte[buckets2words(vectorSize)]);
	}

	public HBaseBloomFilter(int vectorSize, int nbHash, int hashType, byte[] buckets) {
		super(vectorSize, nbHash, hashType, buckets);
	}

	private static int buckets2words(int vectorSize) {
		return ((vectorSize - 1) >>> 3) + 1;
	}

	@Override
	public void add(Key key) {
		// Each of the nbHash hashes is a bit position in the vector.
		int[] h = hash.hash(Preconditions.checkNotNull(key));
		hash.clear();

		for (int i = 0; i < nbHash; i++) {
			// Bit numbers are 0 to 7 from right to left within a byte
			int wordNum = h[i] >> 3;             // div 8
			int bitNum = h[i] & 0x07;           // mod 8

			buckets[wordNum] |= 1 << bitNum;
		}
	}

	/**
	 * Removed keys keep their bits, so membership can only over-report.
	 */
	@Override
	public void delete(Key key) {
		/* Does nothing for bloom filter */
	}

	@Override
	public boolean membershipTest(Key key) {
		if (key == null) {
			throw new NullPointerException("Key may not be null");
		}
		int[] h = hash.hash(key);
		hash.clear();

		for (int i = 0; i < nbHash; i++) {
			// Bit numbers are 0 to 7 from right to left within a byte
			int wordNum = h[i] >> 3;             // div 8
			int bitNum = h[i] & 0x07;           // mod 8
			// Bit 7 gives a negative mask, but the & on the promoted values still tests exactly
			// that bit.
			byte bucketMask = (byte) (1 << bitNum);

			if ((buckets[wordNum] & bucketMask) == 0) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int approximateCount(Key key) {
		// Returns only 1 or 0.
		return membershipTest(key) ? 1 : 0;
	}
}

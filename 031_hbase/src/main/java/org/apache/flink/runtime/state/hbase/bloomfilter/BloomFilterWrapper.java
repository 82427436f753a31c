/*
 * Builds, updates, snapshots and copies one Bloom filter keyed on a row key joined to a qualifier.
 * The constructor picks a simple or counting filter and sizes it from the error probability and
 * expected key count. addOrDelete and notMightContains hash the joined bytes into that filter.
 * write stores the probability, the key count and a type code ahead of the filter's own data, and
 * restore reads them back in that order. restore rebuilds an empty filter of the same size and
 * then lets the filter read its buckets.
 */
package org.apache.flink.runtime.state.hbase.bloomfilter;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.apache.flink.core.memory.DataInputView;
import org.apache.flink.core.memory.DataOutputView;
import org.apache.flink.runtime.state.hbase.HBaseOptions;
import org.apache.flink.util.Preconditions;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.util.bloom.Key;
import org.apache.hadoop.util.hash.Hash;

/**
 * Add, delete and membership tests change the shared bucket array and the filter's hash state
 * without any locking.
 */
@NotThreadSafe
/**
 * Wrapper around a bloom filter so that it can be written and restored as part of a state snapshot.
 */
public class BloomFilterWrapper {
	private final AbstractHBaseBloomFilter bloomFilter;
	private final float errorProbability;
	private final int expectedKeys;
	private final HBaseOptions.BloomFilterType bloomFilterType;

	public BloomFilterWrapper(float errorProbability, int expectedKeys, HBaseOptions.BloomFilterType bloomFilterType) {
		this(errorProbability, expectedKeys, bloomFilterType,
			getBloomFilter(bloomFilterType, errorProbability, expectedKeys, null));
	}

	public BloomFilterWrapper(float errorProbability, int expectedKeys, HBaseOptions.BloomFilterType bloomFilterType,
							  AbstractHBaseBloomFilter bloomFilter) {
		// Keeping p below 0.5 makes -log2(p) greater than 1, so at least one hash function is left
		// after the int cast.
		Preconditions.checkState(errorProbability < 0.5, "Probability of error for bloom filter " +
			"should be less than 0.5");
		Preconditions.checkState(expectedKeys > 0, "Expected keys for bloom filter should be positive");

		this.errorProbability = errorProbability;
		this.expectedKeys = expectedKeys;
		this.bloomFilterType = bloomFilterType;
		this.bloomFilter = bloomFilter;
	}

	@Nonnull
	private static AbstractHBaseBloomFilter getBloomFilter(HBaseOptions.BloomFilterType bloomFilterType,
														   float errorProbability, int expectedKeys,
														   @Nullable byte[] buckets) {
		if (bloomFilterType == HBaseOptions.BloomFilterType.BLOOM_FILTER) {
			return getSimpleBloomFilter(errorProbability, expectedKeys, buckets);
		} else if (bloomFilterType == HBaseOptions.BloomFilterType.COUNTING_BLOOM_FILTER) {
			return getCountingBloomFilter(errorProbability, expectedKeys, buckets);
		} else {
			throw new IllegalStateException("Unknown bloom filter type");
		}
	}

	@Nonnull
	private static HBaseBloomFilter getSimpleBloomFilter(float errorProbability, int expectedKeys, @Nullable byte[] buckets) {
		double hashFuncNum = getHashFuncNum(errorProbability);
		// A null buckets array means a fresh zeroed filter; otherwise the given array is used as
		// it is, as copy does.
		if (buckets == null) {
			return new HBaseBloomFilter(getVectorSize(expectedKeys, hashFuncNum), (int) hashFuncNum, Hash.MURMUR_HASH);
		}
		return new HBaseBloomFilter(getVectorSize(expectedKeys, hashFuncNum), (int) hashFuncNum, Hash.MURMUR_HASH, buckets);
	}

	@Nonnull
	private static HBaseCountingBloomFilter getCountingBloomFilter(float errorProbability, int expectedKeys,
																   @Nullable byte[] buckets) {
		double hashFuncNum = getHashFuncNum(errorProbability);
		if (buckets == null) {
			return new HBaseCountingBloomFilter(getVectorSize(expectedKeys, hashFuncNum), (int) hashFuncNum, Hash.MURMUR_HASH);
		}
		return new HBaseCountingBloomFilter(getVectorSize(expectedKeys, hashFuncNum), (int) hashFuncNum, Hash.MURMUR_HASH, buckets);
	}

	/**
	 * Hash count is -log2(p); for p = 0.01 this gives about 6.64, which the callers truncate to 6
	 * functions.
	 */
	private static double getHashFuncNum(float errorProbability) {
		return -Math.log(errorProbability) / Math.log(2);
	}

	/**
	 * Uses the untruncated hash count, so 1000 keys at p = 0.01 give (int)(1.44 * 1000 * 6.64),
	 * about 9567 positions.
	 */
	private static int getVectorSize(int expectedKeys, double hashFuncNum) {
		return  (int)(1.44f * expectedKeys * hashFuncNum);
	}

	/**
	 * Key and qualifier are joined with no separator, so ("ab","c") and ("a","bc") map to the same
	 * filter entry. For the simple filter the delete branch has no effect.
	 */
	public void addOrDelete(byte[] key, byte[] qualifier, boolean isDelete) {
		if (isDelete) {
			bloomFilter.delete(new Key(Bytes.add(key, qualifier)));
		} else {
			bloomFilter.add(new Key(Bytes.add(key, qualifier)));
		}
	}

	/**
	 * @return true if bloom filter definitely does not contain value for non delimited `key + qualifier`
	 */
	public boolean notMightContains(byte[] key, byte[] qualifier) {
		return !bloomFilter.membershipTest(new Key(Bytes.add(key, qualifier)));
	}

	public static BloomFilterWrapper restore(DataInputView div) throws IOException {
		float errorProbability = div.readFloat();
		int expectedKeys = div.readInt();

		HBaseOptions.BloomFilterType restoredBloomFilterType;
		int bloomFilterTypeCode = div.readInt();
		// These type codes must match the ones that write emits.
		if (bloomFilterTypeCode == 0) {
			restoredBloomFilterType = HBaseOptions.BloomFilterType.BLOOM_FILTER;
		} else if (bloomFilterTypeCode == 1) {
			restoredBloomFilterType = HBaseOptions.BloomFilterType.COUNTING_BLOOM_FILTER;
		} else {
			throw new IllegalStateException("Unknown bloom filter type during restoring");
		}

		BloomFilterWrapper restoredBloomFilterWrapper =
			new BloomFilterWrapper(errorProbability, expectedKeys, restoredBloomFilterType);
		// readFields allocates buckets with the length of the freshly sized array, so the size
		// must come from the stored probability and key count.
		restoredBloomFilterWrapper.bloomFilter.readFields(div);

		return restoredBloomFilterWrapper;
	}

	public void write(DataOutputView dov) throws IOException {
		dov.writeFloat(errorProbability);
		dov.writeInt(expectedKeys);
		if (bloomFilterType == HBaseOptions.BloomFilterType.BLOOM_FILTER) {
			dov.writeInt(0);
		} else if (bloomFilterType == HBaseOptions.BloomFilterType.COUNTING_BLOOM_FILTER) {
			dov.writeInt(1);
		} else {
			throw new IllegalStateException("Unknown bloom filter type during snapshotting");
		}
		// The filter writes its header fields, then its raw buckets.
		this.bloomFilter.write(dov);
	}

	public BloomFilterWrapper copy() {
		// Cloning the buckets lets the copy and the original change independently. Dimensions are
		// recomputed from the same parameters, so they match the cloned array.
		AbstractHBaseBloomFilter newBloomFilter = getBloomFilter(
			bloomFilterType, errorProbability, expectedKeys, bloomFilter.getBuckets().clone());
		return new BloomFilterWrapper(errorProbability, expectedKeys, bloomFilterType, newBloomFilter);
	}
}

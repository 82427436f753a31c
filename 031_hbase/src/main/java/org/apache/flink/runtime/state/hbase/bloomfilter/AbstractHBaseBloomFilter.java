package org.apache.flink.runtime.state.hbase.bloomfilter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.util.bloom.Filter;
import org.apache.hadoop.util.bloom.Key;

/**
 * Base class for Bloom filters that works with HBase classes.
 * The buckets are written right after the filter's header fields.
 */
public abstract class AbstractHBaseBloomFilter extends Filter {
	/**
	 * This is the filter's whole storage, and its length is fixed at construction. The constructor
	 * stores the given array without copying it.
	 */
	protected byte[] buckets;

	public AbstractHBaseBloomFilter(int vectorSize, int nbHash, int hashType, byte[] buckets) {
		super(vectorSize, nbHash, hashType);
		this.buckets = buckets;
	}

	/**
	 * Remove a key from the filter. Only valid for counting bloom filters.
	 */
	public abstract void delete(Key key);

	/**
	 * Return approximate number of instances this key was added to filter. Only valid for counting
	 * bloom filters. For simple bloom filters - returns 1 if element was added, 0 otherwise.
	 */
	public abstract int approximateCount(Key key);

	/**
	 * Combining filters is not supported; all four set operations throw.
	 */
	public void and(Filter filter) {
		throw new UnsupportedOperationException("and() is undefined for "
			+ this.getClass().getName());
	}

	public void or(Filter filter) {
		throw new UnsupportedOperationException("or() is undefined for "
			+ this.getClass().getName());
	}

	public void not() {
		throw new UnsupportedOperationException("not() is undefined for "
			+ this.getClass().getName());
	}

	public void xor(Filter filter) {
		throw new UnsupportedOperationException("xor() is undefined for "
			+ this.getClass().getName());
	}

	@Override
	public void write(DataOutput out) throws IOException {
		// The header from Filter.write is followed by the raw buckets with no length prefix. A
		// reader must already hold buckets of the same length.
		super.write(out);
		out.write(buckets);
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		super.readFields(in);
		// A fresh array of the current length is filled. Arrays handed out earlier through
		// getBuckets are not overwritten.
		buckets = new byte[buckets.length];
		for (int i = 0; i < buckets.length; i++) {
			buckets[i] = in.readByte();
		}
	}

	/**
	 * This returns the live array, not a copy; copy() clones it itself.
	 */
	public byte[] getBuckets() {
		return buckets;
	}

	@Override
	public String toString() {
		return String.format("%s: byte[%s], %s hash functions", getClass().getName(), buckets.length, nbHash);
	}
}

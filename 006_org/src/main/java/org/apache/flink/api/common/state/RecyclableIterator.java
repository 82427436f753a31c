package org.apache.flink.api.common.state;

import java.util.Iterator;

import org.apache.flink.annotation.PublicEvolving;

/**
 * Iterator that can be recycled to state backend instead of being closed.
 * @param <T> Type of the iterated elements.
 */
@PublicEvolving
public interface RecyclableIterator<T> extends Iterator<T> {
	/**
	 * Tells whether recycle() may be used on this iterator in place of closing it.
	 */
	boolean canRecycle();

	/**
	 * Recycle this Iterator to state backend instead of closing it.
	 */
	void recycle();
}

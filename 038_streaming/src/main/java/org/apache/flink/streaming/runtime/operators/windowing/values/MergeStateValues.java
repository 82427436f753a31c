package org.apache.flink.streaming.runtime.operators.windowing.values;

import java.io.Serializable;

import org.apache.flink.annotation.PublicEvolving;

/**
 * Hook that merges the values held in a window's state of type {@code S} into a target of type
 * {@code T}, giving a result of type {@code R}. Serializable, as it ships with the window operator.
 */
@PublicEvolving
public interface MergeStateValues<T, S, R> extends Serializable {

	R mergeValues(T target, S state) throws Exception;
}

/*
 * Merges a window's appending state into a collection by appending each element the state's get()
 * returns to the target list, allocating an ArrayList only when needed.
 */
package org.apache.flink.streaming.runtime.operators.windowing.values;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.flink.annotation.PublicEvolving;
import org.apache.flink.api.common.state.AppendingState;

@PublicEvolving
public class MergeListStateValues<V, ACC, S extends AppendingState<V, ACC>>
		implements MergeStateValues<Collection<V>, S, Collection<V>>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public Collection<V> mergeValues(Collection<V> target, S state)
			throws Exception {
		try {
			// The cast to Iterable is unchecked, so an ACC that is not iterable fails in the loop
			// below and is wrapped like any other error.
			Iterable<V> list = (Iterable<V>) state.get();
			if (list != null) {
				if (target == null) {
					target = new ArrayList<>();
				}
				for (V element : list) {
					target.add(element);
				}
			}
			// When the state returns null, target comes back unchanged, which is null if none was
			// passed in.
			return target;
		} catch (Exception e) {
			// Any exception, checked or not, leaves as a RuntimeException that keeps the cause.
			throw new RuntimeException("Error while merging values from ListState", e);
		}
	}

	@Override
	public String toString() {
		return "MergeListStateValues{}";
	}
}

package org.apache.flink.runtime.state.hbase;

import java.util.Objects;

/**
 * The key of a pre-table entry: a state key, its namespace and a qualifier (the user key of map
 * state; null where a state has one qualifier or where all qualifiers are meant).
 */
public class HBaseComplexKey<K, N, Q> {
	final K key;
	final N namespace;
	final Q qualifier;

	public HBaseComplexKey(K key, N namespace, Q qualifier) {
		this.key = key;
		this.namespace = namespace;
		this.qualifier = qualifier;
	}

	/** Equal key and namespace, whatever the qualifiers. */
	public boolean partiallyEquals(HBaseComplexKey<K, N, Q> other) {
		return Objects.equals(key, other.key) && Objects.equals(namespace, other.namespace);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof HBaseComplexKey)) {
			return false;
		}
		HBaseComplexKey<?, ?, ?> that = (HBaseComplexKey<?, ?, ?>) o;
		return Objects.equals(key, that.key)
			&& Objects.equals(namespace, that.namespace)
			&& Objects.equals(qualifier, that.qualifier);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, namespace, qualifier);
	}
}

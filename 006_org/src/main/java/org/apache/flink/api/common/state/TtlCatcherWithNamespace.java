package org.apache.flink.api.common.state;

import org.apache.flink.annotation.PublicEvolving;

/**
 * Catcher for TTL records with namespace.
 * @param <K>  Type of the user entry key.
 * @param <N>  Type of the namespace.
 * @param <V>  Type of the user entry value for added entries with ttl enabled.
 */
@PublicEvolving
public interface TtlCatcherWithNamespace<K, N, V> extends TtlCatcher<K, V>{

	/**
	 * Namespace-aware form of collect, for state whose records also carry a namespace.
	 */
	void collect(K key, N namespace, V value, long timestamp);
}

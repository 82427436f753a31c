package org.apache.flink.api.common.state;

import org.apache.flink.annotation.PublicEvolving;

/**
 * Catcher for TTL records with key and value.
 * @param <K>  Type of the user entry key.
 * @param <V>  Type of the user entry value for added entries with ttl enabled.
 */
@PublicEvolving
public interface TtlCatcher<K, V>{

	/**
	 * Receives one TTL record: its key, its value and its timestamp.
	 */
	void collect(K key, V value, long timestamp);

	/**
	 * Returns false by default, so an implementation asks for cleanup only by overriding this.
	 */
	default boolean needCleanup(){
		return false;
	}
}

/*
 * Marks a key-group hash partitioner as hashing on specified keys; it reuses the parent's key
 * selector and max parallelism and differs only in reporting that flag and in its name.
 */
package org.apache.flink.streaming.runtime.partitioner;

import org.apache.flink.annotation.Internal;
import org.apache.flink.api.java.functions.KeySelector;

@Internal
public class SpecifiedKeyStreamPartitioner<T, K> extends KeyGroupStreamPartitioner<T, K> {

    public SpecifiedKeyStreamPartitioner(KeySelector<T, K> keySelector, int maxParallelism) {
        super(keySelector, maxParallelism);
    }

    public boolean hasSpecifiedKeysForHash() {
        return true;
    }

    @Override
    public String toString() {
        return "HASH_WITH_SPECIFIED_KEYS";
    }
}

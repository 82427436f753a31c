package org.apache.flink.table.connector.source.abilities;

import org.apache.flink.table.connector.source.KeyGroupPruner;

/** A lookup source that can take a {@link KeyGroupPruner} to shard its cache. */
public interface SupportsKeyGroupPrune<T> {

    void applyKeyGroupPruner(KeyGroupPruner<T> keyGroupPruner);
}

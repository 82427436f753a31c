/*
 * Gathers every record passed to collect into an in-memory list that callers read back with
 * getCollectedRows, and reset must run before the first collect.
 */
package org.apache.flink.table.runtime.collector;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.flink.util.Collector;

/** Collection {@link Collector}. */
public class CollectionCollector<T> implements Collector<T> {
    private Collection<T> collection;

    /**
     * Replaces the list rather than clearing it, so a collection handed out earlier keeps its rows
     * after the next reset.
     */
    public void reset() {
        this.collection = new ArrayList<>();
    }

    public Collection<T> getCollectedRows() {
        return collection;
    }

    @Override
    public void collect(T record) {
        this.collection.add(record);
    }

    @Override
    public void close() {}
}

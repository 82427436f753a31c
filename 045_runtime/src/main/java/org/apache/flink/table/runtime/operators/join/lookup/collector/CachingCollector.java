/*
 * Forwards each looked-up row to a downstream collector while also gathering it, then on
 * storeInCache hands the gathered rows to the lookup cache under the given input key row. Callers
 * collect one key's rows, may mark the response as non-empty, then call storeInCache once for that
 * key, which resets the per-key state.
 */
package org.apache.flink.table.runtime.operators.join.lookup.collector;

import java.util.Collection;
import java.util.ArrayList;

import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.runtime.operators.join.lookup.cache.LookupCache;
import org.apache.flink.util.Collector;

/** A {@link Collector} that stores the results in the cache. */
public class CachingCollector implements Collector<RowData> {

    private final Collector<RowData> collector;
    private final LookupCache lookupCache;
    private final TypeSerializer<RowData> serializer;
    private final boolean cacheMissingKey;

    private Collection<RowData> collectedRows = new ArrayList<>();
    /**
     * Set by a wrapping calc collector when the source returned rows, even if the calc then
     * filtered all of them out.
     */
    private boolean nonEmptyResponse;

    public CachingCollector(Collector<RowData> collector, LookupCache lookupCache) {
        this(collector, lookupCache, null);
    }

    public CachingCollector(
            Collector<RowData> collector,
            LookupCache lookupCache,
            TypeSerializer<RowData> serializer) {
        this.collector = collector;
        this.lookupCache = lookupCache;
        this.serializer = serializer;
        this.cacheMissingKey = lookupCache.getLookupConfig().isCacheMissingKey();
    }

    public void setNonEmptyResponse() {
        this.nonEmptyResponse = true;
    }

    public void storeInCache(GenericRowData inputKeysRow) {
        // Example: with cacheMissingKey false, a key that yielded no rows and was never marked
        // non-empty is not stored, so its next lookup goes back to the source.
        if (cacheMissingKey || nonEmptyResponse || !collectedRows.isEmpty()) {
            lookupCache.putCollectedRows(inputKeysRow, collectedRows);
            // The stored collection now belongs to the cache, so start a new one.
            collectedRows = new ArrayList<>();
        }
        // Cleared whether or not anything was stored, so one key's mark never carries over to the
        // next key.
        nonEmptyResponse = false;
    }

    @Override
    public void collect(RowData record) {
        // When a serializer is given, the copy is both forwarded and cached, so the cache holds a
        // separate instance from the one the source passed in.
        record = serializer == null ? record : serializer.copy(record);
        collector.collect(record);
        // Every row is kept in the cache, including equal rows, matching what is forwarded.
        collectedRows.add(record);
    }

    @Override
    public void close() {
        collector.close();
        collectedRows.clear();
    }
}

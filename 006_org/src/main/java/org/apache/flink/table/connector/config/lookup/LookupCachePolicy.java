package org.apache.flink.table.connector.config.lookup;

import org.apache.flink.annotation.PublicEvolving;
import org.apache.flink.table.connector.source.lookup.LookupOptions.LookupCacheType;

/** Cache policy of a lookup connector (option 'lookup.cache'). */
@PublicEvolving
public enum LookupCachePolicy {
    /** Lookups are not cached. */
    NONE,
    /** Looked-up rows are cached and the least recently used are evicted. */
    LRU,
    /** The whole dimension table is cached and reloaded. */
    ALL;

    /** NONE for no cache, LRU for a partial cache and ALL for a full cache. */
    public static LookupCachePolicy fromCacheType(LookupCacheType cacheType) {
        switch (cacheType) {
            case PARTIAL:
                return LRU;
            case FULL:
                return ALL;
            default:
                return NONE;
        }
    }
}

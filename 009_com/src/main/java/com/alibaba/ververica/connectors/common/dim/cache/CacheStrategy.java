package com.alibaba.ververica.connectors.common.dim.cache;

import java.io.Serializable;

/** How a lookup source caches its table. */
public class CacheStrategy implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean allCache;
    private final boolean binaryCacheEnabled;
    private final long ttlMs;

    private CacheStrategy(boolean allCache, boolean binaryCacheEnabled, long ttlMs) {
        this.allCache = allCache;
        this.binaryCacheEnabled = binaryCacheEnabled;
        this.ttlMs = ttlMs;
    }

    /** The whole table in memory, reloaded every {@code ttlMs}; rows kept in binary form if asked. */
    public static CacheStrategy all(boolean binaryCacheEnabled, long ttlMs) {
        return new CacheStrategy(true, binaryCacheEnabled, ttlMs);
    }

    public boolean isAllCache() {
        return allCache;
    }

    public boolean isBinaryCacheEnabled() {
        return binaryCacheEnabled;
    }

    public long getTtlMs() {
        return ttlMs;
    }
}

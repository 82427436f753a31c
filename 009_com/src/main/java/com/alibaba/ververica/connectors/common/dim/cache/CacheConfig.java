package com.alibaba.ververica.connectors.common.dim.cache;

import java.io.Serializable;
import java.util.List;

import org.apache.flink.api.java.tuple.Tuple2;

/** Cache settings of a lookup source. */
public class CacheConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final CacheStrategy cacheStrategy;
    private final List<Tuple2<Long, Long>> timeRangeBlacklist;
    private final int cacheScanLimit;

    /**
     * @param timeRangeBlacklist time ranges (epoch ms) in which the cache is not reloaded
     * @param cacheScanLimit rows read per scan, -1 for no limit
     */
    public CacheConfig(
            CacheStrategy cacheStrategy, List<Tuple2<Long, Long>> timeRangeBlacklist, int cacheScanLimit) {
        this.cacheStrategy = cacheStrategy;
        this.timeRangeBlacklist = timeRangeBlacklist;
        this.cacheScanLimit = cacheScanLimit;
    }

    public CacheStrategy getCacheStrategy() {
        return cacheStrategy;
    }

    public List<Tuple2<Long, Long>> getTimeRangeBlacklist() {
        return timeRangeBlacklist;
    }

    public int getCacheScanLimit() {
        return cacheScanLimit;
    }
}

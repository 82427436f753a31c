package com.huawei.search;

import java.io.IOException;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.LeafReaderContext;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.search.Weight;

/**
 * Lets a query cache hand cache building for a weight and leaf off to background work.
 */
public interface AsyncCacheHelper {

    /**
     * add a cache request to queue
     * @param in scorer's weight
     * @param context leaf context
     * @throws IOException throw when add cache failed
     */
    void scheduleCache(final Weight in, final LeafReaderContext context) throws IOException;
}

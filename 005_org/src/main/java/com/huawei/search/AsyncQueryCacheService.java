/*
 * Runs query-cache generation on the "cache_generator" thread pool when asynchronous query caching
 * is enabled in the settings, registering itself with the indices query cache only in that case.
 * scheduleCache finds the shard that owns a leaf and queues a task. createCache then opens a fresh
 * searcher on that shard, rebuilds a non-scoring weight and passes it with the leaf to the
 * caller's generator. As an index event listener, it keeps the set of open shards up to date, and
 * a read-write lock keeps shard closing from overlapping with a running cache task.
 */
package com.huawei.search;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.LeafReaderContext;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.search.Query;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.search.ScoreMode;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.search.Weight;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.CheckedBiConsumer;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.Nullable;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.lease.Releasables;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.Settings;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.util.concurrent.EsRejectedExecutionException;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.IndexService;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.engine.Engine;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.shard.IndexEventListener;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.shard.IndexShard;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.shard.ShardId;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.shard.ShardUtils;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.indices.IndicesQueryCache;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.indices.IndicesService;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.threadpool.ThreadPool;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AsyncQueryCacheService implements IndexEventListener {
    private static final Logger logger = LogManager.getLogger(AsyncQueryCacheService.class);

    private IndicesService indicesService;
    private final ExecutorService executor;
    /**
     * Counts tasks accepted by the executor but not yet started; processed counts tasks that have
     * started, whatever their outcome.
     */
    private AtomicInteger pending;
    private AtomicLong processed;
    /**
     * A plain HashSet, written only under the write lock and read only under the read lock.
     */
    private final Set<ShardId> shardIdSet;
    private ReentrantReadWriteLock indexLock;
    private boolean enableAsyncCaching;

    public AsyncQueryCacheService(IndicesService indicesService, ThreadPool threadPool, Settings settings) {
        this.indicesService = indicesService;
        pending = new AtomicInteger(0);
        processed = new AtomicLong(0);
        shardIdSet = new HashSet<>();
        indexLock = new ReentrantReadWriteLock();
        executor = threadPool.executor("cache_generator");
        enableAsyncCaching = IndicesQueryCache.INDICES_CACHE_QUERY_ASYNC_SETTING.get(settings);
        // When the setting is off, null is registered, so the query cache has no service to hand
        // work to.
        indicesService.getIndicesQueryCache().setAsyncQueryCacheService(enableAsyncCaching ? this : null);
    }

    private void createCache(ShardId shardId, LeafReaderContext leafReaderContext, Query query, CheckedBiConsumer<Weight, LeafReaderContext, IOException> cacherGenerator) {
        // The counters change before the shard check, so a task whose shard has since closed still
        // counts as processed.
        pending.decrementAndGet();
        processed.incrementAndGet();
        Engine.Searcher engineSearcher = null;
        // The read lock is held for the whole task, so beforeIndexShardClosed, which needs the
        // write lock, waits until the searcher is released.
        lockRead();
        try {
            if (!shardIdSet.contains(shardId)) {
                return;
            }
            IndexService indexService = indicesService.indexServiceSafe(shardId.getIndex());
            IndexShard indexShard = indexService.getShard(shardId.getId());
            final String source = query.toString();
            engineSearcher = indexShard.acquireSearcher(source);
            // The weight is rebuilt on the new searcher with COMPLETE_NO_SCORES and a boost of
            // 1.0, since cached entries hold matching documents and no scores.
            final Weight cacheWeight = engineSearcher.createWeight(query, ScoreMode.COMPLETE_NO_SCORES, 1.0f);
            for (final LeafReaderContext irc : engineSearcher.getIndexReader().leaves()) {
                // The generator runs only if the new reader has a leaf with the same ordinal, for
                // example ord 2 matches only the leaf with ord 2; it receives the original leaf
                // context.
                if (irc.ord == leafReaderContext.ord) {
                    cacherGenerator.accept(cacheWeight, leafReaderContext);
                }
            }
        } catch (IOException ignored) {
            // The exception is only logged, because nothing on the executor thread waits for the
            // result; other exception types are not caught here.
            logger.error("async add cache throws IOException", ignored);
        } finally {
            // release the read lock and the acquired searcher
            unlockRead();
            if (engineSearcher != null) {
                Releasables.close(true, engineSearcher);
            }
        }
    }

    public void scheduleCache(Weight weight, LeafReaderContext leafReaderContext, CheckedBiConsumer<Weight, LeafReaderContext, IOException> cacherGenerator) throws IOException {
        // Returns without scheduling anything when there is no executor or the leaf's reader does
        // not belong to a shard.
        if (executor == null) {
            return;
        }
        final ShardId shardId = ShardUtils.extractShardId(leafReaderContext.reader());
        if (shardId == null) {
            return;
        }
        final Query query = weight.getQuery();
        // pending is raised before submission and lowered again if the pool rejects the task, so
        // it counts only accepted tasks; the rejection is logged and not rethrown.
        pending.incrementAndGet();
        try {
            executor.execute(() -> createCache(shardId, leafReaderContext, query, cacherGenerator));
        } catch (EsRejectedExecutionException ignore) {
            pending.decrementAndGet();
            logger.error("cache request rejected, details: ", ignore);
        }
    }


    public void stop() {
        logger.info("QueryCacheService stopping...");
        if (executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones without running them.
            executor.shutdownNow();
        }
    }

    @Override
    public void afterIndexShardCreated(IndexShard indexShard) {
        // The write lock waits for any running cache task to finish before the set changes.
        lockWrite();
        try {
            shardIdSet.add(indexShard.shardId());
        } finally {
            unlockWrite();
        }
    }

    @Override
    public void beforeIndexShardClosed(ShardId shardId, @Nullable IndexShard indexShard, Settings indexSettings) {
        lockWrite();
        try {
            shardIdSet.remove(shardId);
        } finally {
            unlockWrite();
        }
    }

    /**
     * Get current number of pending requests
     *
     * @return number of pending requests
     */
    public int getPendingCount() {
        return pending.get();
    }

    /**
     * Get number of processed requests
     *
     * @return number of processed requests
     */
    public long getProcessedCount() {
        return processed.get();
    }

    private void lockWrite() {
        indexLock.writeLock().lock();
    }

    private void unlockWrite() {
        indexLock.writeLock().unlock();
    }

    private void lockRead() {
        indexLock.readLock().lock();
    }

    private void unlockRead() {
        indexLock.readLock().unlock();
    }
}

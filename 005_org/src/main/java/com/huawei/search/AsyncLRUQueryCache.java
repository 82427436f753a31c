/*
 * Lucene query cache whose least-recently-used order is kept by a linked list of query nodes plus
 * a map from each query to its node. Reads never relink the list on the search thread: each hit
 * enqueues the node, and a task on the supplied scheduler drains that queue every second and moves
 * nodes to the tail, so eviction order trails real use by up to that delay. On a cache miss for a
 * query the policy wants cached, getScorerSupplier and getBulkScorer return the normal uncached
 * scorer at once and hand the weight and leaf to an AsyncCacheHelper, which builds the entry
 * later. The helper must be set before any search reaches those methods.
 */
package com.huawei.search;

import com.huawei.lucene.util.DoublyLinkedList;
import com.huawei.lucene.util.SyncDoublyLinkedList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.IndexReader;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.LeafReaderContext;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.search.BaseQueryCache;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.search.BulkScorer;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.search.CachingWrapperWeight;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.search.DocIdSet;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.search.Query;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.search.QueryCachingPolicy;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.search.ScorerSupplier;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.search.Weight;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.util.Accountable;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.util.RamUsageEstimator;

/*
 * AsyncLRUQueryCache uses DoublyLinkedList to maintain the queries' LRU order,
 * together with ConcurrentHashMap for looking up unique queries.
 * LRU order updates are queued and applied by a periodically scheduled sorting task.
 * Cache entries are generated asynchronously when scorerSupplier or bulkScorer is called.
 */
public class AsyncLRUQueryCache extends BaseQueryCache implements Accountable {
    /**
     * Maps each cached query to its list node, so a lookup or removal finds the node's position
     * without walking the list.
     */
    private final Map<Query, DoublyLinkedList.Node<Query>> uniqueQueries = new ConcurrentHashMap<>();
    /**
     * The head holds the least recently used query and is the first to be evicted; new queries are
     * appended at the tail.
     */
    private final DoublyLinkedList<Query> mostRecentlyUsedQueries = new SyncDoublyLinkedList<>();
    /**
     * Nodes waiting to be moved to the tail; filled by updateLruOrder and emptied only by the
     * sorting task.
     */
    private final Queue<DoublyLinkedList.Node<Query>> moveToTailMQ = new ConcurrentLinkedQueue<>();
    private final ScheduledExecutorService lruSortingService;
    // these variables are used to track hit and miss count atomically
    private AtomicLong hitCount = new AtomicLong(0);
    private AtomicLong missCount = new AtomicLong(0);

    // used to generate cache asynchronously
    private AsyncCacheHelper asyncCacheHelper;

    /**
     * The sorting task is scheduled before the constructor returns, so the executor must already
     * accept tasks; the task keeps a reference to this cache for as long as it stays scheduled.
     */
    public AsyncLRUQueryCache(int maxSize, long maxRamBytesUsed,
                              Predicate<LeafReaderContext> leavesToCache, float skipCacheFactor, ScheduledExecutorService lruSortingService) {
        super(maxSize, maxRamBytesUsed, leavesToCache, skipCacheFactor);
        this.lruSortingService = lruSortingService;
        initAndStartLRUSortingThread();
    }

    /**
     * Create a new instance that will cache at most <code>maxSize</code> queries with at most
     * <code>maxRamBytesUsed</code> bytes of memory, only on leaves that satisfy {@code leavesToCache}
     */
    public AsyncLRUQueryCache(int maxSize, long maxRamBytesUsed, ScheduledExecutorService lruSortingService) {
        // Delegates with a fixed leaf predicate and a skip factor of 250.
        this(maxSize, maxRamBytesUsed, new MinSegmentSizePredicate(10000, .03f), 250f, lruSortingService);
    }

    /**
     * getScorerSupplier and getBulkScorer call scheduleCache on this helper with no null check, so
     * it has to be set before caching can be triggered.
     */
    public void setAsyncCacheHelper(AsyncCacheHelper cacheHelper) {
        this.asyncCacheHelper = cacheHelper;
    }

    private AsyncCacheHelper getAsyncCacheHelper() {
        return this.asyncCacheHelper;
    }

    public DocIdSet getCache(Query key, IndexReader.CacheHelper cacheHelper) {
        return get(key, cacheHelper);
    }

    public void putCache(Query query, DocIdSet set, IndexReader.CacheHelper cacheHelper) {
        putIfAbsent(query, set, cacheHelper);
    }

    @Override
    public void onHit(Object readerCoreKey, Query query) {
        hitCount.incrementAndGet();
        if (listener != null) {
            listener.onHit(readerCoreKey, query);
        }
    }

    @Override
    public void onMiss(Object readerCoreKey, Query query) {
        assert query != null;
        missCount.incrementAndGet();
        if (listener != null) {
            listener.onMiss(readerCoreKey, query);
        }
    }

    @Override
    protected int getMostRecentlyUsedQueriesSize() {
        return mostRecentlyUsedQueries.size();
    }

    @Override
    protected int getUniqueQueriesSize() {
        return uniqueQueries.size();
    }

    @Override
    protected Query getFromUniqueQueries(Query key) {
        // A hit only queues the node for reordering; the list itself changes on the next sorting
        // pass.
        DoublyLinkedList.Node<Query> singleton = uniqueQueries.get(key);
        if (singleton == null) {
            return null;
        } else {
            updateLruOrder(singleton);
            return singleton.val;
        }
    }

    @Override
    protected Query putCache(Query query) {
        // A new query is charged an estimated hashtable entry cost plus 1024 bytes and appended at
        // the tail. An equal query already present returns the stored instance instead, so every
        // caller shares one key object per distinct query.
        DoublyLinkedList.Node<Query> singleton = uniqueQueries.get(query);
        if (singleton == null) {
            onQueryCache(query, RamUsageEstimator.LINKED_HASHTABLE_RAM_BYTES_PER_ENTRY + 1024L);
            DoublyLinkedList.Node<Query> node = mostRecentlyUsedQueries.addToTail(query);
            uniqueQueries.put(query, node);
        } else {
            updateLruOrder(singleton);
            query = singleton.val;
        }
        return query;
    }

    @Override
    protected void evictIfNecessary() {
        // Evicts from the head, one query at a time, until requiresEviction is false or the list
        // is empty; the caller must hold the base class lock.
        assert lock.isHeldByCurrentThread();
        if (requiresEviction()) {
            do {
                Query removed = mostRecentlyUsedQueries.removeHead();
                uniqueQueries.remove(removed);
                onEviction(removed);
            } while (mostRecentlyUsedQueries.size() > 0 && requiresEviction());
        }
    }

    @Override
    protected Query removeQuery(Query query) {
        // The map entry is removed first, and its node, if any, is then unlinked from the list.
        DoublyLinkedList.Node<Query> singleton = uniqueQueries.remove(query);
        mostRecentlyUsedQueries.remove(singleton);
        if (singleton != null) {
            return singleton.val;
        }
        return null;
    }

    @Override
    protected Set<Query> getUniqueQueriesSet() {
        return uniqueQueries.keySet();
    }

    @Override
    public String dumpCacheQueries() {
        return super.dumpCacheQueries();
    }

    @Override
    protected void clearCache() {
        // The reorder queue is cleared as well, so the sorting task does not move nodes from
        // before the clear back into the emptied list.
        moveToTailMQ.clear();
        uniqueQueries.clear();
        mostRecentlyUsedQueries.clear();
    }

    @Override
    protected List<Query> getQueryListSnapshot() {
        // Copies the list's snapshot into a fresh ArrayList, so the caller gets a list of its own.
        return new ArrayList<>(mostRecentlyUsedQueries.lruSortedSnapshot());
    }

    @Override
    public final long getHitCount() {
        return hitCount.get();
    }

    @Override
    public final long getMissCount() { return missCount.get(); }

    /**
     * ConcurrentLinkedQueue.size walks the whole queue, so each call costs time in proportion to
     * the backlog.
     */
    public long getAsyncSortingQueueSize() { return moveToTailMQ.size(); }

    @Override
    protected long getRecomputedRamBytesUsed() {
        // One hashtable entry cost for each cache entry plus one for each unique query; for
        // example, 3 cache entries and 2 queries give 5 times HASHTABLE_RAM_BYTES_PER_ENTRY.
        return RamUsageEstimator.HASHTABLE_RAM_BYTES_PER_ENTRY * cache.size() + RamUsageEstimator.HASHTABLE_RAM_BYTES_PER_ENTRY * uniqueQueries.size();
    }

    @Override
    protected ScorerSupplier getScorerSupplier(Weight in, LeafReaderContext context, IndexReader.CacheHelper cacheHelper, QueryCachingPolicy policy, CachingWrapperWeight cachingWrapperWeight) throws IOException {
        // A hit is served from the stored DocIdSet. On a miss that the policy wants cached, a
        // non-null supplier is returned uncached while the entry is built in the background. A
        // null supplier means the leaf has no matches, so DocIdSet.EMPTY is stored at once and
        // later lookups hit without scheduling.
        DocIdSet docIdSet = get(in.getQuery(), cacheHelper);
        final AsyncCacheHelper asyncCacheHelper  = getAsyncCacheHelper();
        if (docIdSet == null) {
            if (policy.shouldCache(in.getQuery())) {
                final ScorerSupplier supplier = in.scorerSupplier(context);
                if (supplier != null) {
                    asyncCacheHelper.scheduleCache(in, context);
                } else {
                    docIdSet = DocIdSet.EMPTY;
                    putIfAbsent(in.getQuery(), docIdSet, cacheHelper);
                }
                return supplier;
            }
            // Queries the policy declines are neither cached nor scheduled.
            return in.scorerSupplier(context);
        } else {
            return createScorerSupplier(docIdSet, cachingWrapperWeight);
        }
    }

    @Override
    protected BulkScorer getBulkScorer(Weight in, LeafReaderContext context, IndexReader.CacheHelper cacheHelper, QueryCachingPolicy policy, CachingWrapperWeight cachingWrapperWeight) throws IOException {
        // Same decision as getScorerSupplier, but for a bulk scorer: a null scorer stores EMPTY,
        // and a non-null one schedules background caching.
        DocIdSet docIdSet = get(in.getQuery(), cacheHelper);
        if (docIdSet == null) {
            if (policy.shouldCache(in.getQuery())) {
                final BulkScorer bulkScorer = in.bulkScorer(context);
                if (bulkScorer == null) {
                    docIdSet = DocIdSet.EMPTY;
                    putIfAbsent(in.getQuery(), docIdSet, cacheHelper);
                } else {
                    asyncCacheHelper.scheduleCache(in, context);
                }
                return bulkScorer;
            }
            return in.bulkScorer(context);
        } else {
            return createBulkScorer(docIdSet, cachingWrapperWeight);
        }
    }

    /**
     * Nodes are not deduplicated here, so a query hit repeatedly is queued once per hit.
     */
    private void updateLruOrder(DoublyLinkedList.Node<Query> accessedNode) {
        if (accessedNode == null) {
            return;
        }
        moveToTailMQ.offer(accessedNode);
    }

    // periodically applies the queued LRU order updates
    private void initAndStartLRUSortingThread() {
        // Runs first with no delay, then one second after each run ends. Each run drains the queue
        // until it is empty or the thread is interrupted. A node equal to the one just moved is
        // skipped, so a queue of A, A, B moves A once and B once, while A, B, A moves A twice.
        lruSortingService.scheduleWithFixedDelay(() -> {
            DoublyLinkedList.Node<Query> lastNode = null;
            while (!Thread.currentThread().isInterrupted()) {
                DoublyLinkedList.Node<Query> node = moveToTailMQ.poll();
                if (node == null) {
                    break;
                }
                if (node == lastNode) {
                    continue;
                }

                lastNode = node;
                mostRecentlyUsedQueries.moveToTail(node);
            }
        }, 0, 1, TimeUnit.SECONDS);
    }
}

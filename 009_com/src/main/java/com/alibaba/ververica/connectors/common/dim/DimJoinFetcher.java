package com.alibaba.ververica.connectors.common.dim;

import com.alibaba.ververica.connectors.common.dim.cache.CacheStrategy;
import com.alibaba.ververica.connectors.common.dim.reload.CacheAllReloadConf;
import com.alibaba.ververica.connectors.common.dim.reload.SerializableRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.flink.api.common.functions.AbstractRichFunction;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.connector.source.KeyGroupPruner;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.runtime.typeutils.RowDataSerializer;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.util.FlinkRuntimeException;

/**
 * Base of lookup-join fetchers that keep the whole dimension table in an ALL cache: the cache is
 * loaded by the reload runner in the background at open and again every TTL, and probe rows are
 * answered from it by their lookup keys.
 *
 * @param <V> what the cache holds per key (one row, or a list of rows)
 */
public abstract class DimJoinFetcher<V> extends AbstractRichFunction {

    private static final long serialVersionUID = 1L;

    protected final String sqlTableName;
    protected final RowType rowType;
    protected final String[] lookupKeys;
    protected final CacheStrategy cacheStrategy;
    protected final KeyGroupPruner<RowData> cachePartitioner;
    private final int[] keyPositions;

    protected CacheAllReloadConf reloadConf;
    private SerializableRunnable allCacheReloadRunner;

    protected transient RowDataSerializer cacheRowSer;
    protected transient AllCacheHandler<V> allCacheHandler;
    private transient ScheduledExecutorService reloadExecutor;

    public DimJoinFetcher(
            String sqlTableName,
            RowType rowType,
            String[] lookupKeys,
            CacheStrategy cacheStrategy,
            KeyGroupPruner<RowData> cachePartitioner) {
        this.sqlTableName = sqlTableName;
        this.rowType = rowType;
        this.lookupKeys = lookupKeys;
        this.cacheStrategy = cacheStrategy;
        this.cachePartitioner = cachePartitioner;
        this.keyPositions = Arrays.stream(lookupKeys).mapToInt(rowType.getFieldNames()::indexOf).toArray();
    }

    /** The runner that loads the ALL cache: at open, then every {@code reloadConf.ttlMs}. */
    protected void setAllCacheReloadRunner(SerializableRunnable runner, CacheAllReloadConf reloadConf) {
        this.allCacheReloadRunner = runner;
        this.reloadConf = reloadConf;
    }

    /** Whether each lookup key has at most one row. */
    public abstract boolean hasPrimaryKey();

    public abstract void openConnection(Configuration parameters) throws Exception;

    public abstract void closeConnection() throws Exception;

    @Override
    public void open(Configuration parameters) throws Exception {
        openConnection(parameters);
        cacheRowSer = new RowDataSerializer(rowType);
        allCacheHandler = new AllCacheHandler<>(cacheStrategy.isBinaryCacheEnabled() ? cacheRowSer : null);
        if (allCacheReloadRunner != null) {
            reloadExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "cache-reload-" + sqlTableName);
                thread.setDaemon(true);
                return thread;
            });
            long ttlMs = reloadConf.ttlMs;
            if (ttlMs > 0 && ttlMs < Long.MAX_VALUE) {
                reloadExecutor.scheduleWithFixedDelay(allCacheReloadRunner, 0, ttlMs, TimeUnit.MILLISECONDS);
            } else {
                reloadExecutor.execute(allCacheReloadRunner);
            }
        }
    }

    @Override
    public void close() throws Exception {
        if (reloadExecutor != null) {
            reloadExecutor.shutdownNow();
        }
        closeConnection();
    }

    /** The cache key of a probe row, which holds the lookup keys in order; null if one is null. */
    protected Object getSourceKey(RowData keyRow) {
        Object[] key = new Object[lookupKeys.length];
        for (int i = 0; i < key.length; i++) {
            key[i] = RowData.createFieldGetter(rowType.getTypeAt(keyPositions[i]), i).getFieldOrNull(keyRow);
            if (key[i] == null) {
                return null;
            }
        }
        return key.length == 1 ? key[0] : Arrays.asList(key);
    }

    /** The cache key of a table row: its lookup-key fields, as {@link #getSourceKey} gives them. */
    protected Object prepareCacheKey(RowData row) {
        Object[] key = new Object[lookupKeys.length];
        for (int i = 0; i < key.length; i++) {
            key[i] = RowData.createFieldGetter(rowType.getTypeAt(keyPositions[i]), keyPositions[i])
                    .getFieldOrNull(row);
        }
        return key.length == 1 ? key[0] : Arrays.asList(key);
    }

    /**
     * A double-buffered ALL cache: a reload fills a new map while lookups read the current one,
     * then {@link #switchCache} swaps them under the write lock.
     */
    public static class AllCacheHandler<V> {

        public final ReadWriteLock lock = new ReentrantReadWriteLock();

        private final RowDataSerializer binarySerializer;
        private volatile Map<Object, Object> cache = new HashMap<>();
        private Map<Object, Object> building;
        private volatile boolean loaded;
        private volatile Throwable exception;

        AllCacheHandler(RowDataSerializer binarySerializer) {
            this.binarySerializer = binarySerializer;
        }

        public void startNewCache() {
            building = new HashMap<>();
        }

        /** Sets the row of a key (one row per key). */
        public void put(Object key, RowData row) {
            building.put(key, cached(row));
        }

        /** Adds rows to the list of a key (many rows per key). */
        @SuppressWarnings("unchecked")
        public void append(Object key, List<RowData> rows) {
            List<RowData> values = (List<RowData>) building.computeIfAbsent(key, k -> new ArrayList<RowData>());
            for (RowData row : rows) {
                values.add(cached(row));
            }
        }

        public void switchCache() {
            lock.writeLock().lock();
            try {
                cache = building;
                building = null;
                loaded = true;
            } finally {
                lock.writeLock().unlock();
            }
        }

        @SuppressWarnings("unchecked")
        public V get(Object key) {
            return (V) cache.get(key);
        }

        /** The number of keys in the current cache. */
        public int size() {
            return cache.size();
        }

        public boolean isLoaded() {
            return loaded;
        }

        /** Whether the cache is loaded; throws the error of a load that gave up. */
        public boolean isLoadedOrThrowException() {
            if (exception != null) {
                throw new FlinkRuntimeException("Loading the cache failed.", exception);
            }
            return loaded;
        }

        public void setException(Throwable exception) {
            this.exception = exception;
        }

        private RowData cached(RowData row) {
            return binarySerializer == null ? row : binarySerializer.toBinaryRow(row).copy();
        }
    }
}

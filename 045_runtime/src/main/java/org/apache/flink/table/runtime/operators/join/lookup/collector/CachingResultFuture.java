/*
 * Wraps another table function result future so that an async lookup's completed rows are also put
 * into the lookup cache under the current input's key row. Before each lookup the caller calls
 * setInputKeys, which turns storing on and clears the non-empty mark. ignoreCaching turns storing
 * off until the next setInputKeys. Opening, input, result-future wiring, closing and failures pass
 * straight to the delegate, and completeExceptionally stores nothing.
 */
package org.apache.flink.table.runtime.operators.join.lookup.collector;

import java.util.Collection;
import java.util.Collections;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.async.ResultFuture;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.runtime.collector.TableFunctionResultFuture;
import org.apache.flink.table.runtime.operators.join.lookup.cache.LookupCache;

/** A {@link ResultFuture} that stores the results in the cache. */
public class CachingResultFuture extends TableFunctionResultFuture<RowData> {

    private static final long serialVersionUID = 1L;

    private final LookupCache lookupCache;
    private final TableFunctionResultFuture<RowData> delegateFuture;
    private final boolean cacheMissingKey;
    private GenericRowData inputKeysRow;

    /**
     * Starts false, so a complete before any setInputKeys stores nothing and the still-null key
     * row is never used.
     */
    private boolean storeInCache;
    private boolean nonEmptyResponse;

    public CachingResultFuture(
            LookupCache lookupCache, TableFunctionResultFuture<RowData> delegateFuture) {
        this.lookupCache = lookupCache;
        this.delegateFuture = delegateFuture;
        this.cacheMissingKey = lookupCache.getLookupConfig().isCacheMissingKey();
    }

    public void setInputKeys(GenericRowData inputKeysRow) {
        this.inputKeysRow = inputKeysRow;
        this.storeInCache = true;
        this.nonEmptyResponse = false;
    }

    public void ignoreCaching() {
        this.storeInCache = false;
    }

    public void setNonEmptyResponse() {
        this.nonEmptyResponse = true;
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        // The delegate receives this wrapper's runtime context before it is opened.
        this.delegateFuture.setRuntimeContext(getRuntimeContext());
        delegateFuture.open(parameters);
    }

    @Override
    public void setInput(Object input) {
        delegateFuture.setInput(input);
    }

    @Override
    public void setResultFuture(ResultFuture<?> resultFuture) {
        delegateFuture.setResultFuture(resultFuture);
    }

    @Override
    public void complete(Collection<RowData> result) {
        // A null result is treated as empty, so with cacheMissingKey true the key is cached with
        // an empty list, and the delegate receives that list instead of null.
        if (result == null) {
            result = Collections.emptyList();
        }
        // Example: cacheMissingKey false, calc removed all three source rows, so result is empty
        // but nonEmptyResponse is set; the empty list is still cached because the source did
        // answer.
        if (storeInCache && (cacheMissingKey || nonEmptyResponse || !result.isEmpty())) {
            lookupCache.putCollectedRows(inputKeysRow, result);
        }
        // The cache is written before the delegate completes.
        delegateFuture.complete(result);
    }

    @Override
    public void close() throws Exception {
        delegateFuture.close();
    }

    @Override
    public void completeExceptionally(Throwable error) {
        delegateFuture.completeExceptionally(error);
    }
}

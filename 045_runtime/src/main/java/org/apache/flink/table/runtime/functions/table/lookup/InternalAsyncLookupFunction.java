/*
 * Extends the async lookup contract with asyncLookupInternal, which yields a pair of raw and
 * transformed rows instead of a single collection. By default both halves of the pair are the same
 * collection. Subclasses that post-process rows supply a different transformed half. fromDelegate
 * adapts a plain async lookup function by forwarding open, asyncLookup and close to it.
 */
package org.apache.flink.table.runtime.functions.table.lookup;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.apache.flink.table.data.RowData;
import org.apache.flink.table.functions.AsyncLookupFunction;
import org.apache.flink.table.functions.FunctionContext;

public abstract class InternalAsyncLookupFunction extends AsyncLookupFunction {

    /**
     * With no transformation, both fields point at the same collection, so a null lookup result
     * makes both null.
     */
    protected CompletableFuture<LookupResult> asyncLookupInternal(RowData keyRow) {
        return asyncLookup(keyRow)
                .thenApply(initialResult -> new LookupResult(initialResult, initialResult));
    }

    @Nullable
    public static InternalAsyncLookupFunction fromDelegate(
            @Nullable AsyncLookupFunction asyncLookupFunction) {
        // Null input yields null, so callers can wrap an optional function without checking first.
        return asyncLookupFunction == null
                ? null
                : new DelegatingAsyncLookupFunction(asyncLookupFunction);
    }

    /** Named and public: Flink's lookup join refuses a function class that is not public. */
    public static class DelegatingAsyncLookupFunction extends InternalAsyncLookupFunction {
        /**
         * All lifecycle and lookup calls are forwarded to this function; the wrapper itself holds
         * no other state.
         */
        private final AsyncLookupFunction asyncLookupFunction;

        public DelegatingAsyncLookupFunction(AsyncLookupFunction asyncLookupFunction) {
            this.asyncLookupFunction = asyncLookupFunction;
        }

        @Override
        public void open(FunctionContext context) throws Exception {
            asyncLookupFunction.open(context);
        }

        @Override
        public CompletableFuture<Collection<RowData>> asyncLookup(RowData keyRow) {
            return asyncLookupFunction.asyncLookup(keyRow);
        }

        @Override
        public void close() throws Exception {
            asyncLookupFunction.close();
        }
    }

    /**
     * A fresh immutable pair is built per lookup, so concurrent async lookups never share an
     * instance.
     */
    protected static class LookupResult {
        @Nullable public final Collection<RowData> initialResult;
        @Nullable public final Collection<RowData> transformedResult;

        public LookupResult(
                @Nullable Collection<RowData> initialResult,
                @Nullable Collection<RowData> transformedResult) {
            this.initialResult = initialResult;
            this.transformedResult = transformedResult;
        }
    }
}

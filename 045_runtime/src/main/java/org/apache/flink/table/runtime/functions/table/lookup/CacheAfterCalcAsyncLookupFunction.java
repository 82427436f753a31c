/*
 * Wraps a caching async lookup so that each delegate lookup's rows are also run through a
 * generated flat-map calc. The pair of raw and calc-output rows is handed back to the caching
 * parent. open builds and opens the calc after the parent opens, asyncLookupByDelegate applies it
 * when each delegate future completes, and close shuts the parent and then the calc.
 */
package org.apache.flink.table.runtime.functions.table.lookup;

import java.util.concurrent.CompletableFuture;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.api.common.functions.util.FunctionUtils;
import org.apache.flink.table.connector.source.lookup.cache.LookupCache;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.functions.AsyncLookupFunction;
import org.apache.flink.table.functions.FunctionContext;
import org.apache.flink.table.runtime.collector.CollectionCollector;
import org.apache.flink.table.runtime.generated.GeneratedFunction;

public class CacheAfterCalcAsyncLookupFunction extends CachingAsyncLookupFunction {

    /**
     * Serializable code for the calc; the runnable instance in calc is compiled from it in open,
     * since that field is transient.
     */
    private final GeneratedFunction<FlatMapFunction<RowData, RowData>> generatedCalc;

    private transient FlatMapFunction<RowData, RowData> calc;

    public CacheAfterCalcAsyncLookupFunction(
            LookupCache cache,
            AsyncLookupFunction delegate,
            boolean isPartitioned,
            GeneratedFunction<FlatMapFunction<RowData, RowData>> generatedCalc) {
        super(cache, delegate, isPartitioned);
        this.generatedCalc = generatedCalc;
    }

    @Override
    public void open(FunctionContext context) throws Exception {
        super.open(context);
        // The calc is built with the user-code class loader and needs the runtime context before
        // openFunction, so these three steps must stay in this order.
        this.calc = generatedCalc.newInstance(context.getUserCodeClassLoader());
        FunctionUtils.setFunctionRuntimeContext(calc, context.getRuntimeContext());
        FunctionUtils.openFunction(calc, context.getConfiguration());
    }

    @Override
    protected CompletableFuture<InternalAsyncLookupFunction.LookupResult> asyncLookupByDelegate(
            RowData keyRow) {
        // A new collector per call keeps rows from lookups still in flight from mixing, and reset
        // is required because collect fails on the null list before it.
        CollectionCollector<RowData> collector = new CollectionCollector<>();
        collector.reset();

        return super.asyncLookupByDelegate(keyRow)
                .thenApply(
                        lookup -> {
                            // A null delegate result is passed on unchanged without running the
                            // calc.
                            if (lookup.initialResult == null) {
                                return lookup;
                            }
                            lookup.initialResult.forEach(
                                    row -> {
                                        try {
                                            calc.flatMap(row, collector);
                                        } catch (Exception e) {
                                            // flatMap throws checked exceptions, which the lambda
                                            // cannot; the wrapped exception makes the returned
                                            // future complete exceptionally.
                                            throw new RuntimeException(e);
                                        }
                                    });
                            // For example, three fetched rows of which the calc keeps one give an
                            // initial result of three and a transformed result of one.
                            return new InternalAsyncLookupFunction.LookupResult(
                                    lookup.initialResult, collector.getCollectedRows());
                        });
    }

    @Override
    public void close() throws Exception {
        super.close();
        FunctionUtils.closeFunction(calc);
    }
}

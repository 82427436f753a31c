/*
 * Synchronous counterpart of the async calc-wrapping lookup. It runs each delegate lookup's rows
 * through a generated flat-map calc and returns both the raw rows and the calc output to the
 * caching parent. open compiles and opens the calc and creates one collector that is reused for
 * every lookup. Lookups therefore run one at a time on this instance.
 */
package org.apache.flink.table.runtime.functions.table.lookup;

import java.io.IOException;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.api.common.functions.util.FunctionUtils;
import org.apache.flink.table.connector.source.lookup.cache.LookupCache;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.functions.FunctionContext;
import org.apache.flink.table.functions.LookupFunction;
import org.apache.flink.table.runtime.collector.CollectionCollector;
import org.apache.flink.table.runtime.generated.GeneratedFunction;
import org.jetbrains.annotations.Nullable;

public class CacheAfterCalcLookupFunction extends CachingLookupFunction {

    private final GeneratedFunction<FlatMapFunction<RowData, RowData>> generatedCalc;

    private transient FlatMapFunction<RowData, RowData> calc;
    /**
     * Shared across lookups; it is safe to reuse only because lookupByDelegate is synchronous and
     * resets it before each use.
     */
    private transient CollectionCollector<RowData> collector;

    public CacheAfterCalcLookupFunction(
            LookupCache cache,
            @Nullable LookupFunction delegate,
            boolean isPartitioned,
            GeneratedFunction<FlatMapFunction<RowData, RowData>> generatedCalc) {
        super(cache, delegate, isPartitioned);
        this.generatedCalc = generatedCalc;
    }

    @Override
    public void open(FunctionContext context) throws Exception {
        super.open(context);
        // Build with the user-code loader, then set the runtime context, then open; the calc
        // expects that order.
        this.calc = generatedCalc.newInstance(context.getUserCodeClassLoader());
        FunctionUtils.setFunctionRuntimeContext(calc, context.getRuntimeContext());
        FunctionUtils.openFunction(calc, context.getConfiguration());
        this.collector = new CollectionCollector<>();
    }

    @Override
    protected InternalLookupFunction.LookupResult lookupByDelegate(RowData keyRow)
            throws IOException {
        InternalLookupFunction.LookupResult lookup = super.lookupByDelegate(keyRow);
        // A null delegate result skips the calc and the collector reset.
        if (lookup.initialResult == null) {
            return lookup;
        }
        // reset swaps in a new list, so the transformed collection returned by the previous call
        // is not altered by this one.
        collector.reset();

        lookup.initialResult.forEach(
                row -> {
                    try {
                        calc.flatMap(row, collector);
                    } catch (Exception e) {
                        // Checked calc exceptions cannot leave the lambda, so they surface to the
                        // caller as unchecked.
                        throw new RuntimeException(e);
                    }
                });
        // The parent's single reused result object is overwritten on every call, so callers must
        // read both fields before the next lookup.
        return reusedLookupResult.reset(lookup.initialResult, collector.getCollectedRows());
    }

    @Override
    public void close() throws Exception {
        super.close();
        FunctionUtils.closeFunction(calc);
    }
}

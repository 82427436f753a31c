package com.alibaba.ververica.connectors.common.dim;

import java.lang.reflect.Field;

import org.apache.flink.api.common.functions.DefaultOpenContext;
import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.api.common.functions.RichFunction;
import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.common.functions.util.FunctionUtils;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.functions.FunctionContext;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.util.Collector;

/** A lookup {@link TableFunction} over a fetcher that maps a row of lookup keys to result rows. */
public class LookupFunctionWrapper extends TableFunction<RowData> {

    private static final long serialVersionUID = 1L;

    private final FlatMapFunction<RowData, RowData> fetcher;

    public LookupFunctionWrapper(FlatMapFunction<RowData, RowData> fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void open(FunctionContext context) throws Exception {
        if (fetcher instanceof RichFunction) {
            // The fetcher runs in the lookup operator's task: it gets that task's runtime context.
            Field runtimeContext = FunctionContext.class.getDeclaredField("context");
            runtimeContext.setAccessible(true);
            ((RichFunction) fetcher).setRuntimeContext((RuntimeContext) runtimeContext.get(context));
        }
        FunctionUtils.openFunction(fetcher, DefaultOpenContext.INSTANCE);
    }

    /** Looks up the rows whose lookup keys equal {@code keys}. */
    public void eval(Object... keys) throws Exception {
        fetcher.flatMap(GenericRowData.of(keys), new Collector<RowData>() {
            @Override
            public void collect(RowData row) {
                LookupFunctionWrapper.this.collect(row);
            }

            @Override
            public void close() {}
        });
    }

    @Override
    public void close() throws Exception {
        FunctionUtils.closeFunction(fetcher);
    }
}

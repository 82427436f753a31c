package org.apache.flink.table.runtime.operators.join.lookup.collector;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.table.data.RowData;
import org.apache.flink.util.Collector;

/** A {@link Collector} that applies the calc conditions of fetching table. */
public class CalcCollector implements Collector<RowData> {

    private final Collector<RowData> delegate;
    private final FlatMapFunction<RowData, RowData> calc;
    private final CachingCollector cachingDelegate;

    public CalcCollector(Collector<RowData> delegate, FlatMapFunction<RowData, RowData> calc) {
        this.delegate = delegate;
        this.calc = calc;
        // Only a CachingCollector delegate can be told that the response was non-empty. Other
        // delegates just receive the filtered rows.
        this.cachingDelegate = delegate instanceof CachingCollector ? (CachingCollector) delegate : null;
    }

    @Override
    public void collect(RowData record) {
        try {
            // Mark the response as non-empty before the calc may filter the record out.
            if (cachingDelegate != null) {
                cachingDelegate.setNonEmptyResponse();
            }
            calc.flatMap(record, delegate);
        } catch (Exception e) {
            // flatMap declares checked exceptions, which collect cannot throw, so they are
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        delegate.close();
    }
}

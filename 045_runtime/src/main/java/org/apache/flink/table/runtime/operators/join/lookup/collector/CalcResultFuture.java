/*
 * Wraps another result future and runs a calc flat-map over each row of an async lookup result,
 * completing the delegate with only the rows the calc emits. setInput starts a fresh output list
 * and re-enables the calc for the next input, while ignoreCalc lets the current result pass
 * through unchanged. When the delegate is a CachingResultFuture, a non-empty source result is
 * marked on it first, so a key whose rows are all filtered out can still be cached. open and close
 * handle both the delegate and the calc.
 */
package org.apache.flink.table.runtime.operators.join.lookup.collector;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.api.common.functions.util.FunctionUtils;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.async.ResultFuture;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.runtime.collector.TableFunctionResultFuture;
import org.apache.flink.util.Collector;

/** A {@link ResultFuture} that applies the calc condition. */
public class CalcResultFuture extends TableFunctionResultFuture<RowData> {

    private static final long serialVersionUID = -6360673852888872924L;

    private final FlatMapFunction<RowData, RowData> calc;
    private final TableFunctionResultFuture<RowData> delegateFuture;
    private final CachingResultFuture cachingFuture;
    /**
     * One collector is reused across inputs; its list is swapped for a new one in setInput rather
     * than cleared.
     */
    private final CollectionCollector collectionCollector;
    private boolean ignoreCalc;

    public CalcResultFuture(
            FlatMapFunction<RowData, RowData> calc,
            TableFunctionResultFuture<RowData> delegateFuture) {
        this.calc = calc;
        this.delegateFuture = delegateFuture;
        this.collectionCollector = new CollectionCollector();
        this.cachingFuture = delegateFuture instanceof CachingResultFuture ?
                (CachingResultFuture) delegateFuture : null;
    }

    public TableFunctionResultFuture<RowData> getDelegateFuture() {
        return delegateFuture;
    }

    /**
     * Lasts only for the current input, since setInput sets the flag back to false.
     */
    public void ignoreCalc() {
        this.ignoreCalc = true;
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        this.delegateFuture.setRuntimeContext(getRuntimeContext());
        delegateFuture.open(parameters);
        FunctionUtils.setFunctionRuntimeContext(calc, getRuntimeContext());
        FunctionUtils.openFunction(calc, parameters);
    }

    @Override
    public void setInput(Object input) {
        this.ignoreCalc = false;
        delegateFuture.setInput(input);
        // A new list per input means the list the delegate was completed with earlier is never
        // appended to afterwards.
        collectionCollector.reset();
    }

    @Override
    public void setResultFuture(ResultFuture<?> resultFuture) {
        delegateFuture.setResultFuture(resultFuture);
    }

    @Override
    public void complete(Collection<RowData> result) {
        // A non-empty response is marked before the calc may filter its rows out.
        if (ignoreCalc || result == null || result.isEmpty()) {
            // Null and empty results reach the delegate as they are, without setting the non-empty
            // mark.
            delegateFuture.complete(result);
        } else {
            if (cachingFuture != null) {
                this.cachingFuture.setNonEmptyResponse();
            }
            // Example: three source rows where the calc keeps one complete the delegate with a
            // one-element list; the calc may also emit several rows for one input.
            for (RowData row : result) {
                try {
                    calc.flatMap(row, collectionCollector);
                } catch (Exception e) {
                    // The first calc failure fails the whole lookup; rows already collected are
                    // dropped and the delegate is never completed normally.
                    delegateFuture.completeExceptionally(e);
                    return;
                }
            }
            delegateFuture.complete(collectionCollector.collection);
        }
    }

    @Override
    public void close() throws Exception {
        delegateFuture.close();
        // The delegate is closed before the calc function.
        FunctionUtils.closeFunction(calc);
    }

    @Override
    public void completeExceptionally(Throwable error) {
        // Failures skip the calc and go straight to the delegate.
        delegateFuture.completeExceptionally(error);
    }

    private static class CollectionCollector implements Collector<RowData> {

        /**
         * Read directly by complete once all rows have passed through the calc.
         */
        Collection<RowData> collection;

        public void reset() {
            this.collection = new ArrayList<>();
        }

        @Override
        public void collect(RowData record) {
            collection.add(record);
        }

        @Override
        public void close() {}
    }
}

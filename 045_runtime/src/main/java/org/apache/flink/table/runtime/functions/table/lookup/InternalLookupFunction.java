/*
 * Extends the synchronous lookup contract with lookupInternal, which yields a pair of raw and
 * transformed rows rather than one collection. The pair is held in a single mutable object reused
 * for every call. fromDelegate adapts a plain lookup function by forwarding open, lookup and close
 * to it.
 */
package org.apache.flink.table.runtime.functions.table.lookup;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;

import javax.annotation.Nullable;

import org.apache.flink.annotation.Internal;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.functions.FunctionContext;
import org.apache.flink.table.functions.LookupFunction;

@Internal
public abstract class InternalLookupFunction extends LookupFunction {

    /**
     * One instance per function, overwritten by each lookup; any reference a caller keeps changes
     * on the next call.
     */
    protected final LookupResult reusedLookupResult = new LookupResult();

    @Internal
    protected LookupResult lookupInternal(RowData keyRow) throws IOException {
        Collection<RowData> initialResult = lookup(keyRow);
        // Both fields get the same collection here, so for a plain lookup transformedResult equals
        // initialResult, including when both are null.
        return reusedLookupResult.reset(initialResult, initialResult);
    }

    @Nullable
    public static InternalLookupFunction fromDelegate(@Nullable LookupFunction lookupFunction) {
        // A null function maps to null instead of to a wrapper.
        return lookupFunction == null
                ? null
                : new DelegatingLookupFunction(lookupFunction);
    }

    /** Named and public: Flink's lookup join refuses a function class that is not public. */
    public static class DelegatingLookupFunction extends InternalLookupFunction {
        /**
         * Target for open, lookup and close; nothing else is added.
         */
        private final LookupFunction lookupFunction;

        public DelegatingLookupFunction(LookupFunction lookupFunction) {
            this.lookupFunction = lookupFunction;
        }

        @Override
        public void open(FunctionContext context) throws Exception {
            lookupFunction.open(context);
        }

        @Override
        public Collection<RowData> lookup(RowData keyRow) throws IOException {
            return lookupFunction.lookup(keyRow);
        }

        @Override
        public void close() throws Exception {
            lookupFunction.close();
        }
    }

    protected static class LookupResult implements Serializable {
        @Nullable public Collection<RowData> initialResult;
        @Nullable public Collection<RowData> transformedResult;

        /**
         * Returns this so a lookup can overwrite and return the shared instance in one expression.
         */
        public LookupResult reset(
                Collection<RowData> initialResult, Collection<RowData> transformedResult) {
            this.initialResult = initialResult;
            this.transformedResult = transformedResult;
            return this;
        }
    }
}

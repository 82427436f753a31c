/*
 * Splits a batch of buffered document ids into consecutive ranges where each document's first date
 * value rounds to the same histogram bucket. hasNext skips documents that have no value and leaves
 * the doc values positioned on the next document that has one. next then reads that value, rounds
 * it, and returns the exclusive end of the range that shares its rounded key. Calls must alternate
 * hasNext then next, because next reads the value without advancing first.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.bucket.histogram;

import com.huawei.utils.BatchedChunk;
import com.huawei.utils.BatchedChunkIterator;

import java.io.IOException;
import java.util.function.Function;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.SortedNumericDocValues;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.Rounding;

public class DateHistogramBatchedChunkIterator implements BatchedChunkIterator {
    private final BatchedChunk chunk;
    private final SortedNumericDocValues values;
    private Rounding.Prepared preparedRounding;
    private int index = 0;
    /**
     * Given a rounded key, returns the Rounding.Prepared to use from then on; the iterator
     * replaces its own rounding with each result.
     */
    private final Function<Long, Rounding.Prepared> updatePreparedRounding;

    public DateHistogramBatchedChunkIterator(BatchedChunk chunk, SortedNumericDocValues values, Rounding.Prepared preparedRounding, Function<Long, Rounding.Prepared> updatePreparedRounding) {
        this.chunk = chunk;
        this.values = values;
        this.preparedRounding = preparedRounding;
        this.updatePreparedRounding = updatePreparedRounding;
    }

    @Override
    public int next() throws IOException {
        // Only the first value of the document is read, and hasNext has already advanced the doc
        // values to this document.
        long value = values.nextValue();
        long rounded = preparedRounding.round(value);
        preparedRounding = updatePreparedRounding.apply(rounded);

        // the whole rest of the chunk falls into the same rounded bucket
        if (values.advanceExact(chunk.value(chunk.len() - 1))) {
            long lastValue = values.nextValue();
            long lastRounded = preparedRounding.round(lastValue);
            if (rounded == lastRounded) {
                index = chunk.len();
                return index;
            }
        }

        // binary search for the last position sharing the current rounded bucket
        int low = index;
        int high = chunk.len() - 1;
        int mid = low;
        // The search finds the correct boundary only if documents of one bucket sit next to each
        // other in the chunk.
        while (low <= high) {
            mid = (low + high) / 2;
            boolean midHasValue = values.advanceExact(chunk.value(mid));
            // A probed document with no value counts as a different bucket, so the upper bound
            // moves down past it.
            long midRounded = midHasValue ? preparedRounding.round(values.nextValue()) : rounded;
            if (!midHasValue || midRounded != rounded) {
                high = mid - 1;
                preparedRounding = updatePreparedRounding.apply(rounded);
            } else {
                if (mid == high) {
                    break;
                }
                boolean nextHasValue = values.advanceExact(chunk.value(mid + 1));
                long nextRounded = nextHasValue ? preparedRounding.round(values.nextValue()) : rounded;
                if (!nextHasValue || nextRounded != rounded) {
                    preparedRounding = updatePreparedRounding.apply(rounded);
                    break;
                } else {
                    low = mid + 1;
                }
            }
        }
        // For rounded keys A,A,B,B with index 0, the last document gives B, so the search runs;
        // mid 1 matches and doc 2 does not, so the loop stops and index becomes 2.
        index = mid + 1;
        return index;
    }

    @Override
    public boolean hasNext() throws IOException {
        while (index < chunk.len() && !values.advanceExact(chunk.value(index))) {
            ++index;
        }
        return index < chunk.len();
    }
}

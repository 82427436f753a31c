/*
 * Treats a whole batch of buffered documents as a single range: next jumps straight to the end,
 * and hasNext is false for an empty chunk, so an empty batch yields no range.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.metrics;

import com.huawei.utils.BatchedChunk;
import com.huawei.utils.BatchedChunkIterator;

public class MetricBatchedChunkIterator implements BatchedChunkIterator {
    private BatchedChunk chunk;
    private int index = 0;

    public MetricBatchedChunkIterator(BatchedChunk chunk) {
        this.chunk = chunk;
    }

    @Override
    public int next() {
        index = chunk.len();
        return index;
    }

    @Override
    public boolean hasNext() {
        if (index >= chunk.len()) {
            return false;
        } else {
            return true;
        }
    }
}

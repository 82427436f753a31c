/*
 * Splits a batch of buffered documents into consecutive ranges that share one cluster id, read as
 * the first value of each document's doc values. next reads the cluster id at the current
 * position. It then hands the chunk, its bounds and a comparator against that id to
 * ClusterArray.clusterBoundRange. The result becomes both the new position and the exclusive end
 * of the returned range.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.bucket.terms;

import com.huawei.utils.BatchedChunk;
import com.huawei.utils.BatchedChunkIterator;
import com.huawei.utils.ClusterArray;

import java.io.IOException;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.SortedNumericDocValues;

public class TermsBatchedChunkIterator implements BatchedChunkIterator {
    private final BatchedChunk chunk;
    private final SortedNumericDocValues clusterIdValues;
    private int index = 0;

    public TermsBatchedChunkIterator(BatchedChunk chunk, SortedNumericDocValues clusterIdValues) {
        this.chunk = chunk;
        this.clusterIdValues = clusterIdValues;
    }

    @Override
    public int next() throws IOException {
        // Every document must carry a cluster id; one without fails the whole flush with an
        // IOException, both here and inside the comparator.
        if (!clusterIdValues.advanceExact(chunk.chunk()[index])) {
            throw new IOException("cluster id must not contains null values");
        }
        long startId = clusterIdValues.nextValue();

        index = ClusterArray.clusterBoundRange(chunk.chunk(), index, chunk.len(), doc -> {
            if (!clusterIdValues.advanceExact(doc)) {
                throw new IOException("cluster id must not contains null values");
            }
            return Long.compare(startId, clusterIdValues.nextValue());
        });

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

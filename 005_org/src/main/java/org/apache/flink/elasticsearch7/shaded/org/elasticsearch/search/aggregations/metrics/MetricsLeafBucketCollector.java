/*
 * Buffers collected documents per owning bucket ordinal and hands each full or finished batch, as
 * one range, to the four-argument collect overload. A flush happens when the owning bucket
 * changes, when the chunk fills, and in postCollect before the sub collector is told collection
 * has ended.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.metrics;

import com.huawei.utils.BatchedChunk;

import java.io.IOException;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.LeafBucketCollector;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.LeafBucketCollectorBase;

public class MetricsLeafBucketCollector extends LeafBucketCollectorBase {
    protected final BatchedChunk bc;

    public MetricsLeafBucketCollector(LeafBucketCollector sub, Object values, int batchSize) {
        super(sub, values);
        bc = new BatchedChunk(batchSize);
    }

    @Override
    public void collect(int doc, long owningBucketOrd) throws IOException {
        // A bucket of -1 is the unset bucket of an empty chunk; flushing on a change keeps each
        // batch within one owning bucket.
        if (bc.bucket() != -1L && bc.bucket() != owningBucketOrd) {
            doCollect();
        }

        bc.append(doc);
        bc.setBucket(owningBucketOrd);
        if (bc.full()) {
            doCollect();
        }
    }

    /**
     * Being protected, this flush can also be called or overridden by subclasses.
     */
    protected void doCollect() throws IOException {
        MetricBatchedChunkIterator iter = new MetricBatchedChunkIterator(bc);
        int from = 0;
        while (iter.hasNext()) {
            int to = iter.next();
            collect(bc.chunk(), from, to, bc.bucket());
            from = to;
        }
        bc.reset();
    }

    @Override
    public void postCollect() throws IOException {
        if (!bc.empty()) {
            doCollect();
        }
        sub.postCollect();
    }
}

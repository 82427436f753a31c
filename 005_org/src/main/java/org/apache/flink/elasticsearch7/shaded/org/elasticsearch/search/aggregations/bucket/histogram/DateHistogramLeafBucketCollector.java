/*
 * Buffers collected documents for one owning bucket ordinal at a time and flushes them to
 * innerCollect in batches. Each flush calls innerCollect once per run of documents whose dates
 * fall into the same rounded bucket. collect appends each document, flushing first when the owning
 * bucket changes and again when the chunk fills. postCollect flushes whatever remains before
 * passing on to the sub collector. Subclasses supply innerCollect, which receives the shared chunk
 * array and a from–to slice of it.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.bucket.histogram;

import com.huawei.utils.BatchedChunk;

import java.io.IOException;
import java.util.function.Function;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.SortedNumericDocValues;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.Rounding;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.LeafBucketCollector;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.LeafBucketCollectorBase;

public abstract class DateHistogramLeafBucketCollector extends LeafBucketCollectorBase {
    protected final BatchedChunk bc;
    private final SortedNumericDocValues values;
    private final Rounding.Prepared preparedRounding;
    private final Function<Long, Rounding.Prepared> updatePreparedRounding;

    public DateHistogramLeafBucketCollector(LeafBucketCollector sub, Object values, Rounding.Prepared preparedRounding, int batchSize, Function<Long, Rounding.Prepared> updatePreparedRounding) {
        super(sub, values);
        this.preparedRounding = preparedRounding;
        this.bc = new BatchedChunk(batchSize);
        this.values = (SortedNumericDocValues) values;
        this.updatePreparedRounding = updatePreparedRounding;
    }

    @Override
    public void collect(int doc, long owningBucketOrd) throws IOException {
        // A bucket of -1 marks a chunk with no documents yet, so the first document never forces a
        // flush; flushing on a change keeps one chunk within one owning bucket.
        if (bc.bucket() != -1L && bc.bucket() != owningBucketOrd) {
            doCollect();
        }

        bc.append(doc);
        bc.setBucket(owningBucketOrd);
        if (bc.full()) {
            doCollect();
        }
    }

    public abstract void innerCollect(int [] docs, int from, int to, long owningBucketOrd) throws IOException;

    public void doCollect() throws IOException {
        // Each flush builds its iterator from the rounding given at construction, so rounding
        // updates made during one flush are not kept for the next.
        DateHistogramBatchedChunkIterator itr = new DateHistogramBatchedChunkIterator(bc, values, preparedRounding, updatePreparedRounding);
        int from = 0;
        while (itr.hasNext()) {
            int to = itr.next();
            innerCollect(bc.chunk(), from, to, bc.bucket());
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

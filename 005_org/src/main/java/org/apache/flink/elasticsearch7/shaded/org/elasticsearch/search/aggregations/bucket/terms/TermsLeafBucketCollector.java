/*
 * Buffers collected documents for one owning bucket ordinal at a time and flushes them to the
 * four-argument collect overload, one run of equal cluster ids per call. Documents are appended
 * until the owning bucket changes or the chunk is full, and either event triggers a flush.
 * postCollect flushes the remainder before calling the sub collector's postCollect.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.bucket.terms;

import com.huawei.utils.BatchedChunk;

import java.io.IOException;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.SortedNumericDocValues;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.LeafBucketCollector;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.LeafBucketCollectorBase;

public class TermsLeafBucketCollector extends LeafBucketCollectorBase {
    private final SortedNumericDocValues clusterIdValues;
    protected final BatchedChunk bc;

    public TermsLeafBucketCollector(LeafBucketCollector sub, Object values, SortedNumericDocValues clusterIdValeus, int batchSize) {
        super(sub, values);
        this.clusterIdValues = clusterIdValeus;
        this.bc = new BatchedChunk(batchSize);
    }

    @Override
    public void collect(int doc, long owningBucketOrd) throws IOException {
        // A bucket of -1 means none is set yet, so the first document is appended without a flush.
        if (bc.bucket() != -1L && bc.bucket() != owningBucketOrd) {
            doCollect();
        }

        bc.append(doc);
        bc.setBucket(owningBucketOrd);
        if (bc.full()) {
            doCollect();
        }
    }

    private void doCollect() throws IOException {
        TermsBatchedChunkIterator ite = new TermsBatchedChunkIterator(bc, clusterIdValues);
        int from = 0;
        while (ite.hasNext()) {
            int to = ite.next();
            collect(bc.chunk(), from, to, bc.bucket());
            from = to;
        }
        // Reset only after all ranges are handed on, so the next batch starts empty.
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

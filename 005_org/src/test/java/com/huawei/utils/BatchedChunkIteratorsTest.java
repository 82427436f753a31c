/*
 * Builds small one-segment Lucene indexes in memory with a numeric doc-values field "v", puts all
 * their docs into one chunk with one bucket, and checks where the terms, date-histogram and metric
 * iterators cut that chunk into runs of docs that share a key. index() writes the docs, chunk()
 * fills the chunk, and runs() turns the iterator's successive end positions into "from-to"
 * strings, so each test compares one list. The last test checks the sorted-range searches of
 * ClusterArray and RangeSearcher on ascending and descending int arrays.
 */
package com.huawei.utils;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.document.Document;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.document.SortedNumericDocValuesField;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.DirectoryReader;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.IndexWriter;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.IndexWriterConfig;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.LeafReader;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.SortedNumericDocValues;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.ByteBuffersDirectory;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.Rounding;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramBatchedChunkIterator;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.bucket.terms.TermsBatchedChunkIterator;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.metrics.MetricBatchedChunkIterator;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** J7: doc values of an in-memory index, split by the batched-chunk iterators into per-bucket runs. */
class BatchedChunkIteratorsTest {

    /** One segment, one doc per value, the docs in the order given; a null value leaves the doc without one. */
    private static LeafReader index(Long... values) throws IOException {
        ByteBuffersDirectory dir = new ByteBuffersDirectory();
        // Closing the writer at the end of the try block commits the documents;
        // DirectoryReader.open finds only committed segments and would fail on a directory that
        // has no commit yet.
        try (IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig())) {
            for (Long value : values) {
                Document doc = new Document();
                if (value != null) {
                    doc.add(new SortedNumericDocValuesField("v", value));
                }
                writer.addDocument(doc);
            }
        }
        // The few docs come from one writer session, so the first leaf holds them all, with doc
        // ids 0, 1, 2 … in the order of the arguments.
        return DirectoryReader.open(dir).leaves().get(0).reader();
    }

    /** The chunk as the leaf collectors fill it: every doc of the reader, one owning bucket. */
    private static BatchedChunk chunk(LeafReader reader) {
        BatchedChunk chunk = new BatchedChunk(16);
        // Docs are appended in id order, so a run bound that the iterator returns is both a chunk
        // position and a doc id.
        for (int doc = 0; doc < reader.maxDoc(); doc++) {
            chunk.append(doc);
        }
        chunk.setBucket(0);
        return chunk;
    }

    /** The collectors' loop: each next() ends a half-open run [from, to). */
    private static List<String> runs(BatchedChunkIterator iterator) throws IOException {
        List<String> runs = new ArrayList<>();
        // Each run starts where the one before ended, so end positions 2, 4, 5 become "0-2",
        // "2-4", "4-5".
        int from = 0;
        while (iterator.hasNext()) {
            int to = iterator.next();
            runs.add(from + "-" + to);
            from = to;
        }
        return runs;
    }

    @Test
    void termsRunsKeepLongClusterIdsApart() throws IOException {
        // far is 4294967297 and differs from 1 only above bit 32, so a key cut to an int would
        // look equal to 1 and merge the first four docs into one run.
        long far = 1L + (1L << 32);
        LeafReader reader = index(1L, 1L, far, far, 2L);
        SortedNumericDocValues ids = reader.getSortedNumericDocValues("v");
        // The ids 1, 1, far, far, 2 change value after doc 1 and after doc 3, which gives three
        // runs.
        assertEquals(List.of("0-2", "2-4", "4-5"), runs(new TermsBatchedChunkIterator(chunk(reader), ids)));
    }

    @Test
    void termsRefuseADocWithoutClusterId() throws IOException {
        LeafReader reader = index(1L, null);
        TermsBatchedChunkIterator iterator =
                new TermsBatchedChunkIterator(chunk(reader), reader.getSortedNumericDocValues("v"));
        // The first next() already reaches doc 1, which has no value, and must fail with an
        // IOException instead of ending a run there.
        assertThrows(IOException.class, iterator::next);
    }

    @Test
    void dateHistogramRunsFollowTheRoundedDay() throws IOException {
        long day = 86_400_000L;
        // Rounded down to the day, the first two values fall on day 1, the next three on day 2 and
        // the last on day 3, giving runs 0-2, 2-5 and 5-6.
        LeafReader reader = index(day + 5, day + 6, 2 * day, 2 * day + 1, 2 * day + 2, 3 * day);
        Rounding.Prepared rounding = Rounding.builder(Rounding.DateTimeUnit.DAY_OF_MONTH).build().prepareForUnknown();
        DateHistogramBatchedChunkIterator iterator = new DateHistogramBatchedChunkIterator(
                chunk(reader), reader.getSortedNumericDocValues("v"), rounding, rounded -> rounding);
        assertEquals(List.of("0-2", "2-5", "5-6"), runs(iterator));
    }

    @Test
    void metricsTakeTheWholeChunkAsOneRun() throws IOException {
        // The values 7, 3, 9 are not sorted, and the run still covers all three docs, because a
        // metric has no key to split on.
        assertEquals(List.of("0-3"), runs(new MetricBatchedChunkIterator(chunk(index(7L, 3L, 9L)))));
        // An empty chunk yields no run at all: hasNext() is false from the start.
        assertEquals(List.of(), runs(new MetricBatchedChunkIterator(new BatchedChunk(4))));
    }

    @Test
    void searchersFindTheBoundsOfASortedRange() throws IOException {
        int[] asc = {1, 3, 3, 5, 8};
        // Starting at index 1, the 3s sit at indices 1 and 2, and 3 is the first index past them.
        assertEquals(3, ClusterArray.clusterBoundRange(asc, 1, asc.length, doc -> 3 - doc));
        // values in [3, 6): first index >= 3 is 1, last index < 6 is 3
        assertEquals(1, RangeSearcher.firstGreaterOrEqualThanLowerBound(asc, 0, asc.length, true, doc -> doc - 3));
        assertEquals(3, RangeSearcher.lastLessThanUpperBound(asc, 0, asc.length, true, doc -> doc - 6));
        int[] desc = {8, 5, 3, 3, 1};
        // In the descending array the values of at least 3 fill indices 0 to 3, so the lower-bound
        // search returns the far end, 3.
        assertEquals(3, RangeSearcher.firstGreaterOrEqualThanLowerBound(desc, 0, desc.length, false, doc -> doc - 3));
        // The first value below 6 in the descending array is 5 at index 1, so both arrays give a
        // range that covers the values 5, 3, 3.
        assertEquals(1, RangeSearcher.lastLessThanUpperBound(desc, 0, desc.length, false, doc -> doc - 6));
    }
}

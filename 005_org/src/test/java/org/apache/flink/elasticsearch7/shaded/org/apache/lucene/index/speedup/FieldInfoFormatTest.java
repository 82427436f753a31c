/*
 * Builds Lucene FieldInfo objects for one field "f" with chosen index options, doc-values type and
 * attributes, wraps them in FieldInfoFormat, and checks the flags and analyzer kind it reports.
 * format() builds the field and flags() renders every getter into one string, so each case is a
 * single comparison.
 */
package org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.speedup;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.DocValuesType;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.FieldInfo;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.IndexOptions;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** What the speed-up writer is told of a field: its index options as flags, its analyzer kind. */
class FieldInfoFormatTest {

    private static FieldInfoFormat format(IndexOptions options, DocValuesType docValues, Map<String, String> attributes) {
        // Payloads are switched on only from DOCS_AND_FREQS_AND_POSITIONS upward, because
        // FieldInfo rejects a field that stores payloads without indexing positions.
        boolean payloads = options.compareTo(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS) >= 0;
        // Norms are not omitted and no points or term vectors are set, so the norms flag is true
        // in every case below.
        return new FieldInfoFormat(new FieldInfo("f", 0, false, false, payloads, options, docValues, -1, attributes, 0, 0, 0, false));
    }

    private static String flags(FieldInfoFormat f) {
        return "freq=" + f.hasFreq() + " prox=" + f.hasProx() + " offsets=" + f.hasOffsets() + " norms=" + f.hasNorms()
                + " docValues=" + f.hasDocValues() + " payloads=" + f.hasPayloads() + " analyzer=" + f.getAnalyzerType();
    }

    @Test
    void flagsFollowIndexOptionsAndTheAnalyzerTheTokenizedAttribute() {
        // Positions imply both freq and prox, while offsets stay false because the options stop
        // below offsets.
        assertEquals("freq=true prox=true offsets=false norms=true docValues=false payloads=true analyzer=2",
                flags(format(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS, DocValuesType.NONE, Map.of("tokenized", "TRUE"))));
        // DOCS indexes no frequencies or positions; any doc-values type other than NONE sets
        // docValues.
        assertEquals("freq=false prox=false offsets=false norms=true docValues=true payloads=false analyzer=1",
                flags(format(IndexOptions.DOCS, DocValuesType.SORTED, Map.of("tokenized", "yes"))));
        // With no tokenized attribute the analyzer kind falls back to UNKNOWN's ordinal; the
        // values "TRUE" and "yes" give 2 and 1.
        assertEquals(FieldInfoFormat.AnalyzerType.UNKNOWN.ordinal(),
                format(IndexOptions.DOCS, DocValuesType.NONE, Map.of()).getAnalyzerType());
    }
}

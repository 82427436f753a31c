/*
 * Combines the processors of the fetch sub-phases listed on the query shard context into one
 * processor. getProcessor asks each sub-phase for a processor with the same fetch context, keeps
 * the non-null ones in list order, and returns null when none remain. The returned processor
 * forwards every setNextReader and process call to each kept processor in that order.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.fetch.subphase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.LeafReaderContext;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.fetch.FetchContext;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.fetch.FetchSubPhase;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.fetch.FetchSubPhaseProcessor;

public class FetchPayloadPhase implements FetchSubPhase {
    @Override
    public FetchSubPhaseProcessor getProcessor(FetchContext fetchContext) throws IOException {
        List<FetchSubPhaseProcessor> payloadProcessors = new ArrayList<>();
        for (FetchSubPhase fetchSubPhase: fetchContext.getSearchContext().getQueryShardContext().fetchSubPhases()) {
            FetchSubPhaseProcessor processor = fetchSubPhase.getProcessor(fetchContext);
            if (processor != null) {
                payloadProcessors.add(processor);
            }
        }
        // Returning null follows the FetchSubPhase convention for a sub-phase with no work, so no
        // empty wrapper is created.
        if (payloadProcessors.isEmpty()) {
            return null;
        }
        return new FetchSubPhaseProcessor() {
            @Override
            public void setNextReader(LeafReaderContext readerContext) throws IOException {
                // Each wrapped processor must see the new segment before process is called for
                // hits in it.
                for (FetchSubPhaseProcessor fetchSubPhaseProcessor : payloadProcessors) {
                    fetchSubPhaseProcessor.setNextReader(readerContext);
                }
            }

            @Override
            public void process(HitContext hitContext) throws IOException {
                for (FetchSubPhaseProcessor fetchSubPhaseProcessor : payloadProcessors) {
                    fetchSubPhaseProcessor.process(hitContext);
                }
            }
        };
    }
}

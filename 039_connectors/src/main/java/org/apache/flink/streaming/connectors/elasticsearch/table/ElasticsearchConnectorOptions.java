package org.apache.flink.streaming.connectors.elasticsearch.table;

/** Options of the Elasticsearch table sink. */
public class ElasticsearchConnectorOptions {

    /** What the sink does with UPDATE_BEFORE and DELETE rows. */
    public enum DeleteStrategy {
        /** Both delete the row's document. */
        DELETE(false, false),
        /** Both are dropped (UPDATE_BEFORE only where the sink ignores retractions). */
        IGNORE_DELETE(true, true),
        /**
         * The document stays, its non-key fields set to null; UPDATE_BEFORE is dropped where the
         * sink ignores retractions.
         */
        NON_PK_FIELD_TO_NULL(true, false);

        private final boolean ignoreUpdateBefore;
        private final boolean ignoreDeletion;

        DeleteStrategy(boolean ignoreUpdateBefore, boolean ignoreDeletion) {
            this.ignoreUpdateBefore = ignoreUpdateBefore;
            this.ignoreDeletion = ignoreDeletion;
        }

        public boolean isIgnoreUpdateBefore() {
            return ignoreUpdateBefore;
        }

        public boolean isIgnoreDeletion() {
            return ignoreDeletion;
        }
    }
}

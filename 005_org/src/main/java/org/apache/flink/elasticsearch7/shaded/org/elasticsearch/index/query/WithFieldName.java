package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.query;

/**
 * Common interface for ES query and filter builders that allows uniform access to the
 * field name the lookup should be performed on
 */
public interface WithFieldName {
    String fieldName();
}

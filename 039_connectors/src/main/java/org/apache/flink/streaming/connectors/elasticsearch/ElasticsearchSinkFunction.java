package org.apache.flink.streaming.connectors.elasticsearch;

import java.io.Serializable;

import org.apache.flink.api.common.functions.RuntimeContext;

/**
 * Turns each element a sink receives into Elasticsearch requests and hands them to the sink's
 * {@link RequestIndexer}.
 */
public interface ElasticsearchSinkFunction<T> extends Serializable {

    /** Called once on the sink's task before the first element. */
    void open(RuntimeContext ctx) throws Exception;

    void process(T element, RuntimeContext ctx, RequestIndexer indexer);
}

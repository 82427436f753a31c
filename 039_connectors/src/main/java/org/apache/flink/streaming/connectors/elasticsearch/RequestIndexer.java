package org.apache.flink.streaming.connectors.elasticsearch;

import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.update.UpdateRequest;

/** Takes the requests an {@link ElasticsearchSinkFunction} makes; the sink sends them in bulk. */
public interface RequestIndexer {

    void add(DeleteRequest deleteRequest);

    void add(IndexRequest indexRequest);

    void add(UpdateRequest updateRequest);
}

/*
 * Tests how RowElasticsearchSinkFunction turns changelog rows into the requests it hands to a
 * RequestIndexer. The process helper builds a function that always writes to index "orders", opens
 * it, and feeds each row in turn. A ListIndexer records the requests, and each one is then
 * rendered as a string. The tests compare these strings to check routing, rows without a key, and
 * how the delete strategy and the ignoreRetract flag decide between upsert, delete and drop.
 */
package org.apache.flink.streaming.connectors.elasticsearch.table;

import static org.apache.flink.streaming.connectors.elasticsearch.table.ConvertersTest.JSON;
import static org.apache.flink.streaming.connectors.elasticsearch.table.ConvertersTest.SINK_CONTEXT;
import static org.apache.flink.streaming.connectors.elasticsearch.table.ConvertersTest.row;
import static org.apache.flink.streaming.connectors.elasticsearch.table.ConvertersTest.schema;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.streaming.connectors.elasticsearch.RequestIndexer;
import org.apache.flink.streaming.connectors.elasticsearch.table.ElasticsearchConnectorOptions.DeleteStrategy;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.data.RowData;
import org.apache.flink.types.RowKind;
import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.xcontent.XContentType;
import org.junit.jupiter.api.Test;

/** J4: changelog rows to the requests handed to the RequestIndexer. */
class RowElasticsearchSinkFunctionTest {

    /** What a sink hands in: requests for the JSON documents, in Elasticsearch 8 (no types). */
    static class JsonRequestFactory implements RequestFactory {
        /**
         * The docType argument is ignored. docAsUpsert(true) makes Elasticsearch insert the
         * document when none exists under the key, so inserts and updates both arrive as UPDATE.
         */
        @Override
        public UpdateRequest createUpdateRequest(String index, String docType, String key, byte[] document) {
            return new UpdateRequest(index, key).doc(document, XContentType.JSON).docAsUpsert(true);
        }

        @Override
        public IndexRequest createIndexRequest(String index, String docType, String key, byte[] document) {
            // In the keyless test the key is null, so the request carries no id and renders as
            // "orders/null".
            return new IndexRequest(index).id(key).source(document, XContentType.JSON);
        }

        @Override
        public DeleteRequest createDeleteRequest(String index, String docType, String key) {
            // A delete carries only the index and key, so process renders it without retry count
            // or document.
            return new DeleteRequest(index, key);
        }
    }

    /**
     * Keeps every request from all three add overloads in one list, in arrival order, so a test
     * checks order and request type together.
     */
    static class ListIndexer implements RequestIndexer {
        final List<DocWriteRequest<?>> requests = new ArrayList<>();

        @Override
        public void add(DeleteRequest deleteRequest) {
            requests.add(deleteRequest);
        }

        @Override
        public void add(IndexRequest indexRequest) {
            requests.add(indexRequest);
        }

        @Override
        public void add(UpdateRequest updateRequest) {
            requests.add(updateRequest);
        }
    }

    /** Each request as "type index/id routing document" (document for updates and index requests). */
    static List<String> process(TableSchema schema, boolean ignoreRetract, DeleteStrategy strategy,
            RoutingConverter routing, RowData... rows) throws Exception {
        // The 3 passed here is what shows up as "retry=3" on every update request in the expected
        // strings.
        RowElasticsearchSinkFunction function = new RowElasticsearchSinkFunction(
                row -> "orders", null, JSON.createRuntimeEncoder(SINK_CONTEXT, schema.toPhysicalRowDataType()),
                new KeepPrimaryKeyRowConverter(schema, JSON, SINK_CONTEXT), new JsonRequestFactory(),
                new KeyExtractor(schema), 3, ignoreRetract, strategy, routing);
        // The function is opened before any row reaches it; the test supplies no runtime context.
        function.open(null);
        ListIndexer indexer = new ListIndexer();
        for (RowData row : rows) {
            function.process(row, null, indexer);
        }
        List<String> requests = new ArrayList<>();
        for (DocWriteRequest<?> request : indexer.requests) {
            // Routing prints as "null" when the routing converter gives none, as in the no-routing
            // tests. A delete stops here, for example "DELETE orders/1 1".
            String text = request.opType() + " " + request.index() + "/" + request.id() + " " + request.routing();
            if (request instanceof UpdateRequest) {
                UpdateRequest update = (UpdateRequest) request;
                // retryOnConflict reports the count given to the function at construction.
                text += " retry=" + update.retryOnConflict() + " " + update.doc().source().utf8ToString();
            } else if (request instanceof IndexRequest) {
                text += " " + ((IndexRequest) request).source().utf8ToString();
            }
            requests.add(text);
        }
        return requests;
    }

    /**
     * Sets the kind in place and returns the same object, so untagged rows keep the kind
     * ConvertersTest.row gives them.
     */
    static RowData kind(RowKind kind, RowData row) {
        row.setRowKind(kind);
        return row;
    }

    @Test
    void changelogBecomesRequestsWithRouting() throws Exception {
        // With "id" as primary key, the DefaultRoutingConverter routes each request by key, so the
        // routing equals the id (1 or 2) in the expected strings.
        TableSchema schema = schema("id");
        RoutingConverter routing = new DefaultRoutingConverter(new KeyExtractor(schema));
        // Under NON_PK_FIELD_TO_NULL, the UPDATE_BEFORE and DELETE rows become upserts that keep
        // only the key and null every other field. The insert and the UPDATE_AFTER row become full
        // upserts.
        assertEquals(List.of(
                "UPDATE orders/1 1 retry=3 {\"id\":1,\"name\":\"a\",\"n\":3}",
                "UPDATE orders/2 2 retry=3 {\"id\":2,\"name\":\"b\",\"n\":4}",
                "UPDATE orders/1 1 retry=3 {\"id\":1,\"name\":null,\"n\":null}",
                "UPDATE orders/2 2 retry=3 {\"id\":2,\"name\":null,\"n\":null}"),
                process(schema, false, DeleteStrategy.NON_PK_FIELD_TO_NULL, routing,
                        row(1, "a", 3), kind(RowKind.UPDATE_AFTER, row(2, "b", 4)),
                        kind(RowKind.UPDATE_BEFORE, row(1, "a", 3)), kind(RowKind.DELETE, row(2, "b", 4))));
        // Under DELETE the same two retractions become deletes, still routed by their keys.
        assertEquals(List.of("DELETE orders/1 1", "DELETE orders/2 2"),
                process(schema, false, DeleteStrategy.DELETE, routing,
                        kind(RowKind.UPDATE_BEFORE, row(1, "a", 3)), kind(RowKind.DELETE, row(2, "b", 4))));
    }

    @Test
    void rowsWithoutKeyAreIndexedAsNewDocuments() throws Exception {
        // schema() declares no key, so no id or routing can be derived, and the row is sent as an
        // INDEX request instead of an upsert.
        assertEquals(List.of("INDEX orders/null null {\"id\":1,\"name\":\"a\",\"n\":3}"),
                process(schema(), false, DeleteStrategy.DELETE, RoutingConverter.NoOpRoutingConverter.INSTANCE,
                        row(1, "a", 3)));
    }

    @Test
    void deleteStrategyDecidesWhatIsDropped() throws Exception {
        // The array is reused by all four calls; each call builds and opens a fresh function, so
        // no state carries over.
        RowData[] retractions = {kind(RowKind.UPDATE_BEFORE, row(1, "a", 3)), kind(RowKind.DELETE, row(2, "b", 4))};
        RoutingConverter noRouting = RoutingConverter.NoOpRoutingConverter.INSTANCE;
        // UPDATE_BEFORE is dropped only when the strategy ignores it and the sink ignores retractions
        assertEquals(List.of("UPDATE orders/2 null retry=3 {\"id\":2,\"name\":null,\"n\":null}"),
                process(schema("id"), true, DeleteStrategy.NON_PK_FIELD_TO_NULL, noRouting, retractions));
        // With the DELETE strategy, ignoreRetract does not drop UPDATE_BEFORE: both rows still
        // become deletes.
        assertEquals(List.of("DELETE orders/1 null", "DELETE orders/2 null"),
                process(schema("id"), true, DeleteStrategy.DELETE, noRouting, retractions));
        // IGNORE_DELETE without ignoreRetract: the UPDATE_BEFORE row becomes a delete, and only
        // the DELETE row is dropped.
        assertEquals(List.of("DELETE orders/1 null"),
                process(schema("id"), false, DeleteStrategy.IGNORE_DELETE, noRouting, retractions));
        // Both settings ignore retractions, so neither row produces a request.
        assertEquals(List.of(), process(schema("id"), true, DeleteStrategy.IGNORE_DELETE, noRouting, retractions));
    }
}

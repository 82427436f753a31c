/*
 * Turns each changelog row into an Elasticsearch write request and hands it to the request
 * indexer. process dispatches on the row kind: insert and update-after rows become upserts, while
 * update-before and delete rows become deletions unless the delete strategy and flags say to drop
 * them. An upsert sends an update request when a key can be derived and an index request
 * otherwise. A deletion either deletes by key or, under the non-key-to-null strategy, sends an
 * update whose non-key fields are null. Every request gets the generated index and the document
 * type, update requests also get the conflict retry count, and any request gets a routing value
 * when the routing converter supports one.
 */
package org.apache.flink.streaming.connectors.elasticsearch.table;

import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Nullable;

import org.apache.flink.annotation.Internal;
import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.common.serialization.RuntimeContextInitializationContextAdapters;
import org.apache.flink.api.common.serialization.SerializationSchema;
import org.apache.flink.streaming.connectors.elasticsearch.ElasticsearchSinkFunction;
import org.apache.flink.streaming.connectors.elasticsearch.RequestIndexer;
import org.apache.flink.table.api.TableException;
import org.apache.flink.table.data.RowData;
import org.apache.flink.util.Preconditions;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.update.UpdateRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Internal
class RowElasticsearchSinkFunction implements ElasticsearchSinkFunction<RowData> {

    private static final Logger LOG = LoggerFactory.getLogger(RowElasticsearchSinkFunction.class);
    private static final long serialVersionUID = 1L;

    private final IndexGenerator indexGenerator;
    private final String docType;
    private final SerializationSchema<RowData> serializationSchema;
    private final KeepPrimaryKeyRowConverter keepPrimaryKeyRowConverter;
    private final RequestFactory requestFactory;
    /**
     * Derives the document key from a row; a null result makes upserts fall back to index
     * requests.
     */
    private final Function<RowData, String> createKey;
    /**
     * Applied to update requests only when positive; zero or a negative value leaves the request's
     * default.
     */
    private final int retryOnConflict;
    private final RoutingConverter routingConverter;

    /**
     * Only takes effect together with a delete strategy that ignores update-before rows.
     */
    private final boolean ignoreRetract;
    private final ElasticsearchConnectorOptions.DeleteStrategy deleteStrategy;

    public RowElasticsearchSinkFunction(
            IndexGenerator indexGenerator,
            @Nullable String docType,
            SerializationSchema<RowData> serializationSchema,
            KeepPrimaryKeyRowConverter keepPrimaryKeyRowConverter,
            RequestFactory requestFactory,
            Function<RowData, String> createKey,
            int retryOnConflict,
            boolean ignoreRetract,
            ElasticsearchConnectorOptions.DeleteStrategy deleteStrategy,
            RoutingConverter routingConverter) {
        this.indexGenerator = Preconditions.checkNotNull(indexGenerator);
        this.docType = docType;
        this.serializationSchema = Preconditions.checkNotNull(serializationSchema);
        this.keepPrimaryKeyRowConverter = Preconditions.checkNotNull(keepPrimaryKeyRowConverter);
        this.requestFactory = Preconditions.checkNotNull(requestFactory);
        this.createKey = Preconditions.checkNotNull(createKey);
        this.retryOnConflict = retryOnConflict;
        this.ignoreRetract = ignoreRetract;
        this.routingConverter = routingConverter;
        this.deleteStrategy = deleteStrategy;
    }

    @Override
    public void open(RuntimeContext ctx) throws Exception {
        serializationSchema.open(
                RuntimeContextInitializationContextAdapters.serializationAdapter(ctx));
        keepPrimaryKeyRowConverter.open(
                RuntimeContextInitializationContextAdapters.serializationAdapter(ctx));
        indexGenerator.open();
    }

    @Override
    public void process(RowData element, RuntimeContext ctx, RequestIndexer indexer) {
        switch (element.getRowKind()) {
            case INSERT:
            case UPDATE_AFTER:
                processUpsert(element, indexer);
                break;
            case UPDATE_BEFORE:
                // Both conditions must hold to drop the row: with ignoreRetract false, an
                // update-before row still causes a deletion even if the strategy ignores
                // update-before rows.
                if (deleteStrategy.isIgnoreUpdateBefore() && ignoreRetract) {
                    // do nothing
                    break;
                }
                processDelete(element, indexer);
                break;
            case DELETE:
                // Delete rows are dropped on the strategy alone, regardless of ignoreRetract.
                if (deleteStrategy.isIgnoreDeletion()) {
                    // do nothing
                    break;
                }
                processDelete(element, indexer);
                break;
            default:
                // Any other row kind raises a TableException.
                throw new TableException("Unsupported message kind: " + element.getRowKind());
        }
    }

    private void processUpsert(RowData row, RequestIndexer indexer) {
        // The full row is encoded before the key check because both request types carry the same
        // document.
        final byte[] document = serializationSchema.serialize(row);
        final String key = createKey.apply(row);
        if (key != null) {
            final UpdateRequest updateRequest =
                    requestFactory.createUpdateRequest(
                            indexGenerator.generate(row), docType, key, document);
            if (retryOnConflict > 0) {
                updateRequest.retryOnConflict(retryOnConflict);
            }
            if (this.routingConverter.supportConvert()) {
                updateRequest.routing(this.routingConverter.convert(row));
            }
            indexer.add(updateRequest);
        } else {
            // Without a key the row is written as an index request, which receives the null key
            // and no conflict retry count.
            IndexRequest indexRequest =
                    requestFactory.createIndexRequest(
                            indexGenerator.generate(row), docType, key, document);
            if (this.routingConverter.supportConvert()) {
                indexRequest.routing(this.routingConverter.convert(row));
            }
            indexer.add(indexRequest);
        }
    }

    private void processDelete(RowData row, RequestIndexer indexer) {
        final String key = createKey.apply(row);
        // Under NON_PK_FIELD_TO_NULL a deletion becomes an update carrying the row with every
        // non-primary-key field set to null, rather than a delete request.
        if (deleteStrategy == ElasticsearchConnectorOptions.DeleteStrategy.NON_PK_FIELD_TO_NULL) {
            final byte[] document = keepPrimaryKeyRowConverter.convert(row);
            final UpdateRequest updateRequest =
                    requestFactory.createUpdateRequest(
                            indexGenerator.generate(row), docType, key, document);
            if (retryOnConflict > 0) {
                updateRequest.retryOnConflict(retryOnConflict);
            }
            if (this.routingConverter.supportConvert()) {
                updateRequest.routing(this.routingConverter.convert(row));
            }
            indexer.add(updateRequest);
        } else {
            // Every other strategy issues a delete by the derived key, routed the same way as
            // upserts.
            DeleteRequest deleteRequest =
                    requestFactory.createDeleteRequest(indexGenerator.generate(row), docType, key);
            if (this.routingConverter.supportConvert()) {
                deleteRequest.routing(this.routingConverter.convert(row));
            }
            indexer.add(deleteRequest);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RowElasticsearchSinkFunction that = (RowElasticsearchSinkFunction) o;
        // Equality covers the index generator, document type, encoder, request factory and key
        // function, the same five fields hashCode uses, so the two stay consistent.
        return Objects.equals(indexGenerator, that.indexGenerator)
                && Objects.equals(docType, that.docType)
                && Objects.equals(serializationSchema, that.serializationSchema)
                && Objects.equals(requestFactory, that.requestFactory)
                && Objects.equals(createKey, that.createKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                indexGenerator, docType, serializationSchema, requestFactory, createKey);
    }
}

/*
 * Declares the serializable factory that the sink function calls to build update, index and delete
 * requests from an index name, an optional document type, a document key and an encoded document.
 */
package org.apache.flink.streaming.connectors.elasticsearch.table;

import java.io.Serializable;

import org.apache.flink.annotation.Internal;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.update.UpdateRequest;

/**
 * Creates the {@link UpdateRequest}s, {@link IndexRequest}s and {@link DeleteRequest}s used in
 * {@link RowElasticsearchSinkFunction}.
 */
@Internal
interface RequestFactory extends Serializable {

	UpdateRequest createUpdateRequest(
		String index,
		String docType,
		String key,
		byte[] document);

	/**
	 * The sink calls this only when the row produced no key, so the key arrives here as null.
	 */
	IndexRequest createIndexRequest(String index, String docType, String key, byte[] document);

	DeleteRequest createDeleteRequest(String index, String docType, String key);
}

/*
 * Routing converter that always supports routing and takes each row's routing value from the
 * supplied key extractor, so documents are routed by the extracted key.
 */
package org.apache.flink.streaming.connectors.elasticsearch.table;

import org.apache.flink.table.data.RowData;

public class DefaultRoutingConverter implements RoutingConverter {

	private final KeyExtractor keyExtractor;

	public DefaultRoutingConverter(KeyExtractor keyExtractor) {
		this.keyExtractor = keyExtractor;
	}

	@Override
	public boolean supportConvert() {
		return true;
	}

	@Override
	public String convert(RowData rowData) {
		return this.keyExtractor.apply(rowData);
	}
}

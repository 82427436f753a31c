package com.alibaba.ververica.connectors.kafka.catalog;

import java.util.Collections;
import java.util.Properties;

import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.catalog.CatalogBaseTable;
import org.apache.flink.table.catalog.CatalogTable;
import org.apache.flink.table.catalog.ObjectPath;
import org.apache.flink.table.catalog.exceptions.TableNotExistException;
import org.apache.flink.table.types.DataType;
import org.apache.flink.util.StringUtils;

import static com.alibaba.ververica.connectors.kafka.catalog.KafkaConnectorType.KAFKA;

/**
 * A catalog extending KafkaCatalogBase, for the tests and the README: each topic is a json table of
 * (id INT, name STRING) with the Kafka metadata columns; its comment counts the topic's partitions.
 */
public class JsonTopicCatalog extends KafkaCatalogBase {
	static final DataType VALUE_ROW = DataTypes.ROW(
			DataTypes.FIELD("id", DataTypes.INT()), DataTypes.FIELD("name", DataTypes.STRING()));

	public JsonTopicCatalog(String name, String bootstrapServers, String keyPrefix, String valuePrefix) {
		super(name, DEFAULT_DB, bootstrapServers, "g1", "json", keyPrefix, valuePrefix, new Properties());
	}

	@Override
	public CatalogBaseTable getTable(ObjectPath path) throws TableNotExistException {
		if (!tableExists(path)) {
			throw new TableNotExistException(getName(), path);
		}
		String topic = path.getObjectName();
		return CatalogTable.newBuilder()
				.schema(appendKafkaMetadataAndPK(fromRowDataType(VALUE_ROW, StringUtils.isNullOrWhitespaceOnly(valuePrefix) ? "" : valuePrefix), null))
				.comment("partitions: " + getTopicPartitions(topic).size())
				.options(createTableProperties(topic, Collections.emptySet(), KAFKA))
				.build();
	}
}

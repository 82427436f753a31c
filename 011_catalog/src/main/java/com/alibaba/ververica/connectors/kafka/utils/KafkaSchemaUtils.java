package com.alibaba.ververica.connectors.kafka.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.types.DataType;

/**
 * Schema helpers for Kafka catalog tables.
 */
public class KafkaSchemaUtils {

	/**
	 * The metadata the Kafka connector's source can read, by key, with its data type. Catalog tables
	 * add each entry as a virtual metadata column named by its key.
	 */
	public static final Map<String, DataType> KAFKA_METADATA;

	static {
		Map<String, DataType> metadata = new LinkedHashMap<>();
		metadata.put("topic", DataTypes.STRING().notNull());
		metadata.put("partition", DataTypes.INT().notNull());
		metadata.put("headers", DataTypes.MAP(DataTypes.STRING().nullable(), DataTypes.BYTES().nullable()).notNull());
		metadata.put("leader-epoch", DataTypes.INT().nullable());
		metadata.put("offset", DataTypes.BIGINT().notNull());
		metadata.put("timestamp", DataTypes.TIMESTAMP_WITH_LOCAL_TIME_ZONE(3).notNull());
		metadata.put("timestamp-type", DataTypes.STRING().notNull());
		KAFKA_METADATA = Collections.unmodifiableMap(metadata);
	}

	private KafkaSchemaUtils() {
	}
}

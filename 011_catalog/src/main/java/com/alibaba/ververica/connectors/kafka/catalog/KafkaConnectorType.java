package com.alibaba.ververica.connectors.kafka.catalog;

/**
 * The Kafka table connectors a catalog table can be built for; each names the connector option value.
 */
public enum KafkaConnectorType {
	KAFKA("kafka"),
	UPSERT_KAFKA("upsert-kafka");

	private final String connectorType;

	KafkaConnectorType(String connectorType) {
		this.connectorType = connectorType;
	}

	public String getConnectorType() {
		return connectorType;
	}
}

/*
 * Builds the Kafka source for the job. Connection settings are read from application.properties
 * once, when the class loads. getKafkaConsumer then joins them with MessageDeserializationSchema
 * to make a consumer of Message records for the configured topic.
 */
package com.quaromex.reporting.normalworkpiece;

import com.quaromex.reporting.commons.utils.PropertiesUtils;
import com.quaromex.reporting.normalworkpiece.models.Message;

import java.util.Properties;

import org.apache.flink.streaming.connectors.kafka.FlinkKafkaConsumer;

public class DataSource {
    private static final Properties PROP = PropertiesUtils.readFile("application.properties");
    private static final String TOPIC = PROP.getProperty("kafka.topic");
    private static final String GROUP_ID = PROP.getProperty("kafka.group.id");
    private static final String BOOTSTRAP_SERVERS = PROP.getProperty("kafka.bootstrap.servers");

    public static FlinkKafkaConsumer<Message> getKafkaConsumer() {
        Properties kafkaProps = new Properties();
        // When this environment variable is set, it overrides kafka.bootstrap.servers from the
        // file. The lookup runs on every call.
        String DLP_KAFKA_SERVICES = System.getenv("DLP_KAFKA_SERVICES");
        if (DLP_KAFKA_SERVICES != null) {
            kafkaProps.setProperty("bootstrap.servers", DLP_KAFKA_SERVICES);
        } else {
            kafkaProps.setProperty("bootstrap.servers", BOOTSTRAP_SERVERS);
        }
        kafkaProps.setProperty("group.id", GROUP_ID);

        return new FlinkKafkaConsumer<>(TOPIC, new MessageDeserializationSchema(), kafkaProps);
    }
}

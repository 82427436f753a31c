/*
 * Turns each Kafka record value, a JSON byte array, into a Message using a shared Jackson mapper.
 * The stream it feeds is unbounded, and its produced type is Message.
 */
package com.quaromex.reporting.normalworkpiece;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quaromex.reporting.normalworkpiece.models.Message;

import java.io.IOException;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.streaming.connectors.kafka.KafkaDeserializationSchema;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessageDeserializationSchema implements KafkaDeserializationSchema<Message> {

    private static final Logger LOGGER = LogManager.getLogger();

    private static final long serialVersionUID = -8994455052939875563L;

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // Unknown JSON fields are ignored instead of causing a failure, and any Jackson modules
        // found on the classpath are registered.
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).findAndRegisterModules();
    }

    @Override
    public boolean isEndOfStream(Message nextElement) {
        return false;
    }

    @Override
    public Message deserialize(ConsumerRecord<byte[], byte[]> record) throws Exception {
        try {
            return OBJECT_MAPPER.readValue(record.value(), Message.class);
        } catch (IOException e) {
            LOGGER.error(e);
        }

        return null;
    }

    @Override
    public TypeInformation<Message> getProducedType() {
        return TypeInformation.of(Message.class);
    }
}

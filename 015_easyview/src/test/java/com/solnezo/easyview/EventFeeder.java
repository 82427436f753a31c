package com.solnezo.easyview;

import com.solnezo.easyview.event.KeyObjectValueEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.serialization.TypeInformationSerializationSchema;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.streaming.siddhi.control.ControlEvent;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.StringDeserializer;

/**
 * Test scope: feeds SidhhikafkaJob as its users do, in the Flink serialization the job reads (TypeInformationSerializationSchema),
 * and reads its JSON records back. {@code main(bootstrapServers)} uses the topics and group of config/application.properties:
 * it waits until the job reads, adds the rule app {@link #RULE}, sends events with keys k1, k2, k1 and prints what comes
 * out on easyview-out1.
 */
public final class EventFeeder {
    public static final String RULE = "from s1[key == 'k1'] select key, value insert into out1;";

    private EventFeeder() {
    }

    /** waits until the job's consumers of the group have committed offsets on all the topics, i.e. read from there on */
    public static void awaitReading(String bootstrapServers, String groupId, String... topics) throws Exception {
        try (Admin admin = Admin.create(Map.<String, Object>of("bootstrap.servers", bootstrapServers))) {
            for (long end = System.currentTimeMillis() + 120_000; System.currentTimeMillis() < end; Thread.sleep(500)) {
                Set<TopicPartition> read = admin.listConsumerGroupOffsets(groupId).partitionsToOffsetAndMetadata().get().keySet();
                if (read.stream().map(TopicPartition::topic).distinct().count() == topics.length) {
                    return;
                }
            }
        }
        throw new IllegalStateException("the job does not read " + String.join(", ", topics));
    }

    @SafeVarargs
    public static <T> void send(String bootstrapServers, String topic, Class<T> type, T... records) {
        TypeInformationSerializationSchema<T> schema = new TypeInformationSerializationSchema<>(TypeInformation.of(type), new ExecutionConfig());
        try (KafkaProducer<byte[], byte[]> producer = new KafkaProducer<>(Map.of("bootstrap.servers", bootstrapServers),
                new ByteArraySerializer(), new ByteArraySerializer())) {
            for (T record : records) {
                producer.send(new ProducerRecord<>(topic, schema.serialize(record)));
            }
        }
    }

    private static KeyObjectValueEvent event(String key, Object value) {
        KeyObjectValueEvent event = new KeyObjectValueEvent("g1", key, value, "c1");
        event.setTimestamp(System.currentTimeMillis());
        return event;
    }

    /** @return the values of the topic's records, from its start, once there are {@code count} or the timeout is over */
    public static List<String> read(String bootstrapServers, String topic, int count, Duration timeout) {
        Properties properties = new Properties();
        properties.put("bootstrap.servers", bootstrapServers);
        properties.put("auto.offset.reset", "earliest");
        List<String> values = new ArrayList<>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(properties, new StringDeserializer(), new StringDeserializer())) {
            consumer.assign(List.of(new TopicPartition(topic, 0)));
            for (long end = System.currentTimeMillis() + timeout.toMillis(); values.size() < count && System.currentTimeMillis() < end; ) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    values.add(record.value());
                }
            }
        }
        return values;
    }

    /** once the job reads, adds the rule app {@link #RULE} and, 2 s later, sends events with keys k1, k2, k1 */
    public static void feed(String bootstrapServers) throws Exception {
        awaitReading(bootstrapServers, "easyview", "easyview-control", "easyview-events");
        send(bootstrapServers, "easyview-control", ControlEvent.class, new ControlEvent(ControlEvent.Action.ADD, "app1", RULE));
        Thread.sleep(2000);
        send(bootstrapServers, "easyview-events", KeyObjectValueEvent.class, event("k1", 1.0), event("k2", 2.0), event("k1", 3.0));
    }

    public static void main(String[] args) throws Exception {
        feed(args[0]);
        read(args[0], "easyview-out1", 2, Duration.ofSeconds(60)).forEach(System.out::println);
    }
}

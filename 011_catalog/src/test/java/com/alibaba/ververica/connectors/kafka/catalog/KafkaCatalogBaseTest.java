/*
 * Starts an in-process Kafka broker once for all tests and creates "orders" with three partitions
 * and "users" with one. It makes sure the internal __consumer_offsets topic exists and writes one
 * JSON record into partition 1 of orders. A JsonTopicCatalog named "kc" is then registered as the
 * current catalog. The tests read it both through SQL, via rows, and through direct catalog calls.
 * The broker, the TableEnvironment and the catalog are static and shared, and they are closed once
 * after all tests.
 */
package com.alibaba.ververica.connectors.kafka.catalog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import com.solnezo.easyview.KafkaTestBroker;
import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.table.catalog.ObjectPath;
import org.apache.flink.table.catalog.exceptions.DatabaseNotExistException;
import org.apache.flink.table.catalog.exceptions.TableNotExistException;
import org.apache.flink.types.Row;
import org.apache.flink.util.CollectionUtil;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J1 and J2 against an in-process KRaft broker: the catalog as a TableEnvironment opens and queries it. */
class KafkaCatalogBaseTest {
	private static KafkaTestBroker broker;
	private static TableEnvironment tEnv;
	private static JsonTopicCatalog catalog;

	@BeforeAll
	static void start() throws Exception {
		broker = new KafkaTestBroker();
		Properties props = new Properties();
		props.put("bootstrap.servers", broker.bootstrapServers());
		try (Admin admin = Admin.create(props)) {
			// Orders gets three partitions so that the table comment and getTopicPartitions both
			// have 3 to report.
			admin.createTopics(Arrays.asList(new NewTopic("orders", 3, (short) 1), new NewTopic("users", 1, (short) 1))).all().get();
			// a group lookup makes the broker create its internal __consumer_offsets topic
			admin.listConsumerGroupOffsets("g1").partitionsToOffsetAndMetadata().get();
			// Asserted here so that the later check that the catalog hides this topic actually
			// tests something.
			assertTrue(admin.listTopics(new org.apache.kafka.clients.admin.ListTopicsOptions().listInternal(true))
					.names().get().contains("__consumer_offsets"));
		}
		try (KafkaProducer<String, String> producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer())) {
			// Written to partition 1 with a null key. get waits for the write, so the record is
			// the first in that partition, at offset 0.
			producer.send(new ProducerRecord<>("orders", 1, null, "{\"id\":7,\"name\":\"pen\"}")).get();
		}
		tEnv = TableEnvironment.create(EnvironmentSettings.inStreamingMode());
		// The key prefix is null and the value prefix is only whitespace, which JsonTopicCatalog
		// treats as no prefix; j2 checks that the DDL has no fields-prefix.
		catalog = new JsonTopicCatalog("kc", broker.bootstrapServers(), null, " ");
		tEnv.registerCatalog("kc", catalog);
		tEnv.useCatalog("kc");
	}

	@AfterAll
	static void stop() {
		// The catalog is closed before the broker it talks to.
		catalog.close();
		broker.close();
	}

	private static List<String> rows(String sql) {
		// Rows are sorted as strings, so the order in which the job returns them doesn't matter.
		return CollectionUtil.iteratorToList(tEnv.executeSql(sql).collect()).stream()
				.map(Row::toString).sorted().collect(Collectors.toList());
	}

	@Test
	void j1ListsTheUserTopicsAsTablesOfOneDatabase() throws Exception {
		// All topics appear under one database, "kafka".
		assertEquals(Collections.singletonList("+I[kafka]"), rows("SHOW DATABASES"));
		assertEquals(Arrays.asList("+I[orders]", "+I[users]"), rows("SHOW TABLES"));
		assertTrue(catalog.tableExists(new ObjectPath("kafka", "users")));
		// Internal topics are not tables, even though the broker lists them.
		assertFalse(catalog.tableExists(new ObjectPath("kafka", "__consumer_offsets")));
		assertFalse(catalog.tableExists(new ObjectPath("other", "users")));
		// Unknown databases fail with DatabaseNotExistException instead of returning an empty
		// result.
		assertThrows(DatabaseNotExistException.class, () -> catalog.listTables("other"));
		assertThrows(DatabaseNotExistException.class, () -> catalog.getDatabase("other"));
	}

	@Test
	void j2BuildsATableThatReadsTheTopicWithItsMetadata() {
		// 7 and pen come from the JSON value, and orders, 1 and 0 are the topic, partition and
		// offset metadata. The hints bound the streaming scan from the earliest to the latest
		// offset so that the query ends.
		assertEquals(Collections.singletonList("+I[7, pen, orders, 1, 0]"), rows(
				"SELECT id, name, `topic`, `partition`, `offset` FROM orders /*+ OPTIONS("
						+ "'scan.startup.mode'='earliest-offset', 'scan.bounded.mode'='latest-offset') */"));
		String ddl = rows("SHOW CREATE TABLE orders").get(0);
		// The comment counts the topic's partitions, here 3.
		assertTrue(ddl.contains("COMMENT 'partitions: 3'"), ddl);
		assertFalse(ddl.contains("fields-prefix"), ddl);
		assertThrows(TableNotExistException.class, () -> catalog.getTable(new ObjectPath("kafka", "missing")));
	}

	@Test
	void topicPartitionsOfATopicAndOfAMissingOne() {
		// The partitions are listed in partition order, 0 to 2.
		assertEquals(Arrays.asList(new TopicPartition("orders", 0), new TopicPartition("orders", 1),
				new TopicPartition("orders", 2)), catalog.getTopicPartitions("orders"));
		// Asking for the partitions of a topic that doesn't exist throws instead of returning an
		// empty list.
		assertThrows(RuntimeException.class, () -> catalog.getTopicPartitions("missing"));
	}
}

/*
 * Checks, without a broker, how KafkaCatalogBase turns a topic, its key fields and a connector
 * type into table options, how its constructor rejects bad servers and prefixes, and how it
 * builds, keys and extends a table schema. Each test builds a JsonTopicCatalog and compares whole
 * option maps or column lists, so any added or dropped option fails the assertion.
 */
package com.alibaba.ververica.connectors.kafka.catalog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.api.Schema;
import org.junit.jupiter.api.Test;

import static com.alibaba.ververica.connectors.kafka.catalog.KafkaConnectorType.KAFKA;
import static com.alibaba.ververica.connectors.kafka.catalog.KafkaConnectorType.UPSERT_KAFKA;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The option and schema rules of KafkaCatalogBase; no broker is contacted. */
class KafkaCatalogRulesTest {
	private static final String SERVERS = "127.0.0.1:9";

	@Test
	void keyOptionsDependOnConnectorTypeAndKeyFormat() {
		KafkaCatalogBase catalog = new JsonTopicCatalog("kc", SERVERS, "k_", "v_");
		Map<String, String> expected = new HashMap<>();
		expected.put("connector", "kafka");
		expected.put("topic", "t");
		expected.put("properties.bootstrap.servers", SERVERS);
		expected.put("value.format", "json");
		expected.put("value.fields-prefix", "v_");
		// With no key fields the map has no key options at all, only the value format and the
		// value prefix.
		assertEquals(expected, catalog.createTableProperties("t", Collections.emptySet(), KAFKA));

		expected.put("key.format", "json");
		expected.put("key.fields-prefix", "k_");
		expected.put("value.fields-include", "EXCEPT_KEY");
		expected.put("key.fields", "id;ts");
		// A LinkedHashSet keeps insertion order, so the key fields join as "id;ts". Adding keys
		// also brings key.format, the key prefix and value.fields-include EXCEPT_KEY.
		assertEquals(expected, catalog.createTableProperties("t", new LinkedHashSet<>(Arrays.asList("id", "ts")), KAFKA));

		expected.put("connector", "upsert-kafka");
		expected.put("key.format", "raw");
		expected.remove("key.fields");
		// With the extra true flag under upsert-kafka, the key format becomes raw and key.fields
		// is left out, while both prefixes stay.
		assertEquals(expected, catalog.createTableProperties("t", Collections.singleton("id"), UPSERT_KAFKA, true));
		// The same flag with two key fields under plain kafka is refused.
		assertThrows(IllegalStateException.class,
				() -> catalog.createTableProperties("t", new LinkedHashSet<>(Arrays.asList("id", "ts")), KAFKA, true));
	}

	@Test
	void blankPrefixesAreLeftOut() {
		Map<String, String> props = new JsonTopicCatalog("kc", SERVERS, null, " ")
				.createTableProperties("t", Collections.singleton("id"), KAFKA);
		// Both a null and a blank prefix leave their option out, yet key.fields is still set.
		assertEquals(null, props.get("key.fields-prefix"));
		assertEquals(null, props.get("value.fields-prefix"));
		assertEquals("id", props.get("key.fields"));
	}

	@Test
	void constructorRejectsBlankServersAndOverlappingPrefixes() {
		assertThrows(IllegalArgumentException.class, () -> new JsonTopicCatalog("kc", " ", "k_", "v_"));
		// A prefix that begins the other one ("key" begins "key_v") is refused, and so are two
		// equal prefixes.
		assertThrows(IllegalStateException.class, () -> new JsonTopicCatalog("kc", SERVERS, "key", "key_v"));
		assertThrows(IllegalStateException.class, () -> new JsonTopicCatalog("kc", SERVERS, "p_", "p_"));
	}

	@Test
	void schemaRules() {
		KafkaCatalogBase catalog = new JsonTopicCatalog("kc", SERVERS, "k_", "v_");
		Schema schema = catalog.fromRowDataType(JsonTopicCatalog.VALUE_ROW, "v_");
		// fromRowDataType puts the prefix before each field name of the row type, so id and name
		// become v_id and v_name; a non-row type such as INT is rejected.
		assertEquals(Arrays.asList("v_id", "v_name"), names(schema));
		assertThrows(IllegalArgumentException.class, () -> catalog.fromRowDataType(DataTypes.INT(), "v_"));

		Schema keyed = catalog.enforceNotNullForUpsertKafkaPrimaryKey(schema, new String[] {"v_id"});
		assertEquals(Arrays.asList("`v_id` INT NOT NULL", "`v_name` STRING"),
				keyed.getColumns().stream().map(Object::toString).collect(Collectors.toList()));

		// Metadata columns follow the existing ones in a fixed order, and the given column becomes
		// the primary key.
		Schema full = catalog.appendKafkaMetadataAndPK(keyed, new String[] {"v_id"});
		assertEquals(Arrays.asList("v_id", "v_name", "topic", "partition", "headers", "leader-epoch", "offset",
				"timestamp", "timestamp-type"), names(full));
		assertEquals(Collections.singletonList("v_id"), full.getPrimaryKey().get().getColumnNames());
	}

	private static List<String> names(Schema schema) {
		return schema.getColumns().stream().map(Schema.UnresolvedColumn::getName).collect(Collectors.toList());
	}
}

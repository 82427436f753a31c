/*
 * Checks the Elasticsearch table converters on the JSON format. KeepPrimaryKeyRowConverter writes
 * a document that keeps only primary-key values, DefaultRoutingConverter routes by the key
 * KeyExtractor builds, and the no-op routing converter refuses to route. Helpers build a
 * three-field schema with an optional primary key and matching rows.
 */
package org.apache.flink.streaming.connectors.elasticsearch.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.apache.flink.api.common.serialization.SerializationSchema;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.formats.json.JsonFormatFactory;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.connector.format.EncodingFormat;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.runtime.connector.sink.SinkRuntimeProviderContext;
import org.junit.jupiter.api.Test;

/** J1 (key-only documents) and J2 (routing) on the JSON format. */
class ConvertersTest {
    static final DynamicTableSink.Context SINK_CONTEXT = new SinkRuntimeProviderContext(false);
    /**
     * JSON encoding created with an empty configuration; each converter in these tests is given
     * this format.
     */
    static final EncodingFormat<SerializationSchema<RowData>> JSON =
            new JsonFormatFactory().createEncodingFormat(null, new Configuration());

    /** id INT, name STRING NOT NULL, n INT, with the given primary key columns. */
    static TableSchema schema(String... primaryKey) {
        TableSchema.Builder builder = TableSchema.builder()
                .field("id", DataTypes.INT().notNull())
                .field("name", DataTypes.STRING().notNull())
                .field("n", DataTypes.INT().notNull());
        // Without key columns the schema has no primary key at all.
        return primaryKey.length == 0 ? builder.build() : builder.primaryKey(primaryKey).build();
    }

    static GenericRowData row(int id, String name, int n) {
        return GenericRowData.of(id, StringData.fromString(name), n);
    }

    static String keyOnly(TableSchema schema, RowData row) throws Exception {
        KeepPrimaryKeyRowConverter converter = new KeepPrimaryKeyRowConverter(schema, JSON, SINK_CONTEXT);
        // Opened before the first convert, with null as its argument.
        converter.open(null);
        return new String(converter.convert(row), StandardCharsets.UTF_8);
    }

    @Test
    void keyOnlyDocumentNullsEveryNonKeyField() throws Exception {
        // name and n are NOT NULL in the schema: the document is encoded with a nullable copy
        assertEquals("{\"id\":1,\"name\":null,\"n\":null}", keyOnly(schema("id"), row(1, "a", 3)));
        // With key (name, id) both keep their values, and the document still lists fields in
        // schema order.
        assertEquals("{\"id\":1,\"name\":\"a\",\"n\":null}", keyOnly(schema("name", "id"), row(1, "a", 3)));
        // No primary key: every field becomes null.
        assertEquals("{\"id\":null,\"name\":null,\"n\":null}", keyOnly(schema(), row(1, "a", 3)));
    }

    @Test
    void routingKeyComesFromThePrimaryKey() {
        RoutingConverter routing = new DefaultRoutingConverter(new KeyExtractor(schema("id")));
        // With key id, the routing value is the id as a string.
        assertEquals("1", routing.convert(row(1, "a", 3)));
        // Rows with the same id route alike whatever their other fields, and different ids route
        // apart.
        assertEquals(routing.convert(row(1, "a", 3)), routing.convert(row(1, "b", 4)));
        assertNotEquals(routing.convert(row(1, "a", 3)), routing.convert(row(2, "a", 3)));
        // key columns in key order, not in field order
        assertEquals("a_1", new DefaultRoutingConverter(new KeyExtractor(schema("name", "id"))).convert(row(1, "a", 3)));
        // No primary key: KeyExtractor gives null.
        assertNull(new KeyExtractor(schema()).apply(row(1, "a", 3)));
    }

    @Test
    void noOpRoutingRefuses() {
        // supportConvert reports false, and convert throws UnsupportedOperationException.
        assertFalse(RoutingConverter.NoOpRoutingConverter.INSTANCE.supportConvert());
        assertThrows(UnsupportedOperationException.class,
                () -> RoutingConverter.NoOpRoutingConverter.INSTANCE.convert(row(1, "a", 3)));
    }
}

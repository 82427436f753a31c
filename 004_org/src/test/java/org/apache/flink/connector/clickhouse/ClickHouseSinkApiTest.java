/*
 * Checks three parts of the ClickHouse sink API: the version string, a user mapper that must
 * survive Java serialization together with its column bindings, and the batch failure strategy
 * enum. roundTrip writes a value to bytes with Java serialization and reads back a copy, which the
 * mapper and enum tests compare with the original.
 */
package org.apache.flink.connector.clickhouse;

import org.apache.flink.connector.clickhouse.convertor.ColumnBinding;
import org.apache.flink.connector.clickhouse.convertor.DataMapper;
import org.apache.flink.connector.clickhouse.sink.ClickHouseSinkVersion;

import com.raldero.config.BatchFailureStrategy;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/** The jobs of the ClickHouse sink API: version, record mapping, failure policy. */
class ClickHouseSinkApiTest {

    /** A user's mapper: a page view (user, url, millis) onto the three columns it holds. */
    static class PageViewMapper extends DataMapper<Object[]> {
        private static final long serialVersionUID = 1L;
        /**
         * The mapper round-trips only if this list serializes; here it is an ArrayList of
         * ColumnBinding.
         */
        private final List<ColumnBinding> columns;

        PageViewMapper(List<ColumnBinding> columns) {
            this.columns = columns;
        }

        @Override
        public void toMap(Object[] view, Map<String, Object> row) {
            // Positions 0, 1 and 2 of the view go to user_id, url and ts.
            row.put("user_id", view[0]);
            row.put("url", view[1]);
            row.put("ts", view[2]);
        }

        @Override
        public List<ColumnBinding> bindings() {
            return columns;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(T value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // Unchecked cast back to the caller's type.
            return (T) in.readObject();
        }
    }

    @Test
    void versionIsTheConnectorRelease() {
        assertEquals("0.2.0", ClickHouseSinkVersion.getVersion());
    }

    @Test
    void recordMappingFillsColumnsAndSurvivesSerialization() throws Exception {
        List<ColumnBinding> columns = new ArrayList<>(List.of(
                new ColumnBinding("user_id", "UInt64"),
                new ColumnBinding("url", "String"),
                new ColumnBinding("ts", "DateTime64(3)")));
        PageViewMapper copy = roundTrip(new PageViewMapper(columns));
        Map<String, Object> row = new HashMap<>();
        copy.toMap(new Object[] {7L, "/home", 1700000000000L}, row);
        assertEquals(Map.of("user_id", 7L, "url", "/home", "ts", 1700000000000L), row);
        // Equal through ColumnBinding.equals, which compares name and type rather than identity.
        assertEquals(columns, copy.bindings());
        // The list's toString joins each binding's "name type" form.
        assertEquals("[user_id UInt64, url String, ts DateTime64(3)]", copy.bindings().toString());
    }

    @Test
    void failurePolicyParsesAndKeepsItsConstantThroughSerialization() throws Exception {
        BatchFailureStrategy strategy = BatchFailureStrategy.valueOf("STOP_FLINK");
        assertSame(BatchFailureStrategy.STOP_FLINK, strategy);
        // Java deserializes an enum constant to the same instance, so assertSame holds after the
        // round trip.
        assertSame(strategy, roundTrip(strategy));
        assertSame(BatchFailureStrategy.DROP_BATCH, roundTrip(BatchFailureStrategy.valueOf("DROP_BATCH")));
    }
}

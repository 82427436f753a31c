/*
 * Feeds hand-built Debezium change envelopes through ChangeEventDeserialization and collects what
 * it emits. Create and update events yield one ChangeEvent carrying the op, the database, the
 * table and the doc bytes of the after image. A delete carries the doc of the before image
 * instead. Snapshot reads, and rows with no doc column, yield nothing.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.util.Collector;
import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.data.SchemaBuilder;
import org.apache.kafka.connect.data.Struct;
import org.apache.kafka.connect.source.SourceRecord;
import org.junit.jupiter.api.Test;

/** The deserializer on hand-made Debezium change records. */
class ChangeEventDeserializationTest {
    /**
     * Source block of the envelope; it is filled with db shop and table orders, which each emitted
     * event must carry.
     */
    static final Schema SOURCE = SchemaBuilder.struct().field("db", Schema.STRING_SCHEMA).field("table", Schema.STRING_SCHEMA).build();
    /**
     * Row schema with an optional bytes doc column; the struct is optional so an image can be
     * null, as the after image of a delete is.
     */
    static final Schema WITH_DOC = SchemaBuilder.struct().optional().field("id", Schema.INT32_SCHEMA).field("doc", Schema.OPTIONAL_BYTES_SCHEMA).build();
    /**
     * The same row with no doc column, for the case the deserializer drops.
     */
    static final Schema WITHOUT_DOC = SchemaBuilder.struct().optional().field("id", Schema.INT32_SCHEMA).build();

    static List<ChangeEvent> deserialize(String op, Schema row, Struct before, Struct after) throws Exception {
        // Envelope as Debezium shapes it: before and after images of the given row schema, the
        // source block and the op code.
        Schema envelope = SchemaBuilder.struct().field("before", row).field("after", row)
                .field("source", SOURCE).field("op", Schema.STRING_SCHEMA).build();
        Struct value = new Struct(envelope).put("before", before).put("after", after)
                .put("source", new Struct(SOURCE).put("db", "shop").put("table", "orders")).put("op", op);
        List<ChangeEvent> out = new ArrayList<>();
        // The record's partition, offset, key schema and key are null; only the topic and the
        // value are set. The collector gathers every emitted event.
        new ChangeEventDeserialization().deserialize(new SourceRecord(null, null, "t", null, envelope, value), new Collector<>() {
            public void collect(ChangeEvent event) { out.add(event); }
            public void close() { }
        });
        return out;
    }

    static Struct row(int id, byte[] doc) {
        return new Struct(WITH_DOC).put("id", id).put("doc", doc);
    }

    @Test
    void keepsDocOfAfterImageForInsertAndUpdateAndOfBeforeImageForDelete() throws Exception {
        byte[] oldDoc = {1};
        byte[] newDoc = {2};
        for (String op : new String[] {"c", "u", "d"}) {
            // For c and u the before image holds the old doc {1} and the after image the new doc
            // {2}, so reading the wrong image shows as the wrong byte. A delete has no after
            // image, so its doc must come from the before image.
            List<ChangeEvent> events = deserialize(op, WITH_DOC, row(1, oldDoc), op.equals("d") ? null : row(1, newDoc));
            assertEquals(1, events.size());
            ChangeEvent event = events.get(0);
            assertEquals(List.of(op, "shop", "orders"), List.of(event.getOp(), event.getDb(), event.getTable()));
            assertArrayEquals(op.equals("d") ? oldDoc : newDoc, event.getRawByte());
        }
    }

    @Test
    void dropsSnapshotReadsAndRowsWithoutDocColumn() throws Exception {
        // Op r, a snapshot read, is dropped even though its after image has a doc.
        assertTrue(deserialize("r", WITH_DOC, null, row(1, new byte[] {1})).isEmpty());
        // Without a doc column nothing is emitted, for an insert as for a delete.
        assertTrue(deserialize("c", WITHOUT_DOC, null, new Struct(WITHOUT_DOC).put("id", 1)).isEmpty());
        assertTrue(deserialize("d", WITHOUT_DOC, new Struct(WITHOUT_DOC).put("id", 1), null).isEmpty());
    }
}

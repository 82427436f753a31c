/*
 * Turns Debezium change records into ChangeEvents. It reads db and table from the "source" struct
 * and the op code from the value. For "c" and "u" it takes the bytes of the "doc" column from the
 * after image, and for "d" from the before image. Any other op code emits nothing. A table with no
 * "doc" column is logged and skipped, while a missing before or after image fails the record.
 */
package org.example;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.cdc.debezium.DebeziumDeserializationSchema;
import org.apache.flink.util.Collector;
import org.apache.kafka.connect.data.Field;
import org.apache.kafka.connect.data.Struct;
import org.apache.kafka.connect.source.SourceRecord;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeEventDeserialization implements DebeziumDeserializationSchema<ChangeEvent> {
    private static final String DOC_COLUMN = "doc";
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final Logger logger = LogManager.getLogger(ChangeEventDeserialization.class);

    @Override
    public void deserialize(SourceRecord sourceRecord, Collector<ChangeEvent> collector) throws Exception {
        // Assumes the record value is a Debezium envelope Struct holding op, source, before and
        // after.
        Struct valueStruct = (Struct) sourceRecord.value();
        Struct sourceStruct = valueStruct.getStruct("source");

        String db = null;
        String table = null;
        // Without a source struct, db and table stay null; MongoDBSink rejects such events with an
        // exception.
        if (sourceStruct != null) {
            table = sourceStruct.getString("table");
            db = sourceStruct.getString("db");
        }

        String op = valueStruct.getString("op");
        Struct afterStruct = valueStruct.getStruct("after");
        Struct beforeStruct = valueStruct.getStruct("before");

        byte[] docVal = null;

        Field field = null;
        switch (op){
            case "c":
                if (afterStruct == null) {
                    throw new IllegalStateException("[Insert Event] After struct is null for op: " + op);
                }
                // Checking the schema first lets a table with no doc column be skipped instead of
                // failing inside getBytes.
                field = afterStruct.schema().field(DOC_COLUMN);
                if (field == null) {
                    logger.info("[Insert Event] Field={} is missing in schema, skipping table={}", DOC_COLUMN, table);
                    return;
                }
                // This may be null when the column holds SQL NULL, and the event then carries null
                // bytes.
                docVal = afterStruct.getBytes(DOC_COLUMN);
                break;
            case "u":
                if (afterStruct == null) {
                    throw new IllegalStateException("[Update Event] After struct is null for op: " + op);
                }
                field = afterStruct.schema().field(DOC_COLUMN);
                if (field == null) {
                    logger.info("[Update Event] Field={} is missing in schema, skipping table={}", DOC_COLUMN, table);
                    return;
                }
                docVal = afterStruct.getBytes(DOC_COLUMN);
                break;
            case "d":
                if (beforeStruct == null) {
                    throw new IllegalStateException("[Delete Event] Before struct is null for op: " + op);
                }
                // A delete has no after image, so the document and its _id come from the row as it
                // was before deletion.
                field = beforeStruct.schema().field(DOC_COLUMN);
                if (field == null) {
                    logger.info("[Delete Event] Field={} is missing in schema, skipping table={}", DOC_COLUMN, table);
                    return;
                }
                docVal = beforeStruct.getBytes(DOC_COLUMN);
                break;
            // Op codes other than c, u and d produce no event, so they never reach the sink.
            default:
                return;
        }

        ChangeEvent event = new ChangeEvent(op, db, table, docVal);
        collector.collect(event);
    }

    @Override
    public TypeInformation<ChangeEvent> getProducedType() {
        // Flink uses this to pick a serializer for ChangeEvent between operators.
        return TypeInformation.of(ChangeEvent.class);
    }
}

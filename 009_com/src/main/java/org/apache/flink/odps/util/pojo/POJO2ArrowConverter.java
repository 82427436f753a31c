/*
 * The constructor derives the column list and Arrow schema once from the POJO class. newInstance
 * must run before any writing or reading of the batch, because every later call goes through the
 * writer it creates. A caller writes POJOs, calls finish so the batch carries its row count, takes
 * the batch, then calls reset to fill it again. Each newInstance call creates a new
 * VectorSchemaRoot from the allocator given to the constructor.
 */
package org.apache.flink.odps.util.pojo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.types.pojo.Schema;
import org.apache.flink.odps.FlinkOdpsException;
import org.apache.flink.odps.sink.common.DefaultOdpsRecordConverter;
import org.apache.flink.odps.util.ArrowUtils;
import org.apache.flink.odps.vectorized.ArrowWriter;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfoFactory;

/**
 * Writes POJOs into Arrow batches: one column per field (instance fields in declaration order,
 * named as the field in lower case, typed by the field's class: long BIGINT, int INT, short
 * SMALLINT, byte TINYINT, double DOUBLE, float FLOAT, boolean BOOLEAN, String STRING, BigDecimal
 * DECIMAL(38,18), LocalDate DATE, LocalDateTime DATETIME, Instant TIMESTAMP, byte[] BINARY).
 */
public class POJO2ArrowConverter {

    private final BufferAllocator allocator;
    private final List<Column> columns = new ArrayList<>();
    private final Schema schema;
    /**
     * Null until newInstance runs, so calling write, getRowCount, finish, getArrowBatch or reset
     * earlier throws NullPointerException.
     */
    private ArrowWriter<Object> writer;

    public POJO2ArrowConverter(Class<?> pojoClass, BufferAllocator allocator) {
        this.allocator = allocator;
        // getDeclaredFields covers only the class's own fields, not inherited ones; static and
        // synthetic fields, such as an inner class's reference to its outer instance, get no
        // column.
        for (Field field : pojoClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                // Lower-casing makes fields that differ only in case collide: userId and userid
                // would both become a column named userid.
                columns.add(new Column(field.getName().toLowerCase(), typeOf(field)));
            }
        }
        // The schema is built from the same list the writer later receives, so the batch vectors
        // and the record columns line up by position.
        this.schema = ArrowUtils.toArrowSchema(columns);
    }

    public Schema getSchema() {
        return schema;
    }

    /** Opens the batch the POJOs are written into. */
    public void newInstance() {
        // Any previous writer is replaced; the new one converts each POJO into a record through
        // DefaultOdpsRecordConverter.
        writer = new ArrowWriter<>(VectorSchemaRoot.create(schema, allocator), columns,
                new DefaultOdpsRecordConverter<>());
    }

    public void write(Object pojo) {
        writer.write(pojo);
    }

    public long getRowCount() {
        return writer.getCachedCount();
    }

    public void finish() {
        writer.finish();
    }

    public VectorSchemaRoot getArrowBatch() {
        return writer.getRecordBatch();
    }

    public void reset() {
        writer.reset();
    }

    /**
     * Matches exact classes only, so a subclass, an interface type such as List, or java.util.Date
     * reaches the exception, and a single such field makes the whole constructor fail.
     */
    private static TypeInfo typeOf(Field field) {
        Class<?> type = field.getType();
        if (type == long.class || type == Long.class) {
            return TypeInfoFactory.BIGINT;
        } else if (type == int.class || type == Integer.class) {
            return TypeInfoFactory.INT;
        } else if (type == short.class || type == Short.class) {
            return TypeInfoFactory.SMALLINT;
        } else if (type == byte.class || type == Byte.class) {
            return TypeInfoFactory.TINYINT;
        } else if (type == double.class || type == Double.class) {
            return TypeInfoFactory.DOUBLE;
        } else if (type == float.class || type == Float.class) {
            return TypeInfoFactory.FLOAT;
        } else if (type == boolean.class || type == Boolean.class) {
            return TypeInfoFactory.BOOLEAN;
        } else if (type == String.class) {
            return TypeInfoFactory.STRING;
        } else if (type == BigDecimal.class) {
            // Every BigDecimal field gets precision 38 and scale 18, whatever values it will hold.
            return TypeInfoFactory.getDecimalTypeInfo(38, 18);
        } else if (type == LocalDate.class) {
            return TypeInfoFactory.DATE;
        } else if (type == LocalDateTime.class) {
            return TypeInfoFactory.DATETIME;
        } else if (type == Instant.class) {
            return TypeInfoFactory.TIMESTAMP;
        } else if (type == byte[].class) {
            return TypeInfoFactory.BINARY;
        }
        throw new FlinkOdpsException("Field " + field.getName() + " of " + field.getDeclaringClass().getName()
                + " has type " + type.getName() + ", which has no ODPS column type here.");
    }
}

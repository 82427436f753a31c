package standin.odps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.DateDayVector;
import org.apache.arrow.vector.DecimalVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.Float4Vector;
import org.apache.arrow.vector.Float8Vector;
import org.apache.arrow.vector.IntVector;
import org.apache.arrow.vector.SmallIntVector;
import org.apache.arrow.vector.TimeStampMilliVector;
import org.apache.arrow.vector.TimeStampNanoVector;
import org.apache.arrow.vector.TinyIntVector;
import org.apache.arrow.vector.VarBinaryVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ArrowStreamWriter;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Binary;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.DecimalTypeInfo;

/** Stand-in part: writes rows as one Arrow IPC stream (primitive ODPS types). */
final class ArrowBatches {

    private static final BufferAllocator ALLOCATOR = new RootAllocator();

    static byte[] write(List<Column> columns, List<Object[]> rows) throws IOException {
        List<FieldVector> vectors = new ArrayList<>();
        for (int c = 0; c < columns.size(); c++) {
            FieldVector vector = vector(columns.get(c));
            vector.allocateNew();
            for (int r = 0; r < rows.size(); r++) {
                set(vector, r, rows.get(r)[c]);
            }
            vector.setValueCount(rows.size());
            vectors.add(vector);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (VectorSchemaRoot root = new VectorSchemaRoot(vectors);
                ArrowStreamWriter writer = new ArrowStreamWriter(root, null, bytes)) {
            root.setRowCount(rows.size());
            writer.start();
            writer.writeBatch();
            writer.end();
        }
        return bytes.toByteArray();
    }

    private static FieldVector vector(Column column) {
        String name = column.getName();
        switch (column.getTypeInfo().getOdpsType()) {
            case BIGINT:
                return new BigIntVector(name, ALLOCATOR);
            case INT:
                return new IntVector(name, ALLOCATOR);
            case SMALLINT:
                return new SmallIntVector(name, ALLOCATOR);
            case TINYINT:
                return new TinyIntVector(name, ALLOCATOR);
            case DOUBLE:
                return new Float8Vector(name, ALLOCATOR);
            case FLOAT:
                return new Float4Vector(name, ALLOCATOR);
            case BOOLEAN:
                return new BitVector(name, ALLOCATOR);
            case BINARY:
                return new VarBinaryVector(name, ALLOCATOR);
            case DECIMAL:
                DecimalTypeInfo decimal = (DecimalTypeInfo) column.getTypeInfo();
                return new DecimalVector(name, ALLOCATOR, decimal.getPrecision(), decimal.getScale());
            case DATE:
                return new DateDayVector(name, ALLOCATOR);
            case DATETIME:
                return new TimeStampMilliVector(name, ALLOCATOR);
            case TIMESTAMP:
                return new TimeStampNanoVector(name, ALLOCATOR);
            default:
                return new VarCharVector(name, ALLOCATOR);
        }
    }

    private static void set(FieldVector vector, int index, Object value) {
        if (value == null) {
            vector.setNull(index);
        } else if (vector instanceof BigIntVector) {
            ((BigIntVector) vector).setSafe(index, ((Number) value).longValue());
        } else if (vector instanceof IntVector) {
            ((IntVector) vector).setSafe(index, ((Number) value).intValue());
        } else if (vector instanceof SmallIntVector) {
            ((SmallIntVector) vector).setSafe(index, ((Number) value).shortValue());
        } else if (vector instanceof TinyIntVector) {
            ((TinyIntVector) vector).setSafe(index, ((Number) value).byteValue());
        } else if (vector instanceof Float8Vector) {
            ((Float8Vector) vector).setSafe(index, ((Number) value).doubleValue());
        } else if (vector instanceof Float4Vector) {
            ((Float4Vector) vector).setSafe(index, ((Number) value).floatValue());
        } else if (vector instanceof BitVector) {
            ((BitVector) vector).setSafe(index, (Boolean) value ? 1 : 0);
        } else if (vector instanceof VarBinaryVector) {
            ((VarBinaryVector) vector).setSafe(index, ((Binary) value).data());
        } else if (vector instanceof DecimalVector) {
            ((DecimalVector) vector).setSafe(index, (BigDecimal) value);
        } else if (vector instanceof DateDayVector) {
            ((DateDayVector) vector).setSafe(index, (int) ((LocalDate) value).toEpochDay());
        } else if (vector instanceof TimeStampMilliVector) {
            ((TimeStampMilliVector) vector).setSafe(index, ((ZonedDateTime) value).toInstant().toEpochMilli());
        } else if (vector instanceof TimeStampNanoVector) {
            Instant instant = (Instant) value;
            ((TimeStampNanoVector) vector).setSafe(index, instant.getEpochSecond() * 1_000_000_000L + instant.getNano());
        } else {
            ((VarCharVector) vector).setSafe(index, value.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private ArrowBatches() {}
}

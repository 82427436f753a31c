/*
 * Converts between ODPS rows and Arrow. write builds one vector per column from the column's ODPS
 * type, with strings for any type not listed, fills it row by row and emits a stream holding the
 * schema and one record batch. read undoes the upload's compression, joins the chunks without
 * their trailing checksums, loads each record batch into a root built from the table schema, and
 * passes every cell through Upload.value.
 */
package standin.odps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

import org.apache.arrow.memory.ArrowBuf;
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
import org.apache.arrow.vector.VectorLoader;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ReadChannel;
import org.apache.arrow.vector.ipc.message.ArrowRecordBatch;
import org.apache.arrow.vector.ipc.message.MessageMetadataResult;
import org.apache.arrow.vector.ipc.message.MessageSerializer;
import org.apache.arrow.vector.ipc.ArrowStreamWriter;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.TableSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Binary;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.record.accessor.ArrowToRecordConverter;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.DecimalTypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfo;
import org.xerial.snappy.SnappyFramedInputStream;

/** Stand-in part: writes rows as one Arrow IPC stream (primitive ODPS types), reads uploaded Arrow blocks. */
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

    /**
     * The rows of an uploaded Arrow block (compressed as its Content-Encoding says; empty if nothing
     * was written): a 4-byte chunk size, then the record-batch messages (no schema message) cut into
     * chunks of that size, each followed by a 4-byte checksum (not checked).
     */
    static List<Object[]> read(TableSchema schema, String encoding, byte[] body) throws IOException {
        List<Object[]> rows = new ArrayList<>();
        if (body.length == 0) {
            return rows;
        }
        byte[] upload = "deflate".equals(encoding)
                ? new InflaterInputStream(new ByteArrayInputStream(body)).readAllBytes()
                : "x-snappy-framed".equals(encoding)
                        ? new SnappyFramedInputStream(new ByteArrayInputStream(body)).readAllBytes() : body;
        int chunk = ByteBuffer.wrap(upload, 0, 4).getInt();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int pos = 4; pos < upload.length - 4; pos += chunk + 4) {
            data.write(upload, pos, Math.min(chunk, upload.length - 4 - pos));
        }
        List<Column> columns = schema.getColumns();
        ReadChannel channel = new ReadChannel(Channels.newChannel(new ByteArrayInputStream(data.toByteArray())));
        try (VectorSchemaRoot root = VectorSchemaRoot.create(
                org.apache.flink.shaded.odps.com.aliyun.odps.commons.util.ArrowUtils.tableSchemaToArrowSchema(
                        schema, columns), ALLOCATOR)) {
            VectorLoader loader = new VectorLoader(root);
            for (MessageMetadataResult message = MessageSerializer.readMessage(channel); message != null;
                    message = MessageSerializer.readMessage(channel)) {
                ArrowBuf buffer = MessageSerializer.readMessageBody(channel, message.getMessageBodyLength(), ALLOCATOR);
                try (ArrowRecordBatch batch = MessageSerializer.deserializeRecordBatch(message.getMessage(), buffer)) {
                    loader.load(batch);
                }
                for (int r = 0; r < root.getRowCount(); r++) {
                    Object[] row = new Object[columns.size()];
                    for (int c = 0; c < row.length; c++) {
                        TypeInfo type = columns.get(c).getTypeInfo();
                        row[c] = Upload.value(type.getOdpsType(), ArrowToRecordConverter.getData(
                                ArrowToRecordConverter.createColumnVectorAccessor(root.getVector(c), type), type, r));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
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

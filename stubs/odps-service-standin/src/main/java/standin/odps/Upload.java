package standin.odps;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.flink.shaded.odps.com.aliyun.odps.OdpsType;
import org.apache.flink.shaded.odps.com.aliyun.odps.TableSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.commons.proto.ProtobufRecordStreamReader;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.io.CompressOption;

import standin.odps.OdpsServiceStandIn.StoredTable;

import static standin.odps.OdpsServiceStandIn.JSON;

/**
 * Stand-in part: tunnel upload sessions. Blocks (record streams, or Arrow batches with
 * {@code &arrow}) are kept per block id; the commit appends them, in block order, to the
 * partition, once.
 */
final class Upload {

    /** An upload session into one partition ("" if unpartitioned). */
    static final class UploadSession {
        final String id = OdpsServiceStandIn.newId();
        final String partition;
        final Map<Long, List<Object[]>> blocks = new ConcurrentHashMap<>();
        String status = "normal";

        UploadSession(String partition) {
            this.partition = partition;
        }
    }

    /**
     * POST ...?uploads creates a session (the partition must exist); GET ...?uploadid=ID reloads it;
     * PUT ...?uploadid=ID&blockid=N writes a block; POST ...?uploadid=ID commits.
     */
    static void handle(OdpsServiceStandIn service, HttpExchange exchange, String method, StoredTable table,
            Map<String, String> query, byte[] body) throws IOException {
        UploadSession session;
        if (query.containsKey("uploadid")) {
            session = (UploadSession) service.sessions.get(query.get("uploadid"));
            if (session == null) {
                throw new OdpsServiceStandIn.NotFound("NoSuchUpload", "upload session not found");
            }
            if (method.equals("PUT")) {
                session.blocks.put(Long.parseLong(query.get("blockid")), query.containsKey("arrow")
                        ? ArrowBatches.read(table.schema, exchange.getRequestHeaders().getFirst("Content-Encoding"), body)
                        : readRecords(table.schema, exchange, body));
                OdpsServiceStandIn.send(exchange, 200, "application/json", new byte[0]);
                return;
            }
            if (method.equals("POST")) {
                synchronized (session) {
                    if (!session.status.equals("closed")) {
                        List<Object[]> rows = table.rows(session.partition);
                        session.blocks.keySet().stream().sorted()
                                .forEach(block -> rows.addAll(session.blocks.get(block)));
                        session.status = "closed";
                    }
                }
            }
        } else {
            String partition = OdpsServiceStandIn.normalize(query.get("partition"));
            table.rows(partition);
            session = new UploadSession(partition);
            service.sessions.put(session.id, session);
        }
        ObjectNode json = JSON.createObjectNode();
        json.put("UploadID", session.id);
        json.put("Status", session.status);
        // Owner and Initiated are fixed text in this stub, where the tunnel service gives the
        // session's owner account and start time.
        json.put("Owner", "stand-in");
        json.put("Initiated", "stand-in");
        json.put("QuotaName", "");
        ArrayNode blocks = json.putArray("UploadedBlockList");
        for (Long block : session.blocks.keySet()) {
            blocks.addObject().put("BlockID", block);
        }
        OdpsServiceStandIn.putSchema(json, "Schema", table.schema);
        OdpsServiceStandIn.send(exchange, 201, "application/json", JSON.writeValueAsBytes(json));
    }

    /** The rows of a record stream the SDK sent, compressed as its Content-Encoding says. */
    static List<Object[]> readRecords(TableSchema schema, HttpExchange exchange, byte[] body) throws IOException {
        ProtobufRecordStreamReader reader = new ProtobufRecordStreamReader(schema, new ByteArrayInputStream(body),
                compression(exchange.getRequestHeaders().getFirst("Content-Encoding")));
        List<Object[]> rows = new ArrayList<>();
        for (Record record = reader.read(); record != null; record = reader.read()) {
            Object[] row = new Object[schema.getColumns().size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = value(schema.getColumn(i).getTypeInfo().getOdpsType(), record.get(i));
            }
            rows.add(row);
        }
        return rows;
    }

    /** "deflate", "x-snappy-framed" or none, as the SDK names its record-stream compressions. */
    static CompressOption compression(String encoding) {
        return new CompressOption("deflate".equals(encoding)
                ? CompressOption.CompressAlgorithm.ODPS_ZLIB
                : "x-snappy-framed".equals(encoding)
                        ? CompressOption.CompressAlgorithm.ODPS_SNAPPY
                        : CompressOption.CompressAlgorithm.ODPS_RAW, 1, 0);
    }

    /** A value as rows are stored: strings as String, the rest as the SDK's records hold them. */
    static Object value(OdpsType type, Object value) {
        return type == OdpsType.STRING && value instanceof byte[]
                ? new String((byte[]) value, StandardCharsets.UTF_8) : value;
    }

    private Upload() {}
}

package standin.odps;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;

import standin.odps.OdpsServiceStandIn.StoredTable;

import static standin.odps.OdpsServiceStandIn.JSON;

/** Stand-in part: the Storage API (read sessions and their Arrow batches). */
final class StorageApi {

    /** A read session: the rows of the required partitions, each row with its partition spec. */
    static final class ReadSession {
        final String id = OdpsServiceStandIn.newId();
        final StoredTable table;
        final List<String> dataColumns = new ArrayList<>();
        final List<String> partitionColumns = new ArrayList<>();
        final List<Object[]> rows = new ArrayList<>();
        final List<String> rowPartitions = new ArrayList<>();
        final List<Integer> splitStarts = new ArrayList<>();
        String json;

        ReadSession(StoredTable table) {
            this.table = table;
        }
    }

    private final OdpsServiceStandIn service;

    StorageApi(OdpsServiceStandIn service) {
        this.service = service;
    }

    void handle(HttpExchange exchange, String method, String path, Map<String, String> query, byte[] body)
            throws IOException {
        // /api/storage/v1/projects/{p}/schemas/{s}/tables/{t}/{sessions|data}[/{id}]
        String[] parts = path.split("/");
        StoredTable table = service.table(parts[5], parts[9]);
        if (parts[10].equals("sessions") && method.equals("POST")) {
            createReadSession(exchange, table, JSON.readTree(body));
        } else if (parts[10].equals("data")) {
            readArrow(exchange, (ReadSession) service.sessions.get(query.get("session_id")), query);
        } else if (parts[10].equals("sessions")) {
            ReadSession session = (ReadSession) service.sessions.get(parts.length > 11 ? parts[11] : query.get("session_id"));
            OdpsServiceStandIn.send(exchange, 200, "application/json", session.json.getBytes(StandardCharsets.UTF_8));
        } else {
            throw new OdpsServiceStandIn.NotFound("NoSuchObject", "no such resource: " + path);
        }
    }

    private void createReadSession(HttpExchange exchange, StoredTable table, JsonNode request) throws IOException {
        ReadSession session = new ReadSession(table);
        for (JsonNode column : request.path("RequiredDataColumns")) {
            session.dataColumns.add(column.asText());
        }
        for (JsonNode column : request.path("RequiredPartitionColumns")) {
            session.partitionColumns.add(column.asText());
        }
        List<String> partitions = new ArrayList<>();
        for (JsonNode partition : request.path("RequiredPartitions")) {
            partitions.add(OdpsServiceStandIn.normalize(partition.asText()));
        }
        if (partitions.isEmpty()) {
            partitions.addAll(table.partitions.keySet());
        }
        for (String partition : partitions) {
            for (Object[] row : table.rows(partition)) {
                session.rows.add(row);
                session.rowPartitions.add(partition);
            }
        }
        ObjectNode json = JSON.createObjectNode();
        json.put("SessionId", session.id);
        json.put("SessionType", "BATCH_READ");
        json.put("SessionStatus", "NORMAL");
        json.put("ExpirationTime", System.currentTimeMillis() + 24 * 3600 * 1000L);
        json.put("RecordCount", session.rows.size());
        // Split by size: one split per partition; by row offset the reader asks for row ranges.
        boolean bySize = !"RowOffset".equals(request.path("SplitOptions").path("SplitMode").asText());
        if (bySize) {
            for (int i = 0; i < session.rows.size(); i++) {
                if (i == 0 || !session.rowPartitions.get(i).equals(session.rowPartitions.get(i - 1))) {
                    session.splitStarts.add(i);
                }
            }
        }
        json.put("SplitsCount", bySize ? session.splitStarts.size() : -1);
        json.put("Message", "");
        ObjectNode schema = json.putObject("DataSchema");
        schema.set("DataColumns", columns(table.schema.getColumns(), session.dataColumns));
        schema.set("PartitionColumns", columns(table.schema.getPartitionColumns(), session.partitionColumns));
        json.putArray("SupportedDataFormat").addObject().put("Type", "arrow").put("Version", "V5");
        session.json = json.toString();
        service.sessions.put(session.id, session);
        OdpsServiceStandIn.send(exchange, 201, "application/json", session.json.getBytes(StandardCharsets.UTF_8));
    }

    /** GET .../data?session_id=ID&(split_index=N | row_index=I&row_count=C): one Arrow stream. */
    private void readArrow(HttpExchange exchange, ReadSession session, Map<String, String> query)
            throws IOException {
        int start;
        int end;
        if (query.containsKey("split_index")) {
            int split = Integer.parseInt(query.get("split_index"));
            start = session.splitStarts.get(split);
            end = split + 1 < session.splitStarts.size() ? session.splitStarts.get(split + 1) : session.rows.size();
        } else {
            start = Integer.parseInt(query.get("row_index"));
            end = Math.min(session.rows.size(), start + Integer.parseInt(query.get("row_count")));
        }
        List<Column> columns = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        List<Column> dataColumns = session.table.schema.getColumns();
        for (String name : session.dataColumns) {
            for (int i = 0; i < dataColumns.size(); i++) {
                if (dataColumns.get(i).getName().equals(name)) {
                    columns.add(dataColumns.get(i));
                    positions.add(i);
                }
            }
        }
        for (String name : session.partitionColumns) {
            columns.add(session.table.schema.getPartitionColumn(name));
            positions.add(-1);
        }
        List<Object[]> rows = new ArrayList<>();
        for (int r = start; r < end; r++) {
            Object[] row = new Object[columns.size()];
            String partition = session.rowPartitions.get(r);
            PartitionSpec spec = partition.isEmpty() ? new PartitionSpec() : new PartitionSpec(partition);
            for (int c = 0; c < columns.size(); c++) {
                row[c] = positions.get(c) >= 0
                        ? session.rows.get(r)[positions.get(c)] : spec.get(columns.get(c).getName());
            }
            rows.add(row);
        }
        OdpsServiceStandIn.send(exchange, 200, "application/octet-stream", ArrowBatches.write(columns, rows));
    }

    private static com.fasterxml.jackson.databind.node.ArrayNode columns(List<Column> all, List<String> wanted) {
        com.fasterxml.jackson.databind.node.ArrayNode array = JSON.createArrayNode();
        for (Column column : all) {
            if (wanted.isEmpty() || wanted.contains(column.getName())) {
                // Comment is always empty and Nullable always true in this stub, whatever the
                // column itself holds; the Storage API reports each column's own comment and
                // nullability.
                array.addObject()
                        .put("Name", column.getName())
                        .put("Type", column.getTypeInfo().getTypeName().toLowerCase())
                        .put("Comment", "")
                        .put("Nullable", true);
            }
        }
        return array;
    }
}

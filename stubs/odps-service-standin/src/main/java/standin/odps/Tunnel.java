package standin.odps;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.TableSchema;

import standin.odps.OdpsServiceStandIn.StoredTable;

import static standin.odps.OdpsServiceStandIn.JSON;

/** Stand-in part: the table tunnel (download sessions, ranged record reads). */
final class Tunnel {

    /** A download session: a fixed snapshot of one partition's rows. */
    static final class DownloadSession {
        final String id = OdpsServiceStandIn.newId();
        final String partition;
        final List<Object[]> rows;

        DownloadSession(String partition, List<Object[]> rows) {
            this.partition = partition;
            this.rows = new ArrayList<>(rows);
        }
    }

    /** POST ...?downloads creates a session; GET ...?downloadid=ID reloads it. */
    static void downloadSession(
            OdpsServiceStandIn service, HttpExchange exchange, String project, StoredTable table,
            Map<String, String> query) throws IOException {
        DownloadSession session;
        if (query.containsKey("downloadid")) {
            session = (DownloadSession) service.sessions.get(query.get("downloadid"));
            if (session == null) {
                throw new OdpsServiceStandIn.NotFound("NoSuchDownload", "download session not found");
            }
        } else {
            String partition = OdpsServiceStandIn.normalize(query.get("partition"));
            session = new DownloadSession(partition, table.rows(partition));
            service.sessions.put(session.id, session);
        }
        ObjectNode json = JSON.createObjectNode();
        json.put("DownloadID", session.id);
        // Initiated and Owner are fixed text in this stub, where the tunnel service reports when
        // the session started and which account owns it.
        json.put("Initiated", "stand-in");
        json.put("Owner", "stand-in");
        json.put("RecordCount", session.rows.size());
        json.put("Status", "normal");
        json.put("QuotaName", "");
        ObjectNode schema = json.putObject("Schema");
        schema.put("IsVirtualView", false);
        schema.set("columns", OdpsServiceStandIn.columnsJson(table.schema.getColumns()));
        schema.set("partitionKeys", OdpsServiceStandIn.columnsJson(table.schema.getPartitionColumns()));
        OdpsServiceStandIn.send(exchange, 201, "application/json", JSON.writeValueAsBytes(json));
    }

    /** GET ...?data&downloadid=ID&rowrange=(start,count)[&columns=a,b]: a protobuf record stream. */
    static void readRecords(
            OdpsServiceStandIn service, HttpExchange exchange, StoredTable table, Map<String, String> query)
            throws IOException {
        DownloadSession session = (DownloadSession) service.sessions.get(query.get("downloadid"));
        if (session == null) {
            throw new OdpsServiceStandIn.NotFound("NoSuchDownload", "download session not found");
        }
        String[] range = query.get("rowrange").replaceAll("[()\\s]", "").split(",");
        int start = Integer.parseInt(range[0]);
        int end = Math.min(session.rows.size(), start + Integer.parseInt(range[1]));

        // The stream holds the read columns only, in the order the reader asked for them.
        List<Column> all = table.schema.getColumns();
        String columns = query.get("columns");
        TableSchema schema = new TableSchema();
        List<Integer> picked = new ArrayList<>();
        for (String name : columns == null || columns.isEmpty()
                ? all.stream().map(Column::getName).toArray(String[]::new) : columns.split(",")) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getName().equalsIgnoreCase(name)) {
                    picked.add(i);
                    schema.addColumn(all.get(i));
                }
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : session.rows.subList(start, end)) {
            rows.add(picked.stream().map(i -> row[i]).toArray());
        }
        String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (encoding != null) {
            exchange.getResponseHeaders().set("Content-Encoding", encoding);
        }
        OdpsServiceStandIn.send(exchange, 200, "application/octet-stream",
                OdpsServiceStandIn.recordStream(schema, rows, encoding));
    }

    private Tunnel() {}
}

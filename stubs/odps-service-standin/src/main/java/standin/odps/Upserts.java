/*
 * Upsert sessions live in the service's shared session map. PUT only queues decoded records. POST
 * commits them in order under the row list's lock: it removes the row with the same primary key,
 * merges only the listed columns into it when that row exists, and otherwise adds the full row
 * back only for 'U'. A second commit returns without applying the operations again.
 */
package standin.odps;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.TableSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfoFactory;

import standin.odps.OdpsServiceStandIn.StoredTable;

import static standin.odps.OdpsServiceStandIn.JSON;

/**
 * Stand-in part: upsert sessions of tables with a primary key. Upserts and deletes are kept in
 * order and applied to the partition, by primary key, on commit.
 */
final class Upserts {

    /** An upsert session into one partition ("" if unpartitioned). */
    static final class UpsertSession {
        final String id = OdpsServiceStandIn.newId();
        final String partition;
        final List<Object[]> operations = new ArrayList<>();
        String status = "normal";

        UpsertSession(String partition) {
            this.partition = partition;
        }
    }

    /**
     * POST .../upserts[?partition=P] creates a session on one slot with one bucket (this server);
     * GET/POST .../upserts?upsertid=ID reads the session or commits it; PUT ...&bucketid=0 sends
     * records, each with its operation ('U' or 'D') and, for a partial upsert, the written columns.
     */
    static void handle(OdpsServiceStandIn service, HttpExchange exchange, String method, StoredTable table,
            Map<String, String> query, byte[] body) throws IOException {
        UpsertSession session;
        if (query.containsKey("upsertid")) {
            session = (UpsertSession) service.sessions.get(query.get("upsertid"));
            if (session == null) {
                throw new OdpsServiceStandIn.NotFound("NoSuchUpsert", "upsert session not found");
            }
            if (method.equals("PUT")) {
                List<Object[]> records = Upload.readRecords(recordSchema(table.schema), exchange, body);
                synchronized (session) {
                    session.operations.addAll(records);
                }
                OdpsServiceStandIn.send(exchange, 200, "application/json", new byte[0]);
                return;
            }
            if (method.equals("POST")) {
                commit(table, session);
            }
        } else {
            String partition = OdpsServiceStandIn.normalize(query.get("partition"));
            table.rows(partition);
            session = new UpsertSession(partition);
            service.sessions.put(session.id, session);
        }
        ObjectNode json = JSON.createObjectNode();
        json.put("id", session.id);
        json.put("status", session.status);
        json.put("quota_name", "");
        json.put("hasher", "default");
        json.putArray("hash_key").add(table.primaryKey.get(0));
        ObjectNode slot = json.putArray("slots").addObject();
        slot.put("slot_id", "0");
        slot.putArray("buckets").add(0);
        slot.put("worker_addr", "127.0.0.1:" + exchange.getLocalAddress().getPort());
        OdpsServiceStandIn.putSchema(json, "schema", table.schema);
        OdpsServiceStandIn.send(exchange, 200, "application/json", JSON.writeValueAsBytes(json));
    }

    private static void commit(StoredTable table, UpsertSession session) {
        int width = table.schema.getColumns().size();
        List<Integer> key = new ArrayList<>();
        for (String name : table.primaryKey) {
            key.add(table.schema.getColumnIndex(name));
        }
        synchronized (session) {
            if (session.status.equals("committed")) {
                return;
            }
            List<Object[]> rows = table.rows(session.partition);
            synchronized (rows) {
                for (Object[] operation : session.operations) {
                    Object[] row = Arrays.copyOf(operation, width);
                    Object[] old = rows.stream().filter(r -> key.stream().allMatch(k -> r[k].equals(row[k])))
                            .findFirst().orElse(null);
                    rows.remove(old);
                    // The operation code is two fields after the table's columns and the
                    // written-column list four after, in the order recordSchema appends them.
                    List<?> columns = (List<?>) operation[width + 4];
                    if (old != null && columns != null && !columns.isEmpty()) {
                        Object[] updated = old.clone();
                        columns.forEach(c -> updated[((Number) c).intValue()] = row[((Number) c).intValue()]);
                        rows.add(updated);
                    } else if (((Number) operation[width + 2]).intValue() == 'U') {
                        rows.add(row);
                    }
                }
            }
            session.status = "committed";
        }
    }

    /** The table's columns, then the upsert fields the SDK adds to each record. */
    private static TableSchema recordSchema(TableSchema table) {
        TableSchema schema = new TableSchema();
        table.getColumns().forEach(schema::addColumn);
        for (String name : new String[] {"__version", "__app_version", "__operation"}) {
            schema.addColumn(new Column(name, TypeInfoFactory.BIGINT));
        }
        for (String name : new String[] {"__key_cols", "__value_cols"}) {
            schema.addColumn(new Column(name, TypeInfoFactory.getArrayTypeInfo(TypeInfoFactory.BIGINT)));
        }
        return schema;
    }

    private Upserts() {}
}

/*
 * Serves the streaming tunnel. POST maps a fresh session id to the partition, creating it first
 * only if asked, and answers with one slot at this server. PUT appends the decoded records to that
 * partition at once.
 */
package standin.odps;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import standin.odps.OdpsServiceStandIn.StoredTable;

import static standin.odps.OdpsServiceStandIn.JSON;

/** Stand-in part: the streaming tunnel. Each flushed record pack is appended at once. */
final class Streams {

    /**
     * POST .../streams[?create_partition]&partition=P opens a stream session on one slot (this
     * server); PUT .../streams?uploadid=ID&slotid=0 appends a record pack.
     */
    static void handle(OdpsServiceStandIn service, HttpExchange exchange, String method, StoredTable table,
            Map<String, String> query, byte[] body) throws IOException {
        String partition = OdpsServiceStandIn.normalize(query.get("partition"));
        String server = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        if (method.equals("PUT")) {
            table.rows((String) service.sessions.get(query.get("uploadid")))
                    .addAll(Upload.readRecords(table.schema, exchange, body));
            exchange.getResponseHeaders().set("odps-tunnel-slot-num", "1");
            exchange.getResponseHeaders().set("odps-tunnel-routed-server", server);
            OdpsServiceStandIn.send(exchange, 200, "application/json", new byte[0]);
            return;
        }
        if (query.containsKey("create_partition")) {
            table.partitions.putIfAbsent(partition, Collections.synchronizedList(new ArrayList<>()));
        }
        table.rows(partition);
        String id = OdpsServiceStandIn.newId();
        service.sessions.put(id, partition);
        ObjectNode json = JSON.createObjectNode();
        json.put("session_name", id);
        json.put("status", "normal");
        json.put("quota_name", "");
        json.putArray("slots").addArray().add("0").add(server);
        OdpsServiceStandIn.putSchema(json, "schema", table.schema);
        OdpsServiceStandIn.send(exchange, 200, "application/json", JSON.writeValueAsBytes(json));
    }

    private Streams() {}
}

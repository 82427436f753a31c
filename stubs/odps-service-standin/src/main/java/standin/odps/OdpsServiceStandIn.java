package standin.odps;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.TableSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.commons.proto.ProtobufRecordStreamWriter;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.ArrayRecord;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfoParser;

/**
 * Stand-in for the ODPS service: a small in-memory HTTP server on 127.0.0.1 (an ephemeral port)
 * that answers the requests the connector's jobs send through the real SDK. It is no rebuild of
 * the service: tables live in memory, requests are not authenticated, and it answers only the
 * kinds of request below, each in one method:
 *
 * <ul>
 *   <li>metadata: project and table GET (schema, partition keys, primary key, transactional
 *       flag), partition listing with paging;
 *   <li>tunnel: download sessions and ranged record reads (written with the SDK's own
 *       record-stream writer);
 *   <li>Storage API: read sessions and their Arrow batches ({@link StorageApi});
 *   <li>table listing with paging, the project's tunnel endpoint, and SQL instances that create
 *       and drop tables and add partitions ({@link SqlInstances});
 *   <li>writes: tunnel upload sessions with record and Arrow blocks ({@link Upload}), the
 *       streaming tunnel ({@link Streams}) and upsert sessions ({@link Upserts}).
 * </ul>
 *
 * <p>Point the connector at it with {@code 'endPoint' = standIn.getEndpoint()} and {@code
 * 'tunnelEndPoint' = standIn.getTunnelEndpoint()}. Tables are made with {@link #createTable},
 * partitions and rows with {@link #addPartition} and {@link #addRows}.
 */
public final class OdpsServiceStandIn implements AutoCloseable {

    static final ObjectMapper JSON = new ObjectMapper();

    /** One table: its schema, primary key and the rows of each partition ("" if unpartitioned). */
    static final class StoredTable {
        final String name;
        final TableSchema schema;
        final List<String> primaryKey;
        final Map<String, List<Object[]>> partitions =
                Collections.synchronizedMap(new LinkedHashMap<>());
        final long createdSeconds = System.currentTimeMillis() / 1000;

        StoredTable(String name, TableSchema schema, List<String> primaryKey) {
            this.name = name;
            this.schema = schema;
            this.primaryKey = primaryKey;
            if (schema.getPartitionColumns().isEmpty()) {
                partitions.put("", Collections.synchronizedList(new ArrayList<>()));
            }
        }

        List<Object[]> rows(String partition) {
            List<Object[]> rows = partitions.get(partition == null ? "" : partition);
            if (rows == null) {
                throw new NotFound("NoSuchPartition", "partition " + partition + " of " + name);
            }
            return rows;
        }
    }

    /** A service error: answered with its HTTP status and an XML or JSON error body. */
    static class ServiceError extends RuntimeException {
        final int status;
        final String code;

        ServiceError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class NotFound extends ServiceError {
        NotFound(String code, String message) {
            super(404, code, message);
        }
    }

    private final Map<String, Map<String, StoredTable>> projects = new ConcurrentHashMap<>();
    final Map<String, Object> sessions = new ConcurrentHashMap<>();
    private final StorageApi storageApi = new StorageApi(this);
    private final SqlInstances sqlInstances = new SqlInstances(this);
    private final HttpFront server;

    private OdpsServiceStandIn() throws IOException {
        server = new HttpFront(this::handle);
    }

    /** Starts the stand-in on 127.0.0.1, on a port the system picks. */
    public static OdpsServiceStandIn start() throws IOException {
        return new OdpsServiceStandIn();
    }

    /** The value for the connector's 'endPoint'. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getPort() + "/api";
    }

    /** The value for the connector's 'tunnelEndPoint'. */
    public String getTunnelEndpoint() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Creates (or replaces) a table. Columns are given as "name TYPE" pairs separated by commas,
     * e.g. "id BIGINT, name STRING"; partition columns likewise, or null for none.
     */
    public void createTable(
            String project, String table, String columns, String partitionColumns, String... primaryKey) {
        TableSchema schema = new TableSchema();
        for (Column column : parseColumns(columns)) {
            schema.addColumn(column);
        }
        for (Column column : parseColumns(partitionColumns)) {
            schema.addPartitionColumn(column);
        }
        projects.computeIfAbsent(project, p -> new ConcurrentHashMap<>())
                .put(table, new StoredTable(table, schema, Arrays.asList(primaryKey)));
    }

    /** Adds an empty partition such as "ds=20240101" (keys in the table's order). */
    public void addPartition(String project, String table, String partition) {
        table(project, table).partitions.putIfAbsent(
                normalize(partition), Collections.synchronizedList(new ArrayList<>()));
    }

    /**
     * Appends rows to a partition (null for an unpartitioned table), creating it if needed. Each
     * row holds the values of the data columns in order, as the SDK's records take them (Long for
     * BIGINT, String for STRING, ...).
     */
    public void addRows(String project, String table, String partition, Object[]... rows) {
        StoredTable stored = table(project, table);
        String key = partition == null ? "" : normalize(partition);
        stored.partitions.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>()))
                .addAll(Arrays.asList(rows));
    }

    /** The rows of a partition (null for an unpartitioned table), as {@link #addRows} takes them. */
    public List<Object[]> rows(String project, String table, String partition) {
        return new ArrayList<>(table(project, table).rows(partition == null ? "" : normalize(partition)));
    }

    @Override
    public void close() {
        server.close();
    }

    StoredTable table(String project, String table) {
        Map<String, StoredTable> tables = projects.get(project);
        StoredTable stored = tables == null ? null : tables.get(table);
        if (stored == null) {
            throw new NotFound("NoSuchObject", "table " + project + "." + table + " does not exist");
        }
        return stored;
    }

    // ------------------------------------------------------------------------------------------
    // Dispatch
    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/api/storage/")) {
                storageApi.handle(exchange, method, path, query, body);
                return;
            }
            // "/projects/p/schemas/s/tables/t" names the same table as "/projects/p/tables/t"
            String[] parts = path.replaceFirst("^/api", "").replaceFirst("/schemas/[^/]+/tables/", "/tables/").split("/");
            if (parts.length >= 4 && parts[1].equals("projects") && parts[3].equals("instances")) {
                sqlInstances.handle(exchange, method, parts, body);
                return;
            }
            if (parts.length == 4 && parts[1].equals("projects") && parts[3].equals("tunnel")) {
                // the tunnel endpoint of the project ("?service"), host and port only
                send(exchange, 200, "text/plain",
                        getTunnelEndpoint().replace("http://", "").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (parts.length == 4 && parts[1].equals("projects") && parts[3].equals("tables")) {
                tables(exchange, parts[2], query);
                return;
            }
            // parts: "", "projects", p [, "tables", t]
            if (parts.length == 3 && parts[1].equals("projects")) {
                project(exchange, parts[2]);
            } else if (parts.length == 6 && parts[5].equals("streams")) {
                Streams.handle(this, exchange, method, table(parts[2], parts[4]), query, body);
            } else if (parts.length == 6 && parts[5].equals("upserts")) {
                Upserts.handle(this, exchange, method, table(parts[2], parts[4]), query, body);
            } else if (parts.length == 5 && parts[3].equals("tables")) {
                StoredTable table = table(parts[2], parts[4]);
                if (query.containsKey("partitions")) {
                    partitions(exchange, table, query);
                } else if (query.containsKey("data")) {
                    Tunnel.readRecords(this, exchange, table, query);
                } else if (query.containsKey("uploads") || query.containsKey("uploadid")) {
                    Upload.handle(this, exchange, method, table, query, body);
                } else if (query.containsKey("downloads") || query.containsKey("downloadid")) {
                    Tunnel.downloadSession(this, exchange, parts[2], table, query);
                } else if (query.containsKey("partition")) {
                    partition(exchange, table, query.get("partition"));
                } else {
                    table(exchange, parts[2], table);
                }
            } else {
                throw new NotFound("NoSuchObject", "no such resource: " + path);
            }
        } catch (ServiceError e) {
            sendXml(exchange, e.status, "<Error><Code>" + e.code + "</Code><Message>" + e.getMessage()
                    + "</Message><RequestId>stand-in</RequestId></Error>");
        } catch (RuntimeException e) {
            sendXml(exchange, 500, "<Error><Code>InternalServerError</Code><Message>" + e
                    + "</Message><RequestId>stand-in</RequestId></Error>");
        }
    }

    // ------------------------------------------------------------------------------------------
    // Metadata
    // ------------------------------------------------------------------------------------------

    private void project(HttpExchange exchange, String project) throws IOException {
        if (!projects.containsKey(project)) {
            throw new NotFound("NoSuchObject", "project " + project + " does not exist");
        }
        String now = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
        sendXml(exchange, 200, "<Project><Name>" + project + "</Name><Owner>stand-in</Owner><Comment>stand-in</Comment>"
                + "<State>AVAILABLE</State><CreationTime>" + now + "</CreationTime><LastModifiedTime>" + now
                + "</LastModifiedTime><Type>managed</Type><Properties><Property><Name>odps.schema.model.enabled</Name>"
                + "<Value>false</Value></Property></Properties></Project>");
    }

    private void table(HttpExchange exchange, String project, StoredTable table) throws IOException {
        ObjectNode schema = JSON.createObjectNode();
        schema.put("tableName", table.name);
        schema.put("owner", "stand-in");
        schema.put("comment", "");
        schema.put("createTime", table.createdSeconds);
        schema.put("lastModifiedTime", table.createdSeconds);
        schema.put("lastDDLTime", table.createdSeconds);
        schema.put("isVirtualView", false);
        schema.put("lifecycle", -1);
        long rows = table.partitions.values().stream().mapToLong(List::size).sum();
        schema.put("recordNum", rows);
        schema.put("size", rows * 64);
        schema.set("columns", columnsJson(table.schema.getColumns()));
        schema.set("partitionKeys", columnsJson(table.schema.getPartitionColumns()));
        if (!table.primaryKey.isEmpty()) {
            ObjectNode reserved = JSON.createObjectNode();
            reserved.put("Transactional", "true");
            reserved.set("PrimaryKey", JSON.valueToTree(table.primaryKey));
            schema.put("Reserved", reserved.toString());
        }
        sendXml(exchange, 200, "<Table><Name>" + table.name + "</Name><TableId>" + table.name
                + "</TableId><Owner>stand-in</Owner><Project>" + project + "</Project><Schema><![CDATA["
                + schema + "]]></Schema></Table>");
    }

    /** Partition listing, in key order (reversed with "reverse"), paged by maxitems/marker. */
    private void partitions(HttpExchange exchange, StoredTable table, Map<String, String> query)
            throws IOException {
        List<String> names = new ArrayList<>(table.partitions.keySet());
        names.remove("");
        Collections.sort(names);
        if (query.containsKey("reverse")) {
            Collections.reverse(names);
        }
        sendPage(exchange, "Partitions", names, query, name -> {
            StringBuilder xml = new StringBuilder("<Partition>");
            PartitionSpec spec = new PartitionSpec(name);
            for (String key : spec.keys()) {
                xml.append("<Column Name=\"").append(key).append("\" Value=\"").append(spec.get(key))
                        .append("\"/>");
            }
            return xml.append("<CreationTime>").append(table.createdSeconds).append("</CreationTime>")
                    .append("<LastDDLTime>").append(table.createdSeconds).append("</LastDDLTime>")
                    .append("<LastModifiedTime>").append(table.createdSeconds).append("</LastModifiedTime>")
                    .append("</Partition>").toString();
        });
    }

    /** One page of a listing, paged by maxitems/marker: the XML of each name, then the next marker. */
    private static void sendPage(HttpExchange exchange, String root, List<String> names, Map<String, String> query,
            Function<String, String> item) throws IOException {
        int start = query.get("marker") == null || query.get("marker").isEmpty()
                ? 0 : Integer.parseInt(query.get("marker"));
        int max = query.get("maxitems") == null ? 1000 : Integer.parseInt(query.get("maxitems"));
        int end = Math.min(names.size(), start + max);
        StringBuilder xml = new StringBuilder("<" + root + ">");
        names.subList(start, end).forEach(name -> xml.append(item.apply(name)));
        xml.append("<Marker>").append(end < names.size() ? String.valueOf(end) : "").append("</Marker>")
                .append("<MaxItems>").append(max).append("</MaxItems></").append(root).append(">");
        sendXml(exchange, 200, xml.toString());
    }

    private void partition(HttpExchange exchange, StoredTable table, String partition) throws IOException {
        List<Object[]> rows = table.rows(normalize(partition));
        ObjectNode schema = JSON.createObjectNode();
        schema.put("createTime", table.createdSeconds);
        schema.put("lastDDLTime", table.createdSeconds);
        schema.put("lastModifiedTime", table.createdSeconds);
        schema.put("partitionRecordNum", rows.size());
        schema.put("partitionSize", rows.size() * 64L);
        sendXml(exchange, 200, "<Partition><Schema><![CDATA[" + schema + "]]></Schema></Partition>");
    }

    /** Table listing of a project, in name order, paged by maxitems/marker. */
    private void tables(HttpExchange exchange, String project, Map<String, String> query) throws IOException {
        List<String> names = new ArrayList<>(projects.getOrDefault(project, Collections.emptyMap()).keySet());
        Collections.sort(names);
        sendPage(exchange, "Tables", names, query, name -> "<Table><Name>" + name + "</Name><Owner>stand-in</Owner></Table>");
    }

    boolean tableExists(String project, String table) {
        return projects.getOrDefault(project, Collections.emptyMap()).containsKey(table);
    }

    /** Drops a table; false if there was none. */
    boolean dropTable(String project, String table) {
        return projects.getOrDefault(project, new ConcurrentHashMap<>()).remove(table) != null;
    }

    // ------------------------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------------------------

    static ArrayNode columnsJson(List<Column> columns) {
        ArrayNode array = JSON.createArrayNode();
        for (Column column : columns) {
            array.addObject()
                    .put("name", column.getName())
                    .put("type", column.getTypeInfo().getTypeName().toLowerCase())
                    .put("comment", "")
                    .put("isNullable", true);
        }
        return array;
    }

    /** Puts the table's schema, as the tunnel answers it, under {@code field} of a session's JSON. */
    static void putSchema(ObjectNode json, String field, TableSchema schema) {
        ObjectNode node = json.putObject(field);
        node.put("IsVirtualView", false);
        node.set("columns", columnsJson(schema.getColumns()));
        node.set("partitionKeys", columnsJson(schema.getPartitionColumns()));
    }

    /** Fills an SDK record with a stored row, for the record-stream writer and Arrow batches. */
    static ArrayRecord record(TableSchema schema, Object[] row) {
        ArrayRecord record = new ArrayRecord(schema.getColumns().toArray(new Column[0]));
        for (int i = 0; i < row.length; i++) {
            record.set(i, row[i]);
        }
        return record;
    }

    /** A record stream, compressed as the reader asked ("deflate", "x-snappy-framed" or none). */
    static byte[] recordStream(TableSchema schema, List<Object[]> rows, String encoding) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ProtobufRecordStreamWriter writer = new ProtobufRecordStreamWriter(schema, bytes, Upload.compression(encoding));
        for (Object[] row : rows) {
            writer.write(record(schema, row));
        }
        writer.close();
        return bytes.toByteArray();
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** "ds='1', hh=2" or "ds=1/hh=2" → "ds=1,hh=2". */
    static String normalize(String partition) {
        if (partition == null || partition.isEmpty()) {
            return "";
        }
        PartitionSpec spec = new PartitionSpec(partition.replace('/', ','));
        List<String> pieces = new ArrayList<>();
        for (String key : spec.keys()) {
            pieces.add(key + "=" + spec.get(key));
        }
        return String.join(",", pieces);
    }

    private static List<Column> parseColumns(String columns) {
        List<Column> result = new ArrayList<>();
        if (columns == null || columns.trim().isEmpty()) {
            return result;
        }
        // split on commas outside <...> and (...)
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= columns.length(); i++) {
            char c = i < columns.length() ? columns.charAt(i) : ',';
            if (c == '<' || c == '(') {
                depth++;
            } else if (c == '>' || c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                String[] nameAndType = columns.substring(start, i).trim().split("\\s+", 2);
                result.add(new Column(nameAndType[0],
                        TypeInfoParser.getTypeInfoFromTypeString(nameAndType[1].trim())));
                start = i + 1;
            }
        }
        return result;
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), value);
        }
        return query;
    }

    static void sendXml(HttpExchange exchange, int status, String xml) throws IOException {
        send(exchange, status, "application/xml",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        String now = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
        exchange.getResponseHeaders().set("x-odps-request-id", "stand-in");
        exchange.getResponseHeaders().set("Last-Modified", now);
        exchange.getResponseHeaders().set("x-odps-creation-time", now);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}

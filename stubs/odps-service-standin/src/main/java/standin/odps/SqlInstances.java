/*
 * Runs the task's statement inside the POST, so a GET of the returned id always reports a
 * Terminated instance whose task is Success or Failed, with the failure's message as its result;
 * an unknown id gives a 404 error.
 */
package standin.odps;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in part: SQL instances. The one SQL task of an instance runs at once, against the stand-in's
 * tables; it understands CREATE TABLE, DROP TABLE and ALTER TABLE … ADD PARTITION only, the
 * statements the SDK's table and partition calls send.
 */
final class SqlInstances {

    private static final Pattern QUERY = Pattern.compile("<Query>(.*?)</Query>", Pattern.DOTALL);
    private static final Pattern TASK_NAME = Pattern.compile("<Name>(.*?)</Name>");
    // [project.][schema.]table; the schema is not kept
    private static final String NAME = "(?:`?(\\w+)`?\\.)?(?:`?\\w+`?\\.)?`?(\\w+)`?";
    private static final Pattern CREATE = Pattern.compile(
            "CREATE TABLE\\s+(IF NOT EXISTS\\s+)?" + NAME + "\\s*\\((.*?)\\)(?:\\s*PARTITIONED BY\\s*\\((.*?)\\))?\\s*;?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DROP =
            Pattern.compile("DROP TABLE\\s+(IF EXISTS\\s+)?" + NAME + "\\s*;?", Pattern.CASE_INSENSITIVE);
    private static final Pattern ADD_PARTITION = Pattern.compile(
            "ALTER TABLE\\s+" + NAME + "\\s+ADD\\s+(IF NOT EXISTS\\s+)?PARTITION\\s*\\((.*?)\\)\\s*;?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** A finished instance: its task's name, and the error it failed with (null on success). */
    private static final class Instance {
        final String taskName;
        final String error;

        Instance(String taskName, String error) {
            this.taskName = taskName;
            this.error = error;
        }
    }

    private final OdpsServiceStandIn service;
    private final Map<String, Instance> instances = new ConcurrentHashMap<>();

    SqlInstances(OdpsServiceStandIn service) {
        this.service = service;
    }

    /** POST /projects/{p}/instances runs the task; GET /projects/{p}/instances/{id}[?…] reports it. */
    void handle(HttpExchange exchange, String method, String[] parts, byte[] body) throws IOException {
        String project = parts[2];
        if (method.equals("POST") && parts.length == 4) {
            String job = new String(body, StandardCharsets.UTF_8);
            Matcher query = QUERY.matcher(job);
            Matcher taskName = TASK_NAME.matcher(job.substring(job.indexOf("<SQL>")));
            String error = null;
            try {
                run(project, query.find() ? unescape(query.group(1)).trim() : "");
            } catch (RuntimeException e) {
                error = e.getMessage();
            }
            String id = OdpsServiceStandIn.newId();
            instances.put(id, new Instance(taskName.find() ? taskName.group(1) : "AnonymousSQLTask", error));
            exchange.getResponseHeaders().set(
                    "Location", service.getEndpoint() + "/projects/" + project + "/instances/" + id);
            OdpsServiceStandIn.send(exchange, 201, "application/xml", new byte[0]);
            return;
        }
        Instance instance = parts.length == 5 ? instances.get(parts[4]) : null;
        if (instance == null) {
            throw new OdpsServiceStandIn.NotFound("NoSuchObject", "no such instance");
        }
        String task = "<Task Type=\"SQL\"><Name>" + instance.taskName + "</Name>";
        String status = instance.error == null ? "Success" : "Failed";
        String result = instance.error == null ? "OK" : "FAILED: " + instance.error;
        String now = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
        exchange.getResponseHeaders().set("x-odps-start-time", now);
        exchange.getResponseHeaders().set("x-odps-end-time", now);
        OdpsServiceStandIn.sendXml(exchange, 200, "<Instance><Status>Terminated</Status><Tasks>" + task
                + "<Status>" + status + "</Status><Result Format=\"text\"><![CDATA[" + result
                + "]]></Result></Task></Tasks></Instance>");
    }

    /** Runs one statement; a failure's message is the task's result. */
    private void run(String project, String sql) {
        Matcher create = CREATE.matcher(sql);
        Matcher drop = DROP.matcher(sql);
        Matcher addPartition = ADD_PARTITION.matcher(sql);
        if (create.matches()) {
            String target = create.group(2) == null ? project : create.group(2);
            if (service.tableExists(target, create.group(3))) {
                if (create.group(1) == null) {
                    throw new IllegalStateException("Table or view already exists - " + target + "." + create.group(3));
                }
                return;
            }
            service.createTable(target, create.group(3), create.group(4).replace("`", ""),
                    create.group(5) == null ? null : create.group(5).replace("`", ""));
        } else if (drop.matches()) {
            String target = drop.group(2) == null ? project : drop.group(2);
            if (!service.dropTable(target, drop.group(3)) && drop.group(1) == null) {
                throw new IllegalStateException("Table not found - " + target + "." + drop.group(3));
            }
        } else if (addPartition.matches()) {
            String target = addPartition.group(1) == null ? project : addPartition.group(1);
            OdpsServiceStandIn.StoredTable table = service.table(target, addPartition.group(2));
            String partition = OdpsServiceStandIn.normalize(addPartition.group(4));
            if (table.partitions.containsKey(partition) && addPartition.group(3) == null) {
                throw new IllegalStateException("Partition already exists - " + partition);
            }
            service.addPartition(target, addPartition.group(2), partition);
        } else {
            throw new IllegalArgumentException("The stand-in does not run this statement: " + sql);
        }
    }

    private static String unescape(String xml) {
        return xml.replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&");
    }
}

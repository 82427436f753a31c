package standin.odps;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in part: SQL instances. A submitted statement runs at once; the instance then reads as
 * terminated with its one task succeeded. Statements served: ALTER TABLE p[.schema].t ADD [IF NOT
 * EXISTS] PARTITION (k='v', ...).
 */
final class Instances {

    private static final Pattern QUERY = Pattern.compile("<Query>(.*?)</Query>", Pattern.DOTALL);
    private static final Pattern ADD_PARTITION = Pattern.compile(
            "ALTER TABLE `?(\\w+)`?(?:\\.`?\\w+`?)?\\.`?(\\w+)`? ADD (?:IF NOT EXISTS )?PARTITION \\((.*)\\);?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** POST .../instances runs the job's SQL; GET .../instances/ID[?taskstatus] reads it. */
    static void handle(OdpsServiceStandIn service, HttpExchange exchange, String method, String[] parts,
            byte[] body) throws IOException {
        String now = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
        if (method.equals("POST")) {
            Matcher query = QUERY.matcher(new String(body, StandardCharsets.UTF_8));
            String sql = query.find() ? query.group(1).replace("&apos;", "'").replace("&quot;", "\"")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim() : "";
            Matcher addPartition = ADD_PARTITION.matcher(sql);
            if (!addPartition.matches()) {
                throw new OdpsServiceStandIn.ServiceError(400, "ODPS-0130161", "statement not served: " + sql);
            }
            service.table(addPartition.group(1), addPartition.group(2)).partitions.putIfAbsent(
                    OdpsServiceStandIn.normalize(addPartition.group(3)),
                    Collections.synchronizedList(new ArrayList<>()));
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + exchange.getLocalAddress().getPort()
                    + "/api/projects/" + parts[2] + "/instances/" + OdpsServiceStandIn.newId());
            OdpsServiceStandIn.send(exchange, 201, "application/xml", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("x-odps-owner", "stand-in");
        exchange.getResponseHeaders().set("x-odps-start-time", now);
        exchange.getResponseHeaders().set("x-odps-end-time", now);
        String times = "<StartTime>" + now + "</StartTime><EndTime>" + now + "</EndTime>";
        OdpsServiceStandIn.sendXml(exchange, 200, "<Instance><Name>" + parts[4] + "</Name><Owner>stand-in</Owner>"
                + times + "<Status>Terminated</Status><Tasks><Task Type=\"SQL\"><Name>AnonymousSQLTask</Name>"
                + times + "<Status>Success</Status></Task></Tasks></Instance>");
    }

    private Instances() {}
}

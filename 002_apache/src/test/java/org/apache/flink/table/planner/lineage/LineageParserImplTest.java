/*
 * Runs the lineage parser over operations parsed by a streaming table environment's own parser
 * against its in-memory catalog. It checks the nodes, table edges and column edges gathered. The
 * constructor registers three tables for each test, and passing null as the lineage makes the
 * parser start a new one. The cases cover a join insert, masking of options, a computed sink
 * column, column origins through a watermark and a lookup join, CREATE TABLE AS, DDL added to an
 * existing lineage, and refused statements.
 */
package org.apache.flink.table.planner.lineage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.table.api.ValidationException;
import org.apache.flink.table.api.internal.TableEnvironmentImpl;
import org.apache.flink.table.operations.Operation;
import org.junit.jupiter.api.Test;

/** J3: lineage of inserts, CREATE TABLE AS and DDL over the in-memory catalog. */
class LineageParserImplTest {

    /**
     * Default catalog and database prefix that node keys and both ends of every edge carry.
     */
    private static final String DB = "default_catalog.default_database.";

    /**
     * A new environment and in-memory catalog for each test instance.
     */
    private final TableEnvironment tEnv =
            TableEnvironment.create(EnvironmentSettings.inStreamingMode());

    LineageParserImplTest() {
        // Orders has a primary key, a comment, and JDBC options that include a user name and a
        // password, so masking can be checked.
        tEnv.executeSql(
                "CREATE TABLE orders (id INT, uid INT, amount DOUBLE, PRIMARY KEY (id) NOT ENFORCED)"
                        + " COMMENT 'all orders' WITH ('connector'='jdbc',"
                        + " 'url'='jdbc:postgresql://localhost:5432/shop', 'table-name'='orders',"
                        + " 'username'='app', 'password'='secret')");
        // Users is the join's second source, and report, below, the sink of two columns.
        tEnv.executeSql("CREATE TABLE users (uid INT, name STRING) WITH ('connector'='datagen')");
        tEnv.executeSql(
                "CREATE TABLE report (name STRING, amount DOUBLE) WITH ('connector'='blackhole')");
    }

    /**
     * Only the first parsed operation is used; the cast reaches the environment's parser.
     */
    private Operation parse(String statement) {
        return ((TableEnvironmentImpl) tEnv).getParser().parse(statement).get(0);
    }

    /**
     * Renders each column edge as "source.column -> destination.column", so a whole list is
     * compared in one assertion, order included.
     */
    private static List<String> columnEdges(LineageInfoImpl info) {
        return info.getColumnLineageInfos().stream()
                .map(e -> e.getTableSource() + "." + e.getColumnSource() + " -> "
                        + e.getTableDestination() + "." + e.getColumnDestination())
                .collect(Collectors.toList());
    }

    @Test
    void insertFromTwoSourcesGivesTablesAndEdges() throws Exception {
        LineageInfoImpl info =
                (LineageInfoImpl)
                        new LineageParserImpl()
                                .analyzeLineage(
                                        null,
                                        parse("INSERT INTO report SELECT u.name, o.amount * 2"
                                                + " FROM orders o JOIN users u ON o.uid = u.uid"),
                                        tEnv);

        // Three nodes: orders, users and report.
        assertEquals(3, info.getNodes().size());
        TableInfo orders = info.getNodes().get(DB + "orders");
        assertEquals("******", orders.getPropertiesMap().get("password"));
        assertEquals("app", orders.getPropertiesMap().get("username"));
        assertEquals("all orders", orders.getComment());
        assertTrue(orders.getColumnList().get(0).isPrimaryKey());
        // The key column is INT NOT NULL; the type drops NOT NULL.
        assertEquals("INT", orders.getColumnList().get(0).getColumnType());
        // One table edge from each source into report.
        assertEquals(2, info.getTableLineageInfos().size());
        // Edges follow the sink column order; amount is traced to orders.amount even through the
        // multiplication by 2.
        assertEquals(
                List.of(DB + "users.name -> " + DB + "report.name",
                        DB + "orders.amount -> " + DB + "report.amount"),
                columnEdges(info));

        // DDL: the created table becomes a node of the same lineage.
        tEnv.executeSql("CREATE TABLE audit (id INT) WITH ('connector'='blackhole')");
        // The same info receives the DDL node; the table is created in the catalog before its
        // operation is analysed.
        new LineageParserImpl()
                .analyzeCreateTableOperation(
                        info, parse("CREATE TABLE audit (id INT) WITH ('connector'='blackhole')"), tEnv);
        assertTrue(info.getNodes().containsKey(DB + "audit"));
    }

    @Test
    void keysHoldingAPasswordAreMaskedAndComputedSinkColumnsTakeNoQueryField() throws Exception {
        // Tag is a computed first column, and the option key only contains the word password
        // rather than being exactly "password".
        tEnv.executeSql(
                "CREATE TABLE secured (tag AS 'x', name STRING, amount DOUBLE) WITH"
                        + " ('connector'='blackhole', 'ssl.keystore.password'='ks')");
        LineageInfoImpl info =
                (LineageInfoImpl)
                        new LineageParserImpl()
                                .analyzeLineage(
                                        null,
                                        parse("INSERT INTO secured SELECT u.name, o.amount"
                                                + " FROM orders o JOIN users u ON o.uid = u.uid"),
                                        tEnv);

        // Masking applies to any key containing "password".
        assertEquals(
                "******",
                info.getNodes().get(DB + "secured").getPropertiesMap().get("ssl.keystore.password"));
        // The computed tag column gets no edge, so the query's two fields map to name and amount.
        assertEquals(
                List.of(DB + "users.name -> " + DB + "secured.name",
                        DB + "orders.amount -> " + DB + "secured.amount"),
                columnEdges(info));
    }

    @Test
    void originsPassThroughAWatermarkAndALookupJoin() throws Exception {
        // Events carries a watermark and a processing-time column, which the lookup join below
        // uses with FOR SYSTEM_TIME AS OF.
        tEnv.executeSql(
                "CREATE TABLE events (uid INT, amount DOUBLE, ts TIMESTAMP(3), proc AS PROCTIME(),"
                        + " WATERMARK FOR ts AS ts - INTERVAL '1' SECOND) WITH ('connector'='datagen')");
        // A regular join and a lookup join must give the same lineage; the join text is passed as
        // the assertion message to tell which one failed.
        for (String join :
                List.of("JOIN users u", "JOIN users FOR SYSTEM_TIME AS OF e.proc AS u")) {
            LineageInfoImpl info =
                    (LineageInfoImpl)
                            new LineageParserImpl()
                                    .analyzeLineage(
                                            null,
                                            parse("INSERT INTO report SELECT u.name, e.amount"
                                                    + " FROM events e " + join + " ON e.uid = u.uid"),
                                            tEnv);
            // Three nodes again: events, users and report.
            assertEquals(3, info.getNodes().size(), join);
            assertEquals(
                    List.of(DB + "users.name -> " + DB + "report.name",
                            DB + "events.amount -> " + DB + "report.amount"),
                    columnEdges(info),
                    join);
        }
    }

    @Test
    void createTableAsSelectIsAnalysedAsTheInsertIntoItsTable() throws Exception {
        LineageInfoImpl info =
                (LineageInfoImpl)
                        new LineageParserImpl()
                                .analyzeLineage(
                                        null,
                                        parse("CREATE TABLE big WITH ('connector'='blackhole')"
                                                + " AS SELECT id, amount FROM orders WHERE amount > 10"),
                                        tEnv);

        // The table exists in the catalog after analysis alone, with no separate executeSql for
        // it.
        assertTrue(List.of(tEnv.listTables()).contains("big"));
        // The WHERE filter adds no edges; id and amount flow straight from orders.
        assertEquals(
                List.of(DB + "orders.id -> " + DB + "big.id",
                        DB + "orders.amount -> " + DB + "big.amount"),
                columnEdges(info));
    }

    @Test
    void staleSinkSchemaAndOtherOperationsAreRefused() {
        // Parsed while report still has two columns.
        Operation insert = parse("INSERT INTO report SELECT name, 1.0 FROM users");
        // Report is recreated with one column, so the parsed insert no longer matches its sink and
        // analysis fails.
        tEnv.executeSql("DROP TABLE report");
        tEnv.executeSql("CREATE TABLE report (name STRING) WITH ('connector'='blackhole')");
        assertThrows(
                ValidationException.class,
                () -> new LineageParserImpl().analyzeLineage(null, insert, tEnv));
        // A plain SELECT is neither an insert nor CREATE TABLE AS and is refused.
        assertThrows(
                IllegalArgumentException.class,
                () -> new LineageParserImpl().analyzeLineage(null, parse("SELECT 1"), tEnv));
    }
}

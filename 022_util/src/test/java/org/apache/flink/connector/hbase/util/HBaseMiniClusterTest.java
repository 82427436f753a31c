/*
 * Runs the lookup scan-range helpers and filter push-down against a real HBase cluster started in
 * process once for the whole class. startCluster boots the cluster and opens one connection
 * through the same serialize-then-prepare configuration path the tasks use. Each test creates its
 * own table, writes rows with the connector's own key encoders, scans, and decodes the returned
 * keys to compare them with the expected rows. The cluster, the connection and the saved system
 * properties are static state shared by every test, so each table name must be unique. stopCluster
 * releases everything in reverse order.
 */
package org.apache.flink.connector.hbase.util;

import static org.apache.flink.connector.hbase.util.HBaseRowKeySerdeTest.NULL;
import static org.apache.flink.connector.hbase.util.HBaseRowKeySerdeTest.part;
import static org.apache.flink.table.functions.BuiltInFunctionDefinitions.AND;
import static org.apache.flink.table.functions.BuiltInFunctionDefinitions.EQUALS;
import static org.apache.flink.table.functions.BuiltInFunctionDefinitions.GREATER_THAN;
import static org.apache.flink.table.functions.BuiltInFunctionDefinitions.LESS_THAN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.flink.connector.hbase.util.analysis.filter.FilterResult;
import org.apache.flink.connector.hbase.util.analysis.filter.HbaseFilterAnalyzer;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.expressions.CallExpression;
import org.apache.flink.table.expressions.FieldReferenceExpression;
import org.apache.flink.table.expressions.NestedFieldReferenceExpression;
import org.apache.flink.table.expressions.ResolvedExpression;
import org.apache.flink.table.expressions.ValueLiteralExpression;
import org.apache.flink.table.functions.BuiltInFunctionDefinition;
import org.apache.flink.util.InstantiationUtil;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.HConstants;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J2 (lookup scan range) and J3 (filter push-down) against an in-process HBase mini-cluster. */
class HBaseMiniClusterTest {
    /**
     * Every test table has this one family, and each row stores a single value under cf:q.
     */
    private static final byte[] CF = Bytes.toBytes("cf");
    private static final byte[] Q = Bytes.toBytes("q");
    private static HBaseTestingUtility hbase;
    private static Connection connection;
    private static Properties systemProperties;

    @BeforeAll
    static void startCluster() throws Exception {
        // The mini-cluster points java.io.tmpdir and more at its test folder, which it deletes.
        systemProperties = (Properties) System.getProperties().clone();
        hbase = new HBaseTestingUtility();
        // The properties must be saved before this call, because starting the cluster changes
        // them.
        hbase.startMiniCluster();
        // The tasks' way: the client configuration travels as bytes and is checked on arrival.
        Configuration conf = HBaseLookupFunctionUtils.prepareRuntimeConfiguration(
                HBaseConfigurationUtil.serializeConfiguration(hbase.getConfiguration()));
        // This single connection serves every test and is built from the prepared configuration,
        // so a configuration that fails its checks stops the whole class here.
        connection = ConnectionFactory.createConnection(conf);
    }

    @AfterAll
    static void stopCluster() throws Exception {
        // The connection is closed before the cluster it talks to goes down, and the properties
        // are restored last, after the cluster has finished using its folder.
        connection.close();
        hbase.shutdownMiniCluster();
        System.setProperties(systemProperties);
    }

    /**
     * Collects the key of each row the scan returns. HBase returns rows in ascending unsigned byte
     * order, so the list is sorted that way. try-with-resources closes both the scanner and the
     * table.
     */
    private static List<byte[]> scan(String table, Scan scan) throws Exception {
        List<byte[]> rows = new ArrayList<>();
        try (Table t = connection.getTable(TableName.valueOf(table)); ResultScanner results = t.getScanner(scan)) {
            for (Result result : results) {
                rows.add(result.getRow());
            }
        }
        return rows;
    }

    @Test
    void lookupOnAKeyPrefixScansExactlyItsRows() throws Exception {
        // Both parts are variable-length strings, because part() gives STRING to names that do not
        // start with "k", joined by "|".
        RowKeyInfo key = new RowKeyInfo(List.of(part("name", 0, -1), part("code", 1, -1)), Bytes.toBytes("|"));
        try (Table table = hbase.createTable(TableName.valueOf("lookup"), CF)) {
            // In key order these rows run "ab|z", "a|x", "a|y", "b|x", since 'b' (0x62) sorts
            // below '|' (0x7C). A plain byte prefix "a" would therefore also catch "ab|z", but the
            // range must hold only the first part equal to "a".
            for (String row : List.of("a|x", "a|y", "b|x", "ab|z")) {
                table.put(new Put(Bytes.toBytes(row)).addColumn(CF, Q, Bytes.toBytes(1)));
            }
        }
        // Only the first part is looked up, so the scan covers a key prefix rather than a single
        // row.
        List<RowKeyPart> lookupKeys = List.of(key.getAllKeys().get(0));
        Object[] values = {StringData.fromString("a")};
        Scan scan = new Scan();
        // The lambda encodes a lookup value exactly as the key encoder writes that part, NULL
        // marker included, so the range bounds and the stored keys line up.
        HBaseLookupFunctionUtils.setScanRange(key, scan, lookupKeys, values,
                (part, value) -> HBaseRowKeySerde.createNullableRowKeyPartEncoder(part, NULL).encode(GenericRowData.of(value), 0));

        List<String> found = new ArrayList<>();
        for (byte[] row : scan("lookup", scan)) {
            found.add(Bytes.toString(row));
            // Each scanned row is also decoded and checked against the lookup values, so the range
            // and the match check must agree on every row.
            assertTrue(HBaseLookupFunctionUtils.keyPartsMatches(
                    HBaseRowKeySerde.createRowKeyDecoder(key, "null").decode(row), lookupKeys, values));
        }
        // An exact list checks both that "ab|z" and "b|x" are left out and that rows come back in
        // key order.
        assertEquals(List.of("a|x", "a|y"), found);

        // Configuration(false) loads no default resources, so the quorum set here is the only
        // setting. A quorum of only a blank space must be refused with IllegalArgumentException.
        Configuration blankQuorum = new Configuration(false);
        blankQuorum.set(HConstants.ZOOKEEPER_QUORUM, " ");
        assertThrows(IllegalArgumentException.class, () -> HBaseLookupFunctionUtils.prepareRuntimeConfiguration(
                HBaseConfigurationUtil.serializeConfiguration(blankQuorum)));
    }

    private static ResolvedExpression call(BuiltInFunctionDefinition function, ResolvedExpression... args) {
        // Each call is typed BOOLEAN, since every function built here is a comparison or AND.
        return CallExpression.permanent(function, Arrays.asList(args), DataTypes.BOOLEAN());
    }

    /**
     * In each row array the leading values are the key parts and the last value is the INT stored
     * under cf:q. For example, {2, 2, 30} gives key (2, 2) and value 30. The table is created
     * here, so each name can be written only once.
     */
    private static void write(String table, RowKeyInfo key, Object[]... rows) throws Exception {
        HBaseRowKeySerde.RowKeyEncoder keyEncoder = HBaseRowKeySerde.createRowKeyEncoder(key, NULL);
        HBaseSerde.FieldEncoder valueEncoder = HBaseSerde.createNullableFieldEncoder(DataTypes.INT().getLogicalType(), NULL);
        try (Table t = hbase.createTable(TableName.valueOf(table), CF)) {
            for (Object[] row : rows) {
                // Arrays.copyOf drops the last element, which leaves only the key parts for the
                // key encoder.
                t.put(new Put(keyEncoder.encode(GenericRowData.of(Arrays.copyOf(row, row.length - 1))))
                        .addColumn(CF, Q, valueEncoder.encode(GenericRowData.of(row[row.length - 1]), 0)));
            }
        }
    }

    @Test
    void pushedDownFiltersReturnExactlyTheMatchingRows() throws Exception {
        // Two INT parts of 4 bytes and no delimiter make an 8-byte key, with k2 at offset 4.
        RowKeyInfo key = new RowKeyInfo(List.of(part("k1", 0, 4), part("k2", 1, 4)), null);
        // k1 = -1 encodes as FF FF FF FF and sorts after every non-negative k1, so it tests the
        // signed handling of ranges.
        write("pushdown", key, new Object[] {1, 1, 20}, new Object[] {2, 1, 5}, new Object[] {2, 2, 30},
                new Object[] {7, 1, 1}, new Object[] {-1, 1, 50});
        ResolvedExpression k1 = new FieldReferenceExpression("k1", DataTypes.INT(), 0, 0);
        // This is the path cf.q, with indices {2, 0}: field 2 of the row, then field 0 inside the
        // family.
        ResolvedExpression q = new NestedFieldReferenceExpression(new String[] {"cf", "q"}, new int[] {2, 0}, DataTypes.INT());
        // k1 = 2 AND cf.q > 10 keeps (2, 2); 5 < k1 keeps (7, 1).
        assertEquals(List.of("2,2"), pushDown("pushdown", key,
                call(AND, call(EQUALS, k1, new ValueLiteralExpression(2)), call(GREATER_THAN, q, new ValueLiteralExpression(10)))));
        // With the literal on the left this reads k1 > 5. Row -1 sorts after row 7 in key bytes,
        // yet it must still be left out.
        assertEquals(List.of("7,1"), pushDown("pushdown", key, call(LESS_THAN, new ValueLiteralExpression(5), k1)));

        // Before a variable-length part, the range of a later part spans every value of the earlier
        // ones (a wider scan, which Flink filters again), so k2 = 5 keeps the row whose k1 is 1.
        RowKeyInfo variable = new RowKeyInfo(List.of(part("k1", 0, 4), part("k2", 1, 4), part("name", 2, -1)), null);
        write("pushdown_var", variable, new Object[] {1, 5, StringData.fromString("x"), 1});
        // k2 is field 1 of the row, the second key part.
        ResolvedExpression k2 = new FieldReferenceExpression("k2", DataTypes.INT(), 0, 1);
        assertEquals(List.of("1,5"), pushDown("pushdown_var", variable, call(EQUALS, k2, new ValueLiteralExpression(5))));
    }

    /**
     * Builds the HBase filter from one expression, the key layout and the one-column family map,
     * then round-trips the result through Java serialization, as it would travel to a task. The
     * filter must survive that round trip. The method returns "k1,k2" for each matching row, in
     * scan order.
     */
    private static List<String> pushDown(String table, RowKeyInfo key, ResolvedExpression expression) throws Exception {
        HbaseFilterAnalyzer analyzer = new HbaseFilterAnalyzer(List.of(expression), key, Map.of("cf", Map.of("q", DataTypes.INT())));
        FilterResult shipped = InstantiationUtil.clone(new FilterResult(analyzer.getHbaseFilter(), expression.asSummaryString()));
        List<String> found = new ArrayList<>();
        for (byte[] row : scan(table, new Scan().setFilter(shipped.getFilter()))) {
            // The decoder takes "null" as text, while the encoder took the same marker as NULL
            // bytes, so the two describe the same null form.
            Object[] parts = HBaseRowKeySerde.createRowKeyDecoder(key, "null").decode(row);
            found.add(parts[0] + "," + parts[1]);
        }
        return found;
    }
}

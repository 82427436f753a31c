/*
 * Finds the external-table manager registered for 'continuous-odps' through ServiceLoader and runs
 * it against a local ODPS service. Creating from a declared Flink table must replace an existing
 * table of the same name, lower-case the column names, make the startPartition key the partition
 * column and add one partition. Dropping must then remove the table.
 */
package com.alibaba.ververica.connectors.continuous.odps.compatibilitytesting.minorversion;

import com.alibaba.ververica.connectors.common.external.ExternalTableManager;
import com.alibaba.ververica.connectors.common.external.ExternalTableSpec;
import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.shaded.odps.com.aliyun.odps.Table;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.api.Schema;
import org.apache.flink.table.catalog.CatalogTable;
import org.apache.flink.table.catalog.Column;
import org.apache.flink.table.catalog.ResolvedCatalogTable;
import org.apache.flink.table.catalog.ResolvedSchema;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import standin.odps.OdpsServiceStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** J8: the external-table manager of 'continuous-odps' creates, then drops, the table. */
class ContinuousOdpsTableManagerTest {

    @Test
    void createsTheTableWithOneMockPartitionThenDropsIt() throws Exception {
        try (OdpsServiceStandIn odps = OdpsServiceStandIn.start()) {
            // The existing table has one different column, so the schema check below shows the
            // table was replaced rather than reused.
            odps.createTable("p1", "events", "old STRING", null);
            ResolvedSchema schema = ResolvedSchema.of(Column.physical("id", DataTypes.BIGINT()),
                    Column.physical("Name", DataTypes.STRING()), Column.physical("ds", DataTypes.STRING()));
            // startPartition names ds as the partition key, and its trailing wildcard is the part
            // the manager fills in when it creates the first partition.
            Map<String, String> options = Map.of("connector", "continuous-odps", "endPoint", odps.getEndpoint(),
                    "project", "p1", "tableName", "events", "startPartition", "ds=2024*", "accessId", "ak",
                    "accessKey", "sk");
            ResolvedCatalogTable table = new ResolvedCatalogTable(CatalogTable.of(
                    Schema.newBuilder().fromResolvedSchema(schema).build(), null, List.of(), options), schema);
            // Picks the manager by identifier among all those registered on the classpath;
            // orElseThrow fails the test if none matches.
            ExternalTableManager manager = StreamSupport.stream(
                            ServiceLoader.load(ExternalTableManager.class).spliterator(), false)
                    .filter(m -> m.identifier().equals("continuous-odps")).findFirst().orElseThrow();

            ExternalTableSpec spec = manager.create(table);
            // A separate client reads the service state directly, so the checks do not rely on the
            // manager's own view; the base OdpsConf takes seven arguments, and the unused ones are
            // null.
            Odps client = OdpsUtils.initOdps(new OdpsConf("ak", "sk", odps.getEndpoint(), "p1", null, null, null));
            Table created = client.tables().get("p1", spec.getExternalTablePath());
            // the old table is replaced; columns lower-cased, ds the partition column, "*" mocked as "1"
            assertEquals(List.of("id:BIGINT", "name:STRING", "ds:STRING"), created.getSchema().getAllColumns()
                    .stream().map(c -> c.getName() + ":" + c.getTypeInfo()).collect(Collectors.toList()));
            // The single partition value is the startPartition pattern with its * replaced by 1.
            assertEquals(List.of("ds='20241'"), created.getPartitions().stream()
                    .map(p -> p.getPartitionSpec().toString()).collect(Collectors.toList()));

            manager.drop(spec, options);
            // The drop is checked by the declared table name with no schema, while the creation
            // check used the path the returned spec gave.
            assertFalse(client.tables().exists("p1", null, "events"));
        }
    }
}

/*
 * Checks that the ODPS source factory's option snapshot, taken at an upgrade, records a property
 * version and the lowercased table name but leaves out the access id and key. It also checks how
 * migrating against that snapshot behaves. A freely changeable option passes through. A changed
 * fixed option, such as the table name or an added partition, throws CannotMigrateException, and
 * so does a snapshot with another property version. Every call builds its upgrade context with
 * upgrade(), fed by options(), so snapshot and migration see tables of the same shape that differ
 * only in their options.
 */
package com.alibaba.ververica.connectors.odps;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.api.Schema;
import org.apache.flink.table.catalog.CatalogTable;
import org.apache.flink.table.catalog.Column;
import org.apache.flink.table.catalog.ObjectIdentifier;
import org.apache.flink.table.catalog.ResolvedCatalogTable;
import org.apache.flink.table.catalog.ResolvedSchema;
import org.apache.flink.table.connector.OptionSnapshot;
import org.apache.flink.table.factories.CannotMigrateException;
import org.apache.flink.table.factories.FactoryUtil;
import org.apache.flink.table.factories.OptionUpgradableTableFactory;
import org.apache.flink.configuration.ReadableConfig;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** J9: the source factory's option snapshot and migration across a job upgrade. */
class OdpsDynamicTableSourceFactoryTest {

    /**
     * One factory instance serves both tests; they only call snapshotOptions and migrateOptions on
     * it, passing the snapshot from the first call into the second.
     */
    private final OdpsDynamicTableSourceFactory factory = new OdpsDynamicTableSourceFactory();

    /** The platform's upgrade context: the table as declared now. */
    private static OptionUpgradableTableFactory.UpgradeContext upgrade(Map<String, String> options) {
        // Wraps the given options in a one-column BIGINT table whose schema never changes, so only
        // the options can differ between snapshot and migration.
        ResolvedCatalogTable table = new ResolvedCatalogTable(
                CatalogTable.of(Schema.newBuilder().column("id", DataTypes.BIGINT()).build(), null, List.of(), options),
                ResolvedSchema.of(Column.physical("id", DataTypes.BIGINT())));
        FactoryUtil.DefaultDynamicTableContext context = new FactoryUtil.DefaultDynamicTableContext(
                ObjectIdentifier.of("c", "d", "t"), table, Map.of(), new Configuration(),
                OdpsDynamicTableSourceFactoryTest.class.getClassLoader(), false);
        // Delegates each method to the default table context except isTemporary, which always
        // answers false.
        return new OptionUpgradableTableFactory.UpgradeContext() {
            public ObjectIdentifier getObjectIdentifier() {
                return context.getObjectIdentifier();
            }

            public ResolvedCatalogTable getCatalogTable() {
                return context.getCatalogTable();
            }

            public ReadableConfig getConfiguration() {
                return context.getConfiguration();
            }

            public ClassLoader getClassLoader() {
                return context.getClassLoader();
            }

            public boolean isTemporary() {
                return false;
            }
        };
    }

    /**
     * Returns a new mutable map on each call, so a test can add or change keys without affecting
     * the map behind another context. The keys are mixed case here, while the snapshot keys
     * asserted below are lowercase.
     */
    private static Map<String, String> options(String table) {
        Map<String, String> options = new HashMap<>();
        options.put("connector", "odps");
        options.put("endPoint", "http://127.0.0.1:1/api");
        options.put("project", "p1");
        options.put("tableName", table);
        options.put("accessId", "ak");
        options.put("accessKey", "sk");
        return options;
    }

    @Test
    void snapshotDropsCredentialsAndMigrationKeepsUnchangedFixedOptions() throws Exception {
        OptionSnapshot snapshot = factory.snapshotOptions(upgrade(options("orders")));
        // Snapshot keys come back lowercased, so "tableName" is looked up as "tablename".
        assertEquals("1", snapshot.getOptions().get("property-version"));
        assertEquals("orders", snapshot.getOptions().get("tablename"));
        assertFalse(snapshot.getOptions().containsKey("accessid"));
        assertFalse(snapshot.getOptions().containsKey("accesskey"));

        Map<String, String> changedFreely = options("orders");
        changedFreely.put("fetchCount", "500");
        // The snapshot does not hold fetchCount, yet setting it to 500 still migrates, and the
        // result carries it under the lowercase key "fetchcount".
        assertEquals("500", factory.migrateOptions(upgrade(changedFreely), snapshot).get("fetchcount"));
    }

    @Test
    void migrationRejectsAChangedFixedOptionOrAnotherSnapshotVersion() throws Exception {
        OptionSnapshot snapshot = factory.snapshotOptions(upgrade(options("orders")));
        // The only difference is the table name, "users" instead of "orders", and that alone fails
        // migration.
        assertThrows(CannotMigrateException.class, () -> factory.migrateOptions(upgrade(options("users")), snapshot));
        Map<String, String> withPartition = options("orders");
        withPartition.put("partition", "max_pt()");
        // A partition that the snapshot did not have counts as a change to a fixed option.
        assertThrows(CannotMigrateException.class, () -> factory.migrateOptions(upgrade(withPartition), snapshot));
        Map<String, String> oldVersion = new HashMap<>(snapshot.getOptions());
        // Copies the snapshot's own options and only changes property-version from "1" to "0", so
        // the rejection comes from the version alone.
        oldVersion.put("property-version", "0");
        assertThrows(CannotMigrateException.class,
                () -> factory.migrateOptions(upgrade(options("orders")), new OptionSnapshot(oldVersion)));
    }
}

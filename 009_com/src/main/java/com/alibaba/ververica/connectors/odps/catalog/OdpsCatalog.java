/*
 * Exposes one ODPS project to Flink as a read-only catalog. open builds the ODPS client from the
 * catalog options and the Flink configuration, and every lookup, listing and table read goes
 * through that client, so open must run before them and close drops it. With schemas disabled the
 * catalog has a single database named after the project and passes a null schema to ODPS. With
 * schemas enabled each ODPS schema is a database and the default database is "default". getTable
 * turns an ODPS table into a Flink table that carries the catalog's connection options, and every
 * change method throws.
 */
package com.alibaba.ververica.connectors.odps.catalog;

import com.alibaba.ververica.connectors.odps.OdpsDynamicTableSourceFactory;
import com.alibaba.ververica.connectors.odps.OdpsOptions;
import com.alibaba.ververica.connectors.odps.util.OdpsExternalUtils;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.shaded.odps.com.aliyun.odps.OdpsException;
import org.apache.flink.shaded.odps.com.aliyun.odps.Partition;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.Schema;
import org.apache.flink.shaded.odps.com.aliyun.odps.Table;
import org.apache.flink.table.catalog.AbstractCatalog;
import org.apache.flink.table.catalog.CatalogBaseTable;
import org.apache.flink.table.catalog.CatalogDatabase;
import org.apache.flink.table.catalog.CatalogDatabaseImpl;
import org.apache.flink.table.catalog.CatalogFunction;
import org.apache.flink.table.catalog.CatalogPartition;
import org.apache.flink.table.catalog.CatalogPartitionSpec;
import org.apache.flink.table.catalog.CatalogTable;
import org.apache.flink.table.catalog.ObjectPath;
import org.apache.flink.table.catalog.exceptions.CatalogException;
import org.apache.flink.table.catalog.exceptions.DatabaseNotExistException;
import org.apache.flink.table.catalog.exceptions.FunctionNotExistException;
import org.apache.flink.table.catalog.exceptions.TableNotExistException;
import org.apache.flink.table.catalog.stats.CatalogColumnStatistics;
import org.apache.flink.table.catalog.stats.CatalogTableStatistics;
import org.apache.flink.table.expressions.Expression;
import org.apache.flink.table.factories.FactoryUtil;

/**
 * Read-only catalog of one ODPS project: the project is the one database, or, with {@code
 * 'catalog.schema.enabled'}, each schema of the project is one. Its tables are {@code 'odps'}
 * tables with the catalog's connection options; their columns are those of the ODPS table, the
 * partition columns last.
 */
public class OdpsCatalog extends AbstractCatalog {

    /**
     * Default database when schemas are enabled; without schemas the project name is the default
     * instead, since it is then the only database.
     */
    private static final String DEFAULT_SCHEMA = "default";

    /**
     * The catalog's own options: read at open to reach ODPS, and copied in part into each table's
     * options by getTable.
     */
    private final Configuration options;
    private final ReadableConfig flinkConf;
    private final String project;
    private final boolean schemaEnabled;
    /**
     * Set by open and cleared by close; null before open.
     */
    private Odps odps;

    public OdpsCatalog(String name, Configuration options, ReadableConfig flinkConf) {
        // Example: with schemas enabled and project p the default database is "default"; with them
        // disabled it is "p", matching the only name databaseExists accepts.
        super(name, options.get(OdpsOptions.CATALOG_SCHEMA_ENABLED)
                ? DEFAULT_SCHEMA : options.get(OdpsOptions.PROJECT_NAME));
        this.options = options;
        this.flinkConf = flinkConf;
        this.project = options.get(OdpsOptions.PROJECT_NAME);
        this.schemaEnabled = options.get(OdpsOptions.CATALOG_SCHEMA_ENABLED);
    }

    @Override
    public void open() throws CatalogException {
        // Builds the OdpsConf from both configurations and connects; the resulting client is
        // shared by all catalog calls.
        odps = OdpsUtils.initOdps(OdpsUtils.createOdpsConf(options, flinkConf));
    }

    @Override
    public void close() throws CatalogException {
        odps = null;
    }

    // ------ databases ------

    @Override
    public List<String> listDatabases() throws CatalogException {
        if (!schemaEnabled) {
            // Without schemas no call to ODPS is made; the project is the only database.
            return Collections.singletonList(project);
        }
        List<String> schemas = new ArrayList<>();
        // Each schema of the project becomes one database, in the order the iterable yields them.
        for (Schema schema : odps.schemas().iterable(project)) {
            schemas.add(schema.getName());
        }
        return schemas;
    }

    @Override
    public CatalogDatabase getDatabase(String databaseName) throws DatabaseNotExistException, CatalogException {
        // getDatabase, listTables and listViews all check existence first, so an unknown name
        // raises DatabaseNotExistException.
        if (!databaseExists(databaseName)) {
            throw new DatabaseNotExistException(getName(), databaseName);
        }
        // Databases carry no properties and no comment.
        return new CatalogDatabaseImpl(Collections.emptyMap(), null);
    }

    @Override
    public boolean databaseExists(String databaseName) throws CatalogException {
        if (!schemaEnabled) {
            // Exact, case-sensitive match against the project name, with no request to ODPS.
            return project.equals(databaseName);
        }
        try {
            return odps.schemas().exists(project, databaseName);
        } catch (OdpsException e) {
            // A failed lookup surfaces as CatalogException, distinct from a plain false for a
            // missing schema.
            throw new CatalogException("Can not look up ODPS schema " + project + "." + databaseName + ".", e);
        }
    }

    // ------ tables ------

    @Override
    public List<String> listTables(String databaseName) throws DatabaseNotExistException, CatalogException {
        if (!databaseExists(databaseName)) {
            throw new DatabaseNotExistException(getName(), databaseName);
        }
        List<String> tables = new ArrayList<>();
        // schemaOf yields null when schemas are disabled, so ODPS is asked for the project's
        // tables with no schema.
        for (Table table : odps.tables().iterable(project, schemaOf(databaseName), null, false)) {
            tables.add(table.getName());
        }
        return tables;
    }

    @Override
    public List<String> listViews(String databaseName) throws DatabaseNotExistException, CatalogException {
        if (!databaseExists(databaseName)) {
            throw new DatabaseNotExistException(getName(), databaseName);
        }
        // ODPS views are not exposed; an existing database always lists none.
        return Collections.emptyList();
    }

    @Override
    public CatalogBaseTable getTable(ObjectPath tablePath) throws TableNotExistException, CatalogException {
        // Checks existence first, so a missing table, or a path into a database this catalog does
        // not have, raises TableNotExistException.
        if (!tableExists(tablePath)) {
            throw new TableNotExistException(getName(), tablePath);
        }
        // Uses the same project and schema mapping as tableExists, so the table fetched is the one
        // just checked.
        Table table = odps.tables().get(project, schemaOf(tablePath.getDatabaseName()), tablePath.getObjectName());
        try {
            // reload fetches the table's metadata from ODPS; the schema, partition columns and
            // comment read below depend on it, and a failure here becomes a CatalogException.
            table.reload();
        } catch (OdpsException e) {
            throw new CatalogException("Can not get ODPS table " + tablePath + ".", e);
        }
        // Partition keys are the names of the ODPS partition columns, in ODPS order.
        List<String> partitionKeys = table.getSchema().getPartitionColumns().stream()
                .map(Column::getName).collect(Collectors.toList());
        Map<String, String> tableOptions = new HashMap<>();
        // The connector key points at the ODPS source factory's identifier, so reading the table
        // creates an ODPS source.
        tableOptions.put(FactoryUtil.CONNECTOR.key(), OdpsDynamicTableSourceFactory.IDENTIFIER);
        // Only connection options the catalog actually has are copied, so unset access keys or
        // token settings stay unset on the table rather than being written as empty values.
        Stream.of(OdpsOptions.END_POINT, OdpsOptions.PROJECT_NAME, OdpsOptions.ACCESS_ID, OdpsOptions.ACCESS_KEY,
                        OdpsOptions.AKLESS_TOKEN_PATH, OdpsOptions.AKLESS_NAMESPACE)
                .forEach((ConfigOption<String> option) ->
                        options.getOptional(option).ifPresent(value -> tableOptions.put(option.key(), value)));
        // Example: with schemas enabled, path sales.orders gives schema name "sales" and table
        // name "orders"; without schemas only the table name is set, and the project option
        // identifies where it lives.
        if (schemaEnabled) {
            tableOptions.put(OdpsOptions.SCHEMA_NAME.key(), tablePath.getDatabaseName());
        }
        tableOptions.put(OdpsOptions.TABLE_NAME.key(), tablePath.getObjectName());
        // The columns come from OdpsExternalUtils.toInternalSchema and the comment from ODPS.
        return CatalogTable.of(
                OdpsExternalUtils.toInternalSchema(table), table.getComment(), partitionKeys, tableOptions);
    }

    @Override
    public boolean tableExists(ObjectPath tablePath) throws CatalogException {
        // A path in an unknown database is reported as absent, without asking ODPS about the
        // table.
        if (!databaseExists(tablePath.getDatabaseName())) {
            return false;
        }
        try {
            return odps.tables().exists(
                    project, schemaOf(tablePath.getDatabaseName()), tablePath.getObjectName());
        } catch (OdpsException e) {
            throw new CatalogException("Can not look up ODPS table " + tablePath + ".", e);
        }
    }

    /** The ODPS schema of a database: itself with schemas enabled, else none. */
    private String schemaOf(String databaseName) {
        // Used for every ODPS table call, so both modes share one code path.
        return schemaEnabled ? databaseName : null;
    }

    // ------ partitions: the table's list; functions and statistics: none are served ------

    @Override
    public List<CatalogPartitionSpec> listPartitions(ObjectPath tablePath) throws CatalogException {
        // Reads the partition list for the path's table straight from ODPS; each partition becomes
        // one spec.
        List<CatalogPartitionSpec> specs = new ArrayList<>();
        for (Partition partition : odps.tables()
                .get(project, schemaOf(tablePath.getDatabaseName()), tablePath.getObjectName()).getPartitions()) {
            PartitionSpec spec = partition.getPartitionSpec();
            // LinkedHashMap keeps the key order of the ODPS partition spec, so a spec a=1,b=2
            // stays a then b.
            Map<String, String> values = new LinkedHashMap<>();
            spec.keys().forEach(key -> values.put(key, spec.get(key)));
            specs.add(new CatalogPartitionSpec(values));
        }
        return specs;
    }

    @Override
    public List<CatalogPartitionSpec> listPartitions(ObjectPath tablePath, CatalogPartitionSpec partitionSpec) {
        // Only the unfiltered listing is served; filtered listings and single-partition lookups
        // throw.
        throw new UnsupportedOperationException("The ODPS catalog does not list partitions.");
    }

    @Override
    public List<CatalogPartitionSpec> listPartitionsByFilter(ObjectPath tablePath, List<Expression> filters) {
        throw new UnsupportedOperationException("The ODPS catalog does not list partitions.");
    }

    @Override
    public CatalogPartition getPartition(ObjectPath tablePath, CatalogPartitionSpec partitionSpec) {
        throw new UnsupportedOperationException("The ODPS catalog does not list partitions.");
    }

    @Override
    public boolean partitionExists(ObjectPath tablePath, CatalogPartitionSpec partitionSpec) {
        throw new UnsupportedOperationException("The ODPS catalog does not list partitions.");
    }

    @Override
    public List<String> listFunctions(String dbName) {
        // No functions are served: listing is empty, lookups fail and functionExists answers
        // false.
        return Collections.emptyList();
    }

    @Override
    public CatalogFunction getFunction(ObjectPath functionPath) throws FunctionNotExistException {
        throw new FunctionNotExistException(getName(), functionPath);
    }

    @Override
    public boolean functionExists(ObjectPath functionPath) {
        return false;
    }

    @Override
    public CatalogTableStatistics getTableStatistics(ObjectPath tablePath) {
        // Statistics are never known to this catalog, so the planner gets UNKNOWN for tables and
        // partitions alike.
        return CatalogTableStatistics.UNKNOWN;
    }

    @Override
    public CatalogColumnStatistics getTableColumnStatistics(ObjectPath tablePath) {
        return CatalogColumnStatistics.UNKNOWN;
    }

    @Override
    public CatalogTableStatistics getPartitionStatistics(ObjectPath tablePath, CatalogPartitionSpec partitionSpec) {
        return CatalogTableStatistics.UNKNOWN;
    }

    @Override
    public CatalogColumnStatistics getPartitionColumnStatistics(
            ObjectPath tablePath, CatalogPartitionSpec partitionSpec) {
        return CatalogColumnStatistics.UNKNOWN;
    }

    // ------ changes: the catalog is read-only ------

    private static UnsupportedOperationException readOnly() {
        // Returned rather than thrown, so each change method can write throw readOnly() and the
        // compiler still sees the method end.
        return new UnsupportedOperationException("The ODPS catalog is read-only.");
    }

    @Override
    public void createDatabase(String name, CatalogDatabase database, boolean ignoreIfExists) {
        throw readOnly();
    }

    @Override
    public void dropDatabase(String name, boolean ignoreIfNotExists, boolean cascade) {
        throw readOnly();
    }

    @Override
    public void alterDatabase(String name, CatalogDatabase newDatabase, boolean ignoreIfNotExists) {
        throw readOnly();
    }

    @Override
    public void dropTable(ObjectPath tablePath, boolean ignoreIfNotExists) {
        throw readOnly();
    }

    @Override
    public void renameTable(ObjectPath tablePath, String newTableName, boolean ignoreIfNotExists) {
        throw readOnly();
    }

    @Override
    public void createTable(ObjectPath tablePath, CatalogBaseTable table, boolean ignoreIfExists) {
        throw readOnly();
    }

    @Override
    public void alterTable(ObjectPath tablePath, CatalogBaseTable newTable, boolean ignoreIfNotExists) {
        throw readOnly();
    }

    @Override
    public void createPartition(
            ObjectPath tablePath, CatalogPartitionSpec partitionSpec, CatalogPartition partition,
            boolean ignoreIfExists) {
        throw readOnly();
    }

    @Override
    public void dropPartition(ObjectPath tablePath, CatalogPartitionSpec partitionSpec, boolean ignoreIfNotExists) {
        throw readOnly();
    }

    @Override
    public void alterPartition(
            ObjectPath tablePath, CatalogPartitionSpec partitionSpec, CatalogPartition newPartition,
            boolean ignoreIfNotExists) {
        throw readOnly();
    }

    @Override
    public void createFunction(ObjectPath functionPath, CatalogFunction function, boolean ignoreIfExists) {
        throw readOnly();
    }

    @Override
    public void alterFunction(ObjectPath functionPath, CatalogFunction newFunction, boolean ignoreIfNotExists) {
        throw readOnly();
    }

    @Override
    public void dropFunction(ObjectPath functionPath, boolean ignoreIfNotExists) {
        throw readOnly();
    }

    @Override
    public void alterTableStatistics(
            ObjectPath tablePath, CatalogTableStatistics tableStatistics, boolean ignoreIfNotExists) {
        throw readOnly();
    }

    @Override
    public void alterTableColumnStatistics(
            ObjectPath tablePath, CatalogColumnStatistics columnStatistics, boolean ignoreIfNotExists) {
        throw readOnly();
    }

    @Override
    public void alterPartitionStatistics(
            ObjectPath tablePath, CatalogPartitionSpec partitionSpec, CatalogTableStatistics partitionStatistics,
            boolean ignoreIfNotExists) {
        throw readOnly();
    }

    @Override
    public void alterPartitionColumnStatistics(
            ObjectPath tablePath, CatalogPartitionSpec partitionSpec, CatalogColumnStatistics columnStatistics,
            boolean ignoreIfNotExists) {
        throw readOnly();
    }
}

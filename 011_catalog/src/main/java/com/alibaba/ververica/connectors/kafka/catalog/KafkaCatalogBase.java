/*
 * Exposes one Kafka cluster as a read-only Flink catalog with a single database, the default
 * database, whose tables are the cluster's non-internal topics. open builds an AdminClient from a
 * copy of the catalog properties plus the bootstrap servers, group id and a derived client id.
 * listTables, tableExists and getTopicPartitions all query that client, so open must run before
 * them and close releases it. Every create, alter, drop and rename operation throws
 * UnsupportedOperationException, and statistics reads return UNKNOWN. The protected helpers let
 * subclasses turn a ROW type into prefixed columns, add metadata and key columns, and build the
 * connector options for a topic.
 */
package com.alibaba.ververica.connectors.kafka.catalog;

import com.alibaba.ververica.connectors.kafka.utils.KafkaSchemaUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;
import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.TopicDescription;
import org.apache.kafka.clients.admin.TopicListing;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.TopicPartitionInfo;
import org.apache.flink.streaming.connectors.kafka.table.KafkaConnectorOptions.ValueFieldsStrategy;
import org.apache.flink.table.api.Schema;
import org.apache.flink.table.catalog.AbstractCatalog;
import org.apache.flink.table.catalog.CatalogBaseTable;
import org.apache.flink.table.catalog.CatalogDatabase;
import org.apache.flink.table.catalog.CatalogDatabaseImpl;
import org.apache.flink.table.catalog.CatalogFunction;
import org.apache.flink.table.catalog.CatalogPartition;
import org.apache.flink.table.catalog.CatalogPartitionSpec;
import org.apache.flink.table.catalog.ObjectPath;
import org.apache.flink.table.catalog.exceptions.CatalogException;
import org.apache.flink.table.catalog.exceptions.DatabaseAlreadyExistException;
import org.apache.flink.table.catalog.exceptions.DatabaseNotEmptyException;
import org.apache.flink.table.catalog.exceptions.DatabaseNotExistException;
import org.apache.flink.table.catalog.exceptions.FunctionAlreadyExistException;
import org.apache.flink.table.catalog.exceptions.FunctionNotExistException;
import org.apache.flink.table.catalog.exceptions.PartitionAlreadyExistsException;
import org.apache.flink.table.catalog.exceptions.PartitionNotExistException;
import org.apache.flink.table.catalog.exceptions.PartitionSpecInvalidException;
import org.apache.flink.table.catalog.exceptions.TableAlreadyExistException;
import org.apache.flink.table.catalog.exceptions.TableNotExistException;
import org.apache.flink.table.catalog.exceptions.TableNotPartitionedException;
import org.apache.flink.table.catalog.exceptions.TablePartitionedException;
import org.apache.flink.table.catalog.stats.CatalogColumnStatistics;
import org.apache.flink.table.catalog.stats.CatalogTableStatistics;
import org.apache.flink.table.expressions.Expression;
import org.apache.flink.table.factories.FactoryUtil;
import org.apache.flink.table.types.AbstractDataType;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.logical.LogicalTypeRoot;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.alibaba.ververica.connectors.kafka.catalog.KafkaConnectorType.KAFKA;
import static org.apache.flink.streaming.connectors.kafka.table.KafkaConnectorOptions.KEY_FIELDS;
import static org.apache.flink.streaming.connectors.kafka.table.KafkaConnectorOptions.KEY_FIELDS_PREFIX;
import static org.apache.flink.streaming.connectors.kafka.table.KafkaConnectorOptions.KEY_FORMAT;
import static org.apache.flink.streaming.connectors.kafka.table.KafkaConnectorOptions.PROPS_BOOTSTRAP_SERVERS;
import static org.apache.flink.streaming.connectors.kafka.table.KafkaConnectorOptions.TOPIC;
import static org.apache.flink.streaming.connectors.kafka.table.KafkaConnectorOptions.VALUE_FIELDS_INCLUDE;
import static org.apache.flink.streaming.connectors.kafka.table.KafkaConnectorOptions.VALUE_FORMAT;
import static org.apache.flink.util.Preconditions.checkArgument;
import static org.apache.flink.util.Preconditions.checkNotNull;
import static org.apache.flink.util.Preconditions.checkState;

/**
 * Base catalog for Kafka, exposing the topics of a cluster as tables of a single database.
 */
public abstract class KafkaCatalogBase extends AbstractCatalog {
	private static final Logger LOG = LoggerFactory.getLogger(KafkaCatalogBase.class);
	public static final String DEFAULT_DB = "kafka";
	/**
	 * Column names in the order partition, offset, in the array form that appendKafkaMetadataAndPK
	 * and enforceNotNullForUpsertKafkaPrimaryKey take as primaryKeys.
	 */
	public static final String[] PK = {"partition", "offset"};
	/**
	 * Converted to whole seconds (60) for the bounded future gets in listTables and tableExists.
	 */
	protected static final Duration ADMIN_CLIENT_TIMEOUT = Duration.ofMinutes(1);
	/**
	 * Declared here as a plain string option with no default; createTableProperties writes it only
	 * when valuePrefix is not blank.
	 */
	private static final ConfigOption<String> VALUE_FIELDS_PREFIX =
			ConfigOptions.key("value.fields-prefix").stringType().noDefaultValue();

	protected final Properties catalogProperties;
	protected final String bootstrapServers;
	protected final String groupId;
	protected final String keyPrefix;
	protected final String valuePrefix;
	protected final String format;

	/**
	 * Null until open assigns it, which is why it cannot be final and why close checks for null.
	 */
	protected AdminClient adminClient;

	public KafkaCatalogBase(
			String catalogName,
			String defaultDatabase,
			String bootstrapServers,
			String groupId,
			String format,
			String keyPrefix,
			String valuePrefix,
			Properties catalogProperties) {
		super(catalogName, defaultDatabase);
		// Both checks throw IllegalArgumentException before any field is set, so a blank server
		// list or group id never reaches the admin client setup.
		checkArgument(!StringUtils.isNullOrWhitespaceOnly(bootstrapServers), "Bootstrap Servers can not be null or empty.");
		checkArgument(!StringUtils.isNullOrWhitespaceOnly(groupId), "Group id can not be null or empty.");
		// Uses checkState, so a prefix clash surfaces as IllegalStateException rather than
		// IllegalArgumentException. For example, key "key_" with value "key_value_" is rejected
		// because the value starts with the key.
		checkState(checkKeyAndValuePrefix(valuePrefix, keyPrefix), "Key prefix and value prefix must not be the same or be the other's prefix.");

		this.bootstrapServers = bootstrapServers;
		this.groupId = groupId;
		this.catalogProperties = catalogProperties;
		this.format = format;
		this.keyPrefix = keyPrefix;
		this.valuePrefix = valuePrefix;
	}

	/**
	 * Returns true, meaning acceptable, whenever either prefix is blank, since a prefix clash
	 * needs two real prefixes. Otherwise neither may start with the other. "k_" and "v_" pass. "k"
	 * and "k_" fail. Equal prefixes fail because each starts with the other.
	 */
	private boolean checkKeyAndValuePrefix(String valuePrefix, String keyPrefix) {
		if (StringUtils.isNullOrWhitespaceOnly(valuePrefix) || StringUtils.isNullOrWhitespaceOnly(keyPrefix)) {
			LOG.warn("Both keyPrefix and valuePrefix are empty string in this catalog {}.", getName());
			return true;
		}

		return !valuePrefix.startsWith(keyPrefix) && !keyPrefix.startsWith(valuePrefix);
	}

	@Override
	public void open() throws CatalogException {
		// Each call creates a new client from the current fields; the tables, partition and
		// existence queries below depend on this having run.
		adminClient = getKafkaAdminClient();
	}

	@Override
	public void close() throws CatalogException {
		// close may be reached without a successful open, so the null check avoids a
		// NullPointerException.
		if (adminClient != null) {
			// Any exception from closing the client is swallowed by closeResource, so close itself
			// never fails on a broken connection.
			closeResource(adminClient);
		}
	}

	// ------ databases ------

	@Override
	public List<String> listDatabases() throws CatalogException {
		// Only the default database exists, matching databaseExists, and no admin call is needed.
		return Collections.singletonList(getDefaultDatabase());
	}

	@Override
	public CatalogDatabase getDatabase(String databaseName) throws DatabaseNotExistException,
			CatalogException {
		checkArgument(!StringUtils.isNullOrWhitespaceOnly(databaseName), "Database name can not be null or empty.");

		if (!databaseExists(databaseName)) {
			throw new DatabaseNotExistException(getName(), databaseName);
		}

		// A fresh database object with no properties and a null comment is built each call;
		// nothing about it is stored.
		return new CatalogDatabaseImpl(new HashMap<>(), null);
	}

	@Override
	public boolean databaseExists(String databaseName) throws CatalogException {
		// Exact, case-sensitive match against the default database name; a null name gives false
		// instead of throwing.
		return getDefaultDatabase().equals(databaseName);
	}

	@Override
	public void createDatabase(String databaseName, CatalogDatabase catalogDatabase,
			boolean ignoreIfExists) throws DatabaseAlreadyExistException, CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dropDatabase(String databaseName, boolean ignoreIfNotExists,
			boolean cascade) throws DatabaseNotExistException, DatabaseNotEmptyException, CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void alterDatabase(String databaseName, CatalogDatabase catalogDatabase,
			boolean ignoreIfNotExists) throws DatabaseNotExistException, CatalogException {
		throw new UnsupportedOperationException();
	}

	// ------ tables ------

	@Override
	public List<String> listTables(String dbName) throws DatabaseNotExistException, CatalogException {
		// Any other name, including null, is reported as a missing database before the cluster is
		// contacted.
		if (!getDefaultDatabase().equals(dbName)) {
			throw new DatabaseNotExistException(getName(), dbName);
		}

		try {
			// Blocks for up to 60 seconds on the topic listing, drops internal topics and keeps
			// only their names, in the order the client returns them.
			return adminClient.listTopics().listings().get(ADMIN_CLIENT_TIMEOUT.getSeconds(),
					TimeUnit.SECONDS)
					.stream().filter(topicListing -> !topicListing.isInternal())
					.map(TopicListing::name).collect(Collectors.toList());
		} catch (Exception e) {
			// Timeouts, interruption and broker errors all end up here wrapped as
			// CatalogException, so callers see a single failure type.
			throw new CatalogException("Fail to get topics from kafka admin client.", e);
		}
	}

	@Override
	public List<String> listViews(String dbName) throws DatabaseNotExistException, CatalogException {
		return Collections.emptyList();
	}

	@Override
	public boolean tableExists(ObjectPath objectPath) throws CatalogException {
		if (!getDefaultDatabase().equals(objectPath.getDatabaseName())) {
			return false;
		}

		try {
			// A topic is a table only inside the default database; the name check runs on the same
			// listTopics call with the same 60-second bound.
			return adminClient.listTopics().names()
					.get(ADMIN_CLIENT_TIMEOUT.getSeconds(), TimeUnit.SECONDS)
					.contains(objectPath.getObjectName());
		} catch (Exception e) {
			throw new CatalogException("Fail to get topics from kafka admin client.", e);
		}
	}

	@Override
	public void dropTable(ObjectPath objectPath, boolean ignoreIfNotExists) throws TableNotExistException,
			CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void renameTable(ObjectPath objectPath, String newTableName,
			boolean ignoreIfNotExists) throws TableNotExistException, TableAlreadyExistException, CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void createTable(ObjectPath objectPath, CatalogBaseTable catalogBaseTable, boolean ignoreIfExists)
			throws TableAlreadyExistException, DatabaseNotExistException, CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void alterTable(ObjectPath objectPath, CatalogBaseTable catalogBaseTable,
			boolean ignoreIfNotExists) throws TableNotExistException, CatalogException {
		throw new UnsupportedOperationException();
	}

	// ------ partitions ------

	@Override
	public List<CatalogPartitionSpec> listPartitions(ObjectPath objectPath) throws TableNotExistException,
			TableNotPartitionedException, CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CatalogPartitionSpec> listPartitions(ObjectPath objectPath,
			CatalogPartitionSpec catalogPartitionSpec) throws TableNotExistException, TableNotPartitionedException,
			PartitionSpecInvalidException, CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CatalogPartitionSpec> listPartitionsByFilter(ObjectPath objectPath,
			List<Expression> filters) throws TableNotExistException, TableNotPartitionedException, CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CatalogPartition getPartition(ObjectPath objectPath,
			CatalogPartitionSpec catalogPartitionSpec) throws PartitionNotExistException, CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean partitionExists(ObjectPath objectPath, CatalogPartitionSpec catalogPartitionSpec)
			throws CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void createPartition(ObjectPath objectPath, CatalogPartitionSpec catalogPartitionSpec,
			CatalogPartition catalogPartition, boolean ignoreIfExists) throws TableNotExistException,
			TableNotPartitionedException, PartitionSpecInvalidException, PartitionAlreadyExistsException,
			CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dropPartition(ObjectPath objectPath, CatalogPartitionSpec catalogPartitionSpec,
			boolean ignoreIfNotExists) throws PartitionNotExistException, CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void alterPartition(ObjectPath objectPath, CatalogPartitionSpec catalogPartitionSpec,
			CatalogPartition catalogPartition, boolean ignoreIfNotExists)
			throws PartitionNotExistException, CatalogException {
		throw new UnsupportedOperationException();
	}

	// ------ functions ------

	@Override
	public List<String> listFunctions(String dbName) throws DatabaseNotExistException, CatalogException {
		return Collections.emptyList();
	}

	@Override
	public CatalogFunction getFunction(ObjectPath objectPath) throws FunctionNotExistException, CatalogException {
		// Always thrown, which keeps lookups consistent with listFunctions reporting no functions
		// at all.
		throw new FunctionNotExistException("Not support to find functions.", objectPath);
	}

	@Override
	public boolean functionExists(ObjectPath objectPath) throws CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void createFunction(ObjectPath objectPath, CatalogFunction catalogFunction,
			boolean ignoreIfExists) throws FunctionAlreadyExistException, DatabaseNotExistException, CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void alterFunction(ObjectPath objectPath, CatalogFunction catalogFunction,
			boolean ignoreIfNotExists) throws FunctionNotExistException, CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dropFunction(ObjectPath objectPath, boolean ignoreIfNotExists) throws FunctionNotExistException, CatalogException {
		throw new UnsupportedOperationException();
	}

	// ------ statistics ------

	@Override
	public CatalogTableStatistics getTableStatistics(ObjectPath objectPath) throws TableNotExistException,
			CatalogException {
		// Returning UNKNOWN rather than throwing lets the planner proceed without statistics for
		// any topic.
		return CatalogTableStatistics.UNKNOWN;
	}

	@Override
	public CatalogColumnStatistics getTableColumnStatistics(ObjectPath objectPath) throws TableNotExistException,
			CatalogException {
		return CatalogColumnStatistics.UNKNOWN;
	}

	@Override
	public CatalogTableStatistics getPartitionStatistics(ObjectPath objectPath,
			CatalogPartitionSpec catalogPartitionSpec) throws PartitionNotExistException, CatalogException {
		return CatalogTableStatistics.UNKNOWN;
	}

	@Override
	public CatalogColumnStatistics getPartitionColumnStatistics(ObjectPath objectPath,
			CatalogPartitionSpec catalogPartitionSpec) throws PartitionNotExistException, CatalogException {
		return CatalogColumnStatistics.UNKNOWN;
	}

	@Override
	public void alterTableStatistics(ObjectPath objectPath,
			CatalogTableStatistics catalogTableStatistics, boolean ignoreIfNotExists) throws TableNotExistException,
			CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void alterTableColumnStatistics(ObjectPath objectPath, CatalogColumnStatistics catalogColumnStatistics,
			boolean ignoreIfNotExists) throws TableNotExistException, CatalogException, TablePartitionedException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void alterPartitionStatistics(ObjectPath objectPath, CatalogPartitionSpec catalogPartitionSpec,
			CatalogTableStatistics catalogTableStatistics, boolean ignoreIfNotExists)
			throws PartitionNotExistException, CatalogException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void alterPartitionColumnStatistics(ObjectPath objectPath, CatalogPartitionSpec catalogPartitionSpec,
			CatalogColumnStatistics catalogColumnStatistics, boolean ignoreIfNotExists)
			throws PartitionNotExistException, CatalogException {
		throw new UnsupportedOperationException();
	}

	protected void closeResource(AutoCloseable resource) {
		try {
			// Any exception from close is ignored, so releasing one resource cannot abort the
			// caller's shutdown path.
			resource.close();
		} catch (Exception ignore) {
		}
	}

	private AdminClient getKafkaAdminClient() {
		Properties adminClientProps = new Properties();
		// Copied first, so the three settings below override any keys with the same names in
		// catalogProperties. For group "g1", client.id becomes "g1-catalog-admin-client".
		deepCopyProperties(catalogProperties, adminClientProps);
		adminClientProps.setProperty("bootstrap.servers", bootstrapServers);
		adminClientProps.setProperty("group.id", groupId);
		adminClientProps.setProperty("client.id", groupId + "-catalog-admin-client");

		return AdminClient.create(adminClientProps);
	}

	protected void deepCopyProperties(Properties from, Properties to) {
		// stringPropertyNames includes inherited defaults but skips entries whose key or value is
		// not a String, so only string settings reach the target.
		for (String key : from.stringPropertyNames()) {
			to.setProperty(key, from.getProperty(key));
		}
	}

	/**
	 * Builds one physical column per ROW field, keeping field order and prepending prefix to each
	 * name. ROW<id INT, name STRING> with prefix "v_" gives columns v_id INT and v_name STRING. A
	 * null type or a non-ROW type fails the checks below.
	 */
	protected Schema fromRowDataType(DataType dataType, String prefix) {
		checkNotNull(dataType, "Data type must not be null.");
		checkArgument(dataType.getLogicalType().is(LogicalTypeRoot.ROW), "Data type of ROW expected.");

		Schema.Builder builder = Schema.newBuilder();
		List<DataType> fieldDataTypes = dataType.getChildren();
		List<String> fieldNames = ((RowType) dataType.getLogicalType()).getFieldNames();
		IntStream.range(0, fieldDataTypes.size())
				.forEach(i -> builder.column(prefix + fieldNames.get(i), fieldDataTypes.get(i)));

		return builder.build();
	}

	@VisibleForTesting
	Schema appendKafkaMetadataAndPK(Schema schema, String[] primaryKeys) {
		Schema.Builder builder = Schema.newBuilder();
		// Copies the input columns unchanged; the primary key, if any, is set only from the
		// primaryKeys argument.
		builder.fromColumns(schema.getColumns());
		// A null or empty array leaves the schema without a primary key instead of declaring an
		// empty one.
		if (primaryKeys != null && primaryKeys.length > 0) {
			builder.primaryKey(primaryKeys);
		}
		for (Map.Entry<String, DataType> entry : KafkaSchemaUtils.KAFKA_METADATA.entrySet()) {
			// Each metadata entry becomes a virtual column named by the map key, which also serves
			// as the metadata key. Because the columns are virtual, they are read-only and skipped
			// when writing. They are appended after the physical columns in the map's iteration
			// order.
			builder.columnByMetadata(entry.getKey(), entry.getValue(), true);
		}

		return builder.build();
	}

	/**
	 * Marks each primary-key column NOT NULL. With pk {"id"} and columns id INT and name STRING,
	 * the result is id INT NOT NULL and name STRING. With a null or empty pk, the same schema
	 * instance comes back untouched.
	 */
	protected Schema enforceNotNullForUpsertKafkaPrimaryKey(Schema schema, String[] primaryKeys) {
		if (primaryKeys != null && primaryKeys.length > 0) {
			Set<String> pkSet = new HashSet<>(Arrays.asList(primaryKeys));
			Schema.Builder builder = Schema.newBuilder();
			// Only columns are carried into the rebuilt schema, so a primary key or watermark on
			// the input does not survive. Every column must be physical, or the cast below throws
			// ClassCastException.
			for (Schema.UnresolvedColumn col : schema.getColumns()) {
				String colName = col.getName();
				AbstractDataType<?> dataType = ((Schema.UnresolvedPhysicalColumn) col).getDataType();
				builder.column(colName, pkSet.contains(colName) ? dataType.notNull() : dataType);
			}
			return builder.build();
		}

		return schema;
	}

	protected List<TopicPartition> getTopicPartitions(String topic) {
		try {
			// Unlike the listing calls, this get has no timeout, so it waits until the describe
			// request completes or fails. An unknown topic makes the future fail, and the error is
			// rethrown below as RuntimeException.
			Map<String, TopicDescription> topicMetadata = adminClient.describeTopics(Collections.singletonList(topic)).all().get();

			List<TopicPartitionInfo> partitionsInfo = topicMetadata.get(topic).partitions();
			if (partitionsInfo != null) {
				// Each partition becomes a TopicPartition paired with the requested topic name, in
				// the order the description lists them.
				return partitionsInfo.stream()
						.map(topicPartitionInfo -> new TopicPartition(topic, topicPartitionInfo.partition()))
						.collect(Collectors.toList());
			}

			return Collections.emptyList();
		} catch (Exception e) {
			throw new RuntimeException("Fail to get topic partitions.", e);
		}
	}

	@VisibleForTesting
	Map<String, String> createTableProperties(String topic, Set<String> keyFieldNames, KafkaConnectorType kafkaConnectorType) {
		// Same options with the key format equal to the value format; the raw-key branch is never
		// taken from here.
		return createTableProperties(topic, keyFieldNames, kafkaConnectorType, false);
	}

	/**
	 * Value format is always set, each prefix only when it is not blank. All key-related options are
	 * added only when at least one key field is given.
	 */
	Map<String, String> createTableProperties(String topic, Set<String> keyFieldNames, KafkaConnectorType kafkaConnectorType, boolean treatKeyAsRaw) {
		Map<String, String> props = new HashMap<>();
		// The connector identifier comes from the type, so one builder serves every
		// KafkaConnectorType.
		props.put(FactoryUtil.CONNECTOR.key(), kafkaConnectorType.getConnectorType());
		props.put(TOPIC.key(), topic);
		props.put(PROPS_BOOTSTRAP_SERVERS.key(), bootstrapServers);
		// The value format is the catalog-wide format; the value prefix below is written only if
		// it is set.
		props.put(VALUE_FORMAT.key(), format);
		if (!StringUtils.isNullOrWhitespaceOnly(valuePrefix)) {
			props.put(VALUE_FIELDS_PREFIX.key(), valuePrefix);
		}

		// Without key fields, no key format, key prefix, value-fields strategy or key.fields
		// option is emitted.
		if (!keyFieldNames.isEmpty()) {
			if (treatKeyAsRaw) {
				// A raw key holds a single field. For example, {"id"} gives key.format raw, but
				// {"id", "ts"} fails here with IllegalStateException.
				checkState(keyFieldNames.size() == 1, "Error: The key format of this table is raw, but the number of keys is more than 1.");
			}
			props.put(KEY_FORMAT.key(), treatKeyAsRaw ? "raw" : format);
			if (!StringUtils.isNullOrWhitespaceOnly(keyPrefix)) {
				props.put(KEY_FIELDS_PREFIX.key(), keyPrefix);
			}
			// EXCEPT_KEY keeps the key columns out of the value payload, so each key column is
			// read from the key only.
			props.put(VALUE_FIELDS_INCLUDE.key(), ValueFieldsStrategy.EXCEPT_KEY.name());
			if (KAFKA.equals(kafkaConnectorType)) {
				// Written only for the KAFKA type. Names are joined in the set's iteration order,
				// so {"a", "b"} may become "a;b" or "b;a".
				props.put(KEY_FIELDS.key(), String.join(";", keyFieldNames));
			}
		}

		return props;
	}

	@VisibleForTesting
	public String getGroupId() {
		return groupId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Uses instanceof, so two different subclasses with equal settings compare equal.
		if (!(o instanceof KafkaCatalogBase)) {
			return false;
		}
		KafkaCatalogBase that = (KafkaCatalogBase) o;
		// Compares configuration only. The catalog name, default database and adminClient do not
		// take part, and the prefixes use Objects.equals because either may be null.
		return catalogProperties.equals(that.catalogProperties) &&
				bootstrapServers.equals(that.bootstrapServers) &&
				groupId.equals(that.groupId) &&
				Objects.equals(keyPrefix, that.keyPrefix) &&
				Objects.equals(valuePrefix, that.valuePrefix) &&
				format.equals(that.format);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares, keeping the two consistent.
		return Objects.hash(catalogProperties, bootstrapServers, groupId, keyPrefix, valuePrefix, format);
	}
}

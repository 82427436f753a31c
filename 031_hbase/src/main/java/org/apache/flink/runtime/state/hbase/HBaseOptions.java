/*
 * Declares the HBase state-backend options under the prefix "state.backend.hbase.", with their
 * defaults. filter builds a fresh Configuration from a Flink config: it holds these options, a
 * fixed set of security and connector keys copied only when present, and every key under the
 * "properties." sub-prefix passed through unchanged. Only the quorum has no default, so it is the
 * only option here that can be absent from the result.
 */
package org.apache.flink.runtime.state.hbase;

import java.util.Map;
import java.util.Properties;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.ReadableConfig;

/**
 * HBase configuration options.
 */
public class HBaseOptions {

	/**
	 * Each option key below is this prefix plus a suffix, so "zookeeper.quorum" becomes
	 * "state.backend.hbase.zookeeper.quorum".
	 */
	public static final String HBASE_STATE_BACKEND_PREFIX = "state.backend.hbase.";

	/**
	 * Has no default, so a read returns null when the key is not set.
	 */
	public static final ConfigOption<String> HBASE_ZOOKEEPER_QUORUM =
		ConfigOptions.key(HBASE_STATE_BACKEND_PREFIX + "zookeeper.quorum")
			.stringType()
			.noDefaultValue()
			.withDescription("The HBase Zookeeper quorum.");

	public static final ConfigOption<String> HBASE_ZOOKEEPER_ZNODE_PARENT =
		ConfigOptions.key(HBASE_STATE_BACKEND_PREFIX + "zookeeper.znode.parent")
			.stringType()
			.defaultValue("/hbase")
			.withDescription("The root dir in Zookeeper for HBase cluster.");

	public static final ConfigOption<String> HBASE_NULL_STRING_LITERAL = ConfigOptions.key(HBASE_STATE_BACKEND_PREFIX + "null-string-literal")
		.stringType()
		.defaultValue("null")
		.withDescription("Representation for null values for string fields. HBase source and " +
			"sink encodes/decodes empty bytes as null values for all types except string type.");

	public static final ConfigOption<String> HBASE_TABLE_PREFIX = ConfigOptions.key(HBASE_STATE_BACKEND_PREFIX + "table-prefix")
		.stringType()
		.defaultValue("flink_state")
		.withDescription("Prefix which will be added to hbase table name.");

	public static final ConfigOption<String> HBASE_NAMESPACE = ConfigOptions.key(HBASE_STATE_BACKEND_PREFIX + "namespace")
		.stringType()
		.defaultValue("default")
		.withDescription("The namespace where hbase table will be created. If the namespace doesn't exists then " +
			"NamespaceNotFoundException will be thrown.");

	/**
	 * Entries to buffer before they are written to the HBase table.
	 */
	public static final ConfigOption<Integer> HBASE_PUT_BUFFER_CAPACITY = ConfigOptions.key(HBASE_STATE_BACKEND_PREFIX + "put-buffer-capacity")
		.intType()
		.defaultValue(100)
		.withDescription("Buffer size before inserting into the hbase table");

	/**
	 * Upper buffer bound; past it, per the description, the next value waits for the previous
	 * asynchronous put.
	 */
	public static final ConfigOption<Integer> HBASE_PUT_BUFFER_MAX_CAPACITY = ConfigOptions.key(HBASE_STATE_BACKEND_PREFIX + "put-buffer-max-capacity")
		.intType()
		.defaultValue(1000)
		.withDescription("The maximum value of buffer size after which the next value will wait until previous async put is finished");

	/**
	 * Stored as the enum constant's name string, not as the enum type.
	 */
	public static final ConfigOption<String> HBASE_BLOOM_FILTER_TYPE = ConfigOptions.key(HBASE_STATE_BACKEND_PREFIX + "bloom-filter-type")
		.stringType()
		.defaultValue(BloomFilterType.BLOOM_FILTER.name())
		.withDescription("The type of used bloom filter. Can be " +
			BloomFilterType.BLOOM_FILTER + " or " + BloomFilterType.COUNTING_BLOOM_FILTER);

	public static final ConfigOption<Float> HBASE_BLOOM_FILTER_ERROR_PROBABILITY = ConfigOptions.key(HBASE_STATE_BACKEND_PREFIX + "bloom-filter-error-probability")
		.floatType()
		.defaultValue(0.001f)
		.withDescription("Error probability of the bloom filter before hbase.");

	/**
	 * A total over all key groups, not a per-group figure, since a filter is built for each key
	 * group.
	 */
	public static final ConfigOption<Integer> HBASE_BLOOM_FILTER_EXPECTED_KEYS = ConfigOptions.key(HBASE_STATE_BACKEND_PREFIX + "bloom-filter-expected-keys")
		.intType()
		.defaultValue(50_000_000)
		.withDescription("Expected maximum number of keys in bloom filter. The bloom filter is created for each key " +
			"group, this number represents the sum of  all key groups.");

	/**
	 * Checkpoint count after which old state versions are deleted.
	 */
	public static final ConfigOption<Integer> HBASE_CLEAN_STATE_CHECKPOINT_CAPACITY = ConfigOptions.key(HBASE_STATE_BACKEND_PREFIX + "clean-state-checkpoint-capacity")
		.intType()
		.defaultValue(10)
		.withDescription("The checkpoint amount after which old unnecessary state versions will be delete.");

	/**
	 * Filter the hbase related options from {@link ReadableConfig} to construct a HBase
	 * {@link Configuration}.
	 *
	 * @param readableConfig a readable Flink configuration
	 * @return HBase related configuration
	 */
	public static Configuration filter(ReadableConfig readableConfig) {
		Configuration conf = new Configuration();

		// The quorum is copied only when set; every other option is copied with its default filled
		// in when unset.
		if (readableConfig.get(HBASE_ZOOKEEPER_QUORUM) != null) {
			conf.set(HBASE_ZOOKEEPER_QUORUM, readableConfig.get(HBASE_ZOOKEEPER_QUORUM));
		}
		conf.set(HBASE_ZOOKEEPER_ZNODE_PARENT, readableConfig.get(HBASE_ZOOKEEPER_ZNODE_PARENT));
		conf.set(HBASE_NULL_STRING_LITERAL, readableConfig.get(HBASE_NULL_STRING_LITERAL));
		conf.set(HBASE_TABLE_PREFIX, readableConfig.get(HBASE_TABLE_PREFIX));
		conf.set(HBASE_NAMESPACE, readableConfig.get(HBASE_NAMESPACE));
		conf.set(HBASE_PUT_BUFFER_CAPACITY, readableConfig.get(HBASE_PUT_BUFFER_CAPACITY));
		conf.set(HBASE_PUT_BUFFER_MAX_CAPACITY, readableConfig.get(HBASE_PUT_BUFFER_MAX_CAPACITY));
		conf.set(HBASE_BLOOM_FILTER_TYPE, readableConfig.get(HBASE_BLOOM_FILTER_TYPE));
		conf.set(HBASE_BLOOM_FILTER_ERROR_PROBABILITY, readableConfig.get(HBASE_BLOOM_FILTER_ERROR_PROBABILITY));
		conf.set(HBASE_BLOOM_FILTER_EXPECTED_KEYS, readableConfig.get(HBASE_BLOOM_FILTER_EXPECTED_KEYS));
		conf.set(HBASE_CLEAN_STATE_CHECKPOINT_CAPACITY, readableConfig.get(HBASE_CLEAN_STATE_CHECKPOINT_CAPACITY));

		// try to copy global hbase configuration
		copyConfig(readableConfig, conf, "hadoop.security.authentication");
		copyConfig(readableConfig, conf, "hbase.security.authentication");
		copyConfig(readableConfig, conf, "hbase.regionserver.kerberos.principal");
		copyConfig(readableConfig, conf, "hbase.master.kerberos.principal");
		copyConfig(readableConfig, conf, "zookeeper.sasl.client");
		copyConfig(readableConfig, conf, "connector.auth.open");
		copyConfig(readableConfig, conf, "connector.kerberos.principal");
		copyConfig(readableConfig, conf, "connector.kerberos.keytab");
		copyConfig(readableConfig, conf, "connector.kerberos.krb5");

		// Requires the given config to be a Configuration, since toMap is read after a cast;
		// another ReadableConfig type throws ClassCastException.
		Properties properties = getHBaseClientProperties(((Configuration) readableConfig).toMap());
		// Pass-through keys keep their full prefixed names in the result.
		properties.forEach((k, v) -> conf.setString(k.toString(), v.toString()));
		return conf;
	}

	private static void copyConfig(ReadableConfig from, Configuration to, String name) {
		// Builds a string option on the fly with no default, so a missing key reads as null and
		// nothing is copied.
		String val = from.get(ConfigOptions.key(name).stringType().noDefaultValue());
		if (val != null) {
			to.setString(name, val);
		}
	}

	private static Properties getHBaseClientProperties(Map<String, String> options) {
		Properties hbaseProperties = new Properties();
		// Keeps only keys starting with "state.backend.hbase.properties."; for example
		// "state.backend.hbase.properties.x" is kept, while "state.backend.hbase.namespace" is
		// not.
		options.entrySet().stream()
			.filter(e -> e.getKey().startsWith(HBASE_STATE_BACKEND_PREFIX + "properties."))
			.forEach(e -> hbaseProperties.put(e.getKey(), e.getValue()));
		return hbaseProperties;
	}

	/**
	 * Type of bloom filter.
	 */
	public enum BloomFilterType {
		BLOOM_FILTER,
		COUNTING_BLOOM_FILTER
	}
}

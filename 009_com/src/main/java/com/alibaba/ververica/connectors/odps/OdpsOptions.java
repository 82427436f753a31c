/*
 * Declares the ConfigOption constants for the ODPS connector, each a public static final field
 * built with the ConfigOptions key builder. Most keys are written in camel case and passed through
 * toLowerCase(), so the key actually registered is all lowercase; for example "tunnelEndPoint"
 * becomes "tunnelendpoint". Options declared with noDefaultValue read back as null from a
 * Configuration when the user omits them, while the rest fall back to their listed default. Two
 * descriptions embed another option's key, which ties them to the order of declaration.
 */
package com.alibaba.ververica.connectors.odps;

import org.apache.flink.annotation.Experimental;
import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.MemorySize;
import org.apache.flink.odps.source.OdpsSplitStrategy;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.CompressionCodec;

import static org.apache.flink.configuration.ConfigOptions.key;

/** Options for ODPS connector. */
public class OdpsOptions {

    /**
     * The catalog factory lists this as its only required option, so creating a catalog without it
     * fails validation.
     */
    public static final ConfigOption<String> END_POINT =
            key("endPoint".toLowerCase())
                    .stringType()
                    .noDefaultValue();

    public static final ConfigOption<String> TUNNEL_END_POINT =
            key("tunnelEndPoint".toLowerCase())
                    .stringType()
                    .noDefaultValue();

    public static final ConfigOption<String> USER_ACCOUNT =
            key("userAccount".toLowerCase())
                    .stringType()
                    .noDefaultValue();

    /**
     * The registered key is "project", not "projectname"; when it is absent, the catalog factory
     * writes "default" into the configuration before building the catalog.
     */
    public static final ConfigOption<String> PROJECT_NAME =
            key("project".toLowerCase())
                    .stringType()
                    .noDefaultValue();

    public static final ConfigOption<String> SCHEMA_NAME =
            key("schemaName".toLowerCase())
                    .stringType()
                    .noDefaultValue();

    public static final ConfigOption<String> TABLE_NAME =
            key("tableName".toLowerCase())
                    .stringType()
                    .noDefaultValue();

    public static final ConfigOption<String> QUOTA_NAME =
            key("quotaName".toLowerCase())
                    .stringType()
                    .noDefaultValue();

    /**
     * Both credential options are optional for the catalog, which also accepts the akless.*
     * options as an alternative set of inputs.
     */
    public static final ConfigOption<String> ACCESS_ID =
            key("accessId".toLowerCase())
                    .stringType()
                    .noDefaultValue();

    public static final ConfigOption<String> ACCESS_KEY =
            key("accessKey".toLowerCase())
                    .stringType()
                    .noDefaultValue();

    /**
     * Lowercasing leaves this dotted key unchanged; because it has a default, it never reads back
     * as null.
     */
    @Experimental
    public static final ConfigOption<String> AKLESS_NAMESPACE =
            key("akless.namespace".toLowerCase())
                    .stringType()
                    .defaultValue("default")
                    .withDescription(
                            "The namespace for StsTokenProvider.\n"
                                    + "This should be removed after support getting flink conf from SqlServer.");

    /**
     * Lowercasing registers this as "akless.tokenpath"; with no default, it reads back as null
     * when omitted.
     */
    @Experimental
    public static final ConfigOption<String> AKLESS_TOKEN_PATH =
            key("akless.tokenPath".toLowerCase())
                    .stringType()
                    .noDefaultValue()
                    .withDescription(
                            "The token path for StsTokenProvider.\n"
                                    + "This should be removed after support getting flink conf from SqlServer.");

    public static final ConfigOption<String> PARTITION =
            key("partition".toLowerCase())
                    .stringType()
                    .noDefaultValue();

    /**
     * Integer limit that defaults to 100 when the user does not set it.
     */
    public static final ConfigOption<Integer> MAX_PARTITION_COUNT =
            key("maxPartitionCount".toLowerCase())
                    .intType()
                    .defaultValue(100)
                    .withDescription("The max partition count limit allowed to read.");

    public static final ConfigOption<String> START_PARTITION =
            key("startPartition".toLowerCase())
                    .stringType()
                    .noDefaultValue();

    public static final ConfigOption<Integer> DYNAMIC_PART_LIMIT =
            key("dynamicPartitionLimit".toLowerCase())
                    .intType()
                    .defaultValue(100);

    /**
     * Defaults to 30000 ms, which is 30 seconds.
     */
    public static final ConfigOption<Long> FLUSH_INTERVAL_MS_CONF =
            key("flushIntervalMs".toLowerCase())
                    .longType()
                    .defaultValue(30000L);

    /**
     * Held as a Long even though it is a count, so readers must take it with a long-typed get.
     */
    public static final ConfigOption<Long> FLUSH_RETRY_COUNT =
            key("flushRetryCount".toLowerCase())
                    .longType()
                    .defaultValue(5L);

    public static final ConfigOption<Long> FLUSH_RETRY_INTERVAL =
            key("flushRetryInterval".toLowerCase())
                    .longType()
                    .defaultValue(3000L);

    /**
     * The product stays an int until the final long factor; 64 * 1024 * 1024 = 67108864 (64 MiB),
     * which still fits in an int, so nothing overflows.
     */
    public static final ConfigOption<Long> BATCH_SIZE =
            key("batchSize".toLowerCase())
                    .longType()
                    .defaultValue(64 * 1024 * 1024L);

    /**
     * Defaults to an empty string rather than null, so reading it never yields null.
     */
    public static final ConfigOption<String> ZORDER_COLUMNS =
            key("zorderColumns".toLowerCase())
                    .stringType()
                    .defaultValue("");

    /**
     * The registered key is "usestreamtunnel", which differs from the field name.
     */
    public static final ConfigOption<Boolean> USE_STREAMING_TUNNEL =
            key("useStreamTunnel".toLowerCase())
                    .booleanType()
                    .defaultValue(false)
                    .withDescription(
                            "Whether to use ODPS streaming tunnel to upload data, false by default."
                                    + " Note that ODPS streaming tunnel sink is an at-least-once sink."
                                    + " Do not use this if you need exactly-once semantics."
                                    + " See https://help.aliyun.com/document_detail/197308.html for more info.");

    /**
     * Defaults to 0 when unset.
     */
    public static final ConfigOption<Integer> SLOT_NUM =
            key("slotNum".toLowerCase()).intType().defaultValue(0);

    /**
     * No default, so it reads back as null unless the user sets it.
     */
    public static final ConfigOption<String> OPTIONAL_CACHE_RELOAD_TIME_BLACKLIST =
            key("cacheReloadTimeBlackList".toLowerCase()).stringType().noDefaultValue();

    public static final ConfigOption<Integer> SUBSCRIBE_INTERVAL_IN_SEC =
            key("subscribeIntervalInSec".toLowerCase()).intType().defaultValue(30);

    /**
     * The key is "retrytimes", plural, while the field is RETRY_TIME.
     */
    public static final ConfigOption<Integer> RETRY_TIME =
            key("retryTimes".toLowerCase()).intType().defaultValue(3);

    /**
     * The key is "maxloadretries", while the field name says RELOAD.
     */
    public static final ConfigOption<Integer> MAX_RELOAD_RETRIES =
            key("maxLoadRetries".toLowerCase()).intType().defaultValue(10);

    public static final ConfigOption<Integer> SLEEP_MILLIS =
            key("sleepMillis".toLowerCase()).intType().defaultValue(1000);

    /**
     * Long-typed; the default is 500000 records.
     */
    public static final ConfigOption<Long> MAX_COUNT_PER_READER =
            key("maxCountPerReader".toLowerCase())
                    .longType()
                    .defaultValue(500000L)
                    .withDescription(
                            "The maximum number of records that one odps reader can fetch for ODPS"
                                    + " lookup table.");

    public static final ConfigOption<Integer> FETCH_COUNT =
            key("fetchCount".toLowerCase())
                    .intType()
                    .defaultValue(100)
                    .withDescription(
                            "The number of records fetched in one pass for new source API.");

    public static final ConfigOption<Boolean> DYNAMIC_LOAD_BALANCE =
            key("dynamicLoadBalance".toLowerCase())
                    .booleanType()
                    .defaultValue(false)
                    .withDescription(
                            "Option for source. If true, will allocate split to readers in a"
                                    + " unified split pool.");

    /**
     * memoryType accepts sizes with units; the default "256 mb" parses to 256 * 1024 * 1024 =
     * 268435456 bytes.
     */
    public static final ConfigOption<MemorySize> SPLIT_SIZE =
            key("splitSize".toLowerCase())
                    .memoryType()
                    .defaultValue(MemorySize.parse("256 mb"))
                    .withDescription(
                            "Option for source. If set, will split each partition by given size.");

    /**
     * Enum option with SNAPPY as its default; values must name a constant of
     * OdpsCompressOption.Algorithm.
     */
    public static final ConfigOption<OdpsCompressOption.Algorithm> COMPRESS_ALGORITHM =
            key("compressAlgorithm".toLowerCase())
                    .enumType(OdpsCompressOption.Algorithm.class)
                    .defaultValue(OdpsCompressOption.Algorithm.SNAPPY)
                    .withDescription("Compression algorithm for odps tunnels.");

    public static final ConfigOption<Integer> COMPRESS_LEVEL =
            key("compressLevel".toLowerCase())
                    .intType()
                    .defaultValue(1)
                    .withDescription("Compress level for odps tunnel.");

    public static final ConfigOption<Integer> COMPRESS_STRATEGY =
            key("compressStrategy".toLowerCase())
                    .intType()
                    .defaultValue(0)
                    .withDescription("Compress strategy for odps tunnel.");

    /**
     * Defaults to a single flushing thread.
     */
    public static final ConfigOption<Integer> NUM_FLUSH_THREADS =
            key("numFlushThreads".toLowerCase())
                    .intType()
                    .defaultValue(1)
                    .withDescription(
                            "Number of threads for flushing records into ODPS tunnel. Only useful for"
                                    + " dynamic partition sinks.");

    /**
     * The description reads NUM_FLUSH_THREADS.key(), which is "numflushthreads". This works only
     * because that field is declared above: static fields initialize in textual order, so moving
     * it below would leave it null here and throw NullPointerException during class
     * initialization.
     */
    public static final ConfigOption<Integer> MAX_NUM_FLUSH_THREADS =
            key("maxNumFlushThreads".toLowerCase())
                    .intType()
                    .defaultValue(16)
                    .withDescription(
                            "Maximum value for "
                                    + NUM_FLUSH_THREADS.key()
                                    + ". Modify this value if user is sure that he wants more flushing"
                                    + " threads.");

    /**
     * The description embeds COMPRESS_ALGORITHM.key(), which is "compressalgorithm", so that
     * option must stay declared earlier in the class for the same initialization-order reason.
     */
    public static final ConfigOption<Boolean> ENABLE_UPSERT =
            key("enableUpsert".toLowerCase())
                    .booleanType()
                    .defaultValue(false)
                    .withDescription(
                            "Enable write upsert stream into ODPS (only for transactional tables). "
                                    + "Notice that "
                                    + COMPRESS_ALGORITHM.key()
                                    + " Cannot be RAW when upsert is enabled.");

    public static final ConfigOption<Boolean> UPSERT_ASYNC_COMMIT =
            key("upsertAsyncCommit".toLowerCase())
                    .booleanType()
                    .defaultValue(false)
                    .withDescription("When commit to upsert session, use async commit");

    /**
     * 120000 ms is 2 minutes.
     */
    public static final ConfigOption<Long> UPSERT_COMMIT_TIMEOUT_MS =
            key("upsertCommitTimeoutMs".toLowerCase())
                    .longType()
                    .defaultValue(120000L)
                    .withDescription(
                            "UpsertSession commit timeout in ms, default is 120000.");

    /**
     * Enum option that defaults to NONE.
     */
    public static final ConfigOption<OdpsModifiedTableOption> MODIFIED_TABLE_OPERATION =
            key("modifiedTableOperation".toLowerCase())
                    .enumType(OdpsModifiedTableOption.class)
                    .defaultValue(OdpsModifiedTableOption.NONE)
                    .withDescription(
                            "Configure the behavior when ODPS partition is modified (e.g. new data has been inserted) "
                                    + "whiling reading, currently supports NONE and SKIP. "
                                    + "NONE will keep throwing ODPS error making the job keep failing-over, "
                                    + "SKIP will skip the modified partition.");

    /**
     * Unlike most of its neighbours, this key is not passed through toLowerCase(), so the
     * registered key keeps its capital C. It is a separate setting from COMPRESS_ALGORITHM and is
     * typed by the table API's CompressionCodec enum.
     */
    public static final ConfigOption<CompressionCodec> COMPRESS_CODEC =
            key("compressCodec")
                    .enumType(CompressionCodec.class)
                    .defaultValue(CompressionCodec.NO_COMPRESSION)
                    .withDescription("compress codec name");

    /**
     * With no default, get returns null when the option is unset, so consumers have to choose the
     * strategy themselves.
     */
    public static final ConfigOption<OdpsSplitStrategy> SPLIT_STRATEGY =
            key("splitStrategy".toLowerCase())
                    .enumType(OdpsSplitStrategy.class)
                    .noDefaultValue()
                    .withDescription(
                            "The default strategy is ROW_OFFSET if using tunnel interface, the default strategy is BYTE_SIZE if using arrow interface.");

    /**
     * Defaults to false.
     */
    public static final ConfigOption<Boolean> USE_ARROW =
            key("useArrow".toLowerCase())
                    .booleanType()
                    .defaultValue(false)
                    .withDescription(
                            "Whether to use Apache Arrow interface for runtime source/sink provider");

    /**
     * The key is already lowercase and dotted, so toLowerCase changes nothing.
     */
    public static final ConfigOption<String> VVP_SERVICE_CONTEXT =
            key("vvp.service.context".toLowerCase())
                    .stringType()
                    .noDefaultValue()
                    .withDescription(
                            "Job context information of vvp, include requestId, namespace, engineType, versionName and so on.");

    /**
     * Uses the same key as Flink's own table.local-time-zone setting, without lowercasing.
     */
    public static final ConfigOption<String> LOCAL_TIME_ZONE =
            key("table.local-time-zone")
                    .stringType()
                    .noDefaultValue()
                    .withDescription("The local time zone defines current session time zone id. It is "
                            + "used when converting to/from <code>TIMESTAMP WITH LOCAL TIME ZONE</code>. "
                            + "Internally, timestamps with local time zone are always represented in the UTC time zone. "
                            + "However, when converting to data types that don't include a time zone (e.g. TIMESTAMP, "
                            + "TIME, or simply STRING), the session time zone is used during conversion. The input of "
                            + "option is either a full name such as \"America/Los_Angeles\", or a custom timezone id "
                            + "such as \"GMT-08:00\".");

    /**
     * Appears in the catalog factory's optional options and defaults to false.
     */
    public static final ConfigOption<Boolean> CATALOG_SCHEMA_ENABLED =
            key("catalog.schema.enabled")
                    .booleanType()
                    .defaultValue(false)
                    .withDescription("Whether this catalog is schema enabled.");
}

/*
 * Holds only ConfigOption constants, each with key, type, default and sometimes a description; the
 * SQL sink reads the partition, grouping, coordinator and assigner options when it builds its
 * runtime provider.
 */
package org.apache.flink.odps.table;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.MemorySize;

import static org.apache.flink.configuration.ConfigOptions.key;

/** Options of the ODPS write paths: the SQL sink ({@code sink.operation}) and the DataStream sinks. */
public class OdpsOptions {

    // ~ where and as whom (the SQL sink copies the connector's own options onto these) ------------

    public static final ConfigOption<String> PROJECT_NAME = key("odps.project.name").stringType().noDefaultValue();

    /**
     * Credentials for the ODPS account; like every option here without a default, reading it unset
     * gives null.
     */
    public static final ConfigOption<String> ACCESS_ID = key("odps.access.id").stringType().noDefaultValue();

    public static final ConfigOption<String> ACCESS_KEY = key("odps.access.key").stringType().noDefaultValue();

    /**
     * Service endpoint; the tunnel endpoint and quota name below have no default either.
     */
    public static final ConfigOption<String> END_POINT = key("odps.end.point").stringType().noDefaultValue();

    public static final ConfigOption<String> TUNNEL_END_POINT =
            key("odps.tunnel.end.point").stringType().noDefaultValue();

    public static final ConfigOption<String> TUNNEL_QUOTA_NAME =
            key("odps.tunnel.quota.name").stringType().noDefaultValue();

    /**
     * Accepts the same forms as OdpsTablePath.fromTablePath, which also takes a bare table name,
     * and schema.table when namespace schemas are on.
     */
    public static final ConfigOption<String> TABLE_PATH = key("table.path").stringType().noDefaultValue()
            .withDescription("project.table, or project.schema.table with namespace schemas.");

    /**
     * When passed to fromTablePath, it decides whether a two-part path means project.table or
     * schema.table, and whether three parts are allowed at all.
     */
    public static final ConfigOption<Boolean> ODPS_NAMESPACE_SCHEMA_ENABLE =
            key("odps.namespace.schema.enable").booleanType().defaultValue(false);

    // ~ SQL sink ---------------------------------------------------------------------------------

    public static final ConfigOption<String> SINK_OPERATION = key("sink.operation").stringType().defaultValue("insert")
            .withDescription("insert, or upsert (needs a primary key).");

    /**
     * No default; the SQL sink sets a parallelism on its stages only when it has a value.
     */
    public static final ConfigOption<Integer> SINK_PARALLELISM = key("sink.parallelism").intType().noDefaultValue();

    /**
     * A value containing '=' is parsed as a partition spec and fills only keys not fixed by the
     * SQL PARTITION clause; any other value is trimmed and taken as one column name.
     */
    public static final ConfigOption<String> SINK_PARTITION = key("sink.partition").stringType().noDefaultValue()
            .withDescription("A static partition (ds=20240101), or the partition columns (ds, hh) of dynamic writes.");

    /**
     * Passed to PartitionAssigner.of together with the fixed values and dynamic columns.
     */
    public static final ConfigOption<String> PARTITION_DEFAULT_VALUE =
            key("sink.partition.default-value").stringType().defaultValue("__DEFAULT_PARTITION__")
                    .withDescription("The partition value written for a null partition column.");

    public static final ConfigOption<Integer> SINK_DYNAMIC_PARTITION_LIMIT =
            key("sink.dynamic-partition.limit").intType().defaultValue(100)
                    .withDescription("The most partitions the coordinator opens sessions for between two commits.");

    /**
     * In the SQL sink it sets the answer of requiresPartitionGrouping, which also needs the
     * planner's support, and it turns on grouping in the write factory.
     */
    public static final ConfigOption<Boolean> SINK_GROUP_PARTITION =
            key("sink.partition.grouped").booleanType().defaultValue(false)
                    .withDescription("Each task creates the sessions of its partitions itself (asks the planner to"
                            + " group rows by partition in batch mode).");

    /**
     * Setting it to false also turns on grouping in the SQL sink's write factory, as
     * sink.partition.grouped does.
     */
    public static final ConfigOption<Boolean> SINK_COORDINATOR_ENABLE =
            key("sink.coordinator.enable").booleanType().defaultValue(true)
                    .withDescription("The write coordinator hands out one session per partition; false: each"
                            + " task creates its own sessions.");

    /**
     * Loaded through the thread's context class loader, and a failure becomes FlinkOdpsException;
     * a loaded assigner makes the write dynamic, which upsert refuses.
     */
    public static final ConfigOption<String> PARTITION_ASSIGNER_CLASS =
            key("sink.partition.assigner.class").stringType().noDefaultValue()
                    .withDescription("A PartitionAssigner<RowData> (no-argument constructor) instead of the"
                            + " partition columns.");

    public static final ConfigOption<Integer> SINK_META_CACHE_SIZE =
            key("sink.meta.cache.size").intType().defaultValue(100);

    public static final ConfigOption<Long> SINK_META_EXPIRE_TIME =
            key("sink.meta.expire-time").longType().defaultValue(600_000L);

    public static final ConfigOption<Boolean> SINK_FILE_CACHED_ENABLE =
            key("sink.file-cached.enable").booleanType().defaultValue(false);

    public static final ConfigOption<String> SINK_FILE_TMP_DIRS =
            key("sink.file-cached.tmp.dirs").stringType().noDefaultValue();

    public static final ConfigOption<Long> SINK_BUCKET_CHECK_INTERVAL =
            key("sink.file-cached.bucket.check-interval").longType().defaultValue(60_000L);

    /**
     * Memory options take sizes such as "16 mb" or "128 kb", parsed by MemorySize; the defaults
     * here are 16 MB, 64 MB and 128 KB.
     */
    public static final ConfigOption<MemorySize> SINK_FILE_ROLLING_MAX_SIZE =
            key("sink.file-cached.rolling.max-size").memoryType().defaultValue(MemorySize.parse("16 mb"));

    public static final ConfigOption<MemorySize> SINK_FILE_CACHE_MEMORY =
            key("sink.file-cached.memory").memoryType().defaultValue(MemorySize.parse("64 mb"));

    public static final ConfigOption<MemorySize> SINK_FILE_MEMORY_SEGMENT_SIZE =
            key("sink.file-cached.memory.segment-size").memoryType().defaultValue(MemorySize.parse("128 kb"));

    public static final ConfigOption<Boolean> SINK_FILE_FLUSH_ALWAYS =
            key("sink.file-cached.flush.always").booleanType().defaultValue(false);

    public static final ConfigOption<Integer> SINK_FILE_WRITER_MAX_RETRIES =
            key("sink.file-cached.writer.max-retries").intType().defaultValue(3);

    public static final ConfigOption<Boolean> SINK_STANDALONE_ENABLE =
            key("sink.standalone.enable").booleanType().defaultValue(false);

    // ~ insert -----------------------------------------------------------------------------------

    public static final ConfigOption<Integer> INSERT_COMMIT_THREAD_NUM =
            key("sink.insert.commit.thread-num").intType().defaultValue(1);

    /**
     * Off by default, so inserts write records; the batch size and flush interval below concern
     * Arrow batches.
     */
    public static final ConfigOption<Boolean> INSERT_ARROW_WRITER_ENABLE =
            key("sink.insert.arrow-writer.enable").booleanType().defaultValue(false)
                    .withDescription("Write Arrow batches instead of records.");

    public static final ConfigOption<Long> INSERT_ARROW_WRITE_BATCH_SIZE =
            key("sink.insert.arrow-writer.batch-size").longType().defaultValue(4096L)
                    .withDescription("Rows per Arrow batch.");

    /**
     * 60000 ms is one minute.
     */
    public static final ConfigOption<Long> INSERT_ARROW_WRITER_FLUSH_INTERVAL =
            key("sink.insert.arrow-writer.flush-interval").longType().defaultValue(60_000L)
                    .withDescription("Milliseconds after which an idle Arrow writer is flushed, or closed if empty.");

    public static final ConfigOption<MemorySize> INSERT_WRITER_BUFFER_SIZE =
            key("sink.insert.writer.buffer-size").memoryType().defaultValue(MemorySize.parse("64 mb"))
                    .withDescription("Bytes buffered before a block (or a streaming record pack) is sent.");

    // ~ upsert -----------------------------------------------------------------------------------

    public static final ConfigOption<Integer> UPSERT_WRITER_FLUSH_MAX_RETRIES =
            key("sink.upsert.writer.flush.max-retries").intType().defaultValue(3);

    public static final ConfigOption<MemorySize> UPSERT_WRITER_BUCKET_BUFFER_SIZE =
            key("sink.upsert.writer.bucket.buffer-size").memoryType().defaultValue(MemorySize.parse("1 mb"));

    public static final ConfigOption<MemorySize> UPSERT_WRITER_MAX_BUFFER_SIZE =
            key("sink.upsert.writer.max.buffer-size").memoryType().defaultValue(MemorySize.parse("64 mb"));

    /**
     * No default, so reading it unset gives null, as with the major-compaction threshold below.
     */
    public static final ConfigOption<Integer> UPSERT_WRITE_BUCKET_NUM =
            key("sink.upsert.write.bucket.num").intType().noDefaultValue();

    public static final ConfigOption<Integer> UPSERT_WRITE_SLOT_NUM =
            key("sink.upsert.write.slot.num").intType().defaultValue(1);

    public static final ConfigOption<Integer> UPSERT_COMMIT_MAX_RETRIES =
            key("sink.upsert.commit.max-retries").intType().defaultValue(3);

    public static final ConfigOption<Integer> UPSERT_COMMIT_THREAD_NUM =
            key("sink.upsert.commit.thread-num").intType().defaultValue(1);

    public static final ConfigOption<Integer> UPSERT_MAJOR_COMPACT_MIN_COMMITS =
            key("sink.upsert.major-compact.min-commits").intType().noDefaultValue();

    /**
     * 120000 ms is two minutes.
     */
    public static final ConfigOption<Long> UPSERT_COMMIT_TIMEOUT =
            key("sink.upsert.commit.timeout").longType().defaultValue(120_000L)
                    .withDescription("Milliseconds an upsert commit may take.");

    /**
     * Off by default; the column list below has no default.
     */
    public static final ConfigOption<Boolean> UPSERT_PARTIAL_COLUMN_ENABLE =
            key("sink.upsert.partial-column.enable").booleanType().defaultValue(false);

    /**
     * Given as one string, e.g. "id,price".
     */
    public static final ConfigOption<String> UPSERT_PARTIAL_COLUMN_NAME =
            key("sink.upsert.partial-column.name").stringType().noDefaultValue()
                    .withDescription("The columns (comma-separated) a partial upsert writes.");

    // ~ DataStream sinks -------------------------------------------------------------------------

    public static final ConfigOption<String> SINK_COMPRESS_ALGO = key("sink.compress.algo").stringType()
            .defaultValue("zlib").withDescription("raw, zlib, snappy, lz4_frame or zstd.");

    /**
     * Default 3 retries; the delay below, 1000 ms by its key, is one second.
     */
    public static final ConfigOption<Integer> RETRY_MAX_TIMES = key("sink.retry.max-times").intType().defaultValue(3);

    public static final ConfigOption<Long> RETRY_DELAY_MILLIS =
            key("sink.retry.delay-millis").longType().defaultValue(1000L);

    /**
     * 300000 ms is five minutes.
     */
    public static final ConfigOption<Long> SINK_IDLE_PARTITION_TIMEOUT =
            key("sink.partition.idle-timeout").longType().defaultValue(300_000L)
                    .withDescription("Milliseconds after which a partition that got no rows releases its session.");

    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private OdpsOptions() {}
}

/*
 * Holds validated lookup-join settings: cache policy, reload schedule, retries, async mode,
 * parallelism and batch-lookup options. Instances come only from Builder.build(), either directly
 * or through fromConfiguration, which copies every relevant option from a ReadableConfig into the
 * builder. build() passes all values to the private constructor, which rejects invalid
 * combinations and parses the reload start time before storing anything. The resulting object is
 * immutable and serializable. The deprecated factory methods turn its cache settings into a
 * DefaultLookupCache for LRU or a CacheReloadTrigger for ALL, and equals, hashCode and toString
 * all cover the same fourteen fields.
 */
package org.apache.flink.table.connector.config.lookup;

import java.io.Serializable;
import java.time.Duration;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.util.Objects;

import javax.annotation.Nullable;

import org.apache.flink.annotation.PublicEvolving;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.table.connector.source.lookup.LookupOptions.LookupCacheType;
import org.apache.flink.table.connector.source.lookup.cache.DefaultLookupCache;
import org.apache.flink.table.connector.source.lookup.cache.trigger.CacheReloadTrigger;
import org.apache.flink.table.connector.source.lookup.cache.trigger.PeriodicCacheReloadTrigger;
import org.apache.flink.table.connector.source.lookup.cache.trigger.TimedCacheReloadTrigger;
import org.apache.flink.table.connector.source.lookup.trigger.PeriodicReloadTrigger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.apache.flink.table.connector.source.lookup.LookupOptions.CACHE_TYPE;
import static org.apache.flink.table.connector.source.lookup.LookupOptions.FULL_CACHE_AFTER_CALC;
import static org.apache.flink.table.connector.source.lookup.LookupOptions.LOOKUP_BATCH_ENABLED;
import static org.apache.flink.table.connector.source.lookup.LookupOptions.LOOKUP_BATCH_INTERVAL;
import static org.apache.flink.table.connector.source.lookup.LookupOptions.LOOKUP_BATCH_SIZE;
import static org.apache.flink.table.connector.source.lookup.LookupOptions.MAX_RETRIES;
import static org.apache.flink.table.connector.source.lookup.LookupOptions.PARALLELISM;
import static org.apache.flink.table.connector.source.lookup.LookupOptions.PARTITIONED_JOIN;
import static org.apache.flink.table.factories.CommonOptions.LOOKUP_ALL_CACHE_RELOAD_POLICY;
import static org.apache.flink.table.factories.CommonOptions.LOOKUP_ALL_CACHE_RELOAD_TIME;
import static org.apache.flink.table.factories.CommonOptions.LOOKUP_ASYNC;
import static org.apache.flink.table.factories.CommonOptions.LOOKUP_CACHE_MAX_ROWS;
import static org.apache.flink.table.factories.CommonOptions.LOOKUP_CACHE_MISSING_KEY;
import static org.apache.flink.table.factories.CommonOptions.LOOKUP_CACHE_POLICY;
import static org.apache.flink.table.factories.CommonOptions.LOOKUP_CACHE_TTL;
import static org.apache.flink.util.Preconditions.checkArgument;
import static org.apache.flink.util.Preconditions.checkState;

/** Lookup join related config. */
@PublicEvolving
public class LookupConfig implements Serializable {

    /**
     * Part of the serialized form: a changed field layout should come with a different value, or
     * older serialized instances may fail to deserialize or deserialize wrongly.
     */
    private static final long serialVersionUID = 5L;
    /**
     * Static, so it is not part of the serialized state; used only for the batch-size warning in
     * the constructor.
     */
    private static final Logger LOG = LoggerFactory.getLogger(LookupConfig.class);

    private final boolean lookupAsync;
    private final boolean partitionedJoin;
    private final int maxRetryTimes;
    /**
     * Null is allowed; any non-null value has been checked to be positive.
     */
    @Nullable private final Integer parallelism;

    private final LookupCachePolicy cachePolicy;
    private final CacheReloadPolicy cacheReloadPolicy;
    /**
     * Either an OffsetTime or a LocalTime parsed from the builder string, or null when no start
     * time was given; the null case selects the periodic reload trigger.
     */
    private final Temporal cacheReloadStartTime;
    private final long cacheMaxRows;
    /**
     * Used twice: as the LRU write-expiry in createLookupCache and as the fixed delay between
     * reloads of an ALL cache when no start time is set.
     */
    private final long cacheExpireMs;
    private final boolean cacheAfterCalc;
    private final boolean cacheMissingKey;

    private final boolean batchLookupEnabled;
    private final Duration batchLookupInterval;
    /**
     * Boxed here while the constructor parameter and getter use a primitive long, so it is never
     * null in practice.
     */
    private final Long batchLookupSize;

    /**
     * The checks run before any field is assigned and before the start-time string is parsed, so a
     * bad combination fails with IllegalArgumentException even when the time string is valid.
     */
    private LookupConfig(
            @Nullable Integer parallelism,
            boolean lookupAsync,
            int maxRetryTimes,
            LookupCachePolicy cachePolicy,
            CacheReloadPolicy cacheReloadPolicy,
            String cacheReloadStartTime,
            long cacheMaxRows,
            long cacheExpireMs,
            boolean cacheAfterCalc,
            boolean partitionedJoin,
            boolean cacheMissingKey,
            boolean batchLookupEnabled,
            Duration batchLookupInterval,
            long batchLookupSize) {
        checkArgument(
                maxRetryTimes >= 0,
                String.format(
                        "The value of '%s' option must not be negative.",
                        MAX_RETRIES.key()));
        // Null passes because it is tested first; for example 0 or -3 is rejected while null or 1
        // is accepted.
        checkArgument(
                parallelism == null || parallelism > 0,
                String.format(
                        "The value of '%s' option must be greater than zero.",
                        PARALLELISM.key()));

        // Only the pairing of ALL with async is rejected; LRU or NONE may still be combined with
        // async.
        checkArgument(
                !(cachePolicy == LookupCachePolicy.ALL && lookupAsync),
                "Async queries and 'ALL' lookup cache together don't make sense. Please, remove 'async' option.");

        // With batching on, the cache policy must be NONE; batching with LRU or ALL fails here.
        if (batchLookupEnabled) {
            checkArgument(
                    cachePolicy == LookupCachePolicy.NONE, "Caching for batch lookup is not supported");
            // Only a warning: an async batch size of 101 logs once per construction, 100 does not,
            // and construction continues either way.
            if (lookupAsync && batchLookupSize > 100) {
                LOG.warn(
                        "Huge size of batch lookup join buffer can lead to high memory consumption.");
            }
        }

        // parseBest tries OffsetTime first and falls back to LocalTime, so "10:15+01:00" keeps its
        // offset while "10:15" becomes a LocalTime; text matching neither throws
        // DateTimeParseException from the constructor.
        this.cacheReloadStartTime =
                cacheReloadStartTime == null
                        ? null
                        : (Temporal)
                        DateTimeFormatter.ISO_TIME.parseBest(
                                cacheReloadStartTime, OffsetTime::from, LocalTime::from);
        this.parallelism = parallelism;
        this.cacheReloadPolicy = cacheReloadPolicy;
        this.cacheMaxRows = cacheMaxRows;
        this.cacheExpireMs = cacheExpireMs;
        this.maxRetryTimes = maxRetryTimes;
        this.lookupAsync = lookupAsync;
        this.cachePolicy = cachePolicy;
        this.cacheAfterCalc = cacheAfterCalc;
        this.partitionedJoin = partitionedJoin;
        this.cacheMissingKey = cacheMissingKey;
        this.batchLookupEnabled = batchLookupEnabled;
        this.batchLookupInterval = batchLookupInterval;
        this.batchLookupSize = batchLookupSize;
    }

    @Nullable
    public Integer getParallelism() {
        return parallelism;
    }

    @Deprecated
    public boolean isCacheAfterCalc() {
        return cacheAfterCalc;
    }

    public boolean isPartitionedJoin() {
        return partitionedJoin;
    }

    /**
     * Fails with IllegalStateException unless the policy is LRU; the size limit, write-expiry and
     * missing-key flag all come from this config.
     */
    @Deprecated
    public DefaultLookupCache createLookupCache() {
        checkState(cachePolicy == LookupCachePolicy.LRU);
        return DefaultLookupCache.newBuilder()
                .maximumSize(cacheMaxRows)
                .expireAfterWrite(Duration.ofMillis(cacheExpireMs))
                .cacheMissingKey(cacheMissingKey)
                .build();
    }

    /**
     * Fails with IllegalStateException unless the policy is ALL.
     */
    @Deprecated
    public CacheReloadTrigger createCacheReloadTrigger() {
        checkState(cachePolicy == LookupCachePolicy.ALL);
        // Without a start time, reloads repeat with a fixed delay equal to cacheExpireMs, e.g. a
        // 10-minute TTL gives a reload 10 minutes after the previous one finished.
        if (cacheReloadStartTime == null) {
            return new PeriodicCacheReloadTrigger(
                    Duration.ofMillis(cacheExpireMs),
                    PeriodicReloadTrigger.ScheduleMode.FIXED_DELAY,
                    cacheReloadPolicy,
                    cacheAfterCalc);
        }
        // With a start time, the parsed OffsetTime or LocalTime is handed to the timed trigger
        // together with the reload policy and the after-calculation flag.
        return new TimedCacheReloadTrigger(
                cacheReloadStartTime, 1, cacheReloadPolicy, cacheAfterCalc);
    }

    /**
     * Same value as isPartitionedJoin; both read the partitionedJoin field.
     */
    @Deprecated
    public boolean isPartitionedCache() {
        return partitionedJoin;
    }

    @Deprecated
    public boolean isLookupAsync() {
        return lookupAsync;
    }

    @Deprecated
    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    @Deprecated
    public LookupCachePolicy getCachePolicy() {
        return cachePolicy;
    }

    @Deprecated
    public CacheReloadPolicy getCacheReloadPolicy() {
        return cacheReloadPolicy;
    }

    @Deprecated
    public Temporal getCacheReloadStartTime() {
        return cacheReloadStartTime;
    }

    @Deprecated
    public long getCacheMaxRows() {
        return cacheMaxRows;
    }

    @Deprecated
    public long getCacheExpireMs() {
        return cacheExpireMs;
    }

    @Deprecated
    public boolean isCacheMissingKey() {
        return cacheMissingKey;
    }

    public boolean isBatchLookup() {
        return batchLookupEnabled;
    }

    public Duration getBatchLookupInterval() {
        return batchLookupInterval;
    }

    /**
     * Unboxes the stored Long.
     */
    public long getBatchLookupSize() {
        return batchLookupSize;
    }



    /**
     * Primitive fields go through Objects.equals and are boxed first, which compares by value;
     * cacheReloadStartTime compares the parsed temporal, so an OffsetTime never equals a
     * LocalTime.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LookupConfig that = (LookupConfig) o;
        return Objects.equals(lookupAsync, that.lookupAsync)
                && Objects.equals(maxRetryTimes, that.maxRetryTimes)
                && Objects.equals(partitionedJoin, that.partitionedJoin)
                && Objects.equals(cacheMaxRows, that.cacheMaxRows)
                && Objects.equals(cacheExpireMs, that.cacheExpireMs)
                && Objects.equals(cacheAfterCalc, that.cacheAfterCalc)
                && Objects.equals(cacheMissingKey, that.cacheMissingKey)
                && Objects.equals(parallelism, that.parallelism)
                && Objects.equals(cachePolicy, that.cachePolicy)
                && Objects.equals(cacheReloadPolicy, that.cacheReloadPolicy)
                && Objects.equals(cacheReloadStartTime, that.cacheReloadStartTime)

                && Objects.equals(batchLookupEnabled, that.batchLookupEnabled)
                && Objects.equals(batchLookupInterval, that.batchLookupInterval)
                && Objects.equals(batchLookupSize, that.batchLookupSize)
                ;
    }

    /**
     * Hashes exactly the fields that equals compares, so equal configs get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                lookupAsync,
                maxRetryTimes,
                partitionedJoin,
                parallelism,
                cachePolicy,
                cacheReloadPolicy,
                cacheReloadStartTime,
                cacheMaxRows,
                cacheExpireMs,
                cacheAfterCalc,
                cacheMissingKey,
                batchLookupEnabled,
                batchLookupInterval,
                batchLookupSize
        );
    }

    /**
     * Prints the parsed start time rather than the original builder string.
     */
    @Override
    public String toString() {
        return "LookupConfig{"
                + "lookupAsync="
                + lookupAsync
                + ", maxRetryTimes="
                + maxRetryTimes
                + ", partitionedJoin="
                + partitionedJoin
                + ", parallelism="
                + parallelism
                + ", cachePolicy="
                + cachePolicy
                + ", cacheReloadPolicy="
                + cacheReloadPolicy
                + ", cacheReloadStartTime="
                + cacheReloadStartTime
                + ", cacheMaxRows="
                + cacheMaxRows
                + ", cacheExpireMs="
                + cacheExpireMs
                + ", cacheAfterCalc="
                + cacheAfterCalc
                + ", cacheMissingKey="
                + cacheMissingKey

                + ", batchLookupEnabled="
                + batchLookupEnabled
                + ", batchLookupInterval="
                + batchLookupInterval
                + ", batchLookupSize="
                + batchLookupSize
                +
                '}';
    }

    /**
     * Every builder field is set here, so the builder defaults matter only when the builder is
     * used directly; the cache policy comes from CACHE_TYPE through fromCacheType, not from
     * LOOKUP_CACHE_POLICY.
     */
    public static LookupConfig fromConfiguration(ReadableConfig config) {
        LookupCacheType lookupCacheType = config.get(CACHE_TYPE);
        return LookupConfig.builder()
                .setParallelism(config.get(PARALLELISM))
                .setMaxRetryTimes(config.get(MAX_RETRIES))
                .setCacheAfterCalc(config.get(FULL_CACHE_AFTER_CALC))
                .setPartitionedJoin(config.get(PARTITIONED_JOIN))
                .setLookupAsync(config.get(LOOKUP_ASYNC))
                .setCachePolicy(LookupCachePolicy.fromCacheType(lookupCacheType))
                .setCacheMaxRows(config.get(LOOKUP_CACHE_MAX_ROWS))
                .setCacheExpireMs(config.get(LOOKUP_CACHE_TTL).toMillis())
                .setCacheReloadPolicy(
                        CacheReloadPolicy.parse(config.get(LOOKUP_ALL_CACHE_RELOAD_POLICY)))
                .setCacheReloadStartTime(config.get(LOOKUP_ALL_CACHE_RELOAD_TIME))
                .setCacheMissingKey(config.get(LOOKUP_CACHE_MISSING_KEY))
                .setBatchLookupEnabled(config.get(LOOKUP_BATCH_ENABLED))
                .setBatchLookupInterval(config.get(LOOKUP_BATCH_INTERVAL))
                .setBatchLookupSize(config.get(LOOKUP_BATCH_SIZE))
                .build();
    }


    /**
     * Returns a fresh builder whose fields start at the option defaults.
     */
    public static Builder builder() {
        return new Builder();
    }

    /** Builder of {@link LookupConfig}. */
    @PublicEvolving
    public static class Builder {
        /**
         * Each default is read from its option when the builder is created, so a config built
         * without setters passes the same checks as one built from an empty configuration.
         */
        private Integer parallelism = PARALLELISM.defaultValue();
        private int maxRetryTimes = MAX_RETRIES.defaultValue();
        private boolean cacheAfterCalc = FULL_CACHE_AFTER_CALC.defaultValue();
        private boolean partitionedJoin = PARTITIONED_JOIN.defaultValue();
        private boolean lookupAsync = LOOKUP_ASYNC.defaultValue();
        private LookupCachePolicy cachePolicy = LOOKUP_CACHE_POLICY.defaultValue();
        private long cacheMaxRows = LOOKUP_CACHE_MAX_ROWS.defaultValue();
        private long cacheExpireMs = LOOKUP_CACHE_TTL.defaultValue().toMillis();
        /**
         * The reload policy default is parsed from the option's default value in the same way as a
         * configured value.
         */
        private CacheReloadPolicy cacheReloadPolicy =
                CacheReloadPolicy.parse(LOOKUP_ALL_CACHE_RELOAD_POLICY.defaultValue());
        /**
         * Kept as raw text; it is parsed only in the LookupConfig constructor, so an invalid
         * string fails at build() rather than here.
         */
        private String cacheReloadStartTime = LOOKUP_ALL_CACHE_RELOAD_TIME.defaultValue();
        private boolean cacheMissingKey = LOOKUP_CACHE_MISSING_KEY.defaultValue();

        private boolean batchLookupEnabled = LOOKUP_BATCH_ENABLED.defaultValue();
        private Duration batchLookupInterval = LOOKUP_BATCH_INTERVAL.defaultValue();
        private long batchLookupSize = LOOKUP_BATCH_SIZE.defaultValue();


        /**
         * Accepts null, which the constructor also accepts.
         */
        public Builder setParallelism(Integer parallelism) {
            this.parallelism = parallelism;
            return this;
        }

        public Builder setPartitionedJoin(boolean partitionedJoin) {
            this.partitionedJoin = partitionedJoin;
            return this;
        }

        @Deprecated
        public Builder setCacheAfterCalc(boolean cacheAfterCalc) {
            this.cacheAfterCalc = cacheAfterCalc;
            return this;
        }

        /**
         * Writes the same field as setPartitionedJoin, so whichever of the two is called last
         * wins.
         */
        @Deprecated
        public Builder setPartitionedCache(boolean partitionedCache) {
            this.partitionedJoin = partitionedCache;
            return this;
        }

        @Deprecated
        public Builder setLookupAsync(boolean lookupAsync) {
            this.lookupAsync = lookupAsync;
            return this;
        }

        @Deprecated
        public Builder setMaxRetryTimes(int maxRetryTimes) {
            this.maxRetryTimes = maxRetryTimes;
            return this;
        }

        @Deprecated
        public Builder setCacheReloadPolicy(CacheReloadPolicy cacheReloadPolicy) {
            this.cacheReloadPolicy = cacheReloadPolicy;
            return this;
        }

        @Deprecated
        public Builder setCachePolicy(LookupCachePolicy cachePolicy) {
            this.cachePolicy = cachePolicy;
            return this;
        }

        /**
         * Passing null switches createCacheReloadTrigger to the periodic trigger.
         */
        @Deprecated
        public Builder setCacheReloadStartTime(String cacheReloadStartTime) {
            this.cacheReloadStartTime = cacheReloadStartTime;
            return this;
        }

        @Deprecated
        public Builder setCacheMaxRows(long cacheMaxRows) {
            this.cacheMaxRows = cacheMaxRows;
            return this;
        }

        @Deprecated
        public Builder setCacheExpireMs(long cacheExpireMs) {
            this.cacheExpireMs = cacheExpireMs;
            return this;
        }

        @Deprecated
        public Builder setCacheMissingKey(boolean cacheMissingKey) {
            this.cacheMissingKey = cacheMissingKey;
            return this;
        }

        public Builder setBatchLookupEnabled(boolean batchLookupEnabled) {
            this.batchLookupEnabled = batchLookupEnabled;
            return this;
        }

        public Builder setBatchLookupSize(long batchLookupSize) {
            this.batchLookupSize = batchLookupSize;
            return this;
        }

        public Builder setBatchLookupInterval(Duration batchLookupInterval) {
            this.batchLookupInterval = batchLookupInterval;
            return this;
        }

        /**
         * Validation happens in the constructor, so each call checks the builder's current values
         * and returns a new independent instance; the builder can be changed and built again.
         */
        public LookupConfig build() {
            return new LookupConfig(
                    parallelism,
                    lookupAsync,
                    maxRetryTimes,
                    cachePolicy,
                    cacheReloadPolicy,
                    cacheReloadStartTime,
                    cacheMaxRows,
                    cacheExpireMs,
                    cacheAfterCalc,
                    partitionedJoin,
                    cacheMissingKey,
                    batchLookupEnabled,
                    batchLookupInterval,
                    batchLookupSize
            );
        }
    }
}

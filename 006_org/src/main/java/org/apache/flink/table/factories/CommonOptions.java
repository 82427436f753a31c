/*
 * Declares deprecated configuration options for lookup connectors, covering retries, caching,
 * cache reloading, asynchronous reads and operator parallelism, and groups them into three lists.
 * The lists and one description refer to option constants declared earlier in the class. Static
 * initialization order therefore matters: each reference must stay below the constant it names.
 */
package org.apache.flink.table.factories;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.flink.annotation.PublicEvolving;
import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;
import org.apache.flink.table.connector.config.lookup.CacheReloadPolicy;
import org.apache.flink.table.connector.config.lookup.LookupCachePolicy;

@PublicEvolving
public class CommonOptions {

    /**
     * Integer option with default 3. No bounds are checked here, so zero or negative values pass
     * through unchanged.
     */
    @Deprecated
    public static final ConfigOption<Integer> LOOKUP_MAX_RETRIES =
            ConfigOptions.key("lookup.max-retries")
                    .intType()
                    .defaultValue(3)
                    .withDescription("The maximum retry times if lookup database failed.");

    /**
     * Enum-typed, so a configured value must name a LookupCachePolicy constant; NONE is used when
     * the key is absent.
     */
    @Deprecated
    public static final ConfigOption<LookupCachePolicy> LOOKUP_CACHE_POLICY = ConfigOptions.key("lookup.cache")
            .enumType(LookupCachePolicy.class)
            .defaultValue(LookupCachePolicy.NONE)
            .withDescription("Lookup connector cache eviction policy.");

    /**
     * Stored as a plain string rather than an enum. Its default is the title of
     * CacheReloadPolicy.BLOCKING, so values are policy titles, not enum constant names.
     */
    @Deprecated
    public static final ConfigOption<String> LOOKUP_ALL_CACHE_RELOAD_POLICY =
            ConfigOptions.key("lookup.cache.reload-policy")
                    .stringType()
                    .defaultValue(CacheReloadPolicy.BLOCKING.getTitle())
                    .withDescription(
                            "Describes how to reload lookup cache with policy 'ALL' when ttl is expired.");

    /**
     * Has no default, so reading it can yield null. The old key 'lookup.cache.reload-time' is also
     * accepted when the main key is absent.
     */
    @Deprecated
    public static final ConfigOption<String> LOOKUP_ALL_CACHE_RELOAD_TIME = ConfigOptions.key("lookup.cache.reload-start-time")
            .stringType()
            .noDefaultValue()
            .withDeprecatedKeys("lookup.cache.reload-time")
            .withDescription("Time in ISO-8601 format when cache needs to be reloaded. For example, it's useful when " +
                    "dimension is updated once a day at specified time. " +
                    "Time can be specified either with timezone or without timezone, i.e. target JVM local timezone will be used. " +
                    "For example, '10:15' = local TZ, '10:15Z' = UTC TZ, '10:15+07:00' = UTC +7 TZ.");

    @Deprecated
    public static final ConfigOption<Long> LOOKUP_CACHE_MAX_ROWS = ConfigOptions.key("lookup.cache.max-rows")
            .longType()
            .defaultValue(0L)
            .withDescription("The maximum number of rows in lookup LRU cache. Over this value, the oldest rows will be " +
                    "eliminated. Value '0' means that there are no upper bound on number of rows in cache.");

    @Deprecated
    public static final ConfigOption<Duration> LOOKUP_CACHE_TTL = ConfigOptions.key("lookup.cache.ttl")
            .durationType()
            .defaultValue(Duration.ofSeconds(0))
            .withDescription("The cache time to live." +
                    "Value '0' means that there are no ttl on rows in cache.");

    @Deprecated
    public static final ConfigOption<Boolean> LOOKUP_CACHE_AFTER_CALC = ConfigOptions.key("lookup.cache-after-calc")
            .booleanType()
            .defaultValue(true)
            .withDescription("Whether to cache rows after applying calc function (if it exists) to the result of lookup " +
                    "the dimension table.");

    @Deprecated
    public static final ConfigOption<Boolean> LOOKUP_PARTITIONED_CACHE = ConfigOptions.key("lookup.cache.partitioned")
            .booleanType()
            .defaultValue(false)
            .withDescription("Whether to enable partitioned cache (distribute data into instances of the operator by hash functio" +
                    "n).It will entail additional shuffle before lookup join operator.");

    /**
     * When its own key is unset, 'lookup.cache.caching-missing-key' is consulted as a fallback; if
     * neither is set, the value is true.
     */
    @Deprecated
    public static final ConfigOption<Boolean> LOOKUP_CACHE_MISSING_KEY = ConfigOptions.key("lookup.cache-missing-key")
            .booleanType()
            .defaultValue(true)
            .withFallbackKeys("lookup.cache.caching-missing-key")
            .withDescription(
                    "Whether to cache empty response from dimension table lookup, i.e. cache keys by which data is missing in dimension table. " +
                            "Default value is 'true', because technically empty response is a valid response, by storing which overall performance of lookup join " +
                            "can be increased.");

    @Deprecated
    public static final ConfigOption<Boolean> LOOKUP_ASYNC = ConfigOptions.key("lookup.async")
            .booleanType()
            .defaultValue(false)
            .withDescription(
                    "Defines should source connector read data asynchronously as a lookup table source.");

    /**
     * No default, so an unset option reads as null. Its description embeds
     * LOOKUP_PARTITIONED_CACHE.key(), which works only because that constant is declared, and so
     * initialized, earlier in this class. Moving it below this field would make this initializer
     * throw NullPointerException.
     */
    @Deprecated
    public static final ConfigOption<Integer> LOOKUP_PARALLELISM = ConfigOptions.key("lookup.parallelism")
            .intType()
            .noDefaultValue()
            .withDescription(
                    "Defines a custom parallelism for the lookup join operator. " +
                            "By default, if this option is not defined, the planner will derive the parallelism by considering the global configuration, " +
                            "if option '" + CommonOptions.LOOKUP_PARTITIONED_CACHE.key() + "' is defined, " +
                            "and otherwise - parallelism of input operator.");

    /**
     * Eight cache-related options. LOOKUP_OPTIONS is built from this list, so adding or removing
     * an entry here changes that list as well.
     */
    @Deprecated
    public static final List<ConfigOption<?>> LOOKUP_CACHE_OPTIONS = Arrays.asList(
            LOOKUP_CACHE_POLICY,
            LOOKUP_ALL_CACHE_RELOAD_POLICY,
            LOOKUP_ALL_CACHE_RELOAD_TIME,
            LOOKUP_PARTITIONED_CACHE,
            LOOKUP_CACHE_MAX_ROWS,
            LOOKUP_CACHE_TTL,
            LOOKUP_CACHE_AFTER_CALC,
            LOOKUP_CACHE_MISSING_KEY);

    /**
     * Six options; it includes LOOKUP_MAX_RETRIES but leaves out the cache policy, partitioned
     * cache, cache-after-calc, async and parallelism options.
     */
    @Deprecated
    public static final List<ConfigOption<?>> LOOKUP_FORWARD_OPTIONS = Arrays.asList(
            LOOKUP_ALL_CACHE_RELOAD_POLICY,
            LOOKUP_ALL_CACHE_RELOAD_TIME,
            LOOKUP_CACHE_MAX_ROWS,
            LOOKUP_CACHE_TTL,
            LOOKUP_CACHE_MISSING_KEY,
            LOOKUP_MAX_RETRIES);

    /**
     * Concatenates the eight cache options with async, parallelism and retries, giving eleven
     * entries in that order. It depends on LOOKUP_CACHE_OPTIONS having been initialized first,
     * which holds because that list is declared above.
     */
    @Deprecated
    public static final List<ConfigOption<?>> LOOKUP_OPTIONS =
            Stream.concat(
                    LOOKUP_CACHE_OPTIONS.stream(),
                    Stream.of(
                            LOOKUP_ASYNC,
                            LOOKUP_PARALLELISM,
                            LOOKUP_MAX_RETRIES))
            .collect(Collectors.toList());
}

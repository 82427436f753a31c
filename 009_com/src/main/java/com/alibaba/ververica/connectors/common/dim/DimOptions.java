/*
 * Declares the config options for lookup-table caching and turns a blacklist text into
 * epoch-millisecond time ranges. The only logic is parseTimeRangeBlacklist, which splits the text
 * into ranges and converts each end with toMillis through the shared TIME formatter.
 */
package com.alibaba.ververica.connectors.common.dim;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.ConfigOption;

import static org.apache.flink.configuration.ConfigOptions.key;

/** Options of lookup (dimension) tables. */
public class DimOptions {

    /** The cache strategy; 'ALL' keeps the whole table in memory. */
    public static final ConfigOption<String> CACHE_TYPE =
            key("cache").stringType().defaultValue("ALL").withDescription("The cache strategy.");

    /**
     * The camel-case name is lowercased, so the stored key is "cachesize"; the same holds for the
     * next three options.
     */
    public static final ConfigOption<Long> MAX_CACHE_SIZE =
            key("cacheSize".toLowerCase()).longType().defaultValue(100000L)
                    .withDescription("The maximum number of rows cached.");

    public static final ConfigOption<Long> MAX_ROW_COUNT =
            key("maxRowCount".toLowerCase()).longType().defaultValue(100000L)
                    .withDescription("The maximum number of rows an ALL cache loads; more fail the load.");

    /**
     * The default is Long.MAX_VALUE, the largest long, when no interval is set.
     */
    public static final ConfigOption<Long> CACHE_TTL =
            key("cacheTTLMs".toLowerCase()).longType().defaultValue(Long.MAX_VALUE)
                    .withDescription("The interval in ms at which an ALL cache is reloaded.");

    public static final ConfigOption<Boolean> BINARY_CACHE_OPTION =
            key("cacheBinary".toLowerCase()).booleanType().defaultValue(false)
                    .withDescription("Whether cached rows are kept in binary form.");

    /**
     * This is a 24-hour minute-precision pattern with no seconds, so an end such as "10:00:00"
     * fails to parse.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /**
     * Parses "2024-01-01 10:00 -> 2024-01-01 12:00, ..." into [start, end] epoch-ms ranges (in the
     * machine's time zone); null or blank gives none.
     */
    public static List<Tuple2<Long, Long>> parseTimeRangeBlacklist(String blacklist) {
        List<Tuple2<Long, Long>> ranges = new ArrayList<>();
        // Null, empty and whitespace-only input all give an empty list rather than an error.
        if (blacklist == null || blacklist.trim().isEmpty()) {
            return ranges;
        }
        // String.split drops trailing empty pieces, so a trailing comma is ignored, but a leading
        // comma yields an empty piece that fails the next check.
        for (String range : blacklist.split(",")) {
            String[] ends = range.split("->");
            // A piece with no arrow gives one part and a piece with two arrows gives three; either
            // one throws here.
            if (ends.length != 2) {
                throw new IllegalArgumentException("Invalid time range '" + range.trim()
                        + "', expected 'yyyy-MM-dd HH:mm -> yyyy-MM-dd HH:mm'.");
            }
            // Each end is trimmed and parsed separately, and a malformed date makes
            // LocalDateTime.parse throw DateTimeParseException.
            ranges.add(Tuple2.of(toMillis(ends[0]), toMillis(ends[1])));
        }
        return ranges;
    }

    private static long toMillis(String time) {
        // The wall-clock time is read in the JVM's default zone, so the same text gives different
        // epoch values on machines in different zones.
        return LocalDateTime.parse(time.trim(), TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * This holder of constants and static helpers is never instantiated.
     */
    private DimOptions() {}
}

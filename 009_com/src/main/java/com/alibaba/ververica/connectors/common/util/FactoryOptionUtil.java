package com.alibaba.ververica.connectors.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.flink.configuration.FallbackKey;
import org.apache.flink.table.factories.Factory;

/** Option-key helpers for table factories. */
public class FactoryOptionUtil {

    /**
     * Rewrites each key that equals one of the factory's option keys (or fallback keys) ignoring
     * case to that key; other keys and all values stay as they are. Returns a new, mutable map.
     */
    public static Map<String, String> normalizeOptionCaseAsFactory(
            Factory factory, Map<String, String> options) {
        Map<String, String> declared = new HashMap<>();
        Stream.concat(factory.requiredOptions().stream(), factory.optionalOptions().stream())
                .forEach(option -> {
                    declared.put(option.key().toLowerCase(), option.key());
                    for (FallbackKey fallbackKey : option.fallbackKeys()) {
                        declared.putIfAbsent(fallbackKey.getKey().toLowerCase(), fallbackKey.getKey());
                    }
                });
        Map<String, String> normalized = new HashMap<>();
        options.forEach((key, value) -> normalized.put(declared.getOrDefault(key.toLowerCase(), key), value));
        return normalized;
    }

    private FactoryOptionUtil() {}
}

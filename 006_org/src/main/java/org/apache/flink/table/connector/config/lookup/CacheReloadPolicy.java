package org.apache.flink.table.connector.config.lookup;

import java.util.Arrays;

import org.apache.flink.annotation.PublicEvolving;

/** How the 'ALL' lookup cache is reloaded (option 'lookup.cache.reload-policy', in title form). */
@PublicEvolving
public enum CacheReloadPolicy {
    /** Lookups wait while the cache reloads. */
    BLOCKING("blocking");

    private final String title;

    CacheReloadPolicy(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** The policy whose title is given, in any letter case. */
    public static CacheReloadPolicy parse(String title) {
        return Arrays.stream(values())
                .filter(policy -> policy.title.equalsIgnoreCase(title))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown cache reload policy: " + title));
    }
}

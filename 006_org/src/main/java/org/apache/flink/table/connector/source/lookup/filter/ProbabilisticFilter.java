package org.apache.flink.table.connector.source.lookup.filter;

import java.io.Serializable;

import org.apache.flink.annotation.PublicEvolving;
import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.table.connector.source.lookup.LookupOptions;
import org.apache.flink.util.Preconditions;

/**
 * Filter over int keys that may report false positives but never false negatives. It is
 * Serializable so it can be shipped with the lookup function.
 */
@PublicEvolving
public interface ProbabilisticFilter extends Serializable {

    /**
     * Used only when no expected-insertions option is set. It is then passed as an imprecise hint
     * rather than a precise one.
     */
    long DEFAULT_EXPECTED_INSERTIONS = 1_000_000;

    void open();

    /**
     * Adds key to this ProbFilter.
     *
     * @param key to add
     */
    void add(int key);

    /**
     * @param key key id
     * @return true, if this ProbFilter's buffer might contain 'key', false if it definitely
     *     doesn't contain 'key'.
     */
    boolean mightContain(int key);

    /** @return number of keys added to this filter. */
    long numInsertedKeys();

    ProbabilisticFilter createEmptyCopy();

    @VisibleForTesting
    long getCurrentInsertsThreshold();

    /** @return initial false positive probability of this filter. */
    @VisibleForTesting
    double getInitialFpp();

    /** @return current expected false positive probability of this filter. */
    @VisibleForTesting
    double getExpectedFpp();

    /**
     * @return the number of sub-filters currently in use by this filter.
     */
    @VisibleForTesting
    int numSubFilters();

    static ProbabilisticFilter fromConfig(ReadableConfig config) {
        // The FULL cache check runs before the filter type is read, so a FULL cache config fails
        // here even with a valid filter type.
        Preconditions.checkArgument(
                config.get(LookupOptions.CACHE_TYPE) != LookupOptions.LookupCacheType.FULL,
                "Lookup Probabilistic Filter can't be used together with Lookup Full Cache.");
        switch (config.get(LookupOptions.PROB_FILTER)) {
            case SCALABLE_BLOOM:
                // A set expected-insertions value selects the precise-hint factory. If it is
                // absent, the default goes to the imprecise-hint factory with the same fpp.
                return config.get(LookupOptions.PROB_FILTER_EXPECTED_INSERTIONS) != null
                        ? ScalableBloomFilter.createWithPreciseInsertionsHint(
                                config.get(LookupOptions.PROB_FILTER_FPP),
                                config.get(LookupOptions.PROB_FILTER_EXPECTED_INSERTIONS))
                        : ScalableBloomFilter.createWithImpreciseInsertionsHint(
                                config.get(LookupOptions.PROB_FILTER_FPP), DEFAULT_EXPECTED_INSERTIONS);
            case TAFFY_BLOCK:
                return config.get(LookupOptions.PROB_FILTER_EXPECTED_INSERTIONS) != null
                        ? TaffyBlockFilter.createWithPreciseInsertionsHint(
                                config.get(LookupOptions.PROB_FILTER_FPP),
                                config.get(LookupOptions.PROB_FILTER_EXPECTED_INSERTIONS))
                        : TaffyBlockFilter.createWithImpreciseInsertionsHint(
                                config.get(LookupOptions.PROB_FILTER_FPP), DEFAULT_EXPECTED_INSERTIONS);
            // NONE is a valid option value, so callers must check for it before calling this.
            case NONE:
                throw new IllegalArgumentException(
                        String.format(
                                "Option '%s' should be not NONE in order to create ProbabilisticFilter.",
                                LookupOptions.PROB_FILTER.key()));
            default:
                throw new IllegalArgumentException(
                        "Unknown probabilistic filter type " + config.get(LookupOptions.PROB_FILTER));
        }
    }
}

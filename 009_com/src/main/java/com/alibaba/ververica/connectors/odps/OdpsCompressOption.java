/*
 * Holds tunnel compression settings as plain serializable fields and builds the ODPS SDK
 * CompressOption from them on demand through createCompressOption.
 */
package com.alibaba.ververica.connectors.odps;

import java.io.Serializable;

import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.io.CompressOption;

/** Serializable compression settings for the ODPS tunnel. */
public class OdpsCompressOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Algorithm algorithm;
    private final int level;
    private final int strategy;

    /**
     * Default settings: ZLIB at level 1 with strategy 0.
     */
    public OdpsCompressOption() {
        this(Algorithm.ZLIB, 1, 0);
    }

    public OdpsCompressOption(Algorithm algorithm, int level, int strategy) {
        this.algorithm = algorithm;
        this.level = level;
        this.strategy = strategy;
    }

    public CompressOption createCompressOption() {
        // The SDK constant is found by name, so SNAPPY becomes ODPS_SNAPPY; a name with no
        // matching constant makes valueOf throw IllegalArgumentException, and a null algorithm
        // throws NullPointerException.
        return new CompressOption(
                CompressOption.CompressAlgorithm.valueOf("ODPS_" + algorithm.name().toUpperCase()),
                level,
                strategy);
    }

    // ~ Getters --------------------------------------------------------------

    public Algorithm getAlgorithm() {
        return algorithm;
    }

    public int getLevel() {
        return level;
    }

    public int getStrategy() {
        return strategy;
    }

    /** Compress Algorithm for odps compress. */
    public enum Algorithm {
        /**
         * Each constant's name, prefixed with ODPS_, must match an SDK CompressAlgorithm constant,
         * or createCompressOption fails.
         */
        RAW,
        ZLIB,
        SNAPPY
    }
}

package com.alibaba.ververica.connectors.common.dim.reload;

import java.io.Serializable;
import java.util.List;

import org.apache.flink.api.java.tuple.Tuple2;

/** When an ALL cache is reloaded. */
public class CacheAllReloadConf implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Time ranges (epoch ms) in which a loaded cache is not reloaded. */
    public final List<Tuple2<Long, Long>> timeRangeBlackList;
    public final int scanLimit;
    /** The reload interval. */
    public final long ttlMs;

    public CacheAllReloadConf(List<Tuple2<Long, Long>> timeRangeBlackList, int scanLimit, long ttlMs) {
        this.timeRangeBlackList = timeRangeBlackList;
        this.scanLimit = scanLimit;
        this.ttlMs = ttlMs;
    }
}

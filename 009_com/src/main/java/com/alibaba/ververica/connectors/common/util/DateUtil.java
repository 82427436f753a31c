package com.alibaba.ververica.connectors.common.util;

import java.util.List;

import org.apache.flink.api.java.tuple.Tuple2;

/** Time helpers. */
public class DateUtil {

    /** Whether {@code timeMs} lies in one of the [start, end] ranges (epoch milliseconds). */
    public static boolean isTimeInRange(List<Tuple2<Long, Long>> ranges, long timeMs) {
        if (ranges == null) {
            return false;
        }
        for (Tuple2<Long, Long> range : ranges) {
            if (range.f0 <= timeMs && timeMs <= range.f1) {
                return true;
            }
        }
        return false;
    }

    private DateUtil() {}
}

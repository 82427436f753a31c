/*
 * Flink scalar function that shifts each Timestamp forward by a fixed eight hours.
 */
package com.evrovex.example.function;

import java.sql.Timestamp;

import org.apache.flink.table.functions.ScalarFunction;

/**
 * 自定义函数，UTC时间转换为东八区时间
 * */

public class UTC2Local extends ScalarFunction {
    public Timestamp eval(Timestamp time) {
        // 8 * 60 * 60 * 1000 is 28,800,000 ms, computed in long because of the L suffix.
        long timestamp = time.getTime() + 8 * 60 * 60 * 1000L;
        return new Timestamp(timestamp);
    }
}

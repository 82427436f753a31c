/*
 * Adds the counts of two RichMessages in a reduce, treating a null count as 1, so null and 3 give
 * 4. value1 itself is updated and returned.
 */
package com.quaromex.reporting.normalworkpiece.map;

import com.quaromex.reporting.normalworkpiece.models.RichMessage;

import java.util.Optional;

import org.apache.flink.api.common.functions.ReduceFunction;

public class ReduceProduceCountFunction implements ReduceFunction<RichMessage> {
    @Override
    public RichMessage reduce(RichMessage value1, RichMessage value2) throws Exception {
        int count1 = Optional.ofNullable(value1.getCount()).orElse(1);
        int count2 = Optional.ofNullable(value2.getCount()).orElse(1);
        value1.setCount(count1 + count2);
        return value1;
    }
}

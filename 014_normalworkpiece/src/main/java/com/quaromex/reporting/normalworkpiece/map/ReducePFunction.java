/*
 * Combines two RichMessages in a reduce by adding their academicBeatLong values, counting null and
 * negative values as zero. For example, -5 and 30 give 30.
 */
package com.quaromex.reporting.normalworkpiece.map;

import com.quaromex.reporting.normalworkpiece.models.RichMessage;

import java.util.Optional;

import org.apache.flink.api.common.functions.ReduceFunction;

public class ReducePFunction implements ReduceFunction<RichMessage> {

    @Override
    public RichMessage reduce(RichMessage value1, RichMessage value2) {
        // A fresh copy of value1 carries over its other fields, so neither input is changed.
        RichMessage richMessage = new RichMessage(value1);
        int academicBeatLong1 = Optional.ofNullable(value1.getAcademicBeatLong()).orElse(0);
        int academicBeatLong2 = Optional.ofNullable(value2.getAcademicBeatLong()).orElse(0);
        if (academicBeatLong1 < 0) academicBeatLong1 = 0;
        if (academicBeatLong2 < 0) academicBeatLong2 = 0;
        richMessage.setAcademicBeatLong(academicBeatLong1 + academicBeatLong2);
        return richMessage;
    }
}

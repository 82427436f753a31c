/*
 * Lifts each Message into a RichMessage, whose constructor computes the calendar fields and key
 * hashes that the downstream tasks use.
 */
package com.quaromex.reporting.normalworkpiece;

import com.quaromex.reporting.normalworkpiece.models.Message;
import com.quaromex.reporting.normalworkpiece.models.RichMessage;

import org.apache.flink.api.common.functions.MapFunction;

public class MyMapFunction implements MapFunction<Message, RichMessage> {

    @Override
    public RichMessage map(Message value) throws Exception {
        return new RichMessage(value);
    }
}

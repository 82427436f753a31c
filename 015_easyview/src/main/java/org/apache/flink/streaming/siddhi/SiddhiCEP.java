package org.apache.flink.streaming.siddhi;

import java.util.List;

import org.apache.flink.streaming.api.datastream.DataStream;

/**
 * Entry of the rule streams: a Flink stream becomes a stream of the rule engine (io.siddhi) under an id.
 */
public final class SiddhiCEP {

    private SiddhiCEP() {
    }

    /**
     * @param fieldNames the event fields, read by name, that make the attributes of the rule stream, in this order
     */
    public static <T> SiddhiStream.SingleSiddhiStream<T> define(String streamId, DataStream<T> dataStream, String... fieldNames) {
        return new SiddhiStream.SingleSiddhiStream<>(List.of(new SiddhiStream.InputStream<>(streamId, dataStream, fieldNames)));
    }
}

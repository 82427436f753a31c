/*
 * Assigns event time to the Kafka data events. Each timestamp comes from the event's getTimestamp,
 * while the watermark is the wall clock minus 5000 ms, so it advances even when no events arrive.
 */
package com.solnezo.easyview.kafka;

import com.solnezo.easyview.event.KeyObjectValueEvent;

import javax.annotation.Nullable;

import org.apache.flink.streaming.api.functions.AssignerWithPeriodicWatermarks;
import org.apache.flink.streaming.api.watermark.Watermark;

public class EventAssignerWithPeriodicWatermarks implements AssignerWithPeriodicWatermarks<KeyObjectValueEvent> {
    private final long maxTimeLag = 5000; // 5 seconds

    @Override
    @Nullable
    public Watermark getCurrentWatermark() {
        // return the watermark as current time minus the maximum time lag
        return new Watermark(System.currentTimeMillis() - maxTimeLag);
    }

    @Override
    public long extractTimestamp(KeyObjectValueEvent keyValueEvent, long previousElementTimestamp) {
        return keyValueEvent.getTimestamp();
    }
}

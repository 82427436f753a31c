/*
 * Checks two pieces of event handling without starting a job. The first test covers the field
 * order and key field that EventFieldBeanUtil reads from an event class. The second covers the
 * event time and watermark given by EventAssignerWithPeriodicWatermarks, checked against fixed
 * values and the clock.
 */
package com.solnezo.easyview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnezo.easyview.event.KeyObjectValueEvent;
import com.solnezo.easyview.event.KeyValueAbstractEvent;
import com.solnezo.easyview.kafka.EventAssignerWithPeriodicWatermarks;
import com.solnezo.easyview.utils.EventFieldBeanUtil;

import org.junit.jupiter.api.Test;

class EventRulesTest {

    @Test
    void fieldsGoByIndexInheritedFirstOnATieAndTheKeyIsTheMarkedField() {
        EventFieldBeanUtil event = new EventFieldBeanUtil(KeyObjectValueEvent.class);
        // The expected array fixes the field order the utility must return for
        // KeyObjectValueEvent, so any change in how fields are ordered fails here.
        assertArrayEquals(new String[] {"key", "conditionId", "value", "groupId"}, event.getFieldNameArray());
        assertEquals("conditionId", event.getKeyByFieldName());
        // For KeyValueAbstractEvent the utility is expected to give null as the key field name.
        assertNull(new EventFieldBeanUtil(KeyValueAbstractEvent.class).getKeyByFieldName());
    }

    @Test
    void eventTimeIsTheEventsTimestampAndTheWatermarkFiveSecondsBeforeNow() {
        EventAssignerWithPeriodicWatermarks assigner = new EventAssignerWithPeriodicWatermarks();
        KeyObjectValueEvent event = new KeyObjectValueEvent("g1", "k1", 1.0, "c1");
        event.setTimestamp(1234L);
        // The event's own timestamp is expected back whatever previous timestamp is passed in.
        assertEquals(1234L, assigner.extractTimestamp(event, -1L));
        long before = System.currentTimeMillis();
        long watermark = assigner.getCurrentWatermark().getTimestamp();
        // The watermark is read between two clock readings, so it must lie in [before - 5000,
        // after - 5000]; e.g. with before 10000 and after 10003 it must fall in 5000..5003.
        assertTrue(watermark >= before - 5000 && watermark <= System.currentTimeMillis() - 5000, "watermark " + watermark);
    }
}

/*
 * Drives SiddhiRuleOperator through a two-input Flink test harness. The first input carries events
 * as a stream name with a field array, and the second carries control events that add or remove
 * apps by id. The test checks that one output, with the input record's timestamp, appears for the
 * only event that matches while app a1 is present.
 */
package org.apache.flink.streaming.siddhi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.streaming.api.operators.co.CoProcessOperator;
import org.apache.flink.streaming.siddhi.control.ControlEvent;
import org.apache.flink.streaming.util.TwoInputStreamOperatorTestHarness;
import org.junit.jupiter.api.Test;

class SiddhiRuleOperatorTest {

    @Test
    void appsAreAddedRefusedWhenInvalidAndRemoved() throws Exception {
        try (TwoInputStreamOperatorTestHarness<Tuple2<String, Object[]>, ControlEvent, Tuple2<String, Map<String, Object>>> harness =
                new TwoInputStreamOperatorTestHarness<>(new CoProcessOperator<>(new SiddhiRuleOperator(
                        "define stream s1 (key string, value object);\n", new HashSet<>(List.of("s1")))))) {
            harness.open();
            harness.processElement2(new ControlEvent(ControlEvent.Action.ADD, "a1", "from s1[key == 'k1'] select key insert into out1;"), 1L);
            // This app reads from a stream that is not defined; processing is expected to go on
            // without it, and it yields nothing.
            harness.processElement2(new ControlEvent(ControlEvent.Action.ADD, "bad", "from nowhere select x insert into out2;"), 1L);
            // The record's timestamp 5 is expected back as "_timestamp" in the output map.
            harness.processElement1(Tuple2.of("s1", new Object[] {"k1", 1.0}), 5L);
            // k2 does not pass a1's filter, so nothing is emitted.
            harness.processElement1(Tuple2.of("s1", new Object[] {"k2", 2.0}), 6L);
            harness.processElement2(new ControlEvent(ControlEvent.Action.REMOVE, "a1", null), 7L);
            // a1 was removed at time 7, so this k1 event produces no output either.
            harness.processElement1(Tuple2.of("s1", new Object[] {"k1", 3.0}), 8L);
            assertEquals(List.of("out1 k1 5"), harness.extractOutputValues().stream()
                    .map(out -> out.f0 + " " + out.f1.get("key") + " " + out.f1.get("_timestamp")).collect(Collectors.toList()));
        }
    }
}

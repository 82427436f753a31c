/*
 * Round-trips the tunnel source's split and both enumerator states through their serializers, and
 * checks that a batch enumerator restored from more queues than readers still hands out every
 * split. Split version 1 bytes carry the session id; version 0 bytes lack it and read back with an
 * empty one. An unknown version throws IOException. The last test stands in for
 * SplitEnumeratorContext with a dynamic proxy that records each assignSplit call and reports a
 * parallelism of 2.
 */
package com.alibaba.ververica.connectors.odps.newsource;

import com.alibaba.ververica.connectors.odps.newsource.enumerator.BatchOdpsSplitEnumState;
import com.alibaba.ververica.connectors.odps.newsource.enumerator.BatchOdpsSplitEnumStateSerializer;
import com.alibaba.ververica.connectors.odps.newsource.enumerator.BatchOdpsSplitEnumerator;
import com.alibaba.ververica.connectors.odps.newsource.enumerator.StreamingOdpsSplitEnumState;
import com.alibaba.ververica.connectors.odps.newsource.enumerator.StreamingOdpsSplitEnumStateSerializer;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplit;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplitSerializer;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplitState;

import org.apache.flink.api.connector.source.SplitEnumeratorContext;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** J9: the tunnel source's split and enumerator-state serializers round trip; a restored enumerator. */
class SplitAndStateSerializersTest {

    /**
     * Partition ds=1, the longs 100 and 250, and session "session-1"; the tests below reuse this
     * split.
     */
    private final OdpsSourceSplit split = new OdpsSourceSplit("ds=1", 100, 250, "session-1");

    @Test
    void splitRoundTripsAndVersionZeroBytesReadWithoutSessionId() throws IOException {
        OdpsSourceSplitSerializer serializer = new OdpsSourceSplitSerializer();
        // A split written and read back under version 1 equals the original.
        assertEquals(split, serializer.deserialize(1, serializer.serialize(split)));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes the version 0 layout by hand: a UTF partition string and two longs, with no
        // session id.
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF("ds=1");
            out.writeLong(100);
            out.writeLong(250);
        }
        assertEquals(new OdpsSourceSplit("ds=1", 100, 250, ""), serializer.deserialize(0, bytes.toByteArray()));
        // An unknown version 2 must end in IOException.
        assertThrows(IOException.class, () -> serializer.deserialize(2, new byte[0]));
    }

    @Test
    void enumeratorStatesRoundTrip() throws IOException {
        BatchOdpsSplitEnumStateSerializer batch = new BatchOdpsSplitEnumStateSerializer();
        // One queue holds the split and one is empty; the empty queue must survive the round trip
        // as well.
        List<LinkedList<OdpsSourceSplit>> queues = List.of(new LinkedList<>(List.of(split)), new LinkedList<>());
        assertEquals(queues, batch.deserialize(0, batch.serialize(new BatchOdpsSplitEnumState(queues)))
                .getAssignedSplits());

        StreamingOdpsSplitEnumStateSerializer streaming = new StreamingOdpsSplitEnumStateSerializer();
        // The state holds one pending split, pending partitions ds=2 then ds=3, finished partition
        // ds=1, and offset 42.
        StreamingOdpsSplitEnumState state = new StreamingOdpsSplitEnumState(
                new ArrayDeque<>(List.of(new OdpsSourceSplitState(split))),
                new ArrayDeque<>(List.of("ds=2", "ds=3")), Set.of("ds=1"), 42L);
        StreamingOdpsSplitEnumState back = streaming.deserialize(0, streaming.serialize(state));
        assertEquals(split, back.getPendingSplits().peek().toOdpsSourceSplit());
        // Pending partitions come back in the order they were written.
        assertEquals(List.of("ds=2", "ds=3"), List.copyOf(back.getPendingPartitions()));
        assertEquals(Set.of("ds=1"), back.getFinishedPartitions());
        assertEquals(42L, back.getCurrentOffset());
        // Version 0 reads back above, while version 1 throws.
        assertThrows(IOException.class, () -> streaming.deserialize(1, new byte[0]));
    }

    @Test
    @SuppressWarnings("unchecked")
    void restoredEnumeratorHandsOutTheSplitsOfEveryQueueToFewerReaders() {
        List<OdpsSourceSplit> assigned = new ArrayList<>();
        // assignSplit calls are recorded, and currentParallelism answers 2; any other call on the
        // context returns null.
        SplitEnumeratorContext<OdpsSourceSplit> context = (SplitEnumeratorContext<OdpsSourceSplit>)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SplitEnumeratorContext.class},
                        (proxy, method, args) -> {
                            if (method.getName().equals("assignSplit")) {
                                assigned.add((OdpsSourceSplit) args[0]);
                            }
                            return method.getName().equals("currentParallelism") ? 2 : null;
                        });
        // checkpointed by three readers, restored with two
        List<LinkedList<OdpsSourceSplit>> queues = List.of(new LinkedList<>(List.of(split)),
                new LinkedList<>(List.of(new OdpsSourceSplit("ds=1", 250, 400, "session-1"))),
                new LinkedList<>(List.of(new OdpsSourceSplit("ds=2", 0, 10, "session-2"))));
        // Restored from three queues while only two readers exist; the remaining constructor
        // arguments are null, empty, false or 0.
        BatchOdpsSplitEnumerator enumerator = new BatchOdpsSplitEnumerator(context, null, "t", true, List.of(),
                false, null, 0, new BatchOdpsSplitEnumState(queues));
        enumerator.start();
        // Four requests alternate between subtasks 0 and 1; with three splits in all, one request
        // finds nothing left, so exactly three assignments are expected.
        for (int i = 0; i < 4; i++) {
            enumerator.handleSplitRequest(i % 2, null);
        }
        assertEquals(3, assigned.size());
    }
}

package com.alibaba.ververica.connectors.odps.newsource;

import com.alibaba.ververica.connectors.odps.newsource.enumerator.BatchOdpsSplitEnumState;
import com.alibaba.ververica.connectors.odps.newsource.enumerator.BatchOdpsSplitEnumStateSerializer;
import com.alibaba.ververica.connectors.odps.newsource.enumerator.StreamingOdpsSplitEnumState;
import com.alibaba.ververica.connectors.odps.newsource.enumerator.StreamingOdpsSplitEnumStateSerializer;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplit;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplitSerializer;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplitState;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** J9: the tunnel source's split and enumerator-state serializers round trip. */
class SplitAndStateSerializersTest {

    private final OdpsSourceSplit split = new OdpsSourceSplit("ds=1", 100, 250, "session-1");

    @Test
    void splitRoundTripsAndVersionZeroBytesReadWithoutSessionId() throws IOException {
        OdpsSourceSplitSerializer serializer = new OdpsSourceSplitSerializer();
        assertEquals(split, serializer.deserialize(1, serializer.serialize(split)));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF("ds=1");
            out.writeLong(100);
            out.writeLong(250);
        }
        assertEquals(new OdpsSourceSplit("ds=1", 100, 250, ""), serializer.deserialize(0, bytes.toByteArray()));
        assertThrows(IOException.class, () -> serializer.deserialize(2, new byte[0]));
    }

    @Test
    void enumeratorStatesRoundTrip() throws IOException {
        BatchOdpsSplitEnumStateSerializer batch = new BatchOdpsSplitEnumStateSerializer();
        List<LinkedList<OdpsSourceSplit>> queues = List.of(new LinkedList<>(List.of(split)), new LinkedList<>());
        assertEquals(queues, batch.deserialize(0, batch.serialize(new BatchOdpsSplitEnumState(queues)))
                .getAssignedSplits());

        StreamingOdpsSplitEnumStateSerializer streaming = new StreamingOdpsSplitEnumStateSerializer();
        StreamingOdpsSplitEnumState state = new StreamingOdpsSplitEnumState(
                new ArrayDeque<>(List.of(new OdpsSourceSplitState(split))),
                new ArrayDeque<>(List.of("ds=2", "ds=3")), Set.of("ds=1"), 42L);
        StreamingOdpsSplitEnumState back = streaming.deserialize(0, streaming.serialize(state));
        assertEquals(split, back.getPendingSplits().peek().toOdpsSourceSplit());
        assertEquals(List.of("ds=2", "ds=3"), List.copyOf(back.getPendingPartitions()));
        assertEquals(Set.of("ds=1"), back.getFinishedPartitions());
        assertEquals(42L, back.getCurrentOffset());
        assertThrows(IOException.class, () -> streaming.deserialize(1, new byte[0]));
    }
}

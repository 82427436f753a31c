/*
 * Saves and restores the streaming enumerator's state: splits not yet handed out, partitions still
 * to be read, partitions already finished and a long offset. The four parts are written one after
 * another and read back in exactly that order, so each count must come before its items. Splits go
 * through OdpsSourceSplitSerializer with a length prefix, and partition names are written with
 * DataOutputStream.writeUTF.
 */
package com.alibaba.ververica.connectors.odps.newsource.enumerator;

import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplit;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplitSerializer;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplitState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import org.apache.flink.core.io.SimpleVersionedSerializer;

/**
 * The {@link SimpleVersionedSerializer Serializer} for the {@link StreamingOdpsSplitEnumState} of
 * Odps stream source.
 * The format in following:
 * [pending split number (Integer)] [splitSerializerVersion(int)] [pending split1 (byte[])]
 *   [pending split2 (byte[])] [pending split3 (byte[])] ...
 * [pending partition number (Integer)] [pending partition1 (String)]
 *   [pending partition2 (String)] [pending partition3 (String)] ...
 * [finished partition number (Integer)] [finished partition1 (String)]
 *   [finished partition2 (String)] [finished partition3 (String)]
 * [current offset (Long)]
 * Each pending split is preceded by its serialized length (int).
 */
public class StreamingOdpsSplitEnumStateSerializer
        implements SimpleVersionedSerializer<StreamingOdpsSplitEnumState> {

	/**
	 * Checked by exact equality in deserialize; bump it whenever the layout below changes.
	 */
	private static final int CURRENT_VERSION = 0;

	private final SimpleVersionedSerializer<OdpsSourceSplit> splitSerializer;

    public StreamingOdpsSplitEnumStateSerializer() {
        this.splitSerializer = new OdpsSourceSplitSerializer();
    }

    @Override
    public int getVersion() {
        return CURRENT_VERSION;
    }

    @Override
    public byte[] serialize(StreamingOdpsSplitEnumState odpsSplitEnumState) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             DataOutputStream out = new DataOutputStream(baos)) {
            Queue<OdpsSourceSplitState> pendingSplits = odpsSplitEnumState.getPendingSplits();
            Queue<String> pendingPartitions = odpsSplitEnumState.getPendingPartitions();
            Set<String> finishedPartitions = odpsSplitEnumState.getFinishedPartitions();

            // Pending splits.
            out.writeInt(pendingSplits.size());
            // Written even when there are no pending splits, so the reader always finds this int
            // after the split count.
            out.writeInt(splitSerializer.getVersion());
            // Iterating split states as OdpsSourceSplit compiles because OdpsSourceSplitState is a
            // subtype, so only the plain split fields are written here.
            for (OdpsSourceSplit split : pendingSplits) {
                final byte[] serializedSplit = splitSerializer.serialize(split);
                out.writeInt(serializedSplit.length);
                out.write(serializedSplit);
            }

            // Pending partitions.
            out.writeInt(pendingPartitions.size());
            for (String pt : pendingPartitions) {
                // writeUTF stores a 2-byte length then modified UTF-8, and throws
                // UTFDataFormatException if a partition name encodes to more than 65535 bytes.
                out.writeUTF(pt);
            }

            // Finished partitions.
            out.writeInt(finishedPartitions.size());
            // Iteration order of the set is whatever the implementation gives; only membership
            // survives a round trip.
            for (String pt : finishedPartitions) {
                out.writeUTF(pt);
            }

            // The offset is the last field, so readLong at the end of deserialize depends on all
            // earlier counts being read correctly.
            out.writeLong(odpsSplitEnumState.getCurrentOffset());

            out.flush();
            return baos.toByteArray();
        }
    }

    @Override
    public StreamingOdpsSplitEnumState deserialize(int version, byte[] bytes) throws IOException {
        if (version != CURRENT_VERSION) {
            throw new IOException(
                "Unrecognized OdpsSourceSplitSerializer version: " + version);
        }

        try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
             DataInputStream in = new DataInputStream(bais)) {
            // Pending splits.
            int pendingSplitsSize = in.readInt();
            int splitSerializerVersion = in.readInt();
            // An ArrayDeque keeps pending splits in the order they were written, which is the
            // queue's own iteration order.
            Queue<OdpsSourceSplitState> pendingSplits = new ArrayDeque<>();
            for (int i = 0; i < pendingSplitsSize; i++) {
                int serializedSplitSize = in.readInt();
                byte[] serializedSplit = new byte[serializedSplitSize];
                in.readFully(serializedSplit);
                OdpsSourceSplit split =
                    splitSerializer.deserialize(splitSerializerVersion, serializedSplit);
                // Each restored state is built from the split alone, since only split fields were
                // saved.
                pendingSplits.add(new OdpsSourceSplitState(split));
            }

            // Pending partitions.
            int pendingPartitionsSize = in.readInt();
            Queue<String> pendingPartitions = new ArrayDeque<>();
            for (int i = 0; i < pendingPartitionsSize; i++) {
                pendingPartitions.add(in.readUTF());
            }

            // Finished partitions.
            int finishedPartitionsSize = in.readInt();
            // Finished partitions go back into a HashSet, so any duplicates or ordering in the
            // saved set do not matter.
            Set<String> finishedPartitions = new HashSet<>();
            for (int i = 0; i < finishedPartitionsSize; i++) {
                finishedPartitions.add(in.readUTF());
            }

            // Reading past the end here (truncated bytes) throws EOFException rather than
            // returning a partial state.
            long currentOffset = in.readLong();
            return new StreamingOdpsSplitEnumState(pendingSplits, pendingPartitions, finishedPartitions, currentOffset);
        }
    }
}

/*
 * Wraps the batch state serializer. The remaining splits are written by it as a nested,
 * length-prefixed block tagged with its version, and the discovered partitions follow as a count
 * and modified-UTF strings. On read, the nested version is passed back to the batch serializer,
 * and its splits are joined with the partition set into a new continuous state.
 */
package org.apache.flink.odps.source.enumerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.flink.core.io.SimpleVersionedSerializer;

/**
 * Serializes {@link ContinuousOdpsSplitEnumState}: [batch-state serializer version][length][the
 * remaining splits as {@link BatchOdpsSplitEnumStateSerializer} writes them], then [partition
 * count] and each discovered partition as UTF.
 */
public class ContinuousOdpsSplitEnumStateSerializer
        implements SimpleVersionedSerializer<ContinuousOdpsSplitEnumState> {

    private static final int CURRENT_VERSION = 0;

    /**
     * Works on the continuous state through its batch-state superclass, so only the remaining
     * splits go into the nested block.
     */
    private final BatchOdpsSplitEnumStateSerializer splitsSerializer = new BatchOdpsSplitEnumStateSerializer();

    @Override
    public int getVersion() {
        return CURRENT_VERSION;
    }

    @Override
    public byte[] serialize(ContinuousOdpsSplitEnumState state) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // Serialized first so its length can be written before its bytes.
            byte[] splits = splitsSerializer.serialize(state);
            out.writeInt(splitsSerializer.getVersion());
            out.writeInt(splits.length);
            out.write(splits);
            out.writeInt(state.getDiscoveredPartitions().size());
            for (String partition : state.getDiscoveredPartitions()) {
                // writeUTF allows at most 65535 encoded bytes per partition; the order follows the
                // set's iteration.
                out.writeUTF(partition);
            }
        }
        return bytes.toByteArray();
    }

    @Override
    public ContinuousOdpsSplitEnumState deserialize(int version, byte[] bytes) throws IOException {
        // Any other version is rejected before a byte is read.
        if (version != CURRENT_VERSION) {
            throw new IOException("Unrecognized ContinuousOdpsSplitEnumStateSerializer version: " + version);
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            int splitsVersion = in.readInt();
            byte[] splits = new byte[in.readInt()];
            in.readFully(splits);
            Set<String> partitions = new HashSet<>();
            // Reads exactly as many strings as the count says; a zero count gives an empty set.
            for (int count = in.readInt(); count > 0; count--) {
                partitions.add(in.readUTF());
            }
            return new ContinuousOdpsSplitEnumState(
                    splitsSerializer.deserialize(splitsVersion, splits).getRemainingSplits(), partitions);
        }
    }
}

/*
 * Turns the batch enumerator's checkpoint into bytes and back with Data streams. A header holds
 * the split count and the split serializer's version, then each split follows, prefixed by its
 * length. The split version is written once and passed back to the split serializer for every
 * split on read, so all splits of one checkpoint share it.
 */
package org.apache.flink.odps.source.enumerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.core.io.SimpleVersionedSerializer;
import org.apache.flink.odps.source.split.OdpsSourceSplit;
import org.apache.flink.odps.source.split.OdpsSourceSplitSerializer;

/**
 * Serializes {@link BatchOdpsSplitEnumState}: [split count][split serializer version], then each
 * split as [length][bytes].
 */
public class BatchOdpsSplitEnumStateSerializer implements SimpleVersionedSerializer<BatchOdpsSplitEnumState> {

    /**
     * Version 0 is the only one deserialize accepts.
     */
    private static final int CURRENT_VERSION = 0;

    private final OdpsSourceSplitSerializer splitSerializer = new OdpsSourceSplitSerializer();

    @Override
    public int getVersion() {
        return CURRENT_VERSION;
    }

    @Override
    public byte[] serialize(BatchOdpsSplitEnumState state) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // Example: two splits of 10 and 20 bytes give 4 + 4 + (4 + 10) + (4 + 20) = 46 bytes.
            out.writeInt(state.getRemainingSplits().size());
            out.writeInt(splitSerializer.getVersion());
            for (OdpsSourceSplit split : state.getRemainingSplits()) {
                byte[] serialized = splitSerializer.serialize(split);
                out.writeInt(serialized.length);
                out.write(serialized);
            }
        }
        return bytes.toByteArray();
    }

    @Override
    public BatchOdpsSplitEnumState deserialize(int version, byte[] bytes) throws IOException {
        // Any other version is rejected before a byte is read.
        if (version != CURRENT_VERSION) {
            throw new IOException("Unrecognized BatchOdpsSplitEnumStateSerializer version: " + version);
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            int count = in.readInt();
            int splitVersion = in.readInt();
            List<OdpsSourceSplit> splits = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Each length prefix sizes the buffer; readFully throws EOFException if fewer
                // bytes remain.
                byte[] serialized = new byte[in.readInt()];
                in.readFully(serialized);
                // Splits are added in the order they were written, so queue order survives a
                // restore.
                splits.add(splitSerializer.deserialize(splitVersion, serialized));
            }
            return new BatchOdpsSplitEnumState(splits);
        }
    }
}

/*
 * Saves and restores the batch enumerator's per-reader split assignment as one byte array.
 * serialize walks the outer list in index order and writes each inner list after a count and the
 * split serializer's version; deserialize reads the same fields in the same order. Any change to
 * the write order needs a matching change in the read order and a new version number.
 */
package com.alibaba.ververica.connectors.odps.newsource.enumerator;

import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplit;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplitSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.flink.core.io.SimpleVersionedSerializer;

/**
 * The {@link SimpleVersionedSerializer Serializer} for the {@link BatchOdpsSplitEnumState} of
 * Batch Odps source. The current format in following:
 * [reader number (int)]
 * then for each reader:
 * [split number (int)] [splitSerializerVersion (int)]
 * [split1 length (int)] [serialized split1 (byte[])] [split2 length (int)] [serialized split2 (byte[])] ...
 */
public class BatchOdpsSplitEnumStateSerializer
        implements SimpleVersionedSerializer<BatchOdpsSplitEnumState> {

	/**
	 * deserialize accepts only this exact value, so any change to the layout below needs a new
	 * number here.
	 */
	private static final int CURRENT_VERSION = 0;

	private final SimpleVersionedSerializer<OdpsSourceSplit> splitSerializer;

    public BatchOdpsSplitEnumStateSerializer() {
        this.splitSerializer = new OdpsSourceSplitSerializer();
    }

    @Override
    public int getVersion() {
        return CURRENT_VERSION;
    }

    @Override
    public byte[] serialize(BatchOdpsSplitEnumState state) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             DataOutputStream out = new DataOutputStream(baos)) {
            // for source reader to allocate splits in batch mode.
            List<LinkedList<OdpsSourceSplit>> assignedSplits = state.getAssignedSplits();
            // The outer count comes first so deserialize knows how many reader lists follow; an
            // empty list writes only this 0.
            out.writeInt(assignedSplits.size());
            for (LinkedList<OdpsSourceSplit> splits : assignedSplits) {
                out.writeInt(splits.size());
                // The split format version is stored once per reader list and used again on
                // restore to decode that list's splits.
                out.writeInt(splitSerializer.getVersion());
                for (OdpsSourceSplit split : splits) {
                    final byte[] serializedSplit = splitSerializer.serialize(split);
                    // Each split is prefixed by its byte length because splits differ in size.
                    // Example: one reader with one split of 40 bytes gives ints 1, 1, version, 40,
                    // then those 40 bytes.
                    out.writeInt(serializedSplit.length);
                    out.write(serializedSplit);
                }
            }
            out.flush();
            return baos.toByteArray();
        }
    }

    @Override
    public BatchOdpsSplitEnumState deserialize(int version, byte[] bytes) throws IOException {
        if (version != CURRENT_VERSION) {
            throw new IOException(
                "Unrecognized BatchOdpsSplitEnumStateSerializer version: " + version);
        }

        try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
             DataInputStream in = new DataInputStream(bais)) {
            // for source reader to allocate splits in batch mode.
            int numReaders = in.readInt();

            List<LinkedList<OdpsSourceSplit>> assignedSplits = new ArrayList<>();
            // The position in the ArrayList matches the outer list's order at write time, so each
            // restored inner list lines up with the same index it had when saved.
            for (int reader = 0; reader < numReaders; reader++) {
                int numSplits = in.readInt();
                int splitSerializerVersion = in.readInt();

                LinkedList<OdpsSourceSplit> splits = new LinkedList<>();
                for (int i = 0; i < numSplits; i++) {
                    int len = in.readInt();
                    byte[] serializedSplit = new byte[len];
                    in.readFully(serializedSplit);
                    // Passing the stored version lets splits written by an older split serializer
                    // still decode.
                    OdpsSourceSplit split = splitSerializer.deserialize(splitSerializerVersion, serializedSplit);
                    splits.add(split);
                }
                assignedSplits.add(splits);
            }

            return new BatchOdpsSplitEnumState(assignedSplits);
        }
    }
}

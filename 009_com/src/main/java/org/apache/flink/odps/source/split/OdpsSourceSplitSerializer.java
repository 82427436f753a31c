/*
 * Writes the whole split, session included, as one Java-serialized object tagged with version 1,
 * and reads it back only under that version.
 */
package org.apache.flink.odps.source.split;

import java.io.IOException;

import org.apache.flink.core.io.SimpleVersionedSerializer;
import org.apache.flink.util.InstantiationUtil;

/** Serializes {@link OdpsSourceSplit}s (session and input split) with Java serialization. */
public class OdpsSourceSplitSerializer implements SimpleVersionedSerializer<OdpsSourceSplit> {

    private static final int CURRENT_VERSION = 1;

    @Override
    public int getVersion() {
        return CURRENT_VERSION;
    }

    @Override
    public byte[] serialize(OdpsSourceSplit split) throws IOException {
        return InstantiationUtil.serializeObject(split);
    }

    @Override
    public OdpsSourceSplit deserialize(int version, byte[] bytes) throws IOException {
        // Bytes written under any other version are refused rather than read.
        if (version != CURRENT_VERSION) {
            throw new IOException("Unrecognized OdpsSourceSplitSerializer version: " + version);
        }
        try {
            // Uses this class's loader, so the split classes must be visible to it; a missing
            // class becomes an IOException.
            return InstantiationUtil.deserializeObject(bytes, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}

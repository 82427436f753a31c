package com.alibaba.ververica.connectors.odps.newsource.split;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.flink.core.io.SimpleVersionedSerializer;

/**
 * A serializer for {@link OdpsSourceSplit}.
 * The serialized format is in the structure as the following:
 * 1. partition spec (String) - partition specification of the split.
 * 2. offset (Long) - starting offset of the split.
 * 3. endOffset (Long) - ending offset of the split.
 * 4. sessionId (String) - Odps session id, only present from version 1 on.
 */
public class OdpsSourceSplitSerializer implements SimpleVersionedSerializer<OdpsSourceSplit> {

	/**
	 * Version 1 adds sessionId. Version 0 bytes are still readable and produce an empty session
	 * id.
	 */
	private static final int CURRENT_VERSION = 1;

	@Override
    public int getVersion() {
        return CURRENT_VERSION;
    }

	@Override
	public byte[] serialize(OdpsSourceSplit sourceSplit) throws IOException {
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 DataOutputStream out = new DataOutputStream(baos)) {
			// writeUTF throws NullPointerException for a null partition spec or session id, and
			// throws for strings over 65535 encoded bytes.
			out.writeUTF(sourceSplit.getPartitionSpec());
			out.writeLong(sourceSplit.getStartOffset());
			out.writeLong(sourceSplit.getEndOffset());
			out.writeUTF(sourceSplit.getSessionId());
			out.flush();
			return baos.toByteArray();
		}
	}

	@Override
	public OdpsSourceSplit deserialize(int version, byte[] bytes) throws IOException {
		// Only versions newer than the current one are rejected; any value at or below 1 is read.
		if (version > CURRENT_VERSION) {
			throw new IOException(
					"Unrecognized OdpsSourceSplitSerializer version: " + version);
		}

		try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			 DataInputStream in = new DataInputStream(bais)) {
			String splitId = in.readUTF();
			long startOffset = in.readLong();
			long endOffset = in.readLong();
			// The default for data that has no session id field, which is anything but version 1.
			String sessionId = "";
			if (version == 1) {
				sessionId = in.readUTF();
			}
			return new OdpsSourceSplit(splitId, startOffset, endOffset, sessionId);
		}
	}

}

package org.apache.fluss.record.bytesview;

import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;

/** A run of bytes a message sends, such as a batch of records, wherever the bytes live. */
public interface BytesView {

    /** The bytes, starting at index 0 of the returned buffer. */
    ByteBuf getByteBuf();

    int getBytesLength();

    /** How many of the bytes a sender can hand on without copying them into the message. */
    int getZeroCopyLength();
}

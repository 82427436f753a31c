package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;

/** A request, response or part of one that turns into wire bytes and back. */
public interface ApiMessage {

    /** Appends the encoded message to the buffer and returns the bytes written. */
    int writeTo(ByteBuf buf);

    void writeTo(WritableOutput output);

    /** Bytes of the encoded message. */
    int totalSize();

    /** Bytes of the message that a sender can hand on without copying (file regions). */
    int zeroCopySize();

    /** Parses size bytes from the buffer's reader index, leaving the reader after them. */
    void parseFrom(ByteBuf buffer, int size);

    /** True when fields still point into the parsed buffer, which must then stay alive. */
    boolean isLazilyParsed();

    ByteBuf getParsedByteBuf();

    byte[] toByteArray();

    void parseFrom(byte[] bytes);
}

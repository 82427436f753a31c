package org.apache.fluss.record.send;

import org.apache.fluss.record.bytesview.BytesView;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;

/** Where a message writes its encoded fields. */
public interface WritableOutput {

    /** Writes an int32 varint; a negative value is sign-extended to 10 bytes. */
    void writeVarInt(int value);

    void writeVarInt64(long value);

    void writeBoolean(boolean value);

    /** Writes the string as UTF-8; utf8Length is its encoded byte count. */
    void writeString(String value, int utf8Length);

    void writeByteArray(byte[] bytes, int offset, int length);

    /** Writes length bytes of buf from the absolute index, leaving buf's indexes alone. */
    void writeByteBuf(ByteBuf buf, int index, int length);

    void writeBytes(BytesView bytes);
}

/*
 * Encodes message fields straight into one Netty buffer, advancing its writer index. Integers use
 * the base-128 varint form, and byte views are copied in, including file regions, which
 * getByteBuf() first reads into memory.
 */
package org.apache.fluss.record.send;

import org.apache.fluss.record.bytesview.BytesView;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBufUtil;

/** A {@link WritableOutput} that appends everything, records included, to one buffer. */
public class ByteBufWritableOutput implements WritableOutput {

    private final ByteBuf buf;

    public ByteBufWritableOutput(ByteBuf buf) {
        this.buf = buf;
    }

    @Override
    public void writeVarInt(int value) {
        // int32 fields are sign-extended, as computeVarIntSize counts them.
        writeVarInt64(value);
    }

    @Override
    public void writeVarInt64(long value) {
        // Emits the low 7 bits with the high bit set while more bits remain. For 300, it writes
        // 0xAC (44 | 0x80) and then 0x02. The unsigned shift lets a negative value end after 10
        // bytes, for example -1 gives nine 0xFF bytes and then 0x01.
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    @Override
    public void writeBoolean(boolean value) {
        buf.writeByte(value ? 1 : 0);
    }

    @Override
    public void writeString(String value, int utf8Length) {
        ByteBufUtil.reserveAndWriteUtf8(buf, value, utf8Length);
    }

    @Override
    public void writeByteArray(byte[] bytes, int offset, int length) {
        buf.writeBytes(bytes, offset, length);
    }

    @Override
    public void writeByteBuf(ByteBuf src, int index, int length) {
        buf.writeBytes(src, index, length);
    }

    @Override
    public void writeBytes(BytesView bytes) {
        // This copies from index 0 of the view's buffer, where BytesView places its bytes, and
        // leaves that buffer's indexes unchanged.
        buf.writeBytes(bytes.getByteBuf(), 0, bytes.getBytesLength());
    }
}

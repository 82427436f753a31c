package org.apache.fluss.record.bytesview;

import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;

/** The readable bytes of a buffer or a byte array; they are copied into the message. */
public class ByteBufBytesView implements BytesView {

    private final ByteBuf byteBuf;

    public ByteBufBytesView(byte[] bytes) {
        this(Unpooled.wrappedBuffer(bytes));
    }

    public ByteBufBytesView(ByteBuf byteBuf) {
        this.byteBuf = byteBuf.slice();
    }

    @Override
    public ByteBuf getByteBuf() {
        return byteBuf;
    }

    @Override
    public int getBytesLength() {
        return byteBuf.readableBytes();
    }

    @Override
    public int getZeroCopyLength() {
        return 0;
    }
}

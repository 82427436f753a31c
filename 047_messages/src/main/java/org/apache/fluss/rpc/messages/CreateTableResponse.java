/*
 * Stands for a response with no fields, encoded as zero bytes. Encoding writes nothing, and both
 * size methods return 0. Parsing reads through the given byte range, skipping every tag, so
 * nothing a peer sends is kept. Only the size-cache marker and the last parsed buffer are held as
 * state.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** protobuf message CreateTableResponse. */
public final class CreateTableResponse implements ApiMessage {
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns how far the writer index moved, which is none here.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
    }

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                default:
                    // All tags land here and are skipped so the range is fully consumed.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Returned by getParsedByteBuf; cleared by clear().
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    public CreateTableResponse clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }

    /**
     * There is no field to copy, so only the cached size is reset.
     */
    public CreateTableResponse copyFrom(CreateTableResponse _other) {
        _cachedSize = -1;
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes)
                .writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Encodes and decodes a response with no fields: writeTo writes nothing, totalSize is 0, and
 * parseFrom skips every tag it meets. The only state is the cached size and the last parsed
 * buffer, and clear resets both.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Protobuf message {@code fluss.CommitKvSnapshotResponse}
 */
public final class CommitKvSnapshotResponse implements ApiMessage {

    public CommitKvSnapshotResponse() {}

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return (_b.writerIndex() - _writeIdx);
    }

    /**
     * Nothing is written, so writeTo(ByteBuf) reports 0 bytes.
     */
    @Override
    public void writeTo(WritableOutput _w) {}

    @Override
    public int totalSize() {
        if (_cachedSize > -1) return _cachedSize;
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
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            // With no known fields, every tag falls to the default branch and is skipped, so any
            // incoming content is consumed without being stored.
            switch (_tag) {
                default:
                {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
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

    public CommitKvSnapshotResponse clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }

    /**
     * There are no fields to copy, so only the cached size is reset.
     */
    public CommitKvSnapshotResponse copyFrom(CommitKvSnapshotResponse _other) {
        _cachedSize = -1;
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize is 0 here, so the result is an empty array.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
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

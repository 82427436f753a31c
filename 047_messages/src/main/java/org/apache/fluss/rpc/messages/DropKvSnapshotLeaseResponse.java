/*
 * Encodes and decodes an empty response message: with no fields, writeTo writes nothing, totalSize
 * is always 0 and parseFrom skips each tag it meets as unknown. toByteArray and parseFrom(byte[])
 * wrap a plain array and delegate to the ByteBuf forms, and _parsedBuffer remembers the last
 * parsed buffer.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Response for dropping a lease on kv snapshots.
 *
 * <pre>
 * response DropKvSnapshotLeaseResponse {
 * }
 * </pre>
 */
public final class DropKvSnapshotLeaseResponse implements ApiMessage {

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {}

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
        int _endIdx = _buffer.readerIndex() + _size;
        // Any bytes present are consumed through skipUnknownField, so a payload carrying fields
        // still parses to an empty message.
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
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

    public DropKvSnapshotLeaseResponse clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }

    public DropKvSnapshotLeaseResponse copyFrom(DropKvSnapshotLeaseResponse _other) {
        // There are no fields to copy; only the size cache is reset.
        _cachedSize = -1;
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // With totalSize 0 the array is empty and the write adds no bytes.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

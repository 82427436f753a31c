/*
 * Encodes and decodes a response with no fields. writeTo emits nothing, totalSize is always 0 and
 * toByteArray yields an empty array. parseFrom still walks the given byte range and skips every
 * tag it finds, so input carrying fields is consumed without error and only the source buffer is
 * remembered.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class DeleteProducerOffsetsResponse implements ApiMessage {
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * With no fields, nothing is written, so writeTo(ByteBuf) reports 0 bytes.
     */
    @Override
    public void writeTo(WritableOutput _w) {
    }

    @Override
    public int totalSize() {
        // -1 marks the size as not yet computed; once computed it is 0.
        if (_cachedSize > -1) { return _cachedSize; }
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
        // An empty range skips the loop. Any bytes present are treated as unknown fields and
        // skipped by wire type.
        while (_buffer.readerIndex() < _endIdx) {
        int _tag = ProtoCodecUtils.readVarInt(_buffer);
        switch (_tag) {
        default:
            ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            break;
        }
        }
        // Kept so that getParsedByteBuf can return the source buffer; clear resets it to null.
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

    public DeleteProducerOffsetsResponse clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }

    /**
     * There is nothing to copy, so only the size cache is reset.
     */
    public DeleteProducerOffsetsResponse copyFrom(DeleteProducerOffsetsResponse _other) {
        _cachedSize = -1;
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The writer index is rewound to 0 because the wrapped array starts out fully readable.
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

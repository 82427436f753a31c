/*
 * Encodes and decodes a request that has no fields, so serializing it produces zero bytes.
 * parseFrom clears the object, skips every tagged field in the given range by wire type and keeps
 * a reference to the buffer. Empty or non-empty input is accepted, and no required-field check
 * applies.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class DescribeClusterConfigsRequest implements ApiMessage {
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * Nothing is written, so writeTo(ByteBuf) returns 0 and toByteArray returns an empty array.
     */
    @Override
    public void writeTo(WritableOutput _w) {
    }

    @Override
    public int totalSize() {
        // Once computed the cached size is 0, so later calls return straight away.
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
        // The loop runs only while bytes remain before _endIdx. Zero-length input leaves it at
        // once.
        while (_buffer.readerIndex() < _endIdx) {
        int _tag = ProtoCodecUtils.readVarInt(_buffer);
        switch (_tag) {
        default:
            // Every tag is unknown here, so each one is skipped according to its wire type.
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

    /**
     * Resets only the buffer reference and the size cache, since there is no field state.
     */
    public DescribeClusterConfigsRequest clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }

    public DescribeClusterConfigsRequest copyFrom(DescribeClusterConfigsRequest _other) {
        _cachedSize = -1;
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The writer index is set to 0 because wrappedBuffer marks the array as already written.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed, using its readable byte count as the size.
        parseFrom(buf, buf.readableBytes());
    }



    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;

}

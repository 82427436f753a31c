/*
 * Represents an empty message with no fields, so it encodes to zero bytes. When parsed, it passes
 * every tag in the input to skipUnknownField. It still keeps a cached size and the buffer it was
 * last parsed from, like the other messages.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * The add server tag response
 */
public final class AddServerTagResponse implements ApiMessage {
    public AddServerTagResponse() {
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * Writes nothing, so writeTo(ByteBuf) returns 0.
     */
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
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            // With no cases, every tag falls to the default branch and is passed to
            // skipUnknownField along with the buffer.
            switch (_tag) {
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }

        // No required-field check follows, since the message has no fields.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    public AddServerTagResponse clear() {
        this._parsedBuffer = null;
        _cachedSize = -1;

        return this;
    }

    /**
     * There are no fields to copy; only the cached size is reset.
     */
    public AddServerTagResponse copyFrom(AddServerTagResponse _other) {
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

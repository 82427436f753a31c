/*
 * Represents a message with no fields. It writes zero bytes, reports a size of 0, and on parsing
 * skips every field in the given range while keeping a reference to the source buffer.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class CreateDatabaseResponse implements ApiMessage {

    /** {@inheritDoc} */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /** {@inheritDoc} */
    @Override
    public void writeTo(WritableOutput _w) {}

    /** {@inheritDoc} */
    @Override
    public int totalSize() {
        // The cached size is 0 after the first call. Only clear and copyFrom reset it to -1.
        if (this._cachedSize > -1) {
            return this._cachedSize;
        }

        int _size = 0;

        this._cachedSize = _size;
        return _size;
    }

    /** {@inheritDoc} */
    @Override
    public int zeroCopySize() {
        int _size = 0;

        return _size;
    }

    /** {@inheritDoc} */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Parsing still walks the whole range, so any fields the sender included are consumed
        // rather than left in the buffer.
        this.clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                default:
                    {
                        // Every tag takes this branch, since no fields are known.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        this._parsedBuffer = _buffer;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    /** Clears all fields. */
    public CreateDatabaseResponse clear() {
        this._parsedBuffer = null;
        this._cachedSize = -1;
        return this;
    }

    /** Copy from another instance. */
    public CreateDatabaseResponse copyFrom(CreateDatabaseResponse _other) {
        // There is nothing to copy, so only the cached size is reset.
        _cachedSize = -1;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] toByteArray() {
        // totalSize is 0 here, so this returns an empty array.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /** {@inheritDoc} */
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is treated as the message, and any fields in it are skipped.
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

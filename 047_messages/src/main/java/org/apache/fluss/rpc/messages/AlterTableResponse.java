/*
 * An empty protobuf-encoded RPC response with no fields. It serializes to zero bytes and reports a
 * total size of zero, and when parsed it reads past and discards every field in the input. The
 * ByteBuf and byte-array entry points both go through the WritableOutput writer and the (ByteBuf,
 * size) parser, so an encoded instance is an empty byte array.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Protocol buffer for org.apache.fluss.rpc.messages.AlterTableResponse
 */
public final class AlterTableResponse implements ApiMessage {
    @Override
    public int writeTo(ByteBuf _b) {
        // Records the writer index before writing so that the return value is the number of bytes
        // this call appended, which is zero here.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * Writes nothing, since the message declares no fields.
     */
    @Override
    public void writeTo(WritableOutput _w) {

    }

    @Override
    public int totalSize() {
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
    public void parseFrom(ByteBuf _buffer,
                          int _size) {
        clear();
        // The parse stops at readerIndex plus _size, so the buffer may hold further data after
        // this message.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag) {
                default:
                    // Every tag falls here, so each field and its payload is skipped over rather
                    // than causing an error.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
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

    public AlterTableResponse clear() {

        this._parsedBuffer = null;
        this._cachedSize = -1;
        return this;
    }

    public AlterTableResponse copyFrom(AlterTableResponse _other) {
        this._cachedSize = -1;
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // A wrapped buffer starts with its writer index at the end of the array, so it is reset to
        // zero to make writing begin at the first byte.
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

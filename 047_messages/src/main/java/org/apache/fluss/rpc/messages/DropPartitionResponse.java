package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Response for {@code DropPartition}. */
public final class DropPartitionResponse implements ApiMessage {
    /**
     * Returns the serialized size in bytes.
     *
     * @return total serialized size in bytes
     */
    @Override
    public int totalSize() {
        // This message has no fields, so its size is always 0. A cached 0 is still a hit, because
        // only -1 means stale.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _cachedSize = _size;
        return _size;
    }

    /**
     * Writes this message to {@link ByteBuf}, also see {@link #writeTo(WritableOutput)}.
     *
     * @param _b buffer to write to
     * @return bytes written
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * Writes this message to {@link WritableOutput}.
     *
     * @param _w output to write to
     */
    @Override
    public void writeTo(WritableOutput _w) {}

    /**
     * Returns the calculated zero-copy size of this message.
     *
     * @return zero-copy size in bytes
     */
    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    /**
     * Parses the fields of this message from {@link ByteBuf}.
     *
     * @param _buffer buffer to parse from
     * @param _size size in bytes
     */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing only drops the kept buffer and the size cache.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            // Every tag is skipped, so fields sent by a peer with a richer response are ignored.
            // No field is required, so an empty input is valid.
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

    /** Clears all fields. */
    public DropPartitionResponse clear() {
        _parsedBuffer = null;
        _cachedSize = -1;

        return this;
    }

    /** Copies all set field values from the given message to this message. */
    public DropPartitionResponse copyFrom(DropPartitionResponse _other) {
        // There are no fields to copy, so only the size cache is reset.
        _cachedSize = -1;
        return this;
    }

    /** Serializes this message to a byte array. */
    @Override
    public byte[] toByteArray() {
        // Always produces an empty array, since totalSize() is 0.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /** Parses the fields of this message from a byte array. */
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

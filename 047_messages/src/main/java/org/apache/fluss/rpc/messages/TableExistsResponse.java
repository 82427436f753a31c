/*
 * Encodes and decodes the reply to a table-exists request: a single required boolean saying
 * whether the table exists. setExists marks the field present, totalSize and writeTo require it,
 * and parseFrom restores it from its varint value.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** The response of table exists. */
public final class TableExistsResponse implements ApiMessage {
    private boolean exists;
    private static final int _EXISTS_FIELD_NUMBER = 1;
    /**
     * Tag 8 is field number 1 with wire type 0, a varint value.
     */
    private static final int _EXISTS_TAG = 8;
    private static final int _EXISTS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_EXISTS_TAG);
    private static final int _EXISTS_MASK = 1;

    /**
     * Check if field 'exists' is present.
     */
    public boolean hasExists() {
        return (_bitField0 & _EXISTS_MASK) != 0;
    }

    /**
     * Returns the value of field 'exists'.
     */
    public boolean isExists() {
        // An unset field throws instead of reporting false, so absence is not confused with a
        // table that does not exist.
        if (!hasExists()) {
            throw new IllegalStateException("Field 'exists' is not set");
        }
        return exists;
    }

    /**
     * Sets the value of field 'exists'.
     */
    public TableExistsResponse setExists(boolean exists) {
        this.exists = exists;
        _bitField0 |= _EXISTS_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'exists'.
     */
    public TableExistsResponse clearExists() {
        _bitField0 &= ~_EXISTS_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * The only field, exists, is required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 1;

    @Override
    public int writeTo(final ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();

        _w.writeVarInt(_EXISTS_TAG);
        // The boolean takes a single byte on the wire.
        _w.writeBoolean(exists);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        _size += _EXISTS_TAG_SIZE;
        // The value byte is counted as a constant 1, matching the single byte writeBoolean writes,
        // so the total is always 2.
        _size += 1;

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // With no nested messages, nothing here counts toward the zero-copy size.
        return _size;
    }

    @Override
    public void parseFrom(final ByteBuf _buffer, final int _size) {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _EXISTS_TAG:
                {
                    _bitField0 |= _EXISTS_MASK;
                    // Only a varint equal to 1 decodes as true; 0 or any other value gives false.
                    exists = ProtoCodecUtils.readVarInt(_buffer) == 1;
                    continue;
                }

                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        continue;
                    }
            }
        }
        // If tag 8 was absent, parsing fails here.
        checkRequiredFields();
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

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public TableExistsResponse clear() {
        // The exists value itself is not reset; clearing the bit alone makes the field read as
        // absent.
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public TableExistsResponse copyFrom(TableExistsResponse _other) {
        _cachedSize = -1;
        // The value is copied only when _other has it, which leaves this instance unchanged
        // otherwise.
        if (_other.hasExists()) {
            setExists(_other.exists);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with the writer index at the end, so it is moved to 0 before
        // writing.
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

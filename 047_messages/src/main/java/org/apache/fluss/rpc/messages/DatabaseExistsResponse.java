/*
 * Encodes and decodes a response that holds one required boolean, exists, as a protobuf-style
 * tagged field. setExists records the value and sets its presence bit. writeTo emits the tag and
 * then the boolean, and totalSize counts the same bytes and caches the total. parseFrom clears the
 * object, reads fields up to the given size and throws IllegalStateException if exists never
 * appeared.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class DatabaseExistsResponse implements ApiMessage {
    public boolean hasExists() { return (_bitField0 & _EXISTS_MASK) != 0; }
    public boolean isExists() { if (!hasExists()) throw new IllegalStateException("Field 'exists' is not set"); return exists; }
    /**
     * A boolean has no length to cache, so only the presence bit and the size cache change.
     */
    public DatabaseExistsResponse setExists(boolean exists) { this.exists = exists; _bitField0 |= _EXISTS_MASK; _cachedSize = -1; return this; }
    public DatabaseExistsResponse clearExists() { _bitField0 &= ~_EXISTS_MASK; return this; }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns how many bytes writeTo appended, measured from the writer index.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_EXISTS_TAG);
        _w.writeBoolean(exists);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) { return _cachedSize; }
        int _size = 0;
        _size += _EXISTS_TAG_SIZE;
        // Counts one byte for the boolean. With the one-byte tag 8, the whole message is 2 bytes.
        _size++;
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
        switch (_tag) {
        case _EXISTS_TAG:
            _bitField0 |= _EXISTS_MASK;
            // The value is read as a varint, and only 1 counts as true; 0, or any other number
            // such as 2, gives false.
            exists = ProtoCodecUtils.readVarInt(_buffer) == 1;
            break;
        default:
            // Unknown tags are skipped by wire type, so extra fields in the input are tolerated.
            ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            break;
        }
        }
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

    /**
     * Only the presence bit is reset. The old exists value stays in the field, but isExists
     * refuses to return it until it is set again.
     */
    public DatabaseExistsResponse clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public DatabaseExistsResponse copyFrom(DatabaseExistsResponse _other) {
        _cachedSize = -1;
        // The other object's field is read directly; the hasExists check stops an unset source
        // from marking this object as set.
        if (_other.hasExists()) { setExists(_other.exists); }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The wrapped array starts fully readable, so the writer index goes back to 0 before
        // writeTo fills it.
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

    private boolean exists;
    private static final int _EXISTS_FIELD_NUMBER = 1;
    /**
     * Tag for field 1 with wire type 0 (varint): 1 shifted left by 3 gives 8.
     */
    private static final int _EXISTS_TAG = 8;
    private static final int _EXISTS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_EXISTS_TAG);
    private static final int _EXISTS_MASK = 1;

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 1;
}

/*
 * Encodes and decodes a request asking whether a table exists, which carries one required nested
 * table path in the protobuf wire format. The path is supplied either by reference through
 * setTablePath(PbTablePath) or by filling the instance returned from setTablePath(). writeTo and
 * totalSize both throw until the path is set. parseFrom clears the message, reuses any existing
 * path instance and decodes the path from its length-prefixed bytes.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** The request of table exists. */
public final class TableExistsRequest implements ApiMessage {
    private org.apache.fluss.rpc.messages.PbTablePath tablePath;
    private static final int _TABLE_PATH_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field number 1 with wire type 2, a length-prefixed nested message.
     */
    private static final int _TABLE_PATH_TAG = 10;
    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    private static final int _TABLE_PATH_MASK = 1;

    /**
     * Check if field 'table_path' is present.
     */
    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    /**
     * Returns the value of field 'table_path'. The returned instance should not be mutated by
     * the caller.
     */
    public PbTablePath getTablePath() {
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /**
     * Returns the value of field 'table_path'. A new empty instance will be created and returned
     * if not yet set.
     */
    public PbTablePath setTablePath() {
        // The existing instance is reused when present, so parsing or copying into a cleared
        // message fills the old object instead of allocating a new one.
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    /**
     * Sets the value of field 'table_path'. The 'table_path' instance is not copied and retained
     * by reference.
     */
    public TableExistsRequest setTablePath(PbTablePath tablePath) {
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'table_path'.
     */
    public TableExistsRequest clearTablePath() {
        if (hasTablePath()) {
            // The nested path is cleared in place, which also affects any caller still holding it.
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * Bit 1, the table path, is the only field, and it is required.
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

        _w.writeVarInt(_TABLE_PATH_TAG);
        // The path's size is written before its bytes as the length prefix.
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // Example: a path encoding to 20 bytes costs 1 tag byte, 1 length byte and 20 bytes, 22 in
        // total.
        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
        final int MsgsizeTablePath = tablePath.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // The presence check avoids dereferencing a null path, since this method does not run the
        // required-field check.
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(final ByteBuf _buffer, final int _size) {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_PATH_TAG:
                {
                    // The presence bit is set before the nested parse; setTablePath() sets it as
                    // well.
                    _bitField0 |= _TABLE_PATH_MASK;
                    final int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The nested parse consumes exactly tablePathSize bytes.
                    setTablePath().parseFrom(_buffer, tablePathSize);
                    continue;
                }

                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        continue;
                    }
            }
        }
        // A buffer without tag 10 fails here with IllegalStateException.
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

    public TableExistsRequest clear() {
        if (hasTablePath()) {
            // Clearing the retained path keeps its object for reuse by the next setTablePath()
            // call.
            tablePath.clear();
        }

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public TableExistsRequest copyFrom(TableExistsRequest _other) {
        _cachedSize = -1;
        if (_other.hasTablePath()) {
            // The path is copied into this message's own instance rather than taken from _other by
            // reference.
            setTablePath().copyFrom(_other.tablePath);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The wrapped array's writer index is reset so writeTo writes from the start.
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

/*
 * Encodes and decodes a request message that carries one required string, the database name, as
 * protobuf-style tagged fields over Netty ByteBufs. The setter stores the name, sets its presence
 * bit and caches its UTF-8 byte length. totalSize and writeTo both reuse that length, and
 * totalSize keeps its result until the next set. parseFrom starts from a cleared object, reads
 * tagged fields up to the given size and then requires that the name was seen. A message without
 * the name fails with IllegalStateException on parse, size or write.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class DatabaseExistsRequest implements ApiMessage {
    public boolean hasDatabaseName() { return (_bitField0 & _DATABASE_NAME_MASK) != 0; }
    public String getDatabaseName() { if (!hasDatabaseName()) throw new IllegalStateException("Field 'database_name' is not set"); return databaseName; }
    /**
     * A null name is rejected here, so a present field always has a string and a matching byte
     * length. Resetting _cachedSize makes the next totalSize call recount.
     */
    public DatabaseExistsRequest setDatabaseName(String databaseName) { if (databaseName == null) throw new NullPointerException("Field 'database_name' cannot be null"); this.databaseName = databaseName; _bitField0 |= _DATABASE_NAME_MASK; _databaseNameLen = ProtoCodecUtils.computeStringUTF8Size(databaseName); _cachedSize = -1; return this; }
    public DatabaseExistsRequest clearDatabaseName() { _bitField0 &= ~_DATABASE_NAME_MASK; this.databaseName = null; _databaseNameLen = -1; return this; }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns the number of bytes appended, taken as the difference between the writer index
        // before and after.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_DATABASE_NAME_TAG);
        // The length prefix comes from the value cached by the setter or by parse, so it matches
        // the bytes written on the next line.
        _w.writeVarInt(_databaseNameLen);
        _w.writeString(databaseName, _databaseNameLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) { return _cachedSize; }
        int _size = 0;
        _size += _DATABASE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_databaseNameLen);
        // For the name "db": tag 10 fits in one varint byte, length 2 fits in one byte, and the
        // text adds 2 bytes, for a total of 4.
        _size += _databaseNameLen;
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
        // _size counts from the current reader index, so parsing stops at that bound even if the
        // buffer holds more data after it.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
        int _tag = ProtoCodecUtils.readVarInt(_buffer);
        switch (_tag) {
        case _DATABASE_NAME_TAG:
            _bitField0 |= _DATABASE_NAME_MASK;
            _databaseNameLen = ProtoCodecUtils.readVarInt(_buffer);
            databaseName = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _databaseNameLen);
            // readString is given an explicit index, and skipBytes then moves the reader past the
            // string so the next pass reads the following tag.
            _buffer.skipBytes(_databaseNameLen);
            break;
        default:
            // Tags other than the name's are skipped by their wire type, so extra fields in the
            // input do not break parsing.
            ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            break;
        }
        }
        // This runs after the loop, so input that parses cleanly but lacks the name is still
        // rejected.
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

    public DatabaseExistsRequest clear() {
        databaseName = null;
        _databaseNameLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public DatabaseExistsRequest copyFrom(DatabaseExistsRequest _other) {
        _cachedSize = -1;
        if (_other.hasDatabaseName()) { setDatabaseName(_other.getDatabaseName()); }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer makes the whole array readable, so the writer index is reset to 0 and
        // writeTo fills the array from the start.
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

    private String databaseName;
    /**
     * Holds -1 while the name is unset; otherwise it holds the UTF-8 byte count.
     */
    private int _databaseNameLen = -1;
    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;
    /**
     * Tag for field 1 with wire type 2 (length-delimited): 1 shifted left by 3, plus 2, gives 10.
     */
    private static final int _DATABASE_NAME_TAG = 10;
    private static final int _DATABASE_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_DATABASE_NAME_TAG);
    private static final int _DATABASE_NAME_MASK = 1;

    private int _bitField0;
    /**
     * Bit 1 set here makes the database name required by checkRequiredFields.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 1;
}

/*
 * Holds a single required string, database_name, and encodes it in protobuf wire format over Netty
 * ByteBufs. Because _REQUIRED_FIELDS_MASK0 marks that field as required, totalSize, writeTo and
 * the end of parseFrom all call checkRequiredFields. That check throws IllegalStateException if
 * the field's presence bit is not set in _bitField0. The setter caches the UTF-8 length that
 * sizing and writing reuse, and totalSize keeps its result in _cachedSize.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * List tables request.
 */
public final class ListTablesRequest implements ApiMessage {
    // database_name field
    private String databaseName;
    /**
     * UTF-8 byte length of databaseName, -1 while unset. It is computed by the setter or read from
     * the wire, so totalSize and writeTo need not re-encode the string.
     */
    private int _databaseNameLen = -1;
    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;
    /**
     * Protobuf key for field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10, one byte as
     * a varint.
     */
    private static final int _DATABASE_NAME_TAG = 10;
    private static final int _DATABASE_NAME_TAG_SIZE = 
            ProtoCodecUtils.computeVarIntSize(_DATABASE_NAME_TAG);
    private static final int _DATABASE_NAME_MASK = 0x1;
    
    /**
     * Check if `database_name` field is set
     */
    public boolean hasDatabaseName() {
        return (_bitField0 & _DATABASE_NAME_MASK) != 0;
    }
    
    /**
     * Get the `database_name` field
     */
    public String getDatabaseName() {
        if (!hasDatabaseName()) {
            throw new IllegalStateException("Field 'database_name' is not set");
        }
        return databaseName;
    }
    
    /**
     * Set the `database_name` field
     */
    public ListTablesRequest setDatabaseName(String value) {
        if (value == null) {
            throw new NullPointerException("Field 'database_name' cannot be null");
        }
        this.databaseName = value;
        this._bitField0 |= _DATABASE_NAME_MASK;
        this._databaseNameLen = ProtoCodecUtils.computeStringUTF8Size(value);
        this._cachedSize = -1;
        return this;
    }
    
    /**
     * Clear the `database_name` field
     */
    public ListTablesRequest clearDatabaseName() {
        this._bitField0 &= ~_DATABASE_NAME_MASK;
        this.databaseName = null;
        this._databaseNameLen = -1;
        return this;
    }
    
    
    private int _bitField0;
    /**
     * Bit 0x1 is set, so database_name must be present before this message can be sized or
     * written, and before parseFrom returns.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;
    
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }
    
    @Override
    public void writeTo(WritableOutput _w) {
        // The check throws before any byte is written, so a message without database_name writes
        // nothing to the output.
        checkRequiredFields();
        // Write field: database_name
        _w.writeVarInt(_DATABASE_NAME_TAG);
        // The field is written with no presence test because checkRequiredFields above has already
        // ensured it is set.
        _w.writeVarInt(_databaseNameLen);
        _w.writeString(databaseName, _databaseNameLen);
    }

    @Override
    public int totalSize() {
        // The check runs before the cache lookup, so it fires even when a size is cached.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        
        // Size of field: database_name
        _size += _DATABASE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_databaseNameLen);
        // For database name "db1": 1 key byte + 1 length byte + 3 data bytes = 5 bytes.
        _size += _databaseNameLen;
        
        this._cachedSize = _size;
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
                case _DATABASE_NAME_TAG: {
                    // Found tag=`database_name`
                    this._bitField0 |= _DATABASE_NAME_MASK;
                    _databaseNameLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _index = _buffer.readerIndex();
                    databaseName = ProtoCodecUtils.readString(_buffer, _index, _databaseNameLen);
                    // readString was given an explicit index, so skipBytes moves the reader past
                    // the name before the next key.
                    _buffer.skipBytes(_databaseNameLen);
                    break;
                }
                default: {
                    // Unknown keys are skipped rather than rejected.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // An input with no database_name key, including zero bytes, fails here after clear has
        // already wiped the previous state.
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
        // Every bit in the mask must be present in _bitField0; a message with database_name set
        // passes, since 0x1 & 0x1 == 0x1.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public ListTablesRequest clear() {
        databaseName = null;
        _databaseNameLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;

    }
    
    /**
     * Copy all fields from another message
     */
    public ListTablesRequest copyFrom(ListTablesRequest _other) {
        _cachedSize = -1;
        if (_other.hasDatabaseName()) {
            setDatabaseName(_other.getDatabaseName());
        }
        
        return this;
    }
    
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Resetting the writer index lets writeTo fill the wrapped array from position 0, up to
        // the length given by totalSize.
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

/*
 * Carries a database's name, creation time and table count, all three required, and encodes them
 * in the protobuf wire format. Each field's presence is a bit in _bitField0: setters set the bit
 * and reset the cached size, and getters throw when it is clear. totalSize and writeTo refuse to
 * run unless all three bits are set, then write fields 1, 2 and 3 in order without presence
 * checks. parseFrom clears the object, reads tag-prefixed fields until the given length is used
 * up, skips unknown tags and fails unless every field was seen.
 */
package org.apache.fluss.rpc.messages;

public final class PbDatabaseSummary implements ApiMessage {
    private String databaseName;
    /**
     * -1 while unset; otherwise the UTF-8 byte length from setDatabaseName, so totalSize and
     * writeTo need not re-measure the string.
     */
    private int _databaseNameLen = -1;
    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;
    // field number 1, length-delimited wire type
    private static final int _DATABASE_NAME_TAG = 10;
    private static final int _DATABASE_NAME_TAG_SIZE =
            org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(_DATABASE_NAME_TAG);
    private static final int _DATABASE_NAME_MASK = 1 << 0;

    private long createdTime;
    private static final int _CREATED_TIME_FIELD_NUMBER = 2;
    // field number 2, varint wire type
    private static final int _CREATED_TIME_TAG = 16;
    private static final int _CREATED_TIME_TAG_SIZE =
            org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(_CREATED_TIME_TAG);
    private static final int _CREATED_TIME_MASK = 1 << 1;

    private int tableCount;
    private static final int _TABLE_COUNT_FIELD_NUMBER = 3;
    // field number 3, varint wire type
    private static final int _TABLE_COUNT_TAG = 24;
    private static final int _TABLE_COUNT_TAG_SIZE =
            org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(_TABLE_COUNT_TAG);
    private static final int _TABLE_COUNT_MASK = 1 << 2;

    private int _bitField0;
    /**
     * 7 is bits 0, 1 and 2 together, so every field is required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 7;

    public boolean hasDatabaseName() {
        return (_bitField0 & _DATABASE_NAME_MASK) != 0;
    }

    public String getDatabaseName() {
        if (!hasDatabaseName()) {
            throw new IllegalStateException("Field 'database_name' is not set");
        }
        return databaseName;
    }

    /**
     * Null is rejected because the UTF-8 length is computed here.
     */
    public PbDatabaseSummary setDatabaseName(String databaseName) {
        if (databaseName == null) {
            throw new NullPointerException("Field 'database_name' cannot be null");
        }

        this.databaseName = databaseName;
        _bitField0 |= _DATABASE_NAME_MASK;
        _databaseNameLen =
                org.apache.fluss.utils.ProtoCodecUtils.computeStringUTF8Size(databaseName);
        _cachedSize = -1;
        return this;
    }

    /**
     * Since all three fields are required, clearing any of them makes encoding throw until it is
     * set again.
     */
    public PbDatabaseSummary clearDatabaseName() {
        _bitField0 &= ~_DATABASE_NAME_MASK;
        databaseName = null;
        _databaseNameLen = -1;
        return this;
    }

    public boolean hasCreatedTime() {
        return (_bitField0 & _CREATED_TIME_MASK) != 0;
    }

    public long getCreatedTime() {
        if (!hasCreatedTime()) {
            throw new IllegalStateException("Field 'created_time' is not set");
        }
        return createdTime;
    }

    public PbDatabaseSummary setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
        _bitField0 |= _CREATED_TIME_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbDatabaseSummary clearCreatedTime() {
        _bitField0 &= ~_CREATED_TIME_MASK;
        return this;
    }

    public boolean hasTableCount() {
        return (_bitField0 & _TABLE_COUNT_MASK) != 0;
    }

    public int getTableCount() {
        if (!hasTableCount()) {
            throw new IllegalStateException("Field 'table_count' is not set");
        }
        return tableCount;
    }

    public PbDatabaseSummary setTableCount(int tableCount) {
        this.tableCount = tableCount;
        _bitField0 |= _TABLE_COUNT_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbDatabaseSummary clearTableCount() {
        _bitField0 &= ~_TABLE_COUNT_MASK;
        return this;
    }

    @Override
    public int writeTo(org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        org.apache.fluss.record.send.ByteBufWritableOutput _w =
                new org.apache.fluss.record.send.ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(org.apache.fluss.record.send.WritableOutput _w) {
        checkRequiredFields();

        _w.writeVarInt(_DATABASE_NAME_TAG);

        _w.writeVarInt(_databaseNameLen);
        _w.writeString(databaseName, _databaseNameLen);

        _w.writeVarInt(_CREATED_TIME_TAG);
        // createdTime is a long and uses the 64-bit varint form; tableCount below uses the 32-bit
        // form.
        _w.writeVarInt64(createdTime);

        _w.writeVarInt(_TABLE_COUNT_TAG);
        _w.writeVarInt(tableCount);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        {
            _size += _DATABASE_NAME_TAG_SIZE;
            _size += org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(_databaseNameLen);
            _size += _databaseNameLen;
        }

        _size += _CREATED_TIME_TAG_SIZE;
        _size += org.apache.fluss.utils.ProtoCodecUtils.computeVarInt64Size(createdTime);

        _size += _TABLE_COUNT_TAG_SIZE;
        _size += org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(tableCount);

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = org.apache.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _DATABASE_NAME_TAG:
                    _bitField0 |= _DATABASE_NAME_MASK;
                    {
                        _databaseNameLen =
                                org.apache.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
                        // The string is decoded from this absolute start index, and the reader
                        // index is then moved past it with skipBytes.
                        int _startIdx = _buffer.readerIndex();

                        databaseName =
                                org.apache.fluss.utils.ProtoCodecUtils.readString(
                                        _buffer, _startIdx, _databaseNameLen);
                        _buffer.skipBytes(_databaseNameLen);
                    }
                    break;

                case _CREATED_TIME_TAG:
                    _bitField0 |= _CREATED_TIME_MASK;
                    {
                        createdTime = org.apache.fluss.utils.ProtoCodecUtils.readVarInt64(_buffer);
                    }
                    break;

                case _TABLE_COUNT_TAG:
                    _bitField0 |= _TABLE_COUNT_MASK;
                    {
                        tableCount = org.apache.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
                    }
                    break;

                default:
                    {
                        // Unknown tags are skipped, so input carrying extra fields still parses.
                        org.apache.fluss.utils.ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        checkRequiredFields();
        // Kept so getParsedByteBuf can return the source buffer; parsing is eager, so
        // isLazilyParsed returns false.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    @Override
    public org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Resets presence bits, the name length and the cached size so the object can be refilled; the
     * numeric fields keep stale values hidden by the cleared bits.
     */
    public PbDatabaseSummary clear() {
        databaseName = null;
        _databaseNameLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: only fields present in _other are copied, so fields set here
     * and absent there keep their values.
     */
    public PbDatabaseSummary copyFrom(PbDatabaseSummary _other) {
        _cachedSize = -1;
        if (_other.hasDatabaseName()) {
            setDatabaseName(_other.getDatabaseName());
        }

        if (_other.hasCreatedTime()) {
            setCreatedTime(_other.createdTime);
        }

        if (_other.hasTableCount()) {
            setTableCount(_other.tableCount);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize, and writerIndex(0) makes the wrapped buffer
        // start empty so writeTo fills it from the front.
        byte[] bytes = new byte[totalSize()];
        org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf buf =
                org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled.wrappedBuffer(bytes)
                        .writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf buf =
                org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled.wrappedBuffer(bytes);
        // Treats the whole array as one message.
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means not yet computed; any non-negative value is returned directly by totalSize.
     */
    private int _cachedSize = -1;
    private org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf _parsedBuffer;
}

/*
 * Holds a database name and a table name as a protobuf-style message and converts it to and from
 * its wire form. A bit field records which of the two fields are set, and both are required, so
 * writeTo, totalSize and parseFrom throw IllegalStateException unless both bits are on. Each
 * setter stores the string's UTF-8 byte length once, and writeTo and totalSize reuse that length
 * instead of encoding the string again. totalSize keeps its result in _cachedSize until a setter
 * or clear sets it back to -1, and parseFrom clears the instance first so one object can be reused
 * across messages.
 */
package org.apache.fluss.rpc.messages;

import static org.apache.fluss.utils.ProtoCodecUtils.computeStringUTF8Size;
import static org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class PbTablePath implements ApiMessage {
    /**
     * Constructor for PbTablePath.
     */
    public PbTablePath() {
    }

    /**
     * Test if {@code database_name} field is set.
     */
    public boolean hasDatabaseName() {
        return (_bitField0 & _DATABASE_NAME_MASK) != 0;
    }

    /**
     * Gets the {@code database_name} field.
     *
     * @throws IllegalStateException if field is not set
     */
    public String getDatabaseName() {
        if (!hasDatabaseName()) {
            throw new IllegalStateException("Field 'database_name' is not set");
        }
        return databaseName;
    }

    /**
     * Sets the {@code database_name} field. (required)
     *
     * @throws NullPointerException if value is {@code null}
     */
    public PbTablePath setDatabaseName(String value) {
        if (value == null) {
            throw new NullPointerException("Field 'database_name' cannot be null");
        }
        databaseName = value;
        _bitField0 |= _DATABASE_NAME_MASK;
        // The UTF-8 byte length is computed once here and reused as the length prefix and in the
        // size sum; for "db" it is 2.
        _databaseNameLen = computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the {@code database_name} field.
     */
    public PbTablePath clearDatabaseName() {
        _bitField0 &= ~_DATABASE_NAME_MASK;
        databaseName = null;
        _databaseNameLen = -1;
        return this;
    }

    /**
     * Test if {@code table_name} field is set.
     */
    public boolean hasTableName() {
        return (_bitField0 & _TABLE_NAME_MASK) != 0;
    }

    /**
     * Gets the {@code table_name} field.
     *
     * @throws IllegalStateException if field is not set
     */
    public String getTableName() {
        if (!hasTableName()) {
            throw new IllegalStateException("Field 'table_name' is not set");
        }
        return tableName;
    }

    /**
     * Sets the {@code table_name} field. (required)
     *
     * @throws NullPointerException if value is {@code null}
     */
    public PbTablePath setTableName(String value) {
        if (value == null) {
            throw new NullPointerException("Field 'table_name' cannot be null");
        }
        tableName = value;
        _bitField0 |= _TABLE_NAME_MASK;
        _tableNameLen = computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the {@code table_name} field.
     */
    public PbTablePath clearTableName() {
        _bitField0 &= ~_TABLE_NAME_MASK;
        tableName = null;
        _tableNameLen = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        // Write tag and value of required field: database_name
        _w.writeVarInt(_DATABASE_NAME_TAG);
        // The prefix is the UTF-8 byte count, not String.length(), so a name with multibyte
        // characters writes more bytes than it has chars.
        _w.writeVarInt(_databaseNameLen);
        _w.writeString(databaseName, _databaseNameLen);

        // Write tag and value of required field: table_name
        _w.writeVarInt(_TABLE_NAME_TAG);
        _w.writeVarInt(_tableNameLen);
        _w.writeString(tableName, _tableNameLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // A non-negative value is a valid cache; setters and clear reset it to -1 so that a
        // changed field forces a new sum.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        // Compute size of required field: database_name
        _size += _DATABASE_NAME_TAG_SIZE;
        // Example: with database "db" and table "t1", each field costs one tag byte, one length
        // byte and two content bytes, so the total is 8.
        _size += computeVarIntSize(_databaseNameLen);
        _size += _databaseNameLen;

        // Compute size of required field: table_name
        _size += _TABLE_NAME_TAG_SIZE;
        _size += computeVarIntSize(_tableNameLen);
        _size += _tableNameLen;

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Both strings are copied inline, so nothing counts toward the zero-copy size and this is
        // always 0.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first drops values from an earlier parse, so a field absent from this input
        // does not stay set.
        clear();
        // The end index limits reading to this message's bytes, which lets it be parsed in place
        // inside a larger buffer, as PbTableOffsets does with its nested path.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _DATABASE_NAME_TAG: {
                    _bitField0 |= _DATABASE_NAME_MASK;
                    // If the same tag appears twice, the later value overwrites the earlier one.
                    _databaseNameLen = ProtoCodecUtils.readVarInt(_buffer);
                    final int _startIdx = _buffer.readerIndex();
                    databaseName =
                            ProtoCodecUtils.readString(_buffer, _startIdx, _databaseNameLen);
                    // The string is read at an explicit start index, and skipBytes then moves the
                    // reader past its bytes so the loop resumes at the next tag.
                    _buffer.skipBytes(_databaseNameLen);
                    break;
                }
                case _TABLE_NAME_TAG: {
                    _bitField0 |= _TABLE_NAME_MASK;
                    _tableNameLen = ProtoCodecUtils.readVarInt(_buffer);
                    final int _startIdx = _buffer.readerIndex();
                    tableName = ProtoCodecUtils.readString(_buffer, _startIdx, _tableNameLen);
                    _buffer.skipBytes(_tableNameLen);
                    break;
                }
                default: {
                    // Unknown tags are skipped rather than rejected, so input with extra fields
                    // still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Input missing either name fails here, after every field has been read.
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

    public PbTablePath clear() {
        databaseName = null;
        // Lengths return to -1, the value a fresh instance starts with.
        _databaseNameLen = -1;
        tableName = null;
        _tableNameLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copy fields from other {@link PbTablePath}
     *
     * @param other the instance which need to copy values from
     * @return this instance
     */
    public PbTablePath copyFrom(PbTablePath other) {
        // Only fields set in other are copied; nothing is cleared first, so a field unset there
        // keeps this instance's value.
        _cachedSize = -1;
        if (other.hasDatabaseName()) {
            setDatabaseName(other.databaseName);
        }

        if (other.hasTableName()) {
            setTableName(other.tableName);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] _data = new byte[totalSize()];
        // Unpooled.wrappedBuffer starts with its writer index at the array's end, so it is reset
        // to 0; since the array is sized by totalSize, the write fills it exactly.
        ByteBuf _buf = Unpooled.wrappedBuffer(_data).writerIndex(0);
        writeTo(_buf);
        return _data;
    }

    @Override
    public void parseFrom(byte[] data) {
        ByteBuf _buf = Unpooled.wrappedBuffer(data);
        // The whole array is treated as a single message.
        parseFrom(_buf, _buf.readableBytes());
    }

    /**
     * Required field {@code database_name}
     */
    private String databaseName;
    private int _databaseNameLen = -1;
    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field number 1 with protobuf wire type 2, length-delimited: (1 << 3) | 2.
     */
    private static final int _DATABASE_NAME_TAG = 10;
    private static final int _DATABASE_NAME_TAG_SIZE = computeVarIntSize(_DATABASE_NAME_TAG);
    private static final int _DATABASE_NAME_MASK = 0x1;

    /**
     * Required field {@code table_name}
     */
    private String tableName;
    private int _tableNameLen = -1;
    private static final int _TABLE_NAME_FIELD_NUMBER = 2;
    /**
     * Tag 18 is field number 2 with wire type 2: (2 << 3) | 2.
     */
    private static final int _TABLE_NAME_TAG = 18;
    private static final int _TABLE_NAME_TAG_SIZE = computeVarIntSize(_TABLE_NAME_TAG);
    private static final int _TABLE_NAME_MASK = 0x2;

    // Bitfields
    private int _bitField0;

    private ByteBuf _parsedBuffer;
    /**
     * Both names are required, so both 0x1 and 0x2 must be set.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _DATABASE_NAME_MASK | _TABLE_NAME_MASK;
    private int _cachedSize = -1;
}

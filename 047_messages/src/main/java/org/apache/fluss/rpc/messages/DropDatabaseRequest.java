/*
 * Encodes and decodes the drop-database request in protobuf wire format by hand. Setters store
 * each value and set its bit in _bitField0; totalSize and writeTo emit the three fields in
 * field-number order; parseFrom rebuilds them from a buffer. All three fields are required, so
 * writeTo, totalSize and parseFrom call checkRequiredFields and throw IllegalStateException unless
 * every bit is set. The encoded byte count is cached in _cachedSize, and every setter resets it to
 * -1 so the next totalSize recomputes it. toByteArray and parseFrom(byte[]) wrap a plain array and
 * delegate to the ByteBuf forms.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Request for dropping a database.
 *
 * <pre>
 * request DropDatabaseRequest {
 *   required string database_name = 1;
 *   required bool ignore_if_not_exists = 2;
 *   required bool cascade = 3;
 * }
 * </pre>
 */
public final class DropDatabaseRequest implements ApiMessage {
    /**
     * Returns true if field 'database_name' is set.
     */
    public boolean hasDatabaseName() {
        return (_bitField0 & _DATABASE_NAME_MASK) != 0;
    }

    /**
     * Returns the value of field 'database_name'.
     */
    public String getDatabaseName() {
        if (!hasDatabaseName()) {
            throw new IllegalStateException("Field 'database_name' is not set");
        }
        return databaseName;
    }

    /**
     * Sets field 'database_name' to the given value.
     *
     * @param databaseName the value to set
     * @throws NullPointerException if {@code databaseName} is {@code null}
     */
    public DropDatabaseRequest setDatabaseName(String databaseName) {
        if (databaseName == null) {
            throw new NullPointerException("Field 'database_name' cannot be null");
        }
        this.databaseName = databaseName;
        _bitField0 |= _DATABASE_NAME_MASK;
        // The UTF-8 byte length is computed once here and reused by totalSize and writeTo, so a
        // name with multi-byte characters is sized by its bytes, not its chars.
        _databaseNameLen = ProtoCodecUtils.computeStringUTF8Size(databaseName);
        // The encoded length may have changed, so the cached size is dropped.
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of field 'database_name'.
     *
     * @see #hasDatabaseName()
     */
    public DropDatabaseRequest clearDatabaseName() {
        _bitField0 &= ~_DATABASE_NAME_MASK;
        databaseName = null;
        // -1 marks the length as unknown; only setDatabaseName or parseFrom set it again.
        _databaseNameLen = -1;
        return this;
    }

    /**
     * Returns true if field 'ignore_if_not_exists' is set.
     */
    public boolean hasIgnoreIfNotExists() {
        return (_bitField0 & _IGNORE_IF_NOT_EXISTS_MASK) != 0;
    }

    /**
     * Returns the value of field 'ignore_if_not_exists'.
     */
    public boolean isIgnoreIfNotExists() {
        if (!hasIgnoreIfNotExists()) {
            throw new IllegalStateException("Field 'ignore_if_not_exists' is not set");
        }
        return ignoreIfNotExists;
    }

    /**
     * Sets field 'ignore_if_not_exists' to the given value.
     *
     * @param ignoreIfNotExists the value to set
     */
    public DropDatabaseRequest setIgnoreIfNotExists(boolean ignoreIfNotExists) {
        this.ignoreIfNotExists = ignoreIfNotExists;
        _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of field 'ignore_if_not_exists'.
     *
     * @see #hasIgnoreIfNotExists()
     */
    public DropDatabaseRequest clearIgnoreIfNotExists() {
        _bitField0 &= ~_IGNORE_IF_NOT_EXISTS_MASK;
        return this;
    }

    /**
     * Returns true if field 'cascade' is set.
     */
    public boolean hasCascade() {
        return (_bitField0 & _CASCADE_MASK) != 0;
    }

    /**
     * Returns the value of field 'cascade'.
     */
    public boolean isCascade() {
        if (!hasCascade()) {
            throw new IllegalStateException("Field 'cascade' is not set");
        }
        return cascade;
    }

    /**
     * Sets field 'cascade' to the given value.
     *
     * @param cascade the value to set
     */
    public DropDatabaseRequest setCascade(boolean cascade) {
        this.cascade = cascade;
        _bitField0 |= _CASCADE_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of field 'cascade'.
     *
     * @see #hasCascade()
     */
    public DropDatabaseRequest clearCascade() {
        _bitField0 &= ~_CASCADE_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // The result is how far the writer index moved, so a buffer that already holds data
        // reports only this message's bytes.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Checking first means a message missing any field throws before a single byte is written.
        checkRequiredFields();
        _w.writeVarInt(_DATABASE_NAME_TAG);
        // The length prefix is the cached UTF-8 byte count from the setter or parser, not
        // String.length().
        _w.writeVarInt(_databaseNameLen);
        _w.writeString(databaseName, _databaseNameLen);
        _w.writeVarInt(_IGNORE_IF_NOT_EXISTS_TAG);
        // The flag takes one byte here, which matches the 1 counted for it in totalSize.
        _w.writeBoolean(ignoreIfNotExists);
        _w.writeVarInt(_CASCADE_TAG);
        _w.writeBoolean(cascade);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // A cached value is returned only after the required-field check, so an incomplete message
        // still throws.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Example for name "sales": 1 tag byte + 1 length byte + 5 name bytes + 1 tag + 1 flag + 1
        // tag + 1 flag = 11 bytes.
        int _size = 0;
        _size += _DATABASE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_databaseNameLen);
        _size += _databaseNameLen;
        _size += _IGNORE_IF_NOT_EXISTS_TAG_SIZE;
        _size += 1; // ignoreIfNotExists
        _size += _CASCADE_TAG_SIZE;
        _size += 1; // cascade
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Always 0: no field of this message is counted as zero-copy.
        int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Starts from an empty state so values from an earlier parse do not carry into this one.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        // Reads tag after tag until _size bytes past the starting reader index are consumed; a
        // repeated field overwrites its earlier value.
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _DATABASE_NAME_TAG:
                {
                    _bitField0 |= _DATABASE_NAME_MASK;
                    _databaseNameLen = ProtoCodecUtils.readVarInt(_buffer);
                    databaseName =
                            ProtoCodecUtils.readString(
                                    _buffer, _buffer.readerIndex(), _databaseNameLen);
                    // Moves the reader past the string bytes so the next tag is read from the
                    // right place.
                    _buffer.skipBytes(_databaseNameLen);
                    break;
                }
                case _IGNORE_IF_NOT_EXISTS_TAG:
                {
                    _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
                    // Only a varint of exactly 1 yields true; 0, 2 or any other value yields
                    // false.
                    ignoreIfNotExists = ProtoCodecUtils.readVarInt(_buffer) == 1;
                    break;
                }
                case _CASCADE_TAG:
                {
                    _bitField0 |= _CASCADE_MASK;
                    cascade = ProtoCodecUtils.readVarInt(_buffer) == 1;
                    break;
                }
                default:
                    // Tags not listed above are skipped rather than rejected.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Runs after all bytes are read, so a payload lacking any of the three fields throws
        // IllegalStateException.
        checkRequiredFields();
        // Kept so getParsedByteBuf can hand back the buffer this message was read from.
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
        // All three presence bits must be set; with only name and cascade set, 0x5 differs from
        // 0x7 and the check throws.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public DropDatabaseRequest clear() {
        databaseName = null;
        _databaseNameLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        // The boolean values stay in place, but with their bits cleared the getters throw until
        // the fields are set again.
        _bitField0 = 0;
        return this;
    }

    public DropDatabaseRequest copyFrom(DropDatabaseRequest _other) {
        // Only fields set on _other are copied; a field unset there keeps this message's current
        // value.
        _cachedSize = -1;
        if (_other.hasDatabaseName()) {
            setDatabaseName(_other.getDatabaseName());
        }
        if (_other.hasIgnoreIfNotExists()) {
            setIgnoreIfNotExists(_other.ignoreIfNotExists);
        }

        if (_other.hasCascade()) {
            setCascade(_other.cascade);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // A wrapped array starts fully readable, so the writer index is moved to 0 to write from
        // the array's start into exactly totalSize bytes.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The wrapped buffer makes the whole array readable, so the parse covers every byte of it.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;

    private String databaseName;
    private int _databaseNameLen = -1;
    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;
    // wire type 2: length-delimited
    private static final int _DATABASE_NAME_TAG = ((_DATABASE_NAME_FIELD_NUMBER << 3)
            |
            2);
    /**
     * The tag is (1 << 3) | 2 = 10; being below 128 it takes one varint byte.
     */
    private static final int _DATABASE_NAME_TAG_SIZE =
            org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(_DATABASE_NAME_TAG);
    /**
     * Each field owns one bit of _bitField0: 0x1, 0x2 and 0x4.
     */
    private static final int _DATABASE_NAME_MASK = 0x1;

    private boolean ignoreIfNotExists;
    private static final int _IGNORE_IF_NOT_EXISTS_FIELD_NUMBER = 2;
    // wire type 0: varint
    private static final int _IGNORE_IF_NOT_EXISTS_TAG = ((_IGNORE_IF_NOT_EXISTS_FIELD_NUMBER << 3)
            |
            0);
    /**
     * The tag is (2 << 3) | 0 = 16, one varint byte.
     */
    private static final int _IGNORE_IF_NOT_EXISTS_TAG_SIZE =
            org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(_IGNORE_IF_NOT_EXISTS_TAG);
    private static final int _IGNORE_IF_NOT_EXISTS_MASK = 0x2;

    private boolean cascade;
    private static final int _CASCADE_FIELD_NUMBER = 3;
    // wire type 0: varint
    private static final int _CASCADE_TAG = ((_CASCADE_FIELD_NUMBER << 3)
            |
            0);
    /**
     * The tag is (3 << 3) | 0 = 24, one varint byte.
     */
    private static final int _CASCADE_TAG_SIZE =
            org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(_CASCADE_TAG);
    private static final int _CASCADE_MASK = 0x4;

    private int _bitField0;
    /**
     * Equals 0x7, so checkRequiredFields passes only when all three fields are present.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0 | _DATABASE_NAME_MASK
            | _IGNORE_IF_NOT_EXISTS_MASK | _CASCADE_MASK;
}

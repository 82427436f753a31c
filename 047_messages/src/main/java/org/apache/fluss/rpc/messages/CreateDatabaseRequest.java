/*
 * Carries a database name, an ignore-if-exists flag and optional JSON bytes, and converts them to
 * and from the protobuf wire format. Each field has a bit in _bitField0 that records whether it is
 * set. Setters set the bit and reset _cachedSize, and the has and clear methods test or drop the
 * bit. The name and flag are required, so writeTo, totalSize and parseFrom each call
 * checkRequiredFields and throw IllegalStateException when either is missing. The string's UTF-8
 * length is computed once in the setter or parser and reused by totalSize and writeTo.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class CreateDatabaseRequest implements ApiMessage {
    private String databaseName;
    private int _databaseNameLen = -1;
    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;
    /**
     * The tag is (field 1 << 3) | wire type 2, the length-delimited type, which gives 10.
     */
    private static final int _DATABASE_NAME_TAG = 10;

    // Pre-computed tag sizes
    private static final int _DATABASE_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_DATABASE_NAME_TAG);
    /**
     * Bit 0 of _bitField0 records whether the name is set. The flag uses bit 1 and the JSON uses
     * bit 2.
     */
    private static final int _DATABASE_NAME_MASK = 1 << 0;

    // Field declarations
    private boolean ignoreIfExists;

    private static final int _IGNORE_IF_EXISTS_FIELD_NUMBER = 2;
    /**
     * The tag is (field 2 << 3) | wire type 0, the varint type, which gives 16.
     */
    private static final int _IGNORE_IF_EXISTS_TAG = 16;

    // Pre-computed tag sizes
    private static final int _IGNORE_IF_EXISTS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_IGNORE_IF_EXISTS_TAG);
    private static final int _IGNORE_IF_EXISTS_MASK = 1 << 1;

    // Optional fields
    private byte[] databaseJson;
    private int _databaseJsonLen = -1;
    private static final int _DATABASE_JSON_FIELD_NUMBER = 3;
    /**
     * The tag is (field 3 << 3) | wire type 2, which gives 26.
     */
    private static final int _DATABASE_JSON_TAG = 26;

    // Pre-computed tag sizes
    private static final int _DATABASE_JSON_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_DATABASE_JSON_TAG);
    private static final int _DATABASE_JSON_MASK = 1 << 2;

    // Bit fields
    private int _bitField0;

    // Required fields mask
    private static final int _REQUIRED_FIELDS_MASK0 = _DATABASE_NAME_MASK | _IGNORE_IF_EXISTS_MASK;

    /**
     * Check if 'database_name' is set.
     *
     * @return true if 'database_name' is set.
     */
    public boolean hasDatabaseName() {
        return (_bitField0 & _DATABASE_NAME_MASK) != 0;
    }

    /**
     * Get the value of 'database_name'.
     *
     * @return the value of 'database_name'.
     */
    public String getDatabaseName() {
        if (!hasDatabaseName()) {
            throw new IllegalStateException("Field 'database_name' is not set");
        }
        return databaseName;
    }

    /**
     * Set the value of 'database_name'.
     *
     * @param databaseName the value to set.
     * @return this instance for chaining.
     */
    public CreateDatabaseRequest setDatabaseName(String databaseName) {
        if (databaseName == null) {
            throw new NullPointerException("Field 'database_name' cannot be null");
        }
        this.databaseName = databaseName;
        _bitField0 = _bitField0 | _DATABASE_NAME_MASK;
        // Caches the UTF-8 byte length, which can exceed the character count. writeTo passes it to
        // writeString, and totalSize adds it without re-encoding.
        _databaseNameLen = ProtoCodecUtils.computeStringUTF8Size(databaseName);
        _cachedSize = -1;

        return this;
    }

    /**
     * Clears the 'database_name' field.
     *
     * @return this instance for chaining.
     */
    public CreateDatabaseRequest clearDatabaseName() {
        _bitField0 = _bitField0 & ~_DATABASE_NAME_MASK;
        databaseName = null;
        _databaseNameLen = -1;

        return this;
    }

    /**
     * Check if 'ignore_if_exists' is set.
     *
     * @return true if 'ignore_if_exists' is set.
     */
    public boolean hasIgnoreIfExists() {
        return (_bitField0 & _IGNORE_IF_EXISTS_MASK) != 0;
    }

    /**
     * Get the value of 'ignore_if_exists'.
     *
     * @return the value of 'ignore_if_exists'.
     */
    public boolean isIgnoreIfExists() {
        if (!hasIgnoreIfExists()) {
            throw new IllegalStateException("Field 'ignore_if_exists' is not set");
        }
        return ignoreIfExists;
    }

    /**
     * Set the value of 'ignore_if_exists'.
     *
     * @param ignoreIfExists the value to set.
     * @return this instance for chaining.
     */
    public CreateDatabaseRequest setIgnoreIfExists(boolean ignoreIfExists) {
        this.ignoreIfExists = ignoreIfExists;
        _bitField0 = _bitField0 | _IGNORE_IF_EXISTS_MASK;

        _cachedSize = -1;

        return this;
    }

    /**
     * Clears the 'ignore_if_exists' field.
     *
     * @return this instance for chaining.
     */
    public CreateDatabaseRequest clearIgnoreIfExists() {
        _bitField0 = _bitField0 & ~_IGNORE_IF_EXISTS_MASK;

        return this;
    }

    /**
     * Check if 'database_json' is set.
     *
     * @return true if 'database_json' is set.
     */
    public boolean hasDatabaseJson() {
        return (_bitField0 & _DATABASE_JSON_MASK) != 0;
    }

    /**
     * Get the size of 'database_json'.
     *
     * @return the size of 'database_json'.
     */
    public int getDatabaseJsonSize() {
        if (!hasDatabaseJson()) {
            throw new IllegalStateException("Field 'database_json' is not set");
        }
        return _databaseJsonLen;
    }

    /**
     * Get the value of 'database_json'.
     *
     * @return the value of 'database_json'.
     */
    public byte[] getDatabaseJson() {
        return databaseJson;
    }

    /**
     * Set the value of 'database_json'.
     *
     * @param databaseJson the value to set.
     * @return this instance for chaining.
     */
    public CreateDatabaseRequest setDatabaseJson(byte[] databaseJson) {
        this.databaseJson = databaseJson;
        _bitField0 = _bitField0 | _DATABASE_JSON_MASK;
        // The length is taken from the array itself, so a null argument throws
        // NullPointerException here after the field and bit are already assigned.
        _databaseJsonLen = databaseJson.length;
        _cachedSize = -1;

        return this;
    }

    /**
     * Clears the 'database_json' field.
     *
     * @return this instance for chaining.
     */
    public CreateDatabaseRequest clearDatabaseJson() {
        _bitField0 = _bitField0 & ~_DATABASE_JSON_MASK;
        databaseJson = null;
        _databaseJsonLen = -1;
        _cachedSize = -1;

        return this;
    }

    /** {@inheritDoc} */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /** {@inheritDoc} */
    @Override
    public void writeTo(WritableOutput _w) {
        // Runs before anything is written, so a message missing a required field leaves no partial
        // bytes in the output.
        checkRequiredFields();

        _w.writeVarInt(_DATABASE_NAME_TAG);
        _w.writeVarInt(_databaseNameLen);
        _w.writeString(databaseName, _databaseNameLen);

        _w.writeVarInt(_IGNORE_IF_EXISTS_TAG);
        // The flag is encoded as a one-byte varint, which matches the single byte counted in
        // totalSize.
        _w.writeBoolean(ignoreIfExists);

        // The optional JSON is written only when its bit is set. An absent field costs nothing on
        // the wire.
        if (hasDatabaseJson()) {
            _w.writeVarInt(_DATABASE_JSON_TAG);
            _w.writeVarInt(_databaseJsonLen);
            _w.writeByteArray(databaseJson, 0, _databaseJsonLen);
        }
    }

    /** {@inheritDoc} */
    @Override
    public int totalSize() {
        // The check runs before the cache lookup, so a missing required field throws even when a
        // size is cached.
        checkRequiredFields();

        if (this._cachedSize > -1) {
            return this._cachedSize;
        }

        // For example, name "db1" with no JSON gives 1 + 1 + 3 for the name plus 1 + 1 for the
        // flag, which is 7. Adding 200 JSON bytes adds 1 + 2 + 200, because 200 needs a two-byte
        // varint, for a total of 210.
        int _size = 0;
        _size += _DATABASE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_databaseNameLen);
        _size += _databaseNameLen;

        _size += _IGNORE_IF_EXISTS_TAG_SIZE;
        _size += 1; // size for boolean

        if (hasDatabaseJson()) {
            _size += _DATABASE_JSON_TAG_SIZE;
            _size += (ProtoCodecUtils.computeVarIntSize(_databaseJsonLen) + _databaseJsonLen);
        }

        this._cachedSize = _size;
        return _size;
    }

    /** {@inheritDoc} */
    @Override
    public int zeroCopySize() {
        // No field is counted here, so the result is always 0.
        int _size = 0;

        return _size;
    }

    /** {@inheritDoc} */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets all fields and bits first, so a reused instance keeps nothing from earlier
        // content.
        this.clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _DATABASE_NAME_TAG:
                    {
                        _bitField0 = _bitField0 | _DATABASE_NAME_MASK;
                        _databaseNameLen = ProtoCodecUtils.readVarInt(_buffer);

                        // readString reads at the current reader index without moving it. That is
                        // why skipBytes follows to step past the string.
                        databaseName =
                                ProtoCodecUtils.readString(
                                        _buffer, _buffer.readerIndex(), _databaseNameLen);
                        _buffer.skipBytes(_databaseNameLen);
                        continue;
                    }
                case _IGNORE_IF_EXISTS_TAG:
                    {
                        _bitField0 = _bitField0 | _IGNORE_IF_EXISTS_MASK;
                        // Only a varint equal to 1 reads as true. Any other value, including 2,
                        // reads as false.
                        ignoreIfExists = ProtoCodecUtils.readVarInt(_buffer) == 1;
                        continue;
                    }
                case _DATABASE_JSON_TAG:
                    {
                        _bitField0 = _bitField0 | _DATABASE_JSON_MASK;
                        _databaseJsonLen = ProtoCodecUtils.readVarInt(_buffer);

                        // Copies the bytes into a new array. readBytes advances the reader index
                        // past them.
                        databaseJson = new byte[_databaseJsonLen];
                        _buffer.readBytes(databaseJson);
                        continue;
                    }
                default:
                    {
                        // Unknown tags are skipped, so extra fields from the sender do not fail
                        // parsing.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Throws if either required field never appeared. Any fields read before the throw stay
        // set.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        // Masking and comparing with the whole mask requires every required bit, not just one of
        // them.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /** Clears all fields. */
    public CreateDatabaseRequest clear() {
        // The flag's value is not reset, but _bitField0 becomes 0, so hasIgnoreIfExists returns
        // false and isIgnoreIfExists throws.
        databaseName = null;
        _databaseNameLen = -1;

        databaseJson = null;
        _databaseJsonLen = -1;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;

        return this;
    }

    /** Copy from another instance. */
    public CreateDatabaseRequest copyFrom(CreateDatabaseRequest _other) {
        // Only fields set on the other instance are copied. The JSON array is stored by reference
        // through setDatabaseJson, so both instances share it.
        _cachedSize = -1;
        if (_other.hasDatabaseName()) {
            setDatabaseName(_other.getDatabaseName());
        }

        if (_other.hasIgnoreIfExists()) {
            setIgnoreIfExists(_other.ignoreIfExists);
        }

        if (_other.hasDatabaseJson()) {
            setDatabaseJson(_other.getDatabaseJson());
        }
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] toByteArray() {
        // totalSize throws if a required field is missing, so no array is allocated for an
        // incomplete message.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /** {@inheritDoc} */
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

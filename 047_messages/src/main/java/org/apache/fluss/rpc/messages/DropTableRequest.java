package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Request to drop a table in Fluss.
 *
 * <p>This request indicates that a table should be deleted, specified by its fully qualified table
 * path.
 */
public final class DropTableRequest implements ApiMessage {
    /** Table path, The fully qualified path of the table to drop. */
    private PbTablePath tablePath;

    private static final int _TABLE_PATH_FIELD_NUMBER = 1;
    /**
     * Field 1 is length-delimited: (1 << 3) | 2 = 10.
     */
    private static final int _TABLE_PATH_TAG = 10;
    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    private static final int _TABLE_PATH_MASK = 1 << 0;

    /**
     * Whether table path is set.
     *
     * <p>Table path, The fully qualified path of the table to drop.
     */
    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    /**
     * Returns field `table_path`.
     *
     * <p>Table path, The fully qualified path of the table to drop.
     */
    public PbTablePath getTablePath() {
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /**
     * Set and get field `table_path`.
     *
     * <p>Table path, The fully qualified path of the table to drop.
     */
    public PbTablePath setTablePath() {
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    /**
     * Set field `table_path`.
     *
     * <p>Table path, The fully qualified path of the table to drop.
     */
    public DropTableRequest setTablePath(PbTablePath tablePath) {
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear field `table_path`.
     *
     * <p>Table path, The fully qualified path of the table to drop.
     */
    public DropTableRequest clearTablePath() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }

    /** Ignore if not exists, If set, dropping a table that does not exist is not an error. */
    private boolean ignoreIfNotExists;

    private static final int _IGNORE_IF_NOT_EXISTS_FIELD_NUMBER = 2;
    /**
     * Field 2 uses varint wire type 0: (2 << 3) | 0 = 16. The same field in DropPartitionRequest
     * is field 3, so its tag there is 24.
     */
    private static final int _IGNORE_IF_NOT_EXISTS_TAG = 16;
    private static final int _IGNORE_IF_NOT_EXISTS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_IGNORE_IF_NOT_EXISTS_TAG);
    private static final int _IGNORE_IF_NOT_EXISTS_MASK = 1 << 1;

    /**
     * Whether ignore if not exists is set.
     *
     * <p>Ignore if not exists, If set, dropping a table that does not exist is not an error.
     */
    public boolean hasIgnoreIfNotExists() {
        return (_bitField0 & _IGNORE_IF_NOT_EXISTS_MASK) != 0;
    }

    /**
     * Returns field `ignore_if_not_exists`.
     *
     * <p>Ignore if not exists, If set, dropping a table that does not exist is not an error.
     */
    public boolean isIgnoreIfNotExists() {
        if (!hasIgnoreIfNotExists()) {
            throw new IllegalStateException("Field 'ignore_if_not_exists' is not set");
        }
        return ignoreIfNotExists;
    }

    /**
     * Set field `ignore_if_not_exists`.
     *
     * <p>Ignore if not exists, If set, dropping a table that does not exist is not an error.
     */
    public DropTableRequest setIgnoreIfNotExists(boolean ignoreIfNotExists) {
        this.ignoreIfNotExists = ignoreIfNotExists;
        _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear field `ignore_if_not_exists`.
     *
     * <p>Ignore if not exists, If set, dropping a table that does not exist is not an error.
     */
    public DropTableRequest clearIgnoreIfNotExists() {
        _bitField0 &= ~_IGNORE_IF_NOT_EXISTS_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * Both fields are required, giving mask 0b11 = 3. ignore_if_not_exists must be set explicitly,
     * even when false.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _IGNORE_IF_NOT_EXISTS_MASK | _TABLE_PATH_MASK;

    /**
     * Returns the serialized size in bytes.
     *
     * @return total serialized size in bytes
     */
    @Override
    public int totalSize() {
        // Checked before the cache lookup, so a cached size never hides a required field that was
        // cleared later.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // With a 40-byte table path: (1 + 1 + 40) + (1 + 1) = 44 bytes. A path body of 128 bytes
        // or more needs a 2-byte length prefix.
        _size += _TABLE_PATH_TAG_SIZE;
        int MsgsizeTablePath = tablePath.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
        _size += _IGNORE_IF_NOT_EXISTS_TAG_SIZE;
        _size += 1;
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
    public void writeTo(WritableOutput _w) {
        // Validated before writing, so nothing partial reaches the output.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_PATH_TAG);
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);
        _w.writeVarInt(_IGNORE_IF_NOT_EXISTS_TAG);
        _w.writeBoolean(ignoreIfNotExists);
    }

    /**
     * Returns the calculated zero-copy size of this message.
     *
     * @return zero-copy size in bytes
     */
    @Override
    public int zeroCopySize() {
        int _size = 0;
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }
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
        // Clears first so values from an earlier parse never carry over.
        clear();
        // Reading stops at readerIndex + _size, so the message may be embedded in a larger buffer.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_PATH_TAG:
                    {
                        _bitField0 |= _TABLE_PATH_MASK;
                        int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                        setTablePath().parseFrom(_buffer, tablePathSize);
                        break;
                    }
                case _IGNORE_IF_NOT_EXISTS_TAG:
                    {
                        _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
                        // Only 1 reads as true; any other varint reads as false. A repeated tag
                        // overwrites the earlier value.
                        ignoreIfNotExists = ProtoCodecUtils.readVarInt(_buffer) == 1;
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped, so newer peers can send extra fields.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Throws if either field never appeared, including on an empty input.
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

    /** Clears all fields. */
    public DropTableRequest clear() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;

        _bitField0 = 0;

        return this;
    }

    /** Copies all set field values from the given message to this message. */
    public DropTableRequest copyFrom(DropTableRequest _other) {
        _cachedSize = -1;
        // Only fields set in _other are copied. Unset ones keep their value here.
        if (_other.hasTablePath()) {
            setTablePath().copyFrom(_other.tablePath);
        }

        if (_other.hasIgnoreIfNotExists()) {
            setIgnoreIfNotExists(_other.ignoreIfNotExists);
        }

        return this;
    }

    /** Serializes this message to a byte array. */
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer puts the writer index at the array's end. Resetting it to 0 makes writeTo
        // fill the array from the start.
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

package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Message with one required string field, column_name (field 1).
 */
public final class PbDropColumn implements ApiMessage {
    private String columnName;

    private int _columnNameLen = -1;
    private static final int _COLUMN_NAME_FIELD_NUMBER = 1;
    /**
     * 1 << 3 | 2 = 10, a length-delimited string.
     */
    private static final int _COLUMN_NAME_TAG = 10;
    private static final int _COLUMN_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_COLUMN_NAME_TAG);
    private static final int _COLUMN_NAME_MASK = 1;

    private int _bitField0;

    /**
     * The single field is required. writeTo, totalSize and parseFrom throw IllegalStateException
     * without it.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    /**
     * Check if <code>column_name</code> has been set.
     * @return True if <code>column_name</code> is set
     */
    public boolean hasColumnName() {
        return (_bitField0 & _COLUMN_NAME_MASK) != 0;
    }

    /**
     * Gets the field <code>column_name</code>.
     * @return The value of <code>column_name</code>
     */
    public String getColumnName() {
        if (!hasColumnName()) {
            throw new IllegalStateException("Field 'column_name' is not set");
        }
        return columnName;
    }

    /**
     * Sets the field <code>column_name</code>
     * @param columnName The value to set
     */
    public PbDropColumn setColumnName(String columnName) {
        if (columnName == null) {
            throw new NullPointerException("Field 'column_name' cannot be null");
        }
        this.columnName = columnName;
        _bitField0 |= _COLUMN_NAME_MASK;
        // The UTF-8 byte length is cached so that totalSize and writeTo agree. An empty name gives
        // 0 and is still written with its tag.
        _columnNameLen = ProtoCodecUtils.computeStringUTF8Size(columnName);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field <code>column_name</code>
     */
    public PbDropColumn clearColumnName() {
        _bitField0 &= ~ _COLUMN_NAME_MASK;
        this.columnName = null;
        _columnNameLen = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_COLUMN_NAME_TAG);
        _w.writeVarInt(_columnNameLen);
        // Writes exactly _columnNameLen bytes, as computed by the setter.
        _w.writeString(columnName, _columnNameLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        _size += _COLUMN_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_columnNameLen);
        // For "id": 1 tag byte + 1 length byte + 2 string bytes = 4.
        _size += _columnNameLen;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // No field here is written by zero-copy, so this is always 0.
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Reset first so that a previous name does not survive a parse whose input lacks the
        // field.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COLUMN_NAME_TAG: {
                    _bitField0 |= _COLUMN_NAME_MASK;
                    this._columnNameLen = ProtoCodecUtils.readVarInt(_buffer);
                    int columnNameBufferIdx = _buffer.readerIndex();
                    this.columnName = ProtoCodecUtils.readString(_buffer, columnNameBufferIdx, _columnNameLen);
                    // readString does not advance the reader; this skip moves past the string
                    // bytes.
                    _buffer.skipBytes(_columnNameLen);
                    break;
                }
                default: {
                    // Unknown tags are skipped, so input carrying extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }

        checkRequiredFields();

        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Gets the buffer this message was last parsed from.
     *
     * @return The buffer passed to the last {@code parseFrom(ByteBuf, int)}, or {@code null}
     *     if the message has not been parsed or has been cleared since.
     */
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbDropColumn clear() {
        this.columnName = null;
        _columnNameLen = -1;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies all fields from the specified message into this message.
     * Only fields that are present in {@code _other} will be copied.
     *
     * @param _other The source message to copy from.
     * @return This message instance.
     */
    public PbDropColumn copyFrom(PbDropColumn _other) {
        // If the name is absent in _other, this message's name is left unchanged.
        _cachedSize = -1;
        if (_other.hasColumnName()) {
            setColumnName(_other.getColumnName());
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /** Cached total serialized size to optimize repeated calls. */
    private int _cachedSize = -1;

    /** The buffer this message was last parsed from. */
    private ByteBuf _parsedBuffer;

}

/*
 * Encodes and decodes a protobuf message describing one column to add: a required name, required
 * raw bytes holding the data type, an optional comment and a required int32 position type. Each
 * setter stores the value, sets its bit in _bitField0, and precomputes any length that
 * serialization needs. totalSize and writeTo both read that state and emit fields in field-number
 * order. parseFrom resets the message with clear and then refills it from tagged input.
 * Serialization and a finished parse both throw IllegalStateException unless all three required
 * bits are set.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Protobuf type {@code PbAddColumn}
 */
public final class PbAddColumn implements ApiMessage {
    private String columnName;
    /**
     * Holds the UTF-8 byte length of columnName, computed once in the setter so that totalSize and
     * writeTo do not encode the string again; -1 means unset.
     */
    private int _columnNameLen = -1;

    /**
     * <code>required string column_name = 1;</code>
     */
    private static final int _COLUMN_NAME_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field number 1 shifted left three bits OR wire type 2, the length-delimited type;
     * since it is below 128 its varint form takes one byte.
     */
    private static final int _COLUMN_NAME_TAG = 10;
    private static final int _COLUMN_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_COLUMN_NAME_TAG);
    /**
     * Presence bit 0 in _bitField0; getters throw unless this bit is set.
     */
    private static final int _COLUMN_NAME_MASK = 1 << 0;

    public boolean hasColumnName() {
        return (_bitField0 & _COLUMN_NAME_MASK) != 0;
    }

    public String getColumnName() {
        if (!hasColumnName()) {
            throw new IllegalStateException("Field 'column_name' is not set");
        }
        return columnName;
    }

    /**
     * Null is rejected before any state changes, so a failed call leaves the message as it was;
     * the cached size is reset because the length may differ.
     */
    public PbAddColumn setColumnName(String columnName) {
        if (columnName == null) {
            throw new NullPointerException("Field 'column_name' cannot be null");
        }
        this.columnName = columnName;
        _bitField0 |= _COLUMN_NAME_MASK;
        _columnNameLen = ProtoCodecUtils.computeStringUTF8Size(columnName);
        _cachedSize = -1;
        return this;
    }

    public PbAddColumn clearColumnName() {
        _bitField0 &= ~_COLUMN_NAME_MASK;
        columnName = null;
        _columnNameLen = -1;
        return this;
    }

    private byte[] dataTypeJson = null;
    private int _dataTypeJsonLen = -1;

    /**
     * <code>required bytes data_type_json = 2;</code>
     */
    private static final int _DATA_TYPE_JSON_FIELD_NUMBER = 2;
    /**
     * Tag 18 is field 2 with wire type 2, a single byte on the wire.
     */
    private static final int _DATA_TYPE_JSON_TAG = 18;
    private static final int _DATA_TYPE_JSON_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_DATA_TYPE_JSON_TAG);
    private static final int _DATA_TYPE_JSON_MASK = 1 << 1;

    public boolean hasDataTypeJson() {
        return (_bitField0 & _DATA_TYPE_JSON_MASK) != 0;
    }

    /**
     * Returns the byte count recorded when the array was set or parsed, not a fresh array length.
     */
    public int getDataTypeJsonSize() {
        if (!hasDataTypeJson()) {
            throw new IllegalStateException("Field 'data_type_json' is not set");
        }
        return _dataTypeJsonLen;
    }

    /**
     * Unlike the other getters this one makes no presence check: it returns the stored reference,
     * which is null when unset or after clear.
     */
    public byte[] getDataTypeJson() {
        return dataTypeJson;
    }

    public PbAddColumn setDataTypeJson(byte[] dataTypeJson) {
        // The caller's array itself is kept, so later edits to its contents are what writeTo
        // emits, while the recorded length stays the one read here.
        this.dataTypeJson = dataTypeJson;
        _bitField0 |= _DATA_TYPE_JSON_MASK;
        _dataTypeJsonLen = dataTypeJson.length;
        _cachedSize = -1;
        return this;
    }

    public PbAddColumn clearDataTypeJson() {
        _bitField0 &= ~_DATA_TYPE_JSON_MASK;
        dataTypeJson = null;
        _dataTypeJsonLen = -1;
        return this;
    }

    private String comment;
    private int _commentLen = -1;

    /**
     * <code>optional string comment = 3;</code>
     */
    private static final int _COMMENT_FIELD_NUMBER = 3;
    /**
     * Tag 26 is field 3 with wire type 2.
     */
    private static final int _COMMENT_TAG = 26;
    private static final int _COMMENT_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_COMMENT_TAG);
    private static final int _COMMENT_MASK = 1 << 2;

    public boolean hasComment() {
        return (_bitField0 & _COMMENT_MASK) != 0;
    }

    public String getComment() {
        if (!hasComment()) {
            throw new IllegalStateException("Field 'comment' is not set");
        }
        return comment;
    }

    public PbAddColumn setComment(String comment) {
        if (comment == null) {
            throw new NullPointerException("Field 'comment' cannot be null");
        }
        this.comment = comment;
        _bitField0 |= _COMMENT_MASK;
        _commentLen = ProtoCodecUtils.computeStringUTF8Size(comment);
        _cachedSize = -1;
        return this;
    }

    public PbAddColumn clearComment() {
        _bitField0 &= ~_COMMENT_MASK;
        comment = null;
        _commentLen = -1;
        _cachedSize = -1;
        return this;
    }

    private int columnPositionType;

    /**
     * <code>required int32 column_position_type = 4;</code>
     */
    private static final int _COLUMN_POSITION_TYPE_FIELD_NUMBER = 4;
    /**
     * Tag 32 is field 4 with wire type 0, a plain varint, so no length prefix follows it.
     */
    private static final int _COLUMN_POSITION_TYPE_TAG = 32;
    private static final int _COLUMN_POSITION_TYPE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_COLUMN_POSITION_TYPE_TAG);
    private static final int _COLUMN_POSITION_TYPE_MASK = 1 << 3;

    public boolean hasColumnPositionType() {
        return (_bitField0 & _COLUMN_POSITION_TYPE_MASK) != 0;
    }

    public int getColumnPositionType() {
        if (!hasColumnPositionType()) {
            throw new IllegalStateException("Field 'column_position_type' is not set");
        }
        return columnPositionType;
    }

    public PbAddColumn setColumnPositionType(int columnPositionType) {
        this.columnPositionType = columnPositionType;
        _bitField0 |= _COLUMN_POSITION_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAddColumn clearColumnPositionType() {
        _bitField0 &= ~_COLUMN_POSITION_TYPE_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * Bits 0, 1 and 3 give 0b1011 = 11; the comment bit, bit 2, is left out because that field is
     * optional.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _COLUMN_NAME_MASK | _DATA_TYPE_JSON_MASK | _COLUMN_POSITION_TYPE_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Reports how many bytes this call added, measured as the change in the buffer's writer
        // index.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Checked before any byte is written, so an incomplete message leaves the output
        // untouched.
        checkRequiredFields();
        _w.writeVarInt(_COLUMN_NAME_TAG);
        _w.writeVarInt(_columnNameLen);
        _w.writeString(columnName, _columnNameLen);
        _w.writeVarInt(_DATA_TYPE_JSON_TAG);
        _w.writeVarInt(_dataTypeJsonLen);
        _w.writeByteArray(dataTypeJson, 0, _dataTypeJsonLen);
        // An unset comment is left out entirely: no tag, no length, no bytes.
        if (hasComment()) {
            _w.writeVarInt(_COMMENT_TAG);
            _w.writeVarInt(_commentLen);
            _w.writeString(comment, _commentLen);
        }
        _w.writeVarInt(_COLUMN_POSITION_TYPE_TAG);
        _w.writeVarInt(columnPositionType);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // A cached value is trusted only while no setter has reset it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Example: name "id", 10 bytes of type data, no comment, position 0 gives 1+1+2 + 1+1+10 +
        // 1+1 = 18 bytes.
        int _size = 0;
        _size += _COLUMN_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_columnNameLen);
        _size += _columnNameLen;
        _size += _DATA_TYPE_JSON_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_dataTypeJsonLen) + _dataTypeJsonLen;
        if (hasComment()) {
            _size += _COMMENT_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_commentLen);
            _size += _commentLen;
        }
        _size += _COLUMN_POSITION_TYPE_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(columnPositionType);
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
        // Clearing first keeps fields from an earlier parse from surviving into this one.
        clear();
        // Reading stops at this absolute index, so bytes after the message in the buffer are not
        // consumed.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COLUMN_NAME_TAG: {
                    _bitField0 |= _COLUMN_NAME_MASK;
                    _columnNameLen = ProtoCodecUtils.readVarInt(_buffer);
                    // readString reads at the given index without moving the reader index, which
                    // is why skipBytes then steps past the string.
                    columnName = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _columnNameLen);
                    _buffer.skipBytes(_columnNameLen);
                }
                continue;
                case _DATA_TYPE_JSON_TAG: {
                    _bitField0 |= _DATA_TYPE_JSON_MASK;
                    _dataTypeJsonLen = ProtoCodecUtils.readVarInt(_buffer);
                    dataTypeJson = new byte[_dataTypeJsonLen];
                    _buffer.readBytes(dataTypeJson);
                }
                continue;
                case _COMMENT_TAG: {
                    _bitField0 |= _COMMENT_MASK;
                    _commentLen = ProtoCodecUtils.readVarInt(_buffer);
                    comment = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _commentLen);
                    _buffer.skipBytes(_commentLen);
                }
                continue;
                case _COLUMN_POSITION_TYPE_TAG: {
                    _bitField0 |= _COLUMN_POSITION_TYPE_MASK;
                    columnPositionType = ProtoCodecUtils.readVarInt(_buffer);
                }
                continue;
                default:
                   // Tags not listed above are skipped rather than rejected, so input that carries
                   // extra fields still parses.
                   ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Required fields may arrive in any order, so their presence is only checked once the loop
        // has ended.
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

    public PbAddColumn clear() {
        columnName = null;
        _columnNameLen = -1;
        dataTypeJson = null;
        _dataTypeJsonLen = -1;
        comment = null;
        _commentLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Only fields set on the source are copied; fields already set here but absent there keep
     * their values, and the data-type array is shared, not duplicated.
     */
    public PbAddColumn copyFrom(PbAddColumn _other) {
        _cachedSize = -1;
        if (_other.hasColumnName()) {
            this.setColumnName(_other.getColumnName());
        }
        if (_other.hasDataTypeJson()) {
            this.setDataTypeJson(_other.getDataTypeJson());
        }
        if (_other.hasComment()) {
            this.setComment(_other.getComment());
        }
        if (_other.hasColumnPositionType()) {
            this.setColumnPositionType(_other.columnPositionType);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize gives the exact length, and writerIndex(0) makes writing start at the front of
        // the wrapped array, so the array is filled completely.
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

    // cached size of the object for fast serialization
    private int _cachedSize = -1;

    // reference to the buffer the message was last parsed from
    private ByteBuf _parsedBuffer;
}

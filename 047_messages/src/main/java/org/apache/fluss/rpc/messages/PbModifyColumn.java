/*
 * Describes a change to one table column as a protobuf message with a required column name,
 * optional data-type JSON bytes, an optional comment string and an optional integer column
 * position type. Field presence is tracked in bits of _bitField0. Setters store each string's or
 * byte array's encoded length next to it, so totalSize and writeTo need not recompute it.
 * totalSize and writeTo require column_name and handle fields in field-number order. parseFrom
 * clears the message, decodes tagged fields until the given length is consumed, and checks the
 * required field at the end.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** A representation of modification to a column. */
public final class PbModifyColumn implements ApiMessage {
    //
    // required string column_name = 1;
    //
    private String columnName;
    /**
     * Encoded byte length of columnName, stored when the name is set or parsed; it is -1 while
     * unset.
     */
    private int _columnNameLen = -1;
    private static final int _COLUMN_NAME_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field 1 with wire type 2 (length-delimited): 1 << 3 | 2.
     */
    private static final int _COLUMN_NAME_TAG = 10;

    /** returns true if field 'column_name' is set */
    public boolean hasColumnName() {
        return (_bitField0 & _COLUMN_NAME_MASK) != 0;
    }

    /** @return the value of field 'column_name'. The field is required. */
    public String getColumnName() {
        if (!hasColumnName()) {
            throw new IllegalStateException("Field 'column_name' is not set");
        }
        return columnName;
    }

    /**
     * Sets field value.
     *
     * @param value the value to set
     */
    public PbModifyColumn setColumnName(String value) {
        if (value == null) {
            throw new NullPointerException("Field 'column_name' cannot be null");
        }
        columnName = value;
        _bitField0 |= _COLUMN_NAME_MASK;
        _columnNameLen = ProtoCodecUtils.computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    /** Makes the field 'column_name' unset. */
    public PbModifyColumn clearColumnName() {
        // Removes the presence bit together with the stored string and its length.
        _bitField0 &= ~_COLUMN_NAME_MASK;
        columnName = null;
        _columnNameLen = -1;
        return this;
    }

    private static final int _COLUMN_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COLUMN_NAME_TAG);
    private static final int _COLUMN_NAME_MASK = 1;

    //
    // optional bytes data_type_json = 2;
    //
    private byte[] dataTypeJson = null;
    /**
     * Byte length of dataTypeJson, taken from the array length; it is -1 while unset.
     */
    private int _dataTypeJsonLen = -1;
    private static final int _DATA_TYPE_JSON_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 2 (length-delimited): 2 << 3 | 2 = 18.
     */
    private static final int _DATA_TYPE_JSON_TAG = 18;
    private static final int _DATA_TYPE_JSON_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_DATA_TYPE_JSON_TAG);

    /** returns true if field 'data_type_json' is set */
    public boolean hasDataTypeJson() {
        return (_bitField0 & _DATA_TYPE_JSON_MASK) != 0;
    }

    /** @return the size of field 'data_type_json'. The field is optional. */
    public int getDataTypeJsonSize() {
        // Throws when the field is unset instead of reporting -1.
        if (!hasDataTypeJson()) {
            throw new IllegalStateException("Field 'data_type_json' is not set");
        }
        return _dataTypeJsonLen;
    }

    /** @return the value of field 'data_type_json'. The field is optional. */
    public byte[] getDataTypeJson() {
        // No presence check here: this returns null when the field was never set or has been
        // cleared, so use hasDataTypeJson to detect absence.
        return dataTypeJson;
    }

    /**
     * Sets field value.
     *
     * @param value the value to set
     */
    public PbModifyColumn setDataTypeJson(byte[] value) {
        // The caller's array is stored directly, not copied, so later changes to its contents
        // change what is written.
        dataTypeJson = value;
        _bitField0 |= _DATA_TYPE_JSON_MASK;
        _dataTypeJsonLen = value.length;
        _cachedSize = -1;
        return this;
    }

    /** Makes the field 'data_type_json' unset. */
    public PbModifyColumn clearDataTypeJson() {
        _bitField0 &= ~_DATA_TYPE_JSON_MASK;
        dataTypeJson = null;
        _dataTypeJsonLen = -1;
        _cachedSize = -1;
        return this;
    }

    private static final int _DATA_TYPE_JSON_MASK = 2;

    //
    // optional string comment = 3;
    //
    private String comment;
    private int _commentLen = -1;
    private static final int _COMMENT_FIELD_NUMBER = 3;
    /**
     * Field 3 with wire type 2 (length-delimited): 3 << 3 | 2 = 26.
     */
    private static final int _COMMENT_TAG = 26;
    private static final int _COMMENT_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_COMMENT_TAG);

    /** returns true if field 'comment' is set */
    public boolean hasComment() {
        return (_bitField0 & _COMMENT_MASK) != 0;
    }

    /** @return the value of field 'comment'. The field is optional. */
    public String getComment() {
        if (!hasComment()) {
            throw new IllegalStateException("Field 'comment' is not set");
        }
        return comment;
    }

    /**
     * Sets field value.
     *
     * @param value the value to set
     */
    public PbModifyColumn setComment(String value) {
        if (value == null) {
            throw new NullPointerException("Field 'comment' cannot be null");
        }
        comment = value;
        _bitField0 |= _COMMENT_MASK;
        _commentLen = ProtoCodecUtils.computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    /** Makes the field 'comment' unset. */
    public PbModifyColumn clearComment() {
        _bitField0 &= ~_COMMENT_MASK;
        comment = null;
        _commentLen = -1;
        _cachedSize = -1;
        return this;
    }

    private static final int _COMMENT_MASK = 4;

    //
    // optional column_position_type = 4;
    //
    private int columnPositionType;
    private static final int _COLUMN_POSITION_TYPE_FIELD_NUMBER = 4;
    /**
     * Field 4 with wire type 0 (varint): 4 << 3 = 32.
     */
    private static final int _COLUMN_POSITION_TYPE_TAG = 32;

    /** returns true if field 'column_position_type' is set */
    public boolean hasColumnPositionType() {
        return (_bitField0 & _COLUMN_POSITION_TYPE_MASK) != 0;
    }

    /** @return the value of field 'column_position_type'. The field is optional. */
    public int getColumnPositionType() {
        if (!hasColumnPositionType()) {
            throw new IllegalStateException("Field 'column_position_type' is not set");
        }
        return columnPositionType;
    }

    /**
     * Sets field value.
     *
     * @param value the value to set
     */
    public PbModifyColumn setColumnPositionType(int value) {
        columnPositionType = value;
        _bitField0 |= _COLUMN_POSITION_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Makes the field 'column_position_type' unset. */
    public PbModifyColumn clearColumnPositionType() {
        _bitField0 &= ~_COLUMN_POSITION_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _COLUMN_POSITION_TYPE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COLUMN_POSITION_TYPE_TAG);
    private static final int _COLUMN_POSITION_TYPE_MASK = 8;

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Nothing is written unless column_name is set.
        checkRequiredFields();
        // The required name is written unconditionally as the tag, the byte length, then the
        // string bytes.
        _w.writeVarInt(_COLUMN_NAME_TAG);
        _w.writeVarInt(_columnNameLen);
        _w.writeString(columnName, _columnNameLen);

        if (hasDataTypeJson()) {
            _w.writeVarInt(_DATA_TYPE_JSON_TAG);
            _w.writeVarInt(_dataTypeJsonLen);
            // Writes exactly _dataTypeJsonLen bytes from the start of the stored array.
            _w.writeByteArray(dataTypeJson, 0, _dataTypeJsonLen);
        }

        if (hasComment()) {
            _w.writeVarInt(_COMMENT_TAG);
            _w.writeVarInt(_commentLen);
            _w.writeString(comment, _commentLen);
        }

        if (hasColumnPositionType()) {
            _w.writeVarInt(_COLUMN_POSITION_TYPE_TAG);
            _w.writeVarInt(columnPositionType);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        // The cached value holds only until a setter or clear stores -1 in it.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // Example: columnName "id" alone costs 1 tag byte, 1 length byte and 2 data bytes, which
        // is 4. A 5-byte dataTypeJson adds 1 + 1 + 5 = 7, and columnPositionType 1 adds 2 more,
        // for 13 in total.
        int _size = 0;
        _size += _COLUMN_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_columnNameLen);
        _size += _columnNameLen;

        if (hasDataTypeJson()) {
            _size += _DATA_TYPE_JSON_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_dataTypeJsonLen) + _dataTypeJsonLen;
        }

        if (hasComment()) {
            _size += _COMMENT_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_commentLen);
            _size += _commentLen;
        }

        if (hasColumnPositionType()) {
            _size += _COLUMN_POSITION_TYPE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(columnPositionType);
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field contributes, so this returns 0 whatever is set.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, final int _size) {
        // Clears first so that values from a previous parse cannot survive into this one.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COLUMN_NAME_TAG:
                    {
                        _bitField0 |= _COLUMN_NAME_MASK;
                        _columnNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        columnName =
                                ProtoCodecUtils.readString(
                                        _buffer, _buffer.readerIndex(), _columnNameLen);
                        // The string is read at the current index, and the reader is then moved
                        // past its bytes explicitly.
                        _buffer.skipBytes(_columnNameLen);
                        continue;
                    }
                case _DATA_TYPE_JSON_TAG:
                    {
                        _bitField0 |= _DATA_TYPE_JSON_MASK;
                        _dataTypeJsonLen = ProtoCodecUtils.readVarInt(_buffer);
                        // A new array is allocated and filled, and readBytes advances the reader
                        // itself, so no skip follows.
                        dataTypeJson = new byte[_dataTypeJsonLen];
                        _buffer.readBytes(dataTypeJson);
                        continue;
                    }
                case _COMMENT_TAG:
                    {
                        _bitField0 |= _COMMENT_MASK;
                        _commentLen = ProtoCodecUtils.readVarInt(_buffer);
                        comment =
                                ProtoCodecUtils.readString(
                                        _buffer, _buffer.readerIndex(), _commentLen);
                        _buffer.skipBytes(_commentLen);
                        continue;
                    }
                case _COLUMN_POSITION_TYPE_TAG:
                    {
                        _bitField0 |= _COLUMN_POSITION_TYPE_MASK;
                        columnPositionType = ProtoCodecUtils.readVarInt(_buffer);
                        continue;
                    }
                default:
                    {
                        // Unknown tags are skipped, so encodings that carry fields this class does
                        // not define still parse.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        continue;
                    }
            }
        }
        // column_name is checked only after the loop because fields may arrive in any order.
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

    /**
     * Drops the string and byte references, and resets lengths, presence, cache and the retained
     * buffer. columnPositionType keeps its number but counts as unset once its bit is cleared.
     */
    public PbModifyColumn clear() {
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
     * Merges onto this object, so fields unset in _other leave this object's values alone. The
     * byte array is shared with _other, not copied.
     */
    public PbModifyColumn copyFrom(PbModifyColumn _other) {
        _cachedSize = -1;
        if (_other.hasColumnName()) {
            setColumnName(_other.getColumnName());
        }

        if (_other.hasDataTypeJson()) {
            setDataTypeJson(_other.getDataTypeJson());
        }

        if (_other.hasComment()) {
            setComment(_other.getComment());
        }

        if (_other.hasColumnPositionType()) {
            setColumnPositionType(_other.columnPositionType);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize, and writerIndex(0) makes writing start at the
        // front of the wrapped array instead of at its end.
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

    private int _bitField0;
    /**
     * Only bit 1, column_name, is required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 1;

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds one table's result of preparing a lake table in protobuf wire form, with four optional
 * fields: an error code, an error message, a table id and a lake table offsets path. Setters mark
 * presence in _bitField0 and drop the cached size. totalSize sums and caches the encoded length of
 * the present fields, and writeTo emits them as tag plus value in field-number order. parseFrom
 * clears the object and refills it from tagged bytes. No field is required, so an untouched
 * message encodes to zero bytes.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class PbPrepareLakeTableRespForTable
    implements
        ApiMessage,
        ErrorMessage
{
    /**
     * Meaningful only while the _ERROR_CODE_MASK bit is set.
     */
    private int errorCode;

    private static final int _ERROR_CODE_FIELD_NUMBER = 1;
    /**
     * 1<<3 | 0 = 8: a varint field with a one-byte tag.
     */
    private static final int _ERROR_CODE_TAG = 8;
    private static final int _ERROR_CODE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    /**
     * Presence bits in _bitField0: error_code 1, error_message 2, table_id 4,
     * lake_table_offsets_path 8.
     */
    private static final int _ERROR_CODE_MASK = 1;

    @Override
    public boolean hasErrorCode()
    {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }

    @Override
    public int getErrorCode()
    {
        // An unset field throws rather than returning a default; check hasErrorCode first.
        if (!hasErrorCode())
        {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return errorCode;
    }

    @Override
    public PbPrepareLakeTableRespForTable setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        // Invalidates the cached encoded length so totalSize recomputes it.
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbPrepareLakeTableRespForTable clearErrorCode()
    {
        _bitField0 &= (~_ERROR_CODE_MASK);
        _cachedSize = -1;
        return this;
    }

    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 2;
    /**
     * 2<<3 | 2 = 18: a length-delimited field.
     */
    private static final int _ERROR_MESSAGE_TAG = 18;
    private static final int _ERROR_MESSAGE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 2;

    @Override
    public boolean hasErrorMessage()
    {
        return (_bitField0 & _ERROR_MESSAGE_MASK) != 0;
    }

    @Override
    public String getErrorMessage()
    {
        if (!hasErrorMessage())
        {
            throw new IllegalStateException("Field 'error_message' is not set");
        }
        return errorMessage;
    }

    @Override
    public PbPrepareLakeTableRespForTable setErrorMessage(String errorMessage)
    {
        if (errorMessage == null)
        {
            // The setter path cannot store a null string.
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // The UTF-8 byte length is stored once for sizing and writing. For example "ab" gives 2,
        // so the field takes 1 tag + 1 length + 2 = 4 bytes.
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbPrepareLakeTableRespForTable clearErrorMessage()
    {
        _bitField0 &= (~_ERROR_MESSAGE_MASK);
        // The string is dropped and its length returns to the -1 unset marker.
        errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    /**
     * -1 while unset; otherwise the UTF-8 length of errorMessage in bytes.
     */
    private int _errorMessageLen = -1;
    private static final int _TABLE_ID_FIELD_NUMBER = 3;
    /**
     * 3<<3 | 0 = 24; the long is written as a 64-bit varint.
     */
    private static final int _TABLE_ID_TAG = 24;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 4;

    public boolean hasTableId()
    {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId()
    {
        if (!hasTableId())
        {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public PbPrepareLakeTableRespForTable setTableId(long tableId)
    {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbPrepareLakeTableRespForTable clearTableId()
    {
        _bitField0 &= (~_TABLE_ID_MASK);
        _cachedSize = -1;
        return this;
    }

    private static final int _LAKE_TABLE_OFFSETS_PATH_FIELD_NUMBER = 4;
    /**
     * 4<<3 | 2 = 34: a length-delimited string.
     */
    private static final int _LAKE_TABLE_OFFSETS_PATH_TAG = 34;
    private static final int _LAKE_TABLE_OFFSETS_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LAKE_TABLE_OFFSETS_PATH_TAG);
    private static final int _LAKE_TABLE_OFFSETS_PATH_MASK = 8;

    public boolean hasLakeTableOffsetsPath()
    {
        return (_bitField0 & _LAKE_TABLE_OFFSETS_PATH_MASK) != 0;
    }

    public String getLakeTableOffsetsPath()
    {
        if (!hasLakeTableOffsetsPath())
        {
            throw new IllegalStateException("Field 'lake_table_offsets_path' is not set");
        }
        return lakeTableOffsetsPath;
    }

    public PbPrepareLakeTableRespForTable setLakeTableOffsetsPath(String lakeTableOffsetsPath)
    {
        if (lakeTableOffsetsPath == null)
        {
            throw new NullPointerException("Field 'lake_table_offsets_path' cannot be null");
        }
        this.lakeTableOffsetsPath = lakeTableOffsetsPath;
        _bitField0 |= _LAKE_TABLE_OFFSETS_PATH_MASK;
        // For example, a 200-byte path needs a two-byte length prefix, so the field takes 1 + 2 +
        // 200 = 203 bytes.
        _lakeTableOffsetsPathLen = ProtoCodecUtils.computeStringUTF8Size(lakeTableOffsetsPath);
        _cachedSize = -1;
        return this;
    }

    public PbPrepareLakeTableRespForTable clearLakeTableOffsetsPath()
    {
        _bitField0 &= (~_LAKE_TABLE_OFFSETS_PATH_MASK);
        lakeTableOffsetsPath = null;
        _lakeTableOffsetsPathLen = -1;
        _cachedSize = -1;
        return this;
    }

    /**
     * -1 while unset; otherwise the UTF-8 length of lakeTableOffsetsPath in bytes.
     */
    private int _lakeTableOffsetsPathLen = -1;
    private String errorMessage;
    private long tableId;

    private String lakeTableOffsetsPath;

    private int _bitField0;

    /**
     * Zero: no field is required, so writeTo and totalSize do no presence check and parseFrom
     * accepts any subset of fields.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    @Override
    public int writeTo(ByteBuf _b)
    {
        // The start index is kept so the return value is only the bytes this call added.
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w)
    {
        // Each field is written only when its presence bit is set.
        if (hasErrorCode())
        {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }
        if (hasErrorMessage())
        {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            // Length prefix then the bytes, using the UTF-8 size stored when the string was set or
            // parsed.
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
        if (hasTableId())
        {
            _w.writeVarInt(_TABLE_ID_TAG);
            _w.writeVarInt64(tableId);
        }
        if (hasLakeTableOffsetsPath())
        {
            _w.writeVarInt(_LAKE_TABLE_OFFSETS_PATH_TAG);
            _w.writeVarInt(_lakeTableOffsetsPathLen);
            _w.writeString(lakeTableOffsetsPath, _lakeTableOffsetsPathLen);
        }
    }

    private int _cachedSize = -1;
    @Override
    public int totalSize()
    {
        // _cachedSize is -1 after any setter or clear; zero is a valid cached size.
        if (_cachedSize > -1)
        {
            return _cachedSize;
        }
        int _size = 0;
        if (hasErrorCode())
        {
            _size += _ERROR_CODE_TAG_SIZE;
            // For example, error code 5 takes 1 tag + 1 value = 2 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);
        }
        if (hasErrorMessage())
        {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
            _size += _errorMessageLen;
        }
        if (hasTableId())
        {
            _size += _TABLE_ID_TAG_SIZE;
            // A 64-bit varint size, since tableId is a long.
            _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        }
        if (hasLakeTableOffsetsPath())
        {
            _size += _LAKE_TABLE_OFFSETS_PATH_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_lakeTableOffsetsPathLen);
            _size += _lakeTableOffsetsPathLen;
        }
        // The result stays cached until a setter, clear or parse resets _cachedSize.
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize()
    {
        // No nested messages, so nothing counts toward the zero-copy size.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size)
    {
        // Resetting first makes fields absent from the input read as unset, not as leftovers.
        clear();
        // _size bounds this message within the buffer; bytes past _endIdx are not read.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx)
        {
            // The switch matches the whole tag, so a known field number arriving with another wire
            // type falls to default.
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag)
            {
                case _ERROR_CODE_TAG:
                {
                    _bitField0 |= _ERROR_CODE_MASK;
                    errorCode = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _ERROR_MESSAGE_TAG:
                {
                    _bitField0 |= _ERROR_MESSAGE_MASK;
                    _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                    // readString is given the start index and length, and skipBytes then moves the
                    // reader past the string.
                    final int _saveIdx = _buffer.readerIndex();
                    errorMessage = ProtoCodecUtils.readString(_buffer, _saveIdx, _errorMessageLen);
                    _buffer.skipBytes(_errorMessageLen);
                    break;
                }
                case _TABLE_ID_TAG:
                {
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _LAKE_TABLE_OFFSETS_PATH_TAG:
                {
                    _bitField0 |= _LAKE_TABLE_OFFSETS_PATH_MASK;
                    _lakeTableOffsetsPathLen = ProtoCodecUtils.readVarInt(_buffer);
                    // Same framing as the error message: length, read from the saved index, then
                    // skip.
                    final int _saveIdx = _buffer.readerIndex();
                    lakeTableOffsetsPath = ProtoCodecUtils.readString(_buffer, _saveIdx, _lakeTableOffsetsPathLen);
                    _buffer.skipBytes(_lakeTableOffsetsPathLen);
                    break;
                }
                default:
                {
                    // Unknown tags are skipped rather than rejected.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }

            }
        }
        // No required-field check follows, since none is required.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed()
    {
        // Every field is decoded in parseFrom itself.
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf()
    {
        return _parsedBuffer;
    }

    public PbPrepareLakeTableRespForTable clear()
    {
        // Both strings and their lengths are reset. The numeric fields keep their old values but
        // become unset once _bitField0 is zero.
        errorMessage = null;
        _errorMessageLen = -1;
        lakeTableOffsetsPath = null;
        _lakeTableOffsetsPathLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbPrepareLakeTableRespForTable copyFrom(PbPrepareLakeTableRespForTable _other)
    {
        // Only fields set in _other are copied; fields set here but absent there keep their
        // values.
        _cachedSize = -1;
        if (_other.hasErrorCode())
        {
            setErrorCode(_other.errorCode);
        }
        if (_other.hasErrorMessage())
        {
            setErrorMessage(_other.getErrorMessage());
        }
        if (_other.hasTableId())
        {
            setTableId(_other.tableId);
        }
        if (_other.hasLakeTableOffsetsPath())
        {
            setLakeTableOffsetsPath(_other.getLakeTableOffsetsPath());
        }
        return this;
    }

    @Override
    public byte[] toByteArray()
    {
        // totalSize gives the exact length, so an empty message yields a zero-length array.
        byte[] bytes = new byte[totalSize()];
        // writerIndex(0) rewinds the wrapped buffer so writing fills the array from its start.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes)
    {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }

    private ByteBuf _parsedBuffer;
}

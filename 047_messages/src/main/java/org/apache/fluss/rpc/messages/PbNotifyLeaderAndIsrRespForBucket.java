/*
 * Carries the outcome of a leader and ISR notification for one table bucket: a required bucket
 * plus an optional error code and error message. Presence bits in _bitField0 track which fields
 * are set, and each setter resets the cached size. Fields are written in field-number order, and
 * optional fields are left out when unset. Parsing clears the object, reads until the given length
 * is consumed, and then requires the bucket. The error message's UTF-8 length is computed once
 * when the message is set or read, and totalSize() and writeTo() both use that stored value.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Result of a leader and ISR notification for a bucket: empty on success, else an error.
 */
public final class PbNotifyLeaderAndIsrRespForBucket implements ApiMessage, ErrorMessage {

    // required PbTableBucket table_bucket = 1;
    private static final int _TABLE_BUCKET_FIELD_NUMBER = 1;
    private static final int _TABLE_BUCKET_TAG =
            (_TABLE_BUCKET_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _TABLE_BUCKET_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_BUCKET_TAG);
    private static final int _TABLE_BUCKET_MASK = 1 << 0;

    /**
     * Kept across clear() and reused by setTableBucket(), so earlier references stay attached to
     * this message.
     */
    private PbTableBucket tableBucket;

    public boolean hasTableBucket() {
        return (_bitField0 & _TABLE_BUCKET_MASK) != 0;
    }

    public PbTableBucket getTableBucket() {
        if (!hasTableBucket()) {
            throw new IllegalStateException("Field 'table_bucket' is not set");
        }
        return tableBucket;
    }

    /** Marks the field set and returns the nested message for in-place modification. */
    public PbTableBucket setTableBucket() {
        // Reuses the existing instance, so a second call returns the same object.
        if (tableBucket == null) {
            tableBucket = new PbTableBucket();
        }
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return tableBucket;
    }

    public PbNotifyLeaderAndIsrRespForBucket setTableBucket(PbTableBucket tableBucket) {
        // Stores the caller's instance without copying.
        this.tableBucket = tableBucket;
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbNotifyLeaderAndIsrRespForBucket clearTableBucket() {
        _bitField0 &= ~_TABLE_BUCKET_MASK;
        if (tableBucket != null) {
            tableBucket.clear();
        }
        return this;
    }

    // optional int32 error_code = 2;
    private static final int _ERROR_CODE_FIELD_NUMBER = 2;
    private static final int _ERROR_CODE_TAG =
            (_ERROR_CODE_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _ERROR_CODE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    /**
     * Bit 1. Error code and error message are optional, so only bit 0 is in the required mask.
     */
    private static final int _ERROR_CODE_MASK = 1 << 1;

    private int errorCode;

    @Override
    public boolean hasErrorCode() {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }

    @Override
    public int getErrorCode() {
        // An unset code throws rather than reading as zero, so callers check hasErrorCode() first.
        if (!hasErrorCode()) {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return errorCode;
    }

    @Override
    public PbNotifyLeaderAndIsrRespForBucket setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbNotifyLeaderAndIsrRespForBucket clearErrorCode() {
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    // optional string error_message = 3;
    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 3;
    private static final int _ERROR_MESSAGE_TAG =
            (_ERROR_MESSAGE_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _ERROR_MESSAGE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 1 << 2;

    private String errorMessage;
    /**
     * Holds -1 while unset; otherwise the UTF-8 byte count, which can exceed the character count
     * for non-ASCII text.
     */
    private int _errorMessageLen = -1;

    @Override
    public boolean hasErrorMessage() {
        return (_bitField0 & _ERROR_MESSAGE_MASK) != 0;
    }

    @Override
    public String getErrorMessage() {
        if (!hasErrorMessage()) {
            throw new IllegalStateException("Field 'error_message' is not set");
        }
        return errorMessage;
    }

    @Override
    public PbNotifyLeaderAndIsrRespForBucket setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // UTF-8 byte count, shared by totalSize() and writeTo().
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbNotifyLeaderAndIsrRespForBucket clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        // Resetting the length to -1 keeps it in step with the cleared bit.
        errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * Only the table bucket is required, so a response carrying just the bucket is valid.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _TABLE_BUCKET_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        writeTo(new ByteBufWritableOutput(_b));
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_TABLE_BUCKET_TAG);
        _w.writeVarInt(tableBucket.totalSize());
        tableBucket.writeTo(_w);
        // Unset optional fields write nothing, so a response with no error encodes only the
        // bucket.
        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }
        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            _w.writeVarInt(_errorMessageLen);
            // Writes exactly _errorMessageLen bytes, the same count given in the length prefix.
            _w.writeString(errorMessage, _errorMessageLen);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _TABLE_BUCKET_TAG_SIZE;
        int _tableBucketSize = tableBucket.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(_tableBucketSize) + _tableBucketSize;
        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);
        }
        if (hasErrorMessage()) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            // For example, the message "abc" has a UTF-8 length of 3, so the field adds the tag
            // size, one byte for the length, and 3 bytes of text.
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen) + _errorMessageLen;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        if (hasTableBucket()) {
            // Only the nested bucket contributes; the error fields add nothing.
            _size += tableBucket.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first ensures that optional fields from an earlier use do not survive a parse
        // that lacks them.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_BUCKET_TAG:
                    {
                        _bitField0 |= _TABLE_BUCKET_MASK;
                        int _tableBucketSize = ProtoCodecUtils.readVarInt(_buffer);
                        setTableBucket().parseFrom(_buffer, _tableBucketSize);
                        break;
                    }
                case _ERROR_CODE_TAG:
                    {
                        _bitField0 |= _ERROR_CODE_MASK;
                        errorCode = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _ERROR_MESSAGE_TAG:
                    {
                        _bitField0 |= _ERROR_MESSAGE_MASK;
                        // The length is kept so that a later write or size calculation need not
                        // re-measure the string.
                        _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                        // readString leaves the reader index; skipBytes moves past the text.
                        errorMessage = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _errorMessageLen);
                        _buffer.skipBytes(_errorMessageLen);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // A response without a table bucket is rejected even if it carries an error.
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
     * The error code keeps its old value but loses its bit, so getErrorCode() throws until the
     * code is set again.
     */
    public PbNotifyLeaderAndIsrRespForBucket clear() {
        if (tableBucket != null) {
            tableBucket.clear();
        }
        errorMessage = null;
        _errorMessageLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges into this message without clearing it; fields unset in _other keep their current
     * values.
     */
    public PbNotifyLeaderAndIsrRespForBucket copyFrom(PbNotifyLeaderAndIsrRespForBucket _other) {
        _cachedSize = -1;
        if (_other.hasTableBucket()) {
            setTableBucket().copyFrom(_other.tableBucket);
        }
        if (_other.hasErrorCode()) {
            setErrorCode(_other.errorCode);
        }
        if (_other.hasErrorMessage()) {
            // Goes through the setter so that _errorMessageLen is recomputed for this message.
            setErrorMessage(_other.errorMessage);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the end; writing starts at 0.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Parses the whole array as one message.
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** getTableStats response per-bucket information. */
public final class PbTableStatsRespForBucket
        implements ApiMessage,
                org.apache.fluss.rpc.messages.ErrorMessage {
    private int errorCode;
    private static final int _ERROR_CODE_FIELD_NUMBER = 1;
    /**
     * Each tag is the field number shifted left three bits, ORed with the wire type: (1 << 3) | 0
     * = 8 marks field 1 as a varint. Every tag in this class fits in one varint byte.
     */
    private static final int _ERROR_CODE_TAG = 8;
    private static final int _ERROR_CODE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);

    /**
     * Checks whether the field 'error_code' has been set or not.
     *
     * @return {@code true} if field 'error_code' is set, {@code false} otherwise
     */
    @Override
    public boolean hasErrorCode() {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }

    /**
     * Gets the value of the field 'error_code'.
     *
     * @return the value of the field 'error_code'
     */
    @Override
    public int getErrorCode() {
        if (!hasErrorCode()) {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return errorCode;
    }

    /**
     * Sets the field 'error_code'.
     *
     * @param errorCode the error code
     * @return this message, so it can be chained with other methods
     */
    @Override
    public PbTableStatsRespForBucket setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'error_code'.
     *
     * @return this message, so it can be chained with other methods
     */
    @Override
    public PbTableStatsRespForBucket clearErrorCode() {
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _ERROR_CODE_MASK = 0x1 << 0;
    private String errorMessage;
    private int _errorMessageLen = -1;
    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 2 = 18. Wire type 2 is length-delimited, so the UTF-8 byte count goes on the wire
     * before the string bytes.
     */
    private static final int _ERROR_MESSAGE_TAG = 18;
    private static final int _ERROR_MESSAGE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);

    /**
     * Checks whether the field 'error_message' has been set or not.
     *
     * @return {@code true} if field 'error_message' is set, {@code false} otherwise
     */
    @Override
    public boolean hasErrorMessage() {
        return (_bitField0 & _ERROR_MESSAGE_MASK) != 0;
    }

    /**
     * Gets the value of the field 'error_message'.
     *
     * @return the value of the field 'error_message'
     */
    @Override
    public String getErrorMessage() {
        if (!hasErrorMessage()) {
            throw new IllegalStateException("Field 'error_message' is not set");
        }
        return errorMessage;
    }

    /**
     * Sets the field 'error_message'.
     *
     * @param errorMessage the error message
     * @return this message, so it can be chained with other methods
     */
    @Override
    public PbTableStatsRespForBucket setErrorMessage(String errorMessage) {
        // Null is rejected here. Use clearErrorMessage to unset the field.
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // The UTF-8 byte length is computed once here and reused by totalSize and writeTo. For
        // non-ASCII text it differs from length().
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'error_message'.
     *
     * @return this message, so it can be chained with other methods
     */
    @Override
    public PbTableStatsRespForBucket clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        this.errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    private static final int _ERROR_MESSAGE_MASK = 0x1 << 1;
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 3;
    /**
     * (3 << 3) | 0 = 24, a varint. partition_id is 64-bit, so it is written with writeVarInt64.
     */
    private static final int _PARTITION_ID_TAG = 24;
    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);

    /**
     * Checks whether the field 'partition_id' has been set or not.
     *
     * @return {@code true} if field 'partition_id' is set, {@code false} otherwise
     */
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * Gets the value of the field 'partition_id'.
     *
     * @return the value of the field 'partition_id'
     */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * Sets the field 'partition_id'.
     *
     * @param partitionId partition id
     * @return this message, so it can be chained with other methods
     */
    public PbTableStatsRespForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'partition_id'.
     *
     * @return this message, so it can be chained with other methods
     */
    public PbTableStatsRespForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _PARTITION_ID_MASK = 0x1 << 2;
    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 4;
    /**
     * (4 << 3) | 0 = 32, a 32-bit varint.
     */
    private static final int _BUCKET_ID_TAG = 32;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);

    /**
     * Checks whether the field 'bucket_id' has been set or not.
     *
     * @return {@code true} if field 'bucket_id' is set, {@code false} otherwise
     */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /**
     * Gets the value of the field 'bucket_id'.
     *
     * @return the value of the field 'bucket_id'
     */
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /**
     * Sets the field 'bucket_id'.
     *
     * @param bucketId bucket id
     * @return this message, so it can be chained with other methods
     */
    public PbTableStatsRespForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'bucket_id'.
     *
     * @return this message, so it can be chained with other methods
     */
    public PbTableStatsRespForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _BUCKET_ID_MASK = 0x1 << 3;
    private long rowCount;
    private static final int _ROW_COUNT_FIELD_NUMBER = 5;
    /**
     * (5 << 3) | 0 = 40, a 64-bit varint like partition_id.
     */
    private static final int _ROW_COUNT_TAG = 40;
    private static final int _ROW_COUNT_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ROW_COUNT_TAG);

    /**
     * Checks whether the field 'row_count' has been set or not.
     *
     * @return {@code true} if field 'row_count' is set, {@code false} otherwise
     */
    public boolean hasRowCount() {
        return (_bitField0 & _ROW_COUNT_MASK) != 0;
    }

    /**
     * Gets the value of the field 'row_count'.
     *
     * @return the value of the field 'row_count'
     */
    public long getRowCount() {
        if (!hasRowCount()) {
            throw new IllegalStateException("Field 'row_count' is not set");
        }
        return rowCount;
    }

    /**
     * Sets the field 'row_count'.
     *
     * @param rowCount row count
     * @return this message, so it can be chained with other methods
     */
    public PbTableStatsRespForBucket setRowCount(long rowCount) {
        this.rowCount = rowCount;
        _bitField0 |= _ROW_COUNT_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'row_count'.
     *
     * @return this message, so it can be chained with other methods
     */
    public PbTableStatsRespForBucket clearRowCount() {
        _bitField0 &= ~_ROW_COUNT_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _ROW_COUNT_MASK = 0x1 << 4;
    /**
     * Each field owns one bit: error_code 0, error_message 1, partition_id 2, bucket_id 3,
     * row_count 4. The has, get, set and clear methods all key on that bit.
     */
    private int _bitField0;
    /**
     * Only bucket_id (bit 3) is required. writeTo, totalSize and parseFrom throw
     * IllegalStateException while it is unset.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1 << 3;

    /**
     * Returns the number of bytes appended, measured from the writer index before and after the
     * write.
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // The required-field check runs first, so bucket_id, written below without a has-check, is
        // always set. Fields go out in field-number order.
        checkRequiredFields();

        // write 'error_code'
        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }
        // write 'error_message'
        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            _w.writeVarInt(_errorMessageLen); // the length of string
            _w.writeString(errorMessage, _errorMessageLen);
        }
        // write 'partition_id'
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        // write 'bucket_id'
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        // write 'row_count'
        if (hasRowCount()) {
            _w.writeVarInt(_ROW_COUNT_TAG);
            _w.writeVarInt64(rowCount);
        }
    }

    private int _cachedSize = -1;

    @Override
    public int totalSize() {
        checkRequiredFields();
        // A cached size stays valid until a setter resets _cachedSize to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Example: with only bucket_id 5 and row_count 1000 set, bucket_id takes 1 + 1 bytes and
        // row_count 1 + 2 bytes (1000 needs two 7-bit groups), 6 in all.
        int _size = 0;

        // _size of 'error_code'
        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);
        }

        // _size of 'error_message'
        if (hasErrorMessage()) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            // The length prefix, then the string bytes themselves.
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
            _size += _errorMessageLen;
        }

        // _size of 'partition_id'
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }

        // _size of 'bucket_id'
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        // _size of 'row_count'
        if (hasRowCount()) {
            _size += _ROW_COUNT_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(rowCount);
        }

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
        // Clearing first keeps fields from an earlier parse of this instance from surviving.
        clear();
        // Decoding stops at readerIndex + _size. Bytes past that point are left for the caller.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _ERROR_CODE_TAG:
                    {
                        _bitField0 |= _ERROR_CODE_MASK;
                        this.errorCode = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _ERROR_MESSAGE_TAG:
                    {
                        _bitField0 |= _ERROR_MESSAGE_MASK;
                        _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                        int _start = _buffer.readerIndex();
                        this.errorMessage =
                                ProtoCodecUtils.readString(_buffer, _start, _errorMessageLen);
                        // The string is read from its start offset, then skipBytes moves the
                        // reader index past its _errorMessageLen bytes so the next tag is read
                        // after it.
                        _buffer.skipBytes(_errorMessageLen);
                        break;
                    }
                case _PARTITION_ID_TAG:
                    {
                        _bitField0 |= _PARTITION_ID_MASK;
                        this.partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKET_ID_TAG:
                    {
                        _bitField0 |= _BUCKET_ID_MASK;
                        this.bucketId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _ROW_COUNT_TAG:
                    {
                        _bitField0 |= _ROW_COUNT_MASK;
                        this.rowCount = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                default:
                    {
                        // Tags this class does not know are passed to skipUnknownField and ignored
                        // rather than rejected.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }

        // A message without bucket_id is rejected here with IllegalStateException.
        checkRequiredFields();
        // The source buffer is kept and returned by getParsedByteBuf.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // All fields are decoded eagerly in parseFrom.
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private ByteBuf _parsedBuffer;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Zeroing the bit field makes every field read as unset. Primitive values stay in memory, but
     * the getters throw until the fields are set again.
     */
    public PbTableStatsRespForBucket clear() {
        this.errorMessage = null;
        this._errorMessageLen = -1;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Only fields set in _other are copied, through the setters. Fields unset there keep their
     * current value here, so this merges rather than replaces.
     */
    public PbTableStatsRespForBucket copyFrom(PbTableStatsRespForBucket _other) {
        _cachedSize = -1;
        if (_other.hasErrorCode()) {
            setErrorCode(_other.errorCode);
        }
        if (_other.hasErrorMessage()) {
            setErrorMessage(_other.getErrorMessage());
        }
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasRowCount()) {
            setRowCount(_other.rowCount);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize, which also runs the required-field check.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the end of the array. Resetting it to 0
        // makes writeTo fill the array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}

/*
 * Carries one bucket's result of a put (a partition id, the required bucket id, and an optional
 * error code and message) and encodes it to and decodes it from protobuf wire bytes. Setters
 * record a value, set its bit in _bitField0 and reset _cachedSize. totalSize() rebuilds that
 * cache, and toByteArray() allocates from it before writeTo() emits the present fields in
 * field-number order. parseFrom() clears the object, reads tags until the stated byte count is
 * used up, skips unknown tags via ProtoCodecUtils, and throws if bucket_id never appeared.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Result of a put to a bucket: empty on success, else an error.
 */
public final class PbPutKvRespForBucket implements ApiMessage, ErrorMessage {

    // optional int64 partition_id = 1;
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * Tag is (1 << 3) | 0 = 8, one varint byte.
     */
    private static final int _PARTITION_ID_TAG =
            (_PARTITION_ID_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    /**
     * Bit 0 marks presence; bucket id, error code and error message use bits 1, 2 and 3.
     */
    private static final int _PARTITION_ID_MASK = 1 << 0;

    /**
     * Read only while the presence bit is set; clearPartitionId leaves the number in place.
     */
    private long partitionId;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * Throws instead of returning 0; check hasPartitionId() first since the field is optional.
     */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * Invalidates the cached size and returns this for chaining.
     */
    public PbPutKvRespForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbPutKvRespForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    // required int32 bucket_id = 2;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    /**
     * Tag is (2 << 3) | 0 = 16.
     */
    private static final int _BUCKET_ID_TAG =
            (_BUCKET_ID_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    /**
     * Bit 1, the sole bit of _REQUIRED_FIELDS_MASK0.
     */
    private static final int _BUCKET_ID_MASK = 1 << 1;

    private int bucketId;

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public PbPutKvRespForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbPutKvRespForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    // optional int32 error_code = 3;
    private static final int _ERROR_CODE_FIELD_NUMBER = 3;
    /**
     * Tag is (3 << 3) | 0 = 24.
     */
    private static final int _ERROR_CODE_TAG =
            (_ERROR_CODE_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _ERROR_CODE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    private static final int _ERROR_CODE_MASK = 1 << 2;

    private int errorCode;

    @Override
    public boolean hasErrorCode() {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }

    @Override
    public int getErrorCode() {
        if (!hasErrorCode()) {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return errorCode;
    }

    @Override
    public PbPutKvRespForBucket setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbPutKvRespForBucket clearErrorCode() {
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    // optional string error_message = 4;
    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 4;
    /**
     * Tag is (4 << 3) | 2 = 34; wire type 2 puts a varint byte count ahead of the UTF-8 text.
     */
    private static final int _ERROR_MESSAGE_TAG =
            (_ERROR_MESSAGE_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _ERROR_MESSAGE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 1 << 3;

    private String errorMessage;
    /**
     * -1 when no message is set; otherwise its UTF-8 byte count, e.g. 3 for "abc".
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
    public PbPutKvRespForBucket setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // UTF-8 byte count, shared by totalSize() and writeTo().
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbPutKvRespForBucket clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    /**
     * Presence bits for the four fields; zero after clear().
     */
    private int _bitField0;
    /**
     * bucket_id alone is required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _BUCKET_ID_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        writeTo(new ByteBufWritableOutput(_b));
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Fails before writing anything if bucket_id is missing.
        checkRequiredFields();
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        // Always written; the required check above ensures it is set.
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }
        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            // Writes the byte count stored at set or parse time, then the text itself.
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // A non-negative cache is valid until a setter or clear resets it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        // Negative bucketId values take 10 bytes through sign extension.
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);
        }
        if (hasErrorMessage()) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            // Prefix size plus payload, e.g. 1 + 3 = 4 for "abc".
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen) + _errorMessageLen;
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
        // Prevents presence bits or the error string from a previous use leaking into this result.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            // A tag appearing twice leaves the last value read.
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG:
                    {
                        _bitField0 |= _PARTITION_ID_MASK;
                        partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKET_ID_TAG:
                    {
                        _bitField0 |= _BUCKET_ID_MASK;
                        bucketId = ProtoCodecUtils.readVarInt(_buffer);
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
                        _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                        // readString leaves the reader index; skipBytes moves past the text.
                        errorMessage = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _errorMessageLen);
                        _buffer.skipBytes(_errorMessageLen);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped by wire type; an unsupported wire type throws
                        // IllegalArgumentException.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // Rejects input that had no bucket_id.
        checkRequiredFields();
        // Keeps the buffer reference for getParsedByteBuf().
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Parsing is eager: all fields are read in parseFrom.
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        // Null before any parse and after clear().
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        // Passes only when every bit in the required mask is set.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Numeric fields keep their last values, hidden by the zeroed presence bits.
     */
    public PbPutKvRespForBucket clear() {
        errorMessage = null;
        _errorMessageLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only fields present in _other; fields absent there keep this object's current state.
     */
    public PbPutKvRespForBucket copyFrom(PbPutKvRespForBucket _other) {
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasErrorCode()) {
            setErrorCode(_other.errorCode);
        }
        if (_other.hasErrorMessage()) {
            setErrorMessage(_other.errorMessage);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize() throws here if bucket_id is unset.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the end; writing starts at 0.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        // writeTo fills all totalSize() bytes, leaving no unused tail.
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Parses every readable byte of the wrapped array.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds one bucket's lake snapshot data, a required bucket id plus an optional partition id, log
 * offset and partition name, and encodes it to and decodes it from the protobuf wire format. Each
 * field has a bit in _bitField0, and optional fields are written and sized only when their bit is
 * set. The partition name's UTF-8 byte length is computed once when it is set or parsed, then
 * reused by totalSize and writeTo. parseFrom clears the message, reads tagged fields until the
 * given size is consumed and then requires the bucket id.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** The lake snapshot information of a bucket. */
public final class PbLakeSnapshotForBucket implements ApiMessage {
    // optional int64 partition_id = 1;
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * Field 1 with the varint wire type: (1 << 3) | 0 = 8; bucket_id, log_offset and
     * partition_name follow the same rule, giving 16, 24 and 34.
     */
    private static final int _PARTITION_ID_TAG = 8;
    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    /**
     * Each field owns one bit of _bitField0: partition_id bit 0, bucket_id bit 1, log_offset bit
     * 2, partition_name bit 3.
     */
    private static final int _PARTITION_ID_MASK = 1 << 0;

    /** Whether the {@code partition_id} field is set. */
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /** Gets the value of the {@code partition_id} field. */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * Sets the value of the {@code partition_id} field.
     *
     * @param partitionId The value to set
     */
    public PbLakeSnapshotForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the {@code partition_id} field. */
    public PbLakeSnapshotForBucket clearPartitionId() {
        // Only the bit is dropped; the stored value stays, but getPartitionId now throws and
        // writeTo skips the field.
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    // required int32 bucket_id = 2;
    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    private static final int _BUCKET_ID_TAG = 16;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 1 << 1;

    /** Whether the {@code bucket_id} field is set. */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /** Gets the value of the {@code bucket_id} field. */
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /**
     * Sets the value of the {@code bucket_id} field.
     *
     * @param bucketId The value to set
     */
    public PbLakeSnapshotForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the {@code bucket_id} field. */
    public PbLakeSnapshotForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    // optional int64 log_offset = 3;
    private long logOffset;
    private static final int _LOG_OFFSET_FIELD_NUMBER = 3;
    private static final int _LOG_OFFSET_TAG = 24;
    private static final int _LOG_OFFSET_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LOG_OFFSET_TAG);
    private static final int _LOG_OFFSET_MASK = 1 << 2;

    /** Whether the {@code log_offset} field is set. */
    public boolean hasLogOffset() {
        return (_bitField0 & _LOG_OFFSET_MASK) != 0;
    }

    /** Gets the value of the {@code log_offset} field. */
    public long getLogOffset() {
        if (!hasLogOffset()) {
            throw new IllegalStateException("Field 'log_offset' is not set");
        }
        return logOffset;
    }

    /**
     * Sets the value of the {@code log_offset} field.
     *
     * @param logOffset The value to set
     */
    public PbLakeSnapshotForBucket setLogOffset(long logOffset) {
        this.logOffset = logOffset;
        _bitField0 |= _LOG_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the {@code log_offset} field. */
    public PbLakeSnapshotForBucket clearLogOffset() {
        _bitField0 &= ~_LOG_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    // optional string partition_name = 4;
    private String partitionName;
    /**
     * UTF-8 byte length of partitionName, or -1 when no name is held; it is the length prefix
     * written on the wire.
     */
    private int _partitionNameLen = -1;
    private static final int _PARTITION_NAME_FIELD_NUMBER = 4;
    private static final int _PARTITION_NAME_TAG = 34;
    private static final int _PARTITION_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_NAME_TAG);
    private static final int _PARTITION_NAME_MASK = 1 << 3;

    /** Whether the {@code partition_name} field is set. */
    public boolean hasPartitionName() {
        return (_bitField0 & _PARTITION_NAME_MASK) != 0;
    }

    /** Gets the value of the {@code partition_name} field. */
    public String getPartitionName() {
        if (!hasPartitionName()) {
            throw new IllegalStateException("Field 'partition_name' is not set");
        }
        return partitionName;
    }

    /**
     * Sets the value of the {@code partition_name} field.
     *
     * @param partitionName The value to set
     */
    public PbLakeSnapshotForBucket setPartitionName(String partitionName) {
        // Null is rejected here, so this setter never marks the field set with a null value.
        if (partitionName == null) {
            throw new NullPointerException("Field 'partition_name' cannot be null");
        }
        this.partitionName = partitionName;
        _bitField0 |= _PARTITION_NAME_MASK;
        // Measured once here in UTF-8 bytes, which can exceed the character count: "é" is one
        // character but two bytes.
        _partitionNameLen = ProtoCodecUtils.computeStringUTF8Size(partitionName);
        _cachedSize = -1;
        return this;
    }

    /** Clears the {@code partition_name} field. */
    public PbLakeSnapshotForBucket clearPartitionName() {
        _bitField0 &= ~_PARTITION_NAME_MASK;
        partitionName = null;
        _partitionNameLen = -1;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * Only bucket_id is required; the other three fields may be absent.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _BUCKET_ID_MASK;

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
        // Fields go out in field-number order, each optional one only when its bit is set.
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }

        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);

        if (hasLogOffset()) {
            _w.writeVarInt(_LOG_OFFSET_TAG);
            _w.writeVarInt64(logOffset);
        }

        if (hasPartitionName()) {
            _w.writeVarInt(_PARTITION_NAME_TAG);
            // The string is written as its cached byte length followed by that many bytes.
            _w.writeVarInt(_partitionNameLen);
            _w.writeString(partitionName, _partitionNameLen);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // Returns the cached size when it is non-negative; the setters reset it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }

        // Example: bucketId 3, logOffset 300 and partition name "p1" give 1 + 1, then 1 + 2 (300
        // needs two 7-bit groups), then 1 + 1 + 2, 9 bytes in total.
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);

        if (hasLogOffset()) {
            _size += _LOG_OFFSET_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(logOffset);
        }

        if (hasPartitionName()) {
            _size += _PARTITION_NAME_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_partitionNameLen);
            _size += _partitionNameLen;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field here is counted for zero copy, so the result is always 0.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resetting first keeps values from an earlier parse from surviving as set fields.
        clear();

        int _endIdx = _buffer.readerIndex() + _size;
        // Loops until _size bytes from the starting reader index are consumed; fields may arrive
        // in any order and a repeated field keeps its last value.
        while (_buffer.readerIndex() < _endIdx) {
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
                case _LOG_OFFSET_TAG:
                    {

                        _bitField0 |= _LOG_OFFSET_MASK;
                        logOffset = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _PARTITION_NAME_TAG:
                    {

                        _bitField0 |= _PARTITION_NAME_MASK;
                        // The length prefix becomes the cached byte length, so re-encoding writes
                        // the same prefix without measuring again.
                        _partitionNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        // readString is given the absolute start index, and skipBytes then moves
                        // the reader past the string's bytes to the next tag.
                        int partitionName_oindex = _buffer.readerIndex();
                        partitionName =
                                ProtoCodecUtils.readString(
                                        _buffer, partitionName_oindex, _partitionNameLen);
                        _buffer.skipBytes(_partitionNameLen);
                        break;
                    }

                default:
                    {
                        // Unknown field or wrong wire type. Skip.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Throws when the input lacked bucket_id; otherwise the buffer is kept for
        // getParsedByteBuf.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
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
        // Passes only when every bit in the required mask, here just bucket_id, is set.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0)
                != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbLakeSnapshotForBucket clear() {

        // Numeric fields keep their old values but read as unset once the bit field is zeroed; the
        // string and its length are reset outright.
        partitionName = null;
        _partitionNameLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Does not clear first: only fields set in the source are copied, so fields unset there keep
     * this message's current state.
     */
    public PbLakeSnapshotForBucket copyFrom(PbLakeSnapshotForBucket _other) {
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }

        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }

        if (_other.hasLogOffset()) {
            setLogOffset(_other.logOffset);
        }

        if (_other.hasPartitionName()) {
            // Goes through the setter so the byte length is recomputed for the copied string.
            setPartitionName(_other.getPartitionName());
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // Sizes the array by totalSize, then resets the wrapping buffer's writer index to 0 so
        // writeTo fills it from the start.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Parses the whole array as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 marks the encoded size as unknown.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Per-bucket entry in protobuf wire encoding. bucket_id is the only required field; the other
 * three fields have presence bits in _bitField0 and are encoded only when set.
 */
public final class PbLakeTableOffsetForBucket implements ApiMessage {
    private long partitionId;

    // Field partition_id : optional<int64>
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;

    // (field number << 3) | varint wire type
    private static final int _PARTITION_ID_TAG = 8;

    /**
     * The tag takes 1 byte because 8 is below 128 and so fits in a single varint byte. The same
     * holds for tags 16, 32 and 48.
     */
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);

    /**
     * Each field owns one bit of _bitField0, in field order; partition_id holds bit 0.
     */
    private static final int _PARTITION_ID_MASK = 1 << 0;

    /** Returns whether the field 'partition_id' is set */
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /** Returns the value of the field 'partition_id' */
    public long getPartitionId() {
        // An unset field throws instead of returning the default 0, so callers must check
        // hasPartitionId first.
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /** Sets field 'partition_id' to the given value */
    public PbLakeTableOffsetForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        // -1 marks the cached size as stale. Every setter resets it because a new value can change
        // the varint length.
        _cachedSize = -1;
        return this;
    }

    /** Clears the field 'partition_id' */
    public PbLakeTableOffsetForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private int bucketId;

    // Field bucket_id : required<int32>
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;

    // (field number << 3) | varint wire type
    private static final int _BUCKET_ID_TAG = 16;

    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);

    private static final int _BUCKET_ID_MASK = 1 << 1;

    /** Returns whether the field 'bucket_id' is set */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /** Returns the value of the field 'bucket_id' */
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /** Sets field 'bucket_id' to the given value */
    public PbLakeTableOffsetForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the field 'bucket_id' */
    public PbLakeTableOffsetForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private long logEndOffset;

    // Field log_end_offset : optional<int64>
    private static final int _LOG_END_OFFSET_FIELD_NUMBER = 4;

    // (field number << 3) | varint wire type
    private static final int _LOG_END_OFFSET_TAG = 32;

    private static final int _LOG_END_OFFSET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LOG_END_OFFSET_TAG);

    private static final int _LOG_END_OFFSET_MASK = 1 << 2;

    /** Returns whether the field 'log_end_offset' is set */
    public boolean hasLogEndOffset() {
        return (_bitField0 & _LOG_END_OFFSET_MASK) != 0;
    }

    /** Returns the value of the field 'log_end_offset' */
    public long getLogEndOffset() {
        if (!hasLogEndOffset()) {
            throw new IllegalStateException("Field 'log_end_offset' is not set");
        }
        return logEndOffset;
    }

    /** Sets field 'log_end_offset' to the given value */
    public PbLakeTableOffsetForBucket setLogEndOffset(long logEndOffset) {
        this.logEndOffset = logEndOffset;
        _bitField0 |= _LOG_END_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the field 'log_end_offset' */
    public PbLakeTableOffsetForBucket clearLogEndOffset() {
        _bitField0 &= ~_LOG_END_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    private long maxTimestamp;

    // Field max_timestamp : optional<int64>
    private static final int _MAX_TIMESTAMP_FIELD_NUMBER = 6;

    // (field number << 3) | varint wire type
    private static final int _MAX_TIMESTAMP_TAG = 48;

    private static final int _MAX_TIMESTAMP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_MAX_TIMESTAMP_TAG);

    private static final int _MAX_TIMESTAMP_MASK = 1 << 3;

    /** Returns whether the field 'max_timestamp' is set */
    public boolean hasMaxTimestamp() {
        return (_bitField0 & _MAX_TIMESTAMP_MASK) != 0;
    }

    /** Returns the value of the field 'max_timestamp' */
    public long getMaxTimestamp() {
        if (!hasMaxTimestamp()) {
            throw new IllegalStateException("Field 'max_timestamp' is not set");
        }
        return maxTimestamp;
    }

    /** Sets field 'max_timestamp' to the given value */
    public PbLakeTableOffsetForBucket setMaxTimestamp(long maxTimestamp) {
        this.maxTimestamp = maxTimestamp;
        _bitField0 |= _MAX_TIMESTAMP_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the field 'max_timestamp' */
    public PbLakeTableOffsetForBucket clearMaxTimestamp() {
        _bitField0 &= ~_MAX_TIMESTAMP_MASK;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;

    /**
     * Equals _BUCKET_ID_MASK (1 << 1). A message without bucket_id fails sizing, serialization and
     * parsing.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 2;

    /**
     * Serializes the message to the given ByteBuf
     *
     * @param buf the ByteBuf to serialize the message into
     * @return the actual total written bytes
     * @throws IndexOutOfBoundsException if it writes beyond remaining bytes in the buffer
     */
    @Override
    public int writeTo(ByteBuf buf) {
        int writeIdx = buf.writerIndex();
        ByteBufWritableOutput output = new ByteBufWritableOutput(buf);
        writeTo(output);
        // The result is the number of bytes appended, taken as the change in writer index.
        return buf.writerIndex() - writeIdx;
    }

    /**
     * Serializes the message with the given writable output
     *
     * @param output the writable output to write message to
     * @throws IndexOutOfBoundsException if it writes beyond remaining bytes in the buffer
     */
    @Override
    public void writeTo(WritableOutput output) {
        // The check runs before any byte is written, so a missing bucket_id leaves the output
        // untouched.
        checkRequiredFields();
        if (hasPartitionId()) {
            output.writeVarInt(_PARTITION_ID_TAG); // Descriptor Tag : 8
            output.writeVarInt64(partitionId);
        }

        // No presence check is needed here because the required-field check above guarantees
        // bucket_id is set.
        output.writeVarInt(_BUCKET_ID_TAG); // Descriptor Tag : 16
        output.writeVarInt(bucketId);

        if (hasLogEndOffset()) {
            output.writeVarInt(_LOG_END_OFFSET_TAG); // Descriptor Tag : 32
            output.writeVarInt64(logEndOffset);
        }

        if (hasMaxTimestamp()) {
            output.writeVarInt(_MAX_TIMESTAMP_TAG); // Descriptor Tag : 48
            output.writeVarInt64(maxTimestamp);
        }
    }

    private int _cachedSize = -1;

    /**
     * Returns the size of the message in bytes
     *
     * @return the size of the message in bytes
     */
    @Override
    public int totalSize() {
        checkRequiredFields();
        // The required check runs even on the cached path, so an incomplete message never gets a
        // cached size.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int size = 0;
        if (hasPartitionId()) {
            // Example: partitionId 300 needs 1 tag byte plus 2 varint bytes, adding 3.
            size += _PARTITION_ID_TAG_SIZE;
            size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }

        size += _BUCKET_ID_TAG_SIZE;
        size += ProtoCodecUtils.computeVarIntSize(bucketId);

        if (hasLogEndOffset()) {
            size += _LOG_END_OFFSET_TAG_SIZE;
            size += ProtoCodecUtils.computeVarInt64Size(logEndOffset);
        }

        if (hasMaxTimestamp()) {
            size += _MAX_TIMESTAMP_TAG_SIZE;
            size += ProtoCodecUtils.computeVarInt64Size(maxTimestamp);
        }

        _cachedSize = size;
        return size;
    }

    /** return the total zero copy size */
    @Override
    public int zeroCopySize() {
        // This message has no bytes fields, so nothing is sent zero-copy and the result is always
        // 0.
        int size = 0;

        return size;
    }

    /**
     * Parses the message from the ByteBuf buffer
     *
     * @param buffer the ByteBuf buffer to read the message from
     * @param size the actual length of the serialized message
     */
    @Override
    public void parseFrom(ByteBuf buffer, int size) {
        // Resetting first stops values from an earlier parse from leaking into this one.
        clear();
        // Reading stops at readerIndex + size, so any bytes after this message stay unread.
        int endIdx = buffer.readerIndex() + size;
        while (buffer.readerIndex() < endIdx) {
            int tag = ProtoCodecUtils.readVarInt(buffer);
            // If a scalar tag appears more than once, each occurrence overwrites the previous
            // value and the last one wins.
            switch (tag) {
                case _PARTITION_ID_TAG:
                    {
                        _bitField0 |= _PARTITION_ID_MASK;
                        partitionId = ProtoCodecUtils.readVarInt64(buffer);
                        break;
                    }
                case _BUCKET_ID_TAG:
                    {
                        _bitField0 |= _BUCKET_ID_MASK;
                        bucketId = ProtoCodecUtils.readVarInt(buffer);
                        break;
                    }
                case _LOG_END_OFFSET_TAG:
                    {
                        _bitField0 |= _LOG_END_OFFSET_MASK;
                        logEndOffset = ProtoCodecUtils.readVarInt64(buffer);
                        break;
                    }
                case _MAX_TIMESTAMP_TAG:
                    {
                        _bitField0 |= _MAX_TIMESTAMP_MASK;
                        maxTimestamp = ProtoCodecUtils.readVarInt64(buffer);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped, so input carrying fields this class does not
                        // define still parses.
                        ProtoCodecUtils.skipUnknownField(tag, buffer);
                    }
            }
        }
        // The check comes after the loop because bucket_id may appear anywhere in the input.
        checkRequiredFields();

        _parsedBuffer = buffer;
    }

    /** whether the message uses lazy-parsing */
    @Override
    public boolean isLazilyParsed() {
        // parseFrom decodes every field eagerly; nothing is read from the buffer later.
        return false;
    }

    /** Returns the buffer the message was last parsed from, or null if none. */
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private ByteBuf _parsedBuffer;

    /** Check if all the required fields are set, throws IllegalStateException if not */
    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /** Resets the message to its default state */
    public PbLakeTableOffsetForBucket clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /** Copy fields from other */
    public PbLakeTableOffsetForBucket copyFrom(PbLakeTableOffsetForBucket other) {
        // This merges rather than replaces: fields not set in other keep their current values
        // here.
        _cachedSize = -1;
        if (other.hasPartitionId()) {
            setPartitionId(other.partitionId);
        }

        if (other.hasBucketId()) {
            setBucketId(other.bucketId);
        }

        if (other.hasLogEndOffset()) {
            setLogEndOffset(other.logEndOffset);
        }

        if (other.hasMaxTimestamp()) {
            setMaxTimestamp(other.maxTimestamp);
        }

        return this;
    }

    /** Serializes the message to a byte array */
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // A wrapped array starts with its writer index at the array length. Resetting it to 0 lets
        // writeTo fill the array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /**
     * Parses the message from a byte array
     *
     * @param bytes the byte array to read the message from
     */
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }
}

/*
 * Carries a bucket id and an optional partition id as a protobuf-style message, with setters, size
 * computation, encoding and decoding. A bit field records which fields are set. Only bucket_id is
 * required, so writeTo, totalSize and parseFrom throw IllegalStateException without it, while
 * partition_id is written and sized only when its bit is on. totalSize keeps its result in
 * _cachedSize until a setter or clear resets it to -1. Both ids are plain varints, so the message
 * has no length-delimited content.
 */
package org.apache.fluss.rpc.messages;

import static org.apache.fluss.utils.ProtoCodecUtils.computeVarInt64Size;
import static org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class PbTableStatsReqForBucket implements ApiMessage {
    /**
     * Constructor for PbTableStatsReqForBucket.
     */
    public PbTableStatsReqForBucket() {
    }

    /**
     * Test if {@code partition_id} field is set.
     */
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * Gets the {@code partition_id} field.
     *
     * @throws IllegalStateException if field is not set
     */
    public long getPartitionId() {
        // clear leaves the old number in the field, so this bit check is what stops a stale value
        // from being returned.
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * Sets the {@code partition_id} field. (optional)
     */
    public PbTableStatsReqForBucket setPartitionId(long value) {
        partitionId = value;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the {@code partition_id} field.
     */
    public PbTableStatsReqForBucket clearPartitionId() {
        // Only the presence bit goes; the stored number stays but is not read until the field is
        // set again.
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Test if {@code bucket_id} field is set.
     */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /**
     * Gets the {@code bucket_id} field.
     *
     * @throws IllegalStateException if field is not set
     */
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /**
     * Sets the {@code bucket_id} field. (required)
     */
    public PbTableStatsReqForBucket setBucketId(int value) {
        bucketId = value;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the {@code bucket_id} field.
     */
    public PbTableStatsReqForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // The check runs before any byte is written, so a message without bucket_id never reaches
        // the output half-written.
        checkRequiredFields();
        // Write tag and value of optional field: partition_id
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }

        // Write tag and value of required field: bucket_id
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // Setters and clear reset the cache to -1, which forces the sum to be recomputed.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        // Compute size of optional field: partition_id
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            // Example: partition 5 and bucket 3 each take one tag byte and one value byte, 4 bytes
            // in all; without the partition the total is 2.
            _size += computeVarInt64Size(partitionId);
        }

        // Compute size of required field: bucket_id
        _size += _BUCKET_ID_TAG_SIZE;
        _size += computeVarIntSize(bucketId);

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Both ids are varints written inline, so nothing counts toward the zero-copy size and
        // this is always 0.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        // Fields may come in any order, and a repeated tag keeps its last value.
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG: {
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _BUCKET_ID_TAG: {
                    _bitField0 |= _BUCKET_ID_MASK;
                    // The bucket id is read as a 32-bit varint, matching writeVarInt in writeTo.
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                default: {
                    // Unknown tags are skipped, so input with extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Input without bucket_id fails here; a missing partition_id is accepted.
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

    public PbTableStatsReqForBucket clear() {
        // Only the bit field is reset; the ids keep their old numbers but read as unset.
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copy fields from other {@link PbTableStatsReqForBucket}
     *
     * @param other the instance which need to copy values from
     * @return this instance
     */
    public PbTableStatsReqForBucket copyFrom(PbTableStatsReqForBucket other) {
        // Only fields set in other are copied; a field unset there keeps this instance's value.
        _cachedSize = -1;
        if (other.hasPartitionId()) {
            setPartitionId(other.partitionId);
        }

        if (other.hasBucketId()) {
            setBucketId(other.bucketId);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] _data = new byte[totalSize()];
        // The wrapped buffer's writer index starts at the array's end, so it is set to 0 before
        // writing into the totalSize-sized array.
        ByteBuf _buf = Unpooled.wrappedBuffer(_data).writerIndex(0);
        writeTo(_buf);
        return _data;
    }

    @Override
    public void parseFrom(byte[] data) {
        ByteBuf _buf = Unpooled.wrappedBuffer(data);
        parseFrom(_buf, _buf.readableBytes());
    }

    /**
     * Optional field {@code partition_id}
     */
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * Tag 8 is field number 1 with protobuf wire type 0, varint: (1 << 3) | 0.
     */
    private static final int _PARTITION_ID_TAG = 8;
    private static final int _PARTITION_ID_TAG_SIZE = computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 0x1;

    /**
     * Required field {@code bucket_id}
     */
    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    /**
     * Tag 16 is field number 2 with wire type 0: (2 << 3) | 0.
     */
    private static final int _BUCKET_ID_TAG = 16;
    private static final int _BUCKET_ID_TAG_SIZE = computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 0x2;

    // Bitfields
    private int _bitField0;

    private ByteBuf _parsedBuffer;
    /**
     * Only bucket_id's bit is required, so a message may leave partition_id out.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _BUCKET_ID_MASK;
    private int _cachedSize = -1;
}

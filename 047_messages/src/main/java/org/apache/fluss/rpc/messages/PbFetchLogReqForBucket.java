package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Per-bucket fetch request. It has an optional partition id (field 1) and a required bucket id,
 * fetch offset and max fetch bytes (fields 2 to 4).
 */
public final class PbFetchLogReqForBucket implements ApiMessage {
    private long partitionId;

    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * 1 << 3 | 0 = 8. Fields 2, 3 and 4 likewise give 16, 24 and 32, all varints.
     */
    private static final int _PARTITION_ID_TAG = 8;
    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    /**
     * Each field owns one bit of _bitField0: 1, 2, 4 and 8.
     */
    private static final int _PARTITION_ID_MASK = 1;

    /**
     * Check if <code>partition_id</code> has been set.
     * @return True if <code>partition_id</code> is set
     */
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * Gets the field <code>partition_id</code>.
     * @return The value of <code>partition_id</code>
     */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * Sets the field <code>partition_id</code>
     * @param partitionId The value to set
     */
    public PbFetchLogReqForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field <code>partition_id</code>
     */
    public PbFetchLogReqForBucket clearPartitionId() {
        // Only the bit and the cached size are cleared. The old value stays in the field, but
        // getters throw and writeTo skips it.
        _bitField0 &= ~ _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    private static final int _BUCKET_ID_TAG = 16;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 2;

    /**
     * Check if <code>bucket_id</code> has been set.
     * @return True if <code>bucket_id</code> is set
     */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /**
     * Gets the field <code>bucket_id</code>.
     * @return The value of <code>bucket_id</code>
     */
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /**
     * Sets the field <code>bucket_id</code>
     * @param bucketId The value to set
     */
    public PbFetchLogReqForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field <code>bucket_id</code>
     */
    public PbFetchLogReqForBucket clearBucketId() {
        _bitField0 &= ~ _BUCKET_ID_MASK;
        return this;
    }

    private long fetchOffset;
    private static final int _FETCH_OFFSET_FIELD_NUMBER = 3;
    private static final int _FETCH_OFFSET_TAG = 24;
    private static final int _FETCH_OFFSET_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_FETCH_OFFSET_TAG);
    private static final int _FETCH_OFFSET_MASK = 4;

    /**
     * Check if <code>fetch_offset</code> has been set.
     * @return True if <code>fetch_offset</code> is set
     */
    public boolean hasFetchOffset() {
        return (_bitField0 & _FETCH_OFFSET_MASK) != 0;
    }

    /**
     * Gets the field <code>fetch_offset</code>.
     * @return The value of <code>fetch_offset</code>
     */
    public long getFetchOffset() {
        if (!hasFetchOffset()) {
            throw new IllegalStateException("Field 'fetch_offset' is not set");
        }
        return fetchOffset;
    }

    /**
     * Sets the field <code>fetch_offset</code>
     * @param fetchOffset The value to set
     */
    public PbFetchLogReqForBucket setFetchOffset(long fetchOffset) {
        this.fetchOffset = fetchOffset;
        _bitField0 |= _FETCH_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field <code>fetch_offset</code>
     */
    public PbFetchLogReqForBucket clearFetchOffset() {
        _bitField0 &= ~ _FETCH_OFFSET_MASK;
        return this;
    }

    private int maxFetchBytes;
    private static final int _MAX_FETCH_BYTES_FIELD_NUMBER = 4;
    private static final int _MAX_FETCH_BYTES_TAG = 32;
    private static final int _MAX_FETCH_BYTES_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_MAX_FETCH_BYTES_TAG);
    private static final int _MAX_FETCH_BYTES_MASK = 8;

    private int _bitField0;

    /**
     * 0xe = 2 | 4 | 8, so bucket_id, fetch_offset and max_fetch_bytes are required. partition_id
     * (bit 1) is not.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0xe;

    /**
     * Check if <code>max_fetch_bytes</code> has been set.
     * @return True if <code>max_fetch_bytes</code> is set
     */
    public boolean hasMaxFetchBytes() {
        return (_bitField0 & _MAX_FETCH_BYTES_MASK) != 0;
    }

    /**
     * Gets the field <code>max_fetch_bytes</code>.
     * @return The value of <code>max_fetch_bytes</code>
     */
    public int getMaxFetchBytes() {
        if (!hasMaxFetchBytes()) {
            throw new IllegalStateException("Field 'max_fetch_bytes' is not set");
        }
        return maxFetchBytes;
    }

    /**
     * Sets the field <code>max_fetch_bytes</code>
     * @param maxFetchBytes The value to set
     */
    public PbFetchLogReqForBucket setMaxFetchBytes(int maxFetchBytes) {
        this.maxFetchBytes = maxFetchBytes;
        _bitField0 |= _MAX_FETCH_BYTES_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field <code>max_fetch_bytes</code>
     */
    public PbFetchLogReqForBucket clearMaxFetchBytes() {
        _bitField0 &= ~ _MAX_FETCH_BYTES_MASK;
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
        // The partition id is written only when set. The other three fields are required and
        // written unconditionally.
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            // The long fields use the 64-bit varint writer; the int fields use the 32-bit one.
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        _w.writeVarInt(_FETCH_OFFSET_TAG);
        _w.writeVarInt64(fetchOffset);
        _w.writeVarInt(_MAX_FETCH_BYTES_TAG);
        _w.writeVarInt(maxFetchBytes);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // Example with no partition, bucket 3, offset 100 and max bytes 1024: (1+1) + (1+1) +
        // (1+2) = 7 bytes, since 1024 needs two varint bytes.
        int _size = 0;
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        _size += _FETCH_OFFSET_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(fetchOffset);
        _size += _MAX_FETCH_BYTES_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(maxFetchBytes);
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Always 0, because no field here is written by zero-copy.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Presence bits are cleared first, so a field missing from this input reads as unset
        // rather than as the previous value.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG: {
                    // The bit is set before the value is read. If a field is repeated in the
                    // input, the last value wins.
                    _bitField0 |= _PARTITION_ID_MASK;
                    this.partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _BUCKET_ID_TAG: {
                    _bitField0 |= _BUCKET_ID_MASK;
                    this.bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _FETCH_OFFSET_TAG: {
                    _bitField0 |= _FETCH_OFFSET_MASK;
                    this.fetchOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _MAX_FETCH_BYTES_TAG: {
                    _bitField0 |= _MAX_FETCH_BYTES_MASK;
                    this.maxFetchBytes = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                default: {
                    // Unknown tags are skipped, so input carrying extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }

        // Throws if any of the three required fields never appeared in the input.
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

    public PbFetchLogReqForBucket clear() {
        // Field values are not zeroed. Clearing the bits is enough because getters and writers
        // check them first.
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
    public PbFetchLogReqForBucket copyFrom(PbFetchLogReqForBucket _other) {
        // Fields absent in _other keep this message's current values.
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasFetchOffset()) {
            setFetchOffset(_other.fetchOffset);
        }
        if (_other.hasMaxFetchBytes()) {
            setMaxFetchBytes(_other.maxFetchBytes);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize, so writeTo fills it exactly.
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

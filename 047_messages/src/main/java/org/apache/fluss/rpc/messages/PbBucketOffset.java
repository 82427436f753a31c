/*
 * Encodes and decodes a bucket's log end offset record in the protobuf wire format. It has a
 * required bucket id, and an optional partition id and log end offset that are both 64-bit.
 * Presence is tracked by bits in _bitField0, and totalSize caches its result in _cachedSize until
 * a setter invalidates it. writeTo, totalSize and parseFrom all throw IllegalStateException when
 * the bucket id is absent. toByteArray and parseFrom(byte[]) wrap a plain array around the
 * ByteBuf-based methods.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Log end offset of a bucket
 */
public final class PbBucketOffset implements ApiMessage {
    /**
     * Optional field 1 with tag 1<<3|0 = 8. Being a long, it uses the VarInt64 read, write and
     * size methods, unlike the int bucket id.
     */
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    private static final int _PARTITION_ID_TAG = (_PARTITION_ID_FIELD_NUMBER << 3) | 0;
    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 0x1;

    /**
     * Returns whether the field 'partition_id' is set
     */
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * Gets the field 'partition_id'
     *
     * @throws IllegalStateException when the field is not set
     */
    public long getPartitionId() {
        if ((_bitField0 & _PARTITION_ID_MASK) == 0) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * Sets the field 'partition_id'
     * @param partitionId the partitionId to set
     */
    public PbBucketOffset setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Makes the field 'partition_id' not set
     */
    public PbBucketOffset clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }


    /**
     * Required field 2 with tag 16. Its presence bit 0x2 alone makes up _REQUIRED_FIELDS_MASK0.
     */
    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    private static final int _BUCKET_ID_TAG = (_BUCKET_ID_FIELD_NUMBER << 3) | 0;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 0x2;

    /**
     * Returns whether the field 'bucket_id' is set
     */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /**
     * Gets the field 'bucket_id'
     *
     * @throws IllegalStateException when the field is not set
     */
    public int getBucketId() {
        if ((_bitField0 & _BUCKET_ID_MASK) == 0) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /**
     * Sets the field 'bucket_id'
     * @param bucketId the bucketId to set
     */
    public PbBucketOffset setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Makes the field 'bucket_id' not set
     */
    public PbBucketOffset clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }


    /**
     * Field 4 with tag 4<<3|0 = 32 and presence bit 0x4. Like the partition id, it is encoded as a
     * 64-bit varint.
     */
    private long logEndOffset;
    private static final int _LOG_END_OFFSET_FIELD_NUMBER = 4;
    private static final int _LOG_END_OFFSET_TAG = (_LOG_END_OFFSET_FIELD_NUMBER << 3) | 0;
    private static final int _LOG_END_OFFSET_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LOG_END_OFFSET_TAG);
    private static final int _LOG_END_OFFSET_MASK = 0x4;

    /**
     * The log end offset of the bucket
     * Returns whether the field 'log_end_offset' is set
     */
    public boolean hasLogEndOffset() {
        return (_bitField0 & _LOG_END_OFFSET_MASK) != 0;
    }

    /**
     * The log end offset of the bucket
     * Gets the field 'log_end_offset'
     *
     * @throws IllegalStateException when the field is not set
     */
    public long getLogEndOffset() {
        if ((_bitField0 & _LOG_END_OFFSET_MASK) == 0) {
            throw new IllegalStateException("Field 'log_end_offset' is not set");
        }
        return logEndOffset;
    }

    /**
     * The log end offset of the bucket
     * Sets the field 'log_end_offset'
     * @param logEndOffset the logEndOffset to set
     */
    public PbBucketOffset setLogEndOffset(long logEndOffset) {
        this.logEndOffset = logEndOffset;
        _bitField0 |= _LOG_END_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * The log end offset of the bucket
     * Makes the field 'log_end_offset' not set
     */
    public PbBucketOffset clearLogEndOffset() {
        _bitField0 &= ~_LOG_END_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Presence bits: 0x1 partition id, 0x2 bucket id, 0x4 log end offset. A getter throws when its
     * bit is clear.
     */
    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 0x2;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns the bytes appended, measured as the change in the writer index.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Optional fields are emitted only when their bit is set. The bucket id is written
        // unconditionally because the required check has just passed.
        checkRequiredFields();
        if ((_bitField0 & _PARTITION_ID_MASK) != 0) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        if ((_bitField0 & _LOG_END_OFFSET_MASK) != 0) {
            _w.writeVarInt(_LOG_END_OFFSET_TAG);
            _w.writeVarInt64(logEndOffset);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The required check comes before the cache lookup. A bucket id of 3 alone costs 1 tag
        // byte + 1 value byte = 2 bytes, and adding partition id 5 brings the total to 4.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if ((_bitField0 & _PARTITION_ID_MASK) != 0) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        if ((_bitField0 & _LOG_END_OFFSET_MASK) != 0) {
            _size += _LOG_END_OFFSET_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(logEndOffset);
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field here is sent by reference, so this is always 0.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first means fields absent from the input read as unset afterwards. The loop
        // stops once _size bytes past the starting reader index have been read.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG:
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _BUCKET_ID_TAG:
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _LOG_END_OFFSET_TAG:
                    _bitField0 |= _LOG_END_OFFSET_MASK;
                    logEndOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                default: {
                    // Undefined tags are skipped according to their wire type instead of aborting
                    // the parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // A message without a bucket id throws here after all of its bytes have been read, and the
        // buffer is not kept.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return this._parsedBuffer;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbBucketOffset clear() {
        // Only the presence bits, the cache and the parsed buffer are reset. The numeric fields
        // keep their old values, which the getters will not return.
        this._parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbBucketOffset copyFrom(PbBucketOffset _other) {
        // Only fields set on _other are copied. Fields already set here that _other lacks keep
        // their current values.
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasLogEndOffset()) {
            setLogEndOffset(_other.logEndOffset);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // writerIndex(0) rewinds Netty's wrapped buffer, whose writer index starts at the end of
        // the array, so writeTo fills the array from its start. The array's length comes exactly
        // from totalSize.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The entire array is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * A value of -1 marks the size as unknown. Any other value is returned directly by totalSize.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

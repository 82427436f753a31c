package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** @exclude */
public final class PbKvSnapshotLeaseForBucket implements ApiMessage {
    // The partition ID of the snapshot for partitioned tables. None for non-partitioned tables.
    private long partitionId;
    /**
     * Whether a partition is given is known only from hasPartitionId, and getPartitionId throws
     * when it is absent.
     */
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    private static final int _PARTITION_ID_TAG = 8;
    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 1;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public PbKvSnapshotLeaseForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbKvSnapshotLeaseForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    // The table bucket of the snapshot which triggers kv snapshot.
    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    private static final int _BUCKET_ID_TAG = 16;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 2;

    private long snapshotId;
    private static final int _SNAPSHOT_ID_FIELD_NUMBER = 3;
    private static final int _SNAPSHOT_ID_TAG = 24;
    private static final int _SNAPSHOT_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_ID_TAG);
    private static final int _SNAPSHOT_ID_MASK = 4;

    private int _bitField0;
    /**
     * bucket_id and snapshot_id are required. partition_id is optional.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0 | _BUCKET_ID_MASK | _SNAPSHOT_ID_MASK;

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public PbKvSnapshotLeaseForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbKvSnapshotLeaseForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    public boolean hasSnapshotId() {
        return (_bitField0 & _SNAPSHOT_ID_MASK) != 0;
    }

    public long getSnapshotId() {
        if (!hasSnapshotId()) {
            throw new IllegalStateException("Field 'snapshot_id' is not set");
        }
        return snapshotId;
    }

    public PbKvSnapshotLeaseForBucket setSnapshotId(long snapshotId) {
        this.snapshotId = snapshotId;
        _bitField0 |= _SNAPSHOT_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbKvSnapshotLeaseForBucket clearSnapshotId() {
        _bitField0 &= ~_SNAPSHOT_ID_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Initialize.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);

        writeTo(_w);

        return _b.writerIndex() - _writeIdx;
    }

    /**
     * Fields are written in field-number order, and partition_id is written only when set.
     */
    @Override
    @SuppressWarnings("checkstyle:MethodLength")
    public void writeTo(WritableOutput _w) {
        // Check if all required fields are set.
        checkRequiredFields();

        // Write fields.

        // Write the field only when the value exists.
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }

        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);

        _w.writeVarInt(_SNAPSHOT_ID_TAG);
        _w.writeVarInt64(snapshotId);
    }

    /**
     * Fields are added in a different order than writeTo uses, which is fine because only the
     * total matters. For example, no partition, bucketId 0 and snapshotId 5 give (1 + 1) + (1 + 1)
     * = 4 bytes, and partitionId 1 adds 2 more, for 6.
     */
    @Override
    public int totalSize() {
        // Check if all required fields are set.
        checkRequiredFields();

        // Return cached size if available.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // Compute required fields size.

        // compute size for bucket_id field.
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);

        // compute size for snapshot_id field.
        _size += _SNAPSHOT_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(snapshotId);

        // Compute size for optional fields.

        // compute size for partition_id field if it is set.
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }

        // Cache the computed size.
        _cachedSize = _size;

        return _size;
    }

    /** Return zero, because nothing can be zero-copied. */
    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    /**
     * Reads exactly _size bytes from the reader index, in any field order, with later duplicates
     * winning. Throws IllegalStateException if bucket_id or snapshot_id is missing, whether or not
     * partition_id is present.
     */
    @Override
    @SuppressWarnings("checkstyle:MethodLength")
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Reset the message to clear old data.
        clear();

        // Convert the relative size to the absolute ending index.
        int _endIdx = _buffer.readerIndex() + _size;

        // Parse fields in a loop until all bytes are consumed.
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {

                // 8 = (1 << 3) | 0 (for field 1 with wire type 0 - varint)
                case _PARTITION_ID_TAG:
                {
                    // Mark field as present (set bit 0).
                    _bitField0 |= _PARTITION_ID_MASK;

                    // Read the varint64 field value.
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                }
                break;

                // 16 = (2 << 3) | 0 (for field 2 with wire type 0 - varint)
                case _BUCKET_ID_TAG:
                {
                    // Mark field as present (set bit 1).
                    _bitField0 |= _BUCKET_ID_MASK;

                    // Read the varint field value.
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                }
                break;

                // 24 = (3 << 3) | 0 (for field 3 with wire type 0 - varint)
                case _SNAPSHOT_ID_TAG:
                {
                    // Mark field as present (set bit 2).
                    _bitField0 |= _SNAPSHOT_ID_MASK;

                    // Read the varint64 field value.
                    snapshotId = ProtoCodecUtils.readVarInt64(_buffer);
                }
                break;

                // Unknown tags are skipped, so messages carrying extra fields still parse.
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        // Check if all required fields are set.
        checkRequiredFields();

        // Save buffer handle for later use.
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
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Only the presence bits, the size cache and the buffer handle are reset. The stored numbers
     * stay but are unreachable through the getters.
     */
    @SuppressWarnings("checkstyle:MethodLength")
    public PbKvSnapshotLeaseForBucket clear() {
        // Reset all fields to their default value.
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set on _other, reading them directly. Fields absent there, such as
     * partition_id, keep their current values here rather than being cleared.
     */
    public PbKvSnapshotLeaseForBucket copyFrom(PbKvSnapshotLeaseForBucket _other) {
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }

        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }

        if (_other.hasSnapshotId()) {
            setSnapshotId(_other.snapshotId);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer makes the whole array readable, so the writer index must start at 0 for
        // writeTo to fill the array sized by totalSize.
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

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

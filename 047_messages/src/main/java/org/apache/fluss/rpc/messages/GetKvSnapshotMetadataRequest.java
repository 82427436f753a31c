/*
 * Holds the identifiers for one KV snapshot lookup (table, optional partition, bucket and
 * snapshot) and converts them to and from protobuf wire bytes. Each setter stores a value, sets
 * its bit in _bitField0 and drops the cached size, and each getter throws while its bit is clear.
 * totalSize computes and caches the encoded length, and writeTo emits the fields in field-number
 * order. parseFrom resets the object, reads tagged fields until the given length is used up, and
 * then requires the three mandatory fields. toByteArray sizes its array with totalSize before
 * writing, so the two must agree on the byte layout.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * protobuf message
 */
public final class GetKvSnapshotMetadataRequest implements ApiMessage {
    
    /**
     * Meaningful only while _TABLE_ID_MASK is set in _bitField0; clearing the bit leaves the old
     * number here but makes getTableId throw.
     */
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * A protobuf tag is the field number shifted left three bits, ORed with the wire type (0 for
     * varint): 1 << 3 | 0 = 8, which fits in one varint byte.
     */
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    /**
     * Each field owns one bit of _bitField0: table id bit 0, partition bit 1, bucket bit 2,
     * snapshot bit 3.
     */
    private static final int _TABLE_ID_MASK = 1 << 0;
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }
    
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }
    
    /**
     * Setting a value invalidates the cached size because a different number can need a different
     * varint length, for example 127 fits in one byte while 128 needs two.
     */
    public GetKvSnapshotMetadataRequest setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    
    public GetKvSnapshotMetadataRequest clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }
    
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 2;
    /**
     * Field 2, varint wire type: 2 << 3 = 16.
     */
    private static final int _PARTITION_ID_TAG = 16;
    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 1 << 1;
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }
    
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }
    
    public GetKvSnapshotMetadataRequest setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    
    /**
     * Partition is optional, and once its bit is cleared writeTo and totalSize skip it entirely,
     * so the size cache is reset here.
     */
    public GetKvSnapshotMetadataRequest clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    
    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 3;
    /**
     * Field 3, varint wire type: 3 << 3 = 24.
     */
    private static final int _BUCKET_ID_TAG = 24;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 1 << 2;
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }
    
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }
    
    public GetKvSnapshotMetadataRequest setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    
    public GetKvSnapshotMetadataRequest clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }
    
    private long snapshotId;
    private static final int _SNAPSHOT_ID_FIELD_NUMBER = 4;
    /**
     * Field 4, varint wire type: 4 << 3 = 32.
     */
    private static final int _SNAPSHOT_ID_TAG = 32;
    private static final int _SNAPSHOT_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_ID_TAG);
    private static final int _SNAPSHOT_ID_MASK = 1 << 3;
    public boolean hasSnapshotId() {
        return (_bitField0 & _SNAPSHOT_ID_MASK) != 0;
    }
    
    public long getSnapshotId() {
        if (!hasSnapshotId()) {
            throw new IllegalStateException("Field 'snapshot_id' is not set");
        }
        return snapshotId;
    }
    
    public GetKvSnapshotMetadataRequest setSnapshotId(long snapshotId) {
        this.snapshotId = snapshotId;
        _bitField0 |= _SNAPSHOT_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    
    public GetKvSnapshotMetadataRequest clearSnapshotId() {
        _bitField0 &= ~_SNAPSHOT_ID_MASK;
        return this;
    }
    
    private int _bitField0;
    /**
     * Table, bucket and snapshot bits are required; the partition bit is left out, so a message
     * without a partition still passes checkRequiredFields.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _TABLE_ID_MASK | _BUCKET_ID_MASK | _SNAPSHOT_ID_MASK;
    @Override
    public int writeTo(ByteBuf buf) {
        int _writeIdx = buf.writerIndex();
        ByteBufWritableOutput output = new ByteBufWritableOutput(buf);
        writeTo(output);
        return buf.writerIndex() - _writeIdx;
    }
    
    @Override
    public void writeTo(WritableOutput output) {
        // Validation runs before any byte is written, so a missing required field fails without
        // leaving a partial message in the output.
        checkRequiredFields();
        output.writeVarInt(_TABLE_ID_TAG);
        output.writeVarInt64(tableId);
        if (hasPartitionId()) {
            output.writeVarInt(_PARTITION_ID_TAG);
            output.writeVarInt64(partitionId);
        }
        output.writeVarInt(_BUCKET_ID_TAG);
        output.writeVarInt(bucketId);
        output.writeVarInt(_SNAPSHOT_ID_TAG);
        output.writeVarInt64(snapshotId);
    }
    
    /**
     * -1 means unknown; any value from zero up is a stored result of totalSize.
     */
    private int _cachedSize = -1;
    @Override
    public int totalSize() {
        checkRequiredFields();
        // The cache is consulted only after validation, so a cached size cannot hide a required
        // field that has since been cleared.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Example: tableId 5, bucketId 3, snapshotId 7 and no partition give one byte for each of
        // three tags and three values, 6 bytes in all.
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        _size += _SNAPSHOT_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(snapshotId);
        _cachedSize = _size;
        return _size;
    }
    
    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }
    
    @Override
    public void parseFrom(ByteBuf buffer, int size) {
        // Resets presence bits and the cache first, so fields absent from the input read as unset
        // instead of keeping earlier values.
        clear();
        // size bounds this message inside a possibly larger buffer; reading stops at readerIndex +
        // size, not at the buffer's end.
        int _endIdx = buffer.readerIndex() + size;
        while(buffer.readerIndex() < _endIdx){
            int _tag = ProtoCodecUtils.readVarInt(buffer);
            switch(_tag){
                case _TABLE_ID_TAG: {
                    // A repeated tag is accepted, and the last occurrence wins because each one
                    // overwrites the field.
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(buffer);
                    break;
                }
                case _PARTITION_ID_TAG: {
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(buffer);
                    break;
                }
                case _BUCKET_ID_TAG: {
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(buffer);
                    break;
                }
                case _SNAPSHOT_ID_TAG: {
                    _bitField0 |= _SNAPSHOT_ID_MASK;
                    snapshotId = ProtoCodecUtils.readVarInt64(buffer);
                    break;
                }
                default: {
                    // Tags not listed above are skipped according to their wire type, so input
                    // that carries extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, buffer);
                }
            }
        }
        // A missing table, bucket or snapshot id makes parsing fail after the whole range has been
        // consumed.
        checkRequiredFields();
        // Kept only so getParsedByteBuf can hand back the source buffer; every field has already
        // been copied out, as isLazilyParsed reports false.
        _parsedBuffer = buffer;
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
    
    public GetKvSnapshotMetadataRequest clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        // Only presence bits are reset; the primitive values stay in place but are unreachable
        // through the getters.
        _bitField0 = 0;
        return this;
    }
    
    public GetKvSnapshotMetadataRequest copyFrom(GetKvSnapshotMetadataRequest other) {
        // Merges rather than replaces: fields unset in other keep this object's current values, so
        // call clear first for an exact copy.
        _cachedSize = -1;
        if (other.hasTableId()) {
            setTableId(other.tableId);
        }
        if (other.hasPartitionId()) {
            setPartitionId(other.partitionId);
        }
        if (other.hasBucketId()) {
            setBucketId(other.bucketId);
        }
        if (other.hasSnapshotId()) {
            setSnapshotId(other.snapshotId);
        }
        return this;
    }
    
    @Override
    public byte[] toByteArray() {
        // The array length comes from totalSize, which also checks required fields before anything
        // is allocated.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer puts the writer index at the array's end, so it is moved to 0 for writeTo
        // to fill the array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }
    
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Treats the whole array as one message.
        parseFrom(buf, buf.readableBytes());
    }
    
    private ByteBuf _parsedBuffer;
}

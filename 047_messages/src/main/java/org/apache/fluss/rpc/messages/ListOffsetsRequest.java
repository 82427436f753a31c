package org.apache.fluss.rpc.messages;

import java.util.Arrays;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Request message for listing offsets of table buckets. */
public final class ListOffsetsRequest implements ApiMessage {
    /**
     * Each scalar pairs a value with a presence bit in _bitField0. Tags are (field number << 3) |
     * wire type, so 8, 16, 24, 32 and 48 are varint tags for fields 1, 2, 3, 4 and 6.
     */
    private int followerServerId;
    private static final int _FOLLOWER_SERVER_ID_FIELD_NUMBER = 1;
    private static final int _FOLLOWER_SERVER_ID_TAG = 8;
    private static final int _FOLLOWER_SERVER_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_FOLLOWER_SERVER_ID_TAG);
    private static final int _FOLLOWER_SERVER_ID_MASK = 1;
    private int offsetType;
    private static final int _OFFSET_TYPE_FIELD_NUMBER = 2;
    private static final int _OFFSET_TYPE_TAG = 16;
    private static final int _OFFSET_TYPE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_OFFSET_TYPE_TAG);
    private static final int _OFFSET_TYPE_MASK = 2;
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 3;
    private static final int _TABLE_ID_TAG = 24;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 4;
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 4;
    private static final int _PARTITION_ID_TAG = 32;
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 8;

    /**
     * Only the first _bucketIdsCount entries are meaningful; the array may have spare slots.
     */
    private int[] bucketIds = null;
    private static final int _BUCKET_ID_FIELD_NUMBER = 5;
    private static final int _BUCKET_ID_TAG = 40;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    /**
     * Tag 42 is field 5 with wire type 2, the packed form: one byte length, then every id as a
     * varint.
     */
    private static final int _BUCKET_ID_TAG_PACKED = _BUCKET_ID_TAG | 2;
    private long startTimestamp;
    private static final int _START_TIMESTAMP_FIELD_NUMBER = 6;
    private static final int _START_TIMESTAMP_TAG = 48;
    private static final int _START_TIMESTAMP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_START_TIMESTAMP_TAG);
    private static final int _START_TIMESTAMP_MASK = 32;
    /**
     * follower_server_id, offset_type and table_id are required: 1 | 2 | 4 = 7. partition_id (8)
     * and start_timestamp (32) are optional.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _FOLLOWER_SERVER_ID_MASK | _OFFSET_TYPE_MASK | _TABLE_ID_MASK;
    private int _bitField0;

    /**
     * Check if {@code follower_server_id} field is set.
     *
     * @return true if follower_server_id is set.
     */
    public boolean hasFollowerServerId() {
        return (_bitField0 & _FOLLOWER_SERVER_ID_MASK) != 0;
    }

    /**
     * @return the value of the {@code follower_server_id} field
     */
    public int getFollowerServerId() {
        // Reading an unset field throws instead of returning a default.
        if (!hasFollowerServerId()) {
            throw new IllegalStateException("Field 'follower_server_id' is not set");
        }
        return followerServerId;
    }

    /**
     * Set the {@code follower_server_id} field to the given value.
     *
     * @param followerServerId the follower_server_id to set
     * @return this
     */
    public ListOffsetsRequest setFollowerServerId(int followerServerId) {
        this.followerServerId = followerServerId;
        _bitField0 |= _FOLLOWER_SERVER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the field {@code follower_server_id} from the message. */
    public ListOffsetsRequest clearFollowerServerId() {
        // Only the presence bit is dropped; the old value stays in the field.
        _bitField0 &= ~_FOLLOWER_SERVER_ID_MASK;
        return this;
    }

    /**
     * Check if {@code offset_type} field is set.
     *
     * @return true if offset_type is set.
     */
    public boolean hasOffsetType() {
        return (_bitField0 & _OFFSET_TYPE_MASK) != 0;
    }

    /**
     * @return the value of the {@code offset_type} field
     */
    public int getOffsetType() {
        if (!hasOffsetType()) {
            throw new IllegalStateException("Field 'offset_type' is not set");
        }
        return offsetType;
    }

    /**
     * Set the {@code offset_type} field to the given value.
     *
     * @param offsetType the offset_type to set
     * @return this
     */
    public ListOffsetsRequest setOffsetType(int offsetType) {
        this.offsetType = offsetType;
        _bitField0 |= _OFFSET_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the field {@code offset_type} from the message. */
    public ListOffsetsRequest clearOffsetType() {
        _bitField0 &= ~_OFFSET_TYPE_MASK;
        return this;
    }

    /**
     * Check if {@code table_id} field is set.
     *
     * @return true if table_id is set.
     */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * @return the value of the {@code table_id} field
     */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /**
     * Set the {@code table_id} field to the given value.
     *
     * @param tableId the table_id to set
     * @return this
     */
    public ListOffsetsRequest setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the field {@code table_id} from the message. */
    public ListOffsetsRequest clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    /**
     * Check if {@code partition_id} field is set.
     *
     * @return true if partition_id is set.
     */
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * @return the value of the {@code partition_id} field
     */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * Set the {@code partition_id} field to the given value.
     *
     * @param partitionId the partition_id to set
     * @return this
     */
    public ListOffsetsRequest setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the field {@code partition_id} from the message. */
    public ListOffsetsRequest clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * @return the count of {@code bucket_id}
     */
    public int getBucketIdsCount() {
        return _bucketIdsCount;
    }

    /**
     * @param idx the index of the {@code bucket_id} to get
     * @return the value of bucket_id at the given index
     */
    public int getBucketIdAt(int idx) {
        if (idx < 0 || idx >= _bucketIdsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _bucketIdsCount
                            + ") for field 'bucket_id'");
        }
        return bucketIds[idx];
    }

    /**
     * @return the current values of {@code bucket_id} as an array
     */
    public int[] getBucketIds() {
        // Returns the backing array itself when it is exactly full, a trimmed copy when it has
        // spare slots, and a new empty array when none exists. Writes into a returned backing
        // array reach this message.
        return bucketIds == null
                ? new int[0]
                : (_bucketIdsCount == bucketIds.length
                        ? bucketIds
                        : Arrays.copyOf(bucketIds, _bucketIdsCount));
    }

    /**
     * Add a value to {@code bucket_id}.
     *
     * @param bucketId the value to add
     */
    public void addBucketId(int bucketId) {
        // Starts at 4 slots and doubles when full: 4, 8, 16 and so on.
        if (bucketIds == null) {
            bucketIds = new int[4];
        }
        if (bucketIds.length == _bucketIdsCount) {
            bucketIds = Arrays.copyOf(bucketIds, Math.max(4, 2 * _bucketIdsCount));
        }
        _cachedSize = -1;
        bucketIds[_bucketIdsCount++] = bucketId;
    }

    /**
     * Replace all the values of {@code bucket_id} with the given {@code int[]}.
     *
     * @param bucketIds the {@code int[]} to replace with
     * @return this
     */
    public ListOffsetsRequest setBucketIds(int[] bucketIds) {
        // The given array is used as is, not copied, and every entry counts.
        _cachedSize = -1;
        _bucketIdsCount = bucketIds.length;
        this.bucketIds = bucketIds;
        return this;
    }

    /**
     * Clears the list that {@code bucketIds} field is associated with.
     *
     * @return this
     */
    public ListOffsetsRequest clearBucketId() {

        _bucketIdsCount = 0;
        _cachedSize = -1;

        this.bucketIds = null;
        return this;
    }

    /**
     * Check if {@code start_timestamp} field is set.
     *
     * @return true if start_timestamp is set.
     */
    public boolean hasStartTimestamp() {
        return (_bitField0 & _START_TIMESTAMP_MASK) != 0;
    }

    /**
     * @return the value of the {@code start_timestamp} field
     */
    public long getStartTimestamp() {
        if (!hasStartTimestamp()) {
            throw new IllegalStateException("Field 'startTimestamp' is not set");
        }
        return startTimestamp;
    }

    /**
     * Set the {@code start_timestamp} field to the given value.
     *
     * @param startTimestamp the startTimestamp to set
     * @return this
     */
    public ListOffsetsRequest setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
        _bitField0 |= _START_TIMESTAMP_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the field {@code start_timestamp} from the message. */
    public ListOffsetsRequest clearStartTimestamp() {
        _bitField0 &= ~_START_TIMESTAMP_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf buf) {
        int _writeIdx = buf.writerIndex();
        final WritableOutput _output = new ByteBufWritableOutput(buf);
        writeTo(_output);
        return buf.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _output) {

        // Throws IllegalStateException before any byte is written if a required field is unset.
        checkRequiredFields();

        _output.writeVarInt(_FOLLOWER_SERVER_ID_TAG);

        _output.writeVarInt(followerServerId);

        _output.writeVarInt(_OFFSET_TYPE_TAG);

        _output.writeVarInt(offsetType);

        _output.writeVarInt(_TABLE_ID_TAG);

        _output.writeVarInt64(tableId);

        if (hasPartitionId()) {
            _output.writeVarInt(_PARTITION_ID_TAG);
            _output.writeVarInt64(partitionId);
        }

        // bucket_id is always written packed, even when empty: tag 42, then length 0.
        _output.writeVarInt(_BUCKET_ID_TAG_PACKED);
        // Two passes, because the byte length must precede the ids. Ids 1 and 300 take 1 + 2 = 3
        // bytes, so the output is 42, 3, then the ids.
        int _bucketIdsSize = 0;
        for (int i = 0; i < _bucketIdsCount; i++) {
            int _item = bucketIds[i];
            _bucketIdsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _output.writeVarInt(_bucketIdsSize);
        for (int i = 0; i < _bucketIdsCount; i++) {
            int _item = bucketIds[i];

            _output.writeVarInt(_item);
        }

        if (hasStartTimestamp()) {
            _output.writeVarInt(_START_TIMESTAMP_TAG);
            _output.writeVarInt64(startTimestamp);
        }
    }

    @Override
    public int totalSize() {
        // Checked before the cache, so no size is returned for a message that lacks required
        // fields.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        _size += _FOLLOWER_SERVER_ID_TAG_SIZE;

        _size += ProtoCodecUtils.computeVarIntSize(followerServerId);

        _size += _OFFSET_TYPE_TAG_SIZE;

        _size += ProtoCodecUtils.computeVarIntSize(offsetType);

        _size += _TABLE_ID_TAG_SIZE;

        _size += ProtoCodecUtils.computeVarInt64Size(tableId);

        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        // Tags 40 and 42 both fit in one varint byte, so the unpacked tag size also covers the
        // packed tag written.
        _size += _BUCKET_ID_TAG_SIZE;

        int _bucketIdsSize = 0;
        for (int i = 0; i < _bucketIdsCount; i++) {
            int _item = bucketIds[i];
            _bucketIdsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        // For ids 1 and 300 this adds 1 + 1 + 3 = 5 bytes.
        _size += ProtoCodecUtils.computeVarIntSize(_bucketIdsSize) + _bucketIdsSize;

        if (hasStartTimestamp()) {
            _size += _START_TIMESTAMP_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(startTimestamp);
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Every field is a plain int or long, so none counts as zero-copy.
        int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first makes a reparse replace earlier content; presence bits and bucket ids
        // start empty.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _FOLLOWER_SERVER_ID_TAG:
                    {
                        _bitField0 |= _FOLLOWER_SERVER_ID_MASK;
                        followerServerId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _OFFSET_TYPE_TAG:
                    {
                        _bitField0 |= _OFFSET_TYPE_MASK;
                        offsetType = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _TABLE_ID_TAG:
                    {
                        _bitField0 |= _TABLE_ID_MASK;
                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _PARTITION_ID_TAG:
                    {
                        _bitField0 |= _PARTITION_ID_MASK;
                        partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                // Both the unpacked form, one id per tag, and the packed form are accepted; ids
                // from either are appended in the order read.
                case _BUCKET_ID_TAG:
                    {
                        addBucketId(ProtoCodecUtils.readVarInt(_buffer));
                        break;
                    }
                case _BUCKET_ID_TAG_PACKED:
                    {
                        int _bucketIdSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The packed run ends at its declared length, and ids are read until the
                        // reader index reaches that point.
                        int _bucketIdEndIdx = _buffer.readerIndex() + _bucketIdSize;
                        while (_buffer.readerIndex() < _bucketIdEndIdx) {
                            addBucketId(ProtoCodecUtils.readVarInt(_buffer));
                        }
                        break;
                    }
                case _START_TIMESTAMP_TAG:
                    {
                        _bitField0 |= _START_TIMESTAMP_MASK;
                        startTimestamp = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }

        // Required fields are checked only after the whole body is read; if one is missing this
        // throws with the fields read so far already set.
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

    public ListOffsetsRequest clear() {
        // Scalar values are left in place; clearing the presence bits makes them unset.
        _bucketIdsCount = 0;
        bucketIds = null;
        _parsedBuffer = null;
        _cachedSize = -1;

        _bitField0 = 0;
        return this;
    }

    /**
     * Merges into this message: fields set in other overwrite, fields unset in other leave this
     * message's values alone, and bucket ids are appended after existing ones.
     */
    public ListOffsetsRequest copyFrom(ListOffsetsRequest other) {
        _cachedSize = -1;
        if (other.hasFollowerServerId()) {
            setFollowerServerId(other.followerServerId);
        }
        if (other.hasOffsetType()) {
            setOffsetType(other.offsetType);
        }
        if (other.hasTableId()) {
            setTableId(other.tableId);
        }
        if (other.hasPartitionId()) {
            setPartitionId(other.partitionId);
        }
        for (int i = 0; i < other.getBucketIdsCount(); i++) {
            addBucketId(other.getBucketIdAt(i));
        }
        if (other.hasStartTimestamp()) {
            setStartTimestamp(other.startTimestamp);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with the writer index at the array's end, so it is reset to 0; the
        // array is sized exactly by totalSize().
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;

    // --------- bucket_id ---------
    private int _bucketIdsCount;
}

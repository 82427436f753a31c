/*
 * Holds one table bucket's lake-tiering notice and encodes or decodes it in protobuf wire format:
 * a table id, an optional partition id, a bucket id and a snapshot id, plus an optional log start
 * offset, log end offset and max timestamp. Each setter stores its value, sets that field's bit in
 * _bitField0 and resets the cached size. The has and get methods read those bits, and get throws
 * when the bit is clear. totalSize measures and caches the encoding, writeTo emits it in
 * field-number order, and parseFrom clears the state, reads tag-value pairs back and then demands
 * the three required fields.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** notify the log end offset and max timestamp for a bucket that have been tiered to lake. */
public final class PbNotifyLakeTableOffsetReqForBucket implements ApiMessage {
    /**
     * The table bucket
     */
    private long tableId;
    /**
     * Field number on the wire for the table id; the other field numbers run from 2 to 7 in
     * declaration order.
     */
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * A tag is the field number shifted left by three, with wire type 0 (varint) in the low bits,
     * so 1 becomes 8; every later tag follows the same rule, for example field 7 gives 56.
     */
    private static final int _TABLE_ID_TAG = 8;
    /**
     * Every tag here is below 128, so this and the other precomputed tag sizes come to one byte,
     * which totalSize adds without recomputing.
     */
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    /**
     * Each field owns one bit of _bitField0, doubling per field from 1 up to 64 for max timestamp.
     */
    private static final int _TABLE_ID_MASK = 1;

    /**
     * The table bucket
     */
    public boolean hasTableId() {
        // Presence comes only from the bit, not from the stored value, so a value of 0 that was
        // set still counts as present.
        return (this._bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * The table bucket
     */
    public long getTableId() {
        // Reading an unset field throws instead of returning the Java default, and so does every
        // other getter here.
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /**
     * The table bucket
     */
    public PbNotifyLakeTableOffsetReqForBucket setTableId(long value) {
        this.tableId = value;
        this._bitField0 |= _TABLE_ID_MASK;
        // Any change to a value invalidates the size cached by totalSize, so the next call
        // measures again.
        this._cachedSize = -1;
        return this;
    }

    /**
     * The table bucket
     */
    public PbNotifyLakeTableOffsetReqForBucket clearTableId() {
        // Only the presence bit is dropped; the old value stays in the field but is no longer
        // written or reported. The cached size is left alone, and a stale value is never returned
        // because totalSize checks the required fields before it reads the cache.
        this._bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 2;
    private static final int _PARTITION_ID_TAG = 16;
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 2;

    public boolean hasPartitionId() {
        return (this._bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * @param value partition_id, used when it's a partitioned table
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket setPartitionId(long value) {
        this.partitionId = value;
        this._bitField0 |= _PARTITION_ID_MASK;
        this._cachedSize = -1;
        return this;
    }

    public PbNotifyLakeTableOffsetReqForBucket clearPartitionId() {
        this._bitField0 &= ~_PARTITION_ID_MASK;
        // Partition id is optional, so clearing it changes the encoded size and the cache must be
        // reset.
        this._cachedSize = -1;
        return this;
    }

    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 3;
    private static final int _BUCKET_ID_TAG = 24;
    private static final int _BUCKET_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 4;

    public boolean hasBucketId() {
        return (this._bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public PbNotifyLakeTableOffsetReqForBucket setBucketId(int value) {
        this.bucketId = value;
        this._bitField0 |= _BUCKET_ID_MASK;
        this._cachedSize = -1;
        return this;
    }

    public PbNotifyLakeTableOffsetReqForBucket clearBucketId() {
        // As with clearTableId, the cache is not reset; totalSize fails on the missing required
        // field before it could return the old size, and setting the field again resets it.
        this._bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    /**
     * The snapshot id
     */
    private long snapshotId;
    private static final int _SNAPSHOT_ID_FIELD_NUMBER = 4;
    private static final int _SNAPSHOT_ID_TAG = 32;
    private static final int _SNAPSHOT_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_ID_TAG);
    private static final int _SNAPSHOT_ID_MASK = 8;

    /**
     * The snapshot id
     */
    public boolean hasSnapshotId() {
        return (this._bitField0 & _SNAPSHOT_ID_MASK) != 0;
    }

    /**
     * The snapshot id
     */
    public long getSnapshotId() {
        if (!hasSnapshotId()) {
            throw new IllegalStateException("Field 'snapshot_id' is not set");
        }
        return snapshotId;
    }

    /**
     * The snapshot id
     */
    public PbNotifyLakeTableOffsetReqForBucket setSnapshotId(long value) {
        this.snapshotId = value;
        this._bitField0 |= _SNAPSHOT_ID_MASK;
        this._cachedSize = -1;
        return this;
    }

    /**
     * The snapshot id
     */
    public PbNotifyLakeTableOffsetReqForBucket clearSnapshotId() {
        // Snapshot id is required, so after this clear, writeTo and totalSize throw until
        // setSnapshotId is called again.
        this._bitField0 &= ~_SNAPSHOT_ID_MASK;
        return this;
    }

    private long logStartOffset;
    private static final int _LOG_START_OFFSET_FIELD_NUMBER = 5;
    private static final int _LOG_START_OFFSET_TAG = 40;
    private static final int _LOG_START_OFFSET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LOG_START_OFFSET_TAG);
    private static final int _LOG_START_OFFSET_MASK = 16;

    public boolean hasLogStartOffset() {
        return (this._bitField0 & _LOG_START_OFFSET_MASK) != 0;
    }

    public long getLogStartOffset() {
        if (!hasLogStartOffset()) {
            throw new IllegalStateException("Field 'log_start_offset' is not set");
        }
        return logStartOffset;
    }

    /**
     * The log start offset present in the tiered to lake.
     *
     * @param value log_start_offset
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket setLogStartOffset(long value) {
        this.logStartOffset = value;
        this._bitField0 |= _LOG_START_OFFSET_MASK;
        this._cachedSize = -1;
        return this;
    }

    public PbNotifyLakeTableOffsetReqForBucket clearLogStartOffset() {
        this._bitField0 &= ~_LOG_START_OFFSET_MASK;
        this._cachedSize = -1;
        return this;
    }

    private long logEndOffset;
    private static final int _LOG_END_OFFSET_FIELD_NUMBER = 6;
    private static final int _LOG_END_OFFSET_TAG = 48;
    private static final int _LOG_END_OFFSET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LOG_END_OFFSET_TAG);
    private static final int _LOG_END_OFFSET_MASK = 32;

    public boolean hasLogEndOffset() {
        return (this._bitField0 & _LOG_END_OFFSET_MASK) != 0;
    }

    public long getLogEndOffset() {
        if (!hasLogEndOffset()) {
            throw new IllegalStateException("Field 'log_end_offset' is not set");
        }
        return logEndOffset;
    }

    /**
     * The log end offset present in the tiered to lake.
     *
     * @param value log_end_offset
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket setLogEndOffset(long value) {
        this.logEndOffset = value;
        this._bitField0 |= _LOG_END_OFFSET_MASK;
        this._cachedSize = -1;
        return this;
    }

    public PbNotifyLakeTableOffsetReqForBucket clearLogEndOffset() {
        this._bitField0 &= ~_LOG_END_OFFSET_MASK;
        this._cachedSize = -1;
        return this;
    }

    private long maxTimestamp;
    private static final int _MAX_TIMESTAMP_FIELD_NUMBER = 7;
    private static final int _MAX_TIMESTAMP_TAG = 56;
    private static final int _MAX_TIMESTAMP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_MAX_TIMESTAMP_TAG);
    private static final int _MAX_TIMESTAMP_MASK = 64;

    public boolean hasMaxTimestamp() {
        return (this._bitField0 & _MAX_TIMESTAMP_MASK) != 0;
    }

    public long getMaxTimestamp() {
        if (!hasMaxTimestamp()) {
            throw new IllegalStateException("Field 'max_timestamp' is not set");
        }
        return maxTimestamp;
    }

    /**
     * The max timestamp present in the tiered to lake.
     *
     * @param value max_timestamp
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket setMaxTimestamp(long value) {
        this.maxTimestamp = value;
        this._bitField0 |= _MAX_TIMESTAMP_MASK;
        this._cachedSize = -1;
        return this;
    }

    public PbNotifyLakeTableOffsetReqForBucket clearMaxTimestamp() {
        this._bitField0 &= ~_MAX_TIMESTAMP_MASK;
        this._cachedSize = -1;
        return this;
    }

    /**
     * Presence bits for all seven fields; set by setters, copyFrom and parsing, and zeroed by
     * clear.
     */
    private int _bitField0;
    /**
     * Bits of table id, bucket id and snapshot id, 1 | 4 | 8 = 13; all three must be set before
     * writing, sizing or finishing a parse.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
                    0 | _TABLE_ID_MASK | _BUCKET_ID_MASK | _SNAPSHOT_ID_MASK;

    public PbNotifyLakeTableOffsetReqForBucket() {
    }

    @Override
    public boolean isLazilyParsed() {
        // Every field is decoded at once in parseFrom, and nothing is deferred until access.
        return false;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Remembers the start so that the return value counts only the bytes appended by this
        // call, not earlier content of the buffer.
        int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * Serialize this message to output.
     *
     * This method is designed for internal use only.
     */
    @Override
    public void writeTo(WritableOutput _w) {
        // Validating first means a message missing a required field throws before any byte is
        // written.
        checkRequiredFields();
        // Required fields are written unconditionally, optional ones only when their bit is set,
        // and the order follows the field numbers.
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        // Bucket id is the only int field and goes out as a 32-bit varint, while the other values
        // use the 64-bit form.
        _w.writeVarInt(bucketId);
        _w.writeVarInt(_SNAPSHOT_ID_TAG);
        _w.writeVarInt64(snapshotId);
        if (hasLogStartOffset()) {
            _w.writeVarInt(_LOG_START_OFFSET_TAG);
            _w.writeVarInt64(logStartOffset);
        }
        if (hasLogEndOffset()) {
            _w.writeVarInt(_LOG_END_OFFSET_TAG);
            _w.writeVarInt64(logEndOffset);
        }
        if (hasMaxTimestamp()) {
            _w.writeVarInt(_MAX_TIMESTAMP_TAG);
            _w.writeVarInt64(maxTimestamp);
        }
    }

    /**
     * Calculate the total size of this message.
     *
     * This method is designed for internal use only.
     */
    @Override
    public int totalSize() {
        // Validation runs before the cache check, so a required field cleared after a size was
        // cached still makes this throw.
        checkRequiredFields();
        // A cached value of -1 means unknown; any value from 0 up is the size from the last full
        // computation.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // Example: table id 5, bucket id 3 and snapshot id 300 with no optional fields give three
        // one-byte tags, one byte for 5, one for 3 and two for 300 because it is at least 128, so
        // 7 bytes.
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
        if (hasLogStartOffset()) {
            _size += _LOG_START_OFFSET_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(logStartOffset);
        }
        if (hasLogEndOffset()) {
            _size += _LOG_END_OFFSET_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(logEndOffset);
        }
        if (hasMaxTimestamp()) {
            _size += _MAX_TIMESTAMP_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(maxTimestamp);
        }

        // Kept until a setter, clear, copyFrom or an optional field's clear method resets it to
        // -1.
        _cachedSize = _size;
        return _size;
    }

    /**
     * Calculate the total byte size which will be sent through zero copy. <br>
     * The exact zero copy bytes size is only known after {@link #totalSize()} has
     * been called.
     *
     * This method is designed for internal use only.
     */
    @Override
    public int zeroCopySize() {
        // No field of this message is sent through zero copy, so the result is always 0.
        int _size = 0;
        return _size;
    }

    /**
     * Merges from _buffer.
     *
     * This method is designed for internal use only.
     */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resetting first drops the presence bits from earlier content, so only fields found in
        // this buffer count as set; old values remain but stay hidden behind the cleared bits.
        clear();
        // Reading stops at the starting reader index plus _size, so bytes after this message in
        // the buffer are left unread.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            // Each pass reads one tag and then the value it introduces; if a field appears twice,
            // the last value read wins.
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG: {
                    this._bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _PARTITION_ID_TAG: {
                    this._bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _BUCKET_ID_TAG: {
                    this._bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _SNAPSHOT_ID_TAG: {
                    this._bitField0 |= _SNAPSHOT_ID_MASK;
                    snapshotId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _LOG_START_OFFSET_TAG: {
                    this._bitField0 |= _LOG_START_OFFSET_MASK;
                    logStartOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _LOG_END_OFFSET_TAG: {
                    this._bitField0 |= _LOG_END_OFFSET_MASK;
                    logEndOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _MAX_TIMESTAMP_TAG: {
                    this._bitField0 |= _MAX_TIMESTAMP_MASK;
                    maxTimestamp = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                default: {
                    // Unknown tags are skipped together with their values, so fields this class
                    // does not define do not stop decoding.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // Input lacking table id, bucket id or snapshot id throws here, after the whole range has
        // been consumed.
        checkRequiredFields();
        // Keeps a reference to the source buffer for getParsedByteBuf.
        this._parsedBuffer = _buffer;
    }

    private void checkRequiredFields() {
        // Masking isolates the three required bits, and the test passes only when all three are
        // set: a bit field of 13 or 29 passes, but 9, with bucket id missing, fails.
        if ((this._bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbNotifyLakeTableOffsetReqForBucket clear() {
        // Clearing resets presence, cached size and the parsed buffer but not the stored values,
        // which cannot be read until they are set again.
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: only fields present in _other are copied through the setters,
     * so fields absent there keep this message's current values and presence. Private fields are
     * read directly, which avoids the getters' exceptions.
     */
    public PbNotifyLakeTableOffsetReqForBucket copyFrom(PbNotifyLakeTableOffsetReqForBucket _other) {
        // Reset even when _other has no fields set, in which case no setter runs.
        this._cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasSnapshotId()) {
            setSnapshotId(_other.snapshotId);
        }
        if (_other.hasLogStartOffset()) {
            setLogStartOffset(_other.logStartOffset);
        }
        if (_other.hasLogEndOffset()) {
            setLogEndOffset(_other.logEndOffset);
        }
        if (_other.hasMaxTimestamp()) {
            setMaxTimestamp(_other.maxTimestamp);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize both validates the required fields and gives the exact length, so the array is
        // filled with no spare bytes.
        final byte[] bytes = new byte[totalSize()];
        // A wrapped buffer starts with its writer index at the end of the array, so moving it to 0
        // makes writeTo fill the array from its start.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is treated as one message, from its first byte to its last.
        parseFrom(buf, buf.readableBytes());
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        // Null before any parse and after clear.
        return _parsedBuffer;
    }

    /**
     * -1 until totalSize computes a size; reset by setters, copyFrom and clear.
     */
    private int _cachedSize = -1;

    /**
     * Set only by parseFrom and cleared by clear.
     */
    private ByteBuf _parsedBuffer;
}

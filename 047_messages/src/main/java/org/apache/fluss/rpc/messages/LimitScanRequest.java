/*
 * Holds a request that names a table, a bucket, an optional partition and a row limit, and
 * converts it to and from protocol-buffer wire bytes. Each setter stores a value, sets its bit in
 * _bitField0 and drops the cached size. writeTo, totalSize and parseFrom then use those bits to
 * decide which fields exist. Sizing or writing needs table, bucket and limit to be set, otherwise
 * checkRequiredFields throws. parseFrom resets the object, fills fields tag by tag, and remembers
 * the buffer it read from.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class LimitScanRequest implements ApiMessage {
    public boolean hasTableId() {
        // A field counts as present only while its bit is set; the stored value itself is never
        // checked.
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * The unique identifier of the table to query.
     */
    public long getTableId() {
        // Reading an unset field throws instead of returning the default zero.
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /**
     * The unique identifier of the table to query.
     */
    public LimitScanRequest setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        // A new value may need a different number of varint bytes, so the cached size is marked
        // stale (-1) on every set.
        _cachedSize = -1;
        return this;
    }

    public LimitScanRequest clearTableId() {
        // Only the presence bit is cleared; the old value stays in the field but is no longer read
        // or written.
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * The optional partition ID.
     */
    public long getPartitionId() {
        // Partition is the one optional field, so callers should test hasPartitionId before
        // reading it.
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * The optional partition ID.
     */
    public LimitScanRequest setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public LimitScanRequest clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /**
     * The bucket ID to query records from.
     */
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /**
     * The bucket ID to query records from.
     */
    public LimitScanRequest setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public LimitScanRequest clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    public boolean hasLimit() {
        return (_bitField0 & _LIMIT_MASK) != 0;
    }

    /**
     * The maximum number of records to return.
     */
    public int getLimit() {
        if (!hasLimit()) {
            throw new IllegalStateException("Field 'limit' is not set");
        }
        return limit;
    }

    /**
     * The maximum number of records to return.
     */
    public LimitScanRequest setLimit(int limit) {
        this.limit = limit;
        _bitField0 |= _LIMIT_MASK;
        _cachedSize = -1;
        return this;
    }

    public LimitScanRequest clearLimit() {
        _bitField0 &= ~_LIMIT_MASK;
        return this;
    }

    private long tableId;

    private static final int _TABLE_ID_FIELD_NUMBER = 2;

    /**
     * Varint fields use wire type 0, so the tag is the field number shifted left by three: 2 << 3
     * = 16, which fits in one varint byte.
     */
    private static final int _TABLE_ID_TAG =
            (_TABLE_ID_FIELD_NUMBER << 3);

    /**
     * The tag never changes, so its encoded length is computed once and totalSize adds the
     * constant.
     */
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);

    /**
     * Each field owns one bit of _bitField0: table 0x1, partition 0x2, bucket 0x4, limit 0x8.
     */
    private static final int _TABLE_ID_MASK = 0x1;
    private long partitionId;

    private static final int _PARTITION_ID_FIELD_NUMBER = 3;

    private static final int _PARTITION_ID_TAG =
            (_PARTITION_ID_FIELD_NUMBER << 3);

    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);

    private static final int _PARTITION_ID_MASK = 0x2;
    private int bucketId;

    private static final int _BUCKET_ID_FIELD_NUMBER = 4;

    private static final int _BUCKET_ID_TAG =
            (_BUCKET_ID_FIELD_NUMBER << 3);

    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);

    private static final int _BUCKET_ID_MASK = 0x4;
    private int limit;

    private static final int _LIMIT_FIELD_NUMBER = 5;

    private static final int _LIMIT_TAG =
            (_LIMIT_FIELD_NUMBER << 3);

    private static final int _LIMIT_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LIMIT_TAG);

    private static final int _LIMIT_MASK = 0x8;

    private int _bitField0;
    /**
     * Table, bucket and limit are required, giving 0x1 | 0x4 | 0x8 = 0xD; partition is left out,
     * so it may be absent.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            0x0
            | _TABLE_ID_MASK
            | _BUCKET_ID_MASK
            | _LIMIT_MASK;
    @Override
    public int writeTo(ByteBuf _b) {
        // Remembers where writing starts, so the return value counts only the bytes this message
        // added, not everything in the buffer.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // The check runs before any byte is written, so a message missing a required field adds
        // nothing to the output.
        checkRequiredFields();
        // Fields are written in field-number order. The required ones are written unconditionally
        // because the check above guarantees they are set.
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        // Partition is written only when present, matching the same test in totalSize so the
        // computed size and the written bytes agree.
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        _w.writeVarInt(_LIMIT_TAG);
        _w.writeVarInt(limit);
    }

    /**
     * -1 marks the size as unknown; any non-negative value is reused until a setter,
     * clearPartitionId or clear resets it.
     */
    private int _cachedSize = -1;

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        // Example: tableId 1, bucketId 0, limit 10 and no partition give 1+1 + 1+1 + 1+1 = 6
        // bytes, since each tag and each small value takes one varint byte.
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        _size += _LIMIT_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(limit);
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // None of these fields contributes zero-copy bytes, so the result is always 0.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets the presence bits and the cached size first, so fields from an earlier parse are
        // not reported as present.
        clear();
        // Reading stops at the reader index plus _size, so bytes after this message in a shared
        // buffer are left for the caller.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);

            // Each case sets the presence bit and reads a varint of the matching width; a tag seen
            // twice simply overwrites the earlier value.
            switch (_tag) {
                case _TABLE_ID_TAG: {
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _PARTITION_ID_TAG: {
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _BUCKET_ID_TAG: {
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _LIMIT_TAG: {
                    _bitField0 |= _LIMIT_MASK;
                    limit = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                default: {
                    // Unknown tags are skipped, so input carrying extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Input without table, bucket or limit is rejected here, after the whole range has been
        // consumed.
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

    /**
     * The buffer of the last parse, returned by getParsedByteBuf; null before any parse and after
     * clear().
     */
    private ByteBuf _parsedBuffer;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }

    }

    public LimitScanRequest clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        // Field values are not zeroed; with every presence bit off they are neither read nor
        // written.
        _bitField0 = 0;
        return this;
    }

    public LimitScanRequest copyFrom(LimitScanRequest _other) {
        // Works as a merge: only fields set on _other are copied, and fields unset there keep this
        // object's current values.
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasLimit()) {
            setLimit(_other.limit);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize both enforces the required fields and gives the exact array length, so the
        // write fills the array completely.
        byte[] bytes = new byte[totalSize()];
        // A wrapped array starts with its writer index at the end, as if full; resetting it to 0
        // lets writeTo fill it from the first byte.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is readable, so all of it is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

}

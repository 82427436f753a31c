/*
 * Identifies one bucket of a table by a required table id, an optional partition id and a required
 * bucket id, and converts it to and from protobuf wire bytes. Setters mark presence in _bitField0
 * and reset _cachedSize. totalSize() and writeTo() first require table_id and bucket_id and then
 * walk the fields in field-number order. parseFrom() clears the object, decodes until the stated
 * length is used, skips unknown tags, and throws if either required field is missing.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * A bucket of a table; partition_id is set for a partitioned table.
 */
public final class PbTableBucket implements ApiMessage {

    // required int64 table_id = 1;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * Tag is (1 << 3) | 0 = 8; one byte as a varint.
     */
    private static final int _TABLE_ID_TAG =
            (_TABLE_ID_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    /**
     * Bit 0; partition id and bucket id take bits 1 and 2.
     */
    private static final int _TABLE_ID_MASK = 1 << 0;

    /**
     * Valid only while bit 0 is set; clearTableId keeps the number but hides it.
     */
    private long tableId;

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * Throws rather than returning 0 when the id is absent.
     */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public PbTableBucket setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbTableBucket clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    // optional int64 partition_id = 2;
    private static final int _PARTITION_ID_FIELD_NUMBER = 2;
    /**
     * Tag is (2 << 3) | 0 = 16.
     */
    private static final int _PARTITION_ID_TAG =
            (_PARTITION_ID_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 1 << 1;

    private long partitionId;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * Absent for a non-partitioned table, so test hasPartitionId() before calling.
     */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public PbTableBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbTableBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    // required int32 bucket_id = 3;
    private static final int _BUCKET_ID_FIELD_NUMBER = 3;
    /**
     * Tag is (3 << 3) | 0 = 24.
     */
    private static final int _BUCKET_ID_TAG =
            (_BUCKET_ID_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 1 << 2;

    private int bucketId;

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public PbTableBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbTableBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    /**
     * Presence bits for the three fields; 0 after clear().
     */
    private int _bitField0;
    /**
     * Mask 1 | 4 = 5. With only bucket_id set, _bitField0 is 4, 4 & 5 = 4 differs from 5, and
     * checkRequiredFields throws.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _TABLE_ID_MASK | _BUCKET_ID_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns bytes written, as the writer index's advance.
        int _writeIdx = _b.writerIndex();
        writeTo(new ByteBufWritableOutput(_b));
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Validates both required fields before any byte is written.
        checkRequiredFields();
        // table_id and bucket_id are written unconditionally; partition_id only when present.
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The cache stays valid until a setter or clear() resets it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets presence bits so fields from an earlier parse do not remain set.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            // A repeated tag overwrites the value read earlier.
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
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
                case _BUCKET_ID_TAG:
                    {
                        _bitField0 |= _BUCKET_ID_MASK;
                        bucketId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped by wire type; an unsupported one throws
                        // IllegalArgumentException.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // Throws IllegalStateException unless both table_id and bucket_id were read.
        checkRequiredFields();
        // Keeps the buffer reference for getParsedByteBuf().
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // All three fields are decoded during parseFrom.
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

    public PbTableBucket clear() {
        // The id fields keep their values but are hidden by the zeroed bit field.
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Fields unset in _other are left as they are here, so this merges rather than replaces.
     */
    public PbTableBucket copyFrom(PbTableBucket _other) {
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
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // Throws here when a required field is missing, since totalSize() checks them.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the end; writing starts at 0.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Parses all readable bytes; the wrapper over the array becomes the parsed buffer.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

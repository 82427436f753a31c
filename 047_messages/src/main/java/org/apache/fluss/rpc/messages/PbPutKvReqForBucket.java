/*
 * Describes one bucket's entry: an optional partition id, a required bucket id and a required
 * records byte field, encoded in protobuf wire format. Records are held either as a BytesView
 * passed to a setter or, after parseFrom, as an offset and length into the parsed buffer, with
 * _recordsIdx == -1 marking the setter case. Parsing copies no record bytes, and writeTo later
 * forwards them from that same buffer, so the parsed ByteBuf must stay readable while the message
 * is used. Presence bits in _bitField0 drive the hasX methods, writeTo and totalSize.
 */
package org.apache.fluss.rpc.messages;

import java.nio.channels.FileChannel;

import org.apache.fluss.memory.MemorySegment;
import org.apache.fluss.record.bytesview.ByteBufBytesView;
import org.apache.fluss.record.bytesview.BytesView;
import org.apache.fluss.record.bytesview.FileRegionBytesView;
import org.apache.fluss.record.bytesview.MemorySegmentBytesView;
import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class PbPutKvReqForBucket implements ApiMessage {
    private long partitionId;

    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * 1 << 3 | 0 (varint wire type) gives tag 8; the bucket id likewise gets 2 << 3 | 0 = 16.
     */
    private static final int _PARTITION_ID_TAG = 8;
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG); /* = 1 */
    private static final int _PARTITION_ID_MASK = 0x00000001;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new java.lang.IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public PbPutKvReqForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbPutKvReqForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private int bucketId;

    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    private static final int _BUCKET_ID_TAG = 16;
    private static final int _BUCKET_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG); /* = 1 */
    private static final int _BUCKET_ID_MASK = 0x00000002;

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if (!hasBucketId()) {
            throw new java.lang.IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public PbPutKvReqForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbPutKvReqForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private BytesView records = null;
    /**
     * After parseFrom these hold the offset into _parsedBuffer and the byte length. _recordsIdx
     * stays -1 when records come from a BytesView, whose length is still kept in _recordsLen.
     */
    private int _recordsIdx = -1;
    private int _recordsLen = -1;

    private static final int _RECORDS_FIELD_NUMBER = 3;
    /**
     * Field 3 with wire type 2 (length-delimited) gives 3 << 3 | 2 = 26.
     */
    private static final int _RECORDS_TAG = 26;
    private static final int _RECORDS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_RECORDS_TAG); /* = 1 */

    private int _bitField0;

    private static final int _RECORDS_MASK = 0x00000004;

    /**
     * 0x2 | 0x4 makes the bucket id and the records required; the partition id (0x1) is optional.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x00000006;

    public boolean hasRecords() {
        return (_bitField0 & _RECORDS_MASK) != 0;
    }

    public int getRecordsSize() {
        if (!hasRecords()) {
            throw new java.lang.IllegalStateException("Field 'records' is not set");
        }
        return _recordsLen;
    }

    public byte[] getRecords() {
        final ByteBuf _b = getRecordsSlice();
        // Copies the slice into a new array, so the result no longer depends on the source buffer.
        byte[] res = new byte[_b.readableBytes()];
        _b.getBytes(0, res);
        return res;
    }

    public ByteBuf getRecordsSlice() {
        if (!hasRecords()) {
            throw new java.lang.IllegalStateException("Field 'records' is not set");
        }

        if (records == null) {
            // In the parsed case this is a view over the saved range of the parsed buffer, sharing
            // its memory.
            return _parsedBuffer.slice(_recordsIdx, _recordsLen);
        } else {
            ByteBuf _b = records.getByteBuf();
            // In the setter case this is the BytesView's ByteBuf, limited to the stored length.
            return _b.slice(0, _recordsLen);
        }
    }

    public PbPutKvReqForBucket setRecords(byte[] records) {
        setRecordsBytesView(new ByteBufBytesView(records));
        return this;
    }

    public PbPutKvReqForBucket setRecords(ByteBuf records) {
        setRecordsBytesView(new ByteBufBytesView(records));
        return this;
    }

    public PbPutKvReqForBucket setRecords(MemorySegment records, int position, int size) {
        setRecordsBytesView(new MemorySegmentBytesView(records, position, size));
        return this;
    }

    public PbPutKvReqForBucket setRecords(FileChannel records, long position, int size) {
        setRecordsBytesView(new FileRegionBytesView(records, position, size));
        return this;
    }

    public PbPutKvReqForBucket setRecordsBytesView(BytesView records) {
        this.records = records;
        _bitField0 |= _RECORDS_MASK;
        _recordsIdx = -1;
        // The length is read once here and reused by totalSize and writeTo.
        _recordsLen = records.getBytesLength();
        _cachedSize = -1;
        return this;
    }

    public PbPutKvReqForBucket clearRecords() {
        _bitField0 &= ~_RECORDS_MASK;
        records = null;
        _recordsIdx = -1;
        _recordsLen = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();

        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);

        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();

        // _partitionId.
        if (hasPartitionId()) {

            _w.writeVarInt(_PARTITION_ID_TAG);

            _w.writeVarInt64(partitionId);
        }

        // _bucketId.

        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);

        // _records.
        _w.writeVarInt(_RECORDS_TAG);
        // Records go out as a length prefix followed by exactly _recordsLen bytes.
        _w.writeVarInt(_recordsLen);
        if (_recordsIdx == -1) {
            // An index of -1 means a setter supplied the bytes, so the BytesView writes them;
            // otherwise the range comes from the parsed buffer.
            _w.writeBytes(records);
        } else {
            // Write serialized msg with zero copy.
            _w.writeByteBuf(_parsedBuffer, _recordsIdx, _recordsLen);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        // _partitionId.
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;

            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }

        // _bucketId.
        _size += _BUCKET_ID_TAG_SIZE;

        _size += ProtoCodecUtils.computeVarIntSize(bucketId);

        // _records.
        _size += _RECORDS_TAG_SIZE;

        _size += ProtoCodecUtils.computeVarIntSize(_recordsLen);
        // Example: bucket id 3 and 100 record bytes with no partition id give 1 + 1 for the bucket
        // id, 1 tag byte, 1 byte for length 100, and 100 bytes, for a total of 104.
        _size += _recordsLen;

        _cachedSize = _size;

        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        // _records.
        _size += hasRecords() && _recordsIdx == -1 ? records.getZeroCopyLength() : 0;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();

        final int _endIdx = _buffer.readerIndex() + _size;

        int _tag;
        while (_buffer.readerIndex() < _endIdx) {
            _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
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
                case _RECORDS_TAG:
                    {
                        _bitField0 |= _RECORDS_MASK;

                        // read length and save reader index.
                        _recordsLen = ProtoCodecUtils.readVarInt(_buffer);
                        // The reader index right after the length prefix is where the record bytes
                        // start. The bytes are then skipped, not copied.
                        _recordsIdx = _buffer.readerIndex();

                        // skip to next read position.
                        _buffer.skipBytes(_recordsLen);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        checkRequiredFields();
        // Kept because the records of a parsed message are sliced or written from this buffer
        // later.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // True because records stay as an offset into the parsed buffer instead of being copied
        // out.
        return true;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new java.lang.IllegalStateException("Some required fields are missing");
        }
    }

    public PbPutKvReqForBucket clear() {
        // Drops both record sources and all presence bits. The partition id and bucket id values
        // stay in their fields but read as absent.
        records = null;
        _recordsIdx = -1;
        _recordsLen = -1;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Each field is replaced only if the source has it. Records are copied into a new byte array
     * through getRecords, so this message shares no buffer with the source.
     */
    public PbPutKvReqForBucket copyFrom(PbPutKvReqForBucket _other) {
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasRecords()) {
            setRecords(_other.getRecords());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] bytes = new byte[totalSize()];
        // The writer index is reset from the array's end to 0. The array size from totalSize
        // matches what writeTo emits.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Parses the whole array as one message, and the records then point into this wrapped
        // array.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds one table id and a repeated list of nested bucket-offset messages, and converts them to
 * and from protobuf wire bytes. Setters and adders mark fields present in _bitField0 and reset
 * _cachedSize to -1 so that totalSize recomputes. writeTo calls totalSize on each nested item to
 * write its length prefix before its bytes. parseFrom clears the message, then reads tag by tag
 * until the given size is consumed, and throws if the table id never appeared.
 */
package org.apache.fluss.rpc.messages;

import java.util.List;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class PbProducerTableOffsets implements ApiMessage {
    private long tableId;

    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * A protobuf tag is the field number shifted left by three, ORed with the wire type, so 1 << 3
     * | 0 (varint) gives 8.
     */
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG); /* = 1 */
    private static final int _TABLE_ID_MASK = 0x00000001;

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId() {
        if (!hasTableId()) {
            throw new java.lang.IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public PbProducerTableOffsets setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbProducerTableOffsets clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    private List<PbBucketOffset> bucketOffsets = null;
    private int _bucketOffsetsCount = 0;

    private static final int _BUCKET_OFFSETS_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 2 (length-delimited) gives 2 << 3 | 2 = 18, because each nested
     * message is written as a length followed by its bytes.
     */
    private static final int _BUCKET_OFFSETS_TAG = 18;
    private static final int _BUCKET_OFFSETS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_OFFSETS_TAG); /* = 1 */

    private int _bitField0;

    /**
     * The table id is the only required field, so writeTo, totalSize and parseFrom throw while its
     * bit is unset.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x00000001;

    public int getBucketOffsetsCount() {
        return _bucketOffsetsCount;
    }

    public PbBucketOffset getBucketOffsetAt(int idx) {
        if (idx < 0 || idx >= _bucketOffsetsCount) {
            throw new java.lang.IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _bucketOffsetsCount
                            + ") for field 'bucket_offsets'");
        }

        return bucketOffsets.get(idx);
    }

    public java.util.List<PbBucketOffset> getBucketOffsetsList() {
        if (_bucketOffsetsCount == 0) {
            return java.util.Collections.emptyList();
        }

        // Entries past _bucketOffsetsCount are leftovers kept by clear; the sublist view, backed
        // by the internal list, hides them.
        return bucketOffsets.subList(0, _bucketOffsetsCount);
    }

    public PbBucketOffset addBucketOffset() {
        return addBucketOffset(new PbBucketOffset());
    }

    private PbBucketOffset addBucketOffset(PbBucketOffset bucketOffset) {
        if (bucketOffsets == null) {
            bucketOffsets = new java.util.ArrayList<PbBucketOffset>();
        }

        // A slot left by clear at this index is overwritten instead of appended. For example, with
        // list size 3 and count 0 after clear, one add sets slot 0 and the count becomes 1.
        if (_bucketOffsetsCount < bucketOffsets.size()) {
            bucketOffsets.set(_bucketOffsetsCount, bucketOffset);
        } else {
            bucketOffsets.add(bucketOffset);
        }

        _cachedSize = -1;

        return bucketOffsets.get(_bucketOffsetsCount++);
    }

    public PbProducerTableOffsets addAllBucketOffsets(
            java.util.Collection<PbBucketOffset> bucketOffsets) {
        if (this.bucketOffsets == null) {
            // An ArrayList argument becomes the backing list itself, so later adds, clears or
            // parses through this message act on the caller's list. Other collections are added
            // element by element.
            if (bucketOffsets instanceof java.util.ArrayList) {
                this.bucketOffsets = (java.util.ArrayList<PbBucketOffset>) bucketOffsets;
                _bucketOffsetsCount = bucketOffsets.size();
                _cachedSize = -1;
                return this;
            }
            this.bucketOffsets = new java.util.ArrayList<PbBucketOffset>(bucketOffsets.size());
        }

        for (PbBucketOffset _o : bucketOffsets) {
            addBucketOffset(_o);
        }

        return this;
    }

    public PbProducerTableOffsets clearBucketOffsets() {
        for (int i = 0; i < _bucketOffsetsCount; i++) {
            // Nested messages are cleared in place and stay in the list; the count and cached size
            // reset.
            bucketOffsets.get(i).clear();
        }
        _bucketOffsetsCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();

        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);

        // Returns the number of bytes appended, measured as the difference in writer index before
        // and after writing.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws IllegalStateException before any byte is written if the table id is missing.
        checkRequiredFields();

        // _tableId.
        _w.writeVarInt(_TABLE_ID_TAG);

        _w.writeVarInt64(tableId);
        // _bucketOffsets.
        for (int i = 0; i < _bucketOffsetsCount; i++) {
            final PbBucketOffset _item = bucketOffsets.get(i);
            _w.writeVarInt(_BUCKET_OFFSETS_TAG);

            // The nested length prefix comes from the item's own totalSize, which must match what
            // its writeTo emits.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        // A cached size is reused until a setter, an adder or clear resets it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        // _tableId.
        _size += _TABLE_ID_TAG_SIZE;

        _size += ProtoCodecUtils.computeVarInt64Size(tableId);

        // _bucketOffsets.
        for (int i = 0; i < _bucketOffsetsCount; i++) {
            final PbBucketOffset _item = bucketOffsets.get(i);
            _size += _BUCKET_OFFSETS_TAG_SIZE;

            int MsgsizeBucketOffsets = _item.totalSize();
            // Example: table id 5 costs 1 tag byte plus 1 varint byte, and a 10-byte nested item
            // costs 1 tag byte, 1 length byte and 10 bytes, so one item gives 14.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketOffsets) + MsgsizeBucketOffsets;
        }

        _cachedSize = _size;

        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        // _bucketOffsets.
        for (int i = 0; i < _bucketOffsetsCount; i++) {
            final PbBucketOffset _item = bucketOffsets.get(i);
            // The table id is written inline, so only nested items add zero-copy bytes.
            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();

        // Reading stops at this absolute index, so any bytes after the message in the same buffer
        // stay unread.
        final int _endIdx = _buffer.readerIndex() + _size;

        int _tag;
        while (_buffer.readerIndex() < _endIdx) {
            _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        _bitField0 |= _TABLE_ID_MASK;

                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKET_OFFSETS_TAG:
                    {
                        int _bucketOffsetsSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Each occurrence appends a new item parsed from exactly the
                        // length-prefixed bytes that follow.
                        addBucketOffset().parseFrom(_buffer, _bucketOffsetsSize);
                        break;
                    }
                default:
                    {
                        // An unrecognized tag is skipped according to its wire type, so input
                        // carrying extra fields still parses.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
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
            throw new java.lang.IllegalStateException("Some required fields are missing");
        }
    }

    public PbProducerTableOffsets clear() {
        // bucketOffsets.
        for (int i = 0; i < _bucketOffsetsCount; i++) {
            bucketOffsets.get(i).clear();
        }
        _bucketOffsetsCount = 0;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbProducerTableOffsets copyFrom(PbProducerTableOffsets _other) {
        _cachedSize = -1;
        // Merges into the current state: the table id is replaced only if the source has one, and
        // source items are appended after existing ones.
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        for (int i = 0; i < _other.getBucketOffsetsCount(); i++) {
            addBucketOffset().copyFrom(_other.getBucketOffsetAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the end of the array, so it is moved to 0
        // and writing fills the array, sized exactly by totalSize, from the start.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

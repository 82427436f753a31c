package org.apache.fluss.rpc.messages;

import static org.apache.fluss.utils.ProtoCodecUtils.computeVarInt64Size;
import static org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Message holding a required table id and table path plus any number of bucket offsets. clear()
 * keeps the nested path instance and the bucket offset list rather than dropping them.
 */
public final class PbTableOffsets implements ApiMessage {
    /**
     * Constructor for PbTableOffsets.
     */
    public PbTableOffsets() {
    }

    /**
     * Test if {@code table_id} field is set.
     */
    public boolean hasTableId() {
        // Bit 0x1 equals _TABLE_ID_MASK, and the two must stay in step.
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * Gets the {@code table_id} field.
     *
     * @throws IllegalStateException if field is not set
     */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /**
     * Sets the {@code table_id} field. (required)
     */
    public PbTableOffsets setTableId(long value) {
        tableId = value;
        _bitField0 |= _TABLE_ID_MASK;
        // -1 marks the cached size as stale, so the next totalSize() recomputes it.
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the {@code table_id} field.
     */
    public PbTableOffsets clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    /**
     * Test if {@code table_path} field is set.
     */
    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    /**
     * Returns the internal instance of {@code table_path} field. It is not thread-safe.
     *
     * @throws IllegalStateException if field is not set
     */
    public PbTablePath getTablePath() {
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /**
     * Marks the {@code table_path} field as set and returns its internal instance, creating it if
     * it does not exist yet. It is not thread-safe.
     */
    public PbTablePath setTablePath() {
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    /**
     * Sets the {@code table_path} field to the given instance, without copying it.
     */
    public PbTableOffsets setTablePath(PbTablePath tablePath) {
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the {@code table_path} field.
     */
    public PbTableOffsets clearTablePath() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }

    /**
     * Returns the count of {@code bucket_offsets} field.
     */
    public int getBucketOffsetsCount() {
        // The count, not bucketOffsets.size(), is the field's length. clear() sets it to zero
        // while the list keeps its elements.
        return _bucketOffsetsCount;
    }

    /**
     * Returns the element at the specified position of {@code bucket_offsets} field.
     *
     * @throws IndexOutOfBoundsException if index is invalid (index {@code >= count} or index {@code
     *                                   < 0})
     */
    public PbBucketOffset getBucketOffsetAt(int idx) {
        if (idx < 0 || idx >= _bucketOffsetsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _bucketOffsetsCount
                            + ") for field 'bucket_offsets'");
        }

        return bucketOffsets.get(idx);
    }

    /**
     * Returns a list view of the {@code bucket_offsets} field.
     *
     * <p>Note, the view is backed by the internal list, so modifying the underlying {@link
     * PbTableOffsets} object directly can cause {@link java.util.ConcurrentModificationException}.
     * Copy the list if you need a snapshot or a defensive copy.
     */
    public List<PbBucketOffset> getBucketOffsetsList() {
        if (_bucketOffsetsCount == 0) {
            return Collections.emptyList();
        }
        return bucketOffsets.subList(0, _bucketOffsetsCount);
    }

    /**
     * Adds a new element to the {@code bucket_offsets} field and returns it.
     */
    public PbBucketOffset addBucketOffset() {
        return addBucketOffset(new PbBucketOffset());
    }

    /**
     * Adds the given instance to the {@code bucket_offsets} field, without copying it.
     */
    private PbBucketOffset addBucketOffset(PbBucketOffset instance) {
        if (bucketOffsets == null) {
            bucketOffsets = new ArrayList<>();
        }
        if (_bucketOffsetsCount < bucketOffsets.size()) {
            bucketOffsets.set(_bucketOffsetsCount, instance);
        } else {
            bucketOffsets.add(instance);
        }
        _cachedSize = -1;
        return bucketOffsets.get(this._bucketOffsetsCount++);
    }

    /**
     * Adds the {@code bucket_offsets} field from existed list. If the field is still empty and the
     * given collection is an {@link ArrayList}, that list is used directly.
     */
    public PbTableOffsets addAllBucketOffsets(Collection<PbBucketOffset> instances) {
        if (bucketOffsets == null) {
            // Adopting the caller's ArrayList means later adds here also grow that list. The count
            // is taken once, so anything the caller adds after this call stays outside the field.
            if (instances instanceof ArrayList) {
                bucketOffsets = (ArrayList<PbBucketOffset>) instances;
                _bucketOffsetsCount = instances.size();
                _cachedSize = -1;
                return this;
            }
            bucketOffsets = new ArrayList<>(instances.size());
        }

        for (PbBucketOffset _o : instances) {
            addBucketOffset(_o);
        }
        return this;
    }

    /**
     * Clears the {@code bucket_offsets} field.
     */
    public PbTableOffsets clearBucketOffsets() {
        for (int i = 0; i < _bucketOffsetsCount; i++) {
            bucketOffsets.get(i).clear();
        }
        _bucketOffsetsCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Measured from the writer index before and after, so the result is this message's encoded
        // length even when _b already held data.
        final int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws IllegalStateException before any byte is written if table_id or table_path is
        // unset.
        checkRequiredFields();
        // Write tag and value of required field: table_id
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);

        // Write tag and value of required field: table_path
        _w.writeVarInt(_TABLE_PATH_TAG);
        // The length prefix comes from totalSize() and must equal the bytes tablePath.writeTo
        // emits.
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);

        // Write tag and field length(if needed) and value of repeated field: bucket_offsets
        for (int i = 0; i < _bucketOffsetsCount; i++) {
            PbBucketOffset _item = bucketOffsets.get(i);
            _w.writeVarInt(_BUCKET_OFFSETS_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // Required fields are checked before the cache, so a cleared required field throws even if
        // a size was cached earlier.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        // Compute size of required field: table_id
        _size += _TABLE_ID_TAG_SIZE;
        _size += computeVarInt64Size(tableId);

        // Compute size of message field: table_path
        _size += _TABLE_PATH_TAG_SIZE;
        int MsgsizetablePath = tablePath.totalSize();
        // Length-delimited: tag, varint length, then body. A path of "db" and "t" has a 7-byte
        // body, so this adds 1 + 7 = 8 after the 1-byte tag.
        _size += computeVarIntSize(MsgsizetablePath) + MsgsizetablePath;

        // Compute size of repeated field: bucket_offsets
        for (int i = 0; i < _bucketOffsetsCount; i++) {
            PbBucketOffset _item = bucketOffsets.get(i);
            _size += _BUCKET_OFFSETS_TAG_SIZE;
            int MsgsizebucketOffsets = _item.totalSize();
            _size += computeVarIntSize(MsgsizebucketOffsets) + MsgsizebucketOffsets;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Compute zero copy size of required message field: table_path
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }

        // Compute zero copy size of repeated field: bucket_offsets
        for (int i = 0; i < _bucketOffsetsCount; i++) {
            PbBucketOffset _item = bucketOffsets.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets first, so a parse never merges with earlier content. The nested path and list
        // elements are reused.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG: {
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _TABLE_PATH_TAG: {
                    _bitField0 |= _TABLE_PATH_MASK;
                    int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                    // A repeated table_path tag replaces the earlier one, because the nested
                    // parseFrom clears the reused instance first.
                    setTablePath().parseFrom(_buffer, tablePathSize);
                    break;
                }
                case _BUCKET_OFFSETS_TAG: {
                    int _bucketOffsetsSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Each occurrence of tag 26 appends one element, in wire order.
                    addBucketOffset().parseFrom(_buffer, _bucketOffsetsSize);
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Fails with IllegalStateException if table_id or table_path never arrived, after the
        // other fields were already filled in.
        checkRequiredFields();
        // Holds a reference to the source buffer until clear() drops it.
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

    public PbTableOffsets clear() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        for (int i = 0; i < _bucketOffsetsCount; i++) {
            bucketOffsets.get(i).clear();
        }
        _bucketOffsetsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copy fields from other {@link PbTableOffsets}
     *
     * @param other the instance which need to copy values from
     * @return this instance
     */
    public PbTableOffsets copyFrom(PbTableOffsets other) {
        // Fields unset in other keep their current values here, and other's bucket offsets are
        // appended after any existing ones.
        _cachedSize = -1;
        if (other.hasTableId()) {
            setTableId(other.tableId);
        }

        if (other.hasTablePath()) {
            setTablePath().copyFrom(other.tablePath);
        }

        for (int i = 0; i < other.getBucketOffsetsCount(); ++i) {
            addBucketOffset().copyFrom(other.getBucketOffsetAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] _data = new byte[totalSize()];
        // wrappedBuffer leaves the writer index at the array's end. Resetting it to 0 lets writeTo
        // fill the array from the start, and totalSize() makes the array an exact fit.
        ByteBuf _buf = Unpooled.wrappedBuffer(_data).writerIndex(0);
        writeTo(_buf);
        return _data;
    }

    @Override
    public void parseFrom(byte[] data) {
        ByteBuf _buf = Unpooled.wrappedBuffer(data);
        parseFrom(_buf, _buf.readableBytes());
    }

    /**
     * Required field {@code table_id}
     */
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * Tag = field number << 3 | wire type: (1 << 3) | 0 = 8, a varint.
     */
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE = computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 0x1;

    /**
     * Required field {@code table_path}
     */
    private PbTablePath tablePath;
    private static final int _TABLE_PATH_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 2 = 18, length-delimited.
     */
    private static final int _TABLE_PATH_TAG = 18;
    private static final int _TABLE_PATH_TAG_SIZE = computeVarIntSize(_TABLE_PATH_TAG);
    private static final int _TABLE_PATH_MASK = 0x2;

    /**
     * Repeated field {@code bucket_offsets}
     */
    private List<PbBucketOffset> bucketOffsets = null;
    private int _bucketOffsetsCount = 0;
    private static final int _BUCKET_OFFSETS_FIELD_NUMBER = 3;
    /**
     * (3 << 3) | 2 = 26, length-delimited, written once per element.
     */
    private static final int _BUCKET_OFFSETS_TAG = 26;
    private static final int _BUCKET_OFFSETS_TAG_SIZE = computeVarIntSize(_BUCKET_OFFSETS_TAG);

    // Bitfields
    private int _bitField0;

    private ByteBuf _parsedBuffer;
    /**
     * Both bits must be set before the message can be sized, written or accepted from a parse.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _TABLE_ID_MASK | _TABLE_PATH_MASK;
    private int _cachedSize = -1;
}

/*
 * Encodes a producer offsets registration in protobuf form: a required producer_id string (field
 * 1), a repeated list of nested table-offset messages (field 2) and an optional 64-bit ttl_ms
 * (field 3). Setters track presence in _bitField0 and reset the cached size; totalSize sums each
 * part, and writeTo emits the same parts in field order, writing each nested element behind its
 * own length prefix. The list storage outlives clear(): slots past the count are kept and
 * overwritten when new elements are added. parseFrom clears first, dispatches on each tag and
 * finally requires producer_id.
 */
package org.apache.fluss.rpc.messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** The request to register producer offsets. */
public final class RegisterProducerOffsetsRequest implements ApiMessage {
    private String producerId;
    /**
     * UTF-8 byte length of producerId, or -1 while unset; reused by totalSize and writeTo.
     */
    private int _producerIdLen = -1;
    private static final int _PRODUCER_ID_FIELD_NUMBER = 1;
    private static final int _PRODUCER_ID_TAG = 10;
    private static final int _PRODUCER_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PRODUCER_ID_TAG);
    /**
     * Presence bit for producer_id; ttl_ms uses bit 4, and the repeated field keeps a count
     * instead of a bit.
     */
    private static final int _PRODUCER_ID_MASK = 1;

    public boolean hasProducerId() {
        return (_bitField0 & _PRODUCER_ID_MASK) != 0;
    }

    /**
     * Returns the value of the <b>producer_id</b> field. Throws IllegalStateException if field is
     * not set.
     */
    public String getProducerId() {
        if ((_bitField0 & _PRODUCER_ID_MASK) == 0) {
            throw new IllegalStateException("Field 'producer_id' is not set");
        }
        return producerId;
    }

    /** Sets the value for <b>producer_id</b> field. */
    public RegisterProducerOffsetsRequest setProducerId(String producerId) {
        if (producerId == null) {
            throw new NullPointerException("Field 'producer_id' cannot be null");
        }
        this.producerId = producerId;
        _bitField0 |= _PRODUCER_ID_MASK;
        _producerIdLen = ProtoCodecUtils.computeStringUTF8Size(producerId);
        _cachedSize = -1;
        return this;
    }

    public RegisterProducerOffsetsRequest clearProducerId() {
        _bitField0 &= ~_PRODUCER_ID_MASK;
        producerId = null;
        _producerIdLen = -1;
        return this;
    }

    /**
     * May hold more entries than the count after a clear; only the first count entries belong to
     * the message.
     */
    private List<PbProducerTableOffsets> tableOffsets = null;
    private int _tableOffsetsCount = 0;
    private static final int _TABLE_OFFSETS_FIELD_NUMBER = 2;
    private static final int _TABLE_OFFSETS_TAG = 18;
    private static final int _TABLE_OFFSETS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_OFFSETS_TAG);

    /**
     * Returns the number of elements in the <b>table_offsets</b> field.
     *
     * @see #getTableOffsetsList
     */
    public int getTableOffsetsCount() {
        return _tableOffsetsCount;
    }

    /** Returns the element at the given position in the <b>table_offsets</b> field. */
    public PbProducerTableOffsets getTableOffsetAt(int idx) {
        if (idx < 0 || idx >= _tableOffsetsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _tableOffsetsCount
                            + ") for field 'table_offsets'");
        }
        return tableOffsets.get(idx);
    }

    /**
     * Returns a {@code List<PbProducerTableOffsets>} of the <b>table_offsets</b> field. The
     * returned list is only a view of the underlying data. Use {@link #getTableOffsetsCount} to
     * find out how many elements are in the field.
     */
    public List<PbProducerTableOffsets> getTableOffsetsList() {
        if (_tableOffsetsCount == 0) {
            return Collections.emptyList();
        }
        // A subList view, so later sets in the backing list show through it.
        return tableOffsets.subList(0, _tableOffsetsCount);
    }

    public PbProducerTableOffsets addTableOffset() {
        // Appends a new empty element and returns it so the caller fills it in place.
        return addTableOffset(new PbProducerTableOffsets());
    }

    /**
     * Stores the given object at the current count, in place of an old element that clear() kept
     * in the list, and returns it.
     */
    private PbProducerTableOffsets addTableOffset(final PbProducerTableOffsets tableOffset) {
        if (tableOffsets == null) {
            tableOffsets = new ArrayList<>();
        }
        // A slot below the list size was kept by a clear, so it is overwritten instead of
        // appending, keeping stale elements out of the live range.
        if (_tableOffsetsCount < tableOffsets.size()) {
            tableOffsets.set(_tableOffsetsCount, tableOffset);
        } else {
            tableOffsets.add(tableOffset);
        }
        _cachedSize = -1;
        return tableOffsets.get(_tableOffsetsCount++);
    }

    public RegisterProducerOffsetsRequest addAllTableOffsets(
            Collection<PbProducerTableOffsets> tableOffsets) {
        if (this.tableOffsets == null) {
            // With no storage yet, a caller's ArrayList becomes the storage directly, so later
            // changes through either reference affect both; the count takes its size.
            if (tableOffsets instanceof ArrayList) {
                this.tableOffsets = (ArrayList) tableOffsets;
                this._tableOffsetsCount = tableOffsets.size();
                this._cachedSize = -1;
                return this;
            }
            // Pre-sized for the incoming elements, which are then appended one by one.
            this.tableOffsets = new ArrayList<>(tableOffsets.size());
        }
        for (PbProducerTableOffsets _o : tableOffsets) {
            addTableOffset(_o);
        }
        return this;
    }

    public RegisterProducerOffsetsRequest clearTableOffsets() {
        // Elements are cleared in place and kept for reuse; the count and cached size reset.
        for (int i = 0; i < _tableOffsetsCount; i++) {
            tableOffsets.get(i).clear();
        }
        _tableOffsetsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private long ttlMs;
    private static final int _TTL_MS_FIELD_NUMBER = 3;
    private static final int _TTL_MS_TAG = 24;
    private static final int _TTL_MS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TTL_MS_TAG);
    private static final int _TTL_MS_MASK = 4;
    private int _bitField0;
    /**
     * Only producer_id is required; table_offsets and ttl_ms may be absent.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _PRODUCER_ID_MASK | 0;

    public boolean hasTtlMs() {
        return (_bitField0 & _TTL_MS_MASK) != 0;
    }

    /**
     * Returns the value of the <b>ttl_ms</b> field. Throws IllegalStateException if field is not
     * set.
     */
    public long getTtlMs() {
        if ((_bitField0 & _TTL_MS_MASK) == 0) {
            throw new IllegalStateException("Field 'ttl_ms' is not set");
        }
        return ttlMs;
    }

    /** Sets the value for <b>ttl_ms</b> field. */
    public RegisterProducerOffsetsRequest setTtlMs(long ttlMs) {
        this.ttlMs = ttlMs;
        _bitField0 |= _TTL_MS_MASK;
        _cachedSize = -1;
        return this;
    }

    public RegisterProducerOffsetsRequest clearTtlMs() {
        _bitField0 &= ~_TTL_MS_MASK;
        _cachedSize = -1;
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
        // producer_id is written first as tag 10, the byte length, then the UTF-8 bytes.
        _w.writeVarInt(_PRODUCER_ID_TAG);
        _w.writeVarInt(_producerIdLen);
        _w.writeString(producerId, _producerIdLen);
        for (int i = 0; i < _tableOffsetsCount; i++) {
            final PbProducerTableOffsets _item = tableOffsets.get(i);
            // Each element is written as tag 18, its own totalSize as the length, then its bytes,
            // so that size must match what the element's writeTo emits.
            _w.writeVarInt(_TABLE_OFFSETS_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        // ttl_ms is written only when its bit is set, as a 64-bit varint under tag 24.
        if (hasTtlMs()) {
            _w.writeVarInt(_TTL_MS_TAG);
            _w.writeVarInt64(ttlMs);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // Any cached value above -1 is returned as is; every setter, adder and clear resets it to
        // -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _PRODUCER_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_producerIdLen);
        _size += _producerIdLen;
        for (int i = 0; i < _tableOffsetsCount; i++) {
            final PbProducerTableOffsets _item = tableOffsets.get(i);
            _size += _TABLE_OFFSETS_TAG_SIZE;
            // Example: an element of 130 bytes needs a 2-byte length varint, so it adds 1 tag byte
            // + 2 + 130 = 133.
            final int MsgsizeTableOffsets = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTableOffsets) + MsgsizeTableOffsets;
        }
        if (hasTtlMs()) {
            _size += _TTL_MS_TAG_SIZE;
            // Example: a ttl of 60000 takes 3 varint bytes, so with the tag the field adds 4.
            _size += ProtoCodecUtils.computeVarInt64Size(ttlMs);
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // No top-level field counts as zero-copy, so only the nested elements contribute.
        for (int i = 0; i < _tableOffsetsCount; i++) {
            final PbProducerTableOffsets _item = tableOffsets.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PRODUCER_ID_TAG:
                    {
                        // The bit is set before reading, so a later tag 10 replaces the value and
                        // the field still counts as present.
                        _bitField0 |= _PRODUCER_ID_MASK;
                        _producerIdLen = ProtoCodecUtils.readVarInt(_buffer);
                        final int _idStart = _buffer.readerIndex();

                        producerId =
                                ProtoCodecUtils.readString(_buffer, _idStart, _producerIdLen);
                        _buffer.skipBytes(_producerIdLen);
                        break;
                    }
                case _TABLE_OFFSETS_TAG:
                    {
                        final int _tableOffsetsSize = ProtoCodecUtils.readVarInt(_buffer);
                        // A fresh element is placed in the next slot and parses exactly the next
                        // length bytes, so the outer loop resumes at the following tag.
                        addTableOffset().parseFrom(_buffer, _tableOffsetsSize);
                        break;
                    }
                case _TTL_MS_TAG:
                    {
                        _bitField0 |= _TTL_MS_MASK;
                        // ttl_ms is decoded as a 64-bit varint, matching the writer.
                        ttlMs = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Throws when producer_id never appeared in the input.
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

    /**
     * Clears the message, drops the parsed buffer and invalidates cached byte array size. Resets
     * the bit field to zero.
     */
    public RegisterProducerOffsetsRequest clear() {
        producerId = null;
        _producerIdLen = -1;
        // Live elements are cleared in place before the count resets; the list itself is kept for
        // slot reuse.
        for (int i = 0; i < _tableOffsetsCount; i++) {
            tableOffsets.get(i).clear();
        }
        _tableOffsetsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public RegisterProducerOffsetsRequest copyFrom(RegisterProducerOffsetsRequest _other) {
        _cachedSize = -1;
        if (_other.hasProducerId()) {
            setProducerId(_other.getProducerId());
        }
        for (int i = 0; i < _other.getTableOffsetsCount(); ++i) {
            // Each source element is deep-copied into a new element appended after any already
            // present.
            addTableOffset().copyFrom(_other.getTableOffsetAt(i));
        }
        if (_other.hasTtlMs()) {
            // The field is read directly, since presence was already checked through hasTtlMs.
            setTtlMs(_other.ttlMs);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize throws before allocation when producer_id is unset.
        byte[] bytes = new byte[totalSize()];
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
}

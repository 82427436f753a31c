/*
 * Carries a list of table offset entries plus an optional flag for ignoring previous table
 * offsets, encoded and decoded in the protobuf wire format through ProtoCodecUtils. writeTo emits
 * each offset entry as a length-prefixed nested message. After them it writes the flag, as a tag
 * and one value byte, only when set. totalSize follows the same layout and caches the result until
 * a setter, add or clear resets it. parseFrom clears the object and reads tags up to the given
 * byte count; no field is required, so no path checks presence.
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

/**
 * A generic implementation of {@link ApiMessage}.
 *
 */
public final  class PrepareLakeTableSnapshotRequest implements ApiMessage {
    
    /**
     * Null until the first add, and only the first _bucketOffsetsCount entries are live.
     */
    private List<PbTableOffsets> bucketOffsets = null;
    private int _bucketOffsetsCount = 0;
    private static final int _BUCKET_OFFSETS_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field number 1 with wire type 2 (length-delimited).
     */
    private static final int _BUCKET_OFFSETS_TAG =
                    10;
    private static final int _BUCKET_OFFSETS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_OFFSETS_TAG);

    // Field accessors
    public int getBucketOffsetsCount() {
        return _bucketOffsetsCount;
    }

    public PbTableOffsets getBucketOffsetAt(int idx) {
        if (idx >= 0 && idx < _bucketOffsetsCount) {
            return bucketOffsets.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _bucketOffsetsCount
                        + ") for field 'bucket_offsets'");
    }

    public List<PbTableOffsets> getBucketOffsetsList() {
        if (_bucketOffsetsCount == 0) {
            return Collections.emptyList();
        }
        // A view limited to the live count; it writes through to this message.
        return this.bucketOffsets.subList(0, _bucketOffsetsCount);
    }

    public PbTableOffsets addBucketOffset() {
        return addBucketOffset(new PbTableOffsets());
    }

    private PbTableOffsets addBucketOffset(PbTableOffsets value) {
        if (this.bucketOffsets == null) {
            this.bucketOffsets = new ArrayList<>();
        }
        // After a clear, the old slot is overwritten with the new entry instead of growing the
        // list.
        if (_bucketOffsetsCount < this.bucketOffsets.size()) {
            this.bucketOffsets.set(_bucketOffsetsCount, value);
        } else {
            this.bucketOffsets.add(value);
        }
        _cachedSize = -1;
        return bucketOffsets.get(_bucketOffsetsCount++);
    }

    public PrepareLakeTableSnapshotRequest addAllBucketOffsets(Collection<PbTableOffsets> values) {
        if (this.bucketOffsets == null) {
            // While the list is null, an ArrayList argument is used as the backing list itself,
            // not copied.
            if (values instanceof ArrayList) {
                this.bucketOffsets = (ArrayList<PbTableOffsets>) values;
                this._bucketOffsetsCount = values.size();
                this._cachedSize = -1;
                return this;
            }
            this.bucketOffsets = new ArrayList<>(values.size());
        }
        for (PbTableOffsets v : values) {
            addBucketOffset(v);
        }
        return this;
    }

    public PrepareLakeTableSnapshotRequest clearBucketOffsets() {
        for (int i = 0; i < _bucketOffsetsCount; i++) {
            // Clearing empties each entry but keeps it in the list for later adds.
            bucketOffsets.get(i).clear();
        }
        _bucketOffsetsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private boolean ignorePreviousTableOffsets;
    private static final int _IGNORE_PREVIOUS_TABLE_OFFSETS_FIELD_NUMBER = 2;
    /**
     * Tag 16 is field number 2 with wire type 0 (varint).
     */
    private static final int _IGNORE_PREVIOUS_TABLE_OFFSETS_TAG =
                    16;
    private static final int _IGNORE_PREVIOUS_TABLE_OFFSETS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_IGNORE_PREVIOUS_TABLE_OFFSETS_TAG);
    /**
     * Bit 2 of _bitField0 records that the flag was set, apart from its value, so an explicit
     * false is still encoded.
     */
    private static final int _IGNORE_PREVIOUS_TABLE_OFFSETS_MASK = 2;
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    // Field accessors
    public boolean hasIgnorePreviousTableOffsets() {
        return (_bitField0 & _IGNORE_PREVIOUS_TABLE_OFFSETS_MASK) != 0;
    }

    public boolean isIgnorePreviousTableOffsets() {
        // Reading an unset flag throws rather than returning false.
        if (!hasIgnorePreviousTableOffsets()) {
            throw new IllegalStateException("Field 'ignore_previous_table_offsets' is not set");
        }
        return ignorePreviousTableOffsets;
    }

    public PrepareLakeTableSnapshotRequest setIgnorePreviousTableOffsets(boolean value) {
        this.ignorePreviousTableOffsets = value;
        _bitField0 |= _IGNORE_PREVIOUS_TABLE_OFFSETS_MASK;
        _cachedSize = -1;
        return this;
    }

    public PrepareLakeTableSnapshotRequest clearIgnorePreviousTableOffsets() {
        _bitField0 &= ~_IGNORE_PREVIOUS_TABLE_OFFSETS_MASK;
        // The flag adds or removes two encoded bytes, so the cached size is dropped.
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes appended to the buffer.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _bucketOffsetsCount; i++) {
            PbTableOffsets _item = bucketOffsets.get(i);
            _w.writeVarInt(_BUCKET_OFFSETS_TAG);
            // Each entry's length prefix comes from its own totalSize.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }

        // An unset flag is left out entirely rather than written as false.
        if (hasIgnorePreviousTableOffsets()) {
            _w.writeVarInt(_IGNORE_PREVIOUS_TABLE_OFFSETS_TAG);
            _w.writeBoolean(ignorePreviousTableOffsets);
        }
    }

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        for (int i = 0; i < _bucketOffsetsCount; i++) {
            PbTableOffsets _item = bucketOffsets.get(i);
            _size += _BUCKET_OFFSETS_TAG_SIZE;
            int MsgsizeBucketOffsets = _item.totalSize();
            // Example: one 20-byte entry gives 1+1+20 = 22; a set flag adds 1 tag byte and 1 value
            // byte, so the total is 24.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketOffsets) + MsgsizeBucketOffsets;
        }

        if (hasIgnorePreviousTableOffsets()) {
            _size += _IGNORE_PREVIOUS_TABLE_OFFSETS_TAG_SIZE;

            // The boolean value always takes one byte.
            _size++;
        }

        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        for (int i = 0; i < _bucketOffsetsCount; i++) {
            PbTableOffsets _item = bucketOffsets.get(i);
            // Only nested offset entries add to this count; the flag never does.
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // Reading is limited to the caller's byte count from the current reader index.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKET_OFFSETS_TAG:
                    {
                        int _bucketOffsetsSize = ProtoCodecUtils.readVarInt(_buffer);
                        // A new entry is appended and parses the bytes given by the length just
                        // read.
                        addBucketOffset().parseFrom(_buffer, _bucketOffsetsSize);
                        break;
                    }
                case _IGNORE_PREVIOUS_TABLE_OFFSETS_TAG:
                    {
                        this._bitField0 |= _IGNORE_PREVIOUS_TABLE_OFFSETS_MASK;
                        // Only a varint of 1 gives true; 0 or any other value gives false.
                        this.ignorePreviousTableOffsets = ProtoCodecUtils.readVarInt(_buffer) == 1;

                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped so the parse goes on.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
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

    // Cleanup
    public PrepareLakeTableSnapshotRequest clear() {
        for (int i = 0; i < _bucketOffsetsCount; i++) {
            bucketOffsets.get(i).clear();
        }
        _bucketOffsetsCount = 0;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        // Zeroing the bit field unsets the flag; its old value stays but is no longer written.
        this._bitField0 = 0;
        return this;
    }

    // Copy from
    public PrepareLakeTableSnapshotRequest copyFrom(PrepareLakeTableSnapshotRequest _other) {
        // Offsets from _other are appended after existing ones.
        this._cachedSize = -1;

        for (int i = 0; i < _other.getBucketOffsetsCount(); i++) {
            addBucketOffset().copyFrom(_other.getBucketOffsetAt(i));
        }

        // The flag is copied only when _other has it set; otherwise this message's flag is left as
        // it was.
        if (_other.hasIgnorePreviousTableOffsets()) {
            setIgnorePreviousTableOffsets(_other.ignorePreviousTableOffsets);
        }

        return this;
    }

    // Serialize to a byte array
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer puts the writer index at the array end, so it is reset before writing.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    // Parse from a byte array
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    // Cached size
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds the repeated partition-info entries of a reply and encodes them as protobuf field 1, each
 * a length-delimited nested message. Entries come in through addPartitionsInfo,
 * addAllPartitionsInfos, copyFrom or parseFrom, and go out through writeTo or toByteArray, which
 * size their output with totalSize. A live count kept separate from the backing list lets clear
 * keep allocated slots, and the cached size drops to -1 whenever this list changes. No field is
 * required, so an empty reply writes zero bytes.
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

public final class ListPartitionInfosResponse implements ApiMessage {
    private List<PbPartitionInfo> partitionsInfos = null;

    /**
     * Number of live entries. After a clear, the list may hold more slots than this; readers in
     * this class ignore those slots.
     */
    private int _partitionsInfosCount = 0;

    private static final int _PARTITIONS_INFO_FIELD_NUMBER = 1;

    private static final int _PARTITIONS_INFO_TAG = 10;

    /**
     * Tag 10 takes one varint byte, so this is 1. It is precomputed for the size loop.
     */
    private static final int _PARTITIONS_INFO_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITIONS_INFO_TAG);

    /** Number of elements in field {@code partitions_info}. */
    public int getPartitionsInfosCount() {
        return _partitionsInfosCount;
    }

    /** Element at {@code idx} of field {@code partitions_info}. */
    public PbPartitionInfo getPartitionsInfoAt(int idx) {
        // Bounded by the live count, so after a clear, index 0 throws even though the old slot
        // still exists.
        if (idx >= 0 && idx < _partitionsInfosCount) {
            return partitionsInfos.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _partitionsInfosCount
                        + ") for field 'partitions_info'");
    }

    /** List of field {@code partitions_info}. */
    public List<PbPartitionInfo> getPartitionsInfosList() {
        if (_partitionsInfosCount == 0) {
            return Collections.<PbPartitionInfo>emptyList();
        }
        // A view over the live prefix of the internal list, so it reflects later changes to those
        // slots.
        return this.partitionsInfos.subList(0, _partitionsInfosCount);
    }

    /** Add element to field {@code partitions_info}. */
    public PbPartitionInfo addPartitionsInfo() {
        return addPartitionsInfo(new PbPartitionInfo());
    }

    /**
     * Replaces the slot at _partitionsInfosCount if the list already reaches that far, otherwise
     * grows the list. The post-increment returns the stored entry and then counts it.
     */
    private PbPartitionInfo addPartitionsInfo(PbPartitionInfo partitionsInfo) {
        if (this.partitionsInfos == null) {
            this.partitionsInfos = new ArrayList<>();
        }
        if (_partitionsInfosCount < this.partitionsInfos.size()) {
            this.partitionsInfos.set(_partitionsInfosCount, partitionsInfo);
        } else {
            this.partitionsInfos.add(partitionsInfo);
        }
        _cachedSize = -1;
        return this.partitionsInfos.get(_partitionsInfosCount++);
    }

    /** Set field {@code partitions_info}. */
    public ListPartitionInfosResponse addAllPartitionsInfos(
            Collection<PbPartitionInfo> partitionsInfos) {
        if (this.partitionsInfos == null) {
            // When nothing is allocated yet, an ArrayList is taken over directly, with its full
            // size as the count. Any other collection, or an already allocated list, is added
            // entry by entry through addPartitionsInfo.
            if (partitionsInfos instanceof ArrayList<?>) {
                this.partitionsInfos = (List<PbPartitionInfo>) partitionsInfos;
                this._partitionsInfosCount = partitionsInfos.size();
                _cachedSize = -1;
                return this;
            }
            this.partitionsInfos = new ArrayList<PbPartitionInfo>(partitionsInfos.size());
        }
        for (PbPartitionInfo _o : partitionsInfos) {
            addPartitionsInfo(_o);
        }
        return this;
    }

    /** Clear field {@code partitions_info}. */
    public ListPartitionInfosResponse clearPartitionsInfo() {
        // Entries are emptied but left in the list, so addPartitionsInfo can reuse the slots.
        for (int i = 0; i < _partitionsInfosCount; i++) {
            this.partitionsInfos.get(i).clear();
        }
        _partitionsInfosCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _partitionsInfosCount; i++) {
            PbPartitionInfo _item = this.partitionsInfos.get(i);
            _w.writeVarInt(_PARTITIONS_INFO_TAG);
            // The length prefix comes from the entry's own totalSize, which must agree with the
            // bytes its writeTo emits.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // Returns the cache whenever it is not -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        for (int i = 0; i < _partitionsInfosCount; i++) {
            PbPartitionInfo _item = this.partitionsInfos.get(i);
            _size += _PARTITIONS_INFO_TAG_SIZE;
            int MsgsizePartitionsInfo = _item.totalSize();
            // Example: entries of 40 and 300 bytes add (1+1+40) + (1+2+300) = 345.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizePartitionsInfo) + MsgsizePartitionsInfo;
        }
        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _partitionsInfosCount; i++) {
            PbPartitionInfo _item = this.partitionsInfos.get(i);
            // Adds up only the entries' zero-copy portions.
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first means repeated parses into one instance replace the entries instead of
        // appending to them.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITIONS_INFO_TAG:
                    {
                        int _partitionsInfoSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse consumes exactly the length read just before it.
                        this.addPartitionsInfo().parseFrom(_buffer, _partitionsInfoSize);
                        break;
                    }
                default:
                    // Fields other than 1 are skipped instead of failing the parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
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
        return this._parsedBuffer;
    }

    /** Reset all fields to default values. */
    public ListPartitionInfosResponse clear() {
        for (int i = 0; i < _partitionsInfosCount; i++) {
            this.partitionsInfos.get(i).clear();
        }
        _partitionsInfosCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ListPartitionInfosResponse copyFrom(ListPartitionInfosResponse _other) {
        _cachedSize = -1;
        // Appends a copy of each entry of _other after the entries this message already holds.
        for (int i = 0; i < _other.getPartitionsInfosCount(); ++i) {
            this.addPartitionsInfo().copyFrom(_other.getPartitionsInfoAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[this.totalSize()];
        // writerIndex(0) makes the write start at the front of the exactly sized array.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        this.writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        this.parseFrom(buf, buf.readableBytes());
    }

    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}

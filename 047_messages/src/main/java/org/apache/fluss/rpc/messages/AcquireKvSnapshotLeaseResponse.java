/*
 * Holds a response whose only content is a repeated list of PbKvSnapshotLeaseForTable entries
 * reported as unavailable, with protobuf-style encoding over Netty buffers. Entries are appended
 * through addUnavailableSnapshot, which reuses list slots left behind by clear. totalSize sums
 * each entry's tag, length prefix and body and caches the result, and adds and clears reset that
 * cache. No field is required, so an empty response encodes to zero bytes and parsing zero bytes
 * yields an empty list.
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

public final class AcquireKvSnapshotLeaseResponse implements ApiMessage {
    
    private List<PbKvSnapshotLeaseForTable> unavailableSnapshots = null;
    /**
     * Logical list length; the backing list can hold more, already cleared, entries after a clear.
     */
    private int _unavailableSnapshotsCount = 0;
    private static final int _UNAVAILABLE_SNAPSHOTS_FIELD_NUMBER = 1;
    /**
     * Tag 10 is (1 << 3) | 2: field 1, length-delimited, one varint byte.
     */
    private static final int _UNAVAILABLE_SNAPSHOTS_TAG = 10;
    private static final int _UNAVAILABLE_SNAPSHOTS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_UNAVAILABLE_SNAPSHOTS_TAG);
    
    public int getUnavailableSnapshotsCount() {
        return _unavailableSnapshotsCount;
    }
    
    public PbKvSnapshotLeaseForTable getUnavailableSnapshotAt(int idx) {
        if (idx >= 0 && idx < _unavailableSnapshotsCount) {
            return unavailableSnapshots.get(idx);
        }
        throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _unavailableSnapshotsCount + ") for field 'unavailable_snapshots'");
    }
    
    /**
     * A live subList view bounded by the current count, or the shared empty list when the count is
     * zero.
     */
    public List<PbKvSnapshotLeaseForTable> getUnavailableSnapshotsList() {
        if (_unavailableSnapshotsCount == 0) {
            return Collections.emptyList();
        } else {
            return unavailableSnapshots.subList(0, _unavailableSnapshotsCount);
        }
    }
    
    public PbKvSnapshotLeaseForTable addUnavailableSnapshot() {
        return addUnavailableSnapshot(new PbKvSnapshotLeaseForTable());
    }
    
    /**
     * Reuses the slot at the current count when the list is already that long, otherwise appends;
     * the count then advances by one.
     */
    private PbKvSnapshotLeaseForTable addUnavailableSnapshot(PbKvSnapshotLeaseForTable unavailableSnapshot) {
        if (this.unavailableSnapshots == null) {
            this.unavailableSnapshots = new ArrayList<>();
        }
        if (_unavailableSnapshotsCount < this.unavailableSnapshots.size()) {
            this.unavailableSnapshots.set(_unavailableSnapshotsCount, unavailableSnapshot);
        } else {
            this.unavailableSnapshots.add(unavailableSnapshot);
        }
        this._cachedSize = -1;
        return this.unavailableSnapshots.get(_unavailableSnapshotsCount++);
    }
    
    /**
     * If no list exists yet and the argument is an ArrayList, it is adopted as the backing list
     * without copying and its size becomes the count.
     */
    public AcquireKvSnapshotLeaseResponse addAllUnavailableSnapshots(Collection<PbKvSnapshotLeaseForTable> unavailableSnapshots) {
        if (this.unavailableSnapshots == null) {
            if (unavailableSnapshots instanceof ArrayList) {
                this.unavailableSnapshots = (ArrayList<PbKvSnapshotLeaseForTable>) unavailableSnapshots;
                this._unavailableSnapshotsCount = unavailableSnapshots.size();
                this._cachedSize = -1;
                return this;
            } else {
                this.unavailableSnapshots = new ArrayList<>(unavailableSnapshots.size());
            }
        }
        for (PbKvSnapshotLeaseForTable _o : unavailableSnapshots) {
            addUnavailableSnapshot(_o);
        }
        return this;
    }
    
    public AcquireKvSnapshotLeaseResponse clearUnavailableSnapshots() {
        for (int i = 0; i < _unavailableSnapshotsCount; i++) {
            this.unavailableSnapshots.get(i).clear();
        }
        this._unavailableSnapshotsCount = 0;
        this._cachedSize = -1;
        return this;
    }
    
    private int _bitField0;
    /**
     * Zero, so no field is required and no required-field check runs on write or parse.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    
    // Serialization implementation
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
    
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _unavailableSnapshotsCount; i++) {
            PbKvSnapshotLeaseForTable _item = unavailableSnapshots.get(i);
            _w.writeVarInt(_UNAVAILABLE_SNAPSHOTS_TAG);
            // Each entry is framed as tag, then its byte length, then its body, matching what
            // totalSize counts.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        if (this._cachedSize > -1) {
            return _cachedSize;
        }
        // Example: two entries with 5-byte bodies each take 1 tag + 1 length + 5 = 7 bytes, so the
        // total is 14.
        int _size = 0;
        for (int i = 0; i < _unavailableSnapshotsCount; i++) {
            PbKvSnapshotLeaseForTable _item = unavailableSnapshots.get(i);
            _size += _UNAVAILABLE_SNAPSHOTS_TAG_SIZE;
            final int MsgsizeUnavailableSnapshots = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeUnavailableSnapshots) + MsgsizeUnavailableSnapshots;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _unavailableSnapshotsCount; i++) {
            PbKvSnapshotLeaseForTable _item = unavailableSnapshots.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clears first so a parse replaces earlier content instead of appending to it.
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag) {
                case _UNAVAILABLE_SNAPSHOTS_TAG:
                    final int _unavailableSnapshotsSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The nested parse reads exactly the prefixed length, leaving the reader at
                    // the next tag.
                    addUnavailableSnapshot().parseFrom(_buffer, _unavailableSnapshotsSize);
                    break;
                default:
                    // Tags other than 10 are skipped, so input with unknown fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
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
    
    public AcquireKvSnapshotLeaseResponse clear() {
        for (int i = 0; i < _unavailableSnapshotsCount; i++) {
            this.unavailableSnapshots.get(i).clear();
        }
        this._unavailableSnapshotsCount = 0;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Appends copies of the other's entries after any existing ones; nothing is cleared first.
     */
    public AcquireKvSnapshotLeaseResponse copyFrom(AcquireKvSnapshotLeaseResponse _other) {
        _cachedSize = -1;
        
        for (int i = 0; i < _other.getUnavailableSnapshotsCount(); i++) {
            this.addUnavailableSnapshot().copyFrom(_other.getUnavailableSnapshotAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Resets the writer index because a wrapped array starts fully written; the array is sized
        // exactly to totalSize.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}

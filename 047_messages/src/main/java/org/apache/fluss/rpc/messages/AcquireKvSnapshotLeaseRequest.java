/*
 * Holds a protobuf-style request with a lease id string, a lease duration in milliseconds and a
 * repeated list of nested PbKvSnapshotLeaseForTable entries, and encodes or decodes it on a Netty
 * ByteBuf. Setters record presence in the shared _bitField0 and drop the cached size. totalSize
 * computes and caches the encoded length, and writeTo uses nested totalSize values as length
 * prefixes. parseFrom resets the object, reads tagged fields until the given byte count is
 * consumed, then rejects input that lacks either scalar field. Sizing and writing both throw
 * unless the lease id and the duration are set.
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

public final class AcquireKvSnapshotLeaseRequest implements ApiMessage {
    
    private String leaseId;
    /**
     * UTF-8 byte length of leaseId, or -1 when unset; the setter computes it once so totalSize and
     * writeTo need not re-encode the string.
     */
    private int _leaseIdLen = -1;
    private static final int _LEASE_ID_FIELD_NUMBER = 1;
    /**
     * Tag 10 is (1 << 3) | 2: field 1 with the length-delimited wire type, so it fits in one
     * varint byte.
     */
    private static final int _LEASE_ID_TAG = 10;
    private static final int _LEASE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LEASE_ID_TAG);
    private static final int _LEASE_ID_MASK = 1;
    
    public boolean hasLeaseId() {
        return (_bitField0 & _LEASE_ID_MASK) != 0;
    }
    
    public String getLeaseId() {
        if (!hasLeaseId()) {
            throw new IllegalStateException("Field 'lease_id' is not set");
        }
        return this.leaseId;
    }
    
    public AcquireKvSnapshotLeaseRequest setLeaseId(String leaseId) {
        if (leaseId == null) {
            throw new NullPointerException("Field 'lease_id' cannot be null");
        }
        this.leaseId = leaseId;
        this._bitField0 |= _LEASE_ID_MASK;
        // Stores a byte count, not a character count: a two-byte UTF-8 character adds 2 here.
        this._leaseIdLen = ProtoCodecUtils.computeStringUTF8Size(leaseId);
        this._cachedSize = -1;
        return this;
    }
    
    public AcquireKvSnapshotLeaseRequest clearLeaseId() {
        this._bitField0 &= ~_LEASE_ID_MASK;
        this.leaseId = null;
        this._leaseIdLen = -1;
        return this;
    }
    
    private long leaseDurationMs;
    private static final int _LEASE_DURATION_MS_FIELD_NUMBER = 2;
    /**
     * Tag 16 is (2 << 3) | 0: field 2 with the varint wire type, so no length prefix follows.
     */
    private static final int _LEASE_DURATION_MS_TAG = 16;
    private static final int _LEASE_DURATION_MS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LEASE_DURATION_MS_TAG);
    private static final int _LEASE_DURATION_MS_MASK = 2;
    
    public boolean hasLeaseDurationMs() {
        return (_bitField0 & _LEASE_DURATION_MS_MASK) != 0;
    }
    
    public long getLeaseDurationMs() {
        if (!hasLeaseDurationMs()) {
            throw new IllegalStateException("Field 'lease_duration_ms' is not set");
        }
        return this.leaseDurationMs;
    }
    
    public AcquireKvSnapshotLeaseRequest setLeaseDurationMs(long leaseDurationMs) {
        this.leaseDurationMs = leaseDurationMs;
        this._bitField0 |= _LEASE_DURATION_MS_MASK;
        this._cachedSize = -1;
        return this;
    }
    
    public AcquireKvSnapshotLeaseRequest clearLeaseDurationMs() {
        this._bitField0 &= ~_LEASE_DURATION_MS_MASK;
        return this;
    }
    
    private List<PbKvSnapshotLeaseForTable> snapshotsToLeases = null;
    /**
     * The logical list length is this count, not the backing list's size; after a clear the old
     * entries stay in the list and later adds overwrite those slots.
     */
    private int _snapshotsToLeasesCount = 0;
    private static final int _SNAPSHOTS_TO_LEASE_FIELD_NUMBER = 3;
    /**
     * Tag 26 is (3 << 3) | 2, so each entry goes out as its own length-delimited record.
     */
    private static final int _SNAPSHOTS_TO_LEASE_TAG = 26;
    private static final int _SNAPSHOTS_TO_LEASE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SNAPSHOTS_TO_LEASE_TAG);
    
    public int getSnapshotsToLeasesCount() {
        return _snapshotsToLeasesCount;
    }
    
    public PbKvSnapshotLeaseForTable getSnapshotsToLeaseAt(int idx) {
        if (idx >= 0 && idx < _snapshotsToLeasesCount) {
            return snapshotsToLeases.get(idx);
        }
        throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _snapshotsToLeasesCount + ") for field 'snapshots_to_lease'");
    }
    
    /**
     * Returns a subList view over the backing list rather than a copy, or the shared empty list
     * when the count is zero.
     */
    public List<PbKvSnapshotLeaseForTable> getSnapshotsToLeasesList() {
        if (_snapshotsToLeasesCount == 0) {
            return Collections.emptyList();
        } else {
            return snapshotsToLeases.subList(0, _snapshotsToLeasesCount);
        }
    }
    
    public PbKvSnapshotLeaseForTable addSnapshotsToLease() {
        return addSnapshotsToLease(new PbKvSnapshotLeaseForTable());
    }
    
    /**
     * Overwrites a slot left by an earlier clear when one exists, otherwise appends, and returns
     * the stored entry while advancing the count.
     */
    private PbKvSnapshotLeaseForTable addSnapshotsToLease(PbKvSnapshotLeaseForTable snapshotsToLease) {
        if (this.snapshotsToLeases == null) {
            this.snapshotsToLeases = new ArrayList<>();
        }
        if (_snapshotsToLeasesCount < this.snapshotsToLeases.size()) {
            this.snapshotsToLeases.set(_snapshotsToLeasesCount, snapshotsToLease);
        } else {
            this.snapshotsToLeases.add(snapshotsToLease);
        }
        this._cachedSize = -1;
        return this.snapshotsToLeases.get(_snapshotsToLeasesCount++);
    }
    
    /**
     * When no list exists yet and the argument is an ArrayList, that list itself becomes the
     * backing list, so later changes through either reference are seen by both.
     */
    public AcquireKvSnapshotLeaseRequest addAllSnapshotsToLeases(Collection<PbKvSnapshotLeaseForTable> snapshotsToLeases) {
        if (this.snapshotsToLeases == null) {
            if (snapshotsToLeases instanceof ArrayList) {
                this.snapshotsToLeases = (ArrayList<PbKvSnapshotLeaseForTable>) snapshotsToLeases;
                this._snapshotsToLeasesCount = snapshotsToLeases.size();
                this._cachedSize = -1;
                return this;
            } else {
                this.snapshotsToLeases = new ArrayList<>(snapshotsToLeases.size());
            }
        }
        for (PbKvSnapshotLeaseForTable _o : snapshotsToLeases) {
            addSnapshotsToLease(_o);
        }
        return this;
    }
    
    /**
     * Nested entries are cleared in place and kept in the list so following adds can reuse their
     * slots.
     */
    public AcquireKvSnapshotLeaseRequest clearSnapshotsToLease() {
        for (int i = 0; i < _snapshotsToLeasesCount; i++) {
            this.snapshotsToLeases.get(i).clear();
        }
        this._snapshotsToLeasesCount = 0;
        this._cachedSize = -1;
        return this;
    }
    
    private int _bitField0;
    /**
     * Equals 3: lease id and duration are both required; the snapshot list may be empty.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _LEASE_ID_MASK |
            _LEASE_DURATION_MS_MASK;
    
    // Serialization implementation
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
    
    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes written, taken as the writer index difference around the
        // write.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws before any byte is written, so an incomplete message never leaves a partial
        // record in the buffer.
        checkRequiredFields();
        _w.writeVarInt(_LEASE_ID_TAG);
        _w.writeVarInt(_leaseIdLen);
        _w.writeString(leaseId, _leaseIdLen);
        _w.writeVarInt(_LEASE_DURATION_MS_TAG);
        _w.writeVarInt64(leaseDurationMs);
        for (int i = 0; i < _snapshotsToLeasesCount; i++) {
            PbKvSnapshotLeaseForTable _item = snapshotsToLeases.get(i);
            _w.writeVarInt(_SNAPSHOTS_TO_LEASE_TAG);
            // The length prefix must equal the bytes the nested writeTo emits; both come from the
            // entry's own size and encoding.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (this._cachedSize > -1) {
            return _cachedSize;
        }
        // Example: lease id "abc" gives 1 tag + 1 length + 3 bytes = 5; a duration of 60000 needs
        // a 3-byte varint plus 1 tag = 4; total 9 before any snapshot entries.
        int _size = 0;
        _size += _LEASE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_leaseIdLen);
        _size += _leaseIdLen;
        _size += _LEASE_DURATION_MS_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(leaseDurationMs);
        for (int i = 0; i < _snapshotsToLeasesCount; i++) {
            PbKvSnapshotLeaseForTable _item = snapshotsToLeases.get(i);
            _size += _SNAPSHOTS_TO_LEASE_TAG_SIZE;
            final int MsgsizeSnapshotsToLease = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeSnapshotsToLease) + MsgsizeSnapshotsToLease;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _snapshotsToLeasesCount; i++) {
            PbKvSnapshotLeaseForTable _item = snapshotsToLeases.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // The end is relative to the current reader index, so a nested parse stops after exactly
        // its own length.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag) {
                case _LEASE_ID_TAG:
                    _bitField0 |= _LEASE_ID_MASK;
                    _leaseIdLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _leaseIdIdx = _buffer.readerIndex();
                    this.leaseId = ProtoCodecUtils.readString(_buffer, _leaseIdIdx, _leaseIdLen);
                    // readString reads at the given index without moving the reader, so the bytes
                    // are skipped here.
                    _buffer.skipBytes(_leaseIdLen);
                    break;
                case _LEASE_DURATION_MS_TAG:
                    _bitField0 |= _LEASE_DURATION_MS_MASK;
                    leaseDurationMs = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _SNAPSHOTS_TO_LEASE_TAG:
                    final int _snapshotsToLeaseSize = ProtoCodecUtils.readVarInt(_buffer);
                    addSnapshotsToLease().parseFrom(_buffer, _snapshotsToLeaseSize);
                    break;
                default:
                    // Unknown tags are skipped so that fields this class does not define do not
                    // fail the parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Checked after the loop, so fields may arrive in any order; when one is missing the
        // exception comes after the object is already filled.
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
     * leaseDurationMs keeps its old value, but with its presence bit cleared getLeaseDurationMs
     * throws until it is set again.
     */
    public AcquireKvSnapshotLeaseRequest clear() {
        this.leaseId = null;
        this._leaseIdLen = -1;

        for (int i = 0; i < _snapshotsToLeasesCount; i++) {
            this.snapshotsToLeases.get(i).clear();
        }
        this._snapshotsToLeasesCount = 0;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: this object is not cleared, scalars are overwritten only when
     * present in the other, and its snapshot entries are appended as copies.
     */
    public AcquireKvSnapshotLeaseRequest copyFrom(AcquireKvSnapshotLeaseRequest _other) {
        _cachedSize = -1;
        if (_other.hasLeaseId()) {
            setLeaseId(_other.getLeaseId());
        }
        if (_other.hasLeaseDurationMs()) {
            setLeaseDurationMs(_other.leaseDurationMs);
        }
        
        for (int i = 0; i < _other.getSnapshotsToLeasesCount(); i++) {
            this.addSnapshotsToLease().copyFrom(_other.getSnapshotsToLeaseAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // A wrapped array starts with its writer index at the end, so it is reset to 0 for the
        // write to fill the array from the start.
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

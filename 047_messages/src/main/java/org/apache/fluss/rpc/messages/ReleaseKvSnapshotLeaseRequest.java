/*
 * Holds a request with one required lease id string and a list of nested table buckets, and
 * converts it to and from the protobuf wire format. Setters and adders set a presence bit and
 * reset the cached size, and totalSize computes and caches the encoded length. writeTo emits the
 * lease id, then each bucket as a length-prefixed nested message. parseFrom resets the object,
 * reads tagged fields up to a given byte count, skips unknown tags, and throws if the lease id
 * never appeared. Writing and sizing also throw while the lease id is unset, so set it before
 * calling either.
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

public final class ReleaseKvSnapshotLeaseRequest implements ApiMessage {
    private String leaseId;
    /**
     * UTF-8 byte length of leaseId, taken in setLeaseId or read from the wire, so sizing and
     * writing need not encode the string again; -1 means unset.
     */
    private int _leaseIdLen = -1;
    private static final int _LEASE_ID_FIELD_NUMBER = 1;
    /**
     * Protobuf tag for field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10.
     */
    private static final int _LEASE_ID_TAG = 10;
    private static final int _LEASE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LEASE_ID_TAG);
    private static final int _LEASE_ID_MASK = 0x01;

    /**
     * Check if 'lease_id' is set
     */
    public boolean hasLeaseId() {
        return (_bitField0 & _LEASE_ID_MASK) != 0;
    }

    /**
     * Get the 'lease_id' field.
     */
    public String getLeaseId() {
        if (!hasLeaseId()) {
            throw new IllegalStateException("Field 'lease_id' is not set");
        }
        return leaseId;
    }

    /**
     * Set the 'lease_id' field.
     */
    public ReleaseKvSnapshotLeaseRequest setLeaseId(String leaseId) {
        if (leaseId == null) {
            throw new NullPointerException("Field 'lease_id' cannot be null");
        }

        this.leaseId = leaseId;
        _bitField0 |= _LEASE_ID_MASK;
        // The length is computed once here for later totalSize and writeTo calls; for example,
        // "abc" gives 3.
        _leaseIdLen = ProtoCodecUtils.computeStringUTF8Size(leaseId);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear the value of 'lease_id' field.
     * The generated _bitField will be updated to indicate this field is cleared.
     */
    public ReleaseKvSnapshotLeaseRequest clearLeaseId() {
        _bitField0 &= ~_LEASE_ID_MASK;
        leaseId = null;
        _leaseIdLen = -1;
        return this;
    }

    /**
     * Backing list that can hold more entries than _bucketsToReleasesCount after clear(); only the
     * first count entries belong to the message.
     */
    private List<PbTableBucket> bucketsToReleases = null;
    private int _bucketsToReleasesCount = 0;
    private static final int _BUCKETS_TO_RELEASE_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 2 = 18: field 2, length-delimited, because each bucket is a nested message.
     */
    private static final int _BUCKETS_TO_RELEASE_TAG = 18;
    private static final int _BUCKETS_TO_RELEASE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(
        _BUCKETS_TO_RELEASE_TAG);
    private int _bitField0;
    /**
     * Only the lease_id bit is required; checkRequiredFields demands it before writing, sizing and
     * at the end of a parse.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x00000001;

    /**
     * Get the number of buckets_to_releases.
     */
    public int getBucketsToReleasesCount() {
        return _bucketsToReleasesCount;
    }

    /**
     * Get the element at `index` from buckets_to_releases.
     */
    public PbTableBucket getBucketsToReleaseAt(int idx) {
        if (idx < 0 || idx >= _bucketsToReleasesCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _bucketsToReleasesCount
                                                    + ") for field 'buckets_to_release'");
        }
        return bucketsToReleases.get(idx);
    }

    /**
     * Get the underlying list of buckets_to_releases.
     * Use <code>getBucketsToReleaseAt()</code>, <code>getBucketsToReleasesCount()</code> instead.
     */
    public List<PbTableBucket> getBucketsToReleasesList() {
        if (_bucketsToReleasesCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view over the live backing list, limited to the counted entries, not a copy.
        return bucketsToReleases.subList(0, _bucketsToReleasesCount);
    }

    /**
     * Add a new element to buckets_to_releases.
     */
    public PbTableBucket addBucketsToRelease() {
        return addBucketsToRelease(new PbTableBucket());
    }

    private PbTableBucket addBucketsToRelease(PbTableBucket bucketsToRelease) {
        if (bucketsToReleases == null) {
            bucketsToReleases = new ArrayList<>();
        }
        // A slot left over from an earlier clear() is overwritten in place instead of growing the
        // list.
        if (_bucketsToReleasesCount < bucketsToReleases.size()) {
            bucketsToReleases.set(_bucketsToReleasesCount, bucketsToRelease);
        } else {
            bucketsToReleases.add(bucketsToRelease);
        }
        _cachedSize = -1;
        // Returns the stored element and then increments the count, so the caller gets the element
        // that now counts as part of the message.
        return bucketsToReleases.get(_bucketsToReleasesCount++);
    }

    /**
     * Add all to buckets_to_releases.
     */
    public ReleaseKvSnapshotLeaseRequest addAllBucketsToReleases(Collection<PbTableBucket> bucketsToReleases) {
        if (this.bucketsToReleases == null) {
            // If no list exists yet, an ArrayList argument becomes the backing list itself, so
            // later changes the caller makes to it show up in this message.
            if (bucketsToReleases instanceof ArrayList) {
                this.bucketsToReleases = (ArrayList<PbTableBucket>) bucketsToReleases;
                _bucketsToReleasesCount = bucketsToReleases.size();
                _cachedSize = -1;
                return this;
            } else {
                // Any other collection is copied element by element through addBucketsToRelease
                // into a list presized to its count.
                this.bucketsToReleases = new ArrayList<>(bucketsToReleases.size());
            }
        }
        for (PbTableBucket _o : bucketsToReleases) {
            addBucketsToRelease(_o);
        }
        return this;
    }

    /**
     * Clear all elements.
     */
    public ReleaseKvSnapshotLeaseRequest clearBucketsToRelease() {
        for (int i = 0; i < _bucketsToReleasesCount; i++) {
            // Elements are cleared but stay in the list; only the count drops to zero.
            bucketsToReleases.get(i).clear();
        }
        _bucketsToReleasesCount = 0;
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
        checkRequiredFields();
        // The lease id is written without a presence check because checkRequiredFields has already
        // passed: tag, UTF-8 length, then the bytes.
        _w.writeVarInt(_LEASE_ID_TAG);
        _w.writeVarInt(_leaseIdLen);
         _w.writeString(leaseId, _leaseIdLen);
        
        for (int i = 0; i < _bucketsToReleasesCount; i++) {
            PbTableBucket _item = bucketsToReleases.get(i);
            _w.writeVarInt(_BUCKETS_TO_RELEASE_TAG);
             // Each bucket is prefixed with its own totalSize, so a reader can pass exactly that
             // many bytes to the nested parser.
             _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The cached value stays valid until a setter, adder or clear resets it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        _size += _LEASE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_leaseIdLen);
        // Example: lease id "abc" with no buckets gives 1 + 1 + 3 = 5 bytes.
        _size += _leaseIdLen;
        for (int i = 0; i < _bucketsToReleasesCount; i++) {
            PbTableBucket _item = bucketsToReleases.get(i);
            _size += _BUCKETS_TO_RELEASE_TAG_SIZE;
            int MsgsizeBucketsToRelease = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsToRelease) + MsgsizeBucketsToRelease;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _bucketsToReleasesCount; i++) {
            PbTableBucket _item = bucketsToReleases.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // _size bounds the loop, so any bytes after this message in the same buffer are left
        // unread.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _LEASE_ID_TAG: {
                    // A repeated lease_id tag overwrites the earlier value.
                    _bitField0 |= _LEASE_ID_MASK;
                    _leaseIdLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _pos = _buffer.readerIndex();
                    leaseId = ProtoCodecUtils.readString(_buffer, _pos, _leaseIdLen);
                    // readString reads at the saved position, and skipBytes then moves the reader
                    // index past the string.
                    _buffer.skipBytes(_leaseIdLen);
                    break;
                }
                case _BUCKETS_TO_RELEASE_TAG: {
                    int _bucketsToReleaseSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Each bucket tag appends a new element, which parses exactly the announced
                    // number of bytes.
                    addBucketsToRelease().parseFrom(_buffer, _bucketsToReleaseSize);
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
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
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Resets every field and the presence bits, so hasLeaseId is false afterwards; the bucket list
     * keeps its slots for later adds.
     */
    public ReleaseKvSnapshotLeaseRequest clear() {
        leaseId = null;
        _leaseIdLen = -1;
        
        for (int i = 0; i < _bucketsToReleasesCount; i++) {
            bucketsToReleases.get(i).clear();
        }
        _bucketsToReleasesCount = 0;
        
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ReleaseKvSnapshotLeaseRequest copyFrom(ReleaseKvSnapshotLeaseRequest _other) {
        // Does not clear this message first: buckets from _other are appended after existing ones,
        // and lease_id is replaced only when _other has one.
        _cachedSize = -1;
        if (_other.hasLeaseId()) {
            setLeaseId(_other.getLeaseId());
        }
        for (int i = 0; i < _other.getBucketsToReleasesCount(); i++) {
            // Each bucket is copied into a new element instead of sharing _other's objects.
            addBucketsToRelease().copyFrom(_other.getBucketsToReleaseAt(i));
        }
        
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize also runs the required-field check, and writer index 0 makes writing start at
        // the beginning of the array.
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

/*
 * Holds a repeated list of nested table-bucket messages and serializes each one as a
 * length-delimited protobuf field. The backing list and the live count are kept apart: entries
 * past _remainingLeaderBucketsCount are leftovers from an earlier clear, and each add either
 * overwrites the next slot or appends. totalSize asks each nested message for its size, and
 * writeTo emits the matching tag, length and body sequence. parseFrom rebuilds the list by reading
 * a length and handing exactly that many bytes to a freshly added entry. No field is required, so
 * empty input yields an empty list.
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

/** ControlledShutdownResponse */
public final class ControlledShutdownResponse implements ApiMessage {

    /**
     * Created on the first add; after a clear it may hold more elements than the count.
     */
    private List<PbTableBucket> remainingLeaderBuckets = null;
    private int _remainingLeaderBucketsCount = 0;

    /** <code>repeated PbTableBucket remaining_leader_buckets = 1;</code> */
    private static final int _REMAINING_LEADER_BUCKETS_FIELD_NUMBER = 1;

    /**
     * Field 1 with the length-delimited wire type: (1 << 3) | 2 = 10.
     */
    private static final int _REMAINING_LEADER_BUCKETS_TAG = 10;
    private static final int _REMAINING_LEADER_BUCKETS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_REMAINING_LEADER_BUCKETS_TAG);

    /** <code>repeated PbTableBucket remaining_leader_buckets = 1;</code> */
    public int getRemainingLeaderBucketsCount() {
        return _remainingLeaderBucketsCount;
    }

    /** <code>repeated PbTableBucket remaining_leader_buckets = 1;</code> */
    public PbTableBucket getRemainingLeaderBucketAt(int idx) {
        // Bounds use the live count rather than the list size, so cleared slots beyond it cannot
        // be reached.
        if (idx < 0 || idx >= _remainingLeaderBucketsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _remainingLeaderBucketsCount
                            + ") for field 'remaining_leader_buckets'");
        }
        return remainingLeaderBuckets.get(idx);
    }

    /** <code>repeated PbTableBucket remaining_leader_buckets = 1;</code> */
    public List<PbTableBucket> getRemainingLeaderBucketsList() {
        // Returning emptyList here also covers a backing list that was never created; otherwise
        // the result is a subList view, so it reflects later changes to the backing list.
        if (_remainingLeaderBucketsCount == 0) {
            return Collections.emptyList();
        }
        return remainingLeaderBuckets.subList(0, _remainingLeaderBucketsCount);
    }

    /** <code>repeated PbTableBucket remaining_leader_buckets = 1;</code> */
    public PbTableBucket addRemainingLeaderBucket() {
        // Returns the new empty entry so that the caller fills it in place.
        return addRemainingLeaderBucket(new PbTableBucket());
    }

    private PbTableBucket addRemainingLeaderBucket(PbTableBucket remainingLeaderBucket) {
        if (remainingLeaderBuckets == null) {
            remainingLeaderBuckets = new ArrayList<>();
        }
        // After a clear, with list size 3 and count 0 for example, the next add replaces slot 0
        // with the new object and makes the count 1; it appends only once the count has reached
        // the list size.
        if (_remainingLeaderBucketsCount < remainingLeaderBuckets.size()) {
            remainingLeaderBuckets.set(_remainingLeaderBucketsCount, remainingLeaderBucket);
        } else {
            remainingLeaderBuckets.add(remainingLeaderBucket);
        }
        _cachedSize = -1;
        // Post-increment returns the element just placed and then advances the count.
        return remainingLeaderBuckets.get(_remainingLeaderBucketsCount++);
    }

    /** <code>repeated PbTableBucket remaining_leader_buckets = 1;</code> */
    public ControlledShutdownResponse addAllRemainingLeaderBuckets(
            Collection<PbTableBucket> remainingLeaderBuckets) {
        if (this.remainingLeaderBuckets == null) {
            // When nothing is stored yet, a caller's ArrayList is adopted as the backing list
            // without copying, so later changes made through either the caller's reference or this
            // message show in both.
            if (remainingLeaderBuckets instanceof ArrayList) {
                this.remainingLeaderBuckets = (ArrayList<PbTableBucket>) remainingLeaderBuckets;
                this._remainingLeaderBucketsCount = remainingLeaderBuckets.size();
                _cachedSize = -1;
                return this;
            }
            // Other collection types, or calls made when a list already exists, have their
            // elements added one at a time after the current count.
            this.remainingLeaderBuckets = new ArrayList<>(remainingLeaderBuckets.size());
        }
        for (PbTableBucket _o : remainingLeaderBuckets) {
            addRemainingLeaderBucket(_o);
        }
        return this;
    }

    /** <code>repeated PbTableBucket remaining_leader_buckets = 1;</code> */
    public ControlledShutdownResponse clearRemainingLeaderBuckets() {
        // Entries are cleared in place and kept in the list; the count and cached size reset.
        for (int i = 0; i < _remainingLeaderBucketsCount; i++) {
            remainingLeaderBuckets.get(i).clear();
        }
        this._remainingLeaderBucketsCount = 0;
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
        for (int i = 0; i < _remainingLeaderBucketsCount; i++) {
            PbTableBucket _item = remainingLeaderBuckets.get(i);
            _w.writeVarInt(_REMAINING_LEADER_BUCKETS_TAG);
            // The length prefix comes from the item's totalSize, which must match the bytes that
            // writeTo then emits.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        for (int i = 0; i < _remainingLeaderBucketsCount; i++) {
            PbTableBucket _item = remainingLeaderBuckets.get(i);
            _size += _REMAINING_LEADER_BUCKETS_TAG_SIZE;
            // Each entry adds its tag byte, the varint length of its body and the body itself; a
            // 6-byte body, for example, costs 1 + 1 + 6 = 8 bytes.
            final int MsgsizeRemainingLeaderBuckets = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeRemainingLeaderBuckets);
            _size += MsgsizeRemainingLeaderBuckets;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _remainingLeaderBucketsCount; i++) {
            PbTableBucket _item = remainingLeaderBuckets.get(i);
            // Sums the nested messages' own figures; this message adds nothing of its own.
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
                case _REMAINING_LEADER_BUCKETS_TAG:
                    {
                        final int _remainingLeaderBucketsSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse gets exactly the declared byte count, so the outer loop
                        // resumes at the next tag.
                        addRemainingLeaderBucket().parseFrom(_buffer, _remainingLeaderBucketsSize);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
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

    /**
     * Clears only the live entries and resets the count; the list object itself is kept for later
     * adds, and the parsed-buffer reference is dropped.
     */
    public ControlledShutdownResponse clear() {
        for (int i = 0; i < _remainingLeaderBucketsCount; i++) {
            remainingLeaderBuckets.get(i).clear();
        }
        this._remainingLeaderBucketsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ControlledShutdownResponse copyFrom(ControlledShutdownResponse _other) {
        _cachedSize = -1;
        // Appends one new entry per source entry, filled by copyFrom, after any entries already
        // present here.
        for (int i = 0; i < _other.getRemainingLeaderBucketsCount(); i++) {
            addRemainingLeaderBucket().copyFrom(_other.getRemainingLeaderBucketAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] bytes = new byte[totalSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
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
    private int _bitField0;
}

/*
 * Holds one bucket's assignment (a table bucket, a leader id, a leader epoch, replica and ISR id
 * lists, and a bucket epoch) and converts it to and from protobuf wire bytes. Callers fill fields
 * through the setters or add methods, each of which sets a presence bit in _bitField0 and resets
 * the cached size. totalSize() then computes and caches the encoded length, and writeTo() emits
 * the fields in field-number order, writing the nested bucket's length before its bytes.
 * parseFrom() resets the object, reads tags until the given byte count is consumed, and rejects
 * input that lacks any of the four required fields. toByteArray() relies on totalSize() matching
 * exactly what writeTo() writes.
 */
package org.apache.fluss.rpc.messages;

import java.util.Arrays;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * The leader, replicas and ISR the coordinator assigns to a bucket.
 */
public final class PbNotifyLeaderAndIsrReqForBucket implements ApiMessage {

    // required PbTableBucket table_bucket = 1;
    private static final int _TABLE_BUCKET_FIELD_NUMBER = 1;
    /**
     * The tag combines the field number with the wire type; the length-delimited type tells
     * readers that a byte count comes before the nested bucket.
     */
    private static final int _TABLE_BUCKET_TAG =
            (_TABLE_BUCKET_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    /**
     * Precomputed once so that totalSize() does not re-measure the constant tag on every call.
     */
    private static final int _TABLE_BUCKET_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_BUCKET_TAG);
    /**
     * Bit 0 of _bitField0; presence of singular fields is tracked by these bits, not by null
     * checks.
     */
    private static final int _TABLE_BUCKET_MASK = 1 << 0;

    /**
     * Kept across clear() and reused by setTableBucket(), so a reference returned earlier still
     * points at this message's bucket.
     */
    private PbTableBucket tableBucket;

    public boolean hasTableBucket() {
        return (_bitField0 & _TABLE_BUCKET_MASK) != 0;
    }

    /**
     * Throws rather than returning null when the bit is unset, including after clear() or
     * clearTableBucket().
     */
    public PbTableBucket getTableBucket() {
        if (!hasTableBucket()) {
            throw new IllegalStateException("Field 'table_bucket' is not set");
        }
        return tableBucket;
    }

    /** Marks the field set and returns the nested message for in-place modification. */
    public PbTableBucket setTableBucket() {
        // Reuses an existing instance, so repeated calls return the same nested object and a
        // bucket from an earlier parse is refilled in place.
        if (tableBucket == null) {
            tableBucket = new PbTableBucket();
        }
        _bitField0 |= _TABLE_BUCKET_MASK;
        // Invalidating the cache matters because the nested size feeds into totalSize().
        _cachedSize = -1;
        return tableBucket;
    }

    public PbNotifyLeaderAndIsrReqForBucket setTableBucket(PbTableBucket tableBucket) {
        // Stores the caller's instance as is; later changes to that instance show up in what this
        // message writes.
        this.tableBucket = tableBucket;
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbNotifyLeaderAndIsrReqForBucket clearTableBucket() {
        _bitField0 &= ~_TABLE_BUCKET_MASK;
        if (tableBucket != null) {
            // The nested contents are cleared, but the instance is kept for reuse by
            // setTableBucket().
            tableBucket.clear();
        }
        return this;
    }

    // required int32 leader = 2;
    private static final int _LEADER_FIELD_NUMBER = 2;
    private static final int _LEADER_TAG =
            (_LEADER_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _LEADER_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LEADER_TAG);
    /**
     * Bit 1. Leader, leader epoch and bucket epoch each own one bit; the repeated fields own none.
     */
    private static final int _LEADER_MASK = 1 << 1;

    private int leader;

    public boolean hasLeader() {
        return (_bitField0 & _LEADER_MASK) != 0;
    }

    public int getLeader() {
        if (!hasLeader()) {
            throw new IllegalStateException("Field 'leader' is not set");
        }
        return leader;
    }

    public PbNotifyLeaderAndIsrReqForBucket setLeader(int leader) {
        this.leader = leader;
        _bitField0 |= _LEADER_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbNotifyLeaderAndIsrReqForBucket clearLeader() {
        _bitField0 &= ~_LEADER_MASK;
        return this;
    }

    // required int32 leader_epoch = 3;
    private static final int _LEADER_EPOCH_FIELD_NUMBER = 3;
    private static final int _LEADER_EPOCH_TAG =
            (_LEADER_EPOCH_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _LEADER_EPOCH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LEADER_EPOCH_TAG);
    private static final int _LEADER_EPOCH_MASK = 1 << 2;

    private int leaderEpoch;

    public boolean hasLeaderEpoch() {
        return (_bitField0 & _LEADER_EPOCH_MASK) != 0;
    }

    public int getLeaderEpoch() {
        if (!hasLeaderEpoch()) {
            throw new IllegalStateException("Field 'leader_epoch' is not set");
        }
        return leaderEpoch;
    }

    public PbNotifyLeaderAndIsrReqForBucket setLeaderEpoch(int leaderEpoch) {
        this.leaderEpoch = leaderEpoch;
        _bitField0 |= _LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbNotifyLeaderAndIsrReqForBucket clearLeaderEpoch() {
        _bitField0 &= ~_LEADER_EPOCH_MASK;
        return this;
    }

    // repeated int32 replicas = 4;
    private static final int _REPLICAS_FIELD_NUMBER = 4;
    private static final int _REPLICAS_TAG =
            (_REPLICAS_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    /**
     * Tag size for the packed form, the only form writeTo() emits.
     */
    private static final int _REPLICAS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_REPLICAS_TAG);

    /** Written packed (tag 34); the unpacked form (tag 32) is accepted when parsing. */
    private static final int _REPLICAS_TAG_UNPACKED = _REPLICAS_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS;
    /**
     * Allocated lazily. Capacity can exceed _replicasCount, so only the first _replicasCount slots
     * hold entries.
     */
    private int[] replicas = null;
    private int _replicasCount = 0;

    public int getReplicasCount() {
        return _replicasCount;
    }

    public int getReplicaAt(int idx) {
        // Checks against the logical count, not the array length, so spare capacity is never
        // exposed.
        if (idx < 0 || idx >= _replicasCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _replicasCount + ") for field 'replicas'");
        }
        return replicas[idx];
    }

    public int[] getReplicas() {
        if (replicas == null) {
            return new int[0];
        }
        // Returns a trimmed copy, so callers cannot change the stored array through the result; an
        // unset list yields an empty array.
        return Arrays.copyOf(replicas, _replicasCount);
    }

    public void addReplica(int replica) {
        if (replicas == null) {
            replicas = new int[4];
        } else if (replicas.length == _replicasCount) {
            // Doubles capacity when full: at 4 entries the array grows to 8, then to 16. Math.max
            // covers a zero-length array installed by setReplicas, which grows to 4 instead of
            // staying at 0.
            replicas = Arrays.copyOf(replicas, Math.max(4, _replicasCount * 2));
        }
        _cachedSize = -1;
        replicas[_replicasCount++] = replica;
    }

    public PbNotifyLeaderAndIsrReqForBucket setReplicas(int[] replicas) {
        // Adopts the caller's array without copying, and its whole length counts as entries; a
        // null argument fails on replicas.length.
        this.replicas = replicas;
        _replicasCount = replicas.length;
        _cachedSize = -1;
        return this;
    }

    public PbNotifyLeaderAndIsrReqForBucket clearReplicas() {
        replicas = null;
        _replicasCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * Sums the varint sizes of the entries to give the byte count written after the packed tag.
     * For replicas {1, 2, 3} each entry fits in one byte, so the result is 3.
     */
    private int _replicasPackedSize() {
        int _size = 0;
        for (int i = 0; i < _replicasCount; i++) {
            _size += ProtoCodecUtils.computeVarIntSize(replicas[i]);
        }
        return _size;
    }

    // repeated int32 isr = 5;
    private static final int _ISR_FIELD_NUMBER = 5;
    private static final int _ISR_TAG =
            (_ISR_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _ISR_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ISR_TAG);

    /** Written packed (tag 42); the unpacked form (tag 40) is accepted when parsing. */
    private static final int _ISR_TAG_UNPACKED = _ISR_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS;
    /**
     * Uses the same lazy, over-allocated layout as replicas: only the first _isrsCount slots hold
     * entries.
     */
    private int[] isrs = null;
    private int _isrsCount = 0;

    public int getIsrsCount() {
        return _isrsCount;
    }

    public int getIsrAt(int idx) {
        if (idx < 0 || idx >= _isrsCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _isrsCount + ") for field 'isr'");
        }
        return isrs[idx];
    }

    public int[] getIsrs() {
        if (isrs == null) {
            return new int[0];
        }
        return Arrays.copyOf(isrs, _isrsCount);
    }

    public void addIsr(int isr) {
        if (isrs == null) {
            isrs = new int[4];
        } else if (isrs.length == _isrsCount) {
            // Same growth rule as addReplica: capacity doubles, with a floor of 4 when the array
            // is empty.
            isrs = Arrays.copyOf(isrs, Math.max(4, _isrsCount * 2));
        }
        _cachedSize = -1;
        isrs[_isrsCount++] = isr;
    }

    public PbNotifyLeaderAndIsrReqForBucket setIsrs(int[] isrs) {
        // The caller's array is stored without copying, so later edits to it change what is
        // written.
        this.isrs = isrs;
        _isrsCount = isrs.length;
        _cachedSize = -1;
        return this;
    }

    public PbNotifyLeaderAndIsrReqForBucket clearIsrs() {
        isrs = null;
        _isrsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * Packed payload length for the ISR list; it must match the bytes the ISR loop in writeTo()
     * emits.
     */
    private int _isrsPackedSize() {
        int _size = 0;
        for (int i = 0; i < _isrsCount; i++) {
            _size += ProtoCodecUtils.computeVarIntSize(isrs[i]);
        }
        return _size;
    }

    // required int32 bucket_epoch = 6;
    private static final int _BUCKET_EPOCH_FIELD_NUMBER = 6;
    private static final int _BUCKET_EPOCH_TAG =
            (_BUCKET_EPOCH_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _BUCKET_EPOCH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_EPOCH_TAG);
    private static final int _BUCKET_EPOCH_MASK = 1 << 3;

    private int bucketEpoch;

    public boolean hasBucketEpoch() {
        return (_bitField0 & _BUCKET_EPOCH_MASK) != 0;
    }

    public int getBucketEpoch() {
        if (!hasBucketEpoch()) {
            throw new IllegalStateException("Field 'bucket_epoch' is not set");
        }
        return bucketEpoch;
    }

    public PbNotifyLeaderAndIsrReqForBucket setBucketEpoch(int bucketEpoch) {
        this.bucketEpoch = bucketEpoch;
        _bitField0 |= _BUCKET_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbNotifyLeaderAndIsrReqForBucket clearBucketEpoch() {
        _bitField0 &= ~_BUCKET_EPOCH_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * Covers the four singular fields. The repeated fields are not required, so an empty replica
     * or ISR list is valid.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _TABLE_BUCKET_MASK | _LEADER_MASK | _LEADER_EPOCH_MASK | _BUCKET_EPOCH_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        // Bytes written are measured from the writer index before and after, so the count includes
        // the nested bucket and both packed lists.
        int _writeIdx = _b.writerIndex();
        writeTo(new ByteBufWritableOutput(_b));
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Fails before anything is written, so a message missing a required field leaves the
        // output untouched.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_BUCKET_TAG);
        // The nested length comes from the bucket's own totalSize(), which must equal what
        // tableBucket.writeTo emits.
        _w.writeVarInt(tableBucket.totalSize());
        tableBucket.writeTo(_w);
        _w.writeVarInt(_LEADER_TAG);
        _w.writeVarInt(leader);
        _w.writeVarInt(_LEADER_EPOCH_TAG);
        _w.writeVarInt(leaderEpoch);
        // An empty list writes nothing at all, not a zero-length packed field; parsing such bytes
        // still gives a count of 0.
        if (_replicasCount > 0) {
            _w.writeVarInt(_REPLICAS_TAG);
            _w.writeVarInt(_replicasPackedSize());
            for (int i = 0; i < _replicasCount; i++) {
                _w.writeVarInt(replicas[i]);
            }
        }
        if (_isrsCount > 0) {
            _w.writeVarInt(_ISR_TAG);
            _w.writeVarInt(_isrsPackedSize());
            for (int i = 0; i < _isrsCount; i++) {
                _w.writeVarInt(isrs[i]);
            }
        }
        _w.writeVarInt(_BUCKET_EPOCH_TAG);
        _w.writeVarInt(bucketEpoch);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The cache is checked only after the required fields, so a cached value is never returned
        // for an incomplete message.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _TABLE_BUCKET_TAG_SIZE;
        int _tableBucketSize = tableBucket.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(_tableBucketSize) + _tableBucketSize;
        _size += _LEADER_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(leader);
        _size += _LEADER_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(leaderEpoch);
        if (_replicasCount > 0) {
            int _packedSize = _replicasPackedSize();
            // For example, replicas {1, 2, 3} add the tag size, one byte for the length 3, and the
            // 3 payload bytes.
            _size += _REPLICAS_TAG_SIZE + ProtoCodecUtils.computeVarIntSize(_packedSize) + _packedSize;
        }
        if (_isrsCount > 0) {
            int _packedSize = _isrsPackedSize();
            _size += _ISR_TAG_SIZE + ProtoCodecUtils.computeVarIntSize(_packedSize) + _packedSize;
        }
        _size += _BUCKET_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketEpoch);
        // Stays cached until a setter, an add method or clear() resets it to -1.
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        if (hasTableBucket()) {
            // Only the nested bucket contributes; scalar and repeated fields add nothing here.
            _size += tableBucket.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first drops old list entries, which the parse would otherwise append to.
        clear();
        // _size bounds this message inside a larger buffer, so parsing stops at its end and leaves
        // the reader index there.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_BUCKET_TAG:
                    {
                        _bitField0 |= _TABLE_BUCKET_MASK;
                        int _tableBucketSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse consumes exactly _tableBucketSize bytes, leaving the
                        // reader at the next tag.
                        setTableBucket().parseFrom(_buffer, _tableBucketSize);
                        break;
                    }
                case _LEADER_TAG:
                    {
                        _bitField0 |= _LEADER_MASK;
                        // If the tag appears twice, the later value overwrites the earlier one.
                        leader = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _LEADER_EPOCH_TAG:
                    {
                        _bitField0 |= _LEADER_EPOCH_MASK;
                        leaderEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _REPLICAS_TAG:
                    {
                        // The end index is the packed length plus the position just after the
                        // length varint; varints are read until that index is reached.
                        int _replicasEndIdx = ProtoCodecUtils.readVarInt(_buffer) + _buffer.readerIndex();
                        while (_buffer.readerIndex() < _replicasEndIdx) {
                            // Packed and unpacked entries both append, so a mix of the two forms
                            // yields every entry in arrival order.
                            addReplica(ProtoCodecUtils.readVarInt(_buffer));
                        }
                        break;
                    }
                case _REPLICAS_TAG_UNPACKED:
                    {
                        addReplica(ProtoCodecUtils.readVarInt(_buffer));
                        break;
                    }
                case _ISR_TAG:
                    {
                        int _isrEndIdx = ProtoCodecUtils.readVarInt(_buffer) + _buffer.readerIndex();
                        while (_buffer.readerIndex() < _isrEndIdx) {
                            addIsr(ProtoCodecUtils.readVarInt(_buffer));
                        }
                        break;
                    }
                case _ISR_TAG_UNPACKED:
                    {
                        addIsr(ProtoCodecUtils.readVarInt(_buffer));
                        break;
                    }
                case _BUCKET_EPOCH_TAG:
                    {
                        _bitField0 |= _BUCKET_EPOCH_MASK;
                        bucketEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                default:
                    {
                        // Unknown fields are skipped, so bytes that carry fields this class lacks
                        // still parse.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // Throws once the whole range is read if a required field never appeared.
        checkRequiredFields();
        // Keeps a reference to the source buffer for getParsedByteBuf().
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Every field is decoded eagerly in parseFrom().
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
     * Keeps the nested bucket instance but drops both lists. Scalar values stay in their fields,
     * but their bits are cleared, so their getters throw.
     */
    public PbNotifyLeaderAndIsrReqForBucket clear() {
        if (tableBucket != null) {
            tableBucket.clear();
        }
        clearReplicas();
        clearIsrs();
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces. This message is not cleared first, list entries are appended
     * after any existing ones, and fields unset in _other stay as they are.
     */
    public PbNotifyLeaderAndIsrReqForBucket copyFrom(PbNotifyLeaderAndIsrReqForBucket _other) {
        _cachedSize = -1;
        if (_other.hasTableBucket()) {
            // Copies into this message's own bucket instance rather than sharing _other's.
            setTableBucket().copyFrom(_other.tableBucket);
        }
        if (_other.hasLeader()) {
            setLeader(_other.leader);
        }
        if (_other.hasLeaderEpoch()) {
            setLeaderEpoch(_other.leaderEpoch);
        }
        for (int i = 0; i < _other.getReplicasCount(); i++) {
            addReplica(_other.getReplicaAt(i));
        }
        for (int i = 0; i < _other.getIsrsCount(); i++) {
            addIsr(_other.getIsrAt(i));
        }
        if (_other.hasBucketEpoch()) {
            setBucketEpoch(_other.bucketEpoch);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize(), so writeTo() fills it with no slack.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the end; writing starts at 0.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Wraps the array without copying, and the whole array is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

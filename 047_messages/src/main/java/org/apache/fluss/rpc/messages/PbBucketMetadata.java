/*
 * Holds one bucket's metadata as a protobuf-style message and converts it to and from the protobuf
 * wire format. It carries a required bucket id, an optional leader id, an optional leader epoch
 * and a growable list of replica ids. Presence of each scalar is tracked by a bit in _bitField0,
 * and setters reset _cachedSize so that totalSize recomputes. toByteArray asks totalSize for an
 * exact array length and then calls writeTo. parseFrom clears the message and reads tag/value
 * pairs until the given length is used up, accepting replica ids in packed or unpacked form. It
 * then requires that the bucket id was present.
 */
package org.apache.fluss.rpc.messages;

import java.util.Arrays;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Bucket metadata. */
public final class PbBucketMetadata implements ApiMessage {
    /**
     * Required field 1. Its presence bit 0x1 is the whole of _REQUIRED_FIELDS_MASK0, so writeTo,
     * totalSize and parseFrom all throw unless it has been set or read.
     */
    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 1;
    /**
     * A tag is the field number shifted left three bits, OR'd with wire type 0 (varint). For field
     * 1 that is 1<<3|0 = 8, which fits in one varint byte, so the tag size is 1.
     */
    private static final int _BUCKET_ID_TAG = (_BUCKET_ID_FIELD_NUMBER << 3) | 0;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 0x1;

    /**
     * Returns whether the field 'bucket_id' is set
     */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /**
     * Gets the field 'bucket_id'
     *
     * @throws IllegalStateException when the field is not set
     */
    public int getBucketId() {
        if ((_bitField0 & _BUCKET_ID_MASK) == 0) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /**
     * Sets the field 'bucket_id'
     * @param bucketId the bucketId to set
     */
    public PbBucketMetadata setBucketId(int bucketId) {
        this.bucketId = bucketId;
        // Setting the value marks it present and drops the cached size, because the new value's
        // varint length may differ from the old one.
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Makes the field 'bucket_id' not set
     */
    public PbBucketMetadata clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }



    /**
     * Optional field 2 with tag 2<<3|0 = 16. It is written and counted in the size only while bit
     * 0x2 is set.
     */
    private int leaderId;
    private static final int _LEADER_ID_FIELD_NUMBER = 2;
    private static final int _LEADER_ID_TAG = (_LEADER_ID_FIELD_NUMBER << 3) | 0;
    private static final int _LEADER_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LEADER_ID_TAG);
    private static final int _LEADER_ID_MASK = 0x2;

    /**
     * Returns whether the field 'leader_id' is set
     */
    public boolean hasLeaderId() {
        return (_bitField0 & _LEADER_ID_MASK) != 0;
    }

    /**
     * Gets the field 'leader_id'
     *
     * @throws IllegalStateException when the field is not set
     */
    public int getLeaderId() {
        if ((_bitField0 & _LEADER_ID_MASK) == 0) {
            throw new IllegalStateException("Field 'leader_id' is not set");
        }
        return leaderId;
    }

    /**
     * Sets the field 'leader_id'
     * @param leaderId the leaderId to set
     */
    public PbBucketMetadata setLeaderId(int leaderId) {
        this.leaderId = leaderId;
        _bitField0 |= _LEADER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Makes the field 'leader_id' not set
     */
    public PbBucketMetadata clearLeaderId() {
        _bitField0 &= ~_LEADER_ID_MASK;
        _cachedSize = -1;
        return this;
    }


    /**
     * Backing store for repeated field 3. Only the first _replicaIdsCount slots are live, and
     * after growth the array may be longer than the count. The list has no presence bit: an empty
     * list is simply a count of 0.
     */
    private int[] replicaIds = null;
    private int _replicaIdsCount = 0;
    private static final int _REPLICA_ID_FIELD_NUMBER = 3;
    private static final int _REPLICA_ID_TAG = (_REPLICA_ID_FIELD_NUMBER << 3) | 0;
    private static final int _REPLICA_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_REPLICA_ID_TAG);
    /**
     * The packed form uses wire type 2 (length-delimited), giving tag 3<<3|2 = 26. writeTo always
     * emits this form, while parseFrom accepts both it and the unpacked tag 24.
     */
    private static final int _REPLICA_ID_TAG_PACKED = (_REPLICA_ID_FIELD_NUMBER << 3) | 2;

    /**
     * Returns the number of replicaIds
     */
    public int getReplicaIdsCount() {
        return _replicaIdsCount;
    }

    /**
     * Gets the value at the given index
     *
     * @throws IndexOutOfBoundsException if the index is out of bounds for the list size
     */
    public int getReplicaIdAt(int idx) {
        // The bound is the live count, not the array length, because slots past the count are
        // spare capacity.
        if (idx >= 0 && idx < _replicaIdsCount) {
            return replicaIds[idx];
        }
        throw new IndexOutOfBoundsException("Index "
                       + idx
                       + " is out of the list size ("
                       + _replicaIdsCount
                       + ") for field 'replica_id'");
    }

    /**
     * Returns the replicaIds as an array sized to the list size
     */
    public int[] getReplicaIds() {
        // Returns a new empty array when nothing was ever added. When the backing array is exactly
        // full it is returned itself, so later writes to the result change this message. Otherwise
        // the result is a trimmed copy: for example, 5 ids in an 8-slot array give a new array of
        // length 5.
        if (replicaIds == null) {
            return new int[0];
        }
        if (_replicaIdsCount == replicaIds.length) {
            return replicaIds;
        }
        return Arrays.copyOf(replicaIds, _replicaIdsCount);
    }

    /**
     * Adds the given value to the list
     */
    public void addReplicaId(int replicaId) {
        // Allocates 4 slots on first use and doubles the array when it is full. The 5th add grows
        // 4 slots to 8, and the 9th grows 8 to 16. Math.max keeps the new length at least 4 when
        // an empty array came from setReplicaIds.
        if (replicaIds == null) {
            replicaIds = new int[4];
        }
        if (replicaIds.length == _replicaIdsCount) {
            replicaIds = Arrays.copyOf(replicaIds, Math.max(4, _replicaIdsCount * 2));
        }
        _cachedSize = -1;
        replicaIds[_replicaIdsCount++] = replicaId;
    }

    /**
     * Sets the values of replicaId
     * @param replicaIds the replicaIds to set
     */
    public PbBucketMetadata setReplicaIds(int[] replicaIds) {
        // Adopts the caller's array without copying and treats every element as live. A null
        // argument fails with NullPointerException on .length, before the array or the count is
        // replaced.
        _cachedSize = -1;
        _replicaIdsCount = replicaIds.length;
        this.replicaIds = replicaIds;
        return this;
    }

    /**
     * Empties the list
     */
    public PbBucketMetadata clearReplicaId() {
        // Dropping the array means the next addReplicaId allocates a fresh 4-slot array.
        _replicaIdsCount = 0;
        replicaIds = null;
        _cachedSize = -1;
        return this;
    }


    /**
     * Optional field 4 with tag 4<<3|0 = 32 and presence bit 0x8.
     */
    private int leaderEpoch;
    private static final int _LEADER_EPOCH_FIELD_NUMBER = 4;
    private static final int _LEADER_EPOCH_TAG = (_LEADER_EPOCH_FIELD_NUMBER << 3) | 0;
    private static final int _LEADER_EPOCH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LEADER_EPOCH_TAG);
    private static final int _LEADER_EPOCH_MASK = 0x8;

    /**
     * Returns whether the field 'leader_epoch' is set
     */
    public boolean hasLeaderEpoch() {
        return (_bitField0 & _LEADER_EPOCH_MASK) != 0;
    }

    /**
     * Gets the field 'leader_epoch'
     *
     * @throws IllegalStateException when the field is not set
     */
    public int getLeaderEpoch() {
        if ((_bitField0 & _LEADER_EPOCH_MASK) == 0) {
            throw new IllegalStateException("Field 'leader_epoch' is not set");
        }
        return leaderEpoch;
    }

    /**
     * Sets the field 'leader_epoch'
     * @param leaderEpoch the leaderEpoch to set
     */
    public PbBucketMetadata setLeaderEpoch(int leaderEpoch) {
        this.leaderEpoch = leaderEpoch;
        _bitField0 |= _LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Makes the field 'leader_epoch' not set
     */
    public PbBucketMetadata clearLeaderEpoch() {
        _bitField0 &= ~_LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Presence bits for the scalars: 0x1 bucket id, 0x2 leader id, 0x8 leader epoch. Getters throw
     * IllegalStateException when their bit is clear, even though the backing field may still hold
     * an old value.
     */
    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    @Override
    public int writeTo(ByteBuf _b) {
        // The number of bytes appended is the change in the buffer's writer index.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Fields are written in field-number order. The bucket id is written unconditionally
        // because checkRequiredFields has just ensured it is set.
        checkRequiredFields();
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        if ((_bitField0 & _LEADER_ID_MASK) != 0) {
            _w.writeVarInt(_LEADER_ID_TAG);
            _w.writeVarInt(leaderId);
        }
        // The packed block is written even with no replica ids, as tag 26 followed by length 0.
        // The length prefix must come before the values, so a first pass sums each id's varint
        // size. For example, ids {1, 300} give 1 + 2 = 3 bytes.
        _w.writeVarInt(_REPLICA_ID_TAG_PACKED);
        int _replicaIdsSize = 0;
        for (int i = 0; i < _replicaIdsCount; i++) {
            int _item = replicaIds[i];
            _replicaIdsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _w.writeVarInt(_replicaIdsSize);
        for (int i = 0; i < _replicaIdsCount; i++) {
            int _item = replicaIds[i];
            _w.writeVarInt(_item);
        }
        if ((_bitField0 & _LEADER_EPOCH_MASK) != 0) {
            _w.writeVarInt(_LEADER_EPOCH_TAG);
            _w.writeVarInt(leaderEpoch);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The required check runs before the cache lookup, so a message missing its bucket id
        // throws even if a size was cached earlier. A cached size is reused until a mutator sets
        // _cachedSize back to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        if ((_bitField0 & _LEADER_ID_MASK) != 0) {
            _size += _LEADER_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(leaderId);
        }
        _size += _REPLICA_ID_TAG_SIZE;
        int _replicaIdsSize = 0;
        for (int i = 0; i < _replicaIdsCount; i++) {
            int _item = replicaIds[i];
            _replicaIdsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        // The packed replica block costs the tag byte plus the prefix plus the payload. For ids
        // {1, 300} that is 1 + 1 + 3 = 5 bytes, and for an empty list 1 + 1 + 0 = 2.
        _size += ProtoCodecUtils.computeVarIntSize(_replicaIdsSize);
        _size += _replicaIdsSize;
        if ((_bitField0 & _LEADER_EPOCH_MASK) != 0) {
            _size += _LEADER_EPOCH_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(leaderEpoch);
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field of this message contributes zero-copy bytes, so the result is always 0.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first makes parsing replace, rather than merge into, any earlier contents. The
        // loop reads tag/value pairs until exactly _size bytes past the starting reader index have
        // been consumed.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKET_ID_TAG:
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _LEADER_ID_TAG:
                    _bitField0 |= _LEADER_ID_MASK;
                    leaderId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                // Replica ids arrive either one per tag or in a packed block. Both forms append in
                // wire order, so a message that mixes them yields the concatenation.
                case _REPLICA_ID_TAG:
                {
                    addReplicaId(ProtoCodecUtils.readVarInt(_buffer));
                    break;
                }
                case _REPLICA_ID_TAG_PACKED:
                {
                    int _replicaIdSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The packed prefix is a byte length, not an element count, so ids are read
                    // until the reader index reaches the end of the block.
                    int _replicaIdEndIdx = _buffer.readerIndex() + _replicaIdSize;
                    while (_buffer.readerIndex() < _replicaIdEndIdx) {
                        addReplicaId(ProtoCodecUtils.readVarInt(_buffer));
                    }
                    break;
                }
                case _LEADER_EPOCH_TAG:
                    _bitField0 |= _LEADER_EPOCH_MASK;
                    leaderEpoch = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                default: {
                    // Tags this class does not define are passed over according to their wire type
                    // instead of causing a failure.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // Validation runs only after the whole range is consumed. The buffer is kept for
        // getParsedByteBuf only when the bucket id was present.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // parseFrom decodes every field immediately, so nothing is left to decode on access.
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return this._parsedBuffer;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbBucketMetadata clear() {
        _replicaIdsCount = 0;
        // Clearing zeroes the presence bits rather than the scalar values, which the getters then
        // refuse to return. The replica array is released.
        replicaIds = null;    this._parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbBucketMetadata copyFrom(PbBucketMetadata _other) {
        // copyFrom merges rather than replaces: only fields set on _other overwrite this message.
        // Its replica ids are appended after any already present, so [1] copied into a message
        // holding [2] gives [2, 1].
        _cachedSize = -1;
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasLeaderId()) {
            setLeaderId(_other.leaderId);
        }
        for (int i = 0; i < _other.getReplicaIdsCount(); i++) {
            addReplicaId(_other.getReplicaIdAt(i));
        }
        if (_other.hasLeaderEpoch()) {
            setLeaderEpoch(_other.leaderEpoch);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize. Netty's wrappedBuffer places the writer index
        // at the array's end, so writerIndex(0) is needed for the writes to start at the beginning
        // with room to write.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as a single message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * A value of -1 means the size is unknown. Any value above -1 is a computed size that
     * totalSize returns directly.
     */
    private int _cachedSize = -1;
    /**
     * The last buffer successfully parsed from, exposed through getParsedByteBuf and reset to null
     * by clear.
     */
    private ByteBuf _parsedBuffer;
}

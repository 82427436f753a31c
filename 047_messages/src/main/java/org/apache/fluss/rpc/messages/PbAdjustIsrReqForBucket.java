/*
 * Encodes and decodes a protobuf message for one bucket in an ISR adjustment: an optional int64
 * partition id, four required int32 values and a repeated int32 list. Scalar setters set a bit in
 * _bitField0 and reset the cached size. The list lives in a growable array plus a count instead of
 * a presence bit. writeTo always emits the list in packed form. parseFrom accepts both the packed
 * form and one value per tag. totalSize caches its result until a setter or list change resets it,
 * and both serialization and parsing require the four required bits.
 */
package org.apache.fluss.rpc.messages;

import java.util.Arrays;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Protobuf type {@code PbAdjustIsrReqForBucket}
 */
public final class PbAdjustIsrReqForBucket implements ApiMessage {
    private long partitionId;

    /**
     * <code>optional int64 partition_id = 1;</code>
     */
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * Tag 8 is field 1 with wire type 0; the value is written as a 64-bit varint.
     */
    private static final int _PARTITION_ID_TAG = 8;
    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 1 << 0;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public PbAdjustIsrReqForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrReqForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private int bucketId;

    /**
     * <code>required int32 bucket_id = 2;</code>
     */
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    private static final int _BUCKET_ID_TAG = 16;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 1 << 1;

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public PbAdjustIsrReqForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrReqForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private int leaderEpoch;

    /**
     * <code>required int32 leader_epoch = 3;</code>
     */
    private static final int _LEADER_EPOCH_FIELD_NUMBER = 3;
    private static final int _LEADER_EPOCH_TAG = 24;
    private static final int _LEADER_EPOCH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LEADER_EPOCH_TAG);
    private static final int _LEADER_EPOCH_MASK = 1 << 2;

    public boolean hasLeaderEpoch() {
        return (_bitField0 & _LEADER_EPOCH_MASK) != 0;
    }

    public int getLeaderEpoch() {
        if (!hasLeaderEpoch()) {
            throw new IllegalStateException("Field 'leader_epoch' is not set");
        }
        return leaderEpoch;
    }

    public PbAdjustIsrReqForBucket setLeaderEpoch(int leaderEpoch) {
        this.leaderEpoch = leaderEpoch;
        _bitField0 |= _LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrReqForBucket clearLeaderEpoch() {
        _bitField0 &= ~_LEADER_EPOCH_MASK;
        return this;
    }

    /**
     * The backing array may be longer than the list; only the first _newIsrsCount entries are
     * valid, and null means nothing has been added.
     */
    private int[] newIsrs = null;
    private int _newIsrsCount = 0;

    /**
     * <code>repeated int32 new_isr = 4;</code>
     */
    private static final int _NEW_ISR_FIELD_NUMBER = 4;
    private static final int _NEW_ISR_TAG = 32;
    private static final int _NEW_ISR_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_NEW_ISR_TAG);
    /**
     * Tag 34 is field 4 with wire type 2, the packed form in which a single length-prefixed block
     * carries every value.
     */
    private static final int _NEW_ISR_TAG_PACKED = 34;

    /**
     * The count stands in for presence, so the list never throws for being unset and is empty when
     * the count is 0.
     */
    public int getNewIsrsCount() {
        return _newIsrsCount;
    }

    public int getNewIsrAt(int idx) {
        if (idx < 0 || idx >= _newIsrsCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _newIsrsCount + ") for field 'new_isr'");
        }
        return newIsrs[idx];
    }

    /**
     * Returns an empty array when nothing was added, the backing array itself when it is exactly
     * full, and otherwise a copy trimmed to the count.
     */
    public int[] getNewIsrs() {
        if (newIsrs == null) {
            return new int[0];
        } else if (_newIsrsCount == newIsrs.length) {
            return newIsrs;
        } else {
            return Arrays.copyOf(newIsrs, _newIsrsCount);
        }
    }

    /**
     * The array starts at 4 slots and doubles when full: the 5th add grows it to 8 and the 9th to
     * 16.
     */
    public void addNewIsr(int newIsr) {
        if (newIsrs == null) {
            newIsrs = new int[4];
        }
        if (newIsrs.length == _newIsrsCount) {
            newIsrs = Arrays.copyOf(newIsrs, Math.max(4, _newIsrsCount * 2));
        }
        _cachedSize = -1;
        newIsrs[_newIsrsCount++] = newIsr;
    }

    /**
     * Adopts the given array as the backing store with every element counted; a null argument
     * fails on reading its length.
     */
    public PbAdjustIsrReqForBucket setNewIsrs(int[] newIsrs) {
        _cachedSize = -1;
        this._newIsrsCount = newIsrs.length;
        this.newIsrs = newIsrs;
        return this;
    }

    public PbAdjustIsrReqForBucket clearNewIsr() {
        _newIsrsCount = 0;
        newIsrs = null;
        _cachedSize = -1;
        return this;
    }

    private int coordinatorEpoch;

    /**
     * <code>required int32 coordinator_epoch = 5;</code>
     */
    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 5;
    private static final int _COORDINATOR_EPOCH_TAG = 40;
    private static final int _COORDINATOR_EPOCH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);
    /**
     * Bit 3 is skipped because new_isr has no presence bit, so this field takes bit 4.
     */
    private static final int _COORDINATOR_EPOCH_MASK = 1 << 4;

    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    public int getCoordinatorEpoch() {
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    public PbAdjustIsrReqForBucket setCoordinatorEpoch(int coordinatorEpoch) {
        this.coordinatorEpoch = coordinatorEpoch;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrReqForBucket clearCoordinatorEpoch() {
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        return this;
    }

    private int bucketEpoch;

    /**
     * <code>required int32 bucket_epoch = 6;</code>
     */
    private static final int _BUCKET_EPOCH_FIELD_NUMBER = 6;
    private static final int _BUCKET_EPOCH_TAG = 48;
    private static final int _BUCKET_EPOCH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_EPOCH_TAG);
    private static final int _BUCKET_EPOCH_MASK = 1 << 5;

    public boolean hasBucketEpoch() {
        return (_bitField0 & _BUCKET_EPOCH_MASK) != 0;
    }

    public int getBucketEpoch() {
        if (!hasBucketEpoch()) {
            throw new IllegalStateException("Field 'bucket_epoch' is not set");
        }
        return bucketEpoch;
    }

    public PbAdjustIsrReqForBucket setBucketEpoch(int bucketEpoch) {
        this.bucketEpoch = bucketEpoch;
        _bitField0 |= _BUCKET_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrReqForBucket clearBucketEpoch() {
        _bitField0 &= ~_BUCKET_EPOCH_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * Bits 1, 2, 4 and 5 give 0b110110 = 54; partition_id is optional and the list is never
     * required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _BUCKET_ID_MASK | _LEADER_EPOCH_MASK | _COORDINATOR_EPOCH_MASK | _BUCKET_EPOCH_MASK;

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
        // An unset partition id is left out of the output entirely.
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        _w.writeVarInt(_LEADER_EPOCH_TAG);
        _w.writeVarInt(leaderEpoch);
        // The packed block is always written, even for an empty list, which then costs two bytes:
        // the tag 34 and a length of 0.
        _w.writeVarInt(_NEW_ISR_TAG_PACKED);
        // The payload length has to come before the values, so a first pass adds up their varint
        // sizes and a second pass writes them.
        int _newIsrsSize = 0;
        for (int i = 0; i < _newIsrsCount; i++) {
            int _item = newIsrs[i];
            _newIsrsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _w.writeVarInt(_newIsrsSize);
        for (int i = 0; i < _newIsrsCount; i++) {
            int _item = newIsrs[i];
            _w.writeVarInt(_item);
        }
        _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
        _w.writeVarInt(coordinatorEpoch);
        _w.writeVarInt(_BUCKET_EPOCH_TAG);
        _w.writeVarInt(bucketEpoch);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        _size += _LEADER_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(leaderEpoch);
        // The unpacked tag's size stands in for the packed tag 34 that writeTo uses; both encode
        // to one byte, so the sum matches.
        _size += _NEW_ISR_TAG_SIZE;
        // Example: list [1, 2, 300] takes varints of 1, 1 and 2 bytes, so the payload is 4 and the
        // list adds 1 + 1 + 4 = 6 bytes.
        int _newIsrsSize = 0;
        for (int i = 0; i < _newIsrsCount; i++) {
            int _item = newIsrs[i];
            _newIsrsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _size += ProtoCodecUtils.computeVarIntSize(_newIsrsSize);
        _size += _newIsrsSize;
        _size += _COORDINATOR_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);
        _size += _BUCKET_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketEpoch);
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resetting first empties the list, so values from an earlier parse are not appended to.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG: {
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                }
                continue;
                case _BUCKET_ID_TAG: {
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                }
                continue;
                case _LEADER_EPOCH_TAG: {
                    _bitField0 |= _LEADER_EPOCH_MASK;
                    leaderEpoch = ProtoCodecUtils.readVarInt(_buffer);
                }
                continue;
                // The unpacked form sends one tag per value, and each value is appended in the
                // order it arrives.
                case _NEW_ISR_TAG:
                    addNewIsr(ProtoCodecUtils.readVarInt(_buffer));
                    continue;
                case _NEW_ISR_TAG_PACKED: {
                    // A packed block reads its byte length first and then decodes varints until
                    // the reader reaches the end of that block.
                    int _newIsrSize = ProtoCodecUtils.readVarInt(_buffer);
                    int _newIsrEndIdx = _buffer.readerIndex() + _newIsrSize;
                    while (_buffer.readerIndex() < _newIsrEndIdx) {
                        addNewIsr(ProtoCodecUtils.readVarInt(_buffer));
                    }
                }
                continue;
                case _COORDINATOR_EPOCH_TAG: {
                    _bitField0 |= _COORDINATOR_EPOCH_MASK;
                    coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                }
                continue;
                case _BUCKET_EPOCH_TAG: {
                    _bitField0 |= _BUCKET_EPOCH_MASK;
                    bucketEpoch = ProtoCodecUtils.readVarInt(_buffer);
                }
                continue;
                default:
                   ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Required fields can appear in any order or repeat, so presence is checked only after all
        // input is read, and the last value read for a field wins.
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
     * Scalar values are left in place, but clearing their bits makes their getters throw and keeps
     * writeTo from accepting them.
     */
    public PbAdjustIsrReqForBucket clear() {
        _newIsrsCount = 0;
        newIsrs = null;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbAdjustIsrReqForBucket copyFrom(PbAdjustIsrReqForBucket _other) {
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            this.setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            this.setBucketId(_other.bucketId);
        }
        if (_other.hasLeaderEpoch()) {
            this.setLeaderEpoch(_other.leaderEpoch);
        }
    // List entries are appended to any already here, not put in their place; scalars are copied
    // only when set on the source.
    for (int i = 0; i < _other.getNewIsrsCount(); i++) {
            this.addNewIsr(_other.getNewIsrAt(i));
        }
    if (_other.hasCoordinatorEpoch()) {
            this.setCoordinatorEpoch(_other.coordinatorEpoch);
        }
        if (_other.hasBucketEpoch()) {
            this.setBucketEpoch(_other.bucketEpoch);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize, which also runs the required-field check, so a message
        // missing a required field throws before anything is allocated.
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

    // cached size of the object for fast serialization
    private int _cachedSize = -1;

    // reference to the buffer the message was last parsed from
    private ByteBuf _parsedBuffer;
}

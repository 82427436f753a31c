/*
 * Holds a request with three required fields, a byte array and two int epochs, and converts it to
 * and from the protobuf wire format. Each setter stores its value and sets that field's bit in
 * _bitField0. writeTo, totalSize and parseFrom check those bits through checkRequiredFields.
 * totalSize caches its result in _cachedSize until a setter or clear resets it to -1, and
 * toByteArray sizes its array from that value before calling writeTo. parseFrom resets the object,
 * reads tag by tag until the given length is used up, and then requires all three fields.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Protobuf message {@code fluss.CommitKvSnapshotRequest}
 */
public final class CommitKvSnapshotRequest implements ApiMessage {
    /**
     * Null together with length -1 means unset. setCompletedSnapshot and parseFrom fill both
     * values, and clear and clearCompletedSnapshot reset both.
     */
    private byte[] completedSnapshot = null;
    private int _completedSnapshotLen = -1;
    private static final int _COMPLETED_SNAPSHOT_FIELD_NUMBER = 1;
    // field number 1, length-delimited wire type
    private static final int _COMPLETED_SNAPSHOT_TAG = 10;
    /**
     * Tag 10 is (1 << 3) | 2, which fits in one varint byte, so this size is 1.
     */
    private static final int _COMPLETED_SNAPSHOT_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COMPLETED_SNAPSHOT_TAG);

    /**
     * Each field owns one bit of _bitField0: bit 0 here, then 0b10 and 0b100 for the two epochs.
     */
    private static final int _COMPLETED_SNAPSHOT_MASK = 0b1;

    /**
     * Check if <code>completed_snapshot</code> field is set
     */
    public boolean hasCompletedSnapshot() {
        return (_bitField0 & _COMPLETED_SNAPSHOT_MASK) != 0;
    }

    /**
     * Returns the number of bytes needed to encode the value of <code>completed_snapshot</code>.
     */
    public int getCompletedSnapshotSize() {
        // Throws when the field is unset instead of returning the -1 sentinel.
        if (!hasCompletedSnapshot()) {
            throw new IllegalStateException("Field 'completed_snapshot' is not set");
        }
        return _completedSnapshotLen;
    }

    /**
     * The completed snapshot information that needs to be committed.
     */
    public byte[] getCompletedSnapshot() {
        return completedSnapshot;
    }

    /**
     * The completed snapshot information that needs to be committed.
     */
    public CommitKvSnapshotRequest setCompletedSnapshot(byte[] completedSnapshot) {
        // Stores the caller's array reference itself, not a copy. Its length is read, so the
        // argument must not be null.
        this.completedSnapshot = completedSnapshot;
        _bitField0 |= _COMPLETED_SNAPSHOT_MASK;
        this._completedSnapshotLen = completedSnapshot.length;
        // Any set invalidates the cached encoded size, so the next totalSize recomputes it.
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear the value of <code>completed_snapshot</code> field
     */
    public CommitKvSnapshotRequest clearCompletedSnapshot() {
        _bitField0 &= ~_COMPLETED_SNAPSHOT_MASK;
        this.completedSnapshot = null;
        this._completedSnapshotLen = -1;
        return this;
    }

    private int coordinatorEpoch;

    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 2;
    // field number 2, varint wire type
    private static final int _COORDINATOR_EPOCH_TAG = 16;
    private static final int _COORDINATOR_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);

    private static final int _COORDINATOR_EPOCH_MASK = 0b10;

    /**
     * Check if <code>coordinator_epoch</code> field is set
     */
    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    /**
     * The epoch of the coordinator.
     */
    public int getCoordinatorEpoch() {
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    /**
     * The epoch of the coordinator.
     */
    public CommitKvSnapshotRequest setCoordinatorEpoch(int coordinatorEpoch) {
        this.coordinatorEpoch = coordinatorEpoch;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear the value of <code>coordinator_epoch</code> field
     */
    public CommitKvSnapshotRequest clearCoordinatorEpoch() {
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        return this;
    }

    private int bucketLeaderEpoch;

    private static final int _BUCKET_LEADER_EPOCH_FIELD_NUMBER = 3;
    // field number 3, varint wire type
    private static final int _BUCKET_LEADER_EPOCH_TAG = 24;
    private static final int _BUCKET_LEADER_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_LEADER_EPOCH_TAG);

    private static final int _BUCKET_LEADER_EPOCH_MASK = 0b100;

    /**
     * Check if <code>bucket_leader_epoch</code> field is set
     */
    public boolean hasBucketLeaderEpoch() {
        return (_bitField0 & _BUCKET_LEADER_EPOCH_MASK) != 0;
    }

    /**
     * The epoch of the bucket leader.
     */
    public int getBucketLeaderEpoch() {
        if (!hasBucketLeaderEpoch()) {
            throw new IllegalStateException("Field 'bucket_leader_epoch' is not set");
        }
        return bucketLeaderEpoch;
    }

    /**
     * The epoch of the bucket leader.
     */
    public CommitKvSnapshotRequest setBucketLeaderEpoch(int bucketLeaderEpoch) {
        this.bucketLeaderEpoch = bucketLeaderEpoch;
        _bitField0 |= _BUCKET_LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear the value of <code>bucket_leader_epoch</code> field
     */
    public CommitKvSnapshotRequest clearBucketLeaderEpoch() {
        _bitField0 &= ~_BUCKET_LEADER_EPOCH_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * All three bits must be set, so the mask is 0b111; a message with only the snapshot and
     * coordinator epoch set (0b011) fails checkRequiredFields.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _COMPLETED_SNAPSHOT_MASK | _COORDINATOR_EPOCH_MASK | _BUCKET_LEADER_EPOCH_MASK;

    public CommitKvSnapshotRequest() {}

    @Override
    public int writeTo(ByteBuf _b) {
        // The result is the number of bytes written, taken as the difference in writer index
        // before and after the write.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return (_b.writerIndex() - _writeIdx);
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Field order on the wire is fixed: the snapshot's tag, length and bytes come first, then
        // each epoch as a tag plus a varint.
        checkRequiredFields();
        _w.writeVarInt(_COMPLETED_SNAPSHOT_TAG);
        _w.writeVarInt(this._completedSnapshotLen);
        _w.writeByteArray(completedSnapshot, 0, this._completedSnapshotLen);
        _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
        _w.writeVarInt(coordinatorEpoch);
        _w.writeVarInt(_BUCKET_LEADER_EPOCH_TAG);
        _w.writeVarInt(bucketLeaderEpoch);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The required-field check runs before the cache lookup, so a cached size is still refused
        // once a required bit has been cleared.
        if (_cachedSize > -1) return _cachedSize;
        // For a 200-byte snapshot, coordinator epoch 5 and bucket leader epoch 3, the size is 1
        // tag byte + 2 length bytes + 200 for the snapshot, then 1 + 1 and 1 + 1 for the epochs,
        // 206 in total.
        int _size = 0;
        _size += _COMPLETED_SNAPSHOT_TAG_SIZE;
        _size +=
                ProtoCodecUtils.computeVarIntSize(this._completedSnapshotLen)
                        + _completedSnapshotLen;
        _size += _COORDINATOR_EPOCH_TAG_SIZE;
        _size +=
                ProtoCodecUtils.computeVarIntSize(this.coordinatorEpoch);
        _size += _BUCKET_LEADER_EPOCH_TAG_SIZE;
        _size +=
                ProtoCodecUtils.computeVarIntSize(this.bucketLeaderEpoch);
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
        // Clearing first drops earlier values and bits, so only fields found in this buffer count
        // as set.
        clear();
        // The _size bytes starting at the current reader index form this message, and the loop
        // stops at that boundary.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COMPLETED_SNAPSHOT_TAG:
                {
                    _bitField0 |= _COMPLETED_SNAPSHOT_MASK;
                    this._completedSnapshotLen = ProtoCodecUtils.readVarInt(_buffer);
                    // A fresh array of the encoded length is filled from the buffer, which moves
                    // the reader index past those bytes.
                    completedSnapshot = new byte[this._completedSnapshotLen];
                    _buffer.readBytes(completedSnapshot);
                    break;
                }
                case _COORDINATOR_EPOCH_TAG:
                {
                    _bitField0 |= _COORDINATOR_EPOCH_MASK;
                    coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _BUCKET_LEADER_EPOCH_TAG:
                {
                    _bitField0 |= _BUCKET_LEADER_EPOCH_MASK;
                    bucketLeaderEpoch = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                default:
                {
                    // Unrecognized tags are skipped according to their wire type, so a message
                    // carrying extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Required fields are checked only after the whole range is read, because fields may
        // arrive in any order.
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
     * Resets every field to unset. The epoch ints keep their old values, but their bits are
     * cleared, so their getters throw.
     */
    public CommitKvSnapshotRequest clear() {
        completedSnapshot = null;
        _completedSnapshotLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set in _other, without clearing this object first. The snapshot array
     * reference is shared with _other.
     */
    public CommitKvSnapshotRequest copyFrom(CommitKvSnapshotRequest _other) {
        _cachedSize = -1;
        if (_other.hasCompletedSnapshot()) {
            setCompletedSnapshot(_other.getCompletedSnapshot());
        }
        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }
        if (_other.hasBucketLeaderEpoch()) {
            setBucketLeaderEpoch(_other.bucketLeaderEpoch);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize also runs the required-field check. The wrapped buffer's writer index is set
        // to 0 so that writeTo fills the array from its start.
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

/*
 * Holds one per-bucket stop-replica request entry and converts it to and from protobuf wire
 * format. Each field records whether it is set in a bit of _bitField0. Setters turn that bit on
 * and reset the cached size, and getters throw when the bit is off. Table bucket, leader epoch and
 * delete are required, so checkRequiredFields makes totalSize, writeTo and parseFrom throw when
 * any is missing; deleteRemote is written only when set. totalSize caches its result in
 * _cachedSize until a setter resets it to -1, and toByteArray uses that size to allocate its array
 * before writeTo fills it.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Request to stop replica for a single table bucket. */
public final class PbStopReplicaReqForBucket implements ApiMessage {
    private PbTableBucket tableBucket;

    /**
     * A tag is the field number shifted left three bits plus the wire type: 1 << 3 | 2
     * (length-delimited) gives 10.
     */
    private static final int _TABLE_BUCKET_FIELD_NUMBER = 1;
    private static final int _TABLE_BUCKET_TAG = 10;
    private static final int _TABLE_BUCKET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_BUCKET_TAG);
    /**
     * Bit 0x1 of _bitField0 marks the table bucket as set, and the has, set and clear methods for
     * this field test or change only this bit.
     */
    private static final int _TABLE_BUCKET_MASK = 0x1;

    public boolean hasTableBucket() {
        return (_bitField0 & _TABLE_BUCKET_MASK) != 0;
    }

    /** Returns the table bucket to stop replica for. */
    public PbTableBucket getTableBucket() {
        if (!hasTableBucket()) {
            throw new IllegalStateException("Field 'table_bucket' is not set");
        }
        return tableBucket;
    }

    /** Returns the table bucket for in-place modification. */
    public PbTableBucket setTableBucket() {
        // The nested message is created only on first use, so after clear the same instance is
        // reused and filled in place.
        if (tableBucket == null) {
            tableBucket = new PbTableBucket();
        }
        // The bit is set before the caller fills the returned object, so the field counts as set
        // even if nothing is written into it; resetting _cachedSize forces totalSize to recount.
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return tableBucket;
    }

    /** Sets the table bucket to stop replica for. */
    public PbStopReplicaReqForBucket setTableBucket(PbTableBucket tableBucket) {
        // Stores the given reference as it is, so later changes to that object show up in this
        // message.
        this.tableBucket = tableBucket;
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the nested message in place instead of dropping it, keeping the instance for a later
     * setTableBucket() call.
     */
    public PbStopReplicaReqForBucket clearTableBucket() {
        if (hasTableBucket()) {
            tableBucket.clear();
        }
        _bitField0 &= ~_TABLE_BUCKET_MASK;
        return this;
    }

    private int leaderEpoch;

    private static final int _LEADER_EPOCH_FIELD_NUMBER = 2;
    /**
     * Field 2 with varint wire type 0: 2 << 3 | 0 = 16.
     */
    private static final int _LEADER_EPOCH_TAG = 16;
    private static final int _LEADER_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LEADER_EPOCH_TAG);
    private static final int _LEADER_EPOCH_MASK = 0x2;

    public boolean hasLeaderEpoch() {
        return (_bitField0 & _LEADER_EPOCH_MASK) != 0;
    }

    /** Returns the leader epoch.. */
    public int getLeaderEpoch() {
        if (!hasLeaderEpoch()) {
            throw new IllegalStateException("Field 'leader_epoch' is not set");
        }
        return leaderEpoch;
    }

    /** Sets the leader epoch.. */
    public PbStopReplicaReqForBucket setLeaderEpoch(int leaderEpoch) {
        this.leaderEpoch = leaderEpoch;
        _bitField0 |= _LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbStopReplicaReqForBucket clearLeaderEpoch() {
        // Only the bit is cleared; the old value stays in the field, but getLeaderEpoch throws
        // until it is set again.
        _bitField0 &= ~_LEADER_EPOCH_MASK;
        return this;
    }

    private boolean delete;

    private static final int _DELETE_FIELD_NUMBER = 3;
    /**
     * Field 3 with varint wire type: 3 << 3 = 24; booleans are read back as varints in parseFrom.
     */
    private static final int _DELETE_TAG = 24;
    private static final int _DELETE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_DELETE_TAG);
    private static final int _DELETE_MASK = 0x4;

    public boolean hasDelete() {
        return (_bitField0 & _DELETE_MASK) != 0;
    }

    /** Returns whether to delete the replica data. */
    public boolean isDelete() {
        if (!hasDelete()) {
            throw new IllegalStateException("Field 'delete' is not set");
        }
        return delete;
    }

    /** Sets whether to delete the replica data. */
    public PbStopReplicaReqForBucket setDelete(boolean delete) {
        this.delete = delete;
        _bitField0 |= _DELETE_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbStopReplicaReqForBucket clearDelete() {
        _bitField0 &= ~_DELETE_MASK;
        return this;
    }

    private boolean deleteRemote;

    private static final int _DELETE_REMOTE_FIELD_NUMBER = 4;
    /**
     * Field 4: 4 << 3 = 32. This bit is outside _REQUIRED_FIELDS_MASK0, so the field may be
     * absent.
     */
    private static final int _DELETE_REMOTE_TAG = 32;
    private static final int _DELETE_REMOTE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_DELETE_REMOTE_TAG);
    private static final int _DELETE_REMOTE_MASK = 0x8;

    public boolean hasDeleteRemote() {
        return (_bitField0 & _DELETE_REMOTE_MASK) != 0;
    }

    /** Returns whether to delete the remote storage data. */
    public boolean isDeleteRemote() {
        if (!hasDeleteRemote()) {
            throw new IllegalStateException("Field 'deleteRemote' is not set");
        }
        return deleteRemote;
    }

    /** Sets whether to delete the remote storage data. */
    public PbStopReplicaReqForBucket setDeleteRemote(boolean deleteRemote) {
        this.deleteRemote = deleteRemote;
        _bitField0 |= _DELETE_REMOTE_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbStopReplicaReqForBucket clearDeleteRemote() {
        _bitField0 &= ~_DELETE_REMOTE_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Bits in use: 0x1 table bucket, 0x2 leader epoch, 0x4 delete, 0x8 deleteRemote.
     */
    private int _bitField0;

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes appended, measured as the change in writer index.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Required fields are then written without has-checks, because this call throws first if
        // any of them is unset.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_BUCKET_TAG);
        // The nested message is length-delimited, so its size goes before its bytes.
        _w.writeVarInt(tableBucket.totalSize());
        tableBucket.writeTo(_w);
        _w.writeVarInt(_LEADER_EPOCH_TAG);
        _w.writeVarInt(leaderEpoch);
        _w.writeVarInt(_DELETE_TAG);

        _w.writeBoolean(delete);

        // The only optional field, emitted only when its bit is set, matching the conditional
        // count in totalSize.
        if (hasDeleteRemote()) {
            _w.writeVarInt(_DELETE_REMOTE_TAG);
            _w.writeBoolean(deleteRemote);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // A cached size is used only when it is non-negative; -1 means a setter or clear
        // invalidated it.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_BUCKET_TAG);
        int MsgsizeTableBucket = tableBucket.totalSize();
        // Example: a 4-byte table bucket costs 1 (tag) + 1 (length) + 4 = 6. Epoch 5 adds 1 + 1
        // and delete adds 1 + 1, giving 10, and a set deleteRemote brings the total to 12.
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTableBucket) + MsgsizeTableBucket;
        _size += _LEADER_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(leaderEpoch);

        _size += _DELETE_TAG_SIZE;
        // A boolean always takes one byte here, matching writeBoolean in writeTo.
        _size += 1;

        if (hasDeleteRemote()) {
            _size += _DELETE_REMOTE_TAG_SIZE;
            _size += 1;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        if (hasTableBucket()) {
            _size += tableBucket.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first means any field missing from the input reads as unset instead of keeping
        // an earlier value.
        clear();
        // _size counts bytes from the current reader index, so parsing stops at that boundary even
        // if the buffer holds more data.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_BUCKET_TAG:
                    {
                        _bitField0 |= _TABLE_BUCKET_MASK;
                        int tableBucketSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Parses the nested message in place from the next tableBucketSize bytes.
                        setTableBucket().parseFrom(_buffer, tableBucketSize);
                    }
                    break;
                case _LEADER_EPOCH_TAG:
                    _bitField0 |= _LEADER_EPOCH_MASK;
                    leaderEpoch = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _DELETE_TAG:
                    _bitField0 |= _DELETE_MASK;

                    // Any varint other than 1 decodes as false.
                    delete = ProtoCodecUtils.readVarInt(_buffer) == 1;

                    break;
                case _DELETE_REMOTE_TAG:
                    _bitField0 |= _DELETE_REMOTE_MASK;
                    deleteRemote = ProtoCodecUtils.readVarInt(_buffer) == 1;
                    break;
                default:
                    // Unknown tags are skipped, so input with extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Throws if table bucket, leader epoch or delete never appeared in the input.
        checkRequiredFields();
        // Keeps a reference to the source buffer, which getParsedByteBuf returns.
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
     * 0x7 covers bits 0x1, 0x2 and 0x4, so table bucket, leader epoch and delete must all be set;
     * 0x8 (deleteRemote) is excluded.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x7;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Resets the bits, the cached size and the parsed buffer; scalar values stay in their fields
     * but read as unset.
     */
    public PbStopReplicaReqForBucket clear() {
        if (hasTableBucket()) {
            tableBucket.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set on _other and leaves fields unset there untouched here. The table
     * bucket is copied into this message's own instance instead of sharing the instance from
     * _other.
     */
    public PbStopReplicaReqForBucket copyFrom(PbStopReplicaReqForBucket _other) {
        _cachedSize = -1;
        if (_other.hasTableBucket()) {
            setTableBucket().copyFrom(_other.tableBucket);
        }

        if (_other.hasLeaderEpoch()) {
            setLeaderEpoch(_other.leaderEpoch);
        }

        if (_other.hasDelete()) {
            setDelete(_other.delete);
        }

        if (_other.hasDeleteRemote()) {
            setDeleteRemote(_other.deleteRemote);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize also checks required fields, so a missing one throws before the array is
        // allocated.
        byte[] bytes = new byte[totalSize()];
        // writerIndex(0) turns the fully readable wrapped array into an empty one, so writeTo
        // fills it from offset 0.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Treats the whole array as a single message.
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

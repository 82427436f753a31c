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

/**
 * Snapshot entry carrying per-bucket offsets. snapshot_id is required and table_id and table_path
 * use presence bits. buckets_req is tracked by _bucketsReqsCount, not by a bit.
 */
public final class PbLakeTableSnapshotInfo implements ApiMessage {
    private long tableId;

    // Field table_id : optional<int64>
    private static final int _TABLE_ID_FIELD_NUMBER = 1;

    // (field number << 3) | varint wire type
    private static final int _TABLE_ID_TAG = 8;

    private static final int _TABLE_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);

    private static final int _TABLE_ID_MASK = 1 << 0;

    /** Returns whether the field 'table_id' is set */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /** Returns the value of the field 'table_id' */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /** Sets field 'table_id' to the given value */
    public PbLakeTableSnapshotInfo setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the field 'table_id' */
    public PbLakeTableSnapshotInfo clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private long snapshotId;

    // Field snapshot_id : required<int64>
    private static final int _SNAPSHOT_ID_FIELD_NUMBER = 2;

    // (field number << 3) | varint wire type
    private static final int _SNAPSHOT_ID_TAG = 16;

    private static final int _SNAPSHOT_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_ID_TAG);

    private static final int _SNAPSHOT_ID_MASK = 1 << 1;

    /** Returns whether the field 'snapshot_id' is set */
    public boolean hasSnapshotId() {
        return (_bitField0 & _SNAPSHOT_ID_MASK) != 0;
    }

    /** Returns the value of the field 'snapshot_id' */
    public long getSnapshotId() {
        if (!hasSnapshotId()) {
            throw new IllegalStateException("Field 'snapshot_id' is not set");
        }
        return snapshotId;
    }

    /** Sets field 'snapshot_id' to the given value */
    public PbLakeTableSnapshotInfo setSnapshotId(long snapshotId) {
        this.snapshotId = snapshotId;
        _bitField0 |= _SNAPSHOT_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the field 'snapshot_id' */
    public PbLakeTableSnapshotInfo clearSnapshotId() {
        _bitField0 &= ~_SNAPSHOT_ID_MASK;
        return this;
    }

    /**
     * Stays null until the first add. The list may hold more objects than are in use; only the
     * first _bucketsReqsCount entries count.
     */
    private List<PbLakeTableOffsetForBucket> bucketsReqs = null;

    private int _bucketsReqsCount = 0;

    // Field buckets_req : repeated message
    private static final int _BUCKETS_REQ_FIELD_NUMBER = 3;

    // (field number << 3) | length-delimited wire type
    private static final int _BUCKETS_REQ_TAG = 26;

    /**
     * 26 is (3 << 3) | 2, which is below 128, so the tag is a single byte.
     */
    private static final int _BUCKETS_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_REQ_TAG);

    /** Returns the count of 'buckets_req' */
    public int getBucketsReqsCount() {
        return _bucketsReqsCount;
    }

    /** Returns 'buckets_req[idx]' */
    public PbLakeTableOffsetForBucket getBucketsReqAt(int idx) {
        // Bounds come from _bucketsReqsCount rather than the list size, so entries past the count
        // cannot be reached.
        if (idx < 0 || idx >= _bucketsReqsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _bucketsReqsCount
                            + ") for field 'buckets_req'");
        }
        return bucketsReqs.get(idx);
    }

    /** Returns a view of the entries of 'buckets_req' that are currently in use. */
    public List<PbLakeTableOffsetForBucket> getBucketsReqsList() {
        // Returns an immutable empty list when no entries are in use. Otherwise it returns a view
        // backed by the internal list, so changes made through it reach this message.
        if (_bucketsReqsCount == 0) {
            return Collections.emptyList();
        }
        return bucketsReqs.subList(0, _bucketsReqsCount);
    }

    /**
     * Adds an entry to field 'buckets_req' to the end of the list. There must be no null entry for
     * repeated message field.
     */
    public PbLakeTableOffsetForBucket addBucketsReq() {
        // The new entry has no bucket_id yet. It must be set before this message is sized or
        // written, or those calls throw.
        return addBucketsReq(new PbLakeTableOffsetForBucket());
    }

    /**
     * Adds the given object to field 'buckets_req'. Remember to set all the required fields of the
     * object before serializing the message containing it.
     */
    private PbLakeTableOffsetForBucket addBucketsReq(PbLakeTableOffsetForBucket bucketsReq) {
        if (bucketsReqs == null) {
            bucketsReqs = new ArrayList<>();
        }
        if (bucketsReqs.size() > _bucketsReqsCount) {
            bucketsReqs.set(_bucketsReqsCount, bucketsReq);
        } else {
            bucketsReqs.add(bucketsReq);
        }
        _cachedSize = -1;
        return bucketsReqs.get(_bucketsReqsCount++);
    }

    /** Adds a collection of values to the field 'buckets_req' */
    public PbLakeTableSnapshotInfo addAllBucketsReqs(
            Collection<PbLakeTableOffsetForBucket> bucketsReqs) {
        if (this.bucketsReqs == null) {
            // An ArrayList passed while the field is still null becomes the backing list without
            // being copied. Later changes to that list also change this message.
            if (bucketsReqs instanceof ArrayList) {
                this.bucketsReqs = (ArrayList<PbLakeTableOffsetForBucket>) bucketsReqs;
                this._bucketsReqsCount = bucketsReqs.size();
                _cachedSize = -1;
                return this;
            }
            // Other collections, or any collection passed once the list exists, are appended one
            // entry at a time.
            this.bucketsReqs = new ArrayList<>(bucketsReqs.size());
        }
        for (PbLakeTableOffsetForBucket bucketsReq : bucketsReqs) {
            addBucketsReq(bucketsReq);
        }
        return this;
    }

    /** Clears the field 'buckets_req' */
    public PbLakeTableSnapshotInfo clearBucketsReq() {
        // Entries are cleared but stay in the list; the count and cached size reset.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        this._bucketsReqsCount = 0;
        this._cachedSize = -1;
        return this;
    }

    private PbTablePath tablePath;

    // Field table_path : optional<message>
    private static final int _TABLE_PATH_FIELD_NUMBER = 4;

    // (field number << 3) | length-delimited wire type
    private static final int _TABLE_PATH_TAG = 34;

    private static final int _TABLE_PATH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);

    /**
     * table_path holds bit 3 of _bitField0. buckets_req has no presence bit, so bit 2 is not used.
     */
    private static final int _TABLE_PATH_MASK = 1 << 3;

    /** Returns whether the field 'table_path' is set */
    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    /** Returns the value of the field 'table_path' */
    public PbTablePath getTablePath() {
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /** Returns the lazily initialized field 'table_path' */
    public PbTablePath setTablePath() {
        // An existing PbTablePath object is reused, so a later parse or copy writes into the same
        // instance.
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    /** Sets field 'table_path' to the given value */
    public PbLakeTableSnapshotInfo setTablePath(PbTablePath tablePath) {
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the field 'table_path' */
    public PbLakeTableSnapshotInfo clearTablePath() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;

    /**
     * Equals _SNAPSHOT_ID_MASK (1 << 1), which makes snapshot_id the only required field.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 2;

    /**
     * Serializes the message to the given ByteBuf
     *
     * @param buf the ByteBuf to serialize the message into
     * @return the actual total written bytes
     * @throws IndexOutOfBoundsException if it writes beyond remaining bytes in the buffer
     */
    @Override
    public int writeTo(ByteBuf buf) {
        int writeIdx = buf.writerIndex();
        ByteBufWritableOutput output = new ByteBufWritableOutput(buf);
        writeTo(output);
        return buf.writerIndex() - writeIdx;
    }

    /**
     * Serializes the message with the given writable output
     *
     * @param output the writable output to write message to
     * @throws IndexOutOfBoundsException if it writes beyond remaining bytes in the buffer
     */
    @Override
    public void writeTo(WritableOutput output) {
        checkRequiredFields();
        if (hasTableId()) {
            output.writeVarInt(_TABLE_ID_TAG); // Descriptor Tag : 8
            output.writeVarInt64(tableId);
        }

        output.writeVarInt(_SNAPSHOT_ID_TAG); // Descriptor Tag : 16
        output.writeVarInt64(snapshotId);

        // Each entry is written as its tag, then a length varint, then its body. The length comes
        // from the entry's totalSize, which throws if that entry's bucket_id is unset.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbLakeTableOffsetForBucket item = bucketsReqs.get(i);
            output.writeVarInt(_BUCKETS_REQ_TAG); // Descriptor Tag : 26
            output.writeVarInt(item.totalSize());
            item.writeTo(output);
        }

        if (hasTablePath()) {
            output.writeVarInt(_TABLE_PATH_TAG); // Descriptor Tag : 34
            output.writeVarInt(tablePath.totalSize());
            tablePath.writeTo(output);
        }
    }

    private int _cachedSize = -1;

    /**
     * Returns the size of the message in bytes
     *
     * @return the size of the message in bytes
     */
    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int size = 0;
        if (hasTableId()) {
            size += _TABLE_ID_TAG_SIZE;
            size += ProtoCodecUtils.computeVarInt64Size(tableId);
        }

        size += _SNAPSHOT_ID_TAG_SIZE;
        size += ProtoCodecUtils.computeVarInt64Size(snapshotId);

        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbLakeTableOffsetForBucket item = bucketsReqs.get(i);
            size += _BUCKETS_REQ_TAG_SIZE;
            // Example: a 5-byte entry adds 1 tag byte, 1 length byte and 5 body bytes, 7 in all.
            int MsgsizeBucketsReq = item.totalSize();
            size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsReq) + MsgsizeBucketsReq;
        }

        if (hasTablePath()) {
            size += ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
            int MsgsizeTablePath = tablePath.totalSize();
            size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
        }

        _cachedSize = size;
        return size;
    }

    /** return the total zero copy size */
    @Override
    public int zeroCopySize() {
        // Sums the nested zero-copy sizes, since this message has no bytes fields of its own.
        int size = 0;
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbLakeTableOffsetForBucket item = bucketsReqs.get(i);
            size += item.zeroCopySize();
        }

        if (hasTablePath()) {
            size += tablePath.zeroCopySize();
        }

        return size;
    }

    /**
     * Parses the message from the ByteBuf buffer
     *
     * @param buffer the ByteBuf buffer to read the message from
     * @param size the actual length of the serialized message
     */
    @Override
    public void parseFrom(ByteBuf buffer, int size) {
        // clear also resets the nested entries and the table path, so nothing from an earlier
        // parse carries over.
        clear();
        int endIdx = buffer.readerIndex() + size;
        while (buffer.readerIndex() < endIdx) {
            int tag = ProtoCodecUtils.readVarInt(buffer);
            switch (tag) {
                case _TABLE_ID_TAG:
                    {
                        _bitField0 |= _TABLE_ID_MASK;
                        tableId = ProtoCodecUtils.readVarInt64(buffer);
                        break;
                    }
                case _SNAPSHOT_ID_TAG:
                    {
                        _bitField0 |= _SNAPSHOT_ID_MASK;
                        snapshotId = ProtoCodecUtils.readVarInt64(buffer);
                        break;
                    }
                // Each occurrence appends one entry, so entries keep their order on the wire.
                case _BUCKETS_REQ_TAG:
                    {
                        int bucketsReqSize = ProtoCodecUtils.readVarInt(buffer);
                        // The nested parse is bounded by the length prefix, so it stops at the end
                        // of this entry.
                        addBucketsReq().parseFrom(buffer, bucketsReqSize);
                        break;
                    }
                case _TABLE_PATH_TAG:
                    {
                        _bitField0 |= _TABLE_PATH_MASK;
                        int tablePathSize = ProtoCodecUtils.readVarInt(buffer);
                        // If table_path appears more than once, each occurrence parses into the
                        // same object and the last one wins.
                        setTablePath().parseFrom(buffer, tablePathSize);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped, so input carrying fields this class does not
                        // define still parses.
                        ProtoCodecUtils.skipUnknownField(tag, buffer);
                    }
            }
        }
        // The check comes after the loop because snapshot_id may appear anywhere in the input.
        checkRequiredFields();

        _parsedBuffer = buffer;
    }

    /** whether the message uses lazy-parsing */
    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /** Returns the buffer the message was last parsed from, or null if none. */
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private ByteBuf _parsedBuffer;

    /** Check if all the required fields are set, throws IllegalStateException if not */
    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /** Resets the message to its default state */
    public PbLakeTableSnapshotInfo clear() {
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        this._bucketsReqsCount = 0;
        if (hasTablePath()) {
            tablePath.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /** Copy fields from other */
    public PbLakeTableSnapshotInfo copyFrom(PbLakeTableSnapshotInfo other) {
        // This merges rather than replaces. Scalars set in other overwrite, entries from other are
        // appended after the existing ones, and fields unset in other keep their current values.
        _cachedSize = -1;
        if (other.hasTableId()) {
            setTableId(other.tableId);
        }

        if (other.hasSnapshotId()) {
            setSnapshotId(other.snapshotId);
        }

        for (int i = 0; i < other.getBucketsReqsCount(); i++) {
            addBucketsReq().copyFrom(other.getBucketsReqAt(i));
        }

        if (other.hasTablePath()) {
            setTablePath().copyFrom(other.tablePath);
        }

        return this;
    }

    /** Serializes the message to a byte array */
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The wrapped array's writer index starts at its length and is reset to 0 so writeTo fills
        // the array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /**
     * Parses the message from a byte array
     *
     * @param bytes the byte array to read the message from
     */
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}

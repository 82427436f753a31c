/*
 * Holds a reply with a required table id, an optional partition id and a repeated list of
 * PbKvSnapshot entries, and converts it to and from the protobuf wire format. Setters record
 * presence in a bit field and mark the cached size stale. totalSize computes and caches the
 * encoded length, and writeTo uses each child's totalSize as the length prefix of that nested
 * snapshot. parseFrom clears the object first, then reads tag-value pairs until the given byte
 * count is used up, creating snapshot entries that parse their own bytes. Encoding throws if the
 * table id is absent, and so does the end of decoding.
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

public final class GetLatestKvSnapshotsResponse implements ApiMessage {

    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * The tag is the field number shifted left by three, plus wire type 0 for a varint: (1 << 3) |
     * 0 = 8. That fits in the single byte counted by the tag size.
     */
    private static final int _TABLE_ID_TAG = 0x00000008;
    private static final int _TABLE_ID_TAG_SIZE = 1;

    /**
     * Bit in _bitField0 that marks table_id as set. The partition bit 0x2 is separate, so both can
     * be set at once.
     */
    private static final int _TABLE_ID_MASK = 0x1;

    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 2;
    private static final int _PARTITION_ID_TAG = 0x00000010;
    private static final int _PARTITION_ID_TAG_SIZE = 1;

    private static final int _PARTITION_ID_MASK = 0x2;

    /**
     * Created on the first add. After a clear it can hold more entries than _latestSnapshotsCount,
     * and only the first count entries are live.
     */
    private List<PbKvSnapshot> latestSnapshots = null;
    private int _latestSnapshotsCount = 0;
    private static final int _LATEST_SNAPSHOTS_FIELD_NUMBER = 3;
    /**
     * Wire type 2 marks a length-delimited nested message: (3 << 3) | 2 = 26.
     */
    private static final int _LATEST_SNAPSHOTS_TAG = 0x0000001A;
    private static final int _LATEST_SNAPSHOTS_TAG_SIZE = 1;

    private int _bitField0;
    /**
     * Only the table_id bit is required. checkRequiredFields masks _bitField0 with this value and
     * compares the result against it.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return this.tableId;
    }

    /**
     * Sets the 'table_id' field.
     *
     * <p>table id
     *
     * @return this builder
     */
    public GetLatestKvSnapshotsResponse setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the 'table_id' field.
     *
     * @return this builder
     */
    public GetLatestKvSnapshotsResponse clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;

        return this;
    }

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return this.partitionId;
    }

    /**
     * Sets the 'partition_id' field.
     *
     * <p>optional partition id
     *
     * @return this builder
     */
    public GetLatestKvSnapshotsResponse setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the 'partition_id' field.
     *
     * @return this builder
     */
    public GetLatestKvSnapshotsResponse clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;

        return this;
    }

    public int getLatestSnapshotsCount() {
        return _latestSnapshotsCount;
    }

    public PbKvSnapshot getLatestSnapshotAt(int idx) {
        // Bounds are checked against the live count, not the list size, so entries kept after a
        // clear cannot be reached.
        if (idx >= 0 && idx < _latestSnapshotsCount) {
            return latestSnapshots.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _latestSnapshotsCount
                        + ") for field 'latest_snapshots'");
    }

    public List<PbKvSnapshot> getLatestSnapshotsList() {
        if (_latestSnapshotsCount == 0) {
            return Collections.emptyList();
        } else {
            // Returns a subList view of the backing list, so later adds or clears on this object
            // show through it. The empty branch avoids touching a list that may still be null.
            return this.latestSnapshots.subList(0, _latestSnapshotsCount);
        }
    }

    /**
     * Adds a new element to the 'latest_snapshots' field.
     *
     * @return the newly added element.
     */
    public PbKvSnapshot addLatestSnapshot() {
        return addLatestSnapshot(new PbKvSnapshot());
    }

    private PbKvSnapshot addLatestSnapshot(PbKvSnapshot latestSnapshot) {
        if (this.latestSnapshots == null) {
            this.latestSnapshots = new ArrayList<PbKvSnapshot>();
        }
        // After a clear the list still holds old slots, so the new object replaces the slot at the
        // count instead of growing the list. For example, with 3 stale slots and a count of 0, the
        // entry goes to index 0.
        if (this._latestSnapshotsCount < this.latestSnapshots.size()) {
            this.latestSnapshots.set(this._latestSnapshotsCount, latestSnapshot);
        } else {
            this.latestSnapshots.add(latestSnapshot);
        }

        _cachedSize = -1;
        // The post-increment returns the entry just stored and then advances the live count.
        return this.latestSnapshots.get(this._latestSnapshotsCount++);
    }

    public GetLatestKvSnapshotsResponse addAllLatestSnapshots(
            Collection<PbKvSnapshot> peekFrom) {
        if (this.latestSnapshots == null) {
            // When nothing was added yet and the caller passes an ArrayList, that list becomes the
            // backing list as is, and its whole size becomes the count. It is not copied, so later
            // changes through either reference are shared.
            if (peekFrom instanceof ArrayList) {
                this.latestSnapshots =
                        (ArrayList<PbKvSnapshot>) peekFrom;
                this._latestSnapshotsCount = peekFrom.size();
                _cachedSize = -1;
                return this;
            }
            // Otherwise a list presized to the input is created, and each element is added by
            // reference through the slot logic above.
            this.latestSnapshots = new ArrayList<>(peekFrom.size());
        }
        for (PbKvSnapshot _o : peekFrom) {
            addLatestSnapshot(_o);
        }
        return this;
    }

    public GetLatestKvSnapshotsResponse clearLatestSnapshots() {
        // Entries are cleared but kept in the list; the count and cached size reset.
        for (int i = 0; i < _latestSnapshotsCount; i++) {
            this.latestSnapshots.get(i).clear();
        }
        this._latestSnapshotsCount = 0;
        this._cachedSize = -1;

        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // The result is the writer index difference, so it counts only this message even if the
        // buffer already held data.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws IllegalStateException before any byte is written if table_id was never set.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(this.tableId);

        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(this.partitionId);
        }

        for (int i = 0; i < _latestSnapshotsCount; i++) {
            PbKvSnapshot _item = latestSnapshots.get(i);
            _w.writeVarInt(_LATEST_SNAPSHOTS_TAG);
            // Each snapshot is written as tag, then its byte length, then its body. The length
            // comes from the child's totalSize, so it must match what the child's writeTo emits.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        // A value of -1 means stale. The setters, the adds and the clears reset it, so the sum
        // below is recomputed.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Example: tableId 5 costs 1 tag byte plus 1 varint byte, 2 in all. tableId 300 needs 2
        // varint bytes, 3 in all.
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(this.tableId);

        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(this.partitionId);
        }

        for (int i = 0; i < _latestSnapshotsCount; i++) {
            PbKvSnapshot _item = this.latestSnapshots.get(i);
            _size += _LATEST_SNAPSHOTS_TAG_SIZE;
            // Example: a 200-byte snapshot adds 1 tag byte, 2 bytes for the length 200 as a
            // varint, and 200 body bytes, 203 in all.
            int MsgsizeLatestSnapshots = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeLatestSnapshots);
            _size += MsgsizeLatestSnapshots;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Sums the zero-copy sizes reported by each live snapshot. The scalar fields of this
        // message add nothing.
        for (int i = 0; i < _latestSnapshotsCount; i++) {
            PbKvSnapshot _item = this.latestSnapshots.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first means a reused instance keeps no fields or snapshots from an earlier
        // parse.
        clear();
        // The end is the current reader index plus _size, so only the next _size bytes are
        // consumed even if the buffer holds more.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {

                        _bitField0 |= _TABLE_ID_MASK;
                        this.tableId = ProtoCodecUtils.readVarInt64(_buffer);

                        break;
                    }

                case _PARTITION_ID_TAG:
                    {

                        _bitField0 |= _PARTITION_ID_MASK;
                        this.partitionId = ProtoCodecUtils.readVarInt64(_buffer);

                        break;
                    }

                case _LATEST_SNAPSHOTS_TAG:
                    {
                        final int _latestSnapshotsSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The length prefix bounds the nested parse. The new snapshot reads
                        // exactly those bytes and leaves the reader at the next tag.
                        addLatestSnapshot().parseFrom(_buffer, _latestSnapshotsSize);

                        break;
                    }

                default:
                    // Tags of other fields are skipped, so a message that carries extra fields
                    // still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Throws once the whole range is read if no table_id tag appeared in it.
        checkRequiredFields();
        // Keeps a reference to the source buffer, which getParsedByteBuf returns.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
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

    public GetLatestKvSnapshotsResponse clear() {

        // Snapshots are cleared in place and stay in the list for later adds to reuse. The table
        // and partition values remain in their fields but read as unset once the bits are zero.
        for (int i = 0; i < _latestSnapshotsCount; i++) {
            this.latestSnapshots.get(i).clear();
        }
        this._latestSnapshotsCount = 0;

        this._parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: only fields present in the other object are set. Its snapshots
     * are deep-copied into new entries appended after any entries already held.
     */
    public GetLatestKvSnapshotsResponse copyFrom(GetLatestKvSnapshotsResponse _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        for (int i = 0; i < _other.getLatestSnapshotsCount(); i++) {
            addLatestSnapshot().copyFrom(_other.getLatestSnapshotAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Unpooled.wrappedBuffer leaves the writer index at the end of the array, so it is reset
        // to 0. Writing then fills exactly the totalSize bytes from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The wrapped buffer has the whole array readable, so every byte is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

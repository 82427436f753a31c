/*
 * Holds a table id and a list of bucket snapshot lease messages, and converts them to and from the
 * protobuf wire format on Netty buffers. setTableId records presence in a bit field, and it and
 * the adders reset the cached encoded size. totalSize rebuilds that cache, and writeTo emits the
 * table id followed by each bucket message behind a length prefix. Clearing keeps the list's slots
 * and resets a count of live elements, so later adds overwrite old slots instead of growing the
 * list. parseFrom clears, appends one element per nested message read, and finally requires the
 * table id.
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

/** A kv snapshot lease for a table and its bucket snapshots. */
public final class PbKvSnapshotLeaseForTable implements ApiMessage {
    // required int64 table_id = 1;
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * Wire tag for field 1 with the varint wire type: (1 << 3) | 0 = 8.
     */
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    /**
     * Bit in _bitField0 recording whether table_id is set; clearing drops the bit but leaves the
     * stored value in place.
     */
    private static final int _TABLE_ID_MASK = 1 << 0;

    /** Whether the {@code table_id} field is set. */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /** Gets the value of the {@code table_id} field. */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /**
     * Sets the value of the {@code table_id} field.
     *
     * @param tableId The value to set
     */
    public PbKvSnapshotLeaseForTable setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        // Any change invalidates the cached encoded size so totalSize recomputes it.
        _cachedSize = -1;
        return this;
    }

    /** Clears the {@code table_id} field. */
    public PbKvSnapshotLeaseForTable clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    // repeated PbKvSnapshotLeaseForBucket bucket_snapshots = 2;
    private List<PbKvSnapshotLeaseForBucket> bucketSnapshots = null;
    /**
     * The backing list can hold more entries than this count after a clear; only the first
     * _bucketSnapshotsCount entries are live.
     */
    private int _bucketSnapshotsCount = 0;
    private static final int _BUCKET_SNAPSHOTS_FIELD_NUMBER = 2;
    /**
     * Field 2 with the length-delimited wire type: (2 << 3) | 2 = 18.
     */
    private static final int _BUCKET_SNAPSHOTS_TAG = 18;
    private static final int _BUCKET_SNAPSHOTS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_SNAPSHOTS_TAG);

    /** Gets the size of the {@code bucket_snapshots} field. */
    public int getBucketSnapshotsCount() {
        return _bucketSnapshotsCount;
    }

    /**
     * Gets the element at the specified index of the {@code bucket_snapshots} field.
     *
     * @param idx the index of the field to get
     */
    public PbKvSnapshotLeaseForBucket getBucketSnapshotAt(int idx) {
        if (idx < 0 || idx >= _bucketSnapshotsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _bucketSnapshotsCount
                            + ") for field 'bucket_snapshots'");
        }
        return bucketSnapshots.get(idx);
    }

    /** Gets the entire list of bucketSnapshots. */
    public List<PbKvSnapshotLeaseForBucket> getBucketSnapshotsList() {

        if (_bucketSnapshotsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view of only the live prefix, so stale slots past the count stay hidden;
        // changes through the view reach the backing list.
        return bucketSnapshots.subList(0, _bucketSnapshotsCount);
    }

    /** Adds a new element to the {@code bucket_snapshots} field. */
    public PbKvSnapshotLeaseForBucket addBucketSnapshot() {
        return addBucketSnapshot(new PbKvSnapshotLeaseForBucket());
    }

    /** Adds the given element to the {@code bucket_snapshots} field. */
    private PbKvSnapshotLeaseForBucket addBucketSnapshot(PbKvSnapshotLeaseForBucket bucketSnapshot) {
        if (bucketSnapshots == null) {
            bucketSnapshots = new ArrayList<>();
        }
        // A slot left over from an earlier clear is overwritten in place; otherwise the list grows
        // by one.
        if (_bucketSnapshotsCount < bucketSnapshots.size()) {
            bucketSnapshots.set(_bucketSnapshotsCount, bucketSnapshot);
        } else {
            bucketSnapshots.add(bucketSnapshot);
        }
        _cachedSize = -1;
        // Returns the element just stored at the old count, replacing a cleared element kept from
        // earlier when one is present at that index.
        return bucketSnapshots.get(_bucketSnapshotsCount++);
    }

    /**
     * Adds the given elements to the {@code bucket_snapshots} field.
     *
     * @param bucketSnapshots the elements to add
     */
    public PbKvSnapshotLeaseForTable addAllBucketSnapshots(
            Collection<PbKvSnapshotLeaseForBucket> bucketSnapshots) {
        // On first use an ArrayList argument becomes the backing list without copying, so the
        // caller and this message then share it; other collections are added element by element.
        if (this.bucketSnapshots == null) {
            if (bucketSnapshots instanceof ArrayList) {
                this.bucketSnapshots = (ArrayList<PbKvSnapshotLeaseForBucket>) (bucketSnapshots);
                _bucketSnapshotsCount = bucketSnapshots.size();
                _cachedSize = -1;
                return this;
            }
            this.bucketSnapshots = new ArrayList<>(bucketSnapshots.size());
        }
        for (PbKvSnapshotLeaseForBucket _o : bucketSnapshots) {
            addBucketSnapshot(_o);
        }
        return this;
    }

    /** Clears the {@code bucket_snapshots} field. */
    public PbKvSnapshotLeaseForTable clearBucketSnapshots() {
        // Live elements are cleared and the count reset, but the list keeps its slots for later
        // adds to overwrite.
        for (int i = 0; i < _bucketSnapshotsCount; i++) {
            bucketSnapshots.get(i).clear();
        }
        _bucketSnapshotsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * Only table_id is required; checkRequiredFields compares the bit field against this mask.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _TABLE_ID_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        // Records the start index so the return value is the number of bytes this call appended.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {

        // Throws IllegalStateException before anything is written when table_id is unset.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);

        // Each bucket snapshot goes out as tag 18, its encoded length, then its bytes, so a reader
        // can parse exactly that many bytes per element.
        for (int i = 0; i < _bucketSnapshotsCount; i++) {
            PbKvSnapshotLeaseForBucket _item = bucketSnapshots.get(i);
            _w.writeVarInt(_BUCKET_SNAPSHOTS_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // A non-negative cache is reused; setTableId and the adders reset it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        // Example: tableId 5 and one bucket message of 10 bytes give 1 + 1 for the id plus 1 + 1 +
        // 10 for the element, 14 bytes in total.
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);

        for (int i = 0; i < _bucketSnapshotsCount; i++) {
            PbKvSnapshotLeaseForBucket _item = bucketSnapshots.get(i);
            _size += _BUCKET_SNAPSHOTS_TAG_SIZE;
            int MsgsizeBucketSnapshots = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketSnapshots) + MsgsizeBucketSnapshots;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        // Sums the zero-copy sizes of the bucket messages; the table id adds nothing here.
        int PbKvSnapshotLeaseForBucket__size = 0;
        for (int i = 0; i < _bucketSnapshotsCount; i++) {
            PbKvSnapshotLeaseForBucket _item = bucketSnapshots.get(i);
            PbKvSnapshotLeaseForBucket__size += _item.zeroCopySize();
        }
        _size += PbKvSnapshotLeaseForBucket__size;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets state first so fields from a previous parse do not carry over into this one.
        clear();

        // Reads fields until exactly _size bytes past the starting reader index are consumed;
        // fields may come in any order and a repeated table_id keeps the last value.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {

                        _bitField0 |= _TABLE_ID_MASK;
                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKET_SNAPSHOTS_TAG:
                    {

                        // Each occurrence reads a length prefix and appends a new element parsed
                        // from exactly that many bytes.
                        int _bucketSnapshotsSize = ProtoCodecUtils.readVarInt(_buffer);
                        addBucketSnapshot().parseFrom(_buffer, _bucketSnapshotsSize);
                        break;
                    }

                default:
                    {
                        // Unknown field or wrong wire type. Skip.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Throws when the input had no table_id; otherwise the buffer is kept so getParsedByteBuf
        // can return it.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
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

    public PbKvSnapshotLeaseForTable clear() {

        // Clears live elements but keeps their slots, as clearBucketSnapshots does; the table id
        // bit goes with the whole bit field.
        for (int i = 0; i < _bucketSnapshotsCount; i++) {
            bucketSnapshots.get(i).clear();
        }
        _bucketSnapshotsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Does not clear first: table_id is overwritten only when the source has it, and each source
     * bucket snapshot is copied into a new element appended after any existing ones.
     */
    public PbKvSnapshotLeaseForTable copyFrom(PbKvSnapshotLeaseForTable _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }

        for (int i = 0; i < _other.getBucketSnapshotsCount(); i++) {
            addBucketSnapshot().copyFrom(_other.getBucketSnapshotAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // Sizes the array by totalSize and resets the wrapping buffer's writer index to 0 so
        // writeTo fills it from the start.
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

    /**
     * -1 means the encoded size is unknown and must be recomputed.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

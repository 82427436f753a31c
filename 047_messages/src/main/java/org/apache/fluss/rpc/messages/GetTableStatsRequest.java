/*
 * Builds and encodes a request for table statistics: a required table id, a repeated list of
 * nested per-bucket requests and a repeated list of target column ints. Repeated fields are kept
 * in backing storage plus a separate logical count, so clearing resets counts and later adds reuse
 * or overwrite slots. totalSize sums tag, length and payload sizes, including each nested
 * message's own totalSize, and caches the result until a mutator resets it. writeTo emits the
 * table id, each bucket request with a length prefix, and the column list in packed form.
 * parseFrom accepts both packed and unpacked column encodings.
 */
package org.apache.fluss.rpc.messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class GetTableStatsRequest implements ApiMessage {
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * Key for field 1 with varint wire type; the id is written and read as a 64-bit varint.
     */
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 1;

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public GetTableStatsRequest setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public GetTableStatsRequest clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    private List<PbTableStatsReqForBucket> bucketsReqs = null;
    /**
     * Logical number of entries; bucketsReqs may hold more elements than this after a clear.
     */
    private int _bucketsReqsCount = 0;

    private static final int _BUCKETS_REQ_FIELD_NUMBER = 2;
    /**
     * Key for field 2, length-delimited: (2 << 3) | 2 = 18.
     */
    private static final int _BUCKETS_REQ_TAG = 18;
    private static final int _BUCKETS_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_REQ_TAG);

    public int getBucketsReqsCount() {
        return _bucketsReqsCount;
    }

    public PbTableStatsReqForBucket getBucketsReqAt(int idx) {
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

    /**
     * Returns a live subList view of the first count entries rather than a copy.
     */
    public List<PbTableStatsReqForBucket> getBucketsReqsList() {
        if (_bucketsReqsCount == 0) {
            return Collections.emptyList();
        }
        return bucketsReqs.subList(0, _bucketsReqsCount);
    }

    public PbTableStatsReqForBucket addBucketsReq() {
        return addBucketsReq(new PbTableStatsReqForBucket());
    }

    /**
     * Slots beyond the count, left by an earlier clear, are overwritten instead of appended to, so
     * the list never grows past the largest count it has held.
     */
    private PbTableStatsReqForBucket addBucketsReq(PbTableStatsReqForBucket bucketsReq) {
        if (bucketsReqs == null) {
            bucketsReqs = new ArrayList<>();
        }
        if (_bucketsReqsCount < bucketsReqs.size()) {
            bucketsReqs.set(_bucketsReqsCount, bucketsReq);
        } else {
            bucketsReqs.add(bucketsReq);
        }
        _cachedSize = -1;
        // Post-increment returns the element just stored at the old count, then advances the
        // count.
        return bucketsReqs.get(_bucketsReqsCount++);
    }

    /**
     * When nothing is stored yet and an ArrayList is passed, that list itself is kept as the
     * backing storage, so later changes by the caller show up here.
     */
    public GetTableStatsRequest addAllBucketsReqs(Collection<PbTableStatsReqForBucket> bucketsReqs) {
        if (this.bucketsReqs == null) {
            if (bucketsReqs instanceof ArrayList) {
                this.bucketsReqs = (ArrayList<PbTableStatsReqForBucket>) bucketsReqs;
                _bucketsReqsCount = bucketsReqs.size();
                _cachedSize = -1;
                return this;
            }
            // Otherwise the elements are added one by one into a list sized for them.
            this.bucketsReqs = new ArrayList<>(bucketsReqs.size());
        }
        for (PbTableStatsReqForBucket _o : bucketsReqs) {
            addBucketsReq(_o);
        }

        return this;
    }

    /**
     * Each entry is cleared in place, so objects obtained earlier from getBucketsReqAt are emptied
     * too.
     */
    public GetTableStatsRequest clearBucketsReq() {
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * Backing array and logical count; the array may be longer than the count.
     */
    private int[] targetColumns = null;
    private int _targetColumnsCount = 0;

    private static final int _TARGET_COLUMNS_FIELD_NUMBER = 3;
    /**
     * Unpacked key for field 3 (varint wire type): (3 << 3) | 0 = 24.
     */
    private static final int _TARGET_COLUMNS_TAG = 24;
    private static final int _TARGET_COLUMNS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TARGET_COLUMNS_TAG);

    /**
     * Packed key for field 3 (length-delimited wire type): (3 << 3) | 2 = 26.
     */
    private static final int _TARGET_COLUMNS_TAG_PACKED = 26;

    public int getTargetColumnsCount() {
        return _targetColumnsCount;
    }

    public int getTargetColumnAt(int idx) {
        if (idx < 0 || idx >= _targetColumnsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _targetColumnsCount
                            + ") for field 'target_columns'");
        }
        return targetColumns[idx];
    }

    /**
     * Returns the backing array itself when it is exactly full, otherwise a trimmed copy, so
     * callers may receive shared storage.
     */
    public int[] getTargetColumns() {
        if (targetColumns == null) {
            return new int[0];
        }
        if (_targetColumnsCount == targetColumns.length) {
            return targetColumns;
        }
        return Arrays.copyOf(targetColumns, _targetColumnsCount);
    }

    /**
     * Capacity starts at 4 and doubles when full. For example, adding a fifth column grows the
     * array from 4 to 8 slots.
     */
    public void addTargetColumn(int targetColumn) {
        if (targetColumns == null) {
            targetColumns = new int[4];
        }
        if (targetColumns.length == _targetColumnsCount) {
            // an empty array set through setTargetColumns must still grow
            targetColumns = Arrays.copyOf(targetColumns, Math.max(4, _targetColumnsCount * 2));
        }
        _cachedSize = -1;
        targetColumns[_targetColumnsCount++] = targetColumn;
    }

    /**
     * The array is kept as given and its whole length counts as set.
     */
    public GetTableStatsRequest setTargetColumns(int[] targetColumns) {
        _cachedSize = -1;
        this._targetColumnsCount = targetColumns.length;
        this.targetColumns = targetColumns;
        return this;
    }

    public GetTableStatsRequest clearTargetColumns() {
        _targetColumnsCount = 0;
        targetColumns = null;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;

    /**
     * Only bit 0 (table_id) is required; the repeated fields may be empty.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 1;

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

        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);

        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbTableStatsReqForBucket _item = bucketsReqs.get(i);
            _w.writeVarInt(_BUCKETS_REQ_TAG);
            // Each nested message is prefixed with its size so the reader knows where it ends.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }

        // The packed form is always written, even with no columns, where it costs 2 bytes (tag 26
        // and length 0).
        _w.writeVarInt(_TARGET_COLUMNS_TAG_PACKED);
        // The payload byte count has to be known before the entries, since the length prefix
        // precedes them, hence two passes over the array.
        int _targetColumnsSize = 0;
        for (int i = 0; i < _targetColumnsCount; i++) {
            int _item = targetColumns[i];
            _targetColumnsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _w.writeVarInt(_targetColumnsSize);
        for (int i = 0; i < _targetColumnsCount; i++) {
            int _item = targetColumns[i];
            _w.writeVarInt(_item);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // Cached only after the required check has passed, and reset by every mutator of this
        // object.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);

        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbTableStatsReqForBucket _item = bucketsReqs.get(i);
            _size += _BUCKETS_REQ_TAG_SIZE;

            final int MsgsizeBucketsReq = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsReq) + MsgsizeBucketsReq;
        }

        // Keys 24 and 26 both encode as one-byte varints, so this size matches the packed key that
        // writeTo emits.
        _size += _TARGET_COLUMNS_TAG_SIZE;
        int _targetColumnsSize = 0;
        for (int i = 0; i < _targetColumnsCount; i++) {
            int _item = targetColumns[i];
            _targetColumnsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        // Example: columns [1, 300] take 1 + 2 = 3 payload bytes, so the field costs 1 + 1 + 3 = 5
        // bytes.
        _size += ProtoCodecUtils.computeVarIntSize(_targetColumnsSize);
        _size += _targetColumnsSize;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        // Only the nested bucket requests can carry zero-copy bytes, so their amounts are summed.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbTableStatsReqForBucket _item = bucketsReqs.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets counts and presence bits so only data from this buffer remains.
        clear();

        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        _bitField0 |= _TABLE_ID_MASK;
                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKETS_REQ_TAG:
                    {
                        final int _bucketsReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested message reads exactly the prefixed number of bytes and then
                        // returns control to this loop.
                        addBucketsReq().parseFrom(_buffer, _bucketsReqSize);
                        break;
                    }
                // Columns sent one per tag are added one at a time.
                case _TARGET_COLUMNS_TAG:
                    {
                        addTargetColumn(ProtoCodecUtils.readVarInt(_buffer));
                        break;
                    }
                // Varints are read until the declared byte span is used up; both encodings append
                // to the same list.
                case _TARGET_COLUMNS_TAG_PACKED:
                    {
                        int _targetColumnSize = ProtoCodecUtils.readVarInt(_buffer);
                        int _targetColumnEndIdx = _buffer.readerIndex() + _targetColumnSize;
                        while (_buffer.readerIndex() < _targetColumnEndIdx) {
                            addTargetColumn(ProtoCodecUtils.readVarInt(_buffer));
                        }
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }

        // Throws if table_id never appeared in the input.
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

    public GetTableStatsRequest clear() {

        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _targetColumnsCount = 0;
        targetColumns = null;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;

        return this;
    }

    /**
     * Existing repeated entries are kept and the other's entries are appended after them; nested
     * requests are copied through their own copyFrom.
     */
    public GetTableStatsRequest copyFrom(GetTableStatsRequest _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }

        for (int i = 0; i < _other.getBucketsReqsCount(); i++) {
            addBucketsReq().copyFrom(_other.getBucketsReqAt(i));
        }
        for (int i = 0; i < _other.getTargetColumnsCount(); i++) {
            addTargetColumn(_other.getTargetColumnAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] bytes = new byte[totalSize()];
        // The writer index starts at 0 so writeTo fills the wrapped array from its start.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

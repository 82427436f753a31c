/*
 * Holds rebalance progress for one table: a required 64-bit table id and a repeated list of
 * per-bucket progress messages, encoded in the protobuf wire format. The list keeps a separate
 * count so that clear and parseFrom can reset the message without shrinking the backing ArrayList;
 * only the first count entries are live. Setters and adders drop the cached encoded size, which
 * totalSize rebuilds by summing each bucket's own totalSize plus its tag and length prefix.
 * writeTo emits the id first, then each bucket in list order.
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

public final class PbRebalanceProgressForTable implements ApiMessage {

    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * Field 1 with wire type 0 (varint): (1 << 3) | 0 = 8.
     */
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 0x1;

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId() {
        if(!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public PbRebalanceProgressForTable setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbRebalanceProgressForTable clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    /**
     * Created on the first add; after a clear it may still hold stale entries past
     * _bucketsProgressesCount.
     */
    private List<PbRebalanceProgressForBucket> bucketsProgresses = null;
    /**
     * Number of live entries; reads, writes and sizing use this, not the list size.
     */
    private int _bucketsProgressesCount = 0;
    private static final int _BUCKETS_PROGRESS_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 2 (length-delimited): (2 << 3) | 2 = 18; as a repeated field, the tag
     * is written once per bucket.
     */
    private static final int _BUCKETS_PROGRESS_TAG = 18;
    private static final int _BUCKETS_PROGRESS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKETS_PROGRESS_TAG);

    public int getBucketsProgressesCount() {
        return _bucketsProgressesCount;
    }

    public PbRebalanceProgressForBucket getBucketsProgressAt(int idx) {
        // Bounds are checked against the live count, so stale slots past it cannot be reached.
        if(idx >= 0 && idx < _bucketsProgressesCount) {
            return bucketsProgresses.get(idx);
        } else {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _bucketsProgressesCount + ") for field 'buckets_progress'");
        }
    }

    public List<PbRebalanceProgressForBucket> getBucketsProgressesList() {
        if(_bucketsProgressesCount == 0) {
            return Collections.emptyList();
        }
        // A view of the live prefix, which hides entries left over from before a clear; it is not
        // a copy.
        return bucketsProgresses.subList(0, _bucketsProgressesCount);
    }

    /**
     * Appends a fresh empty bucket message and returns it for the caller to fill.
     */
    public PbRebalanceProgressForBucket addBucketsProgress() {
        return addBucketsProgress(new PbRebalanceProgressForBucket());
    }

    private PbRebalanceProgressForBucket addBucketsProgress(PbRebalanceProgressForBucket bucketsProgress) {
        if(bucketsProgresses == null) {
            bucketsProgresses = new ArrayList<>();
        }
        // After a clear the list still has slots, so the first dead slot is overwritten instead of
        // growing the list. Example: size 3 and count 1 store into index 1, and the count becomes
        // 2.
        if(_bucketsProgressesCount < bucketsProgresses.size()) {
            bucketsProgresses.set(_bucketsProgressesCount, bucketsProgress);
        } else {
            bucketsProgresses.add(bucketsProgress);
        }
        _cachedSize = -1;
        // Returns the element at the old count position, which is the one just stored.
        return bucketsProgresses.get(_bucketsProgressesCount++);
    }

    /**
     * When no list exists yet and the argument is an ArrayList, that list itself becomes the
     * backing list and its size the count; otherwise each element is appended through
     * addBucketsProgress.
     */
    public PbRebalanceProgressForTable addAllBucketsProgresses(Collection<PbRebalanceProgressForBucket> bucketsProgresses) {
        if (this.bucketsProgresses == null) {
            if (bucketsProgresses instanceof ArrayList) {
                this.bucketsProgresses = (List) bucketsProgresses;
                _bucketsProgressesCount = bucketsProgresses.size();
                _cachedSize = -1;
                return this;
            }
            // Presized to the incoming collection so the appends below do not regrow it.
            this.bucketsProgresses = new ArrayList<>(bucketsProgresses.size());
        }
        for (PbRebalanceProgressForBucket _o : bucketsProgresses) {
            addBucketsProgress(_o);
        }
        return this;
    }

    public PbRebalanceProgressForTable clearBucketsProgress() {
        // Empties each live bucket but keeps the list and its slots for reuse.
        for (int i = 0; i < _bucketsProgressesCount; i++) {
            bucketsProgresses.get(i).clear();
        }
        _bucketsProgressesCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * Only the table id is required; a table with no buckets is valid.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    public PbRebalanceProgressForTable() {
    }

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
        // Each bucket is written as its own tag, length and body; an empty list writes nothing
        // after the id.
        for (int i = 0; i < _bucketsProgressesCount; i++) {
            PbRebalanceProgressForBucket _item = bucketsProgresses.get(i);
            _w.writeVarInt(_BUCKETS_PROGRESS_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if(_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        // Example: table id 7 with two 9-byte buckets gives 1 + 1 + 2 × (1 + 1 + 9) = 24 bytes.
        for (int i = 0; i < _bucketsProgressesCount; i++) {
            PbRebalanceProgressForBucket _item = bucketsProgresses.get(i);
            _size += _BUCKETS_PROGRESS_TAG_SIZE;
            int MsgsizeBucketsProgress = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsProgress) + MsgsizeBucketsProgress;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Only the nested buckets can contribute; the table id adds nothing.
        for (int i = 0; i < _bucketsProgressesCount; i++) {
            PbRebalanceProgressForBucket _item = bucketsProgresses.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // The count is reset here, so parsed buckets fill slots from index 0.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while(_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag) {
                case _TABLE_ID_TAG: {
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                } break;
                // Each occurrence of tag 18 appends one bucket, so the order in the data becomes
                // list order; the nested parseFrom throws if that bucket lacks its required
                // fields.
                case _BUCKETS_PROGRESS_TAG: {
                    int _bucketsProgressSize = ProtoCodecUtils.readVarInt(_buffer);
                    addBucketsProgress().parseFrom(_buffer, _bucketsProgressSize);
                } break;
                default: {
                    // Tags of other fields are skipped, so data carrying extra fields can still be
                    // read.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Throws when no table id was read, even if buckets were parsed.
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
        if((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbRebalanceProgressForTable clear() {
        // Same emptying as clearBucketsProgress, plus a reset of presence bits, cached size and
        // parsed buffer.
        for (int i = 0; i < _bucketsProgressesCount; i++) {
            bucketsProgresses.get(i).clear();
        }
        _bucketsProgressesCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Appends the other's buckets after any already here rather than replacing them, deep-copying
     * each into a fresh bucket message; the table id is taken only when the other has it set.
     */
    public PbRebalanceProgressForTable copyFrom(PbRebalanceProgressForTable _other) {
        _cachedSize = -1;
        if(_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        for (int i = 0; i < _other.getBucketsProgressesCount(); i++) {
            addBucketsProgress().copyFrom(_other.getBucketsProgressAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is exactly totalSize() long; setting the writer index to 0 lets writeTo fill
        // it from the start.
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
     * -1 marks the encoded size as unknown.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds a put request for keyed records in a protobuf-style wire format: three required scalars
 * (acks, tableId, timeoutMs), a packed list of target column indexes, a list of per-bucket
 * sub-messages and an optional aggMode. Setters mark presence in _bitField0 and reset _cachedSize.
 * totalSize computes and caches the encoded length, and writeTo emits the matching bytes in
 * field-number order, so a caller sizing a buffer calls totalSize before writeTo. parseFrom clears
 * the instance, then decodes tags until the given length is consumed, and rejects input that lacks
 * any required field. Repeated fields keep a live count separate from their storage, so storage
 * left by a clear can be reused.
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

public final class PutKvRequest implements  ApiMessage  {
    
    /**
     * Required field: its presence is bit 0 of _bitField0, and writeTo and totalSize throw through
     * checkRequiredFields while that bit is clear.
     */
    private int acks;
    private static final int _ACKS_FIELD_NUMBER = 1;
    /**
     * Field 1, varint wire type 0: 1 << 3 | 0 = 8.
     */
    private static final int _ACKS_TAG = 8;  // (field_number << 3) | wire_type
    
    // Pre-computed tag sizes
    private static final int _ACKS_TAG_SIZE = 
        ProtoCodecUtils.computeVarIntSize(_ACKS_TAG);
    
    /**
     * Same bit that hasAcks, setAcks and clearAcks test with the literal 1; parseFrom sets it
     * through this constant.
     */
    private static final int _ACKS_MASK = 1<<0;
    
    /** Returns true if field acks is set. */
    public boolean hasAcks() {
        return (_bitField0 & 1) != 0;
    }
    
    /** Gets the acks. */
    public int getAcks() {
        // Reading an unset field throws instead of returning 0, so callers must check hasAcks when
        // the field may be absent.
        if (!hasAcks()) {
            throw new IllegalStateException("Field 'acks' is not set");
        }
        return this.acks;
    }
    
    /** Sets the acks and returns this instance. */
    public PutKvRequest setAcks(int value) {
        this.acks = value;
        _bitField0 |= 1;
        // Any value change makes the cached encoded length stale; -1 forces totalSize to
        // recompute.
        _cachedSize = -1;
        return this;
    }
    
    /** Clears the field acks. */
    public PutKvRequest clearAcks() {
        // Because acks is required, the instance then fails checkRequiredFields until setAcks is
        // called again.
        _bitField0 &= ~1;
        return this;
    }
    
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 2;
    /**
     * Field 2, varint wire type: 2 << 3 | 0 = 16; the value itself goes through the 64-bit varint
     * encoder.
     */
    private static final int _TABLE_ID_TAG = 16;  // (field_number << 3) | wire_type
    
    // Pre-computed tag sizes
    private static final int _TABLE_ID_TAG_SIZE = 
        ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    
    /**
     * Bit 1, value 2, matching the literal used by hasTableId, setTableId and clearTableId.
     */
    private static final int _TABLE_ID_MASK = 1<<1;
    
    /** Returns true if field tableId is set. */
    public boolean hasTableId() {
        return (_bitField0 & 2) != 0;
    }
    
    /** Gets the tableId. */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return this.tableId;
    }
    
    /** Sets the tableId and returns this instance. */
    public PutKvRequest setTableId(long value) {
        this.tableId = value;
        _bitField0 |= 2;
        _cachedSize = -1;
        return this;
    }
    
    /** Clears the field tableId. */
    public PutKvRequest clearTableId() {
        _bitField0 &= ~2;
        return this;
    }
    
    private int timeoutMs;
    private static final int _TIMEOUT_MS_FIELD_NUMBER = 3;
    /**
     * Field 3, varint wire type: 3 << 3 | 0 = 24.
     */
    private static final int _TIMEOUT_MS_TAG = 24;  // (field_number << 3) | wire_type
    
    // Pre-computed tag sizes
    private static final int _TIMEOUT_MS_TAG_SIZE = 
        ProtoCodecUtils.computeVarIntSize(_TIMEOUT_MS_TAG);
    
    /**
     * Bit 2, value 4; together with bits 0 and 1 it forms the required mask 7.
     */
    private static final int _TIMEOUT_MS_MASK = 1<<2;
    
    /** Returns true if field timeoutMs is set. */
    public boolean hasTimeoutMs() {
        return (_bitField0 & 4) != 0;
    }
    
    /** Gets the timeoutMs. */
    public int getTimeoutMs() {
        if (!hasTimeoutMs()) {
            throw new IllegalStateException("Field 'timeout_ms' is not set");
        }
        return this.timeoutMs;
    }
    
    /** Sets the timeoutMs and returns this instance. */
    public PutKvRequest setTimeoutMs(int value) {
        this.timeoutMs = value;
        _bitField0 |= 4;
        _cachedSize = -1;
        return this;
    }
    
    /** Clears the field timeoutMs. */
    public PutKvRequest clearTimeoutMs() {
        _bitField0 &= ~4;
        return this;
    }
    
    /**
     * The backing array can be longer than the live list; only the first _targetColumnsCount slots
     * hold values, and null means nothing was added since the last clear.
     */
    private int[] targetColumns = null;
    
    private int _targetColumnsCount = 0;
    
    private static final int _TARGET_COLUMNS_FIELD_NUMBER = 4;
    /**
     * Unpacked form with one tag per element: 4 << 3 | 0 = 32. parseFrom accepts it, while writeTo
     * always emits the packed form.
     */
    private static final int _TARGET_COLUMNS_TAG = 32;  // (field_number << 3) | wire_type
    private static final int _TARGET_COLUMNS_TAG_SIZE = 
        ProtoCodecUtils.computeVarIntSize(_TARGET_COLUMNS_TAG);
    /**
     * Packed form: 4 << 3 | 2 = 34, followed by the payload byte length and the concatenated
     * varints.
     */
    private static final int _TARGET_COLUMNS_TAG_PACKED = 34;  // (field_number << 3) | WIRETYPE_LENGTH_DELIMITED
    
    /** Returns the number of targetColumns. */
    public int getTargetColumnsCount() {
        return _targetColumnsCount;
    }
    
    /** Gets the targetColumn at the specified index. */
    public int getTargetColumnAt(int idx) {
        // Bounds are checked against the live count rather than the array length, so spare
        // capacity slots are never returned.
        if (idx >= 0 && idx < _targetColumnsCount) {
            return targetColumns[idx];
        }
        throw new IndexOutOfBoundsException(
            "Index " + idx + " is out of the list size (" + _targetColumnsCount + ") for field 'target_columns'");
    }
    
    /** Returns the targetColumns as an array. */
    public int[] getTargetColumns() {
        if (targetColumns == null) {
            return new int[0];
        }
        // When the array is exactly full the backing array itself is returned, so changes to it
        // reach this message; otherwise a trimmed copy is returned.
        if (_targetColumnsCount == targetColumns.length) {
            return targetColumns;
        }
        return Arrays.copyOf(targetColumns, _targetColumnsCount);
    }
    
    /** Adds a new targetColumn. */
    public void addTargetColumn(int value) {
        // The first add allocates four slots; after that capacity doubles when full, for example
        // from 4 to 8 on the fifth add.
        if (targetColumns == null) {
            targetColumns = new int[4];
        }
        if (targetColumns.length == _targetColumnsCount) {
            targetColumns = Arrays.copyOf(targetColumns, Math.max(4, _targetColumnsCount * 2));
        }
        _cachedSize = -1;
        targetColumns[_targetColumnsCount++] = value;
    }
    
    /** Sets the repeated targetColumns and returns this instance. */
    public PutKvRequest setTargetColumns(int[] values) {
        _cachedSize = -1;
        // The given array becomes the backing storage and every element of it counts as live.
        _targetColumnsCount = values.length;
        targetColumns = values;
        return this;
    }
    
    /** Clears the repeated targetColumns. */
    public PutKvRequest clearTargetColumns() {
        _targetColumnsCount = 0;
        targetColumns = null;
        _cachedSize = -1;
        return this;
    }
    
    /**
     * As with targetColumns, entries past _bucketsReqsCount can stay in the list after
     * clearBucketsReq and are reused by later adds.
     */
    private List<PbPutKvReqForBucket> bucketsReqs = null;
    
    private int _bucketsReqsCount = 0;
    
    private static final int _BUCKETS_REQ_FIELD_NUMBER = 5;
    /**
     * Field 5, length-delimited wire type 2: 5 << 3 | 2 = 42.
     */
    private static final int _BUCKETS_REQ_TAG = 42;  // (field_number << 3) | wire_type
    private static final int _BUCKETS_REQ_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKETS_REQ_TAG);
    /**
     * Optional field whose presence is bit 5 (value 32); writeTo and totalSize include it only
     * when set.
     */
    private int aggMode;
    private static final int _AGG_MODE_FIELD_NUMBER = 6;
    /**
     * Field 6, varint wire type: 6 << 3 | 0 = 48.
     */
    private static final int _AGG_MODE_TAG = 48;  // (field_number << 3) | wire_type
    
    /** Returns the number of bucketsReqs. */
    public int getBucketsReqsCount() {
        return _bucketsReqsCount;
    }
    
    /** Gets the bucketsReq at the specified index. */
    public PbPutKvReqForBucket getBucketsReqAt(int idx) {
        if (idx >= 0 && idx < _bucketsReqsCount) {
            return bucketsReqs.get(idx);
        }
        throw new IndexOutOfBoundsException(
            "Index " + idx + " is out of the list size (" + _bucketsReqsCount + ") for field 'buckets_req'");
    }
    
    /** Returns the bucketsReqs as a list. */
    public List<PbPutKvReqForBucket> getBucketsReqsList() {
        if (_bucketsReqsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view over the live prefix of the backing list, not a copy.
        return this.bucketsReqs.subList(0, _bucketsReqsCount);
    }
    
    /** Adds a new bucketsReq and returns it. */
    public PbPutKvReqForBucket addBucketsReq() {
        return addBucketsReq(new PbPutKvReqForBucket());
    }
    
    /**
     * Reuses the slot at the current count when an earlier clear left one there, otherwise
     * appends; either way the count advances by one and the stored message is returned.
     */
    private PbPutKvReqForBucket addBucketsReq(PbPutKvReqForBucket message) {
        if (bucketsReqs == null) {
            bucketsReqs = new ArrayList<>();
        }
        if (_bucketsReqsCount < this.bucketsReqs.size()) {
            this.bucketsReqs.set(_bucketsReqsCount, message);
        } else {
            this.bucketsReqs.add(message);
        }
        _cachedSize = -1;
        return bucketsReqs.get(_bucketsReqsCount++);
    }
    
    /** Adds all bucketsReqs to this instance. */
    public PutKvRequest addAllBucketsReqs(Collection<PbPutKvReqForBucket> messages) {
        if (bucketsReqs == null) {
            // With no list yet, an ArrayList argument is adopted directly as storage, so this
            // message and the caller share it and all its elements count as live.
            if (messages instanceof ArrayList) {
                bucketsReqs = (ArrayList) messages;
                _bucketsReqsCount = messages.size();
                _cachedSize = -1;
                return this;
            }
            // Presized for the incoming elements, which are then appended one at a time.
            bucketsReqs = new ArrayList<>(messages.size());
        }
        for (PbPutKvReqForBucket message : messages) {
            addBucketsReq(message);
        }
        return this;
    }
    
    /** Clears the repeated bucketsReqs. */
    public PutKvRequest clearBucketsReq() {
        // Entries are cleared but stay in the backing list. The count and cached size reset.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _cachedSize = -1;
        return this;
    }
    
    private static final int _AGG_MODE_TAG_SIZE = 
        ProtoCodecUtils.computeVarIntSize(_AGG_MODE_TAG);
    
    /**
     * Value 32, matching the literal in hasAggMode, setAggMode and clearAggMode; it lies outside
     * the required mask 7, so aggMode is optional.
     */
    private static final int _AGG_MODE_MASK = 1<<5;
    
    /** Returns true if field aggMode is set. */
    public boolean hasAggMode() {
        return (_bitField0 & 32) != 0;
    }
    
    /** Gets the aggMode. */
    public int getAggMode() {
        if (!hasAggMode()) {
            throw new IllegalStateException("Field 'agg_mode' is not set");
        }
        return this.aggMode;
    }
    
    /** Sets the aggMode and returns this instance. */
    public PutKvRequest setAggMode(int value) {
        this.aggMode = value;
        _bitField0 |= 32;
        _cachedSize = -1;
        return this;
    }
    
    /** Clears the field aggMode. */
    public PutKvRequest clearAggMode() {
        _bitField0 &= ~32;
        _cachedSize = -1;
        return this;
    }
    
    // Bitfields for tracking optional/required fields
    private int _bitField0;
    
    // Masks for checking required fields
    private static final int _REQUIRED_FIELDS_MASK0 = 7;
    
    /**
     * Encodes through a WritableOutput over the buffer and returns the bytes written, measured by
     * how far the writer index moved.
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }
    
    @Override
    public void writeTo (WritableOutput _w) {
        // Throws before writing any byte if acks, tableId or timeoutMs is unset.
        checkRequiredFields();
        // Write field: acks (number=1, type=int)
        _w.writeVarInt(_ACKS_TAG);
        _w.writeVarInt(this.acks);
        
        // Write field: tableId (number=2, type=long64)
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(this.tableId);
        
        // Write field: timeoutMs (number=3, type=int)
        _w.writeVarInt(_TIMEOUT_MS_TAG);
        _w.writeVarInt(this.timeoutMs);
        
        // Write repeated packed field: targetColumns (number=4, element type=int)
        _w.writeVarInt(_TARGET_COLUMNS_TAG_PACKED);
        
        // The packed payload length must precede the elements, so sizes are summed in a first
        // pass; for example columns [1, 300] take 1 + 2 = 3 bytes.
        int _targetColumnsSize = 0;
        for (int i = 0; i < _targetColumnsCount; i++) {
            int _item = targetColumns[i];
            _targetColumnsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        // Written even with no columns, which yields tag 34 followed by length 0.
        _w.writeVarInt(_targetColumnsSize);
        
        for (int i = 0; i < _targetColumnsCount; i++) {
            int _item = targetColumns[i];
            _w.writeVarInt(_item);
        }
        
        // Write field: bucketsReqs (number=5, type=message)
            for (int i = 0; i < _bucketsReqsCount; i++) {
                PbPutKvReqForBucket _item = bucketsReqs.get(i);
                // Each sub-message is framed as tag, body length, then body, so the item's
                // totalSize is needed before its bytes are written.
                _w.writeVarInt(_BUCKETS_REQ_TAG);
                _w.writeVarInt(_item.totalSize());
                _item.writeTo(_w);
            }
        
        // Write field: aggMode (number=6, type=int)
        if (hasAggMode()) {
            _w.writeVarInt(_AGG_MODE_TAG);
            _w.writeVarInt(this.aggMode);
        }
    }
    
    @Override
    public int totalSize() {
        // Checked ahead of the cache, so a cached size is never returned for an instance whose
        // required fields are incomplete.
        checkRequiredFields();
        // Zero or more is a prior result; setters and adds reset it to -1 so a change forces
        // recomputation.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        
        // Field: acks (number=1, type=int)
        _size += _ACKS_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(this.acks);
        
        // Field: tableId (number=2, type=long64)
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(this.tableId);
        
        // Field: timeoutMs (number=3, type=int)
        _size += _TIMEOUT_MS_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(this.timeoutMs);
        
        // Repeated packed field: targetColumns (number=4, element type=int)
        _size += _TARGET_COLUMNS_TAG_SIZE;
        
        // Same sum as writeTo: columns [1, 300] add 1 tag byte, 1 length byte and 3 payload bytes,
        // 5 in total.
        int _targetColumnsSize = 0;
        for (int i = 0; i < _targetColumnsCount; i++) {
            int _item = targetColumns[i];
            _targetColumnsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _size += ProtoCodecUtils.computeVarIntSize(_targetColumnsSize);
        _size += _targetColumnsSize;
        
        // Field: bucketsReqs (number=5, type=message)
        {
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbPutKvReqForBucket _item = bucketsReqs.get(i);
                _size += _BUCKETS_REQ_TAG_SIZE;
                int MsgsizeBucketsReq = _item.totalSize();
                // A sub-message of 200 bytes adds 1 tag byte, 2 length bytes and 200 body bytes,
                // 203 in total.
                _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsReq) + MsgsizeBucketsReq;
            }
        }
        
        // Field: aggMode (number=6, type=int)
        if (hasAggMode()) {
            _size += _AGG_MODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(this.aggMode);
        }
        
        _cachedSize = _size;
        return _size;
    }
    
    /**
     * Sums only what the per-bucket sub-messages report; the scalar and column fields add nothing
     * here.
     */
    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Field: bucketsReqs (number=5, type=message)
        {
            for (int i = 0; i < _bucketsReqsCount; i++) {
                PbPutKvReqForBucket _item = bucketsReqs.get(i);
                _size += _item.zeroCopySize();
            }
        }
        return _size;
    }
    
    
    
    @Override
    public void parseFrom (ByteBuf _buffer, int _size) {
        // Resets presence bits, counts and cache first, so parsing replaces any earlier content
        // instead of merging with it.
        clear();
        // The end is an absolute reader index; nested parses advance the same reader index, so the
        // loop resumes right after each sub-message.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _ACKS_TAG:
                    _bitField0 |= _ACKS_MASK;
                    this.acks = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _TABLE_ID_TAG:
                    _bitField0 |= _TABLE_ID_MASK;
                    this.tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _TIMEOUT_MS_TAG:
                    _bitField0 |= _TIMEOUT_MS_MASK;
                    this.timeoutMs = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                // Accepts the unpacked encoding as well, one element per tag.
                case _TARGET_COLUMNS_TAG:
                    addTargetColumn(ProtoCodecUtils.readVarInt(_buffer));
                    break;
                    
                case _TARGET_COLUMNS_TAG_PACKED:
                    // Read packed repeated field targetColumns
                    int _targetColumnSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Elements are read until the reader reaches the end of the declared payload,
                    // so the count comes from the bytes rather than from a prefix.
                    int _targetColumnEndIdx = _buffer.readerIndex() + _targetColumnSize;
                    while (_buffer.readerIndex() < _targetColumnEndIdx) {
                        addTargetColumn(ProtoCodecUtils.readVarInt(_buffer));
                    }
                    break;
                    
                case _BUCKETS_REQ_TAG:
                    {
                        int _bucketsReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse consumes exactly the declared length, leaving the
                        // reader at this message's next tag.
                        addBucketsReq().parseFrom(_buffer, _bucketsReqSize);
                    }
                    break;
                case _AGG_MODE_TAG:
                    _bitField0 |= _AGG_MODE_MASK;
                    this.aggMode = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                default:
                    // Tags not listed above are skipped by their wire type instead of failing the
                    // parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // If acks, tableId or timeoutMs is still missing after all input is read, an
        // IllegalStateException is thrown.
        checkRequiredFields();
        // Kept so getParsedByteBuf can return the buffer this instance was decoded from; clear
        // sets it back to null.
        _parsedBuffer = _buffer;
    }
    
    @Override
    public boolean isLazilyParsed() {
        // Returns true, unlike PutKvResponse, which returns false.
        return true;
    }
    
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }
    
    private void checkRequiredFields() {
        // Mask 7 covers bits 0 to 2; with acks and tableId set but timeoutMs missing the masked
        // value is 3, not 7, so this throws.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException(
                "Some required fields are missing");
        }
    }
    
    /** Resets all fields to their default values. */
    public PutKvRequest clear() {
        _targetColumnsCount = 0;
        targetColumns = null;
        // Sub-messages are cleared in place and kept in the list for reuse by later adds.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        
        _parsedBuffer = null;
        _cachedSize = -1;
        // Dropping all presence bits makes the instance fail the required-field check until the
        // three required setters run again.
        _bitField0 = 0;
        return this;
    }
    
    /** Copies all fields from another PutKvRequest instance. */
    public PutKvRequest copyFrom(PutKvRequest _other) {
        // Scalars are copied only when present in the other instance and repeated entries are
        // appended after any already here, so the result is a merge unless clear was called first.
        _cachedSize = -1;
        if (_other.hasAcks()) {
            setAcks(_other.acks);
        }
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasTimeoutMs()) {
            setTimeoutMs(_other.timeoutMs);
        }
        for (int i = 0; i < _other.getTargetColumnsCount(); i++) {
            addTargetColumn( _other.getTargetColumnAt(i));
        }
        for (int i = 0; i < _other.getBucketsReqsCount(); i++) {
            addBucketsReq().copyFrom(_other.getBucketsReqAt(i));
        }
        if (_other.hasAggMode()) {
            setAggMode(_other.aggMode);
        }
        return this;
    }
    
    @Override
    public byte[] toByteArray() {
        // Sizing first gives the exact array length and also runs the required-field check.
        byte[] bytes = new byte[totalSize()];
        // A wrapped array starts with its writer index at its end, so it is moved to 0 for writeTo
        // to fill from the front.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }
    
    @Override
    public void parseFrom(byte[] bytes){
        // The whole array is decoded as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
    
    // Private fields for internal state
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

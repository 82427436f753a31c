/*
 * Holds a lookup request and converts it to and from a protobuf-style encoding. It has a required
 * 64-bit table id, a repeated list of nested PbLookupReqForBucket messages, and optional
 * insert_if_not_exists, acks and timeout_ms fields. Bits in _bitField0 record which scalar fields
 * are set; getters throw IllegalStateException for unset ones. checkRequiredFields throws unless
 * the table_id bit is set, and writeTo, totalSize and the end of parseFrom all call it. Each
 * nested element is encoded as a tag, its own totalSize as a length varint, and then its bytes, so
 * sizing and writing both call into every element.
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

/** This is an API message. */
public final class LookupRequest implements ApiMessage {
    /**
     * The value counts only while the _TABLE_ID_MASK bit is set. clear drops the bit but leaves
     * the old value in place.
     */
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * No wire type is ORed in, so the low bits hold the varint wire type 0. That makes the tag 8,
     * which takes one byte as a varint.
     */
    private static final int _TABLE_ID_TAG = (_TABLE_ID_FIELD_NUMBER << 3);
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    /**
     * Presence bits are 1 for table_id, 4 for insert_if_not_exists, 8 for acks and 16 for
     * timeout_ms. _REQUIRED_FIELDS_MASK0 is 1, so only table_id is required.
     */
    private static final int _TABLE_ID_MASK = 1;
    
    /**
     * Returns whether the field table_id is set
     */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }
    
    /**
     * Returns the value of the field table_id
     */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }
    
    /**
     * Sets the field table_id
     * This field is required
     */
    public LookupRequest setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    
    /**
     * Clears the field table_id
     */
    public LookupRequest clearTableId() {
        // Only the presence bit is dropped. Until the table id is set again, writeTo, totalSize
        // and toByteArray throw.
        _bitField0 = _bitField0 & (~_TABLE_ID_MASK);
        return this;
    }
    /**
     * The backing list can be longer than _bucketsReqsCount. Entries at or past the count are
     * cleared leftovers, and getters, sizing and encoding ignore them.
     */
    private List<PbLookupReqForBucket> bucketsReqs = null;
    private int _bucketsReqsCount = 0;
    private static final int _BUCKETS_REQ_FIELD_NUMBER = 2;
    private static final int _BUCKETS_REQ_TAG = (_BUCKETS_REQ_FIELD_NUMBER << 3)
        | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _BUCKETS_REQ_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKETS_REQ_TAG);
    private boolean insertIfNotExists;
    private static final int _INSERT_IF_NOT_EXISTS_FIELD_NUMBER = 3;
    private static final int _INSERT_IF_NOT_EXISTS_TAG = (_INSERT_IF_NOT_EXISTS_FIELD_NUMBER << 3)
        | ProtoCodecUtils.WIRETYPE_VARINT;
    
    /**
     * Returns the number of elements in the field buckets_req
     */
    public int getBucketsReqsCount() {
        return _bucketsReqsCount;
    }
    
    /**
     * Returns the element at the given index of the field buckets_req
     */
    public PbLookupReqForBucket getBucketsReqAt(int idx) {
        // The bound is the count, not the list size, so leftover entries past the count cannot be
        // reached.
        if (idx < 0 || idx >= _bucketsReqsCount) {
            throw new IndexOutOfBoundsException(
              "Index " + idx + " is out of the list size (" + _bucketsReqsCount + ") for field 'buckets_req'");
        }
        return bucketsReqs.get(idx);
    }
    
    /**
     * Returns a modifiable list of the repeated field buckets_req
     */
    public List<PbLookupReqForBucket> getBucketsReqsList() {
        if (_bucketsReqsCount == 0) {
            return Collections.emptyList();
        }
        // The result is a view of the first count entries, so changes made through it write into
        // this message's backing list.
        return bucketsReqs.subList(0, _bucketsReqsCount);
    }
    
    /**
     * Adds an element to the field buckets_req and returns it for further modification.
     */
    public PbLookupReqForBucket addBucketsReq() {
        return addBucketsReq(new PbLookupReqForBucket());
    }
    
    private PbLookupReqForBucket addBucketsReq(PbLookupReqForBucket _o) {
        if (bucketsReqs == null) {
            bucketsReqs = new ArrayList<PbLookupReqForBucket>();
        }
        // A slot left behind by clear is overwritten; otherwise the element is appended. Either
        // way, the new element sits at index count before the increment below.
        if (_bucketsReqsCount < bucketsReqs.size()) {
            bucketsReqs.set(_bucketsReqsCount, _o);
        } else {
            bucketsReqs.add(_o);
        }
        _cachedSize = -1;
        // The post-increment returns the element just placed and advances the count past it.
        return bucketsReqs.get(_bucketsReqsCount++);
    }
    
    /**
     * Adds the elements of {@code bucketsReqs} to the field; when the field is empty and the
     * argument is an ArrayList, that list is used directly
     */
    public LookupRequest addAllBucketsReqs(Collection<PbLookupReqForBucket> bucketsReqs) {
        // The list is adopted only when no backing list exists yet. After clear or a parse the
        // list already exists, so even an ArrayList argument has its elements appended one at a
        // time.
        if (this.bucketsReqs == null) {
            if (bucketsReqs instanceof ArrayList<?>) {
                // The adopted list is shared, not copied. Later adds here go into the caller's
                // list, and the caller's changes show up here.
                this.bucketsReqs = (ArrayList<PbLookupReqForBucket>) bucketsReqs;
                _bucketsReqsCount = bucketsReqs.size();
                _cachedSize = -1;
                return this;
            }
            this.bucketsReqs = new ArrayList<>(bucketsReqs.size());
        }
        for (PbLookupReqForBucket _o : bucketsReqs) {
            addBucketsReq(_o);
        }
        return this;
    }
    
    /**
     * Removes the elements of the field buckets_req
     */
    public LookupRequest clearBucketsReq() {
        // Elements are cleared and kept in the list rather than removed. Only the count drops to
        // zero and the cached size is reset.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _cachedSize = -1;
        return this;
    }
    private static final int _INSERT_IF_NOT_EXISTS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_INSERT_IF_NOT_EXISTS_TAG);
    private static final int _INSERT_IF_NOT_EXISTS_MASK = 4;
    
    /**
     * Returns whether the field insert_if_not_exists is set
     */
    public boolean hasInsertIfNotExists() {
        return (_bitField0 & _INSERT_IF_NOT_EXISTS_MASK) != 0;
    }
    
    /**
     * Returns the value of the field insert_if_not_exists
     */
    public boolean isInsertIfNotExists() {
        if (!hasInsertIfNotExists()) {
            throw new IllegalStateException("Field 'insert_if_not_exists' is not set");
        }
        return insertIfNotExists;
    }
    
    /**
     * Sets the field insert_if_not_exists
     */
    public LookupRequest setInsertIfNotExists(boolean insertIfNotExists) {
        this.insertIfNotExists = insertIfNotExists;
        _bitField0 |= _INSERT_IF_NOT_EXISTS_MASK;
        _cachedSize = -1;
        return this;
    }
    
    /**
     * Clears the field insert_if_not_exists
     */
    public LookupRequest clearInsertIfNotExists() {
        _bitField0 = _bitField0 & (~_INSERT_IF_NOT_EXISTS_MASK);
        _cachedSize = -1;
        return this;
    }
    private int acks;
    private static final int _ACKS_FIELD_NUMBER = 4;
    private static final int _ACKS_TAG = (_ACKS_FIELD_NUMBER << 3)
        | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _ACKS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ACKS_TAG);
    private static final int _ACKS_MASK = 8;
    
    /**
     * Returns whether the field acks is set
     */
    public boolean hasAcks() {
        return (_bitField0 & _ACKS_MASK) != 0;
    }
    
    /**
     * Returns the value of the field acks
     */
    public int getAcks() {
        if (!hasAcks()) {
            throw new IllegalStateException("Field 'acks' is not set");
        }
        return acks;
    }
    
    /**
     * Sets the field acks
     */
    public LookupRequest setAcks(int acks) {
        this.acks = acks;
        _bitField0 |= _ACKS_MASK;
        _cachedSize = -1;
        return this;
    }
    
    /**
     * Clears the field acks
     */
    public LookupRequest clearAcks() {
        _bitField0 = _bitField0 & (~_ACKS_MASK);
        _cachedSize = -1;
        return this;
    }
    private int timeoutMs;
    private static final int _TIMEOUT_MS_FIELD_NUMBER = 5;
    private static final int _TIMEOUT_MS_TAG = (_TIMEOUT_MS_FIELD_NUMBER << 3)
        | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _TIMEOUT_MS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TIMEOUT_MS_TAG);
    private static final int _TIMEOUT_MS_MASK = 16;
    private static final int _REQUIRED_FIELDS_MASK0 = 1;
    
    /**
     * Returns whether the field timeout_ms is set
     */
    public boolean hasTimeoutMs() {
        return (_bitField0 & _TIMEOUT_MS_MASK) != 0;
    }
    
    /**
     * Returns the value of the field timeout_ms
     */
    public int getTimeoutMs() {
        if (!hasTimeoutMs()) {
            throw new IllegalStateException("Field 'timeout_ms' is not set");
        }
        return timeoutMs;
    }
    
    /**
     * Sets the field timeout_ms
     */
    public LookupRequest setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        _bitField0 |= _TIMEOUT_MS_MASK;
        _cachedSize = -1;
        return this;
    }
    
    /**
     * Clears the field timeout_ms
     */
    public LookupRequest clearTimeoutMs() {
        _bitField0 = _bitField0 & (~_TIMEOUT_MS_MASK);
        _cachedSize = -1;
        return this;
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
        // The required check runs before any byte is written, so a missing table id throws without
        // leaving a partial encoding in the output.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_ID_TAG);
        // The table id is always written, because the check above guarantees it is set. It is
        // written as a 64-bit varint.
        _w.writeVarInt64(tableId);
        
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbLookupReqForBucket _item = bucketsReqs.get(i);
            _w.writeVarInt(_BUCKETS_REQ_TAG);
            // The element's totalSize is written as a length prefix before its body, so a reader
            // knows where the nested message ends.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        
        // Optional fields are written only when their presence bit is set, in field-number order.
        // A field explicitly set to false or 0 is still written.
        if (hasInsertIfNotExists()) {
            _w.writeVarInt(_INSERT_IF_NOT_EXISTS_TAG);
            // The value takes one byte, matching the 1 that totalSize counts. parseFrom reads it
            // back as a varint, and only 1 means true.
            _w.writeBoolean(insertIfNotExists);
        }
        
        if (hasAcks()) {
            _w.writeVarInt(_ACKS_TAG);
            _w.writeVarInt(acks);
        }
        
        if (hasTimeoutMs()) {
            _w.writeVarInt(_TIMEOUT_MS_TAG);
            _w.writeVarInt(timeoutMs);
        }
    }
    
    @Override
    public int totalSize() {
        // The check runs before the cache lookup, so a cleared table id throws here even if a size
        // was cached while it was set.
        checkRequiredFields();
        // Only this object's own mutators reset the cache, not edits made directly to an element
        // already in the list. Fill in each element before the first call.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbLookupReqForBucket _item = bucketsReqs.get(i);
            _size += _BUCKETS_REQ_TAG_SIZE;
            int MsgsizeBucketsReq = _item.totalSize();
            // For example, a 300-byte element needs a 2-byte length varint (300 is at least 128
            // and below 16384), so it adds _BUCKETS_REQ_TAG_SIZE + 2 + 300.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsReq) + MsgsizeBucketsReq;
        }
        
        if (hasInsertIfNotExists()) {
            _size += _INSERT_IF_NOT_EXISTS_TAG_SIZE;
            _size += 1;
        }
        
        if (hasAcks()) {
            _size += _ACKS_TAG_SIZE;
            // The varint length grows with the value for non-negative acks: 1 takes one byte and
            // 200 takes two.
            _size += ProtoCodecUtils.computeVarIntSize(acks);
        }
        
        if (hasTimeoutMs()) {
            _size += _TIMEOUT_MS_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(timeoutMs);
        }
        
        _cachedSize = _size;
        return _size;
    }
    
    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Only nested elements contribute; the scalar fields add nothing.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbLookupReqForBucket _item = bucketsReqs.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }
    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first zeroes every presence bit and the element count, so fields missing from
        // the input read as unset rather than left over.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG: {
                    _bitField0 |= _TABLE_ID_MASK;
                    // If the tag appears more than once, the later value overwrites the earlier
                    // one; the same holds for the other scalar fields.
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _BUCKETS_REQ_TAG: {
                    // The length is read first, and the new element parses exactly that many
                    // bytes, so the loop resumes right after it.
                    int _bucketsReqSize = ProtoCodecUtils.readVarInt(_buffer);
                    addBucketsReq()
                        .parseFrom(_buffer, _bucketsReqSize);
                    break;
                }
                case _INSERT_IF_NOT_EXISTS_TAG: {
                    _bitField0 |= _INSERT_IF_NOT_EXISTS_MASK;
                    insertIfNotExists = ProtoCodecUtils.readVarInt(_buffer) == 1;
                    break;
                }
                case _ACKS_TAG: {
                    _bitField0 |= _ACKS_MASK;
                    acks = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _TIMEOUT_MS_TAG: {
                    _bitField0 |= _TIMEOUT_MS_MASK;
                    timeoutMs = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // This runs once every byte has been read. If table_id is missing it throws, and
        // _parsedBuffer stays null because the assignment below is skipped.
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
        // Comparing the masked bits with the whole mask means every required bit must be set;
        // today that is only table_id.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }
    
    public LookupRequest clear() {
        // Elements are cleared in place and kept for reuse. Scalar values are left as they are,
        // but the zeroed bits make their getters throw.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }
    
    /**
     * Copies only the fields set in the other request and does not clear this one first. Fields
     * set here but unset there keep their values, and the other request's buckets are appended.
     * Each bucket is copied into a newly created element, so the element objects are not shared.
     */
    public LookupRequest copyFrom(LookupRequest _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        for (int i = 0; i < _other.getBucketsReqsCount(); i++) {
            addBucketsReq().copyFrom(_other.getBucketsReqAt(i));
        }
        if (_other.hasInsertIfNotExists()) {
            setInsertIfNotExists(_other.insertIfNotExists);
        }
        if (_other.hasAcks()) {
            setAcks(_other.acks);
        }
        if (_other.hasTimeoutMs()) {
            setTimeoutMs(_other.timeoutMs);
        }
        return this;
    }
    
    @Override
    public byte[] toByteArray() {
        // totalSize runs the required check, so a missing table id throws before anything is
        // allocated. The writer index is reset because wrappedBuffer starts it at the end of the
        // array.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }
    
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }
    
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
    private int _bitField0;
}

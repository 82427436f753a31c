/*
 * Holds a rebalance progress reply: an optional string rebalance_id, an optional int
 * rebalance_status and a repeated nested PbRebalanceProgressForTable message, all encoded in
 * protobuf wire format over Netty ByteBufs. Presence of the two scalars is tracked by bits of
 * _bitField0. The repeated field lives in a list whose first _tableProgressesCount entries are
 * live, so clearing only resets the count and later adds overwrite the old slots. totalSize caches
 * its result in _cachedSize, and writeTo uses each nested item's totalSize as its length prefix.
 * parseFrom clears, then decodes tags until the given byte count is consumed.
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

/**
 * ListRebalanceProgressResponse is used as response to  ListRebalanceProgressRequest.
 */
public final class ListRebalanceProgressResponse implements ApiMessage {
    // rebalance_id field
    private String rebalanceId;
    private int _rebalanceIdLen = -1;
    private static final int _REBALANCE_ID_FIELD_NUMBER = 1;
    /**
     * Protobuf key for field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10.
     */
    private static final int _REBALANCE_ID_TAG = 10;
    private static final int _REBALANCE_ID_TAG_SIZE = 
            ProtoCodecUtils.computeVarIntSize(_REBALANCE_ID_TAG);
    private static final int _REBALANCE_ID_MASK = 0x1;
    
    /**
     * Check if `rebalance_id` field is set
     */
    public boolean hasRebalanceId() {
        return (_bitField0 & _REBALANCE_ID_MASK) != 0;
    }
    
    /**
     * Get the `rebalance_id` field
     */
    public String getRebalanceId() {
        if (!hasRebalanceId()) {
            throw new IllegalStateException("Field 'rebalance_id' is not set");
        }
        return rebalanceId;
    }
    
    /**
     * Set the `rebalance_id` field
     */
    public ListRebalanceProgressResponse setRebalanceId(String value) {
        if (value == null) {
            throw new NullPointerException("Field 'rebalance_id' cannot be null");
        }
        this.rebalanceId = value;
        this._bitField0 |= _REBALANCE_ID_MASK;
        this._rebalanceIdLen = ProtoCodecUtils.computeStringUTF8Size(value);
        this._cachedSize = -1;
        return this;
    }
    
    /**
     * Clear the `rebalance_id` field
     */
    public ListRebalanceProgressResponse clearRebalanceId() {
        this._bitField0 &= ~_REBALANCE_ID_MASK;
        this.rebalanceId = null;
        this._rebalanceIdLen = -1;
        this._cachedSize = -1;
        return this;
    }
    
    
    
    // rebalance_status field
    private int rebalanceStatus;
    private static final int _REBALANCE_STATUS_FIELD_NUMBER = 2;
    /**
     * Protobuf key for field 2 with wire type 0 (varint): (2 << 3) | 0 = 16. The value follows
     * directly, with no length prefix.
     */
    private static final int _REBALANCE_STATUS_TAG = 16;
    private static final int _REBALANCE_STATUS_TAG_SIZE = 
            ProtoCodecUtils.computeVarIntSize(_REBALANCE_STATUS_TAG);
    /**
     * Second presence bit in _bitField0, separate from the rebalance_id bit 0x1, so each scalar
     * can be set or cleared on its own.
     */
    private static final int _REBALANCE_STATUS_MASK = 0x2;
    
    /**
     * Check if `rebalance_status` field is set
     */
    public boolean hasRebalanceStatus() {
        return (_bitField0 & _REBALANCE_STATUS_MASK) != 0;
    }
    
    /**
     * Get the `rebalance_status` field
     */
    public int getRebalanceStatus() {
        if (!hasRebalanceStatus()) {
            throw new IllegalStateException("Field 'rebalance_status' is not set");
        }
        return rebalanceStatus;
    }
    
    /**
     * Set the `rebalance_status` field
     */
    public ListRebalanceProgressResponse setRebalanceStatus(int value) {
        this.rebalanceStatus = value;
        this._bitField0 |= _REBALANCE_STATUS_MASK;
        this._cachedSize = -1;
        return this;
    }
    
    /**
     * Clear the `rebalance_status` field
     */
    public ListRebalanceProgressResponse clearRebalanceStatus() {
        // Only the presence bit is dropped. The old int stays in rebalanceStatus, but
        // getRebalanceStatus, totalSize and writeTo ignore it until a value is set again.
        this._bitField0 &= ~_REBALANCE_STATUS_MASK;
        this._cachedSize = -1;
        return this;
    }
    
    
    
    // table_progress field
    private List<PbRebalanceProgressForTable> tableProgresses = null;
    /**
     * Number of live entries at the front of tableProgresses. Entries beyond it are leftovers from
     * a clear and stay in the list, so later adds can overwrite their slots instead of growing the
     * list.
     */
    private int _tableProgressesCount = 0;
    private static final int _TABLE_PROGRESS_FIELD_NUMBER = 3;
    /**
     * Protobuf key for field 3 with wire type 2 (length-delimited): (3 << 3) | 2 = 26. Each list
     * element gets its own key.
     */
    private static final int _TABLE_PROGRESS_TAG = 26;
    private static final int _TABLE_PROGRESS_TAG_SIZE = 
            ProtoCodecUtils.computeVarIntSize(_TABLE_PROGRESS_TAG);
    
    /**
     * Get the count of `tableProgress` field
     */
    public int getTableProgressesCount() { return _tableProgressesCount; }
    
    /**
     * Get the `tableProgress` field at the given index
     */
    public PbRebalanceProgressForTable getTableProgressAt(int index) {
        // The bound is the live count, not the list size, so cleared leftover slots beyond the
        // count cannot be reached.
        if (index < 0 || index >= _tableProgressesCount) {
            throw new IndexOutOfBoundsException("Index " + index + 
                    " is out of the list size (" + _tableProgressesCount + ") for field 'table_progress'");
        }
        return this.tableProgresses.get(index);
    }
    
    /**
     * Get the list of `tableProgress` field
     */
    public List<PbRebalanceProgressForTable> getTableProgressesList() {
        if (_tableProgressesCount == 0) {
            return Collections.emptyList();
        }
        // Returns a subList view of only the live prefix. The view is backed by the internal list,
        // so it reflects later changes made through this message.
        return tableProgresses.subList(0, _tableProgressesCount);
    }
    
    /**
     * Add a new element to the `tableProgress` field
     */
    public PbRebalanceProgressForTable addTableProgress() {
        return addTableProgress(new PbRebalanceProgressForTable());
    }
    
    /**
     * Add an existing element to the `tableProgress` field
     */
    private PbRebalanceProgressForTable addTableProgress(PbRebalanceProgressForTable value) {
        // lazy init the list
        if (this.tableProgresses == null) {
            this.tableProgresses = new ArrayList<>();
        }
        // Reuses a slot left behind by a clear when one exists, replacing the old element;
        // otherwise it appends. For example, after three adds and a clear, the next add writes
        // index 0 and the count becomes 1.
        if (_tableProgressesCount < this.tableProgresses.size()) {
            this.tableProgresses.set(_tableProgressesCount, value);
        } else {
            this.tableProgresses.add(value);
        }
        this._cachedSize = -1;
        // The post-increment returns the element just placed at the old count, then advances the
        // count.
        return tableProgresses.get(_tableProgressesCount++);
    }
    
    /**
     * Add all elements to the `tableProgress` field
     */
    public ListRebalanceProgressResponse addAllTableProgresses(Collection<PbRebalanceProgressForTable> values) {
        // optimize the case where the list is not yet created
        if (this.tableProgresses == null) {
            // With no list yet, an ArrayList argument is adopted as the backing list itself rather
            // than copied, and its size becomes the count. Any other collection is added element
            // by element below.
            if (values instanceof ArrayList) {
                this.tableProgresses = (ArrayList<PbRebalanceProgressForTable>) values;
                this._tableProgressesCount = values.size();
                this._cachedSize = -1;
                return this;
            }
            // just initialize the list
            this.tableProgresses = new ArrayList<>(values.size());
        }
        for (PbRebalanceProgressForTable value : values) {
            addTableProgress(value);
        }
        return this;
    }
    
    /**
     * Clear the `tableProgress` field
     */
    public ListRebalanceProgressResponse clearTableProgress() {
        // Each live element is cleared but kept in the list, and only the count drops to 0.
        for (int idx = 0; idx < _tableProgressesCount; ++idx) {
            tableProgresses.get(idx).clear();
        }
        _tableProgressesCount = 0;
        _cachedSize = -1;
        return this;
    }
    
    
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;
    
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }
    
    @Override
    public void writeTo(WritableOutput _w) {
        // Write field: rebalance_id
        if (hasRebalanceId()) {
            _w.writeVarInt(_REBALANCE_ID_TAG);
            _w.writeVarInt(_rebalanceIdLen);
            _w.writeString(rebalanceId, _rebalanceIdLen);
        }
        
        // Write field: rebalance_status
        if (hasRebalanceStatus()) {
            _w.writeVarInt(_REBALANCE_STATUS_TAG);
            // The status is written as a bare varint after its key, matching wire type 0.
            _w.writeVarInt(rebalanceStatus);
        }
        
        // Write field: table_progress
        for (int _i = 0; _i < _tableProgressesCount; ++_i) {
            PbRebalanceProgressForTable _item = tableProgresses.get(_i);
            // Each element is written as its own key, then a varint length taken from the
            // element's totalSize, then the element's bytes. A list of three items therefore
            // yields three tagged entries.
            _w.writeVarInt(_TABLE_PROGRESS_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        
        // Size of field: rebalance_id
        if (hasRebalanceId()) {
            _size += _REBALANCE_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_rebalanceIdLen);
            _size += _rebalanceIdLen;
        }
        
        // Size of field: rebalance_status
        if (hasRebalanceStatus()) {
            _size += _REBALANCE_STATUS_TAG_SIZE;
            // For example, status 3 adds 1 key byte + 1 varint byte = 2 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(rebalanceStatus);
        }
        
        // Size of field: table_progress
        for (int _i = 0; _i < _tableProgressesCount; ++_i) {
            PbRebalanceProgressForTable _item = tableProgresses.get(_i);
            _size += _TABLE_PROGRESS_TAG_SIZE;
            int _MsgsizeTableProgress = _item.totalSize();
            // For example, an element whose totalSize is 20 adds 1 key byte + 1 length byte + 20
            // bytes = 22.
            _size += ProtoCodecUtils.computeVarIntSize(_MsgsizeTableProgress) + _MsgsizeTableProgress;
        }
        
        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Needed by table_progress
        for (int _i = 0; _i < _tableProgressesCount; ++_i) {
            PbRebalanceProgressForTable _item = tableProgresses.get(_i);
            // Only nested elements contribute here; the two scalar fields add nothing.
            _size += _item.zeroCopySize();
        }
        return _size;
    }
    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // Decoding stops at the absolute index start + _size, so trailing bytes of an enclosing
        // buffer are left unread.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _REBALANCE_ID_TAG: {
                    // Found tag=`rebalance_id`
                    this._bitField0 |= _REBALANCE_ID_MASK;
                    _rebalanceIdLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _index = _buffer.readerIndex();
                    rebalanceId = ProtoCodecUtils.readString(_buffer, _index, _rebalanceIdLen);
                    // readString was given an explicit index, so skipBytes advances the reader
                    // past the string bytes.
                    _buffer.skipBytes(_rebalanceIdLen);
                    break;
                }
                case _REBALANCE_STATUS_TAG: {
                    // Found tag=`rebalance_status`
                    this._bitField0 |= _REBALANCE_STATUS_MASK;
                    rebalanceStatus = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _TABLE_PROGRESS_TAG: {
                    // Found tag=`table_progress`
                    int _tableProgressSize = ProtoCodecUtils.readVarInt(_buffer);
                    // A fresh element is appended and parses exactly the length-prefixed bytes.
                    // Its own end-index loop leaves the reader at the next key of this message.
                    addTableProgress().parseFrom(_buffer, _tableProgressSize);
                    break;
                }
                default: {
                    // Unknown keys are skipped, so fields this class does not define do not stop
                    // the parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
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

    public ListRebalanceProgressResponse clear() {
        rebalanceId = null;
        _rebalanceIdLen = -1;
        // Nested elements are cleared but kept in the list for reuse; only the count is reset.
        for (int _idx = 0; _idx < _tableProgressesCount; ++_idx) {
            tableProgresses.get(_idx).clear();
        }
        _tableProgressesCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        // Zeroing the bits hides both scalars. rebalanceStatus keeps its old value but cannot be
        // read until it is set again.
        _bitField0 = 0;
        return this;

    }
    
    /**
     * Copy all fields from another message
     */
    public ListRebalanceProgressResponse copyFrom(ListRebalanceProgressResponse _other) {
        _cachedSize = -1;
        // Only fields set on _other are copied. A scalar already set here and unset on _other
        // keeps its value, and table progress entries are appended after any live ones.
        if (_other.hasRebalanceId()) {
            setRebalanceId(_other.getRebalanceId());
        }
        
        if (_other.hasRebalanceStatus()) {
            setRebalanceStatus(_other.rebalanceStatus);
        }
        
        for (int _i = 0; _i < _other.getTableProgressesCount(); ++_i) {
            // Each element is copied into a new element created here through that element's own
            // copyFrom.
            addTableProgress().copyFrom(_other.getTableProgressAt(_i));
        }
        
        return this;
    }
    
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Resetting the writer index lets writeTo fill the wrapped array from position 0, up to
        // the exact length given by totalSize.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }
    
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The wrapped array is readable in full, so the whole array is decoded as one message.
        parseFrom(buf, buf.readableBytes());
    }
    
    
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

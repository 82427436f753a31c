/*
 * Holds one optional string, rebalance_id, and encodes it in protobuf wire format over Netty
 * ByteBufs. The setter records the value, sets its presence bit in _bitField0 and caches its UTF-8
 * length. totalSize and writeTo both read that cached length, and totalSize keeps its result in
 * _cachedSize until a setter or clear resets it to -1. parseFrom first clears all state, then
 * decodes tags until the given byte count is consumed, skipping any tag it does not know. An
 * instance with no field set sizes and writes as zero bytes.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * ListRebalanceProgressRequest is used to list rebalance progress, optionally for one rebalance id.
 */
public final class ListRebalanceProgressRequest implements ApiMessage {
    // rebalance_id field
    private String rebalanceId;
    /**
     * UTF-8 byte length of rebalanceId, kept at -1 while the field is unset. It is set in
     * setRebalanceId or read from the wire in parseFrom, so sizing and writing never re-encode the
     * string.
     */
    private int _rebalanceIdLen = -1;
    private static final int _REBALANCE_ID_FIELD_NUMBER = 1;
    /**
     * Protobuf key for field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10. It fits in
     * a one-byte varint.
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
    public ListRebalanceProgressRequest setRebalanceId(String value) {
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
    public ListRebalanceProgressRequest clearRebalanceId() {
        this._bitField0 &= ~_REBALANCE_ID_MASK;
        this.rebalanceId = null;
        this._rebalanceIdLen = -1;
        this._cachedSize = -1;
        return this;
    }
    
    
    private int _bitField0;
    /**
     * No bit is set here, so nothing is required and this class performs no required-field check
     * before writing or after parsing.
     */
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
    }

    @Override
    public int totalSize() {
        // A value of -1 marks the size as unknown; every setter, clearRebalanceId and clear reset
        // it, so a stale size is not returned after a change.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        
        // Size of field: rebalance_id
        if (hasRebalanceId()) {
            // For rebalance id "abc": 1 tag byte + 1 length byte + 3 data bytes = 5 bytes in
            // total.
            _size += _REBALANCE_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_rebalanceIdLen);
            _size += _rebalanceIdLen;
        }
        
        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }
    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // Parsing stops at the absolute index start + _size, so bytes after this message in the
        // same buffer are left for the caller.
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
                    // readString was given an explicit index, so skipBytes moves the reader past
                    // the string before the next tag is read.
                    _buffer.skipBytes(_rebalanceIdLen);
                    break;
                }
                default: {
                    // Tags this class does not define are skipped rather than rejected, so a
                    // message carrying extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // Kept so getParsedByteBuf can return the buffer this message was decoded from; clear
        // drops the reference.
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

    public ListRebalanceProgressRequest clear() {
        rebalanceId = null;
        _rebalanceIdLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;

    }
    
    /**
     * Copy all fields from another message
     */
    public ListRebalanceProgressRequest copyFrom(ListRebalanceProgressRequest _other) {
        _cachedSize = -1;
        if (_other.hasRebalanceId()) {
            setRebalanceId(_other.getRebalanceId());
        }
        
        return this;
    }
    
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer starts with its writer index at the array's end. Resetting it to 0
        // lets writeTo fill the array from the start, and the array was sized exactly by
        // totalSize.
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

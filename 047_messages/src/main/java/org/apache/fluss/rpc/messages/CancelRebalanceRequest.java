/*
 * Holds a request to cancel a rebalance, identified by an optional rebalance id string, and
 * converts it to and from protobuf wire format. setRebalanceId rejects null, stores the string,
 * sets its presence bit and caches its UTF-8 length, which totalSize and writeTo both reuse. With
 * no required fields, an unset id is just left out, and parseFrom never fails because it is
 * absent. parseFrom clears the message, then reads tagged fields up to the given size and skips
 * unknown ones.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Proto message for CancelRebalanceRequest. */
public final class CancelRebalanceRequest implements ApiMessage {
    private String rebalanceId;
    
    /**
     * Byte length of the UTF-8 encoding, which can exceed the char count; -1 while unset.
     */
    private int _rebalanceIdLen = -1;
    private static final int _REBALANCE_ID_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 2 = 10, meaning field 1, length-delimited.
     */
    private static final int _REBALANCE_ID_TAG = 
                10;
    private static final int _REBALANCE_ID_TAG_SIZE = 
            ProtoCodecUtils.computeVarIntSize(_REBALANCE_ID_TAG);
    private static final int _REBALANCE_ID_MASK = 0x000001;
    public boolean hasRebalanceId() { return (_bitField0 & _REBALANCE_ID_MASK) != 0; }
    public String getRebalanceId() {
        if (!hasRebalanceId()) {
            throw new IllegalStateException("Field 'rebalance_id' is not set");
        }
        
        return rebalanceId;
    }
    public  CancelRebalanceRequest setRebalanceId(String rebalanceId) {
        // Null is rejected up front; clearRebalanceId is how the field is unset.
        if (rebalanceId == null) {
            throw new NullPointerException("Field 'rebalance_id' cannot be null");
        }
        
        this.rebalanceId = rebalanceId;
        _bitField0 |= _REBALANCE_ID_MASK;
        
        this._rebalanceIdLen = ProtoCodecUtils.computeStringUTF8Size(rebalanceId);
        this._cachedSize = -1;
        
        return this;
    }
    public CancelRebalanceRequest clearRebalanceId() {
        _bitField0 &= ~_REBALANCE_ID_MASK;
        this.rebalanceId = null;
        this._rebalanceIdLen = -1;
        // Resetting the cache makes the next totalSize call leave out the id's bytes.
        this._cachedSize = -1;
        
        return this;
    }
    
    
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 =
        0
            ;
    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }
    @Override
    public void writeTo(WritableOutput _w) {
        // Only a set id is written: its tag, its varint byte length, then its UTF-8 bytes.
        if (hasRebalanceId()) {
            _w.writeVarInt(_REBALANCE_ID_TAG);
            _w.writeVarInt(_rebalanceIdLen);
            
            _w.writeString(rebalanceId, _rebalanceIdLen);
        }
        
        
    }
    
    @Override
    public int totalSize() {
        
        // A non-negative cached value is reused until a setter, clearRebalanceId or clear resets
        // it.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if (hasRebalanceId()) {
            // Example: id "r-1" is 3 bytes, so 1 tag byte + 1 length byte + 3 = 5 bytes in all.
            _size += _REBALANCE_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_rebalanceIdLen);
            _size += _rebalanceIdLen;
        }
        
        
        _cachedSize = _size;
        return _size;
    }
    
    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }
    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first drops any id from an earlier parse or set, so an input without the tag
        // yields an unset id.
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            
            switch (_tag) {
                case 
                _REBALANCE_ID_TAG
                    : {
                    _bitField0 |= _REBALANCE_ID_MASK;
                    _rebalanceIdLen = ProtoCodecUtils.readVarInt(_buffer);
                    // readString is given an absolute start index and length, so the skipBytes
                    // below is what advances the reader past the text.
                    final int _stringStartIdx = _buffer.readerIndex();
                    rebalanceId = ProtoCodecUtils.readString(
                        _buffer,
                        _stringStartIdx,
                        _rebalanceIdLen);
                    _buffer.skipBytes(_rebalanceIdLen);
                    break;
                }
                
                default: {
                    // Tags other than 10 are skipped, so extra fields do not make parsing fail.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        
        // Kept only for getParsedByteBuf; the id has already been decoded into a String.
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
    
    
    
    public CancelRebalanceRequest clear() {
        rebalanceId = null;
        this._rebalanceIdLen = -1;
        
        
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }
    public CancelRebalanceRequest copyFrom(CancelRebalanceRequest _other) {
        _cachedSize = -1;
        // An id unset in _other leaves this message's id unchanged.
        if (_other.hasRebalanceId())
            setRebalanceId(_other.getRebalanceId());
        return this;
    }
    
    
    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize; an unset id gives an empty array.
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
    
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

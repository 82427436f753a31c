/*
 * Represents an empty cancel-rebalance response: with no fields, it encodes to zero bytes, and
 * parsing only skips whatever tags the input holds. It still caches its size and keeps a reference
 * to the parsed buffer.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Proto message for CancelRebalanceResponse. */
public final class CancelRebalanceResponse implements ApiMessage {
    
    
    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }
    /**
     * Writes nothing, since the message body is always empty.
     */
    @Override
    public void writeTo(WritableOutput _w) {
        
    }
    
    @Override
    public int totalSize() {
        
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // With no fields the size is always 0, and the cache holds that 0 once it has been
        // computed.
        int _size = 0;
        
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
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        // Every tag falls through to default, so each field in the input is skipped until _endIdx
        // is reached.
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            
            switch (_tag) {
                
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        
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
    
    
    
    /**
     * There are no fields or presence bits, so only the parsed buffer and the cache are reset.
     */
    public CancelRebalanceResponse clear() {
        
        
        _parsedBuffer = null;
        _cachedSize = -1;
        
        return this;
    }
    /**
     * There is nothing to copy; only the cache is reset.
     */
    public CancelRebalanceResponse copyFrom(CancelRebalanceResponse _other) {
        _cachedSize = -1;
        
        return this;
    }
    
    
    @Override
    public byte[] toByteArray() {
        // Always produces a zero-length array.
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

/*
 * Holds a client authentication request with two required fields, a protocol string and a token
 * byte array, and converts it to and from protobuf wire format. Each setter stores its value, sets
 * that field's bit in _bitField0, records the encoded length and resets the cached size, and
 * writeTo and totalSize reuse those lengths. writeTo and totalSize both call checkRequiredFields
 * first, so both fields must be set before the message can be sized or written. parseFrom clears
 * the message, reads tagged fields until the given byte count is consumed, skips unknown tags, and
 * throws if either field is still missing.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Proto message used to authenticate a client. */
public final class AuthenticateRequest implements ApiMessage {
    private String protocol;
    
    /**
     * UTF-8 byte length of protocol, cached by setProtocol or read from the wire; -1 while unset.
     */
    private int _protocolLen = -1;
    private static final int _PROTOCOL_FIELD_NUMBER = 1;
    /**
     * Protobuf tag formed as field number shifted left 3, ORed with wire type 2
     * (length-delimited): (1 << 3) | 2 = 10.
     */
    private static final int _PROTOCOL_TAG = 
                10;
    private static final int _PROTOCOL_TAG_SIZE = 
            ProtoCodecUtils.computeVarIntSize(_PROTOCOL_TAG);
    /**
     * Bit in _bitField0 that marks protocol as set; _REQUIRED_FIELDS_MASK0 includes it.
     */
    private static final int _PROTOCOL_MASK = 0x000001;
    public boolean hasProtocol() { return (_bitField0 & _PROTOCOL_MASK) != 0; }
    public String getProtocol() {
        if (!hasProtocol()) {
            throw new IllegalStateException("Field 'protocol' is not set");
        }
        
        return protocol;
    }
    public  AuthenticateRequest setProtocol(String protocol) {
        if (protocol == null) {
            throw new NullPointerException("Field 'protocol' cannot be null");
        }
        
        this.protocol = protocol;
        _bitField0 |= _PROTOCOL_MASK;
        
        // The length is computed once here so that totalSize and writeTo can use it without
        // encoding the string again.
        this._protocolLen = ProtoCodecUtils.computeStringUTF8Size(protocol);
        this._cachedSize = -1;
        
        return this;
    }
    public AuthenticateRequest clearProtocol() {
        _bitField0 &= ~_PROTOCOL_MASK;
        this.protocol = null;
        this._protocolLen = -1;
        
        return this;
    }
    private byte[] token = null;
    
    private int _tokenLen = -1;
    private static final int _TOKEN_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 2 = 18, meaning field 2, length-delimited.
     */
    private static final int _TOKEN_TAG = 
                18;
    private static final int _TOKEN_TAG_SIZE = 
            ProtoCodecUtils.computeVarIntSize(_TOKEN_TAG);
    private static final int _TOKEN_MASK = 0x000002;
    public boolean hasToken() { return (_bitField0 & _TOKEN_MASK) != 0; }
    public int getTokenSize() {
        if (!hasToken()) {
            throw new IllegalStateException("Field 'token' is not set");
        }
        
        return _tokenLen;
    }
    /**
     * Unlike getProtocol, this does not check hasToken and returns null when no token is set; the
     * array is the one given to setToken or allocated by parseFrom, not a copy.
     */
    public byte[] getToken() {
        return token;
    }
    public  AuthenticateRequest setToken(byte[] token) {
        
        this.token = token;
        _bitField0 |= _TOKEN_MASK;
        
        this._tokenLen = token.length;
        this._cachedSize = -1;
        
        return this;
    }
    public AuthenticateRequest clearToken() {
        _bitField0 &= ~_TOKEN_MASK;
        this.token = null;
        this._tokenLen = -1;
        
        return this;
    }
    
    
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 =
        0
            | _PROTOCOL_MASK
            | _TOKEN_MASK;
    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes appended, taken as the change in the buffer's writer index.
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }
    @Override
    public void writeTo(WritableOutput _w) {
        // Throws IllegalStateException before anything is written if protocol or token is unset.
        checkRequiredFields();
        {
            // Each field is written as its tag, then its varint length, then its payload bytes.
            _w.writeVarInt(_PROTOCOL_TAG);
            _w.writeVarInt(_protocolLen);
            
            _w.writeString(protocol, _protocolLen);
        }
        
        {
            _w.writeVarInt(_TOKEN_TAG);
            _w.writeVarInt(_tokenLen);
            
            _w.writeByteArray(token, 0, _tokenLen);
        }
        
        
    }
    
    @Override
    public int totalSize() {
        checkRequiredFields();
        // A non-negative cached value is reused; setters and clear reset it to -1 to force a
        // recount.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        {
            // Example: protocol "abc" costs 1 tag byte + 1 length byte + 3 = 5; a 200-byte token
            // costs 1 + 2 (200 needs two varint bytes) + 200 = 203; total 208.
            _size += _PROTOCOL_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_protocolLen);
            _size += _protocolLen;
        }
        
        {
            _size += _TOKEN_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_tokenLen) + _tokenLen;
        }
        
        
        _cachedSize = _size;
        return _size;
    }
    
    @Override
    public int zeroCopySize() {
        // No field here is counted as zero-copy, so this is always 0.
        int _size = 0;
        return _size;
    }
    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first keeps fields from an earlier parse or set from carrying over into this
        // one.
        clear();
        // _size bounds the message, and bytes beyond _endIdx are left unread for the caller.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            
            switch (_tag) {
                case 
                _PROTOCOL_TAG
                    : {
                    _bitField0 |= _PROTOCOL_MASK;
                    _protocolLen = ProtoCodecUtils.readVarInt(_buffer);
                    // readString is given an absolute start index and length, so the skipBytes
                    // below is what advances the reader past the text.
                    final int _stringStartIdx = _buffer.readerIndex();
                    protocol = ProtoCodecUtils.readString(
                        _buffer,
                        _stringStartIdx,
                        _protocolLen);
                    _buffer.skipBytes(_protocolLen);
                    break;
                }
                
                case 
                _TOKEN_TAG
                    : {
                    _bitField0 |= _TOKEN_MASK;
                    _tokenLen = ProtoCodecUtils.readVarInt(_buffer);
                    // The declared length sizes a new array, which readBytes fills from the
                    // buffer.
                    token = new byte[_tokenLen];
                    _buffer.readBytes(token);
                    break;
                }
                
                
                
                default: {
                    // Tags other than 10 and 18 are skipped, so extra fields do not make parsing
                    // fail.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        
        // If protocol or token was absent from the whole range, this throws IllegalStateException.
        checkRequiredFields();
        // Kept only so getParsedByteBuf can return it; isLazilyParsed is false because every field
        // has already been read out.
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
    public AuthenticateRequest clear() {
        protocol = null;
        this._protocolLen = -1;
        token = null;
        this._tokenLen = -1;
        
        
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }
    /**
     * Copies only the fields set in _other, so a field unset there keeps its current value here;
     * the token array is shared, not copied.
     */
    public AuthenticateRequest copyFrom(AuthenticateRequest _other) {
        _cachedSize = -1;
        if (_other.hasProtocol())
            setProtocol(_other.getProtocol());
            if (_other.hasToken())
            setToken(_other.getToken());
        return this;
    }
    
    
    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize, and writerIndex(0) makes the wrapped buffer
        // start empty so writeTo fills it from the front.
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

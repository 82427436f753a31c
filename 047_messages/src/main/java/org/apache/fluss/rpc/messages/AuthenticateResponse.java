/*
 * Holds an authentication response with one optional field, a challenge byte array, and converts
 * it to and from protobuf wire format. No field is required, so writing, sizing and parsing never
 * fail for a missing field, and an unset challenge is simply left out. setChallenge records the
 * array, its length and the presence bit, and resets the size that totalSize caches. parseFrom
 * clears the message, reads the challenge if its tag appears and skips any other tag.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Proto message returned while authenticating a client. */
public final class AuthenticateResponse implements ApiMessage {
    private byte[] challenge = null;
    
    /**
     * -1 while unset; otherwise the byte count written after the tag.
     */
    private int _challengeLen = -1;
    private static final int _CHALLENGE_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 2 = 10, meaning field 1, length-delimited.
     */
    private static final int _CHALLENGE_TAG = 
                10;
    private static final int _CHALLENGE_TAG_SIZE = 
            ProtoCodecUtils.computeVarIntSize(_CHALLENGE_TAG);
    private static final int _CHALLENGE_MASK = 0x000001;
    public boolean hasChallenge() { return (_bitField0 & _CHALLENGE_MASK) != 0; }
    public int getChallengeSize() {
        if (!hasChallenge()) {
            throw new IllegalStateException("Field 'challenge' is not set");
        }
        
        return _challengeLen;
    }
    /**
     * Returns null when unset instead of throwing, and hands back the stored array itself.
     */
    public byte[] getChallenge() {
        return challenge;
    }
    public  AuthenticateResponse setChallenge(byte[] challenge) {
        
        this.challenge = challenge;
        _bitField0 |= _CHALLENGE_MASK;
        
        // A zero-length array still counts as set and is written as a tag plus a zero length, 2
        // bytes in all.
        this._challengeLen = challenge.length;
        this._cachedSize = -1;
        
        return this;
    }
    public AuthenticateResponse clearChallenge() {
        _bitField0 &= ~_CHALLENGE_MASK;
        this.challenge = null;
        this._challengeLen = -1;
        this._cachedSize = -1;
        
        return this;
    }
    
    
    private int _bitField0;
    /**
     * Zero, since no field is required, which is why this class has no checkRequiredFields.
     */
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
        // When challenge is unset nothing is written, and the message encodes to zero bytes.
        if (hasChallenge()) {
            _w.writeVarInt(_CHALLENGE_TAG);
            _w.writeVarInt(_challengeLen);
            
            _w.writeByteArray(challenge, 0, _challengeLen);
        }
        
        
    }
    
    @Override
    public int totalSize() {
        
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if (hasChallenge()) {
            _size += _CHALLENGE_TAG_SIZE;
            // Example: a 16-byte challenge costs 1 tag byte + 1 length byte + 16 = 18 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(_challengeLen) + _challengeLen;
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
        clear();
        // Parsing stops at readerIndex + _size, so a size of 0 leaves the message empty.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            
            switch (_tag) {
                case 
                _CHALLENGE_TAG
                    : {
                    _bitField0 |= _CHALLENGE_MASK;
                    _challengeLen = ProtoCodecUtils.readVarInt(_buffer);
                    // The declared length sizes a new array, which readBytes fills from the
                    // buffer.
                    challenge = new byte[_challengeLen];
                    _buffer.readBytes(challenge);
                    break;
                }
                
                default: {
                    // Any tag other than 10 is skipped, not rejected.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        
        // Kept only for getParsedByteBuf; the challenge has already been copied out.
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
    
    
    
    public AuthenticateResponse clear() {
        challenge = null;
        this._challengeLen = -1;
        
        
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }
    public AuthenticateResponse copyFrom(AuthenticateResponse _other) {
        _cachedSize = -1;
        // An unset challenge in _other leaves this message's challenge unchanged, and a copied
        // array is shared, not duplicated.
        if (_other.hasChallenge())
            setChallenge(_other.getChallenge());
        return this;
    }
    
    
    @Override
    public byte[] toByteArray() {
        // With no challenge set, totalSize is 0 and the result is an empty array.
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

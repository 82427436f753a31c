/*
 * Holds a put response as a repeated list of per-bucket result sub-messages, using the same
 * protobuf-style encoding as the request. totalSize adds, per entry, one tag byte, a varint length
 * and the entry's own size, and caches the total until an add, clear or copy resets it; writeTo
 * emits the entries in list order with the same framing. parseFrom clears the instance and appends
 * one sub-message per field 1 tag, skipping other tags. With no required fields, an empty response
 * encodes to zero bytes.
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

public final class PutKvResponse implements  ApiMessage  {
    
    /**
     * Only the first _bucketsRespsCount entries are live; later ones can be left by a clear and
     * are overwritten by later adds.
     */
    private List<PbPutKvRespForBucket> bucketsResps = null;
    
    private int _bucketsRespsCount = 0;
    
    private static final int _BUCKETS_RESP_FIELD_NUMBER = 1;
    /**
     * Field 1, length-delimited wire type 2: 1 << 3 | 2 = 10.
     */
    private static final int _BUCKETS_RESP_TAG = 10;  // (field_number << 3) | wire_type
    private static final int _BUCKETS_RESP_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKETS_RESP_TAG);
    
    // Bitfields for tracking optional/required fields
    private int _bitField0;
    
    // Masks for checking required fields
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    
    /** Returns the number of bucketsResps. */
    public int getBucketsRespsCount() {
        return _bucketsRespsCount;
    }
    
    /** Gets the bucketsResp at the specified index. */
    public PbPutKvRespForBucket getBucketsRespAt(int idx) {
        if (idx >= 0 && idx < _bucketsRespsCount) {
            return bucketsResps.get(idx);
        }
        throw new IndexOutOfBoundsException(
            "Index " + idx + " is out of the list size (" + _bucketsRespsCount + ") for field 'buckets_resp'");
    }
    
    /** Returns the bucketsResps as a list. */
    public List<PbPutKvRespForBucket> getBucketsRespsList() {
        if (_bucketsRespsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view over the live prefix of the backing list, not a copy.
        return this.bucketsResps.subList(0, _bucketsRespsCount);
    }
    
    /** Adds a new bucketsResp and returns it. */
    public PbPutKvRespForBucket addBucketsResp() {
        return addBucketsResp(new PbPutKvRespForBucket());
    }
    
    /**
     * Reuses a leftover slot at the current count when one exists, otherwise appends, then
     * advances the count and returns the stored message.
     */
    private PbPutKvRespForBucket addBucketsResp(PbPutKvRespForBucket message) {
        if (bucketsResps == null) {
            bucketsResps = new ArrayList<>();
        }
        if (_bucketsRespsCount < this.bucketsResps.size()) {
            this.bucketsResps.set(_bucketsRespsCount, message);
        } else {
            this.bucketsResps.add(message);
        }
        _cachedSize = -1;
        return bucketsResps.get(_bucketsRespsCount++);
    }
    
    /** Adds all bucketsResps to this instance. */
    public PutKvResponse addAllBucketsResps(Collection<PbPutKvRespForBucket> messages) {
        if (bucketsResps == null) {
            if (messages instanceof ArrayList) {
                // With no list yet, an ArrayList argument is adopted as the storage itself and
                // shared with the caller, and all its elements count as live.
                bucketsResps = (ArrayList) messages;
                _bucketsRespsCount = messages.size();
                _cachedSize = -1;
                return this;
            }
            bucketsResps = new ArrayList<>(messages.size());
        }
        for (PbPutKvRespForBucket message : messages) {
            addBucketsResp(message);
        }
        return this;
    }
    
    /** Clears the repeated bucketsResps. */
    public PutKvResponse clearBucketsResp() {
        // Entries are cleared but stay in the backing list. The count and cached size reset.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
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
    public void writeTo (WritableOutput _w) {
        // Write field: bucketsResps (number=1, type=message)
            for (int i = 0; i < _bucketsRespsCount; i++) {
                PbPutKvRespForBucket _item = bucketsResps.get(i);
                _w.writeVarInt(_BUCKETS_RESP_TAG);
                // The length prefix is the entry's totalSize, computed before its body is written.
                _w.writeVarInt(_item.totalSize());
                _item.writeTo(_w);
            }
    }
    
    @Override
    public int totalSize() {
        // Adds, clears and copyFrom reset it to -1, forcing a recount.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        
        // Field: bucketsResps (number=1, type=message)
        {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbPutKvRespForBucket _item = bucketsResps.get(i);
                _size += _BUCKETS_RESP_TAG_SIZE;
                int MsgsizeBucketsResp = _item.totalSize();
                // A 200-byte entry adds 1 + 2 + 200 = 203 bytes.
                _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsResp) + MsgsizeBucketsResp;
            }
        }
        
        _cachedSize = _size;
        return _size;
    }
    
    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Field: bucketsResps (number=1, type=message)
        {
            for (int i = 0; i < _bucketsRespsCount; i++) {
                PbPutKvRespForBucket _item = bucketsResps.get(i);
                // Only the sub-messages contribute; this message adds nothing of its own.
                _size += _item.zeroCopySize();
            }
        }
        return _size;
    }
    
    
    
    @Override
    public void parseFrom (ByteBuf _buffer, int _size) {
        // Starting from a cleared state makes parsing replace earlier entries rather than add to
        // them.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKETS_RESP_TAG:
                    {
                        int _bucketsRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse reads exactly the declared length, leaving the reader
                        // at the next tag.
                        addBucketsResp().parseFrom(_buffer, _bucketsRespSize);
                    }
                    break;
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // No required-field check follows because this message has no required fields.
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
    
    
    /** Resets all fields to their default values. */
    public PutKvResponse clear() {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            // Entries are cleared in place and stay in the list for reuse.
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
        
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }
    
    /** Copies all fields from another PutKvResponse instance. */
    public PutKvResponse copyFrom(PutKvResponse _other) {
        // Entries are appended after any existing ones; call clear first for an exact copy.
        _cachedSize = -1;
        for (int i = 0; i < _other.getBucketsRespsCount(); i++) {
            addBucketsResp().copyFrom(_other.getBucketsRespAt(i));
        }
        return this;
    }
    
    @Override
    public byte[] toByteArray() {
        // Sizing first gives the exact array length; the writer index is then reset to 0 so
        // writing starts at the front.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }
    
    @Override
    public void parseFrom(byte[] bytes){
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
    
    // Private fields for internal state
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

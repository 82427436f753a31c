/*
 * Holds a lookup response: a repeated list of nested PbLookupRespForBucket messages under field 1,
 * converted to and from a protobuf-style encoding. Each element is written as a tag, its own
 * totalSize as a length varint, and then its bytes, so sizing and writing both call into every
 * element. The backing list can be longer than _bucketsRespsCount. clear keeps cleared elements in
 * it, getters and encoding look only at the first count entries, and the next add overwrites the
 * slot at the count. No field is required, so an empty response encodes as zero bytes.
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
public final class LookupResponse implements ApiMessage {
    /**
     * Null until the first add or adoption; clear empties the elements but does not set the list
     * back to null.
     */
    private List<PbLookupRespForBucket> bucketsResps = null;
    private int _bucketsRespsCount = 0;
    private static final int _BUCKETS_RESP_FIELD_NUMBER = 1;
    private static final int _BUCKETS_RESP_TAG = (_BUCKETS_RESP_FIELD_NUMBER << 3)
        | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _BUCKETS_RESP_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKETS_RESP_TAG);
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    
    /**
     * Returns the number of elements in the field buckets_resp
     */
    public int getBucketsRespsCount() {
        return _bucketsRespsCount;
    }
    
    /**
     * Returns the element at the given index of the field buckets_resp
     */
    public PbLookupRespForBucket getBucketsRespAt(int idx) {
        // The bound is the count rather than the list size, so leftover entries past the count
        // cannot be reached.
        if (idx < 0 || idx >= _bucketsRespsCount) {
            throw new IndexOutOfBoundsException(
              "Index " + idx + " is out of the list size (" + _bucketsRespsCount + ") for field 'buckets_resp'");
        }
        return bucketsResps.get(idx);
    }
    
    /**
     * Returns a modifiable list of the repeated field buckets_resp
     */
    public List<PbLookupRespForBucket> getBucketsRespsList() {
        if (_bucketsRespsCount == 0) {
            return Collections.emptyList();
        }
        // The result is a view of the first count entries, so changes made through it write into
        // this message's backing list.
        return bucketsResps.subList(0, _bucketsRespsCount);
    }
    
    /**
     * Adds an element to the field buckets_resp and returns it for further modification.
     */
    public PbLookupRespForBucket addBucketsResp() {
        return addBucketsResp(new PbLookupRespForBucket());
    }
    
    private PbLookupRespForBucket addBucketsResp(PbLookupRespForBucket _o) {
        if (bucketsResps == null) {
            bucketsResps = new ArrayList<PbLookupRespForBucket>();
        }
        // A slot left behind by clear is overwritten; otherwise the element is appended. The
        // post-increment below returns it and advances the count.
        if (_bucketsRespsCount < bucketsResps.size()) {
            bucketsResps.set(_bucketsRespsCount, _o);
        } else {
            bucketsResps.add(_o);
        }
        _cachedSize = -1;
        return bucketsResps.get(_bucketsRespsCount++);
    }
    
    /**
     * Adds the elements of {@code bucketsResps} to the field; when the field is empty and the
     * argument is an ArrayList, that list is used directly
     */
    public LookupResponse addAllBucketsResps(Collection<PbLookupRespForBucket> bucketsResps) {
        // The list is adopted only when no backing list exists yet. After clear or a parse, even
        // an ArrayList argument has its elements appended one at a time.
        if (this.bucketsResps == null) {
            if (bucketsResps instanceof ArrayList<?>) {
                // The adopted list is shared, not copied. Later adds here go into the caller's
                // list, and the caller's changes show up here.
                this.bucketsResps = (ArrayList<PbLookupRespForBucket>) bucketsResps;
                _bucketsRespsCount = bucketsResps.size();
                _cachedSize = -1;
                return this;
            }
            this.bucketsResps = new ArrayList<>(bucketsResps.size());
        }
        for (PbLookupRespForBucket _o : bucketsResps) {
            addBucketsResp(_o);
        }
        return this;
    }
    
    /**
     * Removes the elements of the field buckets_resp
     */
    public LookupResponse clearBucketsResp() {
        // Elements are cleared and kept for reuse. The count and cached size are reset.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
        _cachedSize = -1;
        return this;
    }
    
    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the bytes written, taken as the difference between the writer index before and
        // after.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }
    
    @Override
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbLookupRespForBucket _item = bucketsResps.get(i);
            _w.writeVarInt(_BUCKETS_RESP_TAG);
            // The length prefix comes from the element's totalSize, so a reader knows where each
            // nested message ends.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }
    
    @Override
    public int totalSize() {
        // Only this object's own mutators reset the cache, not edits made directly to an element
        // already in the list. Fill in each element before sizing.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbLookupRespForBucket _item = bucketsResps.get(i);
            _size += _BUCKETS_RESP_TAG_SIZE;
            int MsgsizeBucketsResp = _item.totalSize();
            // For example, a 300-byte element needs a 2-byte length varint, so it adds
            // _BUCKETS_RESP_TAG_SIZE + 2 + 300.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsResp) + MsgsizeBucketsResp;
        }
        
        _cachedSize = _size;
        return _size;
    }
    
    @Override
    public int zeroCopySize() {
        int _size = 0;
        // The total is the sum of the elements' zero-copy sizes; this message adds none of its
        // own.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbLookupRespForBucket _item = bucketsResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }
    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first resets the count, so elements from an earlier parse are not kept.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKETS_RESP_TAG: {
                    // The length is read first, and the new element parses exactly that many bytes
                    // before the loop continues.
                    int _bucketsRespSize = ProtoCodecUtils.readVarInt(_buffer);
                    addBucketsResp()
                        .parseFrom(_buffer, _bucketsRespSize);
                    break;
                }
                default: {
                    // Tags other than buckets_resp go to skipUnknownField, and parsing carries on
                    // with the next tag.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // Kept so that getParsedByteBuf can return it; clear sets it back to null.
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
    
    public LookupResponse clear() {
        // Elements are cleared in place and stay in the list; only the count drops to zero.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }
    
    /**
     * Does not clear first, so existing elements stay and the other response's elements are
     * appended. Each one is copied into a newly created element, so the element objects are not
     * shared.
     */
    public LookupResponse copyFrom(LookupResponse _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getBucketsRespsCount(); i++) {
            addBucketsResp().copyFrom(_other.getBucketsRespAt(i));
        }
        return this;
    }
    
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer starts with its writer index at the end of the array. It is reset
        // to 0 so writing fills the exact-size array from byte 0.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }
    
    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
    
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

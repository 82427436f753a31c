/*
 * Holds a list of per-bucket prefix lookup results and encodes and decodes it in the protobuf wire
 * format through ProtoCodecUtils. Each result is written as one length-prefixed nested message
 * under the same tag. No field is required, so an empty response encodes to zero bytes. Adds reset
 * the cached size, totalSize computes and caches the encoded length, and parseFrom clears the
 * object before reading tags up to the given byte count. Live entries are counted by
 * _bucketsRespsCount, so clearing keeps the list for later adds.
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
 * A generic implementation of {@link ApiMessage}.
 *
 */
public final  class PrefixLookupResponse implements ApiMessage {
    
    /**
     * Null until the first add; readers check the count before touching it.
     */
    private List<PbPrefixLookupRespForBucket> bucketsResps = null;
    private int _bucketsRespsCount = 0;
    private static final int _BUCKETS_RESP_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field number 1 with wire type 2 (length-delimited).
     */
    private static final int _BUCKETS_RESP_TAG =
                    10;
    private static final int _BUCKETS_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_RESP_TAG);
    private int _bitField0;
    /**
     * A mask of 0 means no field is required, so no presence check runs when encoding or decoding.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    // Field accessors
    public int getBucketsRespsCount() {
        return _bucketsRespsCount;
    }

    public PbPrefixLookupRespForBucket getBucketsRespAt(int idx) {
        if (idx >= 0 && idx < _bucketsRespsCount) {
            return bucketsResps.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _bucketsRespsCount
                        + ") for field 'buckets_resp'");
    }

    public List<PbPrefixLookupRespForBucket> getBucketsRespsList() {
        if (_bucketsRespsCount == 0) {
            return Collections.emptyList();
        }
        // The returned view stops at the live count and writes through to this message.
        return this.bucketsResps.subList(0, _bucketsRespsCount);
    }

    public PbPrefixLookupRespForBucket addBucketsResp() {
        return addBucketsResp(new PbPrefixLookupRespForBucket());
    }

    private PbPrefixLookupRespForBucket addBucketsResp(PbPrefixLookupRespForBucket value) {
        if (this.bucketsResps == null) {
            this.bucketsResps = new ArrayList<>();
        }
        // A slot kept from an earlier clear is overwritten instead of appending.
        if (_bucketsRespsCount < this.bucketsResps.size()) {
            this.bucketsResps.set(_bucketsRespsCount, value);
        } else {
            this.bucketsResps.add(value);
        }
        _cachedSize = -1;
        return bucketsResps.get(_bucketsRespsCount++);
    }

    public PrefixLookupResponse addAllBucketsResps(Collection<PbPrefixLookupRespForBucket> values) {
        if (this.bucketsResps == null) {
            if (values instanceof ArrayList) {
                // An ArrayList given while the list is still null is taken over directly, not
                // copied, and its size becomes the count.
                this.bucketsResps = (ArrayList<PbPrefixLookupRespForBucket>) values;
                this._bucketsRespsCount = values.size();
                this._cachedSize = -1;
                return this;
            }
            this.bucketsResps = new ArrayList<>(values.size());
        }
        for (PbPrefixLookupRespForBucket v : values) {
            addBucketsResp(v);
        }
        return this;
    }

    public PrefixLookupResponse clearBucketsResp() {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            // Entries are cleared but kept in the list; only the count drops to 0.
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
        // The result is the number of bytes this call appended.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbPrefixLookupRespForBucket _item = bucketsResps.get(i);
            _w.writeVarInt(_BUCKETS_RESP_TAG);
            // Each result is preceded by its byte length so the reader can bound its nested parse.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // A non-negative cache is reused; adds and clears reset it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbPrefixLookupRespForBucket _item = bucketsResps.get(i);
            _size += _BUCKETS_RESP_TAG_SIZE;
            int MsgsizeBucketsResp = _item.totalSize();
            // Example: results of 3 and 200 bytes give 1+1+3 = 5 and 1+2+200 = 203, because 200
            // needs a two-byte varint, so the total is 208.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsResp) + MsgsizeBucketsResp;
        }

        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbPrefixLookupRespForBucket _item = bucketsResps.get(i);
            // Only nested results contribute, since this message has no fields of its own outside
            // them.
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // The loop stops once the bytes given by _size are consumed.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKETS_RESP_TAG:
                    {
                        int _bucketsRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        // A new entry is appended and parses the length-prefixed bytes that
                        // follow.
                        addBucketsResp().parseFrom(_buffer, _bucketsRespSize);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped so the parse can go on past them.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // The source buffer is kept for getParsedByteBuf.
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

    // Cleanup
    public PrefixLookupResponse clear() {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    // Copy from
    public PrefixLookupResponse copyFrom(PrefixLookupResponse _other) {
        // Results from _other are added after existing ones, not in their place.
        this._cachedSize = -1;

        for (int i = 0; i < _other.getBucketsRespsCount(); i++) {
            addBucketsResp().copyFrom(_other.getBucketsRespAt(i));
        }

        return this;
    }

    // Serialize to a byte array
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The writer index is reset because a wrapped array starts out full.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    // Parse from a byte array
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    // Cached size
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds a repeated list of per-bucket offset results and converts it to and from the protobuf wire
 * format. Each element is written as field 1 with length-delimited encoding. Callers build the
 * list with addBucketsResp or addAllBucketsResps, or fill it by parsing, and writeTo or
 * toByteArray then emit it, using totalSize for the length prefixes and for buffer sizing. The
 * backing list and the live count are kept apart, so clearing drops elements logically while
 * keeping the list, and later adds overwrite the slots below its size.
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

public final class ListOffsetsResponse implements ApiMessage {
    private List<PbListOffsetsRespForBucket> bucketsResps = null;

    /**
     * Live element count. Entries of bucketsResps at or past this index are left over from before
     * a clear and are not part of the message.
     */
    private int _bucketsRespsCount = 0;

    private static final int _BUCKETS_RESP_FIELD_NUMBER = 1;

    /**
     * Protobuf key for field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10, which fits
     * in one varint byte.
     */
    private static final int _BUCKETS_RESP_TAG = 10;

    private static final int _BUCKETS_RESP_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKETS_RESP_TAG);

    /** Number of elements in field {@code buckets_resp}. */
    public int getBucketsRespsCount() {
        return _bucketsRespsCount;
    }

    /** Element at {@code idx} of field {@code buckets_resp}. */
    public PbListOffsetsRespForBucket getBucketsRespAt(int idx) {
        // The range check uses the count, not the list size, so a slot kept after a clear reads as
        // out of range: with a count of 2, idx 2 throws even if the list holds 5 entries.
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

    /** List of field {@code buckets_resp}. */
    public List<PbListOffsetsRespForBucket> getBucketsRespsList() {
        if (_bucketsRespsCount == 0) {
            return Collections.<PbListOffsetsRespForBucket>emptyList();
        }
        // Returns a view of the live prefix that is backed by the internal list.
        return this.bucketsResps.subList(0, _bucketsRespsCount);
    }

    /** Add element to field {@code buckets_resp}. */
    public PbListOffsetsRespForBucket addBucketsResp() {
        return addBucketsResp(new PbListOffsetsRespForBucket());
    }

    /**
     * Reuses a slot left by a clear when one exists, otherwise appends. It then returns the stored
     * element and advances the count.
     */
    private PbListOffsetsRespForBucket addBucketsResp(PbListOffsetsRespForBucket bucketsResp) {
        if (this.bucketsResps == null) {
            this.bucketsResps = new ArrayList<>();
        }
        if (_bucketsRespsCount < this.bucketsResps.size()) {
            this.bucketsResps.set(_bucketsRespsCount, bucketsResp);
        } else {
            this.bucketsResps.add(bucketsResp);
        }
        _cachedSize = -1;
        return this.bucketsResps.get(_bucketsRespsCount++);
    }

    /** Set field {@code buckets_resp}. */
    public ListOffsetsResponse addAllBucketsResps(
            Collection<PbListOffsetsRespForBucket> bucketsResps) {
        if (this.bucketsResps == null) {
            // When no list exists yet, an ArrayList argument is adopted as the backing list
            // without copying, so later adds and clears on this message act on the caller's list.
            if (bucketsResps instanceof ArrayList<?>) {
                this.bucketsResps = (List<PbListOffsetsRespForBucket>) bucketsResps;
                this._bucketsRespsCount = bucketsResps.size();
                _cachedSize = -1;
                return this;
            }
            this.bucketsResps = new ArrayList<PbListOffsetsRespForBucket>(bucketsResps.size());
        }
        for (PbListOffsetsRespForBucket _o : bucketsResps) {
            addBucketsResp(_o);
        }
        return this;
    }

    /** Clear field {@code buckets_resp}. */
    public ListOffsetsResponse clearBucketsResp() {
        // Elements are cleared but stay in the list; only the count drops to zero.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            this.bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes written, measured from the writer index before and after.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbListOffsetsRespForBucket _item = this.bucketsResps.get(i);
            // Each element is written as the tag, then its length as a varint, then its bytes. The
            // length comes from the element's totalSize, so that must match what its writeTo
            // emits.
            _w.writeVarInt(_BUCKETS_RESP_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // The cached value is reused until a mutator on this list resets it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbListOffsetsRespForBucket _item = this.bucketsResps.get(i);
            _size += _BUCKETS_RESP_TAG_SIZE;
            int MsgsizeBucketsResp = _item.totalSize();
            // Example: elements of 12 and 130 bytes give (1+1+12) + (1+2+130) = 147, since 130
            // needs two varint bytes.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsResp) + MsgsizeBucketsResp;
        }
        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbListOffsetsRespForBucket _item = this.bucketsResps.get(i);
            // Sums only the elements' zero-copy sizes; tags and length prefixes add nothing here.
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets first, so parsing into a reused instance does not keep earlier elements.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKETS_RESP_TAG:
                    {
                        int _bucketsRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The element parses exactly its length prefix, which leaves the reader at
                        // the next tag.
                        this.addBucketsResp().parseFrom(_buffer, _bucketsRespSize);
                        break;
                    }
                default:
                    // Tags other than field 1 are skipped, so input carrying extra fields still
                    // parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Kept so that getParsedByteBuf can hand back the buffer this message was read from.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return this._parsedBuffer;
    }

    /** Reset all fields to default values. */
    public ListOffsetsResponse clear() {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            this.bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ListOffsetsResponse copyFrom(ListOffsetsResponse _other) {
        _cachedSize = -1;
        // Appends deep copies after any elements already present here.
        for (int i = 0; i < _other.getBucketsRespsCount(); ++i) {
            this.addBucketsResp().copyFrom(_other.getBucketsRespAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[this.totalSize()];
        // Wraps the exactly sized array and moves the writer index to 0, so writing fills the
        // array from its start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        this.writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        this.parseFrom(buf, buf.readableBytes());
    }

    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}

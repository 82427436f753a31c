/*
 * Holds the produce-log response as a repeated list of per-bucket results and converts it to and
 * from the protobuf wire format as length-delimited field 1. Entries are added one at a time or in
 * bulk. totalSize computes and caches the encoded length, and writeTo and toByteArray emit it.
 * parseFrom clears the message and appends one entry per occurrence of the tag. A live count
 * separate from the backing list lets clear keep allocated slots, and the mutators here reset
 * _cachedSize to -1.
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

public final class ProduceLogResponse implements ApiMessage {
    /** For each bucket, the response of the produce log. */
    private List<PbProduceLogRespForBucket> bucketsResps = null;

    /**
     * Only the first this-many list entries belong to the message. Later slots may linger after
     * clear.
     */
    private int _bucketsRespsCount = 0;

    private static final int _BUCKETS_RESP_FIELD_NUMBER = 1;
    /**
     * Field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10, one varint byte.
     */
    private static final int _BUCKETS_RESP_TAG = 10;
    private static final int _BUCKETS_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_RESP_TAG);

    private int _bitField0;

    /**
     * No required fields, so an empty response is valid and encodes to zero bytes.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public int getBucketsRespsCount() {
        return _bucketsRespsCount;
    }

    public PbProduceLogRespForBucket getBucketsRespAt(int idx) {
        if (idx < 0 || idx >= _bucketsRespsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _bucketsRespsCount
                            + ") for field 'buckets_resp'");
        }

        return bucketsResps.get(idx);
    }

    /** For each bucket, the response of the produce log. */
    public List<PbProduceLogRespForBucket> getBucketsRespsList() {
        if (_bucketsRespsCount == 0) {
            return Collections.emptyList();
        }
        // A view over the live prefix of the backing list, not a copy.
        return bucketsResps.subList(0, _bucketsRespsCount);
    }

    public PbProduceLogRespForBucket addBucketsResp() {
        return addBucketsResp(new PbProduceLogRespForBucket());
    }

    private PbProduceLogRespForBucket addBucketsResp(PbProduceLogRespForBucket bucketsResp) {
        if (bucketsResps == null) {
            bucketsResps = new ArrayList<>();
        }
        // Overwrites a slot left by clear if one exists, otherwise grows the list, and then
        // returns and counts the stored entry.
        if (_bucketsRespsCount < bucketsResps.size()) {
            bucketsResps.set(_bucketsRespsCount, bucketsResp);
        } else {
            bucketsResps.add(bucketsResp);
        }
        _cachedSize = -1;

        return bucketsResps.get(_bucketsRespsCount++);
    }

    public ProduceLogResponse addAllBucketsResps(
            Collection<PbProduceLogRespForBucket> bucketsResps) {
        if (this.bucketsResps == null) {
            // Adopts the caller's ArrayList as the backing list itself only while none was
            // allocated, so later changes to it show here. Otherwise each element is appended.
            if (bucketsResps instanceof ArrayList) {
                this.bucketsResps = (ArrayList<PbProduceLogRespForBucket>) bucketsResps;
                _bucketsRespsCount = bucketsResps.size();
                _cachedSize = -1;
                return this;
            }
            this.bucketsResps = new ArrayList<>(bucketsResps.size());
        }
        for (PbProduceLogRespForBucket _o : bucketsResps) {
            addBucketsResp(_o);
        }
        return this;
    }

    public ProduceLogResponse clearBucketsResp() {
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
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbProduceLogRespForBucket _item = bucketsResps.get(i);
            _w.writeVarInt(_BUCKETS_RESP_TAG);
            // Tag, varint length, then body, so the parser can bound each nested entry.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // A cached 0 is valid for an empty list, so only -1 forces recomputation.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbProduceLogRespForBucket _item = bucketsResps.get(i);
            _size += _BUCKETS_RESP_TAG_SIZE;
            int MsgsizeBucketsResp = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsResp);
            // Example: a 5-byte entry costs 1 tag byte, 1 length byte and 5 body bytes, 7 in all.
            _size += MsgsizeBucketsResp;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbProduceLogRespForBucket _item = bucketsResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // Reads only the given number of bytes from the current reader index, not the rest of the
        // buffer.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKETS_RESP_TAG:
                    {
                        int _bucketsRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Each tag occurrence appends a new entry that parses exactly its declared
                        // length.
                        addBucketsResp().parseFrom(_buffer, _bucketsRespSize);
                        break;
                    }
                default:
                    {
                        // Unrecognized tags are skipped rather than rejected.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Kept for getParsedByteBuf until the next clear.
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

    public ProduceLogResponse clear() {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ProduceLogResponse copyFrom(ProduceLogResponse _other) {
        // Appends copies of _other's entries after any entries already here, since nothing is
        // cleared first.
        _cachedSize = -1;

        for (int i = 0; i < _other.getBucketsRespsCount(); i++) {
            addBucketsResp().copyFrom(_other.getBucketsRespAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer leaves the writer index at the array's end, so it is reset to 0. The array
        // is sized exactly by totalSize.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means stale, and any value of 0 or more is a valid cached size.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds a statistics reply made of one repeated field of nested per-bucket responses, and encodes
 * it to and from protobuf bytes. Entries live in a list plus a logical count, so clearing keeps
 * list slots that later adds overwrite. Nothing is required, so an empty reply encodes to zero
 * bytes and parses from an empty buffer. Sizes are computed from each nested message's own
 * totalSize, cached, and reset by the mutators here.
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

public final class GetTableStatsResponse implements ApiMessage {
    /**
     * The list may hold more elements than the count after a clear; only the first count entries
     * are part of the message.
     */
    private List<PbTableStatsRespForBucket> bucketsResps = null;
    private int _bucketsRespsCount = 0;

    private static final int _BUCKETS_RESP_FIELD_NUMBER = 1;
    /**
     * Key for field 1, length-delimited: (1 << 3) | 2 = 10.
     */
    private static final int _BUCKETS_RESP_TAG = 10;
    private static final int _BUCKETS_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_RESP_TAG);

    public int getBucketsRespsCount() {
        return _bucketsRespsCount;
    }

    public PbTableStatsRespForBucket getBucketsRespAt(int idx) {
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

    public List<PbTableStatsRespForBucket> getBucketsRespsList() {
        if (_bucketsRespsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a live subList view limited to the logical count.
        return bucketsResps.subList(0, _bucketsRespsCount);
    }

    public PbTableStatsRespForBucket addBucketsResp() {
        return addBucketsResp(new PbTableStatsRespForBucket());
    }

    /**
     * Reuses a slot left past the count by an earlier clear, otherwise appends, then returns the
     * stored entry and advances the count.
     */
    private PbTableStatsRespForBucket addBucketsResp(PbTableStatsRespForBucket bucketsResp) {
        if (bucketsResps == null) {
            bucketsResps = new ArrayList<>();
        }
        if (_bucketsRespsCount < bucketsResps.size()) {
            bucketsResps.set(_bucketsRespsCount, bucketsResp);
        } else {
            bucketsResps.add(bucketsResp);
        }
        _cachedSize = -1;
        return bucketsResps.get(_bucketsRespsCount++);
    }

    /**
     * When nothing is stored yet and an ArrayList is passed, that list becomes the backing storage
     * itself, so later changes by the caller show up here.
     */
    public GetTableStatsResponse addAllBucketsResps(
            Collection<PbTableStatsRespForBucket> bucketsResps) {
        if (this.bucketsResps == null) {
            if (bucketsResps instanceof ArrayList) {
                this.bucketsResps = (ArrayList<PbTableStatsRespForBucket>) bucketsResps;
                _bucketsRespsCount = bucketsResps.size();
                _cachedSize = -1;
                return this;
            }
            this.bucketsResps = new ArrayList<>(bucketsResps.size());
        }
        for (PbTableStatsRespForBucket _o : bucketsResps) {
            addBucketsResp(_o);
        }

        return this;
    }

    /**
     * Clears each entry in place, so references held elsewhere to these objects see empty
     * messages.
     */
    public GetTableStatsResponse clearBucketsResp() {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;

    /**
     * Mask 0 means no field is required, so none of the methods here runs a required-field check.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {

        // Each entry is written as key, size prefix, then its own bytes; with no entries nothing
        // is written.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbTableStatsRespForBucket _item = bucketsResps.get(i);
            _w.writeVarInt(_BUCKETS_RESP_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // Reset by add, addAll and clear calls on this object.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbTableStatsRespForBucket _item = bucketsResps.get(i);
            _size += _BUCKETS_RESP_TAG_SIZE;

            final int MsgsizeBucketsResp = _item.totalSize();
            // Example: an entry of 30 bytes costs 1 (key) + 1 (length varint) + 30 = 32 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsResp) + MsgsizeBucketsResp;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbTableStatsRespForBucket _item = bucketsResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets the count so entries from an earlier use do not remain.
        clear();

        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKETS_RESP_TAG:
                    {
                        final int _bucketsRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse consumes exactly the prefixed size, leaving the reader
                        // at the next key.
                        addBucketsResp().parseFrom(_buffer, _bucketsRespSize);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }

        // Kept so getParsedByteBuf can hand back the buffer this message was read from.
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

    public GetTableStatsResponse clear() {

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
     * Appends copies of the other's entries after any already present; nothing existing is
     * removed.
     */
    public GetTableStatsResponse copyFrom(GetTableStatsResponse _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getBucketsRespsCount(); i++) {
            addBucketsResp().copyFrom(_other.getBucketsRespAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] bytes = new byte[totalSize()];
        // The writer index starts at 0 so writeTo fills the array that totalSize sized.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

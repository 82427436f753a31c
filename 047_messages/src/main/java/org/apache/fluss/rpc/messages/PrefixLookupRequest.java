/*
 * Holds a table id and a list of per-bucket prefix lookup entries, and encodes and decodes them in
 * the protobuf wire format through ProtoCodecUtils. Setters and adds mark presence in _bitField0
 * and reset the cached size. totalSize computes and caches the encoded length. writeTo emits the
 * table id and then one length-prefixed nested message per entry. parseFrom clears the object and
 * reads tags until the given byte count is consumed, and both encoding and decoding throw if the
 * table id is absent.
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
public final  class PrefixLookupRequest implements ApiMessage {

    // table id of prefix lookup
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * Tag 8 is field number 1 shifted left three bits with wire type 0 (varint), and its varint
     * takes one byte.
     */
    private static final int _TABLE_ID_TAG =
                    8;
    private static final int _TABLE_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);

    // Field accessors
    public boolean hasTableId() {
        // Presence comes from bit 0 of _bitField0, not from the value, so a table id of 0 still
        // counts as set.
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public PrefixLookupRequest setTableId(long value) {
        this.tableId = value;
        _bitField0 |= _TABLE_ID_MASK;
        // The varint length depends on the value, so the cache is reset to -1 and the next
        // totalSize recomputes it.
        _cachedSize = -1;
        return this;
    }

    public PrefixLookupRequest clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    // prefix lookups for bucket
    private List<PbPrefixLookupReqForBucket> bucketsReqs = null;
    /**
     * Only the first _bucketsReqsCount list entries are live; the list can be longer after
     * clearBucketsReq.
     */
    private int _bucketsReqsCount = 0;
    private static final int _BUCKETS_REQ_FIELD_NUMBER = 2;
    /**
     * Tag 18 is field number 2 with wire type 2 (length-delimited), since each entry is written as
     * a nested message after its size.
     */
    private static final int _BUCKETS_REQ_TAG =
                    18;
    private static final int _BUCKETS_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_REQ_TAG);
    private int _bitField0;
    private static final int _TABLE_ID_MASK = 1;
    /**
     * Bit 1 marks table_id as required; checkRequiredFields tests _bitField0 against this mask.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 1;

    // Field accessors
    public int getBucketsReqsCount() {
        return _bucketsReqsCount;
    }

    public PbPrefixLookupReqForBucket getBucketsReqAt(int idx) {
        if (idx >= 0 && idx < _bucketsReqsCount) {
            return bucketsReqs.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _bucketsReqsCount
                        + ") for field 'buckets_req'");
    }

    public List<PbPrefixLookupReqForBucket> getBucketsReqsList() {
        if (_bucketsReqsCount == 0) {
            return Collections.emptyList();
        }
        // The view is bounded by the live count, so leftover entries beyond it stay hidden, and
        // changes to it write through to this message.
        return this.bucketsReqs.subList(0, _bucketsReqsCount);
    }

    public PbPrefixLookupReqForBucket addBucketsReq() {
        return addBucketsReq(new PbPrefixLookupReqForBucket());
    }

    private PbPrefixLookupReqForBucket addBucketsReq(PbPrefixLookupReqForBucket value) {
        if (this.bucketsReqs == null) {
            this.bucketsReqs = new ArrayList<>();
        }
        // A slot left by an earlier clear is overwritten with the new entry rather than growing
        // the list.
        if (_bucketsReqsCount < this.bucketsReqs.size()) {
            this.bucketsReqs.set(_bucketsReqsCount, value);
        } else {
            this.bucketsReqs.add(value);
        }
        _cachedSize = -1;
        // Post-increment returns the slot just filled and then advances the count.
        return bucketsReqs.get(_bucketsReqsCount++);
    }

    public PrefixLookupRequest addAllBucketsReqs(Collection<PbPrefixLookupReqForBucket> values) {
        if (this.bucketsReqs == null) {
            // While nothing has been added, an ArrayList argument becomes the backing list itself,
            // not a copy, and its whole size becomes the count.
            if (values instanceof ArrayList) {
                this.bucketsReqs = (ArrayList<PbPrefixLookupReqForBucket>) values;
                this._bucketsReqsCount = values.size();
                this._cachedSize = -1;
                return this;
            }
            this.bucketsReqs = new ArrayList<>(values.size());
        }
        for (PbPrefixLookupReqForBucket v : values) {
            addBucketsReq(v);
        }
        return this;
    }

    public PrefixLookupRequest clearBucketsReq() {
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the bytes appended, measured by how far the writer index moved.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // An unset table id throws before any byte is written.
        checkRequiredFields();

        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);

        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbPrefixLookupReqForBucket _item = bucketsReqs.get(i);
            _w.writeVarInt(_BUCKETS_REQ_TAG);
            // The length prefix comes from the entry's own totalSize and tells parseFrom where the
            // entry ends.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);

        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbPrefixLookupReqForBucket _item = bucketsReqs.get(i);
            _size += _BUCKETS_REQ_TAG_SIZE;
            int MsgsizeBucketsReq = _item.totalSize();
            // Example: table id 5 gives 1 tag byte and 1 value byte; one 10-byte entry adds 1 tag
            // byte, 1 length byte and 10, so the total is 14.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsReq) + MsgsizeBucketsReq;
        }

        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbPrefixLookupReqForBucket _item = bucketsReqs.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first means a parse replaces earlier contents instead of merging into them.
        clear();
        // _endIdx bounds the loop to this message's bytes, so reading stops at the length the
        // caller passed.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        this._bitField0 |= _TABLE_ID_MASK;
                        this.tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKETS_REQ_TAG:
                    {
                        int _bucketsReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        addBucketsReq().parseFrom(_buffer, _bucketsReqSize);
                        break;
                    }
                default:
                    {
                        // Tags this class does not define are skipped, so they do not stop the
                        // parse.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // A buffer that never carried tag 8 gets through the loop but throws here.
        checkRequiredFields();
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

    private void checkRequiredFields() {
        // Example: with _bitField0 0, (0 & 1) ^ 1 = 1 and this throws; with the table id set, (1 &
        // 1) ^ 1 = 0.
        if (((_bitField0 & _REQUIRED_FIELDS_MASK0) ^ _REQUIRED_FIELDS_MASK0) != 0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    // Cleanup
    public PrefixLookupRequest clear() {
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    // Copy from
    public PrefixLookupRequest copyFrom(PrefixLookupRequest _other) {
        // Entries from _other are appended after any already present, so an exact copy needs clear
        // first.
        this._cachedSize = -1;

        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }

        for (int i = 0; i < _other.getBucketsReqsCount(); i++) {
            addBucketsReq().copyFrom(_other.getBucketsReqAt(i));
        }

        return this;
    }

    // Serialize to a byte array
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer starts with the writer index at the array end, so it is reset to 0
        // to fill the exact-sized array from the start.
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

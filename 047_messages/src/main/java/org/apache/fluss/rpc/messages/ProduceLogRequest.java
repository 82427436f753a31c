/*
 * Carries one produce-log request and converts it to and from the protobuf wire format. It has
 * three required scalars (acks, table id and timeout in milliseconds) and a repeated list of
 * per-bucket requests. Scalar setters record presence in bits of _bitField0, and getters throw
 * when a bit is clear. checkRequiredFields demands all three bits before totalSize or writeTo run
 * and after parseFrom finishes. Bucket entries live in a list whose live prefix is tracked by
 * _bucketsReqsCount, so clear keeps its slots. totalSize caches the encoded length in _cachedSize,
 * which setters and list mutators reset to -1.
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

public final class ProduceLogRequest implements ApiMessage {
    private int acks;

    private static final int _ACKS_FIELD_NUMBER = 1;
    /**
     * Field 1 as a varint (wire type 0): (1 << 3) | 0 = 8.
     */
    private static final int _ACKS_TAG = 8;
    private static final int _ACKS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ACKS_TAG);
    /**
     * Presence bit for acks. The three masks 0x1, 0x2 and 0x4 OR together into
     * _REQUIRED_FIELDS_MASK0.
     */
    private static final int _ACKS_MASK = 0x1;

    /** The table id for the request. */
    private long tableId;

    private static final int _TABLE_ID_FIELD_NUMBER = 2;
    /**
     * Field 2 as a varint: (2 << 3) | 0 = 16.
     */
    private static final int _TABLE_ID_TAG = 16;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 0x2;

    /** The timeout in milliseconds to wait for the produce log. */
    private int timeoutMs;

    private static final int _TIMEOUT_MS_FIELD_NUMBER = 3;
    /**
     * Field 3 as a varint: (3 << 3) | 0 = 24.
     */
    private static final int _TIMEOUT_MS_TAG = 24;
    private static final int _TIMEOUT_MS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TIMEOUT_MS_TAG);
    private static final int _TIMEOUT_MS_MASK = 0x4;

    /** For each bucket, the request of the produce log. */
    private List<PbProduceLogReqForBucket> bucketsReqs = null;

    /**
     * Live entries in bucketsReqs. Slots past this index may remain after clear and are ignored.
     */
    private int _bucketsReqsCount = 0;

    private static final int _BUCKETS_REQ_FIELD_NUMBER = 4;
    /**
     * Field 4 with wire type 2 (length-delimited): (4 << 3) | 2 = 34.
     */
    private static final int _BUCKETS_REQ_TAG = 34;
    private static final int _BUCKETS_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_REQ_TAG);

    private int _bitField0;

    /**
     * All three scalar fields are required: 0x1 | 0x2 | 0x4 = 0x7. Bucket requests are outside the
     * mask, so a request with zero buckets still passes.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x7;

    public boolean hasAcks() {
        return (_bitField0 & _ACKS_MASK) != 0;
    }

    public int getAcks() {
        // Reading an unset field throws instead of returning the default 0.
        if (!hasAcks()) {
            throw new IllegalStateException("Field 'acks' is not set");
        }
        return acks;
    }

    public ProduceLogRequest setAcks(int acks) {
        this.acks = acks;
        // Marks the field present and invalidates the cached size.
        _bitField0 |= _ACKS_MASK;
        _cachedSize = -1;

        return this;
    }

    public ProduceLogRequest clearAcks() {
        // Only the presence bit is cleared. The stored value stays, but getAcks now throws and
        // checkRequiredFields fails until acks is set again.
        _bitField0 &= ~_ACKS_MASK;

        return this;
    }

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public ProduceLogRequest setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;

        return this;
    }

    public ProduceLogRequest clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;

        return this;
    }

    public boolean hasTimeoutMs() {
        return (_bitField0 & _TIMEOUT_MS_MASK) != 0;
    }

    public int getTimeoutMs() {
        if (!hasTimeoutMs()) {
            throw new IllegalStateException("Field 'timeout_ms' is not set");
        }
        return timeoutMs;
    }

    public ProduceLogRequest setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        _bitField0 |= _TIMEOUT_MS_MASK;
        _cachedSize = -1;

        return this;
    }

    public ProduceLogRequest clearTimeoutMs() {
        _bitField0 &= ~_TIMEOUT_MS_MASK;

        return this;
    }

    public int getBucketsReqsCount() {
        return _bucketsReqsCount;
    }

    public PbProduceLogReqForBucket getBucketsReqAt(int idx) {
        // Bounds are checked against the live count, so stale slots left by clear stay
        // unreachable.
        if (idx < 0 || idx >= _bucketsReqsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _bucketsReqsCount
                            + ") for field 'buckets_req'");
        }

        return bucketsReqs.get(idx);
    }

    /** For each bucket, the request of the produce log. */
    public List<PbProduceLogReqForBucket> getBucketsReqsList() {
        if (_bucketsReqsCount == 0) {
            return Collections.emptyList();
        }
        // A view over the live prefix of the backing list, not a copy.
        return bucketsReqs.subList(0, _bucketsReqsCount);
    }

    public PbProduceLogReqForBucket addBucketsReq() {
        return addBucketsReq(new PbProduceLogReqForBucket());
    }

    private PbProduceLogReqForBucket addBucketsReq(PbProduceLogReqForBucket bucketsReq) {
        if (bucketsReqs == null) {
            bucketsReqs = new ArrayList<>();
        }
        // Overwrites a slot kept by clear when available, otherwise appends. The post-increment
        // returns the stored entry and counts it.
        if (_bucketsReqsCount < bucketsReqs.size()) {
            bucketsReqs.set(_bucketsReqsCount, bucketsReq);
        } else {
            bucketsReqs.add(bucketsReq);
        }
        _cachedSize = -1;

        return bucketsReqs.get(_bucketsReqsCount++);
    }

    public ProduceLogRequest addAllBucketsReqs(Collection<PbProduceLogReqForBucket> bucketsReqs) {
        if (this.bucketsReqs == null) {
            // Only when no list was ever allocated does the caller's ArrayList become the backing
            // list itself, so its later changes show here. Otherwise each element is appended
            // through addBucketsReq.
            if (bucketsReqs instanceof ArrayList) {
                this.bucketsReqs = (ArrayList<PbProduceLogReqForBucket>) bucketsReqs;
                _bucketsReqsCount = bucketsReqs.size();
                _cachedSize = -1;
                return this;
            }
            this.bucketsReqs = new ArrayList<>(bucketsReqs.size());
        }
        for (PbProduceLogReqForBucket _o : bucketsReqs) {
            addBucketsReq(_o);
        }
        return this;
    }

    public ProduceLogRequest clearBucketsReq() {
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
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
        // Fails before anything is written, so a request missing a required field never reaches
        // the output.
        checkRequiredFields();

        _w.writeVarInt(_ACKS_TAG);
        _w.writeVarInt(acks);

        _w.writeVarInt(_TABLE_ID_TAG);
        // The long table id goes through the 64-bit varint writer, while acks and timeoutMs use
        // the 32-bit one.
        _w.writeVarInt64(tableId);

        _w.writeVarInt(_TIMEOUT_MS_TAG);
        _w.writeVarInt(timeoutMs);

        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbProduceLogReqForBucket _item = bucketsReqs.get(i);
            _w.writeVarInt(_BUCKETS_REQ_TAG);
            // Each bucket entry is length-prefixed with its own totalSize so the reader knows
            // where it ends.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // The required-field check runs before the cache lookup, so not even a cached size is
        // returned while a field is missing.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        _size += _ACKS_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(acks);

        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);

        _size += _TIMEOUT_MS_TAG_SIZE;
        // Example: acks 1, table id 5 and timeout 30000 with no buckets gives 1+1, 1+1 and 1+3
        // bytes (30000 needs three 7-bit groups), 8 in total.
        _size += ProtoCodecUtils.computeVarIntSize(timeoutMs);

        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbProduceLogReqForBucket _item = bucketsReqs.get(i);
            _size += _BUCKETS_REQ_TAG_SIZE;
            int MsgsizeBucketsReq = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsReq);
            _size += MsgsizeBucketsReq;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Only bucket entries contribute, and the scalar fields add nothing to this sum.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbProduceLogReqForBucket _item = bucketsReqs.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // clear resets the presence bits, so fields absent from the input stay unset and trip the
        // final check.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _ACKS_TAG:
                    {
                        // The presence bit is set as the tag is read. If the same scalar tag
                        // appears twice, the later value overwrites the earlier one.
                        _bitField0 |= _ACKS_MASK;
                        acks = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _TABLE_ID_TAG:
                    {
                        _bitField0 |= _TABLE_ID_MASK;
                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _TIMEOUT_MS_TAG:
                    {
                        _bitField0 |= _TIMEOUT_MS_MASK;
                        timeoutMs = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _BUCKETS_REQ_TAG:
                    {
                        int _bucketsReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Reads the declared length, then lets a newly appended entry consume
                        // exactly that many bytes.
                        addBucketsReq().parseFrom(_buffer, _bucketsReqSize);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped, not treated as errors.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Checked only after the whole range is consumed, so a missing required field throws
        // IllegalStateException once the bytes are already read.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Returns true here, whereas the two response classes alongside return false.
        return true;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        // Every required bit must be present. With only acks and timeoutMs set, 0x5 & 0x7 = 0x5,
        // which differs from 0x7, so it throws.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public ProduceLogRequest clear() {
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ProduceLogRequest copyFrom(ProduceLogRequest _other) {
        _cachedSize = -1;
        // Copies only fields present on _other. Fields set here but absent there keep their
        // values, and bucket entries are appended rather than replacing existing ones.
        if (_other.hasAcks()) {
            setAcks(_other.acks);
        }
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasTimeoutMs()) {
            setTimeoutMs(_other.timeoutMs);
        }

        for (int i = 0; i < _other.getBucketsReqsCount(); i++) {
            addBucketsReq().copyFrom(_other.getBucketsReqAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize runs the required-field check, so an incomplete request throws before any
        // array is allocated.
        byte[] bytes = new byte[totalSize()];
        // Resets the writer index that wrappedBuffer leaves at the array's end, so writing starts
        // at offset 0.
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
     * -1 marks the size cache as stale.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

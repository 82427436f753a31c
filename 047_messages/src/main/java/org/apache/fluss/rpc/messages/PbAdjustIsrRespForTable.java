/*
 * Holds one table's entry of a response: a required 64-bit table id and a repeated list of nested
 * bucket messages, encoded and decoded in the protobuf wire format. Setters and adds record
 * presence in _bitField0 and reset _cachedSize. totalSize computes the byte count once and caches
 * it. writeTo emits the table id and then each bucket, with each bucket prefixed by its own
 * totalSize. parseFrom clears the message, reads tagged fields until the given byte count is used
 * up, and throws if the table id never appeared; bucket objects survive clear and are reused by
 * later adds.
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

public final class PbAdjustIsrRespForTable implements ApiMessage {
    private long table_id;

    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * Wire tag is the field number shifted left three bits with wire type 0 (varint): 1 << 3 | 0 =
     * 8.
     */
    private static final int _TABLE_ID_TAG = 8;

    /** <code>required int64 table_id = 1;</code> */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /** <code>required int64 table_id = 1;</code> */
    public long getTableId() {
        // An unset required field throws here rather than returning the default 0.
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return table_id;
    }

    /** <code>required int64 table_id = 1;</code> */
    public PbAdjustIsrRespForTable setTableId(long value) {

        table_id = value;
        _bitField0 |= _TABLE_ID_MASK;
        // Resetting the cache to -1 makes the next totalSize recompute instead of returning a
        // stale count.
        _cachedSize = -1;
        return this;
    }

    /** <code>required int64 table_id = 1;</code> */
    public PbAdjustIsrRespForTable clearTableId() {
        // Only the presence bit is cleared and table_id keeps its old number, so getTableId throws
        // until the field is set again.
        _bitField0 &= ~_TABLE_ID_MASK;

        return this;
    }

    /**
     * The backing list can be longer than _bucketsRespsCount after a clear; only the first
     * _bucketsRespsCount entries are live and the rest wait to be reused.
     */
    private List<PbAdjustIsrRespForBucket> buckets_resp = null;
    private int _bucketsRespsCount = 0;

    private static final int _BUCKETS_RESP_FIELD_NUMBER = 2;
    /**
     * 2 << 3 | 2 = 18, where wire type 2 marks a length-delimited nested message.
     */
    private static final int _BUCKETS_RESP_TAG = 18;

    /** <code>repeated PbAdjustIsrRespForBucket buckets_resp = 2;</code> */
    public int getBucketsRespsCount() {
        return _bucketsRespsCount;
    }

    /** <code>repeated PbAdjustIsrRespForBucket buckets_resp = 2;</code> */
    public PbAdjustIsrRespForBucket getBucketsRespAt(int index) {
        // Bounds are checked against the live count, not the list size, so stale entries kept
        // after a clear cannot be reached.
        if (index >= 0 && index < _bucketsRespsCount) {
            return buckets_resp.get(index);
        } else {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + index
                            + " is out of the list size ("
                            + _bucketsRespsCount
                            + ")"
                            + " for field 'buckets_resp'");
        }
    }

    /** <code>repeated PbAdjustIsrRespForBucket buckets_resp = 2;</code> */
    public List<PbAdjustIsrRespForBucket> getBucketsRespsList() {
        if (_bucketsRespsCount == 0) return Collections.emptyList();
        // Returns a subList view over the live prefix of buckets_resp, not a copy.
        return buckets_resp.subList(0, _bucketsRespsCount);
    }

    /** <code>repeated PbAdjustIsrRespForBucket buckets_resp = 2;</code> */
    public PbAdjustIsrRespForBucket addBucketsResp() {
        // A fresh bucket is created each time; if a slot left by clear exists, the private
        // overload puts this new object into it.
        return addBucketsResp(new PbAdjustIsrRespForBucket());
    }

    /** <code>repeated PbAdjustIsrRespForBucket buckets_resp = 2;</code> */
    private PbAdjustIsrRespForBucket addBucketsResp(PbAdjustIsrRespForBucket value) {
        if (buckets_resp == null) {
            buckets_resp = new ArrayList<PbAdjustIsrRespForBucket>();
        }

        // Example: after three adds and a clear, size is 3 and count 0, so the next add sets index
        // 0 instead of appending a fourth entry.
        if (_bucketsRespsCount < buckets_resp.size()) {
            buckets_resp.set(_bucketsRespsCount, value);
        } else {
            buckets_resp.add(value);
        }

        _cachedSize = -1;

        // Returns the slot at the current count. When clear() left entries in the list, that slot
        // is overwritten with the given value.
        return buckets_resp.get(_bucketsRespsCount++);
    }

    /** <code>repeated PbAdjustIsrRespForBucket buckets_resp = 2;</code> */
    public PbAdjustIsrRespForTable addAllBucketsResps(
            Collection<PbAdjustIsrRespForBucket> values) {
        if (buckets_resp == null) {
            // With nothing held yet, an ArrayList argument becomes the backing list itself without
            // copying its elements, and the count becomes its current size.
            if (values instanceof ArrayList) {
                buckets_resp = (ArrayList<PbAdjustIsrRespForBucket>) values;
                _bucketsRespsCount = values.size();
                _cachedSize = -1;
                return this;
            }

            // Other collection types go element by element through addBucketsResp into a list
            // presized to the input.
            buckets_resp = new ArrayList<PbAdjustIsrRespForBucket>(values.size());
        }
        for (PbAdjustIsrRespForBucket _o : values) {
            addBucketsResp(_o);
        }
        return this;
    }

    /** <code>repeated PbAdjustIsrRespForBucket buckets_resp = 2;</code> */
    public PbAdjustIsrRespForTable clearBucketsResp() {
        // Each live bucket is cleared but stays in the list so a later add or parse can reuse the
        // slot.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            buckets_resp.get(i).clear();
        }
        _bucketsRespsCount = 0;
        _cachedSize = -1;

        return this;
    }

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;
    private static final int _TABLE_ID_MASK = 0x1;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns the bytes appended, measured as the difference in writer index before and after
        // writing.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // The required check runs before any write, so a missing table id throws without touching
        // the buffer.
        checkRequiredFields();

        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(table_id);
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbAdjustIsrRespForBucket _item = buckets_resp.get(i);
            _w.writeVarInt(_BUCKETS_RESP_TAG);
            // The length prefix must equal the bytes the bucket's writeTo emits, or a reader would
            // misplace the next tag.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    /**
     * Tags 8 and 18 are below 128, so each fits in one varint byte and these sizes are 1.
     */
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _BUCKETS_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_RESP_TAG);

    private int _cachedSize = -1;

    @Override
    public int totalSize() {
        checkRequiredFields();

        if (_cachedSize > -1) return _cachedSize;

        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(table_id);
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbAdjustIsrRespForBucket _item = buckets_resp.get(i);

            _size += _BUCKETS_RESP_TAG_SIZE;
            int MsgsizeBucketsResp = _item.totalSize();
            // Example: a 5-byte bucket adds 1 tag byte, 1 length byte and 5 body bytes, 7 in all.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsResp) + MsgsizeBucketsResp;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {

        // Only nested buckets contribute; the table id adds nothing to this count.
        int _size = 0;
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbAdjustIsrRespForBucket _item = buckets_resp.get(i);

            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first resets the presence bits, so a table id from an earlier parse cannot
        // satisfy the required check.
        clear();
        // The end index bounds this message inside a larger buffer, so bytes after it are left for
        // the caller.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        _bitField0 |= _TABLE_ID_MASK;

                        table_id = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKETS_RESP_TAG:
                    {

                        int _bucketsRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested length is read first, then a reused or new bucket parses
                        // exactly that many bytes.
                        addBucketsResp().parseFrom(_buffer, _bucketsRespSize);
                        break;
                    }

                default:
                    {
                        // Unknown tags are skipped, so input carrying extra fields still decodes.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        checkRequiredFields();
        // The source buffer is kept for getParsedByteBuf until the next clear.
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
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbAdjustIsrRespForTable clear() {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            buckets_resp.get(i).clear();
        }
        _bucketsRespsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        // table_id keeps its old number, but with the bit reset getTableId throws until it is set
        // again.
        _bitField0 = 0;

        return this;
    }

    public PbAdjustIsrRespForTable copyFrom(PbAdjustIsrRespForTable other) {
        // Merges rather than replaces: fields and buckets already here stay, and each of the
        // other's buckets is appended through a new bucket's copyFrom.
        _cachedSize = -1;
        if (other.hasTableId()) {
            setTableId(other.table_id);
        }

        for (int i = 0; i < other.getBucketsRespsCount(); i++) {
            addBucketsResp().copyFrom(other.getBucketsRespAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize and wrapped with writer index 0, so writeTo fills it
        // exactly from the start.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed as one message, with its readable bytes as the size.
        parseFrom(buf, buf.readableBytes());
    }

    private ByteBuf _parsedBuffer;
}

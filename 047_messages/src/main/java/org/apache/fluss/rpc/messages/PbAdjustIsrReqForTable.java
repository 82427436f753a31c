/*
 * Holds one table's ID and a list of per-bucket request messages, and encodes them as a protobuf
 * message: field 1 as a varint, and each bucket entry as a length-delimited nested message under
 * field 2. Setters and add methods mark fields present in _bitField0 and reset _cachedSize.
 * totalSize() refills that cache and is used for toByteArray() and for the length prefixes of
 * nested messages. parseFrom() clears the object, decodes tags until the given length is consumed,
 * and then requires table_id, as writeTo() and totalSize() also do.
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
 * The ISR changes a leader asks for in the buckets of one table.
 */
public final class PbAdjustIsrReqForTable implements ApiMessage {

    // required int64 table_id = 1;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * The field number is shifted past the wire-type bits and ORed with the varint wire type: (1
     * << 3) | 0 = 8, which encodes as one byte.
     */
    private static final int _TABLE_ID_TAG =
            (_TABLE_ID_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    /**
     * This is the presence bit for table_id in _bitField0; clearing it leaves tableId holding its
     * old value, hidden behind hasTableId().
     */
    private static final int _TABLE_ID_MASK = 1 << 0;

    private long tableId;

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public PbAdjustIsrReqForTable setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrReqForTable clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    // repeated PbAdjustIsrReqForBucket buckets_req = 2;
    private static final int _BUCKETS_REQ_FIELD_NUMBER = 2;
    /**
     * Nested messages use the length-delimited wire type, so this tag is (2 << 3) | 2 = 18.
     */
    private static final int _BUCKETS_REQ_TAG =
            (_BUCKETS_REQ_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _BUCKETS_REQ_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKETS_REQ_TAG);

    /** Only the first _bucketsReqsCount entries count; cleared entries stay for reuse. */
    private List<PbAdjustIsrReqForBucket> bucketsReqs = null;
    private int _bucketsReqsCount = 0;

    public int getBucketsReqsCount() {
        return _bucketsReqsCount;
    }

    public PbAdjustIsrReqForBucket getBucketsReqAt(int idx) {
        if (idx < 0 || idx >= _bucketsReqsCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _bucketsReqsCount + ") for field 'buckets_req'");
        }
        return bucketsReqs.get(idx);
    }

    /**
     * Returns a subList view over the live entries, not a copy. With no entries it returns the
     * shared immutable empty list.
     */
    public List<PbAdjustIsrReqForBucket> getBucketsReqsList() {
        if (_bucketsReqsCount == 0) {
            return Collections.emptyList();
        }
        return bucketsReqs.subList(0, _bucketsReqsCount);
    }

    /**
     * Hands back an empty entry for the caller to fill, and grows the backing list only when every
     * slot is already in use.
     */
    public PbAdjustIsrReqForBucket addBucketsReq() {
        if (bucketsReqs == null) {
            bucketsReqs = new ArrayList<PbAdjustIsrReqForBucket>();
        }
        // Reuses an entry kept by an earlier clear before creating a new one.
        if (bucketsReqs.size() == _bucketsReqsCount) {
            bucketsReqs.add(new PbAdjustIsrReqForBucket());
        }
        _cachedSize = -1;
        return bucketsReqs.get(_bucketsReqsCount++);
    }

    /** Appends copies of the given entries. */
    public PbAdjustIsrReqForTable addAllBucketsReqs(Collection<PbAdjustIsrReqForBucket> bucketsReqs) {
        // Each element is copied into a new or reused entry, so later changes to the caller's
        // objects do not reach this message.
        for (PbAdjustIsrReqForBucket _o : bucketsReqs) {
            addBucketsReq().copyFrom(_o);
        }
        return this;
    }

    /**
     * Entries are cleared in place and stay in the list, so a following addBucketsReq() or parse
     * reuses them without allocating.
     */
    public PbAdjustIsrReqForTable clearBucketsReqs() {
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * table_id is the only required field, and checkRequiredFields() compares against this mask.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _TABLE_ID_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        writeTo(new ByteBufWritableOutput(_b));
        // The result is the number of bytes written, taken from the writer index before and after.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // This throws before any byte is written, so a missing table_id leaves the output
        // untouched.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbAdjustIsrReqForBucket _item = bucketsReqs.get(i);
            _w.writeVarInt(_BUCKETS_REQ_TAG);
            // The length prefix is the child's totalSize(), which must equal the number of bytes
            // its writeTo() emits next.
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
        // Example: tableId 5 and one bucket entry of 10 bytes gives 1 + 1 + (1 + 1 + 10) = 14.
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        for (int i = 0; i < _bucketsReqsCount; i++) {
            int _msgSize = bucketsReqs.get(i).totalSize();
            _size += _BUCKETS_REQ_TAG_SIZE + ProtoCodecUtils.computeVarIntSize(_msgSize) + _msgSize;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _bucketsReqsCount; i++) {
            _size += bucketsReqs.get(i).zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets presence bits and the entry count first, so fields from an earlier parse do not
        // carry into this one.
        clear();
        // Parsing stops at readerIndex + _size, which leaves any bytes after this message unread
        // in the buffer.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        _bitField0 |= _TABLE_ID_MASK;
                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKETS_REQ_TAG:
                    {
                        int _bucketsReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Each nested entry parses only as many bytes as its length prefix gives,
                        // and reuses a cleared entry when one exists.
                        addBucketsReq().parseFrom(_buffer, _bucketsReqSize);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped, so messages carrying extra fields still
                        // decode.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // Throws IllegalStateException if no table_id tag appeared; if table_id is repeated on the
        // wire, the last value wins.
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
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbAdjustIsrReqForTable clear() {
        clearBucketsReqs();
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: table_id is overwritten only when _other has it set, and
     * _other's bucket entries are appended after any already here.
     */
    public PbAdjustIsrReqForTable copyFrom(PbAdjustIsrReqForTable _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        for (int i = 0; i < _other.getBucketsReqsCount(); i++) {
            addBucketsReq().copyFrom(_other.getBucketsReqAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize() checks required fields, so a missing table_id throws before the array is
        // allocated.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the end; writing starts at 0.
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
     * -1 means the size is unknown; any other value is returned by totalSize() until a setter or
     * add resets it.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds a reply with an optional producer id, an optional expiration time and a repeated list of
 * per-table offset entries, and encodes it in the protobuf wire format. No field is required, so
 * writeTo and totalSize emit only fields whose presence bit is set and never throw for missing
 * ones. Parsing accepts any subset of the fields. Presence bits live in _bitField0, and setters
 * and clears mark stale the cached size that totalSize fills in. Each nested entry is written with
 * a length prefix, so parseFrom can hand exactly those bytes to a new entry.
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

public final class GetProducerOffsetsResponse implements ApiMessage {

    private String producerId;
    /**
     * UTF-8 byte length of producerId, set with the string, or -1 when unset.
     */
    private int _producerIdLen = -1;
    private static final int _PRODUCER_ID_FIELD_NUMBER = 1;
    private static final int _PRODUCER_ID_TAG = 0x0000000A;
    private static final int _PRODUCER_ID_TAG_SIZE = 1;

    private static final int _PRODUCER_ID_MASK = 0x1;

    private long expirationTime;
    private static final int _EXPIRATION_TIME_FIELD_NUMBER = 2;
    /**
     * Field 2 as a varint: (2 << 3) | 0 = 16.
     */
    private static final int _EXPIRATION_TIME_TAG = 0x00000010;
    private static final int _EXPIRATION_TIME_TAG_SIZE = 1;

    private static final int _EXPIRATION_TIME_MASK = 0x2;

    /**
     * Created on the first add. Only the first _tableOffsetsCount entries are live, and slots past
     * the count are kept after a clear for reuse.
     */
    private List<PbProducerTableOffsets> tableOffsets = null;
    private int _tableOffsetsCount = 0;
    private static final int _TABLE_OFFSETS_FIELD_NUMBER = 3;
    /**
     * Field 3 as a length-delimited nested message: (3 << 3) | 2 = 26.
     */
    private static final int _TABLE_OFFSETS_TAG = 0x0000001A;
    private static final int _TABLE_OFFSETS_TAG_SIZE = 1;

    private int _bitField0;
    /**
     * The mask is zero, so no field is required and this class does no required-field check.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;

    public boolean hasProducerId() {
        return (_bitField0 & _PRODUCER_ID_MASK) != 0;
    }

    public String getProducerId() {
        if (!hasProducerId()) {
            throw new IllegalStateException("Field 'producer_id' is not set");
        }
        return this.producerId;
    }

    /**
     * Sets the 'producer_id' field.
     *
     * <p>Producer ID
     *
     * @return this builder
     */
    public GetProducerOffsetsResponse setProducerId(String producerId) {
        if (producerId == null) {
            throw new NullPointerException("Field 'producer_id' cannot be null");
        }
        this.producerId = producerId;
        _bitField0 |= _PRODUCER_ID_MASK;
        // The length is computed once, so writeTo and totalSize use the same prefix and byte
        // count.
        this._producerIdLen = ProtoCodecUtils.computeStringUTF8Size(producerId);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the 'producer_id' field.
     *
     * @return this builder
     */
    public GetProducerOffsetsResponse clearProducerId() {
        _bitField0 &= ~_PRODUCER_ID_MASK;

        this.producerId = null;
        this._producerIdLen = -1;
        // Resets the cached size so the next totalSize leaves out the removed string.
        this._cachedSize = -1;
        return this;
    }

    public boolean hasExpirationTime() {
        return (_bitField0 & _EXPIRATION_TIME_MASK) != 0;
    }

    public long getExpirationTime() {
        if (!hasExpirationTime()) {
            throw new IllegalStateException("Field 'expiration_time' is not set");
        }
        return this.expirationTime;
    }

    /**
     * Sets the 'expiration_time' field.
     *
     * <p>Producer expiration time
     *
     * @return this builder
     */
    public GetProducerOffsetsResponse setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
        _bitField0 |= _EXPIRATION_TIME_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the 'expiration_time' field.
     *
     * @return this builder
     */
    public GetProducerOffsetsResponse clearExpirationTime() {
        _bitField0 &= ~_EXPIRATION_TIME_MASK;
        _cachedSize = -1;

        return this;
    }

    public int getTableOffsetsCount() {
        return _tableOffsetsCount;
    }

    public PbProducerTableOffsets getTableOffsetAt(int idx) {
        // Checked against the live count, so stale slots left after a clear are out of range.
        if (idx >= 0 && idx < _tableOffsetsCount) {
            return tableOffsets.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _tableOffsetsCount
                        + ") for field 'table_offsets'");
    }

    public List<PbProducerTableOffsets> getTableOffsetsList() {
        if (_tableOffsetsCount == 0) {
            return Collections.emptyList();
        } else {
            // Returns a subList view backed by the list, so later adds or clears show through it.
            // The empty branch covers a list that is still null.
            return this.tableOffsets.subList(0, _tableOffsetsCount);
        }
    }

    /**
     * Adds a new element to the 'table_offsets' field.
     *
     * @return the newly added element.
     */
    public PbProducerTableOffsets addTableOffset() {
        return addTableOffset(new PbProducerTableOffsets());
    }

    private PbProducerTableOffsets addTableOffset(PbProducerTableOffsets tableOffset) {
        if (this.tableOffsets == null) {
            this.tableOffsets = new ArrayList<PbProducerTableOffsets>();
        }
        // A stale slot at the count is overwritten rather than appended. For example, after
        // clearing 2 entries, the next add goes to index 0 of the 2-slot list.
        if (this._tableOffsetsCount < this.tableOffsets.size()) {
            this.tableOffsets.set(this._tableOffsetsCount, tableOffset);
        } else {
            this.tableOffsets.add(tableOffset);
        }

        _cachedSize = -1;
        // Returns the stored entry and then advances the count.
        return this.tableOffsets.get(this._tableOffsetsCount++);
    }

    public GetProducerOffsetsResponse addAllTableOffsets(
            Collection<PbProducerTableOffsets> peekFrom) {
        if (this.tableOffsets == null) {
            // On an empty message, an ArrayList argument is adopted as the backing list without
            // copying. Its size becomes the count, and the list is shared with the caller
            // afterwards.
            if (peekFrom instanceof ArrayList) {
                this.tableOffsets =
                        (ArrayList<PbProducerTableOffsets>) peekFrom;
                this._tableOffsetsCount = peekFrom.size();
                _cachedSize = -1;
                return this;
            }
            // Other collections go into a presized list, each element added by reference.
            this.tableOffsets = new ArrayList<>(peekFrom.size());
        }
        for (PbProducerTableOffsets _o : peekFrom) {
            addTableOffset(_o);
        }
        return this;
    }

    public GetProducerOffsetsResponse clearTableOffsets() {
        // Entries are cleared but kept in the list; the count and cached size reset.
        for (int i = 0; i < _tableOffsetsCount; i++) {
            this.tableOffsets.get(i).clear();
        }
        this._tableOffsetsCount = 0;
        this._cachedSize = -1;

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
        // An absent producer id writes nothing for field 1, so the receiver also sees it as unset.
        if (hasProducerId()) {
            _w.writeVarInt(_PRODUCER_ID_TAG);
            _w.writeVarInt(this._producerIdLen);
            _w.writeString(this.producerId, this._producerIdLen);
        }

        if (hasExpirationTime()) {
            _w.writeVarInt(_EXPIRATION_TIME_TAG);
            _w.writeVarInt64(this.expirationTime);
        }

        for (int i = 0; i < _tableOffsetsCount; i++) {
            PbProducerTableOffsets _item = tableOffsets.get(i);
            _w.writeVarInt(_TABLE_OFFSETS_TAG);
            // The child's totalSize is written as the length prefix before its body, so that size
            // must equal the bytes the child writes.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // A value of -1 means stale; any mutator resets it so the sum below runs again.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Example: producer id "p1" costs 1 tag byte, 1 length byte and 2 string bytes, 4 in all.
        // An expiration time of 1000 adds 1 tag byte and 2 varint bytes, so both fields together
        // take 7 bytes.
        if (hasProducerId()) {
            _size += _PRODUCER_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(this._producerIdLen);
            _size += this._producerIdLen;
        }

        if (hasExpirationTime()) {
            _size += _EXPIRATION_TIME_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(this.expirationTime);
        }

        for (int i = 0; i < _tableOffsetsCount; i++) {
            PbProducerTableOffsets _item = this.tableOffsets.get(i);
            _size += _TABLE_OFFSETS_TAG_SIZE;
            // Example: a 50-byte entry adds 1 tag byte, 1 length byte and 50 body bytes, 52 in
            // all.
            int MsgsizeTableOffsets = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTableOffsets);
            _size += MsgsizeTableOffsets;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Adds up the zero-copy sizes reported by each live entry; the scalar fields add nothing.
        for (int i = 0; i < _tableOffsetsCount; i++) {
            PbProducerTableOffsets _item = this.tableOffsets.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first drops the fields and entries left from earlier use of this instance.
        clear();
        // The end is the current reader index plus _size, so the loop stops after this message
        // even if more bytes follow.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PRODUCER_ID_TAG:
                    {

                        _bitField0 |= _PRODUCER_ID_MASK;
                        this._producerIdLen = ProtoCodecUtils.readVarInt(_buffer);
                        // readString takes an absolute start index, and skipBytes then advances
                        // the reader past the string before the next tag.
                        int _start_producerId = _buffer.readerIndex();
                        this.producerId =
                                ProtoCodecUtils.readString(_buffer, _start_producerId, this._producerIdLen);
                        _buffer.skipBytes(this._producerIdLen);

                        break;
                    }

                case _EXPIRATION_TIME_TAG:
                    {

                        _bitField0 |= _EXPIRATION_TIME_MASK;
                        this.expirationTime = ProtoCodecUtils.readVarInt64(_buffer);

                        break;
                    }

                case _TABLE_OFFSETS_TAG:
                    {
                        final int _tableOffsetsSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The varint before the entry gives its byte count. The new entry parses
                        // exactly that range and leaves the reader at the next tag.
                        addTableOffset().parseFrom(_buffer, _tableOffsetsSize);

                        break;
                    }

                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // There is no required check here, so an empty range yields an object with no fields set.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return this._parsedBuffer;
    }

    public GetProducerOffsetsResponse clear() {

        // Entries are cleared in place and kept for reuse. The expiration value stays in its field
        // but reads as unset once the bits are zero.
        this.producerId = null;
        this._producerIdLen = -1;

        for (int i = 0; i < _tableOffsetsCount; i++) {
            this.tableOffsets.get(i).clear();
        }
        this._tableOffsetsCount = 0;

        this._parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public GetProducerOffsetsResponse copyFrom(GetProducerOffsetsResponse _other) {
        // Merges instead of replacing: only fields present in the other object are set. Its
        // entries are deep-copied and appended after any already held.
        _cachedSize = -1;
        if (_other.hasProducerId()) {
            setProducerId(_other.getProducerId());
        }
        if (_other.hasExpirationTime()) {
            setExpirationTime(_other.expirationTime);
        }

        for (int i = 0; i < _other.getTableOffsetsCount(); i++) {
            addTableOffset().copyFrom(_other.getTableOffsetAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Unpooled.wrappedBuffer puts the writer index at the array's end, so it is reset to 0 for
        // writing from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The wrapped buffer exposes every byte of the array as readable, so the whole array is
        // parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

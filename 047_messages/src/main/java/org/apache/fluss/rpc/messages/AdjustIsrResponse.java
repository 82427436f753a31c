/*
 * Holds a list of nested per-table response entries and converts it to and from protobuf wire
 * bytes; it has no scalar or required fields. The entries live in an ArrayList whose logical
 * length is _tablesRespsCount. Clearing resets the count but leaves the cleared objects in the
 * list. Each entry is written as key 10, its byte length and its own encoding, and totalSize
 * counts the same bytes using each entry's totalSize. Parsing clears the object, then reads the
 * entries in order.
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
 * The adjust isr response.
 */
public final class AdjustIsrResponse implements ApiMessage {
    private List<PbAdjustIsrRespForTable> tablesResps = null;

    private int _tablesRespsCount = 0;

    private static final int _TABLES_RESP_FIELD_NUMBER = 1;

    /**
     * Key for field 1 sent as a length-delimited nested message: (1 << 3) | 2 = 10.
     */
    private static final int _TABLES_RESP_TAG = 10;

    private static final int _TABLES_RESP_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLES_RESP_TAG);

    public int getTablesRespsCount() {
        return _tablesRespsCount;
    }

    public PbAdjustIsrRespForTable getTablesRespAt(int idx) {
        if (idx < 0 || idx >= _tablesRespsCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _tablesRespsCount
                    + ") for field " + "'tables_resp'");
        }
        return tablesResps.get(idx);
    }

    /**
     * Returns a shared empty list when there are no entries; otherwise, a view of the live entries
     * that is backed by the list.
     */
    public List<PbAdjustIsrRespForTable> getTablesRespsList() {
        if (_tablesRespsCount == 0) {
            return Collections.emptyList();
        }

        return tablesResps.subList(0, _tablesRespsCount);
    }

    public PbAdjustIsrRespForTable addTablesResp() {
        // Returns the new, empty entry so that the caller can fill it in place.
        return addTablesResp(new PbAdjustIsrRespForTable());
    }

    private PbAdjustIsrRespForTable addTablesResp(PbAdjustIsrRespForTable tablesResp) {
        if (tablesResps == null) {
            tablesResps = new ArrayList<>();
        }
        // Overwrites a slot that lies past the count but inside the list, instead of appending, so
        // that position _tablesRespsCount always holds the newest entry.
        if (_tablesRespsCount < tablesResps.size()) {
            tablesResps.set(_tablesRespsCount, tablesResp);
        } else {
            tablesResps.add(tablesResp);
        }

        _cachedSize = -1;
        return tablesResps.get(_tablesRespsCount++);
    }

    public AdjustIsrResponse addAllTablesResps(Collection<PbAdjustIsrRespForTable> tablesResps) {
        if (this.tablesResps == null) {
            // When nothing is held yet and the argument is an ArrayList, it is adopted as the
            // storage without copying. Any other collection is added one entry at a time.
            if (tablesResps instanceof ArrayList) {
                this.tablesResps = (ArrayList) tablesResps;
                this._tablesRespsCount = tablesResps.size();
                _cachedSize = -1;
                return this;
            }

            this.tablesResps = new ArrayList<>(tablesResps.size());
        }

        for (PbAdjustIsrRespForTable _o : tablesResps) {
            addTablesResp(_o);
        }
        return this;
    }

    public AdjustIsrResponse clearTablesResp() {
        // Entries are cleared in place and stay in the backing list. The count and cached size reset.
        for (int i = 0; i < _tablesRespsCount; i++) {
            tablesResps.get(i).clear();
        }

        this._tablesRespsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;

    /**
     * required fields mask for each 64-bit message part, used for quickly checking if all required
     * fields have been set
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // An empty list writes nothing, so writeTo(ByteBuf) returns 0.
        for (int i = 0; i < _tablesRespsCount; i++) {
            PbAdjustIsrRespForTable _item = tablesResps.get(i);
            _w.writeVarInt(_TABLES_RESP_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        // Each entry adds one key byte, the varint of its length, and the length itself. A 5-byte
        // entry adds 1 + 1 + 5 = 7.
        for (int i = 0; i < _tablesRespsCount; i++) {
            PbAdjustIsrRespForTable _item = tablesResps.get(i);
            _size += _TABLES_RESP_TAG_SIZE;
            int MsgsizeTablesResp = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablesResp) + MsgsizeTablesResp;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        // Sums the entries' own zero-copy sizes; the message itself adds nothing.
        for (int i = 0; i < _tablesRespsCount; i++) {
            PbAdjustIsrRespForTable _item = tablesResps.get(i);
            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLES_RESP_TAG: {
                    // The length prefix limits the nested parse of this entry, which reads from
                    // the same buffer.
                    int _tablesRespSize = ProtoCodecUtils.readVarInt(_buffer);
                    addTablesResp().parseFrom(_buffer, _tablesRespSize);
                    break;
                }

                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }

        // No required-field check follows, since the message has no required fields.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    public AdjustIsrResponse clear() {
        // Live entries are cleared in place and stay in the list, so later adds can overwrite
        // those slots.
        for (int i = 0; i < _tablesRespsCount; i++) {
            tablesResps.get(i).clear();
        }

        this._tablesRespsCount = 0;
        this._parsedBuffer = null;
        _cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Appends copies of the other message's entries after any entries already held; each copy goes
     * into a fresh entry.
     */
    public AdjustIsrResponse copyFrom(AdjustIsrResponse _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getTablesRespsCount(); i++) {
            addTablesResp().copyFrom(_other.getTablesRespAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The writer index is reset because a wrapped buffer starts with it at capacity; writeTo
        // then fills exactly totalSize bytes.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}

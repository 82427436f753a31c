/*
 * Holds a required server id and a list of nested per-table entries, and converts them to and from
 * protobuf wire bytes. The entries sit in an ArrayList whose logical length is _tablesReqsCount;
 * clearing keeps the entry objects in the list and resets only the count. Each entry is written as
 * a key, its byte length and its own encoding, so totalSize, writeTo and each entry's totalSize
 * must agree. Parsing clears the object, reads the server id and each entry in the order they
 * arrive, and fails if the server id is absent.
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
 * The adjust isr request.
 */
public final class AdjustIsrRequest implements ApiMessage {
    /**
     * The server id which requests to adjust the isr.
     */
    private int serverId;

    private static final int _SERVER_ID_FIELD_NUMBER = 1;

    /**
     * Key for field 1 sent as a varint: (1 << 3) | 0 = 8.
     */
    private static final int _SERVER_ID_TAG = 8;

    private static final int _SERVER_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SERVER_ID_TAG);

    /**
     * Presence bit for serverId. serverId is the only required field, so this equals
     * _REQUIRED_FIELDS_MASK0.
     */
    private static final int _SERVER_ID_MASK = 0x1;

    private int _bitField0;

    public boolean hasServerId() {
        return (_bitField0 & _SERVER_ID_MASK) != 0;
    }

    public int getServerId() {
        if (!hasServerId()) {
            throw new IllegalStateException("Field 'serverId' is not set");
        }
        return serverId;
    }

    public AdjustIsrRequest setServerId(int serverId) {
        this.serverId = serverId;
        _bitField0 |= _SERVER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public AdjustIsrRequest clearServerId() {
        // After this, writeTo and totalSize throw until the id is set again.
        this._bitField0 &= ~_SERVER_ID_MASK;
        return this;
    }

    private List<PbAdjustIsrReqForTable> tablesReqs = null;

    /**
     * Count of live entries. The list may hold more elements, left over from clearTablesReq or
     * clear.
     */
    private int _tablesReqsCount = 0;

    private static final int _TABLES_REQ_FIELD_NUMBER = 2;

    /**
     * Key for field 2 sent as a length-delimited nested message: (2 << 3) | 2 = 18.
     */
    private static final int _TABLES_REQ_TAG = 18;

    private static final int _TABLES_REQ_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLES_REQ_TAG);

    public int getTablesReqsCount() {
        return _tablesReqsCount;
    }

    public PbAdjustIsrReqForTable getTablesReqAt(int idx) {
        if (idx < 0 || idx >= _tablesReqsCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _tablesReqsCount + ") for field " + "'tables_req'");
        }
        return tablesReqs.get(idx);
    }

    public List<PbAdjustIsrReqForTable> getTablesReqsList() {
        if (_tablesReqsCount == 0) {
            return Collections.emptyList();
        }

        // Returns a view of the live entries that is backed by the list, not a copy.
        return tablesReqs.subList(0, _tablesReqsCount);
    }

    public PbAdjustIsrReqForTable addTablesReq() {
        // Returns the new, empty entry so that the caller can fill it in place.
        return addTablesReq(new PbAdjustIsrReqForTable());
    }

    private PbAdjustIsrReqForTable addTablesReq(PbAdjustIsrReqForTable tablesReq) {
        if (tablesReqs == null) {
            tablesReqs = new ArrayList<>();
        }
        // A slot past the count but inside the list is overwritten rather than appended, which
        // keeps list positions in step with the count. With 3 elements stored and a count of 1,
        // the next entry replaces index 1.
        if (_tablesReqsCount < tablesReqs.size()) {
            tablesReqs.set(_tablesReqsCount, tablesReq);
        } else {
            tablesReqs.add(tablesReq);
        }

        _cachedSize = -1;
        return tablesReqs.get(_tablesReqsCount++);
    }

    public AdjustIsrRequest addAllTablesReqs(Collection<PbAdjustIsrReqForTable> tablesReqs) {
        if (this.tablesReqs == null) {
            // When nothing is held yet and the argument is an ArrayList, that list itself becomes
            // the storage with no copy, so later adds go into the caller's list. Otherwise the
            // entries are added one by one.
            if (tablesReqs instanceof ArrayList) {
                this.tablesReqs = (ArrayList) tablesReqs;
                this._tablesReqsCount = tablesReqs.size();
                _cachedSize = -1;
                return this;
            }

            this.tablesReqs = new ArrayList<>(tablesReqs.size());
        }

        for (PbAdjustIsrReqForTable _o : tablesReqs) {
            addTablesReq(_o);
        }
        return this;
    }

    public AdjustIsrRequest clearTablesReq() {
        // Elements are cleared and kept in the list. The count and the cached size reset.
        for (int i = 0; i < _tablesReqsCount; i++) {
            tablesReqs.get(i).clear();
        }

        this._tablesReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * required fields mask for each 64-bit message part, used for quickly checking if all required
     * fields have been set
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_SERVER_ID_TAG);
        _w.writeVarInt(serverId);

        for (int i = 0; i < _tablesReqsCount; i++) {
            PbAdjustIsrReqForTable _item = tablesReqs.get(i);
            // Each entry's length prefix comes from its totalSize, which must match the bytes that
            // its writeTo emits.
            _w.writeVarInt(_TABLES_REQ_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // The check runs before the cache lookup, so a missing server id throws even when a size
        // was cached earlier.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        _size += _SERVER_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(serverId);

        // Each entry adds one key byte, the varint of its length, and the length itself. An entry
        // of 200 bytes adds 1 + 2 + 200 = 203.
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbAdjustIsrReqForTable _item = tablesReqs.get(i);
            _size += _TABLES_REQ_TAG_SIZE;
            int MsgsizeTablesReq = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablesReq) + MsgsizeTablesReq;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        // Sums the entries' own zero-copy sizes; the server id adds nothing.
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbAdjustIsrReqForTable _item = tablesReqs.get(i);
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
                case _SERVER_ID_TAG: {
                    _bitField0 |= _SERVER_ID_MASK;
                    serverId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _TABLES_REQ_TAG: {
                    // The entry's length prefix limits its nested parse, which reads from the same
                    // buffer.
                    int _tablesReqSize = ProtoCodecUtils.readVarInt(_buffer);
                    addTablesReq().parseFrom(_buffer, _tablesReqSize);
                    break;
                }

                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }

        // Throws IllegalStateException when the input lacked server_id, after any entries have
        // already been read.
        checkRequiredFields();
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

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public AdjustIsrRequest clear() {
        // Each live entry is cleared and kept in the list. serverId keeps its value, but its
        // presence bit is cleared, so it reads as unset and getServerId throws.
        for (int i = 0; i < _tablesReqsCount; i++) {
            tablesReqs.get(i).clear();
        }

        this._tablesReqsCount = 0;
        this._parsedBuffer = null;
        _cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    public AdjustIsrRequest copyFrom(AdjustIsrRequest _other) {
        // serverId is copied only when set on the other message. Copies of its entries are
        // appended, each into a fresh entry obtained from addTablesReq.
        _cachedSize = -1;
        if (_other.hasServerId()) {
            setServerId(_other.serverId);
        }

        for (int i = 0; i < _other.getTablesReqsCount(); i++) {
            addTablesReq().copyFrom(_other.getTablesReqAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize, which checks the required field first. The writer index
        // is reset because a wrapped buffer starts at full capacity.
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

    /**
     * -1 marks the size as unknown. Every add, set and clear resets it to -1.
     */
    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}

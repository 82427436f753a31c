/*
 * Holds a repeated list of per-table prepare-lake-table responses and converts it to and from the
 * protobuf wire format, as field 1 with length-delimited entries. Callers fill it with
 * addPrepareLakeTableResp or addAllPrepareLakeTableResps. totalSize computes and caches the
 * encoded length, and toByteArray uses it to size its array. parseFrom clears the message and
 * rebuilds the list from a buffer. A live count kept apart from the backing list lets clear keep
 * allocated slots, and each mutator here resets _cachedSize to -1 so the next totalSize
 * recomputes.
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

public final class PrepareLakeTableSnapshotResponse implements ApiMessage {
    /**
     * Backing list, allocated on first add. After a clear it may hold more entries than
     * _prepareLakeTableRespsCount, and only the first count entries belong to the message.
     */
    private List<PbPrepareLakeTableRespForTable> prepareLakeTableResps = null;

    /**
     * Number of live entries. Indexing, writing and size sums all stop at this count rather than
     * at the list size.
     */
    private int _prepareLakeTableRespsCount = 0;

    private static final int _PREPARE_LAKE_TABLE_RESP_FIELD_NUMBER = 1;
    /**
     * Tag for field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10, which fits in a
     * single varint byte.
     */
    private static final int _PREPARE_LAKE_TABLE_RESP_TAG = 10;
    private static final int _PREPARE_LAKE_TABLE_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PREPARE_LAKE_TABLE_RESP_TAG);

    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public int getPrepareLakeTableRespsCount() {
        return _prepareLakeTableRespsCount;
    }

    public PbPrepareLakeTableRespForTable getPrepareLakeTableRespAt(int idx) {
        // Bounds are checked against the live count, not the list size, so stale slots left by
        // clear are never returned.
        if (idx < 0 || idx >= _prepareLakeTableRespsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _prepareLakeTableRespsCount
                            + ") for field 'prepare_lake_table_resp'");
        }

        return prepareLakeTableResps.get(idx);
    }

    public List<PbPrepareLakeTableRespForTable> getPrepareLakeTableRespsList() {
        if (_prepareLakeTableRespsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view over the live prefix of the backing list, not a copy, so later adds or
        // clears change what it shows.
        return prepareLakeTableResps.subList(0, _prepareLakeTableRespsCount);
    }

    public PbPrepareLakeTableRespForTable addPrepareLakeTableResp() {
        return addPrepareLakeTableResp(new PbPrepareLakeTableRespForTable());
    }

    private PbPrepareLakeTableRespForTable addPrepareLakeTableResp(
            PbPrepareLakeTableRespForTable prepareLakeTableResp) {
        if (prepareLakeTableResps == null) {
            prepareLakeTableResps = new ArrayList<>();
        }
        // Overwrites a slot left behind by clear when one exists, otherwise grows the list. The
        // post-increment both returns the entry just stored and counts it.
        if (_prepareLakeTableRespsCount < prepareLakeTableResps.size()) {
            prepareLakeTableResps.set(_prepareLakeTableRespsCount, prepareLakeTableResp);
        } else {
            prepareLakeTableResps.add(prepareLakeTableResp);
        }
        _cachedSize = -1;

        return prepareLakeTableResps.get(_prepareLakeTableRespsCount++);
    }

    public PrepareLakeTableSnapshotResponse addAllPrepareLakeTableResps(
            Collection<PbPrepareLakeTableRespForTable> prepareLakeTableResps) {
        if (this.prepareLakeTableResps == null) {
            // The caller's ArrayList is adopted as the backing list itself only when no list was
            // ever allocated, so later changes to that list show in this message. Otherwise
            // entries are appended one by one.
            if (prepareLakeTableResps instanceof ArrayList) {
                this.prepareLakeTableResps =
                        (ArrayList<PbPrepareLakeTableRespForTable>) prepareLakeTableResps;
                _prepareLakeTableRespsCount = prepareLakeTableResps.size();
                _cachedSize = -1;
                return this;
            }
            this.prepareLakeTableResps = new ArrayList<>(prepareLakeTableResps.size());
        }
        for (PbPrepareLakeTableRespForTable _o : prepareLakeTableResps) {
            addPrepareLakeTableResp(_o);
        }
        return this;
    }

    public PrepareLakeTableSnapshotResponse clearPrepareLakeTableResp() {
        for (int i = 0; i < _prepareLakeTableRespsCount; i++) {
            prepareLakeTableResps.get(i).clear();
        }
        _prepareLakeTableRespsCount = 0;
        _cachedSize = -1;

        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // The byte count written is how far the writer index advanced.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _prepareLakeTableRespsCount; i++) {
            PbPrepareLakeTableRespForTable _item = prepareLakeTableResps.get(i);
            _w.writeVarInt(_PREPARE_LAKE_TABLE_RESP_TAG);
            // Each entry is framed as tag, varint length, then body, so a reader can hand exactly
            // that many bytes to the nested parser.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // Zero is a valid cached size for an empty message, so only -1 marks the cache as stale.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        for (int i = 0; i < _prepareLakeTableRespsCount; i++) {
            PbPrepareLakeTableRespForTable _item = prepareLakeTableResps.get(i);
            _size += _PREPARE_LAKE_TABLE_RESP_TAG_SIZE;
            int MsgsizePrepareLakeTableResp = _item.totalSize();
            // Example: a 200-byte entry adds 1 tag byte, 2 bytes for the varint 200, and 200 body
            // bytes, 203 in all.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizePrepareLakeTableResp);
            _size += MsgsizePrepareLakeTableResp;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _prepareLakeTableRespsCount; i++) {
            PbPrepareLakeTableRespForTable _item = prepareLakeTableResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // Parsing stops at the given length, not at the end of the buffer, so a message inside a
        // larger buffer reads only its own bytes.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PREPARE_LAKE_TABLE_RESP_TAG:
                    {
                        int _prepareLakeTableRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Each occurrence of the tag appends one more entry, and the nested parse
                        // consumes exactly its declared size.
                        addPrepareLakeTableResp()
                                .parseFrom(_buffer, _prepareLakeTableRespSize);
                        break;
                    }
                default:
                    {
                        // Unrecognized tags are skipped through ProtoCodecUtils rather than
                        // rejected.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Kept for getParsedByteBuf. clear sets it back to null.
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

    public PrepareLakeTableSnapshotResponse clear() {
        for (int i = 0; i < _prepareLakeTableRespsCount; i++) {
            prepareLakeTableResps.get(i).clear();
        }
        _prepareLakeTableRespsCount = 0;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PrepareLakeTableSnapshotResponse copyFrom(PrepareLakeTableSnapshotResponse _other) {
        // Does not clear first: entries from _other are appended after any already present, each
        // as a fresh entry filled by its own copyFrom.
        _cachedSize = -1;
        for (int i = 0; i < _other.getPrepareLakeTableRespsCount(); i++) {
            addPrepareLakeTableResp().copyFrom(_other.getPrepareLakeTableRespAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the array's end, so it is reset to 0 to
        // write from the first byte. The array is sized exactly by totalSize.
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
     * -1 means the encoded size must be recomputed on the next totalSize call.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds a request made of two repeated nested messages, table snapshot infos and snapshot
 * metadata, and converts it to and from the protobuf wire format. Each list pairs an ArrayList
 * with a live count. Entries past the count stay in place after a clear and are overwritten by
 * later adds, so every read, write and size loop stops at the count. writeTo and totalSize emit
 * each element as its tag, a varint length taken from the element's totalSize, and then the
 * element's own encoding. parseFrom reads each length-prefixed element into a newly added entry.
 * No field is required, so an empty request is valid.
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
 * Protobuf message {@code fluss.CommitLakeTableSnapshotRequest}
 */
public final class CommitLakeTableSnapshotRequest implements ApiMessage {
    /**
     * The backing list may be longer than _tablesReqsCount, and only its first _tablesReqsCount
     * entries belong to the message.
     */
    private List<PbLakeTableSnapshotInfo> tablesReqs = null;
    private int _tablesReqsCount = 0;
    private static final int _TABLES_REQ_FIELD_NUMBER = 1;
    // field number 1, length-delimited wire type
    private static final int _TABLES_REQ_TAG = 10;
    /**
     * Tag 10 fits in one varint byte, so each element costs one tag byte.
     */
    private static final int _TABLES_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLES_REQ_TAG);

    /**
     * The number of elements in tables_req
     */
    public int getTablesReqsCount() {
        return _tablesReqsCount;
    }

    /**
     * Returns the element at the given index
     */
    public PbLakeTableSnapshotInfo getTablesReqAt(int idx) {
        // Bounds are checked against the live count, not the list size, so stale slots left by
        // clearTablesReq cannot be reached.
        if (idx < 0 || idx >= _tablesReqsCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" +
                _tablesReqsCount + ") for field 'tables_req'");
        }
        return tablesReqs.get(idx);
    }

    /**
     * The lake table snapshot information that needs to be committed.
     */
    public List<PbLakeTableSnapshotInfo> getTablesReqsList() {
        // With no entries this returns the immutable empty list. Otherwise it returns a subList
        // view backed by the internal list, not a copy.
        if (_tablesReqsCount == 0) {
            return Collections.emptyList();
        }
        return tablesReqs.subList(0, _tablesReqsCount);
    }

    /**
     * The lake table snapshot information that needs to be committed.
     */
    public PbLakeTableSnapshotInfo addTablesReq() {
        // Returns the new empty element so the caller fills it in place. It counts toward the
        // message as soon as it is added.
        return addTablesReq(new PbLakeTableSnapshotInfo());
    }

    private PbLakeTableSnapshotInfo addTablesReq(PbLakeTableSnapshotInfo tablesReq) {
        if (tablesReqs == null) {
            tablesReqs = new ArrayList<>();
        }
        // Reuses a list position left by an earlier clear if one exists, and appends otherwise.
        // For example, after three adds and a clear, the next add replaces index 0 instead of
        // growing the list to four.
        if (_tablesReqsCount < tablesReqs.size()) {
            tablesReqs.set(_tablesReqsCount, tablesReq);
        } else {
            tablesReqs.add(tablesReq);
        }
        _cachedSize = -1;
        // Returns the entry at the live count, which is the one just stored.
        return tablesReqs.get(_tablesReqsCount++);
    }

    /**
     * The lake table snapshot information that needs to be committed.
     */
    public CommitLakeTableSnapshotRequest addAllTablesReqs(Collection<PbLakeTableSnapshotInfo> tablesReqs) {
        // If no list exists yet and the argument is an ArrayList, that list itself becomes the
        // backing list and its current size becomes the count, with no per-element adds. Otherwise
        // each element is appended through addTablesReq.
        if (this.tablesReqs == null) {
            if (tablesReqs instanceof ArrayList) {
                this.tablesReqs = (ArrayList) tablesReqs;
                this._tablesReqsCount = tablesReqs.size();
                _cachedSize = -1;
                return this;
            }
            this.tablesReqs = new ArrayList<>(tablesReqs.size());
        }
        for (PbLakeTableSnapshotInfo _o : tablesReqs) {
            addTablesReq(_o);
        }
        return this;
    }

    /**
     * Clear the list of tables_req
     */
    public CommitLakeTableSnapshotRequest clearTablesReq() {
        // Clears each live element, then drops the count to 0. The list keeps its entries for
        // reuse.
        for (int i = 0; i < _tablesReqsCount; i++) {
            tablesReqs.get(i).clear();
        }
        _tablesReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * Uses the same list-plus-count scheme as tablesReqs.
     */
    private List<PbLakeTableSnapshotMetadata> lakeTableSnapshotMetadatas = null;
    private int _lakeTableSnapshotMetadatasCount = 0;
    private static final int _LAKE_TABLE_SNAPSHOT_METADATA_FIELD_NUMBER = 2;
    // field number 2, length-delimited wire type
    private static final int _LAKE_TABLE_SNAPSHOT_METADATA_TAG = 18;
    /**
     * Tag 18 also fits in one varint byte.
     */
    private static final int _LAKE_TABLE_SNAPSHOT_METADATA_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LAKE_TABLE_SNAPSHOT_METADATA_TAG);

    /**
     * The number of elements in lake_table_snapshot_metadata
     */
    public int getLakeTableSnapshotMetadatasCount() {
        return _lakeTableSnapshotMetadatasCount;
    }

    /**
     * Returns the element at the given index
     */
    public PbLakeTableSnapshotMetadata getLakeTableSnapshotMetadataAt(int idx) {
        if (idx < 0 || idx >= _lakeTableSnapshotMetadatasCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" +
                _lakeTableSnapshotMetadatasCount + ") for field 'lake_table_snapshot_metadata'");
        }
        return lakeTableSnapshotMetadatas.get(idx);
    }

    /**
     * The lake table snapshot metadata that needs to be committed.
     */
    public List<PbLakeTableSnapshotMetadata> getLakeTableSnapshotMetadatasList() {
        if (_lakeTableSnapshotMetadatasCount == 0) {
            return Collections.emptyList();
        }
        return lakeTableSnapshotMetadatas.subList(0, _lakeTableSnapshotMetadatasCount);
    }

    /**
     * The lake table snapshot metadata that needs to be committed.
     */
    public PbLakeTableSnapshotMetadata addLakeTableSnapshotMetadata() {
        return addLakeTableSnapshotMetadata(new PbLakeTableSnapshotMetadata());
    }

    private PbLakeTableSnapshotMetadata addLakeTableSnapshotMetadata(PbLakeTableSnapshotMetadata lakeTableSnapshotMetadata) {
        if (lakeTableSnapshotMetadatas == null) {
            lakeTableSnapshotMetadatas = new ArrayList<>();
        }
        // Reuses list positions in the same way as addTablesReq.
        if (_lakeTableSnapshotMetadatasCount < lakeTableSnapshotMetadatas.size()) {
            lakeTableSnapshotMetadatas.set(_lakeTableSnapshotMetadatasCount, lakeTableSnapshotMetadata);
        } else {
            lakeTableSnapshotMetadatas.add(lakeTableSnapshotMetadata);
        }
        _cachedSize = -1;
        // Like addTablesReq, returns the slot at the live count, which holds the one just stored.
        return lakeTableSnapshotMetadatas.get(_lakeTableSnapshotMetadatasCount++);
    }

    /**
     * The lake table snapshot metadata that needs to be committed.
     */
    public CommitLakeTableSnapshotRequest addAllLakeTableSnapshotMetadatas(Collection<PbLakeTableSnapshotMetadata> lakeTableSnapshotMetadatas) {
        // Adopts a caller's ArrayList as the backing list when none exists yet, the same way
        // addAllTablesReqs does.
        if (this.lakeTableSnapshotMetadatas == null) {
            if (lakeTableSnapshotMetadatas instanceof ArrayList) {
                this.lakeTableSnapshotMetadatas = (ArrayList) lakeTableSnapshotMetadatas;
                this._lakeTableSnapshotMetadatasCount = lakeTableSnapshotMetadatas.size();
                _cachedSize = -1;
                return this;
            }
            this.lakeTableSnapshotMetadatas = new ArrayList<>(lakeTableSnapshotMetadatas.size());
        }
        for (PbLakeTableSnapshotMetadata _o : lakeTableSnapshotMetadatas) {
            addLakeTableSnapshotMetadata(_o);
        }
        return this;
    }

    /**
     * Clear the list of lake_table_snapshot_metadata
     */
    public CommitLakeTableSnapshotRequest clearLakeTableSnapshotMetadata() {
        for (int i = 0; i < _lakeTableSnapshotMetadatasCount; i++) {
            lakeTableSnapshotMetadatas.get(i).clear();
        }
        _lakeTableSnapshotMetadatasCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * Zero, because neither repeated field is required; no required-field check is made in this
     * class.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public CommitLakeTableSnapshotRequest() {}

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return (_b.writerIndex() - _writeIdx);
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // All tables_req entries are written before any metadata entries. Each one is prefixed by
        // its tag and its totalSize as a varint length, so a reader knows where it ends.
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbLakeTableSnapshotInfo _item = tablesReqs.get(i);
            _w.writeVarInt(_TABLES_REQ_TAG);
            // This length must equal what _item.writeTo then writes, or the prefix would misframe
            // everything after it.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        for (int i = 0; i < _lakeTableSnapshotMetadatasCount; i++) {
            PbLakeTableSnapshotMetadata _item = lakeTableSnapshotMetadatas.get(i);
            _w.writeVarInt(_LAKE_TABLE_SNAPSHOT_METADATA_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // Only adds, clears and copyFrom on this object reset _cachedSize to -1.
        if (_cachedSize > -1) return _cachedSize;
        int _size = 0;
        // For one 30-byte info element and one 200-byte metadata element, the size is 1 + 1 + 30
        // plus 1 + 2 + 200, 235 in total.
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbLakeTableSnapshotInfo _item = tablesReqs.get(i);
            _size += _TABLES_REQ_TAG_SIZE;
            final int MsgsizeTablesReq = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablesReq) + MsgsizeTablesReq;
        }
        for (int i = 0; i < _lakeTableSnapshotMetadatasCount; i++) {
            PbLakeTableSnapshotMetadata _item = lakeTableSnapshotMetadatas.get(i);
            _size += _LAKE_TABLE_SNAPSHOT_METADATA_TAG_SIZE;
            final int MsgsizeLakeTableSnapshotMetadata = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeLakeTableSnapshotMetadata) + MsgsizeLakeTableSnapshotMetadata;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Sums the elements' zero-copy sizes; this message adds none of its own.
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbLakeTableSnapshotInfo _item = tablesReqs.get(i);
            _size += _item.zeroCopySize() ;
        }
        for (int i = 0; i < _lakeTableSnapshotMetadatasCount; i++) {
            PbLakeTableSnapshotMetadata _item = lakeTableSnapshotMetadatas.get(i);
            _size += _item.zeroCopySize() ;
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // clear keeps the backing lists, so parsed elements take list positions left from earlier
        // use.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLES_REQ_TAG:
                {
                    final int _tablesReqSize = ProtoCodecUtils.readVarInt(_buffer);
                    // addTablesReq appends a fresh element, which then parses exactly the
                    // _tablesReqSize bytes that follow.
                    this.addTablesReq().parseFrom(_buffer, _tablesReqSize);
                    break;
                }
                case _LAKE_TABLE_SNAPSHOT_METADATA_TAG:
                {
                    final int _lakeTableSnapshotMetadataSize = ProtoCodecUtils.readVarInt(_buffer);
                    this.addLakeTableSnapshotMetadata().parseFrom(_buffer, _lakeTableSnapshotMetadataSize);
                    break;
                }
                default:
                {
                    // Unknown tags are skipped by wire type, so extra fields do not stop parsing.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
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

    /**
     * Both lists keep their entries; only the live ones are cleared before the counts reset.
     */
    public CommitLakeTableSnapshotRequest clear() {
        for (int i = 0; i < _tablesReqsCount; i++) {
            tablesReqs.get(i).clear();
        }
        _tablesReqsCount = 0;
        for (int i = 0; i < _lakeTableSnapshotMetadatasCount; i++) {
            lakeTableSnapshotMetadatas.get(i).clear();
        }
        _lakeTableSnapshotMetadatasCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Appends copies after any entries already present. Each source element is copied into a newly
     * added element through that element's own copyFrom.
     */
    public CommitLakeTableSnapshotRequest copyFrom(CommitLakeTableSnapshotRequest _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getTablesReqsCount(); i++) {
            addTablesReq().copyFrom(
                    _other.getTablesReqAt(i));
        }
        for (int i = 0; i < _other.getLakeTableSnapshotMetadatasCount(); i++) {
            addLakeTableSnapshotMetadata().copyFrom(
                    _other.getLakeTableSnapshotMetadataAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize and then written from index 0.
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

/*
 * Holds a heartbeat message made of three repeated nested table entries, an optional boolean and a
 * repeated list of 64-bit values, and converts it to and from protobuf wire bytes. Callers fill it
 * through the add and set methods. totalSize then sizes it, and writeTo emits the fields in
 * field-number order. parseFrom clears the object and rebuilds it from a buffer. Every mutator
 * resets the shared _cachedSize to -1 so the next totalSize recomputes, and _bitField0 records
 * whether the optional boolean was set; repeated fields keep a backing store plus a separate live
 * count, so clearing keeps storage for reuse.
 */
package org.apache.fluss.rpc.messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class LakeTieringHeartbeatRequest implements ApiMessage {
    /**
     * Backing list for field 1; only the first _tieringTablesCount entries are live, and entries
     * past the count are cleared leftovers kept after a clear.
     */
    private List<PbHeartbeatReqForTable> tieringTables = null;
    private int _tieringTablesCount = 0;
    private static final int _TIERING_TABLES_FIELD_NUMBER = 1;
    /**
     * Protobuf key is field number shifted left by 3 ORed with the wire type: 1 << 3 | 2 = 10,
     * where wire type 2 means length-delimited, as nested messages are encoded.
     */
    private static final int _TIERING_TABLES_TAG = 10;
    /**
     * Byte length of the key varint; 10 fits in one byte, so this is 1.
     */
    private static final int _TIERING_TABLES_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TIERING_TABLES_TAG);

    public int getTieringTablesCount() {
        return _tieringTablesCount;
    }

    public PbHeartbeatReqForTable getTieringTableAt(int idx) {
        // Checks against the live count rather than the list size, so stale elements left after a
        // clear cannot be read.
        if (((idx >= 0) && (idx < _tieringTablesCount))) {
            return tieringTables.get(idx);
        }
        throw new IndexOutOfBoundsException(
                ((("Index "
                                                + idx)
                                        + " is out of the list size (")
                                + _tieringTablesCount)
                        + ") for field 'tiering_tables'");
    }

    public List<PbHeartbeatReqForTable> getTieringTablesList() {
        if ((_tieringTablesCount == 0)) {
            return Collections.emptyList();
        }
        // Returns a view backed by the internal list, not a copy; with count 2 and list size 5
        // only indices 0 and 1 are visible.
        return tieringTables.subList(0, _tieringTablesCount);
    }

    /**
     * Always creates a fresh element that the caller fills in place, as parseFrom and copyFrom do.
     */
    public PbHeartbeatReqForTable addTieringTable() {
        return addTieringTable(new PbHeartbeatReqForTable());
    }

    /**
     * Stores the given object at the current count, in place of an earlier cleared element after a
     * clear, and returns it.
     */
    private PbHeartbeatReqForTable addTieringTable(PbHeartbeatReqForTable tieringTable) {
        if ((tieringTables == null)) {
            tieringTables = new ArrayList<PbHeartbeatReqForTable>();
        }
        // After a clear the list may be longer than the count; overwriting the slot at the count
        // keeps list index and count aligned, e.g. count 0 and size 3 writes slot 0 instead of
        // appending at index 3.
        if (_tieringTablesCount < tieringTables.size()) {
            tieringTables.set(_tieringTablesCount, tieringTable);
        } else {
            tieringTables.add(tieringTable);
        }
        _cachedSize = -1;
        // Post-increment returns the element just stored at the old count and then advances the
        // count.
        return tieringTables.get(_tieringTablesCount++);
    }

    public LakeTieringHeartbeatRequest addAllTieringTables(
            Collection<PbHeartbeatReqForTable> tieringTables) {
        if ((this.tieringTables == null)) {
            // When nothing is stored yet and the argument is an ArrayList, that list object itself
            // becomes the backing store with no copy, so the message and the caller share it and
            // the count is fixed at the size taken here.
            if ((tieringTables instanceof ArrayList)) {
                this.tieringTables = (ArrayList<PbHeartbeatReqForTable>) tieringTables;
                _tieringTablesCount = tieringTables.size();
                _cachedSize = -1;
                return this;
            }
            // Pre-sizes a new list; other collection types go through the single-element add so
            // each element lands at the count.
            this.tieringTables = new ArrayList<PbHeartbeatReqForTable>(tieringTables.size());
        }
        // When a list already exists the elements go after the live ones, overwriting stale slots
        // before appending.
        for (PbHeartbeatReqForTable _o : tieringTables) {
            addTieringTable(_o);
        }
        return this;
    }

    public LakeTieringHeartbeatRequest clearTieringTables() {
        // Clears each live element in place and keeps it in the list; only the count drops to
        // zero.
        for (int i = 0; (i < _tieringTablesCount); i++) {
            tieringTables.get(i).clear();
        }
        _tieringTablesCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * Field 2 uses the same count-plus-list scheme as the tiering tables.
     */
    private List<PbHeartbeatReqForTable> finishedTables = null;
    private int _finishedTablesCount = 0;
    private static final int _FINISHED_TABLES_FIELD_NUMBER = 2;
    /**
     * Key for field 2 with wire type 2: 2 << 3 | 2 = 18.
     */
    private static final int _FINISHED_TABLES_TAG = 18;
    private static final int _FINISHED_TABLES_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_FINISHED_TABLES_TAG);

    public int getFinishedTablesCount() {
        return _finishedTablesCount;
    }

    public PbHeartbeatReqForTable getFinishedTableAt(int idx) {
        if (((idx >= 0) && (idx < _finishedTablesCount))) {
            return finishedTables.get(idx);
        }
        throw new IndexOutOfBoundsException(
                ((("Index "
                                                + idx)
                                        + " is out of the list size (")
                                + _finishedTablesCount)
                        + ") for field 'finished_tables'");
    }

    public List<PbHeartbeatReqForTable> getFinishedTablesList() {
        if ((_finishedTablesCount == 0)) {
            return Collections.emptyList();
        }
        return finishedTables.subList(0, _finishedTablesCount);
    }

    public PbHeartbeatReqForTable addFinishedTable() {
        return addFinishedTable(new PbHeartbeatReqForTable());
    }

    /**
     * Same slot rule as addTieringTable: overwrite at the count if the list is longer, otherwise
     * append.
     */
    private PbHeartbeatReqForTable addFinishedTable(PbHeartbeatReqForTable finishedTable) {
        if ((finishedTables == null)) {
            finishedTables = new ArrayList<PbHeartbeatReqForTable>();
        }
        if (_finishedTablesCount < finishedTables.size()) {
            finishedTables.set(_finishedTablesCount, finishedTable);
        } else {
            finishedTables.add(finishedTable);
        }
        _cachedSize = -1;
        return finishedTables.get(_finishedTablesCount++);
    }

    public LakeTieringHeartbeatRequest addAllFinishedTables(
            Collection<PbHeartbeatReqForTable> finishedTables) {
        if ((this.finishedTables == null)) {
            // Adopts the caller's ArrayList directly when no list exists yet, sharing it as with
            // the tiering tables.
            if ((finishedTables instanceof ArrayList)) {
                this.finishedTables = (ArrayList<PbHeartbeatReqForTable>) finishedTables;
                _finishedTablesCount = finishedTables.size();
                _cachedSize = -1;
                return this;
            }
            this.finishedTables = new ArrayList<PbHeartbeatReqForTable>(finishedTables.size());
        }
        for (PbHeartbeatReqForTable _o : finishedTables) {
            addFinishedTable(_o);
        }
        return this;
    }

    public LakeTieringHeartbeatRequest clearFinishedTables() {
        for (int i = 0; (i < _finishedTablesCount); i++) {
            finishedTables.get(i).clear();
        }
        _finishedTablesCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * Field 3, again a backing list with a separate live count.
     */
    private List<PbHeartbeatReqForTable> failedTables = null;
    private int _failedTablesCount = 0;
    private static final int _FAILED_TABLES_FIELD_NUMBER = 3;
    /**
     * Key for field 3 with wire type 2: 3 << 3 | 2 = 26.
     */
    private static final int _FAILED_TABLES_TAG = 26;
    private static final int _FAILED_TABLES_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_FAILED_TABLES_TAG);

    public int getFailedTablesCount() {
        return _failedTablesCount;
    }

    public PbHeartbeatReqForTable getFailedTableAt(int idx) {
        if (((idx >= 0) && (idx < _failedTablesCount))) {
            return failedTables.get(idx);
        }
        throw new IndexOutOfBoundsException(
                ((("Index "
                                                + idx)
                                        + " is out of the list size (")
                                + _failedTablesCount)
                        + ") for field 'failed_tables'");
    }

    public List<PbHeartbeatReqForTable> getFailedTablesList() {
        if ((_failedTablesCount == 0)) {
            return Collections.emptyList();
        }
        return failedTables.subList(0, _failedTablesCount);
    }

    public PbHeartbeatReqForTable addFailedTable() {
        return addFailedTable(new PbHeartbeatReqForTable());
    }

    private PbHeartbeatReqForTable addFailedTable(PbHeartbeatReqForTable failedTable) {
        if ((failedTables == null)) {
            failedTables = new ArrayList<PbHeartbeatReqForTable>();
        }
        if (_failedTablesCount < failedTables.size()) {
            failedTables.set(_failedTablesCount, failedTable);
        } else {
            failedTables.add(failedTable);
        }
        _cachedSize = -1;
        return failedTables.get(_failedTablesCount++);
    }

    public LakeTieringHeartbeatRequest addAllFailedTables(
            Collection<PbHeartbeatReqForTable> failedTables) {
        if ((this.failedTables == null)) {
            if ((failedTables instanceof ArrayList)) {
                this.failedTables = (ArrayList<PbHeartbeatReqForTable>) failedTables;
                _failedTablesCount = failedTables.size();
                _cachedSize = -1;
                return this;
            }
            this.failedTables = new ArrayList<PbHeartbeatReqForTable>(failedTables.size());
        }
        for (PbHeartbeatReqForTable _o : failedTables) {
            addFailedTable(_o);
        }
        return this;
    }

    public LakeTieringHeartbeatRequest clearFailedTables() {
        for (int i = 0; (i < _failedTablesCount); i++) {
            failedTables.get(i).clear();
        }
        _failedTablesCount = 0;
        _cachedSize = -1;
        return this;
    }

    private boolean requestTable;
    private static final int _REQUEST_TABLE_FIELD_NUMBER = 4;
    /**
     * Key for field 4 with wire type 0 (varint): 4 << 3 | 0 = 32.
     */
    private static final int _REQUEST_TABLE_TAG = 32;
    private static final int _REQUEST_TABLE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_REQUEST_TABLE_TAG);
    /**
     * Presence bit in _bitField0 for the optional boolean; the value field alone cannot tell unset
     * from false.
     */
    private static final int _REQUEST_TABLE_MASK = 0x8;

    public boolean hasRequestTable() {
        return ((_bitField0 & _REQUEST_TABLE_MASK) != 0);
    }

    public boolean isRequestTable() {
        // Reading an unset field throws rather than returning false, so callers test
        // hasRequestTable first.
        if (!hasRequestTable()) {
            throw new IllegalStateException("Field 'request_table' is not set");
        }
        return requestTable;
    }

    public LakeTieringHeartbeatRequest setRequestTable(boolean requestTable) {
        this.requestTable = requestTable;
        _bitField0 |= _REQUEST_TABLE_MASK;
        _cachedSize = -1;
        return this;
    }

    public LakeTieringHeartbeatRequest clearRequestTable() {
        // Only the presence bit is cleared; the stored boolean stays but writeTo, totalSize and
        // isRequestTable ignore it.
        _bitField0 &= ~_REQUEST_TABLE_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Growable array for field 5; only the first _forceFinishedTablesCount slots are live.
     */
    private long[] forceFinishedTables = null;
    private int _forceFinishedTablesCount = 0;
    private static final int _FORCE_FINISHED_TABLES_FIELD_NUMBER = 5;
    /**
     * Key for field 5 written as individual varints: 5 << 3 | 0 = 40.
     */
    private static final int _FORCE_FINISHED_TABLES_TAG = 40;
    private static final int _FORCE_FINISHED_TABLES_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_FORCE_FINISHED_TABLES_TAG);
    /**
     * Key for field 5 in packed form, 5 << 3 | 2 = 42; parseFrom accepts it, while writeTo writes
     * the unpacked form.
     */
    private static final int _FORCE_FINISHED_TABLES_TAG_PACKED = 42;

    public int getForceFinishedTablesCount() {
        return _forceFinishedTablesCount;
    }

    public long getForceFinishedTableAt(int idx) {
        if (((idx >= 0) && (idx < _forceFinishedTablesCount))) {
            return forceFinishedTables[idx];
        }
        throw new IndexOutOfBoundsException(
                ((("Index "
                                                + idx)
                                        + " is out of the list size (")
                                + _forceFinishedTablesCount)
                        + ") for field 'force_finished_tables'");
    }

    public long[] getForceFinishedTables() {
        if ((forceFinishedTables == null)) {
            // Returns a new empty array when nothing was added or after a clear.
            return new long[0];
        }
        // When the array is exactly full the internal array itself is returned; otherwise a
        // trimmed copy, e.g. count 3 in a length-4 array gives a new length-3 array.
        if ((_forceFinishedTablesCount == forceFinishedTables.length)) {
            return forceFinishedTables;
        }
        return Arrays.copyOf(forceFinishedTables, _forceFinishedTablesCount);
    }

    public void addForceFinishedTable(long forceFinishedTable) {
        if ((forceFinishedTables == null)) {
            // Starts with room for four values.
            forceFinishedTables = new long[4];
        }
        if ((forceFinishedTables.length == _forceFinishedTablesCount)) {
            // Doubles capacity when full, giving 4, 8, 16 and so on; Math.max keeps at least 4.
            forceFinishedTables =
                    Arrays.copyOf(forceFinishedTables, Math.max(4, _forceFinishedTablesCount * 2));
        }
        _cachedSize = -1;
        forceFinishedTables[_forceFinishedTablesCount++] = forceFinishedTable;
    }

    public LakeTieringHeartbeatRequest setForceFinishedTables(long[] forceFinishedTables) {
        _cachedSize = -1;
        // Takes the caller's array as storage without copying and treats every slot as live; a
        // null argument throws on .length.
        _forceFinishedTablesCount = forceFinishedTables.length;
        this.forceFinishedTables = forceFinishedTables;
        return this;
    }

    public LakeTieringHeartbeatRequest clearForceFinishedTables() {
        _forceFinishedTablesCount = 0;
        // Drops the array entirely, so getForceFinishedTables then returns a fresh empty array.
        forceFinishedTables = null;
        _cachedSize = -1;
        return this;
    }

    /**
     * Has no bits set, so no field in this message is marked required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;
    /**
     * Presence bits for optional fields; here only _REQUEST_TABLE_MASK (bit 3) is used.
     */
    private int _bitField0;

    /**
     * @param _b the buffer to write to
     * @return the number of bytes written
     */
    @Override
    public int writeTo(ByteBuf _b) {
        // Byte count is the advance of the writer index, so it is right even when the buffer
        // already holds data.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return (_b.writerIndex() - _writeIdx);
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Each nested message is written as key, then a length varint from totalSize, then its
        // body, so a reader can find where it ends.
        for (int i = 0; (i < _tieringTablesCount); i++) {
            PbHeartbeatReqForTable _item = tieringTables.get(i);
            _w.writeVarInt(_TIERING_TABLES_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        for (int i = 0; (i < _finishedTablesCount); i++) {
            PbHeartbeatReqForTable _item = finishedTables.get(i);
            _w.writeVarInt(_FINISHED_TABLES_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        for (int i = 0; (i < _failedTablesCount); i++) {
            PbHeartbeatReqForTable _item = failedTables.get(i);
            _w.writeVarInt(_FAILED_TABLES_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        // The boolean is written only when its presence bit is set, so an unset field produces no
        // bytes.
        if (((_bitField0 & _REQUEST_TABLE_MASK) != 0)) {
            _w.writeVarInt(_REQUEST_TABLE_TAG);
            _w.writeBoolean(requestTable);
        }
        // Values are written unpacked, one key per value, each costing a key byte plus its varint.
        for (int i = 0; (i < _forceFinishedTablesCount); i++) {
            long _item = forceFinishedTables[i];
            _w.writeVarInt(_FORCE_FINISHED_TABLES_TAG);
            _w.writeVarInt64(_item);
        }
    }

    /**
     * Cached result of totalSize; -1 marks it stale and is restored by every mutator and by clear.
     */
    private int _cachedSize = -1;

    @Override
    public int totalSize() {
        // Reuses the cached value while no mutator of this object has run since the last
        // computation.
        if ((_cachedSize > -1)) {
            return _cachedSize;
        }
        int _size = 0;
        for (int i = 0; (i < _tieringTablesCount); i++) {
            PbHeartbeatReqForTable _item = tieringTables.get(i);
            _size += _TIERING_TABLES_TAG_SIZE;
            int MsgsizeTieringTables = _item.totalSize();
            // Example: a nested item of 5 bytes costs 1 key byte + 1 length byte + 5 = 7; one of
            // 200 bytes needs a 2-byte length varint, so 1 + 2 + 200 = 203.
            _size += (ProtoCodecUtils.computeVarIntSize(MsgsizeTieringTables) + MsgsizeTieringTables);
        }
        for (int i = 0; (i < _finishedTablesCount); i++) {
            PbHeartbeatReqForTable _item = finishedTables.get(i);
            _size += _FINISHED_TABLES_TAG_SIZE;
            int MsgsizeFinishedTables = _item.totalSize();
            _size +=
                    (ProtoCodecUtils.computeVarIntSize(MsgsizeFinishedTables)
                            + MsgsizeFinishedTables);
        }
        for (int i = 0; (i < _failedTablesCount); i++) {
            PbHeartbeatReqForTable _item = failedTables.get(i);
            _size += _FAILED_TABLES_TAG_SIZE;
            int MsgsizeFailedTables = _item.totalSize();
            _size +=
                    (ProtoCodecUtils.computeVarIntSize(MsgsizeFailedTables) + MsgsizeFailedTables);
        }
        if (((_bitField0 & _REQUEST_TABLE_MASK) != 0)) {
            _size += _REQUEST_TABLE_TAG_SIZE;
            // A boolean is encoded as a one-byte varint, 0 or 1, so a set field costs 1 + 1 = 2
            // bytes.
            _size += 1;
        }
        for (int i = 0; (i < _forceFinishedTablesCount); i++) {
            long _item = forceFinishedTables[i];
            _size += _FORCE_FINISHED_TABLES_TAG_SIZE;
            // Example: the value 300 needs a 2-byte varint, so with the 1-byte key it adds 3;
            // negative longs take 10 bytes as varint64.
            _size += ProtoCodecUtils.computeVarInt64Size(_item);
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Sums only the nested tables' zero-copy sizes; the boolean and the long values add
        // nothing.
        int _size = 0;
        for (int i = 0; (i < _tieringTablesCount); i++) {
            PbHeartbeatReqForTable _item = tieringTables.get(i);
            _size += _item.zeroCopySize();
        }
        for (int i = 0; (i < _finishedTablesCount); i++) {
            PbHeartbeatReqForTable _item = finishedTables.get(i);
            _size += _item.zeroCopySize();
        }
        for (int i = 0; (i < _failedTablesCount); i++) {
            PbHeartbeatReqForTable _item = failedTables.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets all fields first, so parsing replaces rather than merges earlier contents.
        clear();
        // Parsing stops at this absolute reader index, which bounds this message inside a larger
        // buffer.
        int _endIdx = (_buffer.readerIndex() + _size);
        while ((_buffer.readerIndex() < _endIdx)) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TIERING_TABLES_TAG:
                    {
                        int _tieringTablesSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The length prefix bounds the nested parse; each occurrence appends a new
                        // element, so repeated keys accumulate in order.
                        addTieringTable().parseFrom(_buffer, _tieringTablesSize);
                        break;
                    }
                case _FINISHED_TABLES_TAG:
                    {
                        int _finishedTablesSize = ProtoCodecUtils.readVarInt(_buffer);
                        addFinishedTable().parseFrom(_buffer, _finishedTablesSize);
                        break;
                    }
                case _FAILED_TABLES_TAG:
                    {
                        int _failedTablesSize = ProtoCodecUtils.readVarInt(_buffer);
                        addFailedTable().parseFrom(_buffer, _failedTablesSize);
                        break;
                    }
                case _REQUEST_TABLE_TAG:
                    {
                        _bitField0 |= _REQUEST_TABLE_MASK;
                        // Any varint other than 1 decodes as false.
                        requestTable = (ProtoCodecUtils.readVarInt(_buffer) == 1);
                        break;
                    }
                case _FORCE_FINISHED_TABLES_TAG:
                    {
                        // Unpacked form carries one value per key.
                        addForceFinishedTable(ProtoCodecUtils.readVarInt64(_buffer));
                        break;
                    }
                case _FORCE_FINISHED_TABLES_TAG_PACKED:
                    {
                        // Packed form gives a byte length, then varints read back to back until
                        // that many bytes are consumed, e.g. length 3 holding 1 and 300 yields two
                        // values.
                        int _forceFinishedTableSize = ProtoCodecUtils.readVarInt(_buffer);
                        int _forceFinishedTableEndIdx =
                                (_buffer.readerIndex() + _forceFinishedTableSize);
                        while ((_buffer.readerIndex() < _forceFinishedTableEndIdx)) {
                            addForceFinishedTable(ProtoCodecUtils.readVarInt64(_buffer));
                        }
                        break;
                    }
                default:
                    // Keys not matched above are skipped using their wire type, so fields this
                    // class does not know do not stop parsing.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Keeps a reference to the source buffer, exposed through getParsedByteBuf; clear sets it
        // back to null.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Every field is decoded eagerly in parseFrom.
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private ByteBuf _parsedBuffer;

    /**
     * ByteBuf not released
     *
     * @return this
     */
    public LakeTieringHeartbeatRequest clear() {
        // Nested elements are cleared in place and stay in their lists for reuse, while the long
        // array is dropped.
        for (int i = 0; (i < _tieringTablesCount); i++) {
            tieringTables.get(i).clear();
        }
        _tieringTablesCount = 0;
        for (int i = 0; (i < _finishedTablesCount); i++) {
            finishedTables.get(i).clear();
        }
        _finishedTablesCount = 0;
        for (int i = 0; (i < _failedTablesCount); i++) {
            failedTables.get(i).clear();
        }
        _failedTablesCount = 0;
        _forceFinishedTablesCount = 0;
        forceFinishedTables = null;
        _parsedBuffer = null;
        _cachedSize = -1;
        // Resetting the bit field removes the boolean's presence.
        _bitField0 = 0;
        return this;
    }

    public LakeTieringHeartbeatRequest copyFrom(LakeTieringHeartbeatRequest _other) {
        // Appends onto whatever this object already holds rather than replacing it; call clear
        // first for an exact copy.
        _cachedSize = -1;
        for (int i = 0; i < _other.getTieringTablesCount(); i++) {
            // Each nested entry is deep-copied into a fresh element through its own copyFrom.
            addTieringTable().copyFrom(_other.getTieringTableAt(i));
        }
        for (int i = 0; i < _other.getFinishedTablesCount(); i++) {
            addFinishedTable().copyFrom(_other.getFinishedTableAt(i));
        }
        for (int i = 0; i < _other.getFailedTablesCount(); i++) {
            addFailedTable().copyFrom(_other.getFailedTableAt(i));
        }
        if (_other.hasRequestTable()) {
            // Copies the boolean only when the source has it set, so an unset source leaves this
            // object's presence unchanged.
            setRequestTable(_other.requestTable);
        }
        for (int i = 0; i < _other.getForceFinishedTablesCount(); i++) {
            addForceFinishedTable(_other.getForceFinishedTableAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // Exact size from totalSize so the array is filled with no slack.
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer sets the writer index to the array length; resetting it to 0 lets
        // writeTo fill from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Parses the whole array as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}

/*
 * Holds a repeated list of database names and a repeated list of nested database summaries, and
 * encodes them to or decodes them from the protobuf wire format. Each name is kept in a holder
 * with its UTF-8 byte length worked out once, so sizing and writing don't re-encode it. Each list
 * has a separate live count, and only entries below that count are part of the message. totalSize
 * caches its result in _cachedSize, which the add, clear and copy methods reset to -1, so length
 * prefixes stay in step with the content. parseFrom calls clear first, then appends fields as
 * their tags arrive.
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

/** Response message carrying database names and database summaries. */
public final class ListDatabasesResponse implements ApiMessage {
    /**
     * Stays null until the first name is added. Its size always equals _databaseNamesCount,
     * because names are only appended and clearing drops the whole list.
     */
    private List<ProtoCodecUtils.StringHolder> databaseNames = null;

    /**
     * @return the count of {@code database_name}
     */
    public int getDatabaseNamesCount() {
        return _databaseNamesCount;
    }

    /**
     * @param idx the index of the {@code database_name} to get
     * @return the value of database_name at the given index
     */
    public String getDatabaseNameAt(int idx) {
        if (idx < 0 || idx >= _databaseNamesCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _databaseNamesCount
                            + ") for field 'database_name'");
        }
        // Only the string is returned; the holder's stored length is used for encoding alone.
        ProtoCodecUtils.StringHolder _sh = databaseNames.get(idx);
        return _sh.s;
    }

    /**
     * @return the current values of {@code database_name} as a list
     */
    public List<String> getDatabaseNamesList() {
        // Builds a fresh copy on each call; the empty case returns an immutable shared list, so
        // callers must not add to it.
        if (_databaseNamesCount == 0) {
            return Collections.emptyList();
        }
        List<String> ret = new ArrayList<>(_databaseNamesCount);
        for (int i = 0; i < _databaseNamesCount; i++) {
            ret.add(getDatabaseNameAt(i));
        }
        return ret;
    }

    /**
     * Add a value to {@code database_name}.
     *
     * @param databaseName the value to add
     */
    public void addDatabaseName(String databaseName) {
        // The holder is appended and counted before its string is set. The UTF-8 length computed
        // here, for example 3 for "db1", is reused by totalSize and writeTo.
        ProtoCodecUtils.StringHolder _sh = _newDatabaseNameStringHolder();
        _cachedSize = -1;
        _sh.s = databaseName;
        _sh.len = ProtoCodecUtils.computeStringUTF8Size(_sh.s);
    }

    /**
     * Append new values from databaseNames.
     *
     * @param databaseNames the new values to add
     * @return this
     */
    public ListDatabasesResponse addAllDatabaseNames(Collection<String> databaseNames) {
        // Presizes only when no list exists yet; each name then goes through addDatabaseName,
        // which updates the count and resets the cached size.
        if (this.databaseNames == null) {
            this.databaseNames = new ArrayList<>(databaseNames.size());
        }
        for (String databaseName : databaseNames) {
            addDatabaseName(databaseName);
        }
        return this;
    }

    /**
     * Shared by addDatabaseName and parseFrom; creates the list lazily and keeps the count equal
     * to the list size.
     */
    private ProtoCodecUtils.StringHolder _newDatabaseNameStringHolder() {
        if (databaseNames == null) {
            databaseNames = new ArrayList<>();
        }
        ProtoCodecUtils.StringHolder _sh = new ProtoCodecUtils.StringHolder();
        databaseNames.add(_sh);
        ++_databaseNamesCount;
        return _sh;
    }

    /**
     * Clears the list that {@code databaseNames} field is associated with.
     *
     * @return this
     */
    public ListDatabasesResponse clearDatabaseName() {

        // The list is discarded rather than emptied, because name holders are never reused.
        this.databaseNames = null;

        _databaseNamesCount = 0;
        _cachedSize = -1;

        return this;
    }

    /**
     * After a clear, this list can hold more entries than _databaseSummariesCount; the extra
     * cleared entries sit past the count and their slots are filled again by later adds.
     */
    private List<PbDatabaseSummary> databaseSummaries = null;
    private static final int _DATABASE_SUMMARY_FIELD_NUMBER = 2;
    /**
     * 18 is field number 2 shifted left three bits with wire type 2 (length-delimited): (2 << 3) |
     * 2 = 18.
     */
    private static final int _DATABASE_SUMMARY_TAG = 18;
    private static final int _DATABASE_SUMMARY_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_DATABASE_SUMMARY_TAG);
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    private int _bitField0;

    /**
     * @return the count of {@code database_summary}
     */
    public int getDatabaseSummariesCount() {
        return _databaseSummariesCount;
    }

    /**
     * @param idx the index of the {@code database_summary} to get
     * @return the value of database_summary at the given index
     */
    public PbDatabaseSummary getDatabaseSummaryAt(int idx) {
        if (idx < 0 || idx >= _databaseSummariesCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _databaseSummariesCount
                            + ") for field 'database_summary'");
        }
        return databaseSummaries.get(idx);
    }

    /**
     * @return the current list of database_summary
     */
    public List<PbDatabaseSummary> getDatabaseSummariesList() {
        if (_databaseSummariesCount == 0) {
            return Collections.emptyList();
        }
        // Returns a live view of the backing list, not a copy, cut at the count so that leftover
        // cleared entries stay hidden.
        return databaseSummaries.subList(0, _databaseSummariesCount);
    }

    /**
     * Add a new {@code database_summary} to the list.
     *
     * @return the new, empty {@code database_summary}
     */
    public PbDatabaseSummary addDatabaseSummary() {
        return addDatabaseSummary(new PbDatabaseSummary());
    }

    private PbDatabaseSummary addDatabaseSummary(PbDatabaseSummary databaseSummary) {
        if (databaseSummaries == null) {
            databaseSummaries = new ArrayList<>();
        }
        _cachedSize = -1;
        // Reuses a slot left by a clear. For example, after three summaries are cleared the list
        // size is 3 and the count is 0, so the next add overwrites slot 0 instead of appending.
        if (_databaseSummariesCount < databaseSummaries.size()) {
            databaseSummaries.set(_databaseSummariesCount, databaseSummary);
        } else {
            databaseSummaries.add(databaseSummary);
        }

        // Returns the element just stored, then advances the count past it.
        return databaseSummaries.get(_databaseSummariesCount++);
    }

    /**
     * Append new values from databaseSummaries.
     *
     * @param databaseSummaries the new values to add
     * @return this
     */
    public ListDatabasesResponse addAllDatabaseSummaries(
            Collection<PbDatabaseSummary> databaseSummaries) {
        if (this.databaseSummaries == null) {
            // With no list yet and an ArrayList argument, the caller's list is adopted as is, so
            // later changes on either side show up in the other.
            if (databaseSummaries instanceof ArrayList) {
                this.databaseSummaries = (ArrayList) databaseSummaries;
                this._databaseSummariesCount = databaseSummaries.size();
                _cachedSize = -1;
                return this;
            }
            this.databaseSummaries = new ArrayList<>(databaseSummaries.size());
        }
        for (PbDatabaseSummary databaseSummary : databaseSummaries) {
            addDatabaseSummary(databaseSummary);
        }
        return this;
    }

    /**
     * Clears the list that {@code databaseSummaries} field is associated with.
     *
     * @return this
     */
    public ListDatabasesResponse clearDatabaseSummary() {

        // Summaries are cleared in place and stay in the list; the count and cached size reset, so
        // later adds take the places of these cleared entries in order.
        for (int i = 0; i < _databaseSummariesCount; i++) {
            // Each summary is cleared through its own clear method, so its object can be reused
            // through its slot.
            databaseSummaries.get(i).clear();
        }
        _databaseSummariesCount = 0;
        _cachedSize = -1;

        return this;
    }

    @Override
    public int writeTo(ByteBuf buf) {
        // The byte count is the change in the writer index across the write.
        int _writeIdx = buf.writerIndex();
        final WritableOutput _output = new ByteBufWritableOutput(buf);
        writeTo(_output);
        return buf.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _output) {

        // All names are written before any summary, whatever order they were added in. Each name
        // is written as tag 10, a varint length, then the UTF-8 bytes.
        for (int i = 0; i < _databaseNamesCount; i++) {
            ProtoCodecUtils.StringHolder _sh = databaseNames.get(i);
            _output.writeVarInt(_DATABASE_NAME_TAG);
            _output.writeVarInt(_sh.len);
            _output.writeString(_sh.s, _sh.len);
        }

        for (int i = 0; i < _databaseSummariesCount; i++) {
            PbDatabaseSummary _item = databaseSummaries.get(i);
            _output.writeVarInt(_DATABASE_SUMMARY_TAG);
            // The length prefix comes from the summary's totalSize, which must match the bytes its
            // writeTo then writes.
            _output.writeVarInt(_item.totalSize());
            _item.writeTo(_output);
        }
    }

    @Override
    public int totalSize() {
        // A cached value of 0 is valid for an empty message, which is why the check is against -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        for (int i = 0; i < _databaseNamesCount; i++) {
            ProtoCodecUtils.StringHolder _sh = databaseNames.get(i);
            _size += _DATABASE_NAME_TAG_SIZE;
            // For example, "db1" adds 1 tag byte, 1 length byte and 3 string bytes, 5 in all.
            _size += ProtoCodecUtils.computeVarIntSize(_sh.len) + _sh.len;
        }

        for (int i = 0; i < _databaseSummariesCount; i++) {
            PbDatabaseSummary _item = databaseSummaries.get(i);
            _size += _DATABASE_SUMMARY_TAG_SIZE;
            int _itemSize = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(_itemSize) + _itemSize;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Names contribute nothing here; only the nested summaries are summed.
        int _size = 0;

        // get zero copy size for message class items
        for (int i = 0; i < _databaseSummariesCount; i++) {
            PbDatabaseSummary _item = databaseSummaries.get(i);
            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // The end index is counted from the current reader position, so exactly _size bytes are
        // consumed even when the buffer holds more.
        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _DATABASE_NAME_TAG:
                    {
                        // readString is given the start index explicitly, and skipBytes then moves
                        // the reader past the name's bytes.
                        ProtoCodecUtils.StringHolder _databaseNameSh = _newDatabaseNameStringHolder();
                        _databaseNameSh.len = ProtoCodecUtils.readVarInt(_buffer);
                        _databaseNameSh.s =
                                ProtoCodecUtils.readString(
                                        _buffer, _buffer.readerIndex(), _databaseNameSh.len);
                        _buffer.skipBytes(_databaseNameSh.len);
                        break;
                    }
                case _DATABASE_SUMMARY_TAG:
                    {
                        int _databaseSummarySize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse is bounded by its length prefix and fills a slot that
                        // addDatabaseSummary may reuse.
                        addDatabaseSummary().parseFrom(_buffer, _databaseSummarySize);
                        break;
                    }
                default:
                    {
                        // Skipping unknown tags lets fields this class does not know about pass
                        // without failing the parse.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }

        // The buffer is only referenced for getParsedByteBuf; parsing is eager, so the names have
        // already been read out as Strings.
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

    public ListDatabasesResponse clear() {
        // Names are dropped outright, while summaries are cleared in place and stay in the list
        // for reuse by later adds.
        databaseNames = null;
        _databaseNamesCount = 0;
        for (int i = 0; i < _databaseSummariesCount; i++) {
            databaseSummaries.get(i).clear();
        }
        _databaseSummariesCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;

        _bitField0 = 0;
        return this;
    }

    /**
     * Appends to whatever this message already holds rather than replacing it; each summary is
     * copied into a new empty one, not shared.
     */
    public ListDatabasesResponse copyFrom(ListDatabasesResponse other) {
        _cachedSize = -1;
        for (int i = 0; i < other.getDatabaseNamesCount(); i++) {
            addDatabaseName(other.getDatabaseNameAt(i));
        }
        for (int i = 0; i < other.getDatabaseSummariesCount(); i++) {
            addDatabaseSummary().copyFrom(other.getDatabaseSummaryAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize; the writer index is reset because a wrapped buffer
        // starts with its writer index at the full length.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is treated as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 marks the size as not computed.
     */
    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;

    // --------- database_name ---------
    private int _databaseNamesCount = 0;
    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;
    /**
     * 10 is field number 1 with wire type 2: (1 << 3) | 2.
     */
    private static final int _DATABASE_NAME_TAG = 10;
    private static final int _DATABASE_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_DATABASE_NAME_TAG);

    // --------- database_summary ---------
    private int _databaseSummariesCount = 0;
}

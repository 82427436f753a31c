/*
 * Holds a list of table names and converts it to and from a protobuf-style byte encoding, in which
 * each name is one length-delimited entry under field number 1. Each name is stored in a
 * StringHolder together with its UTF-8 byte length, which is worked out once when the name is
 * added or parsed. totalSize and writeTo both reuse that length. totalSize caches its result in
 * _cachedSize, and every mutator resets the cache to -1. parseFrom clears the message first, so
 * each parse replaces the names rather than extending them.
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

/** This is an API message. */
public final class ListTablesResponse implements ApiMessage {
    /**
     * Null until the first name is added or parsed, and set back to null by clear and
     * clearTableName. Entries are appended together with the count increment, so the list size
     * always equals _tableNamesCount.
     */
    private List<ProtoCodecUtils.StringHolder> tableNames = null;
    private int _tableNamesCount = 0;
    private static final int _TABLE_NAME_FIELD_NUMBER = 1;
    /**
     * The field number sits above the low three bits, which hold the wire type. parseFrom compares
     * each tag it reads against this whole value, so a table_name entry sent with another wire
     * type falls through to skipUnknownField.
     */
    private static final int _TABLE_NAME_TAG = (_TABLE_NAME_FIELD_NUMBER << 3)
        | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _TABLE_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_NAME_TAG);
    
    /**
     * Returns the number of elements in the field table_name
     */
    public int getTableNamesCount() {
        return _tableNamesCount;
    }
    
    /**
     * Returns the string at the given index of the field table_name
     */
    public String getTableNameAt(int idx) {
        if (idx < 0 || idx >= _tableNamesCount) {
            throw new IndexOutOfBoundsException(
              "Index " + idx + " is out of the list size (" + _tableNamesCount + ") for field 'table_name'");
        }
        ProtoCodecUtils.StringHolder _sh = tableNames.get(idx);
        return _sh.s;
    }
    
    /**
     * Returns a new list with the values of the repeated field table_name
     */
    public List<String> getTableNamesList() {
        // An empty field returns the shared immutable empty list. Otherwise the result is a fresh
        // ArrayList, so editing it does not change this message.
        if (_tableNamesCount == 0) {
            return Collections.emptyList();
        }
        List<String> _l = new ArrayList<>(_tableNamesCount);
        for (int i = 0; i < _tableNamesCount; i++) {
            _l.add(getTableNameAt(i));
        }
        return _l;
    }
    
    /**
     * Adds a new element to the field table_name
     */
    public void addTableName(String tableName) {
        ProtoCodecUtils.StringHolder _sh = _newTableNameStringHolder();
        _cachedSize = -1;
        _sh.s = tableName;
        // Stores the UTF-8 byte count, not the char count, because that is the length prefix
        // written on the wire; for example "café" has 4 chars but a len of 5.
        _sh.len = ProtoCodecUtils.computeStringUTF8Size(_sh.s);
    }
    
    /**
     * Adds the elements of {@code tableNames} to the field
     */
    public ListTablesResponse addAllTableNames(Collection<String> tableNames) {
        // Pre-sizes the backing list only when none exists yet. Names are then appended one at a
        // time, and any names already present are kept.
        if (this.tableNames == null) {
            this.tableNames = new ArrayList<>(tableNames.size());
        }
        for (String _s : tableNames) {
            addTableName(_s);
        }
        return this;
    }
    
    private ProtoCodecUtils.StringHolder _newTableNameStringHolder() {
        if (tableNames == null) {
            tableNames = new ArrayList<ProtoCodecUtils.StringHolder>();
        }
        ProtoCodecUtils.StringHolder _sh = new ProtoCodecUtils.StringHolder();
        tableNames.add(_sh);
        _tableNamesCount++;
        return _sh;
    }
    
    /**
     * Removes the elements of the field table_name
     */
    public ListTablesResponse clearTableName() {
        tableNames = null;
        _tableNamesCount = 0;
        _cachedSize = -1;
        return this;
    }
    
    @Override
    public int writeTo(ByteBuf _b) {
        // Works out the number of bytes written as the difference between the writer index before
        // and after the write.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }
    
    @Override
    public void writeTo(WritableOutput _w) {
        // Writes each name in insertion order as a tag, a varint of its UTF-8 length, and then the
        // string bytes. No length covers the whole message, so the caller must frame it.
        for (int i = 0; i < _tableNamesCount; i++) {
            ProtoCodecUtils.StringHolder _sh = tableNames.get(i);
            _w.writeVarInt(_TABLE_NAME_TAG);
            _w.writeVarInt(_sh.len);
            _w.writeString(_sh.s, _sh.len);
        }
    }
    
    @Override
    public int totalSize() {
        // The test is > -1 because 0 is a valid cached size for an empty message, while -1 marks
        // the cache as stale.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        for (int i = 0; i < _tableNamesCount; i++) {
            ProtoCodecUtils.StringHolder _sh = tableNames.get(i);
            _size += _TABLE_NAME_TAG_SIZE;
            // For example, a 6-byte name adds _TABLE_NAME_TAG_SIZE, plus 1 byte for the length
            // varint (6 < 128), plus 6 bytes of text.
            _size += ProtoCodecUtils.computeVarIntSize(_sh.len) + _sh.len;
        }
        
        _cachedSize = _size;
        return _size;
    }
    
    @Override
    public int zeroCopySize() {
        // Always 0: this message has no nested elements whose zero-copy sizes could be summed.
        int _size = 0;
        return _size;
    }
    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first stops names from an earlier parse being kept alongside the new ones.
        clear();
        // Parsing stops at start plus _size; any bytes beyond _endIdx are left unread for the
        // caller.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_NAME_TAG: {
                    ProtoCodecUtils.StringHolder _tableNameSh = _newTableNameStringHolder();
                    _tableNameSh.len = ProtoCodecUtils.readVarInt(_buffer);
                    // readString is given an explicit index, so the skipBytes below must move the
                    // reader past the string. Without it, the next loop pass would read the name's
                    // bytes as a tag.
                    _tableNameSh.s = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _tableNameSh.len);
                    _buffer.skipBytes(_tableNameSh.len);
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // Kept so that getParsedByteBuf can return it; clear sets it back to null.
        _parsedBuffer = _buffer;
    }
    
    @Override
    public boolean isLazilyParsed() {
        // Every field is decoded eagerly inside parseFrom.
        return false;
    }
    
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }
    
    public ListTablesResponse clear() {
        tableNames = null;
        _tableNamesCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }
    
    /**
     * Does not clear first: names already present stay, and the other message's names are appended
     * after them. addTableName recomputes each name's length.
     */
    public ListTablesResponse copyFrom(ListTablesResponse _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getTableNamesCount(); i++) {
            addTableName(_other.getTableNameAt(i));
        }
        return this;
    }
    
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer starts with its writer index at the end of the array. It is reset
        // to 0 so writing begins at byte 0 of the exact-size array.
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
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
}

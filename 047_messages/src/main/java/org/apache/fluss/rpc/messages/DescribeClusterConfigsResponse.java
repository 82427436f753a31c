/*
 * Holds a response made of one repeated field of nested config entries and converts it to and from
 * a protobuf-style wire encoding. Entries are added through addConfig or addAllConfigs, and a
 * logical count separate from the backing list's size marks which slots are live, so cleared slots
 * can be reused. To serialize, totalSize computes the byte length and caches it until a mutator
 * resets it, and writeTo emits each entry as a tag, a length prefix and its body. parseFrom clears
 * the message and rebuilds the entries by reading tags until the given byte range is used up.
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

public final class DescribeClusterConfigsResponse implements ApiMessage {
    public DescribeClusterConfigsResponse() {
        configs = null;
        _configsCount = 0;
        _bitField0 = 0;
    }
    
    // repeated PbDescribeConfig configs = 1;
    private  List<PbDescribeConfig> configs;
    /**
     * Logical number of entries. After a clear the backing list may be longer, and only the first
     * this-many slots are live.
     */
    private  int _configsCount;
    public int getConfigsCount() { return _configsCount; }
    public PbDescribeConfig getConfigAt(int idx) {
        // Bounds are checked against the logical count, not the list size, so stale slots left
        // after clear() cannot be reached.
        if (idx >= 0 && idx < _configsCount) {
            return configs.get(idx);
        }
        throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _configsCount + ")" + " for field 'configs'");
    }
    public  List<PbDescribeConfig> getConfigsList() {
        if (_configsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view over the live prefix of the backing list rather than a copy, or an
        // immutable empty list when nothing has been added.
        return configs.subList(0, _configsCount);
    }
    public PbDescribeConfig addConfig() {
        return addConfig(new PbDescribeConfig());
    }
    private PbDescribeConfig addConfig(PbDescribeConfig config) {
        if (configs == null) {
            configs = new ArrayList<>();
        }
        // After clear() the list keeps its old slots, so a new entry overwrites the slot at the
        // count position instead of growing the list; with count 0 and list size 3, slot 0 is set.
        if (_configsCount < configs.size()) {
            configs.set(_configsCount, config);
        } else {
            configs.add(config);
        }
        // Any change to the entries invalidates the cached encoded size, so the next totalSize
        // call recomputes it.
        _cachedSize = -1;
        return configs.get(_configsCount++);
    }
    public DescribeClusterConfigsResponse addAllConfigs(Collection<PbDescribeConfig> configs) {
        if (this.configs == null) {
            // When no list exists yet, an ArrayList argument is adopted as the backing list itself
            // rather than copied, so it and this message share storage afterward.
            if (configs instanceof ArrayList) {
                this.configs = (ArrayList<PbDescribeConfig>) configs;
                _configsCount = configs.size();
                _cachedSize = -1;
                return this;
            }
            // Other collections get a list presized to their element count and are then added one
            // by one.
            this.configs = new ArrayList<>(configs.size());
        }
        for (PbDescribeConfig _o : configs) {
            addConfig(_o);
        }
        return this;
    }
    public DescribeClusterConfigsResponse clearConfigs() {
        for (int i = 0; i < _configsCount; i++) {
            configs.get(i).clear();
        }
        _configsCount = 0;
        _cachedSize = -1;
        return this;
    }
    private static final int _CONFIGS_FIELD_NUMBER = 1;
    /**
     * Field number 1 with wire type 2 (length-delimited) gives tag value 10, which encodes as a
     * single varint byte.
     */
    private static final int _CONFIGS_TAG = (_CONFIGS_FIELD_NUMBER << 3) | 2;
    private static final int _CONFIGS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_CONFIGS_TAG);
    
    //
    // HELPER METHODS FOR WRITING
    //
    
    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns the number of bytes appended, measured from the writer index before writing.
        return _b.writerIndex() - _writeIdx;
    }
    @Override
    public void writeTo(WritableOutput _w) {
        // write repeated PbDescribeConfig configs = 1;
        for (int i = 0; i < _configsCount; i++) {
            PbDescribeConfig _item = configs.get(i);
            _w.writeVarInt(_CONFIGS_TAG);
            // The length prefix must come before the body so a reader knows where this entry ends;
            // a 5-byte entry is written as the tag, varint 5, then its 5 bytes.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }
    //
    // HELPER METHODS FOR SIZE COMPUTATION
    //
    
    @Override
    public int totalSize() {
        // The cache is reset only by this class's mutators. Edits made directly on an entry
        // returned by getConfigAt are not seen here.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Size for repeated PbDescribeConfig configs = 1;
        for (int i = 0; i < _configsCount; i++) {
            final PbDescribeConfig _item = configs.get(i);
            _size += _CONFIGS_TAG_SIZE;
            final int MsgsizeConfigs = _item.totalSize();
            // Each entry costs the tag bytes, a varint length and the body: a 200-byte entry needs
            // a 2-byte varint, so 1 + 2 + 200 = 203.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeConfigs) + MsgsizeConfigs;
        }
        // Store newly computed size to cached field.
        _cachedSize = _size;
        return _size;
    }
    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Size for repeated PbDescribeConfig configs = 1;
        for (int i = 0; i < _configsCount; i++) {
            final PbDescribeConfig _item = configs.get(i);
            // Only nested entries contribute; this level adds no zero-copy bytes of its own.
            _size += _item.zeroCopySize();
        }
        return _size;
    }
    
    //
    // HELPER METHODS FOR PARSING
    //
    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first means parsing replaces any earlier content rather than appending to it.
        clear();
        // Parsing stops at the entry reader index plus size, so bytes after this message in the
        // same buffer are left unread.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _CONFIGS_TAG: {
                    // parse PbDescribeConfig configs = 1;
                    final int _configsSize = ProtoCodecUtils.readVarInt(_buffer);
                    addConfig().parseFrom(_buffer, _configsSize);
                    break;
                }
                // Tags other than 10 are skipped, so messages carrying fields unknown here still
                // parse.
                default: {
                    // unknown field
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // The buffer is kept so getParsedByteBuf can return it. It is null before any parse, and
        // clear() drops it again.
        _parsedBuffer = _buffer;
    }
    @Override
    public boolean isLazilyParsed() {
        // All fields are decoded eagerly inside parseFrom.
        return false;
    }
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }
    public DescribeClusterConfigsResponse clear() {
        // reset the field configs
        for (int i = 0; i < _configsCount; i++) {
            // Entries are cleared in place and kept in the list, so later adds can reuse the
            // slots.
            configs.get(i).clear();
        }
        _configsCount = 0;
        // cleanup bitfields
        _bitField0 = 0;
        // Clean up references and caches
        _parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }
    public DescribeClusterConfigsResponse copyFrom(DescribeClusterConfigsResponse _other) {
        this._cachedSize = -1;
        // Adding repeated field configs
        for (int i = 0; i < _other.getConfigsCount(); i++) {
            // copyFrom does not clear first, so entries from the other message are appended after
            // any already present.
            addConfig().copyFrom(_other.getConfigAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The array is sized exactly by totalSize. Wrapping places the writer index at the array's
        // end, so it is reset to 0 for the write to fill the array from the start.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Treats the whole array as one message.
        parseFrom(buf, buf.readableBytes());
    }

    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    private int _cachedSize = -1;
    private int _bitField0;
    private ByteBuf _parsedBuffer;
}

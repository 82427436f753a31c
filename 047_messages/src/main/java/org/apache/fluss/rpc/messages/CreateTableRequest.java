/*
 * Holds, encodes and decodes a request with three required fields in the protobuf wire format: a
 * nested table path, a table definition as raw bytes and an ignore-if-exists flag. Each field owns
 * one bit in _bitField0. Setters set that bit and drop the cached size, and checkRequiredFields
 * throws from writeTo, totalSize or parseFrom unless all three bits are set. The byte field keeps
 * its length in _tableJsonLen, which drives both the length prefix and how many bytes are written.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** protobuf message CreateTableRequest. */
public final class CreateTableRequest implements ApiMessage {
    // required PbTablePath table_path = 1;
    private PbTablePath tablePath;
    private static final int _TABLE_PATH_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 2 = 10: field 1, length-delimited.
     */
    private static final int _TABLE_PATH_TAG = 10;
    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    private static final int _TABLE_PATH_MASK = 1;

    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    public PbTablePath getTablePath() {
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /**
     * Reuses or creates the nested object, marks it present and returns it for filling in place.
     * The cached size is dropped because the caller may still change it.
     */
    public PbTablePath setTablePath() {
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    public CreateTableRequest setTablePath(PbTablePath tablePath) {
        // Stores the given object itself, not a copy.
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }
    public CreateTableRequest clearTablePath() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }

    // required bytes table_json = 2;
    private byte[] tableJson = null;
    /**
     * -1 while unset; otherwise the array length, which writeTo uses as the length prefix.
     */
    private int _tableJsonLen = -1;
    private static final int _TABLE_JSON_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 2 = 18: field 2, length-delimited bytes.
     */
    private static final int _TABLE_JSON_TAG = 18;
    private static final int _TABLE_JSON_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_JSON_TAG);
    private static final int _TABLE_JSON_MASK = 2;

    public boolean hasTableJson() {
        return (_bitField0 & _TABLE_JSON_MASK) != 0;
    }

    public int getTableJsonSize() {
        if (!hasTableJson()) {
            throw new IllegalStateException("Field 'table_json' is not set");
        }
        // Throws while the field is unset, so -1 is never returned.
        return _tableJsonLen;
    }

    public byte[] getTableJson() {
        // Returns the stored array itself without a presence check. It is null when the field was
        // never set or was cleared.
        return tableJson;
    }

    public CreateTableRequest setTableJson(byte[] tableJson) {
        // Keeps the caller's array itself and reads its length at once, so a null argument fails
        // on .length.
        this.tableJson = tableJson;
        _bitField0 |= _TABLE_JSON_MASK;
        _tableJsonLen = tableJson.length;
        _cachedSize = -1;
        return this;
    }

    public CreateTableRequest clearTableJson() {
        _bitField0 &= ~_TABLE_JSON_MASK;
        tableJson = null;
        _tableJsonLen = -1;
        return this;
    }

    // required bool ignore_if_exists = 3;
    private boolean ignoreIfExists;
    private static final int _IGNORE_IF_EXISTS_FIELD_NUMBER = 3;
    /**
     * (3 << 3) | 0 = 24: varint wire type, used for bool.
     */
    private static final int _IGNORE_IF_EXISTS_TAG = 24;
    private static final int _IGNORE_IF_EXISTS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_IGNORE_IF_EXISTS_TAG);
    private static final int _IGNORE_IF_EXISTS_MASK = 4;

    private int _bitField0;
    /**
     * 1 | 2 | 4 = 7, so every field must be set before encoding.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _TABLE_PATH_MASK | _TABLE_JSON_MASK | _IGNORE_IF_EXISTS_MASK;

    public boolean hasIgnoreIfExists() {
        return (_bitField0 & _IGNORE_IF_EXISTS_MASK) != 0;
    }

    public boolean isIgnoreIfExists() {
        if (!hasIgnoreIfExists()) {
            throw new IllegalStateException("Field 'ignore_if_exists' is not set");
        }
        return ignoreIfExists;
    }

    public CreateTableRequest setIgnoreIfExists(boolean ignoreIfExists) {
        this.ignoreIfExists = ignoreIfExists;
        _bitField0 |= _IGNORE_IF_EXISTS_MASK;
        _cachedSize = -1;
        return this;
    }
    public CreateTableRequest clearIgnoreIfExists() {
        _bitField0 &= ~_IGNORE_IF_EXISTS_MASK;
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
        // check required fields [table_path, table_json, ignore_if_exists].
        checkRequiredFields();
        // Write field table_path (1)
        _w.writeVarInt(_TABLE_PATH_TAG);
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);
        // Write field table_json (2)
        _w.writeVarInt(_TABLE_JSON_TAG);
        _w.writeVarInt(_tableJsonLen);
        // Writes exactly _tableJsonLen bytes starting at index 0 of the array.
        _w.writeByteArray(tableJson, 0, _tableJsonLen);
        // Write field ignore_if_exists (3)
        _w.writeVarInt(_IGNORE_IF_EXISTS_TAG);
        _w.writeBoolean(ignoreIfExists);
    }

    @Override
    public int totalSize() {
        // check required fields [table_path, table_json, ignore_if_exists].
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Compute size of field table_path (1)
        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
        {
            int MsgsizeTablePath = tablePath.totalSize();
            // Nested size plus the varint for that size, e.g. 20 body bytes give 21.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
        }
        // Compute size of field table_json (2)
        _size += _TABLE_JSON_TAG_SIZE;
        // Example: a 300-byte definition needs a 2-byte length varint (300 ≥ 128), so this adds
        // 302.
        _size += ProtoCodecUtils.computeVarIntSize(_tableJsonLen) + _tableJsonLen;
        // Compute size of field ignore_if_exists (3)
        _size += _IGNORE_IF_EXISTS_TAG_SIZE;
        // A bool is one varint byte.
        _size += 1;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Only the nested path counts here; the byte array and bool add nothing.
        int _size = 0;
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clears first, so fields absent from this input end up unset.
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_PATH_TAG: {
                    // Parse field table_path(1)
                    _bitField0 |= _TABLE_PATH_MASK;
                    int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                    setTablePath()
                            .parseFrom(_buffer, tablePathSize);
                    break;
                }
                case _TABLE_JSON_TAG: {
                    // Parse field table_json(2)
                    _bitField0 |= _TABLE_JSON_MASK;
                    _tableJsonLen = ProtoCodecUtils.readVarInt(_buffer);
                    // Allocates exactly the announced length. readBytes copies into it, so the
                    // array shares no memory with the buffer.
                    tableJson = new byte[_tableJsonLen];
                    _buffer.readBytes(tableJson);
                    break;
                }
                case _IGNORE_IF_EXISTS_TAG: {
                    // Parse field ignore_if_exists(3)
                    _bitField0 |= _IGNORE_IF_EXISTS_MASK;
                    // Only a varint of 1 reads as true; a repeated tag overwrites the earlier
                    // value.
                    ignoreIfExists = (ProtoCodecUtils.readVarInt(_buffer) == 1);
                    break;
                }
                default:
                    // Other tags are skipped by wire type.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // check required fields [table_path, table_json, ignore_if_exists].
        checkRequiredFields();
        // Reference to the source buffer for getParsedByteBuf; clear() drops it.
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

    /**
     * Empties the nested path but keeps it for reuse, and drops the byte array and its length. The
     * bool keeps its old value but reads as unset.
     */
    public CreateTableRequest clear() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        tableJson = null;
        _tableJsonLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only fields set in _other. The nested path is copied into this message's own
     * instance, but the byte array is the same object _other holds.
     */
    public CreateTableRequest copyFrom(CreateTableRequest _other) {
        _cachedSize = -1;
        if (_other.hasTablePath()) {
            setTablePath().copyFrom(_other.tablePath);
        }
        if (_other.hasTableJson()) {
            setTableJson(_other.getTableJson());
        }
        if (_other.hasIgnoreIfExists()) {
            setIgnoreIfExists(_other.ignoreIfExists);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // Sized by totalSize, which throws if a required field is unset.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes)
                .writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 marks the size as stale; the setters and clear() reset it.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

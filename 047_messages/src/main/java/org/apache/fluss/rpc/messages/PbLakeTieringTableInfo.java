package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Protobuf message {@code PbLakeTieringTableInfo}. */
public final class PbLakeTieringTableInfo implements ApiMessage {
    /**
     * This has the same layout as the other messages: one presence bit per field, and all three
     * fields are required. table_path is a nested message.
     */
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1; // tag fieldNumber=1
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 1 << 0;
    /** @return whether the table_id field is set */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }
    /** @return the value of the table_id field */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }
    /** @return this */
    public PbLakeTieringTableInfo setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    /** @return this */
    public PbLakeTieringTableInfo clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    private PbTablePath tablePath;
    private static final int _TABLE_PATH_FIELD_NUMBER = 2; // tag fieldNumber=2
    /**
     * 2 << 3 | 2 gives 18. The nested PbTablePath is length-delimited, so it is written as its
     * byte size followed by its own encoding.
     */
    private static final int _TABLE_PATH_TAG = 18;
    private static final int _TABLE_PATH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    private static final int _TABLE_PATH_MASK = 1 << 1;
    /** @return whether the table_path field is set */
    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }
    /** @return the value of the table_path field */
    public PbTablePath getTablePath() {
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }
    /**
     * @return the mutable value of the table_path field. It will be initiated if not set before.
     */
    public PbTablePath setTablePath() {
        // An existing instance is reused instead of allocating a new one, including one emptied by
        // clearTablePath or clear. The field counts as set even before the caller fills it in.
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }
    /** @return this */
    public PbLakeTieringTableInfo setTablePath(PbTablePath tablePath) {
        // The given reference itself is stored, so this message and the caller share one
        // PbTablePath.
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }
    /** @return this */
    public PbLakeTieringTableInfo clearTablePath() {
        // The nested object is emptied and kept, so a later setTablePath() can reuse it.
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }

    private long tieringEpoch;
    private static final int _TIERING_EPOCH_FIELD_NUMBER = 3; // tag fieldNumber=3
    /**
     * 3 << 3 | 0 gives 24, a varint field.
     */
    private static final int _TIERING_EPOCH_TAG = 24;
    private static final int _TIERING_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TIERING_EPOCH_TAG);
    private static final int _TIERING_EPOCH_MASK = 1 << 2;
    /** @return whether the tiering_epoch field is set */
    public boolean hasTieringEpoch() {
        return (_bitField0 & _TIERING_EPOCH_MASK) != 0;
    }
    /** @return the value of the tiering_epoch field */
    public long getTieringEpoch() {
        if (!hasTieringEpoch()) {
            throw new IllegalStateException("Field 'tiering_epoch' is not set");
        }
        return tieringEpoch;
    }
    /** @return this */
    public PbLakeTieringTableInfo setTieringEpoch(long tieringEpoch) {
        this.tieringEpoch = tieringEpoch;
        _bitField0 |= _TIERING_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }
    /** @return this */
    public PbLakeTieringTableInfo clearTieringEpoch() {
        _bitField0 &= ~_TIERING_EPOCH_MASK;
        return this;
    }

    private int _bitField0;

    /**
     * @param _b the buffer to serialize to
     * @return the number of bytes written
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /** Serialize to a WritableOutput */
    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        if ((_bitField0 & _TABLE_ID_MASK) != 0) {
            _w.writeVarInt(_TABLE_ID_TAG);
            _w.writeVarInt64(tableId);
        }

        if ((_bitField0 & _TABLE_PATH_MASK) != 0) {
            _w.writeVarInt(_TABLE_PATH_TAG);
            // The nested size goes before its contents so a reader knows where the nested message
            // ends.
            _w.writeVarInt(tablePath.totalSize());
            tablePath.writeTo(_w);
        }

        if ((_bitField0 & _TIERING_EPOCH_MASK) != 0) {
            _w.writeVarInt(_TIERING_EPOCH_TAG);
            _w.writeVarInt64(tieringEpoch);
        }
    }

    /** @return the total size of this type including nested types */
    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // All three fields are counted without testing their bits, because checkRequiredFields has
        // already shown they are set.
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        _size += _TABLE_PATH_TAG_SIZE;
        int _SizetablePath = 0;
        _SizetablePath = tablePath.totalSize();
        // The nested message adds its tag, a varint length and its body. A 20-byte body gives 1 +
        // 1 + 20 = 22 bytes.
        _size += ProtoCodecUtils.computeVarIntSize(_SizetablePath) + _SizetablePath;
        _size += _TIERING_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tieringEpoch);
        _cachedSize = _size;
        return _size;
    }

    /** @return the Size of zero-copied fields including descendants */
    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Zero-copy bytes can come only from the nested path, because this message's own fields
        // are varints.
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }
        return _size;
    }

    /**
     * Parse from the buffer.
     *
     * @param _buffer the source buffer.
     * @param _size length of the message.
     */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // clear empties the nested instance but keeps it, so this parse refills the same object.
        clear();

        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        _bitField0 |= _TABLE_ID_MASK;
                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _TABLE_PATH_TAG:
                    {
                        _bitField0 |= _TABLE_PATH_MASK;

                        int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse is bounded by tablePathSize, so it stops at the end of
                        // the nested bytes and this loop resumes at the next tag.
                        setTablePath().parseFrom(_buffer, tablePathSize);
                        break;
                    }
                case _TIERING_EPOCH_TAG:
                    {
                        _bitField0 |= _TIERING_EPOCH_MASK;
                        tieringEpoch = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped according to their wire type, so newer senders
                        // can add fields.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }

        // This throws if any of the three required fields was absent from the parsed range.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    /**
     * Whether this message needs to be parsed lazily.
     *
     * @return true if not all fields are needed immediately and we store a reference to the buffer.
     *     Otherwise false.
     */
    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * @return the ByteBuf where this message is parsed from, or null if this message was not
     *     parsed from a ByteBuf. The returned ByteBuf is maintained by the message object and
     *     should not be released.
     */
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    private static final int _REQUIRED_FIELDS_MASK0 =
            (0 | _TABLE_ID_MASK | _TABLE_PATH_MASK | _TIERING_EPOCH_MASK);

    /** @return this */
    public PbLakeTieringTableInfo clear() {
        // The nested message is emptied in place rather than nulled, so a later setTablePath() or
        // parse reuses it.
        if (hasTablePath()) {
            tablePath.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies the content of the provided message into this message.
     *
     * @param _other the message to copy from
     * @return this
     */
    public PbLakeTieringTableInfo copyFrom(PbLakeTieringTableInfo _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasTablePath()) {
            // The contents are copied into this message's own PbTablePath instead of taking
            // _other's reference.
            setTablePath().copyFrom(_other.tablePath);
        }
        if (_other.hasTieringEpoch()) {
            setTieringEpoch(_other.tieringEpoch);
        }
        return this;
    }

    /**
     * Serializes this message into a new byte array.
     *
     * @return the serialized bytes of this message
     */
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // A wrapped buffer starts with its writer index at the end of the array. It is reset to 0
        // so writing begins at the first byte.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The array is wrapped, not copied, and all of its bytes are parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

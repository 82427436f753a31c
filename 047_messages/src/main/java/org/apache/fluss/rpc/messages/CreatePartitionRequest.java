/*
 * Holds, encodes and decodes a request with three required fields in the protobuf wire format: a
 * nested table path, a nested partition spec and an ignore-if-not-exists flag. Each field owns one
 * bit in _bitField0. Setters turn that bit on and reset the cached size. writeTo, totalSize and
 * the end of parseFrom all call checkRequiredFields, which throws unless all three bits are set.
 * Nested messages go out as tag, varint length, then body, so the length that totalSize computes
 * must match what writeTo emits.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** protobuf message CreatePartitionRequest. */
public final class CreatePartitionRequest implements ApiMessage {
    // required PbTablePath table_path = 1;
    private PbTablePath tablePath;
    /**
     * Field number 1 combined with wire type 2 (length-delimited) forms the tag: (1 << 3) | 2 =
     * 10.
     */
    private static final int _TABLE_PATH_FIELD_NUMBER = 1;
    private static final int _TABLE_PATH_TAG = 10;
    /**
     * Tag 10 is below 128, so its varint takes one byte.
     */
    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    /**
     * Presence bit for table_path; the other two fields use 2 and 4.
     */
    private static final int _TABLE_PATH_MASK = 1;

    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    public PbTablePath getTablePath() {
        // Throws whenever the presence bit is off, even if a nested object is still held from
        // before a clear.
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /**
     * Reuses the held nested object if there is one, marks the field present and returns the
     * object so the caller fills it in place. The cached size is dropped because the nested
     * content may change after this call.
     */
    public PbTablePath setTablePath() {
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    public CreatePartitionRequest setTablePath(PbTablePath tablePath) {
        // Stores the given object itself, so later changes to it show up in this message.
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }
    public CreatePartitionRequest clearTablePath() {
        if (hasTablePath()) {
            // Empties the held nested object but keeps it, so a later setTablePath() reuses it.
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }

    // required PbPartitionSpec partition_spec = 2;
    private PbPartitionSpec partitionSpec;
    private static final int _PARTITION_SPEC_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 2 = 18: field 2, length-delimited.
     */
    private static final int _PARTITION_SPEC_TAG = 18;
    private static final int _PARTITION_SPEC_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_SPEC_TAG);
    private static final int _PARTITION_SPEC_MASK = 2;

    public boolean hasPartitionSpec() {
        return (_bitField0 & _PARTITION_SPEC_MASK) != 0;
    }

    public PbPartitionSpec getPartitionSpec() {
        if (!hasPartitionSpec()) {
            throw new IllegalStateException("Field 'partition_spec' is not set");
        }
        return partitionSpec;
    }

    public PbPartitionSpec setPartitionSpec() {
        if (partitionSpec == null) {
            partitionSpec = new PbPartitionSpec();
        }
        _bitField0 |= _PARTITION_SPEC_MASK;
        _cachedSize = -1;
        return partitionSpec;
    }

    public CreatePartitionRequest setPartitionSpec(PbPartitionSpec partitionSpec) {
        this.partitionSpec = partitionSpec;
        _bitField0 |= _PARTITION_SPEC_MASK;
        _cachedSize = -1;
        return this;
    }
    public CreatePartitionRequest clearPartitionSpec() {
        if (hasPartitionSpec()) {
            partitionSpec.clear();
        }
        _bitField0 &= ~_PARTITION_SPEC_MASK;
        return this;
    }

    // required bool ignore_if_not_exists = 3;
    private boolean ignoreIfNotExists;
    private static final int _IGNORE_IF_NOT_EXISTS_FIELD_NUMBER = 3;
    /**
     * (3 << 3) | 0 = 24: field 3 with the varint wire type, which protobuf uses for bool.
     */
    private static final int _IGNORE_IF_NOT_EXISTS_TAG = 24;
    private static final int _IGNORE_IF_NOT_EXISTS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_IGNORE_IF_NOT_EXISTS_TAG);
    private static final int _IGNORE_IF_NOT_EXISTS_MASK = 4;

    private int _bitField0;
    /**
     * 1 | 2 | 4 = 7, so every field must be set.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _TABLE_PATH_MASK | _PARTITION_SPEC_MASK | _IGNORE_IF_NOT_EXISTS_MASK;

    public boolean hasIgnoreIfNotExists() {
        return (_bitField0 & _IGNORE_IF_NOT_EXISTS_MASK) != 0;
    }

    public boolean isIgnoreIfNotExists() {
        if (!hasIgnoreIfNotExists()) {
            throw new IllegalStateException("Field 'ignore_if_not_exists' is not set");
        }
        return ignoreIfNotExists;
    }

    public CreatePartitionRequest setIgnoreIfNotExists(boolean ignoreIfNotExists) {
        this.ignoreIfNotExists = ignoreIfNotExists;
        _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
        _cachedSize = -1;
        return this;
    }
    public CreatePartitionRequest clearIgnoreIfNotExists() {
        _bitField0 &= ~_IGNORE_IF_NOT_EXISTS_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns the bytes written, measured as how far the writer index moved.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // check required fields [table_path, partition_spec, ignore_if_not_exists].
        checkRequiredFields();
        // Write field table_path (1)
        _w.writeVarInt(_TABLE_PATH_TAG);
        // The length prefix comes from the nested totalSize and must equal what the nested writeTo
        // emits next.
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);
        // Write field partition_spec (2)
        _w.writeVarInt(_PARTITION_SPEC_TAG);
        _w.writeVarInt(partitionSpec.totalSize());
        partitionSpec.writeTo(_w);
        // Write field ignore_if_not_exists (3)
        _w.writeVarInt(_IGNORE_IF_NOT_EXISTS_TAG);
        _w.writeBoolean(ignoreIfNotExists);
    }

    @Override
    public int totalSize() {
        // check required fields [table_path, partition_spec, ignore_if_not_exists].
        checkRequiredFields();
        // -1 means not yet computed. The required-field check above still runs on a cached hit, so
        // an incomplete message throws either way.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Compute size of field table_path (1)
        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
        {
            int MsgsizeTablePath = tablePath.totalSize();
            // Example: a 20-byte nested path adds a 1-byte length varint plus its 20 bytes, 21 in
            // all, after the 1-byte tag.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
        }
        // Compute size of field partition_spec (2)
        _size += ProtoCodecUtils.computeVarIntSize(_PARTITION_SPEC_TAG);
        {
            int MsgsizePartitionSpec = partitionSpec.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizePartitionSpec) + MsgsizePartitionSpec;
        }
        // Compute size of field ignore_if_not_exists (3)
        _size += _IGNORE_IF_NOT_EXISTS_TAG_SIZE;
        // A bool is one varint byte, 0 or 1.
        _size += 1;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Sums only the nested messages' zero-copy sizes; the bool adds nothing.
        int _size = 0;
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }
        if (hasPartitionSpec()) {
            _size += partitionSpec.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets every field first, so values from an earlier parse cannot carry over.
        clear();
        // The message spans _size bytes from the current reader index. Reading stops there and
        // leaves any later bytes in the buffer.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_PATH_TAG: {
                    // Parse field table_path(1)
                    _bitField0 |= _TABLE_PATH_MASK;
                    // Length prefix of the nested message, passed down so it reads exactly that
                    // many bytes.
                    int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                    setTablePath()
                            .parseFrom(_buffer, tablePathSize);
                    break;
                }
                case _PARTITION_SPEC_TAG: {
                    // Parse field partition_spec(2)
                    _bitField0 |= _PARTITION_SPEC_MASK;
                    int partitionSpecSize = ProtoCodecUtils.readVarInt(_buffer);
                    setPartitionSpec()
                            .parseFrom(_buffer, partitionSpecSize);
                    break;
                }
                case _IGNORE_IF_NOT_EXISTS_TAG: {
                    // Parse field ignore_if_not_exists(3)
                    _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
                    // Only a varint equal to 1 reads as true; any other value gives false. A
                    // repeated tag overwrites the earlier value.
                    ignoreIfNotExists = (ProtoCodecUtils.readVarInt(_buffer) == 1);
                    break;
                }
                default:
                    // Other tags are skipped by their wire type, so extra fields from a sender do
                    // not stop the parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // check required fields [table_path, partition_spec, ignore_if_not_exists].
        checkRequiredFields();
        // Keeps a reference to the source buffer for getParsedByteBuf; clear() drops it.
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
        // Throws if any of the three required bits is off.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Nested objects are emptied but kept, and all presence bits are zeroed. The bool's old value
     * stays in its field but reads as unset.
     */
    public CreatePartitionRequest clear() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        if (hasPartitionSpec()) {
            partitionSpec.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set in _other, each through its setter; the rest keep their values
     * here. Nested content is copied into this message's own instances.
     */
    public CreatePartitionRequest copyFrom(CreatePartitionRequest _other) {
        _cachedSize = -1;
        if (_other.hasTablePath()) {
            setTablePath().copyFrom(_other.tablePath);
        }
        if (_other.hasPartitionSpec()) {
            setPartitionSpec().copyFrom(_other.partitionSpec);
        }
        if (_other.hasIgnoreIfNotExists()) {
            setIgnoreIfNotExists(_other.ignoreIfNotExists);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // Sized exactly by totalSize, which throws if a required field is unset.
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
     * -1 marks the size as stale; every setter and clear() reset it.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Request to drop a partition from a table in Fluss.
 *
 * <p>This request instructs the server to delete a partition from a table in Fluss, where the table
 * path is provided in the `table_path` field, and the partition to be dropped is specified by the
 * `partition_spec` field.
 */
public final class DropPartitionRequest implements ApiMessage {
    /** Table path, The `table_path` field is to specify the table path of the partition to drop. */
    private PbTablePath tablePath;

    /**
     * Field 1 is length-delimited. The tag is (field number << 3) | wire type, so (1 << 3) | 2 =
     * 10, which fits in one varint byte.
     */
    private static final int _TABLE_PATH_FIELD_NUMBER = 1;
    private static final int _TABLE_PATH_TAG = 10;
    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    /**
     * Each field owns one bit in _bitField0. A field counts as absent while its bit is clear,
     * whatever value is stored in it.
     */
    private static final int _TABLE_PATH_MASK = 1 << 0;

    /**
     * Whether table path is set.
     *
     * <p>Table path, The `table_path` field is to specify the table path of the partition to drop.
     */
    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    /**
     * Returns field `table_path`.
     *
     * <p>Table path, The `table_path` field is to specify the table path of the partition to drop.
     */
    public PbTablePath getTablePath() {
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /**
     * Set and get field `table_path`.
     *
     * <p>Table path, The `table_path` field is to specify the table path of the partition to drop.
     */
    public PbTablePath setTablePath() {
        // An existing sub-message is reused rather than replaced, so callers filling it in place
        // are editing the instance held here.
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        // -1 marks the cached size as stale. 0 is a legitimate cached size, so it cannot serve as
        // the marker.
        _cachedSize = -1;
        return tablePath;
    }

    /**
     * Set field `table_path`.
     *
     * <p>Table path, The `table_path` field is to specify the table path of the partition to drop.
     */
    public DropPartitionRequest setTablePath(PbTablePath tablePath) {
        // The reference is stored as given, so later changes to that object show up in this
        // message.
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear field `table_path`.
     *
     * <p>Table path, The `table_path` field is to specify the table path of the partition to drop.
     */
    public DropPartitionRequest clearTablePath() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }

    /** Partition spec, The `partition_spec` field is to specify the partition to drop. */
    private PbPartitionSpec partitionSpec;

    private static final int _PARTITION_SPEC_FIELD_NUMBER = 2;
    /**
     * Field 2 is also length-delimited: (2 << 3) | 2 = 18.
     */
    private static final int _PARTITION_SPEC_TAG = 18;
    private static final int _PARTITION_SPEC_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_SPEC_TAG);
    private static final int _PARTITION_SPEC_MASK = 1 << 1;

    /**
     * Whether partition spec is set.
     *
     * <p>Partition spec, The `partition_spec` field is to specify the partition to drop.
     */
    public boolean hasPartitionSpec() {
        return (_bitField0 & _PARTITION_SPEC_MASK) != 0;
    }

    /**
     * Returns field `partition_spec`.
     *
     * <p>Partition spec, The `partition_spec` field is to specify the partition to drop.
     */
    public PbPartitionSpec getPartitionSpec() {
        if (!hasPartitionSpec()) {
            throw new IllegalStateException("Field 'partition_spec' is not set");
        }
        return partitionSpec;
    }

    /**
     * Set and get field `partition_spec`.
     *
     * <p>Partition spec, The `partition_spec` field is to specify the partition to drop.
     */
    public PbPartitionSpec setPartitionSpec() {
        if (partitionSpec == null) {
            partitionSpec = new PbPartitionSpec();
        }
        _bitField0 |= _PARTITION_SPEC_MASK;
        _cachedSize = -1;
        return partitionSpec;
    }

    /**
     * Set field `partition_spec`.
     *
     * <p>Partition spec, The `partition_spec` field is to specify the partition to drop.
     */
    public DropPartitionRequest setPartitionSpec(PbPartitionSpec partitionSpec) {
        this.partitionSpec = partitionSpec;
        _bitField0 |= _PARTITION_SPEC_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear field `partition_spec`.
     *
     * <p>Partition spec, The `partition_spec` field is to specify the partition to drop.
     */
    public DropPartitionRequest clearPartitionSpec() {
        if (hasPartitionSpec()) {
            partitionSpec.clear();
        }
        _bitField0 &= ~_PARTITION_SPEC_MASK;
        return this;
    }

    /** Ignore if not exists, Flag to prevent errors if the partition does not exist. */
    private boolean ignoreIfNotExists;

    private static final int _IGNORE_IF_NOT_EXISTS_FIELD_NUMBER = 3;
    /**
     * Field 3 uses varint wire type 0: (3 << 3) | 0 = 24.
     */
    private static final int _IGNORE_IF_NOT_EXISTS_TAG = 24;
    private static final int _IGNORE_IF_NOT_EXISTS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_IGNORE_IF_NOT_EXISTS_TAG);
    private static final int _IGNORE_IF_NOT_EXISTS_MASK = 1 << 2;

    /**
     * Whether ignore if not exists is set.
     *
     * <p>Ignore if not exists, Flag to prevent errors if the partition does not exist.
     */
    public boolean hasIgnoreIfNotExists() {
        return (_bitField0 & _IGNORE_IF_NOT_EXISTS_MASK) != 0;
    }

    /**
     * Returns field `ignore_if_not_exists`.
     *
     * <p>Ignore if not exists, Flag to prevent errors if the partition does not exist.
     */
    public boolean isIgnoreIfNotExists() {
        if (!hasIgnoreIfNotExists()) {
            throw new IllegalStateException("Field 'ignore_if_not_exists' is not set");
        }
        return ignoreIfNotExists;
    }

    /**
     * Set field `ignore_if_not_exists`.
     *
     * <p>Ignore if not exists, Flag to prevent errors if the partition does not exist.
     */
    public DropPartitionRequest setIgnoreIfNotExists(boolean ignoreIfNotExists) {
        this.ignoreIfNotExists = ignoreIfNotExists;
        _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear field `ignore_if_not_exists`.
     *
     * <p>Ignore if not exists, Flag to prevent errors if the partition does not exist.
     */
    public DropPartitionRequest clearIgnoreIfNotExists() {
        _bitField0 &= ~_IGNORE_IF_NOT_EXISTS_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * All three fields are required, giving mask 0b111 = 7. ignore_if_not_exists must therefore be
     * set explicitly, even when it is false.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _PARTITION_SPEC_MASK | _IGNORE_IF_NOT_EXISTS_MASK | _TABLE_PATH_MASK;

    /**
     * Returns the serialized size in bytes.
     *
     * @return total serialized size in bytes
     */
    @Override
    public int totalSize() {
        // Checked before the cache lookup, so a cached size never hides a required field that was
        // cleared afterwards.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // A length-delimited field costs tag + varint length + body. With a 20-byte table path and
        // a 30-byte spec: (1+1+20) + (1+1+30) + (1+1) = 56 bytes. A body of 128 bytes or more
        // needs a 2-byte length prefix.
        _size += _TABLE_PATH_TAG_SIZE;
        int MsgsizeTablePath = tablePath.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
        _size += _PARTITION_SPEC_TAG_SIZE;
        int MsgsizePartitionSpec = partitionSpec.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizePartitionSpec) + MsgsizePartitionSpec;
        _size += _IGNORE_IF_NOT_EXISTS_TAG_SIZE;
        // The boolean is encoded as a single varint byte.
        _size += 1;
        _cachedSize = _size;
        return _size;
    }

    /**
     * Writes this message to {@link ByteBuf}, also see {@link #writeTo(WritableOutput)}.
     *
     * @param _b buffer to write to
     * @return bytes written
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // The byte count is how far the writer index advanced, so the buffer may already hold
        // earlier data.
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * Writes this message to {@link WritableOutput}.
     *
     * @param _w output to write to
     */
    @Override
    public void writeTo(WritableOutput _w) {
        // Validated before any byte is written, so a missing field leaves the output untouched.
        checkRequiredFields();
        // Fields go out in field-number order. Each sub-message's totalSize() precedes its body so
        // the reader knows where the body ends.
        _w.writeVarInt(_TABLE_PATH_TAG);
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);
        _w.writeVarInt(_PARTITION_SPEC_TAG);
        _w.writeVarInt(partitionSpec.totalSize());
        partitionSpec.writeTo(_w);
        _w.writeVarInt(_IGNORE_IF_NOT_EXISTS_TAG);
        _w.writeBoolean(ignoreIfNotExists);
    }

    /**
     * Returns the calculated zero-copy size of this message.
     *
     * @return zero-copy size in bytes
     */
    @Override
    public int zeroCopySize() {
        // Only the sub-messages can contribute here; the boolean adds nothing.
        int _size = 0;
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }
        if (hasPartitionSpec()) {
            _size += partitionSpec.zeroCopySize();
        }
        return _size;
    }

    /**
     * Parses the fields of this message from {@link ByteBuf}.
     *
     * @param _buffer buffer to parse from
     * @param _size size in bytes
     */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clears first so values from an earlier parse never survive into this one.
        clear();
        // Reading starts at the current reader index and stops at readerIndex + _size, so this
        // message may sit inside a larger buffer.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_PATH_TAG:
                    {
                        _bitField0 |= _TABLE_PATH_MASK;
                        int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                        setTablePath().parseFrom(_buffer, tablePathSize);
                        break;
                    }
                case _PARTITION_SPEC_TAG:
                    {
                        _bitField0 |= _PARTITION_SPEC_MASK;
                        int partitionSpecSize = ProtoCodecUtils.readVarInt(_buffer);
                        setPartitionSpec().parseFrom(_buffer, partitionSpecSize);
                        break;
                    }
                case _IGNORE_IF_NOT_EXISTS_TAG:
                    {
                        _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
                        // Only the value 1 reads as true; any other varint, such as 2, reads as
                        // false. If the tag repeats, the last value wins.
                        ignoreIfNotExists = ProtoCodecUtils.readVarInt(_buffer) == 1;
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped rather than rejected, so fields sent by a newer
                        // peer do not break parsing.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Throws if any of the three fields never appeared, which includes an empty input.
        checkRequiredFields();
        // The source buffer is kept and returned by getParsedByteBuf().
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
        // A single missing bit makes the masked value differ from the mask.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /** Clears all fields. */
    public DropPartitionRequest clear() {
        // Sub-messages are emptied but kept, so the next setter reuses them.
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

    /** Copies all set field values from the given message to this message. */
    public DropPartitionRequest copyFrom(DropPartitionRequest _other) {
        _cachedSize = -1;
        // Only fields set in _other are copied. Fields unset there keep their current value here.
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

    /** Serializes this message to a byte array. */
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with the writer index at the array's end. Resetting it to 0 lets
        // writeTo fill the array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /** Parses the fields of this message from a byte array. */
    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds one lake table snapshot record (table id, snapshot id, a tiered bucket offsets file path,
 * an optional readable bucket offsets file path and an optional earliest snapshot id to keep) and
 * converts it to and from the protobuf wire format. Every setter stores its value, sets that
 * field's bit in _bitField0 and drops the cached size. The has-methods, getters, writeTo and
 * totalSize all read those bits. Serialization first checks the required fields, then writes each
 * present field in field-number order. Parsing clears the message, reads tags until the given
 * length is used up, skips unknown tags and then enforces the same required fields.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Protobuf message {@code PbLakeTableSnapshotMetadata}. */
public final class PbLakeTableSnapshotMetadata implements ApiMessage {
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1; // tag fieldNumber=1
    /**
     * Wire tag 8 is (1 << 3) | 0: field number 1 with wire type 0, a varint.
     */
    private static final int _TABLE_ID_TAG = 8;
    /**
     * Computed once per class; the tag is below 128, so under varint encoding it takes one byte.
     */
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    /**
     * Bit 0 of _bitField0 records whether table_id is present.
     */
    private static final int _TABLE_ID_MASK = 1 << 0;
    /** @return whether the table_id field is set */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }
    /** @return the value of the table_id field */
    public long getTableId() {
        // Throwing here keeps an unset field apart from one set to 0, which share the same stored
        // value.
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }
    /** @return this */
    public PbLakeTableSnapshotMetadata setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    /** @return this */
    public PbLakeTableSnapshotMetadata clearTableId() {
        // Only the presence bit is cleared; the old long stays in the field but is no longer
        // returned by the getter or written by writeTo.
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    private long snapshotId;
    private static final int _SNAPSHOT_ID_FIELD_NUMBER = 2; // tag fieldNumber=2
    /**
     * Wire tag 16 is (2 << 3) | 0: field number 2, varint.
     */
    private static final int _SNAPSHOT_ID_TAG = 16;
    private static final int _SNAPSHOT_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_ID_TAG);
    /**
     * Bit 1 marks snapshot_id as present.
     */
    private static final int _SNAPSHOT_ID_MASK = 1 << 1;
    /** @return whether the snapshot_id field is set */
    public boolean hasSnapshotId() {
        return (_bitField0 & _SNAPSHOT_ID_MASK) != 0;
    }
    /** @return the value of the snapshot_id field */
    public long getSnapshotId() {
        if (!hasSnapshotId()) {
            throw new IllegalStateException("Field 'snapshot_id' is not set");
        }
        return snapshotId;
    }
    /** @return this */
    public PbLakeTableSnapshotMetadata setSnapshotId(long snapshotId) {
        this.snapshotId = snapshotId;
        _bitField0 |= _SNAPSHOT_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    /** @return this */
    public PbLakeTableSnapshotMetadata clearSnapshotId() {
        _bitField0 &= ~_SNAPSHOT_ID_MASK;
        return this;
    }

    private String tieredBucketOffsetsFilePath;
    /**
     * A value of -1 means no string is set; otherwise this holds the encoded byte length that
     * writeTo and totalSize use.
     */
    private int _tieredBucketOffsetsFilePathLen = -1;
    private static final int _TIERED_BUCKET_OFFSETS_FILE_PATH_FIELD_NUMBER =
            3; // tag fieldNumber=3
    /**
     * Wire tag 26 is (3 << 3) | 2: field number 3 with wire type 2, length-delimited.
     */
    private static final int _TIERED_BUCKET_OFFSETS_FILE_PATH_TAG = 26;
    private static final int _TIERED_BUCKET_OFFSETS_FILE_PATH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TIERED_BUCKET_OFFSETS_FILE_PATH_TAG);
    /**
     * Bit 2 marks this path as present; it is one of the three required bits.
     */
    private static final int _TIERED_BUCKET_OFFSETS_FILE_PATH_MASK = 1 << 2;
    /** @return whether the tiered_bucket_offsets_file_path field is set */
    public boolean hasTieredBucketOffsetsFilePath() {
        return (_bitField0 & _TIERED_BUCKET_OFFSETS_FILE_PATH_MASK) != 0;
    }
    /** @return the value of the tiered_bucket_offsets_file_path field */
    public String getTieredBucketOffsetsFilePath() {
        if (!hasTieredBucketOffsetsFilePath()) {
            throw new IllegalStateException("Field 'tiered_bucket_offsets_file_path' is not set");
        }
        return tieredBucketOffsetsFilePath;
    }
    /** @return this */
    public PbLakeTableSnapshotMetadata setTieredBucketOffsetsFilePath(
            String tieredBucketOffsetsFilePath) {
        // Null is rejected rather than taken as unset; use clearTieredBucketOffsetsFilePath to
        // remove the field.
        if (tieredBucketOffsetsFilePath == null) {
            throw new NullPointerException(
                    "Field 'tiered_bucket_offsets_file_path' cannot be null");
        }
        this.tieredBucketOffsetsFilePath = tieredBucketOffsetsFilePath;
        _bitField0 |= _TIERED_BUCKET_OFFSETS_FILE_PATH_MASK;
        // The length is computed once per set, so later size and write calls reuse it instead of
        // encoding the string again.
        _tieredBucketOffsetsFilePathLen =
                ProtoCodecUtils.computeStringUTF8Size(tieredBucketOffsetsFilePath);
        _cachedSize = -1;
        return this;
    }
    /** @return this */
    public PbLakeTableSnapshotMetadata clearTieredBucketOffsetsFilePath() {
        _bitField0 &= ~_TIERED_BUCKET_OFFSETS_FILE_PATH_MASK;
        // The reference and the length are reset with the bit, so the cleared string can be
        // collected.
        tieredBucketOffsetsFilePath = null;
        _tieredBucketOffsetsFilePathLen = -1;
        return this;
    }

    private String readableBucketOffsetsFilePath;
    private int _readableBucketOffsetsFilePathLen = -1;
    private static final int _READABLE_BUCKET_OFFSETS_FILE_PATH_FIELD_NUMBER =
            4; // tag fieldNumber=4
    /**
     * Wire tag 34 is (4 << 3) | 2: field number 4, length-delimited.
     */
    private static final int _READABLE_BUCKET_OFFSETS_FILE_PATH_TAG = 34;
    private static final int _READABLE_BUCKET_OFFSETS_FILE_PATH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_READABLE_BUCKET_OFFSETS_FILE_PATH_TAG);
    /**
     * Bit 3 is left out of the required mask, so this path is optional.
     */
    private static final int _READABLE_BUCKET_OFFSETS_FILE_PATH_MASK = 1 << 3;
    /** @return whether the readable_bucket_offsets_file_path field is set */
    public boolean hasReadableBucketOffsetsFilePath() {
        return (_bitField0 & _READABLE_BUCKET_OFFSETS_FILE_PATH_MASK) != 0;
    }
    /** @return the value of the readable_bucket_offsets_file_path field */
    public String getReadableBucketOffsetsFilePath() {
        if (!hasReadableBucketOffsetsFilePath()) {
            throw new IllegalStateException("Field 'readable_bucket_offsets_file_path' is not set");
        }
        return readableBucketOffsetsFilePath;
    }
    /** @return this */
    public PbLakeTableSnapshotMetadata setReadableBucketOffsetsFilePath(
            String readableBucketOffsetsFilePath) {
        if (readableBucketOffsetsFilePath == null) {
            throw new NullPointerException(
                    "Field 'readable_bucket_offsets_file_path' cannot be null");
        }
        this.readableBucketOffsetsFilePath = readableBucketOffsetsFilePath;
        _bitField0 |= _READABLE_BUCKET_OFFSETS_FILE_PATH_MASK;
        _readableBucketOffsetsFilePathLen =
                ProtoCodecUtils.computeStringUTF8Size(readableBucketOffsetsFilePath);
        _cachedSize = -1;
        return this;
    }
    /** @return this */
    public PbLakeTableSnapshotMetadata clearReadableBucketOffsetsFilePath() {
        _bitField0 &= ~_READABLE_BUCKET_OFFSETS_FILE_PATH_MASK;
        readableBucketOffsetsFilePath = null;
        _readableBucketOffsetsFilePathLen = -1;
        _cachedSize = -1;
        return this;
    }

    private long earliestSnapshotIdToKeep;
    private static final int _EARLIEST_SNAPSHOT_ID_TO_KEEP_FIELD_NUMBER = 5; // tag fieldNumber=5
    /**
     * Wire tag 40 is (5 << 3) | 0: field number 5, varint.
     */
    private static final int _EARLIEST_SNAPSHOT_ID_TO_KEEP_TAG = 40;
    private static final int _EARLIEST_SNAPSHOT_ID_TO_KEEP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_EARLIEST_SNAPSHOT_ID_TO_KEEP_TAG);
    /**
     * Bit 4 is optional, like bit 3.
     */
    private static final int _EARLIEST_SNAPSHOT_ID_TO_KEEP_MASK = 1 << 4;
    /** @return whether the earliest_snapshot_id_to_keep field is set */
    public boolean hasEarliestSnapshotIdToKeep() {
        return (_bitField0 & _EARLIEST_SNAPSHOT_ID_TO_KEEP_MASK) != 0;
    }
    /** @return the value of the earliest_snapshot_id_to_keep field */
    public long getEarliestSnapshotIdToKeep() {
        if (!hasEarliestSnapshotIdToKeep()) {
            throw new IllegalStateException("Field 'earliest_snapshot_id_to_keep' is not set");
        }
        return earliestSnapshotIdToKeep;
    }
    /** @return this */
    public PbLakeTableSnapshotMetadata setEarliestSnapshotIdToKeep(long earliestSnapshotIdToKeep) {
        this.earliestSnapshotIdToKeep = earliestSnapshotIdToKeep;
        _bitField0 |= _EARLIEST_SNAPSHOT_ID_TO_KEEP_MASK;
        _cachedSize = -1;
        return this;
    }
    /** @return this */
    public PbLakeTableSnapshotMetadata clearEarliestSnapshotIdToKeep() {
        _bitField0 &= ~_EARLIEST_SNAPSHOT_ID_TO_KEEP_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Presence bits 0 to 4 for the five fields; clear() and the start of parseFrom reset them to
     * 0.
     */
    private int _bitField0;

    /**
     * @param _b the buffer to serialize to
     * @return the number of bytes written
     */
    @Override
    public int writeTo(ByteBuf _b) {
        // The starting writer index is recorded so the count returned covers only this message,
        // even if the buffer already held data.
        int _writeIdx = _b.writerIndex();
        // Wrapping the buffer lets the WritableOutput overload do all the encoding.
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /** Serialize to a WritableOutput */
    @Override
    public void writeTo(WritableOutput _w) {
        // The check runs before any byte is written, so a message missing a required field throws
        // and writes nothing.
        checkRequiredFields();
        if ((_bitField0 & _TABLE_ID_MASK) != 0) {
            _w.writeVarInt(_TABLE_ID_TAG);
            _w.writeVarInt64(tableId);
        }

        if ((_bitField0 & _SNAPSHOT_ID_MASK) != 0) {
            _w.writeVarInt(_SNAPSHOT_ID_TAG);
            _w.writeVarInt64(snapshotId);
        }

        if ((_bitField0 & _TIERED_BUCKET_OFFSETS_FILE_PATH_MASK) != 0) {
            _w.writeVarInt(_TIERED_BUCKET_OFFSETS_FILE_PATH_TAG);
            // A length-delimited field is written as tag, then varint byte length, then the bytes,
            // using the length cached when the string was set.
            _w.writeVarInt(_tieredBucketOffsetsFilePathLen);
            _w.writeString(tieredBucketOffsetsFilePath, _tieredBucketOffsetsFilePathLen);
        }

        if ((_bitField0 & _READABLE_BUCKET_OFFSETS_FILE_PATH_MASK) != 0) {
            _w.writeVarInt(_READABLE_BUCKET_OFFSETS_FILE_PATH_TAG);
            _w.writeVarInt(_readableBucketOffsetsFilePathLen);
            _w.writeString(readableBucketOffsetsFilePath, _readableBucketOffsetsFilePathLen);
        }

        if ((_bitField0 & _EARLIEST_SNAPSHOT_ID_TO_KEEP_MASK) != 0) {
            _w.writeVarInt(_EARLIEST_SNAPSHOT_ID_TO_KEEP_TAG);
            _w.writeVarInt64(earliestSnapshotIdToKeep);
        }
    }

    /** @return the total size of this type including nested types */
    @Override
    public int totalSize() {
        // The check runs even when the cached size is used, so an incomplete message never reports
        // a size.
        checkRequiredFields();
        // Any value of -1 or below means the cache is stale, because a setter or clear has run
        // since the last computation.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // The three required fields are added without a presence test, since checkRequiredFields
        // has already shown they are set. Example: table id 5, snapshot id 1 and path "abc" give
        // 1+1, 1+1 and 1+1+3, so 9 bytes in all.
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        _size += _SNAPSHOT_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(snapshotId);
        _size += _TIERED_BUCKET_OFFSETS_FILE_PATH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_tieredBucketOffsetsFilePathLen);
        _size += _tieredBucketOffsetsFilePathLen;
        // Optional fields count only when their bit is set, matching what writeTo emits.
        if ((_bitField0 & _READABLE_BUCKET_OFFSETS_FILE_PATH_MASK) != 0) {
            _size += _READABLE_BUCKET_OFFSETS_FILE_PATH_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_readableBucketOffsetsFilePathLen);
            _size += _readableBucketOffsetsFilePathLen;
        }

        if ((_bitField0 & _EARLIEST_SNAPSHOT_ID_TO_KEEP_MASK) != 0) {
            _size += _EARLIEST_SNAPSHOT_ID_TO_KEEP_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(earliestSnapshotIdToKeep);
        }

        // The result is kept until the next setter or clear resets it to -1.
        _cachedSize = _size;
        return _size;
    }

    /** @return the Size of zero-copied fields including descendants */
    @Override
    public int zeroCopySize() {
        // No field here counts as zero-copied, so the result is always 0.
        int _size = 0;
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
        // Clearing first means fields from an earlier use of this instance cannot survive into the
        // new parse, and the cached size is reset.
        clear();

        // Only _size bytes from the current reader index belong to this message; the loop stops
        // there and leaves the rest of the buffer to the caller.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            // Each field starts with a varint tag that is matched against the tag constants above.
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        _bitField0 |= _TABLE_ID_MASK;
                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _SNAPSHOT_ID_TAG:
                    {
                        _bitField0 |= _SNAPSHOT_ID_MASK;
                        snapshotId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _TIERED_BUCKET_OFFSETS_FILE_PATH_TAG:
                    {
                        _bitField0 |= _TIERED_BUCKET_OFFSETS_FILE_PATH_MASK;

                        // The length prefix is read first; the string is then decoded at the
                        // explicit current index.
                        _tieredBucketOffsetsFilePathLen = ProtoCodecUtils.readVarInt(_buffer);
                        tieredBucketOffsetsFilePath =
                                ProtoCodecUtils.readString(
                                        _buffer,
                                        _buffer.readerIndex(),
                                        _tieredBucketOffsetsFilePathLen);
                        // The skip is needed because readString is given the index; without it the
                        // next tag would be read from inside the string bytes.
                        _buffer.skipBytes(_tieredBucketOffsetsFilePathLen);
                        break;
                    }
                case _READABLE_BUCKET_OFFSETS_FILE_PATH_TAG:
                    {
                        _bitField0 |= _READABLE_BUCKET_OFFSETS_FILE_PATH_MASK;

                        _readableBucketOffsetsFilePathLen = ProtoCodecUtils.readVarInt(_buffer);
                        readableBucketOffsetsFilePath =
                                ProtoCodecUtils.readString(
                                        _buffer,
                                        _buffer.readerIndex(),
                                        _readableBucketOffsetsFilePathLen);
                        _buffer.skipBytes(_readableBucketOffsetsFilePathLen);
                        break;
                    }
                case _EARLIEST_SNAPSHOT_ID_TO_KEEP_TAG:
                    {
                        _bitField0 |= _EARLIEST_SNAPSHOT_ID_TO_KEEP_MASK;
                        earliestSnapshotIdToKeep = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                // Unrecognized tags are skipped by their wire type, so fields this class does not
                // know still parse.
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }

        // Fields are stored as they are read, so a buffer missing field 1, 2 or 3 throws only
        // here, after the loop.
        checkRequiredFields();
        // The source buffer is kept so getParsedByteBuf can return it; clear() sets it back to
        // null.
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
        // Every field is decoded inside parseFrom, so nothing is deferred.
        return false;
    }

    /**
     * @return the ByteBuf where this message is parsed from, or null if this message was not
     *     parsed from a ByteBuf. The returned ByteBuf is maintained by the message object and
     *     should not be released.
     */
    @Override
    public ByteBuf getParsedByteBuf() {
        // Null for a message built through setters, or after clear().
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        // Example: the required mask is 0b111 = 7; with _bitField0 = 0b1011 = 11, 11 & 7 = 3,
        // which is not 7, so the missing tiered path causes a throw.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Bits 0, 1 and 2 are required; the readable path and the earliest snapshot id to keep are
     * optional.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            (0
                    | _TABLE_ID_MASK
                    | _SNAPSHOT_ID_MASK
                    | _TIERED_BUCKET_OFFSETS_FILE_PATH_MASK);

    /** @return this */
    public PbLakeTableSnapshotMetadata clear() {
        // The long fields are not zeroed; clearing _bitField0 is enough to hide them from getters
        // and writeTo.
        tieredBucketOffsetsFilePath = null;
        _tieredBucketOffsetsFilePathLen = -1;
        readableBucketOffsetsFilePath = null;
        _readableBucketOffsetsFilePathLen = -1;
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
    public PbLakeTableSnapshotMetadata copyFrom(PbLakeTableSnapshotMetadata _other) {
        // This is a merge: fields unset in _other keep their current values here, and each field
        // that is copied goes through its setter.
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasSnapshotId()) {
            setSnapshotId(_other.snapshotId);
        }
        if (_other.hasTieredBucketOffsetsFilePath()) {
            // The getter is used here, but it cannot throw because presence was checked on the
            // line above.
            setTieredBucketOffsetsFilePath(_other.getTieredBucketOffsetsFilePath());
        }
        if (_other.hasReadableBucketOffsetsFilePath()) {
            setReadableBucketOffsetsFilePath(_other.getReadableBucketOffsetsFilePath());
        }
        if (_other.hasEarliestSnapshotIdToKeep()) {
            setEarliestSnapshotIdToKeep(_other.earliestSnapshotIdToKeep);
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
        // The array is sized exactly by totalSize, which also throws if a required field is
        // missing.
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer puts the writer index at the end of the array, so it is reset to 0
        // to let writeTo fill it from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * A value of -1 means the size has not been computed since the last change.
     */
    private int _cachedSize = -1;
    /**
     * Assigned at the end of a successful parseFrom and returned by getParsedByteBuf.
     */
    private ByteBuf _parsedBuffer;
}

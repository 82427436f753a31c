package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** @exclude */
public final class PbKvSnapshot implements ApiMessage {
    // The table bucket of the snapshot which triggers kv snapshot.
    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 1;
    /**
     * Tag 8 = (1 << 3) | 0, which is field 1, varint. Tags 8, 16 and 24 each fit in one byte.
     */
    private static final int _BUCKET_ID_TAG = 8;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 1;

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public PbKvSnapshot setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clearing drops only the presence bit. The stored number stays, but getBucketId then throws,
     * and so do writeTo and totalSize, because bucket_id is required.
     */
    public PbKvSnapshot clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    // snapshot_id.
    private long snapshotId;
    private static final int _SNAPSHOT_ID_FIELD_NUMBER = 2;
    private static final int _SNAPSHOT_ID_TAG = 16;
    private static final int _SNAPSHOT_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_ID_TAG);
    private static final int _SNAPSHOT_ID_MASK = 2;

    public boolean hasSnapshotId() {
        return (_bitField0 & _SNAPSHOT_ID_MASK) != 0;
    }

    public long getSnapshotId() {
        if (!hasSnapshotId()) {
            throw new IllegalStateException("Field 'snapshot_id' is not set");
        }
        return snapshotId;
    }

    public PbKvSnapshot setSnapshotId(long snapshotId) {
        this.snapshotId = snapshotId;
        _bitField0 |= _SNAPSHOT_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbKvSnapshot clearSnapshotId() {
        _bitField0 &= ~_SNAPSHOT_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    // log_offset.
    private long logOffset;
    private static final int _LOG_OFFSET_FIELD_NUMBER = 3;
    private static final int _LOG_OFFSET_TAG = 24;
    private static final int _LOG_OFFSET_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LOG_OFFSET_TAG);
    private static final int _LOG_OFFSET_MASK = 4;

    private int _bitField0;
    /**
     * Only bucket_id is required. snapshot_id and log_offset may be absent, and an absent field is
     * neither written nor counted in totalSize.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0 | _BUCKET_ID_MASK;

    public boolean hasLogOffset() {
        return (_bitField0 & _LOG_OFFSET_MASK) != 0;
    }

    public long getLogOffset() {
        if (!hasLogOffset()) {
            throw new IllegalStateException("Field 'log_offset' is not set");
        }
        return logOffset;
    }

    public PbKvSnapshot setLogOffset(long logOffset) {
        this.logOffset = logOffset;
        _bitField0 |= _LOG_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbKvSnapshot clearLogOffset() {
        _bitField0 &= ~_LOG_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Initialize.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);

        writeTo(_w);

        return _b.writerIndex() - _writeIdx;
    }

    @Override
    @SuppressWarnings("checkstyle:MethodLength")
    public void writeTo(WritableOutput _w) {
        // Check if all required fields are set.
        checkRequiredFields();

        // Write fields.
        _w.writeVarInt(_BUCKET_ID_TAG);
        // bucketId is an int and goes through the 32-bit varint writer. The long fields use
        // writeVarInt64, and totalSize must pair each one with the matching size function.
        _w.writeVarInt(bucketId);

        // Write the field only when the value exists.
        if (hasSnapshotId()) {
            _w.writeVarInt(_SNAPSHOT_ID_TAG);
            _w.writeVarInt64(snapshotId);
        }

        // Write the field only when the value exists.
        if (hasLogOffset()) {
            _w.writeVarInt(_LOG_OFFSET_TAG);
            _w.writeVarInt64(logOffset);
        }
    }

    /**
     * For example, bucketId 3, snapshotId 300 and no log offset give (1 + 1) + (1 + 2) = 5 bytes,
     * because 300 needs two 7-bit varint groups.
     */
    @Override
    public int totalSize() {
        // Check if all required fields are set.
        checkRequiredFields();

        // Return cached size if available.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // Compute required fields size.

        // compute size for bucket_id field.
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);

        // Compute size for optional fields.

        // compute size for snapshot_id field if it is set.
        if (hasSnapshotId()) {
            _size += _SNAPSHOT_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(snapshotId);
        }

        // compute size for log_offset field if it is set.
        if (hasLogOffset()) {
            _size += _LOG_OFFSET_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(logOffset);
        }

        // Cache the computed size.
        _cachedSize = _size;

        return _size;
    }

    /** Return zero, because nothing can be zero-copied. */
    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    /**
     * Reads exactly _size bytes from the reader index, in any field order. A later duplicate
     * overwrites an earlier one. Throws IllegalStateException if bucket_id never appeared, even
     * when the optional fields did.
     */
    @Override
    @SuppressWarnings("checkstyle:MethodLength")
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Reset the message to clear old data.
        clear();

        // Convert the relative size to the absolute ending index.
        int _endIdx = _buffer.readerIndex() + _size;

        // Parse fields in a loop until all bytes are consumed.
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {

                // 8 = (1 << 3) | 0 (for field 1 with wire type 0 - varint)
                case _BUCKET_ID_TAG:
                {
                    // Mark field as present (set bit 0).
                    _bitField0 |= _BUCKET_ID_MASK;

                    // Read the varint field value.
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                }
                break;

                // 16 = (2 << 3) | 0 (for field 2 with wire type 0 - varint)
                case _SNAPSHOT_ID_TAG:
                {
                    // Mark field as present (set bit 1).
                    _bitField0 |= _SNAPSHOT_ID_MASK;

                    // Read the varint64 field value.
                    snapshotId = ProtoCodecUtils.readVarInt64(_buffer);
                }
                break;

                // 24 = (3 << 3) | 0 (for field 3 with wire type 0 - varint)
                case _LOG_OFFSET_TAG:
                {
                    // Mark field as present (set bit 2).
                    _bitField0 |= _LOG_OFFSET_MASK;

                    // Read the varint64 field value.
                    logOffset = ProtoCodecUtils.readVarInt64(_buffer);
                }
                break;

                // Unknown tags are skipped, so messages carrying extra fields still parse.
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        // Check if all required fields are set.
        checkRequiredFields();

        // Save buffer handle for later use.
        this._parsedBuffer = _buffer;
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
     * Only the presence bits, the size cache and the buffer handle are reset. The old numbers stay
     * in the fields but cannot be read through the getters until they are set again.
     */
    @SuppressWarnings("checkstyle:MethodLength")
    public PbKvSnapshot clear() {
        // Reset all fields to their default value.
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Reads _other's fields directly, each guarded by its presence bit. Fields absent on _other
     * keep their current values here.
     */
    public PbKvSnapshot copyFrom(PbKvSnapshot _other) {
        _cachedSize = -1;
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }

        if (_other.hasSnapshotId()) {
            setSnapshotId(_other.snapshotId);
        }

        if (_other.hasLogOffset()) {
            setLogOffset(_other.logOffset);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer makes the whole array readable, so the writer index is reset to let
        // writeTo fill it from the start within its fixed capacity.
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

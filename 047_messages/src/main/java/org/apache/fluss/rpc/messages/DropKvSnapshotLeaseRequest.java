/*
 * Encodes and decodes the request that drops a kv snapshot lease, whose only field is the required
 * string lease_id. setLeaseId stores the value, sets its bit in _bitField0 and caches its UTF-8
 * length; totalSize and writeTo use that length, and parseFrom rebuilds the field from a buffer.
 * writeTo, totalSize and parseFrom call checkRequiredFields, which throws IllegalStateException
 * when the lease id is absent. The encoded size is cached in _cachedSize until setLeaseId, clear
 * or parseFrom resets it.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Request for dropping a lease on kv snapshots.
 *
 * <pre>
 * request DropKvSnapshotLeaseRequest {
 *   required string lease_id = 1;
 * }
 * </pre>
 */
public final class DropKvSnapshotLeaseRequest implements ApiMessage {
    /**
     * Returns true if field 'lease_id' is set.
     */
    public boolean hasLeaseId() {
        return (_bitField0 & _LEASE_ID_MASK) != 0;
    }

    /**
     * Returns the value of field 'lease_id'.
     */
    public String getLeaseId() {
        if (!hasLeaseId()) {
            throw new IllegalStateException("Field 'lease_id' is not set");
        }
        return leaseId;
    }

    /**
     * Sets field 'lease_id' to the given value.
     *
     * @param leaseId the value to set
     * @throws NullPointerException if {@code leaseId} is {@code null}
     */
    public DropKvSnapshotLeaseRequest setLeaseId(String leaseId) {
        if (leaseId == null) {
            throw new NullPointerException("Field 'lease_id' cannot be null");
        }
        this.leaseId = leaseId;
        _bitField0 |= _LEASE_ID_MASK;
        // Caches the UTF-8 byte count so totalSize and writeTo size multi-byte ids by bytes, not
        // chars.
        _leaseIdLen = ProtoCodecUtils.computeStringUTF8Size(leaseId);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of field 'lease_id'.
     *
     * @see #hasLeaseId()
     */
    public DropKvSnapshotLeaseRequest clearLeaseId() {
        _bitField0 &= ~_LEASE_ID_MASK;
        leaseId = null;
        // -1 marks the length as unknown until setLeaseId or parseFrom sets it again.
        _leaseIdLen = -1;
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
        checkRequiredFields();
        _w.writeVarInt(_LEASE_ID_TAG);
        // Length prefix, then the string bytes, as a length-delimited field.
        _w.writeVarInt(_leaseIdLen);
        _w.writeString(leaseId, _leaseIdLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Example for lease id "abc": 1 tag byte + 1 length byte + 3 id bytes = 5 bytes.
        int _size = 0;
        _size += _LEASE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_leaseIdLen);
        _size += _leaseIdLen;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        // Reads until _size bytes are consumed; a repeated lease_id overwrites the earlier one.
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _LEASE_ID_TAG:
                {
                    _bitField0 |= _LEASE_ID_MASK;
                    _leaseIdLen = ProtoCodecUtils.readVarInt(_buffer);
                    leaseId = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _leaseIdLen);
                    // Moves the reader past the string bytes so the next tag is read from the
                    // right place.
                    _buffer.skipBytes(_leaseIdLen);
                    break;
                }
                default:
                    // Tags other than lease_id are skipped rather than rejected.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Runs after all bytes are read, so a payload with no lease_id throws
        // IllegalStateException.
        checkRequiredFields();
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

    public DropKvSnapshotLeaseRequest clear() {
        leaseId = null;
        _leaseIdLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public DropKvSnapshotLeaseRequest copyFrom(DropKvSnapshotLeaseRequest _other) {
        // If _other has no lease id, this message keeps its own.
        _cachedSize = -1;
        if (_other.hasLeaseId()) {
            setLeaseId(_other.getLeaseId());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // A wrapped array starts fully readable, so the writer index is moved to 0 to write from
        // the array's start.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;

    private String leaseId;
    private int _leaseIdLen = -1;
    private static final int _LEASE_ID_FIELD_NUMBER = 1;
    // wire type 2: length-delimited
    private static final int _LEASE_ID_TAG = ((_LEASE_ID_FIELD_NUMBER << 3)
            |
            2);
    /**
     * The tag is (1 << 3) | 2 = 10; being below 128 it takes one varint byte.
     */
    private static final int _LEASE_ID_TAG_SIZE =
            org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(_LEASE_ID_TAG);
    private static final int _LEASE_ID_MASK = 0x1;

    private int _bitField0;
    /**
     * Equals 0x1, so the only required field is the lease id.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0 | _LEASE_ID_MASK;
}

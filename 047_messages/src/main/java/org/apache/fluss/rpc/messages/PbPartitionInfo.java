/*
 * Pairs a partition id, encoded as a 64-bit varint, with its nested partition spec, and converts
 * the pair to and from protobuf wire format; both fields are required. Setters set a presence bit
 * and reset the cached size, totalSize() computes and caches the encoded length, and writeTo()
 * emits the id followed by the length-prefixed spec. parseFrom() clears the object, reads tags up
 * to the given byte count, skips unknown ones, and throws if either field is missing.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * A partition of a table: its id and its spec.
 */
public final class PbPartitionInfo implements ApiMessage {

    // required int64 partition_id = 1;
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * Varint wire type; the value itself is written and read with the 64-bit variants.
     */
    private static final int _PARTITION_ID_TAG =
            (_PARTITION_ID_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 1 << 0;

    /**
     * A long, so it is sized, written and read with the 64-bit varint helpers rather than the
     * 32-bit ones.
     */
    private long partitionId;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public PbPartitionInfo setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbPartitionInfo clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        return this;
    }

    // required PbPartitionSpec partition_spec = 2;
    private static final int _PARTITION_SPEC_FIELD_NUMBER = 2;
    private static final int _PARTITION_SPEC_TAG =
            (_PARTITION_SPEC_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _PARTITION_SPEC_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_SPEC_TAG);
    private static final int _PARTITION_SPEC_MASK = 1 << 1;

    /**
     * Kept across clear() and reused by setPartitionSpec(), so the same nested object is refilled
     * on each parse.
     */
    private PbPartitionSpec partitionSpec;

    public boolean hasPartitionSpec() {
        return (_bitField0 & _PARTITION_SPEC_MASK) != 0;
    }

    public PbPartitionSpec getPartitionSpec() {
        if (!hasPartitionSpec()) {
            throw new IllegalStateException("Field 'partition_spec' is not set");
        }
        return partitionSpec;
    }

    /** Marks the field set and returns the nested message for in-place modification. */
    public PbPartitionSpec setPartitionSpec() {
        // Reuses an existing instance, so repeated calls return the same object.
        if (partitionSpec == null) {
            partitionSpec = new PbPartitionSpec();
        }
        _bitField0 |= _PARTITION_SPEC_MASK;
        _cachedSize = -1;
        return partitionSpec;
    }

    public PbPartitionInfo setPartitionSpec(PbPartitionSpec partitionSpec) {
        // Stores the caller's spec without copying.
        this.partitionSpec = partitionSpec;
        _bitField0 |= _PARTITION_SPEC_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbPartitionInfo clearPartitionSpec() {
        _bitField0 &= ~_PARTITION_SPEC_MASK;
        if (partitionSpec != null) {
            // The nested contents are cleared, but the instance stays for reuse.
            partitionSpec.clear();
        }
        return this;
    }

    private int _bitField0;
    /**
     * Both fields are required, so writeTo(), totalSize() and parseFrom() throw unless both bits
     * are set.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _PARTITION_ID_MASK | _PARTITION_SPEC_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        writeTo(new ByteBufWritableOutput(_b));
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_PARTITION_ID_TAG);
        // Uses the 64-bit varint writer because partitionId is a long.
        _w.writeVarInt64(partitionId);
        _w.writeVarInt(_PARTITION_SPEC_TAG);
        // The length prefix comes from the spec's own totalSize(), which must match the bytes the
        // spec then writes.
        _w.writeVarInt(partitionSpec.totalSize());
        partitionSpec.writeTo(_w);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _PARTITION_ID_TAG_SIZE;
        // The id's size depends on its value: small non-negative ids take fewer bytes than large
        // ones.
        _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        _size += _PARTITION_SPEC_TAG_SIZE;
        int _partitionSpecSize = partitionSpec.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(_partitionSpecSize) + _partitionSpecSize;
        // Stays valid until a setter or clear() resets it to -1.
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        if (hasPartitionSpec()) {
            // Only the nested spec contributes; the id adds nothing.
            _size += partitionSpec.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first resets the presence bits, so each parse must supply both fields anew.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG:
                    {
                        _bitField0 |= _PARTITION_ID_MASK;
                        partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _PARTITION_SPEC_TAG:
                    {
                        _bitField0 |= _PARTITION_SPEC_MASK;
                        int _partitionSpecSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse consumes exactly the stated length, leaving the reader
                        // at the next tag.
                        setPartitionSpec().parseFrom(_buffer, _partitionSpecSize);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // Throws after reading if the id or the spec never appeared.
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

    public PbPartitionInfo clear() {
        if (partitionSpec != null) {
            partitionSpec.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges without clearing first; a field unset in _other keeps this message's current value.
     */
    public PbPartitionInfo copyFrom(PbPartitionInfo _other) {
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasPartitionSpec()) {
            // Copies into this message's own spec instance rather than sharing _other's.
            setPartitionSpec().copyFrom(_other.partitionSpec);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array has the exact size, so writeTo() fills it completely.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the end; writing starts at 0.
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

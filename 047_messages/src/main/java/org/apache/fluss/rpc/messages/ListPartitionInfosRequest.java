/*
 * Request message carrying a required table path (field 1) and an optional partial partition spec
 * (field 2), both nested messages, encoded to and from the protobuf wire format. Presence of each
 * field is tracked by a bit in _bitField0; the setters raise it, the clearers drop it and clear
 * resets all bits. Writing, sizing and parsing all go through checkRequiredFields, so a request
 * without a table path can be neither serialized nor accepted from bytes. totalSize caches its
 * result until a setter or clear resets it, and toByteArray sizes its array from that result.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class ListPartitionInfosRequest implements ApiMessage {
    private PbTablePath tablePath;

    private static final int _TABLE_PATH_FIELD_NUMBER = 1;

    /**
     * Key for field 1 with wire type 2: (1 << 3) | 2 = 10.
     */
    private static final int _TABLE_PATH_TAG = 10;

    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);

    /**
     * Presence bit for table_path. It is also the only bit in the required-field mask, which makes
     * this field mandatory.
     */
    private static final int _TABLE_PATH_MASK = 0x1;

    /** return whether field {@code table_path} is set. */
    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    /** Get field {@code table_path}. */
    public PbTablePath getTablePath() {
        // Throws instead of returning null when the bit is unset, even if an old nested instance
        // is still held.
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /** Set field {@code table_path}. */
    public PbTablePath setTablePath() {
        // Reuses the existing nested instance, so the caller fills it in place. The instance is
        // not reset here; parsing relies on clear having emptied it first.
        if (this.tablePath == null) {
            this.tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    /** Set field {@code table_path}. */
    public ListPartitionInfosRequest setTablePath(PbTablePath tablePath) {
        // Stores the given reference as is, so later changes to that object show up in this
        // request.
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear field {@code table_path}. */
    public ListPartitionInfosRequest clearTablePath() {
        // The nested object is emptied but kept, so a later setTablePath() can reuse it.
        if (hasTablePath()) {
            this.tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }

    private PbPartitionSpec partialPartitionSpec;

    private static final int _PARTIAL_PARTITION_SPEC_FIELD_NUMBER = 2;

    /**
     * Key for field 2 with wire type 2: (2 << 3) | 2 = 18.
     */
    private static final int _PARTIAL_PARTITION_SPEC_TAG = 18;

    private static final int _PARTIAL_PARTITION_SPEC_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTIAL_PARTITION_SPEC_TAG);

    private static final int _PARTIAL_PARTITION_SPEC_MASK = 0x2;

    /** return whether field {@code partial_partition_spec} is set. */
    public boolean hasPartialPartitionSpec() {
        return (_bitField0 & _PARTIAL_PARTITION_SPEC_MASK) != 0;
    }

    /** Get field {@code partial_partition_spec}. */
    public PbPartitionSpec getPartialPartitionSpec() {
        if (!hasPartialPartitionSpec()) {
            throw new IllegalStateException("Field 'partial_partition_spec' is not set");
        }
        return partialPartitionSpec;
    }

    /** Set field {@code partial_partition_spec}. */
    public PbPartitionSpec setPartialPartitionSpec() {
        if (this.partialPartitionSpec == null) {
            this.partialPartitionSpec = new PbPartitionSpec();
        }
        _bitField0 |= _PARTIAL_PARTITION_SPEC_MASK;
        _cachedSize = -1;
        return partialPartitionSpec;
    }

    /** Set field {@code partial_partition_spec}. */
    public ListPartitionInfosRequest setPartialPartitionSpec(PbPartitionSpec partialPartitionSpec) {
        this.partialPartitionSpec = partialPartitionSpec;
        _bitField0 |= _PARTIAL_PARTITION_SPEC_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear field {@code partial_partition_spec}. */
    public ListPartitionInfosRequest clearPartialPartitionSpec() {
        if (hasPartialPartitionSpec()) {
            this.partialPartitionSpec.clear();
        }
        _bitField0 &= ~_PARTIAL_PARTITION_SPEC_MASK;
        _cachedSize = -1;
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
        // Throws IllegalStateException before any byte is written if the table path is missing.
        // This is why table_path can then be written without a presence check.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_PATH_TAG);
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);
        // The optional spec is written only when its bit is set; otherwise it is left out of the
        // output.
        if (hasPartialPartitionSpec()) {
            _w.writeVarInt(_PARTIAL_PARTITION_SPEC_TAG);
            _w.writeVarInt(partialPartitionSpec.totalSize());
            partialPartitionSpec.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // Runs the required-field check even when the cached size is still valid.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
        int MsgsizeTablePath = tablePath.totalSize();
        // Example: a 5-byte table path and a 200-byte spec give (1+1+5) + (1+2+200) = 210, since
        // 200 needs two varint bytes.
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
        if (hasPartialPartitionSpec()) {
            _size += ProtoCodecUtils.computeVarIntSize(_PARTIAL_PARTITION_SPEC_TAG);
            int MsgsizePartialPartitionSpec = partialPartitionSpec.totalSize();
            _size +=
                    ProtoCodecUtils.computeVarIntSize(MsgsizePartialPartitionSpec)
                            + MsgsizePartialPartitionSpec;
        }
        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Unlike totalSize, this tolerates a missing table path and counts only the fields that
        // are set.
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }
        if (hasPartialPartitionSpec()) {
            _size += partialPartitionSpec.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_PATH_TAG:
                    {
                        // The presence bit is raised here and again inside setTablePath(). The
                        // nested parse then reads exactly the length prefix.
                        _bitField0 |= _TABLE_PATH_MASK;
                        int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                        setTablePath().parseFrom(_buffer, tablePathSize);
                        break;
                    }
                case _PARTIAL_PARTITION_SPEC_TAG:
                    {
                        _bitField0 |= _PARTIAL_PARTITION_SPEC_MASK;
                        int partialPartitionSpecSize = ProtoCodecUtils.readVarInt(_buffer);
                        setPartialPartitionSpec().parseFrom(_buffer, partialPartitionSpecSize);
                        break;
                    }
                default:
                    // Unknown tags are skipped, so fields this class does not define are dropped.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Input that never contained field 1 is rejected, but only after the whole byte range has
        // been consumed.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return this._parsedBuffer;
    }

    private void checkRequiredFields() {
        // Every bit in the mask must also be set in _bitField0; with a mask of 0x1, only
        // table_path is checked.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /** Reset all fields to default values. */
    public ListPartitionInfosRequest clear() {
        // Nested objects are emptied but kept for reuse by the no-argument setters.
        if (hasTablePath()) {
            tablePath.clear();
        }
        if (hasPartialPartitionSpec()) {
            partialPartitionSpec.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ListPartitionInfosRequest copyFrom(ListPartitionInfosRequest _other) {
        _cachedSize = -1;
        // Copies field by field into nested instances through the no-argument setters. Fields that
        // are unset in _other keep whatever this request already holds.
        if (_other.hasTablePath()) {
            setTablePath().copyFrom(_other.tablePath);
        }
        if (_other.hasPartialPartitionSpec()) {
            setPartialPartitionSpec().copyFrom(_other.partialPartitionSpec);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[this.totalSize()];
        // Sets the writer index to 0, so writeTo fills the exactly sized array from its start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        this.writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        this.parseFrom(buf, buf.readableBytes());
    }

    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}

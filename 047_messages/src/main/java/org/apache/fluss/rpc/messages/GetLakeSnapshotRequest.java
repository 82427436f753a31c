/*
 * Asks for a lake snapshot of a table named by a nested PbTablePath, optionally narrowed by a
 * snapshot id and a readable flag, and encodes or decodes the request as protobuf. The table path
 * is the only required field. The no-argument setTablePath creates the nested object on demand,
 * and parseFrom and copyFrom call it so an existing instance is reused. totalSize and writeTo both
 * prefix the table path with its length and emit the optional fields only when their presence bits
 * are set. parseFrom clears state, reads tags until the given size is used up, then checks that
 * the table path arrived.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * protobuf message
 */
public final class GetLakeSnapshotRequest implements ApiMessage {
    
    /**
     * May stay non-null while its bit is clear; clearTablePath and clear keep the object and empty
     * it for reuse.
     */
    private PbTablePath tablePath;
    private static final int _TABLE_PATH_FIELD_NUMBER = 1;
    /**
     * Field 1, length-delimited wire type: 1 << 3 | 2 = 10.
     */
    private static final int _TABLE_PATH_TAG = 10;
    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    private static final int _TABLE_PATH_MASK = 1 << 0;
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
     * Marks the field present and returns the nested object for in-place filling, creating one
     * only if none exists; an existing instance's content is not reset here.
     */
    public PbTablePath setTablePath() {
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }
    
    /**
     * Keeps the given instance itself and replaces any existing one.
     */
    public GetLakeSnapshotRequest setTablePath(PbTablePath tablePath) {
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }
    
    public GetLakeSnapshotRequest clearTablePath() {
        if (hasTablePath()) {
            // The nested object is emptied as well, so a later setTablePath() starts from an empty
            // path.
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }
    
    private long snapshotId;
    private static final int _SNAPSHOT_ID_FIELD_NUMBER = 2;
    /**
     * Field 2, varint wire type: 2 << 3 = 16.
     */
    private static final int _SNAPSHOT_ID_TAG = 16;
    private static final int _SNAPSHOT_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_ID_TAG);
    private static final int _SNAPSHOT_ID_MASK = 1 << 1;
    public boolean hasSnapshotId() {
        return (_bitField0 & _SNAPSHOT_ID_MASK) != 0;
    }
    
    public long getSnapshotId() {
        if (!hasSnapshotId()) {
            throw new IllegalStateException("Field 'snapshot_id' is not set");
        }
        return snapshotId;
    }
    
    public GetLakeSnapshotRequest setSnapshotId(long snapshotId) {
        this.snapshotId = snapshotId;
        _bitField0 |= _SNAPSHOT_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    
    public GetLakeSnapshotRequest clearSnapshotId() {
        _bitField0 &= ~_SNAPSHOT_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    
    private boolean readable;
    private static final int _READABLE_FIELD_NUMBER = 3;
    /**
     * Field 3, varint wire type: 3 << 3 = 24.
     */
    private static final int _READABLE_TAG = 24;
    private static final int _READABLE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_READABLE_TAG);
    private static final int _READABLE_MASK = 1 << 2;
    public boolean hasReadable() {
        return (_bitField0 & _READABLE_MASK) != 0;
    }
    
    public boolean isReadable() {
        if (!hasReadable()) {
            throw new IllegalStateException("Field 'readable' is not set");
        }
        return readable;
    }
    
    public GetLakeSnapshotRequest setReadable(boolean readable) {
        this.readable = readable;
        _bitField0 |= _READABLE_MASK;
        _cachedSize = -1;
        return this;
    }
    
    public GetLakeSnapshotRequest clearReadable() {
        _bitField0 &= ~_READABLE_MASK;
        _cachedSize = -1;
        return this;
    }
    
    private int _bitField0;
    /**
     * Only the table path is required; snapshot id and readable are optional.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _TABLE_PATH_MASK;
    @Override
    public int writeTo(ByteBuf buf) {
        int _writeIdx = buf.writerIndex();
        ByteBufWritableOutput output = new ByteBufWritableOutput(buf);
        writeTo(output);
        return buf.writerIndex() - _writeIdx;
    }
    
    @Override
    public void writeTo(WritableOutput output) {
        checkRequiredFields();
        output.writeVarInt(_TABLE_PATH_TAG);
        // The length prefix is the nested message's totalSize, which has to match the bytes
        // tablePath.writeTo then emits.
        output.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(output);
        // Optional fields are written only when their bits are set, so an unset snapshot id is
        // absent on the wire rather than zero.
        if (hasSnapshotId()) {
            output.writeVarInt(_SNAPSHOT_ID_TAG);
            output.writeVarInt64(snapshotId);
        }
        if (hasReadable()) {
            output.writeVarInt(_READABLE_TAG);
            output.writeBoolean(readable);
        }
    }
    
    private int _cachedSize = -1;
    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Computes the tag size directly rather than using _TABLE_PATH_TAG_SIZE; both give 1 byte
        // for tag 10.
        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
        int MsgsizeTablePath = tablePath.totalSize();
        // Example: a 20-byte table path adds 1 tag byte, 1 length byte and 20, making 22.
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
        if (hasSnapshotId()) {
            _size += _SNAPSHOT_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(snapshotId);
        }
        if (hasReadable()) {
            _size += _READABLE_TAG_SIZE;
            // A boolean always takes one byte here.
            _size += 1;
        }
        _cachedSize = _size;
        return _size;
    }
    
    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Guarded by the presence bit, unlike totalSize, so this does not require the table path
        // to be set.
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }
        return _size;
    }
    
    @Override
    public void parseFrom(ByteBuf buffer, int size) {
        clear();
        int _endIdx = buffer.readerIndex() + size;
        while(buffer.readerIndex() < _endIdx){
            int _tag = ProtoCodecUtils.readVarInt(buffer);
            switch(_tag){
                case _TABLE_PATH_TAG: {
                    _bitField0 |= _TABLE_PATH_MASK;
                    int tablePathSize = ProtoCodecUtils.readVarInt(buffer);
                    // Reuses or creates the nested path and lets it parse exactly tablePathSize
                    // bytes.
                    setTablePath().parseFrom(buffer, tablePathSize);
                    break;
                }
                case _SNAPSHOT_ID_TAG: {
                    _bitField0 |= _SNAPSHOT_ID_MASK;
                    snapshotId = ProtoCodecUtils.readVarInt64(buffer);
                    break;
                }
                case _READABLE_TAG: {
                    _bitField0 |= _READABLE_MASK;
                    // Any varint other than 1, including 0, is read as false.
                    readable = ProtoCodecUtils.readVarInt(buffer) == 1;
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, buffer);
                }
            }
        }
        // A request without a table path fails here, even when snapshot id or readable were
        // present.
        checkRequiredFields();
        _parsedBuffer = buffer;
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
    
    public GetLakeSnapshotRequest clear() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }
    
    public GetLakeSnapshotRequest copyFrom(GetLakeSnapshotRequest other) {
        _cachedSize = -1;
        if (other.hasTablePath()) {
            // Copies into this object's own nested path rather than sharing other's instance.
            setTablePath().copyFrom(other.tablePath);
        }
        if (other.hasSnapshotId()) {
            setSnapshotId(other.snapshotId);
        }
        if (other.hasReadable()) {
            setReadable(other.readable);
        }
        return this;
    }
    
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }
    
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
    
    private ByteBuf _parsedBuffer;
}

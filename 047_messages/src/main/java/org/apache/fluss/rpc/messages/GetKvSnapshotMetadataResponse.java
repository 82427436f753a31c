/*
 * Carries a required log offset and a repeated list of nested PbRemotePathAndLocalFile entries,
 * and encodes or decodes them as protobuf. The list works together with _snapshotFilesCount: only
 * the first count elements are live, and slots beyond it are kept for addSnapshotFile to reuse
 * after a clear. totalSize, writeTo and zeroCopySize walk just those live entries, writing each as
 * a length-prefixed nested message. parseFrom rebuilds the list by adding one entry per tag-18
 * record. The required-field check covers only the log offset, so an empty file list is valid.
 */
package org.apache.fluss.rpc.messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * protobuf message
 */
public final class GetKvSnapshotMetadataResponse implements ApiMessage {
    
    private long logOffset;
    private static final int _LOG_OFFSET_FIELD_NUMBER = 1;
    /**
     * Field 1, varint wire type: 1 << 3 = 8.
     */
    private static final int _LOG_OFFSET_TAG = 8;
    private static final int _LOG_OFFSET_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LOG_OFFSET_TAG);
    private static final int _LOG_OFFSET_MASK = 1 << 0;
    public boolean hasLogOffset() {
        return (_bitField0 & _LOG_OFFSET_MASK) != 0;
    }
    
    public long getLogOffset() {
        if (!hasLogOffset()) {
            throw new IllegalStateException("Field 'log_offset' is not set");
        }
        return logOffset;
    }
    
    public GetKvSnapshotMetadataResponse setLogOffset(long logOffset) {
        this.logOffset = logOffset;
        _bitField0 |= _LOG_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }
    
    public GetKvSnapshotMetadataResponse clearLogOffset() {
        _bitField0 &= ~_LOG_OFFSET_MASK;
        return this;
    }
    
    /**
     * Created on the first add; it may hold more elements than _snapshotFilesCount, the extras
     * being cleared entries kept for reuse.
     */
    private List<PbRemotePathAndLocalFile> snapshotFiles = null;
    /**
     * Number of live entries; reads, sizing and writing all stop at this count rather than at the
     * list size.
     */
    private int _snapshotFilesCount = 0;
    private static final int _SNAPSHOT_FILES_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 2 (length-delimited): 2 << 3 | 2 = 18.
     */
    private static final int _SNAPSHOT_FILES_TAG = 18;
    private static final int _SNAPSHOT_FILES_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_FILES_TAG);
    public int getSnapshotFilesCount() {
        return _snapshotFilesCount;
    }
    
    public PbRemotePathAndLocalFile getSnapshotFileAt(int idx) {
        if (idx < 0 || idx >= _snapshotFilesCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _snapshotFilesCount + ") for field 'snapshot_files'");
        }
        return snapshotFiles.get(idx);
    }
    
    public List<PbRemotePathAndLocalFile> getSnapshotFilesList() {
        // When the count is zero this returns an immutable empty list, even if the backing list
        // still holds cleared entries.
        if (_snapshotFilesCount == 0) {
            return Collections.emptyList();
        }
        // subList is a view of the backing list limited to the live entries.
        return snapshotFiles.subList(0, _snapshotFilesCount);
    }
    
    public PbRemotePathAndLocalFile addSnapshotFile() {
        // Returns the new entry so the caller can fill it in place.
        return addSnapshotFile(new PbRemotePathAndLocalFile());
    }
    
    private PbRemotePathAndLocalFile addSnapshotFile(PbRemotePathAndLocalFile snapshotFile) {
        if (snapshotFiles == null) {
            snapshotFiles = new ArrayList<>();
        }
        // Reuses a slot left by a clear instead of growing the list. For example, after two adds
        // and a clear the count is 0 and the size is 2, so the next add overwrites index 0.
        if (_snapshotFilesCount < snapshotFiles.size()) {
            snapshotFiles.set(_snapshotFilesCount, snapshotFile);
        } else {
            snapshotFiles.add(snapshotFile);
        }
        _cachedSize = -1;
        // Post-increment returns the entry just placed at the old count, then advances the count.
        return snapshotFiles.get(_snapshotFilesCount++);
    }
    
    public GetKvSnapshotMetadataResponse addAllSnapshotFiles(Collection<PbRemotePathAndLocalFile> snapshotFiles) {
        if (this.snapshotFiles == null) {
            // When nothing is held yet and the input is an ArrayList, the caller's list is adopted
            // as is rather than copied, so later changes to it show through this message.
            if (snapshotFiles instanceof ArrayList) {
                this.snapshotFiles = (ArrayList<PbRemotePathAndLocalFile>)snapshotFiles;
                _snapshotFilesCount = snapshotFiles.size();
                _cachedSize = -1;
                return this;
            }
            // Otherwise the list is pre-sized for the incoming entries, which are then appended
            // one by one through addSnapshotFile.
            this.snapshotFiles = new ArrayList<>(snapshotFiles.size());
        }
        for (PbRemotePathAndLocalFile o : snapshotFiles) {
            addSnapshotFile(o);
        }
        return this;
    }
    
    public GetKvSnapshotMetadataResponse clearSnapshotFiles() {
        for (int i = 0; i < _snapshotFilesCount; i++) {
            // Entries are cleared and kept rather than removed, so later adds can reuse them.
            snapshotFiles.get(i).clear();
        }
        _snapshotFilesCount = 0;
        _cachedSize = -1;
        return this;
    }
    
    private int _bitField0;
    /**
     * Only the log offset is required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _LOG_OFFSET_MASK;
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
        output.writeVarInt(_LOG_OFFSET_TAG);
        output.writeVarInt64(logOffset);
        // Each entry is written as tag 18, then its byte length from item.totalSize() as a varint,
        // then its own encoding.
        for (int i = 0; i < _snapshotFilesCount; i++) {
            PbRemotePathAndLocalFile item = snapshotFiles.get(i);
            output.writeVarInt(_SNAPSHOT_FILES_TAG);
            output.writeVarInt(item.totalSize());
            item.writeTo(output);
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
        _size += _LOG_OFFSET_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(logOffset);
        for (int i = 0; i < _snapshotFilesCount; i++) {
            PbRemotePathAndLocalFile item = snapshotFiles.get(i);
            _size += _SNAPSHOT_FILES_TAG_SIZE;
            // Each entry adds its nested size plus the varint length prefix. For example, a
            // 200-byte entry adds 1 tag byte, 2 length bytes and 200, making 203.
            int MsgsizeSnapshotFiles = item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeSnapshotFiles) + MsgsizeSnapshotFiles;
        }
        _cachedSize = _size;
        return _size;
    }
    
    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Sums only what the nested entries report, since the log offset has no zero-copy part.
        for (int i = 0; i < _snapshotFilesCount; i++) {
            PbRemotePathAndLocalFile item = snapshotFiles.get(i);
            _size += item.zeroCopySize();
        }
        return _size;
    }
    
    @Override
    public void parseFrom(ByteBuf buffer, int size) {
        // clear resets the count, so parsed entries refill slots from index 0.
        clear();
        int _endIdx = buffer.readerIndex() + size;
        while(buffer.readerIndex() < _endIdx){
            int _tag = ProtoCodecUtils.readVarInt(buffer);
            switch(_tag){
                case _LOG_OFFSET_TAG: {
                    _bitField0 |= _LOG_OFFSET_MASK;
                    logOffset = ProtoCodecUtils.readVarInt64(buffer);
                    break;
                }
                case _SNAPSHOT_FILES_TAG: {
                    // Length prefix of the nested message; the new entry is given exactly that
                    // many bytes to parse.
                    int _snapshotFilesSize = ProtoCodecUtils.readVarInt(buffer);
                    addSnapshotFile().parseFrom(buffer, _snapshotFilesSize);
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, buffer);
                }
            }
        }
        // A missing log offset fails here, while a response with no file entries passes.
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
    
    public GetKvSnapshotMetadataResponse clear() {
        for (int i = 0; i < _snapshotFilesCount; i++) {
            snapshotFiles.get(i).clear();
        }
        _snapshotFilesCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }
    
    public GetKvSnapshotMetadataResponse copyFrom(GetKvSnapshotMetadataResponse other) {
        // Appends rather than replaces: existing entries stay, and each of other's entries is
        // copied into a fresh or reused slot after them.
        _cachedSize = -1;
        if (other.hasLogOffset()) {
            setLogOffset(other.logOffset);
        }
        for (int i = 0; i < other.getSnapshotFilesCount(); i++) {
            addSnapshotFile().copyFrom(other.getSnapshotFileAt(i));
        }
        return this;
    }
    
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The writer index is moved to 0 so writeTo fills the array from the start instead of
        // appending past its end.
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

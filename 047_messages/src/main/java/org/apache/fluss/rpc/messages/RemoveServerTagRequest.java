/*
 * Holds a request with a list of integer server ids and one required integer server tag, and
 * converts it to and from the protobuf wire format. Ids live in a growable int array with a
 * separate count, and the tag has a presence bit. checkRequiredFields demands that bit before
 * writing, sizing and at the end of a parse. writeTo always emits the ids in packed form as one
 * length-delimited block of varints, while parseFrom accepts both packed ids and one varint per
 * tag. totalSize caches the encoded length until a mutator resets it.
 */
package org.apache.fluss.rpc.messages;

import java.util.Arrays;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class RemoveServerTagRequest implements ApiMessage {
    /**
     * Only the first _serverIdsCount entries belong to the message; the array may be longer.
     */
    private int[] serverIds = null;
    private int _serverIdsCount = 0;
    private static final int _SERVER_IDS_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 0 = 8: field 1 as a single varint, the unpacked form that parseFrom accepts.
     */
    private static final int _SERVER_IDS_TAG = 8;
    private static final int _SERVER_IDS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SERVER_IDS_TAG);
    /**
     * (1 << 3) | 2 = 10: field 1 as a length-delimited block of packed varints.
     */
    private static final int _SERVER_IDS_TAG_PACKED = 10;

    /**
     * Get the number of server_ids.
     */
    public int getServerIdsCount() {
        return _serverIdsCount;
    }

    /**
     * Get the element at `index` from server_ids.
     */
    public int getServerIdAt(int idx) {
        if (idx < 0 || idx >= _serverIdsCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _serverIdsCount
                                                    + ") for field 'server_ids'");
        }
        return serverIds[idx];
    }

    /**
     * Get the server_ids as an array.
     * Use <code>getServerIdAt()</code>, <code>getServerIdsCount()</code> instead.
     */
    public int[] getServerIds() {
        if (serverIds == null) {
            return new int[0];
        }
        if (_serverIdsCount == serverIds.length) {
            // When the array is exactly full the internal array itself is returned; otherwise a
            // trimmed copy is returned.
            return serverIds;
        }
        return Arrays.copyOf(serverIds, _serverIdsCount);
    }

    /**
     * Add a new element to server_ids.
     */
    public void addServerId(int serverId) {
        if (serverIds == null) {
            serverIds = new int[4];
        }
        if (serverIds.length == _serverIdsCount) {
            // Grows by doubling with a floor of 4 slots, so a full array of 4 becomes 8, then 16.
            this.serverIds = Arrays.copyOf(serverIds, Math.max(4, _serverIdsCount * 2));
        }
        _cachedSize = -1;
        serverIds[_serverIdsCount++] = serverId;
    }

    public RemoveServerTagRequest setServerIds(int[] serverIds) {
        _cachedSize = -1;
        // The given array is stored as is, not copied, and its full length becomes the count.
        this._serverIdsCount = serverIds.length;
        this.serverIds = serverIds;
        return this;
    }

    /**
     * Clear all elements.
     */
    public RemoveServerTagRequest clearServerIds() {
        _serverIdsCount = 0;
        serverIds = null;
        _cachedSize = -1;
        return this;
    }

    private int serverTag;
    private static final int _SERVER_TAG_FIELD_NUMBER = 2;
    private static final int _SERVER_TAG_TAG = 16;
    private static final int _SERVER_TAG_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SERVER_TAG_TAG);
    /**
     * Bit 0x02 marks server_tag; server_ids has no presence bit, so this is the only required bit.
     */
    private static final int _SERVER_TAG_MASK = 0x02;
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x00000002;

    /**
     * Check if 'server_tag' is set
     */
    public boolean hasServerTag() {
        return (_bitField0 & _SERVER_TAG_MASK) != 0;
    }

    /**
     * Get the 'server_tag' field.
     */
    public int getServerTag() {
        if (!hasServerTag()) {
            throw new IllegalStateException("Field 'server_tag' is not set");
        }
        return serverTag;
    }

    /**
     * Set the 'server_tag' field.
     */
    public RemoveServerTagRequest setServerTag(int serverTag) {
        
        this.serverTag = serverTag;
        _bitField0 |= _SERVER_TAG_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear the value of 'server_tag' field.
     * The generated _bitField will be updated to indicate this field is cleared.
     * Note that this method does not reset the stored value.
     */
    public RemoveServerTagRequest clearServerTag() {
        _bitField0 &= ~_SERVER_TAG_MASK;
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
        
        // Packed format of repeated field server_ids
        _w.writeVarInt(_SERVER_IDS_TAG_PACKED);
        // The payload length is the sum of each id's varint size; it must be known first because
        // the length prefix precedes the ids.
        int _serverIdsSize = 0;
        for (int i = 0; i < _serverIdsCount; i++) {
            int _item = serverIds[i];
            _serverIdsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        // With no ids, this still writes the packed tag followed by a zero length.
        _w.writeVarInt(_serverIdsSize);
        for (int i = 0; i < _serverIdsCount; i++) {
            int _item = serverIds[i];
            _w.writeVarInt(_item);
        }
        
        _w.writeVarInt(_SERVER_TAG_TAG);
        _w.writeVarInt(serverTag);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // Tag 8 and packed tag 10 each encode as one byte, so this counts the packed tag that
        // writeTo emits.
        _size += _SERVER_IDS_TAG_SIZE;
        int _serverIdsSize = 0;
        for (int i = 0; i < _serverIdsCount; i++) {
            int _item = serverIds[i];
            _serverIdsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _size += ProtoCodecUtils.computeVarIntSize(_serverIdsSize);
        _size += _serverIdsSize;
        _size += _SERVER_TAG_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(serverTag);
        // Example: ids {1, 300} and tag 5 give 1 + 1 + (1 + 2) for the ids plus 1 + 1 for the tag,
        // 7 bytes.
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // No field here contributes a zero-copy part, so this is always 0.
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _SERVER_IDS_TAG: {
                    // Unpacked form: one id per tag.
                    addServerId(ProtoCodecUtils.readVarInt(_buffer));
                    break;
                }
                case _SERVER_IDS_TAG_PACKED: {
                    int _serverIdSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Reads varints until the block's announced byte length is used up, so one
                    // block can hold any number of ids.
                    int _serverIdEndIdx = _buffer.readerIndex() + _serverIdSize;
                    while (_buffer.readerIndex() < _serverIdEndIdx) {
                        addServerId(ProtoCodecUtils.readVarInt(_buffer));
                    }
                    break;
                }
                case _SERVER_TAG_TAG: {
                    _bitField0 |= _SERVER_TAG_MASK;
                    // A repeated server_tag keeps the last value read.
                    serverTag = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }

        // Throws if server_tag never appeared; missing ids are allowed.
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

    public RemoveServerTagRequest clear() {
        _serverIdsCount = 0;
        // The array is dropped entirely, so the next addServerId allocates a fresh one of 4.
        serverIds = null;
        
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public RemoveServerTagRequest copyFrom(RemoveServerTagRequest _other) {
        _cachedSize = -1;
        // Appends to any ids already present instead of replacing them.
        for (int i = 0; i < _other.getServerIdsCount(); i++) {
            addServerId(_other.getServerIdAt(i));
        }
        if (_other.hasServerTag()) {
            // Reads the field directly because hasServerTag has just been checked.
            setServerTag(_other.serverTag);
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

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

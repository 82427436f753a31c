/*
 * Holds a list of server ids and a required server tag, and converts them to and from protobuf
 * wire bytes. The ids live in a growable int array whose logical length is _serverIdsCount.
 * Setters and adders reset the cached encoded size so that totalSize recomputes it. Writing first
 * checks that the tag is set, then emits the ids as one packed, length-prefixed field followed by
 * the tag field; totalSize counts the same bytes so that toByteArray can allocate an exact array.
 * Parsing clears the object, accepts ids in packed or one-by-one form, and fails if the tag never
 * arrived.
 */
package org.apache.fluss.rpc.messages;

import java.util.Arrays;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Add server tag request
 */
public final class AddServerTagRequest implements ApiMessage {
    /**
     * The server id list
     */
    private int[] serverIds = null;

    /**
     * Number of valid entries in serverIds. Slots past it are spare capacity and are never written
     * or read.
     */
    private int _serverIdsCount = 0;

    private static final int _SERVER_IDS_FIELD_NUMBER = 1;

    /**
     * Protobuf key for field 1 sent as a single varint: (1 << 3) | 0 = 8. Parsing accepts it, but
     * writing always uses the packed key instead.
     */
    private static final int _SERVER_IDS_TAG = 8;

    private static final int _SERVER_IDS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SERVER_IDS_TAG);

    /**
     * Key for field 1 sent as a length-delimited packed block: (1 << 3) | 2 = 10. writeTo always
     * emits the ids in this form.
     */
    private static final int _SERVER_IDS_TAG_PACKED = 10;

    /**
     * the length of current list
     */
    public int getServerIdsCount() {
        return _serverIdsCount;
    }

    /**
     * get the specific value by idx
     */
    public int getServerIdAt(int idx) {
        if (idx < 0 || idx >= _serverIdsCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _serverIdsCount + ") for field " + "'server_ids'");
        }
        return serverIds[idx];
    }

    /**
     * return the underlying array directly for performance
     */
    public int[] getServerIds() {
        // When the backing array is exactly full it is returned as is, so the caller can see and
        // change the message's own storage. Otherwise this returns a trimmed copy of the first
        // _serverIdsCount values.
        if (serverIds == null) {
            return new int[0];
        }

        if (_serverIdsCount == serverIds.length) {
            return serverIds;
        }

        return Arrays.copyOf(serverIds, _serverIdsCount);
    }

    /**
     * add a value into the list
     */
    public void addServerId(int serverId) {
        // Capacity starts at 4 and doubles when full. Adding a fifth id copies into an array of 8,
        // and adding a ninth copies into 16.
        if (serverIds == null) {
            this.serverIds = new int[4];
        }
        if (serverIds.length == _serverIdsCount) {
            serverIds = Arrays.copyOf(serverIds, Math.max(4, _serverIdsCount * 2));
        }

        _cachedSize = -1;
        this.serverIds[_serverIdsCount++] = serverId;
    }

    /**
     * Stores the caller's array itself, not a copy, and takes its full length as the count. A null
     * argument throws NullPointerException on serverIds.length.
     */
    public AddServerTagRequest setServerIds(int[] serverIds) {
        _cachedSize = -1;
        this._serverIdsCount = serverIds.length;
        this.serverIds = serverIds;
        return this;
    }

    public AddServerTagRequest clearServerIds() {
        _cachedSize = -1;
        this._serverIdsCount = 0;
        serverIds = null;
        return this;
    }

    /**
     * The server id tag where put the server ids to
     */
    private int serverTag;

    private static final int _SERVER_TAG_FIELD_NUMBER = 2;

    /**
     * Key for field 2 sent as a varint: (2 << 3) | 0 = 16.
     */
    private static final int _SERVER_TAG_TAG = 16;

    private static final int _SERVER_TAG_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SERVER_TAG_TAG);

    /**
     * Bit in _bitField0 that records that serverTag was set. It is the only required field, so it
     * equals _REQUIRED_FIELDS_MASK0.
     */
    private static final int _SERVER_TAG_MASK = 0x2;

    private int _bitField0;

    public boolean hasServerTag() {
        return (_bitField0 & _SERVER_TAG_MASK) != 0;
    }

    public int getServerTag() {
        if (!hasServerTag()) {
            throw new IllegalStateException("Field 'server_tag' is not set");
        }
        return serverTag;
    }

    public AddServerTagRequest setServerTag(int serverTag) {
        this.serverTag = serverTag;
        _bitField0 |= _SERVER_TAG_MASK;
        _cachedSize = -1;
        return this;
    }

    public AddServerTagRequest clearServerTag() {
        // After this, writeTo and totalSize throw until the tag is set again, because the tag is
        // required.
        this._bitField0 &= ~_SERVER_TAG_MASK;
        return this;
    }

    /**
     * required fields mask for each 64-bit message part, used for quickly checking if all required
     * fields have been set
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x2;

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes written, measured as how far the writer index advanced.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        // The ids go out as one packed block: key 10, the varint byte length of all ids, then each
        // id as a varint. For ids {1, 200} the block is 10, 3, 1, then two bytes for 200. An empty
        // list is still written, as key 10 followed by length 0.
        _w.writeVarInt(_SERVER_IDS_TAG_PACKED);
        int _serverIdsSize = 0;
        for (int i = 0; i < _serverIdsCount; i++) {
            int _item = serverIds[i];
            _serverIdsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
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
        // The check runs before the cache lookup, so a missing tag throws even when a size was
        // cached earlier.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // Counts one key byte, which matches what writeTo emits because keys 8 and 10 each fit in
        // one varint byte. For ids {1, 200} and tag 5 the total is 1 + 1 + 3 + 1 + 1 = 7.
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

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field here contributes to the zero-copy size, so this returns 0.
        int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clears first so that ids from an earlier parse are not kept. Each id read is then
        // appended through addServerId and its growth rules.
        clear();
        // _size bounds reading from the current reader index; bytes past _endIdx are left for the
        // caller.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _SERVER_IDS_TAG: {
                    addServerId(ProtoCodecUtils.readVarInt(_buffer));
                    break;
                }
                case _SERVER_IDS_TAG_PACKED: {
                    int _serverIdSize = ProtoCodecUtils.readVarInt(_buffer);
                    int _serverIdEndIdx = _buffer.readerIndex() + _serverIdSize;
                    while (_buffer.readerIndex() < _serverIdEndIdx) {
                        addServerId(ProtoCodecUtils.readVarInt(_buffer));
                    }
                    break;
                }

                case _SERVER_TAG_TAG: {
                    // Sets the presence bit so that the required-field check after the loop
                    // passes.
                    _bitField0 |= _SERVER_TAG_MASK;
                    serverTag = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }

                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }

        // Throws IllegalStateException when the input had no server_tag field, even though the ids
        // have already been filled in.
        checkRequiredFields();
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

    public AddServerTagRequest clear() {
        this._serverIdsCount = 0;
        serverIds = null;

        this._parsedBuffer = null;
        _cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Appends the other message's ids after any ids already held instead of replacing them. The
     * tag is copied only when it is set on the other message.
     */
    public AddServerTagRequest copyFrom(AddServerTagRequest _other) {
        _cachedSize = -1;

        for (int i = 0; i < _other.getServerIdsCount(); i++) {
            addServerId(_other.getServerIdAt(i));
        }

        if (_other.hasServerTag()) {
            setServerTag(_other.serverTag);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // A wrapped buffer starts with its writer index at capacity, so it is reset to 0 so that
        // writeTo fills the array from the start. The array is sized by totalSize, which must
        // equal the number of bytes written.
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

    /**
     * -1 marks the size as unknown; any computed size is 0 or more.
     */
    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}

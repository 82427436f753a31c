/*
 * Carries a repeated list of nested PbApiVersion messages and an optional integer server type,
 * encoded in protobuf wire format. The list lives in an ArrayList with a separate count, and only
 * the first _apiVersionsCount entries are live: clearing resets the count and clears the items in
 * place, and later adds refill slots from index zero. Each nested item is written as a tag, its
 * byte size and then its own bytes, so writeTo and totalSize both depend on each item's totalSize.
 * Parsing creates one item per occurrence of the repeated tag and lets that item parse its own
 * slice of the buffer.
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
 * Protocol buffer for org.apache.fluss.rpc.messages.ApiVersionsResponse
 */
public final class ApiVersionsResponse implements ApiMessage {

    /**
     * Created on first add; after a clear it can hold more entries than _apiVersionsCount, and the
     * entries past the count are ignored.
     */
    private List<PbApiVersion> apiVersions = null;
    private int _apiVersionsCount = 0;
    private static final int _API_VERSIONS_FIELD_NUMBER = 1;
    /**
     * Tag 10 is (1 << 3) | 2: field 1 with a length-delimited payload, one per list item.
     */
    private static final int _API_VERSIONS_TAG = 10;
    private static final int _API_VERSIONS_TAG_SIZE
            = ProtoCodecUtils.computeVarIntSize(_API_VERSIONS_TAG);

    public int getApiVersionsCount() {
        return _apiVersionsCount;
    }

    public PbApiVersion getApiVersionAt(int idx) {
        // Bounds come from the count, not the list size, so stale slots past the count cannot be
        // reached.
        if (idx >= 0 && idx < _apiVersionsCount) {
            return apiVersions.get(idx);
        }
        throw new IndexOutOfBoundsException("Index " + idx
                + " is out of the list size (" + _apiVersionsCount
                + ") for field 'api_versions'");
    }

    public List<PbApiVersion> getApiVersionsList() {
        if (_apiVersionsCount == 0) { return Collections.emptyList(); }
        // Returns a subList view of the live prefix rather than a copy.
        return apiVersions.subList(0, _apiVersionsCount);
    }

    /**
     * Appends a new empty item and returns it for the caller to fill in.
     */
    public PbApiVersion addApiVersion() {
        return addApiVersion(new PbApiVersion());
    }

    private PbApiVersion addApiVersion(PbApiVersion apiVersion) {
        if (apiVersions == null) {
            apiVersions = new ArrayList<>();
        }
        // When the list is longer than the count, for example after a clear, the old object in
        // that slot is replaced; otherwise the list grows.
        if (_apiVersionsCount < apiVersions.size()) {
            apiVersions.set(_apiVersionsCount, apiVersion);
        } else {
            apiVersions.add(apiVersion);
        }
        _cachedSize = -1;
        // Returns the item just placed, then advances the count.
        return apiVersions.get(_apiVersionsCount++);
    }

    public ApiVersionsResponse addAllApiVersions(Collection<PbApiVersion> apiVersions) {
        if (this.apiVersions == null) {
            // With nothing stored yet, an ArrayList argument becomes the backing list itself, not
            // a copy, so later changes the caller makes to it show through this message.
            if (apiVersions instanceof ArrayList) {
                this.apiVersions = (ArrayList<PbApiVersion>) apiVersions;
                _apiVersionsCount = apiVersions.size();
                _cachedSize = -1;
                return this;
            } else {
                // Any other collection gets a presized list, and its elements are appended one by
                // one below, as they are whenever a list already exists.
                this.apiVersions = new ArrayList<>(((Collection<PbApiVersion>) apiVersions).size());
            }
        }
        for (PbApiVersion _o : (Collection<PbApiVersion>) apiVersions) {
            addApiVersion(_o);
        }
        return this;
    }

    public ApiVersionsResponse clearApiVersions() {
        // Items are cleared in place and the list is kept so that their slots can be reused.
        for (int i = 0; i < _apiVersionsCount; i++) {
            apiVersions.get(i).clear();
        }
        _apiVersionsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int serverType;
    private static final int _SERVER_TYPE_FIELD_NUMBER = 2;
    /**
     * Tag 16 is (2 << 3) | 0: field 2 encoded as a plain varint.
     */
    private static final int _SERVER_TYPE_TAG = 16;
    private static final int _SERVER_TYPE_TAG_SIZE
            = ProtoCodecUtils.computeVarIntSize(_SERVER_TYPE_TAG);
    private static final int _SERVER_TYPE_MASK = 1 << 1;
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public boolean hasServerType() {
        return (_bitField0 & _SERVER_TYPE_MASK) != 0;
    }

    public int getServerType() {
        if (!hasServerType()) {
            throw new IllegalStateException("Field 'server_type' is not set");
        }
        return serverType;
    }

    public ApiVersionsResponse setServerType(int serverType) {
        this.serverType = serverType;
        _bitField0 |= _SERVER_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    public ApiVersionsResponse clearServerType() {
        // Only the presence bit is dropped; the old serverType value stays in the field but is
        // neither written nor returned by the getter.
        _bitField0 &= ~_SERVER_TYPE_MASK;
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
        for (int i = 0; i < _apiVersionsCount; i++) {
            PbApiVersion _item = apiVersions.get(i);
            _w.writeVarInt(_API_VERSIONS_TAG);
            // The item's size is written as a length prefix before its bytes so that a reader can
            // tell where the item ends.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        if (hasServerType()) {
            _w.writeVarInt(_SERVER_TYPE_TAG);
            _w.writeVarInt(serverType);
        }
    }

    @Override
    public int totalSize() {
        if (_cachedSize > -1) { return _cachedSize; }
        int _size = 0;
        for (int i = 0; i < _apiVersionsCount; i++) {
            PbApiVersion _item = apiVersions.get(i);
            _size += _API_VERSIONS_TAG_SIZE;
            // Example: a 4-byte item adds 1 tag byte + 1 length byte + 4 = 6 bytes.
            int MsgsizeApiVersions = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeApiVersions)
                    + MsgsizeApiVersions;
        }
        if (hasServerType()) {
            _size += _SERVER_TYPE_TAG_SIZE;
            // Example: a server type of 2 adds 1 tag byte + 1 value byte = 2 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(serverType);
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Only the nested items can contribute zero-copy bytes; the server type adds none.
        for (int i = 0; i < _apiVersionsCount; i++) {
            PbApiVersion _item = apiVersions.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer,
                          int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag) {
                case _API_VERSIONS_TAG: {
                    int _apiVersionsSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The length prefix bounds the item's own parse, so the loop resumes at the
                    // next tag after it.
                    addApiVersion().parseFrom(_buffer, _apiVersionsSize);
                    break;
                }
                case _SERVER_TYPE_TAG: {
                    _bitField0 |= _SERVER_TYPE_MASK;
                    serverType = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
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

    /**
     * Clears the live items and resets the count, presence bit, cached size and parsed buffer; the
     * backing list itself is kept for reuse.
     */
    public ApiVersionsResponse clear() {
        for (int i = 0; i < _apiVersionsCount; i++) {
            apiVersions.get(i).clear();
        }
        _apiVersionsCount = 0;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Appends copies of _other's items after any items already present rather than replacing them,
     * and copies the server type only if _other has it set.
     */
    public ApiVersionsResponse copyFrom(ApiVersionsResponse _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other._apiVersionsCount; i++) {
            PbApiVersion apiVersion = addApiVersion();
            apiVersion.copyFrom(_other.getApiVersionAt(i));
        }
        if (_other.hasServerType()) {
            setServerType(_other.serverType);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize, so writeTo fills it completely.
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

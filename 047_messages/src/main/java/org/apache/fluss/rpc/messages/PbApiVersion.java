/*
 * Holds three required integers, an API key and a minimum and maximum version, encoded and decoded
 * in the protobuf wire format. Each setter records presence in _bitField0 and resets the cached
 * size. totalSize sums tag and varint sizes and caches the result, and writeTo emits the fields in
 * order 1, 2, 3. parseFrom clears the message, reads tagged fields up to the given byte count, and
 * throws unless all three were seen.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class PbApiVersion implements ApiMessage {
    private int api_key;

    private static final int _API_KEY_FIELD_NUMBER = 1;
    /**
     * 1 << 3 | 0 = 8, a varint field numbered 1.
     */
    private static final int _API_KEY_TAG = 8;

    /** <code>required int32 api_key = 1;</code> */
    public boolean hasApiKey() {
        return (_bitField0 & _API_KEY_MASK) != 0;
    }

    /** <code>required int32 api_key = 1;</code> */
    public int getApiKey() {
        // Unset fields throw here instead of returning 0, so a real 0 can be told apart from an
        // absent one.
        if (!hasApiKey()) {
            throw new IllegalStateException("Field 'api_key' is not set");
        }
        return api_key;
    }

    /** <code>required int32 api_key = 1;</code> */
    public PbApiVersion setApiKey(int value) {

        api_key = value;
        _bitField0 |= _API_KEY_MASK;
        // Resetting the cache makes the next totalSize count the new value's varint width.
        _cachedSize = -1;
        return this;
    }

    /** <code>required int32 api_key = 1;</code> */
    public PbApiVersion clearApiKey() {
        // Only the presence bit is cleared; the number stays in api_key but getApiKey throws until
        // it is set again.
        _bitField0 &= ~_API_KEY_MASK;

        return this;
    }

    private static final int _API_KEY_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_API_KEY_TAG);
    private static final int _API_KEY_MASK = 0x1;

    private int min_version;

    private static final int _MIN_VERSION_FIELD_NUMBER = 2;
    /**
     * 2 << 3 | 0 = 16, a varint field numbered 2.
     */
    private static final int _MIN_VERSION_TAG = 16;

    /** <code>required int32 min_version = 2;</code> */
    public boolean hasMinVersion() {
        return (_bitField0 & _MIN_VERSION_MASK) != 0;
    }

    /** <code>required int32 min_version = 2;</code> */
    public int getMinVersion() {
        if (!hasMinVersion()) {
            throw new IllegalStateException("Field 'min_version' is not set");
        }
        return min_version;
    }

    /** <code>required int32 min_version = 2;</code> */
    public PbApiVersion setMinVersion(int value) {

        min_version = value;
        _bitField0 |= _MIN_VERSION_MASK;
        _cachedSize = -1;
        return this;
    }

    /** <code>required int32 min_version = 2;</code> */
    public PbApiVersion clearMinVersion() {
        _bitField0 &= ~_MIN_VERSION_MASK;

        return this;
    }

    private static final int _MIN_VERSION_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_MIN_VERSION_TAG);
    private static final int _MIN_VERSION_MASK = 0x2;

    private int max_version;

    private static final int _MAX_VERSION_FIELD_NUMBER = 3;
    /**
     * 3 << 3 | 0 = 24, a varint field numbered 3.
     */
    private static final int _MAX_VERSION_TAG = 24;

    /** <code>required int32 max_version = 3;</code> */
    public boolean hasMaxVersion() {
        return (_bitField0 & _MAX_VERSION_MASK) != 0;
    }

    /** <code>required int32 max_version = 3;</code> */
    public int getMaxVersion() {
        if (!hasMaxVersion()) {
            throw new IllegalStateException("Field 'max_version' is not set");
        }
        return max_version;
    }

    /** <code>required int32 max_version = 3;</code> */
    public PbApiVersion setMaxVersion(int value) {

        max_version = value;
        _bitField0 |= _MAX_VERSION_MASK;
        _cachedSize = -1;
        return this;
    }

    /** <code>required int32 max_version = 3;</code> */
    public PbApiVersion clearMaxVersion() {
        _bitField0 &= ~_MAX_VERSION_MASK;

        return this;
    }

    private static final int _MAX_VERSION_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_MAX_VERSION_TAG);
    private static final int _MAX_VERSION_MASK = 0x4;

    private int _bitField0;
    /**
     * 0x7 covers all three presence bits, so every field must be set before encoding and present
     * after decoding.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x7;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // A missing field throws before any byte is written to the output.
        checkRequiredFields();

        _w.writeVarInt(_API_KEY_TAG);
        _w.writeVarInt(api_key);

        _w.writeVarInt(_MIN_VERSION_TAG);
        _w.writeVarInt(min_version);

        _w.writeVarInt(_MAX_VERSION_TAG);
        _w.writeVarInt(max_version);
    }

    private int _cachedSize = -1;

    @Override
    public int totalSize() {
        checkRequiredFields();

        if (_cachedSize > -1) return _cachedSize;

        int _size = 0;
        // Example: api_key 10, min_version 0 and max_version 2 are each below 128 and take one
        // varint byte, so the total is 3 tag bytes + 3 value bytes = 6.
        _size += _API_KEY_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(api_key);

        _size += _MIN_VERSION_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(min_version);

        _size += _MAX_VERSION_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(max_version);

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {

        // No field in this message contributes, so the result is always 0.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first resets presence bits, so values from an earlier parse cannot satisfy the
        // required check.
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            // Tags may come in any order; a repeated tag overwrites the earlier value, so the last
            // one wins.
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _API_KEY_TAG:
                    {
                        _bitField0 |= _API_KEY_MASK;

                        api_key = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _MIN_VERSION_TAG:
                    {
                        _bitField0 |= _MIN_VERSION_MASK;

                        min_version = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _MAX_VERSION_TAG:
                    {
                        _bitField0 |= _MAX_VERSION_MASK;

                        max_version = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }

                default:
                    {
                        // Unknown tags are skipped, so input with extra fields still decodes.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Throws if any of the three fields was absent from the parsed range.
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

    public PbApiVersion clear() {

        // Only presence bits, cache and buffer are reset; the three numbers stay in their fields
        // but the getters throw until they are set again.
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;

        return this;
    }

    public PbApiVersion copyFrom(PbApiVersion other) {
        // Only fields set on other are copied; a field set only here keeps its value.
        _cachedSize = -1;
        if (other.hasApiKey()) {
            setApiKey(other.api_key);
        }

        if (other.hasMinVersion()) {
            setMinVersion(other.min_version);
        }

        if (other.hasMaxVersion()) {
            setMaxVersion(other.max_version);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize, so writeTo fills it exactly from writer index 0.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message, with its readable bytes as the size.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private ByteBuf _parsedBuffer;
}

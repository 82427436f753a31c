/*
 * Holds one configuration change: a required string key, an optional string value and a required
 * integer operation code, encoded and decoded in the protobuf wire format. Each string's UTF-8
 * length is computed when it is set or read, so totalSize and writeTo reuse it without encoding
 * the string again. totalSize caches its count until a setter resets it, and writeTo writes fields
 * in order 1, 2, 3, skipping the value when it is absent. parseFrom clears the message, reads
 * tagged fields up to the given byte count, and throws if the key or operation code is missing.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class PbAlterConfig implements ApiMessage {
    private String config_key;
    /**
     * UTF-8 byte length of config_key, or -1 when unset; set together with the string in
     * setConfigKey and parseFrom.
     */
    private int _configKeyLen = -1;

    private static final int _CONFIG_KEY_FIELD_NUMBER = 1;
    /**
     * 1 << 3 | 2 = 10, wire type 2 for a length-delimited string.
     */
    private static final int _CONFIG_KEY_TAG = 10;

    /** <code>required string config_key = 1;</code> */
    public boolean hasConfigKey() {
        return (_bitField0 & _CONFIG_KEY_MASK) != 0;
    }

    /** <code>required string config_key = 1;</code> */
    public String getConfigKey() {
        // Throws rather than returning null when the key was never set or was cleared.
        if (!hasConfigKey()) {
            throw new IllegalStateException("Field 'config_key' is not set");
        }
        return config_key;
    }

    /** <code>required string config_key = 1;</code> */
    public PbAlterConfig setConfigKey(String value) {
        // Null is refused, so a set presence bit always comes with a string and its computed
        // length.
        if (value == null) {
            throw new NullPointerException("Field 'config_key' cannot be null");
        }

        config_key = value;
        _bitField0 |= _CONFIG_KEY_MASK;
        // Computing the length here lets totalSize and writeTo use it without encoding the string
        // again.
        _configKeyLen = ProtoCodecUtils.computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    /** <code>required string config_key = 1;</code> */
    public PbAlterConfig clearConfigKey() {
        // The string and its length are dropped along with the bit, so the previous key cannot be
        // read again.
        _bitField0 &= ~_CONFIG_KEY_MASK;
        config_key = null;
        _configKeyLen = -1;
        return this;
    }

    private String config_value;
    private int _configValueLen = -1;

    private static final int _CONFIG_VALUE_FIELD_NUMBER = 2;
    /**
     * 2 << 3 | 2 = 18, another length-delimited string.
     */
    private static final int _CONFIG_VALUE_TAG = 18;

    /** <code>optional string config_value = 2;</code> */
    public boolean hasConfigValue() {
        return (_bitField0 & _CONFIG_VALUE_MASK) != 0;
    }

    /** <code>optional string config_value = 2;</code> */
    public String getConfigValue() {
        // Optional fields still throw when absent; callers check hasConfigValue first.
        if (!hasConfigValue()) {
            throw new IllegalStateException("Field 'config_value' is not set");
        }
        return config_value;
    }

    /** <code>optional string config_value = 2;</code> */
    public PbAlterConfig setConfigValue(String value) {
        if (value == null) {
            throw new NullPointerException("Field 'config_value' cannot be null");
        }

        config_value = value;
        _bitField0 |= _CONFIG_VALUE_MASK;
        _configValueLen = ProtoCodecUtils.computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    /** <code>optional string config_value = 2;</code> */
    public PbAlterConfig clearConfigValue() {
        _bitField0 &= ~_CONFIG_VALUE_MASK;
        config_value = null;
        _configValueLen = -1;
        _cachedSize = -1;
        return this;
    }

    private static final int _CONFIG_VALUE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_CONFIG_VALUE_TAG);
    private static final int _CONFIG_VALUE_MASK = 0x2;

    private int op_type;

    private static final int _OP_TYPE_FIELD_NUMBER = 3;
    /**
     * 3 << 3 | 0 = 24, wire type 0 for a varint integer.
     */
    private static final int _OP_TYPE_TAG = 24;

    /** <code>required int32 op_type = 3;</code> */
    public boolean hasOpType() {
        return (_bitField0 & _OP_TYPE_MASK) != 0;
    }

    /** <code>required int32 op_type = 3;</code> */
    public int getOpType() {
        if (!hasOpType()) {
            throw new IllegalStateException("Field 'op_type' is not set");
        }
        return op_type;
    }

    /** <code>required int32 op_type = 3;</code> */
    public PbAlterConfig setOpType(int value) {

        op_type = value;
        _bitField0 |= _OP_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    /** <code>required int32 op_type = 3;</code> */
    public PbAlterConfig clearOpType() {
        // Only the presence bit is cleared; the number stays in op_type but getOpType throws until
        // it is set again.
        _bitField0 &= ~_OP_TYPE_MASK;

        return this;
    }

    private static final int _OP_TYPE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_OP_TYPE_TAG);
    private static final int _OP_TYPE_MASK = 0x4;

    private int _bitField0;
    /**
     * 0x5 is the key bit 0x1 plus the op_type bit 0x4; the value bit 0x2 is left out because that
     * field is optional.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x5;
    private static final int _CONFIG_KEY_MASK = 0x1;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Missing key or op_type throws before anything is written.
        checkRequiredFields();

        _w.writeVarInt(_CONFIG_KEY_TAG);
        // The byte length precomputed in the setter or parser is written first, then the string
        // with that length.
        _w.writeVarInt(_configKeyLen);
        _w.writeString(config_key, _configKeyLen);

        // The value is written only when present, so an absent value costs no bytes.
        if (hasConfigValue()) {
            _w.writeVarInt(_CONFIG_VALUE_TAG);
            _w.writeVarInt(_configValueLen);
            _w.writeString(config_value, _configValueLen);
        }

        _w.writeVarInt(_OP_TYPE_TAG);
        _w.writeVarInt(op_type);
    }

    private static final int _CONFIG_KEY_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_CONFIG_KEY_TAG);

    private int _cachedSize = -1;

    @Override
    public int totalSize() {
        checkRequiredFields();

        if (_cachedSize > -1) return _cachedSize;

        int _size = 0;
        _size += _CONFIG_KEY_TAG_SIZE;
        // Example: the key "a.b" is 3 UTF-8 bytes, giving 1 tag byte + 1 length byte + 3 = 5
        // bytes.
        _size += ProtoCodecUtils.computeVarIntSize(_configKeyLen);
        _size += _configKeyLen;

        // Must mirror the presence test in writeTo, or the computed size would differ from the
        // bytes written.
        if (hasConfigValue()) {
            _size += _CONFIG_VALUE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_configValueLen);
            _size += _configValueLen;
        }

        _size += _OP_TYPE_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(op_type);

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
        // Clearing first resets presence bits and lengths left from an earlier parse or set.
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _CONFIG_KEY_TAG:
                    {
                        _bitField0 |= _CONFIG_KEY_MASK;

                        // readString is given the start index explicitly, and skipBytes then moves
                        // the reader past the string so the next tag is read right after it.
                        _configKeyLen = ProtoCodecUtils.readVarInt(_buffer);
                        final int _strat = _buffer.readerIndex();
                        config_key =
                                ProtoCodecUtils.readString(_buffer, _strat, _configKeyLen);
                        _buffer.skipBytes(_configKeyLen);
                        break;
                    }
                case _CONFIG_VALUE_TAG:
                    {
                        _bitField0 |= _CONFIG_VALUE_MASK;

                        // Same layout as the key: length, then the string bytes, then a skip of
                        // that length.
                        _configValueLen = ProtoCodecUtils.readVarInt(_buffer);
                        final int _strat = _buffer.readerIndex();
                        config_value =
                                ProtoCodecUtils.readString(_buffer, _strat, _configValueLen);
                        _buffer.skipBytes(_configValueLen);
                        break;
                    }
                case _OP_TYPE_TAG:
                    {
                        _bitField0 |= _OP_TYPE_MASK;

                        op_type = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }

                default:
                    {
                        // Unknown tags are skipped, so input with extra fields still decodes.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // A missing key or op_type throws here; a missing value is accepted.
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

    public PbAlterConfig clear() {

        // Strings are dropped and lengths set to -1; op_type keeps its number but loses its
        // presence bit with _bitField0.
        config_key = null;
        _configKeyLen = -1;

        config_value = null;
        _configValueLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;

        return this;
    }

    public PbAlterConfig copyFrom(PbAlterConfig other) {
        // Only fields set on other are copied; a field set only here keeps its value.
        _cachedSize = -1;
        if (other.hasConfigKey()) {
            setConfigKey(other.getConfigKey());
        }

        if (other.hasConfigValue()) {
            setConfigValue(other.getConfigValue());
        }

        if (other.hasOpType()) {
            setOpType(other.op_type);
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
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed as one message, with its readable bytes as the size.
        parseFrom(buf, buf.readableBytes());
    }

    private ByteBuf _parsedBuffer;
}

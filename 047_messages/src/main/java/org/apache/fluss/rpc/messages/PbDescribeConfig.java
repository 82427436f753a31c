/*
 * Holds one configuration entry as three strings (a key, an optional value and a source) and
 * converts it to and from protobuf wire format. Each setter records presence in a shared bit field
 * and caches the string's UTF-8 byte length, which totalSize and writeTo reuse instead of
 * re-encoding the string. totalSize caches its result in _cachedSize, and setters reset that cache
 * to -1 so the next call recomputes it. The key and source must both be set before writing, sizing
 * or finishing a parse, or checkRequiredFields throws IllegalStateException.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class PbDescribeConfig implements ApiMessage{

    /**
     * Field config_key
     */
    private String configKey;
    /**
     * -1 means no length is cached; once set, it holds the UTF-8 byte count that is written as the
     * length prefix and passed to writeString.
     */
    private int _configKeyLen = -1;
    private static final int _CONFIG_KEY_FIELD_NUMBER = 1;
    /**
     * The wire tag is the field number shifted left by three, combined with wire type 2
     * (length-delimited): (1 << 3) | 2 = 10.
     */
    private static final int _CONFIG_KEY_TAG = 10;
    /**
     * A varint tag below 128 fits in one byte, so this is 1.
     */
    private static final int _CONFIG_KEY_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_CONFIG_KEY_TAG);
    /**
     * Bit 0 of _bitField0 marks config_key as present; getConfigKey throws unless it is set.
     */
    private static final int _CONFIG_KEY_MASK = 1 << 0;
    public boolean hasConfigKey() {
        return (_bitField0 & _CONFIG_KEY_MASK) !=0;
    }
    public String getConfigKey() {
        if (!hasConfigKey()) {
            throw new IllegalStateException("Field 'config_key' is not set");
        }
        return configKey;
    }
    public PbDescribeConfig setConfigKey(String configKey) {
        if (configKey == null) {
            throw new NullPointerException("Field 'config_key' cannot be null");
        }
        this.configKey = configKey;
        _bitField0 |= _CONFIG_KEY_MASK;
        // The length is computed once here so sizing and writing need not re-encode the string,
        // and resetting the cache makes totalSize include the new length.
        _configKeyLen = ProtoCodecUtils.computeStringUTF8Size(configKey);
        _cachedSize = -1;
        return this;
    }
    public PbDescribeConfig clearConfigKey() {
        _bitField0 &= ~_CONFIG_KEY_MASK;
        configKey = null;
        _configKeyLen = -1;
        return this;
    }

    /**
     * Field config_value
     */
    private String configValue;
    private int _configValueLen =-1;
    private static final int _CONFIG_VALUE_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 2 = 18: field 2 as a length-delimited string.
     */
    private static final int _CONFIG_VALUE_TAG = 18;
    private static final int _CONFIG_VALUE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_CONFIG_VALUE_TAG);
    private static final int _CONFIG_VALUE_MASK = 1 << 1;
    public boolean hasConfigValue() {
        return (_bitField0 & _CONFIG_VALUE_MASK) !=0;
    }
    public String getConfigValue() {
        if(!hasConfigValue()) {
            throw new IllegalStateException("Field 'config_value' is not set");
        }
        return configValue;
    }
    public PbDescribeConfig setConfigValue(String configValue) {
        if (configValue == null){
            throw new NullPointerException("Field 'config_value' cannot be null");
        }
        this.configValue = configValue;
        _bitField0 |= _CONFIG_VALUE_MASK;
        _configValueLen = ProtoCodecUtils.computeStringUTF8Size(configValue);
        _cachedSize = -1;
        return this;
    }
    public PbDescribeConfig clearConfigValue() {
        _bitField0 &= ~_CONFIG_VALUE_MASK;
        configValue = null;
        _configValueLen = -1;
        _cachedSize = -1;
        return this;
    }

    /**
     * Field config_source
     */
    private String configSource;
    private int _configSourceLen = -1;
    private static final int _CONFIG_SOURCE_FIELD_NUMBER = 3;
    /**
     * (3 << 3) | 2 = 26: field 3 as a length-delimited string.
     */
    private static final int _CONFIG_SOURCE_TAG = 26;
    private static final int _CONFIG_SOURCE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_CONFIG_SOURCE_TAG);
    private static final int _CONFIG_SOURCE_MASK = 1 << 2;
    /**
     * Presence bits for all three fields: bit 0 is the key, bit 1 the value, bit 2 the source.
     */
    private int _bitField0;
    public boolean hasConfigSource() {
        return (_bitField0 & _CONFIG_SOURCE_MASK) != 0;
    }
    public String getConfigSource() {
        if (!hasConfigSource()) {
            throw new IllegalStateException("Field 'config_source' is not set");
        }
        return configSource;
    }
    public PbDescribeConfig setConfigSource(String configSource) {
        if (configSource == null) {
            throw new NullPointerException("Field 'config_source' cannot be null");
        }
        this.configSource = configSource;
        _bitField0 |= _CONFIG_SOURCE_MASK;
        _configSourceLen = ProtoCodecUtils.computeStringUTF8Size(configSource);
        _cachedSize = -1;
        return this;
    }
    public PbDescribeConfig clearConfigSource() {
        _bitField0 &= ~_CONFIG_SOURCE_MASK;
        configSource = null;
        _configSourceLen = -1;
        return this;
    }
    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes this call appended, measured from the writer index before
        // and after writing.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }
    @Override
    public void writeTo(WritableOutput _w) {
        // Throws before any byte is written if the key or source is unset, so a partial message
        // never reaches the output.
        checkRequiredFields();
        _w.writeVarInt(_CONFIG_KEY_TAG);
        _w.writeVarInt(_configKeyLen);
        _w.writeString(configKey,_configKeyLen);
        // config_value is optional and is left out entirely when unset, matching the same branch
        // in totalSize.
        if (hasConfigValue()) {
            _w.writeVarInt(_CONFIG_VALUE_TAG);
            _w.writeVarInt(_configValueLen);
            _w.writeString(configValue, _configValueLen);
        }
        _w.writeVarInt(_CONFIG_SOURCE_TAG);
        _w.writeVarInt(_configSourceLen);
        _w.writeString(configSource, _configSourceLen);
    }
    @Override
    public int totalSize() {
        checkRequiredFields();
        // The cached value is reused until a setter resets it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Example: key "abc" and source "x" with no value give 1 + 1 + 3 bytes for the key plus 1
        // + 1 + 1 for the source, 8 bytes in total.
        int _size = 0;
        _size += _CONFIG_KEY_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_configKeyLen);
        _size += _configKeyLen;
        if (hasConfigValue()) {
            _size += _CONFIG_VALUE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_configValueLen);
            _size += _configValueLen;
        }
        _size += _CONFIG_SOURCE_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_configSourceLen);
        _size += _configSourceLen;
        _cachedSize = _size;
        return _size;
    }
    @Override
    public int zeroCopySize() {
        int _size = 0;
       // No field here is carried by reference to outside memory, so no zero-copy bytes are
       // reported.
       return _size;
    }
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets all fields first so values from an earlier parse do not carry into this one.
        clear();
        // Reads only the _size bytes starting at the current reader index, so the buffer may hold
        // further data after this message.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _CONFIG_KEY_TAG:
                    _bitField0 |= _CONFIG_KEY_MASK;
                    _configKeyLen = ProtoCodecUtils.readVarInt(_buffer);
                    // The string is read at the current reader index, and skipBytes then moves the
                    // reader past it explicitly.
                    configKey = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _configKeyLen);
                    _buffer.skipBytes(_configKeyLen);
                    break;
                case _CONFIG_VALUE_TAG:
                    _bitField0 |= _CONFIG_VALUE_MASK;
                    _configValueLen = ProtoCodecUtils.readVarInt(_buffer);
                    configValue = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _configValueLen);
                    _buffer.skipBytes(_configValueLen);
                    break;
                case _CONFIG_SOURCE_TAG:
                    _bitField0 |= _CONFIG_SOURCE_MASK;
                    _configSourceLen = ProtoCodecUtils.readVarInt(_buffer);
                    configSource = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _configSourceLen);
                    _buffer.skipBytes(_configSourceLen);
                    break;
                default:
                    // Tags of other fields are skipped, so fields this class does not know are
                    // ignored and do not fail the parse.
                    ProtoCodecUtils.skipUnknownField(_tag,_buffer);
            }
        }
        // After the loop, a message lacking the key or the source fails with
        // IllegalStateException.
        checkRequiredFields();
        // The source buffer is kept and returned by getParsedByteBuf; clear drops it.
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
    /**
     * Bits 0 and 2, value 5: the key and source are required and the value is optional.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _CONFIG_KEY_MASK | _CONFIG_SOURCE_MASK;
    private void checkRequiredFields() {
        boolean _allFieldsSet = (_bitField0 &_REQUIRED_FIELDS_MASK0) == _REQUIRED_FIELDS_MASK0;
        if (!_allFieldsSet) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }
    public PbDescribeConfig clear() {
        configKey = null;
        _configKeyLen = -1;
        configValue = null;
        _configValueLen = -1;
        configSource = null;
        _configSourceLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set in _other, going through the setters so lengths and presence bits
     * are recomputed; fields unset in _other keep their current values here.
     */
    public PbDescribeConfig copyFrom(PbDescribeConfig _other) {
        _cachedSize = -1;
        if (_other.hasConfigKey()) {
            setConfigKey(_other.getConfigKey());
        }
        if (_other.hasConfigValue()) {
            setConfigValue(_other.getConfigValue());
        }
        if (_other.hasConfigSource()) {
            setConfigSource(_other.getConfigSource());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize, which also throws if required fields are
        // missing.
        byte[] bytes = new byte[totalSize()];
        // The writer index is set to 0 so writing starts at the array's first byte rather than
        // after the wrapped content.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Parses every readable byte of the wrapped array as one message.
        parseFrom(buf, buf.readableBytes());
    }
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

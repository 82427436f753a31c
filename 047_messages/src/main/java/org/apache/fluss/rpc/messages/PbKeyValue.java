package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** @exclude */
public final class PbKeyValue implements ApiMessage {

    // key.
    private String key;

    /**
     * UTF-8 byte length of key, cached by setKey and -1 while unset. writeTo and totalSize use it
     * as the length prefix, so it must always change together with key.
     */
    private int _keyLen = -1;
    private static final int _KEY_FIELD_NUMBER = 1;
    /**
     * Tag 10 = (1 << 3) | 2, which is field 1, length-delimited. It is below 128, so it encodes in
     * one byte.
     */
    private static final int _KEY_TAG = 10;
    private static final int _KEY_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_KEY_TAG);
    private static final int _KEY_MASK = 1;

    public boolean hasKey() {
        return (_bitField0 & _KEY_MASK) != 0;
    }

    public String getKey() {
        if (!hasKey()) {
            throw new IllegalStateException("Field 'key' is not set");
        }
        return key;
    }

    public PbKeyValue setKey(String key) {
        if (key == null) {
            throw new NullPointerException("Field 'key' cannot be null");
        }
        this.key = key;
        _bitField0 |= _KEY_MASK;
        _keyLen = ProtoCodecUtils.computeStringUTF8Size(key);
        _cachedSize = -1;
        return this;
    }

    public PbKeyValue clearKey() {
        _bitField0 &= ~_KEY_MASK;
        key = null;
        _keyLen = -1;
        return this;
    }

    // value.
    private String value;

    private int _valueLen = -1;
    private static final int _VALUE_FIELD_NUMBER = 2;
    private static final int _VALUE_TAG = 18;
    private static final int _VALUE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_VALUE_TAG);
    private static final int _VALUE_MASK = 2;

    private int _bitField0;
    /**
     * Both key and value are required, so a message with only one of them cannot be written, sized
     * or parsed.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0 | _KEY_MASK | _VALUE_MASK;

    public boolean hasValue() {
        return (_bitField0 & _VALUE_MASK) != 0;
    }

    public String getValue() {
        if (!hasValue()) {
            throw new IllegalStateException("Field 'value' is not set");
        }
        return value;
    }

    public PbKeyValue setValue(String value) {
        if (value == null) {
            throw new NullPointerException("Field 'value' cannot be null");
        }
        this.value = value;
        _bitField0 |= _VALUE_MASK;
        _valueLen = ProtoCodecUtils.computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    public PbKeyValue clearValue() {
        _bitField0 &= ~_VALUE_MASK;
        value = null;
        _valueLen = -1;
        return this;
    }

    /**
     * Returns only the bytes this call appended, measured from the writer index on entry.
     */
    @Override
    public int writeTo(ByteBuf _b) {
        // Initialize.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);

        writeTo(_w);

        return _b.writerIndex() - _writeIdx;
    }

    /**
     * Throws IllegalStateException before any byte is written if key or value is missing, so a
     * half-written message never reaches the output.
     */
    @Override
    @SuppressWarnings("checkstyle:MethodLength")
    public void writeTo(WritableOutput _w) {
        // Check if all required fields are set.
        checkRequiredFields();

        // Write fields.
        _w.writeVarInt(
                _KEY_TAG); // write tag: 10 = (1 << 3) | 2 (for field 1 with wire type 2 -
        // length-delimited)

        _w.writeVarInt(_keyLen);
        _w.writeString(key, _keyLen);

        _w.writeVarInt(
                _VALUE_TAG); // write tag: 18 = (2 << 3) | 2 (for field 2 with wire type 2 -
        // length-delimited)

        _w.writeVarInt(_valueLen);
        _w.writeString(value, _valueLen);
    }

    /**
     * The size stays cached until a setter resets _cachedSize to -1. For example, key "ab" and
     * value "xyz" give (1 + 1 + 2) + (1 + 1 + 3) = 9 bytes.
     */
    @Override
    public int totalSize() {
        // Check if all required fields are set.
        checkRequiredFields();

        // Return cached size if available.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // Compute required fields size.

        // compute size for key field.
        _size += _KEY_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_keyLen);
        _size += _keyLen;

        // compute size for value field.
        _size += _VALUE_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_valueLen);
        _size += _valueLen;

        // Cache the computed size.
        _cachedSize = _size;

        return _size;
    }

    /** Return zero, because nothing can be zero-copied. */
    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    /**
     * Reads exactly _size bytes starting at the reader index. Fields may come in any order, and a
     * repeated field overwrites the earlier one. Throws IllegalStateException at the end if key or
     * value never appeared.
     */
    @Override
    @SuppressWarnings("checkstyle:MethodLength")
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Reset the message to clear old data.
        clear();

        // Convert the relative size to the absolute ending index.
        int _endIdx = _buffer.readerIndex() + _size;

        // Parse fields in a loop until all bytes are consumed.
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {

                // 10 = (1 << 3) | 2 (for field 1 with wire type 2 - length-delimited)
                case _KEY_TAG:
                {
                    // Mark field as present (set bit 0).
                    _bitField0 |= _KEY_MASK;

                    // Read length.
                    _keyLen = ProtoCodecUtils.readVarInt(_buffer);
                    _buffer.readerIndex();
                    // Set the string.
                    key = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _keyLen);
                    // Skip _keyLen bytes.
                    _buffer.skipBytes(_keyLen);
                }
                break;

                // 18 = (2 << 3) | 2 (for field 2 with wire type 2 - length-delimited)
                case _VALUE_TAG:
                {
                    // Mark field as present (set bit 1).
                    _bitField0 |= _VALUE_MASK;

                    // Read length.
                    _valueLen = ProtoCodecUtils.readVarInt(_buffer);
                    _buffer.readerIndex();
                    // Set the string.
                    this.value =
                            ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _valueLen);
                    // Skip _valueLen bytes.
                    _buffer.skipBytes(_valueLen);
                }
                break;

                // Unknown tags are skipped, so messages carrying extra fields still parse.
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        // Check if all required fields are set.
        checkRequiredFields();

        // Save buffer handle for later use.
        this._parsedBuffer = _buffer;
    }

    /**
     * Every field is decoded inside parseFrom, so nothing is read from the buffer later.
     */
    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Returns the buffer given to the last parseFrom, or null if the message was never parsed or
     * was cleared since.
     */
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    @SuppressWarnings("checkstyle:MethodLength")
    public PbKeyValue clear() {
        // Reset all fields to their default value.
        key = null;
        _keyLen = -1;

        value = null;
        _valueLen = -1;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set on _other and leaves the other fields here as they are. The
     * setters recompute the cached byte lengths.
     */
    public PbKeyValue copyFrom(PbKeyValue _other) {
        _cachedSize = -1;
        if (_other.hasKey()) {
            setKey(_other.getKey());
        }

        if (_other.hasValue()) {
            setValue(_other.getValue());
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with the whole array readable. Resetting the writer index to 0 lets
        // writeTo fill the array from the start instead of running past its fixed capacity.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds two required string fields and encodes them in protobuf wire format. Each setter stores
 * the string, sets its bit in _bitField0, caches its UTF-8 byte length and invalidates the cached
 * total size, and writeTo and totalSize then use those cached lengths instead of measuring again.
 * Writing and sizing both throw IllegalStateException unless both fields are set, and parsing
 * applies the same check after reading, so an instance missing either field can be neither
 * serialized nor accepted from input.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Protocol buffer for org.apache.fluss.rpc.messages.ApiVersionsRequest
 */
public final class ApiVersionsRequest implements ApiMessage {
    private String clientSoftwareName;
    /**
     * Cached UTF-8 byte length of clientSoftwareName, or -1 while unset; it is written as the
     * length prefix and summed by totalSize.
     */
    private int _clientSoftwareNameLen = -1;
    private static final int _CLIENT_SOFTWARE_NAME_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field number 1 shifted left three bits with wire type 2 (length-delimited): (1 <<
     * 3) | 2.
     */
    private static final int _CLIENT_SOFTWARE_NAME_TAG = 10;
    /**
     * Comes to one byte, since a varint below 128 fits in a single byte.
     */
    private static final int _CLIENT_SOFTWARE_NAME_TAG_SIZE
            = ProtoCodecUtils.computeVarIntSize(_CLIENT_SOFTWARE_NAME_TAG);
    private static final int _CLIENT_SOFTWARE_NAME_MASK = 1 << 0;

    public boolean hasClientSoftwareName() {
        return (_bitField0 & _CLIENT_SOFTWARE_NAME_MASK) != 0;
    }

    /**
     * Throws instead of returning null, so callers should test hasClientSoftwareName first.
     */
    public String getClientSoftwareName() {
        if (!hasClientSoftwareName()) {
            throw new IllegalStateException("Field 'client_software_name' is not set");
        }
        return clientSoftwareName;
    }

    public ApiVersionsRequest setClientSoftwareName(String clientSoftwareName) {
        if (clientSoftwareName == null) {
            throw new NullPointerException("Field 'client_software_name' cannot be null");
        }
        this.clientSoftwareName = clientSoftwareName;
        _bitField0 |= _CLIENT_SOFTWARE_NAME_MASK;
        // The length is measured once here so that totalSize and writeTo need not encode the
        // string again.
        _clientSoftwareNameLen = ProtoCodecUtils.computeStringUTF8Size(clientSoftwareName);
        _cachedSize = -1;
        return this;
    }

    public ApiVersionsRequest clearClientSoftwareName() {
        _bitField0 &= ~_CLIENT_SOFTWARE_NAME_MASK;
        this.clientSoftwareName = null;
        _clientSoftwareNameLen = -1;
        return this;
    }

    private int _clientSoftwareVersionLen = -1;
    private static final int _CLIENT_SOFTWARE_VERSION_FIELD_NUMBER = 2;
    /**
     * Tag 18 is (2 << 3) | 2: field 2, length-delimited.
     */
    private static final int _CLIENT_SOFTWARE_VERSION_TAG = 18;
    private static final int _CLIENT_SOFTWARE_VERSION_TAG_SIZE
            = ProtoCodecUtils.computeVarIntSize(_CLIENT_SOFTWARE_VERSION_TAG);
    private static final int _CLIENT_SOFTWARE_VERSION_MASK = 1 << 1;
    private int _bitField0;
    /**
     * Both field bits are required; checkRequiredFields compares the set bits in _bitField0
     * against this mask.
     */
    private static final int _REQUIRED_FIELDS_MASK0
            = 0 | _CLIENT_SOFTWARE_NAME_MASK | _CLIENT_SOFTWARE_VERSION_MASK;

    public boolean hasClientSoftwareVersion() {
        return (_bitField0 & _CLIENT_SOFTWARE_VERSION_MASK) != 0;
    }

    public String getClientSoftwareVersion() {
        if (!hasClientSoftwareVersion()) {
            throw new IllegalStateException("Field 'client_software_version' is not set");
        }
        return clientSoftwareVersion;
    }

    public ApiVersionsRequest setClientSoftwareVersion(String clientSoftwareVersion) {
        if (clientSoftwareVersion == null) {
            throw new NullPointerException("Field 'client_software_version' cannot be null");
        }
        this.clientSoftwareVersion = clientSoftwareVersion;
        _bitField0 |= _CLIENT_SOFTWARE_VERSION_MASK;
        _clientSoftwareVersionLen = ProtoCodecUtils.computeStringUTF8Size(clientSoftwareVersion);
        _cachedSize = -1;
        return this;
    }

    public ApiVersionsRequest clearClientSoftwareVersion() {
        _bitField0 &= ~_CLIENT_SOFTWARE_VERSION_MASK;
        this.clientSoftwareVersion = null;
        _clientSoftwareVersionLen = -1;
        return this;
    }

    private String clientSoftwareVersion;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Checked before any byte is written, so a missing field fails the call before anything
        // reaches the buffer.
        checkRequiredFields();
        // Each field goes out as its tag, a varint byte length, then the string bytes, in
        // field-number order.
        _w.writeVarInt(_CLIENT_SOFTWARE_NAME_TAG);
        _w.writeVarInt(_clientSoftwareNameLen);
        _w.writeString(clientSoftwareName, _clientSoftwareNameLen);
        _w.writeVarInt(_CLIENT_SOFTWARE_VERSION_TAG);
        _w.writeVarInt(_clientSoftwareVersionLen);
        _w.writeString(clientSoftwareVersion, _clientSoftwareVersionLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The required-field check runs before the cache lookup, so an incomplete message throws
        // even when a size is cached.
        if (_cachedSize > -1) { return _cachedSize; }
        int _size = 0;
        // Example: a 5-byte name and a 3-byte version give (1 + 1 + 5) + (1 + 1 + 3) = 12 bytes.
        _size += _CLIENT_SOFTWARE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_clientSoftwareNameLen);
        _size += _clientSoftwareNameLen;
        _size += _CLIENT_SOFTWARE_VERSION_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_clientSoftwareVersionLen);
        _size += _clientSoftwareVersionLen;

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field is counted toward the zero-copy size, so this is always 0.
        int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer,
                          int _size) {
        // Clearing first resets the bits and strings, so a field absent from the input cannot
        // carry over from an earlier use of the instance.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag) {
                case _CLIENT_SOFTWARE_NAME_TAG: {
                    _bitField0 |= _CLIENT_SOFTWARE_NAME_MASK;
                    _clientSoftwareNameLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _readerIndex = _buffer.readerIndex();
                    // The string is read at an explicit index, and skipBytes then moves the reader
                    // index past its bytes.
                    clientSoftwareName = ProtoCodecUtils.readString(_buffer, _readerIndex, _clientSoftwareNameLen);
                    _buffer.skipBytes(_clientSoftwareNameLen);
                    break;
                }
                case _CLIENT_SOFTWARE_VERSION_TAG: {
                    _bitField0 |= _CLIENT_SOFTWARE_VERSION_MASK;
                    _clientSoftwareVersionLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _readerIndex = _buffer.readerIndex();
                    clientSoftwareVersion = ProtoCodecUtils.readString(_buffer, _readerIndex, _clientSoftwareVersionLen);
                    _buffer.skipBytes(_clientSoftwareVersionLen);
                    break;
                }
                default:
                    // Unknown tags are skipped together with their payloads so the loop can
                    // continue at the next field.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Throws IllegalStateException after the whole read if either field was absent; a field
        // that occurs twice keeps its last value.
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

    /**
     * Resets both strings and their lengths, the presence bits, the cached size and the parsed
     * buffer reference, and returns this for chaining.
     */
    public ApiVersionsRequest clear() {
        this.clientSoftwareName = null;
        _clientSoftwareNameLen = -1;

        this.clientSoftwareVersion = null;
        _clientSoftwareVersionLen = -1;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set in _other, through the setters so lengths are recomputed; fields
     * unset in _other keep their current values here.
     */
    public ApiVersionsRequest copyFrom(ApiVersionsRequest _other) {
        _cachedSize = -1;
        if (_other.hasClientSoftwareName()) {
            setClientSoftwareName(_other.clientSoftwareName);
        }
        if (_other.hasClientSoftwareVersion()) {
            setClientSoftwareVersion(_other.clientSoftwareVersion);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize also runs the required-field check, so an incomplete message throws before the
        // array is allocated.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Treats the whole array as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

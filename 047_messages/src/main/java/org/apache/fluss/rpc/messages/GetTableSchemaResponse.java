/*
 * Holds a reply carrying a schema id and a schema given as raw bytes, and converts it to and from
 * the protobuf wire format. Setters record each field in a presence bit mask and reset a cached
 * byte size. totalSize and writeTo both require both fields to be present and emit them in field
 * order. parseFrom clears the object, fills fields from tagged entries until the given size is
 * used up, and skips unknown tags.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class GetTableSchemaResponse implements ApiMessage {
    private int schemaId;
    private static final int _SCHEMA_ID_FIELD_NUMBER = 1;
    /**
     * Protobuf key for field 1 with varint wire type: (1 << 3) | 0 = 8.
     */
    private static final int _SCHEMA_ID_TAG = 8;
    private static final int _SCHEMA_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SCHEMA_ID_TAG);
    /**
     * Bit 0 of _bitField0 marks schema_id as present; schema_json uses bit 1.
     */
    private static final int _SCHEMA_ID_MASK = 1;

    public boolean hasSchemaId() {
        return (_bitField0 & _SCHEMA_ID_MASK) != 0;
    }

    public int getSchemaId() {
        // A zero value and an unset field are told apart only by the presence bit, so reading an
        // unset id throws rather than returning 0.
        if (!hasSchemaId()) {
            throw new IllegalStateException("Field 'schema_id' is not set");
        }
        return schemaId;
    }

    public GetTableSchemaResponse setSchemaId(int schemaId) {
        this.schemaId = schemaId;
        _bitField0 |= _SCHEMA_ID_MASK;
        // Any later totalSize call must recompute, because the varint length of the id may have
        // changed.
        _cachedSize = -1;
        return this;
    }

    /**
     * Only the presence bit is dropped; schema_id is required, so a later write or totalSize call
     * throws until it is set again.
     */
    public GetTableSchemaResponse clearSchemaId() {
        _bitField0 &= ~_SCHEMA_ID_MASK;
        return this;
    }

    private byte[] schemaJson = null;
    /**
     * -1 marks "no bytes"; it is reset together with the array in clear and clearSchemaJson.
     */
    private int _schemaJsonLen = -1;

    private static final int _SCHEMA_JSON_FIELD_NUMBER = 2;
    /**
     * Protobuf key for field 2 with length-delimited wire type: (2 << 3) | 2 = 18.
     */
    private static final int _SCHEMA_JSON_TAG = 18;
    private static final int _SCHEMA_JSON_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_SCHEMA_JSON_TAG);
    private static final int _SCHEMA_JSON_MASK = 2;

    public boolean hasSchemaJson() {
        return (_bitField0 & _SCHEMA_JSON_MASK) != 0;
    }

    public int getSchemaJsonSize() {
        if (!hasSchemaJson()) {
            throw new IllegalStateException("Field 'schema_json' is not set");
        }
        return _schemaJsonLen;
    }

    /**
     * Unlike getSchemaJsonSize, this does no presence check and returns null after clear.
     */
    public byte[] getSchemaJson() {
        return schemaJson;
    }

    public GetTableSchemaResponse setSchemaJson(byte[] schemaJson) {
        this.schemaJson = schemaJson;
        _bitField0 |= _SCHEMA_JSON_MASK;
        // The argument must not be null, since its length is read here; the array is stored as
        // given, not copied.
        _schemaJsonLen = schemaJson.length;
        _cachedSize = -1;
        return this;
    }

    public GetTableSchemaResponse clearSchemaJson() {
        _bitField0 &= ~_SCHEMA_JSON_MASK;
        schemaJson = null;
        _schemaJsonLen = -1;
        return this;
    }

    private int _bitField0;

    /**
     * Value 3 covers both presence bits, so both fields are required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 3;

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

        _w.writeVarInt(_SCHEMA_ID_TAG);
        _w.writeVarInt(schemaId);

        _w.writeVarInt(_SCHEMA_JSON_TAG);
        // The length prefix comes before the raw bytes, as the length-delimited wire type needs.
        _w.writeVarInt(_schemaJsonLen);
        _w.writeByteArray(schemaJson, 0, _schemaJsonLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The required check runs before the cached value is returned, so a missing field throws
        // even when a size is cached.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        _size += _SCHEMA_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(schemaId);

        _size += _SCHEMA_JSON_TAG_SIZE;
        // Example: id 5 and 20 JSON bytes give 1 + 1 + 1 + 1 + 20 = 24 bytes.
        _size += ProtoCodecUtils.computeVarIntSize(_schemaJsonLen) + _schemaJsonLen;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field here is written by reference, so the zero-copy part is always 0.
        int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first keeps values from a previous use of this object out of the result.
        clear();

        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _SCHEMA_ID_TAG:
                    {
                        _bitField0 |= _SCHEMA_ID_MASK;
                        schemaId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _SCHEMA_JSON_TAG:
                    {
                        _bitField0 |= _SCHEMA_JSON_MASK;
                        _schemaJsonLen = ProtoCodecUtils.readVarInt(_buffer);
                        // The bytes are copied out into a new array, so schemaJson does not point
                        // into the parsed buffer.
                        schemaJson = new byte[_schemaJsonLen];
                        _buffer.readBytes(schemaJson);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped, so messages carrying extra fields still parse.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }

        // Throws after reading if either field never appeared in the input.
        checkRequiredFields();

        // Kept so getParsedByteBuf can hand back the buffer this message was read from.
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

    public GetTableSchemaResponse clear() {

        schemaJson = null;
        _schemaJsonLen = -1;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;

        return this;
    }

    /**
     * Fields the other object lacks are left as they are here; the JSON array is shared with the
     * other object, not copied.
     */
    public GetTableSchemaResponse copyFrom(GetTableSchemaResponse _other) {
        _cachedSize = -1;
        if (_other.hasSchemaId()) {
            setSchemaId(_other.schemaId);
        }

        if (_other.hasSchemaJson()) {
            setSchemaJson(_other.getSchemaJson());
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] bytes = new byte[totalSize()];
        // The writer index is reset to 0 so writeTo fills the wrapped array from its start;
        // totalSize made it exactly large enough.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

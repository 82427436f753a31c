/*
 * Encodes and decodes a request carrying one required string, the producer id, as a protobuf-style
 * length-delimited field. setProducerId rejects null, sets the presence bit and caches the id's
 * UTF-8 byte count. writeTo writes the tag, that count and the bytes, and totalSize sums the same
 * parts and caches the result. parseFrom clears prior state, consumes exactly the given number of
 * bytes and then throws IllegalStateException if the id was absent.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class DeleteProducerOffsetsRequest implements ApiMessage {
    public boolean hasProducerId() { return (_bitField0 & _PRODUCER_ID_MASK) != 0; }
    public String getProducerId() { if (!hasProducerId()) throw new IllegalStateException("Field 'producer_id' is not set"); return producerId; }
    /**
     * Caching the byte length here lets both totalSize and writeTo use it without re-encoding. The
     * size cache is invalidated because the length may have changed.
     */
    public DeleteProducerOffsetsRequest setProducerId(String producerId) { if (producerId == null) throw new NullPointerException("Field 'producer_id' cannot be null"); this.producerId = producerId; _bitField0 |= _PRODUCER_ID_MASK; _producerIdLen = ProtoCodecUtils.computeStringUTF8Size(producerId); _cachedSize = -1; return this; }
    /**
     * Resets the presence bit, the value and the cached length, but leaves _cachedSize as it is.
     */
    public DeleteProducerOffsetsRequest clearProducerId() { _bitField0 &= ~_PRODUCER_ID_MASK; this.producerId = null; _producerIdLen = -1; return this; }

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
        _w.writeVarInt(_PRODUCER_ID_TAG);
        _w.writeVarInt(_producerIdLen);
        // The count written on the line above must match the bytes written here, which holds
        // because both come from _producerIdLen.
        _w.writeString(producerId, _producerIdLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) { return _cachedSize; }
        int _size = 0;
        _size += _PRODUCER_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_producerIdLen);
        // Example: for producer id "p-1", the tag takes 1 byte, the length 3 takes 1 varint byte,
        // and the text adds 3 bytes, giving 7.
        _size += _producerIdLen;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // The end index is fixed before the loop, so the loop stops after _size bytes even when
        // the buffer continues.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
        int _tag = ProtoCodecUtils.readVarInt(_buffer);
        switch (_tag) {
        case _PRODUCER_ID_TAG:
            _bitField0 |= _PRODUCER_ID_MASK;
            _producerIdLen = ProtoCodecUtils.readVarInt(_buffer);
            producerId = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _producerIdLen);
            // The string is read at an explicit index, so the reader is advanced past it here.
            // Otherwise the string bytes would be read as the next tag.
            _buffer.skipBytes(_producerIdLen);
            break;
        default:
            // Any other tag is passed over by its wire type, so input with extra fields still
            // parses.
            ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            break;
        }
        }
        // Checked once after all fields are read, because the id may appear anywhere in the byte
        // range.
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

    public DeleteProducerOffsetsRequest clear() {
        producerId = null;
        _producerIdLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public DeleteProducerOffsetsRequest copyFrom(DeleteProducerOffsetsRequest _other) {
        _cachedSize = -1;
        // Goes through the setter, so the null check, presence bit and cached length are all set
        // as if the caller had set the id.
        if (_other.hasProducerId()) { setProducerId(_other.getProducerId()); }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The array is wrapped as already full, so the writer index must be rewound to 0 before
        // writing.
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

    private String producerId;
    /**
     * Holds -1 when no id is set; otherwise it holds the id's UTF-8 byte count.
     */
    private int _producerIdLen = -1;
    private static final int _PRODUCER_ID_FIELD_NUMBER = 1;
    /**
     * Field 1 with wire type 2: (1 << 3) | 2 = 10.
     */
    private static final int _PRODUCER_ID_TAG = 10;
    private static final int _PRODUCER_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PRODUCER_ID_TAG);
    private static final int _PRODUCER_ID_MASK = 1;

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 1;
}

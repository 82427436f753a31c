/*
 * Carries one required producer id string and encodes it as a single length-delimited protobuf
 * field. setProducerId stores the string together with its UTF-8 byte length, which totalSize and
 * writeTo both reuse instead of measuring again. parseFrom clears the object, reads tags until the
 * given byte count is used up, skips unknown ones, and throws if no producer id was found. writeTo
 * and totalSize throw the same way when the id is unset.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class GetProducerOffsetsRequest implements ApiMessage {

    private String producerId;
    /**
     * UTF-8 byte length of producerId, or -1 when unset. For example, "p-1" gives 3.
     */
    private int _producerIdLen = -1;
    private static final int _PRODUCER_ID_FIELD_NUMBER = 1;
    /**
     * Field 1 with the length-delimited wire type: (1 << 3) | 2 = 10.
     */
    private static final int _PRODUCER_ID_TAG = 0x0000000A;
    private static final int _PRODUCER_ID_TAG_SIZE = 1;

    private static final int _PRODUCER_ID_MASK = 0x1;

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    public boolean hasProducerId() {
        return (_bitField0 & _PRODUCER_ID_MASK) != 0;
    }

    public String getProducerId() {
        if (!hasProducerId()) {
            throw new IllegalStateException("Field 'producer_id' is not set");
        }
        return this.producerId;
    }

    /**
     * Sets the 'producer_id' field.
     *
     * <p>Producer ID to query offsets for
     *
     * @return this builder
     */
    public GetProducerOffsetsRequest setProducerId(String producerId) {
        // Null is rejected at once, so the length computation and later writes never see it.
        if (producerId == null) {
            throw new NullPointerException("Field 'producer_id' cannot be null");
        }
        this.producerId = producerId;
        _bitField0 |= _PRODUCER_ID_MASK;
        // The length is computed once here, so writeTo can emit the prefix and then exactly that
        // many string bytes.
        this._producerIdLen = ProtoCodecUtils.computeStringUTF8Size(producerId);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the 'producer_id' field.
     *
     * @return this builder
     */
    public GetProducerOffsetsRequest clearProducerId() {
        _bitField0 &= ~_PRODUCER_ID_MASK;

        this.producerId = null;
        this._producerIdLen = -1;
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
        // Throws before anything is written if producer_id is unset.
        checkRequiredFields();
        _w.writeVarInt(_PRODUCER_ID_TAG);
        _w.writeVarInt(this._producerIdLen);
        _w.writeString(this.producerId, this._producerIdLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Example: "p-1" costs 1 tag byte, 1 length byte and 3 string bytes, 5 in all.
        _size += _PRODUCER_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(this._producerIdLen);
        _size += this._producerIdLen;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // There are no nested messages, so nothing counts toward the zero-copy size.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PRODUCER_ID_TAG:
                    {

                        _bitField0 |= _PRODUCER_ID_MASK;
                        this._producerIdLen = ProtoCodecUtils.readVarInt(_buffer);
                        // readString is given an absolute start index. skipBytes then moves the
                        // reader past the string, so the next tag is read after it.
                        int _start_producerId = _buffer.readerIndex();
                        this.producerId =
                                ProtoCodecUtils.readString(_buffer, _start_producerId, this._producerIdLen);
                        _buffer.skipBytes(this._producerIdLen);

                        break;
                    }

                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Throws if the parsed range held no producer_id tag.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return this._parsedBuffer;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public GetProducerOffsetsRequest clear() {

        this.producerId = null;
        this._producerIdLen = -1;
        this._parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public GetProducerOffsetsRequest copyFrom(GetProducerOffsetsRequest _other) {
        // Copies only when the other object has a producer id; otherwise this object keeps its own
        // value.
        _cachedSize = -1;
        if (_other.hasProducerId()) {
            setProducerId(_other.getProducerId());
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The wrapped array's writer index starts at its end, so it is reset to 0 before writing
        // the totalSize bytes.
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

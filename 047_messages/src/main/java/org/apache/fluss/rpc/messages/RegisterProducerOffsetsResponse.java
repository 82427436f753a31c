/*
 * Carries one optional int, result, encoded as protobuf field 1 with the varint wire type (tag 8).
 * No field is required, so an unset message is valid and encodes to zero bytes. Presence is
 * tracked in one bit of _bitField0, and getResult throws when that bit is clear. totalSize caches
 * the encoded length until setResult, clearResult or clear resets the cache to -1.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** The response to register producer offsets. */
public final class RegisterProducerOffsetsResponse implements ApiMessage {
    private int result;
    private static final int _RESULT_FIELD_NUMBER = 1;
    private static final int _RESULT_TAG = 8;
    private static final int _RESULT_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_RESULT_TAG);
    private static final int _RESULT_MASK = 1;
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public boolean hasResult() {
        return (_bitField0 & _RESULT_MASK) != 0;
    }

    /** Returns the value of the <b>result</b> field. Throws IllegalStateException if field is not set. */
    public int getResult() {
        // The presence bit, not the int value, decides whether result is set, since 0 is a valid
        // result.
        if ((_bitField0 & _RESULT_MASK) == 0) {
            throw new IllegalStateException("Field 'result' is not set");
        }
        return result;
    }

    /** Sets the value for <b>result</b> field. */
    public RegisterProducerOffsetsResponse setResult(int result) {
        this.result = result;
        _bitField0 |= _RESULT_MASK;
        _cachedSize = -1;
        return this;
    }

    public RegisterProducerOffsetsResponse clearResult() {
        // Only the presence bit is cleared; the stored int stays but can no longer be read through
        // getResult.
        _bitField0 &= ~_RESULT_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Nothing is written when result is unset.
        if (hasResult()) {
            _w.writeVarInt(_RESULT_TAG);
            _w.writeVarInt(result);
        }
    }

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Example: result 5 fits in 1 varint byte, so the message is 1 tag byte + 1 = 2 bytes.
        if (hasResult()) {
            _size += _RESULT_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(result);
        }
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
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _RESULT_TAG:
                    {
                        _bitField0 |= _RESULT_MASK;
                        // A repeated tag overwrites the earlier value.
                        result = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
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
     * Clears the message, drops the parsed buffer and invalidates cached byte array size. Resets
     * the bit field to zero.
     */
    public RegisterProducerOffsetsResponse clear() {
        // result itself is not reset, but with the bit cleared it reads as absent.
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public RegisterProducerOffsetsResponse copyFrom(RegisterProducerOffsetsResponse _other) {
        _cachedSize = -1;
        if (_other.hasResult()) {
            // The field is read directly, since presence was already checked through hasResult.
            setResult(_other.result);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // An unset message yields a zero-length array.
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

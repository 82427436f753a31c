package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Represent a single value in a row. */
public final class PbValue implements ApiMessage {
    private byte[] values = null;
    private int _valuesLen = -1;
    private static final int _VALUES_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 2 = 10, a length-delimited field, so the byte count precedes the bytes.
     */
    private static final int _VALUES_TAG = 10;
    private static final int _VALUES_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_VALUES_TAG);

    /**
     * Checks whether the field 'values' has been set or not.
     *
     * @return {@code true} if field 'values' is set, {@code false} otherwise
     */
    public boolean hasValues() {
        return (_bitField0 & _VALUES_MASK) != 0;
    }

    /**
     * Gets the length in bytes of field 'values'.
     *
     * @return the length in bytes of field 'values'
     */
    public int getValuesSize() {
        if (!hasValues()) {
            throw new IllegalStateException("Field 'values' is not set");
        }
        return _valuesLen;
    }

    /**
     * Gets the value of field 'values'.
     *
     * @return the value of field 'values'
     */
    public byte[] getValues() {
        // Unlike getValuesSize, this does not check hasValues. It returns null when the field is
        // unset.
        return this.values;
    }

    /**
     * Sets the values.
     *
     * @param values value in row
     * @return this message, so it can be chained with other methods
     */
    public PbValue setValues(byte[] values) {
        // The array is kept by reference, not copied, so later changes to its contents show up in
        // the encoded output. A null array throws NullPointerException at values.length.
        this.values = values;
        _bitField0 |= _VALUES_MASK;
        _valuesLen = values.length;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'values'.
     *
     * @return this message, so it can be chained with other methods
     */
    public PbValue clearValues() {
        _bitField0 &= ~_VALUES_MASK;
        this.values = null;
        _valuesLen = -1;
        _cachedSize = -1;
        return this;
    }

    private static final int _VALUES_MASK = 0x1 << 0;
    private int _bitField0;
    /**
     * No field is required, so there is no required-field check. An empty message encodes to zero
     * bytes.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {

        // write 'values'
        if (hasValues()) {
            _w.writeVarInt(_VALUES_TAG);
            _w.writeVarInt(_valuesLen); // the length of byte array
            _w.writeByteArray(this.values, 0, _valuesLen);
        }
    }

    private int _cachedSize = -1;

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        // _size of 'values'
        if (hasValues()) {
            _size += _VALUES_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_valuesLen);
            _size += _valuesLen;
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
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _VALUES_TAG:
                    {
                        _bitField0 |= _VALUES_MASK;
                        this._valuesLen = ProtoCodecUtils.readVarInt(_buffer);
                        // A fresh array is filled from the buffer, so the parsed value does not
                        // depend on the buffer afterwards.
                        values = new byte[_valuesLen];
                        _buffer.readBytes(values);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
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

    private ByteBuf _parsedBuffer;

    public PbValue clear() {
        this.values = null;
        this._valuesLen = -1;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    public PbValue copyFrom(PbValue _other) {
        _cachedSize = -1;
        if (_other.hasValues()) {
            // The array is shared with _other, not copied.
            setValues(_other.getValues());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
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
}

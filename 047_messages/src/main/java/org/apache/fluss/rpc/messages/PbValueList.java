package org.apache.fluss.rpc.messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** List of values encoded in byte array. */
public final class PbValueList implements ApiMessage {
    /**
     * Each holder keeps a byte array and its length. The list is created on first use, and
     * _valuesCount tracks its size.
     */
    private List<ProtoCodecUtils.BytesHolder> values = null;
    private int _valuesCount = 0;
    private static final int _VALUES_FIELD_NUMBER = 1;
    /**
     * Every element uses the same tag, 10. A repeated length-delimited field is sent as one tag,
     * length and bytes per element.
     */
    private static final int _VALUES_TAG = 10;
    private static final int _VALUES_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_VALUES_TAG);

    /**
     * Gets the number of field 'values'.
     *
     * @return the number of field 'values'
     */
    public int getValuesCount() {
        return _valuesCount;
    }

    /**
     * Gets the size of the element at {@code idx} from the field 'values'.
     *
     * @param idx the index of the elements to get.
     * @return the length in bytes of the element at {@code idx}
     * @throws IndexOutOfBoundsException if {@code idx} is negative or greater than or equal to
     *     {@code this.getValuesCount()}
     */
    public int getValueSizeAt(int idx) {
        if (idx < 0 || idx >= _valuesCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _valuesCount + ") for field 'values'");
        }
        return values.get(idx).len;
    }

    /**
     * Gets the element at {@code idx} from the field 'values'.
     *
     * @param idx the index of the elements to get.
     * @return the element at {@code idx}
     * @throws IndexOutOfBoundsException if {@code idx} is negative or greater than or equal to
     *     {@code this.getValuesCount()}
     */
    public byte[] getValueAt(int idx) {
        if (idx < 0 || idx >= _valuesCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _valuesCount + ") for field 'values'");
        }
        return values.get(idx).b;
    }

    /**
     * Adds a value to the field 'values'.
     *
     * @param value value in row
     */
    public void addValue(byte[] value) {
        if (this.values == null) {
            this.values = new ArrayList<ProtoCodecUtils.BytesHolder>();
        }
        ProtoCodecUtils.BytesHolder _bh = _newValueBytesHolder();
        this._cachedSize = -1;
        // The array is stored by reference, not copied.
        _bh.b = value;
        _bh.len = value.length;
    }

    private ProtoCodecUtils.BytesHolder _newValueBytesHolder() {
        if (this.values == null) {
            this.values = new ArrayList<ProtoCodecUtils.BytesHolder>();
        }

        ProtoCodecUtils.BytesHolder _bh = new ProtoCodecUtils.BytesHolder();
        this.values.add(_bh);
        _valuesCount++;
        return _bh;
    }

    /**
     * Removes all elements from the field 'values'.
     *
     * @return this message, so it can be chained with other methods
     */
    public PbValueList clearValues() {
        this.values = null;
        _valuesCount = 0;
        _cachedSize = -1;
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
        // Elements are written in insertion order, each with its own tag and length prefix.
        for (int i = 0; i < _valuesCount; i++) {
            ProtoCodecUtils.BytesHolder _bh = values.get(i);

            // write 'values'
            _w.writeVarInt(_VALUES_TAG);
            _w.writeVarInt(_bh.len); // the length of byte array
            _w.writeByteArray(_bh.b, 0, _bh.len);
        }
    }

    private int _cachedSize = -1;

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        // Example: elements of 2 and 300 bytes take (1 + 1 + 2) + (1 + 2 + 300) = 307 bytes, since
        // a length of 300 needs two varint bytes.
        for (int i = 0; i < _valuesCount; i++) {
            ProtoCodecUtils.BytesHolder _bh = values.get(i);
            // _size of 'values'
            _size += _VALUES_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_bh.len);
            _size += _bh.len;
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
        // Clearing first drops elements from an earlier parse. Each values tag read below then
        // appends one element.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _VALUES_TAG:
                    {
                        ProtoCodecUtils.BytesHolder _valuesBh = this._newValueBytesHolder();
                        _valuesBh.len = ProtoCodecUtils.readVarInt(_buffer);
                        // The bytes are copied into a new array, so the elements do not depend on
                        // the buffer afterwards.
                        _valuesBh.b = new byte[_valuesBh.len];
                        _buffer.readBytes(_valuesBh.b);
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

    public PbValueList clear() {
        this.values = null;
        this._valuesCount = 0;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * _other's elements are appended after any already here rather than replacing them, and the
     * arrays are shared, not copied.
     */
    public PbValueList copyFrom(PbValueList _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getValuesCount(); i++) {
            this.addValue(_other.getValueAt(i));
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

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;
}

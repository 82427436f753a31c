/*
 * Carries one required string, rebalance_id, encoded as protobuf field 1 with the length-delimited
 * wire type (tag 10). The setter stores the string, sets its presence bit and caches its UTF-8
 * byte length, which totalSize and writeTo then reuse instead of measuring it again. writeTo,
 * totalSize and parseFrom all call checkRequiredFields, so serializing an unset message or parsing
 * bytes that lack the id throws IllegalStateException.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** The rebalance response. */
public final class RebalanceResponse implements ApiMessage {
    private String rebalanceId;
    /**
     * UTF-8 byte length of rebalanceId, or -1 while unset; it differs from String.length() for
     * non-ASCII text.
     */
    private int _rebalanceIdLen = -1;
    private static final int _REBALANCE_ID_FIELD_NUMBER = 1;
    private static final int _REBALANCE_ID_TAG = 10;
    private static final int _REBALANCE_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_REBALANCE_ID_TAG);
    private static final int _REBALANCE_ID_MASK = 1;
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = _REBALANCE_ID_MASK;

    public boolean hasRebalanceId() {
        return (_bitField0 & _REBALANCE_ID_MASK) != 0;
    }

    /**
     * Returns the value of the <b>rebalance_id</b> field. Throws IllegalStateException if field is
     * not set.
     */
    public String getRebalanceId() {
        // The presence bit, not a null check, decides whether the field is set.
        if ((_bitField0 & _REBALANCE_ID_MASK) == 0) {
            throw new IllegalStateException("Field 'rebalance_id' is not set");
        }
        return rebalanceId;
    }

    /** Sets the value for <b>rebalance_id</b> field. */
    public RebalanceResponse setRebalanceId(String rebalanceId) {
        if (rebalanceId == null) {
            throw new NullPointerException("Field 'rebalance_id' cannot be null");
        }
        this.rebalanceId = rebalanceId;
        _bitField0 |= _REBALANCE_ID_MASK;
        // Measured once here so the size and write paths use the same byte count as the length
        // prefix.
        _rebalanceIdLen = ProtoCodecUtils.computeStringUTF8Size(rebalanceId);
        _cachedSize = -1;
        return this;
    }

    public RebalanceResponse clearRebalanceId() {
        _bitField0 &= ~_REBALANCE_ID_MASK;
        rebalanceId = null;
        _rebalanceIdLen = -1;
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
        checkRequiredFields();
        _w.writeVarInt(_REBALANCE_ID_TAG);
        // The length prefix precedes the string bytes so a reader knows where the field ends.
        _w.writeVarInt(_rebalanceIdLen);
        _w.writeString(rebalanceId, _rebalanceIdLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The required check runs before the cached value is returned, so a cached size never
        // hides a missing id.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Example: "abc" is 3 UTF-8 bytes, so the size is 1 tag byte + 1 length byte + 3 = 5.
        _size += _REBALANCE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_rebalanceIdLen);
        _size += _rebalanceIdLen;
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
                case _REBALANCE_ID_TAG:
                    {
                        _bitField0 |= _REBALANCE_ID_MASK;
                        _rebalanceIdLen = ProtoCodecUtils.readVarInt(_buffer);
                        // The string is read from this absolute start index using the length just
                        // decoded.
                        final int _idStart = _buffer.readerIndex();

                        rebalanceId =
                                ProtoCodecUtils.readString(_buffer, _idStart, _rebalanceIdLen);
                        // Advances the reader past the string bytes so the next tag is read after
                        // them.
                        _buffer.skipBytes(_rebalanceIdLen);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Rejects input in which tag 10 never appeared.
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
        // Every bit in the mask must be set; here the mask holds only the rebalance_id bit.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Clears the message, drops the parsed buffer and invalidates cached byte array size. Resets
     * the bit field to zero.
     */
    public RebalanceResponse clear() {
        rebalanceId = null;
        _rebalanceIdLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public RebalanceResponse copyFrom(RebalanceResponse _other) {
        _cachedSize = -1;
        // The id is copied only when the source has one; otherwise this message keeps its current
        // value.
        if (_other.hasRebalanceId()) {
            setRebalanceId(_other.getRebalanceId());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize throws before allocation when the id is unset.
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

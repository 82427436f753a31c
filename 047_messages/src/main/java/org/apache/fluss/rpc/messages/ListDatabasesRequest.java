/*
 * Encodes a request with one optional boolean flag, include_summary, written as a varint field
 * only when set. Presence is tracked in one bit of _bitField0, so "unset" and "false" stay
 * distinct both in memory and on the wire. Nothing is required: an empty request sizes and writes
 * as zero bytes, and parsing never fails for a missing field.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class ListDatabasesRequest implements ApiMessage {
    public boolean hasIncludeSummary() {
        return (_bitField0 & _INCLUDE_SUMMARY_MASK) != 0;
    }

    /**
     * Whether to include database summaries in the response.
     */
    public boolean isIncludeSummary() {
        // Throws when unset, so callers that treat absence as false must check hasIncludeSummary
        // first.
        if (!hasIncludeSummary()) {
            throw new IllegalStateException("Field 'include_summary' is not set");
        }
        return includeSummary;
    }

    /**
     * Whether to include database summaries in the response.
     */
    public ListDatabasesRequest setIncludeSummary(boolean includeSummary) {
        this.includeSummary = includeSummary;
        _bitField0 |= _INCLUDE_SUMMARY_MASK;
        _cachedSize = -1;
        return this;
    }

    public ListDatabasesRequest clearIncludeSummary() {
        // Also marks the cached size stale, because the encoded length drops from 2 bytes to 0.
        _bitField0 &= ~_INCLUDE_SUMMARY_MASK;
        _cachedSize = -1;
        return this;
    }

    private boolean includeSummary;

    private static final int _INCLUDE_SUMMARY_FIELD_NUMBER = 1;

    /**
     * Booleans use varint wire type 0, so the tag is 1 << 3 = 8.
     */
    private static final int _INCLUDE_SUMMARY_TAG =
            (_INCLUDE_SUMMARY_FIELD_NUMBER << 3);

    private static final int _INCLUDE_SUMMARY_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_INCLUDE_SUMMARY_TAG);

    private static final int _INCLUDE_SUMMARY_MASK = 0x1;

    private int _bitField0;
    /**
     * The flag is optional, so the required mask is empty and no required-field check is made.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            0x0;
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // An explicitly set false is still written; only an unset flag is omitted.
        if (hasIncludeSummary()) {
            _w.writeVarInt(_INCLUDE_SUMMARY_TAG);
            _w.writeBoolean(includeSummary);
        }
    }

    private int _cachedSize = -1;

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        if (hasIncludeSummary()) {
            _size += _INCLUDE_SUMMARY_TAG_SIZE;
            // A boolean is written as one byte, so a set flag costs 1 tag byte + 1 = 2 bytes
            // whatever its value.
            _size += 1;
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
                case _INCLUDE_SUMMARY_TAG: {
                    _bitField0 |= _INCLUDE_SUMMARY_MASK;
                    // Only the value 1 becomes true; 0 or any other number read here becomes
                    // false.
                    includeSummary = ProtoCodecUtils.readVarInt(_buffer) == 1;
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // No required-field check follows, since nothing is required.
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

    private ByteBuf _parsedBuffer;

    public ListDatabasesRequest clear() {
        // includeSummary keeps its old value; with the bit cleared it is ignored.
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ListDatabasesRequest copyFrom(ListDatabasesRequest _other) {
        _cachedSize = -1;
        if (_other.hasIncludeSummary()) {
            // Copies the flag only if _other has it set; otherwise this request keeps its own
            // setting.
            setIncludeSummary(_other.includeSummary);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The writer index starts at 0 so writing begins at the array's first byte; an unset flag
        // yields an empty array.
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

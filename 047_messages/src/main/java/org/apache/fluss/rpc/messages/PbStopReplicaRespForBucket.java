/*
 * Holds one per-bucket stop-replica result and converts it to and from protobuf wire format,
 * exposing its error code and message through the ErrorMessage interface. Only the table bucket is
 * required. The error code and error message are written, counted and copied only when their bits
 * in _bitField0 are set. The error message's encoded length is computed once by setErrorMessage or
 * read by parseFrom, kept in _errorMessageLen, and reused by totalSize and writeTo. totalSize
 * caches its result in _cachedSize, and toByteArray allocates its array from that size before
 * writing.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Response for stopping a replica of a single table bucket. */
public final class PbStopReplicaRespForBucket implements ApiMessage, ErrorMessage {
    private PbTableBucket tableBucket;

    private static final int _TABLE_BUCKET_FIELD_NUMBER = 1;
    /**
     * Field 1, length-delimited: 1 << 3 | 2 = 10.
     */
    private static final int _TABLE_BUCKET_TAG = 10;
    private static final int _TABLE_BUCKET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_BUCKET_TAG);
    private static final int _TABLE_BUCKET_MASK = 0x1;

    public boolean hasTableBucket() {
        return (_bitField0 & _TABLE_BUCKET_MASK) != 0;
    }

    /** Returns the table bucket. */
    public PbTableBucket getTableBucket() {
        if (!hasTableBucket()) {
            throw new IllegalStateException("Field 'table_bucket' is not set");
        }
        return tableBucket;
    }

    /** Returns the table bucket for in-place modification. */
    public PbTableBucket setTableBucket() {
        // Created on first use and reused after clear, which empties it in place.
        if (tableBucket == null) {
            tableBucket = new PbTableBucket();
        }
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return tableBucket;
    }

    /** Sets the table bucket. */
    public PbStopReplicaRespForBucket setTableBucket(PbTableBucket tableBucket) {
        // Stores the caller's object by reference, without copying.
        this.tableBucket = tableBucket;
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the nested message in place and then turns off its bit.
     */
    public PbStopReplicaRespForBucket clearTableBucket() {
        if (hasTableBucket()) {
            tableBucket.clear();
        }
        _bitField0 &= ~_TABLE_BUCKET_MASK;
        return this;
    }

    private int errorCode;

    private static final int _ERROR_CODE_FIELD_NUMBER = 2;
    /**
     * Field 2, varint: 2 << 3 = 16.
     */
    private static final int _ERROR_CODE_TAG = 16;
    private static final int _ERROR_CODE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    private static final int _ERROR_CODE_MASK = 0x2;

    @Override
    public boolean hasErrorCode() {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }

    /** Returns the error code.. */
    @Override
    public int getErrorCode() {
        if (!hasErrorCode()) {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return errorCode;
    }

    /** Sets the error code.. */
    @Override
    public PbStopReplicaRespForBucket setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbStopReplicaRespForBucket clearErrorCode() {
        // Only the bit changes; the old code stays in the field, but getErrorCode throws until the
        // code is set again.
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    private String errorMessage;
    /**
     * -1 means no message; otherwise it holds the length written as the string's prefix and used
     * as its byte count.
     */
    private int _errorMessageLen = -1;

    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 3;
    /**
     * Field 3, length-delimited: 3 << 3 | 2 = 26.
     */
    private static final int _ERROR_MESSAGE_TAG = 26;
    private static final int _ERROR_MESSAGE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 0x4;

    @Override
    public boolean hasErrorMessage() {
        return (_bitField0 & _ERROR_MESSAGE_MASK) != 0;
    }

    /** Returns the error message.. */
    @Override
    public String getErrorMessage() {
        if (!hasErrorMessage()) {
            throw new IllegalStateException("Field 'error_message' is not set");
        }
        return errorMessage;
    }

    /** Sets the error message.. */
    @Override
    public PbStopReplicaRespForBucket setErrorMessage(String errorMessage) {
        // Null is refused at the start, so whenever the bit is set through this setter the string
        // is non-null and its length has been computed.
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // Computed once here so that totalSize and writeTo reuse it instead of measuring the
        // string again.
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbStopReplicaRespForBucket clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        // Unlike the scalar clears, this also drops the string and its stored length.
        errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes appended, as the change in writer index.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Only the table bucket is required, so it is the one field written without a has-check.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_BUCKET_TAG);
        _w.writeVarInt(tableBucket.totalSize());
        tableBucket.writeTo(_w);
        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }
        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            // Writes the length prefix and then that many string bytes, both taken from the stored
            // length.
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // -1 means a setter or clear invalidated the cached size.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_BUCKET_TAG);
        int MsgsizeTableBucket = tableBucket.totalSize();
        // Example: a 4-byte table bucket gives 1 + 1 + 4 = 6. An error code below 128 adds 2 and a
        // 3-byte message adds 1 + 1 + 3, for a total of 13.
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTableBucket) + MsgsizeTableBucket;
        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);
        }
        if (hasErrorMessage()) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
            _size += _errorMessageLen;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Only the nested table bucket adds to this; the error fields add nothing.
        if (hasTableBucket()) {
            _size += tableBucket.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first drops any earlier error message, so only fields present in this input
        // read as set.
        clear();
        // Parsing stops after _size bytes from the current reader index, even if the buffer holds
        // more.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_BUCKET_TAG:
                    {
                        _bitField0 |= _TABLE_BUCKET_MASK;
                        int tableBucketSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Parses the nested message in place from the next tableBucketSize bytes.
                        setTableBucket().parseFrom(_buffer, tableBucketSize);
                    }
                    break;
                case _ERROR_CODE_TAG:
                    _bitField0 |= _ERROR_CODE_MASK;
                    errorCode = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _ERROR_MESSAGE_TAG:
                    {
                        _bitField0 |= _ERROR_MESSAGE_MASK;
                        // The length prefix is read first and kept as the cached length for later
                        // totalSize and writeTo calls.
                        _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                        errorMessage =
                                ProtoCodecUtils.readString(
                                        _buffer, _buffer.readerIndex(), _errorMessageLen);
                        // The string is read from an explicit index, so skipBytes then moves the
                        // reader past its bytes before the next tag is read.
                        _buffer.skipBytes(_errorMessageLen);
                    }
                    break;
                default:
                    // Unknown tags are skipped, so extra fields do not break parsing.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Throws only if no table bucket appeared; a response without error fields parses without
        // error.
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

    /**
     * 0x1 means only the table bucket bit is required; error code (0x2) and message (0x4) are
     * optional.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Also resets the message and its length along with the bits, so no old string is kept.
     */
    public PbStopReplicaRespForBucket clear() {
        if (hasTableBucket()) {
            tableBucket.clear();
        }
        errorMessage = null;
        _errorMessageLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set on _other. The message goes through setErrorMessage, which
     * computes its length again, and the bucket is copied into this message's own instance.
     */
    public PbStopReplicaRespForBucket copyFrom(PbStopReplicaRespForBucket _other) {
        _cachedSize = -1;
        if (_other.hasTableBucket()) {
            setTableBucket().copyFrom(_other.tableBucket);
        }

        if (_other.hasErrorCode()) {
            setErrorCode(_other.errorCode);
        }

        if (_other.hasErrorMessage()) {
            setErrorMessage(_other.getErrorMessage());
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // writerIndex(0) makes the wrapped array start empty, so writeTo fills exactly the
        // totalSize bytes from offset 0.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Treats the whole array as a single message.
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

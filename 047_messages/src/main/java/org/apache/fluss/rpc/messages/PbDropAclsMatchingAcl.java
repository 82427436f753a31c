/*
 * Holds one required ACL entry plus an optional error code and error message, and converts them to
 * and from protobuf wire bytes. Every setter sets a bit in the shared `_bitField0` presence field
 * and resets `_cachedSize`. `totalSize` computes and caches the encoded length, `writeTo` emits
 * the fields in tag order, and `parseFrom` clears the object and then rebuilds it from a slice of
 * a buffer. Writing, sizing and the end of parsing all throw if the acl bit is not set.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class PbDropAclsMatchingAcl implements ApiMessage, ErrorMessage {
    private PbAclInfo acl;

    private static final int _ACL_FIELD_NUMBER = 1;
    /**
     * The tag is (field number << 3) | wire type, so (1 << 3) | 2 = 10, where wire type 2 marks a
     * length-delimited nested message.
     */
    private static final int _ACL_TAG = 10;
    private static final int _ACL_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ACL_TAG);
    private static final int _ACL_MASK = 1;

    /**
     * Check if <code>acl</code> has been set.
     * @return True if <code>acl</code> is set
     */
    public boolean hasAcl() {
        return (_bitField0 & _ACL_MASK) != 0;
    }

    /**
     * Gets the field <code>acl</code>.
     * @return The value of <code>acl</code>
     */
    public PbAclInfo getAcl() {
        if (!hasAcl()) {
            throw new IllegalStateException("Field 'acl' is not set");
        }
        return acl;
    }

    /**
     * Gets or creates the field <code>acl</code>.
     * This allows lazy initialization of the field.
     * @return The lazy-initialized value of <code>acl</code>
     */
    public PbAclInfo setAcl() {
        // An existing nested instance is reused, so repeated calls return the same object for the
        // caller to fill in place.
        if (acl == null) {
            acl = new PbAclInfo();
        }
        _bitField0 |= _ACL_MASK;
        _cachedSize = -1;
        return acl;
    }

    /**
     * Sets the field <code>acl</code>
     * @param acl The value to set
     */
    public PbDropAclsMatchingAcl setAcl(PbAclInfo acl) {
        this.acl = acl;
        _bitField0 |= _ACL_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field <code>acl</code>
     */
    public PbDropAclsMatchingAcl clearAcl() {
        if (hasAcl()) {
            // The nested object's contents are emptied but the reference is kept, so a later
            // setAcl() hands back the same, now empty, instance.
            acl.clear();
        }
        _bitField0 &= ~_ACL_MASK;
        return this;
    }

    private int errorCode;
    private static final int _ERROR_CODE_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 0 = 16, where wire type 0 is a plain varint.
     */
    private static final int _ERROR_CODE_TAG = 16;
    private static final int _ERROR_CODE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    private static final int _ERROR_CODE_MASK = 2;

    @Override
    public boolean hasErrorCode() {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }

    @Override
    public int getErrorCode() {
        if (!hasErrorCode()) {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return errorCode;
    }

    @Override
    public PbDropAclsMatchingAcl setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbDropAclsMatchingAcl clearErrorCode() {
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    private String errorMessage;
    /**
     * -1 means no cached length. A real value is stored only alongside a set message, so sizing
     * and writing never re-encode the string.
     */
    private int _errorMessageLen = -1;
    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 3;
    /**
     * (3 << 3) | 2 = 26, a length-delimited string.
     */
    private static final int _ERROR_MESSAGE_TAG = 26;
    private static final int _ERROR_MESSAGE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 4;

    /**
     * One presence bitfield is shared by all three fields: bit 1 is acl, bit 2 is error code and
     * bit 4 is error message.
     */
    private int _bitField0;

    /**
     * Only the acl bit is required. Both error fields may be absent.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    @Override
    public boolean hasErrorMessage() {
        return (_bitField0 & _ERROR_MESSAGE_MASK) != 0;
    }

    @Override
    public String getErrorMessage() {
        if (!hasErrorMessage()) {
            throw new IllegalStateException("Field 'error_message' is not set");
        }
        return errorMessage;
    }

    @Override
    public PbDropAclsMatchingAcl setErrorMessage(String errorMessage) {
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // This is the UTF-8 byte count, not the char count. For example, "é" gives 2, and
        // `totalSize` and `writeTo` both depend on this stored value.
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbDropAclsMatchingAcl clearErrorMessage() {
        _bitField0 &= ~ _ERROR_MESSAGE_MASK;
        this.errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // The return value is the number of bytes appended, taken as the writer index difference.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_ACL_TAG);
        // The length prefix is the nested message's own encoded size, and its bytes follow
        // directly.
        _w.writeVarInt(acl.totalSize());
        acl.writeTo(_w);
        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }
        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // A cached size is returned as is. Each setter resets it to -1 so the next call
        // recomputes.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        _size += ProtoCodecUtils.computeVarIntSize(_ACL_TAG);
        int MsgsizeAcl = acl.totalSize();
        // Worked example: a 5-byte acl costs 1 tag byte + 1 length byte + 5 = 7. Error code 3 adds
        // 2 more, and the message "oops" adds 1 + 1 + 4 = 6, for a total of 15.
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeAcl) + MsgsizeAcl;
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
        if (hasAcl()) {
            // Only the nested acl can contribute zero-copy bytes. This message's own scalar and
            // string fields add none.
            _size += acl.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first keeps fields absent from this input from surviving a previous parse.
        clear();
        // The loop is bounded by `_size` bytes counted from the current reader index, so trailing
        // data in the buffer is left untouched.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _ACL_TAG: {
                    _bitField0 |= _ACL_MASK;
                    int aclSize = ProtoCodecUtils.readVarInt(_buffer);
                    // `setAcl()` marks presence and reuses any nested instance from earlier use
                    // instead of allocating. The nested parse is limited to `aclSize` bytes.
                    setAcl().parseFrom(_buffer, aclSize);
                    break;
                }
                case _ERROR_CODE_TAG: {
                    _bitField0 |= _ERROR_CODE_MASK;
                    this.errorCode = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _ERROR_MESSAGE_TAG: {
                    _bitField0 |= _ERROR_MESSAGE_MASK;
                    this._errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                    int errorMessageBufferIdx = _buffer.readerIndex();
                    // The string is read at an explicit index, so `skipBytes` is needed afterwards
                    // to move the reader past its bytes.
                    this.errorMessage = ProtoCodecUtils.readString(_buffer, errorMessageBufferIdx, _errorMessageLen);
                    _buffer.skipBytes(_errorMessageLen);
                    break;
                }
                default: {
                    // Unrecognised tags are skipped instead of rejected, so extra fields from
                    // other senders do not stop parsing.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }

        // Parsing throws here if no acl tag appeared anywhere in the slice.
        checkRequiredFields();

        // The source buffer is kept so that `getParsedByteBuf` can return it.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Every field is decoded eagerly inside `parseFrom`.
        return false;
    }

    /**
     * Gets the buffer this message was last parsed from.
     *
     * @return The buffer passed to the last {@code parseFrom(ByteBuf, int)}, or {@code null}
     *     if the message has not been parsed or has been cleared since.
     */
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        // Every bit of the mask must be present, not just any one of them.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbDropAclsMatchingAcl clear() {
        if (hasAcl()) {
            // The nested acl is emptied rather than dropped. `errorCode` keeps its old value in
            // memory but is hidden once the bitfield becomes 0.
            acl.clear();
        }
        this.errorMessage = null;
        _errorMessageLen = -1;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies all fields from the specified message into this message.
     * Only fields that are present in {@code _other} will be copied.
     * Mutable objects are recursively copied.
     *
     * @param _other The source message to copy from.
     * @return This message instance.
     */
    public PbDropAclsMatchingAcl copyFrom(PbDropAclsMatchingAcl _other) {
        // Fields absent from `_other` keep their current values here, so this merges rather than
        // replaces.
        _cachedSize = -1;
        if (_other.hasAcl()) {
            // The data is copied into this message's own nested instance instead of sharing
            // `_other`'s acl reference.
            setAcl().copyFrom(_other.acl);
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
        // The array is sized exactly by `totalSize`. The writer index is reset to 0 because a
        // wrapped array starts with its writer index at the end.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is treated as one message.
        parseFrom(buf, buf.readableBytes());
    }

    /** Cached total serialized size to optimize repeated calls. */
    private int _cachedSize = -1;

    /** The buffer this message was last parsed from. */
    private ByteBuf _parsedBuffer;

}

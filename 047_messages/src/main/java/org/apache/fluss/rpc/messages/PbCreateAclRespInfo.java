/*
 * Holds one ACL create result and converts it to and from the protobuf wire format: a required
 * nested PbAclInfo, plus an optional error code and error message. Each field's presence is one
 * bit in _bitField0. Getters throw when that bit is clear, and setters set it and drop the cached
 * encoded size. totalSize computes and caches the byte count that writeTo then emits in
 * field-number order. parseFrom resets the object, reads tag-prefixed fields until the given
 * length is used up, skips unknown tags, and fails if acl never arrived.
 */
package org.apache.fluss.rpc.messages;

public final class PbCreateAclRespInfo
        implements ApiMessage, org.apache.fluss.rpc.messages.ErrorMessage {
    private org.apache.fluss.rpc.messages.PbAclInfo acl;
    private static final int _ACL_FIELD_NUMBER = 1;
    // field number 1, length-delimited wire type
    private static final int _ACL_TAG = 10;
    private static final int _ACL_TAG_SIZE =
            org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(_ACL_TAG);
    private static final int _ACL_MASK = 1 << 0;

    private int errorCode;
    private static final int _ERROR_CODE_FIELD_NUMBER = 2;
    // field number 2, varint wire type
    private static final int _ERROR_CODE_TAG = 16;
    private static final int _ERROR_CODE_TAG_SIZE =
            org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    private static final int _ERROR_CODE_MASK = 1 << 1;

    private String errorMessage;
    /**
     * -1 while no message is set; otherwise the UTF-8 byte length computed in setErrorMessage,
     * reused by totalSize and writeTo so the string is measured once per set.
     */
    private int _errorMessageLen = -1;
    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 3;
    // field number 3, length-delimited wire type
    private static final int _ERROR_MESSAGE_TAG = 26;
    private static final int _ERROR_MESSAGE_TAG_SIZE =
            org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 1 << 2;

    private int _bitField0;
    /**
     * Only bit 0 (acl) is required; error code and message may be absent, and checkRequiredFields
     * tests this mask before encoding and after parsing.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 1;

    public boolean hasAcl() {
        return (_bitField0 & _ACL_MASK) != 0;
    }

    public PbAclInfo getAcl() {
        if (!hasAcl()) {
            throw new IllegalStateException("Field 'acl' is not set");
        }
        return acl;
    }

    /**
     * Returns the nested message for in-place filling, creating it on first use and reusing it
     * afterwards; acl is marked present even before anything is written into it.
     */
    public PbAclInfo setAcl() {
        if (acl == null) {
            acl = new PbAclInfo();
        }
        _bitField0 |= _ACL_MASK;
        _cachedSize = -1;
        return acl;
    }

    /**
     * Keeps a reference to the given instance; no copy is made.
     */
    public PbCreateAclRespInfo setAcl(org.apache.fluss.rpc.messages.PbAclInfo acl) {
        this.acl = acl;
        _bitField0 |= _ACL_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Empties the nested message in place and clears the presence bit, keeping the instance so a
     * later setAcl() reuses it.
     */
    public PbCreateAclRespInfo clearAcl() {
        if (hasAcl()) {
            acl.clear();
        }
        _bitField0 &= ~_ACL_MASK;
        return this;
    }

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
    public PbCreateAclRespInfo setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbCreateAclRespInfo clearErrorCode() {
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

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
    public PbCreateAclRespInfo setErrorMessage(String errorMessage) {
        // Null is rejected because the UTF-8 length must be computed here.
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }

        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        _errorMessageLen =
                org.apache.fluss.utils.ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbCreateAclRespInfo clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        org.apache.fluss.record.send.ByteBufWritableOutput _w =
                new org.apache.fluss.record.send.ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(org.apache.fluss.record.send.WritableOutput _w) {
        // Throws before any byte is written if acl is unset, which is why acl below is written
        // without a presence check.
        checkRequiredFields();

        _w.writeVarInt(_ACL_TAG);

        // Length-delimited: the nested message's size goes first so a reader knows where it ends.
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

        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        {
            _size += _ACL_TAG_SIZE;
            int MsgsizeAcl = acl.totalSize();
            _size +=
                    org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(MsgsizeAcl)
                            + MsgsizeAcl;
        }

        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(errorCode);
        }

        if (hasErrorMessage()) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            _size += org.apache.fluss.utils.ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
            _size += _errorMessageLen;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        if (hasAcl()) {
            _size += acl.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = org.apache.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _ACL_TAG:
                    {
                        _bitField0 |= _ACL_MASK;
                        int aclSize = org.apache.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
                        // setAcl() reuses the nested instance emptied by clear() and parses only
                        // aclSize bytes into it.
                        setAcl().parseFrom(_buffer, aclSize);
                        break;
                    }

                case _ERROR_CODE_TAG:
                    _bitField0 |= _ERROR_CODE_MASK;
                    {
                        errorCode = org.apache.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
                    }
                    break;

                case _ERROR_MESSAGE_TAG:
                    _bitField0 |= _ERROR_MESSAGE_MASK;
                    {
                        _errorMessageLen =
                                org.apache.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
                        // The string is decoded from this absolute start index, and the reader
                        // index is then moved past it with skipBytes.
                        int _startIdx = _buffer.readerIndex();

                        errorMessage =
                                org.apache.fluss.utils.ProtoCodecUtils.readString(
                                        _buffer, _startIdx, _errorMessageLen);
                        _buffer.skipBytes(_errorMessageLen);
                    }
                    break;

                default:
                    {
                        // Unknown tags are skipped, so input carrying extra fields still parses.
                        org.apache.fluss.utils.ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Fails after the loop if no acl field was read.
        checkRequiredFields();
        // Kept so getParsedByteBuf can hand back the source buffer; parsing is eager, hence
        // isLazilyParsed returns false.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    @Override
    public org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Resets presence bits, lengths and the cached size so the object can be refilled; the nested
     * acl instance is emptied but kept.
     */
    public PbCreateAclRespInfo clear() {
        if (hasAcl()) {
            acl.clear();
        }
        errorMessage = null;
        _errorMessageLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: only fields present in _other are written, so fields set here
     * and absent there keep their values. The acl is copied into this message's own nested
     * instance.
     */
    public PbCreateAclRespInfo copyFrom(PbCreateAclRespInfo _other) {
        _cachedSize = -1;
        if (_other.hasAcl()) {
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
        // The array is sized exactly by totalSize, and writerIndex(0) makes the wrapped buffer
        // start empty so writeTo fills it from the front.
        byte[] bytes = new byte[totalSize()];
        org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf buf =
                org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled.wrappedBuffer(bytes)
                        .writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf buf =
                org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled.wrappedBuffer(bytes);
        // Treats the whole array as one message.
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means not yet computed; any non-negative value is returned directly by totalSize.
     */
    private int _cachedSize = -1;
    private org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf _parsedBuffer;
}

/*
 * Holds the single required boolean result of a remote log manifest commit and converts it to and
 * from protobuf wire bytes. The setter records presence in a has-bit word and invalidates the
 * cached size. totalSize and both writeTo overloads first insist that the field is set, and
 * toByteArray sizes its array with totalSize before writing into it. parseFrom resets the object,
 * reads tagged fields until the given length is used up, skips unknown tags, and then fails if the
 * flag never appeared.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** CommitRemoteLogManifestResponse */
public final class CommitRemoteLogManifestResponse implements ApiMessage {

    private boolean commitSuccess;

    /** <code>required bool commit_success = 1;</code> */
    private static final int _COMMIT_SUCCESS_FIELD_NUMBER = 1;

    /**
     * Protobuf key for field 1 with the varint wire type: (1 << 3) | 0 = 8, which fits in one
     * varint byte.
     */
    private static final int _COMMIT_SUCCESS_TAG = 8;
    private static final int _COMMIT_SUCCESS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_COMMIT_SUCCESS_TAG);
    /**
     * Bit 0 of _bitField0 marks the flag as present; clearing the bit leaves the old value stored
     * but makes the getter throw.
     */
    private static final int _COMMIT_SUCCESS_MASK = 0x1; // bitField0; // has bits

    /** <code>required bool commit_success = 1;</code> */
    public boolean hasCommitSuccess() {
        return (_bitField0 & _COMMIT_SUCCESS_MASK) != 0;
    }

    /** <code>required bool commit_success = 1;</code> */
    public boolean isCommitSuccess() {
        if (!hasCommitSuccess()) {
            throw new IllegalStateException("Field 'commitSuccess' is not set");
        }
        return commitSuccess;
    }

    /** <code>required bool commit_success = 1;</code> */
    public CommitRemoteLogManifestResponse setCommitSuccess(boolean commitSuccess) {
        this.commitSuccess = commitSuccess;
        _bitField0 |= _COMMIT_SUCCESS_MASK;
        // Invalidates the size cached by totalSize so that the next call recomputes it.
        _cachedSize = -1;
        return this;
    }

    /** <code>required bool commit_success = 1;</code> */
    public CommitRemoteLogManifestResponse clearCommitSuccess() {
        _bitField0 &= ~_COMMIT_SUCCESS_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns the number of bytes appended, measured as the change in the buffer's writer
        // index.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // check if all required fields are set
        checkRequiredFields();

        _w.writeVarInt(_COMMIT_SUCCESS_TAG);
        _w.writeBoolean(commitSuccess);
    }

    @Override
    public int totalSize() {
        // check if all required fields are set
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        if ((_bitField0 & _COMMIT_SUCCESS_MASK) != 0) {
            // A set flag costs its one-byte tag plus one byte for the boolean, so the encoded
            // message is 1 + 1 = 2 bytes.
            _size += _COMMIT_SUCCESS_TAG_SIZE;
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
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COMMIT_SUCCESS_TAG:
                    {
                        _bitField0 |= _COMMIT_SUCCESS_MASK;
                        // Any decoded varint other than 1, including 0, yields false.
                        commitSuccess = ProtoCodecUtils.readVarInt(_buffer) == 1;
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Runs after the loop, so input without tag 8 throws even though the bytes themselves
        // decoded; the buffer reference is stored only when the check passes.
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

    /** <code>required bool commit_success = 1;</code> */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public CommitRemoteLogManifestResponse clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public CommitRemoteLogManifestResponse copyFrom(CommitRemoteLogManifestResponse _other) {
        _cachedSize = -1;

        if (_other.hasCommitSuccess()) {
            setCommitSuccess(_other.commitSuccess);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer places the writer index at the array's end, so it is reset to 0
        // for writeTo to fill the array from the start.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means no size is cached; the setter and clear reset it to this value.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
    private int _bitField0;
}

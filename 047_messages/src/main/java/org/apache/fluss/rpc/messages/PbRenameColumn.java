/*
 * Holds a pair of column names, the old and the new, and encodes them to and decodes them from the
 * protocol buffers wire format by hand. Setters store each string, mark its presence bit in
 * _bitField0 and cache its UTF-8 byte length, so totalSize and writeTo reuse that length instead
 * of measuring the string again. Both fields are required: writeTo, totalSize and the end of
 * parseFrom throw IllegalStateException unless both presence bits are set. parseFrom resets the
 * object with clear before reading, so one instance can be reused across messages.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Protocol message type. */
public final class PbRenameColumn implements ApiMessage {
    private String oldColumnName;

    /**
     * UTF-8 byte length of oldColumnName, or -1 while unset; it is written as the length prefix
     * and added into totalSize.
     */
    private int _oldColumnNameLen = -1;
    private static final int _OLD_COLUMN_NAME_FIELD_NUMBER = 1;
    /**
     * Wire tag is (field number 1 << 3) | wire type 2, which means length-delimited, giving 10; it
     * is below 128, so its varint takes one byte.
     */
    private static final int _OLD_COLUMN_NAME_TAG = 10;
    private static final int _OLD_COLUMN_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_OLD_COLUMN_NAME_TAG);
    private static final int _OLD_COLUMN_NAME_MASK = 0x1;

    public boolean hasOldColumnName() {
        return (_bitField0 & _OLD_COLUMN_NAME_MASK) != 0;
    }

    public String getOldColumnName() {
        if (!hasOldColumnName()) {
            throw new IllegalStateException("Field 'old_column_name' is not set");
        }
        return oldColumnName;
    }

    /**
     * Setting _cachedSize to -1 forces the next totalSize call to recompute the size with the new
     * length.
     */
    public PbRenameColumn setOldColumnName(String oldColumnName) {
        if (oldColumnName == null) {
            throw new NullPointerException("Field 'old_column_name' cannot be null");
        }
        this.oldColumnName = oldColumnName;
        _bitField0 |= _OLD_COLUMN_NAME_MASK;
        _oldColumnNameLen = ProtoCodecUtils.computeStringUTF8Size(oldColumnName);
        _cachedSize = -1;
        return this;
    }

    public PbRenameColumn clearOldColumnName() {
        _bitField0 &= ~_OLD_COLUMN_NAME_MASK;
        this.oldColumnName = null;
        _oldColumnNameLen = -1;
        return this;
    }

    private String newColumnName;

    private int _newColumnNameLen = -1;
    private static final int _NEW_COLUMN_NAME_FIELD_NUMBER = 2;
    private static final int _NEW_COLUMN_NAME_TAG = 18;
    private static final int _NEW_COLUMN_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_NEW_COLUMN_NAME_TAG);
    private static final int _NEW_COLUMN_NAME_MASK = 0x2;

    private int _bitField0;

    /**
     * 0x3 covers both presence bits, so both names must be set before the message can be written
     * or sized.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x3;

    public boolean hasNewColumnName() {
        return (_bitField0 & _NEW_COLUMN_NAME_MASK) != 0;
    }

    public String getNewColumnName() {
        if (!hasNewColumnName()) {
            throw new IllegalStateException("Field 'new_column_name' is not set");
        }
        return newColumnName;
    }

    public PbRenameColumn setNewColumnName(String newColumnName) {
        if (newColumnName == null) {
            throw new NullPointerException("Field 'new_column_name' cannot be null");
        }
        this.newColumnName = newColumnName;
        _bitField0 |= _NEW_COLUMN_NAME_MASK;
        _newColumnNameLen = ProtoCodecUtils.computeStringUTF8Size(newColumnName);
        _cachedSize = -1;
        return this;
    }

    public PbRenameColumn clearNewColumnName() {
        _bitField0 &= ~_NEW_COLUMN_NAME_MASK;
        this.newColumnName = null;
        _newColumnNameLen = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns only the bytes this call appended, as a writer index difference, whatever the
        // buffer already held.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        // Both fields are written unconditionally in field-number order; checkRequiredFields above
        // guarantees that neither length is still -1.
        _w.writeVarInt(_OLD_COLUMN_NAME_TAG);
        _w.writeVarInt(_oldColumnNameLen);
        _w.writeString(oldColumnName, _oldColumnNameLen);

        _w.writeVarInt(_NEW_COLUMN_NAME_TAG);
        _w.writeVarInt(_newColumnNameLen);
        _w.writeString(newColumnName, _newColumnNameLen);

    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The cached size is reused only while no setter has run since it was stored; the
        // required-fields check comes first, so a missing field still throws.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Each field costs a tag byte, a varint length and the string bytes; renaming "id" to
        // "key" gives (1+1+2)+(1+1+3) = 9.
        int _size = 0;
        _size += _OLD_COLUMN_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_oldColumnNameLen);
        _size += _oldColumnNameLen;

        _size += _NEW_COLUMN_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_newColumnNameLen);
        _size += _newColumnNameLen;

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field here is sent by zero-copy, so the result is always 0.
        int _size = 0;
        return _size;
    }

    @Override
    @SuppressWarnings("checkstyle:MethodLength")
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first drops fields left from an earlier parse, so only bits set by this buffer
        // count.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {

                case _OLD_COLUMN_NAME_TAG:
                    {
                        _bitField0 |= _OLD_COLUMN_NAME_MASK;
                        _oldColumnNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        int oldColumnNameIndex = _buffer.readerIndex();
                        // readString decodes at the given index without moving the reader index,
                        // so skipBytes then advances past the string.
                        oldColumnName = ProtoCodecUtils.readString(_buffer, oldColumnNameIndex, _oldColumnNameLen);
                        _buffer.skipBytes(_oldColumnNameLen);
                        break;
                    }
                case _NEW_COLUMN_NAME_TAG:
                    {
                        _bitField0 |= _NEW_COLUMN_NAME_MASK;
                        _newColumnNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        int newColumnNameIndex = _buffer.readerIndex();
                        newColumnName = ProtoCodecUtils.readString(_buffer, newColumnNameIndex, _newColumnNameLen);
                        _buffer.skipBytes(_newColumnNameLen);
                        break;
                    }

                default:
                    {
                        // Tags of fields this class does not know are skipped rather than
                        // rejected.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        checkRequiredFields();
        // The source buffer is kept for getParsedByteBuf; clear drops it again.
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
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbRenameColumn clear() {
        oldColumnName = null;
        _oldColumnNameLen = -1;
        newColumnName = null;
        _newColumnNameLen = -1;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set on _other; a field set here but unset there keeps its current
     * value.
     */
    public PbRenameColumn copyFrom(PbRenameColumn _other) {
        _cachedSize = -1;
        if (_other.hasOldColumnName()) {
            setOldColumnName(_other.getOldColumnName());
        }
        if (_other.hasNewColumnName()) {
            setNewColumnName(_other.getNewColumnName());
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize. wrappedBuffer puts the writer index at the
        // array end, so writerIndex(0) makes writeTo fill the array from its start.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is taken as one message, and its readable bytes bound the parse loop.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

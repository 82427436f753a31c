/*
 * Holds the seven fields of an access control filter and converts them to and from the protobuf
 * wire format. Each setter records presence in one bit of _bitField0 and sets _cachedSize to -1.
 * totalSize() then recounts and caches the length, and writeTo() emits the set fields in
 * field-number order using string byte counts computed in the setter. parseFrom() clears, then
 * reads tag by tag up to the given size. It throws IllegalStateException, as totalSize() and
 * writeTo() do, unless resource_type, operation_type and permission_type are all set.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Selects access control entries: the fields of {@link PbAclInfo}, the names optional (absent matches any).
 */
public final class PbAclFilter implements ApiMessage {

    // required int32 resource_type = 1;
    private static final int _RESOURCE_TYPE_FIELD_NUMBER = 1;
    /**
     * The tag puts the field number above the wire type bits. With protobuf's 3 type bits and
     * varint type 0, it is (1 << 3) | 0 = 8.
     */
    private static final int _RESOURCE_TYPE_TAG =
            (_RESOURCE_TYPE_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    /**
     * Computed once per class. Every tag here is below 128, so each takes a single varint byte.
     */
    private static final int _RESOURCE_TYPE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_RESOURCE_TYPE_TAG);
    /**
     * Bit 0 of _bitField0 marks this field as set; the following fields take bits 1 to 6 in field
     * order.
     */
    private static final int _RESOURCE_TYPE_MASK = 1 << 0;

    /**
     * This is meaningful only while its bit is set. clear() and clearResourceType() drop the bit
     * but leave the old number here.
     */
    private int resourceType;

    public boolean hasResourceType() {
        return (_bitField0 & _RESOURCE_TYPE_MASK) != 0;
    }

    /**
     * Throws rather than returning the default 0, so an absent field cannot be mistaken for a zero
     * value.
     */
    public int getResourceType() {
        if (!hasResourceType()) {
            throw new IllegalStateException("Field 'resource_type' is not set");
        }
        return resourceType;
    }

    /**
     * Resetting _cachedSize makes the next totalSize() recount, because the varint length can
     * change, for example from 1 byte for 5 to 2 bytes for 200.
     */
    public PbAclFilter setResourceType(int resourceType) {
        this.resourceType = resourceType;
        _bitField0 |= _RESOURCE_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Leaves _cachedSize alone. With this required bit cleared, totalSize() throws before it reads
     * the cache, and only setResourceType(), which resets the cache, can make it pass again.
     */
    public PbAclFilter clearResourceType() {
        _bitField0 &= ~_RESOURCE_TYPE_MASK;
        return this;
    }

    // optional string resource_name = 2;
    private static final int _RESOURCE_NAME_FIELD_NUMBER = 2;
    /**
     * A length-delimited tag: with protobuf wire type 2, this is (2 << 3) | 2 = 18. On the wire it
     * is followed by a byte count and the UTF-8 text.
     */
    private static final int _RESOURCE_NAME_TAG =
            (_RESOURCE_NAME_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _RESOURCE_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_RESOURCE_NAME_TAG);
    private static final int _RESOURCE_NAME_MASK = 1 << 1;

    private String resourceName;
    /**
     * -1 while the name is absent, otherwise its UTF-8 byte count. That count can exceed the char
     * count; for example, "é" is one char but 2 bytes.
     */
    private int _resourceNameLen = -1;

    public boolean hasResourceName() {
        return (_bitField0 & _RESOURCE_NAME_MASK) != 0;
    }

    /**
     * Like getResourceType(), an absent name throws instead of returning null.
     */
    public String getResourceName() {
        if (!hasResourceName()) {
            throw new IllegalStateException("Field 'resource_name' is not set");
        }
        return resourceName;
    }

    public PbAclFilter setResourceName(String resourceName) {
        this.resourceName = resourceName;
        _bitField0 |= _RESOURCE_NAME_MASK;
        // UTF-8 byte count, shared by totalSize() and writeTo().
        _resourceNameLen = ProtoCodecUtils.computeStringUTF8Size(resourceName);
        _cachedSize = -1;
        return this;
    }

    /**
     * Unlike the int clears, this resets _cachedSize. An optional string may be absent from a
     * valid message, and its tag, length and text would otherwise still be counted.
     */
    public PbAclFilter clearResourceName() {
        _bitField0 &= ~_RESOURCE_NAME_MASK;
        resourceName = null;
        _resourceNameLen = -1;
        _cachedSize = -1;
        return this;
    }

    // optional string principal_name = 3;
    private static final int _PRINCIPAL_NAME_FIELD_NUMBER = 3;
    private static final int _PRINCIPAL_NAME_TAG =
            (_PRINCIPAL_NAME_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _PRINCIPAL_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PRINCIPAL_NAME_TAG);
    private static final int _PRINCIPAL_NAME_MASK = 1 << 2;

    /**
     * Null whenever the presence bit is clear after clear(), clearPrincipalName() or a parse that
     * lacked this field.
     */
    private String principalName;
    private int _principalNameLen = -1;

    public boolean hasPrincipalName() {
        return (_bitField0 & _PRINCIPAL_NAME_MASK) != 0;
    }

    public String getPrincipalName() {
        if (!hasPrincipalName()) {
            throw new IllegalStateException("Field 'principal_name' is not set");
        }
        return principalName;
    }

    public PbAclFilter setPrincipalName(String principalName) {
        this.principalName = principalName;
        _bitField0 |= _PRINCIPAL_NAME_MASK;
        // UTF-8 byte count, shared by totalSize() and writeTo().
        _principalNameLen = ProtoCodecUtils.computeStringUTF8Size(principalName);
        _cachedSize = -1;
        return this;
    }

    /**
     * Resets the cache for the same reason as clearResourceName(): the field's bytes leave the
     * encoded size.
     */
    public PbAclFilter clearPrincipalName() {
        _bitField0 &= ~_PRINCIPAL_NAME_MASK;
        principalName = null;
        _principalNameLen = -1;
        _cachedSize = -1;
        return this;
    }

    // optional string principal_type = 4;
    private static final int _PRINCIPAL_TYPE_FIELD_NUMBER = 4;
    /**
     * Under the protobuf tag layout, this is (4 << 3) | 2 = 34.
     */
    private static final int _PRINCIPAL_TYPE_TAG =
            (_PRINCIPAL_TYPE_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _PRINCIPAL_TYPE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PRINCIPAL_TYPE_TAG);
    private static final int _PRINCIPAL_TYPE_MASK = 1 << 3;

    private String principalType;
    private int _principalTypeLen = -1;

    public boolean hasPrincipalType() {
        return (_bitField0 & _PRINCIPAL_TYPE_MASK) != 0;
    }

    public String getPrincipalType() {
        if (!hasPrincipalType()) {
            throw new IllegalStateException("Field 'principal_type' is not set");
        }
        return principalType;
    }

    public PbAclFilter setPrincipalType(String principalType) {
        this.principalType = principalType;
        _bitField0 |= _PRINCIPAL_TYPE_MASK;
        // UTF-8 byte count, shared by totalSize() and writeTo().
        _principalTypeLen = ProtoCodecUtils.computeStringUTF8Size(principalType);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clearing the string and its length to null and -1 keeps them in step with the cleared bit,
     * as clear() does.
     */
    public PbAclFilter clearPrincipalType() {
        _bitField0 &= ~_PRINCIPAL_TYPE_MASK;
        principalType = null;
        _principalTypeLen = -1;
        _cachedSize = -1;
        return this;
    }

    // optional string host = 5;
    private static final int _HOST_FIELD_NUMBER = 5;
    /**
     * Under the protobuf tag layout, this is (5 << 3) | 2 = 42.
     */
    private static final int _HOST_TAG =
            (_HOST_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _HOST_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_HOST_TAG);
    private static final int _HOST_MASK = 1 << 4;

    private String host;
    private int _hostLen = -1;

    public boolean hasHost() {
        return (_bitField0 & _HOST_MASK) != 0;
    }

    public String getHost() {
        if (!hasHost()) {
            throw new IllegalStateException("Field 'host' is not set");
        }
        return host;
    }

    /**
     * Calling it again replaces the value and recounts _hostLen, so a longer or shorter host is
     * sized correctly.
     */
    public PbAclFilter setHost(String host) {
        this.host = host;
        _bitField0 |= _HOST_MASK;
        // UTF-8 byte count, shared by totalSize() and writeTo().
        _hostLen = ProtoCodecUtils.computeStringUTF8Size(host);
        _cachedSize = -1;
        return this;
    }

    /**
     * An absent host is neither counted nor written, so the cache must be reset here.
     */
    public PbAclFilter clearHost() {
        _bitField0 &= ~_HOST_MASK;
        host = null;
        _hostLen = -1;
        _cachedSize = -1;
        return this;
    }

    // required int32 operation_type = 6;
    private static final int _OPERATION_TYPE_FIELD_NUMBER = 6;
    /**
     * A varint field again: (6 << 3) | 0 = 48.
     */
    private static final int _OPERATION_TYPE_TAG =
            (_OPERATION_TYPE_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _OPERATION_TYPE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_OPERATION_TYPE_TAG);
    private static final int _OPERATION_TYPE_MASK = 1 << 5;

    private int operationType;

    public boolean hasOperationType() {
        return (_bitField0 & _OPERATION_TYPE_MASK) != 0;
    }

    /**
     * An unset operation type throws, as every getter here does.
     */
    public int getOperationType() {
        if (!hasOperationType()) {
            throw new IllegalStateException("Field 'operation_type' is not set");
        }
        return operationType;
    }

    public PbAclFilter setOperationType(int operationType) {
        this.operationType = operationType;
        _bitField0 |= _OPERATION_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * No cache reset, by the same reasoning as clearResourceType(): totalSize() throws until this
     * required field is set again.
     */
    public PbAclFilter clearOperationType() {
        _bitField0 &= ~_OPERATION_TYPE_MASK;
        return this;
    }

    // required int32 permission_type = 7;
    private static final int _PERMISSION_TYPE_FIELD_NUMBER = 7;
    /**
     * (7 << 3) | 0 = 56 is the highest tag in this class and still one byte.
     */
    private static final int _PERMISSION_TYPE_TAG =
            (_PERMISSION_TYPE_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _PERMISSION_TYPE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PERMISSION_TYPE_TAG);
    private static final int _PERMISSION_TYPE_MASK = 1 << 6;

    private int permissionType;

    public boolean hasPermissionType() {
        return (_bitField0 & _PERMISSION_TYPE_MASK) != 0;
    }

    public int getPermissionType() {
        if (!hasPermissionType()) {
            throw new IllegalStateException("Field 'permission_type' is not set");
        }
        return permissionType;
    }

    /**
     * Like the other int setters, this invalidates the cached size because the varint length
     * depends on the value.
     */
    public PbAclFilter setPermissionType(int permissionType) {
        this.permissionType = permissionType;
        _bitField0 |= _PERMISSION_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAclFilter clearPermissionType() {
        _bitField0 &= ~_PERMISSION_TYPE_MASK;
        return this;
    }

    /**
     * One presence bit per field, bits 0 to 6. Zero means nothing is set, which is where clear()
     * and a new instance start.
     */
    private int _bitField0;
    /**
     * Bits 0, 5 and 6, so 1 | 32 | 64 = 97; the four string fields may be missing.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _RESOURCE_TYPE_MASK | _OPERATION_TYPE_MASK | _PERMISSION_TYPE_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        // The byte count is the change in writer index. For example, writing six bytes starting at
        // index 100 leaves it at 106 and returns 6.
        int _writeIdx = _b.writerIndex();
        writeTo(new ByteBufWritableOutput(_b));
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Checking first means a missing required field throws before any byte reaches the output,
        // so no half-written message is left behind.
        checkRequiredFields();
        // Fields go out in field-number order, the same order in which totalSize() adds them up.
        _w.writeVarInt(_RESOURCE_TYPE_TAG);
        _w.writeVarInt(resourceType);
        // An optional string is written only when set: its tag, its UTF-8 byte count as a varint,
        // then the text.
        if (hasResourceName()) {
            _w.writeVarInt(_RESOURCE_NAME_TAG);
            _w.writeVarInt(_resourceNameLen);
            _w.writeString(resourceName, _resourceNameLen);
        }
        if (hasPrincipalName()) {
            _w.writeVarInt(_PRINCIPAL_NAME_TAG);
            _w.writeVarInt(_principalNameLen);
            _w.writeString(principalName, _principalNameLen);
        }
        if (hasPrincipalType()) {
            _w.writeVarInt(_PRINCIPAL_TYPE_TAG);
            _w.writeVarInt(_principalTypeLen);
            _w.writeString(principalType, _principalTypeLen);
        }
        if (hasHost()) {
            _w.writeVarInt(_HOST_TAG);
            _w.writeVarInt(_hostLen);
            _w.writeString(host, _hostLen);
        }
        // The two remaining required ints are always written, whatever the strings hold.
        _w.writeVarInt(_OPERATION_TYPE_TAG);
        _w.writeVarInt(operationType);
        _w.writeVarInt(_PERMISSION_TYPE_TAG);
        _w.writeVarInt(permissionType);
    }

    @Override
    public int totalSize() {
        // The check comes before the cache lookup, so a missing required field throws even when an
        // old size is cached.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _RESOURCE_TYPE_TAG_SIZE;
        // A negative int counts 10 bytes here, matching the sign-extended form that writeVarInt()
        // emits.
        _size += ProtoCodecUtils.computeVarIntSize(resourceType);
        if (hasResourceName()) {
            _size += _RESOURCE_NAME_TAG_SIZE;
            // For example, the name "abc" adds 1 tag byte, 1 length byte for 3, and 3 text bytes,
            // 5 in all.
            _size += ProtoCodecUtils.computeVarIntSize(_resourceNameLen) + _resourceNameLen;
        }
        if (hasPrincipalName()) {
            _size += _PRINCIPAL_NAME_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_principalNameLen) + _principalNameLen;
        }
        if (hasPrincipalType()) {
            _size += _PRINCIPAL_TYPE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_principalTypeLen) + _principalTypeLen;
        }
        if (hasHost()) {
            _size += _HOST_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_hostLen) + _hostLen;
        }
        // With resource_type 1, operation_type 2, permission_type 3 and no strings, the total is 2
        // + 2 + 2 = 6 bytes.
        _size += _OPERATION_TYPE_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(operationType);
        _size += _PERMISSION_TYPE_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(permissionType);
        // The stored size holds until a setter or a string clear sets it back to -1.
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field is a file region, so nothing can be passed on without copying.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first drops the fields and cached size left from earlier content, so the result
        // reflects only these bytes.
        clear();
        // The size counts from the current reader index, so the message can sit in the middle of a
        // larger buffer.
        int _endIdx = _buffer.readerIndex() + _size;
        // Fields may arrive in any order, and a repeated tag overwrites the earlier value.
        while (_buffer.readerIndex() < _endIdx) {
            // Each field starts with its varint tag, which the switch matches against the tags
            // this class writes.
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _RESOURCE_TYPE_TAG:
                    {
                        _bitField0 |= _RESOURCE_TYPE_MASK;
                        resourceType = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _RESOURCE_NAME_TAG:
                    {
                        _bitField0 |= _RESOURCE_NAME_MASK;
                        // The length read from the wire becomes the cached byte count, so a later
                        // totalSize() or writeTo() uses the same number.
                        _resourceNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        // readString leaves the reader index; skipBytes moves past the text.
                        resourceName = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _resourceNameLen);
                        _buffer.skipBytes(_resourceNameLen);
                        break;
                    }
                case _PRINCIPAL_NAME_TAG:
                    {
                        _bitField0 |= _PRINCIPAL_NAME_MASK;
                        _principalNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        // readString leaves the reader index; skipBytes moves past the text.
                        principalName = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _principalNameLen);
                        _buffer.skipBytes(_principalNameLen);
                        break;
                    }
                case _PRINCIPAL_TYPE_TAG:
                    {
                        _bitField0 |= _PRINCIPAL_TYPE_MASK;
                        _principalTypeLen = ProtoCodecUtils.readVarInt(_buffer);
                        // readString leaves the reader index; skipBytes moves past the text.
                        principalType = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _principalTypeLen);
                        _buffer.skipBytes(_principalTypeLen);
                        break;
                    }
                case _HOST_TAG:
                    {
                        _bitField0 |= _HOST_MASK;
                        _hostLen = ProtoCodecUtils.readVarInt(_buffer);
                        // readString leaves the reader index; skipBytes moves past the text.
                        host = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _hostLen);
                        _buffer.skipBytes(_hostLen);
                        break;
                    }
                case _OPERATION_TYPE_TAG:
                    {
                        _bitField0 |= _OPERATION_TYPE_MASK;
                        operationType = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _PERMISSION_TYPE_TAG:
                    {
                        _bitField0 |= _PERMISSION_TYPE_MASK;
                        permissionType = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                default:
                    {
                        // skipUnknownField passes over a field whose tag this class does not know,
                        // and the loop continues with the next one.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // The check runs only after all bytes are read. If a required field is missing, it throws
        // with the reader index already at the end.
        checkRequiredFields();
        // Kept only for getParsedByteBuf(); no field refers into it, because the strings were
        // decoded.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Parsing decodes every string into a String, so no field depends on the parsed buffer
        // afterwards.
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        // Null before any parse and after clear().
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        // All three required bits must be set, and any single missing one throws.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * The int fields keep their old numbers; only the cleared bits mark them absent.
     */
    public PbAclFilter clear() {
        resourceName = null;
        _resourceNameLen = -1;
        principalName = null;
        _principalNameLen = -1;
        principalType = null;
        _principalTypeLen = -1;
        host = null;
        _hostLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces. Fields set in _other overwrite this object's values, fields
     * unset there keep them, and _parsedBuffer is not touched.
     */
    public PbAclFilter copyFrom(PbAclFilter _other) {
        // Each setter below also resets the cache, so this line matters only when _other has no
        // field set.
        _cachedSize = -1;
        if (_other.hasResourceType()) {
            setResourceType(_other.resourceType);
        }
        if (_other.hasResourceName()) {
            setResourceName(_other.resourceName);
        }
        if (_other.hasPrincipalName()) {
            setPrincipalName(_other.principalName);
        }
        if (_other.hasPrincipalType()) {
            setPrincipalType(_other.principalType);
        }
        if (_other.hasHost()) {
            setHost(_other.host);
        }
        if (_other.hasOperationType()) {
            setOperationType(_other.operationType);
        }
        if (_other.hasPermissionType()) {
            setPermissionType(_other.permissionType);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize() sizes the array exactly. It also throws on a missing required field before
        // anything is allocated.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the end; writing starts at 0.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        // writeTo() writes the same fields that totalSize() counted, so the array is filled from
        // index 0 to its end.
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The wrapper starts with reader index 0 and every byte readable. It becomes the buffer
        // that getParsedByteBuf() returns.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means not yet computed; any value from 0 up is a cached result of totalSize().
     */
    private int _cachedSize = -1;
    /**
     * The buffer given to the last parseFrom().
     */
    private ByteBuf _parsedBuffer;
}

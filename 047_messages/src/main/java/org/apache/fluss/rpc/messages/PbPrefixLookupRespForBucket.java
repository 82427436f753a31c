/*
 * Holds one bucket's result of a prefix lookup in protobuf wire form: an optional partition id, a
 * required bucket id, an optional error code and message, and a repeated list of nested
 * PbValueList messages. Setters record presence as bits in _bitField0 and drop the cached size.
 * totalSize computes and caches the encoded length, and writeTo emits each present field as a tag
 * plus value in field-number order. parseFrom clears the object and refills it from tagged bytes.
 * Writing, sizing and a finished parse all require the bucket id to be set.
 */
package org.apache.fluss.rpc.messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class PbPrefixLookupRespForBucket
    implements
        ApiMessage,
        ErrorMessage
{
    /**
     * Meaningful only while the _PARTITION_ID_MASK bit is set; clearing the field leaves the old
     * number here but hides it from the getter.
     */
    private long partitionId;

    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * A wire tag is the field number shifted left three bits plus the wire type: 1<<3 | 0 (varint)
     * = 8. That fits one varint byte, so the tag size is 1.
     */
    private static final int _PARTITION_ID_TAG = 8;
    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    /**
     * Presence bits in _bitField0: partition_id 1, bucket_id 2, error_code 4, error_message 8.
     */
    private static final int _PARTITION_ID_MASK = 1;

    public boolean hasPartitionId()
    {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId()
    {
        // An unset field throws rather than returning a default, so callers check hasPartitionId
        // first.
        if (!hasPartitionId())
        {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public PbPrefixLookupRespForBucket setPartitionId(long partitionId)
    {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        // Any change invalidates the cached encoded length so the next totalSize recomputes it.
        _cachedSize = -1;
        return this;
    }

    public PbPrefixLookupRespForBucket clearPartitionId()
    {
        _bitField0 &= (~_PARTITION_ID_MASK);
        _cachedSize = -1;
        return this;
    }

    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    /**
     * 2<<3 | 0 = 16, a varint field.
     */
    private static final int _BUCKET_ID_TAG = 16;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    /**
     * This bit equals _REQUIRED_FIELDS_MASK0, so bucket_id must be set before writeTo or
     * totalSize.
     */
    private static final int _BUCKET_ID_MASK = 2;

    public boolean hasBucketId()
    {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId()
    {
        if (!hasBucketId())
        {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public PbPrefixLookupRespForBucket setBucketId(int bucketId)
    {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbPrefixLookupRespForBucket clearBucketId()
    {
        _bitField0 &= (~_BUCKET_ID_MASK);
        return this;
    }

    private static final int _ERROR_CODE_FIELD_NUMBER = 3;
    /**
     * 3<<3 | 0 = 24, a varint field.
     */
    private static final int _ERROR_CODE_TAG = 24;
    private static final int _ERROR_CODE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    private static final int _ERROR_CODE_MASK = 4;

    @Override
    public boolean hasErrorCode()
    {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }

    @Override
    public int getErrorCode()
    {
        if (!hasErrorCode())
        {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return errorCode;
    }

    @Override
    public PbPrefixLookupRespForBucket setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbPrefixLookupRespForBucket clearErrorCode()
    {
        _bitField0 &= (~_ERROR_CODE_MASK);
        _cachedSize = -1;
        return this;
    }

    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 4;
    /**
     * 4<<3 | 2 = 34; wire type 2 means a byte-length prefix follows the tag.
     */
    private static final int _ERROR_MESSAGE_TAG = 34;
    private static final int _ERROR_MESSAGE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 8;

    @Override
    public boolean hasErrorMessage()
    {
        return (_bitField0 & _ERROR_MESSAGE_MASK) != 0;
    }

    @Override
    public String getErrorMessage()
    {
        if (!hasErrorMessage())
        {
            throw new IllegalStateException("Field 'error_message' is not set");
        }
        return errorMessage;
    }

    @Override
    public PbPrefixLookupRespForBucket setErrorMessage(String errorMessage)
    {
        // The setter path cannot store a null, so a set flag from here always has a string behind
        // it.
        if (errorMessage == null)
        {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // The UTF-8 byte count, not the char count, is stored once so totalSize and writeTo reuse
        // it. For example "é" is one char but 2 bytes, giving a field of 1 tag + 1 length + 2 = 4
        // bytes.
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbPrefixLookupRespForBucket clearErrorMessage()
    {
        _bitField0 &= (~_ERROR_MESSAGE_MASK);
        // Unlike the numeric clears, the string is dropped and its length goes back to the -1
        // unset marker.
        errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    /**
     * -1 while no message is set; otherwise the UTF-8 length in bytes.
     */
    private int _errorMessageLen = -1;
    private int bucketId;

    private int errorCode;

    private String errorMessage;

    /**
     * Created on the first add. Entries past _valueListsCount are left over from earlier clears
     * and are overwritten as slots.
     */
    private List<PbValueList> valueLists = null;
    /**
     * Number of live entries; the backing list may be longer.
     */
    private int _valueListsCount = 0;

    private static final int _VALUE_LISTS_FIELD_NUMBER = 5;
    /**
     * 5<<3 | 2 = 42: each nested message is length-prefixed.
     */
    private static final int _VALUE_LISTS_TAG = 42;
    private static final int _VALUE_LISTS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_VALUE_LISTS_TAG);

    public int getValueListsCount()
    {
        return _valueListsCount;
    }

    public PbValueList getValueListAt(int idx)
    {
        // Bounds are checked against the live count, not the backing list size, so stale slots
        // stay hidden.
        if (idx < 0 || idx >= _valueListsCount)
        {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _valueListsCount + ") for field 'value_lists'");
        }
        return valueLists.get(idx);
    }

    public List<PbValueList> getValueListsList()
    {
        if (_valueListsCount == 0)
        {
            // An empty list is returned when nothing is live, which also covers a backing list
            // that was never created.
            return Collections.emptyList();
        }
        // A subList view of the live entries, backed by the internal list rather than copied.
        return valueLists.subList(0, _valueListsCount);
    }

    public PbValueList addValueList()
    {
        // Appends a new, empty PbValueList and returns it so the caller can fill it in place.
        return addValueList(new PbValueList());
    }

    private PbValueList addValueList(PbValueList valueList)
    {
        if (valueLists == null)
        {
            valueLists = new ArrayList<>();
        }
        // A stale slot left by a clear is overwritten instead of growing the list. For example,
        // after three adds and a clear, the next add sets index 0 while size stays 3.
        if (_valueListsCount < valueLists.size())
        {
            valueLists.set(_valueListsCount, valueList);
        }
        else
        {
            valueLists.add(valueList);
        }
        _cachedSize = -1;
        // The post-increment returns the element just placed, then bumps the count.
        return valueLists.get(_valueListsCount++);
    }

    public PbPrefixLookupRespForBucket addAllValueLists(Collection<PbValueList> valueLists)
    {
        if (this.valueLists == null)
        {
            // When nothing is held yet and an ArrayList is passed, that list itself becomes the
            // backing store and all its elements count as live, with no per-element add.
            if (valueLists instanceof ArrayList)
            {
                this.valueLists = (ArrayList<PbValueList>) valueLists;
                this._valueListsCount = valueLists.size();
                _cachedSize = -1;
                return this;
            }
            else
            {
                // Other collection types get a pre-sized list and fall through to adding each
                // element.
                this.valueLists = new ArrayList<>(valueLists.size());
            }
        }
        for (PbValueList _o : valueLists)
        {
            addValueList(_o);
        }
        return this;
    }

    public PbPrefixLookupRespForBucket clearValueLists()
    {
        for (int i = 0; i < _valueListsCount; i++)
        {
            // Each live child is cleared before the count drops to zero.
            valueLists.get(i).clear();
        }
        _valueListsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;

    /**
     * Only bit 2, bucket_id, is required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 2;
    @Override
    public int writeTo(ByteBuf _b)
    {
        // The start index is kept so the return value is only the bytes this call added.
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w)
    {
        // Throws IllegalStateException if bucket_id is missing, before any byte is written.
        checkRequiredFields();
        if (hasPartitionId())
        {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        // Written unconditionally because the check above guarantees the bucket id is set.
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        if (hasErrorCode())
        {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }
        if (hasErrorMessage())
        {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            // Length prefix then the bytes, using the UTF-8 size stored when the string was set or
            // parsed.
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
        for (int i = 0; i < _valueListsCount; i++)
        {
            PbValueList _item = valueLists.get(i);
            _w.writeVarInt(_VALUE_LISTS_TAG);
            // Each child is framed by its own encoded length so a reader can bound its parse.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    private int _cachedSize = -1;
    @Override
    public int totalSize()
    {
        // Checked even on a cache hit, so a missing bucket id throws here too.
        checkRequiredFields();
        // _cachedSize is -1 after any setter, add or clear; zero is a valid cached size.
        if (_cachedSize > -1)
        {
            return _cachedSize;
        }
        int _size = 0;
        if (hasPartitionId())
        {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        // For example, bucket 300 needs a two-byte varint, so this field adds 1 + 2 = 3 bytes.
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        if (hasErrorCode())
        {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);
        }
        if (hasErrorMessage())
        {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
            _size += _errorMessageLen;
        }
        for (int i = 0; i < _valueListsCount; i++)
        {
            PbValueList _item = valueLists.get(i);
            _size += _VALUE_LISTS_TAG_SIZE;
            int _itemSize = _item.totalSize();
            // Length prefix plus body: a 200-byte child adds 1 tag + 2 length + 200 = 203 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(_itemSize) + _itemSize;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize()
    {
        // Sum of the children's zeroCopySize; this message's own scalar and string fields add
        // nothing.
        int _size = 0;
        for (int i = 0; i < _valueListsCount; i++)
        {
            PbValueList _item = valueLists.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size)
    {
        // Resetting first makes fields absent from the input read as unset, not as leftovers.
        clear();
        // _size bounds this message within the buffer; bytes past _endIdx are not read.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx)
        {
            // The switch matches the whole tag, so a known field number arriving with another wire
            // type falls to default.
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag)
            {
                case _PARTITION_ID_TAG:
                {
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _BUCKET_ID_TAG:
                {
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _ERROR_CODE_TAG:
                {
                    _bitField0 |= _ERROR_CODE_MASK;
                    errorCode = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _ERROR_MESSAGE_TAG:
                {
                    _bitField0 |= _ERROR_MESSAGE_MASK;
                    // readString is given the start index and length, and skipBytes then moves the
                    // reader past the string.
                    _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                    final int _saveIdx = _buffer.readerIndex();
                    errorMessage = ProtoCodecUtils.readString(_buffer, _saveIdx, _errorMessageLen);
                    _buffer.skipBytes(_errorMessageLen);
                    break;
                }
                case _VALUE_LISTS_TAG:
                {
                    final int _valueListsSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Appends a new child and parses exactly _valueListsSize bytes into it;
                    // repeated tags append in order.
                    addValueList().parseFrom(_buffer, _valueListsSize);
                    break;
                }
                default:
                {
                    // Unknown tags are skipped rather than rejected.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }

            }
        }
        // A parsed message without bucket_id throws here, after its fields have been read.
        checkRequiredFields();
        // Kept so getParsedByteBuf can return the buffer this message was read from.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed()
    {
        // Every field is decoded in parseFrom itself.
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf()
    {
        return _parsedBuffer;
    }

    private void checkRequiredFields()
    {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0)
        {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbPrefixLookupRespForBucket clear()
    {
        // Scalar values stay in their fields; zeroing _bitField0 is what makes them unset.
        errorMessage = null;
        _errorMessageLen = -1;
        for (int i = 0; i < _valueListsCount; i++)
        {
            valueLists.get(i).clear();
        }
        _valueListsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbPrefixLookupRespForBucket copyFrom(PbPrefixLookupRespForBucket _other)
    {
        // Only fields set in _other are copied. Fields set here but absent there keep their
        // values, and value lists are appended, not replaced.
        _cachedSize = -1;
        if (_other.hasPartitionId())
        {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId())
        {
            setBucketId(_other.bucketId);
        }
        if (_other.hasErrorCode())
        {
            setErrorCode(_other.errorCode);
        }
        if (_other.hasErrorMessage())
        {
            setErrorMessage(_other.getErrorMessage());
        }
        for (int i = 0; i < _other.getValueListsCount(); i++)
        {
            // Each child is copied into a new PbValueList through its copyFrom.
            addValueList().copyFrom(_other.getValueListAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray()
    {
        // totalSize gives the exact length, and writerIndex(0) rewinds the wrapped buffer so
        // writing fills the array from its start.
        byte[] bytes = new byte[totalSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes)
    {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }

    private ByteBuf _parsedBuffer;
}

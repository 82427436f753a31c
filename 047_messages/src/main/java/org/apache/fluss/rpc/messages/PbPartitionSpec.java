/*
 * Holds a repeated list of nested key-value entries and converts it to and from the protobuf wire
 * format over Netty buffers. Only the first _partitionKeyValuesCount items of the list are live,
 * so clearing and re-parsing reuse the same entry objects. totalSize computes and caches the
 * encoded length, and each mutator resets that cache to -1. writeTo writes each entry as a tag, a
 * length and the entry's own encoding. parseFrom clears the message, then reads tags until the
 * given byte count is used up, skipping unknown ones.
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

/**
 * A partition given by its partition-key values (key = partition column, value = its value).
 */
public final class PbPartitionSpec implements ApiMessage {

    // repeated PbKeyValue partition_key_values = 1;
    private static final int _PARTITION_KEY_VALUES_FIELD_NUMBER = 1;
    /**
     * With protobuf's three type bits, field 1 with wire type 2 gives (1 << 3) | 2 = 10, which
     * fits in a single varint byte.
     */
    private static final int _PARTITION_KEY_VALUES_TAG =
            (_PARTITION_KEY_VALUES_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _PARTITION_KEY_VALUES_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_KEY_VALUES_TAG);

    /** Only the first _partitionKeyValuesCount entries count; cleared entries stay for reuse. */
    private List<PbKeyValue> partitionKeyValues = null;
    private int _partitionKeyValuesCount = 0;

    public int getPartitionKeyValuesCount() {
        return _partitionKeyValuesCount;
    }

    public PbKeyValue getPartitionKeyValueAt(int idx) {
        // Bounds use the live count, not the list size, so entries kept only for reuse after a
        // clear cannot be reached.
        if (idx < 0 || idx >= _partitionKeyValuesCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _partitionKeyValuesCount + ") for field 'partition_key_values'");
        }
        return partitionKeyValues.get(idx);
    }

    public List<PbKeyValue> getPartitionKeyValuesList() {
        if (_partitionKeyValuesCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view backed by the internal list, not a copy; later adds that grow the list
        // make an ArrayList sub-list view unusable.
        return partitionKeyValues.subList(0, _partitionKeyValuesCount);
    }

    /**
     * Returns the entry for the caller to fill in. E.g. after three adds and a clear, the list
     * holds 3 entries with count 0, so the next call returns the first stored entry and sets the
     * count to 1.
     */
    public PbKeyValue addPartitionKeyValue() {
        if (partitionKeyValues == null) {
            partitionKeyValues = new ArrayList<PbKeyValue>();
        }
        // Reuses an entry kept by an earlier clear before creating a new one.
        if (partitionKeyValues.size() == _partitionKeyValuesCount) {
            partitionKeyValues.add(new PbKeyValue());
        }
        _cachedSize = -1;
        return partitionKeyValues.get(_partitionKeyValuesCount++);
    }

    /** Appends copies of the given entries. */
    public PbPartitionSpec addAllPartitionKeyValues(Collection<PbKeyValue> partitionKeyValues) {
        for (PbKeyValue _o : partitionKeyValues) {
            addPartitionKeyValue().copyFrom(_o);
        }
        return this;
    }

    public PbPartitionSpec clearPartitionKeyValues() {
        for (int i = 0; i < _partitionKeyValuesCount; i++) {
            // Live entries are cleared in place rather than removed, which keeps the list size so
            // addPartitionKeyValue can hand them out again.
            partitionKeyValues.get(i).clear();
        }
        _partitionKeyValuesCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * No field of this message is required, so the mask is 0 and checkRequiredFields can never
     * throw.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        writeTo(new ByteBufWritableOutput(_b));
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        for (int i = 0; i < _partitionKeyValuesCount; i++) {
            PbKeyValue _item = partitionKeyValues.get(i);
            _w.writeVarInt(_PARTITION_KEY_VALUES_TAG);
            // The nested entry's length prefix comes from its totalSize, which must match the byte
            // count its writeTo emits.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        for (int i = 0; i < _partitionKeyValuesCount; i++) {
            int _msgSize = partitionKeyValues.get(i).totalSize();
            // E.g. an entry encoding to 12 bytes costs 1 tag byte, 1 length byte and 12 body
            // bytes, 14 in total.
            _size += _PARTITION_KEY_VALUES_TAG_SIZE + ProtoCodecUtils.computeVarIntSize(_msgSize) + _msgSize;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _partitionKeyValuesCount; i++) {
            _size += partitionKeyValues.get(i).zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first keeps entries from an earlier parse or from earlier adds out of the
        // result.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_KEY_VALUES_TAG:
                    {
                        int _partitionKeyValuesSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse reads exactly the length given in the prefix, so the
                        // loop resumes at the next tag.
                        addPartitionKeyValue().parseFrom(_buffer, _partitionKeyValuesSize);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        checkRequiredFields();
        // The buffer is stored, but nothing is read from it later; only getParsedByteBuf returns
        // it.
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

    public PbPartitionSpec clear() {
        clearPartitionKeyValues();
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbPartitionSpec copyFrom(PbPartitionSpec _other) {
        // Entries are appended after any already present, because this message is not cleared
        // first.
        _cachedSize = -1;
        for (int i = 0; i < _other.getPartitionKeyValuesCount(); i++) {
            addPartitionKeyValue().copyFrom(_other.getPartitionKeyValueAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the end; writing starts at 0.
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

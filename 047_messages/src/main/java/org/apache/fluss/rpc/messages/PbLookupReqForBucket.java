/*
 * Encodes a lookup request for one bucket in the protobuf wire format: an optional 64-bit
 * partition id, a required bucket id and a repeated list of byte-array keys. Keys live in a list
 * of BytesHolder entries of which only the first _keysCount are live. Clearing keeps the holders
 * so later addKey() calls reuse them. totalSize() and writeTo() emit the partition id if set, then
 * the bucket id, then each key as its own tag, length and bytes. parseFrom() resets the message,
 * copies each key out of the buffer and throws unless bucket_id arrived.
 */
package org.apache.fluss.rpc.messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Primary keys to look up in a bucket.
 */
public final class PbLookupReqForBucket implements ApiMessage {

    // optional int64 partition_id = 1;
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    private static final int _PARTITION_ID_TAG =
            (_PARTITION_ID_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    /**
     * Bit 0 marks partition_id and bit 1 bucket_id; keys have no presence bit and are tracked by
     * _keysCount instead.
     */
    private static final int _PARTITION_ID_MASK = 1 << 0;

    private long partitionId;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public PbLookupReqForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbLookupReqForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    // required int32 bucket_id = 2;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    private static final int _BUCKET_ID_TAG =
            (_BUCKET_ID_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 1 << 1;

    private int bucketId;

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public PbLookupReqForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbLookupReqForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    // repeated bytes keys = 3;
    private static final int _KEYS_FIELD_NUMBER = 3;
    /**
     * Length-delimited: each key is a varint length followed by its raw bytes; field 3 gives tag
     * (3 << 3) | 2 = 26.
     */
    private static final int _KEYS_TAG =
            (_KEYS_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _KEYS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_KEYS_TAG);

    /**
     * Created by the first addKey(); after clearKeys() it can hold more holders than _keysCount.
     */
    private List<ProtoCodecUtils.BytesHolder> keys = null;
    /**
     * Number of live keys; reads, writes and sizing are bounded by this rather than by
     * keys.size().
     */
    private int _keysCount = 0;

    public int getKeysCount() {
        return _keysCount;
    }

    public byte[] getKeyAt(int idx) {
        // Bounded by _keysCount, so an index into a retained but cleared holder is rejected.
        if (idx < 0 || idx >= _keysCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _keysCount + ") for field 'keys'");
        }
        // Returns the stored array itself, the same reference that was passed to addKey().
        return keys.get(idx).b;
    }

    public void addKey(byte[] key) {
        if (keys == null) {
            keys = new ArrayList<ProtoCodecUtils.BytesHolder>();
        }
        // A holder is appended only when every existing one is live; otherwise the one at
        // _keysCount is reused. E.g. after three keys and clearKeys() the list still has three
        // holders, and the next addKey() fills holder 0, leaving the count at 1.
        if (keys.size() == _keysCount) {
            keys.add(new ProtoCodecUtils.BytesHolder());
        }
        ProtoCodecUtils.BytesHolder _bh = keys.get(_keysCount++);
        _bh.b = key;
        // The length is taken from the whole array, and the key is stored by reference rather than
        // copied.
        _bh.len = key.length;
        _cachedSize = -1;
    }

    public PbLookupReqForBucket clearKeys() {
        for (int i = 0; i < _keysCount; i++) {
            // Live arrays are nulled so they can be released, while the holders themselves stay
            // for reuse.
            keys.get(i).b = null;
        }
        _keysCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * Only bucket_id (bit value 2) is required; partition id and keys may be absent or empty.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _BUCKET_ID_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        writeTo(new ByteBufWritableOutput(_b));
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        // Keys are written one tag per element, not packed; with zero keys nothing follows the
        // bucket id.
        for (int i = 0; i < _keysCount; i++) {
            ProtoCodecUtils.BytesHolder _bh = keys.get(i);
            _w.writeVarInt(_KEYS_TAG);
            _w.writeVarInt(_bh.len);
            _w.writeByteArray(_bh.b, 0, _bh.len);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        for (int i = 0; i < _keysCount; i++) {
            int _len = keys.get(i).len;
            // Each key costs a tag, a varint length and its bytes; e.g. a 200-byte key takes 1 + 2
            // + 200 = 203 bytes.
            _size += _KEYS_TAG_SIZE + ProtoCodecUtils.computeVarIntSize(_len) + _len;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Always 0: keys are counted in totalSize() instead.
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
                case _KEYS_TAG:
                    {
                        // A fresh array of the announced length is allocated, and readBytes copies
                        // into it and advances the reader, so stored keys do not share memory with
                        // the input buffer.
                        byte[] _keys = new byte[ProtoCodecUtils.readVarInt(_buffer)];
                        _buffer.readBytes(_keys);
                        addKey(_keys);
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
        // Kept only to be handed back by getParsedByteBuf().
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

    public PbLookupReqForBucket clear() {
        // Keys are emptied through clearKeys() so their holders survive for the next parse or
        // addKey().
        clearKeys();
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbLookupReqForBucket copyFrom(PbLookupReqForBucket _other) {
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        // Keys from _other are appended after any already held rather than replacing them, and the
        // same arrays are shared with _other.
        for (int i = 0; i < _other.getKeysCount(); i++) {
            addKey(_other.getKeyAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize() validates and sizes the message, so a missing bucket_id throws before
        // allocation.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the end; writing starts at 0.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means not yet computed; addKey(), clearKeys() and the setters reset it.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds one bucket's rebalance move as a protobuf-style message with five scalar-or-list fields:
 * an optional partition id, a required bucket id, optional original and new leader ids, and two
 * growable int lists of original and new replica ids. Setters and adders record presence in the
 * bit mask _bitField0 and set _cachedSize to -1, so totalSize recomputes and caches the encoded
 * length. writeTo emits tag and varint pairs in field-number order and always writes both replica
 * lists in packed form. parseFrom clears the message, decodes tags until the given length is
 * consumed, and accepts either list encoding. checkRequiredFields guards encoding, sizing and
 * parsing.
 */
package org.apache.fluss.rpc.messages;

import java.util.Arrays;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Bucket level rebalance plan with leader and replicas adjustments.
 */
public final class PbRebalancePlanForBucket
        implements 
        ApiMessage {

    
    // [partition_id] field
    private  long partitionId;
    /**
     * Tag 8 is field number 1 shifted left three bits with wire type 0 (varint); its one-byte
     * varint size is precomputed for totalSize.
     */
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    private static final int _PARTITION_ID_TAG = 8;
    private static final int _PARTITION_ID_TAG_SIZE = 
          ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);

    /**
     * Bit 0 of _bitField0 marks partition_id as present; the stored long is only read, written or
     * sized while this bit is set.
     */
    private static final int _PARTITION_ID_MASK = 1 << 0;
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * Throws IllegalStateException instead of returning the default 0 when the field was never set
     * or was cleared.
     */
    public  long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return this.partitionId;
    }

    /**
     * Marks the field present and drops the cached size; returns this so setters can be chained.
     */
    public PbRebalancePlanForBucket setPartitionId( long value) {
        
        this.partitionId = value;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        
        return this;
    }

    /**
     * Only clears the presence bit; the old value stays in the field but is no longer read,
     * written or sized.
     */
    public PbRebalancePlanForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    // [bucket_id] field
    private  int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    /**
     * Tag 16 = (2 << 3) | 0, a varint field.
     */
    private static final int _BUCKET_ID_TAG = 16;
    private static final int _BUCKET_ID_TAG_SIZE = 
          ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);

    
    /**
     * Bit 1 is also the only bit in _REQUIRED_FIELDS_MASK0, so bucket_id must be set before
     * writeTo or totalSize and must appear in parsed input.
     */
    private static final int _BUCKET_ID_MASK = 1 << 1;
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public  int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return this.bucketId;
    }

    public PbRebalancePlanForBucket setBucketId( int value) {
        
        this.bucketId = value;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        
        return this;
    }

    /**
     * Clearing the required bucket id makes the next writeTo or totalSize call throw until it is
     * set again.
     */
    public PbRebalancePlanForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    // [original_leader] field
    private  int originalLeader;
    private static final int _ORIGINAL_LEADER_FIELD_NUMBER = 3;
    /**
     * Tag 24 = (3 << 3) | 0.
     */
    private static final int _ORIGINAL_LEADER_TAG = 24;
    private static final int _ORIGINAL_LEADER_TAG_SIZE = 
          ProtoCodecUtils.computeVarIntSize(_ORIGINAL_LEADER_TAG);

    
    /**
     * Bit 2 tracks original_leader; as an optional field it is written and sized only when set.
     */
    private static final int _ORIGINAL_LEADER_MASK = 1 << 2;
    public boolean hasOriginalLeader() {
        return (_bitField0 & _ORIGINAL_LEADER_MASK) != 0;
    }

    public  int getOriginalLeader() {
        if (!hasOriginalLeader()) {
            throw new IllegalStateException("Field 'original_leader' is not set");
        }
        return this.originalLeader;
    }

    public PbRebalancePlanForBucket setOriginalLeader( int value) {
        
        this.originalLeader = value;
        _bitField0 |= _ORIGINAL_LEADER_MASK;
        _cachedSize = -1;
        
        return this;
    }

    public PbRebalancePlanForBucket clearOriginalLeader() {
        _bitField0 &= ~_ORIGINAL_LEADER_MASK;
        _cachedSize = -1;
        return this;
    }

    // [new_leader] field
    private  int newLeader;
    private static final int _NEW_LEADER_FIELD_NUMBER = 4;
    /**
     * Tag 32 = (4 << 3) | 0.
     */
    private static final int _NEW_LEADER_TAG = 32;
    private static final int _NEW_LEADER_TAG_SIZE = 
          ProtoCodecUtils.computeVarIntSize(_NEW_LEADER_TAG);

    
    /**
     * Bit 3 tracks new_leader, written and sized only when set.
     */
    private static final int _NEW_LEADER_MASK = 1 << 3;
    public boolean hasNewLeader() {
        return (_bitField0 & _NEW_LEADER_MASK) != 0;
    }

    public  int getNewLeader() {
        if (!hasNewLeader()) {
            throw new IllegalStateException("Field 'new_leader' is not set");
        }
        return this.newLeader;
    }

    public PbRebalancePlanForBucket setNewLeader( int value) {
        
        this.newLeader = value;
        _bitField0 |= _NEW_LEADER_MASK;
        _cachedSize = -1;
        
        return this;
    }

    public PbRebalancePlanForBucket clearNewLeader() {
        _bitField0 &= ~_NEW_LEADER_MASK;
        _cachedSize = -1;
        return this;
    }

    // [original_replicas] field
    private  int[] originalReplicas = null;
    /**
     * Number of used slots; the array may be longer because addOriginalReplica grows it ahead of
     * need, so reads must stop at this count, not at the array length.
     */
    private int _originalReplicasCount = 0;
    private static final int _ORIGINAL_REPLICAS_FIELD_NUMBER = 5;
    /**
     * Tag 40 = (5 << 3) | 0 carries one unpacked varint element; tag 42 = (5 << 3) | 2 is the
     * length-delimited packed form, which writeTo always uses.
     */
    private static final int _ORIGINAL_REPLICAS_TAG = 40;
    private static final int _ORIGINAL_REPLICAS_TAG_SIZE = 
          ProtoCodecUtils.computeVarIntSize(_ORIGINAL_REPLICAS_TAG);

    
    private static final int _ORIGINAL_REPLICAS_TAG_PACKED = 42;

    public int getOriginalReplicasCount() {
        return _originalReplicasCount;
    }

    /**
     * Bounds are checked against the used count, so spare slots beyond it cannot be read even
     * though they exist in the array.
     */
    public  int getOriginalReplicaAt(int idx) {
        if (idx < 0 || idx >= _originalReplicasCount) {
            throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" + _originalReplicasCount +
                    ") for field 'original_replicas'");
        }
        return this.originalReplicas[idx];
    }

    /**
     * Returns an empty array when nothing was added, the backing array itself when it is exactly
     * full (caller changes then show through), and otherwise a trimmed copy; e.g. 3 items in a
     * 4-slot array give a new length-3 array.
     */
    public  int[] getOriginalReplicas() {
        if (originalReplicas == null) {
            return new int[0];
        }
        if (_originalReplicasCount == originalReplicas.length) {
            return this.originalReplicas;
        }
        return Arrays.copyOf(this.originalReplicas, _originalReplicasCount);
    }

    /**
     * Allocates 4 slots on first use, then doubles when full (4, 8, 16, ...), so each append costs
     * amortised constant time.
     */
    public void addOriginalReplica( int originalReplica) {
        if (originalReplicas == null) {
            originalReplicas = new  int[4];
        }
        if (originalReplicas.length == _originalReplicasCount) {
            originalReplicas = Arrays.copyOf(
                originalReplicas,
                Math.max(4, _originalReplicasCount * 2));
        }
        _cachedSize = -1;
        originalReplicas[_originalReplicasCount++] = originalReplica;
    }

    /**
     * Takes the caller's array as the backing store without copying and treats every element as
     * used; a null argument throws NullPointerException at length.
     */
    public PbRebalancePlanForBucket setOriginalReplicas( int[] originalReplicas) {
        _cachedSize = -1;
        this._originalReplicasCount = originalReplicas.length;
        this.originalReplicas = originalReplicas;
        
        return this;
    }

    /**
     * Drops the array so the next add starts again from a fresh 4-slot buffer.
     */
    public PbRebalancePlanForBucket clearOriginalReplicas() {
        this._originalReplicasCount = 0;
        this.originalReplicas = null;
        this._cachedSize = -1;
        
        return this;
    }

    // [new_replicas] field
    private  int[] newReplicas = null;
    /**
     * Same layout as the original replica list: a count of used slots in a possibly larger array.
     */
    private int _newReplicasCount = 0;
    private static final int _NEW_REPLICAS_FIELD_NUMBER = 6;
    /**
     * Tag 48 = (6 << 3) | 0 for single elements, 50 = (6 << 3) | 2 for the packed form.
     */
    private static final int _NEW_REPLICAS_TAG = 48;
    private static final int _NEW_REPLICAS_TAG_SIZE = 
          ProtoCodecUtils.computeVarIntSize(_NEW_REPLICAS_TAG);

    
    private static final int _NEW_REPLICAS_TAG_PACKED = 50;

    /**
     * Presence bits for the four scalar fields: bit 0 partition_id, bit 1 bucket_id, bit 2
     * original_leader, bit 3 new_leader; the two lists track presence by their counts instead.
     */
    private int _bitField0;

    // required fields mask
    private static final  int _REQUIRED_FIELDS_MASK0 = 0
        | (1 << 1);
    public int getNewReplicasCount() {
        return _newReplicasCount;
    }

    public  int getNewReplicaAt(int idx) {
        if (idx < 0 || idx >= _newReplicasCount) {
            throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" + _newReplicasCount +
                    ") for field 'new_replicas'");
        }
        return this.newReplicas[idx];
    }

    /**
     * Same rules as getOriginalReplicas: an empty array, the backing array when full, or a trimmed
     * copy.
     */
    public  int[] getNewReplicas() {
        if (newReplicas == null) {
            return new int[0];
        }
        if (_newReplicasCount == newReplicas.length) {
            return this.newReplicas;
        }
        return Arrays.copyOf(this.newReplicas, _newReplicasCount);
    }

    /**
     * Grows like addOriginalReplica: 4 slots first, then doubling.
     */
    public void addNewReplica( int newReplica) {
        if (newReplicas == null) {
            newReplicas = new  int[4];
        }
        if (newReplicas.length == _newReplicasCount) {
            newReplicas = Arrays.copyOf(
                newReplicas,
                Math.max(4, _newReplicasCount * 2));
        }
        _cachedSize = -1;
        newReplicas[_newReplicasCount++] = newReplica;
    }

    /**
     * Stores the reference without copying, so later changes to the caller's array change this
     * message.
     */
    public PbRebalancePlanForBucket setNewReplicas( int[] newReplicas) {
        _cachedSize = -1;
        this._newReplicasCount = newReplicas.length;
        this.newReplicas = newReplicas;
        
        return this;
    }

    public PbRebalancePlanForBucket clearNewReplicas() {
        this._newReplicasCount = 0;
        this.newReplicas = null;
        this._cachedSize = -1;
        
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Records the writer index before and after so the return value is exactly the number of
        // bytes this message appended.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Fails with IllegalStateException before any byte is written if bucket_id is missing, so
        // a partial message never reaches the output.
        checkRequiredFields();

        
        // Write field [partition_id]
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            // partition_id is a 64-bit varint and can take up to ten bytes, unlike the 32-bit
            // fields below.
            _w.writeVarInt64(partitionId);
        }
        // Write field [bucket_id]
        
        _w.writeVarInt(_BUCKET_ID_TAG);
        // bucket_id is required, so its tag and value are written without a presence test once the
        // check at the top has passed.
        _w.writeVarInt(bucketId);
        // Write field [original_leader]
        if (hasOriginalLeader()) {
            _w.writeVarInt(_ORIGINAL_LEADER_TAG);
            _w.writeVarInt(originalLeader);
        }
        // Write field [new_leader]
        if (hasNewLeader()) {
            _w.writeVarInt(_NEW_LEADER_TAG);
            _w.writeVarInt(newLeader);
        }
        // Write field [original_replicas]
        
        
        // Write field original_replicas as packed repeated
        {
            
            // Write original_replicas field packed payload size:
            int _originalReplicasSize = 0;
            

            // The packed payload length must precede the elements, so the list is walked twice,
            // once to sum varint sizes and once to write; e.g. replicas 1, 2, 300 give 1 + 1 + 2 =
            // 4 bytes.
            for (int i = 0; i < _originalReplicasCount; ++i) {
                final int _item = originalReplicas[i];
                _originalReplicasSize += ProtoCodecUtils.computeVarIntSize(_item);
            }
            // The packed tag and length are written even for an empty list, producing the two
            // bytes 42, 0.
            _w.writeVarInt(_ORIGINAL_REPLICAS_TAG_PACKED);
            _w.writeVarInt(_originalReplicasSize);
            for (int i = 0; i < _originalReplicasCount; i++) {
                final int _item = originalReplicas[i];
                _w.writeVarInt(_item);
            }
        }
        // Write field [new_replicas]
        
        
        // Write field new_replicas as packed repeated
        {
            
            // Write new_replicas field packed payload size:
            int _newReplicasSize = 0;
            

            // Same two-pass packed encoding as original_replicas, with tag 50.
            for (int i = 0; i < _newReplicasCount; ++i) {
                final int _item = newReplicas[i];
                _newReplicasSize += ProtoCodecUtils.computeVarIntSize(_item);
            }
            _w.writeVarInt(_NEW_REPLICAS_TAG_PACKED);
            _w.writeVarInt(_newReplicasSize);
            for (int i = 0; i < _newReplicasCount; i++) {
                final int _item = newReplicas[i];
                _w.writeVarInt(_item);
            }
        }
    }

    @Override
    public int totalSize() {
        // The required-field check runs before the cache lookup, so a missing bucket_id throws
        // even if an older size is cached.
        checkRequiredFields();
        // -1 means unknown; a non-negative value was stored by an earlier call and is reused until
        // some call sets it back to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        
        // compute size of [partition_id]
        
        if (hasPartitionId()) {
            
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        // compute size of [bucket_id]
        
        
        _size += _BUCKET_ID_TAG_SIZE;
        // Mirrors writeTo: bucket_id is always counted, the optional scalars only when their bits
        // are set.
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        // compute size of [original_leader]
        
        if (hasOriginalLeader()) {
            
            _size += _ORIGINAL_LEADER_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(originalLeader);
        }
        // compute size of [new_leader]
        
        if (hasNewLeader()) {
            
            _size += _NEW_LEADER_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(newLeader);
        }
        // compute size of [original_replicas]
        
        
        _size += _ORIGINAL_REPLICAS_TAG_SIZE;
        {

            
            // Counts the packed layout writeTo emits: one tag byte (tags 40 and 42 both fit in a
            // single varint byte), the varint of the payload length, then the payload; e.g. an
            // empty list costs 1 + 1 + 0 = 2 bytes.
            int _originalReplicasSize = 0;

            for (int i = 0; i < _originalReplicasCount; ++i) {
                final int _item = originalReplicas[i];
                _originalReplicasSize += ProtoCodecUtils.computeVarIntSize(_item);
            }
            _size += ProtoCodecUtils.computeVarIntSize(_originalReplicasSize);
            _size += _originalReplicasSize;
        }
        // compute size of [new_replicas]
        
        
        _size += _NEW_REPLICAS_TAG_SIZE;
        {

            
            // Same packed sizing for new_replicas; both lists are counted even when empty,
            // matching writeTo.
            int _newReplicasSize = 0;

            for (int i = 0; i < _newReplicasCount; ++i) {
                final int _item = newReplicas[i];
                _newReplicasSize += ProtoCodecUtils.computeVarIntSize(_item);
            }
            _size += ProtoCodecUtils.computeVarIntSize(_newReplicasSize);
            _size += _newReplicasSize;
        }

        // Caching lets a parent message call totalSize more than once, for sizing and for its
        // length prefix, without re-walking the lists.
        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field of this message is sent as a separate zero-copy buffer, so the result is 0.
        int _size = 0;
        
        return _size;
    }

    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets all state first so parsing into a reused instance neither appends to old replica
        // lists nor keeps old presence bits.
        clear();
        // The _size bytes from the current reader index belong to this message; e.g. reader index
        // 10 and size 7 stop decoding at index 17.
        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            // Each tag is the varint (field number << 3) | wire type, so matching on the whole tag
            // tells packed and unpacked list entries apart.
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag) {
                case _PARTITION_ID_TAG:
                    
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    
                    break;
                case _BUCKET_ID_TAG:
                    
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    
                    break;
                case _ORIGINAL_LEADER_TAG:
                    
                    _bitField0 |= _ORIGINAL_LEADER_MASK;
                    originalLeader = ProtoCodecUtils.readVarInt(_buffer);
                    
                    break;
                case _NEW_LEADER_TAG:
                    
                    _bitField0 |= _NEW_LEADER_MASK;
                    newLeader = ProtoCodecUtils.readVarInt(_buffer);
                    
                    break;
                case _ORIGINAL_REPLICAS_TAG: {
                    
                    // An unpacked element: one varint appended per occurrence, so repeated tags
                    // build the list in order.
                    addOriginalReplica(ProtoCodecUtils.readVarInt(_buffer));
                    
                    break;
                }
                case _ORIGINAL_REPLICAS_TAG_PACKED: {
                    
                    // Packed form: a byte length, then varints until that many bytes are consumed;
                    // e.g. bytes 42, 3, 1, 2, 3 append replicas 1, 2 and 3.
                    int _originalReplicaSize = ProtoCodecUtils.readVarInt(_buffer);
                    int _originalReplicaEndIdx = _buffer.readerIndex() + _originalReplicaSize;
                    
                    while (_buffer.readerIndex() < _originalReplicaEndIdx) {
                        addOriginalReplica(ProtoCodecUtils.readVarInt(_buffer));
                    }
                    break;
                }
                case _NEW_REPLICAS_TAG: {
                    
                    addNewReplica(ProtoCodecUtils.readVarInt(_buffer));
                    
                    break;
                }
                case _NEW_REPLICAS_TAG_PACKED: {
                    
                    int _newReplicaSize = ProtoCodecUtils.readVarInt(_buffer);
                    int _newReplicaEndIdx = _buffer.readerIndex() + _newReplicaSize;
                    
                    while (_buffer.readerIndex() < _newReplicaEndIdx) {
                        addNewReplica(ProtoCodecUtils.readVarInt(_buffer));
                    }
                    break;
                }
                
                default:
                    // Unknown tags are skipped according to their wire type so input with extra
                    // fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        
        // Throws IllegalStateException if no bucket_id tag was seen, after the other fields have
        // already been stored.
        checkRequiredFields();

        // Keeps a reference to the source buffer for getParsedByteBuf; clear sets it back to null.
        this._parsedBuffer = _buffer;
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
        
        // Compares only the required bits: with mask 0b10, _bitField0 values 0b0010 or 0b1111 pass
        // and 0b1101 fails.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Resets presence bits, both lists, the cache and the parsed buffer; scalar values stay in
     * their fields but are ignored once their bits are cleared.
     */
    public PbRebalancePlanForBucket clear() {
        this._originalReplicasCount = 0;
        this.originalReplicas = null;
        
        this._newReplicasCount = 0;
        this.newReplicas = null;
        
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        
        return this;
    }

    /**
     * Copies only the fields set in _other and appends its replicas to any already held here, so
     * an exact copy needs a cleared target.
     */
    public PbRebalancePlanForBucket copyFrom(PbRebalancePlanForBucket _other) {
        _cachedSize = -1;
        
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        
        if (_other.hasOriginalLeader()) {
            setOriginalLeader(_other.originalLeader);
        }
        
        if (_other.hasNewLeader()) {
            setNewLeader(_other.newLeader);
        }
        
        
        // Copies element by element through getOriginalReplicaAt, so this instance never shares
        // _other's array.
        for (int i = 0; i < _other.getOriginalReplicasCount(); ++i) {
            
            addOriginalReplica(_other.getOriginalReplicaAt(i));
        }
        
        
        for (int i = 0; i < _other.getNewReplicasCount(); ++i) {
            
            addNewReplica(_other.getNewReplicaAt(i));
        }
        
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize, which also runs the required-field check before
        // anything is allocated.
        final byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the array's end, so it is reset to 0 for
        // writeTo to fill the array from the first byte.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Treats the whole array as one message by passing all readable bytes as the size.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    
    
    /**
     * -1 marks the encoded size as not yet computed; setters, adders and clear write -1 here and
     * totalSize fills it.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
    
}

/*
 * Holds a table's rebalance plan as a protobuf-style message: a required 64-bit table id and a
 * repeated list of nested bucket plans. Nested plans are encoded as length-delimited entries, so
 * writeTo and totalSize ask each bucket plan for its own totalSize, and parseFrom hands each
 * entry's byte range to a fresh bucket plan's parseFrom. The list keeps a used count separate from
 * its size, letting clear reset the count while keeping the list for later adds. _cachedSize and
 * the table_id bit in _bitField0 follow the same rules as in the bucket message.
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
 * Table level rebalance plan containing bucket level plans.
 */
public final class PbRebalancePlanForTable
        implements 
        ApiMessage {

    
    // [table_id] field
    private  long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * Tag 8 = (1 << 3) | 0, a varint field.
     */
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE = 
          ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);

    /**
     * Bit 0 is also the whole required mask, so writeTo, totalSize and parseFrom all check for it.
     */
    private static final int _TABLE_ID_MASK = 1 << 0;
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public  long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return this.tableId;
    }

    public PbRebalancePlanForTable setTableId( long value) {
        
        this.tableId = value;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        
        return this;
    }

    /**
     * Clearing the required id makes the next writeTo or totalSize call throw until it is set
     * again.
     */
    public PbRebalancePlanForTable clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    // [buckets_plan] field
    private  List<PbRebalancePlanForBucket> bucketsPlans = null;
    /**
     * Number of live entries; bucketsPlans may hold more objects left over from an earlier clear,
     * and every read stops at this count.
     */
    private int _bucketsPlansCount = 0;
    private static final int _BUCKETS_PLAN_FIELD_NUMBER = 2;
    /**
     * Tag 18 = (2 << 3) | 2, a length-delimited nested message.
     */
    private static final int _BUCKETS_PLAN_TAG = 18;
    private static final int _BUCKETS_PLAN_TAG_SIZE = 
          ProtoCodecUtils.computeVarIntSize(_BUCKETS_PLAN_TAG);

    private int _bitField0;

    // required fields mask
    private static final  int _REQUIRED_FIELDS_MASK0 = 0
        | (1 << 0);
    public int getBucketsPlansCount() {
        return _bucketsPlansCount;
    }

    public  PbRebalancePlanForBucket getBucketsPlanAt(int idx) {
        if (idx < 0 || idx >= _bucketsPlansCount) {
            throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" + _bucketsPlansCount +
                    ") for field 'buckets_plan'");
        }
        return this.bucketsPlans.get(idx);
    }

    public  List<PbRebalancePlanForBucket> getBucketsPlansList() {
        if (_bucketsPlansCount == 0) { return Collections.emptyList(); }
        // Returns a subList view of the backing list rather than a copy, limited to the live
        // entries.
        return this.bucketsPlans.subList(0, _bucketsPlansCount);
    }

    public  PbRebalancePlanForBucket addBucketsPlan() {
        // Creates an empty bucket plan, appends it and returns it for the caller to fill; its
        // bucket_id must then be set or encoding this table throws.
        return addBucketsPlan(new  PbRebalancePlanForBucket());
    }

    private  PbRebalancePlanForBucket addBucketsPlan(PbRebalancePlanForBucket bucketsPlan) {
        if (bucketsPlans == null) { bucketsPlans = new  ArrayList<>(); }
        // A slot left behind by clear is overwritten in place, otherwise the list grows; e.g.
        // after three adds and a clear, the next add replaces index 0.
        if (_bucketsPlansCount < bucketsPlans.size()) {
            this.bucketsPlans.set(_bucketsPlansCount, bucketsPlan);
        } else {
            this.bucketsPlans.add(bucketsPlan);
        }
        _cachedSize = -1;
        
        return bucketsPlans.get(_bucketsPlansCount++);
    }

    public PbRebalancePlanForTable addAllBucketsPlans(
            Collection<PbRebalancePlanForBucket> bucketsPlans) {
        if (this.bucketsPlans  == null) {
            // When no list exists yet and the argument is an ArrayList, that list itself becomes
            // the backing store and later adds modify it; other collections are copied entry by
            // entry.
            if (bucketsPlans instanceof ArrayList) {
                this.bucketsPlans  = (ArrayList<PbRebalancePlanForBucket>) bucketsPlans;
                this._bucketsPlansCount = bucketsPlans.size();
                _cachedSize = -1;
                
                return this;
            }
            this.bucketsPlans  = new  ArrayList<>(bucketsPlans.size());
        }
        for (PbRebalancePlanForBucket _o : bucketsPlans) {
            addBucketsPlan(_o);
        }
        return this;
    }

    public PbRebalancePlanForTable clearBucketsPlan() {
        for (int i = 0; i < _bucketsPlansCount; ++i) {
            // Each nested plan is cleared in place before the count is reset, so references a
            // caller still holds see the emptied objects.
            bucketsPlans.get(i).clear();
        }
        this._bucketsPlansCount = 0;
        _cachedSize = -1;
        
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();

        
        // Write field [table_id]
        _w.writeVarInt(_TABLE_ID_TAG);
        // table_id is written as a 64-bit varint without a presence test, since the required check
        // above has passed.
        _w.writeVarInt64(tableId);
        // Write field [buckets_plan]
        for (int i = 0; i < _bucketsPlansCount; ++i) {
            final PbRebalancePlanForBucket _item = bucketsPlans.get(i);
            // Each nested plan is prefixed by tag 18 and its byte length; the nested totalSize is
            // cached, so sizing here and in totalSize does not repeat its list walks.
            _w.writeVarInt(_BUCKETS_PLAN_TAG);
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
        
        // compute size of [table_id]
        
        
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        // compute size of [buckets_plan]
        
        
        for (int i = 0; i < _bucketsPlansCount; ++i) {
            final PbRebalancePlanForBucket _item = bucketsPlans.get(i);
            _size += _BUCKETS_PLAN_TAG_SIZE;
            int MsgsizeBucketsPlan = _item.totalSize();
            // Each entry costs its tag, a length varint and its body; e.g. a 5-byte bucket plan
            // adds 1 + 1 + 5 = 7 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsPlan) + MsgsizeBucketsPlan;
        }

        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        
        
        for (int i = 0; i < _bucketsPlansCount; i++) {
            final PbRebalancePlanForBucket _item = bucketsPlans.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // clear keeps the old list, so addBucketsPlan below overwrites its slots with fresh
        // instances.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag) {
                case _TABLE_ID_TAG:
                    
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    
                    break;
                case _BUCKETS_PLAN_TAG: {
                    
                    int _bucketsPlanSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The nested parseFrom consumes exactly _bucketsPlanSize bytes and throws if
                    // that entry has no bucket_id.
                    addBucketsPlan().parseFrom(_buffer, _bucketsPlanSize);
                    break;
                }
                
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        
        // Throws IllegalStateException if no table_id tag was present.
        checkRequiredFields();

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
        
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbRebalancePlanForTable clear() {
        for (int i = 0; i < _bucketsPlansCount; ++i) {
            bucketsPlans.get(i).clear();
        }
        this._bucketsPlansCount = 0;
        
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        
        return this;
    }

    public PbRebalancePlanForTable copyFrom(PbRebalancePlanForTable _other) {
        _cachedSize = -1;
        
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        
        
        for (int i = 0; i < _other.getBucketsPlansCount(); ++i) {
            
            // Each entry is deep-copied into a new bucket plan and appended after any entries
            // already held here.
            addBucketsPlan().copyFrom(_other.getBucketsPlanAt(i));
        }
        
        return this;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] bytes = new byte[totalSize()];
        // As in the bucket message, the writer index is reset to 0 so writeTo fills the wrapped
        // array from its first byte.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    
    
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
    
}

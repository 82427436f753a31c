/*
 * Holds one bucket's rebalance progress as a message with two required fields, a nested plan and
 * an integer status, and converts it to and from the protobuf wire format. Setters record presence
 * in a bit field and drop the cached encoded size. totalSize computes and caches that size, and
 * writeTo relies on it to length-prefix the nested plan. parseFrom resets the object, reads tagged
 * fields until the given length is used up, and then insists that both fields were present.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class PbRebalanceProgressForBucket implements ApiMessage {

    private PbRebalancePlanForBucket rebalancePlan;
    private static final int _REBALANCE_PLAN_FIELD_NUMBER = 1;
    /**
     * Field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10.
     */
    private static final int _REBALANCE_PLAN_TAG = 10;
    private static final int _REBALANCE_PLAN_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_REBALANCE_PLAN_TAG);
    /**
     * Bit in _bitField0 that marks the plan as present.
     */
    private static final int _REBALANCE_PLAN_MASK = 0x1;

    public boolean hasRebalancePlan() {
        return (_bitField0 & _REBALANCE_PLAN_MASK) != 0;
    }

    public PbRebalancePlanForBucket getRebalancePlan() {
        if(!hasRebalancePlan()) {
            throw new IllegalStateException("Field 'rebalance_plan' is not set");
        }
        return rebalancePlan;
    }

    /**
     * Returns the existing nested plan for filling in place, creating it only on first use, and
     * marks the field present; parseFrom and copyFrom go through this so the same nested object is
     * reused.
     */
    public PbRebalancePlanForBucket setRebalancePlan() {
        if(rebalancePlan == null) {
            rebalancePlan = new PbRebalancePlanForBucket();
        }
        _bitField0 |= _REBALANCE_PLAN_MASK;
        _cachedSize = -1;
        return rebalancePlan;
    }

    public PbRebalanceProgressForBucket setRebalancePlan(PbRebalancePlanForBucket rebalancePlan) {
        this.rebalancePlan = rebalancePlan;
        _bitField0 |= _REBALANCE_PLAN_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Empties the nested plan but keeps the object, so a later setRebalancePlan() reuses it.
     */
    public PbRebalanceProgressForBucket clearRebalancePlan() {
        if(hasRebalancePlan()) {
            rebalancePlan.clear();
        }
        _bitField0 &= ~_REBALANCE_PLAN_MASK;
        return this;
    }

    private int rebalanceStatus;
    private static final int _REBALANCE_STATUS_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 0 (varint): (2 << 3) | 0 = 16.
     */
    private static final int _REBALANCE_STATUS_TAG = 16;
    private static final int _REBALANCE_STATUS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_REBALANCE_STATUS_TAG);
    private static final int _REBALANCE_STATUS_MASK = 0x2;

    public boolean hasRebalanceStatus() {
        return (_bitField0 & _REBALANCE_STATUS_MASK) != 0;
    }

    public int getRebalanceStatus() {
        if(!hasRebalanceStatus()) {
            throw new IllegalStateException("Field 'rebalance_status' is not set");
        }
        return rebalanceStatus;
    }

    public PbRebalanceProgressForBucket setRebalanceStatus(int rebalanceStatus) {
        this.rebalanceStatus = rebalanceStatus;
        _bitField0 |= _REBALANCE_STATUS_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbRebalanceProgressForBucket clearRebalanceStatus() {
        _bitField0 &= ~_REBALANCE_STATUS_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * Both presence bits, 0x1 | 0x2; checkRequiredFields compares against this, so a message
     * missing either field cannot be sized, written or finish parsing.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x3;

    public PbRebalanceProgressForBucket() {
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Bytes written, measured as how far the writer index moved.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_REBALANCE_PLAN_TAG);
        // The plan is length-delimited, so its encoded size must be written before its bytes.
        _w.writeVarInt(rebalancePlan.totalSize());
        rebalancePlan.writeTo(_w);
        _w.writeVarInt(_REBALANCE_STATUS_TAG);
        _w.writeVarInt(rebalanceStatus);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // -1 means not yet computed; the setters reset it so that a change forces a recount.
        if(_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += ProtoCodecUtils.computeVarIntSize(_REBALANCE_PLAN_TAG);
        int MsgsizeRebalancePlan = rebalancePlan.totalSize();
        // Example: a 5-byte plan and status 3 give 1 (tag) + 1 (length) + 5 + 1 (tag) + 1 (value)
        // = 9 bytes.
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeRebalancePlan) + MsgsizeRebalancePlan;
        _size += _REBALANCE_STATUS_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(rebalanceStatus);
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Only the nested plan can carry zero-copy bytes; the status adds nothing.
        int _size = 0;
        if(hasRebalancePlan()) {
            _size += rebalancePlan.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets presence bits and cached size so fields from an earlier parse do not carry over.
        clear();
        // Reading stops at this absolute index, so a nested message parsed with its own size never
        // reads past its length prefix.
        int _endIdx = _buffer.readerIndex() + _size;
        while(_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag) {
                case _REBALANCE_PLAN_TAG: {
                    _bitField0 |= _REBALANCE_PLAN_MASK;
                    int rebalancePlanSize = ProtoCodecUtils.readVarInt(_buffer);
                    setRebalancePlan().parseFrom(_buffer, rebalancePlanSize);
                } break;
                case _REBALANCE_STATUS_TAG: {
                    _bitField0 |= _REBALANCE_STATUS_MASK;
                    rebalanceStatus = ProtoCodecUtils.readVarInt(_buffer);
                } break;
                // Tags of other fields are skipped, so data carrying extra fields can still be
                // read.
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Throws if the data lacked either field, leaving whatever was read in place.
        checkRequiredFields();
        // Kept so getParsedByteBuf can hand back the buffer this message was read from.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Every field is decoded eagerly in parseFrom.
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        if((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbRebalanceProgressForBucket clear() {
        if(hasRebalancePlan()) {
            rebalancePlan.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbRebalanceProgressForBucket copyFrom(PbRebalanceProgressForBucket _other) {
        _cachedSize = -1;
        if(_other.hasRebalancePlan()) {
            // Copies into this object's own nested plan instead of sharing the other's instance;
            // fields unset in the other are left as they are here.
            setRebalancePlan().copyFrom(_other.rebalancePlan);
        }
        if(_other.hasRebalanceStatus()) {
            setRebalanceStatus(_other.rebalanceStatus);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The array is exactly totalSize() long; setting the writer index to 0 lets writeTo fill
        // it from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 marks the encoded size as unknown.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds a stop-replica request made of one required coordinator epoch and a repeated list of
 * per-bucket entries, and converts it to and from the protobuf wire format. Callers fill it
 * through the setters and add methods; totalSize then sizes it, and writeTo or toByteArray encodes
 * it. parseFrom does the reverse: it resets all state, then decodes the buffer tag by tag. A
 * presence bit field and a cached size are shared by the mutators and the encoders, and mutators
 * that change the encoded size reset the cache to -1.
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

public final class StopReplicaRequest implements ApiMessage {
    private int coordinatorEpoch;
    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 1;
    /**
     * Tag 8 is field number 1 shifted left by three with wire type 0 (varint), the key written
     * before the epoch value.
     */
    private static final int _COORDINATOR_EPOCH_TAG = 8;
    private static final int _COORDINATOR_EPOCH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);
    /**
     * Bit in _bitField0 recording that coordinator_epoch has been set; it equals the
     * required-fields mask, so encoding fails without it.
     */
    private static final int _COORDINATOR_EPOCH_MASK = 1;
    /**
     * Check if field 'coordinator_epoch' is present.
     */
    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    /**
     * Returns the value of field 'coordinator_epoch'.
     */
    public int getCoordinatorEpoch() {
        // Reading an unset epoch throws instead of returning the default 0, so callers must check
        // hasCoordinatorEpoch first when the field may be absent.
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    /**
     * Sets the value of field 'coordinator_epoch'.
     */
    public StopReplicaRequest setCoordinatorEpoch(int coordinatorEpoch) {
        this.coordinatorEpoch = coordinatorEpoch;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'coordinator_epoch'.
     */
    public StopReplicaRequest clearCoordinatorEpoch() {
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        return this;
    }

    /**
     * The backing list may be longer than the logical size; only the first _stopReplicasReqsCount
     * entries belong to the message, and the rest are left over from earlier clears.
     */
    private List<PbStopReplicaReqForBucket> stopReplicasReqs = null;
    private int _stopReplicasReqsCount = 0;
    private static final int _STOP_REPLICAS_REQ_FIELD_NUMBER = 2;
    /**
     * Tag 18 is field number 2 shifted left by three with wire type 2, meaning a length-prefixed
     * nested message follows.
     */
    private static final int _STOP_REPLICAS_REQ_TAG = 18;
    private static final int _STOP_REPLICAS_REQ_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_STOP_REPLICAS_REQ_TAG);
    private int _bitField0;
    /**
     * Only bit 1, the coordinator epoch, is required; the bucket list may be empty.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 1;
    /**
     * Returns the number of elements in the list.
     */
    public int getStopReplicasReqsCount() {
        return _stopReplicasReqsCount;
    }

    /**
     * Returns the element at the given index.
     */
    public PbStopReplicaReqForBucket getStopReplicasReqAt(int idx) {
        if (idx < 0 || idx >= _stopReplicasReqsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _stopReplicasReqsCount
                            + ") for field 'stop_replicas_req'");
        }
        return stopReplicasReqs.get(idx);
    }

    /**
     * Returns the list of elements. It is more efficient to use the other methods to access the
     * data, rather than iterating through the entire list.
     */
    public List<PbStopReplicaReqForBucket> getStopReplicasReqsList() {
        if (_stopReplicasReqsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view limited to the logical count, so stale entries beyond it stay hidden; the
        // view reflects later changes to the backing list.
        return stopReplicasReqs.subList(0, _stopReplicasReqsCount);
    }

    /**
     * Adds a new element to the list.
     */
    public PbStopReplicaReqForBucket addStopReplicasReq() {
        return addStopReplicasReq(new PbStopReplicaReqForBucket());
    }

    private PbStopReplicaReqForBucket addStopReplicasReq(
            PbStopReplicaReqForBucket stopReplicasReq) {
        // The list is created lazily, so a message with no buckets allocates no list.
        if (stopReplicasReqs == null) {
            stopReplicasReqs = new ArrayList<>();
        }
        // After a clear the count is below the list size, so the slot at the count is overwritten
        // instead of appended to; for example, with three old entries and count 0, the first add
        // replaces index 0.
        if (_stopReplicasReqsCount < stopReplicasReqs.size()) {
            stopReplicasReqs.set(_stopReplicasReqsCount, stopReplicasReq);
        } else {
            stopReplicasReqs.add(stopReplicasReq);
        }
        _cachedSize = -1;
        // The post-increment returns the element just stored and then grows the logical size by
        // one.
        return stopReplicasReqs.get(_stopReplicasReqsCount++);
    }

    /**
     * Adds all elements of the given collection to the list.
     */
    public StopReplicaRequest addAllStopReplicasReqs(
            Collection<PbStopReplicaReqForBucket> stopReplicasReqs) {
        if (this.stopReplicasReqs == null) {
            // When nothing has been added yet and the caller passes an ArrayList, that list is
            // adopted by reference rather than copied, so the caller's later changes to it show up
            // in this message.
            if (stopReplicasReqs instanceof ArrayList) {
                this.stopReplicasReqs = (ArrayList<PbStopReplicaReqForBucket>) stopReplicasReqs;
                _stopReplicasReqsCount = stopReplicasReqs.size();
                _cachedSize = -1;
                return this;
            }
            // Otherwise a list presized to the collection is created, and each element goes
            // through the single-element add, which keeps the count and the cache in step.
            this.stopReplicasReqs = new ArrayList<>(stopReplicasReqs.size());
        }
        for (PbStopReplicaReqForBucket _o : stopReplicasReqs) {
            addStopReplicasReq(_o);
        }
        return this;
    }

    /**
     * Clears the list.
     */
    public StopReplicaRequest clearStopReplicasReq() {
        // Clear (but don't remove) elements, so they can be reused.
        for (int i = 0; i < _stopReplicasReqsCount; ++i) {
            stopReplicasReqs.get(i).clear();
        }

        // The epoch bit is left untouched here; only the list is emptied.
        _stopReplicasReqsCount = 0;
        _cachedSize = -1;

        return this;
    }

    @Override
    public int writeTo(final ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // The return value is the number of bytes appended, taken as the difference of the writer
        // index before and after.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws IllegalStateException before any byte is written if the epoch is unset, so no
        // partial message reaches the output.
        checkRequiredFields();

        _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
        _w.writeVarInt(coordinatorEpoch);

        for (int i = 0; i < _stopReplicasReqsCount; i++) {
            PbStopReplicaReqForBucket _item = stopReplicasReqs.get(i);

            _w.writeVarInt(_STOP_REPLICAS_REQ_TAG);
            // Each bucket entry is length-prefixed, so its size is computed before its bytes are
            // written.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        // A non-negative cached size is returned as is; mutators reset it to -1 to force
        // recomputation.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        _size += _COORDINATOR_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);

        for (int i = 0; i < _stopReplicasReqsCount; i++) {
            PbStopReplicaReqForBucket _item = stopReplicasReqs.get(i);

            _size += _STOP_REPLICAS_REQ_TAG_SIZE;
            final int MsgsizeStopReplicasReq = _item.totalSize();
            // Worked example: epoch 5 costs 1 tag byte plus 1 value byte; one bucket entry of 10
            // bytes adds 1 tag byte, 1 length byte and 10 bytes, for 14 in all.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeStopReplicasReq) + MsgsizeStopReplicasReq;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        // Only the nested entries contribute; the epoch adds nothing to this count.
        for (int i = 0; i < _stopReplicasReqsCount; i++) {
            PbStopReplicaReqForBucket _item = stopReplicasReqs.get(i);

            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(final ByteBuf _buffer, final int _size) {
        // Clearing first drops any previous epoch, entries and cached size, so parsing into a
        // reused instance starts from an empty message.
        clear();
        // _size bounds the read to this message's bytes; decoding stops when the reader index
        // reaches the end, even if the buffer holds more.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COORDINATOR_EPOCH_TAG:
                {
                    _bitField0 |= _COORDINATOR_EPOCH_MASK;
                    coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                    continue;
                }
                case _STOP_REPLICAS_REQ_TAG:
                {
                    final int _stopReplicasReqSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The nested entry consumes exactly the length read just before it, leaving
                    // the reader on the next tag.
                    addStopReplicasReq().parseFrom(_buffer, _stopReplicasReqSize);
                    continue;
                }

                default:
                    {
                        // Fields with any other tag are skipped rather than rejected.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        continue;
                    }
            }
        }
        // A buffer that never carried tag 8 leaves the epoch bit clear, so parsing ends with
        // IllegalStateException.
        checkRequiredFields();
        // Keeps the source buffer so getParsedByteBuf can hand it back; clear resets it to null.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // All fields are decoded eagerly during parseFrom.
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

    public StopReplicaRequest clear() {
        // Clear (but don't remove) elements, so they can be reused.
        for (int i = 0; i < _stopReplicasReqsCount; ++i) {
            stopReplicasReqs.get(i).clear();
        }

        _stopReplicasReqsCount = 0;

        _parsedBuffer = null;
        _cachedSize = -1;
        // Resetting the bit field marks the epoch absent; the old value stays in the field but is
        // no longer reported.
        _bitField0 = 0;
        return this;
    }

    public StopReplicaRequest copyFrom(StopReplicaRequest _other) {
        // Copying merges into the current state: entries from the other message are appended after
        // existing ones, and the epoch is overwritten only when the other message has it.
        _cachedSize = -1;
        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }

        for (int i = 0; i < _other.getStopReplicasReqsCount(); i++) {
            // Each entry gets a new instance here, filled by that entry's own copyFrom.
            addStopReplicasReq().copyFrom(_other.getStopReplicasReqAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer sets the writer index to the array's end, so it is reset to 0 to
        // let writeTo fill the array, sized exactly by totalSize, from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed, since a wrapped buffer's readable bytes equal the array
        // length.
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means no valid size is cached.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

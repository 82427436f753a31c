/*
 * Holds one coordinator epoch plus a list of per-bucket entries, and converts them to and from the
 * protobuf wire format. Setters and adders mark fields present and reset the cached size.
 * totalSize and writeTo walk the same fields in the same order, so each length prefix matches the
 * bytes that follow it. parseFrom clears the message, rebuilds it tag by tag, and keeps the source
 * buffer. The epoch is required: serializing, sizing or finishing a parse without it throws
 * IllegalStateException.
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

/** coordinator notify leader and isr request. */
public final class NotifyLeaderAndIsrRequest implements ApiMessage {
    public NotifyLeaderAndIsrRequest() {}

    /**
     * Meaningful only while bit 0 of _bitField0 is set; the getter throws otherwise.
     */
    private int coordinatorEpoch;

    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 1;
    /**
     * Joins the field number with the varint wire type; parseFrom's switch must match this exact
     * value for the epoch to be recognized.
     */
    private static final int _COORDINATOR_EPOCH_TAG =
            (_COORDINATOR_EPOCH_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.VARINT;
    private static final int _COORDINATOR_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);
    /**
     * Evaluates to 1, so presence of the epoch lives in bit 0 of _bitField0.
     */
    private static final int _COORDINATOR_EPOCH_MASK = (int) (1L << 0);

    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    /**
     * Throws instead of returning 0, so an unset epoch can't be mistaken for epoch 0.
     */
    public int getCoordinatorEpoch() {
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    /**
     * Resets the cached size because the varint width of the epoch changes the encoded length.
     */
    public NotifyLeaderAndIsrRequest setCoordinatorEpoch(int coordinatorEpoch) {
        this.coordinatorEpoch = coordinatorEpoch;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public NotifyLeaderAndIsrRequest clearCoordinatorEpoch() {
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        return this;
    }

    /**
     * Created lazily; after a clear it may hold more elements than the count, and slots at or past
     * the count are stale and ignored.
     */
    private List<PbNotifyLeaderAndIsrReqForBucket> notifyBucketsLeaderReqs = null;
    private int _notifyBucketsLeaderReqsCount = 0;

    private static final int _NOTIFY_BUCKETS_LEADER_REQ_FIELD_NUMBER = 2;
    /**
     * The length-delimited type means each entry is written as tag, byte length, then its own
     * encoding.
     */
    private static final int _NOTIFY_BUCKETS_LEADER_REQ_TAG =
            (_NOTIFY_BUCKETS_LEADER_REQ_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.LENGTH_DELIMITED;
    private static final int _NOTIFY_BUCKETS_LEADER_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_NOTIFY_BUCKETS_LEADER_REQ_TAG);

    public int getNotifyBucketsLeaderReqsCount() {
        return _notifyBucketsLeaderReqsCount;
    }

    public PbNotifyLeaderAndIsrReqForBucket getNotifyBucketsLeaderReqAt(int idx) {
        if (idx < 0 || idx >= _notifyBucketsLeaderReqsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _notifyBucketsLeaderReqsCount
                            + ") for field 'notify_buckets_leader_req'");
        }
        return notifyBucketsLeaderReqs.get(idx);
    }

    /**
     * Returns a view of only the first count elements, hiding stale slots; with no entries,
     * including a null list, it returns an empty list.
     */
    public List<PbNotifyLeaderAndIsrReqForBucket> getNotifyBucketsLeaderReqsList() {
        if (_notifyBucketsLeaderReqsCount == 0) {
            return Collections.emptyList();
        }
        return notifyBucketsLeaderReqs.subList(0, _notifyBucketsLeaderReqsCount);
    }

    public PbNotifyLeaderAndIsrReqForBucket addNotifyBucketsLeaderReq() {
        return addNotifyBucketsLeaderReq(new PbNotifyLeaderAndIsrReqForBucket());
    }

    /**
     * Overwrites a stale slot left by a clear when one exists, otherwise appends; for example,
     * after clearing three entries the size is 3 and the count 0, so the next add sets index 0 and
     * the count becomes 1.
     */
    private PbNotifyLeaderAndIsrReqForBucket addNotifyBucketsLeaderReq(
            PbNotifyLeaderAndIsrReqForBucket notifyBucketsLeaderReq) {
        if (notifyBucketsLeaderReqs == null) {
            notifyBucketsLeaderReqs = new ArrayList<>();
        }
        if (_notifyBucketsLeaderReqsCount < notifyBucketsLeaderReqs.size()) {
            notifyBucketsLeaderReqs.set(_notifyBucketsLeaderReqsCount, notifyBucketsLeaderReq);
        } else {
            notifyBucketsLeaderReqs.add(notifyBucketsLeaderReq);
        }
        _cachedSize = -1;
        return notifyBucketsLeaderReqs.get(_notifyBucketsLeaderReqsCount++);
    }

    /**
     * With no list yet and an ArrayList argument, adopts that list itself as backing storage, so
     * the caller's list and this message share entries; otherwise each element is appended one by
     * one.
     */
    public NotifyLeaderAndIsrRequest addAllNotifyBucketsLeaderReqs(
            Collection<PbNotifyLeaderAndIsrReqForBucket> notifyBucketsLeaderReqs) {
        if (this.notifyBucketsLeaderReqs == null) {
            if (notifyBucketsLeaderReqs instanceof ArrayList) {
                this.notifyBucketsLeaderReqs =
                        (ArrayList<PbNotifyLeaderAndIsrReqForBucket>) notifyBucketsLeaderReqs;
                _notifyBucketsLeaderReqsCount = notifyBucketsLeaderReqs.size();
                _cachedSize = -1;
                return this;
            } else {
                this.notifyBucketsLeaderReqs =
                        new ArrayList<>(notifyBucketsLeaderReqs.size());
            }
        }
        for (PbNotifyLeaderAndIsrReqForBucket _o : notifyBucketsLeaderReqs) {
            addNotifyBucketsLeaderReq(_o);
        }
        return this;
    }

    /**
     * Clears live entries in place and resets the count, keeping the objects in their slots; the
     * epoch is untouched.
     */
    public NotifyLeaderAndIsrRequest clearNotifyBucketsLeaderReq() {
        for (int i = 0; i < _notifyBucketsLeaderReqsCount; i++) {
            notifyBucketsLeaderReqs.get(i).clear();
        }
        _notifyBucketsLeaderReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // The bytes written are measured as the change in the buffer's writer index.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Checked before any byte is written, so a message with no epoch leaves the output
        // unchanged.
        checkRequiredFields();
        _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
        _w.writeVarInt(coordinatorEpoch);
        for (int i = 0; i < _notifyBucketsLeaderReqsCount; i++) {
            PbNotifyLeaderAndIsrReqForBucket _item = notifyBucketsLeaderReqs.get(i);
            _w.writeVarInt(_NOTIFY_BUCKETS_LEADER_REQ_TAG);
            // This prefix comes from the entry's totalSize and must equal what the entry's writeTo
            // emits.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // The required check runs before the cache lookup, so a missing epoch throws even when a
        // size is cached.
        checkRequiredFields();
        // A value of -1 marks the cache stale; every mutator resets it.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        _size += _COORDINATOR_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);
        for (int i = 0; i < _notifyBucketsLeaderReqsCount; i++) {
            PbNotifyLeaderAndIsrReqForBucket _item = notifyBucketsLeaderReqs.get(i);
            _size += _NOTIFY_BUCKETS_LEADER_REQ_TAG_SIZE;
            int MsgsizeNotifyBucketsLeaderReq = _item.totalSize();
            // For example, an entry of 200 bytes adds the tag size, two varint bytes for the
            // length 200, and the 200 bytes themselves.
            _size +=
                    ProtoCodecUtils.computeVarIntSize(MsgsizeNotifyBucketsLeaderReq)
                            + MsgsizeNotifyBucketsLeaderReq;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Only the entries contribute; the epoch adds nothing here.
        int _size = 0;
        for (int i = 0; i < _notifyBucketsLeaderReqsCount; i++) {
            PbNotifyLeaderAndIsrReqForBucket _item = notifyBucketsLeaderReqs.get(i);
            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first keeps fields from an earlier parse out; exactly _size bytes from the
        // current reader index are consumed.
        clear();
        int _tag;

        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COORDINATOR_EPOCH_TAG:
                    {
                        _bitField0 |= _COORDINATOR_EPOCH_MASK;
                        coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        continue;
                    }
                case _NOTIFY_BUCKETS_LEADER_REQ_TAG:
                    {
                        // The length prefix bounds the entry, which parses those bytes into a
                        // fresh slot and advances the reader index past them.
                        int _notifyBucketsLeaderReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        addNotifyBucketsLeaderReq()
                                .parseFrom(_buffer, _notifyBucketsLeaderReqSize);
                        continue;
                    }
                default:
                    {
                        // Unrecognized tags are skipped, so fields this class does not know don't
                        // stop the parse.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // The epoch must have appeared somewhere in the bytes; the buffer is then kept for
        // getParsedByteBuf.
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

    private static final int _REQUIRED_FIELDS_MASK0 = _COORDINATOR_EPOCH_MASK;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Resets presence bits, count, cache and parsed buffer; entry objects stay in the list for
     * reuse by later adds.
     */
    public NotifyLeaderAndIsrRequest clear() {
        for (int i = 0; i < _notifyBucketsLeaderReqsCount; i++) {
            notifyBucketsLeaderReqs.get(i).clear();
        }
        _notifyBucketsLeaderReqsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Appends to existing entries rather than replacing them, copies each entry into a new slot,
     * and copies the epoch only if the source has it.
     */
    public NotifyLeaderAndIsrRequest copyFrom(NotifyLeaderAndIsrRequest _other) {
        _cachedSize = -1;
        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }

        for (int i = 0; i < _other.getNotifyBucketsLeaderReqsCount(); i++) {
            addNotifyBucketsLeaderReq().copyFrom(_other.getNotifyBucketsLeaderReqAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize; setting the writer index to 0 makes writes
        // start at the front of the wrapped array.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buffer);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Parses every readable byte of the array as one message.
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes);
        parseFrom(buffer, buffer.readableBytes());
    }

    /**
     * Cached encoded length, or -1 when it must be recomputed.
     */
    private int _cachedSize = -1;
    private int _bitField0;
    private ByteBuf _parsedBuffer;
}

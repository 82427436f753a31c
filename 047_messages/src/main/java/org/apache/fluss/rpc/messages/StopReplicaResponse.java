/*
 * Holds a stop-replica response made only of a repeated list of per-bucket results, and converts
 * it to and from the protobuf wire format. Results are added through the add methods, sized by
 * totalSize and encoded by writeTo or toByteArray. parseFrom clears the instance and rebuilds the
 * list from length-prefixed entries. With no required fields, an empty response encodes to zero
 * bytes.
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

public final class StopReplicaResponse implements ApiMessage {
    /**
     * The backing list may hold more entries than _stopReplicasRespsCount after a clear; only the
     * first count entries are part of the message.
     */
    private List<PbStopReplicaRespForBucket> stopReplicasResps = null;
    private int _stopReplicasRespsCount = 0;
    private static final int _STOP_REPLICAS_RESP_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field number 1 shifted left by three with wire type 2, marking a length-prefixed
     * nested result.
     */
    private static final int _STOP_REPLICAS_RESP_TAG = 10;
    private static final int _STOP_REPLICAS_RESP_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_STOP_REPLICAS_RESP_TAG);
    private int _bitField0;
    /**
     * Zero means no field is required, so this class makes no presence check when encoding or
     * parsing.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    /**
     * Returns the number of elements in the list.
     */
    public int getStopReplicasRespsCount() {
        return _stopReplicasRespsCount;
    }

    /**
     * Returns the element at the given index.
     */
    public PbStopReplicaRespForBucket getStopReplicasRespAt(int idx) {
        if (idx < 0 || idx >= _stopReplicasRespsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _stopReplicasRespsCount
                            + ") for field 'stop_replicas_resp'");
        }
        return stopReplicasResps.get(idx);
    }

    /**
     * Returns the list of elements. It is more efficient to use the other methods to access the
     * data, rather than iterating through the entire list.
     */
    public List<PbStopReplicaRespForBucket> getStopReplicasRespsList() {
        if (_stopReplicasRespsCount == 0) {
            return Collections.emptyList();
        }
        // The view is bounded by the count, which hides stale entries past it.
        return stopReplicasResps.subList(0, _stopReplicasRespsCount);
    }

    /**
     * Adds a new element to the list.
     */
    public PbStopReplicaRespForBucket addStopReplicasResp() {
        return addStopReplicasResp(new PbStopReplicaRespForBucket());
    }

    private PbStopReplicaRespForBucket addStopReplicasResp(
            PbStopReplicaRespForBucket stopReplicasResp) {
        if (stopReplicasResps == null) {
            stopReplicasResps = new ArrayList<>();
        }
        // A slot left over from a clear is overwritten rather than appended to, so the list does
        // not grow when the instance is reused.
        if (_stopReplicasRespsCount < stopReplicasResps.size()) {
            stopReplicasResps.set(_stopReplicasRespsCount, stopReplicasResp);
        } else {
            stopReplicasResps.add(stopReplicasResp);
        }
        _cachedSize = -1;
        return stopReplicasResps.get(_stopReplicasRespsCount++);
    }

    /**
     * Adds all elements of the given collection to the list.
     */
    public StopReplicaResponse addAllStopReplicasResps(
            Collection<PbStopReplicaRespForBucket> stopReplicasResps) {
        if (this.stopReplicasResps == null) {
            // With no list yet, a passed ArrayList is taken over by reference, so this message and
            // the caller then share the same list.
            if (stopReplicasResps instanceof ArrayList) {
                this.stopReplicasResps = (ArrayList<PbStopReplicaRespForBucket>) stopReplicasResps;
                _stopReplicasRespsCount = stopReplicasResps.size();
                _cachedSize = -1;
                return this;
            }
            // Any other collection is copied element by element through the single add, which
            // keeps the count and the cache in step.
            this.stopReplicasResps = new ArrayList<>(stopReplicasResps.size());
        }
        for (PbStopReplicaRespForBucket _o : stopReplicasResps) {
            addStopReplicasResp(_o);
        }
        return this;
    }

    /**
     * Clears the list.
     */
    public StopReplicaResponse clearStopReplicasResp() {
        // Clear (but don't remove) elements, so they can be reused.
        for (int i = 0; i < _stopReplicasRespsCount; ++i) {
            stopReplicasResps.get(i).clear();
        }

        _stopReplicasRespsCount = 0;
        _cachedSize = -1;

        return this;
    }

    @Override
    public int writeTo(final ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _stopReplicasRespsCount; i++) {
            PbStopReplicaRespForBucket _item = stopReplicasResps.get(i);

            _w.writeVarInt(_STOP_REPLICAS_RESP_TAG);
            // Each entry's size must be known before its bytes, because the length prefix comes
            // first.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // The cached size is reused until a mutator resets it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        for (int i = 0; i < _stopReplicasRespsCount; i++) {
            PbStopReplicaRespForBucket _item = stopReplicasResps.get(i);

            _size += _STOP_REPLICAS_RESP_TAG_SIZE;
            final int MsgsizeStopReplicasResp = _item.totalSize();
            // Example: two results of 6 and 200 bytes cost 1+1+6 and 1+2+200, since 200 needs a
            // two-byte varint, for 211 bytes in all.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeStopReplicasResp) + MsgsizeStopReplicasResp;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        for (int i = 0; i < _stopReplicasRespsCount; i++) {
            PbStopReplicaRespForBucket _item = stopReplicasResps.get(i);

            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(final ByteBuf _buffer, final int _size) {
        // Clearing first means parsing into a reused instance does not append to earlier results.
        clear();
        // Decoding stops at readerIndex plus _size, so trailing bytes in the buffer are left
        // unread.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _STOP_REPLICAS_RESP_TAG:
                {
                    final int _stopReplicasRespSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The nested parse reads exactly the declared length, leaving the reader on
                    // the next tag.
                    addStopReplicasResp().parseFrom(_buffer, _stopReplicasRespSize);
                    continue;
                }

                default:
                    {
                        // Unknown tags are skipped, not treated as errors.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        continue;
                    }
            }
        }

        // No required-field check follows, since an empty list is a valid response.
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

    public StopReplicaResponse clear() {
        // Clear (but don't remove) elements, so they can be reused.
        for (int i = 0; i < _stopReplicasRespsCount; ++i) {
            stopReplicasResps.get(i).clear();
        }

        _stopReplicasRespsCount = 0;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public StopReplicaResponse copyFrom(StopReplicaResponse _other) {
        // Entries from _other are appended after any already present; call clear first for an
        // exact copy.
        _cachedSize = -1;
        for (int i = 0; i < _other.getStopReplicasRespsCount(); i++) {
            addStopReplicasResp().copyFrom(_other.getStopReplicasRespAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The writer index is reset because a wrapped array starts out fully written; writeTo then
        // fills it from index 0.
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

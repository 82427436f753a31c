/*
 * Holds a list of per-bucket response entries and converts them to and from the protobuf wire
 * format. Adders reset the cached size, and totalSize and writeTo walk the entries in the same
 * order, so each length prefix matches the bytes that follow it. parseFrom clears the message,
 * rebuilds the entries tag by tag, and keeps the source buffer. No field is required, so an empty
 * response encodes to zero bytes.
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

/** notify leader and isr response. */
public final class NotifyLeaderAndIsrResponse implements ApiMessage {
    public NotifyLeaderAndIsrResponse() {}

    /**
     * Created lazily; slots at or past the count are stale leftovers of a clear.
     */
    private List<PbNotifyLeaderAndIsrRespForBucket> notifyBucketsLeaderResps = null;
    private int _notifyBucketsLeaderRespsCount = 0;

    private static final int _NOTIFY_BUCKETS_LEADER_RESP_FIELD_NUMBER = 1;
    /**
     * Each entry goes on the wire as this tag, its byte length, then its own encoding.
     */
    private static final int _NOTIFY_BUCKETS_LEADER_RESP_TAG =
            (_NOTIFY_BUCKETS_LEADER_RESP_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.LENGTH_DELIMITED;
    private static final int _NOTIFY_BUCKETS_LEADER_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_NOTIFY_BUCKETS_LEADER_RESP_TAG);

    public int getNotifyBucketsLeaderRespsCount() {
        return _notifyBucketsLeaderRespsCount;
    }

    public PbNotifyLeaderAndIsrRespForBucket getNotifyBucketsLeaderRespAt(int idx) {
        if (idx < 0 || idx >= _notifyBucketsLeaderRespsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _notifyBucketsLeaderRespsCount
                            + ") for field 'notify_buckets_leader_resp'");
        }
        return notifyBucketsLeaderResps.get(idx);
    }

    /**
     * Returns a view limited to the live count, or an empty list when there are no entries.
     */
    public List<PbNotifyLeaderAndIsrRespForBucket> getNotifyBucketsLeaderRespsList() {
        if (_notifyBucketsLeaderRespsCount == 0) {
            return Collections.emptyList();
        }
        return notifyBucketsLeaderResps.subList(0, _notifyBucketsLeaderRespsCount);
    }

    public PbNotifyLeaderAndIsrRespForBucket addNotifyBucketsLeaderResp() {
        return addNotifyBucketsLeaderResp(new PbNotifyLeaderAndIsrRespForBucket());
    }

    /**
     * Appends when every slot is live, otherwise overwrites the first stale slot; the count rises
     * only after the stored element is fetched.
     */
    private PbNotifyLeaderAndIsrRespForBucket addNotifyBucketsLeaderResp(
            PbNotifyLeaderAndIsrRespForBucket notifyBucketsLeaderResp) {
        if (notifyBucketsLeaderResps == null) {
            notifyBucketsLeaderResps = new ArrayList<>();
        }
        if (notifyBucketsLeaderResps.size() == _notifyBucketsLeaderRespsCount) {
            notifyBucketsLeaderResps.add(notifyBucketsLeaderResp);
        } else {
            notifyBucketsLeaderResps.set(_notifyBucketsLeaderRespsCount, notifyBucketsLeaderResp);
        }
        _cachedSize = -1;
        return notifyBucketsLeaderResps.get(_notifyBucketsLeaderRespsCount++);
    }

    /**
     * Without a list yet, an ArrayList argument becomes the backing storage itself and its entries
     * are shared with the caller; other collections are appended element by element.
     */
    public NotifyLeaderAndIsrResponse addAllNotifyBucketsLeaderResps(
            Collection<PbNotifyLeaderAndIsrRespForBucket> notifyBucketsLeaderResps) {
        if (this.notifyBucketsLeaderResps == null) {
            if (notifyBucketsLeaderResps instanceof ArrayList) {
                this.notifyBucketsLeaderResps =
                        (ArrayList<PbNotifyLeaderAndIsrRespForBucket>) notifyBucketsLeaderResps;
                _notifyBucketsLeaderRespsCount = notifyBucketsLeaderResps.size();
                _cachedSize = -1;
                return this;
            } else {
                this.notifyBucketsLeaderResps =
                        new ArrayList<>(notifyBucketsLeaderResps.size());
            }
        }
        for (PbNotifyLeaderAndIsrRespForBucket _o : notifyBucketsLeaderResps) {
            addNotifyBucketsLeaderResp(_o);
        }
        return this;
    }

    /**
     * Entries are cleared in place and kept in their slots for later adds.
     */
    public NotifyLeaderAndIsrResponse clearNotifyBucketsLeaderResp() {
        for (int i = 0; i < _notifyBucketsLeaderRespsCount; i++) {
            notifyBucketsLeaderResps.get(i).clear();
        }
        _notifyBucketsLeaderRespsCount = 0;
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
        // With no entries nothing is written, since there is no other field.
        for (int i = 0; i < _notifyBucketsLeaderRespsCount; i++) {
            PbNotifyLeaderAndIsrRespForBucket _item = notifyBucketsLeaderResps.get(i);
            _w.writeVarInt(_NOTIFY_BUCKETS_LEADER_RESP_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // Returns the cached value unless a mutator has reset it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        for (int i = 0; i < _notifyBucketsLeaderRespsCount; i++) {
            PbNotifyLeaderAndIsrRespForBucket _item = notifyBucketsLeaderResps.get(i);
            _size += _NOTIFY_BUCKETS_LEADER_RESP_TAG_SIZE;
            int MsgsizeNotifyBucketsLeaderResp = _item.totalSize();
            // For example, an entry of 200 bytes adds the tag size, two varint bytes for the
            // length 200, and the 200 bytes themselves.
            _size +=
                    ProtoCodecUtils.computeVarIntSize(MsgsizeNotifyBucketsLeaderResp)
                            + MsgsizeNotifyBucketsLeaderResp;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Sums only the entries' own zero-copy sizes.
        int _size = 0;
        for (int i = 0; i < _notifyBucketsLeaderRespsCount; i++) {
            PbNotifyLeaderAndIsrRespForBucket _item = notifyBucketsLeaderResps.get(i);
            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clears first, then consumes exactly _size bytes starting at the reader index.
        clear();
        int _tag;

        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _NOTIFY_BUCKETS_LEADER_RESP_TAG:
                    {
                        // The length prefix tells the fresh entry how many bytes it owns.
                        int _notifyBucketsLeaderRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        addNotifyBucketsLeaderResp()
                                .parseFrom(_buffer, _notifyBucketsLeaderRespSize);
                        continue;
                    }
                default:
                    {
                        // Unrecognized tags are skipped rather than failing the parse.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Kept so getParsedByteBuf can return the buffer this message was read from.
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

    /**
     * Resets the count, cache and parsed buffer; entry objects stay in the list.
     */
    public NotifyLeaderAndIsrResponse clear() {
        for (int i = 0; i < _notifyBucketsLeaderRespsCount; i++) {
            notifyBucketsLeaderResps.get(i).clear();
        }
        _notifyBucketsLeaderRespsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Appends copies of the source's entries after any existing ones instead of replacing them.
     */
    public NotifyLeaderAndIsrResponse copyFrom(NotifyLeaderAndIsrResponse _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getNotifyBucketsLeaderRespsCount(); i++) {
            addNotifyBucketsLeaderResp().copyFrom(_other.getNotifyBucketsLeaderRespAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // Sized exactly by totalSize, with writing starting at index 0 of the wrapped array.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buffer);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Treats the whole array as one encoded message.
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes);
        parseFrom(buffer, buffer.readableBytes());
    }

    /**
     * Cached encoded length, or -1 when stale.
     */
    private int _cachedSize = -1;
    private int _bitField0;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds a list of PbCreateAclRespInfo entries and converts it to and from the protobuf wire
 * format, where each entry is a length-delimited field 1. Callers append entries with addAclRe or
 * addAllAclRes. totalSize measures the message and writeTo emits it, while parseFrom rebuilds the
 * list from a buffer. The backing list and the logical count _aclResCount are kept separate, so
 * clearing resets the count but keeps list slots that later adds overwrite. Every mutator resets
 * _cachedSize so the next totalSize recomputes.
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

public final class CreateAclsResponse implements ApiMessage {
    /**
     * Created lazily on the first add. After a clear it can hold more elements than _aclResCount,
     * and only the first _aclResCount of them count as content.
     */
    private List<PbCreateAclRespInfo> aclRes = null;
    private int _aclResCount;
    private static final int _ACL_RES_FIELD_NUMBER = 1;
    /**
     * The tag is (field number 1 << 3) | wire type 2, the length-delimited type, which gives 10.
     */
    private static final int _ACL_RES_TAG = 10;

    // Calculated tag sizes
    private static final int _ACL_RES_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ACL_RES_TAG);

    // Bit fields
    private int _bitField0;

    // Required fields mask
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public int getAclResCount() {
        return this._aclResCount;
    }

    public PbCreateAclRespInfo getAclReAt(int idx) {
        if (idx >= 0 && idx < this._aclResCount) {
            return aclRes.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" + _aclResCount + ") for field 'aclRes'");
    }

    /**
     * Returns a subList view over the live backing list rather than a copy, so later adds or
     * clears show through it.
     */
    public List<PbCreateAclRespInfo> getAclResList() {
        if (_aclResCount == 0) {
            return Collections.emptyList();
        } else {
            return aclRes.subList(0, _aclResCount);
        }
    }

    public PbCreateAclRespInfo addAclRe() {
        return addAclRe(new PbCreateAclRespInfo());
    }

    /**
     * If a clear left an old slot at index _aclResCount, that slot is overwritten instead of
     * growing the list. The count is incremented after get, so the element returned is the one
     * just stored.
     */
    private PbCreateAclRespInfo addAclRe(PbCreateAclRespInfo aclRe) {
        if (aclRes == null) {
            this.aclRes = new ArrayList<>();
        }
        if (this._aclResCount < this.aclRes.size()) {
            this.aclRes.set(this._aclResCount, aclRe);
        } else {
            this.aclRes.add(aclRe);
        }
        _cachedSize = -1;
        return this.aclRes.get(this._aclResCount++);
    }

    /**
     * When nothing is stored yet and the argument is an ArrayList, that same list becomes the
     * backing list without copying, so later caller changes to it change this message. Otherwise
     * entries are appended one at a time.
     */
    public CreateAclsResponse addAllAclRes(Collection<PbCreateAclRespInfo> aclRes) {
        if (this.aclRes == null) {
            if (aclRes instanceof ArrayList) {
                this.aclRes = (ArrayList) aclRes;
                this._aclResCount = aclRes.size();
                this._cachedSize = -1;
                return this;
            }
            this.aclRes = new ArrayList<>(aclRes.size());
        }
        for (PbCreateAclRespInfo _o : aclRes) {
            addAclRe(_o);
        }
        return this;
    }

    /**
     * Clears each live entry before dropping the count, so the slots can be overwritten by later
     * adds.
     */
    public CreateAclsResponse clearAclRes() {
        for (int i = 0; i < this._aclResCount; i++) {
            this.aclRes.get(i).clear();
        }
        this._aclResCount = 0;
        this._cachedSize = -1;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /** {@inheritDoc} */
    @Override
    public void writeTo(WritableOutput _w) {
        // Each entry is written as its tag, then its byte size as a varint, then its own bytes.
        // The size comes from the entry's totalSize so the reader consumes exactly what the entry
        // writes.
        for (int i = 0; i < this._aclResCount; i++) {
            PbCreateAclRespInfo _item = aclRes.get(i);
            _w.writeVarInt(_ACL_RES_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    /** {@inheritDoc} */
    @Override
    public int totalSize() {
        if (this._cachedSize > -1) {
            return this._cachedSize;
        }
        int _size = 0;
        // For example, two entries of 5 bytes each cost (1 + 1 + 5) * 2 = 14 bytes, because tag 10
        // and length 5 each fit in one varint byte.
        for (int i = 0; i < this._aclResCount; i++) {
            PbCreateAclRespInfo _item = aclRes.get(i);
            _size += _ACL_RES_TAG_SIZE;
            int MsgsizeAclRes = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeAclRes) + MsgsizeAclRes;
        }
        this._cachedSize = _size;
        return _size;
    }

    /** {@inheritDoc} */
    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < this._aclResCount; i++) {
            PbCreateAclRespInfo _item = aclRes.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    /** {@inheritDoc} */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets previous content first, so parsing replaces the list rather than merging into it.
        this.clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _ACL_RES_TAG:
                    {
                        int _aclResSize = ProtoCodecUtils.readVarInt(_buffer);
                        // addAclRe appends a fresh entry, which reads exactly _aclResSize bytes,
                        // so the loop resumes at the next tag.
                        addAclRe().parseFrom(_buffer, _aclResSize);
                        continue;
                    }
                default:
                    {
                        // Any tag other than 10 is skipped, so unknown fields do not break
                        // parsing.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Keeps a reference to the source buffer for getParsedByteBuf.
        this._parsedBuffer = _buffer;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    /** Clears all fields. */
    public CreateAclsResponse clear() {
        for (int i = 0; i < this._aclResCount; i++) {
            this.aclRes.get(i).clear();
        }
        this._aclResCount = 0;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /** Copy from another instance. */
    public CreateAclsResponse copyFrom(CreateAclsResponse _other) {
        // Appends copies of the other message's entries after any existing ones. This message is
        // not cleared first.
        this._cachedSize = -1;
        for (int i = 0; i < _other.getAclResCount(); i++) {
            addAclRe().copyFrom(_other.getAclReAt(i));
        }
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // writerIndex(0) makes the wrapped array writable from its start, so writeTo fills exactly
        // the totalSize bytes it was sized for.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /** {@inheritDoc} */
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds a repeated list of nested ACL entry messages for a create request and encodes each one as
 * a length-delimited protobuf field with tag 10. Adds write into the slot at the live count and
 * append only when the count equals the backing list's size, so entries kept after clearAcl or
 * clear are overwritten by new objects. Size computation, writing and parsing walk only the first
 * _aclsCount entries. Parsing feeds each declared byte length to a newly added entry. Nothing is
 * required, so input without any tag-10 field parses to zero entries.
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

/** CreateAclsRequest */
public final class CreateAclsRequest implements ApiMessage {

    private List<PbAclInfo> acls = null;
    /**
     * Number of live entries; the backing list may be longer after a clear.
     */
    private int _aclsCount = 0;

    /** <code>repeated PbAclInfo acl = 1;</code> */
    private static final int _ACL_FIELD_NUMBER = 1;

    /**
     * (1 << 3) | 2 = 10, meaning field 1 with the length-delimited wire type.
     */
    private static final int _ACL_TAG = 10;
    private static final int _ACL_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ACL_TAG);

    /** <code>repeated PbAclInfo acl = 1;</code> */
    public int getAclsCount() {
        return _aclsCount;
    }

    /** <code>repeated PbAclInfo acl = 1;</code> */
    public PbAclInfo getAclAt(int idx) {
        if (idx < 0 || idx >= _aclsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _aclsCount
                            + ") for field 'acl'");
        }
        return acls.get(idx);
    }

    /** <code>repeated PbAclInfo acl = 1;</code> */
    public List<PbAclInfo> getAclsList() {
        if (_aclsCount == 0) {
            return Collections.emptyList();
        }
        // A view bounded by the count, so stale cleared slots beyond it stay hidden.
        return acls.subList(0, _aclsCount);
    }

    /** <code>repeated PbAclInfo acl = 1;</code> */
    public PbAclInfo addAcl() {
        return addAcl(new PbAclInfo());
    }

    private PbAclInfo addAcl(PbAclInfo acl) {
        if (acls == null) {
            acls = new ArrayList<>();
        }
        // With three kept slots and a count of 1, for example, the next add replaces slot 1
        // instead of growing the list.
        if (_aclsCount == acls.size()) {
            acls.add(acl);
        } else {
            acls.set(_aclsCount, acl);
        }
        _cachedSize = -1;
        return acls.get(_aclsCount++);
    }

    /** <code>repeated PbAclInfo acl = 1;</code> */
    public CreateAclsRequest addAllAcls(Collection<PbAclInfo> acls) {
        if (this.acls == null) {
            if (acls instanceof ArrayList) {
                // The caller's ArrayList becomes the backing list itself, with its size taken as
                // the count, so the caller and this message share it.
                this.acls = (ArrayList<PbAclInfo>) acls;
                this._aclsCount = acls.size();
                _cachedSize = -1;
                return this;
            }
            // Pre-sizes the new list for the incoming elements, which are then added one by one
            // through addAcl.
            this.acls = new ArrayList<>(acls.size());
        }
        for (PbAclInfo _o : acls) {
            addAcl(_o);
        }
        return this;
    }

    /** <code>repeated PbAclInfo acl = 1;</code> */
    public CreateAclsRequest clearAcl() {
        // Cleared entries stay in the list; only the count and cached size reset.
        for (int i = 0; i < _aclsCount; i++) {
            acls.get(i).clear();
        }
        this._aclsCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _aclsCount; i++) {
            PbAclInfo _item = acls.get(i);
            _w.writeVarInt(_ACL_TAG);
            // The nested size is written before the body so that the reader knows where this entry
            // ends.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // There are no required fields here, so a cached value is returned without any check.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        for (int i = 0; i < _aclsCount; i++) {
            PbAclInfo _item = acls.get(i);
            _size += _ACL_TAG_SIZE;
            // Two entries of 4 and 200 bytes, for example, cost (1 + 1 + 4) + (1 + 2 + 200) = 209
            // bytes, since 200 needs a two-byte varint length.
            final int MsgsizeAcl = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeAcl);
            _size += MsgsizeAcl;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _aclsCount; i++) {
            PbAclInfo _item = acls.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Starting from clear means parsing replaces the current entries rather than appending to
        // them.
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _ACL_TAG:
                    {
                        final int _aclSize = ProtoCodecUtils.readVarInt(_buffer);
                        addAcl().parseFrom(_buffer, _aclSize);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Kept so that getParsedByteBuf can hand back the buffer this message was read from.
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

    public CreateAclsRequest clear() {
        for (int i = 0; i < _aclsCount; i++) {
            acls.get(i).clear();
        }
        this._aclsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public CreateAclsRequest copyFrom(CreateAclsRequest _other) {
        _cachedSize = -1;
        // Appends after existing entries instead of replacing them.
        for (int i = 0; i < _other.getAclsCount(); i++) {
            addAcl().copyFrom(_other.getAclAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] bytes = new byte[totalSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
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
    private int _bitField0;
}

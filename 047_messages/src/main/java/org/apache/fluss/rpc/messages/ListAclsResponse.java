/*
 * Carries a repeated list of ACL entries, each encoded as its own length-delimited nested message
 * under one tag. The entries live in acls, but only the first _aclsCount of them count, so clear()
 * can drop the count and keep the list. addAcl, parseFrom and copyFrom all append through the
 * private addAcl, which also marks the cached size stale. No field is required, so an empty
 * response writes zero bytes.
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

public final class ListAclsResponse implements ApiMessage {
    /**
     * Number of entries in use; acls can hold more elements than this after a clear().
     */
    private int _aclsCount = 0;

    public int getAclsCount() {
        return _aclsCount;
    }

    public PbAclInfo getAclAt(int idx) {
        // Bounds are checked against the entry count, not the backing list, so slots left beyond
        // the count are unreachable.
        if (idx < 0 || idx >= _aclsCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _aclsCount + ") for field 'acl'");
        }
        return acls.get(idx);
    }

    public List<PbAclInfo> getAclsList() {
        if (_aclsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view of the entries in use, so later changes to those slots show through; with
        // no entries it returns an immutable empty list.
        return this.acls.subList(0, _aclsCount);
    }

    public PbAclInfo addAcl() {
        return addAcl(new PbAclInfo());
    }

    private PbAclInfo addAcl(PbAclInfo acl) {
        if (acls == null) {
            acls = new ArrayList<>();
        }
        // Overwrites a slot left from before a clear() and grows the list only when every slot is
        // in use. Example: after three adds and a clear, the next add replaces index 0 and the
        // count becomes 1.
        if (_aclsCount < acls.size()) {
            acls.set(_aclsCount, acl);
        } else {
            acls.add(acl);
        }
        _cachedSize = -1;
        return acls.get(_aclsCount++);
    }

    public ListAclsResponse addAllAcls(Collection<PbAclInfo> acls) {
        if (this.acls == null) {
            // When nothing is stored yet and the input is an ArrayList, that list becomes the
            // backing store and all its elements count, with no per-element adds.
            if (acls instanceof ArrayList) {
                this.acls = (ArrayList) acls;
                _aclsCount = acls.size();
                _cachedSize = -1;
                return this;
            }
            // In every other case entries are appended one by one after any already present.
            this.acls = new ArrayList<>(acls.size());
        }
        for (PbAclInfo _o : acls) {
            addAcl(_o);
        }
        return this;
    }

    public ListAclsResponse clearAcl() {
        for (int i = 0; i < _aclsCount; i += 1) {
            acls.get(i).clear();
        }
        _aclsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private List<PbAclInfo> acls = null;

    private static final int _ACL_FIELD_NUMBER = 1;

    private static final int _ACL_TAG =
            (_ACL_FIELD_NUMBER << 3)
            | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;

    private static final int _ACL_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ACL_TAG);

    private int _bitField0;
    /**
     * No field is required, so writeTo and totalSize skip the required-field check.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            0x0;
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Each entry is written as the shared tag, its byte length and its bytes; with zero
        // entries nothing is written.
        for (int i = 0; i < _aclsCount; i += 1) {
            final PbAclInfo _item = acls.get(i);
            _w.writeVarInt(_ACL_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    private int _cachedSize = -1;

    @Override
    public int totalSize() {

        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        for (int i = 0; i < _aclsCount; i += 1) {
            final PbAclInfo _item = acls.get(i);
            // Per entry: one tag byte, the varint length, then the entry itself. Example: entries
            // of 5 and 200 bytes give 1+1+5 + 1+2+200 = 210.
            _size += _ACL_TAG_SIZE;
            final int MsgsizeAcl = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeAcl) + MsgsizeAcl;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Sums the zero-copy bytes reported by each entry in use.
        for (int i = 0; i < _aclsCount; i++) {
            PbAclInfo _item = acls.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);

            switch (_tag) {
                case _ACL_TAG: {
                    final int _aclSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Each occurrence of the tag appends one new entry parsed from exactly the
                    // prefixed length, so entries keep their wire order.
                    addAcl().parseFrom(_buffer, _aclSize);
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // No required-field check follows, because the message has none.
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

    private ByteBuf _parsedBuffer;

    public ListAclsResponse clear() {
        // Only the entries in use are cleared; the backing list is kept.
        for (int i = 0; i < _aclsCount; i += 1) {
            acls.get(i).clear();
        }
        _aclsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ListAclsResponse copyFrom(ListAclsResponse _other) {
        _cachedSize = -1;
        // Appends copies after any entries this response already holds; it does not clear first.
        for (int i = 0; i < _other.getAclsCount(); i += 1) {
            addAcl()
                    .copyFrom(_other.getAclAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

}

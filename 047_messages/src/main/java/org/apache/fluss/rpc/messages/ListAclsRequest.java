/*
 * Wraps a single required ACL filter and encodes it as a length-delimited nested field. The filter
 * can be set by reference or created in place through setAclFilter(). parseFrom and copyFrom also
 * create it that way, so an existing nested object is reused. Writing and sizing both ask the
 * filter for its totalSize to build the length prefix, and both throw while no filter is set.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public final class ListAclsRequest implements ApiMessage {
    public boolean hasAclFilter() {
        return (_bitField0 & _ACL_FILTER_MASK) != 0;
    }

    public PbAclFilter getAclFilter() {
        if (!hasAclFilter()) {
            throw new IllegalStateException("Field 'acl_filter' is not set");
        }
        return aclFilter;
    }

    /**
     * Creates the nested filter only on first use and afterwards returns that same instance,
     * marking it present so the caller can fill it in directly.
     */
    public PbAclFilter setAclFilter() {
        if (aclFilter == null) {
            aclFilter = new PbAclFilter();
        }
        _bitField0 |= _ACL_FILTER_MASK;
        _cachedSize = -1;
        return aclFilter;
    }

    public ListAclsRequest setAclFilter(org.apache.fluss.rpc.messages.PbAclFilter aclFilter) {
        // Keeps the caller's object itself as the filter, so edits made later through that
        // reference show up in this request.
        this.aclFilter = aclFilter;
        _bitField0 |= _ACL_FILTER_MASK;
        _cachedSize = -1;
        return this;
    }

    public ListAclsRequest clearAclFilter() {
        if (hasAclFilter()) {
            // Empties the nested filter but keeps the instance, so a later setAclFilter() reuses
            // it.
            aclFilter.clear();
        }
        _bitField0 &= ~_ACL_FILTER_MASK;
        return this;
    }

    private org.apache.fluss.rpc.messages.PbAclFilter aclFilter;

    private static final int _ACL_FILTER_FIELD_NUMBER = 1;

    /**
     * Nested messages use length-delimited wire type 2, so the tag is 1 << 3 | 2 = 10.
     */
    private static final int _ACL_FILTER_TAG =
            (_ACL_FILTER_FIELD_NUMBER << 3)
            | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;

    private static final int _ACL_FILTER_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ACL_FILTER_TAG);

    private static final int _ACL_FILTER_MASK = 0x1;

    private int _bitField0;
    /**
     * The filter is the only field and it is required, so the mask is just 0x1.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            0x0
            | _ACL_FILTER_MASK;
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
        // Writes the tag, then the filter's byte length as a varint, then the filter bytes, so a
        // reader knows where the nested message ends.
        _w.writeVarInt(_ACL_FILTER_TAG);
        _w.writeVarInt(aclFilter.totalSize());
        aclFilter.writeTo(_w);
    }

    private int _cachedSize = -1;

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        _size += ProtoCodecUtils.computeVarIntSize(_ACL_FILTER_TAG);
        // Example: a 7-byte filter costs 1 tag byte, 1 length byte and the 7 bytes, 9 in all.
        final int MsgsizeAclFilter = aclFilter.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeAclFilter) + MsgsizeAclFilter;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Only the nested filter can hold zero-copy bytes, so its count is passed through when
        // present.
        if (hasAclFilter()) {
            _size += aclFilter.zeroCopySize();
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
                case _ACL_FILTER_TAG: {
                    _bitField0 |= _ACL_FILTER_MASK;
                    // The length prefix bounds the nested parse, so the filter stops at its own
                    // end and the outer loop resumes at the next tag.
                    final int aclFilterSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Going through setAclFilter() reuses any existing filter object, which the
                    // clear() at the start of parsing has already emptied.
                    setAclFilter()
                            .parseFrom(_buffer, aclFilterSize);
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Input that never contained the filter tag fails here.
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

    private ByteBuf _parsedBuffer;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }

    }

    public ListAclsRequest clear() {
        if (hasAclFilter()) {
            // Clearing reaches into the nested filter, so a reused instance starts empty.
            aclFilter.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ListAclsRequest copyFrom(ListAclsRequest _other) {
        _cachedSize = -1;
        if (_other.hasAclFilter()) {
            // Fills this request's own filter instance through copyFrom instead of storing
            // _other's reference.
            setAclFilter()
                    .copyFrom(_other.aclFilter);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize throws when no filter is set, so an incomplete request fails before the array
        // is allocated.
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

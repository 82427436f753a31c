/*
 * Request carrying a list of nested ACL filter entries in one repeated field, with encoding to and
 * decoding from a protobuf-style wire format. Filters are added one at a time or in bulk, and a
 * separate live count marks how many slots of the backing list are in use, which lets clear() keep
 * the slots for reuse. To serialize, totalSize computes and caches the byte count, and writeTo
 * emits each filter as a tag, a length and its body. parseFrom resets the request and reads tagged
 * entries until its byte range ends.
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

public final class DropAclsRequest implements ApiMessage {
    public DropAclsRequest() {
        aclFilters = null;
        _aclFiltersCount = 0;
        _bitField0 = 0;
    }
    
    // repeated PbAclFilter acl_filter = 1;
    private  List<PbAclFilter> aclFilters;
    /**
     * Live filter count. Slots at or beyond it may hold cleared leftovers; the methods here read
     * only up to this count.
     */
    private  int _aclFiltersCount;
    public int getAclFiltersCount() { return _aclFiltersCount; }
    public PbAclFilter getAclFilterAt(int idx) {
        if (idx >= 0 && idx < _aclFiltersCount) {
            return aclFilters.get(idx);
        }
        // Indexes past the live count fail even when the backing list still has an element there.
        throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _aclFiltersCount + ")" + " for field 'acl_filter'");
    }
    public  List<PbAclFilter> getAclFiltersList() {
        if (_aclFiltersCount == 0) {
            return Collections.emptyList();
        }
        // A subList view backed by the internal list, so writes through it change this request.
        return aclFilters.subList(0, _aclFiltersCount);
    }
    public PbAclFilter addAclFilter() {
        return addAclFilter(new PbAclFilter());
    }
    private PbAclFilter addAclFilter(PbAclFilter aclFilter) {
        if (aclFilters == null) {
            aclFilters = new ArrayList<>();
        }
        // Reuses a leftover slot when one exists: after three filters are cleared, the next add
        // sets index 0 instead of appending a fourth element.
        if (aclFilters.size() > _aclFiltersCount) {
            aclFilters.set(_aclFiltersCount, aclFilter);
        } else {
            aclFilters.add(aclFilter);
        }
        _cachedSize = -1;
        // The post-increment returns the filter just stored and then advances the count.
        return aclFilters.get(_aclFiltersCount++);
    }
    public DropAclsRequest addAllAclFilters(Collection<PbAclFilter> aclFilters) {
        if (this.aclFilters == null) {
            if (aclFilters instanceof ArrayList) {
                // An ArrayList passed while no list exists becomes the internal list directly, so
                // the caller's list and this request share elements, and its full size becomes the
                // count.
                this.aclFilters = (ArrayList<PbAclFilter>) aclFilters;
                _aclFiltersCount = aclFilters.size();
                _cachedSize = -1;
                return this;
            }
            this.aclFilters = new ArrayList<>(aclFilters.size());
        }
        // In every other case, filters are appended one by one after the current entries.
        for (PbAclFilter _o : aclFilters) {
            addAclFilter(_o);
        }
        return this;
    }
    public DropAclsRequest clearAclFilter() {
        for (int i = 0; i < _aclFiltersCount; i++) {
            aclFilters.get(i).clear();
        }
        _aclFiltersCount = 0;
        _cachedSize = -1;
        return this;
    }
    private static final int _ACL_FILTER_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field 1 shifted left three bits, OR-ed with wire type 2 for length-delimited data.
     */
    private static final int _ACL_FILTER_TAG = (_ACL_FILTER_FIELD_NUMBER << 3) | 2;
    private static final int _ACL_FILTER_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ACL_FILTER_TAG);
    
    //
    // HELPER METHODS FOR WRITING
    //
    
    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Bytes written equal how far the writer index advanced.
        return _b.writerIndex() - _writeIdx;
    }
    @Override
    public void writeTo(WritableOutput _w) {
        // write repeated PbAclFilter acl_filter = 1;
        for (int i = 0; i < _aclFiltersCount; i++) {
            PbAclFilter _item = aclFilters.get(i);
            _w.writeVarInt(_ACL_FILTER_TAG);
            // Each filter's size is written before its body because the reader needs the length
            // prefix first.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }
    //
    // HELPER METHODS FOR SIZE COMPUTATION
    //
    
    @Override
    public int totalSize() {
        // A non-negative cache is returned directly. Adds and clears set it back to -1, and
        // copyFrom does the same.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Size for repeated PbAclFilter acl_filter = 1;
        for (int i = 0; i < _aclFiltersCount; i++) {
            final PbAclFilter _item = aclFilters.get(i);
            _size += _ACL_FILTER_TAG_SIZE;
            final int MsgsizeAclFilter = _item.totalSize();
            // Two filters of 4 and 130 bytes cost (1+1+4) + (1+2+130) = 139 bytes, since 130 needs
            // a two-byte varint.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeAclFilter) + MsgsizeAclFilter;
        }
        // Store newly computed size to cached field.
        _cachedSize = _size;
        return _size;
    }
    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Size for repeated PbAclFilter acl_filter = 1;
        for (int i = 0; i < _aclFiltersCount; i++) {
            final PbAclFilter _item = aclFilters.get(i);
            // This is the sum of the nested filters' zero-copy sizes only.
            _size += _item.zeroCopySize();
        }
        return _size;
    }
    
    //
    // HELPER METHODS FOR PARSING
    //
    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resetting first makes repeated parses into the same instance independent of each other.
        clear();
        // _size bounds the read, so trailing bytes in a larger buffer remain for the caller.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _ACL_FILTER_TAG: {
                    // parse PbAclFilter acl_filter = 1;
                    final int _aclFilterSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The filter is created empty and then filled from exactly _aclFilterSize
                    // bytes.
                    addAclFilter().parseFrom(_buffer, _aclFilterSize);
                    break;
                }
                // Any other tag goes to skipUnknownField, so fields unknown here do not stop the
                // parse.
                default: {
                    // unknown field
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Retained for getParsedByteBuf until the next clear.
        _parsedBuffer = _buffer;
    }
    @Override
    public boolean isLazilyParsed() {
        // Parsing is eager; nothing is deferred until access.
        return false;
    }
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }
    public DropAclsRequest clear() {
        // reset the field acl_filter
        for (int i = 0; i < _aclFiltersCount; i++) {
            // Filters are reset rather than removed, which keeps the list slots for reuse.
            aclFilters.get(i).clear();
        }
        _aclFiltersCount = 0;
        // cleanup bitfields
        _bitField0 = 0;
        // Clean up references and caches
        _parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }
    public DropAclsRequest copyFrom(DropAclsRequest _other) {
        this._cachedSize = -1;
        // Adding repeated field acl_filter
        for (int i = 0; i < _other.getAclFiltersCount(); i++) {
            // Appends copies of the other request's filters without clearing this one first; each
            // copy is a fresh filter filled through copyFrom.
            addAclFilter().copyFrom(_other.getAclFilterAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // writerIndex(0) is needed because a wrapped array starts out fully written, and totalSize
        // makes the array exactly big enough.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Parses every readable byte of the array.
        parseFrom(buf, buf.readableBytes());
    }

    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    private int _cachedSize = -1;
    private int _bitField0;
    private ByteBuf _parsedBuffer;
}

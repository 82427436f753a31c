/*
 * Response whose only content is a repeated field of per-filter drop results, encoded in a
 * protobuf-style wire format. Results are appended with addFilterResult or addAllFilterResults,
 * and a live count, not the list size, decides which list slots belong to the message. Writers
 * call totalSize, which memoizes the byte length until a mutator resets it, and writeTo, which
 * frames each result with a tag and a length. parseFrom clears state and decodes tagged results
 * until the requested number of bytes has been read.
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

public final class DropAclsResponse implements ApiMessage {
    public DropAclsResponse() {
        filterResults = null;
        _filterResultsCount = 0;
        _bitField0 = 0;
    }
    
    // repeated PbDropAclsFilterResult filter_results = 1;
    private  List<PbDropAclsFilterResult> filterResults;
    /**
     * Number of live results. After clear() the backing list can be longer than this.
     */
    private  int _filterResultsCount;
    public int getFilterResultsCount() { return _filterResultsCount; }
    public PbDropAclsFilterResult getFilterResultAt(int idx) {
        // The guard uses the live count, so a result left in a cleared slot is reported as out of
        // range.
        if (idx >= 0 && idx < _filterResultsCount) {
            return filterResults.get(idx);
        }
        throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _filterResultsCount + ")" + " for field 'filter_results'");
    }
    public  List<PbDropAclsFilterResult> getFilterResultsList() {
        if (_filterResultsCount == 0) {
            // Returns an immutable empty list when there are no results, and otherwise a live view
            // of the first count elements.
            return Collections.emptyList();
        }
        return filterResults.subList(0, _filterResultsCount);
    }
    public PbDropAclsFilterResult addFilterResult() {
        return addFilterResult(new PbDropAclsFilterResult());
    }
    private PbDropAclsFilterResult addFilterResult(PbDropAclsFilterResult filterResult) {
        if (filterResults == null) {
            filterResults = new ArrayList<>();
        }
        // Slot reuse: with count 1 and list size 2, the new result replaces slot 1; with count 2
        // and size 2, it is appended.
        if (_filterResultsCount < filterResults.size()) {
            filterResults.set(_filterResultsCount, filterResult);
        } else {
            filterResults.add(filterResult);
        }
        _cachedSize = -1;
        // Returns the stored result and advances the count in one step.
        return filterResults.get(_filterResultsCount++);
    }
    public DropAclsResponse addAllFilterResults(Collection<PbDropAclsFilterResult> filterResults) {
        if (this.filterResults == null) {
            if (filterResults instanceof ArrayList) {
                // With no existing list, an ArrayList argument is taken over as the internal list
                // without copying, and its size becomes the live count.
                this.filterResults = (ArrayList<PbDropAclsFilterResult>) filterResults;
                _filterResultsCount = filterResults.size();
                _cachedSize = -1;
                return this;
            }
            this.filterResults = new ArrayList<>(filterResults.size());
        }
        // Other inputs are appended one at a time after any results already present.
        for (PbDropAclsFilterResult _o : filterResults) {
            addFilterResult(_o);
        }
        return this;
    }
    /**
     * Resets each result and the count, but unlike clear() it keeps the buffer from the last
     * parse.
     */
    public DropAclsResponse clearFilterResults() {
        for (int i = 0; i < _filterResultsCount; i++) {
            filterResults.get(i).clear();
        }
        _filterResultsCount = 0;
        _cachedSize = -1;
        return this;
    }
    private static final int _FILTER_RESULTS_FIELD_NUMBER = 1;
    /**
     * Evaluates to 10. Wire type 2 marks each result as a length-delimited nested message.
     */
    private static final int _FILTER_RESULTS_TAG = (_FILTER_RESULTS_FIELD_NUMBER << 3) | 2;
    /**
     * Computed once: tag 10 takes one byte.
     */
    private static final int _FILTER_RESULTS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_FILTER_RESULTS_TAG);
    
    //
    // HELPER METHODS FOR WRITING
    //
    
    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // The return value is how far the writer index moved.
        return _b.writerIndex() - _writeIdx;
    }
    @Override
    public void writeTo(WritableOutput _w) {
        // write repeated PbDropAclsFilterResult filter_results = 1;
        for (int i = 0; i < _filterResultsCount; i++) {
            PbDropAclsFilterResult _item = filterResults.get(i);
            _w.writeVarInt(_FILTER_RESULTS_TAG);
            // The length is written before the body. A result whose totalSize is 0 still produces
            // a tag and a zero length.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }
    //
    // HELPER METHODS FOR SIZE COMPUTATION
    //
    
    @Override
    public int totalSize() {
        // The cached size is reused only while it is non-negative; -1 means it is stale.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Size for repeated PbDropAclsFilterResult filter_results = 1;
        for (int i = 0; i < _filterResultsCount; i++) {
            final PbDropAclsFilterResult _item = filterResults.get(i);
            _size += _FILTER_RESULTS_TAG_SIZE;
            final int MsgsizeFilterResults = _item.totalSize();
            // A 127-byte result costs 1 + 1 + 127 = 129 bytes. At 128 bytes the varint grows to
            // two bytes, giving 131.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeFilterResults) + MsgsizeFilterResults;
        }
        // Store newly computed size to cached field.
        _cachedSize = _size;
        return _size;
    }
    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Size for repeated PbDropAclsFilterResult filter_results = 1;
        for (int i = 0; i < _filterResultsCount; i++) {
            final PbDropAclsFilterResult _item = filterResults.get(i);
            // Adds each nested result's zero-copy size; framing bytes are not counted here.
            _size += _item.zeroCopySize();
        }
        return _size;
    }
    
    //
    // HELPER METHODS FOR PARSING
    //
    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // clear() runs first, so results from an earlier parse are discarded and their slots
        // reused.
        clear();
        // The end index is absolute within the buffer, computed from the reader index on entry.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _FILTER_RESULTS_TAG: {
                    // parse PbDropAclsFilterResult filter_results = 1;
                    final int _filterResultsSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The nested parse consumes exactly the announced length, leaving the reader
                    // at the next tag.
                    addFilterResult().parseFrom(_buffer, _filterResultsSize);
                    break;
                }
                // Unrecognized tags are skipped rather than rejected.
                default: {
                    // unknown field
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Kept for getParsedByteBuf. It is null until a parse and again after clear().
        _parsedBuffer = _buffer;
    }
    @Override
    public boolean isLazilyParsed() {
        // Decoding always completes inside parseFrom.
        return false;
    }
    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }
    public DropAclsResponse clear() {
        // reset the field filter_results
        for (int i = 0; i < _filterResultsCount; i++) {
            // Each result is cleared and left in the list for later reuse.
            filterResults.get(i).clear();
        }
        _filterResultsCount = 0;
        // cleanup bitfields
        _bitField0 = 0;
        // Clean up references and caches
        _parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }
    public DropAclsResponse copyFrom(DropAclsResponse _other) {
        // copyFrom adds copies after any existing results, so call clear() first to get an exact
        // copy.
        this._cachedSize = -1;
        // Adding repeated field filter_results
        for (int i = 0; i < _other.getFilterResultsCount(); i++) {
            addFilterResult().copyFrom(_other.getFilterResultAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The array is exactly totalSize bytes. The writer index is reset to 0 because wrapping
        // marks the whole array as already written.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Treats the full array as one encoded response.
        parseFrom(buf, buf.readableBytes());
    }

    private static final int _REQUIRED_FIELDS_MASK0 = 0;
    private int _cachedSize = -1;
    private int _bitField0;
    private ByteBuf _parsedBuffer;
}

/*
 * Holds the result of one ACL drop filter as a repeated list of matching ACL sub-messages plus an
 * optional error code and error message, and converts it to and from protobuf wire format. The
 * list is managed with a separate count, so cleared entries can stay in the backing list and later
 * adds overwrite their slots. The scalar and string fields record presence in _bitField0, and the
 * string setter caches its UTF-8 length for sizing and writing. totalSize caches its result, and
 * adds and setters reset that cache; no field is checked for presence before writing or after
 * parsing.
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

public final class PbDropAclsFilterResult implements ApiMessage,ErrorMessage{

    /**
     * Field matching_acls
     */
    private List<PbDropAclsMatchingAcl> matchingAcls = null;
    /**
     * Number of live entries. The backing list may hold more, left over from an earlier clear, and
     * only the first this many are read, written or sized.
     */
    private int _matchingAclsCount = 0;
    private static final int _MATCHING_ACLS_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 2 = 10: field 1 carried as a length-delimited embedded message.
     */
    private static final int _MATCHING_ACLS_TAG = 10;
    private static final int _MATCHING_ACLS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_MATCHING_ACLS_TAG);
    public int getMatchingAclsCount() {
        return _matchingAclsCount;
    }
    public PbDropAclsMatchingAcl getMatchingAclAt(int idx) {
        if (idx < 0 || idx >= _matchingAclsCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _matchingAclsCount + ") for field 'matching_acls'");
        }
        // The index is checked against the live count, not the list size, so leftover entries past
        // the count cannot be reached.
        return matchingAcls.get(idx);
    }
    public List<PbDropAclsMatchingAcl> getMatchingAclsList() {
        if (_matchingAclsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view of the live prefix, not a copy; with no entries it returns an empty list
        // even when the backing list is null.
        return matchingAcls.subList(0, _matchingAclsCount);
    }

    /**
     * Creates a fresh entry, stores it and returns it so the caller, or parseFrom, fills it in
     * place.
     */
    public PbDropAclsMatchingAcl addMatchingAcl() {
        return addMatchingAcl(new PbDropAclsMatchingAcl());
    }
    private PbDropAclsMatchingAcl addMatchingAcl(PbDropAclsMatchingAcl matchingAcl) {
        if (matchingAcls == null) {
            matchingAcls = new ArrayList<>();
        }
        // When the list holds exactly the live entries, the new one is appended; otherwise slot
        // _matchingAclsCount holds a cleared leftover and is overwritten. Example: with three
        // entries, clearMatchingAcls sets the count to 0, and one add then sets index 0, making
        // the count 1 while the list size stays 3.
        if (matchingAcls.size() == _matchingAclsCount) {
            matchingAcls.add(matchingAcl);
        } else {
            matchingAcls.set(_matchingAclsCount, matchingAcl);
        }
        _cachedSize = -1;
        return matchingAcls.get(_matchingAclsCount++);
    }
    public PbDropAclsFilterResult addAllMatchingAcls(Collection<PbDropAclsMatchingAcl> items) {
        if (matchingAcls == null) {
            // With no list yet and an ArrayList argument, that list is adopted as the backing
            // storage without copying, so later changes through either reference affect both.
            if (items instanceof ArrayList) {
                matchingAcls = (ArrayList<PbDropAclsMatchingAcl>) items;
                _matchingAclsCount = items.size();
                _cachedSize = -1;
                return this;
            }
            // The new list is presized to the number of incoming items; each item is then stored
            // through addMatchingAcl, which also updates the count and the cache.
            matchingAcls = new ArrayList<>(items.size());
        }
        for (PbDropAclsMatchingAcl _o : items) {
            addMatchingAcl(_o);
        }
        return this;
    }
    public PbDropAclsFilterResult clearMatchingAcls() {
        // Entries are cleared and kept in the list rather than removed; the count and cached size
        // reset.
        for (int i = 0; i < _matchingAclsCount; i++) {
            matchingAcls.get(i).clear();
        }
        _matchingAclsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * Field error_code
     */
    private int errorCode;
    private static final int _ERROR_CODE_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 0 = 16: field 2 is a varint.
     */
    private static final int _ERROR_CODE_TAG = 16;
    private static final int _ERROR_CODE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    private static final int _ERROR_CODE_MASK = 1 << 1;
    @Override
    public boolean hasErrorCode() {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }
    @Override
    public int getErrorCode() {
        if (!hasErrorCode()) {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return errorCode;
    }
    @Override
    public PbDropAclsFilterResult setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }
    @Override
    public PbDropAclsFilterResult clearErrorCode() {
        // Only the presence bit is cleared; the stored number remains but is neither written nor
        // returned.
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Field error_message
     */
    private String errorMessage;
    private int _errorMessageLen = -1;
    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 3;
    /**
     * (3 << 3) | 2 = 26: field 3 as a length-delimited string.
     */
    private static final int _ERROR_MESSAGE_TAG = 26;
    private static final int _ERROR_MESSAGE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 1 << 2;
    private int _bitField0;
    @Override
    public boolean hasErrorMessage() {
        return (_bitField0 & _ERROR_MESSAGE_MASK) != 0;
    }
    @Override
    public String getErrorMessage() {
        if (!hasErrorMessage()) {
            throw new IllegalStateException("Field 'error_message' is not set");
        }
        return errorMessage;
    }

    @Override
    public PbDropAclsFilterResult setErrorMessage(String errorMessage) {
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbDropAclsFilterResult clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        errorMessage = null;
        _errorMessageLen = -1;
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
        // Each entry is written as the tag, then its own totalSize as a length prefix, then its
        // body, so a reader can tell where each embedded message ends.
        for (int i = 0; i < _matchingAclsCount; i++) {
            PbDropAclsMatchingAcl _item = matchingAcls.get(i);
            _w.writeVarInt(_MATCHING_ACLS_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            // Written as a varint; totalSize uses computeVarIntSize on the same value, so both
            // agree on the byte count.
            _w.writeVarInt(errorCode);
        }
        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
    }
    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // Each entry costs one tag byte, the varint size of its length, and the length itself.
        // Example: one 20-byte entry plus error code 0, with no message, gives 1 + 1 + 20 + 1 + 1
        // = 24 bytes.
        for (int i = 0; i < _matchingAclsCount; i++) {
            PbDropAclsMatchingAcl _item = matchingAcls.get(i);
            _size += _MATCHING_ACLS_TAG_SIZE;
            int MsgsizeMatchingAcls = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeMatchingAcls) + MsgsizeMatchingAcls;
        }
        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);

        }
        if (hasErrorMessage()) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
            _size += _errorMessageLen;
        }
        _cachedSize = _size;
        return _size;
    }
    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Sums only the entries' zero-copy sizes; the error fields add none.
        for (int i = 0; i < _matchingAclsCount; i++) {
            PbDropAclsMatchingAcl _item = matchingAcls.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clears first so entries and fields from an earlier parse do not remain.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _MATCHING_ACLS_TAG:
                    int _matchingAclsSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The length prefix is handed to the new entry's parseFrom as its byte budget
                    // on the same buffer.
                    addMatchingAcl().parseFrom(_buffer, _matchingAclsSize);
                    break;
                case _ERROR_CODE_TAG:
                    _bitField0 |= _ERROR_CODE_MASK;
                    errorCode = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _ERROR_MESSAGE_TAG:
                    _bitField0 |= _ERROR_MESSAGE_MASK;
                    _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                    // The string is read at the reader index, and skipBytes then moves the reader
                    // past it.
                    errorMessage = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _errorMessageLen);
                    _buffer.skipBytes(_errorMessageLen);
                    break;
                default:
                    // Unknown tags are skipped, so fields not known here do not fail the parse.
                    ProtoCodecUtils.skipUnknownField(_tag,_buffer);
            }
        }
        // Keeps the buffer for getParsedByteBuf; no required-field check follows the parse.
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
     * Live entries are cleared in place and kept in the list for reuse by later adds; the error
     * code value stays, but its presence bit is dropped with the rest of _bitField0.
     */
    public PbDropAclsFilterResult clear() {
        for (int i = 0; i < _matchingAclsCount; i++) {
            matchingAcls.get(i).clear();
        }
        _matchingAclsCount  = 0;
        errorMessage = null;
        _errorMessageLen =-1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbDropAclsFilterResult copyFrom(PbDropAclsFilterResult _other) {
        _cachedSize = -1;
        // Entries from _other are appended after any already present rather than replacing them,
        // each as a new entry filled by its own copyFrom.
        for (int i = 0; i < _other.getMatchingAclsCount(); i++) {
            addMatchingAcl().copyFrom(_other.getMatchingAclAt(i));
        }
        if (_other.hasErrorCode()) {
            // Reads the field directly; this gives the same value as the getter, because the
            // presence bit was just checked.
            setErrorCode(_other.errorCode);
        }
        if (_other.hasErrorMessage()) {
            setErrorMessage(_other.getErrorMessage());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array length comes from totalSize, and writer index 0 makes writeTo fill it from the
        // start.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Parses all readable bytes of the wrapped array as one message.
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}

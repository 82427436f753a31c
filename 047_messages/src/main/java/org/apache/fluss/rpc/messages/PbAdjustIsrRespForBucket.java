/*
 * Carries the outcome of an ISR change for one bucket and encodes it as a protobuf message. That
 * outcome is an optional error code and message alongside an optional leader, leader epoch, ISR
 * replica list and epochs. Each singular field has a presence bit in _bitField0, while the ISR
 * list counts as present whenever it holds any value. Setters invalidate _cachedSize, and
 * totalSize() recomputes and caches it. writeTo() emits fields in field-number order using the
 * same per-field sizes. parseFrom() clears the object, reads tags up to the given length, accepts
 * ISR values in packed or unpacked form, and requires bucket_id at the end.
 */
package org.apache.fluss.rpc.messages;

import java.util.Arrays;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Result of an ISR change for a bucket: the leader and ISR now in force, or an error.
 */
public final class PbAdjustIsrRespForBucket implements ApiMessage, ErrorMessage {

    // optional int64 partition_id = 1;
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 0 = 8 is field 1 with the varint wire type, which takes one byte on the wire.
     */
    private static final int _PARTITION_ID_TAG =
            (_PARTITION_ID_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    /**
     * Bits 0 through 7 of _bitField0 mark, in field order, which of the eight singular fields are
     * set.
     */
    private static final int _PARTITION_ID_MASK = 1 << 0;

    /**
     * Written as a 64-bit varint, and read only when its presence bit is set.
     */
    private long partitionId;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * Presence is checked instead of returning the default 0, so an unset partition stays
     * distinguishable from partition 0.
     */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public PbAdjustIsrRespForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrRespForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    // required int32 bucket_id = 2;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    private static final int _BUCKET_ID_TAG =
            (_BUCKET_ID_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    /**
     * bucket_id owns bit 1, the only bit in _REQUIRED_FIELDS_MASK0.
     */
    private static final int _BUCKET_ID_MASK = 1 << 1;

    private int bucketId;

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public PbAdjustIsrRespForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrRespForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    // optional int32 error_code = 3;
    private static final int _ERROR_CODE_FIELD_NUMBER = 3;
    private static final int _ERROR_CODE_TAG =
            (_ERROR_CODE_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _ERROR_CODE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    private static final int _ERROR_CODE_MASK = 1 << 2;

    private int errorCode;

    @Override
    public boolean hasErrorCode() {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }

    @Override
    public int getErrorCode() {
        // Throws instead of returning 0 when unset, so callers test hasErrorCode() first.
        if (!hasErrorCode()) {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return errorCode;
    }

    @Override
    public PbAdjustIsrRespForBucket setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbAdjustIsrRespForBucket clearErrorCode() {
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    // optional string error_message = 4;
    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 4;
    /**
     * (4 << 3) | 2 = 34: strings travel length-delimited, as a varint byte count followed by the
     * UTF-8 bytes.
     */
    private static final int _ERROR_MESSAGE_TAG =
            (_ERROR_MESSAGE_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _ERROR_MESSAGE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 1 << 3;

    private String errorMessage;
    /**
     * Holds the UTF-8 byte length of errorMessage, or -1 when unset. It can exceed the character
     * count: "é" is one char but two bytes.
     */
    private int _errorMessageLen = -1;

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
    public PbAdjustIsrRespForBucket setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // UTF-8 byte count, shared by totalSize() and writeTo().
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbAdjustIsrRespForBucket clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        // Unlike the numeric clears, this also drops the text and its length, so no old string
        // stays referenced.
        errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    // optional int32 leader_id = 5;
    private static final int _LEADER_ID_FIELD_NUMBER = 5;
    private static final int _LEADER_ID_TAG =
            (_LEADER_ID_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _LEADER_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LEADER_ID_TAG);
    private static final int _LEADER_ID_MASK = 1 << 4;

    private int leaderId;

    public boolean hasLeaderId() {
        return (_bitField0 & _LEADER_ID_MASK) != 0;
    }

    public int getLeaderId() {
        if (!hasLeaderId()) {
            throw new IllegalStateException("Field 'leader_id' is not set");
        }
        return leaderId;
    }

    public PbAdjustIsrRespForBucket setLeaderId(int leaderId) {
        this.leaderId = leaderId;
        _bitField0 |= _LEADER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrRespForBucket clearLeaderId() {
        _bitField0 &= ~_LEADER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    // optional int32 leader_epoch = 6;
    private static final int _LEADER_EPOCH_FIELD_NUMBER = 6;
    private static final int _LEADER_EPOCH_TAG =
            (_LEADER_EPOCH_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _LEADER_EPOCH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LEADER_EPOCH_TAG);
    private static final int _LEADER_EPOCH_MASK = 1 << 5;

    private int leaderEpoch;

    public boolean hasLeaderEpoch() {
        return (_bitField0 & _LEADER_EPOCH_MASK) != 0;
    }

    public int getLeaderEpoch() {
        if (!hasLeaderEpoch()) {
            throw new IllegalStateException("Field 'leader_epoch' is not set");
        }
        return leaderEpoch;
    }

    public PbAdjustIsrRespForBucket setLeaderEpoch(int leaderEpoch) {
        this.leaderEpoch = leaderEpoch;
        _bitField0 |= _LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrRespForBucket clearLeaderEpoch() {
        _bitField0 &= ~_LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    // repeated int32 isr = 7;
    private static final int _ISR_FIELD_NUMBER = 7;
    /**
     * (7 << 3) | 2 = 58: the packed form carries all ISR values in one length-delimited run.
     */
    private static final int _ISR_TAG =
            (_ISR_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _ISR_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ISR_TAG);

    /** Written packed (tag 58); the unpacked form (tag 56) is accepted when parsing. */
    private static final int _ISR_TAG_UNPACKED = _ISR_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS;
    /**
     * The backing array's capacity may exceed _isrsCount, and only the first _isrsCount slots hold
     * values.
     */
    private int[] isrs = null;
    private int _isrsCount = 0;

    public int getIsrsCount() {
        return _isrsCount;
    }

    public int getIsrAt(int idx) {
        if (idx < 0 || idx >= _isrsCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _isrsCount + ") for field 'isr'");
        }
        return isrs[idx];
    }

    /**
     * Returns a fresh array trimmed to _isrsCount, so writes to it do not change this message; it
     * is empty when nothing was added.
     */
    public int[] getIsrs() {
        if (isrs == null) {
            return new int[0];
        }
        return Arrays.copyOf(isrs, _isrsCount);
    }

    /**
     * Capacity starts at 4 and doubles when full, so adding a fifth value copies four into a new
     * array of 8. Math.max keeps the new size at least 4 when setIsrs() was given an empty array,
     * where 0 * 2 would give 0.
     */
    public void addIsr(int isr) {
        if (isrs == null) {
            isrs = new int[4];
        } else if (isrs.length == _isrsCount) {
            isrs = Arrays.copyOf(isrs, Math.max(4, _isrsCount * 2));
        }
        _cachedSize = -1;
        isrs[_isrsCount++] = isr;
    }

    /**
     * Takes the given array as storage, with its full length as the count, and replaces any
     * earlier values.
     */
    public PbAdjustIsrRespForBucket setIsrs(int[] isrs) {
        this.isrs = isrs;
        _isrsCount = isrs.length;
        _cachedSize = -1;
        return this;
    }

    /**
     * Drops the array, so the next addIsr() allocates a fresh one of capacity 4.
     */
    public PbAdjustIsrRespForBucket clearIsrs() {
        isrs = null;
        _isrsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * The packed ISR payload size is the sum of each value's varint size; for example, [1, 2, 300]
     * gives 1 + 1 + 2 = 4.
     */
    private int _isrsPackedSize() {
        int _size = 0;
        for (int i = 0; i < _isrsCount; i++) {
            _size += ProtoCodecUtils.computeVarIntSize(isrs[i]);
        }
        return _size;
    }

    // optional int32 coordinator_epoch = 8;
    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 8;
    /**
     * (8 << 3) | 0 = 64, still one byte because it is below 128.
     */
    private static final int _COORDINATOR_EPOCH_TAG =
            (_COORDINATOR_EPOCH_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _COORDINATOR_EPOCH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);
    private static final int _COORDINATOR_EPOCH_MASK = 1 << 6;

    private int coordinatorEpoch;

    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    public int getCoordinatorEpoch() {
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    public PbAdjustIsrRespForBucket setCoordinatorEpoch(int coordinatorEpoch) {
        this.coordinatorEpoch = coordinatorEpoch;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrRespForBucket clearCoordinatorEpoch() {
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    // optional int32 bucket_epoch = 9;
    private static final int _BUCKET_EPOCH_FIELD_NUMBER = 9;
    /**
     * (9 << 3) | 0 = 72, again a one-byte tag.
     */
    private static final int _BUCKET_EPOCH_TAG =
            (_BUCKET_EPOCH_FIELD_NUMBER << ProtoCodecUtils.TAG_TYPE_BITS)
                    | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _BUCKET_EPOCH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_EPOCH_TAG);
    private static final int _BUCKET_EPOCH_MASK = 1 << 7;

    private int bucketEpoch;

    public boolean hasBucketEpoch() {
        return (_bitField0 & _BUCKET_EPOCH_MASK) != 0;
    }

    public int getBucketEpoch() {
        if (!hasBucketEpoch()) {
            throw new IllegalStateException("Field 'bucket_epoch' is not set");
        }
        return bucketEpoch;
    }

    public PbAdjustIsrRespForBucket setBucketEpoch(int bucketEpoch) {
        this.bucketEpoch = bucketEpoch;
        _bitField0 |= _BUCKET_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrRespForBucket clearBucketEpoch() {
        _bitField0 &= ~_BUCKET_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * Only bucket_id is required, so every other field may be absent from a valid message.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _BUCKET_ID_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        // The result is the number of bytes written, taken from the writer index difference.
        int _writeIdx = _b.writerIndex();
        writeTo(new ByteBufWritableOutput(_b));
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Checks required fields first, so a message without bucket_id throws before anything is
        // written.
        checkRequiredFields();
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        // Optional fields are written only when their presence bit is set, in the same order and
        // with the same sizes that totalSize() counts.
        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }
        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            // The length prefix reuses the byte count stored by setErrorMessage() or parseFrom(),
            // so the text is not scanned a second time.
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
        if (hasLeaderId()) {
            _w.writeVarInt(_LEADER_ID_TAG);
            _w.writeVarInt(leaderId);
        }
        if (hasLeaderEpoch()) {
            _w.writeVarInt(_LEADER_EPOCH_TAG);
            _w.writeVarInt(leaderEpoch);
        }
        // An empty ISR list is omitted entirely, because the repeated field has no presence bit; a
        // parser then sees zero ISR values.
        if (_isrsCount > 0) {
            _w.writeVarInt(_ISR_TAG);
            // The payload length goes ahead of the values so a reader knows where the run ends.
            _w.writeVarInt(_isrsPackedSize());
            for (int i = 0; i < _isrsCount; i++) {
                _w.writeVarInt(isrs[i]);
            }
        }
        if (hasCoordinatorEpoch()) {
            _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
            _w.writeVarInt(coordinatorEpoch);
        }
        if (hasBucketEpoch()) {
            _w.writeVarInt(_BUCKET_EPOCH_TAG);
            _w.writeVarInt(bucketEpoch);
        }
    }

    @Override
    public int totalSize() {
        // Checks bucket_id even when a cached size exists, so a missing required field still
        // throws.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Example: bucket 3 with leader 2 and ISR [1, 2, 300] gives 1 + 1 for bucket_id, 1 + 1 for
        // leader_id and 1 + 1 + 4 for the ISR run, 10 bytes in all.
        int _size = 0;
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);
        }
        if (hasErrorMessage()) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen) + _errorMessageLen;
        }
        if (hasLeaderId()) {
            _size += _LEADER_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(leaderId);
        }
        if (hasLeaderEpoch()) {
            _size += _LEADER_EPOCH_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(leaderEpoch);
        }
        if (_isrsCount > 0) {
            int _packedSize = _isrsPackedSize();
            // Counts the tag, the varint length prefix and the packed payload, the same three
            // parts that writeTo() emits.
            _size += _ISR_TAG_SIZE + ProtoCodecUtils.computeVarIntSize(_packedSize) + _packedSize;
        }
        if (hasCoordinatorEpoch()) {
            _size += _COORDINATOR_EPOCH_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);
        }
        if (hasBucketEpoch()) {
            _size += _BUCKET_EPOCH_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(bucketEpoch);
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field in this message adds to the zero-copy size, so the result is always 0.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Calls clear() first, so presence bits, error text and ISR values from an earlier parse
        // do not carry over.
        clear();
        // _endIdx bounds this message, and the loop reads tag-value pairs until the reader index
        // reaches it.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG:
                    {
                        _bitField0 |= _PARTITION_ID_MASK;
                        partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKET_ID_TAG:
                    {
                        _bitField0 |= _BUCKET_ID_MASK;
                        bucketId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _ERROR_CODE_TAG:
                    {
                        _bitField0 |= _ERROR_CODE_MASK;
                        errorCode = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _ERROR_MESSAGE_TAG:
                    {
                        _bitField0 |= _ERROR_MESSAGE_MASK;
                        // The byte count is stored in _errorMessageLen, so re-encoding this
                        // message needs no recount.
                        _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                        // readString leaves the reader index; skipBytes moves past the text.
                        errorMessage = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _errorMessageLen);
                        _buffer.skipBytes(_errorMessageLen);
                        break;
                    }
                case _LEADER_ID_TAG:
                    {
                        _bitField0 |= _LEADER_ID_MASK;
                        leaderId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _LEADER_EPOCH_TAG:
                    {
                        _bitField0 |= _LEADER_EPOCH_MASK;
                        leaderEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _ISR_TAG:
                    {
                        // The end of the packed run is its payload length plus the index just
                        // after that length; values are appended until the reader index reaches
                        // it.
                        int _isrEndIdx = ProtoCodecUtils.readVarInt(_buffer) + _buffer.readerIndex();
                        while (_buffer.readerIndex() < _isrEndIdx) {
                            addIsr(ProtoCodecUtils.readVarInt(_buffer));
                        }
                        break;
                    }
                case _ISR_TAG_UNPACKED:
                    {
                        // Unpacked ISR values arrive one per tag and are appended in order, and
                        // both forms may be mixed within one message.
                        addIsr(ProtoCodecUtils.readVarInt(_buffer));
                        break;
                    }
                case _COORDINATOR_EPOCH_TAG:
                    {
                        _bitField0 |= _COORDINATOR_EPOCH_MASK;
                        coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _BUCKET_EPOCH_TAG:
                    {
                        _bitField0 |= _BUCKET_EPOCH_MASK;
                        bucketEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                default:
                    {
                        // Unknown fields are skipped by their wire type, so senders that add
                        // fields still decode here.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // Throws IllegalStateException if no bucket_id tag was seen; a field repeated on the wire
        // keeps its last value.
        checkRequiredFields();
        // Keeps the source buffer for getParsedByteBuf(); every field is already decoded at this
        // point, as isLazilyParsed() reports.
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

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Resets presence bits and releases the error text and ISR array. Numeric fields keep their
     * old values but stay hidden because their bits are off.
     */
    public PbAdjustIsrRespForBucket clear() {
        errorMessage = null;
        _errorMessageLen = -1;
        clearIsrs();
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges: fields set in _other overwrite those here, other fields keep their current values,
     * and _other's ISR values are appended after any already present.
     */
    public PbAdjustIsrRespForBucket copyFrom(PbAdjustIsrRespForBucket _other) {
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasErrorCode()) {
            setErrorCode(_other.errorCode);
        }
        if (_other.hasErrorMessage()) {
            setErrorMessage(_other.errorMessage);
        }
        if (_other.hasLeaderId()) {
            setLeaderId(_other.leaderId);
        }
        if (_other.hasLeaderEpoch()) {
            setLeaderEpoch(_other.leaderEpoch);
        }
        for (int i = 0; i < _other.getIsrsCount(); i++) {
            addIsr(_other.getIsrAt(i));
        }
        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }
        if (_other.hasBucketEpoch()) {
            setBucketEpoch(_other.bucketEpoch);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize() gives the exact length and throws if bucket_id is missing, before any
        // allocation.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the end; writing starts at 0.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Treats the whole array as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 marks the size as unknown, and each setter resets it to force a recount.
     */
    private int _cachedSize = -1;
    /**
     * Holds the buffer from the latest parseFrom(); it is null after clear() or before any parse.
     */
    private ByteBuf _parsedBuffer;
}

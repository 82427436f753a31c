/*
 * Holds one bucket's lookup response and converts it to and from the protobuf wire format: an
 * optional partition id, a required bucket id, an optional error code and message, and a repeated
 * list of nested PbValue messages. Each scalar field's presence is a bit in _bitField0, which the
 * has/get/clear methods test and parseFrom sets. Setters reset _cachedSize so that totalSize
 * recomputes. writeTo checks that bucket_id is present and then emits fields in field-number
 * order. parseFrom clears the message first, decodes until the given length is used up, and checks
 * the required field last. The values list is reused across clears, with _valuesCount marking how
 * many leading entries are live.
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

/** Lookup result for a bucket, carrying either the looked-up values or an error. */
public final class PbLookupRespForBucket implements ApiMessage, ErrorMessage {
  //
  // optional int64 partition_id = 1;
  //
  private long partitionId;
  private static final int _PARTITION_ID_FIELD_NUMBER = 1;
  /**
   * The wire tag is the field number shifted left by three with wire type 0 (varint), so 1 << 3 =
   * 8; the bucket and error-code tags follow the same rule and give 16 and 24.
   */
  private static final int _PARTITION_ID_TAG = 8;

  /** returns true if field 'partition_id' is set */
  public boolean hasPartitionId() {
    return (_bitField0 & _PARTITION_ID_MASK) != 0;
  }

  /** @return the value of field 'partition_id'. The field is optional. */
  public long getPartitionId() {
    // Reading an unset field throws instead of returning the default 0, so callers must test
    // hasPartitionId first.
    if (!hasPartitionId()) {
      throw new IllegalStateException("Field 'partition_id' is not set");
    }
    return partitionId;
  }

  /**
   * Sets field value.
   *
   * @param value the value to set
   */
  public PbLookupRespForBucket setPartitionId(long value) {
    partitionId = value;
    _bitField0 |= _PARTITION_ID_MASK;
    // Any change to a field changes the encoded length, so the cached size is dropped and the next
    // totalSize call recomputes it.
    _cachedSize = -1;
    return this;
  }

  /** Makes the field 'partition_id' unset. */
  public PbLookupRespForBucket clearPartitionId() {
    // Only the presence bit is cleared; the old number stays in the field but is no longer written
    // or returned.
    _bitField0 &= ~_PARTITION_ID_MASK;
    _cachedSize = -1;
    return this;
  }

  private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
  private static final int _PARTITION_ID_MASK = 1;

  //
  // required int32 bucket_id = 2;
  //
  private int bucketId;
  private static final int _BUCKET_ID_FIELD_NUMBER = 2;
  private static final int _BUCKET_ID_TAG = 16;

  /** returns true if field 'bucket_id' is set */
  public boolean hasBucketId() {
    return (_bitField0 & _BUCKET_ID_MASK) != 0;
  }

  /** @return the value of field 'bucket_id'. The field is required. */
  public int getBucketId() {
    if (!hasBucketId()) {
      throw new IllegalStateException("Field 'bucket_id' is not set");
    }
    return bucketId;
  }

  /**
   * Sets field value.
   *
   * @param value the value to set
   */
  public PbLookupRespForBucket setBucketId(int value) {
    bucketId = value;
    _bitField0 |= _BUCKET_ID_MASK;
    _cachedSize = -1;
    return this;
  }

  /** Makes the field 'bucket_id' unset. */
  public PbLookupRespForBucket clearBucketId() {
    _bitField0 &= ~_BUCKET_ID_MASK;
    return this;
  }

  private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
  private static final int _BUCKET_ID_MASK = 2;

  //
  // optional int32 error_code = 3;
  //
  private int errorCode;
  private static final int _ERROR_CODE_FIELD_NUMBER = 3;
  private static final int _ERROR_CODE_TAG = 24;

  /** returns true if field 'error_code' is set */
  @Override
  public boolean hasErrorCode() {
    return (_bitField0 & _ERROR_CODE_MASK) != 0;
  }

  /** @return the value of field 'error_code'. The field is optional. */
  @Override
  public int getErrorCode() {
    if (!hasErrorCode()) {
      throw new IllegalStateException("Field 'error_code' is not set");
    }
    return errorCode;
  }

  /**
   * Sets field value.
   *
   * @param value the value to set
   */
  @Override
  public PbLookupRespForBucket setErrorCode(int value) {
    errorCode = value;
    _bitField0 |= _ERROR_CODE_MASK;
    _cachedSize = -1;
    return this;
  }

  /** Makes the field 'error_code' unset. */
  @Override
  public PbLookupRespForBucket clearErrorCode() {
    _bitField0 &= ~_ERROR_CODE_MASK;
    _cachedSize = -1;
    return this;
  }

  private static final int _ERROR_CODE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
  private static final int _ERROR_CODE_MASK = 4;

  //
  // optional string error_message = 4;
  //
  private String errorMessage;
  /**
   * Encoded byte length of errorMessage, computed once when the value is set or parsed so that
   * totalSize and writeTo can reuse it; it is -1 while the field is unset.
   */
  private int _errorMessageLen = -1;
  private static final int _ERROR_MESSAGE_FIELD_NUMBER = 4;
  /**
   * Tag 34 is field 4 with wire type 2 (length-delimited): 4 << 3 | 2.
   */
  private static final int _ERROR_MESSAGE_TAG = 34;
  private static final int _ERROR_MESSAGE_TAG_SIZE =
      ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);

  /** returns true if field 'error_message' is set */
  @Override
  public boolean hasErrorMessage() {
    return (_bitField0 & _ERROR_MESSAGE_MASK) != 0;
  }

  /** @return the value of field 'error_message'. The field is optional. */
  @Override
  public String getErrorMessage() {
    if (!hasErrorMessage()) {
      throw new IllegalStateException("Field 'error_message' is not set");
    }
    return errorMessage;
  }

  /**
   * Sets field value.
   *
   * @param value the value to set
   */
  @Override
  public PbLookupRespForBucket setErrorMessage(String value) {
    if (value == null) {
      throw new NullPointerException("Field 'error_message' cannot be null");
    }
    errorMessage = value;
    _bitField0 |= _ERROR_MESSAGE_MASK;
    _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(value);
    _cachedSize = -1;
    return this;
  }

  /** Makes the field 'error_message' unset. */
  @Override
  public PbLookupRespForBucket clearErrorMessage() {
    _bitField0 &= ~_ERROR_MESSAGE_MASK;
    errorMessage = null;
    _errorMessageLen = -1;
    _cachedSize = -1;
    return this;
  }

  private static final int _ERROR_MESSAGE_MASK = 8;

  //
  // repeated PbValue values = 5;
  //
  private List<PbValue> values = null;
  /**
   * Number of live entries at the front of values; the list can be longer than this after
   * clearValues or clear, since those reset only this count and keep the PbValue objects.
   */
  private int _valuesCount = 0;
  private static final int _VALUES_FIELD_NUMBER = 5;
  /**
   * Field 5 with wire type 2 (length-delimited): 5 << 3 | 2 = 42.
   */
  private static final int _VALUES_TAG = 42;
  private static final int _VALUES_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_VALUES_TAG);
  private int _bitField0;
  /**
   * Presence bits that must be set before encoding and after decoding; 2 is the bucket_id bit, so
   * bucket_id is the only required field.
   */
  private static final int _REQUIRED_FIELDS_MASK0 = 2;

  /** @return the number of elements in field 'values'. */
  public int getValuesCount() {
    return _valuesCount;
  }

  /**
   * Gets field value at specific index.
   *
   * @param idx index (0-based)
   * @return field value at the index
   * @throws IndexOutOfBoundsException if given index is outside the list
   */
  public PbValue getValueAt(int idx) {
    // Bounds are checked against _valuesCount rather than the list size, so stale entries past the
    // live count cannot be reached.
    if (idx >= 0 && idx < _valuesCount) {
      return values.get(idx);
    } else {
      throw new IndexOutOfBoundsException(
          "Index " + idx + " is out of the list size (" + _valuesCount + ") for field 'values'");
    }
  }

  /** @return list of 'values' if any */
  public List<PbValue> getValuesList() {
    if (_valuesCount == 0) {
      return Collections.emptyList();
    }
    // Returns a view of the live prefix backed by the internal list, not a copy.
    return values.subList(0, _valuesCount);
  }

  /**
   * Creates a new element of field 'values'.
   *
   * @return the added element
   */
  public PbValue addValue() {
    return addValue(new PbValue());
  }

  private PbValue addValue(PbValue value) {
    if (values == null) {
      values = new ArrayList<PbValue>();
    }
    // Reuses a leftover slot when the list is longer than the live count. For example, with list
    // size 3 and count 0 after clearValues, the new value overwrites index 0 and the count becomes
    // 1.
    if (_valuesCount < values.size()) {
      values.set(_valuesCount, value);
    } else {
      values.add(value);
    }
    _cachedSize = -1;
    return values.get(_valuesCount++);
  }

  /**
   * Adds all list elements to the list field 'values'
   *
   * @param values elements to add
   */
  public PbLookupRespForBucket addAllValues(Collection<PbValue> values) {
    if (this.values == null) {
      // When no list exists yet, an ArrayList argument becomes the backing list itself rather than
      // a copy, and all its elements count as live.
      if (values instanceof ArrayList<?>) {
        this.values = (ArrayList<PbValue>) values;
        _valuesCount = values.size();
        _cachedSize = -1;
        return this;
      } else {
        // Otherwise a list sized to the input is allocated and filled one element at a time
        // through addValue.
        this.values = new ArrayList<PbValue>(values.size());
      }
    }
    for (PbValue _o : values) {
      addValue(_o);
    }
    return this;
  }

  /** Removes all elements from the list field 'values'. */
  public PbLookupRespForBucket clearValues() {
    // Elements are cleared in place and the list is kept; the count and cached size reset.
    for (int i = 0; i < _valuesCount; i++) {
      values.get(i).clear();
    }
    _valuesCount = 0;
    _cachedSize = -1;
    return this;
  }

  @Override
  public int writeTo(ByteBuf _b) {
    // The returned count is how far the writer index moved, which is the number of bytes this
    // message added to the buffer.
    final int _writeIdx = _b.writerIndex();
    ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
    writeTo(_w);
    return _b.writerIndex() - _writeIdx;
  }

  @Override
  public void writeTo(WritableOutput _w) {
    // Throws before writing anything if bucket_id is unset, so no partial message reaches the
    // output.
    checkRequiredFields();
    if (hasPartitionId()) {
      _w.writeVarInt(_PARTITION_ID_TAG);
      _w.writeVarInt64(partitionId);
    }

    // bucket_id is required, so it is written without a presence test.
    _w.writeVarInt(_BUCKET_ID_TAG);
    _w.writeVarInt(bucketId);

    if (hasErrorCode()) {
      _w.writeVarInt(_ERROR_CODE_TAG);
      _w.writeVarInt(errorCode);
    }

    if (hasErrorMessage()) {
      _w.writeVarInt(_ERROR_MESSAGE_TAG);
      // Writes a length-delimited string as the tag, then the byte length, then the bytes, reusing
      // the length stored when the value was set.
      _w.writeVarInt(_errorMessageLen);
      _w.writeString(errorMessage, _errorMessageLen);
    }

    for (int i = 0; i < _valuesCount; i++) {
      PbValue _item = values.get(i);
      _w.writeVarInt(_VALUES_TAG);
      // Each nested value is prefixed with its own encoded size so that the reader knows where it
      // ends.
      _w.writeVarInt(_item.totalSize());
      _item.writeTo(_w);
    }
  }

  @Override
  public int totalSize() {
    checkRequiredFields();

    // A cached size holds only while no setter, clear or add has run since it was computed,
    // because each of those stores -1.
    if (_cachedSize > -1) {
      return _cachedSize;
    }

    // Example: bucketId 3 alone costs 1 tag byte plus 1 varint byte, which is 2. Adding
    // errorMessage "abc" adds 1 tag byte, 1 length byte and 3 data bytes, for 7 in total. A value
    // whose totalSize is 10 then adds 1 + 1 + 10 = 12 more.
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
      _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
      _size += _errorMessageLen;
    }

    for (int i = 0; i < _valuesCount; i++) {
      PbValue _item = values.get(i);
      _size += _VALUES_TAG_SIZE;
      final int MsgsizeValues = _item.totalSize();
      _size += ProtoCodecUtils.computeVarIntSize(MsgsizeValues) + MsgsizeValues;
    }

    _cachedSize = _size;
    return _size;
  }

  @Override
  public int zeroCopySize() {
    // Only the nested values contribute; this message's own scalar and string fields add nothing
    // to the zero-copy total.
    int _size = 0;
    for (int i = 0; i < _valuesCount; i++) {
      PbValue _item = values.get(i);
      _size += _item.zeroCopySize();
    }
    return _size;
  }

  @Override
  public void parseFrom(ByteBuf _buffer, final int _size) {
    // Resetting first makes sure that fields from an earlier parse which are absent from this
    // buffer do not remain set.
    clear();
    // Decoding stops at readerIndex + _size, so the caller must place the reader at the message
    // start and pass its exact length.
    int _endIdx = _buffer.readerIndex() + _size;
    while (_buffer.readerIndex() < _endIdx) {
      int _tag = ProtoCodecUtils.readVarInt(_buffer);
      switch (_tag) {
        case _PARTITION_ID_TAG:
          {
            _bitField0 |= _PARTITION_ID_MASK;
            partitionId = ProtoCodecUtils.readVarInt64(_buffer);
            continue;
          }
        case _BUCKET_ID_TAG:
          {
            _bitField0 |= _BUCKET_ID_MASK;
            bucketId = ProtoCodecUtils.readVarInt(_buffer);
            continue;
          }
        case _ERROR_CODE_TAG:
          {
            _bitField0 |= _ERROR_CODE_MASK;
            errorCode = ProtoCodecUtils.readVarInt(_buffer);
            continue;
          }
        case _ERROR_MESSAGE_TAG:
          {
            _bitField0 |= _ERROR_MESSAGE_MASK;
            _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
            // The string is read at the current reader index, and skipBytes then moves the reader
            // past its bytes explicitly.
            errorMessage = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _errorMessageLen);
            _buffer.skipBytes(_errorMessageLen);
            continue;
          }
        case _VALUES_TAG:
          {
            final int _valuesSize = ProtoCodecUtils.readVarInt(_buffer);
            // addValue appends a fresh PbValue, which then parses exactly _valuesSize bytes from
            // the shared buffer.
            addValue().parseFrom(_buffer, _valuesSize);
            continue;
          }
        default:
          {
            // Tags for fields this class does not define are skipped instead of failing, so
            // encodings that carry extra fields still parse.
            ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            continue;
          }
      }
    }
    // bucket_id is enforced after the loop because fields may arrive in any order.
    checkRequiredFields();
    // The buffer is kept so that getParsedByteBuf can return it; clear drops it.
    _parsedBuffer = _buffer;
  }

  @Override
  public boolean isLazilyParsed() {
    // Every field is decoded eagerly during parseFrom.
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
   * Resets the presence bits, count, cache and retained buffer. Scalar values stay in their fields
   * but cannot be reached once their bits are zero, and the values list keeps its cleared elements
   * for reuse by addValue.
   */
  public PbLookupRespForBucket clear() {
    errorMessage = null;
    _errorMessageLen = -1;
    {
      for (int i = 0; i < _valuesCount; i ++) {
        values.get(i).clear();
      }
    }
    _valuesCount = 0;

    _parsedBuffer = null;
    _cachedSize = -1;
    _bitField0 = 0;
    return this;
  }

  /**
   * Merges rather than replaces: fields unset in _other keep this object's values, and _other's
   * values are appended after any already present, each one copied into a new PbValue.
   */
  public PbLookupRespForBucket copyFrom(PbLookupRespForBucket _other) {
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
      setErrorMessage(_other.getErrorMessage());
    }

    for (int i = 0; i < _other.getValuesCount(); i++) {
      addValue().copyFrom(_other.getValueAt(i));
    }
    return this;
  }

  @Override
  public byte[] toByteArray() {
    // The array is sized exactly by totalSize. writerIndex(0) is needed because a wrapped buffer
    // starts full, with its writer index at capacity.
    byte[] bytes = new byte[totalSize()];
    ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
    writeTo(buf);
    return bytes;
  }

  @Override
  public void parseFrom(byte[] bytes) {
    ByteBuf buf = Unpooled.wrappedBuffer(bytes);
    // Parses the whole array as one message.
    parseFrom(buf, buf.readableBytes());
  }

  private int _cachedSize = -1;
  private ByteBuf _parsedBuffer;
}

/*
 * Holds one remote log segment's description as a protobuf-style message and encodes it to or
 * decodes it from the wire. The message has a string id, start and end offsets, a byte size and an
 * optional max timestamp. Setters record presence in a bit field and invalidate the cached encoded
 * size. totalSize computes and caches the byte count, writeTo emits key/value pairs in
 * field-number order, and parseFrom reads them back. Four fields are required: sizing, encoding
 * and parsing all throw IllegalStateException when any of them is absent, so callers must set them
 * before serializing.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public  final class PbRemoteLogSegment implements ApiMessage {
	             private  java.lang.String remoteLogSegmentId;
	/**
	 * UTF-8 byte length of remoteLogSegmentId, or -1 while unset, taken from the setter or the
	 * wire. It can exceed the char count: "é" is one char but 2 bytes.
	 */
	private  int _remoteLogSegmentIdLen = -1;

	private  static final  int _REMOTE_LOG_SEGMENT_ID_FIELD_NUMBER = 1;

	/**
	 * A protobuf key is the field number shifted left 3, ORed with the wire type: (1 << 3) | 2 =
	 * 10, where wire type 2 marks a length-delimited value.
	 */
	private  static final  int _REMOTE_LOG_SEGMENT_ID_TAG = 10;

	/**
	 * Precomputed so totalSize need not size the key on each call; 10 fits in one varint byte.
	 */
	private  static final  int _REMOTE_LOG_SEGMENT_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_REMOTE_LOG_SEGMENT_ID_TAG);

	/**
	 * Bit 0 of _bitField0; the fields numbered 2 to 5 use bits 1 to 4.
	 */
	private  static final  int _REMOTE_LOG_SEGMENT_ID_MASK = 0x1 << 0;

	public  boolean hasRemoteLogSegmentId() {
		return (_bitField0 & _REMOTE_LOG_SEGMENT_ID_MASK) != 0;
	}

	public  java.lang.String getRemoteLogSegmentId() {
		// An unset field throws instead of returning null or a default, so check
		// hasRemoteLogSegmentId first when the field may be absent.
		if (!hasRemoteLogSegmentId()) {
			throw new IllegalStateException("Field 'remote_log_segment_id' is not set");
		}
		return remoteLogSegmentId;
	}

	public  PbRemoteLogSegment setRemoteLogSegmentId(java.lang.String value) {
		if (value == null) {
			throw new NullPointerException("Field 'remote_log_segment_id' cannot be null");
		}

		remoteLogSegmentId = value;
		_bitField0 |= _REMOTE_LOG_SEGMENT_ID_MASK;
		// Caching the UTF-8 length here lets totalSize and writeTo use it without encoding the
		// string again.
		_remoteLogSegmentIdLen = ProtoCodecUtils.computeStringUTF8Size(value);
		// Forces the next totalSize to recompute, since the encoded size depends on the value.
		_cachedSize = -1;

		return this;
	}

	public  PbRemoteLogSegment clearRemoteLogSegmentId() {
		_bitField0 &= ~_REMOTE_LOG_SEGMENT_ID_MASK;
		remoteLogSegmentId = null;
		_remoteLogSegmentIdLen = -1;

		return this;
	}

	                             private   long remoteLogStartOffset;

	private  static final  int _REMOTE_LOG_START_OFFSET_FIELD_NUMBER = 2;

	/**
	 * (2 << 3) | 0 = 16: wire type 0 is a varint, as for the other numeric fields (24, 32 and 40
	 * for fields 3, 4 and 5).
	 */
	private  static final  int _REMOTE_LOG_START_OFFSET_TAG = 16;

	private  static final  int _REMOTE_LOG_START_OFFSET_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_REMOTE_LOG_START_OFFSET_TAG);

	private  static final  int _REMOTE_LOG_START_OFFSET_MASK = 0x1 << 1;

	public  boolean hasRemoteLogStartOffset() {
		return (_bitField0 & _REMOTE_LOG_START_OFFSET_MASK) != 0;
	}

	public  long getRemoteLogStartOffset() {
		if (!hasRemoteLogStartOffset()) {
			throw new IllegalStateException("Field 'remote_log_start_offset' is not set");
		}
		return remoteLogStartOffset;
	}

	public  PbRemoteLogSegment setRemoteLogStartOffset(long value) {
		

		remoteLogStartOffset = value;
		_bitField0 |= _REMOTE_LOG_START_OFFSET_MASK;

		_cachedSize = -1;

		return this;
	}

	public  PbRemoteLogSegment clearRemoteLogStartOffset() {
		_bitField0 &= ~_REMOTE_LOG_START_OFFSET_MASK;

		return this;
	}

	                             private   long remoteLogEndOffset;

	private  static final  int _REMOTE_LOG_END_OFFSET_FIELD_NUMBER = 3;

	private  static final  int _REMOTE_LOG_END_OFFSET_TAG = 24;

	private  static final  int _REMOTE_LOG_END_OFFSET_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_REMOTE_LOG_END_OFFSET_TAG);

	private  static final  int _REMOTE_LOG_END_OFFSET_MASK = 0x1 << 2;

	public  boolean hasRemoteLogEndOffset() {
		return (_bitField0 & _REMOTE_LOG_END_OFFSET_MASK) != 0;
	}

	public  long getRemoteLogEndOffset() {
		if (!hasRemoteLogEndOffset()) {
			throw new IllegalStateException("Field 'remote_log_end_offset' is not set");
		}
		return remoteLogEndOffset;
	}

	public  PbRemoteLogSegment setRemoteLogEndOffset(long value) {
		

		remoteLogEndOffset = value;
		_bitField0 |= _REMOTE_LOG_END_OFFSET_MASK;

		_cachedSize = -1;

		return this;
	}

	public  PbRemoteLogSegment clearRemoteLogEndOffset() {
		_bitField0 &= ~_REMOTE_LOG_END_OFFSET_MASK;

		return this;
	}

	                              private   int segmentSizeInBytes;

	private  static final  int _SEGMENT_SIZE_IN_BYTES_FIELD_NUMBER = 4;

	private  static final  int _SEGMENT_SIZE_IN_BYTES_TAG = 32;

	private  static final  int _SEGMENT_SIZE_IN_BYTES_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SEGMENT_SIZE_IN_BYTES_TAG);

	private  static final  int _SEGMENT_SIZE_IN_BYTES_MASK = 0x1 << 3;

	public  boolean hasSegmentSizeInBytes() {
		return (_bitField0 & _SEGMENT_SIZE_IN_BYTES_MASK) != 0;
	}

	public  int getSegmentSizeInBytes() {
		if (!hasSegmentSizeInBytes()) {
			throw new IllegalStateException("Field 'segment_size_in_bytes' is not set");
		}
		return segmentSizeInBytes;
	}

	public  PbRemoteLogSegment setSegmentSizeInBytes(int value) {
		

		segmentSizeInBytes = value;
		_bitField0 |= _SEGMENT_SIZE_IN_BYTES_MASK;

		_cachedSize = -1;

		return this;
	}

	public  PbRemoteLogSegment clearSegmentSizeInBytes() {
		_bitField0 &= ~_SEGMENT_SIZE_IN_BYTES_MASK;

		return this;
	}

	                             private   long maxTimestamp;

	private  static final  int _MAX_TIMESTAMP_FIELD_NUMBER = 5;

	private  static final  int _MAX_TIMESTAMP_TAG = 40;

	private  static final  int _MAX_TIMESTAMP_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_MAX_TIMESTAMP_TAG);

	private  static final  int _MAX_TIMESTAMP_MASK = 0x1 << 4;

	public  boolean hasMaxTimestamp() {
		return (_bitField0 & _MAX_TIMESTAMP_MASK) != 0;
	}

	public  long getMaxTimestamp() {
		if (!hasMaxTimestamp()) {
			throw new IllegalStateException("Field 'max_timestamp' is not set");
		}
		return maxTimestamp;
	}

	public  PbRemoteLogSegment setMaxTimestamp(long value) {
		

		maxTimestamp = value;
		_bitField0 |= _MAX_TIMESTAMP_MASK;

		_cachedSize = -1;

		return this;
	}

	public  PbRemoteLogSegment clearMaxTimestamp() {
		_bitField0 &= ~_MAX_TIMESTAMP_MASK;
		_cachedSize = -1;

		return this;
	}

	               	/**
	               	 * Presence bits, one per field at the positions given by the masks; clear
	               	 * resets it to zero, and parseFrom does so through clear.
	               	 */
	               	private	  int _bitField0;

	/**
	 * Bits 0 to 3, i.e. 0b1111 = 15: every field except maxTimestamp. A message with only bits 0,
	 * 1 and 2 set gives 7 != 15 and fails checkRequiredFields.
	 */
	private  static final  int _REQUIRED_FIELDS_MASK0 = _REMOTE_LOG_SEGMENT_ID_MASK | _REMOTE_LOG_START_OFFSET_MASK | _REMOTE_LOG_END_OFFSET_MASK | _SEGMENT_SIZE_IN_BYTES_MASK; 

	@Override
	public int writeTo(ByteBuf _b) {
		final int _writeIdx = _b.writerIndex();
		final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
		writeTo(_w);
		// The result is the writer index difference, so a buffer that already holds data reports
		// only this message's length.
		return _b.writerIndex() - _writeIdx;
	}

	@Override
	public  void writeTo(WritableOutput _w) {
		// Required fields are checked before anything is written, so an incomplete message leaves
		// the output untouched.
		checkRequiredFields();
		
		
		
		
		// Length-delimited layout: key, byte length, then the UTF-8 bytes, using the length cached
		// by the setter or the parser.
		_w.writeVarInt(_REMOTE_LOG_SEGMENT_ID_TAG);
		_w.writeVarInt(_remoteLogSegmentIdLen);
		_w.writeString(remoteLogSegmentId, this._remoteLogSegmentIdLen);

		_w.writeVarInt(_REMOTE_LOG_START_OFFSET_TAG);
		_w.writeVarInt64(remoteLogStartOffset);

		_w.writeVarInt(_REMOTE_LOG_END_OFFSET_TAG);
		_w.writeVarInt64(remoteLogEndOffset);

		_w.writeVarInt(_SEGMENT_SIZE_IN_BYTES_TAG);
		_w.writeVarInt(segmentSizeInBytes);

		// Only the optional field is guarded; leaving it out entirely means it reads back as
		// absent after parsing.
		if (hasMaxTimestamp()) {
			
			_w.writeVarInt(_MAX_TIMESTAMP_TAG);
			_w.writeVarInt64(maxTimestamp);
		}
	}

	/**
	 * Encoded size from the last totalSize computation, or -1 when unknown; setters reset it to
	 * -1.
	 */
	private  int _cachedSize = -1;

	@Override
	public int totalSize() {
		checkRequiredFields();
		

		if (_cachedSize > -1) {
			return _cachedSize;
		}

		// Example: id "abc" (3 bytes), start 0, end 300, size 1024, no timestamp. The id takes
		// 1+1+3, the start 1+1, the end 1+2 (300 needs two 7-bit groups) and the size 1+2, for 13
		// bytes in total.
		int _size = 0;
		_size += _REMOTE_LOG_SEGMENT_ID_TAG_SIZE;
		_size += ProtoCodecUtils.computeVarIntSize(_remoteLogSegmentIdLen);
		_size += _remoteLogSegmentIdLen;

		_size += _REMOTE_LOG_START_OFFSET_TAG_SIZE;
		_size += ProtoCodecUtils.computeVarInt64Size(remoteLogStartOffset);

		_size += _REMOTE_LOG_END_OFFSET_TAG_SIZE;
		_size += ProtoCodecUtils.computeVarInt64Size(remoteLogEndOffset);

		_size += _SEGMENT_SIZE_IN_BYTES_TAG_SIZE;
		_size += ProtoCodecUtils.computeVarIntSize(segmentSizeInBytes);

		if (hasMaxTimestamp()) {
			
			_size += _MAX_TIMESTAMP_TAG_SIZE;
			_size += ProtoCodecUtils.computeVarInt64Size(maxTimestamp);

		}

		_cachedSize = _size;
		return _size;
	}


	@Override
	public int zeroCopySize() {
		// No field is sent as a separate zero-copy region, so this is always 0.
		int _size = 0;

		return _size;
	}

	@Override
	public  void parseFrom(ByteBuf _buffer, int _size) {
		// Resetting first keeps fields absent from this input from holding values left by an
		// earlier parse.
		clear();
		
		// _size bounds the loop to this message's bytes, so any bytes after it in the buffer stay
		// unread.
		final int _endIdx = _buffer.readerIndex() + _size;
		while (_buffer.readerIndex() < _endIdx) {
			// Each pass reads one key and dispatches on it. A repeated key overwrites the earlier
			// value, so the last occurrence wins.
			int _tag = ProtoCodecUtils.readVarInt(_buffer);
			switch(_tag) {
				case _REMOTE_LOG_SEGMENT_ID_TAG: {
					_bitField0 |= _REMOTE_LOG_SEGMENT_ID_MASK;
					
					_remoteLogSegmentIdLen = ProtoCodecUtils.readVarInt(_buffer);
					// readString is given the start index explicitly; the skipBytes that follows
					// moves the reader past the string bytes so the next pass starts at a key.
					remoteLogSegmentId = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), this._remoteLogSegmentIdLen);
					_buffer.skipBytes(this._remoteLogSegmentIdLen);

					break;
				}

				case _REMOTE_LOG_START_OFFSET_TAG: {
					_bitField0 |= _REMOTE_LOG_START_OFFSET_MASK;
					
					remoteLogStartOffset = ProtoCodecUtils.readVarInt64(_buffer);
					

					break;
				}

				case _REMOTE_LOG_END_OFFSET_TAG: {
					_bitField0 |= _REMOTE_LOG_END_OFFSET_MASK;
					
					remoteLogEndOffset = ProtoCodecUtils.readVarInt64(_buffer);
					

					break;
				}

				case _SEGMENT_SIZE_IN_BYTES_TAG: {
					_bitField0 |= _SEGMENT_SIZE_IN_BYTES_MASK;
					
					segmentSizeInBytes = ProtoCodecUtils.readVarInt(_buffer);
					

					break;
				}

				case _MAX_TIMESTAMP_TAG: {
					_bitField0 |= _MAX_TIMESTAMP_MASK;
					
					maxTimestamp = ProtoCodecUtils.readVarInt64(_buffer);
					

					break;
				}

				default: {
					// Unknown keys are skipped instead of rejected, so input carrying extra fields
					// still parses.
					ProtoCodecUtils.skipUnknownField(_tag, _buffer);
				}
			}
		}

		// Checked only after the loop because the fields may arrive in any order.
		checkRequiredFields();
		_parsedBuffer = _buffer;
	}

	@Override
	public boolean isLazilyParsed() {
		// All fields are decoded eagerly in parseFrom.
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


	public  PbRemoteLogSegment clear(){
		
		remoteLogSegmentId = null;
		_remoteLogSegmentIdLen = -1;
		
		
		
		
		_parsedBuffer = null;
		_cachedSize = -1;
		_bitField0 = 0;

		return this;
	}

	/**
	 * Copies only the fields set in _other, and does so through the setters, so the string length
	 * is recomputed. Fields unset in _other keep whatever this message already holds, so call
	 * clear first to get an exact copy.
	 */
	public  PbRemoteLogSegment copyFrom(PbRemoteLogSegment _other){
		_cachedSize = -1;
		if (_other.hasRemoteLogSegmentId()) {
			setRemoteLogSegmentId(_other.getRemoteLogSegmentId());
			
		}
		if (_other.hasRemoteLogStartOffset()) {
			setRemoteLogStartOffset(_other.remoteLogStartOffset);
		}
		if (_other.hasRemoteLogEndOffset()) {
			setRemoteLogEndOffset(_other.remoteLogEndOffset);
		}
		if (_other.hasSegmentSizeInBytes()) {
			setSegmentSizeInBytes(_other.segmentSizeInBytes);
		}
		if (_other.hasMaxTimestamp()) {
			setMaxTimestamp(_other.maxTimestamp);
		}
		
		
		
		
		
		
		
		return this;
	}

	@Override
	public byte[] toByteArray() {
		// The array is sized exactly by totalSize, which also throws when a required field is
		// missing.
		byte[] bytes = new byte[totalSize()];
		// A wrapped array starts with its writer index at the end, so it is reset to 0 for writeTo
		// to fill the array from the start.
		ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
		writeTo(buf);
		return bytes;
	}

	@Override
	public void parseFrom(byte[] data) {
		// The whole array is taken as one message.
		ByteBuf buf = Unpooled.wrappedBuffer(data);
		parseFrom(buf, buf.readableBytes());
	}

	   private  ByteBuf _parsedBuffer;
}

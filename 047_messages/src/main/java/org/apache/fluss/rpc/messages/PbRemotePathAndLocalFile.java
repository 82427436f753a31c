/*
 * Carries two required strings, a remote path and a local file name, and encodes or decodes them
 * as protobuf-style length-delimited fields. Setters cache each string's UTF-8 length and
 * invalidate the cached size. totalSize and writeTo reuse those lengths, and parseFrom reads both
 * keys back and fails if either one is missing. Sizing, encoding or parsing a message that lacks
 * either string throws IllegalStateException.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

public  final class PbRemotePathAndLocalFile implements ApiMessage {
	             private  java.lang.String remotePath;
	/**
	 * UTF-8 byte length of remotePath, or -1 while unset; set by setRemotePath or parseFrom.
	 */
	private  int _remotePathLen = -1;

	private  static final  int _REMOTE_PATH_FIELD_NUMBER = 1;

	/**
	 * (1 << 3) | 2 = 10: field 1 with the length-delimited wire type.
	 */
	private  static final  int _REMOTE_PATH_TAG = 10;

	private  static final  int _REMOTE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_REMOTE_PATH_TAG);

	private  static final  int _REMOTE_PATH_MASK = 0x1 << 0;

	public  boolean hasRemotePath() {
		return (_bitField0 & _REMOTE_PATH_MASK) != 0;
	}

	public  java.lang.String getRemotePath() {
		if (!hasRemotePath()) {
			throw new IllegalStateException("Field 'remote_path' is not set");
		}
		return remotePath;
	}

	/**
	 * Null is rejected, so a set field always holds a string whose length can be computed.
	 */
	public  PbRemotePathAndLocalFile setRemotePath(java.lang.String value) {
		if (value == null) {
			throw new NullPointerException("Field 'remote_path' cannot be null");
		}

		remotePath = value;
		_bitField0 |= _REMOTE_PATH_MASK;
		// Cached for totalSize and writeTo; it counts bytes, not chars, so non-ASCII paths make it
		// larger than length().
		_remotePathLen = ProtoCodecUtils.computeStringUTF8Size(value);
		_cachedSize = -1;

		return this;
	}

	public  PbRemotePathAndLocalFile clearRemotePath() {
		_bitField0 &= ~_REMOTE_PATH_MASK;
		remotePath = null;
		_remotePathLen = -1;

		return this;
	}

	private  java.lang.String localFileName;
	private  int _localFileNameLen = -1;

	private  static final  int _LOCAL_FILE_NAME_FIELD_NUMBER = 2;

	/**
	 * (2 << 3) | 2 = 18: field 2, also length-delimited.
	 */
	private  static final  int _LOCAL_FILE_NAME_TAG = 18;

	private  static final  int _LOCAL_FILE_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LOCAL_FILE_NAME_TAG);

	private  static final  int _LOCAL_FILE_NAME_MASK = 0x1 << 1;

	public  boolean hasLocalFileName() {
		return (_bitField0 & _LOCAL_FILE_NAME_MASK) != 0;
	}

	public  java.lang.String getLocalFileName() {
		if (!hasLocalFileName()) {
			throw new IllegalStateException("Field 'local_file_name' is not set");
		}
		return localFileName;
	}

	public  PbRemotePathAndLocalFile setLocalFileName(java.lang.String value) {
		if (value == null) {
			throw new NullPointerException("Field 'local_file_name' cannot be null");
		}

		localFileName = value;
		_bitField0 |= _LOCAL_FILE_NAME_MASK;
		_localFileNameLen = ProtoCodecUtils.computeStringUTF8Size(value);
		_cachedSize = -1;

		return this;
	}

	public  PbRemotePathAndLocalFile clearLocalFileName() {
		_bitField0 &= ~_LOCAL_FILE_NAME_MASK;
		localFileName = null;
		_localFileNameLen = -1;

		return this;
	}

	   private	  int _bitField0;

	/**
	 * Both bits, 0b11 = 3; this message has no optional fields.
	 */
	private  static final  int _REQUIRED_FIELDS_MASK0 = _REMOTE_PATH_MASK | _LOCAL_FILE_NAME_MASK; 

	@Override
	public int writeTo(ByteBuf _b) {
		final int _writeIdx = _b.writerIndex();
		final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
		writeTo(_w);
		return _b.writerIndex() - _writeIdx;
	}

	@Override
	public  void writeTo(WritableOutput _w) {
		// Fails before writing anything when either string is unset.
		checkRequiredFields();
		
		
		
		
		_w.writeVarInt(_REMOTE_PATH_TAG);
		_w.writeVarInt(_remotePathLen);
		// Uses the cached byte length, which must match the string.
		_w.writeString(remotePath, this._remotePathLen);

		_w.writeVarInt(_LOCAL_FILE_NAME_TAG);
		_w.writeVarInt(_localFileNameLen);
		_w.writeString(localFileName, this._localFileNameLen);
	}

	private  int _cachedSize = -1;

	@Override
	public int totalSize() {
		checkRequiredFields();
		

		if (_cachedSize > -1) {
			return _cachedSize;
		}

		// Example: remote path "a/b" (3 bytes) and file "f.log" (5 bytes) give 1+1+3 + 1+1+5 = 12
		// bytes. A string of 128 bytes or more needs two length bytes.
		int _size = 0;
		_size += _REMOTE_PATH_TAG_SIZE;
		_size += ProtoCodecUtils.computeVarIntSize(_remotePathLen);
		_size += _remotePathLen;

		_size += _LOCAL_FILE_NAME_TAG_SIZE;
		_size += ProtoCodecUtils.computeVarIntSize(_localFileNameLen);
		_size += _localFileNameLen;

		_cachedSize = _size;
		return _size;
	}


	@Override
	public int zeroCopySize() {
		int _size = 0;

		return _size;
	}

	@Override
	public  void parseFrom(ByteBuf _buffer, int _size) {
		// Clearing first drops values left by a previous parse.
		clear();
		
		final int _endIdx = _buffer.readerIndex() + _size;
		while (_buffer.readerIndex() < _endIdx) {
			// Keys can come in any order; a repeated key overwrites the earlier string.
			int _tag = ProtoCodecUtils.readVarInt(_buffer);
			switch(_tag) {
				case _REMOTE_PATH_TAG: {
					_bitField0 |= _REMOTE_PATH_MASK;
					
					_remotePathLen = ProtoCodecUtils.readVarInt(_buffer);
					// The string is read at an explicit index, and the following skipBytes
					// advances the reader past it to the next key.
					remotePath = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), this._remotePathLen);
					_buffer.skipBytes(this._remotePathLen);

					break;
				}

				case _LOCAL_FILE_NAME_TAG: {
					_bitField0 |= _LOCAL_FILE_NAME_MASK;
					
					_localFileNameLen = ProtoCodecUtils.readVarInt(_buffer);
					localFileName = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), this._localFileNameLen);
					_buffer.skipBytes(this._localFileNameLen);

					break;
				}

				default: {
					// Keys this message does not know are skipped, so the rest of the input still
					// parses.
					ProtoCodecUtils.skipUnknownField(_tag, _buffer);
				}
			}
		}

		// Runs only after every key is consumed, so missing strings are detected regardless of
		// order.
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

	private void checkRequiredFields() {
		if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
			throw new IllegalStateException("Some required fields are missing");
		}
	}


	public  PbRemotePathAndLocalFile clear(){
		
		remotePath = null;
		_remotePathLen = -1;
		
		localFileName = null;
		_localFileNameLen = -1;
		
		
		
		_parsedBuffer = null;
		_cachedSize = -1;
		_bitField0 = 0;

		return this;
	}

	/**
	 * Only strings present in _other are copied; any string unset there keeps this message's
	 * current value.
	 */
	public  PbRemotePathAndLocalFile copyFrom(PbRemotePathAndLocalFile _other){
		_cachedSize = -1;
		if (_other.hasRemotePath()) {
			setRemotePath(_other.getRemotePath());
			
		}
		if (_other.hasLocalFileName()) {
			setLocalFileName(_other.getLocalFileName());
			
		}
		
		
		
		return this;
	}

	@Override
	public byte[] toByteArray() {
		byte[] bytes = new byte[totalSize()];
		// Resets the wrapped array's writer index to 0 so writeTo fills it from the start.
		ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
		writeTo(buf);
		return bytes;
	}

	@Override
	public void parseFrom(byte[] data) {
		ByteBuf buf = Unpooled.wrappedBuffer(data);
		// Treats all of data as a single message.
		parseFrom(buf, buf.readableBytes());
	}

	   private  ByteBuf _parsedBuffer;
}

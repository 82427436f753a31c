/*
 * Encodes a response message that has no fields, so its wire form is empty. writeTo emits nothing,
 * totalSize and zeroCopySize return 0, and parseFrom reads and skips every tag it finds while
 * remembering the buffer.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Response for alter cluster configs request. */
public final class AlterClusterConfigsResponse implements ApiMessage {
    
    

        @Override
  public int writeTo(ByteBuf _b){
    int _writeIdx = _b.writerIndex();
    ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
    writeTo(_w);
    return _b.writerIndex() - _writeIdx;
  }

                @Override
  public void writeTo(WritableOutput _w){
  
      }

                        @Override
  public int totalSize(){
    // The size is 0, but it is still cached the same way as in messages that have fields.
    if (_cachedSize > -1) return _cachedSize;
    int _size = 0;
          _cachedSize = _size;
    return _size;
  }

                @Override
  public int zeroCopySize(){
    int _size = 0;
      
    return _size;
  }

          
          @Override
  public void parseFrom(ByteBuf _buffer, int _size) {
    clear();
    int _endIdx = _buffer.readerIndex() + _size;
    while(_buffer.readerIndex() < _endIdx) {
        final int _tag = ProtoCodecUtils.readVarInt(_buffer);
       switch(_tag) {
      
        // Every tag is unknown here, so each field is skipped until the end index.
        default: {
          ProtoCodecUtils.skipUnknownField(_tag, _buffer);
        }
      }
    }
    _parsedBuffer = _buffer;
  }

          @Override
  public boolean isLazilyParsed(){
    return false;
  }
    private ByteBuf _parsedBuffer;
  @Override
  public ByteBuf getParsedByteBuf(){
    return _parsedBuffer;
  }

  public AlterClusterConfigsResponse clear(){
    // Only the remembered buffer and the size cache need resetting, since there are no fields.
    _parsedBuffer = null;
    _cachedSize = -1;
    return this;
  }
  public AlterClusterConfigsResponse copyFrom(AlterClusterConfigsResponse _other){
         // Nothing is copied; only the size cache is reset.
         _cachedSize = -1;
   

      

    return this;
  }

  @Override
  public byte[] toByteArray(){
    // totalSize is 0, so this returns an empty array.
    byte[] bytes = new byte[totalSize()];
    ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
    writeTo(buf);
    return bytes;
  }

  @Override
  public void parseFrom(byte[] bytes){
    ByteBuf buf = Unpooled.wrappedBuffer(bytes);
    parseFrom(buf, buf.readableBytes());
  }
  private int _cachedSize = -1;
}

/*
 * Holds a request message carrying a repeated list of PbAlterConfig entries and converts it to and
 * from protobuf wire format. Entries are added through addAlterConfig or addAllAlterConfigs, which
 * both reset the cached size, and are read back by index or as a list. totalSize computes and
 * caches the encoded length that toByteArray uses to size its array, and writeTo then emits each
 * entry as tag, length and body. parseFrom clears the message, then rebuilds the entries from a
 * buffer, skipping unknown fields.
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

/** This message is used for alter cluster configs request. */
public final class AlterClusterConfigsRequest implements ApiMessage {
     /**
      * Backing storage, which can hold more objects than are live; only the first
      * _alterConfigsCount entries belong to the message, and the rest are left over from earlier
      * use.
      */
     private List<PbAlterConfig> alterConfigs = null;
     private int _alterConfigsCount = 0;
    private static final int _ALTER_CONFIGS_FIELD_NUMBER = 1;
    public int getAlterConfigsCount(){
    return _alterConfigsCount;
  }
    public PbAlterConfig getAlterConfigAt(int idx){
        // The bound is the live count, not the list size, so leftover objects past the count can't
        // be read.
        if (idx >= 0 && idx < _alterConfigsCount)
      return alterConfigs.get(idx);
      throw new IndexOutOfBoundsException("Index "+idx+" is out of the list size ("+_alterConfigsCount+") for field 'alter_configs'");
    
  }
    public List<PbAlterConfig> getAlterConfigsList(){
   if(_alterConfigsCount == 0) return Collections.emptyList();
        // Returns a subList view of the live prefix rather than a copy, so later adds or clears
        // show through it.
        return alterConfigs.subList(0,_alterConfigsCount);
    
  }
    public PbAlterConfig addAlterConfig(){
    return addAlterConfig(new PbAlterConfig());
  }
    
    /**
     * When a leftover slot exists below the list size, it is overwritten with the new entry
     * instead of growing the list; the post-increment returns the entry just stored.
     */
    private PbAlterConfig addAlterConfig(PbAlterConfig alterConfig){
      if (alterConfigs == null){
        alterConfigs = new ArrayList<>();
      }
      if (_alterConfigsCount < alterConfigs.size()){
        alterConfigs.set(_alterConfigsCount, alterConfig);
      } else {
        alterConfigs.add(alterConfig);
      }
      _cachedSize = -1;
      return alterConfigs.get(_alterConfigsCount++);
    }
  
    public AlterClusterConfigsRequest addAllAlterConfigs(Collection<PbAlterConfig> alterConfigs){
    if (this.alterConfigs == null){
      // With no storage yet, a caller's ArrayList is adopted as the backing list itself and every
      // element counts as live, so later changes to that list show up in this message.
      if (alterConfigs instanceof ArrayList<?>){
        this.alterConfigs = (ArrayList<PbAlterConfig>) (ArrayList<PbAlterConfig>) alterConfigs;
        this._alterConfigsCount = alterConfigs.size();
        _cachedSize = -1;
        return this;
      }
      // Otherwise entries are appended one by one after any live ones through addAlterConfig,
      // which also reuses leftover slots.
      this.alterConfigs = new ArrayList<>(alterConfigs.size());
    }
    for (PbAlterConfig _o: alterConfigs) {
      addAlterConfig(_o);
    }
    return this;
  }
    public AlterClusterConfigsRequest clearAlterConfigs(){
        // Live entries are cleared but kept in the list so addAlterConfig can reuse their slots.
        for (int i = 0; i< _alterConfigsCount; ++i){
            alterConfigs.get(i).clear();
        }
     _alterConfigsCount = 0;
    _cachedSize = -1;
    return this;
  }
    

        @Override
  public int writeTo(ByteBuf _b){
    int _writeIdx = _b.writerIndex();
    ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
    writeTo(_w);
    // The return value is the number of bytes written, taken from how far the writer index moved.
    return _b.writerIndex() - _writeIdx;
  }

                @Override
  public void writeTo(WritableOutput _w){
        for (int i = 0; i< _alterConfigsCount; ++i){
            PbAlterConfig _item = alterConfigs.get(i);
    
      // Each entry is written as tag, then its length as a varint, then its body.
      _w.writeVarInt(_ALTER_CONFIGS_TAG);
      _w.writeVarInt(_item.totalSize());
      _item.writeTo(_w);
        }

      }

                        @Override
  public int totalSize(){
    // A cached value is reused until an add or clear method of this class resets it to -1.
    if (_cachedSize > -1) return _cachedSize;
    int _size = 0;
            for (int i = 0; i< _alterConfigsCount; ++i){
            PbAlterConfig _item = alterConfigs.get(i);
    
                _size += _ALTER_CONFIGS_TAG_SIZE;
      int MsgsizeAlterConfigs = _item.totalSize();
      // For example, one entry of 5 bytes costs 1 tag byte, 1 length byte and 5 body bytes, giving
      // 7.
      _size += ProtoCodecUtils.computeVarIntSize(MsgsizeAlterConfigs) + MsgsizeAlterConfigs;
        }

          _cachedSize = _size;
    return _size;
  }

                @Override
  public int zeroCopySize(){
    int _size = 0;
            for (int i = 0; i< _alterConfigsCount; ++i){
            PbAlterConfig _item = alterConfigs.get(i);
    
        // Only the entries' own zero-copy sizes are summed; tags and lengths add nothing here.
        _size +=  _item.zeroCopySize();
        }

      
    return _size;
  }

          // field number 1, wire type 2 (length-delimited)
          private static final int _ALTER_CONFIGS_TAG =
      (_ALTER_CONFIGS_FIELD_NUMBER << 3) | 2;
  /**
   * The tag works out to 10, which fits in a single varint byte.
   */
  private static final int  _ALTER_CONFIGS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ALTER_CONFIGS_TAG);

                @Override
  public void parseFrom(ByteBuf _buffer, int _size) {
    // Clearing first lets a reused message drop its old entries before parsing.
    clear();
    int _endIdx = _buffer.readerIndex() + _size;
    while(_buffer.readerIndex() < _endIdx) {
        final int _tag = ProtoCodecUtils.readVarInt(_buffer);
       switch(_tag) {
                  case _ALTER_CONFIGS_TAG: {
            final int _alterConfigsSize = ProtoCodecUtils.readVarInt(_buffer);
      // The nested entry is parsed from exactly the length read just before it.
      addAlterConfig()
              .parseFrom(_buffer, _alterConfigsSize);
        continue;
      }
    
        default: {
          // Unrecognised tags are skipped so that fields this class does not know don't stop the
          // parse.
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

  public AlterClusterConfigsRequest clear(){
        for (int i = 0; i< _alterConfigsCount; ++i){
            alterConfigs.get(i).clear();
        }
     _alterConfigsCount = 0;
    _parsedBuffer = null;
    _cachedSize = -1;
    _bitField0 = 0;
    return this;
  }
  /**
   * Entries from the other message are appended after any existing ones, each filled in through
   * the entry's own copyFrom.
   */
  public AlterClusterConfigsRequest copyFrom(AlterClusterConfigsRequest _other){
         _cachedSize = -1;
    for (int i = 0; i<_other.getAlterConfigsCount(); ++i){
        addAlterConfig()
              .copyFrom(_other.getAlterConfigAt(i));
        }

      

    return this;
  }

  @Override
  public byte[] toByteArray(){
    byte[] bytes = new byte[totalSize()];
    // The writer index is set to 0 so writing starts at the front of the array, which is sized
    // from totalSize.
    ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
    writeTo(buf);
    return bytes;
  }

  @Override
  public void parseFrom(byte[] bytes){
    ByteBuf buf = Unpooled.wrappedBuffer(bytes);
    parseFrom(buf, buf.readableBytes());
  }
  private static final int _REQUIRED_FIELDS_MASK0 =
     0;
    private int _bitField0;
    private int _cachedSize = -1;
}

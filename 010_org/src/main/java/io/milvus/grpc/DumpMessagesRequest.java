/*
 * Holds a request with a `pchannel` string, an optional start `MessageID` and two uint64
 * timeticks, as an immutable protobuf message with a nested mutable Builder and a static PARSER.
 * Parsing runs from the `parseFrom` overloads through PARSER into
 * `Builder.mergeFrom(CodedInputStream, ...)`, which reads tags into builder fields and sets
 * builder presence bits. `buildPartial` then copies only the flagged fields into a new message.
 * Serialization writes `pchannel` and the timeticks only when they differ from empty or zero, and
 * writes `start_message_id` only when its presence bit is set. The shared DEFAULT_INSTANCE is the
 * empty message, and `toBuilder` and `mergeFrom` test for it by identity to skip work.
 */
package io.milvus.grpc;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Protobuf type {@code milvus.proto.milvus.DumpMessagesRequest}
 */
public final class DumpMessagesRequest extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:milvus.proto.milvus.DumpMessagesRequest)
    DumpMessagesRequestOrBuilder {
private static final long serialVersionUID = 0L;
  /**
   * Only bit 0x1 is used in the message, and it records that `start_message_id` is present; the
   * string and timeticks have no presence bit, so empty or zero counts as unset.
   */
  private int bitField0_;
  // Use DumpMessagesRequest.newBuilder() to construct.
  private DumpMessagesRequest(GeneratedMessageV3.Builder<?> builder) {
    // The superclass constructor takes the builder's unknown fields; the field values are filled
    // in afterwards by `Builder.buildPartial0`.
    super(builder);
  }
  private DumpMessagesRequest() {
    // This constructor builds DEFAULT_INSTANCE and the instances returned by `newInstance`, so
    // every field starts at its proto3 default.
    pchannel_ = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Reflection hook the protobuf runtime calls when it needs a fresh empty instance of this
    // type.
    return new DumpMessagesRequest();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return MilvusProto.internal_static_milvus_proto_milvus_DumpMessagesRequest_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return MilvusProto.internal_static_milvus_proto_milvus_DumpMessagesRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            DumpMessagesRequest.class, Builder.class);
  }

  public static final int PCHANNEL_FIELD_NUMBER = 1;
  @SuppressWarnings("serial")
  private volatile Object pchannel_ = "";
  /**
   * <code>string pchannel = 1;</code>
   * @return The pchannel.
   */
  @Override
  public String getPchannel() {
    Object ref = pchannel_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      // The ByteString form appears when a builder's value came from `setPchannelBytes`; it is
      // decoded once and the String is cached so later calls skip the decoding.
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      pchannel_ = s;
      return s;
    }
  }
  /**
   * <code>string pchannel = 1;</code>
   * @return The bytes for pchannel.
   */
  @Override
  public ByteString
      getPchannelBytes() {
    Object ref = pchannel_;
    if (ref instanceof String) {
      // Encodes the String once and caches the bytes, so repeated serialization does not
      // re-encode; both forms hold the same text, so a race between threads only repeats work.
      ByteString b =
          ByteString.copyFromUtf8((String) ref);
      pchannel_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int START_MESSAGE_ID_FIELD_NUMBER = 2;
  private MessageID startMessageId_;
  /**
   * <code>MessageID start_message_id = 2;</code>
   * @return Whether the startMessageId field is set.
   */
  @Override
  public boolean hasStartMessageId() {
    // Message bit 0x1 maps to builder bit 0x2, as `buildPartial0` shows.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>MessageID start_message_id = 2;</code>
   * @return The startMessageId.
   */
  @Override
  public MessageID getStartMessageId() {
    // Returns the shared empty MessageID when unset, so callers get a non-null value and must use
    // `hasStartMessageId` to tell unset from empty.
    return startMessageId_ == null ? MessageID.getDefaultInstance() : startMessageId_;
  }
  /**
   * <code>MessageID start_message_id = 2;</code>
   */
  @Override
  public MessageIDOrBuilder getStartMessageIdOrBuilder() {
    return startMessageId_ == null ? MessageID.getDefaultInstance() : startMessageId_;
  }

  public static final int START_TIMETICK_FIELD_NUMBER = 3;
  /**
   * Holds a uint64 in a signed long, so wire values above Long.MAX_VALUE read back as negative
   * numbers.
   */
  private long startTimetick_ = 0L;
  /**
   * <code>uint64 start_timetick = 3;</code>
   * @return The startTimetick.
   */
  @Override
  public long getStartTimetick() {
    return startTimetick_;
  }

  public static final int END_TIMETICK_FIELD_NUMBER = 4;
  private long endTimetick_ = 0L;
  /**
   * <code>uint64 end_timetick = 4;</code>
   * @return The endTimetick.
   */
  @Override
  public long getEndTimetick() {
    return endTimetick_;
  }

  /**
   * -1 means not yet checked, 0 means false and 1 means true; this type has no required fields, so
   * the first call stores 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields are written in ascending field-number order, then unknown fields; an empty `pchannel`
    // is omitted, so it reads back as empty.
    if (!GeneratedMessageV3.isStringEmpty(pchannel_)) {
      GeneratedMessageV3.writeString(output, 1, pchannel_);
    }
    // Keyed on the presence bit, not on content, so a present but empty MessageID is still written
    // as a zero-length submessage.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(2, getStartMessageId());
    }
    // Zero is skipped, so after a round trip a timetick of 0 cannot be told apart from one never
    // set.
    if (startTimetick_ != 0L) {
      output.writeUInt64(3, startTimetick_);
    }
    if (endTimetick_ != 0L) {
      output.writeUInt64(4, endTimetick_);
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 marks the size as not computed; the message is immutable, so the first result is cached
    // for later calls.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!GeneratedMessageV3.isStringEmpty(pchannel_)) {
      // The size includes the tag and length prefix; for example, `pchannel` "abc" costs 1 tag
      // byte plus 1 length byte plus 3 data bytes, so 5 bytes.
      size += GeneratedMessageV3.computeStringSize(1, pchannel_);
    }
    if (((bitField0_ & 0x00000001) != 0)) {
      size += CodedOutputStream.computeMessageSize(2, getStartMessageId());
    }
    if (startTimetick_ != 0L) {
      // Varint sizing: a `startTimetick` of 300 needs 1 tag byte plus 2 value bytes, so 3 bytes,
      // while a negative long (a uint64 at or above 2^63) needs 10 value bytes.
      size += CodedOutputStream.computeUInt64Size(3, startTimetick_);
    }
    if (endTimetick_ != 0L) {
      size += CodedOutputStream.computeUInt64Size(4, endTimetick_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof DumpMessagesRequest)) {
      // For any other type the check falls back to the superclass's generic comparison.
      return super.equals(obj);
    }
    DumpMessagesRequest other = (DumpMessagesRequest) obj;

    if (!getPchannel()
        .equals(other.getPchannel())) return false;
    // Presence is compared before content, so an unset `start_message_id` and one set to an empty
    // MessageID are not equal.
    if (hasStartMessageId() != other.hasStartMessageId()) return false;
    if (hasStartMessageId()) {
      if (!getStartMessageId()
          .equals(other.getStartMessageId())) return false;
    }
    if (getStartTimetick()
        != other.getStartTimetick()) return false;
    if (getEndTimetick()
        != other.getEndTimetick()) return false;
    // Unknown fields count toward equality, so two messages with equal known fields but different
    // extra bytes differ.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed, so a hash that happens to be 0 is recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes the descriptor and each field number and value using prime multipliers.
    // `start_message_id` adds to the hash only when present, which keeps the hash consistent with
    // `equals`.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + PCHANNEL_FIELD_NUMBER;
    hash = (53 * hash) + getPchannel().hashCode();
    if (hasStartMessageId()) {
      hash = (37 * hash) + START_MESSAGE_ID_FIELD_NUMBER;
      hash = (53 * hash) + getStartMessageId().hashCode();
    }
    hash = (37 * hash) + START_TIMETICK_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getStartTimetick());
    hash = (37 * hash) + END_TIMETICK_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getEndTimetick());
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every `parseFrom` overload hands off to PARSER, which returns a partially built message inside
   * the exception when the input is malformed.
   */
  public static DumpMessagesRequest parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DumpMessagesRequest parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DumpMessagesRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DumpMessagesRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DumpMessagesRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DumpMessagesRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DumpMessagesRequest parseFrom(InputStream input)
      throws IOException {
    // Stream-based variants go through `parseWithIOException` so that an underlying I/O failure
    // reaches the caller as its original IOException and not as a protobuf parse error.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static DumpMessagesRequest parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static DumpMessagesRequest parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix and then exactly that many bytes, so several messages can share
    // one stream; at a clean end of stream it returns null instead of a message.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static DumpMessagesRequest parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static DumpMessagesRequest parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static DumpMessagesRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Converting the empty DEFAULT_INSTANCE gives a builder with every field at its default and no
    // presence bits set.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(DumpMessagesRequest prototype) {
    // Starts empty and then merges the prototype, so only its non-empty, non-zero or present
    // fields are copied.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Identity check: converting the default instance needs no merge, because it has nothing to
    // copy.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent builder is notified of changes to this nested builder, so an enclosing message
    // builder sees edits made through it.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code milvus.proto.milvus.DumpMessagesRequest}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:milvus.proto.milvus.DumpMessagesRequest)
      DumpMessagesRequestOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return MilvusProto.internal_static_milvus_proto_milvus_DumpMessagesRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MilvusProto.internal_static_milvus_proto_milvus_DumpMessagesRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              DumpMessagesRequest.class, Builder.class);
    }

    // Construct using io.milvus.grpc.DumpMessagesRequest.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When the runtime switch is on, the nested MessageID builder is created up front instead of
      // on first use.
      if (DumpMessagesRequest.alwaysUseFieldBuilders) {
        getStartMessageIdFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      // Resets all four values and all presence bits; the nested builder is disposed so it stops
      // notifying this builder.
      super.clear();
      bitField0_ = 0;
      pchannel_ = "";
      startMessageId_ = null;
      if (startMessageIdBuilder_ != null) {
        startMessageIdBuilder_.dispose();
        startMessageIdBuilder_ = null;
      }
      startTimetick_ = 0L;
      endTimetick_ = 0L;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return MilvusProto.internal_static_milvus_proto_milvus_DumpMessagesRequest_descriptor;
    }

    @Override
    public DumpMessagesRequest getDefaultInstanceForType() {
      return DumpMessagesRequest.getDefaultInstance();
    }

    @Override
    public DumpMessagesRequest build() {
      DumpMessagesRequest result = buildPartial();
      // `isInitialized` always returns true for this type, so this check never throws here and
      // `build` returns the same as `buildPartial`.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public DumpMessagesRequest buildPartial() {
      DumpMessagesRequest result = new DumpMessagesRequest(this);
      // With no bits set, the result keeps the defaults from the constructor, so copying is
      // skipped.
      if (bitField0_ != 0) { buildPartial0(result); }
      // Marks the builder as clean, so the next edit notifies the parent again.
      onBuilt();
      return result;
    }

    private void buildPartial0(DumpMessagesRequest result) {
      // Builder bits are 0x1 `pchannel`, 0x2 `start_message_id`, 0x4 `start_timetick` and 0x8
      // `end_timetick`. For example, builder bits 0x6 copy the start id and the start timetick and
      // leave `result.bitField0_` at 0x1.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.pchannel_ = pchannel_;
      }
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000002) != 0)) {
        // A nested builder, if one was created, owns the current value, so it is built now;
        // otherwise the stored message is used as is.
        result.startMessageId_ = startMessageIdBuilder_ == null
            ? startMessageId_
            : startMessageIdBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.startTimetick_ = startTimetick_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.endTimetick_ = endTimetick_;
      }
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // A message of the same type takes the field-by-field merge below; any other message goes
      // through the superclass's descriptor-driven merge.
      if (other instanceof DumpMessagesRequest) {
        return mergeFrom((DumpMessagesRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(DumpMessagesRequest other) {
      // Identity check against the empty message, which has nothing to merge.
      if (other == DumpMessagesRequest.getDefaultInstance()) return this;
      // Only a non-empty string overwrites, so merging a message with an empty `pchannel` keeps
      // this builder's value.
      if (!other.getPchannel().isEmpty()) {
        pchannel_ = other.pchannel_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (other.hasStartMessageId()) {
        // The message field is merged recursively into the existing value, not replaced.
        mergeStartMessageId(other.getStartMessageId());
      }
      // Scalars overwrite only when nonzero; merging a message whose `startTimetick` is 0 leaves
      // the builder's earlier value in place.
      if (other.getStartTimetick() != 0L) {
        setStartTimetick(other.getStartTimetick());
      }
      if (other.getEndTimetick() != 0L) {
        setEndTimetick(other.getEndTimetick());
      }
      // Unknown fields from the other message are added to this builder's set, not substituted for
      // it.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left by 3, OR'd with the wire type: 10 is field 1
          // length-delimited, 18 is field 2 length-delimited, 24 and 32 are fields 3 and 4 as
          // varints, and 0 means end of input.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Invalid UTF-8 raises InvalidProtocolBufferException here, so `pchannel_` only ever
              // receives a decoded String.
              pchannel_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              // A repeated occurrence of field 2 merges into the same nested builder, so its
              // contents combine instead of the later one replacing the earlier.
              input.readMessage(
                  getStartMessageIdFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 24: {
              // For scalar fields the last occurrence in the input wins.
              startTimetick_ = input.readUInt64();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            case 32: {
              endTimetick_ = input.readUInt64();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            default: {
              // Unrecognized fields are kept in the unknown set; a false return means an end-group
              // tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the parse error wraps an IOException, the original IOException is rethrown instead.
        throw e.unwrapIOException();
      } finally {
        // Runs on failure too, so a parent is still notified of any fields already merged.
        onChanged();
      } // finally
      return this;
    }
    private int bitField0_;

    /**
     * Not volatile, unlike the message field; a builder is mutable and is not meant to be shared
     * between threads.
     */
    private Object pchannel_ = "";
    /**
     * <code>string pchannel = 1;</code>
     * @return The pchannel.
     */
    public String getPchannel() {
      Object ref = pchannel_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        pchannel_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string pchannel = 1;</code>
     * @return The bytes for pchannel.
     */
    public ByteString
        getPchannelBytes() {
      Object ref = pchannel_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        pchannel_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string pchannel = 1;</code>
     * @param value The pchannel to set.
     * @return This builder for chaining.
     */
    public Builder setPchannel(
        String value) {
      // Null is rejected; an empty string is accepted but sets the bit, and it is still omitted
      // when serialized.
      if (value == null) { throw new NullPointerException(); }
      pchannel_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>string pchannel = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearPchannel() {
      // Restores the empty-string default and drops the presence bit, so `buildPartial0` leaves
      // the result's default in place.
      pchannel_ = getDefaultInstance().getPchannel();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <code>string pchannel = 1;</code>
     * @param value The bytes for pchannel to set.
     * @return This builder for chaining.
     */
    public Builder setPchannelBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Invalid UTF-8 bytes throw here, so the field never holds bytes that `getPchannel` cannot
      // decode.
      checkByteStringIsUtf8(value);
      pchannel_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    /**
     * At most one of these two fields holds the value; once the nested builder exists,
     * `startMessageId_` is set to null and the nested builder owns the value.
     */
    private MessageID startMessageId_;
    private SingleFieldBuilderV3<
        MessageID, MessageID.Builder, MessageIDOrBuilder> startMessageIdBuilder_;
    /**
     * <code>MessageID start_message_id = 2;</code>
     * @return Whether the startMessageId field is set.
     */
    public boolean hasStartMessageId() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <code>MessageID start_message_id = 2;</code>
     * @return The startMessageId.
     */
    public MessageID getStartMessageId() {
      if (startMessageIdBuilder_ == null) {
        return startMessageId_ == null ? MessageID.getDefaultInstance() : startMessageId_;
      } else {
        // Reads through the nested builder so that pending edits made via
        // `getStartMessageIdBuilder` are seen.
        return startMessageIdBuilder_.getMessage();
      }
    }
    /**
     * <code>MessageID start_message_id = 2;</code>
     */
    public Builder setStartMessageId(MessageID value) {
      if (startMessageIdBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        startMessageId_ = value;
      } else {
        startMessageIdBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>MessageID start_message_id = 2;</code>
     */
    public Builder setStartMessageId(
        MessageID.Builder builderForValue) {
      if (startMessageIdBuilder_ == null) {
        // The passed builder is built at once, so later changes to it do not reach this field.
        startMessageId_ = builderForValue.build();
      } else {
        startMessageIdBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>MessageID start_message_id = 2;</code>
     */
    public Builder mergeStartMessageId(MessageID value) {
      if (startMessageIdBuilder_ == null) {
        // Merges only into an existing value that is present and not the shared empty instance;
        // otherwise the incoming value is stored directly, so merging v into an unset field just
        // sets it to v.
        if (((bitField0_ & 0x00000002) != 0) &&
          startMessageId_ != null &&
          startMessageId_ != MessageID.getDefaultInstance()) {
          // Merging goes through the nested builder because the stored MessageID is immutable;
          // this call creates that builder and moves the value into it.
          getStartMessageIdBuilder().mergeFrom(value);
        } else {
          startMessageId_ = value;
        }
      } else {
        startMessageIdBuilder_.mergeFrom(value);
      }
      if (startMessageId_ != null) {
        bitField0_ |= 0x00000002;
        onChanged();
      }
      return this;
    }
    /**
     * <code>MessageID start_message_id = 2;</code>
     */
    public Builder clearStartMessageId() {
      // Clears the presence bit and drops any nested builder; `dispose` detaches the builder so it
      // stops notifying this one.
      bitField0_ = (bitField0_ & ~0x00000002);
      startMessageId_ = null;
      if (startMessageIdBuilder_ != null) {
        startMessageIdBuilder_.dispose();
        startMessageIdBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>MessageID start_message_id = 2;</code>
     */
    public MessageID.Builder getStartMessageIdBuilder() {
      // Asking for the builder marks the field present even if the caller changes nothing, so an
      // empty MessageID will be serialized.
      bitField0_ |= 0x00000002;
      onChanged();
      return getStartMessageIdFieldBuilder().getBuilder();
    }
    /**
     * <code>MessageID start_message_id = 2;</code>
     */
    public MessageIDOrBuilder getStartMessageIdOrBuilder() {
      if (startMessageIdBuilder_ != null) {
        return startMessageIdBuilder_.getMessageOrBuilder();
      } else {
        return startMessageId_ == null ?
            MessageID.getDefaultInstance() : startMessageId_;
      }
    }
    /**
     * <code>MessageID start_message_id = 2;</code>
     */
    private SingleFieldBuilderV3<
        MessageID, MessageID.Builder, MessageIDOrBuilder>
        getStartMessageIdFieldBuilder() {
      if (startMessageIdBuilder_ == null) {
        // Seeds the new nested builder with the current value, or the empty instance if unset, and
        // links it to this builder for change notifications.
        startMessageIdBuilder_ = new SingleFieldBuilderV3<>(
            getStartMessageId(),
            getParentForChildren(),
            isClean());
        // The value now lives only in the nested builder; the getters check the builder first for
        // that reason.
        startMessageId_ = null;
      }
      return startMessageIdBuilder_;
    }

    private long startTimetick_ ;
    /**
     * <code>uint64 start_timetick = 3;</code>
     * @return The startTimetick.
     */
    public long getStartTimetick() {
      return startTimetick_;
    }
    /**
     * <code>uint64 start_timetick = 3;</code>
     * @param value The startTimetick to set.
     * @return This builder for chaining.
     */
    public Builder setStartTimetick(long value) {

      // Any long is accepted; on the wire it is treated as unsigned, so -1 is written as 2^64-1.
      startTimetick_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>uint64 start_timetick = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearStartTimetick() {
      // Resetting both the bit and the value leaves the result at its default of 0 in
      // `buildPartial0`.
      bitField0_ = (bitField0_ & ~0x00000004);
      startTimetick_ = 0L;
      onChanged();
      return this;
    }

    private long endTimetick_ ;
    /**
     * <code>uint64 end_timetick = 4;</code>
     * @return The endTimetick.
     */
    public long getEndTimetick() {
      return endTimetick_;
    }
    /**
     * <code>uint64 end_timetick = 4;</code>
     * @param value The endTimetick to set.
     * @return This builder for chaining.
     */
    public Builder setEndTimetick(long value) {

      endTimetick_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>uint64 end_timetick = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearEndTimetick() {
      bitField0_ = (bitField0_ & ~0x00000008);
      endTimetick_ = 0L;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:milvus.proto.milvus.DumpMessagesRequest)
  }

  // @@protoc_insertion_point(class_scope:milvus.proto.milvus.DumpMessagesRequest)
  private static final DumpMessagesRequest DEFAULT_INSTANCE;
  static {
    // One shared empty instance; `toBuilder`, `mergeFrom` and `getDefaultInstanceForType` rely on
    // this exact object.
    DEFAULT_INSTANCE = new DumpMessagesRequest();
  }

  public static DumpMessagesRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<DumpMessagesRequest>
      PARSER = new AbstractParser<DumpMessagesRequest>() {
    @Override
    public DumpMessagesRequest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse starts from a fresh builder; on any failure the fields read so far are attached
      // to the exception via `buildPartial`.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // An initialization failure is reported as the same parse exception type as malformed
        // input.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Other I/O errors are wrapped so this method only throws InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Uses `buildPartial`, which skips the initialization check that `build` would do.
      return builder.buildPartial();
    }
  };

  /**
   * The same shared PARSER instance serves the static accessor and `getParserForType`.
   */
  public static Parser<DumpMessagesRequest> parser() {
    return PARSER;
  }

  @Override
  public Parser<DumpMessagesRequest> getParserForType() {
    return PARSER;
  }

  @Override
  public DumpMessagesRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

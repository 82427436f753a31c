/*
 * Holds a protobuf message with two optional Status sub-messages, alterStatus (field 1) and
 * indexStatus (field 2), and converts it to and from the protobuf wire format. Whether each field
 * is present is tracked by a bit in bitField0_, 0x1 for alterStatus and 0x2 for indexStatus, and
 * that bit drives the has-methods, serialization, size, equality and hashing. Built messages do
 * not change; new ones come from the nested Builder. PARSER fills a fresh Builder through
 * mergeFrom(CodedInputStream, ...) and then calls buildPartial, which copies only the fields whose
 * bits are set. A Builder keeps each sub-message either as a plain Status value or, once a nested
 * builder is requested, inside a SingleFieldBuilderV3, and every Builder accessor checks which of
 * the two holds the value.
 */
package io.milvus.grpc;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class AlterCollectionSchemaResponse extends GeneratedMessageV3
  implements AlterCollectionSchemaResponseOrBuilder {
private static final long serialVersionUID = 0L;
  // Use AlterCollectionSchemaResponse.newBuilder() to construct.
  private AlterCollectionSchemaResponse(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and newInstance: both Status fields stay null and no bit is set, so
   * both getters return the Status default.
   */
  private AlterCollectionSchemaResponse() {
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new AlterCollectionSchemaResponse();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return MilvusProto.internal_static_milvus_proto_milvus_AlterCollectionSchemaResponse_descriptor;
  }

  /**
   * The reflective field operations, such as Builder.setField and clearField, use this accessor
   * table; ensureFieldAccessorsInitialized binds it to this class and Builder.
   */
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return MilvusProto.internal_static_milvus_proto_milvus_AlterCollectionSchemaResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            AlterCollectionSchemaResponse.class, Builder.class);
  }

  /**
   * Bit 0x1 marks alterStatus as present and bit 0x2 marks indexStatus as present. A field whose
   * bit is clear reads as the default Status even if its reference is non-null.
   */
  private int bitField0_;
  /**
   * Field 1 is length-delimited, so its wire tag is (1 << 3) | 2 = 10, which is the case
   * Builder.mergeFrom matches.
   */
  public static final int ALTER_STATUS_FIELD_NUMBER = 1;
  private Status alterStatus_;
  /**
   * @return Whether the alterStatus field is set.
   */
  @Override
  public boolean hasAlterStatus() {
    // Presence comes from the bit alone, so a field explicitly set to an empty Status still
    // reports true.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * @return The alterStatus.
   */
  @Override
  public Status getAlterStatus() {
    // Never returns null: an unset field yields the shared default Status, so callers need
    // hasAlterStatus to tell an absent field from an empty one.
    return alterStatus_ == null ? Status.getDefaultInstance() : alterStatus_;
  }
  @Override
  public StatusOrBuilder getAlterStatusOrBuilder() {
    return alterStatus_ == null ? Status.getDefaultInstance() : alterStatus_;
  }

  /**
   * Field 2 is also length-delimited: (2 << 3) | 2 = 18, the tag matched in Builder.mergeFrom.
   */
  public static final int INDEX_STATUS_FIELD_NUMBER = 2;
  private Status indexStatus_;
  /**
   * @return Whether the indexStatus field is set.
   */
  @Override
  public boolean hasIndexStatus() {
    // Checks the second presence bit, independent of the alterStatus bit.
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * @return The indexStatus.
   */
  @Override
  public Status getIndexStatus() {
    return indexStatus_ == null ? Status.getDefaultInstance() : indexStatus_;
  }
  @Override
  public StatusOrBuilder getIndexStatusOrBuilder() {
    return indexStatus_ == null ? Status.getDefaultInstance() : indexStatus_;
  }

  /**
   * Caches the result: -1 means not yet computed, 1 means initialized, 0 means not initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message has no required fields, so the check always succeeds, and the result is stored
    // for later calls.
    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes present fields in field-number order, 1 then 2, followed by any unknown fields kept
   * from parsing. A message with no bits set writes only its unknown fields.
   */
  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(1, getAlterStatus());
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      output.writeMessage(2, getIndexStatus());
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first call. Caching is valid because a built message's fields
    // do not change afterwards.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      // computeMessageSize counts the tag, the length prefix and the body; for example, a 5-byte
      // Status costs 1 + 1 + 5 = 7 bytes.
      size += CodedOutputStream.computeMessageSize(1, getAlterStatus());
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      size += CodedOutputStream.computeMessageSize(2, getIndexStatus());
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
    if (!(obj instanceof AlterCollectionSchemaResponse)) {
      // Objects of any other type are handed to the base-class comparison.
      return super.equals(obj);
    }
    AlterCollectionSchemaResponse other = (AlterCollectionSchemaResponse) obj;

    // Presence is compared before content, so an unset field and a field set to the default Status
    // make the messages unequal.
    if (hasAlterStatus() != other.hasAlterStatus()) return false;
    if (hasAlterStatus()) {
      if (!getAlterStatus()
          .equals(other.getAlterStatus())) return false;
    }
    if (hasIndexStatus() != other.hasIndexStatus()) return false;
    if (hasIndexStatus()) {
      if (!getIndexStatus()
          .equals(other.getIndexStatus())) return false;
    }
    // Unknown fields take part in equality, so two messages parsed from inputs that differ only in
    // unrecognized fields are unequal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks the hash as not yet computed; a hash that happens to be 0 is recomputed on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor gives messages of different types different hashes even when their
    // contents match. Each present field adds its field number and value with distinct
    // multipliers.
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasAlterStatus()) {
      hash = (37 * hash) + ALTER_STATUS_FIELD_NUMBER;
      hash = (53 * hash) + getAlterStatus().hashCode();
    }
    if (hasIndexStatus()) {
      hash = (37 * hash) + INDEX_STATUS_FIELD_NUMBER;
      hash = (53 * hash) + getIndexStatus().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom and parseDelimitedFrom overload delegates to PARSER. The in-memory forms throw
   * InvalidProtocolBufferException, while the stream forms go through parseWithIOException so that
   * I/O errors surface as IOException.
   */
  public static AlterCollectionSchemaResponse parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AlterCollectionSchemaResponse parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AlterCollectionSchemaResponse parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AlterCollectionSchemaResponse parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AlterCollectionSchemaResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AlterCollectionSchemaResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AlterCollectionSchemaResponse parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static AlterCollectionSchemaResponse parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * The delimited forms expect a varint length prefix before the message bytes, which lets several
   * messages share one stream.
   */
  public static AlterCollectionSchemaResponse parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static AlterCollectionSchemaResponse parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static AlterCollectionSchemaResponse parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static AlterCollectionSchemaResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on DEFAULT_INSTANCE yields a blank Builder, skipping any merge.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(AlterCollectionSchemaResponse prototype) {
    // Copies the prototype through mergeFrom, so only its present fields and its unknown fields
    // are carried over.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it gets a plain new Builder; any other message
    // is merged in.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent builder is notified when this builder changes, which is how a nested builder
    // propagates edits upward.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code milvus.proto.milvus.AlterCollectionSchemaResponse}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      AlterCollectionSchemaResponseOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return MilvusProto.internal_static_milvus_proto_milvus_AlterCollectionSchemaResponse_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MilvusProto.internal_static_milvus_proto_milvus_AlterCollectionSchemaResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              AlterCollectionSchemaResponse.class, Builder.class);
    }

    // Construct using io.milvus.grpc.AlterCollectionSchemaResponse.newBuilder()
    private Builder() {
      // Both nested field builders are normally created lazily on first need;
      // maybeForceBuilderInitialization creates them up front only when the base-class flag
      // alwaysUseFieldBuilders is on.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (AlterCollectionSchemaResponse.alwaysUseFieldBuilders) {
        getAlterStatusFieldBuilder();
        getIndexStatusFieldBuilder();
      }
    }
    /**
     * Resets both fields and their bits. Disposing each nested builder detaches it, so later edits
     * made through an old Status.Builder no longer reach this builder.
     */
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      alterStatus_ = null;
      if (alterStatusBuilder_ != null) {
        alterStatusBuilder_.dispose();
        alterStatusBuilder_ = null;
      }
      indexStatus_ = null;
      if (indexStatusBuilder_ != null) {
        indexStatusBuilder_.dispose();
        indexStatusBuilder_ = null;
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return MilvusProto.internal_static_milvus_proto_milvus_AlterCollectionSchemaResponse_descriptor;
    }

    @Override
    public AlterCollectionSchemaResponse getDefaultInstanceForType() {
      return AlterCollectionSchemaResponse.getDefaultInstance();
    }

    /**
     * Because isInitialized always returns true here, build never throws and returns the same
     * result as buildPartial.
     */
    @Override
    public AlterCollectionSchemaResponse build() {
      AlterCollectionSchemaResponse result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public AlterCollectionSchemaResponse buildPartial() {
      AlterCollectionSchemaResponse result = new AlterCollectionSchemaResponse(this);
      // When no bit is set, nothing is copied, leaving the result's fields null and its bits
      // clear.
      if (bitField0_ != 0) { buildPartial0(result); }
      // onBuilt lets the base class mark this builder clean after a build.
      onBuilt();
      return result;
    }

    private void buildPartial0(AlterCollectionSchemaResponse result) {
      // Copies each present field into the result, then ORs the collected bits into
      // result.bitField0_, which starts at 0.
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // Once a nested builder exists, alterStatus_ has been nulled (see
        // getAlterStatusFieldBuilder), so the value must come from alterStatusBuilder_.build().
        result.alterStatus_ = alterStatusBuilder_ == null
            ? alterStatus_
            : alterStatusBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        // Same choice as for alterStatus, using bit 0x2.
        result.indexStatus_ = indexStatusBuilder_ == null
            ? indexStatus_
            : indexStatusBuilder_.build();
        to_bitField0_ |= 0x00000002;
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
      // A message of this same type takes the typed merge below; any other Message is merged
      // reflectively by the base class.
      if (other instanceof AlterCollectionSchemaResponse) {
        return mergeFrom((AlterCollectionSchemaResponse)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(AlterCollectionSchemaResponse other) {
      // Merging the default instance changes nothing, so it returns early, comparing by identity.
      if (other == AlterCollectionSchemaResponse.getDefaultInstance()) return this;
      // Present fields are merged recursively instead of replaced, so fields already set inside
      // the current Status combine with those of the incoming one.
      if (other.hasAlterStatus()) {
        mergeAlterStatus(other.getAlterStatus());
      }
      if (other.hasIndexStatus()) {
        mergeIndexStatus(other.getIndexStatus());
      }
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
          // readTag returns 0 at the end of input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // readMessage merges into the existing nested builder, so if field 1 occurs twice in
              // the input, the two values are merged rather than the last one winning.
              input.readMessage(
                  getAlterStatusFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              input.readMessage(
                  getIndexStatusFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            // Unrecognized tags are kept as unknown fields. parseUnknownField returns false only
            // on an end-group tag, which stops the loop.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the parse error wraps an IOException, that IOException is rethrown in its place.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so fields already read still notify a parent builder.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Uses the same bit layout as the message's bitField0_; buildPartial0 copies these bits
     * across.
     */
    private int bitField0_;

    private Status alterStatus_;
    /**
     * Only one of alterStatus_ and alterStatusBuilder_ holds the value at a time: creating the
     * field builder moves the value into it and nulls alterStatus_.
     */
    private SingleFieldBuilderV3<
        Status, Status.Builder, StatusOrBuilder> alterStatusBuilder_;
    /**
     * @return Whether the alterStatus field is set.
     */
    public boolean hasAlterStatus() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * @return The alterStatus.
     */
    public Status getAlterStatus() {
      // Reads from whichever holder is live; the plain path falls back to the default Status when
      // nothing is stored.
      if (alterStatusBuilder_ == null) {
        return alterStatus_ == null ? Status.getDefaultInstance() : alterStatus_;
      } else {
        return alterStatusBuilder_.getMessage();
      }
    }
    public Builder setAlterStatus(Status value) {
      // The null check applies only on the plain path; the field-builder path passes the value to
      // setMessage.
      if (alterStatusBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        alterStatus_ = value;
      } else {
        alterStatusBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    public Builder setAlterStatus(
        Status.Builder builderForValue) {
      // builderForValue.build() takes a snapshot, so later edits to builderForValue do not affect
      // this field.
      if (alterStatusBuilder_ == null) {
        alterStatus_ = builderForValue.build();
      } else {
        alterStatusBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * If a non-default value is already present, value is merged into it field by field through
     * the nested builder. Otherwise it replaces the field outright; for example, on an empty
     * Builder, alterStatus_ becomes value and bit 0x1 is set.
     */
    public Builder mergeAlterStatus(Status value) {
      if (alterStatusBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0) &&
          alterStatus_ != null &&
          alterStatus_ != Status.getDefaultInstance()) {
          getAlterStatusBuilder().mergeFrom(value);
        } else {
          alterStatus_ = value;
        }
      } else {
        alterStatusBuilder_.mergeFrom(value);
      }
      if (alterStatus_ != null) {
        bitField0_ |= 0x00000001;
        onChanged();
      }
      return this;
    }
    public Builder clearAlterStatus() {
      // Clears bit 0x1, drops the stored value and detaches any nested builder, so the getter
      // returns the default Status again.
      bitField0_ = (bitField0_ & ~0x00000001);
      alterStatus_ = null;
      if (alterStatusBuilder_ != null) {
        alterStatusBuilder_.dispose();
        alterStatusBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * Marks the field present even if the caller never edits the returned builder, so an empty
     * Status will then be serialized as field 1.
     */
    public Status.Builder getAlterStatusBuilder() {
      bitField0_ |= 0x00000001;
      onChanged();
      return getAlterStatusFieldBuilder().getBuilder();
    }
    public StatusOrBuilder getAlterStatusOrBuilder() {
      // Returns a live view from the nested builder without building a new Status.
      if (alterStatusBuilder_ != null) {
        return alterStatusBuilder_.getMessageOrBuilder();
      } else {
        return alterStatus_ == null ?
            Status.getDefaultInstance() : alterStatus_;
      }
    }
    private SingleFieldBuilderV3<
        Status, Status.Builder, StatusOrBuilder>
        getAlterStatusFieldBuilder() {
      // Created on first use and seeded with the current value; isClean tells it whether this
      // builder is currently clean. alterStatus_ is then nulled so that the field builder is the
      // only holder.
      if (alterStatusBuilder_ == null) {
        alterStatusBuilder_ = new SingleFieldBuilderV3<>(
            getAlterStatus(),
            getParentForChildren(),
            isClean());
        alterStatus_ = null;
      }
      return alterStatusBuilder_;
    }

    private Status indexStatus_;
    private SingleFieldBuilderV3<
        Status, Status.Builder, StatusOrBuilder> indexStatusBuilder_;
    /**
     * @return Whether the indexStatus field is set.
     */
    public boolean hasIndexStatus() {
      // Uses bit 0x2; everything below mirrors alterStatus for field 2.
      return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * @return The indexStatus.
     */
    public Status getIndexStatus() {
      if (indexStatusBuilder_ == null) {
        return indexStatus_ == null ? Status.getDefaultInstance() : indexStatus_;
      } else {
        return indexStatusBuilder_.getMessage();
      }
    }
    public Builder setIndexStatus(Status value) {
      if (indexStatusBuilder_ == null) {
        // As with alterStatus, the null check applies only while no nested builder exists.
        if (value == null) {
          throw new NullPointerException();
        }
        indexStatus_ = value;
      } else {
        indexStatusBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    public Builder setIndexStatus(
        Status.Builder builderForValue) {
      if (indexStatusBuilder_ == null) {
        indexStatus_ = builderForValue.build();
      } else {
        indexStatusBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * Merges into an existing non-default indexStatus, otherwise replaces it, with the same rules
     * as mergeAlterStatus.
     */
    public Builder mergeIndexStatus(Status value) {
      if (indexStatusBuilder_ == null) {
        if (((bitField0_ & 0x00000002) != 0) &&
          indexStatus_ != null &&
          indexStatus_ != Status.getDefaultInstance()) {
          getIndexStatusBuilder().mergeFrom(value);
        } else {
          indexStatus_ = value;
        }
      } else {
        indexStatusBuilder_.mergeFrom(value);
      }
      if (indexStatus_ != null) {
        bitField0_ |= 0x00000002;
        onChanged();
      }
      return this;
    }
    public Builder clearIndexStatus() {
      // Clears bit 0x2, drops the value and detaches any nested builder.
      bitField0_ = (bitField0_ & ~0x00000002);
      indexStatus_ = null;
      if (indexStatusBuilder_ != null) {
        indexStatusBuilder_.dispose();
        indexStatusBuilder_ = null;
      }
      onChanged();
      return this;
    }
    public Status.Builder getIndexStatusBuilder() {
      // Sets bit 0x2 immediately, so even an unedited builder makes indexStatus present.
      bitField0_ |= 0x00000002;
      onChanged();
      return getIndexStatusFieldBuilder().getBuilder();
    }
    public StatusOrBuilder getIndexStatusOrBuilder() {
      if (indexStatusBuilder_ != null) {
        return indexStatusBuilder_.getMessageOrBuilder();
      } else {
        return indexStatus_ == null ?
            Status.getDefaultInstance() : indexStatus_;
      }
    }
    private SingleFieldBuilderV3<
        Status, Status.Builder, StatusOrBuilder>
        getIndexStatusFieldBuilder() {
      // After this runs, indexStatus_ stays null and reads go through indexStatusBuilder_.
      if (indexStatusBuilder_ == null) {
        indexStatusBuilder_ = new SingleFieldBuilderV3<>(
            getIndexStatus(),
            getParentForChildren(),
            isClean());
        indexStatus_ = null;
      }
      return indexStatusBuilder_;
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

  }

  /**
   * A shared empty message with no bits set. mergeFrom and toBuilder compare against it by
   * identity, and getters hand out Status defaults rather than this object.
   */
  private static final AlterCollectionSchemaResponse DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new AlterCollectionSchemaResponse();
  }

  public static AlterCollectionSchemaResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<AlterCollectionSchemaResponse>
      PARSER = new AbstractParser<AlterCollectionSchemaResponse>() {
    @Override
    public AlterCollectionSchemaResponse parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // Both the uninitialized-message error and any other IOException are turned into
        // InvalidProtocolBufferException, keeping a single exception type for parse failures.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Uses buildPartial rather than build, so no initialization check is made after a successful
      // read.
      return builder.buildPartial();
    }
  };

  public static Parser<AlterCollectionSchemaResponse> parser() {
    // Returns the single shared PARSER instance; getParserForType returns the same one.
    return PARSER;
  }

  @Override
  public Parser<AlterCollectionSchemaResponse> getParserForType() {
    return PARSER;
  }

  @Override
  public AlterCollectionSchemaResponse getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

/*
 * Defines the message a driver sends inbound: a driver id string plus at most one of three
 * payloads, held in one shared slot whose occupant is named by a case number. The payloads are
 * ride started (no fields), ride ended (a ride id string) and location update (an int32 geo cell).
 * Parsing runs from a static parser into a private constructor that reads tags in a loop. Building
 * runs through a Builder whose buildPartial copies its values into a new instance. Each nested
 * payload type repeats the pattern with its own parser, default instance, memoized size and hash,
 * and Builder. String fields are kept as either String or ByteString and converted lazily, caching
 * the converted form.
 */
package org.apache.flink.statefun.examples.ridesharing.generated;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Instances do not change after they are built or parsed, apart from cached forms of the driver id
 * and the memoized size, hash and initialization flag. The chosen payload lives in message_ and
 * its case number in messageCase_, both declared after the nested types.
 */
public final class InboundDriverMessage extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage)
    InboundDriverMessageOrBuilder {
  private static final long serialVersionUID = 0L;

  /**
   * Called only from Builder.buildPartial. The base constructor takes the builder's unknown
   * fields, and buildPartial then copies the driver id, payload and case number into the new
   * instance by hand.
   */
  private InboundDriverMessage(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  /**
   * Creates the empty state used by DEFAULT_INSTANCE and as the starting point of the parsing
   * constructor. The driver id starts as the empty string and messageCase_ starts at 0, meaning no
   * payload.
   */
  private InboundDriverMessage() {
    driverId_ = "";
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return unknownFields;
  }

  /**
   * Reads fields until readTag returns 0 at end of input, or until parseUnknownField reports an
   * end-group tag. Each tag is the field number shifted left three bits plus the wire type. So 10
   * is field 1, 18 is field 2, 26 is field 3 and 34 is field 4, all length-delimited.
   */
  private InboundDriverMessage(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected with NullPointerException before any bytes are read, rather than
    // failing later inside a nested readMessage.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            continue;
          // Tags this type does not know are kept in unknownFields so that a later writeTo emits
          // them again. This includes a known number arriving with an unexpected wire type, since
          // it forms a different tag. A false return means an end-group tag was read, and parsing
          // stops there.
          default: {
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            continue;
          }
          case 10: {
            // readStringRequireUtf8 fails with InvalidProtocolBufferException on invalid UTF-8, so
            // a parsed driver id is held as a valid String. If field 1 appears twice, the later
            // value overwrites the earlier one.
            String s = input.readStringRequireUtf8();

            driverId_ = s;
            continue;
          }
          case 18: {
            org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.Builder subBuilder = null;
            // If ride_started was already read earlier in the same input, the new occurrence is
            // merged into a copy of it instead of replacing it. If a different payload was read
            // before, that payload is dropped and the slot now holds ride_started.
            if (messageCase_ == 2) {
              subBuilder = ((org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted) message_).toBuilder();
            }
            message_ =
                input.readMessage(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.parser(), extensionRegistry);
            // Merging the freshly read value into the copy of the earlier one and calling
            // buildPartial gives the usual merge rule for an embedded message field that occurs
            // more than once.
            if (subBuilder != null) {
              subBuilder.mergeFrom((org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted) message_);
              message_ = subBuilder.buildPartial();
            }
            // The case number is set only after readMessage returns. If the nested read throws,
            // message_ and messageCase_ still describe the previous payload together.
            messageCase_ = 2;
            continue;
          }
          case 26: {
            org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.Builder subBuilder = null;
            // Same merge-or-replace handling as field 2, for the ride ended payload. For example,
            // field 3 with ride id "a" followed by field 3 with ride id "b" leaves "b", because
            // RideEnded's merge copies any non-empty ride id.
            if (messageCase_ == 3) {
              subBuilder = ((org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded) message_).toBuilder();
            }
            message_ =
                input.readMessage(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded) message_);
              message_ = subBuilder.buildPartial();
            }
            messageCase_ = 3;
            continue;
          }
          case 34: {
            org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.Builder subBuilder = null;
            // Same handling for the location update. Two occurrences with cells 5 and then 0 leave
            // 5, because LocationUpdate's merge ignores a zero cell.
            if (messageCase_ == 4) {
              subBuilder = ((org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate) message_).toBuilder();
            }
            message_ =
                input.readMessage(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate) message_);
              message_ = subBuilder.buildPartial();
            }
            messageCase_ = 4;
            continue;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled instance is attached to the exception.
      // Builder.mergeFrom(CodedInputStream, ...) uses it to keep what was read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain I/O failures are wrapped, so callers of the parser see a single exception type, also
      // carrying the partial message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure. The unknown fields gathered so far are stored even when
      // the instance is only handed back inside an exception.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  /**
   * Descriptor of this message type, taken from the Ridesharing class. It drives reflection-based
   * field access and is the first value mixed into hashCode.
   */
  public static final Descriptors.Descriptor
      getDescriptor() {
    return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_descriptor;
  }

  /**
   * Binds the reflective field accessors to this class and its Builder on first use. The base
   * class calls it for descriptor-driven get and set.
   */
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.class, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.Builder.class);
  }

  /**
   * Read view shared by LocationUpdate and its Builder. Code can read the geo cell without knowing
   * whether it holds a finished message or one still being assembled.
   */
  public interface LocationUpdateOrBuilder extends
      // @@protoc_insertion_point(interface_extends:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate)
      MessageOrBuilder {

    /**
     * <code>int32 current_geo_cell = 2;</code>
     */
    int getCurrentGeoCell();
  }
  /**
   * Protobuf type {@code org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate}
   */
  public  static final class LocationUpdate extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate)
      LocationUpdateOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use LocationUpdate.newBuilder() to construct.
    private LocationUpdate(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * Leaves currentGeoCell_ at 0, the field's default. DEFAULT_INSTANCE is made with this
     * constructor, and with no unknown fields it serializes to zero bytes.
     */
    private LocationUpdate() {
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return unknownFields;
    }
    /**
     * Same tag loop as the outer message, with one known tag: 16 is field 2 with varint wire type.
     * Field number 1 is not read by this type, so a tag 8 would land among the unknown fields.
     */
    private LocationUpdate(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              continue;
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              continue;
            }
            case 16: {

              // readInt32 decodes a varint into an int. writeInt32 writes negative cells as
              // ten-byte varints, which read back to the same negative value. A later occurrence
              // of field 2 overwrites an earlier one.
              currentGeoCell_ = input.readInt32();
              continue;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // As in the outer parser, unknown fields are saved even when parsing fails, so the partial
        // message attached to the exception carries them.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_LocationUpdate_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_LocationUpdate_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.class, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.Builder.class);
    }

    /**
     * Field number of current_geo_cell on the wire. hashCode also mixes it in before the value.
     */
    public static final int CURRENT_GEO_CELL_FIELD_NUMBER = 2;
    /**
     * Held as a plain int. 0 counts as unset, so writeTo and getSerializedSize skip it.
     */
    private int currentGeoCell_;
    /**
     * <code>int32 current_geo_cell = 2;</code>
     */
    public int getCurrentGeoCell() {
      return currentGeoCell_;
    }

    /**
     * A value of -1 means not yet computed and 1 means initialized. This type has nothing to
     * check, so the first call stores 1 and every call returns true.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes the geo cell only when it is non-zero, then any unknown fields kept from parsing. For
     * example, cell 5 gives the tag byte 16 followed by the varint 5, two bytes in all.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (currentGeoCell_ != 0) {
        output.writeInt32(2, currentGeoCell_);
      }
      unknownFields.writeTo(output);
    }

    /**
     * Computes the byte count once and caches it in memoizedSize, where -1 marks not yet computed;
     * the cache holds because fields do not change after construction. Cell 5 costs 2 bytes and
     * cell 300 costs 3 (one tag byte plus a two-byte varint). Cell -1 costs 11, since negative
     * int32 values take ten varint bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (currentGeoCell_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(2, currentGeoCell_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    /**
     * The same object returns true at once, and a non-LocationUpdate argument falls back to the
     * base class comparison. Otherwise equality needs the same geo cell and equal unknown fields.
     * A message parsed with an extra unknown tag therefore differs from one without it.
     */
    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate)) {
        return super.equals(obj);
      }
      org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate other = (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate) obj;

      boolean result = true;
      result = result && (getCurrentGeoCell()
          == other.getCurrentGeoCell());
      result = result && unknownFields.equals(other.unknownFields);
      return result;
    }

    /**
     * Mixes descriptor, field number, value and unknown fields with fixed multipliers and caches
     * the result. Because memoizedHashCode 0 means not computed, a hash that happens to be 0 is
     * recomputed on each call. With descriptor hash D, cell 5 and unknown-field hash U, the result
     * is 29 * (53 * (37 * (779 + D) + 2) + 5) + U, with int overflow wrapping.
     */
    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + CURRENT_GEO_CELL_FIELD_NUMBER;
      hash = (53 * hash) + getCurrentGeoCell();
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * The byte-array, ByteString and ByteBuffer overloads go straight to PARSER. They fail with
     * InvalidProtocolBufferException when the bytes are malformed.
     */
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The stream overloads go through parseWithIOException. It lets an IOException from the
     * underlying stream reach the caller as itself rather than as a parse error.
     */
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate parseFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first, then exactly that many bytes as one message, so several
     * messages can be read in turn from one stream. If the stream is already at its end before the
     * prefix, the result is null.
     */
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate parseDelimitedFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * The default instance's toBuilder takes the branch that skips merging, so the result is a
     * fresh empty Builder.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Returns a builder holding prototype's values by merging into an empty builder. Since the
     * builder starts at cell 0, merge and copy give the same result here.
     */
    public static Builder newBuilder(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    /**
     * The default instance has nothing to copy, so the merge is skipped. Any other instance is
     * merged into a new Builder, and later changes to that builder do not affect this instance.
     */
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Used by the library when this type is edited as a nested field of another builder. The
     * parent hears of changes through onChanged.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate)
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdateOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_LocationUpdate_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_LocationUpdate_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.class, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.Builder.class);
      }

      // Construct using org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      /**
       * Builder created under a parent builder. Its change notices are forwarded to that parent.
       */
      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.alwaysUseFieldBuilders) {
        }
      }
      /**
       * Resets base state such as unknown fields, then the geo cell to its default of 0. It
       * returns this so calls can be chained.
       */
      public Builder clear() {
        super.clear();
        currentGeoCell_ = 0;

        return this;
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_LocationUpdate_descriptor;
      }

      public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate getDefaultInstanceForType() {
        return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.getDefaultInstance();
      }

      /**
       * buildPartial does the copying. The isInitialized check cannot fail for this type, because
       * the message's isInitialized returns true in every case.
       */
      public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate build() {
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies the builder's cell into a new instance and calls onBuilt. The builder stays usable,
       * and later changes to it do not reach the built message because the int is copied.
       */
      public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate buildPartial() {
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate result = new org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate(this);
        result.currentGeoCell_ = currentGeoCell_;
        onBuilt();
        return result;
      }

      public Builder clone() {
        return (Builder) super.clone();
      }
      /**
       * setField and the reflective setters below only narrow the base class return type to this
       * Builder so calls can be chained.
       */
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.setField(field, value);
      }
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return (Builder) super.clearField(field);
      }
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return (Builder) super.clearOneof(oneof);
      }
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return (Builder) super.setRepeatedField(field, index, value);
      }
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.addRepeatedField(field, value);
      }
      /**
       * A LocationUpdate goes to the typed merge below. Any other message goes to the base class's
       * descriptor-driven merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate) {
          return mergeFrom((org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Merging the default instance does nothing. Otherwise a non-zero cell overwrites the
       * builder's value and a zero cell leaves it alone: builder 7 merged with cell 0 stays 7, and
       * merged with cell 9 becomes 9. Unknown fields are merged in as well.
       */
      public Builder mergeFrom(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate other) {
        if (other == org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.getDefaultInstance()) return this;
        if (other.getCurrentGeoCell() != 0) {
          setCurrentGeoCell(other.getCurrentGeoCell());
        }
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses a whole message, then merges it into this builder in the finally block. On a parse
       * error, the partial message from the exception is merged first and the underlying cause is
       * rethrown, so fields read before the failure stay in the builder.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      /**
       * Builder's copy of the geo cell. It is 0 until set or merged.
       */
      private int currentGeoCell_ ;
      /**
       * <code>int32 current_geo_cell = 2;</code>
       */
      public int getCurrentGeoCell() {
        return currentGeoCell_;
      }
      /**
       * <code>int32 current_geo_cell = 2;</code>
       */
      public Builder setCurrentGeoCell(int value) {
        
        // Any int is accepted, including 0. Setting 0 makes the field count as unset, so it is not
        // written when the message is serialized.
        currentGeoCell_ = value;
        // onChanged tells a parent builder, if one exists, that this nested value changed.
        onChanged();
        return this;
      }
      /**
       * <code>int32 current_geo_cell = 2;</code>
       */
      public Builder clearCurrentGeoCell() {
        
        currentGeoCell_ = 0;
        onChanged();
        return this;
      }
      /**
       * Replaces the builder's unknown fields outright. mergeUnknownFields below merges them into
       * the existing set instead.
       */
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate)
    }

    // @@protoc_insertion_point(class_scope:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate)
    private static final org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate DEFAULT_INSTANCE;
    static {
      // Single shared empty instance. The outer message's getters return it when location_update
      // is not the chosen payload, and toBuilder and the typed mergeFrom compare against it by
      // identity.
      DEFAULT_INSTANCE = new org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate();
    }

    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * The only parser for this type. parsePartialFrom is the hook AbstractParser calls for every
     * input form, and it runs the tag-reading constructor.
     */
    private static final Parser<LocationUpdate>
        PARSER = new AbstractParser<LocationUpdate>() {
      public LocationUpdate parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new LocationUpdate(input, extensionRegistry);
      }
    };

    /**
     * The outer message's parsing constructor uses this to read a nested location update.
     */
    public static Parser<LocationUpdate> parser() {
      return PARSER;
    }

    @Override
    public Parser<LocationUpdate> getParserForType() {
      return PARSER;
    }

    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read view over the ride id shared by RideEnded and its Builder. It offers the ride id both as
   * a String and as UTF-8 bytes.
   */
  public interface RideEndedOrBuilder extends
      // @@protoc_insertion_point(interface_extends:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded)
      MessageOrBuilder {

    /**
     * <code>string ride_id = 2;</code>
     */
    String getRideId();
    /**
     * <code>string ride_id = 2;</code>
     */
    ByteString
        getRideIdBytes();
  }
  /**
   * Protobuf type {@code org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded}
   */
  public  static final class RideEnded extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded)
      RideEndedOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use RideEnded.newBuilder() to construct.
    private RideEnded(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * The ride id defaults to the empty string. The default instance holds this value, and
     * clearRideId restores it.
     */
    private RideEnded() {
      rideId_ = "";
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return unknownFields;
    }
    /**
     * Only tag 18 (field 2, length-delimited) is read as the ride id. Field 1 is not read by this
     * type, so it would end up among the unknown fields if present.
     */
    private RideEnded(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              continue;
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              continue;
            }
            case 18: {
              // Invalid UTF-8 stops the parse with InvalidProtocolBufferException. A valid value
              // is stored as a String, so later getRideId calls need no conversion.
              String s = input.readStringRequireUtf8();

              rideId_ = s;
              continue;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_RideEnded_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_RideEnded_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.class, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.Builder.class);
    }

    public static final int RIDE_ID_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString, and the getters below swap one for the other. It is
     * volatile, so a converted form cached by one thread is seen whole by others.
     */
    private volatile Object rideId_;
    /**
     * <code>string ride_id = 2;</code>
     */
    public String getRideId() {
      // If the bytes form is stored, it is decoded as UTF-8 and the String replaces it, so the
      // next call returns directly.
      Object ref = rideId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        rideId_ = s;
        return s;
      }
    }
    /**
     * <code>string ride_id = 2;</code>
     */
    public ByteString
        getRideIdBytes() {
      // The reverse swap: a String is encoded to UTF-8 once and cached. writeTo and
      // getSerializedSize both call this, so the string is encoded only once for them.
      Object ref = rideId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        rideId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Skips the ride id when it is empty. Otherwise it writes tag 18, the byte length and the
     * UTF-8 bytes, using the form rideId_ holds after the emptiness check cached the bytes.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (!getRideIdBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 2, rideId_);
      }
      unknownFields.writeTo(output);
    }

    /**
     * Ride id "r1" costs 4 bytes: one tag byte, one length byte and two content bytes. A
     * 200-character ASCII id costs 1 + 2 + 200 = 203, since the length 200 needs a two-byte
     * varint. The total is cached in memoizedSize.
     */
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (!getRideIdBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(2, rideId_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    /**
     * Compares ride ids as Strings, decoding cached bytes first if needed, then compares unknown
     * fields. Non-RideEnded arguments go to the base class rule.
     */
    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded)) {
        return super.equals(obj);
      }
      org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded other = (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded) obj;

      boolean result = true;
      result = result && getRideId()
          .equals(other.getRideId());
      result = result && unknownFields.equals(other.unknownFields);
      return result;
    }

    /**
     * Same mixing as LocationUpdate, using field number 2 and the String hash of the ride id.
     * getRideId may first decode and cache the String.
     */
    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + RIDE_ID_FIELD_NUMBER;
      hash = (53 * hash) + getRideId().hashCode();
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * These parse entry points mirror LocationUpdate's and all delegate to this type's PARSER.
     */
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded parseFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded parseDelimitedFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    /**
     * A RideEnded with an empty id that is not DEFAULT_INSTANCE still goes through mergeFrom. That
     * merge copies no ride id, only unknown fields.
     */
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded)
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEndedOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_RideEnded_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_RideEnded_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.class, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.Builder.class);
      }

      // Construct using org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.alwaysUseFieldBuilders) {
        }
      }
      /**
       * Resets the ride id to the empty String after the base class clears unknown fields.
       */
      public Builder clear() {
        super.clear();
        rideId_ = "";

        return this;
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_RideEnded_descriptor;
      }

      public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded getDefaultInstanceForType() {
        return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.getDefaultInstance();
      }

      public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded build() {
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Passes the stored String or ByteString to the new message as is. Both types are immutable,
       * so the built message and the builder cannot change each other through it.
       */
      public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded buildPartial() {
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded result = new org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded(this);
        result.rideId_ = rideId_;
        onBuilt();
        return result;
      }

      public Builder clone() {
        return (Builder) super.clone();
      }
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.setField(field, value);
      }
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return (Builder) super.clearField(field);
      }
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return (Builder) super.clearOneof(oneof);
      }
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return (Builder) super.setRepeatedField(field, index, value);
      }
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.addRepeatedField(field, value);
      }
      public Builder mergeFrom(Message other) {
        if (other instanceof org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded) {
          return mergeFrom((org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * A non-empty ride id replaces the builder's id, copying the stored object without
       * conversion; an empty id leaves it alone. For example, builder "a" merged with "" stays
       * "a", and merged with "b" becomes "b".
       */
      public Builder mergeFrom(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded other) {
        if (other == org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.getDefaultInstance()) return this;
        if (!other.getRideId().isEmpty()) {
          rideId_ = other.rideId_;
          onChanged();
        }
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      /**
       * Same partial-merge-then-rethrow sequence as LocationUpdate.Builder. A failure partway
       * still leaves a ride id that was read before it in this builder.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      /**
       * Builder's ride id, String or ByteString like the message's field. Unlike that field, it is
       * not volatile.
       */
      private Object rideId_ = "";
      /**
       * <code>string ride_id = 2;</code>
       */
      public String getRideId() {
        // Same lazy decode-and-cache as the message's getter, with the two branches tested in the
        // opposite order.
        Object ref = rideId_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          rideId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string ride_id = 2;</code>
       */
      public ByteString
          getRideIdBytes() {
        Object ref = rideId_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          rideId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string ride_id = 2;</code>
       */
      public Builder setRideId(
          String value) {
        // Null is rejected with NullPointerException. The empty string is accepted and counts as
        // unset, so it is not serialized.
        if (value == null) {
    throw new NullPointerException();
  }
  
        rideId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string ride_id = 2;</code>
       */
      public Builder clearRideId() {
        
        // Restores the default instance's value, the empty string.
        rideId_ = getDefaultInstance().getRideId();
        onChanged();
        return this;
      }
      /**
       * <code>string ride_id = 2;</code>
       */
      public Builder setRideIdBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // checkByteStringIsUtf8 throws IllegalArgumentException for bytes that are not valid UTF-8.
  // Stored bytes therefore decode cleanly in getRideId.
  checkByteStringIsUtf8(value);
        
        rideId_ = value;
        onChanged();
        return this;
      }
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded)
    }

    // @@protoc_insertion_point(class_scope:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded)
    private static final org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded DEFAULT_INSTANCE;
    static {
      // Shared empty instance. getRideEnded on the outer message returns it when another payload,
      // or none, is chosen.
      DEFAULT_INSTANCE = new org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded();
    }

    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Parser hook for RideEnded. The outer parsing constructor uses it for field 3.
     */
    private static final Parser<RideEnded>
        PARSER = new AbstractParser<RideEnded>() {
      public RideEnded parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new RideEnded(input, extensionRegistry);
      }
    };

    public static Parser<RideEnded> parser() {
      return PARSER;
    }

    @Override
    public Parser<RideEnded> getParserForType() {
      return PARSER;
    }

    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Declares no fields of its own. RideStarted and its Builder share only the MessageOrBuilder
   * view.
   */
  public interface RideStartedOrBuilder extends
      // @@protoc_insertion_point(interface_extends:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted)
      MessageOrBuilder {
  }
  /**
   * Protobuf type {@code org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted}
   */
  public  static final class RideStarted extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted)
      RideStartedOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use RideStarted.newBuilder() to construct.
    private RideStarted(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * RideStarted has no fields, so its only state is its unknown fields. Whether it is set is
     * tracked by the outer message's case number 2.
     */
    private RideStarted() {
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return unknownFields;
    }
    /**
     * Every tag other than 0 goes to the default branch here. Any fields present on the wire are
     * kept and written back by writeTo.
     */
    private RideStarted(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              continue;
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              continue;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_RideStarted_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_RideStarted_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.class, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.Builder.class);
    }

    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes only the kept unknown fields. The default instance writes zero bytes, so the outer
     * message encodes an empty ride_started as tag 18 followed by length 0, two bytes in all.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      unknownFields.writeTo(output);
    }

    /**
     * The size equals the unknown fields' size, which is 0 for a RideStarted without them.
     */
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    /**
     * Two RideStarted values are equal exactly when their unknown fields are equal.
     */
    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted)) {
        return super.equals(obj);
      }
      org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted other = (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted) obj;

      boolean result = true;
      result = result && unknownFields.equals(other.unknownFields);
      return result;
    }

    /**
     * No field terms are mixed in. The result is 29 * (779 + D) + U, where D is the descriptor
     * hash and U the unknown-field hash.
     */
    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Parse entry points for RideStarted. Like the other types, they delegate to PARSER.
     */
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted parseFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted parseDelimitedFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted)
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStartedOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_RideStarted_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_RideStarted_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.class, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.Builder.class);
      }

      // Construct using org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.alwaysUseFieldBuilders) {
        }
      }
      /**
       * Only base state such as unknown fields exists to reset.
       */
      public Builder clear() {
        super.clear();

        return this;
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_RideStarted_descriptor;
      }

      public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted getDefaultInstanceForType() {
        return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.getDefaultInstance();
      }

      public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted build() {
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Only the unknown fields reach the result, passed through the constructor.
       */
      public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted buildPartial() {
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted result = new org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted(this);
        onBuilt();
        return result;
      }

      public Builder clone() {
        return (Builder) super.clone();
      }
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.setField(field, value);
      }
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return (Builder) super.clearField(field);
      }
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return (Builder) super.clearOneof(oneof);
      }
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return (Builder) super.setRepeatedField(field, index, value);
      }
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.addRepeatedField(field, value);
      }
      public Builder mergeFrom(Message other) {
        if (other instanceof org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted) {
          return mergeFrom((org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Only unknown fields are merged, and merging the default instance returns at once.
       */
      public Builder mergeFrom(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted other) {
        if (other == org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.getDefaultInstance()) return this;
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted)
    }

    // @@protoc_insertion_point(class_scope:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted)
    private static final org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted DEFAULT_INSTANCE;
    static {
      // Shared empty instance that getRideStarted returns when ride_started is not the chosen
      // payload.
      DEFAULT_INSTANCE = new org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted();
    }

    public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<RideStarted>
        PARSER = new AbstractParser<RideStarted>() {
      public RideStarted parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new RideStarted(input, extensionRegistry);
      }
    };

    public static Parser<RideStarted> parser() {
      return PARSER;
    }

    @Override
    public Parser<RideStarted> getParserForType() {
      return PARSER;
    }

    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }
  /**
   * Names the payload message_ holds: 2 ride started, 3 ride ended, 4 location update, 0 none.
   * message_ and messageCase_ change together, so at most one payload is present. The getters cast
   * message_ according to this number.
   */
  private int messageCase_ = 0;
  private Object message_;
  /**
   * Enum view of messageCase_. Its numbers match the three payloads' field numbers, with 0 for
   * none.
   */
  public enum MessageCase
      implements com.google.protobuf.Internal.EnumLite {
    RIDE_STARTED(2),
    RIDE_ENDED(3),
    LOCATION_UPDATE(4),
    MESSAGE_NOT_SET(0);
    private final int value;
    private MessageCase(int value) {
      this.value = value;
    }
    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static MessageCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null for numbers other than 0, 2, 3 and 4. For example, forNumber(1) is null,
     * because field 1 is the driver id and not one of the payloads.
     */
    public static MessageCase forNumber(int value) {
      switch (value) {
        case 2: return RIDE_STARTED;
        case 3: return RIDE_ENDED;
        case 4: return LOCATION_UPDATE;
        case 0: return MESSAGE_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  /**
   * messageCase_ is set here only to 0, 2, 3 or 4, so the result is one of the four constants.
   */
  public MessageCase
  getMessageCase() {
    return MessageCase.forNumber(
        messageCase_);
  }

  public static final int DRIVER_ID_FIELD_NUMBER = 1;
  /**
   * Either a String or a ByteString, swapped lazily by the getters below. It is volatile for the
   * same reason as RideEnded's ride id.
   */
  private volatile Object driverId_;
  /**
   * <code>string driver_id = 1;</code>
   */
  public String getDriverId() {
    // Same lazy conversion as RideEnded.getRideId: decoded bytes replace the stored form.
    Object ref = driverId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      driverId_ = s;
      return s;
    }
  }
  /**
   * <code>string driver_id = 1;</code>
   */
  public ByteString
      getDriverIdBytes() {
    Object ref = driverId_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      driverId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * No separate field holds ride_started. It is present exactly when messageCase_ is 2.
   */
  public static final int RIDE_STARTED_FIELD_NUMBER = 2;
  /**
   * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted ride_started = 2;</code>
   */
  public boolean hasRideStarted() {
    return messageCase_ == 2;
  }
  /**
   * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted ride_started = 2;</code>
   */
  public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted getRideStarted() {
    // When another payload, or none, is chosen, this returns RideStarted's shared default instance
    // instead of null. Callers must use hasRideStarted to tell an absent payload from an empty
    // one.
    if (messageCase_ == 2) {
       return (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted) message_;
    }
    return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.getDefaultInstance();
  }
  /**
   * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted ride_started = 2;</code>
   */
  public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStartedOrBuilder getRideStartedOrBuilder() {
    // On the message this returns the same object as getRideStarted. The OrBuilder return type
    // matches the Builder's method of the same name.
    if (messageCase_ == 2) {
       return (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted) message_;
    }
    return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.getDefaultInstance();
  }

  public static final int RIDE_ENDED_FIELD_NUMBER = 3;
  /**
   * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded ride_ended = 3;</code>
   */
  public boolean hasRideEnded() {
    return messageCase_ == 3;
  }
  /**
   * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded ride_ended = 3;</code>
   */
  public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded getRideEnded() {
    // Returns the default RideEnded, with an empty ride id, when ride_ended is not chosen. A
    // message carrying a location update therefore gives getRideEnded().getRideId() equal to "".
    if (messageCase_ == 3) {
       return (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded) message_;
    }
    return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.getDefaultInstance();
  }
  /**
   * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded ride_ended = 3;</code>
   */
  public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEndedOrBuilder getRideEndedOrBuilder() {
    if (messageCase_ == 3) {
       return (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded) message_;
    }
    return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.getDefaultInstance();
  }

  public static final int LOCATION_UPDATE_FIELD_NUMBER = 4;
  /**
   * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate location_update = 4;</code>
   */
  public boolean hasLocationUpdate() {
    return messageCase_ == 4;
  }
  /**
   * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate location_update = 4;</code>
   */
  public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate getLocationUpdate() {
    // An absent location update reads as cell 0, the same as a chosen one with cell 0. Only
    // hasLocationUpdate tells them apart.
    if (messageCase_ == 4) {
       return (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate) message_;
    }
    return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.getDefaultInstance();
  }
  /**
   * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate location_update = 4;</code>
   */
  public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdateOrBuilder getLocationUpdateOrBuilder() {
    if (messageCase_ == 4) {
       return (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate) message_;
    }
    return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.getDefaultInstance();
  }

  private byte memoizedIsInitialized = -1;
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes fields in number order: the driver id if non-empty, then the one chosen payload, then
   * unknown fields. A chosen payload is written even when empty, so its presence survives a round
   * trip. For example, driver "d7" with an empty ride_started writes 4 bytes for field 1 and 2
   * bytes for field 2.
   */
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (!getDriverIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, driverId_);
    }
    if (messageCase_ == 2) {
      output.writeMessage(2, (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted) message_);
    }
    if (messageCase_ == 3) {
      output.writeMessage(3, (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded) message_);
    }
    if (messageCase_ == 4) {
      output.writeMessage(4, (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate) message_);
    }
    unknownFields.writeTo(output);
  }

  /**
   * Driver "d7" with a location update of cell 5 costs 4 bytes for field 1 (tag, length, two
   * bytes). It costs another 4 for field 4 (tag, length 2, then the nested tag and varint), 8 in
   * all. Each nested size comes from that payload's own cached getSerializedSize.
   */
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getDriverIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, driverId_);
    }
    if (messageCase_ == 2) {
      size += CodedOutputStream
        .computeMessageSize(2, (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted) message_);
    }
    if (messageCase_ == 3) {
      size += CodedOutputStream
        .computeMessageSize(3, (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded) message_);
    }
    if (messageCase_ == 4) {
      size += CodedOutputStream
        .computeMessageSize(4, (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate) message_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Checks the driver id and the chosen case first and returns false early if either differs, so
   * payloads of different kinds are not compared. It then compares the chosen payload and finally
   * the unknown fields.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage)) {
      return super.equals(obj);
    }
    org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage other = (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage) obj;

    boolean result = true;
    result = result && getDriverId()
        .equals(other.getDriverId());
    result = result && getMessageCase().equals(
        other.getMessageCase());
    if (!result) return false;
    switch (messageCase_) {
      case 2:
        result = result && getRideStarted()
            .equals(other.getRideStarted());
        break;
      case 3:
        result = result && getRideEnded()
            .equals(other.getRideEnded());
        break;
      case 4:
        result = result && getLocationUpdate()
            .equals(other.getLocationUpdate());
        break;
      // There is no payload to compare when none is chosen.
      case 0:
      default:
    }
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  /**
   * After the driver id, adds the chosen payload's field number and hash. The same driver with
   * ride_started versus ride_ended therefore differs through the 2 or 3 term, and no payload adds
   * nothing. The 0 sentinel and caching work as in LocationUpdate.
   */
  @Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + DRIVER_ID_FIELD_NUMBER;
    hash = (53 * hash) + getDriverId().hashCode();
    switch (messageCase_) {
      case 2:
        hash = (37 * hash) + RIDE_STARTED_FIELD_NUMBER;
        hash = (53 * hash) + getRideStarted().hashCode();
        break;
      case 3:
        hash = (37 * hash) + RIDE_ENDED_FIELD_NUMBER;
        hash = (53 * hash) + getRideEnded().hashCode();
        break;
      case 4:
        hash = (37 * hash) + LOCATION_UPDATE_FIELD_NUMBER;
        hash = (53 * hash) + getLocationUpdate().hashCode();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Entry points for turning received bytes into a message. All delegate to PARSER, which runs the
   * tag-reading constructor.
   */
  public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Length-prefixed reading, as in the nested types. It returns null when the stream ends before a
   * prefix.
   */
  public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  /**
   * The new builder receives the payload object itself, not a copy, because merging into an empty
   * builder stores the value directly. Messages do not change after construction, so sharing it
   * cannot alter this instance.
   */
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage)
      org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessageOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.class, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.Builder.class);
    }

    // Construct using org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.alwaysUseFieldBuilders) {
      }
    }
    /**
     * Resets the driver id to empty and the payload to none. Nested field builders created earlier
     * are kept, but while messageCase_ is 0 the getters and buildPartial ignore them.
     */
    public Builder clear() {
      super.clear();
      driverId_ = "";

      messageCase_ = 0;
      message_ = null;
      return this;
    }

    public Descriptors.Descriptor
        getDescriptorForType() {
      return org.apache.flink.statefun.examples.ridesharing.generated.Ridesharing.internal_static_org_apache_flink_statefun_examples_ridesharing_InboundDriverMessage_descriptor;
    }

    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage getDefaultInstanceForType() {
      return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.getDefaultInstance();
    }

    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage build() {
      org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Copies the driver id and, for the chosen case only, the payload. The payload comes straight
     * from message_ if no nested field builder exists, otherwise by building that field builder. A
     * ride started field builder left over after switching to ride ended does not reach the
     * result.
     */
    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage buildPartial() {
      org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage result = new org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage(this);
      result.driverId_ = driverId_;
      if (messageCase_ == 2) {
        if (rideStartedBuilder_ == null) {
          result.message_ = message_;
        } else {
          result.message_ = rideStartedBuilder_.build();
        }
      }
      if (messageCase_ == 3) {
        if (rideEndedBuilder_ == null) {
          result.message_ = message_;
        } else {
          result.message_ = rideEndedBuilder_.build();
        }
      }
      if (messageCase_ == 4) {
        if (locationUpdateBuilder_ == null) {
          result.message_ = message_;
        } else {
          result.message_ = locationUpdateBuilder_.build();
        }
      }
      // The case number is copied last. result.message_ stays null when the case is 0.
      result.messageCase_ = messageCase_;
      onBuilt();
      return result;
    }

    public Builder clone() {
      return (Builder) super.clone();
    }
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    public Builder mergeFrom(Message other) {
      if (other instanceof org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage) {
        return mergeFrom((org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * A non-empty driver id replaces the builder's. The payload is merged only for the case chosen
     * in other, so a builder holding ride ended merged with a message holding a location update
     * ends up with the location update. Unknown fields are merged last.
     */
    public Builder mergeFrom(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage other) {
      if (other == org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.getDefaultInstance()) return this;
      if (!other.getDriverId().isEmpty()) {
        driverId_ = other.driverId_;
        onChanged();
      }
      switch (other.getMessageCase()) {
        case RIDE_STARTED: {
          mergeRideStarted(other.getRideStarted());
          break;
        }
        case RIDE_ENDED: {
          mergeRideEnded(other.getRideEnded());
          break;
        }
        case LOCATION_UPDATE: {
          mergeLocationUpdate(other.getLocationUpdate());
          break;
        }
        case MESSAGE_NOT_SET: {
          break;
        }
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    public final boolean isInitialized() {
      return true;
    }

    /**
     * Parses a full message and merges it in the finally block. On failure, the partial message
     * from the exception is merged before the underlying cause is rethrown.
     */
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Builder's own case number and payload slot. Once a nested field builder exists for a case,
     * message_ is set to null and the field builder holds that payload.
     */
    private int messageCase_ = 0;
    private Object message_;
    public MessageCase
        getMessageCase() {
      return MessageCase.forNumber(
          messageCase_);
    }

    /**
     * Drops whichever payload is set without touching the driver id. Nested field builders are
     * kept but ignored while the case is 0.
     */
    public Builder clearMessage() {
      messageCase_ = 0;
      message_ = null;
      onChanged();
      return this;
    }


    /**
     * Builder's driver id, String or ByteString, converted lazily by the two getters below.
     */
    private Object driverId_ = "";
    /**
     * <code>string driver_id = 1;</code>
     */
    public String getDriverId() {
      Object ref = driverId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        driverId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string driver_id = 1;</code>
     */
    public ByteString
        getDriverIdBytes() {
      Object ref = driverId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        driverId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string driver_id = 1;</code>
     */
    public Builder setDriverId(
        String value) {
      // Null throws NullPointerException. Other strings, including the empty one, are stored as
      // given, and empty counts as unset.
      if (value == null) {
  throw new NullPointerException();
}

      driverId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string driver_id = 1;</code>
     */
    public Builder clearDriverId() {
      
      // Restores the default instance's driver id, the empty string.
      driverId_ = getDefaultInstance().getDriverId();
      onChanged();
      return this;
    }
    /**
     * <code>string driver_id = 1;</code>
     */
    public Builder setDriverIdBytes(
        ByteString value) {
      if (value == null) {
  throw new NullPointerException();
}
// Bytes that are not valid UTF-8 are rejected with IllegalArgumentException, so getDriverId can
// decode whatever is stored.
checkByteStringIsUtf8(value);

      driverId_ = value;
      onChanged();
      return this;
    }

    /**
     * Created on demand by getRideStartedFieldBuilder. While it is null, the ride started payload
     * lives in message_ whenever messageCase_ is 2.
     */
    private SingleFieldBuilderV3<
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.Builder, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStartedOrBuilder> rideStartedBuilder_;
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted ride_started = 2;</code>
     */
    public boolean hasRideStarted() {
      return messageCase_ == 2;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted ride_started = 2;</code>
     */
    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted getRideStarted() {
      // Reads from whichever storage is in use, message_ or the field builder. It returns the
      // default instance whenever case 2 is not chosen.
      if (rideStartedBuilder_ == null) {
        if (messageCase_ == 2) {
          return (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted) message_;
        }
        return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.getDefaultInstance();
      } else {
        if (messageCase_ == 2) {
          return rideStartedBuilder_.getMessage();
        }
        return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.getDefaultInstance();
      }
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted ride_started = 2;</code>
     */
    public Builder setRideStarted(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted value) {
      // Replaces any chosen payload, of whatever case, with value and sets case 2. Without a field
      // builder, a null value is rejected with NullPointerException.
      if (rideStartedBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        message_ = value;
        onChanged();
      } else {
        rideStartedBuilder_.setMessage(value);
      }
      messageCase_ = 2;
      return this;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted ride_started = 2;</code>
     */
    public Builder setRideStarted(
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.Builder builderForValue) {
      // Builds builderForValue at once, so later changes to that builder do not reach this one.
      if (rideStartedBuilder_ == null) {
        message_ = builderForValue.build();
        onChanged();
      } else {
        rideStartedBuilder_.setMessage(builderForValue.build());
      }
      messageCase_ = 2;
      return this;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted ride_started = 2;</code>
     */
    public Builder mergeRideStarted(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted value) {
      // Without a field builder: if ride started is already chosen and is not the shared default,
      // the two are merged into a new RideStarted. Otherwise value becomes the payload, replacing
      // a payload of another case. The case ends as 2.
      if (rideStartedBuilder_ == null) {
        if (messageCase_ == 2 &&
            message_ != org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.getDefaultInstance()) {
          message_ = org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.newBuilder((org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted) message_)
              .mergeFrom(value).buildPartial();
        } else {
          message_ = value;
        }
        onChanged();
      } else {
        if (messageCase_ == 2) {
          rideStartedBuilder_.mergeFrom(value);
        }
        rideStartedBuilder_.setMessage(value);
      }
      messageCase_ = 2;
      return this;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted ride_started = 2;</code>
     */
    public Builder clearRideStarted() {
      // Clears only when ride started is the chosen case, so calling it while ride ended is chosen
      // leaves ride ended in place.
      if (rideStartedBuilder_ == null) {
        if (messageCase_ == 2) {
          messageCase_ = 0;
          message_ = null;
          onChanged();
        }
      } else {
        if (messageCase_ == 2) {
          messageCase_ = 0;
          message_ = null;
        }
        rideStartedBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted ride_started = 2;</code>
     */
    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.Builder getRideStartedBuilder() {
      // Returns a mutable builder for the payload. Through getRideStartedFieldBuilder it also
      // makes ride started the chosen case, dropping a payload of another case.
      return getRideStartedFieldBuilder().getBuilder();
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted ride_started = 2;</code>
     */
    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStartedOrBuilder getRideStartedOrBuilder() {
      // Gives the field builder's live view when one exists and case 2 is chosen. Otherwise it
      // gives the stored message or the default instance.
      if ((messageCase_ == 2) && (rideStartedBuilder_ != null)) {
        return rideStartedBuilder_.getMessageOrBuilder();
      } else {
        if (messageCase_ == 2) {
          return (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted) message_;
        }
        return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.getDefaultInstance();
      }
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideStarted ride_started = 2;</code>
     */
    private SingleFieldBuilderV3<
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.Builder, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStartedOrBuilder> 
        getRideStartedFieldBuilder() {
      // On the first call, creates the field builder, seeded with the current payload if case 2 is
      // chosen or with the default instance otherwise. It then clears message_ so the field
      // builder is the sole holder. Case 2 is set on every call, even when the field builder
      // already existed.
      if (rideStartedBuilder_ == null) {
        if (!(messageCase_ == 2)) {
          message_ = org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.getDefaultInstance();
        }
        // getParentForChildren links the nested builder to this one, so edits made through it
        // reach this builder's onChanged.
        rideStartedBuilder_ = new SingleFieldBuilderV3<
            org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted.Builder, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStartedOrBuilder>(
                (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideStarted) message_,
                getParentForChildren(),
                isClean());
        message_ = null;
      }
      messageCase_ = 2;
      onChanged();;
      return rideStartedBuilder_;
    }

    /**
     * Created on demand by getRideEndedFieldBuilder. While it is null, a chosen ride ended payload
     * lives in message_.
     */
    private SingleFieldBuilderV3<
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.Builder, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEndedOrBuilder> rideEndedBuilder_;
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded ride_ended = 3;</code>
     */
    public boolean hasRideEnded() {
      return messageCase_ == 3;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded ride_ended = 3;</code>
     */
    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded getRideEnded() {
      // Returns the default RideEnded, with an empty ride id, whenever case 3 is not chosen,
      // whichever storage is in use.
      if (rideEndedBuilder_ == null) {
        if (messageCase_ == 3) {
          return (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded) message_;
        }
        return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.getDefaultInstance();
      } else {
        if (messageCase_ == 3) {
          return rideEndedBuilder_.getMessage();
        }
        return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.getDefaultInstance();
      }
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded ride_ended = 3;</code>
     */
    public Builder setRideEnded(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded value) {
      // Replaces a payload of another case and sets case 3. Without a field builder, null is
      // rejected with NullPointerException.
      if (rideEndedBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        message_ = value;
        onChanged();
      } else {
        rideEndedBuilder_.setMessage(value);
      }
      messageCase_ = 3;
      return this;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded ride_ended = 3;</code>
     */
    public Builder setRideEnded(
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.Builder builderForValue) {
      // Builds the given builder at once and stores the result as the ride ended payload.
      if (rideEndedBuilder_ == null) {
        message_ = builderForValue.build();
        onChanged();
      } else {
        rideEndedBuilder_.setMessage(builderForValue.build());
      }
      messageCase_ = 3;
      return this;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded ride_ended = 3;</code>
     */
    public Builder mergeRideEnded(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded value) {
      // Without a field builder: a chosen ride ended "a" merged with "b" gives "b", and merged
      // with an empty id keeps "a", following RideEnded.Builder's merge rule. If no ride ended is
      // chosen, value is stored as is.
      if (rideEndedBuilder_ == null) {
        if (messageCase_ == 3 &&
            message_ != org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.getDefaultInstance()) {
          message_ = org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.newBuilder((org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded) message_)
              .mergeFrom(value).buildPartial();
        } else {
          message_ = value;
        }
        onChanged();
      } else {
        if (messageCase_ == 3) {
          rideEndedBuilder_.mergeFrom(value);
        }
        rideEndedBuilder_.setMessage(value);
      }
      messageCase_ = 3;
      return this;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded ride_ended = 3;</code>
     */
    public Builder clearRideEnded() {
      // Clears only when ride ended is the chosen case. Calling it while a location update is
      // chosen has no effect on that payload.
      if (rideEndedBuilder_ == null) {
        if (messageCase_ == 3) {
          messageCase_ = 0;
          message_ = null;
          onChanged();
        }
      } else {
        if (messageCase_ == 3) {
          messageCase_ = 0;
          message_ = null;
        }
        rideEndedBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded ride_ended = 3;</code>
     */
    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.Builder getRideEndedBuilder() {
      // Also switches the chosen case to ride ended, as getRideEndedFieldBuilder sets case 3 on
      // each call.
      return getRideEndedFieldBuilder().getBuilder();
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded ride_ended = 3;</code>
     */
    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEndedOrBuilder getRideEndedOrBuilder() {
      // Returns the field builder's live view, the stored message or the default, in that order of
      // preference.
      if ((messageCase_ == 3) && (rideEndedBuilder_ != null)) {
        return rideEndedBuilder_.getMessageOrBuilder();
      } else {
        if (messageCase_ == 3) {
          return (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded) message_;
        }
        return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.getDefaultInstance();
      }
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.RideEnded ride_ended = 3;</code>
     */
    private SingleFieldBuilderV3<
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.Builder, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEndedOrBuilder> 
        getRideEndedFieldBuilder() {
      // Seeds the new field builder from the current payload when case 3 is chosen, otherwise from
      // the default RideEnded. It then moves ownership of the payload from message_ to the field
      // builder.
      if (rideEndedBuilder_ == null) {
        if (!(messageCase_ == 3)) {
          message_ = org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.getDefaultInstance();
        }
        rideEndedBuilder_ = new SingleFieldBuilderV3<
            org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded.Builder, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEndedOrBuilder>(
                (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.RideEnded) message_,
                getParentForChildren(),
                isClean());
        message_ = null;
      }
      messageCase_ = 3;
      onChanged();;
      return rideEndedBuilder_;
    }

    /**
     * Created on demand by getLocationUpdateFieldBuilder. While it is null, a chosen location
     * update lives in message_.
     */
    private SingleFieldBuilderV3<
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.Builder, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdateOrBuilder> locationUpdateBuilder_;
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate location_update = 4;</code>
     */
    public boolean hasLocationUpdate() {
      return messageCase_ == 4;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate location_update = 4;</code>
     */
    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate getLocationUpdate() {
      // Returns cell 0's default instance when case 4 is not chosen. Callers should check
      // hasLocationUpdate before trusting a zero cell.
      if (locationUpdateBuilder_ == null) {
        if (messageCase_ == 4) {
          return (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate) message_;
        }
        return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.getDefaultInstance();
      } else {
        if (messageCase_ == 4) {
          return locationUpdateBuilder_.getMessage();
        }
        return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.getDefaultInstance();
      }
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate location_update = 4;</code>
     */
    public Builder setLocationUpdate(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate value) {
      // Replaces a payload of another case with value and sets case 4. Without a field builder, a
      // null value throws NullPointerException.
      if (locationUpdateBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        message_ = value;
        onChanged();
      } else {
        locationUpdateBuilder_.setMessage(value);
      }
      messageCase_ = 4;
      return this;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate location_update = 4;</code>
     */
    public Builder setLocationUpdate(
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.Builder builderForValue) {
      // Builds builderForValue immediately, so later edits to it are not seen here.
      if (locationUpdateBuilder_ == null) {
        message_ = builderForValue.build();
        onChanged();
      } else {
        locationUpdateBuilder_.setMessage(builderForValue.build());
      }
      messageCase_ = 4;
      return this;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate location_update = 4;</code>
     */
    public Builder mergeLocationUpdate(org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate value) {
      // Without a field builder, a chosen cell 7 merged with cell 0 keeps 7 and merged with cell 3
      // gives 3, by LocationUpdate.Builder's merge rule. With no location update chosen, value is
      // stored directly.
      if (locationUpdateBuilder_ == null) {
        if (messageCase_ == 4 &&
            message_ != org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.getDefaultInstance()) {
          message_ = org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.newBuilder((org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate) message_)
              .mergeFrom(value).buildPartial();
        } else {
          message_ = value;
        }
        onChanged();
      } else {
        if (messageCase_ == 4) {
          locationUpdateBuilder_.mergeFrom(value);
        }
        locationUpdateBuilder_.setMessage(value);
      }
      messageCase_ = 4;
      return this;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate location_update = 4;</code>
     */
    public Builder clearLocationUpdate() {
      // Clears only when the location update is the chosen case; other payloads are left
      // untouched.
      if (locationUpdateBuilder_ == null) {
        if (messageCase_ == 4) {
          messageCase_ = 0;
          message_ = null;
          onChanged();
        }
      } else {
        if (messageCase_ == 4) {
          messageCase_ = 0;
          message_ = null;
        }
        locationUpdateBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate location_update = 4;</code>
     */
    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.Builder getLocationUpdateBuilder() {
      // For example, getLocationUpdateBuilder().setCurrentGeoCell(9) on a builder holding ride
      // started leaves a location update with cell 9 as the payload, and ride started is dropped.
      return getLocationUpdateFieldBuilder().getBuilder();
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate location_update = 4;</code>
     */
    public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdateOrBuilder getLocationUpdateOrBuilder() {
      // Live view from the field builder when it exists and case 4 is chosen, otherwise the stored
      // message or the default instance.
      if ((messageCase_ == 4) && (locationUpdateBuilder_ != null)) {
        return locationUpdateBuilder_.getMessageOrBuilder();
      } else {
        if (messageCase_ == 4) {
          return (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate) message_;
        }
        return org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.getDefaultInstance();
      }
    }
    /**
     * <code>.org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage.LocationUpdate location_update = 4;</code>
     */
    private SingleFieldBuilderV3<
        org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.Builder, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdateOrBuilder> 
        getLocationUpdateFieldBuilder() {
      // Seeds the field builder from the current location update or, if another case is chosen,
      // from the default with cell 0. It then clears message_ and sets case 4.
      if (locationUpdateBuilder_ == null) {
        if (!(messageCase_ == 4)) {
          message_ = org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.getDefaultInstance();
        }
        locationUpdateBuilder_ = new SingleFieldBuilderV3<
            org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate.Builder, org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdateOrBuilder>(
                (org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage.LocationUpdate) message_,
                getParentForChildren(),
                isClean());
        message_ = null;
      }
      messageCase_ = 4;
      onChanged();;
      return locationUpdateBuilder_;
    }
    /**
     * Replaces the builder's unknown fields, while mergeUnknownFields merges into them. Both
     * return this Builder for chaining.
     */
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage)
  }

  // @@protoc_insertion_point(class_scope:org.apache.flink.statefun.examples.ridesharing.InboundDriverMessage)
  private static final org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage DEFAULT_INSTANCE;
  static {
    // Shared empty message with no driver id and no payload. toBuilder and the typed mergeFrom
    // test for it by identity to skip work.
    DEFAULT_INSTANCE = new org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage();
  }

  public static org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * The only parser for the outer message. Every parseFrom and parseDelimitedFrom overload ends in
   * this parsePartialFrom, which runs the tag-reading constructor.
   */
  private static final Parser<InboundDriverMessage>
      PARSER = new AbstractParser<InboundDriverMessage>() {
    public InboundDriverMessage parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new InboundDriverMessage(input, extensionRegistry);
    }
  };

  /**
   * Exposes the parser so callers can decode received bytes without going through a static
   * parseFrom overload.
   */
  public static Parser<InboundDriverMessage> parser() {
    return PARSER;
  }

  @Override
  public Parser<InboundDriverMessage> getParserForType() {
    return PARSER;
  }

  public org.apache.flink.statefun.examples.ridesharing.generated.InboundDriverMessage getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

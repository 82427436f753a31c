/*
 * Immutable protobuf message that holds one int32 in a oneof: either field a (number 1) or field b
 * (number 2). testOneofCase_ records which one is set, with 0 meaning neither, and testOneof_
 * holds the value as a boxed Integer. PARSER drives the private stream constructor, which reads
 * tags until the input ends; Builder keeps the same two-field oneof state and buildPartial copies
 * it into a new message. Serialization, size, equals and hashCode all branch on the case number.
 * Size and hash are cached in the inherited memo fields, which works because a built message's
 * fields are never changed afterward.
 */
package org.apache.flink.formats.protobuf.testproto;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.apache.pulsar.shade.com.google.protobuf.AbstractMessageLite;
import org.apache.pulsar.shade.com.google.protobuf.AbstractParser;
import org.apache.pulsar.shade.com.google.protobuf.ByteString;
import org.apache.pulsar.shade.com.google.protobuf.CodedInputStream;
import org.apache.pulsar.shade.com.google.protobuf.CodedOutputStream;
import org.apache.pulsar.shade.com.google.protobuf.Descriptors;
import org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite;
import org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3;
import org.apache.pulsar.shade.com.google.protobuf.Internal;
import org.apache.pulsar.shade.com.google.protobuf.InvalidProtocolBufferException;
import org.apache.pulsar.shade.com.google.protobuf.Message;
import org.apache.pulsar.shade.com.google.protobuf.Parser;
import org.apache.pulsar.shade.com.google.protobuf.UnknownFieldSet;

/**
 * Protobuf type {@code org.apache.flink.formats.protobuf.testproto.OneofTest}
 */
public  final class OneofTest extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:org.apache.flink.formats.protobuf.testproto.OneofTest)
    OneofTestOrBuilder {
private static final long serialVersionUID = 0L;
  // Use OneofTest.newBuilder() to construct.
  private OneofTest(GeneratedMessageV3.Builder<?> builder) {
    // Used only by Builder.buildPartial, which fills the oneof fields after this returns; the base
    // constructor takes the builder's unknown fields.
    super(builder);
  }
  /**
   * Leaves case 0 and a null value; used for DEFAULT_INSTANCE and as the starting state of the
   * parsing constructor.
   */
  private OneofTest() {
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Library hook that creates an empty instance, for example when the base class needs a fresh
    // message to fill.
    return new OneofTest();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Builds a message straight from wire data. It reads tags until tag 0 marks the end of input, or
   * until parseUnknownField returns false (an end-group tag). Called only through
   * PARSER.parsePartialFrom.
   */
  private OneofTest(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // The registry is required even though this message declares no extensions.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {      boolean done = false;
      while (!done) {
        // A tag is the field number shifted left by three bits, OR'd with the wire type. Field 1
        // as a varint is 1<<3|0 = 8, and field 2 is 2<<3|0 = 16.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            continue;
          // If both fields appear, the later one wins. Bytes for a=5 followed by b=7 leave case 2
          // and value 7, so the last field read sets the oneof.
          case 8: {
            testOneofCase_ = 1;
            // The int is autoboxed to Integer because testOneof_ is an Object; every getter casts
            // it back.
            testOneof_ = input.readInt32();
            continue;
          }
          case 16: {
            testOneofCase_ = 2;
            testOneof_ = input.readInt32();
            continue;
          }
          default: {
            // Unrecognized fields are kept in unknownFields rather than dropped, so writeTo emits
            // them again.
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            continue;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches this half-built message to the exception so Builder.mergeFrom can still merge
      // whatever was read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Any other I/O failure is wrapped so that callers only see InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on both success and failure, so even an unfinished message carries the unknown fields
      // read so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return OneofTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_OneofTest_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective accessors to this class and Builder on first use; later calls return
    // the already-initialized table.
    return OneofTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_OneofTest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            OneofTest.class, OneofTest.Builder.class);
  }

  private int bitField0_;
  /**
   * Maps each oneof case number to a constant. A and B match their field numbers, and 0 means no
   * field is set.
   */
  public enum TestOneofCase
      implements Internal.EnumLite,
      AbstractMessageLite.InternalOneOfEnum {
    A(1),
    B(2),
    TESTONEOF_NOT_SET(0);
    private final int value;
    TestOneofCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static TestOneofCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Any number other than 0, 1 or 2 yields null rather than an exception.
     */
    public static TestOneofCase forNumber(int value) {
      switch (value) {
        case 1: return A;
        case 2: return B;
        case 0: return TESTONEOF_NOT_SET;
        default: return null;
      }
    }
    @Override
    public int getNumber() {
      return this.value;
    }
  };

  /**
   * Invariant: when the case is 1 or 2, testOneof_ is an Integer; when it is 0, the value is not
   * read (it is null in a fresh message).
   */
  private int testOneofCase_ = 0;
  private Object testOneof_;
  @Override
  public TestOneofCase
  getTestOneofCase() {
    return TestOneofCase.forNumber(
        testOneofCase_);
  }

  public static final int A_FIELD_NUMBER = 1;
  /**
   * <code>int32 a = 1;</code>
   * @return Whether the a field is set.
   */
  @Override
  public boolean hasA() {
    return testOneofCase_ == 1;
  }
  /**
   * <code>int32 a = 1;</code>
   * @return The a.
   */
  @Override
  public int getA() {
    // Returns 0 when a is not the active field. With b=7 set, getA() is 0 and hasA() is false, so
    // use hasA to tell "unset" from "set to 0".
    if (testOneofCase_ == 1) {
      return (Integer) testOneof_;
    }
    return 0;
  }

  public static final int B_FIELD_NUMBER = 2;
  /**
   * <code>int32 b = 2;</code>
   * @return Whether the b field is set.
   */
  @Override
  public boolean hasB() {
    return testOneofCase_ == 2;
  }
  /**
   * <code>int32 b = 2;</code>
   * @return The b.
   */
  @Override
  public int getB() {
    if (testOneofCase_ == 2) {
      return (Integer) testOneof_;
    }
    return 0;
  }

  /**
   * Cache with three states: -1 not yet checked, 1 initialized, 0 not. With no required fields,
   * the first call stores 1 and returns true.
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
    // Presence comes from the case number, not the value, so a=0 is still written when the case is
    // 1. Only the active field is ever written.
    if (testOneofCase_ == 1) {
      output.writeInt32(
          1, (int)((Integer) testOneof_));
    }
    if (testOneofCase_ == 2) {
      output.writeInt32(
          2, (int)((Integer) testOneof_));
    }
    // Unknown fields are appended after the known field, matching what getSerializedSize counts.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means the size has not been computed yet.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (testOneofCase_ == 1) {
      // Tag byte plus varint body: a=5 takes 1+1 = 2 bytes. A negative int32 is sign-extended to a
      // 10-byte varint, so a=-1 takes 1+10 = 11 bytes.
      size += CodedOutputStream
        .computeInt32Size(
            1, (int)((Integer) testOneof_));
    }
    if (testOneofCase_ == 2) {
      size += CodedOutputStream
        .computeInt32Size(
            2, (int)((Integer) testOneof_));
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof OneofTest)) {
      // Objects of other types are handed to the base class comparison.
      return super.equals(obj);
    }
    OneofTest other = (OneofTest) obj;

    // Cases are compared first, so a message with a=0 differs from one with nothing set even
    // though both return 0 from getA().
    if (!getTestOneofCase().equals(other.getTestOneofCase())) return false;
    switch (testOneofCase_) {
      case 1:
        if (getA()
            != other.getA()) return false;
        break;
      case 2:
        if (getB()
            != other.getB()) return false;
        break;
      case 0:
      default:
    }
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks "not yet computed", so a hash that really comes out as 0 is recomputed on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes in the descriptor, then the active field number and its value, then the unknown
    // fields. Equal messages under equals therefore hash alike.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    switch (testOneofCase_) {
      case 1:
        hash = (37 * hash) + 1;
        hash = (53 * hash) + getA();
        break;
      case 2:
        hash = (37 * hash) + 2;
        hash = (53 * hash) + getB();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom and parseDelimitedFrom overload delegates to PARSER. The InputStream and
   * CodedInputStream forms go through parseWithIOException so that plain I/O errors surface as
   * IOException.
   */
  public static OneofTest parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static OneofTest parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static OneofTest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static OneofTest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static OneofTest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static OneofTest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static OneofTest parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static OneofTest parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and parses only that many bytes, so several messages can
   * share one stream.
   */
  public static OneofTest parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static OneofTest parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static OneofTest parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static OneofTest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance takes the fast path in toBuilder and returns an empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(OneofTest prototype) {
    // Starts empty and merges the prototype, so the builder receives its oneof case, value and
    // unknown fields.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging the default instance would copy nothing, so it gets a bare Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is notified of changes when this builder is nested inside another builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code org.apache.flink.formats.protobuf.testproto.OneofTest}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:org.apache.flink.formats.protobuf.testproto.OneofTest)
      OneofTestOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return OneofTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_OneofTest_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return OneofTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_OneofTest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              OneofTest.class, OneofTest.Builder.class);
    }

    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (OneofTest
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      // Resets the base state (including unknown fields) and empties the oneof.
      super.clear();
      testOneofCase_ = 0;
      testOneof_ = null;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return OneofTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_OneofTest_descriptor;
    }

    @Override
    public OneofTest getDefaultInstanceForType() {
      return OneofTest.getDefaultInstance();
    }

    @Override
    public OneofTest build() {
      // The check cannot fail here because isInitialized always ends up true, so build behaves
      // like buildPartial.
      OneofTest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public OneofTest buildPartial() {
      // Copies the case and value into a new message. The builder stays usable afterward, and a
      // later setA cannot alter the built message because the boxed Integer is immutable.
      OneofTest result = new OneofTest(this);
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (testOneofCase_ == 1) {
        result.testOneof_ = testOneof_;
      }
      if (testOneofCase_ == 2) {
        result.testOneof_ = testOneof_;
      }
      result.bitField0_ = to_bitField0_;
      // When the case is 0, no value is copied and the result's testOneof_ stays null.
      result.testOneofCase_ = testOneofCase_;
      onBuilt();
      return result;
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
      // Same-type messages take the typed merge below; any other message type goes through the
      // base class's descriptor-driven merge.
      if (other instanceof OneofTest) {
        return mergeFrom((OneofTest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(OneofTest other) {
      // Identity check only: merging the default instance changes nothing.
      if (other == OneofTest.getDefaultInstance()) return this;
      // The other message's active field replaces whatever this builder holds. A builder with a=1
      // merged with b=2 ends with b=2, while an unset oneof in the other message leaves the
      // builder's oneof as it was.
      switch (other.getTestOneofCase()) {
        case A: {
          setA(other.getA());
          break;
        }
        case B: {
          setB(other.getB());
          break;
        }
        case TESTONEOF_NOT_SET: {
          break;
        }
      }
      // Unknown fields are combined rather than replaced.
      this.mergeUnknownFields(other.unknownFields);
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
      // Parses into a separate message and then merges it. On a parse failure, the partial message
      // from the exception is still merged in the finally block before the underlying IOException
      // is rethrown.
      OneofTest parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (OneofTest) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    private int bitField0_;

    private int testOneofCase_ = 0;
    private Object testOneof_;
    @Override
    public TestOneofCase
        getTestOneofCase() {
      return TestOneofCase.forNumber(
          testOneofCase_);
    }

    /**
     * Clears whichever of a or b is set and notifies the parent builder, if any.
     */
    public Builder clearTestOneof() {
      testOneofCase_ = 0;
      testOneof_ = null;
      onChanged();
      return this;
    }


    /**
     * <code>int32 a = 1;</code>
     * @return Whether the a field is set.
     */
    @Override
    public boolean hasA() {
      return testOneofCase_ == 1;
    }
    /**
     * <code>int32 a = 1;</code>
     * @return The a.
     */
    @Override
    public int getA() {
      if (testOneofCase_ == 1) {
        return (Integer) testOneof_;
      }
      return 0;
    }
    /**
     * <code>int32 a = 1;</code>
     * @param value The a to set.
     * @return This builder for chaining.
     */
    public Builder setA(int value) {
      // Setting a replaces b if b was active, because both share one case and value slot.
      testOneofCase_ = 1;
      testOneof_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int32 a = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearA() {
      // Acts only when a is the active field; calling clearA while b is set leaves b untouched.
      if (testOneofCase_ == 1) {
        testOneofCase_ = 0;
        testOneof_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * <code>int32 b = 2;</code>
     * @return Whether the b field is set.
     */
    @Override
    public boolean hasB() {
      return testOneofCase_ == 2;
    }
    /**
     * <code>int32 b = 2;</code>
     * @return The b.
     */
    @Override
    public int getB() {
      if (testOneofCase_ == 2) {
        return (Integer) testOneof_;
      }
      return 0;
    }
    /**
     * <code>int32 b = 2;</code>
     * @param value The b to set.
     * @return This builder for chaining.
     */
    public Builder setB(int value) {
      testOneofCase_ = 2;
      testOneof_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int32 b = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearB() {
      // Mirror of clearA: a set a survives clearB.
      if (testOneofCase_ == 2) {
        testOneofCase_ = 0;
        testOneof_ = null;
        onChanged();
      }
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


    // @@protoc_insertion_point(builder_scope:org.apache.flink.formats.protobuf.testproto.OneofTest)
  }

  // @@protoc_insertion_point(class_scope:org.apache.flink.formats.protobuf.testproto.OneofTest)
  private static final OneofTest DEFAULT_INSTANCE;
  static {
    // Created once at class load with the oneof unset; getDefaultInstance, newBuilder and the
    // identity check in mergeFrom all rely on this single instance.
    DEFAULT_INSTANCE = new OneofTest();
  }

  public static OneofTest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Public but deprecated; parser() and getParserForType return the same object.
   */
  @Deprecated public static final Parser<OneofTest>
      PARSER = new AbstractParser<OneofTest>() {
    @Override
    public OneofTest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse builds a new message through the stream constructor; parseFrom and
      // parseDelimitedFrom layer the completeness check on top of this.
      return new OneofTest(input, extensionRegistry);
    }
  };

  public static Parser<OneofTest> parser() {
    return PARSER;
  }

  @Override
  public Parser<OneofTest> getParserForType() {
    return PARSER;
  }

  @Override
  public OneofTest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

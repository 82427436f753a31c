/*
 * Holds one immutable request message with nine fields and converts it to and from the protobuf
 * wire format: a nested base message, an analyzer-parameter string, repeated byte placeholders,
 * two boolean flags, three name strings and a repeated list of analyzer names. Values are gathered
 * in the nested Builder, whose setters record each touched field in a bit mask; buildPartial then
 * copies only the flagged fields into a fresh message. Parsing goes through the static PARSER,
 * which feeds a CodedInputStream tag by tag into a Builder and builds the result. String fields
 * hold either a String or a ByteString and convert lazily, caching the converted form. Serialized
 * size and hash code are cached after their first computation.
 */
package io.milvus.grpc;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Protobuf type {@code milvus.proto.milvus.RunAnalyzerRequest}
 */
public final class RunAnalyzerRequest extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:milvus.proto.milvus.RunAnalyzerRequest)
    RunAnalyzerRequestOrBuilder {
private static final long serialVersionUID = 0L;
  // Use RunAnalyzerRequest.newBuilder() to construct.
  private RunAnalyzerRequest(GeneratedMessageV3.Builder<?> builder) {
    // Fields keep their initializer defaults here; buildPartial0 later overwrites only those the
    // builder flagged as set.
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and newInstance, so every field starts at its empty value: empty
   * strings, empty lists, false flags and a null base.
   */
  private RunAnalyzerRequest() {
    analyzerParams_ = "";
    placeholder_ = emptyList(ByteString.class);
    dbName_ = "";
    collectionName_ = "";
    fieldName_ = "";
    analyzerNames_ = LazyStringArrayList.emptyList();
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Returns a new empty message; the parameter type keeps this hook callable only from the
    // protobuf base classes.
    return new RunAnalyzerRequest();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    // The descriptor lives in MilvusProto, and reflective field access and the hash code both key
    // off it.
    return MilvusProto.internal_static_milvus_proto_milvus_RunAnalyzerRequest_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table is initialized on first use and maps descriptor fields to the accessors
    // of both this class and its Builder.
    return MilvusProto.internal_static_milvus_proto_milvus_RunAnalyzerRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            RunAnalyzerRequest.class,
            RunAnalyzerRequest.Builder.class);
  }

  /**
   * Only bit 0x1 is used in the built message, to mark that base was set; the other fields have no
   * presence bit here and count as absent when they equal their default.
   */
  private int bitField0_;
  public static final int BASE_FIELD_NUMBER = 1;
  private MsgBase base_;
  /**
   * <code>.milvus.proto.common.MsgBase base = 1;</code>
   * @return Whether the base field is set.
   */
  @Override
  public boolean hasBase() {
    // True only when buildPartial0 carried over a base set on the builder, so a base explicitly
    // set to an empty MsgBase still reports present.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>.milvus.proto.common.MsgBase base = 1;</code>
   * @return The base.
   */
  @Override
  public MsgBase getBase() {
    // A null base_ is replaced by the shared default instance, so callers never receive null.
    return base_ == null ? MsgBase.getDefaultInstance() : base_;
  }
  /**
   * <code>.milvus.proto.common.MsgBase base = 1;</code>
   */
  @Override
  public MsgBaseOrBuilder getBaseOrBuilder() {
    return base_ == null ? MsgBase.getDefaultInstance() : base_;
  }

  public static final int ANALYZER_PARAMS_FIELD_NUMBER = 2;
  /**
   * Holds either a String or a ByteString, whichever form was last stored or requested; volatile
   * so a conversion cached by one thread is seen whole by others.
   */
  @SuppressWarnings("serial")
  private volatile Object analyzerParams_ = "";
  /**
   * <code>string analyzer_params = 2;</code>
   * @return The analyzerParams.
   */
  @Override
  public String getAnalyzerParams() {
    // The field is read once into a local so the type test and the cast see the same object even
    // if another thread swaps the cached form in between.
    Object ref = analyzerParams_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      // Caching the decoded String means the next call takes the fast branch; a later call to
      // getAnalyzerParamsBytes swaps the field back to bytes.
      analyzerParams_ = s;
      return s;
    }
  }
  /**
   * <code>string analyzer_params = 2;</code>
   * @return The bytes for analyzerParams.
   */
  @Override
  public ByteString
      getAnalyzerParamsBytes() {
    Object ref = analyzerParams_;
    if (ref instanceof String) {
      // Encodes once and caches the bytes, so repeated calls return the same ByteString until
      // getAnalyzerParams converts the field back to a String.
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      analyzerParams_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int PLACEHOLDER_FIELD_NUMBER = 3;
  @SuppressWarnings("serial")
  private Internal.ProtobufList<ByteString> placeholder_ =
      emptyList(ByteString.class);
  /**
   * <code>repeated bytes placeholder = 3;</code>
   * @return A list containing the placeholder.
   */
  @Override
  public List<ByteString>
      getPlaceholderList() {
    // Returns the internal list directly; buildPartial0 freezes it before handing it over, and the
    // default value is an empty list.
    return placeholder_;
  }
  /**
   * <code>repeated bytes placeholder = 3;</code>
   * @return The count of placeholder.
   */
  @Override
  public int getPlaceholderCount() {
    return placeholder_.size();
  }
  /**
   * <code>repeated bytes placeholder = 3;</code>
   * @param index The index of the element to return.
   * @return The placeholder at the given index.
   */
  @Override
  public ByteString getPlaceholder(int index) {
    // An index outside 0 to getPlaceholderCount() minus one throws from the list's get.
    return placeholder_.get(index);
  }

  public static final int WITH_DETAIL_FIELD_NUMBER = 4;
  /**
   * A false value is never written to the wire, so a parsed message cannot tell an explicit false
   * from an absent flag.
   */
  private boolean withDetail_ = false;
  /**
   * <code>bool with_detail = 4;</code>
   * @return The withDetail.
   */
  @Override
  public boolean getWithDetail() {
    return withDetail_;
  }

  public static final int WITH_HASH_FIELD_NUMBER = 5;
  private boolean withHash_ = false;
  /**
   * <code>bool with_hash = 5;</code>
   * @return The withHash.
   */
  @Override
  public boolean getWithHash() {
    return withHash_;
  }

  public static final int DB_NAME_FIELD_NUMBER = 6;
  @SuppressWarnings("serial")
  private volatile Object dbName_ = "";
  /**
   * <code>string db_name = 6;</code>
   * @return The dbName.
   */
  @Override
  public String getDbName() {
    // Same lazy String or ByteString conversion as getAnalyzerParams, caching whichever form was
    // asked for last.
    Object ref = dbName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      dbName_ = s;
      return s;
    }
  }
  /**
   * <code>string db_name = 6;</code>
   * @return The bytes for dbName.
   */
  @Override
  public ByteString
      getDbNameBytes() {
    // Encodes the String form to UTF-8 once and caches the result in dbName_.
    Object ref = dbName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      dbName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int COLLECTION_NAME_FIELD_NUMBER = 7;
  @SuppressWarnings("serial")
  private volatile Object collectionName_ = "";
  /**
   * <code>string collection_name = 7;</code>
   * @return The collectionName.
   */
  @Override
  public String getCollectionName() {
    // Same lazy conversion pattern as the other string fields.
    Object ref = collectionName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      collectionName_ = s;
      return s;
    }
  }
  /**
   * <code>string collection_name = 7;</code>
   * @return The bytes for collectionName.
   */
  @Override
  public ByteString
      getCollectionNameBytes() {
    // Encodes to UTF-8 on first call and caches the bytes.
    Object ref = collectionName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      collectionName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int FIELD_NAME_FIELD_NUMBER = 8;
  @SuppressWarnings("serial")
  private volatile Object fieldName_ = "";
  /**
   * <code>string field_name = 8;</code>
   * @return The fieldName.
   */
  @Override
  public String getFieldName() {
    // Same lazy conversion pattern; the cached form flips to String after this call.
    Object ref = fieldName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      fieldName_ = s;
      return s;
    }
  }
  /**
   * <code>string field_name = 8;</code>
   * @return The bytes for fieldName.
   */
  @Override
  public ByteString
      getFieldNameBytes() {
    // Encodes to UTF-8 on first call and caches the bytes.
    Object ref = fieldName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      fieldName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int ANALYZER_NAMES_FIELD_NUMBER = 9;
  @SuppressWarnings("serial")
  private LazyStringArrayList analyzerNames_ =
      LazyStringArrayList.emptyList();
  /**
   * <code>repeated string analyzer_names = 9;</code>
   * @return A list containing the analyzerNames.
   */
  @Override
  public ProtocolStringList
      getAnalyzerNamesList() {
    // The list stores each element as String or bytes and converts on access.
    return analyzerNames_;
  }
  /**
   * <code>repeated string analyzer_names = 9;</code>
   * @return The count of analyzerNames.
   */
  @Override
  public int getAnalyzerNamesCount() {
    return analyzerNames_.size();
  }
  /**
   * <code>repeated string analyzer_names = 9;</code>
   * @param index The index of the element to return.
   * @return The analyzerNames at the given index.
   */
  @Override
  public String getAnalyzerNames(int index) {
    return analyzerNames_.get(index);
  }
  /**
   * <code>repeated string analyzer_names = 9;</code>
   * @param index The index of the value to return.
   * @return The bytes of the analyzerNames at the given index.
   */
  @Override
  public ByteString
      getAnalyzerNamesBytes(int index) {
    // Returns the element's UTF-8 bytes, converting from its String form when that is what the
    // list holds.
    return analyzerNames_.getByteString(index);
  }

  /**
   * Tri-state cache: -1 not yet checked, 0 known false, 1 known true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field of this message is checked, so the first call always records and returns true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields go out in ascending field number; base is written whenever its presence bit is set,
    // even if it equals the default, which yields a tag plus a zero length.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(1, getBase());
    }
    // Empty strings are skipped, matching the rule that an empty field is treated as absent.
    if (!GeneratedMessageV3.isStringEmpty(analyzerParams_)) {
      GeneratedMessageV3.writeString(output, 2, analyzerParams_);
    }
    // Each element becomes its own tag-3 record, empty byte strings included, so element count and
    // order survive the round trip.
    for (int i = 0; i < placeholder_.size(); i++) {
      output.writeBytes(3, placeholder_.get(i));
    }
    if (withDetail_ != false) {
      output.writeBool(4, withDetail_);
    }
    if (withHash_ != false) {
      output.writeBool(5, withHash_);
    }
    if (!GeneratedMessageV3.isStringEmpty(dbName_)) {
      GeneratedMessageV3.writeString(output, 6, dbName_);
    }
    if (!GeneratedMessageV3.isStringEmpty(collectionName_)) {
      GeneratedMessageV3.writeString(output, 7, collectionName_);
    }
    if (!GeneratedMessageV3.isStringEmpty(fieldName_)) {
      GeneratedMessageV3.writeString(output, 8, fieldName_);
    }
    for (int i = 0; i < analyzerNames_.size(); i++) {
      // getRaw passes whichever form is stored, String or bytes, so writing does not force a
      // conversion.
      GeneratedMessageV3.writeString(output, 9, analyzerNames_.getRaw(i));
    }
    // Unknown fields kept from parsing are written last, so data for field numbers this class does
    // not know is preserved.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until computed; the message does not change after building, so the cached
    // value stays valid.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      size += CodedOutputStream.computeMessageSize(1, getBase());
    }
    if (!GeneratedMessageV3.isStringEmpty(analyzerParams_)) {
      size += GeneratedMessageV3.computeStringSize(2, analyzerParams_);
    }
    {
      // Each element costs a length varint plus its bytes; the tag bytes are added separately
      // below.
      int dataSize = 0;
      for (int i = 0; i < placeholder_.size(); i++) {
        dataSize += CodedOutputStream
          .computeBytesSizeNoTag(placeholder_.get(i));
      }
      size += dataSize;
      // Tag 26 (field 3, length-delimited) fits in one varint byte, hence one byte per element;
      // for placeholders of 3 and 5 bytes this gives (1+3)+(1+5) plus 2 tags, 12 bytes.
      size += 1 * getPlaceholderList().size();
    }
    if (withDetail_ != false) {
      size += CodedOutputStream.computeBoolSize(4, withDetail_);
    }
    if (withHash_ != false) {
      size += CodedOutputStream.computeBoolSize(5, withHash_);
    }
    if (!GeneratedMessageV3.isStringEmpty(dbName_)) {
      size += GeneratedMessageV3.computeStringSize(6, dbName_);
    }
    if (!GeneratedMessageV3.isStringEmpty(collectionName_)) {
      size += GeneratedMessageV3.computeStringSize(7, collectionName_);
    }
    if (!GeneratedMessageV3.isStringEmpty(fieldName_)) {
      size += GeneratedMessageV3.computeStringSize(8, fieldName_);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < analyzerNames_.size(); i++) {
        // Measures each element in its stored form, without converting it.
        dataSize += computeStringSizeNoTag(analyzerNames_.getRaw(i));
      }
      size += dataSize;
      // Tag 74 (field 9, length-delimited) is under 128, so each element adds exactly one tag
      // byte.
      size += 1 * getAnalyzerNamesList().size();
    }
    size += getUnknownFields().getSerializedSize();
    // The sum is cached so writeTo and callers sizing buffers do not walk the fields again.
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Identity short-circuits all field comparisons.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof RunAnalyzerRequest)) {
      // Objects of another class fall back to the inherited comparison.
      return super.equals(obj);
    }
    RunAnalyzerRequest other = (RunAnalyzerRequest) obj;

    // Presence must match first, so a message with an explicitly set empty base differs from one
    // with no base at all.
    if (hasBase() != other.hasBase()) return false;
    if (hasBase()) {
      if (!getBase()
          .equals(other.getBase())) return false;
    }
    // Comparison goes through the getters, so one side holding a String and the other the same
    // text as UTF-8 bytes still compare equal.
    if (!getAnalyzerParams()
        .equals(other.getAnalyzerParams())) return false;
    if (!getPlaceholderList()
        .equals(other.getPlaceholderList())) return false;
    if (getWithDetail()
        != other.getWithDetail()) return false;
    if (getWithHash()
        != other.getWithHash()) return false;
    if (!getDbName()
        .equals(other.getDbName())) return false;
    if (!getCollectionName()
        .equals(other.getCollectionName())) return false;
    if (!getFieldName()
        .equals(other.getFieldName())) return false;
    if (!getAnalyzerNamesList()
        .equals(other.getAnalyzerNamesList())) return false;
    // Unknown fields take part too, so two messages that differ only in unrecognized data are
    // unequal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed; a hash that really works out to 0 is recomputed on every call
    // but stays correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor's hash separates messages of different types that hold the same
    // field values.
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasBase()) {
      // Each field contributes its field number and then its value, with distinct multipliers, so
      // equal values in different fields hash differently.
      hash = (37 * hash) + BASE_FIELD_NUMBER;
      hash = (53 * hash) + getBase().hashCode();
    }
    hash = (37 * hash) + ANALYZER_PARAMS_FIELD_NUMBER;
    hash = (53 * hash) + getAnalyzerParams().hashCode();
    // Repeated fields contribute only when non-empty, which keeps the hash consistent with equals,
    // since an empty list compares equal to the default.
    if (getPlaceholderCount() > 0) {
      hash = (37 * hash) + PLACEHOLDER_FIELD_NUMBER;
      hash = (53 * hash) + getPlaceholderList().hashCode();
    }
    hash = (37 * hash) + WITH_DETAIL_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getWithDetail());
    hash = (37 * hash) + WITH_HASH_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getWithHash());
    hash = (37 * hash) + DB_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getDbName().hashCode();
    hash = (37 * hash) + COLLECTION_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getCollectionName().hashCode();
    hash = (37 * hash) + FIELD_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getFieldName().hashCode();
    if (getAnalyzerNamesCount() > 0) {
      hash = (37 * hash) + ANALYZER_NAMES_FIELD_NUMBER;
      hash = (53 * hash) + getAnalyzerNamesList().hashCode();
    }
    // Unknown fields are mixed in last, mirroring equals.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands the input to PARSER; malformed data raises
   * InvalidProtocolBufferException carrying whatever was read so far.
   */
  public static RunAnalyzerRequest parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static RunAnalyzerRequest parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static RunAnalyzerRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static RunAnalyzerRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static RunAnalyzerRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static RunAnalyzerRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static RunAnalyzerRequest parseFrom(InputStream input)
      throws IOException {
    // Stream variants go through parseWithIOException so I/O errors surface as IOException rather
    // than a protocol error.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static RunAnalyzerRequest parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static RunAnalyzerRequest parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix first and then exactly that many bytes, so several messages can
    // share one stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static RunAnalyzerRequest parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static RunAnalyzerRequest parseFrom(
      CodedInputStream input)
      throws IOException {
    // Reads from an existing CodedInputStream, continuing at its current position.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static RunAnalyzerRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starting from the default instance takes the toBuilder branch that skips merging, giving an
    // empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(RunAnalyzerRequest prototype) {
    // Merge copies only the prototype's non-empty fields, though for an unmodified builder the
    // result matches the prototype.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so a fresh Builder is returned without a merge
    // pass.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is told of changes in this builder so an enclosing builder can invalidate its own
    // cached state.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code milvus.proto.milvus.RunAnalyzerRequest}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:milvus.proto.milvus.RunAnalyzerRequest)
      RunAnalyzerRequestOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Same descriptor as the message class, so reflection treats both alike.
      return MilvusProto.internal_static_milvus_proto_milvus_RunAnalyzerRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MilvusProto.internal_static_milvus_proto_milvus_RunAnalyzerRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RunAnalyzerRequest.class,
              RunAnalyzerRequest.Builder.class);
    }

    // Construct using io.milvus.grpc.RunAnalyzerRequest.newBuilder()
    private Builder() {
      // Top-level builder with no parent.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      // The parent is notified on changes so a builder nested in another builder stays in sync.
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When the inherited static flag is set, the nested base builder is created eagerly instead
      // of on first use.
      if (RunAnalyzerRequest.alwaysUseFieldBuilders) {
        getBaseFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      // Resets every field and all presence bits, giving a builder equal to a new one.
      super.clear();
      bitField0_ = 0;
      base_ = null;
      // The nested base builder is disposed so it stops reporting changes to this builder.
      if (baseBuilder_ != null) {
        baseBuilder_.dispose();
        baseBuilder_ = null;
      }
      analyzerParams_ = "";
      placeholder_ = emptyList(ByteString.class);
      withDetail_ = false;
      withHash_ = false;
      dbName_ = "";
      collectionName_ = "";
      fieldName_ = "";
      analyzerNames_ =
          LazyStringArrayList.emptyList();
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return MilvusProto.internal_static_milvus_proto_milvus_RunAnalyzerRequest_descriptor;
    }

    @Override
    public RunAnalyzerRequest getDefaultInstanceForType() {
      return RunAnalyzerRequest.getDefaultInstance();
    }

    @Override
    public RunAnalyzerRequest build() {
      // This message's isInitialized returns true in every case, so build behaves like
      // buildPartial here.
      RunAnalyzerRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public RunAnalyzerRequest buildPartial() {
      RunAnalyzerRequest result = new RunAnalyzerRequest(this);
      // When no bit is set the result keeps its constructor defaults, skipping the per-field copy.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(RunAnalyzerRequest result) {
      // Only the base bit moves into the result's mask; the other bits matter only inside the
      // builder.
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // If a nested builder exists it holds the current value, so it is built; otherwise the
        // plain message is used.
        result.base_ = baseBuilder_ == null
            ? base_
            : baseBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.analyzerParams_ = analyzerParams_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        // The list is frozen before being shared with the message; any later change in this
        // builder goes through ensurePlaceholderIsMutable, which copies a frozen list, so the
        // built message is never altered.
        placeholder_.makeImmutable();
        result.placeholder_ = placeholder_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.withDetail_ = withDetail_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.withHash_ = withHash_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.dbName_ = dbName_;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.collectionName_ = collectionName_;
      }
      if (((from_bitField0_ & 0x00000080) != 0)) {
        result.fieldName_ = fieldName_;
      }
      if (((from_bitField0_ & 0x00000100) != 0)) {
        // Frozen before sharing for the same reason as placeholder_ above.
        analyzerNames_.makeImmutable();
        result.analyzerNames_ = analyzerNames_;
      }
      // OR-ing keeps any bits already on the result rather than replacing them.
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
      // Messages of this exact type take the typed merge; any other message goes through the
      // reflective merge of the base class.
      if (other instanceof RunAnalyzerRequest) {
        return mergeFrom((RunAnalyzerRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(RunAnalyzerRequest other) {
      // Merging the default instance cannot change anything, so it returns at once.
      if (other == RunAnalyzerRequest.getDefaultInstance()) return this;
      if (other.hasBase()) {
        // mergeBase merges field by field into an existing base instead of replacing it.
        mergeBase(other.getBase());
      }
      // A non-empty value in other overwrites this one and an empty one leaves it alone; with
      // dbName "a" here, other's "" keeps "a" and other's "b" gives "b".
      if (!other.getAnalyzerParams().isEmpty()) {
        analyzerParams_ = other.analyzerParams_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      if (!other.placeholder_.isEmpty()) {
        // An empty local list adopts other's list by reference and freezes it, avoiding a copy;
        // otherwise elements are appended, so [x] merged with [y, z] becomes [x, y, z].
        if (placeholder_.isEmpty()) {
          placeholder_ = other.placeholder_;
          placeholder_.makeImmutable();
          bitField0_ |= 0x00000004;
        } else {
          ensurePlaceholderIsMutable();
          placeholder_.addAll(other.placeholder_);
        }
        onChanged();
      }
      // A false flag in other never clears a true flag here, since false counts as absent.
      if (other.getWithDetail() != false) {
        setWithDetail(other.getWithDetail());
      }
      if (other.getWithHash() != false) {
        setWithHash(other.getWithHash());
      }
      if (!other.getDbName().isEmpty()) {
        dbName_ = other.dbName_;
        bitField0_ |= 0x00000020;
        onChanged();
      }
      if (!other.getCollectionName().isEmpty()) {
        collectionName_ = other.collectionName_;
        bitField0_ |= 0x00000040;
        onChanged();
      }
      if (!other.getFieldName().isEmpty()) {
        fieldName_ = other.fieldName_;
        bitField0_ |= 0x00000080;
        onChanged();
      }
      if (!other.analyzerNames_.isEmpty()) {
        // An empty local list adopts other's list by reference; a later add goes through
        // ensureAnalyzerNamesIsMutable, which copies it first if it cannot be modified.
        if (analyzerNames_.isEmpty()) {
          analyzerNames_ = other.analyzerNames_;
          bitField0_ |= 0x00000100;
        } else {
          ensureAnalyzerNamesIsMutable();
          analyzerNames_.addAll(other.analyzerNames_);
        }
        onChanged();
      }
      // Unknown fields from other are merged, keeping data this class cannot interpret.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No field needs checking, so a builder is always ready to build.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected before any input is consumed.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag is the field number shifted left by three, OR the wire type: 10 is field 1
          // length-delimited, 32 is field 4 varint, and 0 marks end of input.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Reads into the nested base builder, so a second occurrence of field 1 merges with
              // the first instead of replacing it.
              input.readMessage(
                  getBaseFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              // Input that is not valid UTF-8 is rejected with InvalidProtocolBufferException.
              analyzerParams_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 26: {
              // Each tag-26 record appends one element, so occurrences spread across the input
              // accumulate in order.
              ByteString v = input.readBytes();
              ensurePlaceholderIsMutable();
              placeholder_.add(v);
              break;
            } // case 26
            case 32: {
              // A repeated scalar field simply overwrites, so the last occurrence wins.
              withDetail_ = input.readBool();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            case 40: {
              withHash_ = input.readBool();
              bitField0_ |= 0x00000010;
              break;
            } // case 40
            case 50: {
              dbName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000020;
              break;
            } // case 50
            case 58: {
              collectionName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000040;
              break;
            } // case 58
            case 66: {
              fieldName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000080;
              break;
            } // case 66
            case 74: {
              // Each tag-74 record adds one name; invalid UTF-8 is rejected as for the other
              // strings.
              String s = input.readStringRequireUtf8();
              ensureAnalyzerNamesIsMutable();
              analyzerNames_.add(s);
              break;
            } // case 74
            default: {
              // Unrecognized tags are kept as unknown fields; a false return means an end-group
              // tag was read, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the protocol error wraps an underlying IOException, that exception is thrown instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so fields read before the error stay in the builder and change
        // listeners are notified.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Builder presence bits, one per field in field-number order from 0x1 for base to 0x100 for
     * analyzer_names; buildPartial0 reads them.
     */
    private int bitField0_;

    private MsgBase base_;
    /**
     * Once created, this nested builder owns the base value and base_ is set to null; only one of
     * the two holds the value at a time.
     */
    private SingleFieldBuilderV3<
        MsgBase, MsgBase.Builder, MsgBaseOrBuilder> baseBuilder_;
    /**
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     * @return Whether the base field is set.
     */
    @Override
    public boolean hasBase() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     * @return The base.
     */
    @Override
    public MsgBase getBase() {
      // Without a nested builder the plain field is used, with the default instance standing in
      // for null.
      if (baseBuilder_ == null) {
        return base_ == null ? MsgBase.getDefaultInstance() : base_;
      } else {
        return baseBuilder_.getMessage();
      }
    }
    /**
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    public Builder setBase(MsgBase value) {
      if (baseBuilder_ == null) {
        // Null is rejected here; on the nested-builder path the value is handed to setMessage.
        if (value == null) {
          throw new NullPointerException();
        }
        base_ = value;
      } else {
        baseBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    public Builder setBase(
        MsgBase.Builder builderForValue) {
      if (baseBuilder_ == null) {
        // The given builder is built right away, so later changes to it do not reach this builder.
        base_ = builderForValue.build();
      } else {
        baseBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    public Builder mergeBase(MsgBase value) {
      if (baseBuilder_ == null) {
        // Merges only into a non-default base that is already present; otherwise the value
        // replaces it, so merging into an unset base just stores the argument.
        if (((bitField0_ & 0x00000001) != 0) &&
          base_ != null &&
          base_ != MsgBase.getDefaultInstance()) {
          getBaseBuilder().mergeFrom(value);
        } else {
          base_ = value;
        }
      } else {
        baseBuilder_.mergeFrom(value);
      }
      if (base_ != null) {
        bitField0_ |= 0x00000001;
        onChanged();
      }
      return this;
    }
    /**
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    public Builder clearBase() {
      // Clears the presence bit and drops both the plain value and any nested builder.
      bitField0_ = (bitField0_ & ~0x00000001);
      base_ = null;
      if (baseBuilder_ != null) {
        baseBuilder_.dispose();
        baseBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    public MsgBase.Builder getBaseBuilder() {
      // Requesting the builder marks base as present, so hasBase becomes true even if nothing is
      // set on it.
      bitField0_ |= 0x00000001;
      onChanged();
      return getBaseFieldBuilder().getBuilder();
    }
    /**
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    @Override
    public MsgBaseOrBuilder getBaseOrBuilder() {
      if (baseBuilder_ != null) {
        return baseBuilder_.getMessageOrBuilder();
      } else {
        return base_ == null ?
            MsgBase.getDefaultInstance() : base_;
      }
    }
    /**
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    private SingleFieldBuilderV3<
        MsgBase, MsgBase.Builder, MsgBaseOrBuilder>
        getBaseFieldBuilder() {
      // Created on first use from the current value; base_ is then nulled so the nested builder is
      // the single owner.
      if (baseBuilder_ == null) {
        baseBuilder_ = new SingleFieldBuilderV3<>(
                getBase(),
                getParentForChildren(),
                isClean());
        base_ = null;
      }
      return baseBuilder_;
    }

    /**
     * Holds a String or a ByteString, like the message field, but is not volatile because a
     * builder is not shared across threads.
     */
    private Object analyzerParams_ = "";
    /**
     * <code>string analyzer_params = 2;</code>
     * @return The analyzerParams.
     */
    @Override
    public String getAnalyzerParams() {
      Object ref = analyzerParams_;
      // Bytes are decoded on first access and the String is cached.
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        analyzerParams_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string analyzer_params = 2;</code>
     * @return The bytes for analyzerParams.
     */
    @Override
    public ByteString
        getAnalyzerParamsBytes() {
      // The String is encoded on first access and the bytes are cached.
      Object ref = analyzerParams_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        analyzerParams_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string analyzer_params = 2;</code>
     * @param value The analyzerParams to set.
     * @return This builder for chaining.
     */
    public Builder setAnalyzerParams(
        String value) {
      // Null is rejected; an empty string is stored but later skipped when serializing.
      if (value == null) { throw new NullPointerException(); }
      analyzerParams_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string analyzer_params = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearAnalyzerParams() {
      // Resets to the default instance's value, the empty string, and clears the bit.
      analyzerParams_ = getDefaultInstance().getAnalyzerParams();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string analyzer_params = 2;</code>
     * @param value The bytes for analyzerParams to set.
     * @return This builder for chaining.
     */
    public Builder setAnalyzerParamsBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected before being stored, so later decoding sees
      // well-formed text.
      checkByteStringIsUtf8(value);
      analyzerParams_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    private Internal.ProtobufList<ByteString> placeholder_ = emptyList(ByteString.class);
    /**
     * Copy-on-write: a frozen or shared list is copied before the first change; the presence bit
     * is set even if the caller then adds nothing.
     */
    private void ensurePlaceholderIsMutable() {
      if (!placeholder_.isModifiable()) {
        placeholder_ = makeMutableCopy(placeholder_);
      }
      bitField0_ |= 0x00000004;
    }
    /**
     * <code>repeated bytes placeholder = 3;</code>
     * @return A list containing the placeholder.
     */
    @Override
    public List<ByteString>
        getPlaceholderList() {
      // Freezes the list before returning it, so the caller cannot change builder state through
      // it; the next mutation copies it.
      placeholder_.makeImmutable();
      return placeholder_;
    }
    /**
     * <code>repeated bytes placeholder = 3;</code>
     * @return The count of placeholder.
     */
    @Override
    public int getPlaceholderCount() {
      return placeholder_.size();
    }
    /**
     * <code>repeated bytes placeholder = 3;</code>
     * @param index The index of the element to return.
     * @return The placeholder at the given index.
     */
    @Override
    public ByteString getPlaceholder(int index) {
      // Reads without freezing, so no later copy is triggered.
      return placeholder_.get(index);
    }
    /**
     * <code>repeated bytes placeholder = 3;</code>
     * @param index The index to set the value at.
     * @param value The placeholder to set.
     * @return This builder for chaining.
     */
    public Builder setPlaceholder(
        int index, ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      ensurePlaceholderIsMutable();
      // An index outside the current size throws from the list's set.
      placeholder_.set(index, value);
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>repeated bytes placeholder = 3;</code>
     * @param value The placeholder to add.
     * @return This builder for chaining.
     */
    public Builder addPlaceholder(ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      ensurePlaceholderIsMutable();
      placeholder_.add(value);
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>repeated bytes placeholder = 3;</code>
     * @param values The placeholder to add.
     * @return This builder for chaining.
     */
    public Builder addAllPlaceholder(
        Iterable<? extends ByteString> values) {
      ensurePlaceholderIsMutable();
      // Appends every element of values in iteration order.
      AbstractMessageLite.Builder.addAll(
          values, placeholder_);
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>repeated bytes placeholder = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearPlaceholder() {
      // Replaces the list with the shared empty list instead of clearing it, since the old list
      // may also be held by a built message.
      placeholder_ = emptyList(ByteString.class);
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }

    private boolean withDetail_ ;
    /**
     * <code>bool with_detail = 4;</code>
     * @return The withDetail.
     */
    @Override
    public boolean getWithDetail() {
      return withDetail_;
    }
    /**
     * <code>bool with_detail = 4;</code>
     * @param value The withDetail to set.
     * @return This builder for chaining.
     */
    public Builder setWithDetail(boolean value) {

      // The bit is set even for false, but writeTo never emits a false flag.
      withDetail_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>bool with_detail = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearWithDetail() {
      // Clearing both the bit and the value makes the builder look as if the flag was never set.
      bitField0_ = (bitField0_ & ~0x00000008);
      withDetail_ = false;
      onChanged();
      return this;
    }

    private boolean withHash_ ;
    /**
     * <code>bool with_hash = 5;</code>
     * @return The withHash.
     */
    @Override
    public boolean getWithHash() {
      return withHash_;
    }
    /**
     * <code>bool with_hash = 5;</code>
     * @param value The withHash to set.
     * @return This builder for chaining.
     */
    public Builder setWithHash(boolean value) {

      // The bit is set even for false, but false is never serialized.
      withHash_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>bool with_hash = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearWithHash() {
      // Drops the bit and resets the flag to false.
      bitField0_ = (bitField0_ & ~0x00000010);
      withHash_ = false;
      onChanged();
      return this;
    }

    private Object dbName_ = "";
    /**
     * <code>string db_name = 6;</code>
     * @return The dbName.
     */
    @Override
    public String getDbName() {
      // Same lazy decode-and-cache as getAnalyzerParams.
      Object ref = dbName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        dbName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string db_name = 6;</code>
     * @return The bytes for dbName.
     */
    @Override
    public ByteString
        getDbNameBytes() {
      // Same lazy encode-and-cache as getAnalyzerParamsBytes.
      Object ref = dbName_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        dbName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string db_name = 6;</code>
     * @param value The dbName to set.
     * @return This builder for chaining.
     */
    public Builder setDbName(
        String value) {
      // Null is rejected; the String is kept as given until bytes are requested.
      if (value == null) { throw new NullPointerException(); }
      dbName_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <code>string db_name = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearDbName() {
      // Resets to the default's empty string and clears the bit.
      dbName_ = getDefaultInstance().getDbName();
      bitField0_ = (bitField0_ & ~0x00000020);
      onChanged();
      return this;
    }
    /**
     * <code>string db_name = 6;</code>
     * @param value The bytes for dbName to set.
     * @return This builder for chaining.
     */
    public Builder setDbNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects bytes that are not valid UTF-8.
      checkByteStringIsUtf8(value);
      dbName_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }

    private Object collectionName_ = "";
    /**
     * <code>string collection_name = 7;</code>
     * @return The collectionName.
     */
    @Override
    public String getCollectionName() {
      // Same lazy decode-and-cache as the other string fields.
      Object ref = collectionName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        collectionName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string collection_name = 7;</code>
     * @return The bytes for collectionName.
     */
    @Override
    public ByteString
        getCollectionNameBytes() {
      // Encodes on first call and caches the bytes.
      Object ref = collectionName_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        collectionName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string collection_name = 7;</code>
     * @param value The collectionName to set.
     * @return This builder for chaining.
     */
    public Builder setCollectionName(
        String value) {
      // Null is rejected; an empty name counts as absent when serialized.
      if (value == null) { throw new NullPointerException(); }
      collectionName_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <code>string collection_name = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearCollectionName() {
      // Resets to the default's empty string.
      collectionName_ = getDefaultInstance().getCollectionName();
      bitField0_ = (bitField0_ & ~0x00000040);
      onChanged();
      return this;
    }
    /**
     * <code>string collection_name = 7;</code>
     * @param value The bytes for collectionName to set.
     * @return This builder for chaining.
     */
    public Builder setCollectionNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects bytes that are not valid UTF-8.
      checkByteStringIsUtf8(value);
      collectionName_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }

    private Object fieldName_ = "";
    /**
     * <code>string field_name = 8;</code>
     * @return The fieldName.
     */
    @Override
    public String getFieldName() {
      // Same lazy decode-and-cache as the other string fields.
      Object ref = fieldName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        fieldName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string field_name = 8;</code>
     * @return The bytes for fieldName.
     */
    @Override
    public ByteString
        getFieldNameBytes() {
      // Encodes on first call and caches the bytes.
      Object ref = fieldName_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        fieldName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string field_name = 8;</code>
     * @param value The fieldName to set.
     * @return This builder for chaining.
     */
    public Builder setFieldName(
        String value) {
      // Null is rejected; the bit marks the field for copying in buildPartial0.
      if (value == null) { throw new NullPointerException(); }
      fieldName_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * <code>string field_name = 8;</code>
     * @return This builder for chaining.
     */
    public Builder clearFieldName() {
      // Resets to the default's empty string.
      fieldName_ = getDefaultInstance().getFieldName();
      bitField0_ = (bitField0_ & ~0x00000080);
      onChanged();
      return this;
    }
    /**
     * <code>string field_name = 8;</code>
     * @param value The bytes for fieldName to set.
     * @return This builder for chaining.
     */
    public Builder setFieldNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects bytes that are not valid UTF-8.
      checkByteStringIsUtf8(value);
      fieldName_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }

    private LazyStringArrayList analyzerNames_ =
        LazyStringArrayList.emptyList();
    private void ensureAnalyzerNamesIsMutable() {
      if (!analyzerNames_.isModifiable()) {
        // A list that cannot be modified is copied into a new one, so a list shared with a built
        // message or another builder is never changed in place.
        analyzerNames_ = new LazyStringArrayList(analyzerNames_);
      }
      bitField0_ |= 0x00000100;
    }
    /**
     * <code>repeated string analyzer_names = 9;</code>
     * @return A list containing the analyzerNames.
     */
    @Override
    public ProtocolStringList
        getAnalyzerNamesList() {
      // Freezing here means a later add or set must copy first, keeping the returned view stable.
      analyzerNames_.makeImmutable();
      return analyzerNames_;
    }
    /**
     * <code>repeated string analyzer_names = 9;</code>
     * @return The count of analyzerNames.
     */
    @Override
    public int getAnalyzerNamesCount() {
      return analyzerNames_.size();
    }
    /**
     * <code>repeated string analyzer_names = 9;</code>
     * @param index The index of the element to return.
     * @return The analyzerNames at the given index.
     */
    @Override
    public String getAnalyzerNames(int index) {
      // An index out of range throws from the list's get.
      return analyzerNames_.get(index);
    }
    /**
     * <code>repeated string analyzer_names = 9;</code>
     * @param index The index of the value to return.
     * @return The bytes of the analyzerNames at the given index.
     */
    @Override
    public ByteString
        getAnalyzerNamesBytes(int index) {
      return analyzerNames_.getByteString(index);
    }
    /**
     * <code>repeated string analyzer_names = 9;</code>
     * @param index The index to set the value at.
     * @param value The analyzerNames to set.
     * @return This builder for chaining.
     */
    public Builder setAnalyzerNames(
        int index, String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureAnalyzerNamesIsMutable();
      // An index outside the current size throws from the list's set.
      analyzerNames_.set(index, value);
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string analyzer_names = 9;</code>
     * @param value The analyzerNames to add.
     * @return This builder for chaining.
     */
    public Builder addAnalyzerNames(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureAnalyzerNamesIsMutable();
      // Null was rejected above, so the list holds only real strings.
      analyzerNames_.add(value);
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string analyzer_names = 9;</code>
     * @param values The analyzerNames to add.
     * @return This builder for chaining.
     */
    public Builder addAllAnalyzerNames(
        Iterable<String> values) {
      ensureAnalyzerNamesIsMutable();
      // Appends each value in iteration order.
      AbstractMessageLite.Builder.addAll(
          values, analyzerNames_);
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string analyzer_names = 9;</code>
     * @return This builder for chaining.
     */
    public Builder clearAnalyzerNames() {
      // Swaps in the shared empty list instead of clearing, since the old list may be shared with
      // a built message.
      analyzerNames_ =
        LazyStringArrayList.emptyList();
      bitField0_ = (bitField0_ & ~0x00000100);
      onChanged();
      return this;
    }
    /**
     * <code>repeated string analyzer_names = 9;</code>
     * @param value The bytes of the analyzerNames to add.
     * @return This builder for chaining.
     */
    public Builder addAnalyzerNamesBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      ensureAnalyzerNamesIsMutable();
      // Bytes are stored as given and decoded only when the element is read as a String.
      analyzerNames_.add(value);
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Delegates to the base class; the override only narrows the return type for chaining.
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Merges into the unknown fields already held; the override narrows the return type.
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:milvus.proto.milvus.RunAnalyzerRequest)
  }

  // @@protoc_insertion_point(class_scope:milvus.proto.milvus.RunAnalyzerRequest)
  private static final RunAnalyzerRequest DEFAULT_INSTANCE;
  static {
    // Created once when the class loads; newBuilder, toBuilder and the merge short-circuit compare
    // against this instance.
    DEFAULT_INSTANCE = new RunAnalyzerRequest();
  }

  public static RunAnalyzerRequest getDefaultInstance() {
    // Shared empty message, returned wherever a field needs a non-null default of this type.
    return DEFAULT_INSTANCE;
  }

  private static final Parser<RunAnalyzerRequest>
      PARSER = new AbstractParser<RunAnalyzerRequest>() {
    @Override
    public RunAnalyzerRequest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // A fresh empty builder per call, so one parse never sees fields from another.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The fields read before the failure are built and attached to the exception so callers
        // can inspect them.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // Converted to a protocol exception carrying the partial message, keeping one exception
        // type for callers.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Plain I/O failures are wrapped the same way, with the partial message attached.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check, which this message would always pass anyway.
      return builder.buildPartial();
    }
  };

  public static Parser<RunAnalyzerRequest> parser() {
    // Exposes the shared parser for code that works with Parser objects directly.
    return PARSER;
  }

  @Override
  public Parser<RunAnalyzerRequest> getParserForType() {
    // Instance-level access to the same shared parser, for reflective callers.
    return PARSER;
  }

  @Override
  public RunAnalyzerRequest getDefaultInstanceForType() {
    // Returns the shared empty message for the instance-level lookup.
    return DEFAULT_INSTANCE;
  }

}

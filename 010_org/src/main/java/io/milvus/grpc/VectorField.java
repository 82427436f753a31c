package io.milvus.grpc;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageV3;

/**
 * <pre>
 * Protobuf type `milvus.proto.schema.VectorField`
 * </pre>
 *
 * Protobuf type {@code milvus.proto.schema.VectorField}
 */
public final class VectorField extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:milvus.proto.schema.VectorField)
    VectorFieldOrBuilder {
/**
 * A message with a vector dimension and at most one vector payload, chosen through the data oneof.
 * Instances are immutable once built and are changed only through Builder.
 */
private static final long serialVersionUID = 0L;
  // Use VectorField.newBuilder() to construct.
  private VectorField(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * The no-argument constructor leaves dim at 0 and no data case set, which is exactly the state
   * of DEFAULT_INSTANCE.
   */
  private VectorField() {
  }

  /**
   * This lets the protobuf runtime create empty instances. The parameter type only restricts who
   * can call it.
   */
  @java.lang.Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new VectorField();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return SchemaProto.internal_static_milvus_proto_schema_VectorField_descriptor;
  }

  @java.lang.Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table is initialised lazily on first use and drives descriptor-based reflection
    // for this type.
    return SchemaProto.internal_static_milvus_proto_schema_VectorField_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            VectorField.class, VectorField.Builder.class);
  }

  /**
   * dataCase_ holds the field number of the single data field that is set (2 to 8), or 0 for none.
   * data_ holds that field's value: a ByteString for cases 3, 4, 5 and 7, otherwise a message of
   * the matching type.
   */
  private int dataCase_ = 0;
  @SuppressWarnings("serial")
  private Object data_;
  /**
   * Each constant's number equals the field number of its data member, so forNumber(dataCase_)
   * maps a stored case straight back to its constant.
   */
  public enum DataCase implements
      com.google.protobuf.Internal.EnumLite,
      AbstractMessageLite.InternalOneOfEnum {
    FLOAT_VECTOR(2),
    BINARY_VECTOR(3),
    FLOAT16_VECTOR(4),
    BFLOAT16_VECTOR(5),
    SPARSE_FLOAT_VECTOR(6),
    INT8_VECTOR(7),
    VECTOR_ARRAY(8),
    DATA_NOT_SET(0);
    private final int value;
    private DataCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static DataCase valueOf(int value) {
      return forNumber(value);
    }

    public static DataCase forNumber(int value) {
      switch (value) {
        case 2: return FLOAT_VECTOR;
        case 3: return BINARY_VECTOR;
        case 4: return FLOAT16_VECTOR;
        case 5: return BFLOAT16_VECTOR;
        case 6: return SPARSE_FLOAT_VECTOR;
        case 7: return INT8_VECTOR;
        case 8: return VECTOR_ARRAY;
        case 0: return DATA_NOT_SET;
        // An unknown number gives null. dataCase_ is only ever assigned the values listed above,
        // so getDataCase never returns null.
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  /**
   * The result follows the last data field set or parsed, and is DATA_NOT_SET when none is set.
   */
  public DataCase
  getDataCase() {
    return DataCase.forNumber(
        dataCase_);
  }

  /**
   * Field numbers are the tag numbers written on the wire and are also mixed into hashCode.
   */
  public static final int DIM_FIELD_NUMBER = 1;
  private long dim_ = 0L;
  /**
   * <pre>
   * vector dimension
   * </pre>
   *
   * <code>int64 dim = 1;</code>
   * @return The dim.
   */
  @java.lang.Override
  public long getDim() {
    return dim_;
  }

  public static final int FLOAT_VECTOR_FIELD_NUMBER = 2;
  /**
   * <pre>
   * vector data. the data binary length should match the dim
   * </pre>
   *
   * <code>.milvus.proto.schema.FloatArray float_vector = 2;</code>
   * @return Whether the floatVector field is set.
   */
  @java.lang.Override
  public boolean hasFloatVector() {
    return dataCase_ == 2;
  }
  /**
   * <pre>
   * vector data. the data binary length should match the dim
   * </pre>
   *
   * <code>.milvus.proto.schema.FloatArray float_vector = 2;</code>
   * @return The floatVector.
   */
  @java.lang.Override
  public FloatArray getFloatVector() {
    // When another case is active, this returns the shared empty default rather than null.
    if (dataCase_ == 2) {
       return (FloatArray) data_;
    }
    return FloatArray.getDefaultInstance();
  }
  /**
   * <pre>
   * vector data. the data binary length should match the dim
   * </pre>
   *
   * <code>.milvus.proto.schema.FloatArray float_vector = 2;</code>
   */
  @java.lang.Override
  public FloatArrayOrBuilder getFloatVectorOrBuilder() {
    if (dataCase_ == 2) {
       return (FloatArray) data_;
    }
    return FloatArray.getDefaultInstance();
  }

  public static final int BINARY_VECTOR_FIELD_NUMBER = 3;
  /**
   * <pre>
   * binary vector and float vector use bytes format to transfer
   * </pre>
   *
   * <code>bytes binary_vector = 3;</code>
   * @return Whether the binaryVector field is set.
   */
  @java.lang.Override
  public boolean hasBinaryVector() {
    return dataCase_ == 3;
  }
  /**
   * <pre>
   * binary vector and float vector use bytes format to transfer
   * </pre>
   *
   * <code>bytes binary_vector = 3;</code>
   * @return The binaryVector.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getBinaryVector() {
    if (dataCase_ == 3) {
      return (com.google.protobuf.ByteString) data_;
    }
    // An unset bytes field reads as the empty ByteString. hasBinaryVector is therefore the only
    // way to tell an unset field from one set to empty bytes.
    return com.google.protobuf.ByteString.EMPTY;
  }

  public static final int FLOAT16_VECTOR_FIELD_NUMBER = 4;
  /**
   * <pre>
   * fp16 use bytes to transfer
   * </pre>
   *
   * <code>bytes float16_vector = 4;</code>
   * @return Whether the float16Vector field is set.
   */
  @java.lang.Override
  public boolean hasFloat16Vector() {
    return dataCase_ == 4;
  }
  /**
   * <pre>
   * fp16 use bytes to transfer
   * </pre>
   *
   * <code>bytes float16_vector = 4;</code>
   * @return The float16Vector.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getFloat16Vector() {
    if (dataCase_ == 4) {
      return (com.google.protobuf.ByteString) data_;
    }
    return com.google.protobuf.ByteString.EMPTY;
  }

  public static final int BFLOAT16_VECTOR_FIELD_NUMBER = 5;
  /**
   * <pre>
   * bf16 use bytes to transfer
   * </pre>
   *
   * <code>bytes bfloat16_vector = 5;</code>
   * @return Whether the bfloat16Vector field is set.
   */
  @java.lang.Override
  public boolean hasBfloat16Vector() {
    return dataCase_ == 5;
  }
  /**
   * <pre>
   * bf16 use bytes to transfer
   * </pre>
   *
   * <code>bytes bfloat16_vector = 5;</code>
   * @return The bfloat16Vector.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getBfloat16Vector() {
    if (dataCase_ == 5) {
      return (com.google.protobuf.ByteString) data_;
    }
    return com.google.protobuf.ByteString.EMPTY;
  }

  public static final int SPARSE_FLOAT_VECTOR_FIELD_NUMBER = 6;
  /**
   * <code>.milvus.proto.schema.SparseFloatArray sparse_float_vector = 6;</code>
   * @return Whether the sparseFloatVector field is set.
   */
  @java.lang.Override
  public boolean hasSparseFloatVector() {
    return dataCase_ == 6;
  }
  /**
   * <pre>
   * sparse vector
   * unlike dense vectors, all sparse vectors in a SparseFloatArray can have different dim(dimension / number of non-zero elements)
   * dim of each vector can be calculated by contents[i].size / 8

   * format of 1 vector:
   * indice: [1, 5, 9, 11, 34, ...] bytes||value: [1.2, 0.23, ...] bytes
   * |-----|                         |-----|
   *    |                               |
   *    |                               |
   *    v                               v
   * indice : [0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xf0, ...] bytes [*]
   * |-- 1 --||-- 5 --||-- 9 --||----- 11 ------||----- 34 ------||-- ... --|

   *       |                                        |
   *       v                                        |
   *   value:[0x9a, 0x99, 0x99, 0x99, 0x99, 0x99, 0xf3, 0x3f, ...] bytes [*]
   *   |--------- 1.2 --------||----------- 0.23 --------------||--- ... --|

   * [*] if system is big-endian(currently not supported), bytes in one block should be reversed
   * suppose there's a number 0x12345678, in memory the C++ program will represented by:
   *  [0x78, 0x56, 0x34, 0x12] on a little-endian system(which most CPUs use, like Intel, AMD, ARM)
   *  [0x12, 0x34, 0x56, 0x78] on a big-endian system(rare, like SPARC / POWER / MIPS)
   * and thus we'll always store data like the little-endian representation.
   * other non-C++ programs should be responsible for converting to little-endian format if needed.
   * </pre>
   *
   * <code>.milvus.proto.schema.SparseFloatArray sparse_float_vector = 6;</code>
   * @return The sparseFloatVector.
   */
  @java.lang.Override
  public SparseFloatArray getSparseFloatVector() {
    if (dataCase_ == 6) {
       return (SparseFloatArray) data_;
    }
    return SparseFloatArray.getDefaultInstance();
  }
  /**
   * <pre>
   * sparse vector
   * unlike dense vectors, all sparse vectors in a SparseFloatArray can have different dim(dimension / number of non-zero elements)
   * dim of each vector can be calculated by contents[i].size / 8

   * format of 1 vector:
   * indice: [1, 5, 9, 11, 34, ...] bytes||value: [1.2, 0.23, ...] bytes
   * |-----|                         |-----|
   *    |                               |
   *    |                               |
   *    v                               v
   * indice : [0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xf0, ...] bytes [*]
   * |-- 1 --||-- 5 --||-- 9 --||----- 11 ------||----- 34 ------||-- ... --|

   *       |                                        |
   *       v                                        |
   *   value:[0x9a, 0x99, 0x99, 0x99, 0x99, 0x99, 0xf3, 0x3f, ...] bytes [*]
   *   |--------- 1.2 --------||----------- 0.23 --------------||--- ... --|

   * [*] if system is big-endian(currently not supported), bytes in one block should be reversed
   * suppose there's a number 0x12345678, in memory the C++ program will represented by:
   *  [0x78, 0x56, 0x34, 0x12] on a little-endian system(which most CPUs use, like Intel, AMD, ARM)
   *  [0x12, 0x34, 0x56, 0x78] on a big-endian system(rare, like SPARC / POWER / MIPS)
   * and thus we'll always store data like the little-endian representation.
   * other non-C++ programs should be responsible for converting to little-endian format if needed.
   * </pre>
   *
   * <code>.milvus.proto.schema.SparseFloatArray sparse_float_vector = 6;</code>
   */
  @java.lang.Override
  public SparseFloatArrayOrBuilder getSparseFloatVectorOrBuilder() {
    if (dataCase_ == 6) {
       return (SparseFloatArray) data_;
    }
    return SparseFloatArray.getDefaultInstance();
  }

  public static final int INT8_VECTOR_FIELD_NUMBER = 7;
  /**
   * <pre>
   * int8 dense vector, use bytes to transfer
   * </pre>
   *
   * <code>bytes int8_vector = 7;</code>
   * @return Whether the int8Vector field is set.
   */
  @java.lang.Override
  public boolean hasInt8Vector() {
    return dataCase_ == 7;
  }
  /**
   * <pre>
   * int8 dense vector, use bytes to transfer
   * </pre>
   *
   * <code>bytes int8_vector = 7;</code>
   * @return The int8Vector.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getInt8Vector() {
    if (dataCase_ == 7) {
      return (com.google.protobuf.ByteString) data_;
    }
    return com.google.protobuf.ByteString.EMPTY;
  }

  public static final int VECTOR_ARRAY_FIELD_NUMBER = 8;
  /**
   * <code>.milvus.proto.schema.VectorArray vector_array = 8;</code>
   * @return Whether the vectorArray field is set.
   */
  @java.lang.Override
  public boolean hasVectorArray() {
    return dataCase_ == 8;
  }
  /**
   * <code>.milvus.proto.schema.VectorArray vector_array = 8;</code>
   * @return The vectorArray.
   */
  @java.lang.Override
  public VectorArray getVectorArray() {
    if (dataCase_ == 8) {
       return (VectorArray) data_;
    }
    return VectorArray.getDefaultInstance();
  }
  /**
   * <code>.milvus.proto.schema.VectorArray vector_array = 8;</code>
   */
  @java.lang.Override
  public VectorArrayOrBuilder getVectorArrayOrBuilder() {
    if (dataCase_ == 8) {
       return (VectorArray) data_;
    }
    return VectorArray.getDefaultInstance();
  }

  /**
   * The cached result is -1 for unknown, 0 for false and 1 for true.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // Every field is optional, so there is nothing to check and the first call caches true.
    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // dim is omitted when it is 0, the proto3 default. A message with dim 0, no data and no
    // unknown fields therefore serialises to zero bytes.
    if (dim_ != 0L) {
      output.writeInt64(1, dim_);
    }
    // At most one of the data branches runs, because dataCase_ holds a single case.
    if (dataCase_ == 2) {
      output.writeMessage(2, (FloatArray) data_);
    }
    if (dataCase_ == 3) {
      output.writeBytes(
          3, (com.google.protobuf.ByteString) data_);
    }
    if (dataCase_ == 4) {
      output.writeBytes(
          4, (com.google.protobuf.ByteString) data_);
    }
    if (dataCase_ == 5) {
      output.writeBytes(
          5, (com.google.protobuf.ByteString) data_);
    }
    if (dataCase_ == 6) {
      output.writeMessage(6, (SparseFloatArray) data_);
    }
    if (dataCase_ == 7) {
      output.writeBytes(
          7, (com.google.protobuf.ByteString) data_);
    }
    if (dataCase_ == 8) {
      output.writeMessage(8, (VectorArray) data_);
    }
    getUnknownFields().writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // memoizedSize starts at -1, meaning not yet computed. Caching is sound because a built
    // message is never changed.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // For example, dim=128 costs 3 bytes: one tag byte and a two-byte varint. A negative dim is
    // sign-extended to a ten-byte varint, 11 bytes in all.
    if (dim_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(1, dim_);
    }
    if (dataCase_ == 2) {
      size += CodedOutputStream
          .computeMessageSize(2, (FloatArray) data_);
    }
    // For example, a 16-byte binary_vector costs 18 bytes: one tag byte, a one-byte length and the
    // 16-byte payload.
    if (dataCase_ == 3) {
      size += CodedOutputStream
          .computeBytesSize(
              3, (com.google.protobuf.ByteString) data_);
    }
    if (dataCase_ == 4) {
      size += CodedOutputStream
          .computeBytesSize(
              4, (com.google.protobuf.ByteString) data_);
    }
    if (dataCase_ == 5) {
      size += CodedOutputStream
          .computeBytesSize(
              5, (com.google.protobuf.ByteString) data_);
    }
    if (dataCase_ == 6) {
      size += CodedOutputStream
          .computeMessageSize(6, (SparseFloatArray) data_);
    }
    if (dataCase_ == 7) {
      size += CodedOutputStream
          .computeBytesSize(
              7, (com.google.protobuf.ByteString) data_);
    }
    if (dataCase_ == 8) {
      size += CodedOutputStream
          .computeMessageSize(8, (VectorArray) data_);
    }
    // The conditions here must mirror writeTo exactly. Otherwise the length prefix an enclosing
    // message writes would disagree with the bytes actually emitted.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // An argument that is not a VectorField falls through to the superclass comparison.
    if (!(obj instanceof VectorField)) {
      return super.equals(obj);
    }
    VectorField other = (VectorField) obj;

    // Two messages are equal when dim, the active case, that case's payload and the unknown fields
    // all match. Payloads of inactive cases are never looked at.
    if (getDim()
        != other.getDim()) return false;
    if (!getDataCase().equals(other.getDataCase()))
        return false;
    switch (dataCase_) {
      case 2:
        if (!getFloatVector()
            .equals(other.getFloatVector())) return false;
        break;
      case 3:
        if (!getBinaryVector()
            .equals(other.getBinaryVector())) return false;
        break;
      case 4:
        if (!getFloat16Vector()
            .equals(other.getFloat16Vector())) return false;
        break;
      case 5:
        if (!getBfloat16Vector()
            .equals(other.getBfloat16Vector())) return false;
        break;
      case 6:
        if (!getSparseFloatVector()
            .equals(other.getSparseFloatVector())) return false;
        break;
      case 7:
        if (!getInt8Vector()
            .equals(other.getInt8Vector())) return false;
        break;
      case 8:
        if (!getVectorArray()
            .equals(other.getVectorArray())) return false;
        break;
      case 0:
      default:
    }
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // A stored value of 0 means not yet computed. A hash that really comes out as 0 is therefore
    // recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // The descriptor and each field number are mixed in before the value. As a result, the same
    // bytes stored under binary_vector and under float16_vector hash differently.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + DIM_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getDim());
    // As in equals, only the active case contributes, which keeps hashCode consistent with equals.
    switch (dataCase_) {
      case 2:
        hash = (37 * hash) + FLOAT_VECTOR_FIELD_NUMBER;
        hash = (53 * hash) + getFloatVector().hashCode();
        break;
      case 3:
        hash = (37 * hash) + BINARY_VECTOR_FIELD_NUMBER;
        hash = (53 * hash) + getBinaryVector().hashCode();
        break;
      case 4:
        hash = (37 * hash) + FLOAT16_VECTOR_FIELD_NUMBER;
        hash = (53 * hash) + getFloat16Vector().hashCode();
        break;
      case 5:
        hash = (37 * hash) + BFLOAT16_VECTOR_FIELD_NUMBER;
        hash = (53 * hash) + getBfloat16Vector().hashCode();
        break;
      case 6:
        hash = (37 * hash) + SPARSE_FLOAT_VECTOR_FIELD_NUMBER;
        hash = (53 * hash) + getSparseFloatVector().hashCode();
        break;
      case 7:
        hash = (37 * hash) + INT8_VECTOR_FIELD_NUMBER;
        hash = (53 * hash) + getInt8Vector().hashCode();
        break;
      case 8:
        hash = (37 * hash) + VECTOR_ARRAY_FIELD_NUMBER;
        hash = (53 * hash) + getVectorArray().hashCode();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static VectorField parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static VectorField parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static VectorField parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static VectorField parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static VectorField parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static VectorField parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static VectorField parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static VectorField parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static VectorField parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static VectorField parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static VectorField parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static VectorField parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // A fresh builder is taken from the default instance; toBuilder skips the merge for
    // DEFAULT_INSTANCE.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(VectorField prototype) {
    // The prototype's set fields are copied into a new builder, and the prototype itself is left
    // unchanged.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it gets an empty builder without a merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder created with a parent reports its changes to that parent through onChanged, so an
    // enclosing message's builder sees edits made to this nested field.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * Protobuf type `milvus.proto.schema.VectorField`
   * </pre>
   *
   * Protobuf type {@code milvus.proto.schema.VectorField}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:milvus.proto.schema.VectorField)
      VectorFieldOrBuilder {
    /**
     * Mutable counterpart of VectorField. The data oneof here is held either in data_ or, for
     * message cases, in a lazily created nested builder.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return SchemaProto.internal_static_milvus_proto_schema_VectorField_descriptor;
    }

    @java.lang.Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return SchemaProto.internal_static_milvus_proto_schema_VectorField_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              VectorField.class, VectorField.Builder.class);
    }

    // Construct using io.milvus.grpc.VectorField.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @java.lang.Override
    public Builder clear() {
      super.clear();
      // Nested builders are cleared but kept, so builders handed out earlier by
      // getFloatVectorBuilder and its siblings remain the same objects.
      bitField0_ = 0;
      dim_ = 0L;
      if (floatVectorBuilder_ != null) {
        floatVectorBuilder_.clear();
      }
      if (sparseFloatVectorBuilder_ != null) {
        sparseFloatVectorBuilder_.clear();
      }
      if (vectorArrayBuilder_ != null) {
        vectorArrayBuilder_.clear();
      }
      dataCase_ = 0;
      data_ = null;
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return SchemaProto.internal_static_milvus_proto_schema_VectorField_descriptor;
    }

    @java.lang.Override
    public VectorField getDefaultInstanceForType() {
      return VectorField.getDefaultInstance();
    }

    @java.lang.Override
    public VectorField build() {
      VectorField result = buildPartial();
      // isInitialized always returns true for this message, so this check never throws here.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public VectorField buildPartial() {
      VectorField result = new VectorField(this);
      // When no bit is set, buildPartial0 is skipped and dim_ in the result keeps its initial 0L.
      if (bitField0_ != 0) { buildPartial0(result); }
      buildPartialOneofs(result);
      onBuilt();
      return result;
    }

    private void buildPartial0(VectorField result) {
      int from_bitField0_ = bitField0_;
      // Bit 0x1 records that dim was set on this builder, including when it was set to 0; clearDim
      // removes the bit.
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.dim_ = dim_;
      }
    }

    private void buildPartialOneofs(VectorField result) {
      // data_ is copied first. For a message case whose nested builder exists, data_ is null, so
      // the value has to be taken from that builder instead.
      result.dataCase_ = dataCase_;
      result.data_ = this.data_;
      // A nested builder left over from an earlier case is ignored unless its own case is the
      // active one.
      if (dataCase_ == 2 &&
          floatVectorBuilder_ != null) {
        result.data_ = floatVectorBuilder_.build();
      }
      if (dataCase_ == 6 &&
          sparseFloatVectorBuilder_ != null) {
        result.data_ = sparseFloatVectorBuilder_.build();
      }
      if (dataCase_ == 8 &&
          vectorArrayBuilder_ != null) {
        result.data_ = vectorArrayBuilder_.build();
      }
    }

    @java.lang.Override
    public Builder clone() {
      return super.clone();
    }
    @java.lang.Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @java.lang.Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @java.lang.Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @java.lang.Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @java.lang.Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @java.lang.Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // Another VectorField takes the typed path below; any other message goes through
      // descriptor-based merging in the superclass.
      if (other instanceof VectorField) {
        return mergeFrom((VectorField)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Fields set in other overwrite or merge into this builder. Fields unset in other leave this
     * builder's values untouched.
     */
    public Builder mergeFrom(VectorField other) {
      // Merging the shared empty default changes nothing, and that case is detected by identity.
      if (other == VectorField.getDefaultInstance()) return this;
      // A dim of 0 in other cannot be told apart from unset, so a merge never resets a non-zero
      // dim to 0.
      if (other.getDim() != 0L) {
        setDim(other.getDim());
      }
      // Message payloads merge field by field into the current value when the same case is active.
      // Byte payloads always replace it. Selecting a different case drops the current payload.
      switch (other.getDataCase()) {
        case FLOAT_VECTOR: {
          mergeFloatVector(other.getFloatVector());
          break;
        }
        case BINARY_VECTOR: {
          setBinaryVector(other.getBinaryVector());
          break;
        }
        case FLOAT16_VECTOR: {
          setFloat16Vector(other.getFloat16Vector());
          break;
        }
        case BFLOAT16_VECTOR: {
          setBfloat16Vector(other.getBfloat16Vector());
          break;
        }
        case SPARSE_FLOAT_VECTOR: {
          mergeSparseFloatVector(other.getSparseFloatVector());
          break;
        }
        case INT8_VECTOR: {
          setInt8Vector(other.getInt8Vector());
          break;
        }
        case VECTOR_ARRAY: {
          mergeVectorArray(other.getVectorArray());
          break;
        }
        case DATA_NOT_SET: {
          break;
        }
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      return true;
    }

    @java.lang.Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // The registry must be non-null even though this message declares no extensions.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag is the field number shifted left three bits, OR'd with the wire type. Field 1
          // as a varint gives 1<<3|0 = 8, and field 2 as a length-delimited message gives 2<<3|2 =
          // 18; the other cases follow the same pattern up to 8<<3|2 = 66. A tag of 0 means the
          // input has ended.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 8: {
              dim_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            // The field builder is fetched before reading, and fetching it makes float_vector the
            // active case. If float_vector is already active, a repeated occurrence on the wire
            // merges into the existing value rather than replacing it, as protobuf requires for
            // message fields.
            case 18: {
              input.readMessage(
                  getFloatVectorFieldBuilder().getBuilder(),
                  extensionRegistry);
              dataCase_ = 2;
              break;
            } // case 18
            // Byte payloads replace data_ outright. Because every data field writes into the same
            // slot, the last data field on the wire decides which case the parsed message ends up
            // with.
            case 26: {
              data_ = input.readBytes();
              dataCase_ = 3;
              break;
            } // case 26
            case 34: {
              data_ = input.readBytes();
              dataCase_ = 4;
              break;
            } // case 34
            case 42: {
              data_ = input.readBytes();
              dataCase_ = 5;
              break;
            } // case 42
            case 50: {
              input.readMessage(
                  getSparseFloatVectorFieldBuilder().getBuilder(),
                  extensionRegistry);
              dataCase_ = 6;
              break;
            } // case 50
            case 58: {
              data_ = input.readBytes();
              dataCase_ = 7;
              break;
            } // case 58
            case 66: {
              input.readMessage(
                  getVectorArrayFieldBuilder().getBuilder(),
                  extensionRegistry);
              dataCase_ = 8;
              break;
            } // case 66
            // parseUnknownField keeps unrecognised fields, so writeTo emits them again. It returns
            // false only for an end-group tag, which ends this message.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException turns a protobuf exception that wraps an underlying I/O error back
        // into that IOException.
        throw e.unwrapIOException();
      } finally {
        // This runs even when parsing fails, so a parent builder still learns that fields read
        // before the error changed this one.
        onChanged();
      } // finally
      return this;
    }
    private int dataCase_ = 0;
    private Object data_;
    public DataCase
        getDataCase() {
      return DataCase.forNumber(
          dataCase_);
    }

    /**
     * This unsets whichever data field is active. Nested builders are left as they are and are
     * ignored until their case is selected again.
     */
    public Builder clearData() {
      dataCase_ = 0;
      data_ = null;
      onChanged();
      return this;
    }

    private int bitField0_;

    private long dim_ ;
    /**
     * <pre>
     * vector dimension
     * </pre>
     *
     * <code>int64 dim = 1;</code>
     * @return The dim.
     */
    @java.lang.Override
    public long getDim() {
      return dim_;
    }
    /**
     * <pre>
     * vector dimension
     * </pre>
     *
     * <code>int64 dim = 1;</code>
     * @param value The dim to set.
     * @return This builder for chaining.
     */
    public Builder setDim(long value) {

      dim_ = value;
      // The set bit is raised even when value is 0, so buildPartial copies the 0 explicitly.
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * vector dimension
     * </pre>
     *
     * <code>int64 dim = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearDim() {
      // Dropping the bit makes buildPartial leave the result's dim at its 0L initial value.
      bitField0_ = (bitField0_ & ~0x00000001);
      dim_ = 0L;
      onChanged();
      return this;
    }

    /**
     * This stays null until a nested builder is requested. While it is non-null, it, not data_,
     * holds the float_vector value.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        FloatArray, FloatArray.Builder, FloatArrayOrBuilder> floatVectorBuilder_;
    /**
     * <pre>
     * vector data. the data binary length should match the dim
     * </pre>
     *
     * <code>.milvus.proto.schema.FloatArray float_vector = 2;</code>
     * @return Whether the floatVector field is set.
     */
    @java.lang.Override
    public boolean hasFloatVector() {
      return dataCase_ == 2;
    }
    /**
     * <pre>
     * vector data. the data binary length should match the dim
     * </pre>
     *
     * <code>.milvus.proto.schema.FloatArray float_vector = 2;</code>
     * @return The floatVector.
     */
    @java.lang.Override
    public FloatArray getFloatVector() {
      if (floatVectorBuilder_ == null) {
        if (dataCase_ == 2) {
          return (FloatArray) data_;
        }
        return FloatArray.getDefaultInstance();
      } else {
        if (dataCase_ == 2) {
          // getMessage builds the current content of the nested builder.
          return floatVectorBuilder_.getMessage();
        }
        return FloatArray.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * vector data. the data binary length should match the dim
     * </pre>
     *
     * <code>.milvus.proto.schema.FloatArray float_vector = 2;</code>
     */
    public Builder setFloatVector(FloatArray value) {
      // The value replaces any payload of another case; there is no merge.
      if (floatVectorBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        data_ = value;
        onChanged();
      } else {
        floatVectorBuilder_.setMessage(value);
      }
      // The case is set after the value is stored, so case and payload switch together.
      dataCase_ = 2;
      return this;
    }
    /**
     * <pre>
     * vector data. the data binary length should match the dim
     * </pre>
     *
     * <code>.milvus.proto.schema.FloatArray float_vector = 2;</code>
     */
    public Builder setFloatVector(
        FloatArray.Builder builderForValue) {
      if (floatVectorBuilder_ == null) {
        // The argument builder is built at once, so later edits to it do not reach this field.
        data_ = builderForValue.build();
        onChanged();
      } else {
        floatVectorBuilder_.setMessage(builderForValue.build());
      }
      dataCase_ = 2;
      return this;
    }
    /**
     * <pre>
     * vector data. the data binary length should match the dim
     * </pre>
     *
     * <code>.milvus.proto.schema.FloatArray float_vector = 2;</code>
     */
    public Builder mergeFloatVector(FloatArray value) {
      if (floatVectorBuilder_ == null) {
        // This is an identity comparison with the shared default. While the current value is still
        // that empty default there is nothing to merge into, so the incoming value is stored as it
        // is.
        if (dataCase_ == 2 &&
            data_ != FloatArray.getDefaultInstance()) {
          data_ = FloatArray.newBuilder((FloatArray) data_)
              .mergeFrom(value).buildPartial();
        } else {
          data_ = value;
        }
        onChanged();
      } else {
        // With a live nested builder, merging while another case is active replaces the builder
        // content instead of merging with leftover content.
        if (dataCase_ == 2) {
          floatVectorBuilder_.mergeFrom(value);
        } else {
          floatVectorBuilder_.setMessage(value);
        }
      }
      dataCase_ = 2;
      return this;
    }
    /**
     * <pre>
     * vector data. the data binary length should match the dim
     * </pre>
     *
     * <code>.milvus.proto.schema.FloatArray float_vector = 2;</code>
     */
    public Builder clearFloatVector() {
      if (floatVectorBuilder_ == null) {
        if (dataCase_ == 2) {
          dataCase_ = 0;
          data_ = null;
          onChanged();
        }
      } else {
        if (dataCase_ == 2) {
          dataCase_ = 0;
          data_ = null;
        }
        // The nested builder is cleared even when float_vector is not the active case, discarding
        // any leftover content.
        floatVectorBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * vector data. the data binary length should match the dim
     * </pre>
     *
     * <code>.milvus.proto.schema.FloatArray float_vector = 2;</code>
     */
    public FloatArray.Builder getFloatVectorBuilder() {
      return getFloatVectorFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * vector data. the data binary length should match the dim
     * </pre>
     *
     * <code>.milvus.proto.schema.FloatArray float_vector = 2;</code>
     */
    @java.lang.Override
    public FloatArrayOrBuilder getFloatVectorOrBuilder() {
      // While a nested builder exists, this returns its live view, so reads see edits made through
      // getFloatVectorBuilder.
      if ((dataCase_ == 2) && (floatVectorBuilder_ != null)) {
        return floatVectorBuilder_.getMessageOrBuilder();
      } else {
        if (dataCase_ == 2) {
          return (FloatArray) data_;
        }
        return FloatArray.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * vector data. the data binary length should match the dim
     * </pre>
     *
     * <code>.milvus.proto.schema.FloatArray float_vector = 2;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        FloatArray, FloatArray.Builder, FloatArrayOrBuilder>
        getFloatVectorFieldBuilder() {
      // Once the nested builder exists, it owns the float_vector value and data_ is set to null.
      // From then on the value must be read through the builder, which is why buildPartialOneofs
      // and the getters check the builder first.
      if (floatVectorBuilder_ == null) {
        // When another case is active, the builder starts from the empty default. This keeps a
        // ByteString or another message type in data_ from being cast to FloatArray.
        if (!(dataCase_ == 2)) {
          data_ = FloatArray.getDefaultInstance();
        }
        floatVectorBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            FloatArray, FloatArray.Builder, FloatArrayOrBuilder>(
                (FloatArray) data_,
                getParentForChildren(),
                isClean());
        data_ = null;
      }
      // Even a plain getFloatVectorBuilder() call makes float_vector the active case and marks
      // this builder changed, displacing whatever other data field was set.
      dataCase_ = 2;
      onChanged();
      return floatVectorBuilder_;
    }

    /**
     * <pre>
     * binary vector and float vector use bytes format to transfer
     * </pre>
     *
     * <code>bytes binary_vector = 3;</code>
     * @return Whether the binaryVector field is set.
     */
    public boolean hasBinaryVector() {
      return dataCase_ == 3;
    }
    /**
     * <pre>
     * binary vector and float vector use bytes format to transfer
     * </pre>
     *
     * <code>bytes binary_vector = 3;</code>
     * @return The binaryVector.
     */
    public com.google.protobuf.ByteString getBinaryVector() {
      if (dataCase_ == 3) {
        return (com.google.protobuf.ByteString) data_;
      }
      return com.google.protobuf.ByteString.EMPTY;
    }
    /**
     * <pre>
     * binary vector and float vector use bytes format to transfer
     * </pre>
     *
     * <code>bytes binary_vector = 3;</code>
     * @param value The binaryVector to set.
     * @return This builder for chaining.
     */
    public Builder setBinaryVector(com.google.protobuf.ByteString value) {
      // null is rejected; clearBinaryVector is the way to unset the field.
      if (value == null) { throw new NullPointerException(); }
      dataCase_ = 3;
      data_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * binary vector and float vector use bytes format to transfer
     * </pre>
     *
     * <code>bytes binary_vector = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearBinaryVector() {
      // Clearing acts only when binary_vector is the active case, so it never unsets a different
      // data field.
      if (dataCase_ == 3) {
        dataCase_ = 0;
        data_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * <pre>
     * fp16 use bytes to transfer
     * </pre>
     *
     * <code>bytes float16_vector = 4;</code>
     * @return Whether the float16Vector field is set.
     */
    public boolean hasFloat16Vector() {
      return dataCase_ == 4;
    }
    /**
     * <pre>
     * fp16 use bytes to transfer
     * </pre>
     *
     * <code>bytes float16_vector = 4;</code>
     * @return The float16Vector.
     */
    public com.google.protobuf.ByteString getFloat16Vector() {
      if (dataCase_ == 4) {
        return (com.google.protobuf.ByteString) data_;
      }
      return com.google.protobuf.ByteString.EMPTY;
    }
    /**
     * <pre>
     * fp16 use bytes to transfer
     * </pre>
     *
     * <code>bytes float16_vector = 4;</code>
     * @param value The float16Vector to set.
     * @return This builder for chaining.
     */
    public Builder setFloat16Vector(com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      dataCase_ = 4;
      data_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * fp16 use bytes to transfer
     * </pre>
     *
     * <code>bytes float16_vector = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearFloat16Vector() {
      // Clearing acts only when float16_vector is the active case.
      if (dataCase_ == 4) {
        dataCase_ = 0;
        data_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * <pre>
     * bf16 use bytes to transfer
     * </pre>
     *
     * <code>bytes bfloat16_vector = 5;</code>
     * @return Whether the bfloat16Vector field is set.
     */
    public boolean hasBfloat16Vector() {
      return dataCase_ == 5;
    }
    /**
     * <pre>
     * bf16 use bytes to transfer
     * </pre>
     *
     * <code>bytes bfloat16_vector = 5;</code>
     * @return The bfloat16Vector.
     */
    public com.google.protobuf.ByteString getBfloat16Vector() {
      if (dataCase_ == 5) {
        return (com.google.protobuf.ByteString) data_;
      }
      return com.google.protobuf.ByteString.EMPTY;
    }
    /**
     * <pre>
     * bf16 use bytes to transfer
     * </pre>
     *
     * <code>bytes bfloat16_vector = 5;</code>
     * @param value The bfloat16Vector to set.
     * @return This builder for chaining.
     */
    public Builder setBfloat16Vector(com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      dataCase_ = 5;
      data_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * bf16 use bytes to transfer
     * </pre>
     *
     * <code>bytes bfloat16_vector = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearBfloat16Vector() {
      // Clearing acts only when bfloat16_vector is the active case.
      if (dataCase_ == 5) {
        dataCase_ = 0;
        data_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * This stays null until requested. While it is non-null, it, not data_, holds the
     * sparse_float_vector value.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        SparseFloatArray, SparseFloatArray.Builder, SparseFloatArrayOrBuilder> sparseFloatVectorBuilder_;
    /**
     * <code>.milvus.proto.schema.SparseFloatArray sparse_float_vector = 6;</code>
     * @return Whether the sparseFloatVector field is set.
     */
    @java.lang.Override
    public boolean hasSparseFloatVector() {
      return dataCase_ == 6;
    }
    /**
     * <pre>
     * sparse vector
     * unlike dense vectors, all sparse vectors in a SparseFloatArray can have different dim(dimension / number of non-zero elements)
     * dim of each vector can be calculated by contents[i].size / 8

     * format of 1 vector:
     * indice: [1, 5, 9, 11, 34, ...] bytes||value: [1.2, 0.23, ...] bytes
     * |-----|                         |-----|
     *    |                               |
     *    |                               |
     *    v                               v
     * indice : [0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xf0, ...] bytes [*]
     * |-- 1 --||-- 5 --||-- 9 --||----- 11 ------||----- 34 ------||-- ... --|

     *       |                                        |
     *       v                                        |
     *   value:[0x9a, 0x99, 0x99, 0x99, 0x99, 0x99, 0xf3, 0x3f, ...] bytes [*]
     *   |--------- 1.2 --------||----------- 0.23 --------------||--- ... --|

     * [*] if system is big-endian(currently not supported), bytes in one block should be reversed
     * suppose there's a number 0x12345678, in memory the C++ program will represented by:
     *  [0x78, 0x56, 0x34, 0x12] on a little-endian system(which most CPUs use, like Intel, AMD, ARM)
     *  [0x12, 0x34, 0x56, 0x78] on a big-endian system(rare, like SPARC / POWER / MIPS)
     * and thus we'll always store data like the little-endian representation.
     * other non-C++ programs should be responsible for converting to little-endian format if needed.
     * </pre>
     *
     * <code>.milvus.proto.schema.SparseFloatArray sparse_float_vector = 6;</code>
     * @return The sparseFloatVector.
     */
    @java.lang.Override
    public SparseFloatArray getSparseFloatVector() {
      if (sparseFloatVectorBuilder_ == null) {
        if (dataCase_ == 6) {
          return (SparseFloatArray) data_;
        }
        return SparseFloatArray.getDefaultInstance();
      } else {
        if (dataCase_ == 6) {
          return sparseFloatVectorBuilder_.getMessage();
        }
        return SparseFloatArray.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * sparse vector
     * unlike dense vectors, all sparse vectors in a SparseFloatArray can have different dim(dimension / number of non-zero elements)
     * dim of each vector can be calculated by contents[i].size / 8

     * format of 1 vector:
     * indice: [1, 5, 9, 11, 34, ...] bytes||value: [1.2, 0.23, ...] bytes
     * |-----|                         |-----|
     *    |                               |
     *    |                               |
     *    v                               v
     * indice : [0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xf0, ...] bytes [*]
     * |-- 1 --||-- 5 --||-- 9 --||----- 11 ------||----- 34 ------||-- ... --|

     *       |                                        |
     *       v                                        |
     *   value:[0x9a, 0x99, 0x99, 0x99, 0x99, 0x99, 0xf3, 0x3f, ...] bytes [*]
     *   |--------- 1.2 --------||----------- 0.23 --------------||--- ... --|

     * [*] if system is big-endian(currently not supported), bytes in one block should be reversed
     * suppose there's a number 0x12345678, in memory the C++ program will represented by:
     *  [0x78, 0x56, 0x34, 0x12] on a little-endian system(which most CPUs use, like Intel, AMD, ARM)
     *  [0x12, 0x34, 0x56, 0x78] on a big-endian system(rare, like SPARC / POWER / MIPS)
     * and thus we'll always store data like the little-endian representation.
     * other non-C++ programs should be responsible for converting to little-endian format if needed.
     * </pre>
     *
     * <code>.milvus.proto.schema.SparseFloatArray sparse_float_vector = 6;</code>
     */
    public Builder setSparseFloatVector(SparseFloatArray value) {
      if (sparseFloatVectorBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        data_ = value;
        onChanged();
      } else {
        sparseFloatVectorBuilder_.setMessage(value);
      }
      dataCase_ = 6;
      return this;
    }
    /**
     * <pre>
     * sparse vector
     * unlike dense vectors, all sparse vectors in a SparseFloatArray can have different dim(dimension / number of non-zero elements)
     * dim of each vector can be calculated by contents[i].size / 8

     * format of 1 vector:
     * indice: [1, 5, 9, 11, 34, ...] bytes||value: [1.2, 0.23, ...] bytes
     * |-----|                         |-----|
     *    |                               |
     *    |                               |
     *    v                               v
     * indice : [0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xf0, ...] bytes [*]
     * |-- 1 --||-- 5 --||-- 9 --||----- 11 ------||----- 34 ------||-- ... --|

     *       |                                        |
     *       v                                        |
     *   value:[0x9a, 0x99, 0x99, 0x99, 0x99, 0x99, 0xf3, 0x3f, ...] bytes [*]
     *   |--------- 1.2 --------||----------- 0.23 --------------||--- ... --|

     * [*] if system is big-endian(currently not supported), bytes in one block should be reversed
     * suppose there's a number 0x12345678, in memory the C++ program will represented by:
     *  [0x78, 0x56, 0x34, 0x12] on a little-endian system(which most CPUs use, like Intel, AMD, ARM)
     *  [0x12, 0x34, 0x56, 0x78] on a big-endian system(rare, like SPARC / POWER / MIPS)
     * and thus we'll always store data like the little-endian representation.
     * other non-C++ programs should be responsible for converting to little-endian format if needed.
     * </pre>
     *
     * <code>.milvus.proto.schema.SparseFloatArray sparse_float_vector = 6;</code>
     */
    public Builder setSparseFloatVector(
        SparseFloatArray.Builder builderForValue) {
      if (sparseFloatVectorBuilder_ == null) {
        // The argument builder is built at once, so later edits to it do not reach this field.
        data_ = builderForValue.build();
        onChanged();
      } else {
        sparseFloatVectorBuilder_.setMessage(builderForValue.build());
      }
      dataCase_ = 6;
      return this;
    }
    /**
     * <pre>
     * sparse vector
     * unlike dense vectors, all sparse vectors in a SparseFloatArray can have different dim(dimension / number of non-zero elements)
     * dim of each vector can be calculated by contents[i].size / 8

     * format of 1 vector:
     * indice: [1, 5, 9, 11, 34, ...] bytes||value: [1.2, 0.23, ...] bytes
     * |-----|                         |-----|
     *    |                               |
     *    |                               |
     *    v                               v
     * indice : [0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xf0, ...] bytes [*]
     * |-- 1 --||-- 5 --||-- 9 --||----- 11 ------||----- 34 ------||-- ... --|

     *       |                                        |
     *       v                                        |
     *   value:[0x9a, 0x99, 0x99, 0x99, 0x99, 0x99, 0xf3, 0x3f, ...] bytes [*]
     *   |--------- 1.2 --------||----------- 0.23 --------------||--- ... --|

     * [*] if system is big-endian(currently not supported), bytes in one block should be reversed
     * suppose there's a number 0x12345678, in memory the C++ program will represented by:
     *  [0x78, 0x56, 0x34, 0x12] on a little-endian system(which most CPUs use, like Intel, AMD, ARM)
     *  [0x12, 0x34, 0x56, 0x78] on a big-endian system(rare, like SPARC / POWER / MIPS)
     * and thus we'll always store data like the little-endian representation.
     * other non-C++ programs should be responsible for converting to little-endian format if needed.
     * </pre>
     *
     * <code>.milvus.proto.schema.SparseFloatArray sparse_float_vector = 6;</code>
     */
    public Builder mergeSparseFloatVector(SparseFloatArray value) {
      if (sparseFloatVectorBuilder_ == null) {
        // Identity check against the shared default: an empty current value is replaced by the
        // incoming one instead of being merged.
        if (dataCase_ == 6 &&
            data_ != SparseFloatArray.getDefaultInstance()) {
          data_ = SparseFloatArray.newBuilder((SparseFloatArray) data_)
              .mergeFrom(value).buildPartial();
        } else {
          data_ = value;
        }
        onChanged();
      } else {
        if (dataCase_ == 6) {
          sparseFloatVectorBuilder_.mergeFrom(value);
        } else {
          sparseFloatVectorBuilder_.setMessage(value);
        }
      }
      dataCase_ = 6;
      return this;
    }
    /**
     * <pre>
     * sparse vector
     * unlike dense vectors, all sparse vectors in a SparseFloatArray can have different dim(dimension / number of non-zero elements)
     * dim of each vector can be calculated by contents[i].size / 8

     * format of 1 vector:
     * indice: [1, 5, 9, 11, 34, ...] bytes||value: [1.2, 0.23, ...] bytes
     * |-----|                         |-----|
     *    |                               |
     *    |                               |
     *    v                               v
     * indice : [0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xf0, ...] bytes [*]
     * |-- 1 --||-- 5 --||-- 9 --||----- 11 ------||----- 34 ------||-- ... --|

     *       |                                        |
     *       v                                        |
     *   value:[0x9a, 0x99, 0x99, 0x99, 0x99, 0x99, 0xf3, 0x3f, ...] bytes [*]
     *   |--------- 1.2 --------||----------- 0.23 --------------||--- ... --|

     * [*] if system is big-endian(currently not supported), bytes in one block should be reversed
     * suppose there's a number 0x12345678, in memory the C++ program will represented by:
     *  [0x78, 0x56, 0x34, 0x12] on a little-endian system(which most CPUs use, like Intel, AMD, ARM)
     *  [0x12, 0x34, 0x56, 0x78] on a big-endian system(rare, like SPARC / POWER / MIPS)
     * and thus we'll always store data like the little-endian representation.
     * other non-C++ programs should be responsible for converting to little-endian format if needed.
     * </pre>
     *
     * <code>.milvus.proto.schema.SparseFloatArray sparse_float_vector = 6;</code>
     */
    public Builder clearSparseFloatVector() {
      if (sparseFloatVectorBuilder_ == null) {
        if (dataCase_ == 6) {
          dataCase_ = 0;
          data_ = null;
          onChanged();
        }
      } else {
        if (dataCase_ == 6) {
          dataCase_ = 0;
          data_ = null;
        }
        // The nested builder is cleared even when case 6 is not active.
        sparseFloatVectorBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * sparse vector
     * unlike dense vectors, all sparse vectors in a SparseFloatArray can have different dim(dimension / number of non-zero elements)
     * dim of each vector can be calculated by contents[i].size / 8

     * format of 1 vector:
     * indice: [1, 5, 9, 11, 34, ...] bytes||value: [1.2, 0.23, ...] bytes
     * |-----|                         |-----|
     *    |                               |
     *    |                               |
     *    v                               v
     * indice : [0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xf0, ...] bytes [*]
     * |-- 1 --||-- 5 --||-- 9 --||----- 11 ------||----- 34 ------||-- ... --|

     *       |                                        |
     *       v                                        |
     *   value:[0x9a, 0x99, 0x99, 0x99, 0x99, 0x99, 0xf3, 0x3f, ...] bytes [*]
     *   |--------- 1.2 --------||----------- 0.23 --------------||--- ... --|

     * [*] if system is big-endian(currently not supported), bytes in one block should be reversed
     * suppose there's a number 0x12345678, in memory the C++ program will represented by:
     *  [0x78, 0x56, 0x34, 0x12] on a little-endian system(which most CPUs use, like Intel, AMD, ARM)
     *  [0x12, 0x34, 0x56, 0x78] on a big-endian system(rare, like SPARC / POWER / MIPS)
     * and thus we'll always store data like the little-endian representation.
     * other non-C++ programs should be responsible for converting to little-endian format if needed.
     * </pre>
     *
     * <code>.milvus.proto.schema.SparseFloatArray sparse_float_vector = 6;</code>
     */
    public SparseFloatArray.Builder getSparseFloatVectorBuilder() {
      return getSparseFloatVectorFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * sparse vector
     * unlike dense vectors, all sparse vectors in a SparseFloatArray can have different dim(dimension / number of non-zero elements)
     * dim of each vector can be calculated by contents[i].size / 8

     * format of 1 vector:
     * indice: [1, 5, 9, 11, 34, ...] bytes||value: [1.2, 0.23, ...] bytes
     * |-----|                         |-----|
     *    |                               |
     *    |                               |
     *    v                               v
     * indice : [0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xf0, ...] bytes [*]
     * |-- 1 --||-- 5 --||-- 9 --||----- 11 ------||----- 34 ------||-- ... --|

     *       |                                        |
     *       v                                        |
     *   value:[0x9a, 0x99, 0x99, 0x99, 0x99, 0x99, 0xf3, 0x3f, ...] bytes [*]
     *   |--------- 1.2 --------||----------- 0.23 --------------||--- ... --|

     * [*] if system is big-endian(currently not supported), bytes in one block should be reversed
     * suppose there's a number 0x12345678, in memory the C++ program will represented by:
     *  [0x78, 0x56, 0x34, 0x12] on a little-endian system(which most CPUs use, like Intel, AMD, ARM)
     *  [0x12, 0x34, 0x56, 0x78] on a big-endian system(rare, like SPARC / POWER / MIPS)
     * and thus we'll always store data like the little-endian representation.
     * other non-C++ programs should be responsible for converting to little-endian format if needed.
     * </pre>
     *
     * <code>.milvus.proto.schema.SparseFloatArray sparse_float_vector = 6;</code>
     */
    @java.lang.Override
    public SparseFloatArrayOrBuilder getSparseFloatVectorOrBuilder() {
      // While a nested builder exists, this returns its live view, so reads see edits made through
      // getSparseFloatVectorBuilder.
      if ((dataCase_ == 6) && (sparseFloatVectorBuilder_ != null)) {
        return sparseFloatVectorBuilder_.getMessageOrBuilder();
      } else {
        if (dataCase_ == 6) {
          return (SparseFloatArray) data_;
        }
        return SparseFloatArray.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * sparse vector
     * unlike dense vectors, all sparse vectors in a SparseFloatArray can have different dim(dimension / number of non-zero elements)
     * dim of each vector can be calculated by contents[i].size / 8

     * format of 1 vector:
     * indice: [1, 5, 9, 11, 34, ...] bytes||value: [1.2, 0.23, ...] bytes
     * |-----|                         |-----|
     *    |                               |
     *    |                               |
     *    v                               v
     * indice : [0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xf0, ...] bytes [*]
     * |-- 1 --||-- 5 --||-- 9 --||----- 11 ------||----- 34 ------||-- ... --|

     *       |                                        |
     *       v                                        |
     *   value:[0x9a, 0x99, 0x99, 0x99, 0x99, 0x99, 0xf3, 0x3f, ...] bytes [*]
     *   |--------- 1.2 --------||----------- 0.23 --------------||--- ... --|

     * [*] if system is big-endian(currently not supported), bytes in one block should be reversed
     * suppose there's a number 0x12345678, in memory the C++ program will represented by:
     *  [0x78, 0x56, 0x34, 0x12] on a little-endian system(which most CPUs use, like Intel, AMD, ARM)
     *  [0x12, 0x34, 0x56, 0x78] on a big-endian system(rare, like SPARC / POWER / MIPS)
     * and thus we'll always store data like the little-endian representation.
     * other non-C++ programs should be responsible for converting to little-endian format if needed.
     * </pre>
     *
     * <code>.milvus.proto.schema.SparseFloatArray sparse_float_vector = 6;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        SparseFloatArray, SparseFloatArray.Builder, SparseFloatArrayOrBuilder>
        getSparseFloatVectorFieldBuilder() {
      if (sparseFloatVectorBuilder_ == null) {
        // When another case is active, the builder starts from the empty default, so a different
        // payload type in data_ is never cast to SparseFloatArray.
        if (!(dataCase_ == 6)) {
          data_ = SparseFloatArray.getDefaultInstance();
        }
        sparseFloatVectorBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            SparseFloatArray, SparseFloatArray.Builder, SparseFloatArrayOrBuilder>(
                (SparseFloatArray) data_,
                getParentForChildren(),
                isClean());
        data_ = null;
      }
      // Requesting the sparse builder selects case 6 and displaces any other data field, even if
      // the caller only reads.
      dataCase_ = 6;
      onChanged();
      return sparseFloatVectorBuilder_;
    }

    /**
     * <pre>
     * int8 dense vector, use bytes to transfer
     * </pre>
     *
     * <code>bytes int8_vector = 7;</code>
     * @return Whether the int8Vector field is set.
     */
    public boolean hasInt8Vector() {
      return dataCase_ == 7;
    }
    /**
     * <pre>
     * int8 dense vector, use bytes to transfer
     * </pre>
     *
     * <code>bytes int8_vector = 7;</code>
     * @return The int8Vector.
     */
    public com.google.protobuf.ByteString getInt8Vector() {
      if (dataCase_ == 7) {
        return (com.google.protobuf.ByteString) data_;
      }
      return com.google.protobuf.ByteString.EMPTY;
    }
    /**
     * <pre>
     * int8 dense vector, use bytes to transfer
     * </pre>
     *
     * <code>bytes int8_vector = 7;</code>
     * @param value The int8Vector to set.
     * @return This builder for chaining.
     */
    public Builder setInt8Vector(com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      dataCase_ = 7;
      data_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * int8 dense vector, use bytes to transfer
     * </pre>
     *
     * <code>bytes int8_vector = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearInt8Vector() {
      // Clearing acts only when int8_vector is the active case.
      if (dataCase_ == 7) {
        dataCase_ = 0;
        data_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * This stays null until requested. While it is non-null, it, not data_, holds the vector_array
     * value.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        VectorArray, VectorArray.Builder, VectorArrayOrBuilder> vectorArrayBuilder_;
    /**
     * <code>.milvus.proto.schema.VectorArray vector_array = 8;</code>
     * @return Whether the vectorArray field is set.
     */
    @java.lang.Override
    public boolean hasVectorArray() {
      return dataCase_ == 8;
    }
    /**
     * <code>.milvus.proto.schema.VectorArray vector_array = 8;</code>
     * @return The vectorArray.
     */
    @java.lang.Override
    public VectorArray getVectorArray() {
      if (vectorArrayBuilder_ == null) {
        if (dataCase_ == 8) {
          return (VectorArray) data_;
        }
        return VectorArray.getDefaultInstance();
      } else {
        if (dataCase_ == 8) {
          return vectorArrayBuilder_.getMessage();
        }
        return VectorArray.getDefaultInstance();
      }
    }
    /**
     * <code>.milvus.proto.schema.VectorArray vector_array = 8;</code>
     */
    public Builder setVectorArray(VectorArray value) {
      if (vectorArrayBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        data_ = value;
        onChanged();
      } else {
        vectorArrayBuilder_.setMessage(value);
      }
      dataCase_ = 8;
      return this;
    }
    /**
     * <code>.milvus.proto.schema.VectorArray vector_array = 8;</code>
     */
    public Builder setVectorArray(
        VectorArray.Builder builderForValue) {
      if (vectorArrayBuilder_ == null) {
        // The argument builder is built at once, so later edits to it do not reach this field.
        data_ = builderForValue.build();
        onChanged();
      } else {
        vectorArrayBuilder_.setMessage(builderForValue.build());
      }
      dataCase_ = 8;
      return this;
    }
    /**
     * <code>.milvus.proto.schema.VectorArray vector_array = 8;</code>
     */
    public Builder mergeVectorArray(VectorArray value) {
      if (vectorArrayBuilder_ == null) {
        // Identity check against the shared default: an empty current value is replaced by the
        // incoming one instead of being merged.
        if (dataCase_ == 8 &&
            data_ != VectorArray.getDefaultInstance()) {
          data_ = VectorArray.newBuilder((VectorArray) data_)
              .mergeFrom(value).buildPartial();
        } else {
          data_ = value;
        }
        onChanged();
      } else {
        if (dataCase_ == 8) {
          vectorArrayBuilder_.mergeFrom(value);
        } else {
          vectorArrayBuilder_.setMessage(value);
        }
      }
      dataCase_ = 8;
      return this;
    }
    /**
     * <code>.milvus.proto.schema.VectorArray vector_array = 8;</code>
     */
    public Builder clearVectorArray() {
      if (vectorArrayBuilder_ == null) {
        if (dataCase_ == 8) {
          dataCase_ = 0;
          data_ = null;
          onChanged();
        }
      } else {
        if (dataCase_ == 8) {
          dataCase_ = 0;
          data_ = null;
        }
        // The nested builder is cleared even when case 8 is not active.
        vectorArrayBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.milvus.proto.schema.VectorArray vector_array = 8;</code>
     */
    public VectorArray.Builder getVectorArrayBuilder() {
      return getVectorArrayFieldBuilder().getBuilder();
    }
    /**
     * <code>.milvus.proto.schema.VectorArray vector_array = 8;</code>
     */
    @java.lang.Override
    public VectorArrayOrBuilder getVectorArrayOrBuilder() {
      // While a nested builder exists, this returns its live view, so reads see edits made through
      // getVectorArrayBuilder.
      if ((dataCase_ == 8) && (vectorArrayBuilder_ != null)) {
        return vectorArrayBuilder_.getMessageOrBuilder();
      } else {
        if (dataCase_ == 8) {
          return (VectorArray) data_;
        }
        return VectorArray.getDefaultInstance();
      }
    }
    /**
     * <code>.milvus.proto.schema.VectorArray vector_array = 8;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        VectorArray, VectorArray.Builder, VectorArrayOrBuilder>
        getVectorArrayFieldBuilder() {
      if (vectorArrayBuilder_ == null) {
        // When another case is active, the builder starts from the empty default, so a different
        // payload type in data_ is never cast to VectorArray.
        if (!(dataCase_ == 8)) {
          data_ = VectorArray.getDefaultInstance();
        }
        vectorArrayBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            VectorArray, VectorArray.Builder, VectorArrayOrBuilder>(
                (VectorArray) data_,
                getParentForChildren(),
                isClean());
        data_ = null;
      }
      // Requesting the vector array builder selects case 8 and displaces any other data field,
      // even if the caller only reads.
      dataCase_ = 8;
      onChanged();
      return vectorArrayBuilder_;
    }
    @java.lang.Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @java.lang.Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:milvus.proto.schema.VectorField)
  }

  // @@protoc_insertion_point(class_scope:milvus.proto.schema.VectorField)
  private static final VectorField DEFAULT_INSTANCE;
  static {
    // This is the single shared empty instance. Several methods compare against it by identity, so
    // it must never be replaced or mutated.
    DEFAULT_INSTANCE = new VectorField();
  }

  public static VectorField getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<VectorField>
      PARSER = new com.google.protobuf.AbstractParser<VectorField>() {
    @java.lang.Override
    public VectorField parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parsing goes through a builder. On any failure, the fields read so far are attached to the
      // exception as the unfinished message.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // Any UninitializedMessageException is rethrown as the single exception type that parsers
        // declare.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial is used because parsing checks no required fields; for this message it gives
      // the same result as build.
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<VectorField> parser() {
    return PARSER;
  }

  @java.lang.Override
  public com.google.protobuf.Parser<VectorField> getParserForType() {
    return PARSER;
  }

  @java.lang.Override
  public VectorField getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

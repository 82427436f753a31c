/*
 * Holds one immutable schema record with fifteen numbered fields and converts it to and from the
 * protocol buffer wire format: five strings, four booleans, one int32, four repeated message lists
 * and a packed list of int64 ids. Values enter through the nested Builder, either from setters or
 * from mergeFrom reading tagged input. They leave through buildPartial, which hands the builder's
 * storage to a new instance. Instances lazily cache their string forms, serialized size and hash
 * code. getSerializedSize must run before the packed id list is written, because it stores that
 * list's byte length for writeTo to use as a length prefix. Parsing goes through PARSER, which
 * wraps the builder's stream merge and attaches the partially read message to any failure.
 */
package io.milvus.grpc;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * &#64;brief Collection schema
 * </pre>
 *
 * Protobuf type {@code milvus.proto.schema.CollectionSchema}
 */
@SuppressWarnings("serial")
public final class CollectionSchema extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:milvus.proto.schema.CollectionSchema)
        CollectionSchemaOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use CollectionSchema.newBuilder() to construct.
    private CollectionSchema(GeneratedMessageV3.Builder<?> builder) {
        // Only the unknown-field state comes from the base builder here. Every scalar keeps its
        // declared default, and the four repeated message lists stay null until
        // Builder.buildPartialRepeatedFields assigns them right after this constructor returns.
        super(builder);
    }

    /**
     * Used for DEFAULT_INSTANCE and for newInstance. All four message lists are set to the shared
     * immutable empty list, and the id list is set to the shared empty long list, so an instance
     * made this way never exposes a null list to the getters, writeTo or hashCode.
     */
    private CollectionSchema() {
        name_ = "";
        description_ = "";
        fields_ = java.util.Collections.emptyList();
        properties_ = java.util.Collections.emptyList();
        functions_ = java.util.Collections.emptyList();
        dbName_ = "";
        structArrayFields_ = java.util.Collections.emptyList();
        externalSource_ = "";
        externalSpec_ = "";
        fileResourceIds_ = emptyLongList();
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
            UnusedPrivateParameter unused) {
        // The base class calls this when it needs a blank instance of this exact type. The result
        // equals the default instance but is a separate object.
        return new CollectionSchema();
    }

    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
        // The descriptor lists the fifteen field numbers, names and types. The reflective
        // setField, clearField and mergeFrom(Message) paths look fields up through it.
        return SchemaProto.internal_static_milvus_proto_schema_CollectionSchema_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // The accessor table maps descriptor fields to the getters and setters of this class and
        // of Builder. ensureFieldAccessorsInitialized binds those lazily on the first reflective
        // call, and later calls reuse the binding.
        return SchemaProto.internal_static_milvus_proto_schema_CollectionSchema_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        CollectionSchema.class, CollectionSchema.Builder.class);
    }

    public static final int NAME_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString with the same UTF-8 text. Parsing stores whatever the
     * stream gave, and the two getters swap in the other form on demand. volatile makes a
     * swapped-in form written by one thread visible to readers in other threads.
     */
    @SuppressWarnings("serial")
    private volatile Object name_ = "";

    /**
     * <pre>
     *collection name
     * </pre>
     *
     * <code>string name = 1;</code>
     *
     * @return The name.
     */
    @Override
    public String getName() {
        // Returns the cached String when present. Otherwise it decodes the stored bytes as UTF-8
        // and replaces the field with the String, so the decode cost is paid once. Only validated
        // UTF-8 reaches the field: the stream reader uses readStringRequireUtf8, and setNameBytes
        // checks its input.
        Object ref = name_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            name_ = s;
            return s;
        }
    }

    /**
     * <pre>
     *collection name
     * </pre>
     *
     * <code>string name = 1;</code>
     *
     * @return The bytes for name.
     */
    @Override
    public ByteString
    getNameBytes() {
        // The mirror of getName: a String is encoded to UTF-8 once and the ByteString replaces it,
        // so writeTo and size computation can reuse the bytes. getName can still convert back, so
        // neither getter loses information.
        Object ref = name_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            name_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int DESCRIPTION_FIELD_NUMBER = 2;
    /**
     * Same String-or-ByteString cache as name_, holding field 2.
     */
    @SuppressWarnings("serial")
    private volatile Object description_ = "";

    /**
     * <code>string description = 2;</code>
     *
     * @return The description.
     */
    @Override
    public String getDescription() {
        // Lazy UTF-8 decode with caching, as in getName.
        Object ref = description_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            description_ = s;
            return s;
        }
    }

    /**
     * <code>string description = 2;</code>
     *
     * @return The bytes for description.
     */
    @Override
    public ByteString
    getDescriptionBytes() {
        // Lazy UTF-8 encode with caching, as in getNameBytes.
        Object ref = description_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            description_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Field 3 is marked deprecated in the schema but is still read, written, compared and hashed
     * like the other booleans.
     */
    public static final int AUTOID_FIELD_NUMBER = 3;
    private boolean autoID_ = false;

    /**
     * <code>bool autoID = 3 [deprecated = true];</code>
     *
     * @return The autoID.
     */
    @Deprecated
    @Override
    public boolean getAutoID() {
        // Reads false when the field was absent from the input, because absence and false encode
        // the same way.
        return autoID_;
    }

    /**
     * The message's list is immutable. Builder either wraps it in Collections.unmodifiableList or
     * takes it from the nested builder's build, so the getters below hand it out directly without
     * copying.
     */
    public static final int FIELDS_FIELD_NUMBER = 4;
    @SuppressWarnings("serial")
    private List<FieldSchema> fields_;

    /**
     * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
     */
    @Override
    public List<FieldSchema> getFieldsList() {
        // Returns the stored list itself, not a copy. Attempts to modify it fail because it is
        // unmodifiable.
        return fields_;
    }

    /**
     * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
     */
    @Override
    public List<? extends FieldSchemaOrBuilder>
    getFieldsOrBuilderList() {
        // The same list object as getFieldsList, typed as the read-only OrBuilder view.
        return fields_;
    }

    /**
     * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
     */
    @Override
    public int getFieldsCount() {
        // Zero for a message that never received any field-4 record.
        return fields_.size();
    }

    /**
     * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
     */
    @Override
    public FieldSchema getFields(int index) {
        // Throws IndexOutOfBoundsException, following the List contract, when index is negative or
        // not less than getFieldsCount.
        return fields_.get(index);
    }

    /**
     * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
     */
    @Override
    public FieldSchemaOrBuilder getFieldsOrBuilder(
            int index) {
        // Same element as getFields(index). Each message is its own OrBuilder.
        return fields_.get(index);
    }

    /**
     * Field 5. Written only when true; an absent field reads back as false.
     */
    public static final int ENABLE_DYNAMIC_FIELD_FIELD_NUMBER = 5;
    private boolean enableDynamicField_ = false;

    /**
     * <code>bool enable_dynamic_field = 5;</code>
     *
     * @return The enableDynamicField.
     */
    @Override
    public boolean getEnableDynamicField() {
        return enableDynamicField_;
    }

    /**
     * Repeated field 6 of key/value messages. It follows the same immutable-list rules as fields_,
     * and its order is kept through writeTo and parsing.
     */
    public static final int PROPERTIES_FIELD_NUMBER = 6;
    @SuppressWarnings("serial")
    private List<KeyValuePair> properties_;

    /**
     * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
     */
    @Override
    public List<KeyValuePair> getPropertiesList() {
        // Returns the stored immutable list without copying.
        return properties_;
    }

    /**
     * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
     */
    @Override
    public List<? extends KeyValuePairOrBuilder>
    getPropertiesOrBuilderList() {
        return properties_;
    }

    /**
     * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
     */
    @Override
    public int getPropertiesCount() {
        // Number of key/value entries, counting duplicates of the same key separately, since
        // nothing here merges entries by key.
        return properties_.size();
    }

    /**
     * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
     */
    @Override
    public KeyValuePair getProperties(int index) {
        // Bounds follow the List contract: an index outside zero to count minus one throws.
        return properties_.get(index);
    }

    /**
     * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
     */
    @Override
    public KeyValuePairOrBuilder getPropertiesOrBuilder(
            int index) {
        return properties_.get(index);
    }

    /**
     * Repeated field 7. Same storage rules as fields_.
     */
    public static final int FUNCTIONS_FIELD_NUMBER = 7;
    @SuppressWarnings("serial")
    private List<FunctionSchema> functions_;

    /**
     * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
     */
    @Override
    public List<FunctionSchema> getFunctionsList() {
        // Returns the stored immutable list directly.
        return functions_;
    }

    /**
     * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
     */
    @Override
    public List<? extends FunctionSchemaOrBuilder>
    getFunctionsOrBuilderList() {
        return functions_;
    }

    /**
     * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
     */
    @Override
    public int getFunctionsCount() {
        // Zero when the input carried no field-7 records.
        return functions_.size();
    }

    /**
     * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
     */
    @Override
    public FunctionSchema getFunctions(int index) {
        // Index outside the list throws IndexOutOfBoundsException.
        return functions_.get(index);
    }

    /**
     * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
     */
    @Override
    public FunctionSchemaOrBuilder getFunctionsOrBuilder(
            int index) {
        return functions_.get(index);
    }

    /**
     * Same String-or-ByteString cache as name_, for field 8.
     */
    public static final int DBNAME_FIELD_NUMBER = 8;
    @SuppressWarnings("serial")
    private volatile Object dbName_ = "";

    /**
     * <code>string dbName = 8;</code>
     *
     * @return The dbName.
     */
    @Override
    public String getDbName() {
        // Lazy UTF-8 decode with caching, as in getName.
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
     * <code>string dbName = 8;</code>
     *
     * @return The bytes for dbName.
     */
    @Override
    public ByteString
    getDbNameBytes() {
        // Lazy UTF-8 encode with caching, as in getNameBytes.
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

    /**
     * Repeated field 9. Same immutable-list storage as fields_.
     */
    public static final int STRUCT_ARRAY_FIELDS_FIELD_NUMBER = 9;
    @SuppressWarnings("serial")
    private List<StructArrayFieldSchema> structArrayFields_;

    /**
     * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
     */
    @Override
    public List<StructArrayFieldSchema> getStructArrayFieldsList() {
        // Returns the stored immutable list without copying.
        return structArrayFields_;
    }

    /**
     * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
     */
    @Override
    public List<? extends StructArrayFieldSchemaOrBuilder>
    getStructArrayFieldsOrBuilderList() {
        return structArrayFields_;
    }

    /**
     * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
     */
    @Override
    public int getStructArrayFieldsCount() {
        // Element count of the struct-array list, zero when absent.
        return structArrayFields_.size();
    }

    /**
     * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
     */
    @Override
    public StructArrayFieldSchema getStructArrayFields(int index) {
        // Bounds follow the List contract.
        return structArrayFields_.get(index);
    }

    /**
     * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
     */
    @Override
    public StructArrayFieldSchemaOrBuilder getStructArrayFieldsOrBuilder(
            int index) {
        return structArrayFields_.get(index);
    }

    /**
     * Field 10, a signed 32-bit value. Zero is the default, so zero is never written and an absent
     * field reads back as zero.
     */
    public static final int VERSION_FIELD_NUMBER = 10;
    private int version_ = 0;

    /**
     * <code>int32 version = 10;</code>
     *
     * @return The version.
     */
    @Override
    public int getVersion() {
        return version_;
    }

    /**
     * Same String-or-ByteString cache as name_, for field 11.
     */
    public static final int EXTERNAL_SOURCE_FIELD_NUMBER = 11;
    @SuppressWarnings("serial")
    private volatile Object externalSource_ = "";

    /**
     * <code>string external_source = 11;</code>
     *
     * @return The externalSource.
     */
    @Override
    public String getExternalSource() {
        // Lazy UTF-8 decode with caching, as in getName.
        Object ref = externalSource_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            externalSource_ = s;
            return s;
        }
    }

    /**
     * <code>string external_source = 11;</code>
     *
     * @return The bytes for externalSource.
     */
    @Override
    public ByteString
    getExternalSourceBytes() {
        // Lazy UTF-8 encode with caching, as in getNameBytes.
        Object ref = externalSource_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            externalSource_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Same String-or-ByteString cache as name_, for field 12.
     */
    public static final int EXTERNAL_SPEC_FIELD_NUMBER = 12;
    @SuppressWarnings("serial")
    private volatile Object externalSpec_ = "";

    /**
     * <code>string external_spec = 12;</code>
     *
     * @return The externalSpec.
     */
    @Override
    public String getExternalSpec() {
        // Lazy UTF-8 decode with caching, as in getName.
        Object ref = externalSpec_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            externalSpec_ = s;
            return s;
        }
    }

    /**
     * <code>string external_spec = 12;</code>
     *
     * @return The bytes for externalSpec.
     */
    @Override
    public ByteString
    getExternalSpecBytes() {
        // Lazy UTF-8 encode with caching, as in getNameBytes.
        Object ref = externalSpec_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            externalSpec_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Field 13. Written only when true.
     */
    public static final int DO_PHYSICAL_BACKFILL_FIELD_NUMBER = 13;
    private boolean doPhysicalBackfill_ = false;

    /**
     * <code>bool do_physical_backfill = 13;</code>
     *
     * @return The doPhysicalBackfill.
     */
    @Override
    public boolean getDoPhysicalBackfill() {
        return doPhysicalBackfill_;
    }

    /**
     * Repeated int64 field 14, written packed. Internal.LongList stores primitive longs, so
     * getFileResourceIds(index) reads a value without boxing it.
     */
    public static final int FILE_RESOURCE_IDS_FIELD_NUMBER = 14;
    @SuppressWarnings("serial")
    private Internal.LongList fileResourceIds_ = emptyLongList();

    /**
     * <code>repeated int64 file_resource_ids = 14;</code>
     *
     * @return A list containing the fileResourceIds.
     */
    @Override
    public List<Long>
    getFileResourceIdsList() {
        // Returns the stored list itself. Builder.buildPartial0 makes it immutable before handing
        // it to a message, so callers cannot change it through this reference.
        return fileResourceIds_;
    }

    /**
     * <code>repeated int64 file_resource_ids = 14;</code>
     *
     * @return The count of fileResourceIds.
     */
    @Override
    public int getFileResourceIdsCount() {
        // Counts every id, including duplicates and zeros. Zero ids are written like any other
        // element inside the packed payload.
        return fileResourceIds_.size();
    }

    /**
     * <code>repeated int64 file_resource_ids = 14;</code>
     *
     * @param index The index of the element to return.
     * @return The fileResourceIds at the given index.
     */
    @Override
    public long getFileResourceIds(int index) {
        // Unboxed read. An out-of-range index throws like a List lookup.
        return fileResourceIds_.getLong(index);
    }

    /**
     * Byte length of the packed id payload, excluding its tag and length prefix. getSerializedSize
     * stores it and writeTo reads it. It starts at -1 and holds 0 after sizing an empty list.
     */
    private int fileResourceIdsMemoizedSerializedSize = -1;

    /**
     * Field 15. Written only when true.
     */
    public static final int ENABLE_NAMESPACE_FIELD_NUMBER = 15;
    private boolean enableNamespace_ = false;

    /**
     * <code>bool enable_namespace = 15;</code>
     *
     * @return The enableNamespace.
     */
    @Override
    public boolean getEnableNamespace() {
        return enableNamespace_;
    }

    /**
     * Cached answer of isInitialized: -1 means not yet checked, 1 means initialized. Nothing in
     * this class ever stores 0.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        // The schema has no required fields, so the first call records 1 and every call returns
        // true. The early returns only skip re-running that check.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Called for its side effect. It fills fileResourceIdsMemoizedSerializedSize, which is
        // written below as the packed list's length prefix. On a fresh instance, skipping this
        // call would leave the prefix at its initial -1.
        getSerializedSize();
        // Scalar presence follows proto3 rules: a string is written only when non-empty.
        // isStringEmpty accepts both the String and the ByteString form held in the field.
        if (!isStringEmpty(name_)) {
            GeneratedMessageV3.writeString(output, 1, name_);
        }
        if (!isStringEmpty(description_)) {
            GeneratedMessageV3.writeString(output, 2, description_);
        }
        // false is the default and is omitted. The reader then sees an absent field, which also
        // reads as false.
        if (autoID_ != false) {
            output.writeBool(3, autoID_);
        }
        // Each element is written as its own length-delimited record under tag number 4. A list of
        // three elements produces three records, and an empty list produces none.
        for (int i = 0; i < fields_.size(); i++) {
            output.writeMessage(4, fields_.get(i));
        }
        // Same omit-when-false rule as autoID.
        if (enableDynamicField_ != false) {
            output.writeBool(5, enableDynamicField_);
        }
        // Each key/value entry becomes a separate field-6 record, in list order.
        for (int i = 0; i < properties_.size(); i++) {
            output.writeMessage(6, properties_.get(i));
        }
        // Each function schema becomes a separate field-7 record.
        for (int i = 0; i < functions_.size(); i++) {
            output.writeMessage(7, functions_.get(i));
        }
        // Field 8 is omitted when its text is empty.
        if (!isStringEmpty(dbName_)) {
            GeneratedMessageV3.writeString(output, 8, dbName_);
        }
        // Each struct-array schema becomes a separate field-9 record.
        for (int i = 0; i < structArrayFields_.size(); i++) {
            output.writeMessage(9, structArrayFields_.get(i));
        }
        // Omitted when zero. A negative value is written sign-extended as a ten-byte varint,
        // following the standard int32 encoding.
        if (version_ != 0) {
            output.writeInt32(10, version_);
        }
        // Fields 11 and 12 follow the same non-empty rule as name.
        if (!isStringEmpty(externalSource_)) {
            GeneratedMessageV3.writeString(output, 11, externalSource_);
        }
        if (!isStringEmpty(externalSpec_)) {
            GeneratedMessageV3.writeString(output, 12, externalSpec_);
        }
        // Written only when true.
        if (doPhysicalBackfill_ != false) {
            output.writeBool(13, doPhysicalBackfill_);
        }
        // Packed encoding. 114 is the key (14 << 3) | 2, meaning field 14 with length-delimited
        // wire type. The key is followed by the payload length, then the bare varints. For ids [1,
        // 300] the output is 114, length 3, then the byte 0x01 and the two bytes 0xAC 0x02.
        if (getFileResourceIdsList().size() > 0) {
            output.writeUInt32NoTag(114);
            output.writeUInt32NoTag(fileResourceIdsMemoizedSerializedSize);
        }
        // Elements are written without per-value tags. When the list is empty this loop writes
        // nothing, matching the skipped header above.
        for (int i = 0; i < fileResourceIds_.size(); i++) {
            output.writeInt64NoTag(fileResourceIds_.getLong(i));
        }
        // Field 15 goes last among known fields, after the packed list, following field-number
        // order.
        if (enableNamespace_ != false) {
            output.writeBool(15, enableNamespace_);
        }
        // Unrecognized fields kept from parsing are written back after the known ones. Data from a
        // reader with a larger schema therefore survives a read-write cycle through this class.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until computed. The instance is immutable, so the first result stays
        // valid for every later call.
        int size = memoizedSize;
        if (size != -1) return size;

        // Each term below must mirror the matching branch in writeTo. A field counted here but
        // written differently there, or the reverse, would make the declared size disagree with
        // the bytes produced.
        size = 0;
        if (!isStringEmpty(name_)) {
            size += GeneratedMessageV3.computeStringSize(1, name_);
        }
        if (!isStringEmpty(description_)) {
            size += GeneratedMessageV3.computeStringSize(2, description_);
        }
        if (autoID_ != false) {
            // A true boolean with a one-byte key costs two bytes: the key and the value.
            size += CodedOutputStream.computeBoolSize(3, autoID_);
        }
        for (int i = 0; i < fields_.size(); i++) {
            // computeMessageSize includes the key, the element's length varint and the element's
            // own serialized size.
            size += CodedOutputStream.computeMessageSize(4, fields_.get(i));
        }
        if (enableDynamicField_ != false) {
            size += CodedOutputStream.computeBoolSize(5, enableDynamicField_);
        }
        for (int i = 0; i < properties_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(6, properties_.get(i));
        }
        for (int i = 0; i < functions_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(7, functions_.get(i));
        }
        if (!isStringEmpty(dbName_)) {
            size += GeneratedMessageV3.computeStringSize(8, dbName_);
        }
        for (int i = 0; i < structArrayFields_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(9, structArrayFields_.get(i));
        }
        if (version_ != 0) {
            // Same varint rule as writeTo: ten bytes for any negative value.
            size += CodedOutputStream.computeInt32Size(10, version_);
        }
        if (!isStringEmpty(externalSource_)) {
            size += GeneratedMessageV3.computeStringSize(11, externalSource_);
        }
        if (!isStringEmpty(externalSpec_)) {
            size += GeneratedMessageV3.computeStringSize(12, externalSpec_);
        }
        if (doPhysicalBackfill_ != false) {
            size += CodedOutputStream.computeBoolSize(13, doPhysicalBackfill_);
        }
        {
            // Sums the varint widths of the ids. For [1, 300], dataSize is 1 + 2 = 3.
            int dataSize = 0;
            for (int i = 0; i < fileResourceIds_.size(); i++) {
                dataSize += CodedOutputStream
                        .computeInt64SizeNoTag(fileResourceIds_.getLong(i));
            }
            size += dataSize;
            // A non-empty list adds one key byte, because 114 fits in one varint byte, plus the
            // width of the length varint. For [1, 300] that is 3 + 1 + 1 = 5 bytes in total.
            if (!getFileResourceIdsList().isEmpty()) {
                size += 1;
                size += CodedOutputStream
                        .computeInt32SizeNoTag(dataSize);
            }
            // Stored even when the list is empty, so the cache always matches the last size
            // computation that writeTo will rely on.
            fileResourceIdsMemoizedSerializedSize = dataSize;
        }
        if (enableNamespace_ != false) {
            size += CodedOutputStream.computeBoolSize(15, enableNamespace_);
        }
        // Bytes of retained unknown fields count toward the total, matching their write at the end
        // of writeTo.
        size += getUnknownFields().getSerializedSize();
        // Cached for later calls and for the length prefixes that outer messages compute when
        // embedding this one.
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity shortcut. Objects of other types are passed to the base class, which compares
        // through descriptors.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CollectionSchema)) {
            return super.equals(obj);
        }
        CollectionSchema other = (CollectionSchema) obj;

        // Strings are compared through their getters, so a String form in one message and a
        // ByteString form in the other still compare by decoded text.
        if (!getName()
                .equals(other.getName())) return false;
        if (!getDescription()
                .equals(other.getDescription())) return false;
        if (getAutoID()
                != other.getAutoID()) return false;
        // List equality is element by element and order-sensitive: [a, b] is not equal to [b, a].
        if (!getFieldsList()
                .equals(other.getFieldsList())) return false;
        if (getEnableDynamicField()
                != other.getEnableDynamicField()) return false;
        if (!getPropertiesList()
                .equals(other.getPropertiesList())) return false;
        if (!getFunctionsList()
                .equals(other.getFunctionsList())) return false;
        if (!getDbName()
                .equals(other.getDbName())) return false;
        if (!getStructArrayFieldsList()
                .equals(other.getStructArrayFieldsList())) return false;
        if (getVersion()
                != other.getVersion()) return false;
        if (!getExternalSource()
                .equals(other.getExternalSource())) return false;
        if (!getExternalSpec()
                .equals(other.getExternalSpec())) return false;
        if (getDoPhysicalBackfill()
                != other.getDoPhysicalBackfill()) return false;
        // Compares the id lists value by value, in order.
        if (!getFileResourceIdsList()
                .equals(other.getFileResourceIdsList())) return false;
        if (getEnableNamespace()
                != other.getEnableNamespace()) return false;
        // Retained unknown fields must also match. Two messages with equal known fields but
        // different unknown data are not equal.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed. A hash that happens to come out as zero is simply
        // recomputed on each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts from the descriptor's hash. For each field it then mixes in the field number and
        // the value's hash, so equal values in different fields still change the result
        // differently.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + NAME_FIELD_NUMBER;
        hash = (53 * hash) + getName().hashCode();
        hash = (37 * hash) + DESCRIPTION_FIELD_NUMBER;
        hash = (53 * hash) + getDescription().hashCode();
        hash = (37 * hash) + AUTOID_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getAutoID());
        // Empty repeated fields are skipped entirely. Scalars are always mixed in, even at their
        // defaults. Equal messages still produce equal hashes, because both sides take the same
        // branches.
        if (getFieldsCount() > 0) {
            hash = (37 * hash) + FIELDS_FIELD_NUMBER;
            hash = (53 * hash) + getFieldsList().hashCode();
        }
        hash = (37 * hash) + ENABLE_DYNAMIC_FIELD_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getEnableDynamicField());
        if (getPropertiesCount() > 0) {
            hash = (37 * hash) + PROPERTIES_FIELD_NUMBER;
            hash = (53 * hash) + getPropertiesList().hashCode();
        }
        if (getFunctionsCount() > 0) {
            hash = (37 * hash) + FUNCTIONS_FIELD_NUMBER;
            hash = (53 * hash) + getFunctionsList().hashCode();
        }
        hash = (37 * hash) + DBNAME_FIELD_NUMBER;
        hash = (53 * hash) + getDbName().hashCode();
        if (getStructArrayFieldsCount() > 0) {
            hash = (37 * hash) + STRUCT_ARRAY_FIELDS_FIELD_NUMBER;
            hash = (53 * hash) + getStructArrayFieldsList().hashCode();
        }
        hash = (37 * hash) + VERSION_FIELD_NUMBER;
        hash = (53 * hash) + getVersion();
        hash = (37 * hash) + EXTERNAL_SOURCE_FIELD_NUMBER;
        hash = (53 * hash) + getExternalSource().hashCode();
        hash = (37 * hash) + EXTERNAL_SPEC_FIELD_NUMBER;
        hash = (53 * hash) + getExternalSpec().hashCode();
        hash = (37 * hash) + DO_PHYSICAL_BACKFILL_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getDoPhysicalBackfill());
        if (getFileResourceIdsCount() > 0) {
            hash = (37 * hash) + FILE_RESOURCE_IDS_FIELD_NUMBER;
            hash = (53 * hash) + getFileResourceIdsList().hashCode();
        }
        hash = (37 * hash) + ENABLE_NAMESPACE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getEnableNamespace());
        // Unknown fields are mixed in last, matching their part in equals.
        hash = (29 * hash) + getUnknownFields().hashCode();
        // Cached because the message cannot change after construction.
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload hands its input to PARSER. Malformed input surfaces as
     * InvalidProtocolBufferException.
     */
    public static CollectionSchema parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static CollectionSchema parseFrom(
            ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static CollectionSchema parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static CollectionSchema parseFrom(
            ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Byte-array form. The whole array must hold exactly one encoded message.
     */
    public static CollectionSchema parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static CollectionSchema parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * parseWithIOException unwraps a protocol exception that carries an underlying stream error,
     * so read failures reach the caller as plain IOException.
     */
    public static CollectionSchema parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static CollectionSchema parseFrom(
            InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Delimited form: a varint byte count precedes the message, which lets several messages be
     * read one after another from a single stream.
     */
    public static CollectionSchema parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static CollectionSchema parseDelimitedFrom(
            InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads from an already positioned CodedInputStream, continuing from its current offset.
     */
    public static CollectionSchema parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static CollectionSchema parseFrom(
            CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // Type-generic entry point used by the base class. It gives the same fresh builder as
        // newBuilder.
        return newBuilder();
    }

    public static Builder newBuilder() {
        // toBuilder on the default instance takes the short branch and returns a blank Builder
        // with no fields set.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(CollectionSchema prototype) {
        // Starts blank, then copies each non-default field of prototype and appends its list
        // elements.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Merging from the default instance would copy nothing, so a plain new Builder is returned
        // directly.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent is notified through onChanged when this builder changes. Outer builders use
        // this to keep a nested builder's edits visible.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * <pre>
     *&#64;brief Collection schema
     * </pre>
     *
     * Protobuf type {@code milvus.proto.schema.CollectionSchema}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:milvus.proto.schema.CollectionSchema)
            CollectionSchemaOrBuilder {
        /**
         * Builder keeps its own mutable copies of every field and tracks them with bitField0_.
         * Each message list lives either in a plain list field or in a lazily created
         * RepeatedFieldBuilderV3, never in both at once.
         */
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return SchemaProto.internal_static_milvus_proto_schema_CollectionSchema_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            // Same accessor table as the message. Reflective setters on the builder resolve
            // through it.
            return SchemaProto.internal_static_milvus_proto_schema_CollectionSchema_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            CollectionSchema.class, CollectionSchema.Builder.class);
        }

        // Construct using io.milvus.grpc.CollectionSchema.newBuilder()
        private Builder() {

        }

        /**
         * Used when this builder is nested inside another. super(parent) records where change
         * notices go.
         */
        private Builder(
                BuilderParent parent) {
            super(parent);

        }

        @Override
        public Builder clear() {
            // Resets every field to its default and clears all presence bits. For a message list
            // that already has a nested builder, the plain list is nulled and the nested builder
            // is emptied, so storage stays in one place.
            super.clear();
            bitField0_ = 0;
            name_ = "";
            description_ = "";
            autoID_ = false;
            if (fieldsBuilder_ == null) {
                fields_ = java.util.Collections.emptyList();
            } else {
                fields_ = null;
                fieldsBuilder_.clear();
            }
            // Clearing bit 0x8 marks fields_ as the shared empty list rather than a private copy,
            // so the next write copies it first.
            bitField0_ = (bitField0_ & ~0x00000008);
            enableDynamicField_ = false;
            if (propertiesBuilder_ == null) {
                properties_ = java.util.Collections.emptyList();
            } else {
                properties_ = null;
                propertiesBuilder_.clear();
            }
            bitField0_ = (bitField0_ & ~0x00000020);
            if (functionsBuilder_ == null) {
                functions_ = java.util.Collections.emptyList();
            } else {
                functions_ = null;
                functionsBuilder_.clear();
            }
            bitField0_ = (bitField0_ & ~0x00000040);
            dbName_ = "";
            if (structArrayFieldsBuilder_ == null) {
                structArrayFields_ = java.util.Collections.emptyList();
            } else {
                structArrayFields_ = null;
                structArrayFieldsBuilder_.clear();
            }
            // Same reset for the struct-array list, keyed on bit 0x100.
            bitField0_ = (bitField0_ & ~0x00000100);
            version_ = 0;
            externalSource_ = "";
            externalSpec_ = "";
            doPhysicalBackfill_ = false;
            // Replaces the id list with the shared empty list rather than emptying the old one in
            // place, because the old one may already belong to a built message.
            fileResourceIds_ = emptyLongList();
            enableNamespace_ = false;
            return this;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
            return SchemaProto.internal_static_milvus_proto_schema_CollectionSchema_descriptor;
        }

        @Override
        public CollectionSchema getDefaultInstanceForType() {
            return CollectionSchema.getDefaultInstance();
        }

        @Override
        public CollectionSchema build() {
            // The schema has no required fields, so isInitialized is true and build returns the
            // same result as buildPartial.
            CollectionSchema result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public CollectionSchema buildPartial() {
            // The new message takes over the builder's storage instead of copying it. The repeated
            // lists are handed over first, and scalar values follow.
            CollectionSchema result = new CollectionSchema(this);
            buildPartialRepeatedFields(result);
            // When no bit is set, the result keeps the defaults from its constructor, and
            // buildPartial0 is skipped.
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            // onBuilt lets the base class mark this builder as clean for parent notifications.
            onBuilt();
            return result;
        }

        private void buildPartialRepeatedFields(
                CollectionSchema result) {
            if (fieldsBuilder_ == null) {
                // A set bit means fields_ is a private ArrayList. It is wrapped read-only and the
                // bit is cleared, so the next builder write copies the list before changing it and
                // the built message never sees that change.
                if (((bitField0_ & 0x00000008) != 0)) {
                    fields_ = java.util.Collections.unmodifiableList(fields_);
                    bitField0_ = (bitField0_ & ~0x00000008);
                }
                // When the bit is clear, fields_ is already an immutable list taken from elsewhere
                // and is shared as is.
                result.fields_ = fields_;
            } else {
                // With a nested builder present, its build produces the immutable list for the
                // message.
                result.fields_ = fieldsBuilder_.build();
            }
            if (propertiesBuilder_ == null) {
                // Properties follow the same wrap-and-release rule, keyed on bit 0x20.
                if (((bitField0_ & 0x00000020) != 0)) {
                    properties_ = java.util.Collections.unmodifiableList(properties_);
                    bitField0_ = (bitField0_ & ~0x00000020);
                }
                result.properties_ = properties_;
            } else {
                result.properties_ = propertiesBuilder_.build();
            }
            if (functionsBuilder_ == null) {
                // Functions use bit 0x40 for the same rule.
                if (((bitField0_ & 0x00000040) != 0)) {
                    functions_ = java.util.Collections.unmodifiableList(functions_);
                    bitField0_ = (bitField0_ & ~0x00000040);
                }
                result.functions_ = functions_;
            } else {
                result.functions_ = functionsBuilder_.build();
            }
            if (structArrayFieldsBuilder_ == null) {
                // Struct-array fields use bit 0x100 for the same rule.
                if (((bitField0_ & 0x00000100) != 0)) {
                    structArrayFields_ = java.util.Collections.unmodifiableList(structArrayFields_);
                    bitField0_ = (bitField0_ & ~0x00000100);
                }
                result.structArrayFields_ = structArrayFields_;
            } else {
                result.structArrayFields_ = structArrayFieldsBuilder_.build();
            }
        }

        private void buildPartial0(
                CollectionSchema result) {
            // Scalars are copied only when their bit is set. An unset field keeps the constructor
            // default, which equals the builder's own default, so the result is the same as
            // copying it.
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.name_ = name_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.description_ = description_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.autoID_ = autoID_;
            }
            if (((from_bitField0_ & 0x00000010) != 0)) {
                result.enableDynamicField_ = enableDynamicField_;
            }
            if (((from_bitField0_ & 0x00000080) != 0)) {
                result.dbName_ = dbName_;
            }
            if (((from_bitField0_ & 0x00000200) != 0)) {
                result.version_ = version_;
            }
            if (((from_bitField0_ & 0x00000400) != 0)) {
                result.externalSource_ = externalSource_;
            }
            if (((from_bitField0_ & 0x00000800) != 0)) {
                result.externalSpec_ = externalSpec_;
            }
            if (((from_bitField0_ & 0x00001000) != 0)) {
                result.doPhysicalBackfill_ = doPhysicalBackfill_;
            }
            if (((from_bitField0_ & 0x00002000) != 0)) {
                // The id list is frozen before the message shares it. Any later builder write then
                // goes through ensureFileResourceIdsIsMutable, which copies a frozen list first.
                fileResourceIds_.makeImmutable();
                result.fileResourceIds_ = fileResourceIds_;
            }
            if (((from_bitField0_ & 0x00004000) != 0)) {
                result.enableNamespace_ = enableNamespace_;
            }
        }

        @Override
        public Builder clone() {
            // The base clone copies the builder's state. The override narrows the return type.
            return super.clone();
        }

        @Override
        public Builder setField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            // Reflective setters find the concrete field through the accessor table and end up in
            // the typed setters or list methods of this class.
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(
                com.google.protobuf.Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                com.google.protobuf.Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // A message of this exact type takes the typed field-by-field merge. Any other message
            // is merged reflectively by matching descriptor fields.
            if (other instanceof CollectionSchema) {
                return mergeFrom((CollectionSchema) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(CollectionSchema other) {
            // The default instance has no non-default fields, so merging it changes nothing.
            if (other == CollectionSchema.getDefaultInstance()) return this;
            // Strings follow proto3 merge rules: a non-empty value in other overwrites this
            // builder's value, while an empty one leaves it untouched.
            if (!other.getName().isEmpty()) {
                name_ = other.name_;
                bitField0_ |= 0x00000001;
                onChanged();
            }
            if (!other.getDescription().isEmpty()) {
                description_ = other.description_;
                bitField0_ |= 0x00000002;
                onChanged();
            }
            // Scalars overwrite only when other holds a non-default value. A merge therefore
            // cannot reset a field to false or zero; the clear methods do that.
            if (other.getAutoID() != false) {
                setAutoID(other.getAutoID());
            }
            // Repeated fields append. For example, a builder holding [a] merged with other holding
            // [b, c] ends with [a, b, c].
            if (fieldsBuilder_ == null) {
                if (!other.fields_.isEmpty()) {
                    // When this builder's list is empty, other's immutable list is adopted without
                    // copying. The ownership bit is cleared, so a later write copies it before
                    // changing it.
                    if (fields_.isEmpty()) {
                        fields_ = other.fields_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                    } else {
                        ensureFieldsIsMutable();
                        fields_.addAll(other.fields_);
                    }
                    onChanged();
                }
            } else {
                if (!other.fields_.isEmpty()) {
                    // An empty nested builder is discarded and other's list is adopted, as in the
                    // plain case. A new nested builder is created right away only when
                    // alwaysUseFieldBuilders is on.
                    if (fieldsBuilder_.isEmpty()) {
                        fieldsBuilder_.dispose();
                        fieldsBuilder_ = null;
                        fields_ = other.fields_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                        fieldsBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getFieldsFieldBuilder() : null;
                    } else {
                        // A non-empty nested builder keeps its elements and receives other's
                        // elements appended after them.
                        fieldsBuilder_.addAllMessages(other.fields_);
                    }
                }
            }
            // Same non-default overwrite rule as autoID.
            if (other.getEnableDynamicField() != false) {
                setEnableDynamicField(other.getEnableDynamicField());
            }
            // Properties use the same append-or-adopt logic as fields.
            if (propertiesBuilder_ == null) {
                if (!other.properties_.isEmpty()) {
                    if (properties_.isEmpty()) {
                        properties_ = other.properties_;
                        bitField0_ = (bitField0_ & ~0x00000020);
                    } else {
                        ensurePropertiesIsMutable();
                        properties_.addAll(other.properties_);
                    }
                    onChanged();
                }
            } else {
                if (!other.properties_.isEmpty()) {
                    if (propertiesBuilder_.isEmpty()) {
                        propertiesBuilder_.dispose();
                        propertiesBuilder_ = null;
                        properties_ = other.properties_;
                        bitField0_ = (bitField0_ & ~0x00000020);
                        propertiesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getPropertiesFieldBuilder() : null;
                    } else {
                        propertiesBuilder_.addAllMessages(other.properties_);
                    }
                }
            }
            // Functions use the same append-or-adopt logic.
            if (functionsBuilder_ == null) {
                if (!other.functions_.isEmpty()) {
                    if (functions_.isEmpty()) {
                        functions_ = other.functions_;
                        bitField0_ = (bitField0_ & ~0x00000040);
                    } else {
                        ensureFunctionsIsMutable();
                        functions_.addAll(other.functions_);
                    }
                    onChanged();
                }
            } else {
                if (!other.functions_.isEmpty()) {
                    if (functionsBuilder_.isEmpty()) {
                        functionsBuilder_.dispose();
                        functionsBuilder_ = null;
                        functions_ = other.functions_;
                        bitField0_ = (bitField0_ & ~0x00000040);
                        functionsBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getFunctionsFieldBuilder() : null;
                    } else {
                        functionsBuilder_.addAllMessages(other.functions_);
                    }
                }
            }
            // Non-empty database name in other overwrites this one.
            if (!other.getDbName().isEmpty()) {
                dbName_ = other.dbName_;
                bitField0_ |= 0x00000080;
                onChanged();
            }
            // Struct-array fields use the same append-or-adopt logic.
            if (structArrayFieldsBuilder_ == null) {
                if (!other.structArrayFields_.isEmpty()) {
                    if (structArrayFields_.isEmpty()) {
                        structArrayFields_ = other.structArrayFields_;
                        bitField0_ = (bitField0_ & ~0x00000100);
                    } else {
                        ensureStructArrayFieldsIsMutable();
                        structArrayFields_.addAll(other.structArrayFields_);
                    }
                    onChanged();
                }
            } else {
                if (!other.structArrayFields_.isEmpty()) {
                    if (structArrayFieldsBuilder_.isEmpty()) {
                        structArrayFieldsBuilder_.dispose();
                        structArrayFieldsBuilder_ = null;
                        structArrayFields_ = other.structArrayFields_;
                        bitField0_ = (bitField0_ & ~0x00000100);
                        structArrayFieldsBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getStructArrayFieldsFieldBuilder() : null;
                    } else {
                        structArrayFieldsBuilder_.addAllMessages(other.structArrayFields_);
                    }
                }
            }
            // A zero version in other leaves this builder's version unchanged.
            if (other.getVersion() != 0) {
                setVersion(other.getVersion());
            }
            if (!other.getExternalSource().isEmpty()) {
                externalSource_ = other.externalSource_;
                bitField0_ |= 0x00000400;
                onChanged();
            }
            if (!other.getExternalSpec().isEmpty()) {
                externalSpec_ = other.externalSpec_;
                bitField0_ |= 0x00000800;
                onChanged();
            }
            if (other.getDoPhysicalBackfill() != false) {
                setDoPhysicalBackfill(other.getDoPhysicalBackfill());
            }
            // Ids append like the message lists. When this builder's list is empty, other's list
            // is frozen and adopted, and bit 0x2000 is still set. Here the bit means there is
            // content for buildPartial0 to transfer, not that the list is owned.
            if (!other.fileResourceIds_.isEmpty()) {
                if (fileResourceIds_.isEmpty()) {
                    fileResourceIds_ = other.fileResourceIds_;
                    fileResourceIds_.makeImmutable();
                    bitField0_ |= 0x00002000;
                } else {
                    // A non-empty list is copied if frozen, then other's ids are appended after
                    // the existing ones.
                    ensureFileResourceIdsIsMutable();
                    fileResourceIds_.addAll(other.fileResourceIds_);
                }
                onChanged();
            }
            if (other.getEnableNamespace() != false) {
                setEnableNamespace(other.getEnableNamespace());
            }
            // Unknown fields from other are merged into this builder's set, so data outside the
            // schema survives the merge.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No required fields, so a builder is always buildable.
            return true;
        }

        @Override
        @SuppressWarnings("checkstyle:EmptyBlock")
        public Builder mergeFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // A null registry is rejected up front, before any bytes are consumed.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of input or of the current limit, which ends
                    // the loop. Each other tag is (field number << 3) | wire type: 10 is field 1
                    // as a length-delimited record, and 24 is field 3 as a varint.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            // Strings are validated as UTF-8 while reading. Invalid bytes raise
                            // InvalidProtocolBufferException instead of being stored.
                            name_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 10
                        case 18: {
                            description_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 18
                        // A boolean arrives as a varint. A later occurrence of the same field
                        // overwrites the earlier one, so the last value wins.
                        case 24: {
                            autoID_ = input.readBool();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 24
                        // Tag 34 is field 4 as a length-delimited record. Each occurrence carries
                        // one element, parsed with the element type's own parser and appended in
                        // arrival order.
                        case 34: {
                            FieldSchema m =
                                    input.readMessage(
                                            FieldSchema.parser(),
                                            extensionRegistry);
                            if (fieldsBuilder_ == null) {
                                ensureFieldsIsMutable();
                                fields_.add(m);
                            } else {
                                fieldsBuilder_.addMessage(m);
                            }
                            break;
                        } // case 34
                        // Tag 40 is field 5 as a varint.
                        case 40: {
                            enableDynamicField_ = input.readBool();
                            bitField0_ |= 0x00000010;
                            break;
                        } // case 40
                        // Tag 50 is field 6. Each record appends one key/value entry.
                        case 50: {
                            KeyValuePair m =
                                    input.readMessage(
                                            KeyValuePair.parser(),
                                            extensionRegistry);
                            if (propertiesBuilder_ == null) {
                                ensurePropertiesIsMutable();
                                properties_.add(m);
                            } else {
                                propertiesBuilder_.addMessage(m);
                            }
                            break;
                        } // case 50
                        // Tag 58 is field 7. Each record appends one function schema.
                        case 58: {
                            FunctionSchema m =
                                    input.readMessage(
                                            FunctionSchema.parser(),
                                            extensionRegistry);
                            if (functionsBuilder_ == null) {
                                ensureFunctionsIsMutable();
                                functions_.add(m);
                            } else {
                                functionsBuilder_.addMessage(m);
                            }
                            break;
                        } // case 58
                        // Tag 66 is field 8, a string with UTF-8 validation.
                        case 66: {
                            dbName_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000080;
                            break;
                        } // case 66
                        // Tag 74 is field 9. Each record appends one struct-array schema.
                        case 74: {
                            StructArrayFieldSchema m =
                                    input.readMessage(
                                            StructArrayFieldSchema.parser(),
                                            extensionRegistry);
                            if (structArrayFieldsBuilder_ == null) {
                                ensureStructArrayFieldsIsMutable();
                                structArrayFields_.add(m);
                            } else {
                                structArrayFieldsBuilder_.addMessage(m);
                            }
                            break;
                        } // case 74
                        // Tag 80 is field 10. readInt32 takes the low 32 bits of the varint, so a
                        // ten-byte negative value decodes back to the original int.
                        case 80: {
                            version_ = input.readInt32();
                            bitField0_ |= 0x00000200;
                            break;
                        } // case 80
                        // Tags 90 and 98 are fields 11 and 12, both validated strings.
                        case 90: {
                            externalSource_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000400;
                            break;
                        } // case 90
                        case 98: {
                            externalSpec_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000800;
                            break;
                        } // case 98
                        // Tag 104 is field 13 as a varint boolean.
                        case 104: {
                            doPhysicalBackfill_ = input.readBool();
                            bitField0_ |= 0x00001000;
                            break;
                        } // case 104
                        // Tag 112 is field 14 in unpacked form, one varint per tag. Accepting it
                        // as well as the packed form lets input from either writer style parse
                        // into the same list.
                        case 112: {
                            long v = input.readInt64();
                            ensureFileResourceIdsIsMutable();
                            fileResourceIds_.addLong(v);
                            break;
                        } // case 112
                        // Tag 114 is the packed form. pushLimit confines reads to the declared
                        // length, the loop reads varints until no bytes remain inside it, and
                        // popLimit restores the outer bound. A length of 3 followed by 0x01 0xAC
                        // 0x02 appends 1 and 300.
                        case 114: {
                            int length = input.readRawVarint32();
                            int limit = input.pushLimit(length);
                            ensureFileResourceIdsIsMutable();
                            while (input.getBytesUntilLimit() > 0) {
                                fileResourceIds_.addLong(input.readInt64());
                            }
                            input.popLimit(limit);
                            break;
                        } // case 114
                        case 120: {
                            enableNamespace_ = input.readBool();
                            bitField0_ |= 0x00004000;
                            break;
                        } // case 120
                        // Unrecognized tags go into the unknown field set. parseUnknownField
                        // returns false only for an end-group tag, which stops the loop.
                        default: {
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // If the protocol exception wraps an I/O error from the underlying stream, the
                // original IOException is rethrown instead.
                throw e.unwrapIOException();
            } finally {
                // Runs on success and on failure, so a parent builder is told about fields already
                // merged before an error.
                onChanged();
            } // finally
            return this;
        }

        /**
         * One bit per field number n at position n - 1: 0x1 is name, 0x8 is fields, 0x200 is
         * version, 0x4000 is enableNamespace. For scalars a bit means the value was set and
         * buildPartial0 copies it. For the four message lists it means the list is a private
         * mutable copy. Setting name and version alone gives 0x201.
         */
        private int bitField0_;

        /**
         * Same String-or-ByteString storage as in the message, but not volatile, because a builder
         * is used from one thread at a time.
         */
        private Object name_ = "";

        /**
         * <pre>
         *collection name
         * </pre>
         *
         * <code>string name = 1;</code>
         *
         * @return The name.
         */
        public String getName() {
            // Decodes stored bytes once and caches the String, as the message getter does.
            Object ref = name_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                name_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <pre>
         *collection name
         * </pre>
         *
         * <code>string name = 1;</code>
         *
         * @return The bytes for name.
         */
        public ByteString
        getNameBytes() {
            // Encodes a stored String once and caches the bytes.
            Object ref = name_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                name_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         *collection name
         * </pre>
         *
         * <code>string name = 1;</code>
         *
         * @param value The name to set.
         * @return This builder for chaining.
         */
        public Builder setName(
                String value) {
            // Null is rejected. An empty string is accepted and marks the bit, but the built
            // message still omits it when writing, because empty equals the default.
            if (value == null) {
                throw new NullPointerException();
            }
            name_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * <pre>
         *collection name
         * </pre>
         *
         * <code>string name = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearName() {
            // Resets to the default instance's value and clears the bit, so buildPartial0 leaves
            // the result's default in place.
            name_ = getDefaultInstance().getName();
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
            return this;
        }

        /**
         * <pre>
         *collection name
         * </pre>
         *
         * <code>string name = 1;</code>
         *
         * @param value The bytes for name to set.
         * @return This builder for chaining.
         */
        public Builder setNameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are rejected here, so every later getName decode
            // works on valid text.
            checkByteStringIsUtf8(value);
            name_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * Builder storage for field 2, using the same two-form cache.
         */
        private Object description_ = "";

        /**
         * <code>string description = 2;</code>
         *
         * @return The description.
         */
        public String getDescription() {
            // Decode-and-cache, as in the builder's getName.
            Object ref = description_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                description_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string description = 2;</code>
         *
         * @return The bytes for description.
         */
        public ByteString
        getDescriptionBytes() {
            // Encode-and-cache, as in the builder's getNameBytes.
            Object ref = description_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                description_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string description = 2;</code>
         *
         * @param value The description to set.
         * @return This builder for chaining.
         */
        public Builder setDescription(
                String value) {
            // Null is rejected. An empty value is stored and flagged but not written on
            // serialization.
            if (value == null) {
                throw new NullPointerException();
            }
            description_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <code>string description = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearDescription() {
            // Restores the empty default and clears bit 0x2.
            description_ = getDefaultInstance().getDescription();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }

        /**
         * <code>string description = 2;</code>
         *
         * @param value The bytes for description to set.
         * @return This builder for chaining.
         */
        public Builder setDescriptionBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects invalid UTF-8 before storing the bytes.
            checkByteStringIsUtf8(value);
            description_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * Builder copy of field 3, defaulting to false.
         */
        private boolean autoID_;

        /**
         * <code>bool autoID = 3 [deprecated = true];</code>
         *
         * @return The autoID.
         */
        @Deprecated
        @Override
        public boolean getAutoID() {
            return autoID_;
        }

        /**
         * <code>bool autoID = 3 [deprecated = true];</code>
         *
         * @param value The autoID to set.
         * @return This builder for chaining.
         */
        @Deprecated
        public Builder setAutoID(boolean value) {

            // Even false marks bit 0x4. buildPartial0 then copies false, which matches the default
            // anyway.
            autoID_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * <code>bool autoID = 3 [deprecated = true];</code>
         *
         * @return This builder for chaining.
         */
        @Deprecated
        public Builder clearAutoID() {
            // Clears the bit and restores false.
            bitField0_ = (bitField0_ & ~0x00000004);
            autoID_ = false;
            onChanged();
            return this;
        }

        /**
         * Starts as the shared immutable empty list. It becomes null once fieldsBuilder_ exists,
         * because exactly one of the two holds the live elements at any time.
         */
        private List<FieldSchema> fields_ =
                java.util.Collections.emptyList();

        /**
         * Copy-on-write: the first write after construction, adoption from a merge, or a build
         * copies the current list into a fresh ArrayList and sets bit 0x8. Later writes go
         * straight to that copy.
         */
        private void ensureFieldsIsMutable() {
            if (!((bitField0_ & 0x00000008) != 0)) {
                fields_ = new ArrayList<FieldSchema>(fields_);
                bitField0_ |= 0x00000008;
            }
        }

        /**
         * Created only when a caller asks for element builders. After that, every list method in
         * this builder routes through it instead of fields_.
         */
        private RepeatedFieldBuilderV3<
                FieldSchema, FieldSchema.Builder, FieldSchemaOrBuilder> fieldsBuilder_;

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public List<FieldSchema> getFieldsList() {
            // Returns a read-only view of the current list, so callers cannot bypass
            // ensureFieldsIsMutable. A later copy-on-write replaces fields_, and the view then no
            // longer tracks the builder.
            if (fieldsBuilder_ == null) {
                return java.util.Collections.unmodifiableList(fields_);
            } else {
                return fieldsBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public int getFieldsCount() {
            // Reads the count from whichever storage is live.
            if (fieldsBuilder_ == null) {
                return fields_.size();
            } else {
                return fieldsBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public FieldSchema getFields(int index) {
            // Reads from the live storage. Out-of-range indexes throw.
            if (fieldsBuilder_ == null) {
                return fields_.get(index);
            } else {
                return fieldsBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public Builder setFields(
                int index, FieldSchema value) {
            // Null is rejected before copy-on-write runs, so a failed call leaves the list
            // unchanged.
            if (fieldsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureFieldsIsMutable();
                fields_.set(index, value);
                onChanged();
            } else {
                fieldsBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public Builder setFields(
                int index, FieldSchema.Builder builderForValue) {
            // builderForValue is built at call time. Later edits to that builder do not reach the
            // stored element.
            if (fieldsBuilder_ == null) {
                ensureFieldsIsMutable();
                fields_.set(index, builderForValue.build());
                onChanged();
            } else {
                fieldsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public Builder addFields(FieldSchema value) {
            // Appends at the end after the copy-on-write check.
            if (fieldsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureFieldsIsMutable();
                fields_.add(value);
                onChanged();
            } else {
                fieldsBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public Builder addFields(
                int index, FieldSchema value) {
            // Inserts at index, shifting later elements right. index may equal the count, which
            // appends.
            if (fieldsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureFieldsIsMutable();
                fields_.add(index, value);
                onChanged();
            } else {
                fieldsBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public Builder addFields(
                FieldSchema.Builder builderForValue) {
            // Appends the built value, snapshotting builderForValue as setFields does.
            if (fieldsBuilder_ == null) {
                ensureFieldsIsMutable();
                fields_.add(builderForValue.build());
                onChanged();
            } else {
                fieldsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public Builder addFields(
                int index, FieldSchema.Builder builderForValue) {
            if (fieldsBuilder_ == null) {
                ensureFieldsIsMutable();
                fields_.add(index, builderForValue.build());
                onChanged();
            } else {
                fieldsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public Builder addAllFields(
                Iterable<? extends FieldSchema> values) {
            if (fieldsBuilder_ == null) {
                ensureFieldsIsMutable();
                // Copies every element of values into the owned list.
                // AbstractMessageLite.Builder.addAll rejects null elements.
                com.google.protobuf.AbstractMessageLite.Builder.addAll(
                        values, fields_);
                onChanged();
            } else {
                fieldsBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public Builder clearFields() {
            // Reverts to the shared empty list and clears the ownership bit rather than emptying
            // the current list, which a built message may share.
            if (fieldsBuilder_ == null) {
                fields_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000008);
                onChanged();
            } else {
                fieldsBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public Builder removeFields(int index) {
            // Removes the element at index, shifting later ones left. Copy-on-write runs first so
            // a shared list is never altered.
            if (fieldsBuilder_ == null) {
                ensureFieldsIsMutable();
                fields_.remove(index);
                onChanged();
            } else {
                fieldsBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public FieldSchema.Builder getFieldsBuilder(
                int index) {
            // Forces the switch to nested-builder storage and returns the element's builder. Edits
            // through it show up in the next build.
            return getFieldsFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public FieldSchemaOrBuilder getFieldsOrBuilder(
                int index) {
            // Returns a built element or, with a nested builder, a live builder view of it.
            if (fieldsBuilder_ == null) {
                return fields_.get(index);
            } else {
                return fieldsBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public List<? extends FieldSchemaOrBuilder>
        getFieldsOrBuilderList() {
            // With a nested builder, the list may mix built messages and live builders.
            if (fieldsBuilder_ != null) {
                return fieldsBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(fields_);
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public FieldSchema.Builder addFieldsBuilder() {
            // Appends a default element and returns its builder, switching storage to the nested
            // builder if needed.
            return getFieldsFieldBuilder().addBuilder(
                    FieldSchema.getDefaultInstance());
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public FieldSchema.Builder addFieldsBuilder(
                int index) {
            // Inserts a default element at index and returns its builder.
            return getFieldsFieldBuilder().addBuilder(
                    index, FieldSchema.getDefaultInstance());
        }

        /**
         * <code>repeated .milvus.proto.schema.FieldSchema fields = 4;</code>
         */
        public List<FieldSchema.Builder>
        getFieldsBuilderList() {
            // Returns the builders of all elements, creating them on demand through the nested
            // builder.
            return getFieldsFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                FieldSchema, FieldSchema.Builder, FieldSchemaOrBuilder>
        getFieldsFieldBuilder() {
            // On first use, the current list and whether it is privately owned are handed to the
            // nested builder, and fields_ is then nulled so no code reads a stale copy. isClean
            // tells the nested builder whether this builder has unreported changes.
            if (fieldsBuilder_ == null) {
                fieldsBuilder_ = new RepeatedFieldBuilderV3<
                        FieldSchema, FieldSchema.Builder, FieldSchemaOrBuilder>(
                        fields_,
                        ((bitField0_ & 0x00000008) != 0),
                        getParentForChildren(),
                        isClean());
                fields_ = null;
            }
            return fieldsBuilder_;
        }

        /**
         * Builder copy of field 5.
         */
        private boolean enableDynamicField_;

        /**
         * <code>bool enable_dynamic_field = 5;</code>
         *
         * @return The enableDynamicField.
         */
        @Override
        public boolean getEnableDynamicField() {
            return enableDynamicField_;
        }

        /**
         * <code>bool enable_dynamic_field = 5;</code>
         *
         * @param value The enableDynamicField to set.
         * @return This builder for chaining.
         */
        public Builder setEnableDynamicField(boolean value) {

            // Any value, including false, marks bit 0x10 for buildPartial0.
            enableDynamicField_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        /**
         * <code>bool enable_dynamic_field = 5;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearEnableDynamicField() {
            // Clears the bit and restores false.
            bitField0_ = (bitField0_ & ~0x00000010);
            enableDynamicField_ = false;
            onChanged();
            return this;
        }

        /**
         * Same dual storage as fields_: this list or propertiesBuilder_, with bit 0x20 meaning a
         * private copy.
         */
        private List<KeyValuePair> properties_ =
                java.util.Collections.emptyList();

        /**
         * Copy-on-write for properties, keyed on bit 0x20.
         */
        private void ensurePropertiesIsMutable() {
            if (!((bitField0_ & 0x00000020) != 0)) {
                properties_ = new ArrayList<KeyValuePair>(properties_);
                bitField0_ |= 0x00000020;
            }
        }

        /**
         * Lazily created nested builder for key/value entries. Once present, it holds the
         * elements.
         */
        private RepeatedFieldBuilderV3<
                KeyValuePair, KeyValuePair.Builder, KeyValuePairOrBuilder> propertiesBuilder_;

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public List<KeyValuePair> getPropertiesList() {
            // Read-only view of the plain list, or the nested builder's message list.
            if (propertiesBuilder_ == null) {
                return java.util.Collections.unmodifiableList(properties_);
            } else {
                return propertiesBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public int getPropertiesCount() {
            // Count from whichever storage is live.
            if (propertiesBuilder_ == null) {
                return properties_.size();
            } else {
                return propertiesBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public KeyValuePair getProperties(int index) {
            // Lookup from the live storage. Bad indexes throw.
            if (propertiesBuilder_ == null) {
                return properties_.get(index);
            } else {
                return propertiesBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public Builder setProperties(
                int index, KeyValuePair value) {
            // Null is rejected before copying, then the element at index is replaced.
            if (propertiesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePropertiesIsMutable();
                properties_.set(index, value);
                onChanged();
            } else {
                propertiesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public Builder setProperties(
                int index, KeyValuePair.Builder builderForValue) {
            // Builds builderForValue now and stores the snapshot.
            if (propertiesBuilder_ == null) {
                ensurePropertiesIsMutable();
                properties_.set(index, builderForValue.build());
                onChanged();
            } else {
                propertiesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public Builder addProperties(KeyValuePair value) {
            // Null check, copy-on-write, then append.
            if (propertiesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePropertiesIsMutable();
                properties_.add(value);
                onChanged();
            } else {
                propertiesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public Builder addProperties(
                int index, KeyValuePair value) {
            // Inserts at index. Equal to the count means append.
            if (propertiesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePropertiesIsMutable();
                properties_.add(index, value);
                onChanged();
            } else {
                propertiesBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public Builder addProperties(
                KeyValuePair.Builder builderForValue) {
            // Appends a snapshot of builderForValue.
            if (propertiesBuilder_ == null) {
                ensurePropertiesIsMutable();
                properties_.add(builderForValue.build());
                onChanged();
            } else {
                propertiesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public Builder addProperties(
                int index, KeyValuePair.Builder builderForValue) {
            // Inserts a snapshot of builderForValue at index.
            if (propertiesBuilder_ == null) {
                ensurePropertiesIsMutable();
                properties_.add(index, builderForValue.build());
                onChanged();
            } else {
                propertiesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public Builder addAllProperties(
                Iterable<? extends KeyValuePair> values) {
            // Bulk append after the copy-on-write check.
            if (propertiesBuilder_ == null) {
                ensurePropertiesIsMutable();
                com.google.protobuf.AbstractMessageLite.Builder.addAll(
                        values, properties_);
                onChanged();
            } else {
                propertiesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public Builder clearProperties() {
            // Back to the shared empty list with bit 0x20 cleared.
            if (propertiesBuilder_ == null) {
                properties_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000020);
                onChanged();
            } else {
                propertiesBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public Builder removeProperties(int index) {
            // Copy-on-write, then removal that shifts later entries left.
            if (propertiesBuilder_ == null) {
                ensurePropertiesIsMutable();
                properties_.remove(index);
                onChanged();
            } else {
                propertiesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public KeyValuePair.Builder getPropertiesBuilder(
                int index) {
            // Switches to nested-builder storage and returns the entry's builder.
            return getPropertiesFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public KeyValuePairOrBuilder getPropertiesOrBuilder(
                int index) {
            // Built entry, or a live builder view when a nested builder exists.
            if (propertiesBuilder_ == null) {
                return properties_.get(index);
            } else {
                return propertiesBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public List<? extends KeyValuePairOrBuilder>
        getPropertiesOrBuilderList() {
            // The nested builder's mixed view, or a read-only view of the plain list.
            if (propertiesBuilder_ != null) {
                return propertiesBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(properties_);
            }
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public KeyValuePair.Builder addPropertiesBuilder() {
            // Appends a default entry and returns its builder.
            return getPropertiesFieldBuilder().addBuilder(
                    KeyValuePair.getDefaultInstance());
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public KeyValuePair.Builder addPropertiesBuilder(
                int index) {
            // Inserts a default entry at index and returns its builder.
            return getPropertiesFieldBuilder().addBuilder(
                    index, KeyValuePair.getDefaultInstance());
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair properties = 6;</code>
         */
        public List<KeyValuePair.Builder>
        getPropertiesBuilderList() {
            // Builders for every entry, created on demand.
            return getPropertiesFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                KeyValuePair, KeyValuePair.Builder, KeyValuePairOrBuilder>
        getPropertiesFieldBuilder() {
            // Hands the list and its ownership flag to a new nested builder, then nulls
            // properties_.
            if (propertiesBuilder_ == null) {
                propertiesBuilder_ = new RepeatedFieldBuilderV3<
                        KeyValuePair, KeyValuePair.Builder, KeyValuePairOrBuilder>(
                        properties_,
                        ((bitField0_ & 0x00000020) != 0),
                        getParentForChildren(),
                        isClean());
                properties_ = null;
            }
            return propertiesBuilder_;
        }

        /**
         * Dual storage for functions. Bit 0x40 marks a private copy.
         */
        private List<FunctionSchema> functions_ =
                java.util.Collections.emptyList();

        /**
         * Copy-on-write for functions, keyed on bit 0x40.
         */
        private void ensureFunctionsIsMutable() {
            if (!((bitField0_ & 0x00000040) != 0)) {
                functions_ = new ArrayList<FunctionSchema>(functions_);
                bitField0_ |= 0x00000040;
            }
        }

        /**
         * Lazily created nested builder for function schemas.
         */
        private RepeatedFieldBuilderV3<
                FunctionSchema, FunctionSchema.Builder, FunctionSchemaOrBuilder> functionsBuilder_;

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public List<FunctionSchema> getFunctionsList() {
            // Read-only view of the plain list, or the nested builder's list.
            if (functionsBuilder_ == null) {
                return java.util.Collections.unmodifiableList(functions_);
            } else {
                return functionsBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public int getFunctionsCount() {
            // Count from the live storage.
            if (functionsBuilder_ == null) {
                return functions_.size();
            } else {
                return functionsBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public FunctionSchema getFunctions(int index) {
            // Lookup from the live storage.
            if (functionsBuilder_ == null) {
                return functions_.get(index);
            } else {
                return functionsBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public Builder setFunctions(
                int index, FunctionSchema value) {
            // Null rejected, then replacement at index after copy-on-write.
            if (functionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureFunctionsIsMutable();
                functions_.set(index, value);
                onChanged();
            } else {
                functionsBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public Builder setFunctions(
                int index, FunctionSchema.Builder builderForValue) {
            // Stores a snapshot built from builderForValue.
            if (functionsBuilder_ == null) {
                ensureFunctionsIsMutable();
                functions_.set(index, builderForValue.build());
                onChanged();
            } else {
                functionsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public Builder addFunctions(FunctionSchema value) {
            // Null check, copy-on-write, then append.
            if (functionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureFunctionsIsMutable();
                functions_.add(value);
                onChanged();
            } else {
                functionsBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public Builder addFunctions(
                int index, FunctionSchema value) {
            // Insert at index. The count itself is a valid position.
            if (functionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureFunctionsIsMutable();
                functions_.add(index, value);
                onChanged();
            } else {
                functionsBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public Builder addFunctions(
                FunctionSchema.Builder builderForValue) {
            // Appends a built snapshot.
            if (functionsBuilder_ == null) {
                ensureFunctionsIsMutable();
                functions_.add(builderForValue.build());
                onChanged();
            } else {
                functionsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public Builder addFunctions(
                int index, FunctionSchema.Builder builderForValue) {
            // Inserts a built snapshot at index.
            if (functionsBuilder_ == null) {
                ensureFunctionsIsMutable();
                functions_.add(index, builderForValue.build());
                onChanged();
            } else {
                functionsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public Builder addAllFunctions(
                Iterable<? extends FunctionSchema> values) {
            // Bulk append into the owned list.
            if (functionsBuilder_ == null) {
                ensureFunctionsIsMutable();
                com.google.protobuf.AbstractMessageLite.Builder.addAll(
                        values, functions_);
                onChanged();
            } else {
                functionsBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public Builder clearFunctions() {
            // Shared empty list, bit 0x40 cleared.
            if (functionsBuilder_ == null) {
                functions_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000040);
                onChanged();
            } else {
                functionsBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public Builder removeFunctions(int index) {
            // Copy-on-write, then removal by index.
            if (functionsBuilder_ == null) {
                ensureFunctionsIsMutable();
                functions_.remove(index);
                onChanged();
            } else {
                functionsBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public FunctionSchema.Builder getFunctionsBuilder(
                int index) {
            // Element builder through the nested builder, created if absent.
            return getFunctionsFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public FunctionSchemaOrBuilder getFunctionsOrBuilder(
                int index) {
            // Built element or live builder view.
            if (functionsBuilder_ == null) {
                return functions_.get(index);
            } else {
                return functionsBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public List<? extends FunctionSchemaOrBuilder>
        getFunctionsOrBuilderList() {
            // Mixed view from the nested builder, else a read-only plain view.
            if (functionsBuilder_ != null) {
                return functionsBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(functions_);
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public FunctionSchema.Builder addFunctionsBuilder() {
            // Appends a default function schema and returns its builder.
            return getFunctionsFieldBuilder().addBuilder(
                    FunctionSchema.getDefaultInstance());
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public FunctionSchema.Builder addFunctionsBuilder(
                int index) {
            // Inserts a default function schema at index.
            return getFunctionsFieldBuilder().addBuilder(
                    index, FunctionSchema.getDefaultInstance());
        }

        /**
         * <code>repeated .milvus.proto.schema.FunctionSchema functions = 7;</code>
         */
        public List<FunctionSchema.Builder>
        getFunctionsBuilderList() {
            // Builders for all function schemas.
            return getFunctionsFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                FunctionSchema, FunctionSchema.Builder, FunctionSchemaOrBuilder>
        getFunctionsFieldBuilder() {
            // Transfers list and ownership flag to the nested builder, then nulls functions_.
            if (functionsBuilder_ == null) {
                functionsBuilder_ = new RepeatedFieldBuilderV3<
                        FunctionSchema, FunctionSchema.Builder, FunctionSchemaOrBuilder>(
                        functions_,
                        ((bitField0_ & 0x00000040) != 0),
                        getParentForChildren(),
                        isClean());
                functions_ = null;
            }
            return functionsBuilder_;
        }

        /**
         * Builder storage for field 8 in either string form.
         */
        private Object dbName_ = "";

        /**
         * <code>string dbName = 8;</code>
         *
         * @return The dbName.
         */
        public String getDbName() {
            // Decode-and-cache, as in the builder's getName.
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
         * <code>string dbName = 8;</code>
         *
         * @return The bytes for dbName.
         */
        public ByteString
        getDbNameBytes() {
            // Encode-and-cache, as in the builder's getNameBytes.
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

        /**
         * <code>string dbName = 8;</code>
         *
         * @param value The dbName to set.
         * @return This builder for chaining.
         */
        public Builder setDbName(
                String value) {
            // Null rejected. An empty value is stored but never written.
            if (value == null) {
                throw new NullPointerException();
            }
            dbName_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }

        /**
         * <code>string dbName = 8;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearDbName() {
            // Restores the empty default and clears bit 0x80.
            dbName_ = getDefaultInstance().getDbName();
            bitField0_ = (bitField0_ & ~0x00000080);
            onChanged();
            return this;
        }

        /**
         * <code>string dbName = 8;</code>
         *
         * @param value The bytes for dbName to set.
         * @return This builder for chaining.
         */
        public Builder setDbNameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects invalid UTF-8 before storing.
            checkByteStringIsUtf8(value);
            dbName_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }

        /**
         * Dual storage for struct-array fields. Bit 0x100 marks a private copy.
         */
        private List<StructArrayFieldSchema> structArrayFields_ =
                java.util.Collections.emptyList();

        /**
         * Copy-on-write keyed on bit 0x100.
         */
        private void ensureStructArrayFieldsIsMutable() {
            if (!((bitField0_ & 0x00000100) != 0)) {
                structArrayFields_ = new ArrayList<StructArrayFieldSchema>(structArrayFields_);
                bitField0_ |= 0x00000100;
            }
        }

        /**
         * Lazily created nested builder for struct-array schemas.
         */
        private RepeatedFieldBuilderV3<
                StructArrayFieldSchema, StructArrayFieldSchema.Builder, StructArrayFieldSchemaOrBuilder> structArrayFieldsBuilder_;

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public List<StructArrayFieldSchema> getStructArrayFieldsList() {
            // Read-only view or the nested builder's list.
            if (structArrayFieldsBuilder_ == null) {
                return java.util.Collections.unmodifiableList(structArrayFields_);
            } else {
                return structArrayFieldsBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public int getStructArrayFieldsCount() {
            // Count from the live storage.
            if (structArrayFieldsBuilder_ == null) {
                return structArrayFields_.size();
            } else {
                return structArrayFieldsBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public StructArrayFieldSchema getStructArrayFields(int index) {
            // Lookup from the live storage.
            if (structArrayFieldsBuilder_ == null) {
                return structArrayFields_.get(index);
            } else {
                return structArrayFieldsBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public Builder setStructArrayFields(
                int index, StructArrayFieldSchema value) {
            // Null rejected, then replacement after copy-on-write.
            if (structArrayFieldsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureStructArrayFieldsIsMutable();
                structArrayFields_.set(index, value);
                onChanged();
            } else {
                structArrayFieldsBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public Builder setStructArrayFields(
                int index, StructArrayFieldSchema.Builder builderForValue) {
            // Stores a snapshot of builderForValue.
            if (structArrayFieldsBuilder_ == null) {
                ensureStructArrayFieldsIsMutable();
                structArrayFields_.set(index, builderForValue.build());
                onChanged();
            } else {
                structArrayFieldsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public Builder addStructArrayFields(StructArrayFieldSchema value) {
            // Null check, copy-on-write, append.
            if (structArrayFieldsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureStructArrayFieldsIsMutable();
                structArrayFields_.add(value);
                onChanged();
            } else {
                structArrayFieldsBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public Builder addStructArrayFields(
                int index, StructArrayFieldSchema value) {
            // Insert at index, shifting later elements.
            if (structArrayFieldsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureStructArrayFieldsIsMutable();
                structArrayFields_.add(index, value);
                onChanged();
            } else {
                structArrayFieldsBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public Builder addStructArrayFields(
                StructArrayFieldSchema.Builder builderForValue) {
            // Appends a built snapshot.
            if (structArrayFieldsBuilder_ == null) {
                ensureStructArrayFieldsIsMutable();
                structArrayFields_.add(builderForValue.build());
                onChanged();
            } else {
                structArrayFieldsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public Builder addStructArrayFields(
                int index, StructArrayFieldSchema.Builder builderForValue) {
            // Inserts a built snapshot at index.
            if (structArrayFieldsBuilder_ == null) {
                ensureStructArrayFieldsIsMutable();
                structArrayFields_.add(index, builderForValue.build());
                onChanged();
            } else {
                structArrayFieldsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public Builder addAllStructArrayFields(
                Iterable<? extends StructArrayFieldSchema> values) {
            // Bulk append into the owned list.
            if (structArrayFieldsBuilder_ == null) {
                ensureStructArrayFieldsIsMutable();
                com.google.protobuf.AbstractMessageLite.Builder.addAll(
                        values, structArrayFields_);
                onChanged();
            } else {
                structArrayFieldsBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public Builder clearStructArrayFields() {
            // Shared empty list, bit 0x100 cleared.
            if (structArrayFieldsBuilder_ == null) {
                structArrayFields_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000100);
                onChanged();
            } else {
                structArrayFieldsBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public Builder removeStructArrayFields(int index) {
            // Copy-on-write, then removal.
            if (structArrayFieldsBuilder_ == null) {
                ensureStructArrayFieldsIsMutable();
                structArrayFields_.remove(index);
                onChanged();
            } else {
                structArrayFieldsBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public StructArrayFieldSchema.Builder getStructArrayFieldsBuilder(
                int index) {
            // Element builder via the nested builder.
            return getStructArrayFieldsFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public StructArrayFieldSchemaOrBuilder getStructArrayFieldsOrBuilder(
                int index) {
            // Built element or live builder view.
            if (structArrayFieldsBuilder_ == null) {
                return structArrayFields_.get(index);
            } else {
                return structArrayFieldsBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public List<? extends StructArrayFieldSchemaOrBuilder>
        getStructArrayFieldsOrBuilderList() {
            // Mixed view or read-only plain view.
            if (structArrayFieldsBuilder_ != null) {
                return structArrayFieldsBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(structArrayFields_);
            }
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public StructArrayFieldSchema.Builder addStructArrayFieldsBuilder() {
            // Appends a default element and returns its builder.
            return getStructArrayFieldsFieldBuilder().addBuilder(
                    StructArrayFieldSchema.getDefaultInstance());
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public StructArrayFieldSchema.Builder addStructArrayFieldsBuilder(
                int index) {
            // Inserts a default element at index.
            return getStructArrayFieldsFieldBuilder().addBuilder(
                    index, StructArrayFieldSchema.getDefaultInstance());
        }

        /**
         * <code>repeated .milvus.proto.schema.StructArrayFieldSchema struct_array_fields = 9;</code>
         */
        public List<StructArrayFieldSchema.Builder>
        getStructArrayFieldsBuilderList() {
            // Builders for every element.
            return getStructArrayFieldsFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                StructArrayFieldSchema, StructArrayFieldSchema.Builder, StructArrayFieldSchemaOrBuilder>
        getStructArrayFieldsFieldBuilder() {
            // Transfers list and ownership flag, then nulls structArrayFields_.
            if (structArrayFieldsBuilder_ == null) {
                structArrayFieldsBuilder_ = new RepeatedFieldBuilderV3<
                        StructArrayFieldSchema, StructArrayFieldSchema.Builder, StructArrayFieldSchemaOrBuilder>(
                        structArrayFields_,
                        ((bitField0_ & 0x00000100) != 0),
                        getParentForChildren(),
                        isClean());
                structArrayFields_ = null;
            }
            return structArrayFieldsBuilder_;
        }

        /**
         * Builder copy of field 10, default zero.
         */
        private int version_;

        /**
         * <code>int32 version = 10;</code>
         *
         * @return The version.
         */
        @Override
        public int getVersion() {
            return version_;
        }

        /**
         * <code>int32 version = 10;</code>
         *
         * @param value The version to set.
         * @return This builder for chaining.
         */
        public Builder setVersion(int value) {

            // Zero is accepted and flagged. The built message still omits it on the wire.
            version_ = value;
            bitField0_ |= 0x00000200;
            onChanged();
            return this;
        }

        /**
         * <code>int32 version = 10;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearVersion() {
            // Clears bit 0x200 and restores zero.
            bitField0_ = (bitField0_ & ~0x00000200);
            version_ = 0;
            onChanged();
            return this;
        }

        /**
         * Builder storage for field 11.
         */
        private Object externalSource_ = "";

        /**
         * <code>string external_source = 11;</code>
         *
         * @return The externalSource.
         */
        public String getExternalSource() {
            // Decode-and-cache, as in the builder's getName.
            Object ref = externalSource_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                externalSource_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string external_source = 11;</code>
         *
         * @return The bytes for externalSource.
         */
        public ByteString
        getExternalSourceBytes() {
            // Encode-and-cache, as in the builder's getNameBytes.
            Object ref = externalSource_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                externalSource_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string external_source = 11;</code>
         *
         * @param value The externalSource to set.
         * @return This builder for chaining.
         */
        public Builder setExternalSource(
                String value) {
            // Null rejected. The value is flagged with bit 0x400.
            if (value == null) {
                throw new NullPointerException();
            }
            externalSource_ = value;
            bitField0_ |= 0x00000400;
            onChanged();
            return this;
        }

        /**
         * <code>string external_source = 11;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearExternalSource() {
            // Restores the empty default and clears bit 0x400.
            externalSource_ = getDefaultInstance().getExternalSource();
            bitField0_ = (bitField0_ & ~0x00000400);
            onChanged();
            return this;
        }

        /**
         * <code>string external_source = 11;</code>
         *
         * @param value The bytes for externalSource to set.
         * @return This builder for chaining.
         */
        public Builder setExternalSourceBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects invalid UTF-8.
            checkByteStringIsUtf8(value);
            externalSource_ = value;
            bitField0_ |= 0x00000400;
            onChanged();
            return this;
        }

        /**
         * Builder storage for field 12.
         */
        private Object externalSpec_ = "";

        /**
         * <code>string external_spec = 12;</code>
         *
         * @return The externalSpec.
         */
        public String getExternalSpec() {
            // Decode-and-cache.
            Object ref = externalSpec_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                externalSpec_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string external_spec = 12;</code>
         *
         * @return The bytes for externalSpec.
         */
        public ByteString
        getExternalSpecBytes() {
            // Encode-and-cache.
            Object ref = externalSpec_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                externalSpec_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string external_spec = 12;</code>
         *
         * @param value The externalSpec to set.
         * @return This builder for chaining.
         */
        public Builder setExternalSpec(
                String value) {
            // Null rejected. The value is flagged with bit 0x800.
            if (value == null) {
                throw new NullPointerException();
            }
            externalSpec_ = value;
            bitField0_ |= 0x00000800;
            onChanged();
            return this;
        }

        /**
         * <code>string external_spec = 12;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearExternalSpec() {
            // Restores the default and clears bit 0x800.
            externalSpec_ = getDefaultInstance().getExternalSpec();
            bitField0_ = (bitField0_ & ~0x00000800);
            onChanged();
            return this;
        }

        /**
         * <code>string external_spec = 12;</code>
         *
         * @param value The bytes for externalSpec to set.
         * @return This builder for chaining.
         */
        public Builder setExternalSpecBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects invalid UTF-8.
            checkByteStringIsUtf8(value);
            externalSpec_ = value;
            bitField0_ |= 0x00000800;
            onChanged();
            return this;
        }

        /**
         * Builder copy of field 13.
         */
        private boolean doPhysicalBackfill_;

        /**
         * <code>bool do_physical_backfill = 13;</code>
         *
         * @return The doPhysicalBackfill.
         */
        @Override
        public boolean getDoPhysicalBackfill() {
            return doPhysicalBackfill_;
        }

        /**
         * <code>bool do_physical_backfill = 13;</code>
         *
         * @param value The doPhysicalBackfill to set.
         * @return This builder for chaining.
         */
        public Builder setDoPhysicalBackfill(boolean value) {

            // Marks bit 0x1000 for any value.
            doPhysicalBackfill_ = value;
            bitField0_ |= 0x00001000;
            onChanged();
            return this;
        }

        /**
         * <code>bool do_physical_backfill = 13;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearDoPhysicalBackfill() {
            // Clears the bit and restores false.
            bitField0_ = (bitField0_ & ~0x00001000);
            doPhysicalBackfill_ = false;
            onChanged();
            return this;
        }

        /**
         * Unlike the message lists, ownership here is tracked by the list's own modifiable flag,
         * not by a bit.
         */
        private Internal.LongList fileResourceIds_ = emptyLongList();

        /**
         * Copies the list only when it is frozen, then always sets bit 0x2000. For this field the
         * bit means buildPartial0 must hand the list over.
         */
        private void ensureFileResourceIdsIsMutable() {
            if (!fileResourceIds_.isModifiable()) {
                fileResourceIds_ = makeMutableCopy(fileResourceIds_);
            }
            bitField0_ |= 0x00002000;
        }

        /**
         * <code>repeated int64 file_resource_ids = 14;</code>
         *
         * @return A list containing the fileResourceIds.
         */
        public List<Long>
        getFileResourceIdsList() {
            // Freezes the list before returning it, so callers cannot change builder state through
            // it. The next write then pays for a copy, even though this is only a getter.
            fileResourceIds_.makeImmutable();
            return fileResourceIds_;
        }

        /**
         * <code>repeated int64 file_resource_ids = 14;</code>
         *
         * @return The count of fileResourceIds.
         */
        public int getFileResourceIdsCount() {
            // Size of the current list, frozen or not.
            return fileResourceIds_.size();
        }

        /**
         * <code>repeated int64 file_resource_ids = 14;</code>
         *
         * @param index The index of the element to return.
         * @return The fileResourceIds at the given index.
         */
        public long getFileResourceIds(int index) {
            // Unboxed read. Out-of-range indexes throw.
            return fileResourceIds_.getLong(index);
        }

        /**
         * <code>repeated int64 file_resource_ids = 14;</code>
         *
         * @param index The index to set the value at.
         * @param value The fileResourceIds to set.
         * @return This builder for chaining.
         */
        public Builder setFileResourceIds(
                int index, long value) {

            // Copy-on-write first, then in-place replacement. The index must already exist.
            ensureFileResourceIdsIsMutable();
            fileResourceIds_.setLong(index, value);
            bitField0_ |= 0x00002000;
            onChanged();
            return this;
        }

        /**
         * <code>repeated int64 file_resource_ids = 14;</code>
         *
         * @param value The fileResourceIds to add.
         * @return This builder for chaining.
         */
        public Builder addFileResourceIds(long value) {

            // Copy-on-write, then append of one id.
            ensureFileResourceIdsIsMutable();
            fileResourceIds_.addLong(value);
            bitField0_ |= 0x00002000;
            onChanged();
            return this;
        }

        /**
         * <code>repeated int64 file_resource_ids = 14;</code>
         *
         * @param values The fileResourceIds to add.
         * @return This builder for chaining.
         */
        public Builder addAllFileResourceIds(
                Iterable<? extends Long> values) {
            ensureFileResourceIdsIsMutable();
            // Appends every id from values into the mutable list.
            com.google.protobuf.AbstractMessageLite.Builder.addAll(
                    values, fileResourceIds_);
            bitField0_ |= 0x00002000;
            onChanged();
            return this;
        }

        /**
         * <code>repeated int64 file_resource_ids = 14;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearFileResourceIds() {
            // Replaces the list with the shared empty one and clears bit 0x2000, so buildPartial0
            // leaves the message default.
            fileResourceIds_ = emptyLongList();
            bitField0_ = (bitField0_ & ~0x00002000);
            onChanged();
            return this;
        }

        /**
         * Builder copy of field 15.
         */
        private boolean enableNamespace_;

        /**
         * <code>bool enable_namespace = 15;</code>
         *
         * @return The enableNamespace.
         */
        @Override
        public boolean getEnableNamespace() {
            return enableNamespace_;
        }

        /**
         * <code>bool enable_namespace = 15;</code>
         *
         * @param value The enableNamespace to set.
         * @return This builder for chaining.
         */
        public Builder setEnableNamespace(boolean value) {

            // Marks bit 0x4000 for any value.
            enableNamespace_ = value;
            bitField0_ |= 0x00004000;
            onChanged();
            return this;
        }

        /**
         * <code>bool enable_namespace = 15;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearEnableNamespace() {
            // Clears the bit and restores false.
            bitField0_ = (bitField0_ & ~0x00004000);
            enableNamespace_ = false;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces the whole retained unknown-field set.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Adds to the retained unknown-field set instead of replacing it.
            return super.mergeUnknownFields(unknownFields);
        }

        // @@protoc_insertion_point(builder_scope:milvus.proto.schema.CollectionSchema)
    }

    // @@protoc_insertion_point(class_scope:milvus.proto.schema.CollectionSchema)
    private static final CollectionSchema DEFAULT_INSTANCE;

    static {
        // Built once when the class is initialized. newBuilder, toBuilder, getDefaultInstance and
        // the mergeFrom shortcut all compare against or start from this single instance.
        DEFAULT_INSTANCE = new CollectionSchema();
    }

    public static CollectionSchema getDefaultInstance() {
        // Returns the shared all-defaults instance. Every list in it is empty and every string is
        // empty.
        return DEFAULT_INSTANCE;
    }

    /**
     * Single stateless parser shared by every parseFrom overload and by outer messages that embed
     * this type.
     */
    private static final Parser<CollectionSchema>
            PARSER = new AbstractParser<CollectionSchema>() {
        @Override
        public CollectionSchema parsePartialFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Parses into a fresh builder and returns buildPartial without an initialization
            // check, which matches build here because there are no required fields.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Attaches everything read before the failure to the exception, so callers can
                // inspect the partial message.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // Converted to the protocol exception type so all failures share one exception
                // class, still carrying the partial message.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Any other I/O error is wrapped the same way, with the partial message attached.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            return builder.buildPartial();
        }
    };

    public static Parser<CollectionSchema> parser() {
        // Static access to the shared parser, for callers that embed this message.
        return PARSER;
    }

    @Override
    public Parser<CollectionSchema> getParserForType() {
        // Instance-level access to the same shared parser.
        return PARSER;
    }

    @Override
    public CollectionSchema getDefaultInstanceForType() {
        // Every instance reports the same shared default instance.
        return DEFAULT_INSTANCE;
    }

}

/*
 * Holds one hybrid-search request as a Protocol Buffers message: database and collection names,
 * partition and output-field name lists, a list of SearchRequest sub-requests, rank parameter
 * key-value pairs, two timestamps, consistency settings, an optional function score and an
 * optional namespace. Immutable instances come either from the Builder through build or
 * buildPartial, or from PARSER, which feeds wire bytes into a Builder's mergeFrom loop and then
 * calls buildPartial. writeTo and getSerializedSize walk the fields in field-number order and skip
 * every field left at its default, so the two must keep identical skip rules. The message tracks
 * presence of base, functionScore and namespace in a small bit mask, while the Builder keeps a
 * wider mask that also records which fields were assigned and which lists it may mutate in place.
 * String fields are stored as either String or ByteString and converted lazily the first time they
 * are read in the other form.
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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Protobuf type {@code milvus.proto.milvus.HybridSearchRequest}
 */
@SuppressWarnings("serial")
public final class HybridSearchRequest extends GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:milvus.proto.milvus.HybridSearchRequest)
        HybridSearchRequestOrBuilder {

    private static final long serialVersionUID = 0L;

    // Use HybridSearchRequest.newBuilder() to construct.
    private HybridSearchRequest(GeneratedMessageV3.Builder<?> builder) {
        // The superclass takes over the builder's unknown fields; field initializers still run,
        // but requests_ and rankParams_ stay null here, and buildPartial fills them through
        // buildPartialRepeatedFields before the message is returned.
        super(builder);
    }

    /**
     * Builds the empty message used as DEFAULT_INSTANCE and by newInstance; every list starts as a
     * shared empty immutable list and every string as empty, so no getter ever hands back null.
     */
    private HybridSearchRequest() {
        dbName_ = "";
        collectionName_ = "";
        partitionNames_ = LazyStringArrayList.emptyList();
        requests_ = java.util.Collections.emptyList();
        rankParams_ = java.util.Collections.emptyList();
        outputFields_ = LazyStringArrayList.emptyList();
        consistencyLevel_ = 0;
        namespace_ = "";
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
            GeneratedMessageV3.UnusedPrivateParameter unused) {
        // Called by the runtime's reflective creation path when it needs a fresh empty message of
        // this type.
        return new HybridSearchRequest();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        // The descriptor lives in the file-level descriptor holder class and is shared by the
        // message and its Builder, which returns the same object.
        return MilvusProto.internal_static_milvus_proto_milvus_HybridSearchRequest_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Reflection table linking descriptor fields to this class's accessors;
        // ensureFieldAccessorsInitialized fills it on first use and returns the same table on
        // later calls.
        return MilvusProto.internal_static_milvus_proto_milvus_HybridSearchRequest_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        HybridSearchRequest.class, HybridSearchRequest.Builder.class);
    }

    /**
     * Presence bits of the built message: 0x1 base, 0x2 functionScore, 0x4 namespace. Only these
     * three fields have has-methods; every other field counts as present just by holding a
     * non-default value.
     */
    private int bitField0_;
    public static final int BASE_FIELD_NUMBER = 1;
    /**
     * Null when unset; the getters substitute MsgBase's default instance, so hasBase is the only
     * way to tell an unset base from one set to an empty MsgBase.
     */
    private MsgBase base_;

    /**
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     *
     * @return Whether the base field is set.
     */
    @Override
    public boolean hasBase() {
        // Bit 0x1 is set only by buildPartial0, and only when the builder had base assigned or had
        // asked for its nested builder.
        return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     *
     * @return The base.
     */
    @Override
    public MsgBase getBase() {
        // Never returns null: an unset field yields the shared default instance, whose own fields
        // are all defaults.
        return base_ == null ? MsgBase.getDefaultInstance() : base_;
    }

    /**
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    @Override
    public MsgBaseOrBuilder getBaseOrBuilder() {
        // The message itself serves as the OrBuilder view, so this returns the same object as
        // getBase.
        return base_ == null ? MsgBase.getDefaultInstance() : base_;
    }

    /**
     * Field numbers below are the tags used in the wire format and in hashCode mixing; they must
     * match the descriptor.
     */
    public static final int DB_NAME_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a UTF-8 ByteString; volatile so that a converted value cached by
     * one thread's getter becomes visible to other threads reading the same message.
     */
    @SuppressWarnings("serial")
    private volatile Object dbName_ = "";

    /**
     * <code>string db_name = 2;</code>
     *
     * @return The dbName.
     */
    @Override
    public String getDbName() {
        // After parsing the field holds bytes; the first call decodes them and caches the String
        // back into dbName_, so a parsed name "ab" is decoded once and later calls return the
        // cached "ab" without decoding.
        Object ref = dbName_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            // Decoding cannot meet invalid bytes from the parser, because mergeFrom reads this
            // field with readStringRequireUtf8.
            String s = bs.toStringUtf8();
            dbName_ = s;
            return s;
        }
    }

    /**
     * <code>string db_name = 2;</code>
     *
     * @return The bytes for dbName.
     */
    @Override
    public ByteString
    getDbNameBytes() {
        // The reverse conversion: a String is encoded to UTF-8 once and the ByteString is cached,
        // so repeated byte access and serialization reuse the same bytes.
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

    public static final int COLLECTION_NAME_FIELD_NUMBER = 3;
    @SuppressWarnings("serial")
    private volatile Object collectionName_ = "";

    /**
     * <code>string collection_name = 3;</code>
     *
     * @return The collectionName.
     */
    @Override
    public String getCollectionName() {
        // Same lazy String/ByteString caching as getDbName, applied to the collection name.
        Object ref = collectionName_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            collectionName_ = s;
            return s;
        }
    }

    /**
     * <code>string collection_name = 3;</code>
     *
     * @return The bytes for collectionName.
     */
    @Override
    public ByteString
    getCollectionNameBytes() {
        // Encodes and caches the collection name bytes on first request, as getDbNameBytes does.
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
     * Name list for field 4; in a built message it is frozen, because buildPartial0 calls
     * makeImmutable before sharing the builder's list.
     */
    public static final int PARTITION_NAMES_FIELD_NUMBER = 4;
    @SuppressWarnings("serial")
    private LazyStringArrayList partitionNames_ =
            LazyStringArrayList.emptyList();

    /**
     * <code>repeated string partition_names = 4;</code>
     *
     * @return A list containing the partitionNames.
     */
    @Override
    public ProtocolStringList
    getPartitionNamesList() {
        // Returned as stored, with no defensive copy; the list is a ProtocolStringList so both
        // String and ByteString views are available.
        return partitionNames_;
    }

    /**
     * <code>repeated string partition_names = 4;</code>
     *
     * @return The count of partitionNames.
     */
    @Override
    public int getPartitionNamesCount() {
        // An empty list gives 0, which also means field 4 is neither written nor mixed into
        // hashCode.
        return partitionNames_.size();
    }

    /**
     * <code>repeated string partition_names = 4;</code>
     *
     * @param index The index of the element to return.
     * @return The partitionNames at the given index.
     */
    @Override
    public String getPartitionNames(int index) {
        // Index must lie in 0 to count minus one; the list throws for anything else. An element
        // stored as bytes is decoded by the list on access.
        return partitionNames_.get(index);
    }

    /**
     * <code>repeated string partition_names = 4;</code>
     *
     * @param index The index of the value to return.
     * @return The bytes of the partitionNames at the given index.
     */
    @Override
    public ByteString
    getPartitionNamesBytes(int index) {
        // Returns the element's UTF-8 bytes, converting from a stored String when needed.
        return partitionNames_.getByteString(index);
    }

    /**
     * Field 5 holds the individual SearchRequest sub-requests in wire order.
     */
    public static final int REQUESTS_FIELD_NUMBER = 5;
    /**
     * Assigned only by buildPartialRepeatedFields, either from an unmodifiable wrapper around the
     * builder's list or from the nested repeated builder's build result.
     */
    @SuppressWarnings("serial")
    private List<SearchRequest> requests_;

    /**
     * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
     */
    @Override
    public List<SearchRequest> getRequestsList() {
        // Returned as stored, with no defensive copy.
        return requests_;
    }

    /**
     * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
     */
    @Override
    public List<? extends SearchRequestOrBuilder>
    getRequestsOrBuilderList() {
        // Same list typed as OrBuilder views; each SearchRequest already implements that
        // interface.
        return requests_;
    }

    /**
     * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
     */
    @Override
    public int getRequestsCount() {
        // Zero sub-requests means field 5 is absent on the wire and left out of hashCode.
        return requests_.size();
    }

    /**
     * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
     */
    @Override
    public SearchRequest getRequests(int index) {
        // Index must be in range; an out-of-range index throws from the list.
        return requests_.get(index);
    }

    /**
     * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
     */
    @Override
    public SearchRequestOrBuilder getRequestsOrBuilder(
            int index) {
        return requests_.get(index);
    }

    /**
     * Field 6 holds ranking parameters as key-value pairs, built and frozen the same way as
     * requests_.
     */
    public static final int RANK_PARAMS_FIELD_NUMBER = 6;
    /**
     * Null only during construction from a builder, until buildPartialRepeatedFields assigns it.
     */
    @SuppressWarnings("serial")
    private List<io.milvus.grpc.KeyValuePair> rankParams_;

    /**
     * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
     */
    @Override
    public List<io.milvus.grpc.KeyValuePair> getRankParamsList() {
        // Returned as stored, in the order the pairs were added or parsed; duplicate keys are kept
        // as separate entries.
        return rankParams_;
    }

    /**
     * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
     */
    @Override
    public List<? extends io.milvus.grpc.KeyValuePairOrBuilder>
    getRankParamsOrBuilderList() {
        return rankParams_;
    }

    /**
     * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
     */
    @Override
    public int getRankParamsCount() {
        return rankParams_.size();
    }

    /**
     * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
     */
    @Override
    public io.milvus.grpc.KeyValuePair getRankParams(int index) {
        // Index must be in range; out-of-range access throws from the list.
        return rankParams_.get(index);
    }

    /**
     * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
     */
    @Override
    public io.milvus.grpc.KeyValuePairOrBuilder getRankParamsOrBuilder(
            int index) {
        return rankParams_.get(index);
    }

    /**
     * Field 7 is unsigned 64-bit on the wire but held in a signed long, so values above
     * Long.MAX_VALUE read back as negative numbers.
     */
    public static final int TRAVEL_TIMESTAMP_FIELD_NUMBER = 7;
    /**
     * Zero is both the default and the value for unset; writeTo omits it.
     */
    private long travelTimestamp_ = 0L;

    /**
     * <code>uint64 travel_timestamp = 7;</code>
     *
     * @return The travelTimestamp.
     */
    @Override
    public long getTravelTimestamp() {
        // Returns the raw long; callers that need the unsigned value must treat it as unsigned,
        // for example via Long.toUnsignedString.
        return travelTimestamp_;
    }

    public static final int GUARANTEE_TIMESTAMP_FIELD_NUMBER = 8;
    /**
     * Same unsigned-in-signed storage as travelTimestamp_, with zero omitted on the wire.
     */
    private long guaranteeTimestamp_ = 0L;

    /**
     * <pre>
     * guarantee_timestamp
     * </pre>
     *
     * <code>uint64 guarantee_timestamp = 8;</code>
     *
     * @return The guaranteeTimestamp.
     */
    @Override
    public long getGuaranteeTimestamp() {
        return guaranteeTimestamp_;
    }

    public static final int NOT_RETURN_ALL_META_FIELD_NUMBER = 9;
    /**
     * False is the default and is never written; only true reaches the wire as field 9.
     */
    private boolean notReturnAllMeta_ = false;

    /**
     * <pre>
     * not return basic meta
     * </pre>
     *
     * <code>bool not_return_all_meta = 9;</code>
     *
     * @return The notReturnAllMeta.
     */
    @Override
    public boolean getNotReturnAllMeta() {
        return notReturnAllMeta_;
    }

    /**
     * Field 10 carries the names of fields to return; its storage and freezing follow
     * partitionNames_.
     */
    public static final int OUTPUT_FIELDS_FIELD_NUMBER = 10;
    /**
     * Frozen by buildPartial0 before the builder's list is shared with the message.
     */
    @SuppressWarnings("serial")
    private LazyStringArrayList outputFields_ =
            LazyStringArrayList.emptyList();

    /**
     * <pre>
     * output_fields
     * </pre>
     *
     * <code>repeated string output_fields = 10;</code>
     *
     * @return A list containing the outputFields.
     */
    @Override
    public ProtocolStringList
    getOutputFieldsList() {
        // Returned as stored; an empty list means field 10 is absent.
        return outputFields_;
    }

    /**
     * <pre>
     * output_fields
     * </pre>
     *
     * <code>repeated string output_fields = 10;</code>
     *
     * @return The count of outputFields.
     */
    @Override
    public int getOutputFieldsCount() {
        return outputFields_.size();
    }

    /**
     * <pre>
     * output_fields
     * </pre>
     *
     * <code>repeated string output_fields = 10;</code>
     *
     * @param index The index of the element to return.
     * @return The outputFields at the given index.
     */
    @Override
    public String getOutputFields(int index) {
        // Index must be in range; elements held as bytes are decoded on access.
        return outputFields_.get(index);
    }

    /**
     * <pre>
     * output_fields
     * </pre>
     *
     * <code>repeated string output_fields = 10;</code>
     *
     * @param index The index of the value to return.
     * @return The bytes of the outputFields at the given index.
     */
    @Override
    public ByteString
    getOutputFieldsBytes(int index) {
        // Returns UTF-8 bytes of the element, encoding a stored String when needed.
        return outputFields_.getByteString(index);
    }

    /**
     * Field 11 is an enum, but it is stored by number.
     */
    public static final int CONSISTENCY_LEVEL_FIELD_NUMBER = 11;
    /**
     * Raw enum number kept as int so numbers without a ConsistencyLevel constant survive a parse
     * and a re-serialize unchanged.
     */
    private int consistencyLevel_ = 0;

    /**
     * <pre>
     * search with consistency_level
     * </pre>
     *
     * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 11;</code>
     *
     * @return The enum numeric value on the wire for consistencyLevel.
     */
    @Override
    public int getConsistencyLevelValue() {
        // Exposes the raw number, including numbers the enum has no constant for.
        return consistencyLevel_;
    }

    /**
     * <pre>
     * search with consistency_level
     * </pre>
     *
     * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 11;</code>
     *
     * @return The consistencyLevel.
     */
    @Override
    public ConsistencyLevel getConsistencyLevel() {
        // forNumber returns null for a number without a constant; that is mapped to UNRECOGNIZED
        // so this getter never returns null, while getConsistencyLevelValue still shows the exact
        // number.
        ConsistencyLevel result = ConsistencyLevel.forNumber(consistencyLevel_);
        return result == null ? ConsistencyLevel.UNRECOGNIZED : result;
    }

    public static final int USE_DEFAULT_CONSISTENCY_FIELD_NUMBER = 12;
    /**
     * Field 12; false is the default and is not written.
     */
    private boolean useDefaultConsistency_ = false;

    /**
     * <code>bool use_default_consistency = 12;</code>
     *
     * @return The useDefaultConsistency.
     */
    @Override
    public boolean getUseDefaultConsistency() {
        return useDefaultConsistency_;
    }

    public static final int FUNCTION_SCORE_FIELD_NUMBER = 13;
    /**
     * Field 13, null when unset; presence is read from bit 0x2, not from this reference.
     */
    private FunctionScore functionScore_;

    /**
     * <code>.milvus.proto.common.FunctionScore function_score = 13;</code>
     *
     * @return Whether the functionScore field is set.
     */
    @Override
    public boolean hasFunctionScore() {
        // Bit 0x2 comes from builder bit 0x1000 in buildPartial0.
        return ((bitField0_ & 0x00000002) != 0);
    }

    /**
     * <code>.milvus.proto.common.FunctionScore function_score = 13;</code>
     *
     * @return The functionScore.
     */
    @Override
    public FunctionScore getFunctionScore() {
        // Substitutes the default FunctionScore when unset, so callers need hasFunctionScore to
        // tell unset from empty.
        return functionScore_ == null ? FunctionScore.getDefaultInstance() : functionScore_;
    }

    /**
     * <code>.milvus.proto.common.FunctionScore function_score = 13;</code>
     */
    @Override
    public FunctionScoreOrBuilder getFunctionScoreOrBuilder() {
        return functionScore_ == null ? FunctionScore.getDefaultInstance() : functionScore_;
    }

    /**
     * Field 14 is declared optional, so it has explicit presence unlike the other strings.
     */
    public static final int NAMESPACE_FIELD_NUMBER = 14;
    /**
     * Even an empty namespace counts as set when bit 0x4 is on, because writeTo tests that bit
     * rather than emptiness.
     */
    @SuppressWarnings("serial")
    private volatile Object namespace_ = "";

    /**
     * <pre>
     * namespace
     * </pre>
     *
     * <code>optional string namespace = 14;</code>
     *
     * @return Whether the namespace field is set.
     */
    @Override
    public boolean hasNamespace() {
        // Bit 0x4 comes from builder bit 0x2000 in buildPartial0.
        return ((bitField0_ & 0x00000004) != 0);
    }

    /**
     * <pre>
     * namespace
     * </pre>
     *
     * <code>optional string namespace = 14;</code>
     *
     * @return The namespace.
     */
    @Override
    public String getNamespace() {
        // Same lazy decode-and-cache as getDbName; returns the empty string when the field is
        // unset.
        Object ref = namespace_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            namespace_ = s;
            return s;
        }
    }

    /**
     * <pre>
     * namespace
     * </pre>
     *
     * <code>optional string namespace = 14;</code>
     *
     * @return The bytes for namespace.
     */
    @Override
    public ByteString
    getNamespaceBytes() {
        // Same lazy encode-and-cache as getDbNameBytes.
        Object ref = namespace_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8(
                    (String) ref);
            namespace_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Cache for isInitialized: -1 not yet checked, 0 false, 1 true.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * With no required fields there is nothing to check; the first call records 1 and every call
     * returns true.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Emits fields in ascending field-number order and then unknown fields; scalars and
     * non-optional strings are skipped at their defaults, while base, functionScore and namespace
     * are written according to their presence bits.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // getBase is used rather than base_ so the write goes through the same null-safe path as
        // other readers.
        if (((bitField0_ & 0x00000001) != 0)) {
            output.writeMessage(1, getBase());
        }
        // isStringEmpty works on either a String or a ByteString, so no conversion happens just to
        // test emptiness.
        if (!GeneratedMessageV3.isStringEmpty(dbName_)) {
            GeneratedMessageV3.writeString(output, 2, dbName_);
        }
        if (!GeneratedMessageV3.isStringEmpty(collectionName_)) {
            GeneratedMessageV3.writeString(output, 3, collectionName_);
        }
        // Each element becomes its own field-4 record; getRaw passes the stored form straight
        // through, avoiding a decode.
        for (int i = 0; i < partitionNames_.size(); i++) {
            GeneratedMessageV3.writeString(output, 4, partitionNames_.getRaw(i));
        }
        // Each sub-request is written as a length-prefixed field-5 record; writeMessage takes the
        // length from that message's cached serialized size.
        for (int i = 0; i < requests_.size(); i++) {
            output.writeMessage(5, requests_.get(i));
        }
        // Rank parameters follow as length-prefixed field-6 records, one per pair, in list order.
        for (int i = 0; i < rankParams_.size(); i++) {
            output.writeMessage(6, rankParams_.get(i));
        }
        // Written as a varint of the unsigned value, so a negative long takes the full ten bytes.
        if (travelTimestamp_ != 0L) {
            output.writeUInt64(7, travelTimestamp_);
        }
        if (guaranteeTimestamp_ != 0L) {
            output.writeUInt64(8, guaranteeTimestamp_);
        }
        // Only true is written; false would add nothing on decode.
        if (notReturnAllMeta_ != false) {
            output.writeBool(9, notReturnAllMeta_);
        }
        // Output field names are written one record each, like the partition names.
        for (int i = 0; i < outputFields_.size(); i++) {
            GeneratedMessageV3.writeString(output, 10, outputFields_.getRaw(i));
        }
        // Skipped when the number equals Strong's number; otherwise the raw int is written, so
        // unrecognized numbers round-trip.
        if (consistencyLevel_ != ConsistencyLevel.Strong.getNumber()) {
            output.writeEnum(11, consistencyLevel_);
        }
        if (useDefaultConsistency_ != false) {
            output.writeBool(12, useDefaultConsistency_);
        }
        // Written whenever bit 0x2 is on, even when the FunctionScore has no fields set, giving a
        // zero-length record.
        if (((bitField0_ & 0x00000002) != 0)) {
            output.writeMessage(13, getFunctionScore());
        }
        // Written whenever present, even if the namespace is the empty string.
        if (((bitField0_ & 0x00000004) != 0)) {
            GeneratedMessageV3.writeString(output, 14, namespace_);
        }
        // Unknown fields collected during parsing go last, so fields this class does not declare
        // are not lost on re-serialization.
        getUnknownFields().writeTo(output);
    }

    /**
     * Mirrors writeTo exactly; if the two disagreed, an enclosing message would announce one
     * length and write a different number of bytes.
     */
    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed; because the message is immutable, the first
        // result is cached and returned thereafter.
        int size = memoizedSize;
        if (size != -1) return size;

        // Starts from zero and adds tag plus payload for every field writeTo would emit.
        size = 0;
        if (((bitField0_ & 0x00000001) != 0)) {
            size += CodedOutputStream.computeMessageSize(1, getBase());
        }
        if (!GeneratedMessageV3.isStringEmpty(dbName_)) {
            size += GeneratedMessageV3.computeStringSize(2, dbName_);
        }
        if (!GeneratedMessageV3.isStringEmpty(collectionName_)) {
            size += GeneratedMessageV3.computeStringSize(3, collectionName_);
        }
        {
            // Example: for partition names "a" and "bc", computeStringSizeNoTag gives 1+1 and 1+2
            // (length prefix plus UTF-8 bytes), so dataSize is 5 and adding one tag byte each
            // makes 7.
            int dataSize = 0;
            for (int i = 0; i < partitionNames_.size(); i++) {
                dataSize += computeStringSizeNoTag(partitionNames_.getRaw(i));
            }
            size += dataSize;
            // The factor 1 is the tag length: field 4 with wire type 2 is tag 34, which fits in a
            // single varint byte.
            size += 1 * getPartitionNamesList().size();
        }
        // computeMessageSize includes the tag, the length prefix and the sub-request's own cached
        // size.
        for (int i = 0; i < requests_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(5, requests_.get(i));
        }
        for (int i = 0; i < rankParams_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(6, rankParams_.get(i));
        }
        // Same zero test as writeTo so a zero timestamp contributes nothing.
        if (travelTimestamp_ != 0L) {
            size += CodedOutputStream.computeUInt64Size(7, travelTimestamp_);
        }
        if (guaranteeTimestamp_ != 0L) {
            size += CodedOutputStream.computeUInt64Size(8, guaranteeTimestamp_);
        }
        if (notReturnAllMeta_ != false) {
            size += CodedOutputStream.computeBoolSize(9, notReturnAllMeta_);
        }
        {
            // Field 10 with wire type 2 is tag 82, still one byte, so each element again adds one
            // tag byte.
            int dataSize = 0;
            for (int i = 0; i < outputFields_.size(); i++) {
                dataSize += computeStringSizeNoTag(outputFields_.getRaw(i));
            }
            size += dataSize;
            size += 1 * getOutputFieldsList().size();
        }
        // Uses the same Strong comparison as writeTo so the predicted size matches the bytes
        // written.
        if (consistencyLevel_ != ConsistencyLevel.Strong.getNumber()) {
            size += CodedOutputStream.computeEnumSize(11, consistencyLevel_);
        }
        if (useDefaultConsistency_ != false) {
            size += CodedOutputStream.computeBoolSize(12, useDefaultConsistency_);
        }
        // A present but empty FunctionScore still adds its tag and a one-byte zero length.
        if (((bitField0_ & 0x00000002) != 0)) {
            size += CodedOutputStream.computeMessageSize(13, getFunctionScore());
        }
        // Present namespaces count even when empty, matching writeTo.
        if (((bitField0_ & 0x00000004) != 0)) {
            size += GeneratedMessageV3.computeStringSize(14, namespace_);
        }
        // Unknown fields count toward the total before the sum is cached in memoizedSize.
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Compares field by field, using presence bits for base, functionScore and namespace and plain
     * values for everything else, so an unset base differs from a base set to an empty MsgBase.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // A different message type falls back to the superclass comparison rather than returning
        // false directly.
        if (!(obj instanceof HybridSearchRequest)) {
            return super.equals(obj);
        }
        HybridSearchRequest other = (HybridSearchRequest) obj;

        // Presence must match before the values are compared.
        if (hasBase() != other.hasBase()) return false;
        if (hasBase()) {
            if (!getBase()
                    .equals(other.getBase())) return false;
        }
        if (!getDbName()
                .equals(other.getDbName())) return false;
        if (!getCollectionName()
                .equals(other.getCollectionName())) return false;
        // Lists compare element by element in order, so the same names in a different order make
        // the messages unequal.
        if (!getPartitionNamesList()
                .equals(other.getPartitionNamesList())) return false;
        if (!getRequestsList()
                .equals(other.getRequestsList())) return false;
        if (!getRankParamsList()
                .equals(other.getRankParamsList())) return false;
        // Timestamps compare as raw longs, which is exact for unsigned values too.
        if (getTravelTimestamp()
                != other.getTravelTimestamp()) return false;
        if (getGuaranteeTimestamp()
                != other.getGuaranteeTimestamp()) return false;
        if (getNotReturnAllMeta()
                != other.getNotReturnAllMeta()) return false;
        if (!getOutputFieldsList()
                .equals(other.getOutputFieldsList())) return false;
        // Raw numbers are compared, so two different unrecognized numbers are unequal even though
        // both read back as UNRECOGNIZED.
        if (consistencyLevel_ != other.consistencyLevel_) return false;
        if (getUseDefaultConsistency()
                != other.getUseDefaultConsistency()) return false;
        if (hasFunctionScore() != other.hasFunctionScore()) return false;
        if (hasFunctionScore()) {
            if (!getFunctionScore()
                    .equals(other.getFunctionScore())) return false;
        }
        // An unset namespace and a namespace set to the empty string are unequal.
        if (hasNamespace() != other.hasNamespace()) return false;
        if (hasNamespace()) {
            if (!getNamespace()
                    .equals(other.getNamespace())) return false;
        }
        // Unknown fields take part, so two messages that differ only in undeclared fields are
        // unequal.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    /**
     * Must stay consistent with equals: every field equals compares is mixed in, and only
     * non-empty lists and present optional fields contribute their field number.
     */
    @Override
    public int hashCode() {
        // 0 means not yet computed; a hash that really came out as 0 is recomputed on each call,
        // which still gives the same value.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixing starts at 41 with the descriptor's hash, then each included field adds 37 times
        // the hash plus its field number and 53 times the hash plus its value hash.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasBase()) {
            hash = (37 * hash) + BASE_FIELD_NUMBER;
            hash = (53 * hash) + getBase().hashCode();
        }
        hash = (37 * hash) + DB_NAME_FIELD_NUMBER;
        hash = (53 * hash) + getDbName().hashCode();
        hash = (37 * hash) + COLLECTION_NAME_FIELD_NUMBER;
        hash = (53 * hash) + getCollectionName().hashCode();
        // Empty repeated fields are skipped entirely, matching equals, where an empty list equals
        // another empty list.
        if (getPartitionNamesCount() > 0) {
            hash = (37 * hash) + PARTITION_NAMES_FIELD_NUMBER;
            hash = (53 * hash) + getPartitionNamesList().hashCode();
        }
        if (getRequestsCount() > 0) {
            hash = (37 * hash) + REQUESTS_FIELD_NUMBER;
            hash = (53 * hash) + getRequestsList().hashCode();
        }
        if (getRankParamsCount() > 0) {
            hash = (37 * hash) + RANK_PARAMS_FIELD_NUMBER;
            hash = (53 * hash) + getRankParamsList().hashCode();
        }
        hash = (37 * hash) + TRAVEL_TIMESTAMP_FIELD_NUMBER;
        // Internal.hashLong folds the 64-bit value into an int by combining its two halves.
        hash = (53 * hash) + Internal.hashLong(
                getTravelTimestamp());
        hash = (37 * hash) + GUARANTEE_TIMESTAMP_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getGuaranteeTimestamp());
        hash = (37 * hash) + NOT_RETURN_ALL_META_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getNotReturnAllMeta());
        if (getOutputFieldsCount() > 0) {
            hash = (37 * hash) + OUTPUT_FIELDS_FIELD_NUMBER;
            hash = (53 * hash) + getOutputFieldsList().hashCode();
        }
        hash = (37 * hash) + CONSISTENCY_LEVEL_FIELD_NUMBER;
        // The raw enum number is mixed directly, matching the raw comparison in equals.
        hash = (53 * hash) + consistencyLevel_;
        hash = (37 * hash) + USE_DEFAULT_CONSISTENCY_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getUseDefaultConsistency());
        // Present-only contribution keeps the hash of an unset functionScore distinct from one set
        // to an empty value.
        if (hasFunctionScore()) {
            hash = (37 * hash) + FUNCTION_SCORE_FIELD_NUMBER;
            hash = (53 * hash) + getFunctionScore().hashCode();
        }
        if (hasNamespace()) {
            hash = (37 * hash) + NAMESPACE_FIELD_NUMBER;
            hash = (53 * hash) + getNamespace().hashCode();
        }
        // Unknown fields enter last with multiplier 29.
        hash = (29 * hash) + getUnknownFields().hashCode();
        // Cached because the message never changes after construction.
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every byte-source overload delegates to PARSER; malformed input throws
     * InvalidProtocolBufferException.
     */
    public static HybridSearchRequest parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static HybridSearchRequest parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static HybridSearchRequest parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static HybridSearchRequest parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The array is read in full as one message; trailing bytes are parsed as further fields, not
     * ignored.
     */
    public static HybridSearchRequest parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static HybridSearchRequest parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream variants let an IOException from the stream propagate unwrapped through
     * parseWithIOException.
     */
    public static HybridSearchRequest parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static HybridSearchRequest parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several messages can
     * be read in turn from one stream.
     */
    public static HybridSearchRequest parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static HybridSearchRequest parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads from an existing CodedInputStream, consuming fields until its end or an end-group tag.
     */
    public static HybridSearchRequest parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static HybridSearchRequest parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Lets code holding any instance obtain a fresh builder for this type.
     */
    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Takes the fresh-builder branch of toBuilder, since it is called on DEFAULT_INSTANCE.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype through mergeFrom, so only its non-default values and present optional
     * fields are carried over; defaults left behind are equal anyway, so the built result equals
     * the prototype.
     */
    public static Builder newBuilder(HybridSearchRequest prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * The default instance has nothing to merge, so an empty Builder is returned at once; any
     * other message is copied in with mergeFrom.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Creates a child builder bound to a parent, so edits inside it are reported to the parent
     * through onChanged.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code milvus.proto.milvus.HybridSearchRequest}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:milvus.proto.milvus.HybridSearchRequest)
            HybridSearchRequestOrBuilder {

        /**
         * Same descriptor as the message's own getDescriptor.
         */
        public static final Descriptors.Descriptor getDescriptor() {
            return MilvusProto.internal_static_milvus_proto_milvus_HybridSearchRequest_descriptor;
        }

        /**
         * Shares the message's accessor table, so reflective calls on the builder reach the same
         * fields.
         */
        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return MilvusProto.internal_static_milvus_proto_milvus_HybridSearchRequest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            HybridSearchRequest.class, HybridSearchRequest.Builder.class);
        }

        // Construct using io.milvus.grpc.HybridSearchRequest.newBuilder()
        private Builder() {
            // Creates nested field builders at once when the runtime flag asks for it; otherwise
            // they appear on first use.
            maybeForceBuilderInitialization();
        }

        /**
         * The parent receives change notifications from this builder.
         */
        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * alwaysUseFieldBuilders is a static flag from GeneratedMessageV3; when true, the four
         * message-typed fields switch to nested builders immediately, moving any held values into
         * them.
         */
        private void maybeForceBuilderInitialization() {
            if (HybridSearchRequest.alwaysUseFieldBuilders) {
                getBaseFieldBuilder();
                getRequestsFieldBuilder();
                getRankParamsFieldBuilder();
                getFunctionScoreFieldBuilder();
            }
        }

        /**
         * Resets every field to its default and drops the single-field nested builders; repeated
         * builders are cleared in place instead, because requests_ and rankParams_ must stay null
         * while such a builder owns the elements.
         */
        @Override
        public Builder clear() {
            super.clear();
            // Zeroing the mask drops all assignment and list-ownership bits at once.
            bitField0_ = 0;
            base_ = null;
            if (baseBuilder_ != null) {
                baseBuilder_.dispose();
                baseBuilder_ = null;
            }
            // Strings go back to the empty String form, so no ByteString from an earlier value
            // lingers.
            dbName_ = "";
            collectionName_ = "";
            partitionNames_ =
                    LazyStringArrayList.emptyList();
            // With a repeated builder present it keeps owning the list and requests_ stays null;
            // without one the field returns to the shared empty list.
            if (requestsBuilder_ == null) {
                requests_ = java.util.Collections.emptyList();
            } else {
                requests_ = null;
                requestsBuilder_.clear();
            }
            bitField0_ = (bitField0_ & ~0x00000010);
            // Rank parameters follow the same ownership rule as requests.
            if (rankParamsBuilder_ == null) {
                rankParams_ = java.util.Collections.emptyList();
            } else {
                rankParams_ = null;
                rankParamsBuilder_.clear();
            }
            bitField0_ = (bitField0_ & ~0x00000020);
            travelTimestamp_ = 0L;
            guaranteeTimestamp_ = 0L;
            notReturnAllMeta_ = false;
            outputFields_ =
                    LazyStringArrayList.emptyList();
            consistencyLevel_ = 0;
            useDefaultConsistency_ = false;
            // Dropping the nested builder also lets go of any child builders handed out by
            // getFunctionScoreBuilder; edits to those no longer reach this builder.
            functionScore_ = null;
            if (functionScoreBuilder_ != null) {
                functionScoreBuilder_.dispose();
                functionScoreBuilder_ = null;
            }
            namespace_ = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return MilvusProto.internal_static_milvus_proto_milvus_HybridSearchRequest_descriptor;
        }

        /**
         * Returns the shared empty message of this type.
         */
        @Override
        public HybridSearchRequest getDefaultInstanceForType() {
            return HybridSearchRequest.getDefaultInstance();
        }

        /**
         * Builds via buildPartial and throws if the result is not initialized; since isInitialized
         * always returns true here, build and buildPartial give the same result.
         */
        @Override
        public HybridSearchRequest build() {
            HybridSearchRequest result = buildPartial();
            // The check would throw UninitializedMessageException listing missing required fields.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Assembles a message from the current state; the builder stays usable and later edits
         * copy any shared list first.
         */
        @Override
        public HybridSearchRequest buildPartial() {
            HybridSearchRequest result = new HybridSearchRequest(this);
            // Repeated message fields are handed over first because they depend on list ownership
            // rather than on an assignment bit.
            buildPartialRepeatedFields(result);
            // With no bit set nothing was assigned, and the message keeps the defaults from its
            // field initializers.
            if (bitField0_ != 0) { buildPartial0(result); }
            // Marks this builder clean so the next change is reported to a parent builder, if any.
            onBuilt();
            return result;
        }

        /**
         * Hands both repeated message lists to the result without copying while making sure
         * neither builder nor caller can later alter them through the message.
         */
        private void buildPartialRepeatedFields(HybridSearchRequest result) {
            if (requestsBuilder_ == null) {
                if (((bitField0_ & 0x00000010) != 0)) {
                    // Wrapping the list unmodifiable and clearing bit 0x10 means the next builder
                    // edit goes through ensureRequestsIsMutable and copies, leaving the built
                    // message's list untouched.
                    requests_ = java.util.Collections.unmodifiableList(requests_);
                    bitField0_ = (bitField0_ & ~0x00000010);
                }
                // When bit 0x10 is clear the list is already shared or empty, so it is passed on
                // as is.
                result.requests_ = requests_;
            } else {
                // With a nested builder active the list comes from its build, which also builds
                // any child builders.
                result.requests_ = requestsBuilder_.build();
            }
            // Same hand-over for rank parameters, using bit 0x20.
            if (rankParamsBuilder_ == null) {
                if (((bitField0_ & 0x00000020) != 0)) {
                    rankParams_ = java.util.Collections.unmodifiableList(rankParams_);
                    bitField0_ = (bitField0_ & ~0x00000020);
                }
                result.rankParams_ = rankParams_;
            } else {
                result.rankParams_ = rankParamsBuilder_.build();
            }
        }

        /**
         * Copies assigned fields and translates builder bits to message presence bits: 0x1 base to
         * 0x1, 0x1000 functionScore to 0x2, 0x2000 namespace to 0x4. Example: builder bits 0x2001
         * give message bits 0x5.
         */
        private void buildPartial0(HybridSearchRequest result) {
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                // A nested builder, when present, is built here, so edits made through
                // getBaseBuilder appear in the result.
                result.base_ = baseBuilder_ == null
                        ? base_ : baseBuilder_.build();
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.dbName_ = dbName_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.collectionName_ = collectionName_;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                // The list is shared with the message, so it is frozen first; a later builder edit
                // sees isModifiable false and copies through ensurePartitionNamesIsMutable.
                partitionNames_.makeImmutable();
                result.partitionNames_ = partitionNames_;
            }
            if (((from_bitField0_ & 0x00000040) != 0)) {
                result.travelTimestamp_ = travelTimestamp_;
            }
            if (((from_bitField0_ & 0x00000080) != 0)) {
                result.guaranteeTimestamp_ = guaranteeTimestamp_;
            }
            if (((from_bitField0_ & 0x00000100) != 0)) {
                result.notReturnAllMeta_ = notReturnAllMeta_;
            }
            if (((from_bitField0_ & 0x00000200) != 0)) {
                // Same freeze-then-share step for output field names.
                outputFields_.makeImmutable();
                result.outputFields_ = outputFields_;
            }
            if (((from_bitField0_ & 0x00000400) != 0)) {
                result.consistencyLevel_ = consistencyLevel_;
            }
            if (((from_bitField0_ & 0x00000800) != 0)) {
                result.useDefaultConsistency_ = useDefaultConsistency_;
            }
            if (((from_bitField0_ & 0x00001000) != 0)) {
                // Built from the nested builder when one exists, otherwise the stored message is
                // passed on.
                result.functionScore_ = functionScoreBuilder_ == null
                        ? functionScore_ : functionScoreBuilder_.build();
                to_bitField0_ |= 0x00000002;
            }
            if (((from_bitField0_ & 0x00002000) != 0)) {
                // Namespace presence survives even for an empty string because the bit, not the
                // value, drives the copy.
                result.namespace_ = namespace_;
                to_bitField0_ |= 0x00000004;
            }
            // Only presence bits reach the message; assignment and list-ownership bits stay in the
            // builder.
            result.bitField0_ |= to_bitField0_;
        }

        /**
         * Copies the builder through the superclass so the clone has its own state.
         */
        @Override
        public Builder clone() {
            return super.clone();
        }

        /**
         * These reflective overrides only narrow the return type to Builder for chaining; behavior
         * is the superclass's.
         */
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

        /**
         * Takes the typed path when the source has this exact message type; any other Message goes
         * to the superclass.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof HybridSearchRequest) {
                return mergeFrom((HybridSearchRequest) other);
            } else {
                // The superclass merges by walking the other message's fields through their
                // descriptors.
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Merge rules: strings and scalars overwrite only with non-default source values, lists
         * append, message fields merge recursively, namespace copies whenever present, and unknown
         * fields are merged.
         */
        public Builder mergeFrom(HybridSearchRequest other) {
            // Merging the default instance would change nothing, so it returns before any
            // onChanged call.
            if (other == HybridSearchRequest.getDefaultInstance()) return this;
            // Goes through mergeBase, so an already set base is merged field by field rather than
            // replaced.
            if (other.hasBase()) {
                mergeBase(other.getBase());
            }
            // An empty source name never overwrites, so merging cannot clear a name already set;
            // the stored form is copied to avoid a decode.
            if (!other.getDbName().isEmpty()) {
                dbName_ = other.dbName_;
                bitField0_ |= 0x00000002;
                onChanged();
            }
            if (!other.getCollectionName().isEmpty()) {
                collectionName_ = other.collectionName_;
                bitField0_ |= 0x00000004;
                onChanged();
            }
            // When this list is empty the source's frozen list is adopted without copying, and the
            // next local edit copies it; e.g. merging ["p1"] into [] shares that list, and adding
            // "p2" afterwards copies it to ["p1", "p2"].
            if (!other.partitionNames_.isEmpty()) {
                if (partitionNames_.isEmpty()) {
                    partitionNames_ = other.partitionNames_;
                    bitField0_ |= 0x00000008;
                } else {
                    // A non-empty local list gets a private copy first, then the source names are
                    // appended after the existing ones.
                    ensurePartitionNamesIsMutable();
                    partitionNames_.addAll(other.partitionNames_);
                }
                onChanged();
            }
            // Without a nested builder the plain list is merged directly.
            if (requestsBuilder_ == null) {
                if (!other.requests_.isEmpty()) {
                    if (requests_.isEmpty()) {
                        // Adopts the source list by reference and clears bit 0x10 to mark it as
                        // not owned, so ensureRequestsIsMutable copies before any change.
                        requests_ = other.requests_;
                        bitField0_ = (bitField0_ & ~0x00000010);
                    } else {
                        ensureRequestsIsMutable();
                        requests_.addAll(other.requests_);
                    }
                    onChanged();
                }
            } else {
                // With a nested builder, an empty source adds nothing and is skipped.
                if (!other.requests_.isEmpty()) {
                    if (requestsBuilder_.isEmpty()) {
                        // An empty nested builder is dropped so the source list can be adopted by
                        // reference.
                        requestsBuilder_.dispose();
                        requestsBuilder_ = null;
                        requests_ = other.requests_;
                        bitField0_ = (bitField0_ & ~0x00000010);
                        // The nested builder is recreated right away only when
                        // alwaysUseFieldBuilders demands it.
                        requestsBuilder_ =
                                HybridSearchRequest.alwaysUseFieldBuilders ?
                                        getRequestsFieldBuilder() : null;
                    } else {
                        // A non-empty nested builder appends each source element to its own list.
                        requestsBuilder_.addAllMessages(other.requests_);
                    }
                }
            }
            // Rank parameters merge with the same adopt-or-append logic as requests.
            if (rankParamsBuilder_ == null) {
                if (!other.rankParams_.isEmpty()) {
                    if (rankParams_.isEmpty()) {
                        rankParams_ = other.rankParams_;
                        bitField0_ = (bitField0_ & ~0x00000020);
                    } else {
                        ensureRankParamsIsMutable();
                        rankParams_.addAll(other.rankParams_);
                    }
                    onChanged();
                }
            } else {
                if (!other.rankParams_.isEmpty()) {
                    if (rankParamsBuilder_.isEmpty()) {
                        rankParamsBuilder_.dispose();
                        rankParamsBuilder_ = null;
                        rankParams_ = other.rankParams_;
                        bitField0_ = (bitField0_ & ~0x00000020);
                        rankParamsBuilder_ =
                                HybridSearchRequest.alwaysUseFieldBuilders ?
                                        getRankParamsFieldBuilder() : null;
                    } else {
                        rankParamsBuilder_.addAllMessages(other.rankParams_);
                    }
                }
            }
            // A zero source timestamp is indistinguishable from unset, so it never overwrites a
            // local value.
            if (other.getTravelTimestamp() != 0L) {
                setTravelTimestamp(other.getTravelTimestamp());
            }
            if (other.getGuaranteeTimestamp() != 0L) {
                setGuaranteeTimestamp(other.getGuaranteeTimestamp());
            }
            // Only a true source flag is copied; merging cannot turn a local true back to false.
            if (other.getNotReturnAllMeta() != false) {
                setNotReturnAllMeta(other.getNotReturnAllMeta());
            }
            // Output field names merge with the same adopt-or-append logic as partition names.
            if (!other.outputFields_.isEmpty()) {
                if (outputFields_.isEmpty()) {
                    outputFields_ = other.outputFields_;
                    bitField0_ |= 0x00000200;
                } else {
                    ensureOutputFieldsIsMutable();
                    outputFields_.addAll(other.outputFields_);
                }
                onChanged();
            }
            // Only a non-zero source number is copied, via the raw-value setter so unknown numbers
            // carry over.
            if (other.consistencyLevel_ != 0) {
                setConsistencyLevelValue(other.getConsistencyLevelValue());
            }
            if (other.getUseDefaultConsistency() != false) {
                setUseDefaultConsistency(other.getUseDefaultConsistency());
            }
            // Recursive merge: the source's non-default fields are layered over any FunctionScore
            // already set.
            if (other.hasFunctionScore()) {
                mergeFunctionScore(other.getFunctionScore());
            }
            // Copies even an empty namespace when the source marks it present, keeping explicit
            // presence.
            if (other.hasNamespace()) {
                namespace_ = other.namespace_;
                bitField0_ |= 0x00002000;
                onChanged();
            }
            // Unknown fields from both messages are combined rather than replaced.
            this.mergeUnknownFields(other.getUnknownFields());
            // A final notification covers the list and field-builder paths above that did not call
            // onChanged.
            onChanged();
            return this;
        }

        /**
         * No required fields, so a builder is always complete.
         */
        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Reads tags until end of input or an end-group tag and dispatches on the full tag, which
         * is the field number shifted left three bits plus the wire type.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // A null registry is rejected before any bytes are consumed.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of the input, which ends the loop.
                    int tag = input.readTag();
                    switch (tag) {
                        // Tag 0 cannot belong to a real field because field numbers start at 1.
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1 with wire type 2 (length-delimited): 1 shifted left 3
                        // is 8, plus 2.
                        case 10:
                        {
                            // Parses into base's nested builder, so a repeated field-1 record
                            // merges into the earlier value rather than replacing it.
                            input.readMessage(
                                    getBaseFieldBuilder().getBuilder(),
                                    extensionRegistry);
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 10
                        case 18:
                        {
                            // readStringRequireUtf8 rejects invalid UTF-8; a later field-2 record
                            // replaces an earlier one.
                            dbName_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 18
                        case 26:
                        {
                            collectionName_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 26
                        case 34:
                        {
                            // Each field-4 record appends one name, and
                            // ensurePartitionNamesIsMutable sets bit 0x8 so buildPartial0 copies
                            // the list.
                            String s = input.readStringRequireUtf8();
                            ensurePartitionNamesIsMutable();
                            partitionNames_.add(s);
                            break;
                        } // case 34
                        case 42:
                        {
                            // Tag 42 is field 5; each sub-request is parsed as a whole message
                            // before being appended.
                            SearchRequest m =
                                    input.readMessage(
                                            SearchRequest.parser(),
                                            extensionRegistry);
                            // Appended to whichever holds the elements at the moment, the plain
                            // list or the nested builder.
                            if (requestsBuilder_ == null) {
                                ensureRequestsIsMutable();
                                requests_.add(m);
                            } else {
                                requestsBuilder_.addMessage(m);
                            }
                            break;
                        } // case 42
                        // Tag 50 is field 6; each pair is parsed and appended like a sub-request.
                        case 50:
                        {
                            io.milvus.grpc.KeyValuePair m =
                                    input.readMessage(
                                            io.milvus.grpc.KeyValuePair.parser(),
                                            extensionRegistry);
                            if (rankParamsBuilder_ == null) {
                                ensureRankParamsIsMutable();
                                rankParams_.add(m);
                            } else {
                                rankParamsBuilder_.addMessage(m);
                            }
                            break;
                        } // case 50
                        case 56:
                        {
                            // Tag 56 is field 7 with wire type 0; the varint is read as a full
                            // 64-bit value.
                            travelTimestamp_ = input.readUInt64();
                            bitField0_ |= 0x00000040;
                            break;
                        } // case 56
                        case 64:
                        {
                            guaranteeTimestamp_ = input.readUInt64();
                            bitField0_ |= 0x00000080;
                            break;
                        } // case 64
                        case 72:
                        {
                            // Any non-zero varint reads as true.
                            notReturnAllMeta_ = input.readBool();
                            bitField0_ |= 0x00000100;
                            break;
                        } // case 72
                        case 82:
                        {
                            // Tag 82 is field 10; each record appends one output field name.
                            String s = input.readStringRequireUtf8();
                            ensureOutputFieldsIsMutable();
                            outputFields_.add(s);
                            break;
                        } // case 82
                        case 88:
                        {
                            // Any number is stored, including ones with no ConsistencyLevel
                            // constant.
                            consistencyLevel_ = input.readEnum();
                            bitField0_ |= 0x00000400;
                            break;
                        } // case 88
                        case 96:
                        {
                            // Tag 96 is field 12 with wire type 0.
                            useDefaultConsistency_ = input.readBool();
                            bitField0_ |= 0x00000800;
                            break;
                        } // case 96
                        case 106:
                        {
                            // Tag 106 is field 13; like base, repeated records merge into the
                            // nested builder.
                            input.readMessage(
                                    getFunctionScoreFieldBuilder().getBuilder(),
                                    extensionRegistry);
                            bitField0_ |= 0x00001000;
                            break;
                        } // case 106
                        case 114:
                        {
                            // Tag 114 is field 14; the bit is set even for an empty string,
                            // preserving presence.
                            namespace_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00002000;
                            break;
                        } // case 114
                        default:
                        {
                            // Unrecognized tags go to the unknown-field set; false from
                            // parseUnknownField means an end-group tag was read, which ends this
                            // message.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // Unwraps an IOException that the stream had wrapped, so callers see the original
                // I/O failure type.
                throw e.unwrapIOException();
            } finally {
                // Runs on success and failure alike, since fields may already have been partly
                // updated.
                onChanged();
            } // finally
            // On success the builder holds the merged result; build or buildPartial produce the
            // message.
            return this;
        }

        /**
         * Builder bits: 0x1 base, 0x2 dbName, 0x4 collectionName, 0x8 partitionNames, 0x10
         * requests list owned, 0x20 rankParams list owned, 0x40 and 0x80 the two timestamps, 0x100
         * notReturnAllMeta, 0x200 outputFields, 0x400 consistencyLevel, 0x800
         * useDefaultConsistency, 0x1000 functionScore, 0x2000 namespace. Most mean assigned; 0x10
         * and 0x20 mean the builder may mutate that list in place.
         */
        private int bitField0_;

        /**
         * Holds base while no nested builder exists; set to null once getBaseFieldBuilder takes
         * over.
         */
        private MsgBase base_;
        /**
         * At most one of base_ and baseBuilder_ carries the value; when the nested builder exists,
         * all reads and writes go through it.
         */
        private SingleFieldBuilderV3<
                MsgBase, MsgBase.Builder, MsgBaseOrBuilder> baseBuilder_;

        /**
         * <code>.milvus.proto.common.MsgBase base = 1;</code>
         *
         * @return Whether the base field is set.
         */
        public boolean hasBase() {
            return ((bitField0_ & 0x00000001) != 0);
        }

        /**
         * <code>.milvus.proto.common.MsgBase base = 1;</code>
         *
         * @return The base.
         */
        public MsgBase getBase() {
            // Reads through the nested builder when present, so live edits made via getBaseBuilder
            // are seen.
            if (baseBuilder_ == null) {
                return base_ == null ? MsgBase.getDefaultInstance() : base_;
            } else {
                return baseBuilder_.getMessage();
            }
        }

        /**
         * <code>.milvus.proto.common.MsgBase base = 1;</code>
         */
        public Builder setBase(
                MsgBase value) {
            // Null is rejected on the direct path; with a nested builder the value goes to
            // setMessage instead.
            if (baseBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                base_ = value;
            } else {
                baseBuilder_.setMessage(value);
            }
            // The bit is set on both paths so buildPartial0 copies base.
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * <code>.milvus.proto.common.MsgBase base = 1;</code>
         */
        public Builder setBase(
                MsgBase.Builder builderForValue) {
            // The passed builder is built immediately, so later edits to it do not affect this
            // field.
            if (baseBuilder_ == null) {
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
            // Merges field-wise only when a non-default value is already set; otherwise value
            // replaces base_. E.g. with base unset, mergeBase(x) stores x; with base set to y, the
            // result is y with x's non-default fields laid over it.
            if (baseBuilder_ == null) {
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
            // Clearing drops presence and discards any nested builder, so child builders handed
            // out earlier no longer affect this one.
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
            // Asking for the nested builder marks base present even if nothing is edited, so an
            // empty MsgBase is then written as a zero-length record.
            bitField0_ |= 0x00000001;
            onChanged();
            return getBaseFieldBuilder().getBuilder();
        }

        /**
         * <code>.milvus.proto.common.MsgBase base = 1;</code>
         */
        public MsgBaseOrBuilder getBaseOrBuilder() {
            // Gives a read-only view without forcing the switch to a nested builder.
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
            // Creates the nested builder from the current value with this builder as parent, so
            // nested edits call back into onChanged.
            if (baseBuilder_ == null) {
                baseBuilder_ = new SingleFieldBuilderV3<>(
                        getBase(),
                        getParentForChildren(),
                        isClean());
                // Nulled so the nested builder is the only owner of the value.
                base_ = null;
            }
            return baseBuilder_;
        }

        /**
         * Holds a String after setDbName and a ByteString after setDbNameBytes or parsing.
         */
        private Object dbName_ = "";

        /**
         * <code>string db_name = 2;</code>
         *
         * @return The dbName.
         */
        public String getDbName() {
            // Decodes stored bytes once and caches the String for later calls.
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
         * <code>string db_name = 2;</code>
         *
         * @return The bytes for dbName.
         */
        public ByteString
        getDbNameBytes() {
            // Encodes a stored String once and caches the ByteString.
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
         * <code>string db_name = 2;</code>
         *
         * @param value The dbName to set.
         * @return This builder for chaining.
         */
        public Builder setDbName(
                String value) {
            // Null is rejected; an empty string is accepted and marks the bit, though writeTo
            // still omits an empty name.
            if (value == null) {
                throw new NullPointerException();
            }
            // The bit drives copying in buildPartial0; without it the built message would keep its
            // empty default.
            dbName_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <code>string db_name = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearDbName() {
            // Resets to the default instance's value, the empty string, and drops the assignment
            // bit.
            dbName_ = getDefaultInstance().getDbName();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }

        /**
         * <code>string db_name = 2;</code>
         *
         * @param value The bytes for dbName to set.
         * @return This builder for chaining.
         */
        public Builder setDbNameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Throws IllegalArgumentException for bytes that are not valid UTF-8, giving the same
            // guarantee the parser does.
            checkByteStringIsUtf8(value);
            dbName_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * Same String-or-ByteString storage as dbName_.
         */
        private Object collectionName_ = "";

        /**
         * <code>string collection_name = 3;</code>
         *
         * @return The collectionName.
         */
        public String getCollectionName() {
            // Lazy decode with caching, as in getDbName.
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
         * <code>string collection_name = 3;</code>
         *
         * @return The bytes for collectionName.
         */
        public ByteString
        getCollectionNameBytes() {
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

        /**
         * <code>string collection_name = 3;</code>
         *
         * @param value The collectionName to set.
         * @return This builder for chaining.
         */
        public Builder setCollectionName(
                String value) {
            // Null is rejected; the bit marks the name as assigned.
            if (value == null) {
                throw new NullPointerException();
            }
            collectionName_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * <code>string collection_name = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearCollectionName() {
            // Restores the empty default and clears bit 0x4.
            collectionName_ = getDefaultInstance().getCollectionName();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
            return this;
        }

        /**
         * <code>string collection_name = 3;</code>
         *
         * @param value The bytes for collectionName to set.
         * @return This builder for chaining.
         */
        public Builder setCollectionNameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes must be valid UTF-8 or IllegalArgumentException is thrown.
            checkByteStringIsUtf8(value);
            collectionName_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * Starts as the shared empty immutable list and is replaced by a private copy on first
         * edit.
         */
        private LazyStringArrayList partitionNames_ =
                LazyStringArrayList.emptyList();

        /**
         * Copy on write: an immutable list, whether the shared empty list, one adopted in a merge,
         * or one frozen by build or getPartitionNamesList, is replaced by a modifiable copy; the
         * bit is set either way.
         */
        private void ensurePartitionNamesIsMutable() {
            if (!partitionNames_.isModifiable()) {
                partitionNames_ = new LazyStringArrayList(partitionNames_);
            }
            bitField0_ |= 0x00000008;
        }

        /**
         * <code>repeated string partition_names = 4;</code>
         *
         * @return A list containing the partitionNames.
         */
        public ProtocolStringList
        getPartitionNamesList() {
            // Freezes the list before returning it so callers cannot change builder state; the
            // next add then copies the whole list, so alternating reads and adds costs one copy
            // per read.
            partitionNames_.makeImmutable();
            return partitionNames_;
        }

        /**
         * <code>repeated string partition_names = 4;</code>
         *
         * @return The count of partitionNames.
         */
        public int getPartitionNamesCount() {
            // Counting does not freeze the list, unlike getPartitionNamesList.
            return partitionNames_.size();
        }

        /**
         * <code>repeated string partition_names = 4;</code>
         *
         * @param index The index of the element to return.
         * @return The partitionNames at the given index.
         */
        public String getPartitionNames(int index) {
            // Index must be in range; the list throws otherwise.
            return partitionNames_.get(index);
        }

        /**
         * <code>repeated string partition_names = 4;</code>
         *
         * @param index The index of the value to return.
         * @return The bytes of the partitionNames at the given index.
         */
        public ByteString
        getPartitionNamesBytes(int index) {
            return partitionNames_.getByteString(index);
        }

        /**
         * <code>repeated string partition_names = 4;</code>
         *
         * @param index The index to set the value at.
         * @param value The partitionNames to set.
         * @return This builder for chaining.
         */
        public Builder setPartitionNames(
                int index, String value) {
            // set replaces an existing position and does not grow the list; an out-of-range index
            // throws after null checking.
            if (value == null) {
                throw new NullPointerException();
            }
            ensurePartitionNamesIsMutable();
            partitionNames_.set(index, value);
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string partition_names = 4;</code>
         *
         * @param value The partitionNames to add.
         * @return This builder for chaining.
         */
        public Builder addPartitionNames(
                String value) {
            // Appends at the end; duplicates are allowed and kept.
            if (value == null) {
                throw new NullPointerException();
            }
            ensurePartitionNamesIsMutable();
            partitionNames_.add(value);
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string partition_names = 4;</code>
         *
         * @param values The partitionNames to add.
         * @return This builder for chaining.
         */
        public Builder addAllPartitionNames(
                Iterable<String> values) {
            // Null elements make AbstractMessageLite.Builder.addAll throw a NullPointerException.
            ensurePartitionNamesIsMutable();
            AbstractMessageLite.Builder.addAll(
                    values, partitionNames_);
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string partition_names = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearPartitionNames() {
            // Returns to the shared empty list instead of clearing in place, since the current
            // list may be shared with a built message.
            partitionNames_ =
                    LazyStringArrayList.emptyList();
            bitField0_ = (bitField0_ & ~0x00000008);
            onChanged();
            return this;
        }

        /**
         * <code>repeated string partition_names = 4;</code>
         *
         * @param value The bytes of the partitionNames to add.
         * @return This builder for chaining.
         */
        public Builder addPartitionNamesBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes are validated as UTF-8 before being stored in raw form; they are decoded when
            // read as a String.
            checkByteStringIsUtf8(value);
            ensurePartitionNamesIsMutable();
            partitionNames_.add(value);
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * Starts as the shared empty list; bit 0x10 tells whether it has been replaced by a
         * private ArrayList. Set to null while requestsBuilder_ owns the elements.
         */
        private List<SearchRequest> requests_ =
                java.util.Collections.emptyList();

        /**
         * Copies into a private ArrayList on the first mutation; later edits reuse it until
         * buildPartial or merge adoption clears the bit again.
         */
        private void ensureRequestsIsMutable() {
            if (!((bitField0_ & 0x00000010) != 0)) {
                requests_ = new ArrayList<SearchRequest>(requests_);
                bitField0_ |= 0x00000010;
            }
        }

        /**
         * Created lazily by getRequestsFieldBuilder when element builders are needed; from then on
         * every requests operation routes through it.
         */
        private RepeatedFieldBuilderV3<
                SearchRequest, SearchRequest.Builder, SearchRequestOrBuilder> requestsBuilder_;

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public List<SearchRequest> getRequestsList() {
            // Wrapped unmodifiable so callers cannot bypass ensureRequestsIsMutable.
            if (requestsBuilder_ == null) {
                return java.util.Collections.unmodifiableList(requests_);
            } else {
                return requestsBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public int getRequestsCount() {
            // Counts whichever structure holds the elements.
            if (requestsBuilder_ == null) {
                return requests_.size();
            } else {
                return requestsBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public SearchRequest getRequests(int index) {
            // Index must be in range on both paths.
            if (requestsBuilder_ == null) {
                return requests_.get(index);
            } else {
                return requestsBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public Builder setRequests(
                int index, SearchRequest value) {
            // Replaces an existing element; null is rejected on the plain-list path and the index
            // must already exist.
            if (requestsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureRequestsIsMutable();
                requests_.set(index, value);
                onChanged();
            } else {
                requestsBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public Builder setRequests(
                int index, SearchRequest.Builder builderForValue) {
            // The element builder is built at call time, so later edits to it do not reach this
            // list.
            if (requestsBuilder_ == null) {
                ensureRequestsIsMutable();
                requests_.set(index, builderForValue.build());
                onChanged();
            } else {
                requestsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public Builder addRequests(SearchRequest value) {
            // Appends at the end after a null check; the first add copies the shared list into a
            // private one.
            if (requestsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureRequestsIsMutable();
                requests_.add(value);
                onChanged();
            } else {
                requestsBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public Builder addRequests(
                int index, SearchRequest value) {
            // Inserts at the index and shifts later elements right; the index may equal the
            // current count.
            if (requestsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureRequestsIsMutable();
                requests_.add(index, value);
                onChanged();
            } else {
                requestsBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public Builder addRequests(
                SearchRequest.Builder builderForValue) {
            // Builds the given builder now and appends the result.
            if (requestsBuilder_ == null) {
                ensureRequestsIsMutable();
                requests_.add(builderForValue.build());
                onChanged();
            } else {
                requestsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public Builder addRequests(
                int index, SearchRequest.Builder builderForValue) {
            if (requestsBuilder_ == null) {
                ensureRequestsIsMutable();
                requests_.add(index, builderForValue.build());
                onChanged();
            } else {
                requestsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public Builder addAllRequests(
                Iterable<? extends SearchRequest> values) {
            // Appends every value in iteration order; null elements cause a NullPointerException.
            if (requestsBuilder_ == null) {
                ensureRequestsIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, requests_);
                onChanged();
            } else {
                requestsBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public Builder clearRequests() {
            // Returns to the shared empty list and drops ownership, leaving any frozen list in a
            // built message untouched.
            if (requestsBuilder_ == null) {
                requests_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000010);
                onChanged();
            } else {
                requestsBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public Builder removeRequests(int index) {
            // Removes the element and shifts later ones left; an out-of-range index throws.
            if (requestsBuilder_ == null) {
                ensureRequestsIsMutable();
                requests_.remove(index);
                onChanged();
            } else {
                requestsBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public SearchRequest.Builder getRequestsBuilder(
                int index) {
            // Forces the switch to the nested repeated builder; the returned element builder stays
            // live, so edits to it appear in the next build.
            return getRequestsFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public SearchRequestOrBuilder getRequestsOrBuilder(
                int index) {
            // Reads without forcing a nested builder into existence.
            if (requestsBuilder_ == null) {
                return requests_.get(index);
            } else {
                return requestsBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public List<? extends SearchRequestOrBuilder>
        getRequestsOrBuilderList() {
            // Either the nested builder's live view or an unmodifiable view of the plain list.
            if (requestsBuilder_ != null) {
                return requestsBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(requests_);
            }
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public SearchRequest.Builder addRequestsBuilder() {
            // Appends a default SearchRequest and returns its builder for in-place editing.
            return getRequestsFieldBuilder().addBuilder(
                    SearchRequest.getDefaultInstance());
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public SearchRequest.Builder addRequestsBuilder(
                int index) {
            // Inserts a default element at the index, shifting later ones right, and returns its
            // builder.
            return getRequestsFieldBuilder().addBuilder(
                    index, SearchRequest.getDefaultInstance());
        }

        /**
         * <code>repeated .milvus.proto.milvus.SearchRequest requests = 5;</code>
         */
        public List<SearchRequest.Builder>
        getRequestsBuilderList() {
            // Switches to the nested builder and returns builders for every element, creating them
            // as needed.
            return getRequestsFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                SearchRequest, SearchRequest.Builder, SearchRequestOrBuilder>
        getRequestsFieldBuilder() {
            // Passes the current list and its ownership flag to the new repeated builder, so it
            // copies before mutating a list it does not own.
            if (requestsBuilder_ == null) {
                requestsBuilder_ = new RepeatedFieldBuilderV3<>(
                        requests_,
                        ((bitField0_ & 0x00000010) != 0),
                        getParentForChildren(),
                        isClean());
                // Nulled so the repeated builder is the single holder of the elements.
                requests_ = null;
            }
            return requestsBuilder_;
        }

        /**
         * Same ownership scheme as requests_, using bit 0x20.
         */
        private List<io.milvus.grpc.KeyValuePair> rankParams_ =
                java.util.Collections.emptyList();

        /**
         * Copies into a private ArrayList on first mutation and sets bit 0x20.
         */
        private void ensureRankParamsIsMutable() {
            if (!((bitField0_ & 0x00000020) != 0)) {
                rankParams_ = new ArrayList<io.milvus.grpc.KeyValuePair>(rankParams_);
                bitField0_ |= 0x00000020;
            }
        }

        /**
         * Created lazily by getRankParamsFieldBuilder; afterwards every rank parameter operation
         * routes through it.
         */
        private RepeatedFieldBuilderV3<
                io.milvus.grpc.KeyValuePair, io.milvus.grpc.KeyValuePair.Builder, io.milvus.grpc.KeyValuePairOrBuilder> rankParamsBuilder_;

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public List<io.milvus.grpc.KeyValuePair> getRankParamsList() {
            // Unmodifiable view of the plain list, or the nested builder's message list.
            if (rankParamsBuilder_ == null) {
                return java.util.Collections.unmodifiableList(rankParams_);
            } else {
                return rankParamsBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public int getRankParamsCount() {
            if (rankParamsBuilder_ == null) {
                return rankParams_.size();
            } else {
                return rankParamsBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public io.milvus.grpc.KeyValuePair getRankParams(int index) {
            if (rankParamsBuilder_ == null) {
                return rankParams_.get(index);
            } else {
                return rankParamsBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public Builder setRankParams(
                int index, io.milvus.grpc.KeyValuePair value) {
            // Replaces an existing pair; null is rejected on the plain-list path.
            if (rankParamsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureRankParamsIsMutable();
                rankParams_.set(index, value);
                onChanged();
            } else {
                rankParamsBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public Builder setRankParams(
                int index, io.milvus.grpc.KeyValuePair.Builder builderForValue) {
            if (rankParamsBuilder_ == null) {
                ensureRankParamsIsMutable();
                rankParams_.set(index, builderForValue.build());
                onChanged();
            } else {
                rankParamsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public Builder addRankParams(io.milvus.grpc.KeyValuePair value) {
            // Appends one pair; pairs with the same key are all kept.
            if (rankParamsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureRankParamsIsMutable();
                rankParams_.add(value);
                onChanged();
            } else {
                rankParamsBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public Builder addRankParams(
                int index, io.milvus.grpc.KeyValuePair value) {
            // Inserts at the index, shifting later pairs right.
            if (rankParamsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureRankParamsIsMutable();
                rankParams_.add(index, value);
                onChanged();
            } else {
                rankParamsBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public Builder addRankParams(
                io.milvus.grpc.KeyValuePair.Builder builderForValue) {
            if (rankParamsBuilder_ == null) {
                ensureRankParamsIsMutable();
                rankParams_.add(builderForValue.build());
                onChanged();
            } else {
                rankParamsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public Builder addRankParams(
                int index, io.milvus.grpc.KeyValuePair.Builder builderForValue) {
            if (rankParamsBuilder_ == null) {
                ensureRankParamsIsMutable();
                rankParams_.add(index, builderForValue.build());
                onChanged();
            } else {
                rankParamsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public Builder addAllRankParams(
                Iterable<? extends io.milvus.grpc.KeyValuePair> values) {
            // Appends every pair in iteration order; null elements make addAll throw.
            if (rankParamsBuilder_ == null) {
                ensureRankParamsIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, rankParams_);
                onChanged();
            } else {
                rankParamsBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public Builder clearRankParams() {
            // Returns to the shared empty list and clears bit 0x20.
            if (rankParamsBuilder_ == null) {
                rankParams_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000020);
                onChanged();
            } else {
                rankParamsBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public Builder removeRankParams(int index) {
            // Removes one pair and shifts later ones left.
            if (rankParamsBuilder_ == null) {
                ensureRankParamsIsMutable();
                rankParams_.remove(index);
                onChanged();
            } else {
                rankParamsBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public io.milvus.grpc.KeyValuePair.Builder getRankParamsBuilder(
                int index) {
            // Forces the nested builder and returns a live builder for the pair at the index.
            return getRankParamsFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public io.milvus.grpc.KeyValuePairOrBuilder getRankParamsOrBuilder(
                int index) {
            if (rankParamsBuilder_ == null) {
                return rankParams_.get(index);
            } else {
                return rankParamsBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public List<? extends io.milvus.grpc.KeyValuePairOrBuilder>
        getRankParamsOrBuilderList() {
            if (rankParamsBuilder_ != null) {
                return rankParamsBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(rankParams_);
            }
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public io.milvus.grpc.KeyValuePair.Builder addRankParamsBuilder() {
            // Appends a default pair and returns its builder for editing.
            return getRankParamsFieldBuilder().addBuilder(
                    io.milvus.grpc.KeyValuePair.getDefaultInstance());
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public io.milvus.grpc.KeyValuePair.Builder addRankParamsBuilder(
                int index) {
            return getRankParamsFieldBuilder().addBuilder(
                    index, io.milvus.grpc.KeyValuePair.getDefaultInstance());
        }

        /**
         * <code>repeated .milvus.proto.common.KeyValuePair rank_params = 6;</code>
         */
        public List<io.milvus.grpc.KeyValuePair.Builder>
        getRankParamsBuilderList() {
            // Switches to the nested builder and returns builders for all pairs.
            return getRankParamsFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                io.milvus.grpc.KeyValuePair, io.milvus.grpc.KeyValuePair.Builder, io.milvus.grpc.KeyValuePairOrBuilder>
        getRankParamsFieldBuilder() {
            // Transfers the list and its ownership flag into the new repeated builder, then nulls
            // rankParams_.
            if (rankParamsBuilder_ == null) {
                rankParamsBuilder_ = new RepeatedFieldBuilderV3<>(
                        rankParams_,
                        ((bitField0_ & 0x00000020) != 0),
                        getParentForChildren(),
                        isClean());
                rankParams_ = null;
            }
            return rankParamsBuilder_;
        }

        /**
         * Java default of 0 matches the protobuf default.
         */
        private long travelTimestamp_;

        /**
         * <code>uint64 travel_timestamp = 7;</code>
         *
         * @return The travelTimestamp.
         */
        @Override
        public long getTravelTimestamp() {
            return travelTimestamp_;
        }

        /**
         * <code>uint64 travel_timestamp = 7;</code>
         *
         * @param value The travelTimestamp to set.
         * @return This builder for chaining.
         */
        public Builder setTravelTimestamp(long value) {

            // Any long is accepted, negatives included, which stand for unsigned values above
            // Long.MAX_VALUE; setting 0 marks the bit, but writeTo still omits a zero.
            travelTimestamp_ = value;
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }

        /**
         * <code>uint64 travel_timestamp = 7;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearTravelTimestamp() {
            // Clears the bit and resets to 0, so buildPartial0 leaves the message default.
            bitField0_ = (bitField0_ & ~0x00000040);
            travelTimestamp_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Same unsigned-in-signed convention as travelTimestamp_.
         */
        private long guaranteeTimestamp_;

        /**
         * <pre>
         * guarantee_timestamp
         * </pre>
         *
         * <code>uint64 guarantee_timestamp = 8;</code>
         *
         * @return The guaranteeTimestamp.
         */
        @Override
        public long getGuaranteeTimestamp() {
            return guaranteeTimestamp_;
        }

        /**
         * <pre>
         * guarantee_timestamp
         * </pre>
         *
         * <code>uint64 guarantee_timestamp = 8;</code>
         *
         * @param value The guaranteeTimestamp to set.
         * @return This builder for chaining.
         */
        public Builder setGuaranteeTimestamp(long value) {

            // Stores the value and marks bit 0x80 for copying.
            guaranteeTimestamp_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * guarantee_timestamp
         * </pre>
         *
         * <code>uint64 guarantee_timestamp = 8;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearGuaranteeTimestamp() {
            // Resets to 0 and clears bit 0x80.
            bitField0_ = (bitField0_ & ~0x00000080);
            guaranteeTimestamp_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Java default false matches the protobuf default.
         */
        private boolean notReturnAllMeta_;

        /**
         * <pre>
         * not return basic meta
         * </pre>
         *
         * <code>bool not_return_all_meta = 9;</code>
         *
         * @return The notReturnAllMeta.
         */
        @Override
        public boolean getNotReturnAllMeta() {
            return notReturnAllMeta_;
        }

        /**
         * <pre>
         * not return basic meta
         * </pre>
         *
         * <code>bool not_return_all_meta = 9;</code>
         *
         * @param value The notReturnAllMeta to set.
         * @return This builder for chaining.
         */
        public Builder setNotReturnAllMeta(boolean value) {

            // Stores the flag; a false value is still copied into the message but never written.
            notReturnAllMeta_ = value;
            bitField0_ |= 0x00000100;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * not return basic meta
         * </pre>
         *
         * <code>bool not_return_all_meta = 9;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearNotReturnAllMeta() {
            bitField0_ = (bitField0_ & ~0x00000100);
            notReturnAllMeta_ = false;
            onChanged();
            return this;
        }

        /**
         * Same copy-on-write list scheme as partitionNames_, using bit 0x200.
         */
        private LazyStringArrayList outputFields_ =
                LazyStringArrayList.emptyList();

        /**
         * Replaces an immutable list with a modifiable copy and sets bit 0x200 in any case.
         */
        private void ensureOutputFieldsIsMutable() {
            if (!outputFields_.isModifiable()) {
                outputFields_ = new LazyStringArrayList(outputFields_);
            }
            bitField0_ |= 0x00000200;
        }

        /**
         * <pre>
         * output_fields
         * </pre>
         *
         * <code>repeated string output_fields = 10;</code>
         *
         * @return A list containing the outputFields.
         */
        public ProtocolStringList
        getOutputFieldsList() {
            // Freezes before returning, so the next edit copies the list.
            outputFields_.makeImmutable();
            return outputFields_;
        }

        /**
         * <pre>
         * output_fields
         * </pre>
         *
         * <code>repeated string output_fields = 10;</code>
         *
         * @return The count of outputFields.
         */
        public int getOutputFieldsCount() {
            return outputFields_.size();
        }

        /**
         * <pre>
         * output_fields
         * </pre>
         *
         * <code>repeated string output_fields = 10;</code>
         *
         * @param index The index of the element to return.
         * @return The outputFields at the given index.
         */
        public String getOutputFields(int index) {
            return outputFields_.get(index);
        }

        /**
         * <pre>
         * output_fields
         * </pre>
         *
         * <code>repeated string output_fields = 10;</code>
         *
         * @param index The index of the value to return.
         * @return The bytes of the outputFields at the given index.
         */
        public ByteString
        getOutputFieldsBytes(int index) {
            return outputFields_.getByteString(index);
        }

        /**
         * <pre>
         * output_fields
         * </pre>
         *
         * <code>repeated string output_fields = 10;</code>
         *
         * @param index The index to set the value at.
         * @param value The outputFields to set.
         * @return This builder for chaining.
         */
        public Builder setOutputFields(
                int index, String value) {
            // Replaces an existing position after a null check; it never extends the list.
            if (value == null) {
                throw new NullPointerException();
            }
            ensureOutputFieldsIsMutable();
            outputFields_.set(index, value);
            bitField0_ |= 0x00000200;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * output_fields
         * </pre>
         *
         * <code>repeated string output_fields = 10;</code>
         *
         * @param value The outputFields to add.
         * @return This builder for chaining.
         */
        public Builder addOutputFields(
                String value) {
            // Appends one name; duplicates are kept.
            if (value == null) {
                throw new NullPointerException();
            }
            ensureOutputFieldsIsMutable();
            outputFields_.add(value);
            bitField0_ |= 0x00000200;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * output_fields
         * </pre>
         *
         * <code>repeated string output_fields = 10;</code>
         *
         * @param values The outputFields to add.
         * @return This builder for chaining.
         */
        public Builder addAllOutputFields(
                Iterable<String> values) {
            // Appends all names; null elements make addAll throw.
            ensureOutputFieldsIsMutable();
            AbstractMessageLite.Builder.addAll(
                    values, outputFields_);
            bitField0_ |= 0x00000200;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * output_fields
         * </pre>
         *
         * <code>repeated string output_fields = 10;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearOutputFields() {
            // Returns to the shared empty list rather than clearing a list that may be shared.
            outputFields_ =
                    LazyStringArrayList.emptyList();
            bitField0_ = (bitField0_ & ~0x00000200);
            onChanged();
            return this;
        }

        /**
         * <pre>
         * output_fields
         * </pre>
         *
         * <code>repeated string output_fields = 10;</code>
         *
         * @param value The bytes of the outputFields to add.
         * @return This builder for chaining.
         */
        public Builder addOutputFieldsBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Validates UTF-8 before storing the raw bytes.
            checkByteStringIsUtf8(value);
            ensureOutputFieldsIsMutable();
            outputFields_.add(value);
            bitField0_ |= 0x00000200;
            onChanged();
            return this;
        }

        /**
         * Raw enum number, starting at 0.
         */
        private int consistencyLevel_ = 0;

        /**
         * <pre>
         * search with consistency_level
         * </pre>
         *
         * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 11;</code>
         *
         * @return The enum numeric value on the wire for consistencyLevel.
         */
        @Override
        public int getConsistencyLevelValue() {
            return consistencyLevel_;
        }

        /**
         * <pre>
         * search with consistency_level
         * </pre>
         *
         * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 11;</code>
         *
         * @param value The enum numeric value on the wire for consistencyLevel to set.
         * @return This builder for chaining.
         */
        public Builder setConsistencyLevelValue(int value) {
            // Stores any int without checking it against ConsistencyLevel constants;
            // getConsistencyLevel later maps unknown numbers to UNRECOGNIZED.
            consistencyLevel_ = value;
            bitField0_ |= 0x00000400;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * search with consistency_level
         * </pre>
         *
         * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 11;</code>
         *
         * @return The consistencyLevel.
         */
        @Override
        public ConsistencyLevel getConsistencyLevel() {
            // Same null-to-UNRECOGNIZED mapping as the message getter.
            ConsistencyLevel result = ConsistencyLevel.forNumber(consistencyLevel_);
            return result == null ? ConsistencyLevel.UNRECOGNIZED : result;
        }

        /**
         * <pre>
         * search with consistency_level
         * </pre>
         *
         * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 11;</code>
         *
         * @param value The consistencyLevel to set.
         * @return This builder for chaining.
         */
        public Builder setConsistencyLevel(ConsistencyLevel value) {
            // Null is rejected; the constant's number is stored, so the field stays a plain int.
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000400;
            consistencyLevel_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * search with consistency_level
         * </pre>
         *
         * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 11;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearConsistencyLevel() {
            // Resets to 0 and clears bit 0x400.
            bitField0_ = (bitField0_ & ~0x00000400);
            consistencyLevel_ = 0;
            onChanged();
            return this;
        }

        /**
         * Java default false matches the protobuf default.
         */
        private boolean useDefaultConsistency_;

        /**
         * <code>bool use_default_consistency = 12;</code>
         *
         * @return The useDefaultConsistency.
         */
        @Override
        public boolean getUseDefaultConsistency() {
            return useDefaultConsistency_;
        }

        /**
         * <code>bool use_default_consistency = 12;</code>
         *
         * @param value The useDefaultConsistency to set.
         * @return This builder for chaining.
         */
        public Builder setUseDefaultConsistency(boolean value) {

            // Stores the flag and marks bit 0x800.
            useDefaultConsistency_ = value;
            bitField0_ |= 0x00000800;
            onChanged();
            return this;
        }

        /**
         * <code>bool use_default_consistency = 12;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearUseDefaultConsistency() {
            bitField0_ = (bitField0_ & ~0x00000800);
            useDefaultConsistency_ = false;
            onChanged();
            return this;
        }

        /**
         * Holds the function score while no nested builder exists.
         */
        private FunctionScore functionScore_;
        /**
         * At most one of functionScore_ and functionScoreBuilder_ carries the value, as with base.
         */
        private SingleFieldBuilderV3<
                FunctionScore, FunctionScore.Builder, FunctionScoreOrBuilder> functionScoreBuilder_;

        /**
         * <code>.milvus.proto.common.FunctionScore function_score = 13;</code>
         *
         * @return Whether the functionScore field is set.
         */
        public boolean hasFunctionScore() {
            // Bit 0x1000, which buildPartial0 turns into message bit 0x2.
            return ((bitField0_ & 0x00001000) != 0);
        }

        /**
         * <code>.milvus.proto.common.FunctionScore function_score = 13;</code>
         *
         * @return The functionScore.
         */
        public FunctionScore getFunctionScore() {
            // Reads through the nested builder when present so live edits are seen.
            if (functionScoreBuilder_ == null) {
                return functionScore_ == null ? FunctionScore.getDefaultInstance() : functionScore_;
            } else {
                return functionScoreBuilder_.getMessage();
            }
        }

        /**
         * <code>.milvus.proto.common.FunctionScore function_score = 13;</code>
         */
        public Builder setFunctionScore(FunctionScore value) {
            // Null is rejected on the direct path; the bit is set on both paths.
            if (functionScoreBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                functionScore_ = value;
            } else {
                functionScoreBuilder_.setMessage(value);
            }
            bitField0_ |= 0x00001000;
            onChanged();
            return this;
        }

        /**
         * <code>.milvus.proto.common.FunctionScore function_score = 13;</code>
         */
        public Builder setFunctionScore(
                FunctionScore.Builder builderForValue) {
            // The passed builder is built now, so later edits to it are not seen here.
            if (functionScoreBuilder_ == null) {
                functionScore_ = builderForValue.build();
            } else {
                functionScoreBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00001000;
            onChanged();
            return this;
        }

        /**
         * <code>.milvus.proto.common.FunctionScore function_score = 13;</code>
         */
        public Builder mergeFunctionScore(FunctionScore value) {
            // Merges into an existing non-default value, otherwise stores value outright,
            // following the same rule as mergeBase.
            if (functionScoreBuilder_ == null) {
                if (((bitField0_ & 0x00001000) != 0) &&
                        functionScore_ != null &&
                        functionScore_ != FunctionScore.getDefaultInstance()) {
                    getFunctionScoreBuilder().mergeFrom(value);
                } else {
                    functionScore_ = value;
                }
            } else {
                functionScoreBuilder_.mergeFrom(value);
            }
            // The bit is set when a plain value is stored.
            if (functionScore_ != null) {
                bitField0_ |= 0x00001000;
                onChanged();
            }
            return this;
        }

        /**
         * <code>.milvus.proto.common.FunctionScore function_score = 13;</code>
         */
        public Builder clearFunctionScore() {
            // Drops presence and any nested builder; child builders handed out earlier stop
            // affecting this one.
            bitField0_ = (bitField0_ & ~0x00001000);
            functionScore_ = null;
            if (functionScoreBuilder_ != null) {
                functionScoreBuilder_.dispose();
                functionScoreBuilder_ = null;
            }
            onChanged();
            return this;
        }

        /**
         * <code>.milvus.proto.common.FunctionScore function_score = 13;</code>
         */
        public FunctionScore.Builder getFunctionScoreBuilder() {
            // Marks the field present even if nothing is edited, so an empty FunctionScore is then
            // written.
            bitField0_ |= 0x00001000;
            onChanged();
            return getFunctionScoreFieldBuilder().getBuilder();
        }

        /**
         * <code>.milvus.proto.common.FunctionScore function_score = 13;</code>
         */
        public FunctionScoreOrBuilder getFunctionScoreOrBuilder() {
            // Read-only view that does not create a nested builder.
            if (functionScoreBuilder_ != null) {
                return functionScoreBuilder_.getMessageOrBuilder();
            } else {
                return functionScore_ == null ?
                        FunctionScore.getDefaultInstance() : functionScore_;
            }
        }

        /**
         * <code>.milvus.proto.common.FunctionScore function_score = 13;</code>
         */
        private SingleFieldBuilderV3<
                FunctionScore, FunctionScore.Builder, FunctionScoreOrBuilder>
        getFunctionScoreFieldBuilder() {
            // Creates the nested builder from the current value with this builder as parent, then
            // nulls functionScore_.
            if (functionScoreBuilder_ == null) {
                functionScoreBuilder_ = new SingleFieldBuilderV3<>(
                        getFunctionScore(),
                        getParentForChildren(),
                        isClean());
                functionScore_ = null;
            }
            return functionScoreBuilder_;
        }

        /**
         * Presence is tracked by bit 0x2000, not by emptiness.
         */
        private Object namespace_ = "";

        /**
         * <pre>
         * namespace
         * </pre>
         *
         * <code>optional string namespace = 14;</code>
         *
         * @return Whether the namespace field is set.
         */
        public boolean hasNamespace() {
            // True after setNamespace, setNamespaceBytes, a parse of field 14, or a merge from a
            // source that had it, even for an empty string.
            return ((bitField0_ & 0x00002000) != 0);
        }

        /**
         * <pre>
         * namespace
         * </pre>
         *
         * <code>optional string namespace = 14;</code>
         *
         * @return The namespace.
         */
        public String getNamespace() {
            // Lazy decode with caching; an unset namespace reads as the empty string.
            Object ref = namespace_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                namespace_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <pre>
         * namespace
         * </pre>
         *
         * <code>optional string namespace = 14;</code>
         *
         * @return The bytes for namespace.
         */
        public ByteString
        getNamespaceBytes() {
            // Lazy encode with caching.
            Object ref = namespace_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                namespace_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         * namespace
         * </pre>
         *
         * <code>optional string namespace = 14;</code>
         *
         * @param value The namespace to set.
         * @return This builder for chaining.
         */
        public Builder setNamespace(
                String value) {
            // Null is rejected; setting the empty string still marks presence, so field 14 is
            // written.
            if (value == null) {
                throw new NullPointerException();
            }
            namespace_ = value;
            bitField0_ |= 0x00002000;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * namespace
         * </pre>
         *
         * <code>optional string namespace = 14;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearNamespace() {
            // Clearing drops presence, so field 14 is omitted from output again.
            namespace_ = getDefaultInstance().getNamespace();
            bitField0_ = (bitField0_ & ~0x00002000);
            onChanged();
            return this;
        }

        /**
         * <pre>
         * namespace
         * </pre>
         *
         * <code>optional string namespace = 14;</code>
         *
         * @param value The bytes for namespace to set.
         * @return This builder for chaining.
         */
        public Builder setNamespaceBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes must be valid UTF-8 or IllegalArgumentException is thrown; presence is marked
            // even for empty bytes.
            checkByteStringIsUtf8(value);
            namespace_ = value;
            bitField0_ |= 0x00002000;
            onChanged();
            return this;
        }

        /**
         * Replaces the collected unknown fields entirely.
         */
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        /**
         * Combines the given unknown fields with those already collected.
         */
        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:milvus.proto.milvus.HybridSearchRequest)
    }

    // @@protoc_insertion_point(class_scope:milvus.proto.milvus.HybridSearchRequest)
    private static final HybridSearchRequest DEFAULT_INSTANCE;

    static {
        // Built once at class initialization with all defaults; shared by getDefaultInstance,
        // newBuilder and equality shortcuts in mergeFrom and toBuilder.
        DEFAULT_INSTANCE = new HybridSearchRequest();
    }

    /**
     * Always the same object, so identity comparison with it is how mergeFrom and toBuilder detect
     * an empty message.
     */
    public static HybridSearchRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Parses through a fresh Builder; on any failure the partly filled builder is built and
     * attached to the thrown exception, so callers can inspect what was read before the error.
     */
    private static final Parser<HybridSearchRequest>
            PARSER = new AbstractParser<HybridSearchRequest>() {
        @Override
        public HybridSearchRequest parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // A new builder per call keeps the parser free of state between calls.
            Builder builder = newBuilder();
            try {
                // All field handling, including unknown fields and UTF-8 checks, happens in the
                // Builder's mergeFrom.
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Parse errors keep their type and gain the partial message.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // Converted to InvalidProtocolBufferException so callers handle a single exception
                // type.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Other I/O failures are wrapped in InvalidProtocolBufferException with the
                // partial message attached.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial skips the initialization check; AbstractParser's parseFrom methods
            // apply that check afterwards.
            return builder.buildPartial();
        }
    };

    /**
     * Shared parser instance; the anonymous class has no fields, so one instance serves every
     * call.
     */
    public static Parser<HybridSearchRequest> parser() {
        return PARSER;
    }

    /**
     * Same PARSER as the static accessor, reached through an instance.
     */
    @Override
    public Parser<HybridSearchRequest> getParserForType() {
        return PARSER;
    }

    /**
     * Returns the shared empty instance, the same object as getDefaultInstance.
     */
    @Override
    public HybridSearchRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}

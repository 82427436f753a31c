/*
 * Holds one protobuf message of three fields: an operation string (field 1), an optional nested
 * Metrics called global (field 2), and a collection_metrics map from string keys to Metrics (field
 * 3). Messages are immutable once built. They are made through the nested Builder, which records
 * in bitField0_ which fields were touched and copies them into a fresh message in buildPartial.
 * Parsing runs through PARSER, which feeds a CodedInputStream into Builder.mergeFrom one tag at a
 * time. The operation string is held as either a String or a UTF-8 ByteString and is converted
 * lazily in both directions. Serialized size and hash code are cached once computed.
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
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.MapFieldBuilder;
import com.google.protobuf.MapFieldReflectionAccessor;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code milvus.proto.common.OperationMetrics}
 */
public final class OperationMetrics extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:milvus.proto.common.OperationMetrics)
        OperationMetricsOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * In the message only bit 0x1 is used, and it means global was set; buildPartial0 maps the
     * builder's bit 0x2 onto it.
     */
    private int bitField0_;

    // Use OperationMetrics.newBuilder() to construct.
    private OperationMetrics(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Used for DEFAULT_INSTANCE and newInstance: operation is empty, global_ is null (reported as
     * unset), and collectionMetrics_ is null, which internalGetCollectionMetrics treats as an
     * empty map.
     */
    private OperationMetrics() {
        operation_ = "";
    }

    /**
     * GeneratedMessageV3 calls this hook when it needs a new empty message of this type.
     */
    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
            UnusedPrivateParameter unused) {
        return new OperationMetrics();
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return CommonProto.internal_static_milvus_proto_common_OperationMetrics_descriptor;
    }

    /**
     * Gives reflection-based code the storage for a map field by number; field 3 is the only map
     * field here, so any other number throws a RuntimeException.
     */
    @Override
    @SuppressWarnings({"rawtypes"})
    protected MapFieldReflectionAccessor internalGetMapFieldReflection(
            int number) {
        switch (number) {
            case 3:
                return internalGetCollectionMetrics();
            default:
                throw new RuntimeException(
                        "Invalid map field number: " + number);
        }
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the descriptor's field accessors to this class and its Builder the first time they
        // are needed, so descriptor-driven get and set calls work.
        return CommonProto.internal_static_milvus_proto_common_OperationMetrics_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        OperationMetrics.class, Builder.class);
    }

    public static final int OPERATION_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString; the two getters below swap in whichever form was last
     * asked for, so repeated calls of the same getter do no conversion.
     */
    @SuppressWarnings("serial")
    private volatile Object operation_ = "";

    /**
     * <code>string operation = 1;</code>
     *
     * @return The operation.
     */
    @Override
    public String getOperation() {
        // If the field holds bytes, they are decoded as UTF-8 and the String is written back, so a
        // message holding the bytes of "insert" decodes once and returns the cached "insert" from
        // then on.
        Object ref = operation_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            operation_ = s;
            return s;
        }
    }

    /**
     * <code>string operation = 1;</code>
     *
     * @return The bytes for operation.
     */
    @Override
    public ByteString
    getOperationBytes() {
        // Mirror of getOperation: a String is encoded to UTF-8 once and the ByteString is cached
        // in its place for later byte reads and for serialization.
        Object ref = operation_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8(
                    (String) ref);
            operation_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int GLOBAL_FIELD_NUMBER = 2;
    /**
     * Null when the field was never set; presence is read from bitField0_, not from this
     * reference.
     */
    private Metrics global_;

    /**
     * <code>.milvus.proto.common.Metrics global = 2;</code>
     *
     * @return Whether the global field is set.
     */
    @Override
    public boolean hasGlobal() {
        return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * <code>.milvus.proto.common.Metrics global = 2;</code>
     *
     * @return The global.
     */
    @Override
    public Metrics getGlobal() {
        // Never returns null; an unset field reads as the shared empty Metrics instance, so
        // callers must use hasGlobal to tell unset from empty.
        return global_ == null ? Metrics.getDefaultInstance() : global_;
    }

    /**
     * <code>.milvus.proto.common.Metrics global = 2;</code>
     */
    @Override
    public MetricsOrBuilder getGlobalOrBuilder() {
        return global_ == null ? Metrics.getDefaultInstance() : global_;
    }

    public static final int COLLECTION_METRICS_FIELD_NUMBER = 3;

    /**
     * Keeping the default entry in a nested holder class delays building it until a map operation
     * first touches it. It describes the entry layout used to serialize, parse and build the map:
     * a string key defaulting to "" and a Metrics value defaulting to the empty instance.
     */
    private static final class CollectionMetricsDefaultEntryHolder {
        static final MapEntry<String, Metrics> defaultEntry =
                MapEntry
                        .<String, Metrics>newDefaultInstance(
                                CommonProto.internal_static_milvus_proto_common_OperationMetrics_CollectionMetricsEntry_descriptor,
                                WireFormat.FieldType.STRING,
                                "",
                                WireFormat.FieldType.MESSAGE,
                                Metrics.getDefaultInstance());
    }

    @SuppressWarnings("serial")
    private MapField<String, Metrics> collectionMetrics_;

    private MapField<String, Metrics>
    internalGetCollectionMetrics() {
        // Returning a shared empty MapField instead of null lets every reader call getMap without
        // a null check.
        if (collectionMetrics_ == null) {
            return MapField.emptyMapField(
                    CollectionMetricsDefaultEntryHolder.defaultEntry);
        }
        return collectionMetrics_;
    }

    public int getCollectionMetricsCount() {
        return internalGetCollectionMetrics().getMap().size();
    }

    /**
     * <code>map&lt;string, .milvus.proto.common.Metrics&gt; collection_metrics = 3;</code>
     */

    @Override
    public boolean containsCollectionMetrics(
            String key) {
        // Null keys are rejected before the lookup because protobuf maps cannot hold null keys.
        if (key == null) {
            throw new NullPointerException("map key");
        }
        return internalGetCollectionMetrics().getMap().containsKey(key);
    }

    /**
     * Use {@link #getCollectionMetricsMap()} instead.
     */
    @Override
    @Deprecated
    public java.util.Map<String, Metrics> getCollectionMetrics() {
        return getCollectionMetricsMap();
    }

    /**
     * <code>map&lt;string, .milvus.proto.common.Metrics&gt; collection_metrics = 3;</code>
     */
    @Override

    public java.util.Map<String, Metrics> getCollectionMetricsMap() {
        return internalGetCollectionMetrics().getMap();
    }

    /**
     * <code>map&lt;string, .milvus.proto.common.Metrics&gt; collection_metrics = 3;</code>
     */
    @Override

    public Metrics getCollectionMetricsOrDefault(
            String key,
            Metrics defaultValue) {
        if (key == null) {
            throw new NullPointerException("map key");
        }
        java.util.Map<String, Metrics> map =
                internalGetCollectionMetrics().getMap();
        // Checks containsKey before get, so defaultValue (which may be null) is returned only when
        // the key is absent.
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    /**
     * <code>map&lt;string, .milvus.proto.common.Metrics&gt; collection_metrics = 3;</code>
     */
    @Override

    public Metrics getCollectionMetricsOrThrow(
            String key) {
        if (key == null) {
            throw new NullPointerException("map key");
        }
        java.util.Map<String, Metrics> map =
                internalGetCollectionMetrics().getMap();
        // A missing key throws IllegalArgumentException with no message rather than returning
        // null.
        if (!map.containsKey(key)) {
            throw new IllegalArgumentException();
        }
        return map.get(key);
    }

    /**
     * Caches the result of isInitialized: -1 means not yet checked, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // The message has no required fields, so the first check always succeeds and caches 1.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Fields are written in ascending field number. The operation is skipped when empty,
        // because empty is the proto3 default and is never sent on the wire.
        if (!GeneratedMessageV3.isStringEmpty(operation_)) {
            GeneratedMessageV3.writeString(output, 1, operation_);
        }
        // global is written only when its presence bit is set, so an explicitly set empty Metrics
        // is still sent as a zero-length field 2.
        if (((bitField0_ & 0x00000001) != 0)) {
            output.writeMessage(2, getGlobal());
        }
        // Each map entry is written as its own length-delimited field 3 record holding a key and a
        // value.
        GeneratedMessageV3
                .serializeStringMapTo(
                        output,
                        internalGetCollectionMetrics(),
                        CollectionMetricsDefaultEntryHolder.defaultEntry,
                        3);
        // Fields that were not recognized during parsing are kept and written back out unchanged.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize of -1 means not yet computed. The message is immutable, so the first result
        // is cached and reused.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // Must count exactly what writeTo writes. For example, operation "ab" adds 4 bytes: one
        // tag byte, one length byte and two bytes of text.
        if (!GeneratedMessageV3.isStringEmpty(operation_)) {
            size += GeneratedMessageV3.computeStringSize(1, operation_);
        }
        if (((bitField0_ & 0x00000001) != 0)) {
            size += CodedOutputStream.computeMessageSize(2, getGlobal());
        }
        for (java.util.Map.Entry<String, Metrics> entry
                : internalGetCollectionMetrics().getMap().entrySet()) {
            // Each entry is wrapped in a MapEntry so its size is measured with the same key and
            // value framing that serializeStringMapTo uses.
            MapEntry<String, Metrics>
                    collectionMetrics__ =
                    CollectionMetricsDefaultEntryHolder.defaultEntry.newBuilderForType()
                            .setKey(entry.getKey())
                            .setValue(entry.getValue())
                            .build();
            size += CodedOutputStream.computeMessageSize(3, collectionMetrics__);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Compares by content: the operation through getOperation (so String versus ByteString storage
     * does not matter), then presence and value of global, the maps, and unknown fields. Any other
     * type falls through to super.equals.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OperationMetrics)) {
            return super.equals(obj);
        }
        OperationMetrics other = (OperationMetrics) obj;

        if (!getOperation()
                .equals(other.getOperation())) return false;
        if (hasGlobal() != other.hasGlobal()) return false;
        if (hasGlobal()) {
            if (!getGlobal()
                    .equals(other.getGlobal())) return false;
        }
        if (!internalGetCollectionMetrics().equals(
                other.internalGetCollectionMetrics())) return false;
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // memoizedHashCode of 0 means not yet computed.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes the descriptor, each present field's number and value, and the unknown fields
        // using fixed prime multipliers.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + OPERATION_FIELD_NUMBER;
        hash = (53 * hash) + getOperation().hashCode();
        // global and the map add to the hash only when set or non-empty. This matches equals, so
        // an absent map and an empty one hash alike.
        if (hasGlobal()) {
            hash = (37 * hash) + GLOBAL_FIELD_NUMBER;
            hash = (53 * hash) + getGlobal().hashCode();
        }
        if (!internalGetCollectionMetrics().getMap().isEmpty()) {
            hash = (37 * hash) + COLLECTION_METRICS_FIELD_NUMBER;
            hash = (53 * hash) + internalGetCollectionMetrics().hashCode();
        }
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload goes through PARSER. The in-memory forms (ByteBuffer, ByteString,
     * byte array) report bad input as InvalidProtocolBufferException.
     */
    public static OperationMetrics parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OperationMetrics parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OperationMetrics parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OperationMetrics parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OperationMetrics parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OperationMetrics parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream forms go through parseWithIOException, so read errors from the stream surface as
     * IOException rather than as a parse error.
     */
    public static OperationMetrics parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static OperationMetrics parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * The delimited forms read a varint length prefix first and parse only that many bytes, so
     * several messages can be read one after another from one stream.
     */
    public static OperationMetrics parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static OperationMetrics parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static OperationMetrics parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static OperationMetrics parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // New builders start from the empty DEFAULT_INSTANCE, so every field begins at its
        // default.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(
            OperationMetrics prototype) {
        // Copies only what the prototype set: a non-empty operation, global if present, and the
        // map entries.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so it gets a plain new Builder; any other
        // message is merged into one.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * A builder with a parent reports its changes upward through onChanged, which keeps an
     * enclosing builder's cached state current when this message is nested in another.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code milvus.proto.common.OperationMetrics}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:milvus.proto.common.OperationMetrics)
            OperationMetricsOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return CommonProto.internal_static_milvus_proto_common_OperationMetrics_descriptor;
        }

        @SuppressWarnings({"rawtypes"})
        @Override
        protected MapFieldReflectionAccessor internalGetMapFieldReflection(
                int number) {
            switch (number) {
                case 3:
                    return internalGetCollectionMetrics();
                default:
                    throw new RuntimeException(
                            "Invalid map field number: " + number);
            }
        }

        /**
         * Unlike the read-only variant above, reaching the map through this path creates it if
         * needed and marks it set (bit 0x4).
         */
        @SuppressWarnings({"rawtypes"})
        @Override
        protected MapFieldReflectionAccessor internalGetMutableMapFieldReflection(
                int number) {
            switch (number) {
                case 3:
                    return internalGetMutableCollectionMetrics();
                default:
                    throw new RuntimeException(
                            "Invalid map field number: " + number);
            }
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return CommonProto.internal_static_milvus_proto_common_OperationMetrics_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            OperationMetrics.class, Builder.class);
        }

        // Construct using io.milvus.grpc.OperationMetrics.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * When GeneratedMessageV3's alwaysUseFieldBuilders flag is on, the nested global builder
         * is created eagerly instead of on first use.
         */
        private void maybeForceBuilderInitialization() {
            if (OperationMetrics.alwaysUseFieldBuilders) {
                getGlobalFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            // Resets every field and every bit; the global field builder is disposed so it stops
            // reporting to this builder.
            super.clear();
            bitField0_ = 0;
            operation_ = "";
            global_ = null;
            if (globalBuilder_ != null) {
                globalBuilder_.dispose();
                globalBuilder_ = null;
            }
            // The map is cleared through the mutable accessor, which sets bit 0x4 again, so a
            // message built right after clear gets an empty map rather than a null one.
            internalGetMutableCollectionMetrics().clear();
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return CommonProto.internal_static_milvus_proto_common_OperationMetrics_descriptor;
        }

        @Override
        public OperationMetrics getDefaultInstanceForType() {
            return OperationMetrics.getDefaultInstance();
        }

        @Override
        public OperationMetrics build() {
            // isInitialized always returns true for this type, so this check never throws here;
            // build and buildPartial give the same result.
            OperationMetrics result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public OperationMetrics buildPartial() {
            // When no bit is set, nothing is copied and the new message keeps its defaults: an
            // empty operation, no global and no map.
            OperationMetrics result = new OperationMetrics(this);
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            onBuilt();
            return result;
        }

        /**
         * Turns the builder's bits into the message's. Builder 0x1 (operation) copies the value
         * but sets no message bit. Builder 0x2 (global) becomes message bit 0x1. Builder 0x4 (map)
         * builds an immutable map. For example, builder bits 0x6 give result.bitField0_ 0x1, a
         * built map, and an empty operation.
         */
        private void buildPartial0(OperationMetrics result) {
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.operation_ = operation_;
            }
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000002) != 0)) {
                // If a nested field builder exists, the current global value lives there rather
                // than in global_, so it is built from the builder.
                result.global_ = globalBuilder_ == null
                        ? global_ : globalBuilder_.build();
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.collectionMetrics_ = internalGetCollectionMetrics().build(
                        CollectionMetricsDefaultEntryHolder.defaultEntry);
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

        /**
         * A message of this exact type takes the typed merge below; any other message is merged
         * field by field through reflection in the superclass.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof OperationMetrics) {
                return mergeFrom((OperationMetrics) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(OperationMetrics other) {
            // Merging the shared empty instance would change nothing, so it returns at once; the
            // check compares identity, not content.
            if (other == OperationMetrics.getDefaultInstance()) return this;
            // An empty operation in the other message leaves this builder's value alone, because
            // proto3 cannot tell an empty string from an unset one.
            if (!other.getOperation().isEmpty()) {
                operation_ = other.operation_;
                bitField0_ |= 0x00000001;
                onChanged();
            }
            // global is merged field by field through mergeGlobal rather than replaced.
            if (other.hasGlobal()) {
                mergeGlobal(other.getGlobal());
            }
            // The other message's entries are merged into this map, and bit 0x4 is set even if
            // that map was empty.
            internalGetMutableCollectionMetrics().mergeFrom(
                    other.internalGetCollectionMetrics());
            bitField0_ |= 0x00000004;

            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Reads fields until tag 0, which marks the end of input. Each tag is the field number
         * shifted left by three, ORed with the wire type: 10, 18 and 26 are fields 1, 2 and 3 with
         * the length-delimited type 2.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            // Invalid UTF-8 in the operation throws here instead of being stored.
                            operation_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 10
                        case 18: {
                            // The value is read into the global field builder, so a field 2 that
                            // appears more than once is merged into the value already read.
                            input.readMessage(
                                    getGlobalFieldBuilder().getBuilder(),
                                    extensionRegistry);
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 18
                        case 26: {
                            // Each field 3 record is one key and value entry. When the same key
                            // appears twice, the later put replaces the earlier value.
                            MapEntry<String, Metrics>
                                    collectionMetrics__ =
                                    input.readMessage(
                                            CollectionMetricsDefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            internalGetMutableCollectionMetrics().ensureBuilderMap().put(
                                    collectionMetrics__.getKey(), collectionMetrics__.getValue());
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 26
                        default: {
                            // Unrecognized fields are kept in the unknown-field set.
                            // parseUnknownField returns false only for an end-group tag, which
                            // ends this message.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // When the parse error wraps an IOException from the stream, that underlying
                // exception is rethrown instead.
                throw e.unwrapIOException();
            } finally {
                // Runs even when parsing fails, so a parent builder still learns that this builder
                // changed.
                onChanged();
            } // finally
            return this;
        }

        /**
         * Builder presence bits: 0x1 means the operation was set, 0x2 means global was set, and
         * 0x4 means the map was touched.
         */
        private int bitField0_;

        /**
         * Holds either a String or a ByteString, like the message field, and is converted lazily
         * by the getters below.
         */
        private Object operation_ = "";

        /**
         * <code>string operation = 1;</code>
         *
         * @return The operation.
         */
        public String getOperation() {
            Object ref = operation_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                operation_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string operation = 1;</code>
         *
         * @return The bytes for operation.
         */
        public ByteString
        getOperationBytes() {
            Object ref = operation_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                operation_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string operation = 1;</code>
         *
         * @param value The operation to set.
         * @return This builder for chaining.
         */
        public Builder setOperation(
                String value) {
            if (value == null) {throw new NullPointerException();}
            operation_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * <code>string operation = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearOperation() {
            // Resets to the default instance's empty string and clears bit 0x1, so buildPartial0
            // leaves the built message's default in place.
            operation_ = getDefaultInstance().getOperation();
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
            return this;
        }

        /**
         * <code>string operation = 1;</code>
         *
         * @param value The bytes for operation to set.
         * @return This builder for chaining.
         */
        public Builder setOperationBytes(
                ByteString value) {
            if (((ByteString) value) == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are rejected before anything is stored, so the string
            // field always decodes cleanly.
            checkByteStringIsUtf8(value);
            operation_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * At most one of these holds the value. global_ is used until a field builder is created;
         * after that global_ is null and the value lives in globalBuilder_.
         */
        private Metrics global_;
        private SingleFieldBuilderV3<
                Metrics, Metrics.Builder, MetricsOrBuilder> globalBuilder_;

        /**
         * <code>.milvus.proto.common.Metrics global = 2;</code>
         *
         * @return Whether the global field is set.
         */
        public boolean hasGlobal() {
            return ((bitField0_ & 0x00000002) != 0);
        }

        /**
         * <code>.milvus.proto.common.Metrics global = 2;</code>
         *
         * @return The global.
         */
        public Metrics getGlobal() {
            // Reads from whichever holder is active and never returns null.
            if (globalBuilder_ == null) {
                return global_ == null ? Metrics.getDefaultInstance() : global_;
            } else {
                return globalBuilder_.getMessage();
            }
        }

        /**
         * <code>.milvus.proto.common.Metrics global = 2;</code>
         */
        public Builder setGlobal(Metrics value) {
            if (globalBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // Stores the given message as is.
                global_ = value;
            } else {
                globalBuilder_.setMessage(value);
            }
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <code>.milvus.proto.common.Metrics global = 2;</code>
         */
        public Builder setGlobal(
                Metrics.Builder builderForValue) {
            if (globalBuilder_ == null) {
                // The passed builder is built at once, so later edits to it do not reach this
                // field.
                global_ = builderForValue.build();
            } else {
                globalBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <code>.milvus.proto.common.Metrics global = 2;</code>
         */
        public Builder mergeGlobal(Metrics value) {
            if (globalBuilder_ == null) {
                // If a non-default value is already set, the new value is merged into it field by
                // field; this creates the field builder. Otherwise the incoming message simply
                // replaces global_.
                if (((bitField0_ & 0x00000002) != 0) &&
                        global_ != null &&
                        global_ != Metrics.getDefaultInstance()) {
                    getGlobalBuilder().mergeFrom(value);
                } else {
                    global_ = value;
                }
            } else {
                globalBuilder_.mergeFrom(value);
            }
            // On the direct path the presence bit is set only once global_ holds a value.
            if (global_ != null) {
                bitField0_ |= 0x00000002;
                onChanged();
            }
            return this;
        }

        /**
         * <code>.milvus.proto.common.Metrics global = 2;</code>
         */
        public Builder clearGlobal() {
            // Clears the bit and both holders; the field builder is disposed so it no longer
            // reports changes here.
            bitField0_ = (bitField0_ & ~0x00000002);
            global_ = null;
            if (globalBuilder_ != null) {
                globalBuilder_.dispose();
                globalBuilder_ = null;
            }
            onChanged();
            return this;
        }

        /**
         * <code>.milvus.proto.common.Metrics global = 2;</code>
         */
        public Metrics.Builder getGlobalBuilder() {
            // Marks global as present before any edit, so the built message carries global even if
            // the returned builder is never changed.
            bitField0_ |= 0x00000002;
            onChanged();
            return getGlobalFieldBuilder().getBuilder();
        }

        /**
         * <code>.milvus.proto.common.Metrics global = 2;</code>
         */
        public MetricsOrBuilder getGlobalOrBuilder() {
            // Returns a live view from the field builder when one exists, without building a
            // message.
            if (globalBuilder_ != null) {
                return globalBuilder_.getMessageOrBuilder();
            } else {
                return global_ == null ?
                        Metrics.getDefaultInstance() : global_;
            }
        }

        /**
         * <code>.milvus.proto.common.Metrics global = 2;</code>
         */
        private SingleFieldBuilderV3<
                Metrics, Metrics.Builder, MetricsOrBuilder>
        getGlobalFieldBuilder() {
            // Created lazily from the current value with this builder as parent. global_ is then
            // nulled so the field builder holds the only copy.
            if (globalBuilder_ == null) {
                globalBuilder_ = new SingleFieldBuilderV3<>(
                        getGlobal(),
                        getParentForChildren(),
                        isClean());
                global_ = null;
            }
            return globalBuilder_;
        }

        /**
         * Map values may be stored as finished Metrics or as Metrics.Builder; build turns either
         * into a Metrics, and defaultEntry supplies the entry layout.
         */
        private static final class CollectionMetricsConverter implements MapFieldBuilder.Converter<String, MetricsOrBuilder, Metrics> {
            @Override
            public Metrics build(MetricsOrBuilder val) {
                if (val instanceof Metrics) {return (Metrics) val;}
                return ((Metrics.Builder) val).build();
            }

            @Override
            public MapEntry<String, Metrics> defaultEntry() {
                return CollectionMetricsDefaultEntryHolder.defaultEntry;
            }
        }

        ;
        /**
         * The converter keeps no state, so one shared instance serves every builder.
         */
        private static final CollectionMetricsConverter collectionMetricsConverter = new CollectionMetricsConverter();

        private MapFieldBuilder<String, MetricsOrBuilder, Metrics, Metrics.Builder> collectionMetrics_;

        /**
         * When the map holder is still null, this returns a new empty holder without storing it,
         * so a read neither creates the map nor sets bit 0x4.
         */
        private MapFieldBuilder<String, MetricsOrBuilder, Metrics, Metrics.Builder>
        internalGetCollectionMetrics() {
            if (collectionMetrics_ == null) {
                return new MapFieldBuilder<>(collectionMetricsConverter);
            }
            return collectionMetrics_;
        }

        /**
         * Creates and keeps the map holder on first use, then marks the map set and calls
         * onChanged; every mutation path goes through here.
         */
        private MapFieldBuilder<String, MetricsOrBuilder, Metrics, Metrics.Builder>
        internalGetMutableCollectionMetrics() {
            if (collectionMetrics_ == null) {
                collectionMetrics_ = new MapFieldBuilder<>(collectionMetricsConverter);
            }
            bitField0_ |= 0x00000004;
            onChanged();
            return collectionMetrics_;
        }

        public int getCollectionMetricsCount() {
            // Counts entries in the builder view, which may mix finished Metrics and builders.
            return internalGetCollectionMetrics().ensureBuilderMap().size();
        }

        /**
         * <code>map&lt;string, .milvus.proto.common.Metrics&gt; collection_metrics = 3;</code>
         */
        @Override
        public boolean containsCollectionMetrics(
                String key) {
            if (key == null) {
                throw new NullPointerException("map key");
            }
            return internalGetCollectionMetrics().ensureBuilderMap().containsKey(key);
        }

        /**
         * Use {@link #getCollectionMetricsMap()} instead.
         */
        @Override
        @Deprecated
        public java.util.Map<String, Metrics> getCollectionMetrics() {
            return getCollectionMetricsMap();
        }

        /**
         * <code>map&lt;string, .milvus.proto.common.Metrics&gt; collection_metrics = 3;</code>
         */
        @Override

        public java.util.Map<String, Metrics> getCollectionMetricsMap() {
            // Returns an immutable map of built Metrics values, so callers cannot change the
            // builder through it.
            return internalGetCollectionMetrics().getImmutableMap();
        }

        /**
         * <code>map&lt;string, .milvus.proto.common.Metrics&gt; collection_metrics = 3;</code>
         */
        @Override

        public Metrics getCollectionMetricsOrDefault(
                String key,
                Metrics defaultValue) {
            if (key == null) {
                throw new NullPointerException("map key");
            }
            // Goes through the mutable accessor, so this lookup also sets bit 0x4 even when
            // nothing changes.
            java.util.Map<String, MetricsOrBuilder> map = internalGetMutableCollectionMetrics().ensureBuilderMap();
            // A stored value that is a builder is built on read; an absent key returns
            // defaultValue.
            return map.containsKey(key) ? collectionMetricsConverter.build(map.get(key)) : defaultValue;
        }

        /**
         * <code>map&lt;string, .milvus.proto.common.Metrics&gt; collection_metrics = 3;</code>
         */
        @Override

        public Metrics getCollectionMetricsOrThrow(
                String key) {
            if (key == null) {
                throw new NullPointerException("map key");
            }
            // Also uses the mutable accessor, so the lookup sets bit 0x4; a missing key throws
            // IllegalArgumentException.
            java.util.Map<String, MetricsOrBuilder> map = internalGetMutableCollectionMetrics().ensureBuilderMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return collectionMetricsConverter.build(map.get(key));
        }

        public Builder clearCollectionMetrics() {
            // The bit is cleared, but the clear call below sets it again through the mutable
            // accessor, so the built message ends up with an empty map.
            bitField0_ = (bitField0_ & ~0x00000004);
            internalGetMutableCollectionMetrics().clear();
            return this;
        }

        /**
         * <code>map&lt;string, .milvus.proto.common.Metrics&gt; collection_metrics = 3;</code>
         */

        public Builder removeCollectionMetrics(
                String key) {
            if (key == null) {
                throw new NullPointerException("map key");
            }
            // Removing a key that is not present changes nothing.
            internalGetMutableCollectionMetrics().ensureBuilderMap()
                    .remove(key);
            return this;
        }

        /**
         * Use alternate mutation accessors instead.
         */
        @Deprecated
        public java.util.Map<String, Metrics>
        getMutableCollectionMetrics() {
            bitField0_ |= 0x00000004;
            // Returns a map of finished Metrics values, converting any entries held as builders
            // into messages.
            return internalGetMutableCollectionMetrics().ensureMessageMap();
        }

        /**
         * <code>map&lt;string, .milvus.proto.common.Metrics&gt; collection_metrics = 3;</code>
         */
        public Builder putCollectionMetrics(
                String key,
                Metrics value) {
            // Neither a null key nor a null value may enter the map; an existing entry with the
            // same key is replaced.
            if (key == null) {
                throw new NullPointerException("map key");
            }
            if (value == null) {
                throw new NullPointerException("map value");
            }
            internalGetMutableCollectionMetrics().ensureBuilderMap()
                    .put(key, value);
            bitField0_ |= 0x00000004;
            return this;
        }

        /**
         * <code>map&lt;string, .milvus.proto.common.Metrics&gt; collection_metrics = 3;</code>
         */

        public Builder putAllCollectionMetrics(
                java.util.Map<String, Metrics> values) {
            // Every entry is checked before any is added, so a single null key or value throws and
            // leaves the map unchanged.
            for (java.util.Map.Entry<String, Metrics> e : values.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    throw new NullPointerException();
                }
            }
            internalGetMutableCollectionMetrics().ensureBuilderMap()
                    .putAll(values);
            bitField0_ |= 0x00000004;
            return this;
        }

        /**
         * <code>map&lt;string, .milvus.proto.common.Metrics&gt; collection_metrics = 3;</code>
         */
        public Metrics.Builder putCollectionMetricsBuilderIfAbsent(
                String key) {
            // Hands back an editable builder for the key, creating an empty Metrics builder when
            // the key is absent.
            java.util.Map<String, MetricsOrBuilder> builderMap = internalGetMutableCollectionMetrics().ensureBuilderMap();
            MetricsOrBuilder entry = builderMap.get(key);
            if (entry == null) {
                entry = Metrics.newBuilder();
                builderMap.put(key, entry);
            }
            // A finished Metrics stored under the key is swapped for its builder and written back,
            // so edits to the returned builder appear when the map is built.
            if (entry instanceof Metrics) {
                entry = ((Metrics) entry).toBuilder();
                builderMap.put(key, entry);
            }
            return (Metrics.Builder) entry;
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

        // @@protoc_insertion_point(builder_scope:milvus.proto.common.OperationMetrics)
    }

    // @@protoc_insertion_point(class_scope:milvus.proto.common.OperationMetrics)
    private static final OperationMetrics DEFAULT_INSTANCE;

    static {
        // The single shared empty message. newBuilder starts from it, and mergeFrom and toBuilder
        // compare against it by identity.
        DEFAULT_INSTANCE = new OperationMetrics();
    }

    public static OperationMetrics getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Every parse path ends here: bytes are merged into a fresh builder and the result is built
     * with buildPartial, with no initialization check.
     */
    private static final Parser<OperationMetrics>
            PARSER = new AbstractParser<OperationMetrics>() {
        @Override
        public OperationMetrics parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On any failure, the part read so far is attached to the exception as the
                // unfinished message. Plain IOExceptions are wrapped as
                // InvalidProtocolBufferException so callers see a single exception type.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(
                        builder.buildPartial());
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            return builder.buildPartial();
        }
    };

    /**
     * Exposes the shared parser, which holds no state, so one instance serves every call.
     */
    public static Parser<OperationMetrics> parser() {
        return PARSER;
    }

    @Override
    public Parser<OperationMetrics> getParserForType() {
        return PARSER;
    }

    @Override
    public OperationMetrics getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}

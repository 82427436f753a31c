/*
 * Holds a protocol buffer message with an optional int32 field a (number 1), a string-to-string
 * map under field 2 and a string-to-InnerMessageTest map under field 3, plus a nested message type
 * with optional int32 a and int64 b. Bytes enter through PARSER, whose parsing constructors read
 * tags in a loop, fill the known fields and keep unrecognised tags as unknown fields. writeTo and
 * getSerializedSize walk the same fields in field-number order back out, and must agree byte for
 * byte. Builders hold mutable state, and buildPartial moves it into a new immutable message; map
 * storage is handed over frozen and is copied again on the builder's next write. Presence of each
 * optional scalar is tracked as one bit in a bitField0_ int, in both messages and builders.
 */
package org.apache.flink.formats.protobuf.testproto;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.pulsar.shade.com.google.protobuf.AbstractParser;
import org.apache.pulsar.shade.com.google.protobuf.ByteString;
import org.apache.pulsar.shade.com.google.protobuf.CodedInputStream;
import org.apache.pulsar.shade.com.google.protobuf.CodedOutputStream;
import org.apache.pulsar.shade.com.google.protobuf.Descriptors;
import org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite;
import org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3;
import org.apache.pulsar.shade.com.google.protobuf.Internal;
import org.apache.pulsar.shade.com.google.protobuf.InvalidProtocolBufferException;
import org.apache.pulsar.shade.com.google.protobuf.MapEntry;
import org.apache.pulsar.shade.com.google.protobuf.MapField;
import org.apache.pulsar.shade.com.google.protobuf.Message;
import org.apache.pulsar.shade.com.google.protobuf.MessageOrBuilder;
import org.apache.pulsar.shade.com.google.protobuf.Parser;
import org.apache.pulsar.shade.com.google.protobuf.UnknownFieldSet;
import org.apache.pulsar.shade.com.google.protobuf.WireFormat;

/**
 * Immutable once built or parsed; equality and hashing cover a's presence and value, both maps and
 * the unknown fields, and size and hash are cached after the first call.
 */
public final class MapTest extends GeneratedMessageV3 implements MapTestOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Used by Builder.buildPartial; the base constructor takes over the builder's unknown fields,
     * after which buildPartial writes the known fields directly into the new object.
     */
    private MapTest(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Leaves every field at its Java default: a_ is 0, bitField0_ is 0 so hasA() is false, and
     * both map fields are null, which internalGetMap1 and internalGetMap2 read as empty maps.
     */
    private MapTest() {}

    @Override
    protected Object newInstance(UnusedPrivateParameter unused) {
        return new MapTest();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        // Tags the parser did not recognise, or those carried over from a builder; writeTo emits
        // them after the known fields so unrecognised data survives a parse and re-serialize round
        // trip.
        return this.unknownFields;
    }

    private MapTest(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starts from the blank state, so any field the input omits stays unset and any map the
        // input omits stays null.
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Tracks which map fields this parse has already allocated: bit 0x2 for map1_ and bit 0x4
        // for map2_. Only the first entry of each map creates its MapField; later entries are
        // added to the same one.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag packs the field number and wire type as (number << 3) | type, so 8 is
                // field 1 as a varint, 18 is field 2 length-delimited and 26 is field 3
                // length-delimited. readTag returns 0 at the end of input.
                int tag = input.readTag();
                switch (tag) {
                    // Tag 0 means the input is exhausted, which ends the loop normally rather than
                    // as an error.
                    case 0:
                        done = true;
                        break;
                    case 8:
                        {
                            // Presence is marked as the value is read; if field 1 appears more
                            // than once the later value overwrites the earlier one.
                            bitField0_ |= 0x00000001;
                            a_ = input.readInt32();
                            break;
                        }
                    case 18:
                        {
                            if (!((mutable_bitField0_ & 0x00000002) != 0)) {
                                map1_ = MapField.newMapField(Map1DefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 0x00000002;
                            }
                            // Each map entry arrives as its own nested message holding a key and a
                            // value, parsed with the default entry's parser; an entry that lacks
                            // its key or value falls back to the defaults held by that default
                            // entry.
                            MapEntry<String, String> map1__ =
                                    input.readMessage(
                                            Map1DefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            // put overwrites, so for a repeated key the last entry in the stream
                            // wins. Example: entries (k, x) then (k, y) leave map1 with k mapped
                            // to y and a count of 1.
                            map1_.getMutableMap().put(map1__.getKey(), map1__.getValue());
                            break;
                        }
                    case 26:
                        {
                            if (!((mutable_bitField0_ & 0x00000004) != 0)) {
                                map2_ = MapField.newMapField(Map2DefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 0x00000004;
                            }
                            // Same scheme as map1, but the value is a whole InnerMessageTest
                            // parsed from inside the entry message.
                            MapEntry<String, MapTest.InnerMessageTest> map2__ =
                                    input.readMessage(
                                            Map2DefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            map2_.getMutableMap().put(map2__.getKey(), map2__.getValue());
                            break;
                        }
                    default:
                        {
                            // parseUnknownField stores the field in unknownFields; it returns
                            // false when the tag closes a group, which also stops the loop.
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so callers such as Builder.mergeFrom can still
            // recover the fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // I/O failures reach the caller as InvalidProtocolBufferException carrying the same
            // partial message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so the unfinished message handed out above also
            // ends up with its unknown fields set and its extensions frozen.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Schema for MapTest, held by MapTestOuterClass; reflection uses it, and hashCode mixes its
     * hash into every result.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return MapTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_MapTest_descriptor;
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    protected MapField internalGetMapField(int number) {
        switch (number) {
            case 2:
                return internalGetMap1();
            case 3:
                return internalGetMap2();
            default:
                throw new RuntimeException("Invalid map field number: " + number);
        }
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds the reflection table to the message and builder
        // classes on first use and returns the same table afterwards.
        return MapTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_MapTest_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        MapTest.class, MapTest.Builder.class);
    }

    /**
     * Read-only view shared by InnerMessageTest and its Builder, so code can read a and b from
     * either one without building a message.
     */
    public interface InnerMessageTestOrBuilder extends MessageOrBuilder {
        boolean hasA();

        int getA();

        boolean hasB();

        long getB();
    }

    /** Protobuf type {@code org.apache.flink.formats.protobuf.testproto.MapTest.InnerMessageTest} */
    public static final class InnerMessageTest extends GeneratedMessageV3
            implements InnerMessageTestOrBuilder {
        /**
         * InnerMessageTest is a nested message with optional int32 a (field 1) and optional int64
         * b (field 2); its parsing, serialization, equality and builder follow the same pattern as
         * MapTest, without map fields.
         */
        private static final long serialVersionUID = 0L;

        private InnerMessageTest(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private InnerMessageTest() {}

        @Override
        protected Object newInstance(UnusedPrivateParameter unused) {
            return new InnerMessageTest();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Same tag loop as MapTest's parsing constructor, with two scalar fields and no per-parse
         * map bookkeeping.
         */
        private InnerMessageTest(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // Tag 8 is field 1 as a varint and tag 16 is field 2 as a varint; anything
                    // else, including field 1 or 2 sent with another wire type, falls to the
                    // default branch and is kept as an unknown field.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            {
                                bitField0_ |= 0x00000001;
                                a_ = input.readInt32();
                                break;
                            }
                        case 16:
                            {
                                bitField0_ |= 0x00000002;
                                // readInt64 reads the full 64-bit varint, so values beyond the int
                                // range are kept intact in b_.
                                b_ = input.readInt64();
                                break;
                            }
                        default:
                            {
                                if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return MapTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_MapTest_InnerMessageTest_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return MapTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_MapTest_InnerMessageTest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            MapTest.InnerMessageTest.class, MapTest.InnerMessageTest.Builder.class);
        }

        /**
         * Bit 0x1 marks a as present and bit 0x2 marks b; a stored 0 with its bit clear reads as
         * unset, while the same 0 with its bit set is an explicit value that gets serialized.
         */
        private int bitField0_;
        public static final int A_FIELD_NUMBER = 1;
        private int a_;

        /**
         * <code>optional int32 a = 1;</code>
         * @return Whether the a field is set.
         */
        @Override
        public boolean hasA() {
            return ((bitField0_ & 0x00000001) != 0);
        }

        /**
         * <code>optional int32 a = 1;</code>
         * @return The a.
         */
        @Override
        public int getA() {
            return a_;
        }

        public static final int B_FIELD_NUMBER = 2;
        private long b_;

        /**
         * <code>optional int64 b = 2;</code>
         * @return Whether the b field is set.
         */
        @Override
        public boolean hasB() {
            return ((bitField0_ & 0x00000002) != 0);
        }

        /**
         * <code>optional int64 b = 2;</code>
         * @return The b.
         */
        @Override
        public long getB() {
            return b_;
        }

        /**
         * -1 means not yet computed, 1 means initialized and 0 means not; with no required fields
         * to check, the first call stores 1 and every later call returns true from the cache.
         */
        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Only set fields are written, in field-number order, and unknown fields come last;
            // getSerializedSize must count exactly these bytes.
            if (((bitField0_ & 0x00000001) != 0)) {
                output.writeInt32(1, a_);
            }
            if (((bitField0_ & 0x00000002) != 0)) {
                output.writeInt64(2, b_);
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            // memoizedSize starts at -1; once computed it is reused, which holds because the
            // message cannot change after construction.
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (((bitField0_ & 0x00000001) != 0)) {
                // Example: a = 150 costs 3 bytes, one for tag 8 and two for the varint 0x96 0x01.
                // A negative int32 is sign-extended to 64 bits and costs 11 bytes.
                size += CodedOutputStream.computeInt32Size(1, a_);
            }
            if (((bitField0_ & 0x00000002) != 0)) {
                // Counts one tag byte plus the varint length of b_; a negative long takes the full
                // ten varint bytes.
                size += CodedOutputStream.computeInt64Size(2, b_);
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
            // Objects of any other class are handed to the base class comparison.
            if (!(obj instanceof MapTest.InnerMessageTest)) {
                return super.equals(obj);
            }
            MapTest.InnerMessageTest other = (MapTest.InnerMessageTest) obj;

            // Presence must match first; values are compared only when both sides have a, so two
            // messages with a unset are equal on this field whatever a_ holds.
            if (hasA() != other.hasA()) {
                return false;
            }
            if (hasA()) {
                if (getA() != other.getA()) {
                    return false;
                }
            }
            if (hasB() != other.hasB()) {
                return false;
            }
            if (hasB()) {
                if (getB() != other.getB()) {
                    return false;
                }
            }
            // Unknown fields count too: two messages with equal known fields but different
            // unrecognised data are not equal.
            if (!unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // 0 marks the hash as not yet computed; a hash that genuinely comes out as 0 is
            // recomputed on each call but is still correct.
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            // Each present field mixes in its number and then its value, so a set to 0 hashes
            // differently from a unset. Trace for a = 5 alone: start at 41, then 19*41 +
            // descriptor hash, then 37*h + 1, then 53*h + 5, then 29*h + unknown-field hash, with
            // int overflow wrapping silently.
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            if (hasA()) {
                hash = (37 * hash) + A_FIELD_NUMBER;
                hash = (53 * hash) + getA();
            }
            if (hasB()) {
                hash = (37 * hash) + B_FIELD_NUMBER;
                // Internal.hashLong folds the 64-bit value into an int by xoring its high and low
                // halves.
                hash = (53 * hash) + Internal.hashLong(getB());
            }
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        public static MapTest.InnerMessageTest parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            // Each byte-based parseFrom delegates to PARSER, which parses the whole input and then
            // checks isInitialized; with no required fields that check passes.
            return PARSER.parseFrom(data);
        }

        public static MapTest.InnerMessageTest parseFrom(
                ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static MapTest.InnerMessageTest parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MapTest.InnerMessageTest parseFrom(
                ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static MapTest.InnerMessageTest parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MapTest.InnerMessageTest parseFrom(
                byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static MapTest.InnerMessageTest parseFrom(InputStream input) throws IOException {
            // Stream overloads go through parseWithIOException so an IOException from the stream
            // reaches the caller as itself rather than wrapped in InvalidProtocolBufferException.
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static MapTest.InnerMessageTest parseFrom(
                InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static MapTest.InnerMessageTest parseDelimitedFrom(InputStream input)
                throws IOException {
            // Delimited forms first read a varint length prefix and parse only that many bytes, so
            // several messages can follow each other in one stream; at end of stream before any
            // prefix the result is null.
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static MapTest.InnerMessageTest parseDelimitedFrom(
                InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static MapTest.InnerMessageTest parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static MapTest.InnerMessageTest parseFrom(
                CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public MapTest.InnerMessageTest.Builder newBuilderForType() {
            // Returns a new builder each call, not one tied to this message's field values.
            return newBuilder();
        }

        public static MapTest.InnerMessageTest.Builder newBuilder() {
            // Fresh builders start from the default instance, whose toBuilder returns an empty
            // builder without merging anything.
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static MapTest.InnerMessageTest.Builder newBuilder(MapTest.InnerMessageTest prototype) {
            // Copies every set field and the unknown fields of prototype into a new builder; unset
            // fields of prototype stay unset.
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public MapTest.InnerMessageTest.Builder toBuilder() {
            // The default instance has nothing to copy, so it yields an empty builder directly;
            // any other message is merged in field by field.
            return this == DEFAULT_INSTANCE
                    ? new MapTest.InnerMessageTest.Builder()
                    : new MapTest.InnerMessageTest.Builder().mergeFrom(this);
        }

        @Override
        protected MapTest.InnerMessageTest.Builder newBuilderForType(BuilderParent parent) {
            // The parent receives onChanged notifications when this builder is edited as part of
            // an enclosing builder.
            MapTest.InnerMessageTest.Builder builder = new MapTest.InnerMessageTest.Builder(parent);
            return builder;
        }
        /** Protobuf type {@code org.apache.flink.formats.protobuf.testproto.MapTest.InnerMessageTest} */
        public static final class Builder
                extends GeneratedMessageV3.Builder<MapTest.InnerMessageTest.Builder>
                implements MapTest.InnerMessageTestOrBuilder {
            /**
             * InnerMessageTest.Builder keeps its own a_, b_ and presence bits; setters raise a bit
             * and call onChanged, and buildPartial copies only the fields whose bits are raised.
             */
            public static final Descriptors.Descriptor getDescriptor() {
                return MapTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_MapTest_InnerMessageTest_descriptor;
            }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return MapTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_MapTest_InnerMessageTest_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                MapTest.InnerMessageTest.class, MapTest.InnerMessageTest.Builder.class);
            }

            // Construct using MapTest.InnerMessageTest.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                // No singular message-typed fields exist, so there are no nested field builders to
                // create and the branch does nothing.
                if (MapTest.InnerMessageTest.alwaysUseFieldBuilders) {}
            }

            @Override
            public MapTest.InnerMessageTest.Builder clear() {
                // super.clear drops the unknown fields; then each field returns to its zero value
                // with its presence bit cleared, the same state as a freshly created builder.
                super.clear();
                a_ = 0;
                bitField0_ = (bitField0_ & ~0x00000001);
                b_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000002);
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return MapTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_MapTest_InnerMessageTest_descriptor;
            }

            @Override
            public MapTest.InnerMessageTest getDefaultInstanceForType() {
                return MapTest.InnerMessageTest.getDefaultInstance();
            }

            @Override
            public MapTest.InnerMessageTest build() {
                // isInitialized on the result is true in every state, so this never throws for
                // this type and behaves like buildPartial.
                MapTest.InnerMessageTest result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public MapTest.InnerMessageTest buildPartial() {
                MapTest.InnerMessageTest result = new MapTest.InnerMessageTest(this);
                // The result's bits are rebuilt from zero: only bits raised here are copied, so a
                // field cleared with clearA or clearB stays unset in the message.
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) != 0)) {
                    result.a_ = a_;
                    to_bitField0_ |= 0x00000001;
                }
                if (((from_bitField0_ & 0x00000002) != 0)) {
                    result.b_ = b_;
                    to_bitField0_ |= 0x00000002;
                }
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            @Override
            public MapTest.InnerMessageTest.Builder clone() {
                return super.clone();
            }

            @Override
            public MapTest.InnerMessageTest.Builder setField(
                    Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public MapTest.InnerMessageTest.Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public MapTest.InnerMessageTest.Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public MapTest.InnerMessageTest.Builder setRepeatedField(
                    Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public MapTest.InnerMessageTest.Builder addRepeatedField(
                    Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public MapTest.InnerMessageTest.Builder mergeFrom(Message other) {
                // Same-type messages take the typed field-by-field path; any other Message goes
                // through the reflective merge in the base class.
                if (other instanceof MapTest.InnerMessageTest) {
                    return mergeFrom((MapTest.InnerMessageTest) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public MapTest.InnerMessageTest.Builder mergeFrom(MapTest.InnerMessageTest other) {
                // Merging the default instance would change nothing, so it returns at once.
                if (other == MapTest.InnerMessageTest.getDefaultInstance()) {
                    return this;
                }
                // Only present fields overwrite; an unset field in other leaves this builder's
                // value and bit untouched. Example: a builder with a=1, b=2 merged with other a=7,
                // b unset ends with a=7, b=2.
                if (other.hasA()) {
                    setA(other.getA());
                }
                if (other.hasB()) {
                    setB(other.getB());
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            /**
             * No required fields, so a builder counts as complete in any state.
             */
            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public MapTest.InnerMessageTest.Builder mergeFrom(
                    CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                // On a parse error the partly read message is still merged in the finally block
                // before the error propagates, so fields read before the bad bytes remain in this
                // builder.
                MapTest.InnerMessageTest parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (MapTest.InnerMessageTest) e.getUnfinishedMessage();
                    // unwrapIOException returns the underlying IOException when the failure came
                    // from I/O, and the parse exception itself otherwise.
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Same bit layout as the message: 0x1 for a and 0x2 for b.
             */
            private int bitField0_;

            private int a_;
            /**
             * <code>optional int32 a = 1;</code>
             * @return Whether the a field is set.
             */
            @Override
            public boolean hasA() {
                return ((bitField0_ & 0x00000001) != 0);
            }
            /**
             * <code>optional int32 a = 1;</code>
             * @return The a.
             */
            @Override
            public int getA() {
                return a_;
            }
            /**
             * <code>optional int32 a = 1;</code>
             * @param value The a to set.
             * @return This builder for chaining.
             */
            public MapTest.InnerMessageTest.Builder setA(int value) {
                // Setting any value, 0 included, raises the presence bit, so the field is
                // serialized even when it holds the default.
                bitField0_ |= 0x00000001;
                a_ = value;
                onChanged();
                return this;
            }
            /**
             * <code>optional int32 a = 1;</code>
             * @return This builder for chaining.
             */
            public MapTest.InnerMessageTest.Builder clearA() {
                // Clears presence and resets the value, so hasA() becomes false and getA() returns
                // 0.
                bitField0_ = (bitField0_ & ~0x00000001);
                a_ = 0;
                onChanged();
                return this;
            }

            private long b_;
            /**
             * <code>optional int64 b = 2;</code>
             * @return Whether the b field is set.
             */
            @Override
            public boolean hasB() {
                return ((bitField0_ & 0x00000002) != 0);
            }
            /**
             * <code>optional int64 b = 2;</code>
             * @return The b.
             */
            @Override
            public long getB() {
                return b_;
            }
            /**
             * <code>optional int64 b = 2;</code>
             * @param value The b to set.
             * @return This builder for chaining.
             */
            public MapTest.InnerMessageTest.Builder setB(long value) {
                // Setting any value, 0 included, raises bit 0x2 so b is serialized.
                bitField0_ |= 0x00000002;
                b_ = value;
                onChanged();
                return this;
            }
            /**
             * <code>optional int64 b = 2;</code>
             * @return This builder for chaining.
             */
            public MapTest.InnerMessageTest.Builder clearB() {
                // Clears presence and resets b to 0L.
                bitField0_ = (bitField0_ & ~0x00000002);
                b_ = 0L;
                onChanged();
                return this;
            }

            @Override
            public final MapTest.InnerMessageTest.Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final MapTest.InnerMessageTest.Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }

        /**
         * Shared immutable empty message with every field unset; newBuilder starts from it,
         * mergeFrom compares against it by identity, and MapTest's map2 entries use it as the
         * default value.
         */
        private static final MapTest.InnerMessageTest DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new MapTest.InnerMessageTest();
        }

        public static MapTest.InnerMessageTest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Marked deprecated; parser() and getParserForType() return this same object.
         */
        @Deprecated
        public static final Parser<InnerMessageTest> PARSER =
                new AbstractParser<InnerMessageTest>() {
                    @Override
                    public InnerMessageTest parsePartialFrom(
                            CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        // parsePartialFrom skips the isInitialized check; the parseFrom methods of
                        // AbstractParser add it after calling this.
                        return new InnerMessageTest(input, extensionRegistry);
                    }
                };

        public static Parser<InnerMessageTest> parser() {
            return PARSER;
        }

        @Override
        public Parser<InnerMessageTest> getParserForType() {
            return PARSER;
        }

        @Override
        public MapTest.InnerMessageTest getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }
    }

    /**
     * Only bit 0x1 is used, for a; the maps carry no presence bit, since an empty map and an
     * absent one read and serialize the same.
     */
    private int bitField0_;
    public static final int A_FIELD_NUMBER = 1;
    private int a_;

    /**
     * <code>optional int32 a = 1;</code>
     * @return Whether the a field is set.
     */
    @Override
    public boolean hasA() {
        return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * <code>optional int32 a = 1;</code>
     * @return The a.
     */
    @Override
    public int getA() {
        return a_;
    }

    /**
     * Field number of map1, used by hashCode here and by the parse tag 18 and writeTo as 2.
     */
    public static final int MAP1_FIELD_NUMBER = 2;

    /**
     * Holder class: defaultEntry is created only when this class is first touched, on first use of
     * map1 rather than when MapTest loads. It supplies the entry descriptor, the key and value
     * wire types and the defaults for an entry missing its key or value.
     */
    private static final class Map1DefaultEntryHolder {
        static final MapEntry<String, String> defaultEntry =
                MapEntry.<String, String>newDefaultInstance(
                        MapTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_MapTest_Map1Entry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.STRING,
                        "");
    }

    /**
     * Null until the parser meets a map1 entry or buildPartial hands over a builder's map; reads
     * must go through internalGetMap1, which substitutes a shared empty MapField for null.
     */
    @SuppressWarnings("serial")
    private MapField<String, String> map1_;

    private MapField<String, String> internalGetMap1() {
        if (map1_ == null) {
            return MapField.emptyMapField(Map1DefaultEntryHolder.defaultEntry);
        }
        return map1_;
    }

    @Override
    public int getMap1Count() {
        // Counts distinct keys, since duplicate keys were collapsed by put during parsing or
        // building.
        return internalGetMap1().getMap().size();
    }
    /** <code>map&lt;string, string&gt; map1 = 2;</code> */
    @Override
    public boolean containsMap1(String key) {
        // A null key is rejected with NullPointerException rather than answered with false.
        if (key == null) {
            throw new NullPointerException();
        }
        return internalGetMap1().getMap().containsKey(key);
    }
    /** Use {@link #getMap1Map()} instead. */
    @Override
    @Deprecated
    public Map<String, String> getMap1() {
        return getMap1Map();
    }
    /** <code>map&lt;string, string&gt; map1 = 2;</code> */
    @Override
    public Map<String, String> getMap1Map() {
        return internalGetMap1().getMap();
    }
    /** <code>map&lt;string, string&gt; map1 = 2;</code> */
    @Override
    public String getMap1OrDefault(
            String key, String defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        }
        Map<String, String> map = internalGetMap1().getMap();
        // An absent key yields defaultValue as passed in, which may be null.
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }
    /** <code>map&lt;string, string&gt; map1 = 2;</code> */
    @Override
    public String getMap1OrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        Map<String, String> map = internalGetMap1().getMap();
        // An absent key is reported as an IllegalArgumentException without a message, unlike
        // getMap1OrDefault which returns the caller's fallback.
        if (!map.containsKey(key)) {
            throw new IllegalArgumentException();
        }
        return map.get(key);
    }

    public static final int MAP2_FIELD_NUMBER = 3;

    /**
     * The default value is InnerMessageTest's default instance, so an entry missing its value
     * decodes to an empty InnerMessageTest rather than null.
     */
    private static final class Map2DefaultEntryHolder {
        static final MapEntry<String, MapTest.InnerMessageTest> defaultEntry =
                MapEntry.<String, MapTest.InnerMessageTest>newDefaultInstance(
                        MapTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_MapTest_Map2Entry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.MESSAGE,
                        MapTest.InnerMessageTest.getDefaultInstance());
    }

    /**
     * Null until the parser meets a map2 entry or buildPartial hands over a builder's map; read
     * through internalGetMap2.
     */
    @SuppressWarnings("serial")
    private MapField<String, MapTest.InnerMessageTest> map2_;

    private MapField<String, MapTest.InnerMessageTest> internalGetMap2() {
        if (map2_ == null) {
            return MapField.emptyMapField(Map2DefaultEntryHolder.defaultEntry);
        }
        return map2_;
    }

    @Override
    public int getMap2Count() {
        return internalGetMap2().getMap().size();
    }
    /**
     * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.MapTest.InnerMessageTest&gt; map2 = 3;</code>
     */
    @Override
    public boolean containsMap2(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        return internalGetMap2().getMap().containsKey(key);
    }
    /** Use {@link #getMap2Map()} instead. */
    @Override
    @Deprecated
    public Map<String, MapTest.InnerMessageTest> getMap2() {
        return getMap2Map();
    }
    /**
     * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.MapTest.InnerMessageTest&gt; map2 = 3;</code>
     */
    @Override
    public Map<String, MapTest.InnerMessageTest> getMap2Map() {
        return internalGetMap2().getMap();
    }
    /**
     * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.MapTest.InnerMessageTest&gt; map2 = 3;</code>
     */
    @Override
    public MapTest.InnerMessageTest getMap2OrDefault(
            String key, MapTest.InnerMessageTest defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        }
        Map<String, MapTest.InnerMessageTest> map = internalGetMap2().getMap();
        // An absent key yields defaultValue as passed in, which may be null.
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }
    /**
     * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.MapTest.InnerMessageTest&gt; map2 = 3;</code>
     */
    @Override
    public MapTest.InnerMessageTest getMap2OrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        Map<String, MapTest.InnerMessageTest> map = internalGetMap2().getMap();
        // An absent key is reported as an IllegalArgumentException without a message.
        if (!map.containsKey(key)) {
            throw new IllegalArgumentException();
        }
        return map.get(key);
    }

    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // No required fields in this type or its map values are checked, so the first call caches
        // 1.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (((bitField0_ & 0x00000001) != 0)) {
            output.writeInt32(1, a_);
        }
        // Each map entry is written as its own length-delimited message under field 2 and then
        // field 3, holding the key as entry field 1 and the value as entry field 2; an empty map
        // writes nothing.
        GeneratedMessageV3
                .serializeStringMapTo(
                        output, internalGetMap1(), Map1DefaultEntryHolder.defaultEntry, 2);
        GeneratedMessageV3
                .serializeStringMapTo(
                        output, internalGetMap2(), Map2DefaultEntryHolder.defaultEntry, 3);
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // Cached after the first call; -1 marks not yet computed.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (((bitField0_ & 0x00000001) != 0)) {
            size += CodedOutputStream.computeInt32Size(1, a_);
        }
        // The map size is found by building a real MapEntry for each pair and measuring it as a
        // nested message. Example: key "k" and value "v" give an entry of 6 bytes (tag, length and
        // one character for each of the two fields), and computeMessageSize adds a tag byte and a
        // length byte, 8 bytes in all.
        for (Map.Entry<String, String> entry :
                internalGetMap1().getMap().entrySet()) {
            MapEntry<String, String> map1__ =
                    Map1DefaultEntryHolder.defaultEntry
                            .newBuilderForType()
                            .setKey(entry.getKey())
                            .setValue(entry.getValue())
                            .build();
            size += CodedOutputStream.computeMessageSize(2, map1__);
        }
        // Same measurement for map2; each entry's size includes the full serialized size of its
        // InnerMessageTest value.
        for (Map.Entry<String, MapTest.InnerMessageTest> entry :
                internalGetMap2().getMap().entrySet()) {
            MapEntry<String, MapTest.InnerMessageTest> map2__ =
                    Map2DefaultEntryHolder.defaultEntry
                            .newBuilderForType()
                            .setKey(entry.getKey())
                            .setValue(entry.getValue())
                            .build();
            size += CodedOutputStream.computeMessageSize(3, map2__);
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
        // Objects of any other class are handed to the base class comparison.
        if (!(obj instanceof MapTest)) {
            return super.equals(obj);
        }
        MapTest other = (MapTest) obj;

        if (hasA() != other.hasA()) {
            return false;
        }
        if (hasA()) {
            if (getA() != other.getA()) {
                return false;
            }
        }
        // Maps compare by contents through MapField.equals, so entry order does not matter, and a
        // null field on one side equals an empty map on the other because both read through
        // internalGetMap1.
        if (!internalGetMap1().equals(other.internalGetMap1())) {
            return false;
        }
        if (!internalGetMap2().equals(other.internalGetMap2())) {
            return false;
        }
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasA()) {
            hash = (37 * hash) + A_FIELD_NUMBER;
            hash = (53 * hash) + getA();
        }
        // Empty maps are skipped, so a message with an empty map hashes the same as one whose map
        // was never set, matching equals.
        if (!internalGetMap1().getMap().isEmpty()) {
            hash = (37 * hash) + MAP1_FIELD_NUMBER;
            hash = (53 * hash) + internalGetMap1().hashCode();
        }
        if (!internalGetMap2().getMap().isEmpty()) {
            hash = (37 * hash) + MAP2_FIELD_NUMBER;
            hash = (53 * hash) + internalGetMap2().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static MapTest parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Delegates to PARSER, which parses all of data and then checks isInitialized.
        return PARSER.parseFrom(data);
    }

    public static MapTest parseFrom(
            ByteBuffer data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static MapTest parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static MapTest parseFrom(
            ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static MapTest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static MapTest parseFrom(
            byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static MapTest parseFrom(InputStream input) throws IOException {
        // Goes through parseWithIOException so stream I/O failures surface as IOException.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static MapTest parseFrom(
            InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static MapTest parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first and parses only that many bytes; at end of stream
        // before any prefix the result is null.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static MapTest parseDelimitedFrom(
            InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static MapTest parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static MapTest parseFrom(
            CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public MapTest.Builder newBuilderForType() {
        return newBuilder();
    }

    public static MapTest.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static MapTest.Builder newBuilder(MapTest prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public MapTest.Builder toBuilder() {
        // The default instance has nothing to copy, so it yields an empty builder; any other
        // message is merged in, maps included.
        return this == DEFAULT_INSTANCE
                ? new MapTest.Builder()
                : new MapTest.Builder().mergeFrom(this);
    }

    @Override
    protected MapTest.Builder newBuilderForType(BuilderParent parent) {
        MapTest.Builder builder = new MapTest.Builder(parent);
        return builder;
    }
    /** Protobuf type {@code org.apache.flink.formats.protobuf.testproto.MapTest} */
    public static final class Builder
            extends GeneratedMessageV3.Builder<MapTest.Builder>
            implements
                    MapTestOrBuilder {
        /**
         * MapTest.Builder owns its own MapField objects; reads go through internalGetMap1 and
         * internalGetMap2, which never allocate, while every write goes through
         * internalGetMutableMap1 and internalGetMutableMap2, which allocate on demand and copy a
         * map frozen by buildPartial.
         */
        public static final Descriptors.Descriptor getDescriptor() {
            return MapTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_MapTest_descriptor;
        }

        @Override
        protected MapField internalGetMapField(int number) {
            switch (number) {
                case 2:
                    return internalGetMap1();
                case 3:
                    return internalGetMap2();
                default:
                    throw new RuntimeException("Invalid map field number: " + number);
            }
        }

        @Override
        protected MapField internalGetMutableMapField(int number) {
            switch (number) {
                case 2:
                    return internalGetMutableMap1();
                case 3:
                    return internalGetMutableMap2();
                default:
                    throw new RuntimeException("Invalid map field number: " + number);
            }
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return MapTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_MapTest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            MapTest.class, MapTest.Builder.class);
        }

        // Construct using MapTest.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (MapTest.alwaysUseFieldBuilders) {}
        }

        @Override
        public MapTest.Builder clear() {
            // super.clear drops unknown fields; the maps are cleared through the mutable
            // accessors, so a map shared with a built message is copied first and that message
            // keeps its entries.
            super.clear();
            a_ = 0;
            bitField0_ = (bitField0_ & ~0x00000001);
            internalGetMutableMap1().clear();
            internalGetMutableMap2().clear();
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return MapTestOuterClass.internal_static_org_apache_flink_formats_protobuf_testproto_MapTest_descriptor;
        }

        @Override
        public MapTest getDefaultInstanceForType() {
            return MapTest.getDefaultInstance();
        }

        @Override
        public MapTest build() {
            // isInitialized on the result is true in every state, so this never throws for this
            // type.
            MapTest result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public MapTest buildPartial() {
            // The builder's MapField objects are handed to the result and frozen, not copied; the
            // next write on this builder finds isMutable() false and copies, so the built message
            // never changes afterwards. When a map was never touched, an empty MapField from
            // internalGetMap1 is stored instead.
            MapTest result = new MapTest(this);
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.a_ = a_;
                to_bitField0_ |= 0x00000001;
            }
            result.map1_ = internalGetMap1();
            result.map1_.makeImmutable();
            result.map2_ = internalGetMap2();
            result.map2_.makeImmutable();
            // Only bits raised in this builder are carried over, because to_bitField0_ starts at
            // 0.
            result.bitField0_ = to_bitField0_;
            onBuilt();
            return result;
        }

        @Override
        public MapTest.Builder clone() {
            return super.clone();
        }

        @Override
        public MapTest.Builder setField(
                Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        @Override
        public MapTest.Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public MapTest.Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public MapTest.Builder setRepeatedField(
                Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public MapTest.Builder addRepeatedField(
                Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public MapTest.Builder mergeFrom(Message other) {
            // Same-type messages take the typed path; any other Message goes through the
            // reflective merge in the base class.
            if (other instanceof MapTest) {
                return mergeFrom((MapTest) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public MapTest.Builder mergeFrom(MapTest other) {
            // Merging the default instance would change nothing, so it returns at once.
            if (other == MapTest.getDefaultInstance()) {
                return this;
            }
            // a is overwritten only when set in other; map entries from other are added with put
            // semantics, so a key present on both sides takes other's value. Example: builder map1
            // {x: 1, y: 2} merged with other {y: 9} gives {x: 1, y: 9}.
            if (other.hasA()) {
                setA(other.getA());
            }
            internalGetMutableMap1().mergeFrom(other.internalGetMap1());
            internalGetMutableMap2().mergeFrom(other.internalGetMap2());
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public MapTest.Builder mergeFrom(
                CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // On a parse error the partly read message is still merged in the finally block before
            // the error propagates, so entries read before the bad bytes remain in this builder.
            MapTest parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (MapTest) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Only bit 0x1 is used, for a; the maps need no presence bit.
         */
        private int bitField0_;

        private int a_;
        /**
         * <code>optional int32 a = 1;</code>
         * @return Whether the a field is set.
         */
        @Override
        public boolean hasA() {
            return ((bitField0_ & 0x00000001) != 0);
        }

        /**
         * <code>optional int32 a = 1;</code>
         * @return The a.
         */
        @Override
        public int getA() {
            return a_;
        }
        /**
         * <code>optional int32 a = 1;</code>
         * @param value The a to set.
         * @return This builder for chaining.
         */
        public MapTest.Builder setA(int value) {

            // Setting any value, 0 included, marks a as present, so it is serialized even when it
            // holds the default.
            a_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * <code>optional int32 a = 1;</code>
         * @return This builder for chaining.
         */
        public MapTest.Builder clearA() {
            // Clears presence and resets the value, so hasA() becomes false and getA() returns 0.
            bitField0_ = (bitField0_ & ~0x00000001);
            a_ = 0;
            onChanged();
            return this;
        }

        /**
         * Null until the first write; after buildPartial it may be the same object as a built
         * message's map, frozen, in which case internalGetMutableMap1 replaces it with a copy
         * before any change.
         */
        private MapField<String, String> map1_;

        private MapField<String, String> internalGetMap1() {
            if (map1_ == null) {
                return MapField.emptyMapField(Map1DefaultEntryHolder.defaultEntry);
            }
            return map1_;
        }

        private MapField<String, String> internalGetMutableMap1() {
            // onChanged comes first, so the parent builder hears of the edit even when the caller
            // only takes the mutable map and changes nothing.
            onChanged();
            if (map1_ == null) {
                map1_ = MapField.newMapField(Map1DefaultEntryHolder.defaultEntry);
            }
            // Copy-on-write: a MapField frozen by buildPartial is still referenced by the built
            // message, so editing it in place would change that message.
            if (!map1_.isMutable()) {
                map1_ = map1_.copy();
            }
            return map1_;
        }

        @Override
        public int getMap1Count() {
            return internalGetMap1().getMap().size();
        }
        /** <code>map&lt;string, string&gt; map1 = 2;</code> */
        @Override
        public boolean containsMap1(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            return internalGetMap1().getMap().containsKey(key);
        }
        /** Use {@link #getMap1Map()} instead. */
        @Override
        @Deprecated
        public Map<String, String> getMap1() {
            return getMap1Map();
        }
        /** <code>map&lt;string, string&gt; map1 = 2;</code> */
        @Override
        public Map<String, String> getMap1Map() {
            return internalGetMap1().getMap();
        }
        /** <code>map&lt;string, string&gt; map1 = 2;</code> */
        @Override
        public String getMap1OrDefault(
                String key, String defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, String> map = internalGetMap1().getMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }
        /** <code>map&lt;string, string&gt; map1 = 2;</code> */
        @Override
        public String getMap1OrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, String> map = internalGetMap1().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        /**
         * Clears only this builder's storage; a message built earlier keeps its entries because a
         * frozen map is copied before clearing.
         */
        public MapTest.Builder clearMap1() {
            internalGetMutableMap1().getMutableMap().clear();
            return this;
        }
        /** <code>map&lt;string, string&gt; map1 = 2;</code> */
        public MapTest.Builder removeMap1(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            // Removing a key that is not present leaves the map unchanged.
            internalGetMutableMap1().getMutableMap().remove(key);
            return this;
        }
        /** Use alternate mutation accessors instead. */
        @Deprecated
        public Map<String, String> getMutableMap1() {
            // Changes through the returned map go straight into this builder's storage; onChanged
            // fires once, when this method is called, not on each later edit.
            return internalGetMutableMap1().getMutableMap();
        }
        /** <code>map&lt;string, string&gt; map1 = 2;</code> */
        public MapTest.Builder putMap1(String key, String value) {
            // Null keys and null values are both rejected with NullPointerException; an existing
            // key is overwritten.
            if (key == null) {
                throw new NullPointerException();
            }
            if (value == null) {
                throw new NullPointerException();
            }
            internalGetMutableMap1().getMutableMap().put(key, value);
            return this;
        }
        /** <code>map&lt;string, string&gt; map1 = 2;</code> */
        public MapTest.Builder putAllMap1(Map<String, String> values) {
            // Each pair of values is put in turn, so a key already in the map takes the new value.
            internalGetMutableMap1().getMutableMap().putAll(values);
            return this;
        }

        private MapField<String, MapTest.InnerMessageTest> map2_;

        private MapField<String, MapTest.InnerMessageTest> internalGetMap2() {
            if (map2_ == null) {
                return MapField.emptyMapField(Map2DefaultEntryHolder.defaultEntry);
            }
            return map2_;
        }

        /**
         * Same copy-on-write rule as internalGetMutableMap1: allocate when null, copy when frozen,
         * and signal onChanged first.
         */
        private MapField<String, MapTest.InnerMessageTest> internalGetMutableMap2() {
            onChanged();
            if (map2_ == null) {
                map2_ = MapField.newMapField(Map2DefaultEntryHolder.defaultEntry);
            }
            if (!map2_.isMutable()) {
                map2_ = map2_.copy();
            }
            return map2_;
        }

        @Override
        public int getMap2Count() {
            return internalGetMap2().getMap().size();
        }
        /**
         * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.MapTest.InnerMessageTest&gt; map2 = 3;</code>
         */
        @Override
        public boolean containsMap2(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            return internalGetMap2().getMap().containsKey(key);
        }
        /** Use {@link #getMap2Map()} instead. */
        @Override
        @Deprecated
        public Map<String, MapTest.InnerMessageTest> getMap2() {
            return getMap2Map();
        }
        /**
         * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.MapTest.InnerMessageTest&gt; map2 = 3;</code>
         */
        @Override
        public Map<String, MapTest.InnerMessageTest> getMap2Map() {
            return internalGetMap2().getMap();
        }
        /**
         * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.MapTest.InnerMessageTest&gt; map2 = 3;</code>
         */
        @Override
        public MapTest.InnerMessageTest getMap2OrDefault(
                String key, MapTest.InnerMessageTest defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, MapTest.InnerMessageTest> map = internalGetMap2().getMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }
        /**
         * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.MapTest.InnerMessageTest&gt; map2 = 3;</code>
         */
        @Override
        public MapTest.InnerMessageTest getMap2OrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, MapTest.InnerMessageTest> map = internalGetMap2().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        /**
         * Clears only this builder's storage; a message built earlier keeps its entries.
         */
        public MapTest.Builder clearMap2() {
            internalGetMutableMap2().getMutableMap().clear();
            return this;
        }
        /**
         * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.MapTest.InnerMessageTest&gt; map2 = 3;</code>
         */
        public MapTest.Builder removeMap2(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            // Removing a key that is not present leaves the map unchanged.
            internalGetMutableMap2().getMutableMap().remove(key);
            return this;
        }
        /** Use alternate mutation accessors instead. */
        @Deprecated
        public Map<String, MapTest.InnerMessageTest> getMutableMap2() {
            // Changes through the returned map go straight into this builder's storage; onChanged
            // fires only when this method is called.
            return internalGetMutableMap2().getMutableMap();
        }
        /**
         * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.MapTest.InnerMessageTest&gt; map2 = 3;</code>
         */
        public MapTest.Builder putMap2(String key, MapTest.InnerMessageTest value) {
            // Null keys and null values are both rejected with NullPointerException; an existing
            // key is overwritten and the value is stored by reference.
            if (key == null) {
                throw new NullPointerException();
            }
            if (value == null) {
                throw new NullPointerException();
            }
            internalGetMutableMap2().getMutableMap().put(key, value);
            return this;
        }
        /**
         * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.MapTest.InnerMessageTest&gt; map2 = 3;</code>
         */
        public MapTest.Builder putAllMap2(
                Map<String, MapTest.InnerMessageTest> values) {
            // Each pair of values is put in turn, so a key already in the map takes the new value.
            internalGetMutableMap2().getMutableMap().putAll(values);
            return this;
        }

        @Override
        public final MapTest.Builder setUnknownFields(final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final MapTest.Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * Shared immutable empty message: a unset and both maps null, which read as empty; newBuilder
     * starts from it and mergeFrom compares against it by identity.
     */
    private static final MapTest DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new MapTest();
    }

    public static MapTest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Marked deprecated; parser() and getParserForType() return this same object.
     */
    @Deprecated
    public static final Parser<MapTest> PARSER =
            new AbstractParser<MapTest>() {
                @Override
                public MapTest parsePartialFrom(
                        CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    // Parse errors surface from the parsing constructor with the partial message
                    // attached; the parseFrom methods of AbstractParser add the isInitialized
                    // check on top.
                    return new MapTest(input, extensionRegistry);
                }
            };

    public static Parser<MapTest> parser() {
        return PARSER;
    }

    @Override
    public Parser<MapTest> getParserForType() {
        return PARSER;
    }

    @Override
    public MapTest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}

/*
 * Holds search result data as a protobuf message with sixteen numbered fields, such as per-hit
 * scores, distances, recalls, ids and field data, and converts it to and from the protobuf wire
 * format. Instances come from the nested Builder. Its setters, merges and stream parser fill
 * builder fields plus a bit mask of set fields and owned lists. buildPartial then hands that state
 * to a new message, freezing lists rather than copying them. writeTo calls getSerializedSize
 * first, because that pass stores the packed byte lengths that writeTo emits as length prefixes.
 * Size and hash are cached after their first computation.
 */
package io.milvus.grpc;

/**
 * Protobuf type {@code milvus.proto.schema.SearchResultData}
 */
public final class SearchResultData extends com.google.protobuf.GeneratedMessageV3
    implements
    // @@protoc_insertion_point(message_implements:milvus.proto.schema.SearchResultData)
    SearchResultDataOrBuilder {
private static final long serialVersionUID = 0L;
  // Use SearchResultData.newBuilder() to construct.
  private SearchResultData(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    // Used by buildPartial. Fields without an initializer, such as fieldsData_, stay null here
    // until buildPartialRepeatedFields assigns them, so the message is usable only after
    // buildPartial returns.
    super(builder);
  }
  /**
   * Sets every field to its protobuf default, including the three object lists that have no field
   * initializer. This constructor makes DEFAULT_INSTANCE and the instances returned by
   * newInstance, so their getters return empty lists rather than null.
   */
  private SearchResultData() {
    fieldsData_ = java.util.Collections.emptyList();
    scores_ = emptyFloatList();
    topks_ = emptyLongList();
    outputFields_ = com.google.protobuf.LazyStringArrayList.emptyList();
    distances_ = emptyFloatList();
    recalls_ = emptyFloatList();
    primaryFieldName_ = "";
    highlightResults_ = java.util.Collections.emptyList();
    orderByFieldValues_ = java.util.Collections.emptyList();
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new SearchResultData();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    // The descriptor comes from SchemaProto and lists every field number and type. The reflective
    // accessors are bound to it, and hashCode mixes its hash in first.
    return SchemaProto.internal_static_milvus_proto_schema_SearchResultData_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the descriptor's fields to the accessor methods of this class and of Builder on first
    // use. Reflection-based access by field descriptor, such as the inherited setField, goes
    // through this table.
    return SchemaProto.internal_static_milvus_proto_schema_SearchResultData_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            SearchResultData.class, Builder.class);
  }

  /**
   * Presence bits for the four singular message fields: 0x1 ids, 0x2 groupByFieldValue, 0x4
   * searchIteratorV2Results and 0x8 elementIndices. buildPartial0 sets them from the builder's
   * own, differently placed bits. The has methods read them, and writeTo, getSerializedSize,
   * equals and hashCode consider those fields only when their bit is set.
   */
  private int bitField0_;
  public static final int NUM_QUERIES_FIELD_NUMBER = 1;
  /**
   * A plain proto3 scalar with no presence bit. Zero is both the default and the value that
   * writeTo and getSerializedSize skip, so an explicitly set zero and an unset field look the same
   * after a round trip.
   */
  private long numQueries_ = 0L;
  /**
   * <code>int64 num_queries = 1;</code>
   * @return The numQueries.
   */
  @Override
  public long getNumQueries() {
    return numQueries_;
  }

  public static final int TOP_K_FIELD_NUMBER = 2;
  private long topK_ = 0L;
  /**
   * <code>int64 top_k = 2;</code>
   * @return The topK.
   */
  @Override
  public long getTopK() {
    return topK_;
  }

  public static final int FIELDS_DATA_FIELD_NUMBER = 3;
  /**
   * Holds the list handed over by buildPartialRepeatedFields. That is either an unmodifiable
   * wrapper over the builder's private copy, the list built by the nested field builder, or a list
   * shared with the message it was merged from. The getters below return it without copying.
   */
  @SuppressWarnings("serial")
  private java.util.List<FieldData> fieldsData_;
  /**
   * <pre>
   * return field data
   * </pre>
   *
   * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
   */
  @Override
  public java.util.List<FieldData> getFieldsDataList() {
    return fieldsData_;
  }
  /**
   * <pre>
   * return field data
   * </pre>
   *
   * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
   */
  @Override
  public java.util.List<? extends FieldDataOrBuilder>
      getFieldsDataOrBuilderList() {
    // Returns the same list as getFieldsDataList. The wider element type lets callers read
    // messages and builders through one interface.
    return fieldsData_;
  }
  /**
   * <pre>
   * return field data
   * </pre>
   *
   * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
   */
  @Override
  public int getFieldsDataCount() {
    return fieldsData_.size();
  }
  /**
   * <pre>
   * return field data
   * </pre>
   *
   * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
   */
  @Override
  public FieldData getFieldsData(int index) {
    return fieldsData_.get(index);
  }
  /**
   * <pre>
   * return field data
   * </pre>
   *
   * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
   */
  @Override
  public FieldDataOrBuilder getFieldsDataOrBuilder(
      int index) {
    return fieldsData_.get(index);
  }

  public static final int SCORES_FIELD_NUMBER = 4;
  /**
   * Primitive float list, so the values stay unboxed. getScoresList exposes it as List<Float> and
   * boxes on each element access, while getScores(index) reads the primitive directly.
   */
  private com.google.protobuf.Internal.FloatList scores_ = emptyFloatList();
  /**
   * <pre>
   * result scores
   * </pre>
   *
   * <code>repeated float scores = 4;</code>
   * @return A list containing the scores.
   */
  @Override
  public java.util.List<Float>
      getScoresList() {
    // Returned as is. It is either the list buildPartial0 froze when handing it over, or the empty
    // list from the field initializer when the builder never touched scores.
    return scores_;
  }
  /**
   * <pre>
   * result scores
   * </pre>
   *
   * <code>repeated float scores = 4;</code>
   * @return The count of scores.
   */
  public int getScoresCount() {
    return scores_.size();
  }
  /**
   * <pre>
   * result scores
   * </pre>
   *
   * <code>repeated float scores = 4;</code>
   * @param index The index of the element to return.
   * @return The scores at the given index.
   */
  public float getScores(int index) {
    return scores_.getFloat(index);
  }
  /**
   * Byte length of the packed scores payload, four bytes per float. getSerializedSize stores it
   * and writeTo reads it as the length prefix. It holds -1 until the first size computation.
   */
  private int scoresMemoizedSerializedSize = -1;

  public static final int IDS_FIELD_NUMBER = 5;
  private IDs ids_;
  /**
   * <pre>
   * result ids
   * </pre>
   *
   * <code>.milvus.proto.schema.IDs ids = 5;</code>
   * @return Whether the ids field is set.
   */
  @Override
  public boolean hasIds() {
    // buildPartial0 sets bit 0x1 whenever the builder had ids set, even to an empty IDs value, so
    // this can be true while getIds returns an empty message.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <pre>
   * result ids
   * </pre>
   *
   * <code>.milvus.proto.schema.IDs ids = 5;</code>
   * @return The ids.
   */
  @Override
  public IDs getIds() {
    // Returns the shared default instance rather than null when unset, so callers get a usable
    // value either way and must use hasIds to tell absence from an empty value.
    return ids_ == null ? IDs.getDefaultInstance() : ids_;
  }
  /**
   * <pre>
   * result ids
   * </pre>
   *
   * <code>.milvus.proto.schema.IDs ids = 5;</code>
   */
  @Override
  public IDsOrBuilder getIdsOrBuilder() {
    return ids_ == null ? IDs.getDefaultInstance() : ids_;
  }

  public static final int TOPKS_FIELD_NUMBER = 6;
  private com.google.protobuf.Internal.LongList topks_ = emptyLongList();
  /**
   * <code>repeated int64 topks = 6;</code>
   * @return A list containing the topks.
   */
  @Override
  public java.util.List<Long>
      getTopksList() {
    return topks_;
  }
  /**
   * <code>repeated int64 topks = 6;</code>
   * @return The count of topks.
   */
  public int getTopksCount() {
    return topks_.size();
  }
  /**
   * <code>repeated int64 topks = 6;</code>
   * @param index The index of the element to return.
   * @return The topks at the given index.
   */
  public long getTopks(int index) {
    return topks_.getLong(index);
  }
  /**
   * Packed topks payload length in bytes. Unlike the float lists it depends on the values, because
   * each int64 is a varint of 1 to 10 bytes: 10 takes one byte, 300 takes two, and any negative
   * value takes ten.
   */
  private int topksMemoizedSerializedSize = -1;

  public static final int OUTPUT_FIELDS_FIELD_NUMBER = 7;
  /**
   * Each element is kept either as a String or as the UTF-8 ByteString read from the wire, and
   * conversion happens on access. writeTo and getSerializedSize read the raw form through getRaw,
   * so serializing does not force a decode.
   */
  @SuppressWarnings("serial")
  private com.google.protobuf.LazyStringArrayList outputFields_ =
      com.google.protobuf.LazyStringArrayList.emptyList();
  /**
   * <pre>
   * the names of output fields
   * </pre>
   *
   * <code>repeated string output_fields = 7;</code>
   * @return A list containing the outputFields.
   */
  public com.google.protobuf.ProtocolStringList
      getOutputFieldsList() {
    return outputFields_;
  }
  /**
   * <pre>
   * the names of output fields
   * </pre>
   *
   * <code>repeated string output_fields = 7;</code>
   * @return The count of outputFields.
   */
  public int getOutputFieldsCount() {
    return outputFields_.size();
  }
  /**
   * <pre>
   * the names of output fields
   * </pre>
   *
   * <code>repeated string output_fields = 7;</code>
   * @param index The index of the element to return.
   * @return The outputFields at the given index.
   */
  public String getOutputFields(int index) {
    // Returns the element as a String, decoding it first if it is held as bytes.
    return outputFields_.get(index);
  }
  /**
   * <pre>
   * the names of output fields
   * </pre>
   *
   * <code>repeated string output_fields = 7;</code>
   * @param index The index of the value to return.
   * @return The bytes of the outputFields at the given index.
   */
  public com.google.protobuf.ByteString
      getOutputFieldsBytes(int index) {
    // Returns the UTF-8 bytes of one element, encoding it if it is held as a String.
    return outputFields_.getByteString(index);
  }

  public static final int GROUP_BY_FIELD_VALUE_FIELD_NUMBER = 8;
  private FieldData groupByFieldValue_;
  /**
   * <code>.milvus.proto.schema.FieldData group_by_field_value = 8;</code>
   * @return Whether the groupByFieldValue field is set.
   */
  @Override
  public boolean hasGroupByFieldValue() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <code>.milvus.proto.schema.FieldData group_by_field_value = 8;</code>
   * @return The groupByFieldValue.
   */
  @Override
  public FieldData getGroupByFieldValue() {
    // Like getIds, this falls back to FieldData's default instance. hasGroupByFieldValue is the
    // only way to tell an unset field from one set to an empty FieldData.
    return groupByFieldValue_ == null ? FieldData.getDefaultInstance() : groupByFieldValue_;
  }
  /**
   * <code>.milvus.proto.schema.FieldData group_by_field_value = 8;</code>
   */
  @Override
  public FieldDataOrBuilder getGroupByFieldValueOrBuilder() {
    return groupByFieldValue_ == null ? FieldData.getDefaultInstance() : groupByFieldValue_;
  }

  public static final int ALL_SEARCH_COUNT_FIELD_NUMBER = 9;
  private long allSearchCount_ = 0L;
  /**
   * <code>int64 all_search_count = 9;</code>
   * @return The allSearchCount.
   */
  @Override
  public long getAllSearchCount() {
    return allSearchCount_;
  }

  public static final int DISTANCES_FIELD_NUMBER = 10;
  private com.google.protobuf.Internal.FloatList distances_ = emptyFloatList();
  /**
   * <code>repeated float distances = 10;</code>
   * @return A list containing the distances.
   */
  @Override
  public java.util.List<Float>
      getDistancesList() {
    return distances_;
  }
  /**
   * <code>repeated float distances = 10;</code>
   * @return The count of distances.
   */
  public int getDistancesCount() {
    return distances_.size();
  }
  /**
   * <code>repeated float distances = 10;</code>
   * @param index The index of the element to return.
   * @return The distances at the given index.
   */
  public float getDistances(int index) {
    return distances_.getFloat(index);
  }
  /**
   * Packed distances payload length, four bytes per float, computed and cached the same way as
   * scoresMemoizedSerializedSize. For five distances it is 20.
   */
  private int distancesMemoizedSerializedSize = -1;

  public static final int SEARCH_ITERATOR_V2_RESULTS_FIELD_NUMBER = 11;
  private SearchIteratorV2Results searchIteratorV2Results_;
  /**
   * <code>.milvus.proto.schema.SearchIteratorV2Results search_iterator_v2_results = 11;</code>
   * @return Whether the searchIteratorV2Results field is set.
   */
  @Override
  public boolean hasSearchIteratorV2Results() {
    return ((bitField0_ & 0x00000004) != 0);
  }
  /**
   * <code>.milvus.proto.schema.SearchIteratorV2Results search_iterator_v2_results = 11;</code>
   * @return The searchIteratorV2Results.
   */
  @Override
  public SearchIteratorV2Results getSearchIteratorV2Results() {
    return searchIteratorV2Results_ == null ? SearchIteratorV2Results.getDefaultInstance() : searchIteratorV2Results_;
  }
  /**
   * <code>.milvus.proto.schema.SearchIteratorV2Results search_iterator_v2_results = 11;</code>
   */
  @Override
  public SearchIteratorV2ResultsOrBuilder getSearchIteratorV2ResultsOrBuilder() {
    return searchIteratorV2Results_ == null ? SearchIteratorV2Results.getDefaultInstance() : searchIteratorV2Results_;
  }

  public static final int RECALLS_FIELD_NUMBER = 12;
  private com.google.protobuf.Internal.FloatList recalls_ = emptyFloatList();
  /**
   * <code>repeated float recalls = 12;</code>
   * @return A list containing the recalls.
   */
  @Override
  public java.util.List<Float>
      getRecallsList() {
    return recalls_;
  }
  /**
   * <code>repeated float recalls = 12;</code>
   * @return The count of recalls.
   */
  public int getRecallsCount() {
    return recalls_.size();
  }
  /**
   * <code>repeated float recalls = 12;</code>
   * @param index The index of the element to return.
   * @return The recalls at the given index.
   */
  public float getRecalls(int index) {
    return recalls_.getFloat(index);
  }
  /**
   * Cached packed recalls payload length, written by getSerializedSize before writeTo needs it. -1
   * means not yet computed.
   */
  private int recallsMemoizedSerializedSize = -1;

  public static final int PRIMARY_FIELD_NAME_FIELD_NUMBER = 13;
  /**
   * Holds either a String or a ByteString. Whichever form a getter needs replaces the stored one,
   * so repeated calls to the same getter convert only once. volatile makes a replaced reference
   * visible to other threads reading the same message.
   */
  @SuppressWarnings("serial")
  private volatile Object primaryFieldName_ = "";
  /**
   * <pre>
   * primary field name
   * </pre>
   *
   * <code>string primary_field_name = 13;</code>
   * @return The primaryFieldName.
   */
  @Override
  public String getPrimaryFieldName() {
    // Reads the field once into a local, so the type test and the cast see the same object even if
    // another thread swaps the form in between.
    Object ref = primaryFieldName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      // Decodes the UTF-8 bytes and caches the String, so later calls take the fast branch until
      // getPrimaryFieldNameBytes re-encodes it.
      String s = bs.toStringUtf8();
      primaryFieldName_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * primary field name
   * </pre>
   *
   * <code>string primary_field_name = 13;</code>
   * @return The bytes for primaryFieldName.
   */
  @Override
  public com.google.protobuf.ByteString
      getPrimaryFieldNameBytes() {
    Object ref = primaryFieldName_;
    if (ref instanceof String) {
      // Encodes the String to UTF-8 and caches the ByteString. The field then stays in byte form
      // until getPrimaryFieldName decodes it again.
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      primaryFieldName_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int HIGHLIGHT_RESULTS_FIELD_NUMBER = 14;
  /**
   * Handed over by buildPartialRepeatedFields under the same rules as fieldsData_: either a frozen
   * private copy, a nested builder's list, or a list shared with a merged message.
   */
  @SuppressWarnings("serial")
  private java.util.List<HighlightResult> highlightResults_;
  /**
   * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
   */
  @Override
  public java.util.List<HighlightResult> getHighlightResultsList() {
    return highlightResults_;
  }
  /**
   * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
   */
  @Override
  public java.util.List<? extends HighlightResultOrBuilder>
      getHighlightResultsOrBuilderList() {
    return highlightResults_;
  }
  /**
   * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
   */
  @Override
  public int getHighlightResultsCount() {
    return highlightResults_.size();
  }
  /**
   * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
   */
  @Override
  public HighlightResult getHighlightResults(int index) {
    return highlightResults_.get(index);
  }
  /**
   * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
   */
  @Override
  public HighlightResultOrBuilder getHighlightResultsOrBuilder(
      int index) {
    return highlightResults_.get(index);
  }

  public static final int ELEMENT_INDICES_FIELD_NUMBER = 15;
  /**
   * Set from the builder only when its elementIndices bit was set, otherwise left null. The
   * getters substitute LongArray's default instance when it is null.
   */
  private LongArray elementIndices_;
  /**
   * <code>.milvus.proto.schema.LongArray element_indices = 15;</code>
   * @return Whether the elementIndices field is set.
   */
  @Override
  public boolean hasElementIndices() {
    return ((bitField0_ & 0x00000008) != 0);
  }
  /**
   * <code>.milvus.proto.schema.LongArray element_indices = 15;</code>
   * @return The elementIndices.
   */
  @Override
  public LongArray getElementIndices() {
    return elementIndices_ == null ? LongArray.getDefaultInstance() : elementIndices_;
  }
  /**
   * <code>.milvus.proto.schema.LongArray element_indices = 15;</code>
   */
  @Override
  public LongArrayOrBuilder getElementIndicesOrBuilder() {
    return elementIndices_ == null ? LongArray.getDefaultInstance() : elementIndices_;
  }

  public static final int ORDER_BY_FIELD_VALUES_FIELD_NUMBER = 16;
  /**
   * A second list of FieldData messages, handed over under the same freezing rules as fieldsData_.
   * Field 16 is serialized after every other known field.
   */
  @SuppressWarnings("serial")
  private java.util.List<FieldData> orderByFieldValues_;
  /**
   * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
   */
  @Override
  public java.util.List<FieldData> getOrderByFieldValuesList() {
    return orderByFieldValues_;
  }
  /**
   * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
   */
  @Override
  public java.util.List<? extends FieldDataOrBuilder>
      getOrderByFieldValuesOrBuilderList() {
    return orderByFieldValues_;
  }
  /**
   * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
   */
  @Override
  public int getOrderByFieldValuesCount() {
    return orderByFieldValues_.size();
  }
  /**
   * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
   */
  @Override
  public FieldData getOrderByFieldValues(int index) {
    return orderByFieldValues_.get(index);
  }
  /**
   * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
   */
  @Override
  public FieldDataOrBuilder getOrderByFieldValuesOrBuilder(
      int index) {
    return orderByFieldValues_.get(index);
  }

  /**
   * Cache for isInitialized: -1 means not computed, 1 means initialized, 0 means not initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // There are no required fields to check, so the first call records 1 and later calls return
    // from the cache.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Called for its side effect. It fills the packed-length caches for the three float lists and
    // for topks that the length prefixes below read, which still hold -1 on a fresh instance.
    getSerializedSize();
    // Proto3 scalars are written only when non-zero. A reader that finds no field 1 keeps its
    // default of 0, so the value is restored either way.
    if (numQueries_ != 0L) {
      output.writeInt64(1, numQueries_);
    }
    if (topK_ != 0L) {
      output.writeInt64(2, topK_);
    }
    // Each element is a separate field 3 record. writeMessage emits the tag, the element's size
    // and its bytes.
    for (int i = 0; i < fieldsData_.size(); i++) {
      output.writeMessage(3, fieldsData_.get(i));
    }
    // Packed encoding writes one tag, one length, then the raw floats. Tag 34 is field 4 with wire
    // type 2, since (4 << 3) | 2 = 34. For three scores this writes 34, then 12, then twelve bytes
    // of little-endian floats. An empty list writes nothing.
    if (getScoresList().size() > 0) {
      output.writeUInt32NoTag(34);
      output.writeUInt32NoTag(scoresMemoizedSerializedSize);
    }
    // The loop runs zero times for an empty list, which matches the header skipped above.
    for (int i = 0; i < scores_.size(); i++) {
      output.writeFloatNoTag(scores_.getFloat(i));
    }
    // Writes ids whenever its presence bit is set, even if the value equals the default instance.
    // In that case it costs two bytes: the tag and a zero length.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(5, getIds());
    }
    if (getTopksList().size() > 0) {
      // Tag 50 is field 6 with wire type 2. The varint-encoded int64 values follow, their total
      // length taken from topksMemoizedSerializedSize.
      output.writeUInt32NoTag(50);
      output.writeUInt32NoTag(topksMemoizedSerializedSize);
    }
    for (int i = 0; i < topks_.size(); i++) {
      output.writeInt64NoTag(topks_.getLong(i));
    }
    for (int i = 0; i < outputFields_.size(); i++) {
      // Output names are not packed. Each is its own field 7 record, written from the raw String
      // or ByteString so no conversion is forced.
      com.google.protobuf.GeneratedMessageV3.writeString(output, 7, outputFields_.getRaw(i));
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      // Group-by values are written only when present, and field 8 follows the output names in
      // field order.
      output.writeMessage(8, getGroupByFieldValue());
    }
    if (allSearchCount_ != 0L) {
      // Skipped when zero, like the other int64 scalars.
      output.writeInt64(9, allSearchCount_);
    }
    if (getDistancesList().size() > 0) {
      // Tag 82 is field 10 with wire type 2, followed by distancesMemoizedSerializedSize bytes of
      // floats.
      output.writeUInt32NoTag(82);
      output.writeUInt32NoTag(distancesMemoizedSerializedSize);
    }
    for (int i = 0; i < distances_.size(); i++) {
      output.writeFloatNoTag(distances_.getFloat(i));
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      output.writeMessage(11, getSearchIteratorV2Results());
    }
    if (getRecallsList().size() > 0) {
      // Tag 98 is field 12 with wire type 2, for the packed recalls.
      output.writeUInt32NoTag(98);
      output.writeUInt32NoTag(recallsMemoizedSerializedSize);
    }
    for (int i = 0; i < recalls_.size(); i++) {
      output.writeFloatNoTag(recalls_.getFloat(i));
    }
    // An empty name is the proto3 default and is left off the wire.
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(primaryFieldName_)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 13, primaryFieldName_);
    }
    for (int i = 0; i < highlightResults_.size(); i++) {
      // Each highlight result is its own field 14 record.
      output.writeMessage(14, highlightResults_.get(i));
    }
    if (((bitField0_ & 0x00000008) != 0)) {
      output.writeMessage(15, getElementIndices());
    }
    for (int i = 0; i < orderByFieldValues_.size(); i++) {
      // Field 16 records come last among the known fields. Their tag, (16 << 3) | 2 = 130, exceeds
      // 127, so it takes two varint bytes.
      output.writeMessage(16, orderByFieldValues_.get(i));
    }
    // Fields the parser did not recognise were kept, and are written back after the known ones, so
    // a round trip through this class preserves them.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is inherited and starts at -1. The first call stores the total, so later calls,
    // including the one at the start of writeTo, return at once; the packed-length caches were
    // filled on that first call.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // Mirrors writeTo field by field. Every branch here must match a write there, or the declared
    // length will disagree with the bytes actually written.
    if (numQueries_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(1, numQueries_);
    }
    if (topK_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(2, topK_);
    }
    for (int i = 0; i < fieldsData_.size(); i++) {
      // Each element costs its tag, a length varint and its own serialized size.
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, fieldsData_.get(i));
    }
    {
      // Scores cost 4 bytes per float, plus 1 tag byte and the length varint when non-empty. Three
      // scores give dataSize 12 and a field total of 14. Only dataSize is cached, because writeTo
      // needs just the payload length.
      int dataSize = 0;
      dataSize = 4 * getScoresList().size();
      size += dataSize;
      if (!getScoresList().isEmpty()) {
        size += 1;
        size += com.google.protobuf.CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      scoresMemoizedSerializedSize = dataSize;
    }
    if (((bitField0_ & 0x00000001) != 0)) {
      // A present but default message still costs two bytes, the tag and a zero length.
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(5, getIds());
    }
    {
      // The topks size sums each value's varint width. For topks [10, 300] dataSize is 1 + 2 = 3,
      // and the field costs 5 bytes with its tag and length.
      int dataSize = 0;
      for (int i = 0; i < topks_.size(); i++) {
        dataSize += com.google.protobuf.CodedOutputStream
          .computeInt64SizeNoTag(topks_.getLong(i));
      }
      size += dataSize;
      if (!getTopksList().isEmpty()) {
        size += 1;
        size += com.google.protobuf.CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      topksMemoizedSerializedSize = dataSize;
    }
    {
      // Output names carry a tag each, and computeStringSizeNoTag counts the length varint and the
      // UTF-8 bytes. For ["a", "bc"] dataSize is 2 + 3 = 5, and the two one-byte tags bring the
      // field to 7.
      int dataSize = 0;
      for (int i = 0; i < outputFields_.size(); i++) {
        dataSize += computeStringSizeNoTag(outputFields_.getRaw(i));
      }
      size += dataSize;
      size += 1 * getOutputFieldsList().size();
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(8, getGroupByFieldValue());
    }
    if (allSearchCount_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(9, allSearchCount_);
    }
    {
      // Same scheme as scores: five distances cost 20 + 1 + 1 = 22 bytes.
      int dataSize = 0;
      dataSize = 4 * getDistancesList().size();
      size += dataSize;
      if (!getDistancesList().isEmpty()) {
        size += 1;
        size += com.google.protobuf.CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      distancesMemoizedSerializedSize = dataSize;
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(11, getSearchIteratorV2Results());
    }
    {
      // Same scheme for recalls. An empty list contributes 0 bytes and caches 0.
      int dataSize = 0;
      dataSize = 4 * getRecallsList().size();
      size += dataSize;
      if (!getRecallsList().isEmpty()) {
        size += 1;
        size += com.google.protobuf.CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      recallsMemoizedSerializedSize = dataSize;
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(primaryFieldName_)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(13, primaryFieldName_);
    }
    for (int i = 0; i < highlightResults_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(14, highlightResults_.get(i));
    }
    if (((bitField0_ & 0x00000008) != 0)) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(15, getElementIndices());
    }
    // computeMessageSize includes the two-byte tag of field 16.
    for (int i = 0; i < orderByFieldValues_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(16, orderByFieldValues_.get(i));
    }
    // Unknown fields count too, since writeTo emits them.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Identity is checked first as a shortcut. An object of another type is handed to the
    // superclass comparison.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof SearchResultData)) {
      return super.equals(obj);
    }
    SearchResultData other = (SearchResultData) obj;

    // Fields are compared in field-number order, returning at the first difference. Scalars
    // compare by value and lists by element-wise List equality.
    if (getNumQueries()
        != other.getNumQueries()) return false;
    if (getTopK()
        != other.getTopK()) return false;
    if (!getFieldsDataList()
        .equals(other.getFieldsDataList())) return false;
    if (!getScoresList()
        .equals(other.getScoresList())) return false;
    // For the singular message fields, presence must match first. So an unset ids differs from ids
    // set to an empty IDs, although both read back the same through getIds.
    if (hasIds() != other.hasIds()) return false;
    if (hasIds()) {
      if (!getIds()
          .equals(other.getIds())) return false;
    }
    if (!getTopksList()
        .equals(other.getTopksList())) return false;
    // Output names compare as strings through the list's element-wise equality, whichever form
    // each element is stored in.
    if (!getOutputFieldsList()
        .equals(other.getOutputFieldsList())) return false;
    if (hasGroupByFieldValue() != other.hasGroupByFieldValue()) return false;
    if (hasGroupByFieldValue()) {
      if (!getGroupByFieldValue()
          .equals(other.getGroupByFieldValue())) return false;
    }
    if (getAllSearchCount()
        != other.getAllSearchCount()) return false;
    if (!getDistancesList()
        .equals(other.getDistancesList())) return false;
    if (hasSearchIteratorV2Results() != other.hasSearchIteratorV2Results()) return false;
    if (hasSearchIteratorV2Results()) {
      if (!getSearchIteratorV2Results()
          .equals(other.getSearchIteratorV2Results())) return false;
    }
    if (!getRecallsList()
        .equals(other.getRecallsList())) return false;
    // The string getter decodes either stored form, so a name held as a ByteString equals the same
    // name held as a String.
    if (!getPrimaryFieldName()
        .equals(other.getPrimaryFieldName())) return false;
    if (!getHighlightResultsList()
        .equals(other.getHighlightResultsList())) return false;
    if (hasElementIndices() != other.hasElementIndices()) return false;
    if (hasElementIndices()) {
      if (!getElementIndices()
          .equals(other.getElementIndices())) return false;
    }
    if (!getOrderByFieldValuesList()
        .equals(other.getOrderByFieldValuesList())) return false;
    // Unknown fields take part too, so two messages with the same known fields but different
    // unrecognised data are unequal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // memoizedHashCode starts at 0 and 0 is treated as not computed, so a hash that happens to
    // equal 0 is recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Each contributing field adds its field number and then its value hash, with a different
    // multiplier for each step. Scalars and the name are mixed in every time. Lists are mixed in
    // only when non-empty, and message fields only when present, so equal messages hash alike.
    int hash = 41;
    // The descriptor's hash goes in first, which separates this message type from others that have
    // the same field values.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + NUM_QUERIES_FIELD_NUMBER;
    // hashLong folds the 64-bit value into an int.
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getNumQueries());
    hash = (37 * hash) + TOP_K_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getTopK());
    // Empty lists are skipped entirely, so an empty list adds nothing to the hash; equals likewise
    // sees two empty lists as equal.
    if (getFieldsDataCount() > 0) {
      hash = (37 * hash) + FIELDS_DATA_FIELD_NUMBER;
      hash = (53 * hash) + getFieldsDataList().hashCode();
    }
    if (getScoresCount() > 0) {
      hash = (37 * hash) + SCORES_FIELD_NUMBER;
      hash = (53 * hash) + getScoresList().hashCode();
    }
    if (hasIds()) {
      hash = (37 * hash) + IDS_FIELD_NUMBER;
      hash = (53 * hash) + getIds().hashCode();
    }
    if (getTopksCount() > 0) {
      hash = (37 * hash) + TOPKS_FIELD_NUMBER;
      hash = (53 * hash) + getTopksList().hashCode();
    }
    if (getOutputFieldsCount() > 0) {
      hash = (37 * hash) + OUTPUT_FIELDS_FIELD_NUMBER;
      hash = (53 * hash) + getOutputFieldsList().hashCode();
    }
    if (hasGroupByFieldValue()) {
      hash = (37 * hash) + GROUP_BY_FIELD_VALUE_FIELD_NUMBER;
      hash = (53 * hash) + getGroupByFieldValue().hashCode();
    }
    // allSearchCount is mixed in even when it is zero.
    hash = (37 * hash) + ALL_SEARCH_COUNT_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getAllSearchCount());
    if (getDistancesCount() > 0) {
      hash = (37 * hash) + DISTANCES_FIELD_NUMBER;
      hash = (53 * hash) + getDistancesList().hashCode();
    }
    if (hasSearchIteratorV2Results()) {
      hash = (37 * hash) + SEARCH_ITERATOR_V2_RESULTS_FIELD_NUMBER;
      hash = (53 * hash) + getSearchIteratorV2Results().hashCode();
    }
    if (getRecallsCount() > 0) {
      hash = (37 * hash) + RECALLS_FIELD_NUMBER;
      hash = (53 * hash) + getRecallsList().hashCode();
    }
    // The decoded name's hash is used, so the String and ByteString forms hash alike.
    hash = (37 * hash) + PRIMARY_FIELD_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getPrimaryFieldName().hashCode();
    if (getHighlightResultsCount() > 0) {
      hash = (37 * hash) + HIGHLIGHT_RESULTS_FIELD_NUMBER;
      hash = (53 * hash) + getHighlightResultsList().hashCode();
    }
    if (hasElementIndices()) {
      hash = (37 * hash) + ELEMENT_INDICES_FIELD_NUMBER;
      hash = (53 * hash) + getElementIndices().hashCode();
    }
    if (getOrderByFieldValuesCount() > 0) {
      hash = (37 * hash) + ORDER_BY_FIELD_VALUES_FIELD_NUMBER;
      hash = (53 * hash) + getOrderByFieldValuesList().hashCode();
    }
    // Unknown fields are mixed in last, matching their part in equals.
    hash = (29 * hash) + getUnknownFields().hashCode();
    // Cached in the inherited field, so later calls return it at once.
    memoizedHashCode = hash;
    return hash;
  }

  public static SearchResultData parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Every parseFrom overload hands its input to PARSER, which fills a fresh Builder and returns
    // buildPartial's result. Malformed input raises InvalidProtocolBufferException, carrying
    // whatever was read before the error.
    return PARSER.parseFrom(data);
  }
  public static SearchResultData parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // The registry is passed through to the parser. This class's stream mergeFrom rejects a null
    // registry with a NullPointerException.
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SearchResultData parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // ByteString input, parsed as one complete message.
    return PARSER.parseFrom(data);
  }
  public static SearchResultData parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SearchResultData parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Byte array input, parsed as one complete message that spans the whole array.
    return PARSER.parseFrom(data);
  }
  public static SearchResultData parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SearchResultData parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // The stream variants go through parseWithIOException, so that an I/O failure of the stream
    // surfaces as an IOException.
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SearchResultData parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static SearchResultData parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix first and then parses just that many bytes, so several messages
    // can follow one another on one stream.
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static SearchResultData parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static SearchResultData parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SearchResultData parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's toBuilder gives a new, empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(SearchResultData prototype) {
    // Starts empty and merges the prototype, so the new builder begins with the prototype's
    // values. Repeated lists are adopted by reference and copied only on the first write.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // A builder for the default instance needs no merge. Any other message is merged into a fresh
    // builder, which takes its lists as starting state without copying them.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder made with a parent reports its changes to that parent through onChanged, so edits
    // made through a nested builder mark the enclosing builder as changed.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code milvus.proto.schema.SearchResultData}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:milvus.proto.schema.SearchResultData)
      SearchResultDataOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return SchemaProto.internal_static_milvus_proto_schema_SearchResultData_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return SchemaProto.internal_static_milvus_proto_schema_SearchResultData_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SearchResultData.class, Builder.class);
    }

    // Construct using io.milvus.grpc.SearchResultData.newBuilder()
    private Builder() {
      // Builders start with plain fields and create nested field builders lazily. This call
      // creates them up front only when the runtime's alwaysUseFieldBuilders flag is set.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      // The superclass keeps the parent and sends it change notifications from onChanged.
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        // Creates the field builders of all seven message-typed fields, which moves their current
        // values out of the plain fields.
        getFieldsDataFieldBuilder();
        getIdsFieldBuilder();
        getGroupByFieldValueFieldBuilder();
        getSearchIteratorV2ResultsFieldBuilder();
        getHighlightResultsFieldBuilder();
        getElementIndicesFieldBuilder();
        getOrderByFieldValuesFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      // Resets every field to its default. Singular message builders are disposed and dropped,
      // while repeated-field builders are kept but emptied, so later access to those lists keeps
      // going through the existing builder.
      super.clear();
      // Clearing the whole mask marks every field unset and every object list as not owned, so the
      // next edit copies into a fresh list.
      bitField0_ = 0;
      numQueries_ = 0L;
      topK_ = 0L;
      // A repeated-field builder, if one was created, is emptied and kept. Otherwise the list goes
      // back to the shared empty list.
      if (fieldsDataBuilder_ == null) {
        fieldsData_ = java.util.Collections.emptyList();
      } else {
        fieldsData_ = null;
        fieldsDataBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000004);
      scores_ = emptyFloatList();
      ids_ = null;
      if (idsBuilder_ != null) {
        // Singular nested builders are disposed and dropped, so a later access starts over from
        // the plain field, which is now null.
        idsBuilder_.dispose();
        idsBuilder_ = null;
      }
      topks_ = emptyLongList();
      outputFields_ =
          com.google.protobuf.LazyStringArrayList.emptyList();
      groupByFieldValue_ = null;
      if (groupByFieldValueBuilder_ != null) {
        groupByFieldValueBuilder_.dispose();
        groupByFieldValueBuilder_ = null;
      }
      allSearchCount_ = 0L;
      distances_ = emptyFloatList();
      searchIteratorV2Results_ = null;
      if (searchIteratorV2ResultsBuilder_ != null) {
        searchIteratorV2ResultsBuilder_.dispose();
        searchIteratorV2ResultsBuilder_ = null;
      }
      recalls_ = emptyFloatList();
      primaryFieldName_ = "";
      if (highlightResultsBuilder_ == null) {
        highlightResults_ = java.util.Collections.emptyList();
      } else {
        highlightResults_ = null;
        highlightResultsBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00002000);
      elementIndices_ = null;
      if (elementIndicesBuilder_ != null) {
        elementIndicesBuilder_.dispose();
        elementIndicesBuilder_ = null;
      }
      if (orderByFieldValuesBuilder_ == null) {
        orderByFieldValues_ = java.util.Collections.emptyList();
      } else {
        orderByFieldValues_ = null;
        orderByFieldValuesBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00008000);
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return SchemaProto.internal_static_milvus_proto_schema_SearchResultData_descriptor;
    }

    @Override
    public SearchResultData getDefaultInstanceForType() {
      return SearchResultData.getDefaultInstance();
    }

    @Override
    public SearchResultData build() {
      // build adds an initialization check on top of buildPartial. With no required fields the
      // check passes, so build and buildPartial give the same message.
      SearchResultData result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public SearchResultData buildPartial() {
      // The repeated object lists are handed over first, unconditionally. Everything else is
      // copied only when some bit is set, since with a zero mask the new message's field
      // initializers already hold the defaults.
      SearchResultData result = new SearchResultData(this);
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * For each repeated object field, an owned private ArrayList (bit set) is wrapped as
     * unmodifiable and ownership is dropped. A later edit then copies the list instead of changing
     * the one the message now holds. With a nested field builder active, that builder produces the
     * list instead.
     */
    private void buildPartialRepeatedFields(SearchResultData result) {
      if (fieldsDataBuilder_ == null) {
        if (((bitField0_ & 0x00000004) != 0)) {
          fieldsData_ = java.util.Collections.unmodifiableList(fieldsData_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.fieldsData_ = fieldsData_;
      } else {
        // The nested builder builds each element's message and supplies the list.
        result.fieldsData_ = fieldsDataBuilder_.build();
      }
      if (highlightResultsBuilder_ == null) {
        if (((bitField0_ & 0x00002000) != 0)) {
          highlightResults_ = java.util.Collections.unmodifiableList(highlightResults_);
          bitField0_ = (bitField0_ & ~0x00002000);
        }
        result.highlightResults_ = highlightResults_;
      } else {
        result.highlightResults_ = highlightResultsBuilder_.build();
      }
      if (orderByFieldValuesBuilder_ == null) {
        if (((bitField0_ & 0x00008000) != 0)) {
          orderByFieldValues_ = java.util.Collections.unmodifiableList(orderByFieldValues_);
          bitField0_ = (bitField0_ & ~0x00008000);
        }
        result.orderByFieldValues_ = orderByFieldValues_;
      } else {
        result.orderByFieldValues_ = orderByFieldValuesBuilder_.build();
      }
    }

    private void buildPartial0(SearchResultData result) {
      // Builder bits map to message state here. Builder bits 0x10, 0x80, 0x400 and 0x4000 become
      // the message's presence bits 0x1, 0x2, 0x4 and 0x8. The other bits only say whether a value
      // should be copied over.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.numQueries_ = numQueries_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.topK_ = topK_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        // The primitive list is frozen and shared with the message rather than copied. A later
        // write through the builder finds it no longer modifiable and copies first, so the built
        // message keeps its values.
        scores_.makeImmutable();
        result.scores_ = scores_;
      }
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000010) != 0)) {
        // Takes the nested builder's built message when one exists, otherwise the plain value.
        result.ids_ = idsBuilder_ == null
            ? ids_
            : idsBuilder_.build();
        // ids present in the builder becomes presence bit 0x1 in the message.
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        topks_.makeImmutable();
        result.topks_ = topks_;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        outputFields_.makeImmutable();
        result.outputFields_ = outputFields_;
      }
      if (((from_bitField0_ & 0x00000080) != 0)) {
        result.groupByFieldValue_ = groupByFieldValueBuilder_ == null
            ? groupByFieldValue_
            : groupByFieldValueBuilder_.build();
        // Builder bit 0x80 becomes the message's presence bit 0x2.
        to_bitField0_ |= 0x00000002;
      }
      if (((from_bitField0_ & 0x00000100) != 0)) {
        result.allSearchCount_ = allSearchCount_;
      }
      if (((from_bitField0_ & 0x00000200) != 0)) {
        distances_.makeImmutable();
        result.distances_ = distances_;
      }
      if (((from_bitField0_ & 0x00000400) != 0)) {
        result.searchIteratorV2Results_ = searchIteratorV2ResultsBuilder_ == null
            ? searchIteratorV2Results_
            : searchIteratorV2ResultsBuilder_.build();
        // Builder bit 0x400 becomes the message's presence bit 0x4.
        to_bitField0_ |= 0x00000004;
      }
      if (((from_bitField0_ & 0x00000800) != 0)) {
        recalls_.makeImmutable();
        result.recalls_ = recalls_;
      }
      // Copied in whichever form the builder holds, String or ByteString.
      if (((from_bitField0_ & 0x00001000) != 0)) {
        result.primaryFieldName_ = primaryFieldName_;
      }
      if (((from_bitField0_ & 0x00004000) != 0)) {
        result.elementIndices_ = elementIndicesBuilder_ == null
            ? elementIndices_
            : elementIndicesBuilder_.build();
        // Builder bit 0x4000 becomes the message's presence bit 0x8.
        to_bitField0_ |= 0x00000008;
      }
      // ORed into the result's mask, which was zero after construction.
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder clone() {
      // This and the following reflective overrides only delegate to the superclass, while keeping
      // Builder as the return type so chained calls stay typed.
      return super.clone();
    }
    @Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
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
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A message of the same type takes the field-by-field merge below. Any other Message goes to
      // the superclass's reflective merge, which matches fields by descriptor.
      if (other instanceof SearchResultData) {
        return mergeFrom((SearchResultData)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(SearchResultData other) {
      // Merging the default instance changes nothing, so the method returns at once and skips even
      // onChanged.
      if (other == SearchResultData.getDefaultInstance()) return this;
      // Scalars are copied only when non-zero, so a merge cannot reset a value to zero. Merging
      // numQueries 0 into a builder holding 5 leaves 5, while merging 7 replaces it.
      if (other.getNumQueries() != 0L) {
        setNumQueries(other.getNumQueries());
      }
      if (other.getTopK() != 0L) {
        setTopK(other.getTopK());
      }
      if (fieldsDataBuilder_ == null) {
        // Lists are appended: merging [B, C] into [A] gives [A, B, C]. When this side is empty,
        // the other's list is taken by reference with the ownership bit cleared, so nothing is
        // copied unless this builder is edited later.
        if (!other.fieldsData_.isEmpty()) {
          if (fieldsData_.isEmpty()) {
            fieldsData_ = other.fieldsData_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureFieldsDataIsMutable();
            fieldsData_.addAll(other.fieldsData_);
          }
          // onChanged runs once per merged list, and only when the other list had elements.
          onChanged();
        }
      } else {
        if (!other.fieldsData_.isEmpty()) {
          // An empty nested builder is thrown away so the other's list can be adopted directly.
          // The builder is recreated only when field builders are forced.
          if (fieldsDataBuilder_.isEmpty()) {
            fieldsDataBuilder_.dispose();
            fieldsDataBuilder_ = null;
            fieldsData_ = other.fieldsData_;
            bitField0_ = (bitField0_ & ~0x00000004);
            fieldsDataBuilder_ =
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getFieldsDataFieldBuilder() : null;
          } else {
            // When the nested builder already holds elements, the other's messages are appended
            // through it.
            fieldsDataBuilder_.addAllMessages(other.fieldsData_);
          }
        }
      }
      if (!other.scores_.isEmpty()) {
        // For primitive lists, the adopted list is marked immutable so the next add copies it and
        // leaves the other message untouched. The bit is set so that buildPartial0 hands the list
        // on.
        if (scores_.isEmpty()) {
          scores_ = other.scores_;
          scores_.makeImmutable();
          bitField0_ |= 0x00000008;
        } else {
          ensureScoresIsMutable();
          scores_.addAll(other.scores_);
        }
        onChanged();
      }
      // A present singular message is merged field by field into the current value instead of
      // replacing it; see mergeIds.
      if (other.hasIds()) {
        mergeIds(other.getIds());
      }
      if (!other.topks_.isEmpty()) {
        if (topks_.isEmpty()) {
          topks_ = other.topks_;
          topks_.makeImmutable();
          bitField0_ |= 0x00000020;
        } else {
          ensureTopksIsMutable();
          topks_.addAll(other.topks_);
        }
        onChanged();
      }
      // Adopted by reference with its bit set. ensureOutputFieldsIsMutable copies it before any
      // edit, because a list taken from a built message is no longer modifiable.
      if (!other.outputFields_.isEmpty()) {
        if (outputFields_.isEmpty()) {
          outputFields_ = other.outputFields_;
          bitField0_ |= 0x00000040;
        } else {
          ensureOutputFieldsIsMutable();
          outputFields_.addAll(other.outputFields_);
        }
        onChanged();
      }
      // Merged field by field; see mergeGroupByFieldValue.
      if (other.hasGroupByFieldValue()) {
        mergeGroupByFieldValue(other.getGroupByFieldValue());
      }
      if (other.getAllSearchCount() != 0L) {
        setAllSearchCount(other.getAllSearchCount());
      }
      if (!other.distances_.isEmpty()) {
        if (distances_.isEmpty()) {
          distances_ = other.distances_;
          distances_.makeImmutable();
          bitField0_ |= 0x00000200;
        } else {
          ensureDistancesIsMutable();
          distances_.addAll(other.distances_);
        }
        onChanged();
      }
      if (other.hasSearchIteratorV2Results()) {
        mergeSearchIteratorV2Results(other.getSearchIteratorV2Results());
      }
      if (!other.recalls_.isEmpty()) {
        if (recalls_.isEmpty()) {
          recalls_ = other.recalls_;
          recalls_.makeImmutable();
          bitField0_ |= 0x00000800;
        } else {
          ensureRecallsIsMutable();
          recalls_.addAll(other.recalls_);
        }
        onChanged();
      }
      // A non-empty name replaces the current one outright, since strings are not appended. The
      // raw reference is taken, so a ByteString stays undecoded.
      if (!other.getPrimaryFieldName().isEmpty()) {
        primaryFieldName_ = other.primaryFieldName_;
        bitField0_ |= 0x00001000;
        onChanged();
      }
      // Highlight results follow the same append-or-adopt rules as fields_data.
      if (highlightResultsBuilder_ == null) {
        if (!other.highlightResults_.isEmpty()) {
          if (highlightResults_.isEmpty()) {
            highlightResults_ = other.highlightResults_;
            bitField0_ = (bitField0_ & ~0x00002000);
          } else {
            ensureHighlightResultsIsMutable();
            highlightResults_.addAll(other.highlightResults_);
          }
          onChanged();
        }
      } else {
        if (!other.highlightResults_.isEmpty()) {
          if (highlightResultsBuilder_.isEmpty()) {
            highlightResultsBuilder_.dispose();
            highlightResultsBuilder_ = null;
            highlightResults_ = other.highlightResults_;
            bitField0_ = (bitField0_ & ~0x00002000);
            highlightResultsBuilder_ =
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getHighlightResultsFieldBuilder() : null;
          } else {
            highlightResultsBuilder_.addAllMessages(other.highlightResults_);
          }
        }
      }
      if (other.hasElementIndices()) {
        mergeElementIndices(other.getElementIndices());
      }
      // order_by_field_values merges by the same rules as the other two repeated message fields.
      if (orderByFieldValuesBuilder_ == null) {
        if (!other.orderByFieldValues_.isEmpty()) {
          if (orderByFieldValues_.isEmpty()) {
            orderByFieldValues_ = other.orderByFieldValues_;
            bitField0_ = (bitField0_ & ~0x00008000);
          } else {
            ensureOrderByFieldValuesIsMutable();
            orderByFieldValues_.addAll(other.orderByFieldValues_);
          }
          onChanged();
        }
      } else {
        if (!other.orderByFieldValues_.isEmpty()) {
          if (orderByFieldValuesBuilder_.isEmpty()) {
            orderByFieldValuesBuilder_.dispose();
            orderByFieldValuesBuilder_ = null;
            orderByFieldValues_ = other.orderByFieldValues_;
            bitField0_ = (bitField0_ & ~0x00008000);
            orderByFieldValuesBuilder_ =
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getOrderByFieldValuesFieldBuilder() : null;
          } else {
            orderByFieldValuesBuilder_.addAllMessages(other.orderByFieldValues_);
          }
        }
      }
      // The other message's unknown fields are merged as well, and then the change is reported
      // once more.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No required fields exist, so any builder state can be built.
      return true;
    }

    @Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry is rejected up front, before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag packs the field number and the wire type as (number << 3) | type. A tag of 0
          // means the input has ended.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Field 1 as a varint, tag 8 = (1 << 3) | 0. The bit is set even for a parsed 0, so
            // buildPartial0 copies the value over.
            case 8: {
              numQueries_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 16: {
              topK_ = input.readInt64();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            // Field 3, length-delimited (26). Each record is parsed into a complete FieldData and
            // appended to whichever currently holds the list, the plain list or the nested field
            // builder.
            case 26: {
              FieldData m =
                  input.readMessage(
                      FieldData.parser(),
                      extensionRegistry);
              if (fieldsDataBuilder_ == null) {
                // The list is copied into a private ArrayList only when the first element is
                // parsed, and that copy is reused afterwards.
                ensureFieldsDataIsMutable();
                fieldsData_.add(m);
              } else {
                fieldsDataBuilder_.addMessage(m);
              }
              break;
            } // case 26
            // Packed scores (34). The length prefix bounds the run through pushLimit, and popLimit
            // restores the outer limit afterwards.
            case 34: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              // Pre-sizing is capped at 4096 bytes, so a large declared length reserves at most
              // 1024 floats before any are read; a length of 40 reserves 10. The list still grows
              // to hold every float actually present.
              int alloc = length > 4096 ? 4096 : length;
              ensureScoresIsMutable(alloc / 4);
              // Reads floats until the pushed limit is reached.
              while (input.getBytesUntilLimit() > 0) {
                scores_.addFloat(input.readFloat());
              }
              input.popLimit(limit);
              break;
            } // case 34
            // Unpacked scores, 37 = (4 << 3) | 5, a fixed 32-bit value. Packed and unpacked forms
            // are both accepted for the same field and append to the same list.
            case 37: {
              float v = input.readFloat();
              ensureScoresIsMutable();
              scores_.addFloat(v);
              break;
            } // case 37
            case 42: {
              // Field 5 (42) is parsed straight into the nested ids builder, so a second ids
              // record merges into the first rather than replacing it.
              input.readMessage(
                  getIdsFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            // Unpacked topks, 48 = (6 << 3) | 0, one varint per record.
            case 48: {
              long v = input.readInt64();
              ensureTopksIsMutable();
              topks_.addLong(v);
              break;
            } // case 48
            case 50: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              // Packed topks (50). There is no pre-sizing here, since the number of varints cannot
              // be told from the byte length.
              ensureTopksIsMutable();
              while (input.getBytesUntilLimit() > 0) {
                topks_.addLong(input.readInt64());
              }
              input.popLimit(limit);
              break;
            } // case 50
            case 58: {
              // Field 7 (58). The bytes must be valid UTF-8, or parsing fails.
              String s = input.readStringRequireUtf8();
              ensureOutputFieldsIsMutable();
              outputFields_.add(s);
              break;
            } // case 58
            case 66: {
              // Field 8 (66), merged into the nested builder the same way as ids.
              input.readMessage(
                  getGroupByFieldValueFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000080;
              break;
            } // case 66
            case 72: {
              // Field 9 (72), a varint.
              allSearchCount_ = input.readInt64();
              bitField0_ |= 0x00000100;
              break;
            } // case 72
            case 82: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              // Distances use the same capped pre-sizing as scores: 82 is the packed tag and 85
              // the unpacked one.
              int alloc = length > 4096 ? 4096 : length;
              ensureDistancesIsMutable(alloc / 4);
              while (input.getBytesUntilLimit() > 0) {
                distances_.addFloat(input.readFloat());
              }
              input.popLimit(limit);
              break;
            } // case 82
            case 85: {
              float v = input.readFloat();
              ensureDistancesIsMutable();
              distances_.addFloat(v);
              break;
            } // case 85
            case 90: {
              // Field 11 (90), merged into its nested builder.
              input.readMessage(
                  getSearchIteratorV2ResultsFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000400;
              break;
            } // case 90
            case 98: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              // Recalls, with 98 as the packed tag and 101 as the unpacked one, handled the same
              // way as scores.
              int alloc = length > 4096 ? 4096 : length;
              ensureRecallsIsMutable(alloc / 4);
              while (input.getBytesUntilLimit() > 0) {
                recalls_.addFloat(input.readFloat());
              }
              input.popLimit(limit);
              break;
            } // case 98
            case 101: {
              float v = input.readFloat();
              ensureRecallsIsMutable();
              recalls_.addFloat(v);
              break;
            } // case 101
            case 106: {
              // Field 13 (106). It is checked as UTF-8 and stored as a String.
              primaryFieldName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00001000;
              break;
            } // case 106
            case 114: {
              // Field 14 (114), appended the same way as fields_data.
              HighlightResult m =
                  input.readMessage(
                      HighlightResult.parser(),
                      extensionRegistry);
              if (highlightResultsBuilder_ == null) {
                ensureHighlightResultsIsMutable();
                highlightResults_.add(m);
              } else {
                highlightResultsBuilder_.addMessage(m);
              }
              break;
            } // case 114
            case 122: {
              // Field 15 (122), merged into its nested builder.
              input.readMessage(
                  getElementIndicesFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00004000;
              break;
            } // case 122
            // Field 16 (130). Its tag exceeds 127, so it takes two varint bytes on the wire, but
            // readTag returns the decoded number 130.
            case 130: {
              FieldData m =
                  input.readMessage(
                      FieldData.parser(),
                      extensionRegistry);
              if (orderByFieldValuesBuilder_ == null) {
                ensureOrderByFieldValuesIsMutable();
                orderByFieldValues_.add(m);
              } else {
                orderByFieldValuesBuilder_.addMessage(m);
              }
              break;
            } // case 130
            default: {
              // Unrecognised tags are kept as unknown fields. A false return means an end-group
              // tag was read, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException rethrows the underlying IOException when the protocol exception only
        // wraps one, and the exception itself otherwise.
        throw e.unwrapIOException();
      } finally {
        // Runs on success and on failure alike. Fields read before an error stay in the builder,
        // and the parent builder, if any, is told about them.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Builder bit mask, one bit per field in field-number order: 0x1 numQueries, 0x2 topK, 0x4
     * fieldsData, 0x8 scores, 0x10 ids, 0x20 topks, 0x40 outputFields, 0x80 groupByFieldValue,
     * 0x100 allSearchCount, 0x200 distances, 0x400 searchIteratorV2Results, 0x800 recalls, 0x1000
     * primaryFieldName, 0x2000 highlightResults, 0x4000 elementIndices, 0x8000 orderByFieldValues.
     * For the three object lists a bit means the builder owns a private mutable copy. For the
     * other fields it marks a value to copy into the built message.
     */
    private int bitField0_;

    private long numQueries_ ;
    /**
     * <code>int64 num_queries = 1;</code>
     * @return The numQueries.
     */
    @Override
    public long getNumQueries() {
      return numQueries_;
    }
    /**
     * <code>int64 num_queries = 1;</code>
     * @param value The numQueries to set.
     * @return This builder for chaining.
     */
    public Builder setNumQueries(long value) {

      // The bit is set even when value is 0, but a zero is still left off the wire.
      numQueries_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>int64 num_queries = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearNumQueries() {
      // With the bit cleared, buildPartial0 skips the field and the message keeps its default of
      // 0.
      bitField0_ = (bitField0_ & ~0x00000001);
      numQueries_ = 0L;
      onChanged();
      return this;
    }

    private long topK_ ;
    /**
     * <code>int64 top_k = 2;</code>
     * @return The topK.
     */
    @Override
    public long getTopK() {
      return topK_;
    }
    /**
     * <code>int64 top_k = 2;</code>
     * @param value The topK to set.
     * @return This builder for chaining.
     */
    public Builder setTopK(long value) {

      topK_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>int64 top_k = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearTopK() {
      bitField0_ = (bitField0_ & ~0x00000002);
      topK_ = 0L;
      onChanged();
      return this;
    }

    /**
     * Plain-list state for field 3. It is used until getFieldsDataFieldBuilder moves the list into
     * a nested builder and sets this to null. Bit 0x4 tells whether the list is a private
     * ArrayList the builder may edit in place.
     */
    private java.util.List<FieldData> fieldsData_ =
      java.util.Collections.emptyList();
    private void ensureFieldsDataIsMutable() {
      // Copy on first write. A shared or unmodifiable list is copied into a new ArrayList before
      // any change, and later writes reuse that copy.
      if (!((bitField0_ & 0x00000004) != 0)) {
        fieldsData_ = new java.util.ArrayList<FieldData>(fieldsData_);
        bitField0_ |= 0x00000004;
       }
    }

    private com.google.protobuf.RepeatedFieldBuilderV3<
        FieldData, FieldData.Builder, FieldDataOrBuilder> fieldsDataBuilder_;

    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public java.util.List<FieldData> getFieldsDataList() {
      if (fieldsDataBuilder_ == null) {
        // Callers get a read-only view of the live list, so later builder edits may show through
        // it.
        return java.util.Collections.unmodifiableList(fieldsData_);
      } else {
        return fieldsDataBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public int getFieldsDataCount() {
      if (fieldsDataBuilder_ == null) {
        return fieldsData_.size();
      } else {
        return fieldsDataBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public FieldData getFieldsData(int index) {
      if (fieldsDataBuilder_ == null) {
        return fieldsData_.get(index);
      } else {
        return fieldsDataBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public Builder setFieldsData(
        int index, FieldData value) {
      if (fieldsDataBuilder_ == null) {
        // null is rejected before any copy is made, so a failed call leaves the list unchanged.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureFieldsDataIsMutable();
        fieldsData_.set(index, value);
        onChanged();
      } else {
        fieldsDataBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public Builder setFieldsData(
        int index, FieldData.Builder builderForValue) {
      if (fieldsDataBuilder_ == null) {
        ensureFieldsDataIsMutable();
        // The supplied builder is built now, so later changes to that builder do not reach this
        // list.
        fieldsData_.set(index, builderForValue.build());
        onChanged();
      } else {
        fieldsDataBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public Builder addFieldsData(FieldData value) {
      if (fieldsDataBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureFieldsDataIsMutable();
        fieldsData_.add(value);
        onChanged();
      } else {
        fieldsDataBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public Builder addFieldsData(
        int index, FieldData value) {
      if (fieldsDataBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureFieldsDataIsMutable();
        fieldsData_.add(index, value);
        onChanged();
      } else {
        fieldsDataBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public Builder addFieldsData(
        FieldData.Builder builderForValue) {
      if (fieldsDataBuilder_ == null) {
        ensureFieldsDataIsMutable();
        fieldsData_.add(builderForValue.build());
        onChanged();
      } else {
        fieldsDataBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public Builder addFieldsData(
        int index, FieldData.Builder builderForValue) {
      if (fieldsDataBuilder_ == null) {
        ensureFieldsDataIsMutable();
        fieldsData_.add(index, builderForValue.build());
        onChanged();
      } else {
        fieldsDataBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public Builder addAllFieldsData(
        Iterable<? extends FieldData> values) {
      if (fieldsDataBuilder_ == null) {
        ensureFieldsDataIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, fieldsData_);
        onChanged();
      } else {
        fieldsDataBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public Builder clearFieldsData() {
      if (fieldsDataBuilder_ == null) {
        // Goes back to the shared empty list and gives up ownership, so the next add copies first.
        fieldsData_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        fieldsDataBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public Builder removeFieldsData(int index) {
      if (fieldsDataBuilder_ == null) {
        ensureFieldsDataIsMutable();
        // Removal also copies first when the list is shared, so a built message holding the old
        // list is not affected.
        fieldsData_.remove(index);
        onChanged();
      } else {
        fieldsDataBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public FieldData.Builder getFieldsDataBuilder(
        int index) {
      // Switches the field to nested-builder mode for good and returns an editable builder for one
      // element. Edits to that builder show up in the list without another set call.
      return getFieldsDataFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public FieldDataOrBuilder getFieldsDataOrBuilder(
        int index) {
      if (fieldsDataBuilder_ == null) {
        return fieldsData_.get(index);  } else {
        return fieldsDataBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public java.util.List<? extends FieldDataOrBuilder>
         getFieldsDataOrBuilderList() {
      if (fieldsDataBuilder_ != null) {
        // Once a nested builder exists, the list may hold builders as well as messages, so it is
        // read from there.
        return fieldsDataBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(fieldsData_);
      }
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public FieldData.Builder addFieldsDataBuilder() {
      // Appends a default FieldData element and returns its builder for filling in.
      return getFieldsDataFieldBuilder().addBuilder(
          FieldData.getDefaultInstance());
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public FieldData.Builder addFieldsDataBuilder(
        int index) {
      return getFieldsDataFieldBuilder().addBuilder(
          index, FieldData.getDefaultInstance());
    }
    /**
     * <pre>
     * return field data
     * </pre>
     *
     * <code>repeated .milvus.proto.schema.FieldData fields_data = 3;</code>
     */
    public java.util.List<FieldData.Builder>
         getFieldsDataBuilderList() {
      // Forces nested-builder mode and returns one editable builder per element.
      return getFieldsDataFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        FieldData, FieldData.Builder, FieldDataOrBuilder>
        getFieldsDataFieldBuilder() {
      // Hands the current list and its ownership flag to a new RepeatedFieldBuilderV3, then nulls
      // the plain list, so the nested builder alone holds the field's state.
      if (fieldsDataBuilder_ == null) {
        fieldsDataBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            FieldData, FieldData.Builder, FieldDataOrBuilder>(
                fieldsData_,
                ((bitField0_ & 0x00000004) != 0),
                getParentForChildren(),
                isClean());
        fieldsData_ = null;
      }
      return fieldsDataBuilder_;
    }

    private com.google.protobuf.Internal.FloatList scores_ = emptyFloatList();
    private void ensureScoresIsMutable() {
      // Primitive lists track their own mutability. An immutable one, shared with a built message
      // or another builder, is copied before its first change.
      if (!scores_.isModifiable()) {
        scores_ = makeMutableCopy(scores_);
      }
      bitField0_ |= 0x00000008;
    }

    /**
     * Parser variant that sizes the copy for capacity elements up front.
     */
    private void ensureScoresIsMutable(int capacity) {
      if (!scores_.isModifiable()) {
        scores_ = makeMutableCopy(scores_, capacity);
      }
      bitField0_ |= 0x00000008;
    }

    /**
     * <pre>
     * result scores
     * </pre>
     *
     * <code>repeated float scores = 4;</code>
     * @return A list containing the scores.
     */
    public java.util.List<Float>
        getScoresList() {
      // Freezes the live list before returning it, so neither side can change what the caller
      // sees. A later addScores finds the list unmodifiable and copies it first.
      scores_.makeImmutable();
      return scores_;
    }
    /**
     * <pre>
     * result scores
     * </pre>
     *
     * <code>repeated float scores = 4;</code>
     * @return The count of scores.
     */
    public int getScoresCount() {
      return scores_.size();
    }
    /**
     * <pre>
     * result scores
     * </pre>
     *
     * <code>repeated float scores = 4;</code>
     * @param index The index of the element to return.
     * @return The scores at the given index.
     */
    public float getScores(int index) {
      return scores_.getFloat(index);
    }
    /**
     * <pre>
     * result scores
     * </pre>
     *
     * <code>repeated float scores = 4;</code>
     * @param index The index to set the value at.
     * @param value The scores to set.
     * @return This builder for chaining.
     */
    public Builder setScores(
        int index, float value) {

      ensureScoresIsMutable();
      scores_.setFloat(index, value);
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * result scores
     * </pre>
     *
     * <code>repeated float scores = 4;</code>
     * @param value The scores to add.
     * @return This builder for chaining.
     */
    public Builder addScores(float value) {

      ensureScoresIsMutable();
      scores_.addFloat(value);
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * result scores
     * </pre>
     *
     * <code>repeated float scores = 4;</code>
     * @param values The scores to add.
     * @return This builder for chaining.
     */
    public Builder addAllScores(
        Iterable<? extends Float> values) {
      ensureScoresIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, scores_);
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * result scores
     * </pre>
     *
     * <code>repeated float scores = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearScores() {
      // Back to the shared empty list. With the bit cleared, buildPartial0 leaves the message's
      // empty default in place.
      scores_ = emptyFloatList();
      bitField0_ = (bitField0_ & ~0x00000008);
      onChanged();
      return this;
    }

    /**
     * A singular message field held in one of two ways: as a plain ids_ value, or, once
     * getIdsFieldBuilder has run, inside idsBuilder_ with ids_ set to null.
     */
    private IDs ids_;
    private com.google.protobuf.SingleFieldBuilderV3<
        IDs, IDs.Builder, IDsOrBuilder> idsBuilder_;
    /**
     * <pre>
     * result ids
     * </pre>
     *
     * <code>.milvus.proto.schema.IDs ids = 5;</code>
     * @return Whether the ids field is set.
     */
    public boolean hasIds() {
      return ((bitField0_ & 0x00000010) != 0);
    }
    /**
     * <pre>
     * result ids
     * </pre>
     *
     * <code>.milvus.proto.schema.IDs ids = 5;</code>
     * @return The ids.
     */
    public IDs getIds() {
      if (idsBuilder_ == null) {
        return ids_ == null ? IDs.getDefaultInstance() : ids_;
      } else {
        // When the nested builder holds the value, its current message is taken from it.
        return idsBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * result ids
     * </pre>
     *
     * <code>.milvus.proto.schema.IDs ids = 5;</code>
     */
    public Builder setIds(IDs value) {
      // On the plain-value path, null is rejected here. The value replaces any earlier one instead
      // of being merged with it.
      if (idsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ids_ = value;
      } else {
        idsBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * result ids
     * </pre>
     *
     * <code>.milvus.proto.schema.IDs ids = 5;</code>
     */
    public Builder setIds(
        IDs.Builder builderForValue) {
      if (idsBuilder_ == null) {
        ids_ = builderForValue.build();
      } else {
        idsBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * result ids
     * </pre>
     *
     * <code>.milvus.proto.schema.IDs ids = 5;</code>
     */
    public Builder mergeIds(IDs value) {
      // Merging into a present, non-default value goes field by field through the nested builder.
      // Otherwise the given value simply replaces ids_, so merging into an unset field stores the
      // argument itself.
      if (idsBuilder_ == null) {
        if (((bitField0_ & 0x00000010) != 0) &&
          ids_ != null &&
          ids_ != IDs.getDefaultInstance()) {
          // getIdsBuilder moves the value into the nested builder, and then the argument's set
          // fields are merged into it.
          getIdsBuilder().mergeFrom(value);
        } else {
          ids_ = value;
        }
      } else {
        idsBuilder_.mergeFrom(value);
      }
      // ids_ is null whenever the nested builder holds the value, so the bit is set and the change
      // reported here only on the plain-value path.
      if (ids_ != null) {
        bitField0_ |= 0x00000010;
        onChanged();
      }
      return this;
    }
    /**
     * <pre>
     * result ids
     * </pre>
     *
     * <code>.milvus.proto.schema.IDs ids = 5;</code>
     */
    public Builder clearIds() {
      // Disposes and drops the nested builder, so the next access starts again from the plain
      // value, which is now null.
      bitField0_ = (bitField0_ & ~0x00000010);
      ids_ = null;
      if (idsBuilder_ != null) {
        idsBuilder_.dispose();
        idsBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * result ids
     * </pre>
     *
     * <code>.milvus.proto.schema.IDs ids = 5;</code>
     */
    public IDs.Builder getIdsBuilder() {
      // Asking for the builder marks ids as present even if nothing is set on it. The built
      // message then reports hasIds true and writes an ids record, empty if nothing was set.
      bitField0_ |= 0x00000010;
      onChanged();
      return getIdsFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * result ids
     * </pre>
     *
     * <code>.milvus.proto.schema.IDs ids = 5;</code>
     */
    public IDsOrBuilder getIdsOrBuilder() {
      if (idsBuilder_ != null) {
        return idsBuilder_.getMessageOrBuilder();
      } else {
        return ids_ == null ?
            IDs.getDefaultInstance() : ids_;
      }
    }
    /**
     * <pre>
     * result ids
     * </pre>
     *
     * <code>.milvus.proto.schema.IDs ids = 5;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        IDs, IDs.Builder, IDsOrBuilder>
        getIdsFieldBuilder() {
      // Seeds the nested builder with the current value, or with the default instance when unset,
      // then nulls ids_ so that only the builder holds the value.
      if (idsBuilder_ == null) {
        idsBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            IDs, IDs.Builder, IDsOrBuilder>(
                getIds(),
                getParentForChildren(),
                isClean());
        ids_ = null;
      }
      return idsBuilder_;
    }

    private com.google.protobuf.Internal.LongList topks_ = emptyLongList();
    private void ensureTopksIsMutable() {
      if (!topks_.isModifiable()) {
        topks_ = makeMutableCopy(topks_);
      }
      bitField0_ |= 0x00000020;
    }
    /**
     * <code>repeated int64 topks = 6;</code>
     * @return A list containing the topks.
     */
    public java.util.List<Long>
        getTopksList() {
      // Frozen before being returned, like getScoresList, so a later addTopks copies instead of
      // changing the caller's list.
      topks_.makeImmutable();
      return topks_;
    }
    /**
     * <code>repeated int64 topks = 6;</code>
     * @return The count of topks.
     */
    public int getTopksCount() {
      return topks_.size();
    }
    /**
     * <code>repeated int64 topks = 6;</code>
     * @param index The index of the element to return.
     * @return The topks at the given index.
     */
    public long getTopks(int index) {
      return topks_.getLong(index);
    }
    /**
     * <code>repeated int64 topks = 6;</code>
     * @param index The index to set the value at.
     * @param value The topks to set.
     * @return This builder for chaining.
     */
    public Builder setTopks(
        int index, long value) {

      ensureTopksIsMutable();
      topks_.setLong(index, value);
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <code>repeated int64 topks = 6;</code>
     * @param value The topks to add.
     * @return This builder for chaining.
     */
    public Builder addTopks(long value) {

      ensureTopksIsMutable();
      topks_.addLong(value);
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <code>repeated int64 topks = 6;</code>
     * @param values The topks to add.
     * @return This builder for chaining.
     */
    public Builder addAllTopks(
        Iterable<? extends Long> values) {
      ensureTopksIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, topks_);
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <code>repeated int64 topks = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearTopks() {
      topks_ = emptyLongList();
      bitField0_ = (bitField0_ & ~0x00000020);
      onChanged();
      return this;
    }

    private com.google.protobuf.LazyStringArrayList outputFields_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
    private void ensureOutputFieldsIsMutable() {
      if (!outputFields_.isModifiable()) {
        // Copies into a new, modifiable list before the first edit, since the old list may be
        // shared with a built message.
        outputFields_ = new com.google.protobuf.LazyStringArrayList(outputFields_);
      }
      bitField0_ |= 0x00000040;
    }
    /**
     * <pre>
     * the names of output fields
     * </pre>
     *
     * <code>repeated string output_fields = 7;</code>
     * @return A list containing the outputFields.
     */
    public com.google.protobuf.ProtocolStringList
        getOutputFieldsList() {
      outputFields_.makeImmutable();
      return outputFields_;
    }
    /**
     * <pre>
     * the names of output fields
     * </pre>
     *
     * <code>repeated string output_fields = 7;</code>
     * @return The count of outputFields.
     */
    public int getOutputFieldsCount() {
      return outputFields_.size();
    }
    /**
     * <pre>
     * the names of output fields
     * </pre>
     *
     * <code>repeated string output_fields = 7;</code>
     * @param index The index of the element to return.
     * @return The outputFields at the given index.
     */
    public String getOutputFields(int index) {
      return outputFields_.get(index);
    }
    /**
     * <pre>
     * the names of output fields
     * </pre>
     *
     * <code>repeated string output_fields = 7;</code>
     * @param index The index of the value to return.
     * @return The bytes of the outputFields at the given index.
     */
    public com.google.protobuf.ByteString
        getOutputFieldsBytes(int index) {
      return outputFields_.getByteString(index);
    }
    /**
     * <pre>
     * the names of output fields
     * </pre>
     *
     * <code>repeated string output_fields = 7;</code>
     * @param index The index to set the value at.
     * @param value The outputFields to set.
     * @return This builder for chaining.
     */
    public Builder setOutputFields(
        int index, String value) {
      // null is rejected before any copy is made, so a failed call leaves the list unchanged.
      if (value == null) { throw new NullPointerException(); }
      ensureOutputFieldsIsMutable();
      outputFields_.set(index, value);
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * the names of output fields
     * </pre>
     *
     * <code>repeated string output_fields = 7;</code>
     * @param value The outputFields to add.
     * @return This builder for chaining.
     */
    public Builder addOutputFields(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureOutputFieldsIsMutable();
      outputFields_.add(value);
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * the names of output fields
     * </pre>
     *
     * <code>repeated string output_fields = 7;</code>
     * @param values The outputFields to add.
     * @return This builder for chaining.
     */
    public Builder addAllOutputFields(
        Iterable<String> values) {
      // Makes the list modifiable first, then appends each name.
      ensureOutputFieldsIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, outputFields_);
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * the names of output fields
     * </pre>
     *
     * <code>repeated string output_fields = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearOutputFields() {
      outputFields_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
      bitField0_ = (bitField0_ & ~0x00000040);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * the names of output fields
     * </pre>
     *
     * <code>repeated string output_fields = 7;</code>
     * @param value The bytes of the outputFields to add.
     * @return This builder for chaining.
     */
    public Builder addOutputFieldsBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected before being stored.
      checkByteStringIsUtf8(value);
      ensureOutputFieldsIsMutable();
      outputFields_.add(value);
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }

    /**
     * Stored in the same two ways as ids: as a plain value or inside a nested builder.
     */
    private FieldData groupByFieldValue_;
    private com.google.protobuf.SingleFieldBuilderV3<
        FieldData, FieldData.Builder, FieldDataOrBuilder> groupByFieldValueBuilder_;
    /**
     * <code>.milvus.proto.schema.FieldData group_by_field_value = 8;</code>
     * @return Whether the groupByFieldValue field is set.
     */
    public boolean hasGroupByFieldValue() {
      return ((bitField0_ & 0x00000080) != 0);
    }
    /**
     * <code>.milvus.proto.schema.FieldData group_by_field_value = 8;</code>
     * @return The groupByFieldValue.
     */
    public FieldData getGroupByFieldValue() {
      if (groupByFieldValueBuilder_ == null) {
        return groupByFieldValue_ == null ? FieldData.getDefaultInstance() : groupByFieldValue_;
      } else {
        return groupByFieldValueBuilder_.getMessage();
      }
    }
    /**
     * <code>.milvus.proto.schema.FieldData group_by_field_value = 8;</code>
     */
    public Builder setGroupByFieldValue(FieldData value) {
      if (groupByFieldValueBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        groupByFieldValue_ = value;
      } else {
        groupByFieldValueBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.schema.FieldData group_by_field_value = 8;</code>
     */
    public Builder setGroupByFieldValue(
        FieldData.Builder builderForValue) {
      if (groupByFieldValueBuilder_ == null) {
        groupByFieldValue_ = builderForValue.build();
      } else {
        groupByFieldValueBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.schema.FieldData group_by_field_value = 8;</code>
     */
    public Builder mergeGroupByFieldValue(FieldData value) {
      if (groupByFieldValueBuilder_ == null) {
        // Same merge rule as mergeIds: field by field into a present, non-default value, and
        // replacement otherwise.
        if (((bitField0_ & 0x00000080) != 0) &&
          groupByFieldValue_ != null &&
          groupByFieldValue_ != FieldData.getDefaultInstance()) {
          // Moves the value into the nested builder and merges the argument into it.
          getGroupByFieldValueBuilder().mergeFrom(value);
        } else {
          groupByFieldValue_ = value;
        }
      } else {
        groupByFieldValueBuilder_.mergeFrom(value);
      }
      if (groupByFieldValue_ != null) {
        bitField0_ |= 0x00000080;
        onChanged();
      }
      return this;
    }
    /**
     * <code>.milvus.proto.schema.FieldData group_by_field_value = 8;</code>
     */
    public Builder clearGroupByFieldValue() {
      bitField0_ = (bitField0_ & ~0x00000080);
      groupByFieldValue_ = null;
      if (groupByFieldValueBuilder_ != null) {
        groupByFieldValueBuilder_.dispose();
        groupByFieldValueBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.schema.FieldData group_by_field_value = 8;</code>
     */
    public FieldData.Builder getGroupByFieldValueBuilder() {
      // Like getIdsBuilder, this marks the field as present.
      bitField0_ |= 0x00000080;
      onChanged();
      return getGroupByFieldValueFieldBuilder().getBuilder();
    }
    /**
     * <code>.milvus.proto.schema.FieldData group_by_field_value = 8;</code>
     */
    public FieldDataOrBuilder getGroupByFieldValueOrBuilder() {
      if (groupByFieldValueBuilder_ != null) {
        return groupByFieldValueBuilder_.getMessageOrBuilder();
      } else {
        return groupByFieldValue_ == null ?
            FieldData.getDefaultInstance() : groupByFieldValue_;
      }
    }
    /**
     * <code>.milvus.proto.schema.FieldData group_by_field_value = 8;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        FieldData, FieldData.Builder, FieldDataOrBuilder>
        getGroupByFieldValueFieldBuilder() {
      if (groupByFieldValueBuilder_ == null) {
        // Seeds the nested builder with the current value, or with the default instance, then
        // nulls the plain field.
        groupByFieldValueBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            FieldData, FieldData.Builder, FieldDataOrBuilder>(
                getGroupByFieldValue(),
                getParentForChildren(),
                isClean());
        groupByFieldValue_ = null;
      }
      return groupByFieldValueBuilder_;
    }

    private long allSearchCount_ ;
    /**
     * <code>int64 all_search_count = 9;</code>
     * @return The allSearchCount.
     */
    @Override
    public long getAllSearchCount() {
      return allSearchCount_;
    }
    /**
     * <code>int64 all_search_count = 9;</code>
     * @param value The allSearchCount to set.
     * @return This builder for chaining.
     */
    public Builder setAllSearchCount(long value) {

      allSearchCount_ = value;
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * <code>int64 all_search_count = 9;</code>
     * @return This builder for chaining.
     */
    public Builder clearAllSearchCount() {
      bitField0_ = (bitField0_ & ~0x00000100);
      allSearchCount_ = 0L;
      onChanged();
      return this;
    }

    private com.google.protobuf.Internal.FloatList distances_ = emptyFloatList();
    private void ensureDistancesIsMutable() {
      if (!distances_.isModifiable()) {
        distances_ = makeMutableCopy(distances_);
      }
      bitField0_ |= 0x00000200;
    }

    private void ensureDistancesIsMutable(int capacity) {
      if (!distances_.isModifiable()) {
        // Capacity variant used by the packed distances parser.
        distances_ = makeMutableCopy(distances_, capacity);
      }
      bitField0_ |= 0x00000200;
    }

    /**
     * <code>repeated float distances = 10;</code>
     * @return A list containing the distances.
     */
    public java.util.List<Float>
        getDistancesList() {
      distances_.makeImmutable();
      return distances_;
    }
    /**
     * <code>repeated float distances = 10;</code>
     * @return The count of distances.
     */
    public int getDistancesCount() {
      return distances_.size();
    }
    /**
     * <code>repeated float distances = 10;</code>
     * @param index The index of the element to return.
     * @return The distances at the given index.
     */
    public float getDistances(int index) {
      return distances_.getFloat(index);
    }
    /**
     * <code>repeated float distances = 10;</code>
     * @param index The index to set the value at.
     * @param value The distances to set.
     * @return This builder for chaining.
     */
    public Builder setDistances(
        int index, float value) {

      ensureDistancesIsMutable();
      distances_.setFloat(index, value);
      bitField0_ |= 0x00000200;
      onChanged();
      return this;
    }
    /**
     * <code>repeated float distances = 10;</code>
     * @param value The distances to add.
     * @return This builder for chaining.
     */
    public Builder addDistances(float value) {

      ensureDistancesIsMutable();
      distances_.addFloat(value);
      bitField0_ |= 0x00000200;
      onChanged();
      return this;
    }
    /**
     * <code>repeated float distances = 10;</code>
     * @param values The distances to add.
     * @return This builder for chaining.
     */
    public Builder addAllDistances(
        Iterable<? extends Float> values) {
      ensureDistancesIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, distances_);
      bitField0_ |= 0x00000200;
      onChanged();
      return this;
    }
    /**
     * <code>repeated float distances = 10;</code>
     * @return This builder for chaining.
     */
    public Builder clearDistances() {
      distances_ = emptyFloatList();
      bitField0_ = (bitField0_ & ~0x00000200);
      onChanged();
      return this;
    }

    /**
     * Stored as a plain value or through the nested builder, as for ids.
     */
    private SearchIteratorV2Results searchIteratorV2Results_;
    private com.google.protobuf.SingleFieldBuilderV3<
        SearchIteratorV2Results, SearchIteratorV2Results.Builder, SearchIteratorV2ResultsOrBuilder> searchIteratorV2ResultsBuilder_;
    /**
     * <code>.milvus.proto.schema.SearchIteratorV2Results search_iterator_v2_results = 11;</code>
     * @return Whether the searchIteratorV2Results field is set.
     */
    public boolean hasSearchIteratorV2Results() {
      return ((bitField0_ & 0x00000400) != 0);
    }
    /**
     * <code>.milvus.proto.schema.SearchIteratorV2Results search_iterator_v2_results = 11;</code>
     * @return The searchIteratorV2Results.
     */
    public SearchIteratorV2Results getSearchIteratorV2Results() {
      if (searchIteratorV2ResultsBuilder_ == null) {
        return searchIteratorV2Results_ == null ? SearchIteratorV2Results.getDefaultInstance() : searchIteratorV2Results_;
      } else {
        return searchIteratorV2ResultsBuilder_.getMessage();
      }
    }
    /**
     * <code>.milvus.proto.schema.SearchIteratorV2Results search_iterator_v2_results = 11;</code>
     */
    public Builder setSearchIteratorV2Results(SearchIteratorV2Results value) {
      if (searchIteratorV2ResultsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        searchIteratorV2Results_ = value;
      } else {
        searchIteratorV2ResultsBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.schema.SearchIteratorV2Results search_iterator_v2_results = 11;</code>
     */
    public Builder setSearchIteratorV2Results(
        SearchIteratorV2Results.Builder builderForValue) {
      if (searchIteratorV2ResultsBuilder_ == null) {
        searchIteratorV2Results_ = builderForValue.build();
      } else {
        searchIteratorV2ResultsBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.schema.SearchIteratorV2Results search_iterator_v2_results = 11;</code>
     */
    public Builder mergeSearchIteratorV2Results(SearchIteratorV2Results value) {
      if (searchIteratorV2ResultsBuilder_ == null) {
        // Merges into a present, non-default value, and replaces it otherwise.
        if (((bitField0_ & 0x00000400) != 0) &&
          searchIteratorV2Results_ != null &&
          searchIteratorV2Results_ != SearchIteratorV2Results.getDefaultInstance()) {
          getSearchIteratorV2ResultsBuilder().mergeFrom(value);
        } else {
          searchIteratorV2Results_ = value;
        }
      } else {
        searchIteratorV2ResultsBuilder_.mergeFrom(value);
      }
      if (searchIteratorV2Results_ != null) {
        bitField0_ |= 0x00000400;
        onChanged();
      }
      return this;
    }
    /**
     * <code>.milvus.proto.schema.SearchIteratorV2Results search_iterator_v2_results = 11;</code>
     */
    public Builder clearSearchIteratorV2Results() {
      bitField0_ = (bitField0_ & ~0x00000400);
      searchIteratorV2Results_ = null;
      if (searchIteratorV2ResultsBuilder_ != null) {
        searchIteratorV2ResultsBuilder_.dispose();
        searchIteratorV2ResultsBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.schema.SearchIteratorV2Results search_iterator_v2_results = 11;</code>
     */
    public SearchIteratorV2Results.Builder getSearchIteratorV2ResultsBuilder() {
      // Marks the field as present before returning the nested builder.
      bitField0_ |= 0x00000400;
      onChanged();
      return getSearchIteratorV2ResultsFieldBuilder().getBuilder();
    }
    /**
     * <code>.milvus.proto.schema.SearchIteratorV2Results search_iterator_v2_results = 11;</code>
     */
    public SearchIteratorV2ResultsOrBuilder getSearchIteratorV2ResultsOrBuilder() {
      if (searchIteratorV2ResultsBuilder_ != null) {
        return searchIteratorV2ResultsBuilder_.getMessageOrBuilder();
      } else {
        return searchIteratorV2Results_ == null ?
            SearchIteratorV2Results.getDefaultInstance() : searchIteratorV2Results_;
      }
    }
    /**
     * <code>.milvus.proto.schema.SearchIteratorV2Results search_iterator_v2_results = 11;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        SearchIteratorV2Results, SearchIteratorV2Results.Builder, SearchIteratorV2ResultsOrBuilder>
        getSearchIteratorV2ResultsFieldBuilder() {
      if (searchIteratorV2ResultsBuilder_ == null) {
        // Seeds the nested builder with the current or default value and nulls the plain field.
        searchIteratorV2ResultsBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            SearchIteratorV2Results, SearchIteratorV2Results.Builder, SearchIteratorV2ResultsOrBuilder>(
                getSearchIteratorV2Results(),
                getParentForChildren(),
                isClean());
        searchIteratorV2Results_ = null;
      }
      return searchIteratorV2ResultsBuilder_;
    }

    private com.google.protobuf.Internal.FloatList recalls_ = emptyFloatList();
    private void ensureRecallsIsMutable() {
      if (!recalls_.isModifiable()) {
        recalls_ = makeMutableCopy(recalls_);
      }
      bitField0_ |= 0x00000800;
    }

    private void ensureRecallsIsMutable(int capacity) {
      if (!recalls_.isModifiable()) {
        recalls_ = makeMutableCopy(recalls_, capacity);
      }
      bitField0_ |= 0x00000800;
    }

    /**
     * <code>repeated float recalls = 12;</code>
     * @return A list containing the recalls.
     */
    public java.util.List<Float>
        getRecallsList() {
      // Frozen before being returned, so a later addRecalls copies instead of changing the
      // returned list.
      recalls_.makeImmutable();
      return recalls_;
    }
    /**
     * <code>repeated float recalls = 12;</code>
     * @return The count of recalls.
     */
    public int getRecallsCount() {
      return recalls_.size();
    }
    /**
     * <code>repeated float recalls = 12;</code>
     * @param index The index of the element to return.
     * @return The recalls at the given index.
     */
    public float getRecalls(int index) {
      return recalls_.getFloat(index);
    }
    /**
     * <code>repeated float recalls = 12;</code>
     * @param index The index to set the value at.
     * @param value The recalls to set.
     * @return This builder for chaining.
     */
    public Builder setRecalls(
        int index, float value) {

      ensureRecallsIsMutable();
      recalls_.setFloat(index, value);
      bitField0_ |= 0x00000800;
      onChanged();
      return this;
    }
    /**
     * <code>repeated float recalls = 12;</code>
     * @param value The recalls to add.
     * @return This builder for chaining.
     */
    public Builder addRecalls(float value) {

      ensureRecallsIsMutable();
      recalls_.addFloat(value);
      bitField0_ |= 0x00000800;
      onChanged();
      return this;
    }
    /**
     * <code>repeated float recalls = 12;</code>
     * @param values The recalls to add.
     * @return This builder for chaining.
     */
    public Builder addAllRecalls(
        Iterable<? extends Float> values) {
      ensureRecallsIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, recalls_);
      bitField0_ |= 0x00000800;
      onChanged();
      return this;
    }
    /**
     * <code>repeated float recalls = 12;</code>
     * @return This builder for chaining.
     */
    public Builder clearRecalls() {
      recalls_ = emptyFloatList();
      bitField0_ = (bitField0_ & ~0x00000800);
      onChanged();
      return this;
    }

    /**
     * Holds a String or a ByteString, converted and cached by the getters the same way as the
     * message's field.
     */
    private Object primaryFieldName_ = "";
    /**
     * <pre>
     * primary field name
     * </pre>
     *
     * <code>string primary_field_name = 13;</code>
     * @return The primaryFieldName.
     */
    public String getPrimaryFieldName() {
      Object ref = primaryFieldName_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        // Caches the decoded String for later calls.
        primaryFieldName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * primary field name
     * </pre>
     *
     * <code>string primary_field_name = 13;</code>
     * @return The bytes for primaryFieldName.
     */
    public com.google.protobuf.ByteString
        getPrimaryFieldNameBytes() {
      Object ref = primaryFieldName_;
      if (ref instanceof String) {
        // Encodes to UTF-8 and caches the bytes in place of the String.
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        primaryFieldName_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <pre>
     * primary field name
     * </pre>
     *
     * <code>string primary_field_name = 13;</code>
     * @param value The primaryFieldName to set.
     * @return This builder for chaining.
     */
    public Builder setPrimaryFieldName(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      primaryFieldName_ = value;
      bitField0_ |= 0x00001000;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * primary field name
     * </pre>
     *
     * <code>string primary_field_name = 13;</code>
     * @return This builder for chaining.
     */
    public Builder clearPrimaryFieldName() {
      // Resets to the default instance's value and clears the bit, so buildPartial0 leaves the
      // message's default.
      primaryFieldName_ = getDefaultInstance().getPrimaryFieldName();
      bitField0_ = (bitField0_ & ~0x00001000);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * primary field name
     * </pre>
     *
     * <code>string primary_field_name = 13;</code>
     * @param value The bytes for primaryFieldName to set.
     * @return This builder for chaining.
     */
    public Builder setPrimaryFieldNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Invalid UTF-8 is rejected. Valid bytes are stored undecoded until getPrimaryFieldName
      // needs them.
      checkByteStringIsUtf8(value);
      primaryFieldName_ = value;
      bitField0_ |= 0x00001000;
      onChanged();
      return this;
    }

    /**
     * Plain-list state for field 14. Bit 0x2000 marks a private mutable copy, as bit 0x4 does for
     * fieldsData_.
     */
    private java.util.List<HighlightResult> highlightResults_ =
      java.util.Collections.emptyList();
    private void ensureHighlightResultsIsMutable() {
      if (!((bitField0_ & 0x00002000) != 0)) {
        highlightResults_ = new java.util.ArrayList<HighlightResult>(highlightResults_);
        bitField0_ |= 0x00002000;
       }
    }

    private com.google.protobuf.RepeatedFieldBuilderV3<
        HighlightResult, HighlightResult.Builder, HighlightResultOrBuilder> highlightResultsBuilder_;

    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public java.util.List<HighlightResult> getHighlightResultsList() {
      if (highlightResultsBuilder_ == null) {
        return java.util.Collections.unmodifiableList(highlightResults_);
      } else {
        return highlightResultsBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public int getHighlightResultsCount() {
      if (highlightResultsBuilder_ == null) {
        return highlightResults_.size();
      } else {
        return highlightResultsBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public HighlightResult getHighlightResults(int index) {
      if (highlightResultsBuilder_ == null) {
        return highlightResults_.get(index);
      } else {
        return highlightResultsBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public Builder setHighlightResults(
        int index, HighlightResult value) {
      if (highlightResultsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureHighlightResultsIsMutable();
        highlightResults_.set(index, value);
        onChanged();
      } else {
        highlightResultsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public Builder setHighlightResults(
        int index, HighlightResult.Builder builderForValue) {
      if (highlightResultsBuilder_ == null) {
        ensureHighlightResultsIsMutable();
        highlightResults_.set(index, builderForValue.build());
        onChanged();
      } else {
        highlightResultsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public Builder addHighlightResults(HighlightResult value) {
      if (highlightResultsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureHighlightResultsIsMutable();
        highlightResults_.add(value);
        onChanged();
      } else {
        highlightResultsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public Builder addHighlightResults(
        int index, HighlightResult value) {
      if (highlightResultsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureHighlightResultsIsMutable();
        highlightResults_.add(index, value);
        onChanged();
      } else {
        highlightResultsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public Builder addHighlightResults(
        HighlightResult.Builder builderForValue) {
      if (highlightResultsBuilder_ == null) {
        ensureHighlightResultsIsMutable();
        highlightResults_.add(builderForValue.build());
        onChanged();
      } else {
        highlightResultsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public Builder addHighlightResults(
        int index, HighlightResult.Builder builderForValue) {
      if (highlightResultsBuilder_ == null) {
        ensureHighlightResultsIsMutable();
        highlightResults_.add(index, builderForValue.build());
        onChanged();
      } else {
        highlightResultsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public Builder addAllHighlightResults(
        Iterable<? extends HighlightResult> values) {
      if (highlightResultsBuilder_ == null) {
        ensureHighlightResultsIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, highlightResults_);
        onChanged();
      } else {
        highlightResultsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public Builder clearHighlightResults() {
      if (highlightResultsBuilder_ == null) {
        // Back to the shared empty list, with ownership dropped.
        highlightResults_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00002000);
        onChanged();
      } else {
        highlightResultsBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public Builder removeHighlightResults(int index) {
      if (highlightResultsBuilder_ == null) {
        ensureHighlightResultsIsMutable();
        // Removal copies a shared list first, as the other list edits do.
        highlightResults_.remove(index);
        onChanged();
      } else {
        highlightResultsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public HighlightResult.Builder getHighlightResultsBuilder(
        int index) {
      return getHighlightResultsFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public HighlightResultOrBuilder getHighlightResultsOrBuilder(
        int index) {
      if (highlightResultsBuilder_ == null) {
        return highlightResults_.get(index);  } else {
        return highlightResultsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public java.util.List<? extends HighlightResultOrBuilder>
         getHighlightResultsOrBuilderList() {
      if (highlightResultsBuilder_ != null) {
        return highlightResultsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(highlightResults_);
      }
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public HighlightResult.Builder addHighlightResultsBuilder() {
      // Appends a default HighlightResult and returns its builder, which switches the field to
      // nested-builder mode.
      return getHighlightResultsFieldBuilder().addBuilder(
          HighlightResult.getDefaultInstance());
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public HighlightResult.Builder addHighlightResultsBuilder(
        int index) {
      return getHighlightResultsFieldBuilder().addBuilder(
          index, HighlightResult.getDefaultInstance());
    }
    /**
     * <code>repeated .milvus.proto.schema.HighlightResult highlight_results = 14;</code>
     */
    public java.util.List<HighlightResult.Builder>
         getHighlightResultsBuilderList() {
      return getHighlightResultsFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        HighlightResult, HighlightResult.Builder, HighlightResultOrBuilder>
        getHighlightResultsFieldBuilder() {
      if (highlightResultsBuilder_ == null) {
        // Moves the list and its ownership flag into a nested builder, after which
        // highlightResults_ stays null.
        highlightResultsBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            HighlightResult, HighlightResult.Builder, HighlightResultOrBuilder>(
                highlightResults_,
                ((bitField0_ & 0x00002000) != 0),
                getParentForChildren(),
                isClean());
        highlightResults_ = null;
      }
      return highlightResultsBuilder_;
    }

    /**
     * Held as a plain value or through the nested builder, as for ids. Bit 0x4000 marks it as
     * present.
     */
    private LongArray elementIndices_;
    private com.google.protobuf.SingleFieldBuilderV3<
        LongArray, LongArray.Builder, LongArrayOrBuilder> elementIndicesBuilder_;
    /**
     * <code>.milvus.proto.schema.LongArray element_indices = 15;</code>
     * @return Whether the elementIndices field is set.
     */
    public boolean hasElementIndices() {
      return ((bitField0_ & 0x00004000) != 0);
    }
    /**
     * <code>.milvus.proto.schema.LongArray element_indices = 15;</code>
     * @return The elementIndices.
     */
    public LongArray getElementIndices() {
      if (elementIndicesBuilder_ == null) {
        return elementIndices_ == null ? LongArray.getDefaultInstance() : elementIndices_;
      } else {
        return elementIndicesBuilder_.getMessage();
      }
    }
    /**
     * <code>.milvus.proto.schema.LongArray element_indices = 15;</code>
     */
    public Builder setElementIndices(LongArray value) {
      if (elementIndicesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        elementIndices_ = value;
      } else {
        elementIndicesBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00004000;
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.schema.LongArray element_indices = 15;</code>
     */
    public Builder setElementIndices(
        LongArray.Builder builderForValue) {
      if (elementIndicesBuilder_ == null) {
        elementIndices_ = builderForValue.build();
      } else {
        elementIndicesBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00004000;
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.schema.LongArray element_indices = 15;</code>
     */
    public Builder mergeElementIndices(LongArray value) {
      if (elementIndicesBuilder_ == null) {
        // Merges field by field into a present, non-default value. Otherwise the argument replaces
        // it.
        if (((bitField0_ & 0x00004000) != 0) &&
          elementIndices_ != null &&
          elementIndices_ != LongArray.getDefaultInstance()) {
          // Moves the value into the nested builder and merges the argument into it.
          getElementIndicesBuilder().mergeFrom(value);
        } else {
          elementIndices_ = value;
        }
      } else {
        elementIndicesBuilder_.mergeFrom(value);
      }
      if (elementIndices_ != null) {
        bitField0_ |= 0x00004000;
        onChanged();
      }
      return this;
    }
    /**
     * <code>.milvus.proto.schema.LongArray element_indices = 15;</code>
     */
    public Builder clearElementIndices() {
      bitField0_ = (bitField0_ & ~0x00004000);
      elementIndices_ = null;
      if (elementIndicesBuilder_ != null) {
        elementIndicesBuilder_.dispose();
        elementIndicesBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.schema.LongArray element_indices = 15;</code>
     */
    public LongArray.Builder getElementIndicesBuilder() {
      bitField0_ |= 0x00004000;
      onChanged();
      return getElementIndicesFieldBuilder().getBuilder();
    }
    /**
     * <code>.milvus.proto.schema.LongArray element_indices = 15;</code>
     */
    public LongArrayOrBuilder getElementIndicesOrBuilder() {
      if (elementIndicesBuilder_ != null) {
        return elementIndicesBuilder_.getMessageOrBuilder();
      } else {
        return elementIndices_ == null ?
            LongArray.getDefaultInstance() : elementIndices_;
      }
    }
    /**
     * <code>.milvus.proto.schema.LongArray element_indices = 15;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        LongArray, LongArray.Builder, LongArrayOrBuilder>
        getElementIndicesFieldBuilder() {
      if (elementIndicesBuilder_ == null) {
        // Seeds the nested builder with the current or default value and nulls the plain field.
        elementIndicesBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            LongArray, LongArray.Builder, LongArrayOrBuilder>(
                getElementIndices(),
                getParentForChildren(),
                isClean());
        elementIndices_ = null;
      }
      return elementIndicesBuilder_;
    }

    /**
     * Plain-list state for field 16, owned by the builder when bit 0x8000 is set.
     */
    private java.util.List<FieldData> orderByFieldValues_ =
      java.util.Collections.emptyList();
    private void ensureOrderByFieldValuesIsMutable() {
      if (!((bitField0_ & 0x00008000) != 0)) {
        orderByFieldValues_ = new java.util.ArrayList<FieldData>(orderByFieldValues_);
        bitField0_ |= 0x00008000;
       }
    }

    private com.google.protobuf.RepeatedFieldBuilderV3<
        FieldData, FieldData.Builder, FieldDataOrBuilder> orderByFieldValuesBuilder_;

    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public java.util.List<FieldData> getOrderByFieldValuesList() {
      if (orderByFieldValuesBuilder_ == null) {
        return java.util.Collections.unmodifiableList(orderByFieldValues_);
      } else {
        return orderByFieldValuesBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public int getOrderByFieldValuesCount() {
      if (orderByFieldValuesBuilder_ == null) {
        return orderByFieldValues_.size();
      } else {
        return orderByFieldValuesBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public FieldData getOrderByFieldValues(int index) {
      if (orderByFieldValuesBuilder_ == null) {
        return orderByFieldValues_.get(index);
      } else {
        return orderByFieldValuesBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public Builder setOrderByFieldValues(
        int index, FieldData value) {
      if (orderByFieldValuesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureOrderByFieldValuesIsMutable();
        orderByFieldValues_.set(index, value);
        onChanged();
      } else {
        orderByFieldValuesBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public Builder setOrderByFieldValues(
        int index, FieldData.Builder builderForValue) {
      if (orderByFieldValuesBuilder_ == null) {
        ensureOrderByFieldValuesIsMutable();
        orderByFieldValues_.set(index, builderForValue.build());
        onChanged();
      } else {
        orderByFieldValuesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public Builder addOrderByFieldValues(FieldData value) {
      if (orderByFieldValuesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureOrderByFieldValuesIsMutable();
        orderByFieldValues_.add(value);
        onChanged();
      } else {
        orderByFieldValuesBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public Builder addOrderByFieldValues(
        int index, FieldData value) {
      if (orderByFieldValuesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureOrderByFieldValuesIsMutable();
        orderByFieldValues_.add(index, value);
        onChanged();
      } else {
        orderByFieldValuesBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public Builder addOrderByFieldValues(
        FieldData.Builder builderForValue) {
      if (orderByFieldValuesBuilder_ == null) {
        ensureOrderByFieldValuesIsMutable();
        orderByFieldValues_.add(builderForValue.build());
        onChanged();
      } else {
        orderByFieldValuesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public Builder addOrderByFieldValues(
        int index, FieldData.Builder builderForValue) {
      if (orderByFieldValuesBuilder_ == null) {
        ensureOrderByFieldValuesIsMutable();
        orderByFieldValues_.add(index, builderForValue.build());
        onChanged();
      } else {
        orderByFieldValuesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public Builder addAllOrderByFieldValues(
        Iterable<? extends FieldData> values) {
      if (orderByFieldValuesBuilder_ == null) {
        ensureOrderByFieldValuesIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, orderByFieldValues_);
        onChanged();
      } else {
        orderByFieldValuesBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public Builder clearOrderByFieldValues() {
      if (orderByFieldValuesBuilder_ == null) {
        orderByFieldValues_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00008000);
        onChanged();
      } else {
        orderByFieldValuesBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public Builder removeOrderByFieldValues(int index) {
      if (orderByFieldValuesBuilder_ == null) {
        ensureOrderByFieldValuesIsMutable();
        orderByFieldValues_.remove(index);
        onChanged();
      } else {
        orderByFieldValuesBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public FieldData.Builder getOrderByFieldValuesBuilder(
        int index) {
      // Switches to nested-builder mode and returns the builder of one element, whose edits appear
      // in the list directly.
      return getOrderByFieldValuesFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public FieldDataOrBuilder getOrderByFieldValuesOrBuilder(
        int index) {
      if (orderByFieldValuesBuilder_ == null) {
        return orderByFieldValues_.get(index);  } else {
        return orderByFieldValuesBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public java.util.List<? extends FieldDataOrBuilder>
         getOrderByFieldValuesOrBuilderList() {
      if (orderByFieldValuesBuilder_ != null) {
        return orderByFieldValuesBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(orderByFieldValues_);
      }
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public FieldData.Builder addOrderByFieldValuesBuilder() {
      // Appends a default FieldData element to field 16 and returns its builder.
      return getOrderByFieldValuesFieldBuilder().addBuilder(
          FieldData.getDefaultInstance());
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public FieldData.Builder addOrderByFieldValuesBuilder(
        int index) {
      return getOrderByFieldValuesFieldBuilder().addBuilder(
          index, FieldData.getDefaultInstance());
    }
    /**
     * <code>repeated .milvus.proto.schema.FieldData order_by_field_values = 16;</code>
     */
    public java.util.List<FieldData.Builder>
         getOrderByFieldValuesBuilderList() {
      return getOrderByFieldValuesFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        FieldData, FieldData.Builder, FieldDataOrBuilder>
        getOrderByFieldValuesFieldBuilder() {
      if (orderByFieldValuesBuilder_ == null) {
        // Hands over the list and its ownership flag and nulls orderByFieldValues_, as for the
        // other repeated message fields.
        orderByFieldValuesBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            FieldData, FieldData.Builder, FieldDataOrBuilder>(
                orderByFieldValues_,
                ((bitField0_ & 0x00008000) != 0),
                getParentForChildren(),
                isClean());
        orderByFieldValues_ = null;
      }
      return orderByFieldValuesBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      // Replaces the unknown-field set kept with this builder. A built message's writeTo emits
      // that set after the known fields.
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      // Merges into the existing unknown-field set. mergeFrom(SearchResultData) uses this to carry
      // over the other message's unknown fields.
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:milvus.proto.schema.SearchResultData)
  }

  // @@protoc_insertion_point(class_scope:milvus.proto.schema.SearchResultData)
  private static final SearchResultData DEFAULT_INSTANCE;
  static {
    // Built once when the class loads, with every field at its default. newBuilder starts from it,
    // and toBuilder and mergeFrom compare against it by identity.
    DEFAULT_INSTANCE = new SearchResultData();
  }

  public static SearchResultData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<SearchResultData>
      PARSER = new com.google.protobuf.AbstractParser<SearchResultData>() {
    @Override
    public SearchResultData parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parses into a fresh builder and builds without the initialization check.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // On failure, the exception carries a partial message made from whatever fields were read
        // before the error, so callers can inspect it.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // An uninitialized-message failure is converted to the protocol exception type that
        // callers of the parse methods expect.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Other I/O errors are wrapped the same way and also carry the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<SearchResultData> parser() {
    // One shared parser instance with no fields of its own; each parse creates its own Builder.
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<SearchResultData> getParserForType() {
    return PARSER;
  }

  @Override
  public SearchResultData getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

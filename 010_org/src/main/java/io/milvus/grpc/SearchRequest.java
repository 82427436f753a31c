package io.milvus.grpc;

/**
 * <pre>
 *
 *  @return MilvusService.Search
 * </pre>
 *
 * Protobuf type {@code milvus.proto.milvus.SearchRequest}
 */
public final class SearchRequest extends
    com.google.protobuf.GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:milvus.proto.milvus.SearchRequest)
    SearchRequestOrBuilder {
private static final long serialVersionUID = 0L;
  // Use SearchRequest.newBuilder() to construct.
  private SearchRequest(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets the proto3 defaults; the default instance and any message built with no builder bits set
   * keep these values.
   */
  private SearchRequest() {
    dbName_ = "";
    collectionName_ = "";
    // The shared empty immutable list; builders copy it before adding to it.
    partitionNames_ = com.google.protobuf.LazyStringArrayList.emptyList();
    dsl_ = "";
    dslType_ = 0;
    outputFields_ = com.google.protobuf.LazyStringArrayList.emptyList();
    searchParams_ = java.util.Collections.emptyList();
    consistencyLevel_ = 0;
    subReqs_ = java.util.Collections.emptyList();
    namespace_ = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new SearchRequest();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return MilvusProto.internal_static_milvus_proto_milvus_SearchRequest_descriptor;
  }

  @SuppressWarnings({"rawtypes"})
  @Override
  protected com.google.protobuf.MapFieldReflectionAccessor internalGetMapFieldReflection(
      int number) {
    // expr_template_values is this message's only map field; reflection asking for any other
    // number is a programming error and throws.
    switch (number) {
      case 18:
        return internalGetExprTemplateValues();
      default:
        throw new RuntimeException(
            "Invalid map field number: " + number);
    }
  }
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return MilvusProto.internal_static_milvus_proto_milvus_SearchRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            SearchRequest.class, SearchRequest.Builder.class);
  }

  private int bitField0_;
  private int searchInputCase_ = 0;
  private Object searchInput_;
  public enum SearchInputCase
      implements com.google.protobuf.Internal.EnumLite,
      InternalOneOfEnum {
    PLACEHOLDER_GROUP(6),
    IDS(22),
    SEARCHINPUT_NOT_SET(0);
    private final int value;
    private SearchInputCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static SearchInputCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null for any number outside 0, 6 and 22, unlike the field enums, which map unknown
     * numbers to UNRECOGNIZED.
     */
    public static SearchInputCase forNumber(int value) {
      switch (value) {
        case 6: return PLACEHOLDER_GROUP;
        case 22: return IDS;
        case 0: return SEARCHINPUT_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  /**
   * Reports which of placeholder_group (6) or ids (22) holds the search input, or
   * SEARCHINPUT_NOT_SET (0).
   */
  public SearchInputCase
  getSearchInputCase() {
    return SearchInputCase.forNumber(
        searchInputCase_);
  }

  public static final int BASE_FIELD_NUMBER = 1;
  private MsgBase base_;
  /**
   * <pre>
   * must
   * </pre>
   *
   * <code>.milvus.proto.common.MsgBase base = 1;</code>
   * @return Whether the base field is set.
   */
  @Override
  public boolean hasBase() {
    // Bit 0x1 of the message's own mask; the builder uses a different bit layout.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <pre>
   * must
   * </pre>
   *
   * <code>.milvus.proto.common.MsgBase base = 1;</code>
   * @return The base.
   */
  @Override
  public MsgBase getBase() {
    // An unset base reads as the shared default MsgBase instead of null. Callers must use
    // hasBase() to tell unset from set-to-default.
    return base_ == null ? MsgBase.getDefaultInstance() : base_;
  }
  /**
   * <pre>
   * must
   * </pre>
   *
   * <code>.milvus.proto.common.MsgBase base = 1;</code>
   */
  @Override
  public MsgBaseOrBuilder getBaseOrBuilder() {
    return base_ == null ? MsgBase.getDefaultInstance() : base_;
  }

  public static final int DB_NAME_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private volatile Object dbName_ = "";
  /**
   * <code>string db_name = 2;</code>
   * @return The dbName.
   */
  @Override
  public String getDbName() {
    // The field holds either a String or the ByteString read from the wire. The first String read
    // decodes and caches the String form. The cache is written without locking, which is why the
    // field is volatile; both forms hold the same text.
    Object ref = dbName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs =
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      dbName_ = s;
      return s;
    }
  }
  /**
   * <code>string db_name = 2;</code>
   * @return The bytes for dbName.
   */
  @Override
  public com.google.protobuf.ByteString
      getDbNameBytes() {
    // The reverse conversion caches the UTF-8 bytes, so repeated serialization does not re-encode
    // the text.
    Object ref = dbName_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b =
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      dbName_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int COLLECTION_NAME_FIELD_NUMBER = 3;
  @SuppressWarnings("serial")
  private volatile Object collectionName_ = "";
  /**
   * <code>string collection_name = 3;</code>
   * @return The collectionName.
   */
  @Override
  public String getCollectionName() {
    Object ref = collectionName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs =
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      collectionName_ = s;
      return s;
    }
  }
  /**
   * <code>string collection_name = 3;</code>
   * @return The bytes for collectionName.
   */
  @Override
  public com.google.protobuf.ByteString
      getCollectionNameBytes() {
    Object ref = collectionName_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b =
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      collectionName_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int PARTITION_NAMES_FIELD_NUMBER = 4;
  @SuppressWarnings("serial")
  private com.google.protobuf.LazyStringArrayList partitionNames_ =
      com.google.protobuf.LazyStringArrayList.emptyList();
  /**
   * <code>repeated string partition_names = 4;</code>
   * @return A list containing the partitionNames.
   */
  @Override
  public com.google.protobuf.ProtocolStringList
      getPartitionNamesList() {
    return partitionNames_;
  }
  /**
   * <code>repeated string partition_names = 4;</code>
   * @return The count of partitionNames.
   */
  @Override
  public int getPartitionNamesCount() {
    return partitionNames_.size();
  }
  /**
   * <code>repeated string partition_names = 4;</code>
   * @param index The index of the element to return.
   * @return The partitionNames at the given index.
   */
  @Override
  public String getPartitionNames(int index) {
    return partitionNames_.get(index);
  }
  /**
   * <code>repeated string partition_names = 4;</code>
   * @param index The index of the value to return.
   * @return The bytes of the partitionNames at the given index.
   */
  @Override
  public com.google.protobuf.ByteString
      getPartitionNamesBytes(int index) {
    return partitionNames_.getByteString(index);
  }

  public static final int DSL_FIELD_NUMBER = 5;
  @SuppressWarnings("serial")
  private volatile Object dsl_ = "";
  /**
   * <code>string dsl = 5;</code>
   * @return The dsl.
   */
  @Override
  public String getDsl() {
    Object ref = dsl_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs =
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      dsl_ = s;
      return s;
    }
  }
  /**
   * <code>string dsl = 5;</code>
   * @return The bytes for dsl.
   */
  @Override
  public com.google.protobuf.ByteString
      getDslBytes() {
    Object ref = dsl_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b =
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      dsl_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int PLACEHOLDER_GROUP_FIELD_NUMBER = 6;
  /**
   * <pre>
   * serialized `PlaceholderGroup`
   * </pre>
   *
   * <code>bytes placeholder_group = 6;</code>
   * @return Whether the placeholderGroup field is set.
   */
  @Override
  public boolean hasPlaceholderGroup() {
    return searchInputCase_ == 6;
  }
  /**
   * <pre>
   * serialized `PlaceholderGroup`
   * </pre>
   *
   * <code>bytes placeholder_group = 6;</code>
   * @return The placeholderGroup.
   */
  @Override
  public com.google.protobuf.ByteString getPlaceholderGroup() {
    // Any other oneof case reads as empty bytes, which looks the same as placeholder_group set to
    // empty bytes; hasPlaceholderGroup() tells them apart.
    if (searchInputCase_ == 6) {
      return (com.google.protobuf.ByteString) searchInput_;
    }
    return com.google.protobuf.ByteString.EMPTY;
  }

  public static final int IDS_FIELD_NUMBER = 22;
  /**
   * <code>.milvus.proto.schema.IDs ids = 22;</code>
   * @return Whether the ids field is set.
   */
  @Override
  public boolean hasIds() {
    return searchInputCase_ == 22;
  }
  /**
   * <code>.milvus.proto.schema.IDs ids = 22;</code>
   * @return The ids.
   */
  @Override
  public IDs getIds() {
    // When the oneof holds placeholder bytes or nothing, this returns the default IDs, not null.
    if (searchInputCase_ == 22) {
       return (IDs) searchInput_;
    }
    return IDs.getDefaultInstance();
  }
  /**
   * <code>.milvus.proto.schema.IDs ids = 22;</code>
   */
  @Override
  public IDsOrBuilder getIdsOrBuilder() {
    if (searchInputCase_ == 22) {
       return (IDs) searchInput_;
    }
    return IDs.getDefaultInstance();
  }

  public static final int DSL_TYPE_FIELD_NUMBER = 7;
  private int dslType_ = 0;
  /**
   * <code>.milvus.proto.common.DslType dsl_type = 7;</code>
   * @return The enum numeric value on the wire for dslType.
   */
  @Override public int getDslTypeValue() {
    return dslType_;
  }
  /**
   * <code>.milvus.proto.common.DslType dsl_type = 7;</code>
   * @return The dslType.
   */
  @Override public DslType getDslType() {
    // Wire numbers unknown to DslType are kept as raw ints; this getter reports them as
    // UNRECOGNIZED, while getDslTypeValue() returns the number itself.
    DslType result = DslType.forNumber(dslType_);
    return result == null ? DslType.UNRECOGNIZED : result;
  }

  public static final int OUTPUT_FIELDS_FIELD_NUMBER = 8;
  @SuppressWarnings("serial")
  private com.google.protobuf.LazyStringArrayList outputFields_ =
      com.google.protobuf.LazyStringArrayList.emptyList();
  /**
   * <code>repeated string output_fields = 8;</code>
   * @return A list containing the outputFields.
   */
  @Override
  public com.google.protobuf.ProtocolStringList
      getOutputFieldsList() {
    return outputFields_;
  }
  /**
   * <code>repeated string output_fields = 8;</code>
   * @return The count of outputFields.
   */
  @Override
  public int getOutputFieldsCount() {
    return outputFields_.size();
  }
  /**
   * <code>repeated string output_fields = 8;</code>
   * @param index The index of the element to return.
   * @return The outputFields at the given index.
   */
  @Override
  public String getOutputFields(int index) {
    return outputFields_.get(index);
  }
  /**
   * <code>repeated string output_fields = 8;</code>
   * @param index The index of the value to return.
   * @return The bytes of the outputFields at the given index.
   */
  @Override
  public com.google.protobuf.ByteString
      getOutputFieldsBytes(int index) {
    return outputFields_.getByteString(index);
  }

  public static final int SEARCH_PARAMS_FIELD_NUMBER = 9;
  @SuppressWarnings("serial")
  private java.util.List<io.milvus.grpc.KeyValuePair> searchParams_;
  /**
   * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
   */
  @Override
  public java.util.List<io.milvus.grpc.KeyValuePair> getSearchParamsList() {
    return searchParams_;
  }
  /**
   * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
   */
  @Override
  public java.util.List<? extends io.milvus.grpc.KeyValuePairOrBuilder>
      getSearchParamsOrBuilderList() {
    return searchParams_;
  }
  /**
   * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
   */
  @Override
  public int getSearchParamsCount() {
    return searchParams_.size();
  }
  /**
   * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
   */
  @Override
  public io.milvus.grpc.KeyValuePair getSearchParams(int index) {
    return searchParams_.get(index);
  }
  /**
   * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
   */
  @Override
  public io.milvus.grpc.KeyValuePairOrBuilder getSearchParamsOrBuilder(
      int index) {
    return searchParams_.get(index);
  }

  public static final int TRAVEL_TIMESTAMP_FIELD_NUMBER = 10;
  private long travelTimestamp_ = 0L;
  /**
   * <code>uint64 travel_timestamp = 10;</code>
   * @return The travelTimestamp.
   */
  @Override
  public long getTravelTimestamp() {
    return travelTimestamp_;
  }

  public static final int GUARANTEE_TIMESTAMP_FIELD_NUMBER = 11;
  private long guaranteeTimestamp_ = 0L;
  /**
   * <code>uint64 guarantee_timestamp = 11;</code>
   * @return The guaranteeTimestamp.
   */
  @Override
  public long getGuaranteeTimestamp() {
    return guaranteeTimestamp_;
  }

  public static final int NQ_FIELD_NUMBER = 12;
  private long nq_ = 0L;
  /**
   * <code>int64 nq = 12;</code>
   * @return The nq.
   */
  @Override
  public long getNq() {
    return nq_;
  }

  public static final int NOT_RETURN_ALL_META_FIELD_NUMBER = 13;
  private boolean notReturnAllMeta_ = false;
  /**
   * <code>bool not_return_all_meta = 13;</code>
   * @return The notReturnAllMeta.
   */
  @Override
  public boolean getNotReturnAllMeta() {
    return notReturnAllMeta_;
  }

  public static final int CONSISTENCY_LEVEL_FIELD_NUMBER = 14;
  private int consistencyLevel_ = 0;
  /**
   * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 14;</code>
   * @return The enum numeric value on the wire for consistencyLevel.
   */
  @Override public int getConsistencyLevelValue() {
    return consistencyLevel_;
  }
  /**
   * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 14;</code>
   * @return The consistencyLevel.
   */
  @Override public ConsistencyLevel getConsistencyLevel() {
    ConsistencyLevel result = ConsistencyLevel.forNumber(consistencyLevel_);
    return result == null ? ConsistencyLevel.UNRECOGNIZED : result;
  }

  public static final int USE_DEFAULT_CONSISTENCY_FIELD_NUMBER = 15;
  private boolean useDefaultConsistency_ = false;
  /**
   * <code>bool use_default_consistency = 15;</code>
   * @return The useDefaultConsistency.
   */
  @Override
  public boolean getUseDefaultConsistency() {
    return useDefaultConsistency_;
  }

  public static final int SEARCH_BY_PRIMARY_KEYS_FIELD_NUMBER = 16;
  private boolean searchByPrimaryKeys_ = false;
  /**
   * <code>bool search_by_primary_keys = 16 [deprecated = true];</code>
   * @deprecated milvus.proto.milvus.SearchRequest.search_by_primary_keys is deprecated.
   * @return The searchByPrimaryKeys.
   */
  @Deprecated @Override
  public boolean getSearchByPrimaryKeys() {
    return searchByPrimaryKeys_;
  }

  public static final int SUB_REQS_FIELD_NUMBER = 17;
  @SuppressWarnings("serial")
  private java.util.List<SubSearchRequest> subReqs_;
  /**
   * <pre>
   * The request items for ann search stage in hybrid search.
   * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
   * </pre>
   *
   * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
   */
  @Override
  public java.util.List<SubSearchRequest> getSubReqsList() {
    return subReqs_;
  }
  /**
   * <pre>
   * The request items for ann search stage in hybrid search.
   * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
   * </pre>
   *
   * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
   */
  @Override
  public java.util.List<? extends SubSearchRequestOrBuilder>
      getSubReqsOrBuilderList() {
    return subReqs_;
  }
  /**
   * <pre>
   * The request items for ann search stage in hybrid search.
   * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
   * </pre>
   *
   * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
   */
  @Override
  public int getSubReqsCount() {
    return subReqs_.size();
  }
  /**
   * <pre>
   * The request items for ann search stage in hybrid search.
   * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
   * </pre>
   *
   * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
   */
  @Override
  public SubSearchRequest getSubReqs(int index) {
    return subReqs_.get(index);
  }
  /**
   * <pre>
   * The request items for ann search stage in hybrid search.
   * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
   * </pre>
   *
   * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
   */
  @Override
  public SubSearchRequestOrBuilder getSubReqsOrBuilder(
      int index) {
    return subReqs_.get(index);
  }

  public static final int EXPR_TEMPLATE_VALUES_FIELD_NUMBER = 18;
  private static final class ExprTemplateValuesDefaultEntryHolder {
    static final com.google.protobuf.MapEntry<
        String, TemplateValue> defaultEntry =
            com.google.protobuf.MapEntry
            .<String, TemplateValue>newDefaultInstance(
                MilvusProto.internal_static_milvus_proto_milvus_SearchRequest_ExprTemplateValuesEntry_descriptor,
                com.google.protobuf.WireFormat.FieldType.STRING,
                "",
                com.google.protobuf.WireFormat.FieldType.MESSAGE,
                TemplateValue.getDefaultInstance());
  }
  @SuppressWarnings("serial")
  private com.google.protobuf.MapField<
      String, TemplateValue> exprTemplateValues_;
  /**
   * Never allocates: an unset map reads as a shared empty map field, so reading a request without
   * template values creates nothing.
   */
  private com.google.protobuf.MapField<String, TemplateValue>
  internalGetExprTemplateValues() {
    if (exprTemplateValues_ == null) {
      return com.google.protobuf.MapField.emptyMapField(
          ExprTemplateValuesDefaultEntryHolder.defaultEntry);
    }
    return exprTemplateValues_;
  }
  public int getExprTemplateValuesCount() {
    return internalGetExprTemplateValues().getMap().size();
  }
  /**
   * <code>map&lt;string, .milvus.proto.planpb.TemplateValue&gt; expr_template_values = 18;</code>
   */
  @Override
  public boolean containsExprTemplateValues(
      String key) {
    // Map keys may not be null; the null check runs before the lookup so the message names the bad
    // argument.
    if (key == null) { throw new NullPointerException("map key"); }
    return internalGetExprTemplateValues().getMap().containsKey(key);
  }
  /**
   * Use {@link #getExprTemplateValuesMap()} instead.
   */
  @Deprecated
  @Override
  public java.util.Map<String, TemplateValue> getExprTemplateValues() {
    return getExprTemplateValuesMap();
  }
  /**
   * <code>map&lt;string, .milvus.proto.planpb.TemplateValue&gt; expr_template_values = 18;</code>
   */
  @Override
  public java.util.Map<String, TemplateValue> getExprTemplateValuesMap() {
    return internalGetExprTemplateValues().getMap();
  }
  /**
   * <code>map&lt;string, .milvus.proto.planpb.TemplateValue&gt; expr_template_values = 18;</code>
   */
  @Override
  public /* nullable */
TemplateValue getExprTemplateValuesOrDefault(
      String key,
      /* nullable */
TemplateValue defaultValue) {
    if (key == null) { throw new NullPointerException("map key"); }
    java.util.Map<String, TemplateValue> map =
        internalGetExprTemplateValues().getMap();
    // containsKey is checked first so that an entry present in the map is returned as stored, and
    // defaultValue is used only for missing keys.
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }
  /**
   * <code>map&lt;string, .milvus.proto.planpb.TemplateValue&gt; expr_template_values = 18;</code>
   */
  @Override
  public TemplateValue getExprTemplateValuesOrThrow(
      String key) {
    if (key == null) { throw new NullPointerException("map key"); }
    java.util.Map<String, TemplateValue> map =
        internalGetExprTemplateValues().getMap();
    if (!map.containsKey(key)) {
      // A missing key throws IllegalArgumentException with no message rather than returning null.
      throw new IllegalArgumentException();
    }
    return map.get(key);
  }

  public static final int FUNCTION_SCORE_FIELD_NUMBER = 19;
  private FunctionScore functionScore_;
  /**
   * <code>.milvus.proto.milvus.FunctionScore function_score = 19;</code>
   * @return Whether the functionScore field is set.
   */
  @Override
  public boolean hasFunctionScore() {
    // On the message side function_score is bit 0x2, although the builder keeps it at 0x00080000.
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <code>.milvus.proto.milvus.FunctionScore function_score = 19;</code>
   * @return The functionScore.
   */
  @Override
  public FunctionScore getFunctionScore() {
    return functionScore_ == null ? FunctionScore.getDefaultInstance() : functionScore_;
  }
  /**
   * <code>.milvus.proto.milvus.FunctionScore function_score = 19;</code>
   */
  @Override
  public FunctionScoreOrBuilder getFunctionScoreOrBuilder() {
    return functionScore_ == null ? FunctionScore.getDefaultInstance() : functionScore_;
  }

  public static final int NAMESPACE_FIELD_NUMBER = 20;
  @SuppressWarnings("serial")
  private volatile Object namespace_ = "";
  /**
   * <code>optional string namespace = 20;</code>
   * @return Whether the namespace field is set.
   */
  @Override
  public boolean hasNamespace() {
    // Set only when the builder's namespace bit was set; an empty namespace still counts as
    // present.
    return ((bitField0_ & 0x00000004) != 0);
  }
  /**
   * <code>optional string namespace = 20;</code>
   * @return The namespace.
   */
  @Override
  public String getNamespace() {
    // Same lazy String/ByteString caching as db_name. Presence is tracked separately by bit 0x4,
    // not by the value.
    Object ref = namespace_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs =
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      namespace_ = s;
      return s;
    }
  }
  /**
   * <code>optional string namespace = 20;</code>
   * @return The bytes for namespace.
   */
  @Override
  public com.google.protobuf.ByteString
      getNamespaceBytes() {
    Object ref = namespace_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b =
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      namespace_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int HIGHLIGHTER_FIELD_NUMBER = 21;
  private Highlighter highlighter_;
  /**
   * <code>optional .milvus.proto.milvus.Highlighter highlighter = 21;</code>
   * @return Whether the highlighter field is set.
   */
  @Override
  public boolean hasHighlighter() {
    // Message bit 0x8 marks highlighter; the builder keeps it at 0x00200000.
    return ((bitField0_ & 0x00000008) != 0);
  }
  /**
   * <code>optional .milvus.proto.milvus.Highlighter highlighter = 21;</code>
   * @return The highlighter.
   */
  @Override
  public Highlighter getHighlighter() {
    return highlighter_ == null ? Highlighter.getDefaultInstance() : highlighter_;
  }
  /**
   * <code>optional .milvus.proto.milvus.Highlighter highlighter = 21;</code>
   */
  @Override
  public HighlighterOrBuilder getHighlighterOrBuilder() {
    return highlighter_ == null ? Highlighter.getDefaultInstance() : highlighter_;
  }

  /**
   * -1 means not yet checked, 1 initialized, 0 not. This message has no required fields, so the
   * check always ends with 1.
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

  /**
   * Fields are written in ascending field-number order, which is why ids (22) comes after
   * highlighter (21). Implicit-presence scalars and strings are skipped when they hold their
   * default, while base, function_score, namespace and highlighter are written whenever their bit
   * is set.
   */
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(1, getBase());
    }
    // db_name has no explicit presence, so an empty string is never written, and after a round
    // trip it cannot be told apart from an unset value.
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(dbName_)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 2, dbName_);
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(collectionName_)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 3, collectionName_);
    }
    for (int i = 0; i < partitionNames_.size(); i++) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 4, partitionNames_.getRaw(i));
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(dsl_)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 5, dsl_);
    }
    if (searchInputCase_ == 6) {
      output.writeBytes(
          6, (com.google.protobuf.ByteString) searchInput_);
    }
    // A dsl_type equal to DslType.Dsl is not written at all, and a reader then sees the field's
    // default.
    if (dslType_ != DslType.Dsl.getNumber()) {
      output.writeEnum(7, dslType_);
    }
    for (int i = 0; i < outputFields_.size(); i++) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 8, outputFields_.getRaw(i));
    }
    for (int i = 0; i < searchParams_.size(); i++) {
      output.writeMessage(9, searchParams_.get(i));
    }
    // uint64 is held in a Java long, so values of 2^63 and above appear negative. 2^63 itself
    // reads as Long.MIN_VALUE, and the zero check still works because it does not depend on sign.
    if (travelTimestamp_ != 0L) {
      output.writeUInt64(10, travelTimestamp_);
    }
    if (guaranteeTimestamp_ != 0L) {
      output.writeUInt64(11, guaranteeTimestamp_);
    }
    if (nq_ != 0L) {
      output.writeInt64(12, nq_);
    }
    if (notReturnAllMeta_ != false) {
      output.writeBool(13, notReturnAllMeta_);
    }
    // A consistency_level equal to ConsistencyLevel.Strong is omitted, so a reader cannot tell it
    // from an unset level.
    if (consistencyLevel_ != ConsistencyLevel.Strong.getNumber()) {
      output.writeEnum(14, consistencyLevel_);
    }
    if (useDefaultConsistency_ != false) {
      output.writeBool(15, useDefaultConsistency_);
    }
    if (searchByPrimaryKeys_ != false) {
      output.writeBool(16, searchByPrimaryKeys_);
    }
    for (int i = 0; i < subReqs_.size(); i++) {
      output.writeMessage(17, subReqs_.get(i));
    }
    // Map entries are written as repeated field-18 entry messages, using the shared default entry
    // for the key and value types.
    com.google.protobuf.GeneratedMessageV3
      .serializeStringMapTo(
        output,
        internalGetExprTemplateValues(),
        ExprTemplateValuesDefaultEntryHolder.defaultEntry,
        18);
    if (((bitField0_ & 0x00000002) != 0)) {
      output.writeMessage(19, getFunctionScore());
    }
    // namespace has explicit presence: it is written whenever its bit is set, even as an empty
    // string, which db_name and dsl never are.
    if (((bitField0_ & 0x00000004) != 0)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 20, namespace_);
    }
    if (((bitField0_ & 0x00000008) != 0)) {
      output.writeMessage(21, getHighlighter());
    }
    // Only one of placeholder_group and ids can be written, because both read the same
    // searchInput_ slot guarded by searchInputCase_.
    if (searchInputCase_ == 22) {
      output.writeMessage(22, (IDs) searchInput_);
    }
    getUnknownFields().writeTo(output);
  }

  /**
   * Must count exactly the fields writeTo writes, under the same conditions. Length prefixes of
   * enclosing messages are taken from this number, and any mismatch corrupts the output stream.
   */
  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    // The message never changes after it is built, so the size is computed once; -1 marks "not
    // computed yet".
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(1, getBase());
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(dbName_)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(2, dbName_);
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(collectionName_)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(3, collectionName_);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < partitionNames_.size(); i++) {
        dataSize += computeStringSizeNoTag(partitionNames_.getRaw(i));
      }
      size += dataSize;
      // Every element of partition_names carries its own one-byte tag, since (4 << 3) | 2 = 34
      // fits in a single varint byte. For example, the names "a" and "bc" cost (1+1) + (1+2) for
      // length and bytes, plus 2 tag bytes, which is 7 in all.
      size += 1 * getPartitionNamesList().size();
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(dsl_)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(5, dsl_);
    }
    if (searchInputCase_ == 6) {
      size += com.google.protobuf.CodedOutputStream
        .computeBytesSize(
            6, (com.google.protobuf.ByteString) searchInput_);
    }
    if (dslType_ != DslType.Dsl.getNumber()) {
      size += com.google.protobuf.CodedOutputStream
        .computeEnumSize(7, dslType_);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < outputFields_.size(); i++) {
        dataSize += computeStringSizeNoTag(outputFields_.getRaw(i));
      }
      size += dataSize;
      // Field 8 gives tag (8 << 3) | 2 = 66, still one byte per element, so the same one-byte tag
      // count applies.
      size += 1 * getOutputFieldsList().size();
    }
    for (int i = 0; i < searchParams_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(9, searchParams_.get(i));
    }
    if (travelTimestamp_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeUInt64Size(10, travelTimestamp_);
    }
    if (guaranteeTimestamp_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeUInt64Size(11, guaranteeTimestamp_);
    }
    // nq is a signed int64 written as a plain varint, so any negative value takes the full 10
    // bytes. For example, nq = -1 costs 1 tag byte plus 10, which is 11 bytes.
    if (nq_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(12, nq_);
    }
    if (notReturnAllMeta_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(13, notReturnAllMeta_);
    }
    if (consistencyLevel_ != ConsistencyLevel.Strong.getNumber()) {
      size += com.google.protobuf.CodedOutputStream
        .computeEnumSize(14, consistencyLevel_);
    }
    if (useDefaultConsistency_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(15, useDefaultConsistency_);
    }
    // Field numbers from 16 up need a two-byte tag. (16 << 3) | 0 = 128 does not fit in 7 bits, so
    // a true search_by_primary_keys costs 2 + 1 = 3 bytes.
    if (searchByPrimaryKeys_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(16, searchByPrimaryKeys_);
    }
    for (int i = 0; i < subReqs_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(17, subReqs_.get(i));
    }
    // Each map entry is sized as a small message with a key and a value, so every entry is built
    // here just to measure it. The cost grows with the number of template values on every size
    // computation that is not memoized.
    for (java.util.Map.Entry<String, TemplateValue> entry
         : internalGetExprTemplateValues().getMap().entrySet()) {
      com.google.protobuf.MapEntry<String, TemplateValue>
      exprTemplateValues__ = ExprTemplateValuesDefaultEntryHolder.defaultEntry.newBuilderForType()
          .setKey(entry.getKey())
          .setValue(entry.getValue())
          .build();
      size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(18, exprTemplateValues__);
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(19, getFunctionScore());
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(20, namespace_);
    }
    if (((bitField0_ & 0x00000008) != 0)) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(21, getHighlighter());
    }
    if (searchInputCase_ == 22) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(22, (IDs) searchInput_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Two requests are equal only if every field matches, including presence of base,
   * function_score, namespace and highlighter, the oneof branch and the unknown fields. Any other
   * object type is handed to the reflective comparison in the superclass.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof SearchRequest)) {
      return super.equals(obj);
    }
    SearchRequest other = (SearchRequest) obj;

    if (hasBase() != other.hasBase()) return false;
    if (hasBase()) {
      if (!getBase()
          .equals(other.getBase())) return false;
    }
    if (!getDbName()
        .equals(other.getDbName())) return false;
    if (!getCollectionName()
        .equals(other.getCollectionName())) return false;
    if (!getPartitionNamesList()
        .equals(other.getPartitionNamesList())) return false;
    if (!getDsl()
        .equals(other.getDsl())) return false;
    // Enums are compared by raw wire number, so two unrecognized values compare equal only when
    // their numbers match.
    if (dslType_ != other.dslType_) return false;
    if (!getOutputFieldsList()
        .equals(other.getOutputFieldsList())) return false;
    if (!getSearchParamsList()
        .equals(other.getSearchParamsList())) return false;
    if (getTravelTimestamp()
        != other.getTravelTimestamp()) return false;
    if (getGuaranteeTimestamp()
        != other.getGuaranteeTimestamp()) return false;
    if (getNq()
        != other.getNq()) return false;
    if (getNotReturnAllMeta()
        != other.getNotReturnAllMeta()) return false;
    if (consistencyLevel_ != other.consistencyLevel_) return false;
    if (getUseDefaultConsistency()
        != other.getUseDefaultConsistency()) return false;
    if (getSearchByPrimaryKeys()
        != other.getSearchByPrimaryKeys()) return false;
    if (!getSubReqsList()
        .equals(other.getSubReqsList())) return false;
    if (!internalGetExprTemplateValues().equals(
        other.internalGetExprTemplateValues())) return false;
    if (hasFunctionScore() != other.hasFunctionScore()) return false;
    if (hasFunctionScore()) {
      if (!getFunctionScore()
          .equals(other.getFunctionScore())) return false;
    }
    if (hasNamespace() != other.hasNamespace()) return false;
    if (hasNamespace()) {
      if (!getNamespace()
          .equals(other.getNamespace())) return false;
    }
    if (hasHighlighter() != other.hasHighlighter()) return false;
    if (hasHighlighter()) {
      if (!getHighlighter()
          .equals(other.getHighlighter())) return false;
    }
    // searchInputCase_ only ever holds 0, 6 or 22 in this class, so getSearchInputCase() is never
    // null here. The branch is compared before the value, so placeholder bytes never compare
    // against ids.
    if (!getSearchInputCase().equals(other.getSearchInputCase())) {
      return false;
    }
    switch (searchInputCase_) {
      case 6:
        if (!getPlaceholderGroup()
            .equals(other.getPlaceholderGroup())) return false;
        break;
      case 22:
        if (!getIds()
            .equals(other.getIds())) return false;
        break;
      case 0:
      default:
    }
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  /**
   * The hash mixes the same fields equals compares, and skips absent optionals and empty repeated
   * or map fields the same way, so equal messages hash equal.
   */
  @Override
  public int hashCode() {
    // Zero doubles as "not computed". A message whose hash happens to be 0 recomputes it on every
    // call but always gets the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor keeps messages of different types with the same field values from
    // colliding.
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasBase()) {
      hash = (37 * hash) + BASE_FIELD_NUMBER;
      hash = (53 * hash) + getBase().hashCode();
    }
    hash = (37 * hash) + DB_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getDbName().hashCode();
    hash = (37 * hash) + COLLECTION_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getCollectionName().hashCode();
    // Empty lists add nothing, so an empty repeated field hashes the same as one that was never
    // touched.
    if (getPartitionNamesCount() > 0) {
      hash = (37 * hash) + PARTITION_NAMES_FIELD_NUMBER;
      hash = (53 * hash) + getPartitionNamesList().hashCode();
    }
    hash = (37 * hash) + DSL_FIELD_NUMBER;
    hash = (53 * hash) + getDsl().hashCode();
    hash = (37 * hash) + DSL_TYPE_FIELD_NUMBER;
    hash = (53 * hash) + dslType_;
    if (getOutputFieldsCount() > 0) {
      hash = (37 * hash) + OUTPUT_FIELDS_FIELD_NUMBER;
      hash = (53 * hash) + getOutputFieldsList().hashCode();
    }
    if (getSearchParamsCount() > 0) {
      hash = (37 * hash) + SEARCH_PARAMS_FIELD_NUMBER;
      hash = (53 * hash) + getSearchParamsList().hashCode();
    }
    hash = (37 * hash) + TRAVEL_TIMESTAMP_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getTravelTimestamp());
    hash = (37 * hash) + GUARANTEE_TIMESTAMP_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getGuaranteeTimestamp());
    hash = (37 * hash) + NQ_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getNq());
    hash = (37 * hash) + NOT_RETURN_ALL_META_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getNotReturnAllMeta());
    hash = (37 * hash) + CONSISTENCY_LEVEL_FIELD_NUMBER;
    hash = (53 * hash) + consistencyLevel_;
    hash = (37 * hash) + USE_DEFAULT_CONSISTENCY_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getUseDefaultConsistency());
    hash = (37 * hash) + SEARCH_BY_PRIMARY_KEYS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getSearchByPrimaryKeys());
    if (getSubReqsCount() > 0) {
      hash = (37 * hash) + SUB_REQS_FIELD_NUMBER;
      hash = (53 * hash) + getSubReqsList().hashCode();
    }
    if (!internalGetExprTemplateValues().getMap().isEmpty()) {
      hash = (37 * hash) + EXPR_TEMPLATE_VALUES_FIELD_NUMBER;
      hash = (53 * hash) + internalGetExprTemplateValues().hashCode();
    }
    if (hasFunctionScore()) {
      hash = (37 * hash) + FUNCTION_SCORE_FIELD_NUMBER;
      hash = (53 * hash) + getFunctionScore().hashCode();
    }
    if (hasNamespace()) {
      hash = (37 * hash) + NAMESPACE_FIELD_NUMBER;
      hash = (53 * hash) + getNamespace().hashCode();
    }
    if (hasHighlighter()) {
      hash = (37 * hash) + HIGHLIGHTER_FIELD_NUMBER;
      hash = (53 * hash) + getHighlighter().hashCode();
    }
    switch (searchInputCase_) {
      case 6:
        hash = (37 * hash) + PLACEHOLDER_GROUP_FIELD_NUMBER;
        hash = (53 * hash) + getPlaceholderGroup().hashCode();
        break;
      case 22:
        hash = (37 * hash) + IDS_FIELD_NUMBER;
        hash = (53 * hash) + getIds().hashCode();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static SearchRequest parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SearchRequest parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SearchRequest parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SearchRequest parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SearchRequest parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SearchRequest parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SearchRequest parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SearchRequest parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static SearchRequest parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static SearchRequest parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static SearchRequest parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SearchRequest parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(SearchRequest prototype) {
    // Starts from the defaults and applies the prototype using the merge rules, so only
    // non-default and present fields are carried over.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it gets a fresh builder instead of going
    // through a merge.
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
   * <pre>
   *
   *  @return MilvusService.Search
   * </pre>
   *
   * Protobuf type {@code milvus.proto.milvus.SearchRequest}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:milvus.proto.milvus.SearchRequest)
      SearchRequestOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return MilvusProto.internal_static_milvus_proto_milvus_SearchRequest_descriptor;
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    protected com.google.protobuf.MapFieldReflectionAccessor internalGetMapFieldReflection(
        int number) {
      // Same single map field as on the message side; any other number throws.
      switch (number) {
        case 18:
          return internalGetExprTemplateValues();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    @SuppressWarnings({"rawtypes"})
    @Override
    protected com.google.protobuf.MapFieldReflectionAccessor internalGetMutableMapFieldReflection(
        int number) {
      switch (number) {
        case 18:
          return internalGetMutableExprTemplateValues();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MilvusProto.internal_static_milvus_proto_milvus_SearchRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SearchRequest.class, SearchRequest.Builder.class);
    }

    // Construct using io.milvus.grpc.SearchRequest.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * Under protobuf's alwaysUseFieldBuilders switch, every nested field starts in field-builder
     * form instead of plain-value form.
     */
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getBaseFieldBuilder();
        getSearchParamsFieldBuilder();
        getSubReqsFieldBuilder();
        getFunctionScoreFieldBuilder();
        getHighlighterFieldBuilder();
      }
    }
    /**
     * Resets every field to its proto default. Nested single-field builders are disposed so that
     * they stop reporting changes to this builder, while repeated and ids builders are kept and
     * only emptied.
     */
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      base_ = null;
      if (baseBuilder_ != null) {
        baseBuilder_.dispose();
        baseBuilder_ = null;
      }
      dbName_ = "";
      collectionName_ = "";
      partitionNames_ = com.google.protobuf.LazyStringArrayList.emptyList();
      dsl_ = "";
      // The ids builder is cleared rather than disposed; the oneof case itself is reset to 0 at
      // the end of clear().
      if (idsBuilder_ != null) {
        idsBuilder_.clear();
      }
      dslType_ = 0;
      outputFields_ = com.google.protobuf.LazyStringArrayList.emptyList();
      if (searchParamsBuilder_ == null) {
        searchParams_ = java.util.Collections.emptyList();
      } else {
        searchParams_ = null;
        searchParamsBuilder_.clear();
      }
      // Clearing the owned bit means the next add copies the shared empty list instead of writing
      // into it.
      bitField0_ = (bitField0_ & ~0x00000200);
      travelTimestamp_ = 0L;
      guaranteeTimestamp_ = 0L;
      nq_ = 0L;
      notReturnAllMeta_ = false;
      consistencyLevel_ = 0;
      useDefaultConsistency_ = false;
      searchByPrimaryKeys_ = false;
      if (subReqsBuilder_ == null) {
        subReqs_ = java.util.Collections.emptyList();
      } else {
        subReqs_ = null;
        subReqsBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00020000);
      internalGetMutableExprTemplateValues().clear();
      functionScore_ = null;
      if (functionScoreBuilder_ != null) {
        functionScoreBuilder_.dispose();
        functionScoreBuilder_ = null;
      }
      namespace_ = "";
      highlighter_ = null;
      if (highlighterBuilder_ != null) {
        highlighterBuilder_.dispose();
        highlighterBuilder_ = null;
      }
      searchInputCase_ = 0;
      searchInput_ = null;
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return MilvusProto.internal_static_milvus_proto_milvus_SearchRequest_descriptor;
    }

    @Override
    public SearchRequest getDefaultInstanceForType() {
      return SearchRequest.getDefaultInstance();
    }

    @Override
    public SearchRequest build() {
      // Always succeeds for this type, since isInitialized() is always true, but it keeps the
      // contract of build().
      SearchRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public SearchRequest buildPartial() {
      SearchRequest result = new SearchRequest(this);
      buildPartialRepeatedFields(result);
      // When no builder bit is set, nothing was touched since the last clear. The result then
      // keeps the defaults from the private constructor, so the whole copy step can be skipped.
      if (bitField0_ != 0) { buildPartial0(result); }
      buildPartialOneofs(result);
      onBuilt();
      return result;
    }

    /**
     * Repeated message fields are handed to the result without copying. A plain list is wrapped
     * unmodifiable, and its "owned" bit is cleared so that the builder's next write copies it
     * first. Without that, later builder edits would leak into an already built, supposedly
     * immutable message.
     */
    private void buildPartialRepeatedFields(SearchRequest result) {
      if (searchParamsBuilder_ == null) {
        if (((bitField0_ & 0x00000200) != 0)) {
          searchParams_ = java.util.Collections.unmodifiableList(searchParams_);
          bitField0_ = (bitField0_ & ~0x00000200);
        }
        result.searchParams_ = searchParams_;
      } else {
        result.searchParams_ = searchParamsBuilder_.build();
      }
      if (subReqsBuilder_ == null) {
        if (((bitField0_ & 0x00020000) != 0)) {
          subReqs_ = java.util.Collections.unmodifiableList(subReqs_);
          bitField0_ = (bitField0_ & ~0x00020000);
        }
        result.subReqs_ = subReqs_;
      } else {
        result.subReqs_ = subReqsBuilder_.build();
      }
    }

    /**
     * Translates the builder's presence bits into the message's smaller bit layout. The builder
     * keeps one bit per field. For example, 0x00080000 is function_score and 0x00100000 is
     * namespace. The message keeps bits only for fields with explicit presence: 0x1 base, 0x2
     * function_score, 0x4 namespace and 0x8 highlighter. Reusing a builder bit value on the
     * message side would make the has-methods report the wrong field.
     */
    private void buildPartial0(SearchRequest result) {
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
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
        // The list is frozen before the message shares it; the builder's next write copies it
        // instead of changing the built message.
        partitionNames_.makeImmutable();
        result.partitionNames_ = partitionNames_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.dsl_ = dsl_;
      }
      if (((from_bitField0_ & 0x00000080) != 0)) {
        result.dslType_ = dslType_;
      }
      if (((from_bitField0_ & 0x00000100) != 0)) {
        outputFields_.makeImmutable();
        result.outputFields_ = outputFields_;
      }
      if (((from_bitField0_ & 0x00000400) != 0)) {
        result.travelTimestamp_ = travelTimestamp_;
      }
      if (((from_bitField0_ & 0x00000800) != 0)) {
        result.guaranteeTimestamp_ = guaranteeTimestamp_;
      }
      if (((from_bitField0_ & 0x00001000) != 0)) {
        result.nq_ = nq_;
      }
      if (((from_bitField0_ & 0x00002000) != 0)) {
        result.notReturnAllMeta_ = notReturnAllMeta_;
      }
      if (((from_bitField0_ & 0x00004000) != 0)) {
        result.consistencyLevel_ = consistencyLevel_;
      }
      if (((from_bitField0_ & 0x00008000) != 0)) {
        result.useDefaultConsistency_ = useDefaultConsistency_;
      }
      if (((from_bitField0_ & 0x00010000) != 0)) {
        result.searchByPrimaryKeys_ = searchByPrimaryKeys_;
      }
      if (((from_bitField0_ & 0x00040000) != 0)) {
        result.exprTemplateValues_ = internalGetExprTemplateValues().build(
            ExprTemplateValuesDefaultEntryHolder.defaultEntry);
      }
      if (((from_bitField0_ & 0x00080000) != 0)) {
        result.functionScore_ = functionScoreBuilder_ == null
            ? functionScore_ : functionScoreBuilder_.build();
        to_bitField0_ |= 0x00000002;
      }
      if (((from_bitField0_ & 0x00100000) != 0)) {
        result.namespace_ = namespace_;
        to_bitField0_ |= 0x00000004;
      }
      if (((from_bitField0_ & 0x00200000) != 0)) {
        result.highlighter_ = highlighterBuilder_ == null
            ? highlighter_ : highlighterBuilder_.build();
        to_bitField0_ |= 0x00000008;
      }
      result.bitField0_ |= to_bitField0_;
    }

    /**
     * The oneof is copied outside the bit mask because its state lives in searchInputCase_, not in
     * bitField0_. If ids is held in a nested builder, searchInput_ is null at this point, so the
     * value must come from idsBuilder_.build().
     */
    private void buildPartialOneofs(SearchRequest result) {
      // The oneof case is always copied, even when no builder bit is set.
      result.searchInputCase_ = searchInputCase_;
      result.searchInput_ = this.searchInput_;
      if (searchInputCase_ == 22 &&
          idsBuilder_ != null) {
        // A nested ids builder overrides searchInput_, which is null while that builder exists.
        result.searchInput_ = idsBuilder_.build();
      }
    }

    @Override
    public Builder clone() {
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
      // Other message types go through the reflective merge in the superclass, which matches
      // fields by descriptor.
      if (other instanceof SearchRequest) {
        return mergeFrom((SearchRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Merge rules: plain scalars and strings are copied only when the other side holds a
     * non-default value, so a merge can never reset a field to its default. Repeated fields are
     * appended in order, map entries are overlaid with the other side winning on equal keys, and
     * singular messages are merged field by field.
     */
    public Builder mergeFrom(SearchRequest other) {
      // Merging the shared default instance would change nothing, so it returns early without
      // firing onChanged().
      if (other == SearchRequest.getDefaultInstance()) return this;
      if (other.hasBase()) {
        mergeBase(other.getBase());
      }
      // Empty strings in the other message are not copied, so merging can never blank out a name
      // already set here.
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
      // If this builder's list is empty, it simply adopts the other message's immutable list
      // without copying. The owned bit stays clear for that shared list, so the next add goes
      // through ensurePartitionNamesIsMutable and copies first.
      if (!other.partitionNames_.isEmpty()) {
        if (partitionNames_.isEmpty()) {
          partitionNames_ = other.partitionNames_;
          bitField0_ |= 0x00000008;
        } else {
          ensurePartitionNamesIsMutable();
          partitionNames_.addAll(other.partitionNames_);
        }
        onChanged();
      }
      if (!other.getDsl().isEmpty()) {
        dsl_ = other.dsl_;
        bitField0_ |= 0x00000010;
        onChanged();
      }
      // dsl_type is copied only when its raw number is nonzero; an explicit zero in the other
      // message leaves this builder's value alone.
      if (other.dslType_ != 0) {
        setDslTypeValue(other.getDslTypeValue());
      }
      if (!other.outputFields_.isEmpty()) {
        if (outputFields_.isEmpty()) {
          outputFields_ = other.outputFields_;
          bitField0_ |= 0x00000100;
        } else {
          ensureOutputFieldsIsMutable();
          outputFields_.addAll(other.outputFields_);
        }
        onChanged();
      }
      if (searchParamsBuilder_ == null) {
        if (!other.searchParams_.isEmpty()) {
          // An empty own list is replaced by the other message's list, and the owned bit is
          // cleared because that list belongs to the other message and must not be mutated in
          // place.
          if (searchParams_.isEmpty()) {
            searchParams_ = other.searchParams_;
            bitField0_ = (bitField0_ & ~0x00000200);
          } else {
            ensureSearchParamsIsMutable();
            searchParams_.addAll(other.searchParams_);
          }
          onChanged();
        }
      } else {
        // When a repeated field builder exists but holds nothing, it is dropped and the other list
        // is adopted directly, which is cheaper than adding element by element. The field builder
        // is recreated at once only under alwaysUseFieldBuilders.
        if (!other.searchParams_.isEmpty()) {
          if (searchParamsBuilder_.isEmpty()) {
            searchParamsBuilder_.dispose();
            searchParamsBuilder_ = null;
            searchParams_ = other.searchParams_;
            bitField0_ = (bitField0_ & ~0x00000200);
            searchParamsBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getSearchParamsFieldBuilder() : null;
          } else {
            searchParamsBuilder_.addAllMessages(other.searchParams_);
          }
        }
      }
      // Zero timestamps and nq are not merged, so a zero from the other message never overwrites a
      // nonzero value here.
      if (other.getTravelTimestamp() != 0L) {
        setTravelTimestamp(other.getTravelTimestamp());
      }
      if (other.getGuaranteeTimestamp() != 0L) {
        setGuaranteeTimestamp(other.getGuaranteeTimestamp());
      }
      if (other.getNq() != 0L) {
        setNq(other.getNq());
      }
      if (other.getNotReturnAllMeta() != false) {
        setNotReturnAllMeta(other.getNotReturnAllMeta());
      }
      if (other.consistencyLevel_ != 0) {
        setConsistencyLevelValue(other.getConsistencyLevelValue());
      }
      if (other.getUseDefaultConsistency() != false) {
        setUseDefaultConsistency(other.getUseDefaultConsistency());
      }
      if (other.getSearchByPrimaryKeys() != false) {
        setSearchByPrimaryKeys(other.getSearchByPrimaryKeys());
      }
      if (subReqsBuilder_ == null) {
        if (!other.subReqs_.isEmpty()) {
          if (subReqs_.isEmpty()) {
            subReqs_ = other.subReqs_;
            bitField0_ = (bitField0_ & ~0x00020000);
          } else {
            ensureSubReqsIsMutable();
            subReqs_.addAll(other.subReqs_);
          }
          onChanged();
        }
      } else {
        if (!other.subReqs_.isEmpty()) {
          if (subReqsBuilder_.isEmpty()) {
            subReqsBuilder_.dispose();
            subReqsBuilder_ = null;
            subReqs_ = other.subReqs_;
            bitField0_ = (bitField0_ & ~0x00020000);
            subReqsBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getSubReqsFieldBuilder() : null;
          } else {
            subReqsBuilder_.addAllMessages(other.subReqs_);
          }
        }
      }
      // Entries from the other map overwrite equal keys here. The presence bit is set even when
      // both maps are empty, so buildPartial0 always copies the map after any merge.
      internalGetMutableExprTemplateValues().mergeFrom(
          other.internalGetExprTemplateValues());
      bitField0_ |= 0x00040000;
      if (other.hasFunctionScore()) {
        mergeFunctionScore(other.getFunctionScore());
      }
      // Unlike db_name, namespace is copied whenever it is set, including as an empty string.
      if (other.hasNamespace()) {
        namespace_ = other.namespace_;
        bitField0_ |= 0x00100000;
        onChanged();
      }
      if (other.hasHighlighter()) {
        mergeHighlighter(other.getHighlighter());
      }
      // Inside the oneof, placeholder bytes always replace the current value. Ids are merged into
      // existing ids only if this builder already holds ids; otherwise they replace whatever was
      // selected.
      switch (other.getSearchInputCase()) {
        case PLACEHOLDER_GROUP: {
          setPlaceholderGroup(other.getPlaceholderGroup());
          break;
        }
        case IDS: {
          mergeIds(other.getIds());
          break;
        }
        case SEARCHINPUT_NOT_SET: {
          break;
        }
      }
      // Unknown fields from the other message are added to this builder's own.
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
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag is the field number shifted left three bits, OR'd with the wire type. For
          // example, 10 = (1 << 3) | 2 is base, length-delimited. 56 = (7 << 3) | 0 is dsl_type as
          // a varint. 178 = (22 << 3) | 2 is ids. A tag of 0 means the input has ended.
          int tag = input.readTag();
          switch (tag) {
            // A zero tag ends the loop normally; a message may legally end after any complete
            // field.
            case 0:
              done = true;
              break;
            // Reading into the existing nested builder means a second occurrence of field 1 on the
            // wire is merged into the first rather than replacing it.
            case 10: {
              input.readMessage(
                  getBaseFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              // String fields are parsed with a UTF-8 check, so malformed text fails the parse
              // instead of being stored.
              dbName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 26: {
              collectionName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000004;
              break;
            } // case 26
            case 34: {
              String s = input.readStringRequireUtf8();
              ensurePartitionNamesIsMutable();
              ((com.google.protobuf.AbstractProtobufList<String>)partitionNames_).add(s);
              break;
            } // case 34
            case 42: {
              dsl_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            // Placeholder bytes switch the oneof to case 6 and drop any ids read earlier. When
            // both appear on the wire, the one read last wins.
            case 50: {
              searchInput_ = input.readBytes();
              searchInputCase_ = 6;
              break;
            } // case 50
            case 56: {
              // readEnum stores the raw number with no check against DslType, so unknown values
              // survive a round trip.
              dslType_ = input.readEnum();
              bitField0_ |= 0x00000080;
              break;
            } // case 56
            case 66: {
              String s = input.readStringRequireUtf8();
              ensureOutputFieldsIsMutable();
              ((com.google.protobuf.AbstractProtobufList<String>)outputFields_).add(s);
              break;
            } // case 66
            case 74: {
              KeyValuePair m =
                  input.readMessage(
                      KeyValuePair.parser(),
                      extensionRegistry);
              if (searchParamsBuilder_ == null) {
                ensureSearchParamsIsMutable();
                searchParams_.add(m);
              } else {
                searchParamsBuilder_.addMessage(m);
              }
              break;
            } // case 74
            case 80: {
              // readUInt64 returns the raw 64 bits. A wire value above Long.MAX_VALUE is stored as
              // a negative long and written back unchanged.
              travelTimestamp_ = input.readUInt64();
              bitField0_ |= 0x00000400;
              break;
            } // case 80
            case 88: {
              guaranteeTimestamp_ = input.readUInt64();
              bitField0_ |= 0x00000800;
              break;
            } // case 88
            case 96: {
              nq_ = input.readInt64();
              bitField0_ |= 0x00001000;
              break;
            } // case 96
            case 104: {
              notReturnAllMeta_ = input.readBool();
              bitField0_ |= 0x00002000;
              break;
            } // case 104
            case 112: {
              consistencyLevel_ = input.readEnum();
              bitField0_ |= 0x00004000;
              break;
            } // case 112
            case 120: {
              useDefaultConsistency_ = input.readBool();
              bitField0_ |= 0x00008000;
              break;
            } // case 120
            case 128: {
              searchByPrimaryKeys_ = input.readBool();
              bitField0_ |= 0x00010000;
              break;
            } // case 128
            case 138: {
              SubSearchRequest m =
                  input.readMessage(
                      SubSearchRequest.parser(),
                      extensionRegistry);
              if (subReqsBuilder_ == null) {
                ensureSubReqsIsMutable();
                subReqs_.add(m);
              } else {
                subReqsBuilder_.addMessage(m);
              }
              break;
            } // case 138
            // Each map entry arrives as its own length-delimited message holding a key and a
            // value. Putting it into the builder map means a key seen twice keeps its last value.
            case 146: {
              com.google.protobuf.MapEntry<String, TemplateValue>
              exprTemplateValues__ = input.readMessage(
                  ExprTemplateValuesDefaultEntryHolder.defaultEntry.getParserForType(),
                  extensionRegistry);
              internalGetMutableExprTemplateValues().ensureBuilderMap().put(
                  exprTemplateValues__.getKey(), exprTemplateValues__.getValue());
              bitField0_ |= 0x00040000;
              break;
            } // case 146
            case 154: {
              input.readMessage(
                  getFunctionScoreFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00080000;
              break;
            } // case 154
            case 162: {
              namespace_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00100000;
              break;
            } // case 162
            case 170: {
              input.readMessage(
                  getHighlighterFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00200000;
              break;
            } // case 170
            // Reading ids goes through getIdsFieldBuilder, which selects case 22 and drops earlier
            // placeholder bytes. Repeated ids occurrences are merged into one value.
            case 178: {
              input.readMessage(
                  getIdsFieldBuilder().getBuilder(),
                  extensionRegistry);
              searchInputCase_ = 22;
              break;
            } // case 178
            // Unknown field numbers are kept in the unknown-field set, so they survive a parse and
            // re-serialize. A false return means an end-group tag was read, which ends this
            // message.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Errors from the underlying stream arrive wrapped in InvalidProtocolBufferException;
        // unwrapping rethrows the original IOException when there is one.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder learns of the fields already merged
        // before the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * The builder keeps its own oneof state; it reaches the message only in buildPartialOneofs.
     */
    private int searchInputCase_ = 0;
    private Object searchInput_;
    public SearchInputCase
        getSearchInputCase() {
      return SearchInputCase.forNumber(
          searchInputCase_);
    }

    /**
     * Clears either branch of the oneof. A nested ids builder keeps its contents but is ignored
     * until ids are selected again.
     */
    public Builder clearSearchInput() {
      searchInputCase_ = 0;
      searchInput_ = null;
      onChanged();
      return this;
    }

    private int bitField0_;

    private MsgBase base_;
    private com.google.protobuf.SingleFieldBuilderV3<
        MsgBase, MsgBase.Builder, MsgBaseOrBuilder> baseBuilder_;
    /**
     * <pre>
     * must
     * </pre>
     *
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     * @return Whether the base field is set.
     */
    public boolean hasBase() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <pre>
     * must
     * </pre>
     *
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     * @return The base.
     */
    public MsgBase getBase() {
      if (baseBuilder_ == null) {
        return base_ == null ? MsgBase.getDefaultInstance() : base_;
      } else {
        return baseBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * must
     * </pre>
     *
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    public Builder setBase(MsgBase value) {
      if (baseBuilder_ == null) {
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
     * <pre>
     * must
     * </pre>
     *
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    public Builder setBase(
        MsgBase.Builder builderForValue) {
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
     * <pre>
     * must
     * </pre>
     *
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    public Builder mergeBase(MsgBase value) {
      // A base already set to something other than the default is merged field by field. An unset
      // or default base is simply replaced by the value.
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
     * <pre>
     * must
     * </pre>
     *
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    public Builder clearBase() {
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
     * <pre>
     * must
     * </pre>
     *
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    public MsgBase.Builder getBaseBuilder() {
      // Sets the presence bit before handing out the builder, so an untouched nested builder still
      // makes base count as set.
      bitField0_ |= 0x00000001;
      onChanged();
      return getBaseFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * must
     * </pre>
     *
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    public MsgBaseOrBuilder getBaseOrBuilder() {
      if (baseBuilder_ != null) {
        return baseBuilder_.getMessageOrBuilder();
      } else {
        return base_ == null ?
            MsgBase.getDefaultInstance() : base_;
      }
    }
    /**
     * <pre>
     * must
     * </pre>
     *
     * <code>.milvus.proto.common.MsgBase base = 1;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        MsgBase, MsgBase.Builder, MsgBaseOrBuilder>
        getBaseFieldBuilder() {
      // Switches base from plain-value form to nested-builder form. base_ is nulled because from
      // here the nested builder alone holds the value.
      if (baseBuilder_ == null) {
        baseBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            MsgBase, MsgBase.Builder, MsgBaseOrBuilder>(
                getBase(),
                getParentForChildren(),
                isClean());
        base_ = null;
      }
      return baseBuilder_;
    }

    private Object dbName_ = "";
    /**
     * <code>string db_name = 2;</code>
     * @return The dbName.
     */
    public String getDbName() {
      Object ref = dbName_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        dbName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string db_name = 2;</code>
     * @return The bytes for dbName.
     */
    public com.google.protobuf.ByteString
        getDbNameBytes() {
      Object ref = dbName_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        dbName_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string db_name = 2;</code>
     * @param value The dbName to set.
     * @return This builder for chaining.
     */
    public Builder setDbName(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      dbName_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string db_name = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearDbName() {
      // Resets to the default instance's value, an empty string, and clears the builder bit.
      dbName_ = getDefaultInstance().getDbName();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string db_name = 2;</code>
     * @param value The bytes for dbName to set.
     * @return This builder for chaining.
     */
    public Builder setDbNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected here, matching the UTF-8 check applied when
      // db_name is parsed.
      checkByteStringIsUtf8(value);
      dbName_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    private Object collectionName_ = "";
    /**
     * <code>string collection_name = 3;</code>
     * @return The collectionName.
     */
    public String getCollectionName() {
      Object ref = collectionName_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        collectionName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string collection_name = 3;</code>
     * @return The bytes for collectionName.
     */
    public com.google.protobuf.ByteString
        getCollectionNameBytes() {
      Object ref = collectionName_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        collectionName_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string collection_name = 3;</code>
     * @param value The collectionName to set.
     * @return This builder for chaining.
     */
    public Builder setCollectionName(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      collectionName_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>string collection_name = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearCollectionName() {
      collectionName_ = getDefaultInstance().getCollectionName();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }
    /**
     * <code>string collection_name = 3;</code>
     * @param value The bytes for collectionName to set.
     * @return This builder for chaining.
     */
    public Builder setCollectionNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      collectionName_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

    private com.google.protobuf.LazyStringArrayList partitionNames_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
    /**
     * A list that was made immutable, by building or by getPartitionNamesList(), is copied before
     * any change, so earlier built messages and returned lists stay unchanged.
     */
    private void ensurePartitionNamesIsMutable() {
      if (!partitionNames_.isModifiable()) {
        partitionNames_ = new com.google.protobuf.LazyStringArrayList(partitionNames_);
      }
      bitField0_ |= 0x00000008;
    }
    /**
     * <code>repeated string partition_names = 4;</code>
     * @return A list containing the partitionNames.
     */
    public com.google.protobuf.ProtocolStringList
        getPartitionNamesList() {
      // Freezes the current list before returning it; the next builder write copies it, so the
      // returned list is a snapshot, not a live view.
      partitionNames_.makeImmutable();
      return partitionNames_;
    }
    /**
     * <code>repeated string partition_names = 4;</code>
     * @return The count of partitionNames.
     */
    public int getPartitionNamesCount() {
      return partitionNames_.size();
    }
    /**
     * <code>repeated string partition_names = 4;</code>
     * @param index The index of the element to return.
     * @return The partitionNames at the given index.
     */
    public String getPartitionNames(int index) {
      return partitionNames_.get(index);
    }
    /**
     * <code>repeated string partition_names = 4;</code>
     * @param index The index of the value to return.
     * @return The bytes of the partitionNames at the given index.
     */
    public com.google.protobuf.ByteString
        getPartitionNamesBytes(int index) {
      return partitionNames_.getByteString(index);
    }
    /**
     * <code>repeated string partition_names = 4;</code>
     * @param index The index to set the value at.
     * @param value The partitionNames to set.
     * @return This builder for chaining.
     */
    public Builder setPartitionNames(
        int index, String value) {
      if (value == null) { throw new NullPointerException(); }
      ensurePartitionNamesIsMutable();
      partitionNames_.set(index, value);
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string partition_names = 4;</code>
     * @param value The partitionNames to add.
     * @return This builder for chaining.
     */
    public Builder addPartitionNames(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      ensurePartitionNamesIsMutable();
      partitionNames_.add(value);
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string partition_names = 4;</code>
     * @param values The partitionNames to add.
     * @return This builder for chaining.
     */
    public Builder addAllPartitionNames(
        Iterable<String> values) {
      ensurePartitionNamesIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, partitionNames_);
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string partition_names = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearPartitionNames() {
      partitionNames_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
      bitField0_ = (bitField0_ & ~0x00000008);;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string partition_names = 4;</code>
     * @param value The bytes of the partitionNames to add.
     * @return This builder for chaining.
     */
    public Builder addPartitionNamesBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      ensurePartitionNamesIsMutable();
      partitionNames_.add(value);
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    private Object dsl_ = "";
    /**
     * <code>string dsl = 5;</code>
     * @return The dsl.
     */
    public String getDsl() {
      Object ref = dsl_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        dsl_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string dsl = 5;</code>
     * @return The bytes for dsl.
     */
    public com.google.protobuf.ByteString
        getDslBytes() {
      Object ref = dsl_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        dsl_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string dsl = 5;</code>
     * @param value The dsl to set.
     * @return This builder for chaining.
     */
    public Builder setDsl(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      dsl_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>string dsl = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearDsl() {
      dsl_ = getDefaultInstance().getDsl();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * <code>string dsl = 5;</code>
     * @param value The bytes for dsl to set.
     * @return This builder for chaining.
     */
    public Builder setDslBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      dsl_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    /**
     * <pre>
     * serialized `PlaceholderGroup`
     * </pre>
     *
     * <code>bytes placeholder_group = 6;</code>
     * @return Whether the placeholderGroup field is set.
     */
    public boolean hasPlaceholderGroup() {
      return searchInputCase_ == 6;
    }
    /**
     * <pre>
     * serialized `PlaceholderGroup`
     * </pre>
     *
     * <code>bytes placeholder_group = 6;</code>
     * @return The placeholderGroup.
     */
    public com.google.protobuf.ByteString getPlaceholderGroup() {
      if (searchInputCase_ == 6) {
        return (com.google.protobuf.ByteString) searchInput_;
      }
      return com.google.protobuf.ByteString.EMPTY;
    }
    /**
     * <pre>
     * serialized `PlaceholderGroup`
     * </pre>
     *
     * <code>bytes placeholder_group = 6;</code>
     * @param value The placeholderGroup to set.
     * @return This builder for chaining.
     */
    public Builder setPlaceholderGroup(com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Selects the placeholder branch and drops any ids, including a value held in a nested ids
      // builder, which is ignored while the case is 6.
      searchInputCase_ = 6;
      searchInput_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * serialized `PlaceholderGroup`
     * </pre>
     *
     * <code>bytes placeholder_group = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearPlaceholderGroup() {
      // Does nothing unless placeholder bytes are selected, so it never clears ids.
      if (searchInputCase_ == 6) {
        searchInputCase_ = 0;
        searchInput_ = null;
        onChanged();
      }
      return this;
    }

    private com.google.protobuf.SingleFieldBuilderV3<
        IDs, IDs.Builder, IDsOrBuilder> idsBuilder_;
    /**
     * <code>.milvus.proto.schema.IDs ids = 22;</code>
     * @return Whether the ids field is set.
     */
    @Override
    public boolean hasIds() {
      return searchInputCase_ == 22;
    }
    /**
     * <code>.milvus.proto.schema.IDs ids = 22;</code>
     * @return The ids.
     */
    @Override
    public IDs getIds() {
      // Once a nested ids builder exists, it is read only while case 22 is selected; otherwise the
      // default IDs is returned.
      if (idsBuilder_ == null) {
        if (searchInputCase_ == 22) {
          return (IDs) searchInput_;
        }
        return IDs.getDefaultInstance();
      } else {
        if (searchInputCase_ == 22) {
          return idsBuilder_.getMessage();
        }
        return IDs.getDefaultInstance();
      }
    }
    /**
     * <code>.milvus.proto.schema.IDs ids = 22;</code>
     */
    public Builder setIds(IDs value) {
      // Selects the ids branch of the oneof and drops any placeholder bytes.
      if (idsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        searchInput_ = value;
        onChanged();
      } else {
        idsBuilder_.setMessage(value);
      }
      searchInputCase_ = 22;
      return this;
    }
    /**
     * <code>.milvus.proto.schema.IDs ids = 22;</code>
     */
    public Builder setIds(
        IDs.Builder builderForValue) {
      if (idsBuilder_ == null) {
        searchInput_ = builderForValue.build();
        onChanged();
      } else {
        idsBuilder_.setMessage(builderForValue.build());
      }
      searchInputCase_ = 22;
      return this;
    }
    /**
     * <code>.milvus.proto.schema.IDs ids = 22;</code>
     */
    public Builder mergeIds(IDs value) {
      // Without a nested builder, existing non-default ids are merged into a new copy; anything
      // else, including placeholder input, is replaced by value. With a nested builder, merging
      // happens only when ids are already selected.
      if (idsBuilder_ == null) {
        if (searchInputCase_ == 22 &&
            searchInput_ != IDs.getDefaultInstance()) {
          searchInput_ = IDs.newBuilder((IDs) searchInput_)
              .mergeFrom(value).buildPartial();
        } else {
          searchInput_ = value;
        }
        onChanged();
      } else {
        if (searchInputCase_ == 22) {
          idsBuilder_.mergeFrom(value);
        } else {
          idsBuilder_.setMessage(value);
        }
      }
      searchInputCase_ = 22;
      return this;
    }
    /**
     * <code>.milvus.proto.schema.IDs ids = 22;</code>
     */
    public Builder clearIds() {
      // With a nested builder, its contents are cleared even when placeholder bytes are selected,
      // though the oneof case is reset only if ids were selected.
      if (idsBuilder_ == null) {
        if (searchInputCase_ == 22) {
          searchInputCase_ = 0;
          searchInput_ = null;
          onChanged();
        }
      } else {
        if (searchInputCase_ == 22) {
          searchInputCase_ = 0;
          searchInput_ = null;
        }
        idsBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.milvus.proto.schema.IDs ids = 22;</code>
     */
    public IDs.Builder getIdsBuilder() {
      return getIdsFieldBuilder().getBuilder();
    }
    /**
     * <code>.milvus.proto.schema.IDs ids = 22;</code>
     */
    @Override
    public IDsOrBuilder getIdsOrBuilder() {
      if ((searchInputCase_ == 22) && (idsBuilder_ != null)) {
        return idsBuilder_.getMessageOrBuilder();
      } else {
        if (searchInputCase_ == 22) {
          return (IDs) searchInput_;
        }
        return IDs.getDefaultInstance();
      }
    }
    /**
     * <code>.milvus.proto.schema.IDs ids = 22;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        IDs, IDs.Builder, IDsOrBuilder>
        getIdsFieldBuilder() {
      // Asking for the ids field builder selects the ids branch of the oneof. Any stored
      // placeholder_group bytes are discarded and replaced by an empty IDs. Calling
      // getIdsBuilder() alone is enough to switch the request from placeholder input to ids input.
      if (idsBuilder_ == null) {
        if (!(searchInputCase_ == 22)) {
          searchInput_ = IDs.getDefaultInstance();
        }
        idsBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            IDs, IDs.Builder, IDsOrBuilder>(
                (IDs) searchInput_,
                getParentForChildren(),
                isClean());
        // From here on the nested builder is the only holder of the ids value, and searchInput_
        // stays null while the case is 22.
        searchInput_ = null;
      }
      searchInputCase_ = 22;
      onChanged();
      return idsBuilder_;
    }

    private int dslType_ = 0;
    /**
     * <code>.milvus.proto.common.DslType dsl_type = 7;</code>
     * @return The enum numeric value on the wire for dslType.
     */
    @Override public int getDslTypeValue() {
      return dslType_;
    }
    /**
     * <code>.milvus.proto.common.DslType dsl_type = 7;</code>
     * @param value The enum numeric value on the wire for dslType to set.
     * @return This builder for chaining.
     */
    public Builder setDslTypeValue(int value) {
      // Any int is accepted, including numbers DslType does not define; getDslType() then reports
      // UNRECOGNIZED.
      dslType_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.common.DslType dsl_type = 7;</code>
     * @return The dslType.
     */
    @Override
    public DslType getDslType() {
      DslType result = DslType.forNumber(dslType_);
      return result == null ? DslType.UNRECOGNIZED : result;
    }
    /**
     * <code>.milvus.proto.common.DslType dsl_type = 7;</code>
     * @param value The dslType to set.
     * @return This builder for chaining.
     */
    public Builder setDslType(DslType value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000080;
      dslType_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.common.DslType dsl_type = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearDslType() {
      bitField0_ = (bitField0_ & ~0x00000080);
      dslType_ = 0;
      onChanged();
      return this;
    }

    private com.google.protobuf.LazyStringArrayList outputFields_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
    private void ensureOutputFieldsIsMutable() {
      if (!outputFields_.isModifiable()) {
        outputFields_ = new com.google.protobuf.LazyStringArrayList(outputFields_);
      }
      bitField0_ |= 0x00000100;
    }
    /**
     * <code>repeated string output_fields = 8;</code>
     * @return A list containing the outputFields.
     */
    public com.google.protobuf.ProtocolStringList
        getOutputFieldsList() {
      // Same snapshot rule as partition names: freezing here makes the next write copy the list.
      outputFields_.makeImmutable();
      return outputFields_;
    }
    /**
     * <code>repeated string output_fields = 8;</code>
     * @return The count of outputFields.
     */
    public int getOutputFieldsCount() {
      return outputFields_.size();
    }
    /**
     * <code>repeated string output_fields = 8;</code>
     * @param index The index of the element to return.
     * @return The outputFields at the given index.
     */
    public String getOutputFields(int index) {
      return outputFields_.get(index);
    }
    /**
     * <code>repeated string output_fields = 8;</code>
     * @param index The index of the value to return.
     * @return The bytes of the outputFields at the given index.
     */
    public com.google.protobuf.ByteString
        getOutputFieldsBytes(int index) {
      return outputFields_.getByteString(index);
    }
    /**
     * <code>repeated string output_fields = 8;</code>
     * @param index The index to set the value at.
     * @param value The outputFields to set.
     * @return This builder for chaining.
     */
    public Builder setOutputFields(
        int index, String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureOutputFieldsIsMutable();
      outputFields_.set(index, value);
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string output_fields = 8;</code>
     * @param value The outputFields to add.
     * @return This builder for chaining.
     */
    public Builder addOutputFields(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureOutputFieldsIsMutable();
      outputFields_.add(value);
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string output_fields = 8;</code>
     * @param values The outputFields to add.
     * @return This builder for chaining.
     */
    public Builder addAllOutputFields(
        Iterable<String> values) {
      ensureOutputFieldsIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, outputFields_);
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string output_fields = 8;</code>
     * @return This builder for chaining.
     */
    public Builder clearOutputFields() {
      outputFields_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
      bitField0_ = (bitField0_ & ~0x00000100);;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string output_fields = 8;</code>
     * @param value The bytes of the outputFields to add.
     * @return This builder for chaining.
     */
    public Builder addOutputFieldsBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      ensureOutputFieldsIsMutable();
      outputFields_.add(value);
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }

    private java.util.List<io.milvus.grpc.KeyValuePair> searchParams_ =
      java.util.Collections.emptyList();
    /**
     * Bit 0x00000200 means "searchParams_ is this builder's own ArrayList", not "the field is
     * set". Without it the list may be the shared empty list or another message's immutable list,
     * so it is copied before the first write.
     */
    private void ensureSearchParamsIsMutable() {
      if (!((bitField0_ & 0x00000200) != 0)) {
        searchParams_ = new java.util.ArrayList<io.milvus.grpc.KeyValuePair>(searchParams_);
        bitField0_ |= 0x00000200;
       }
    }

    private com.google.protobuf.RepeatedFieldBuilderV3<
        io.milvus.grpc.KeyValuePair, io.milvus.grpc.KeyValuePair.Builder, io.milvus.grpc.KeyValuePairOrBuilder> searchParamsBuilder_;

    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public java.util.List<io.milvus.grpc.KeyValuePair> getSearchParamsList() {
      if (searchParamsBuilder_ == null) {
        return java.util.Collections.unmodifiableList(searchParams_);
      } else {
        return searchParamsBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public int getSearchParamsCount() {
      if (searchParamsBuilder_ == null) {
        return searchParams_.size();
      } else {
        return searchParamsBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public io.milvus.grpc.KeyValuePair getSearchParams(int index) {
      if (searchParamsBuilder_ == null) {
        return searchParams_.get(index);
      } else {
        return searchParamsBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public Builder setSearchParams(
        int index, io.milvus.grpc.KeyValuePair value) {
      if (searchParamsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSearchParamsIsMutable();
        searchParams_.set(index, value);
        onChanged();
      } else {
        searchParamsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public Builder setSearchParams(
        int index, io.milvus.grpc.KeyValuePair.Builder builderForValue) {
      if (searchParamsBuilder_ == null) {
        ensureSearchParamsIsMutable();
        searchParams_.set(index, builderForValue.build());
        onChanged();
      } else {
        searchParamsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public Builder addSearchParams(io.milvus.grpc.KeyValuePair value) {
      if (searchParamsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSearchParamsIsMutable();
        searchParams_.add(value);
        onChanged();
      } else {
        searchParamsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public Builder addSearchParams(
        int index, io.milvus.grpc.KeyValuePair value) {
      if (searchParamsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSearchParamsIsMutable();
        searchParams_.add(index, value);
        onChanged();
      } else {
        searchParamsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public Builder addSearchParams(
        io.milvus.grpc.KeyValuePair.Builder builderForValue) {
      if (searchParamsBuilder_ == null) {
        ensureSearchParamsIsMutable();
        searchParams_.add(builderForValue.build());
        onChanged();
      } else {
        searchParamsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public Builder addSearchParams(
        int index, io.milvus.grpc.KeyValuePair.Builder builderForValue) {
      if (searchParamsBuilder_ == null) {
        ensureSearchParamsIsMutable();
        searchParams_.add(index, builderForValue.build());
        onChanged();
      } else {
        searchParamsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public Builder addAllSearchParams(
        Iterable<? extends io.milvus.grpc.KeyValuePair> values) {
      if (searchParamsBuilder_ == null) {
        ensureSearchParamsIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, searchParams_);
        onChanged();
      } else {
        searchParamsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public Builder clearSearchParams() {
      if (searchParamsBuilder_ == null) {
        searchParams_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000200);
        onChanged();
      } else {
        searchParamsBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public Builder removeSearchParams(int index) {
      if (searchParamsBuilder_ == null) {
        ensureSearchParamsIsMutable();
        searchParams_.remove(index);
        onChanged();
      } else {
        searchParamsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public io.milvus.grpc.KeyValuePair.Builder getSearchParamsBuilder(
        int index) {
      return getSearchParamsFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public io.milvus.grpc.KeyValuePairOrBuilder getSearchParamsOrBuilder(
        int index) {
      if (searchParamsBuilder_ == null) {
        return searchParams_.get(index);
      } else {
        return searchParamsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public java.util.List<? extends io.milvus.grpc.KeyValuePairOrBuilder>
        getSearchParamsOrBuilderList() {
      if (searchParamsBuilder_ != null) {
        return searchParamsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(searchParams_);
      }
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public io.milvus.grpc.KeyValuePair.Builder addSearchParamsBuilder() {
      return getSearchParamsFieldBuilder().addBuilder(
          io.milvus.grpc.KeyValuePair.getDefaultInstance());
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public io.milvus.grpc.KeyValuePair.Builder addSearchParamsBuilder(
        int index) {
      return getSearchParamsFieldBuilder().addBuilder(
          index, io.milvus.grpc.KeyValuePair.getDefaultInstance());
    }
    /**
     * <code>repeated .milvus.proto.common.KeyValuePair search_params = 9;</code>
     */
    public java.util.List<io.milvus.grpc.KeyValuePair.Builder>
        getSearchParamsBuilderList() {
      return getSearchParamsFieldBuilder().getBuilderList();
    }
    /**
     * Converts the plain list into a field builder. The owned flag tells the field builder whether
     * the list may be reused in place, and searchParams_ is then nulled because only one of the
     * two may hold the data.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        io.milvus.grpc.KeyValuePair, io.milvus.grpc.KeyValuePair.Builder, io.milvus.grpc.KeyValuePairOrBuilder>
        getSearchParamsFieldBuilder() {
      if (searchParamsBuilder_ == null) {
        searchParamsBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            io.milvus.grpc.KeyValuePair, io.milvus.grpc.KeyValuePair.Builder, io.milvus.grpc.KeyValuePairOrBuilder>(
                searchParams_,
                ((bitField0_ & 0x00000200) != 0),
                getParentForChildren(),
                isClean());
        searchParams_ = null;
      }
      return searchParamsBuilder_;
    }

    private long travelTimestamp_ ;
    /**
     * <code>uint64 travel_timestamp = 10;</code>
     * @return The travelTimestamp.
     */
    @Override
    public long getTravelTimestamp() {
      return travelTimestamp_;
    }
    /**
     * <code>uint64 travel_timestamp = 10;</code>
     * @param value The travelTimestamp to set.
     * @return This builder for chaining.
     */
    public Builder setTravelTimestamp(long value) {

      travelTimestamp_ = value;
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }
    /**
     * <code>uint64 travel_timestamp = 10;</code>
     * @return This builder for chaining.
     */
    public Builder clearTravelTimestamp() {
      bitField0_ = (bitField0_ & ~0x00000400);
      travelTimestamp_ = 0L;
      onChanged();
      return this;
    }

    private long guaranteeTimestamp_ ;
    /**
     * <code>uint64 guarantee_timestamp = 11;</code>
     * @return The guaranteeTimestamp.
     */
    @Override
    public long getGuaranteeTimestamp() {
      return guaranteeTimestamp_;
    }
    /**
     * <code>uint64 guarantee_timestamp = 11;</code>
     * @param value The guaranteeTimestamp to set.
     * @return This builder for chaining.
     */
    public Builder setGuaranteeTimestamp(long value) {

      guaranteeTimestamp_ = value;
      bitField0_ |= 0x00000800;
      onChanged();
      return this;
    }
    /**
     * <code>uint64 guarantee_timestamp = 11;</code>
     * @return This builder for chaining.
     */
    public Builder clearGuaranteeTimestamp() {
      bitField0_ = (bitField0_ & ~0x00000800);
      guaranteeTimestamp_ = 0L;
      onChanged();
      return this;
    }

    private long nq_ ;
    /**
     * <code>int64 nq = 12;</code>
     * @return The nq.
     */
    @Override
    public long getNq() {
      return nq_;
    }
    /**
     * <code>int64 nq = 12;</code>
     * @param value The nq to set.
     * @return This builder for chaining.
     */
    public Builder setNq(long value) {

      nq_ = value;
      bitField0_ |= 0x00001000;
      onChanged();
      return this;
    }
    /**
     * <code>int64 nq = 12;</code>
     * @return This builder for chaining.
     */
    public Builder clearNq() {
      bitField0_ = (bitField0_ & ~0x00001000);
      nq_ = 0L;
      onChanged();
      return this;
    }

    private boolean notReturnAllMeta_ ;
    /**
     * <code>bool not_return_all_meta = 13;</code>
     * @return The notReturnAllMeta.
     */
    @Override
    public boolean getNotReturnAllMeta() {
      return notReturnAllMeta_;
    }
    /**
     * <code>bool not_return_all_meta = 13;</code>
     * @param value The notReturnAllMeta to set.
     * @return This builder for chaining.
     */
    public Builder setNotReturnAllMeta(boolean value) {

      notReturnAllMeta_ = value;
      bitField0_ |= 0x00002000;
      onChanged();
      return this;
    }
    /**
     * <code>bool not_return_all_meta = 13;</code>
     * @return This builder for chaining.
     */
    public Builder clearNotReturnAllMeta() {
      bitField0_ = (bitField0_ & ~0x00002000);
      notReturnAllMeta_ = false;
      onChanged();
      return this;
    }

    private int consistencyLevel_ = 0;
    /**
     * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 14;</code>
     * @return The enum numeric value on the wire for consistencyLevel.
     */
    @Override public int getConsistencyLevelValue() {
      return consistencyLevel_;
    }
    /**
     * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 14;</code>
     * @param value The enum numeric value on the wire for consistencyLevel to set.
     * @return This builder for chaining.
     */
    public Builder setConsistencyLevelValue(int value) {
      // Any int is accepted; an undefined number reads back as ConsistencyLevel.UNRECOGNIZED.
      consistencyLevel_ = value;
      bitField0_ |= 0x00004000;
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 14;</code>
     * @return The consistencyLevel.
     */
    @Override
    public ConsistencyLevel getConsistencyLevel() {
      ConsistencyLevel result = ConsistencyLevel.forNumber(consistencyLevel_);
      return result == null ? ConsistencyLevel.UNRECOGNIZED : result;
    }
    /**
     * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 14;</code>
     * @param value The consistencyLevel to set.
     * @return This builder for chaining.
     */
    public Builder setConsistencyLevel(ConsistencyLevel value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00004000;
      consistencyLevel_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.common.ConsistencyLevel consistency_level = 14;</code>
     * @return This builder for chaining.
     */
    public Builder clearConsistencyLevel() {
      bitField0_ = (bitField0_ & ~0x00004000);
      consistencyLevel_ = 0;
      onChanged();
      return this;
    }

    private boolean useDefaultConsistency_ ;
    /**
     * <code>bool use_default_consistency = 15;</code>
     * @return The useDefaultConsistency.
     */
    @Override
    public boolean getUseDefaultConsistency() {
      return useDefaultConsistency_;
    }
    /**
     * <code>bool use_default_consistency = 15;</code>
     * @param value The useDefaultConsistency to set.
     * @return This builder for chaining.
     */
    public Builder setUseDefaultConsistency(boolean value) {

      useDefaultConsistency_ = value;
      bitField0_ |= 0x00008000;
      onChanged();
      return this;
    }
    /**
     * <code>bool use_default_consistency = 15;</code>
     * @return This builder for chaining.
     */
    public Builder clearUseDefaultConsistency() {
      bitField0_ = (bitField0_ & ~0x00008000);
      useDefaultConsistency_ = false;
      onChanged();
      return this;
    }

    private boolean searchByPrimaryKeys_ ;
    /**
     * <code>bool search_by_primary_keys = 16 [deprecated = true];</code>
     * @deprecated milvus.proto.milvus.SearchRequest.search_by_primary_keys is deprecated.
     * @return The searchByPrimaryKeys.
     */
    @Deprecated @Override
    public boolean getSearchByPrimaryKeys() {
      return searchByPrimaryKeys_;
    }
    /**
     * <code>bool search_by_primary_keys = 16 [deprecated = true];</code>
     * @param value The searchByPrimaryKeys to set.
     * @return This builder for chaining.
     */
    @Deprecated public Builder setSearchByPrimaryKeys(boolean value) {

      searchByPrimaryKeys_ = value;
      bitField0_ |= 0x00010000;
      onChanged();
      return this;
    }
    /**
     * <code>bool search_by_primary_keys = 16 [deprecated = true];</code>
     * @return This builder for chaining.
     */
    @Deprecated public Builder clearSearchByPrimaryKeys() {
      bitField0_ = (bitField0_ & ~0x00010000);
      searchByPrimaryKeys_ = false;
      onChanged();
      return this;
    }

    private java.util.List<SubSearchRequest> subReqs_ =
      java.util.Collections.emptyList();
    /**
     * Same ownership rule as search_params, with bit 0x00020000: the list is copied into a private
     * ArrayList before its first change.
     */
    private void ensureSubReqsIsMutable() {
      if (!((bitField0_ & 0x00020000) != 0)) {
        subReqs_ = new java.util.ArrayList<SubSearchRequest>(subReqs_);
        bitField0_ |= 0x00020000;
       }
    }

    private com.google.protobuf.RepeatedFieldBuilderV3<
        SubSearchRequest, SubSearchRequest.Builder, SubSearchRequestOrBuilder> subReqsBuilder_;

    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public java.util.List<SubSearchRequest> getSubReqsList() {
      if (subReqsBuilder_ == null) {
        return java.util.Collections.unmodifiableList(subReqs_);
      } else {
        return subReqsBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public int getSubReqsCount() {
      if (subReqsBuilder_ == null) {
        return subReqs_.size();
      } else {
        return subReqsBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public SubSearchRequest getSubReqs(int index) {
      if (subReqsBuilder_ == null) {
        return subReqs_.get(index);
      } else {
        return subReqsBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public Builder setSubReqs(
        int index, SubSearchRequest value) {
      if (subReqsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSubReqsIsMutable();
        subReqs_.set(index, value);
        onChanged();
      } else {
        subReqsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public Builder setSubReqs(
        int index, SubSearchRequest.Builder builderForValue) {
      if (subReqsBuilder_ == null) {
        ensureSubReqsIsMutable();
        subReqs_.set(index, builderForValue.build());
        onChanged();
      } else {
        subReqsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public Builder addSubReqs(SubSearchRequest value) {
      if (subReqsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSubReqsIsMutable();
        subReqs_.add(value);
        onChanged();
      } else {
        subReqsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public Builder addSubReqs(
        int index, SubSearchRequest value) {
      if (subReqsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSubReqsIsMutable();
        subReqs_.add(index, value);
        onChanged();
      } else {
        subReqsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public Builder addSubReqs(
        SubSearchRequest.Builder builderForValue) {
      if (subReqsBuilder_ == null) {
        ensureSubReqsIsMutable();
        subReqs_.add(builderForValue.build());
        onChanged();
      } else {
        subReqsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public Builder addSubReqs(
        int index, SubSearchRequest.Builder builderForValue) {
      if (subReqsBuilder_ == null) {
        ensureSubReqsIsMutable();
        subReqs_.add(index, builderForValue.build());
        onChanged();
      } else {
        subReqsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public Builder addAllSubReqs(
        Iterable<? extends SubSearchRequest> values) {
      if (subReqsBuilder_ == null) {
        ensureSubReqsIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, subReqs_);
        onChanged();
      } else {
        subReqsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public Builder clearSubReqs() {
      if (subReqsBuilder_ == null) {
        subReqs_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00020000);
        onChanged();
      } else {
        subReqsBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public Builder removeSubReqs(int index) {
      if (subReqsBuilder_ == null) {
        ensureSubReqsIsMutable();
        subReqs_.remove(index);
        onChanged();
      } else {
        subReqsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public SubSearchRequest.Builder getSubReqsBuilder(
        int index) {
      return getSubReqsFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public SubSearchRequestOrBuilder getSubReqsOrBuilder(
        int index) {
      if (subReqsBuilder_ == null) {
        return subReqs_.get(index);  } else {
        return subReqsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public java.util.List<? extends SubSearchRequestOrBuilder>
         getSubReqsOrBuilderList() {
      if (subReqsBuilder_ != null) {
        return subReqsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(subReqs_);
      }
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public SubSearchRequest.Builder addSubReqsBuilder() {
      return getSubReqsFieldBuilder().addBuilder(
          SubSearchRequest.getDefaultInstance());
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public SubSearchRequest.Builder addSubReqsBuilder(
        int index) {
      return getSubReqsFieldBuilder().addBuilder(
          index, SubSearchRequest.getDefaultInstance());
    }
    /**
     * <pre>
     * The request items for ann search stage in hybrid search.
     * Set this field will make the request of SearchRequest to be treated as a hybrid search request.
     * </pre>
     *
     * <code>repeated .milvus.proto.milvus.SubSearchRequest sub_reqs = 17;</code>
     */
    public java.util.List<SubSearchRequest.Builder>
         getSubReqsBuilderList() {
      return getSubReqsFieldBuilder().getBuilderList();
    }
    /**
     * After this call subReqs_ is null and all reads and writes go through the field builder until
     * clear() or a merge replaces it.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        SubSearchRequest, SubSearchRequest.Builder, SubSearchRequestOrBuilder>
        getSubReqsFieldBuilder() {
      if (subReqsBuilder_ == null) {
        subReqsBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            SubSearchRequest, SubSearchRequest.Builder, SubSearchRequestOrBuilder>(
                subReqs_,
                ((bitField0_ & 0x00020000) != 0),
                getParentForChildren(),
                isClean());
        subReqs_ = null;
      }
      return subReqsBuilder_;
    }

    private static final class ExprTemplateValuesConverter implements com.google.protobuf.MapFieldBuilder.Converter<String, TemplateValueOrBuilder, TemplateValue> {
      @Override
      public TemplateValue build(TemplateValueOrBuilder val) {
        // Map values may be held as finished TemplateValue messages or as builders; a finished
        // value is returned as is and a builder is built on demand.
        if (val instanceof TemplateValue) { return (TemplateValue) val; }
        return ((TemplateValue.Builder) val).build();
      }

      @Override
      public com.google.protobuf.MapEntry<String, TemplateValue> defaultEntry() {
        return ExprTemplateValuesDefaultEntryHolder.defaultEntry;
      }
    };
    private static final ExprTemplateValuesConverter exprTemplateValuesConverter = new ExprTemplateValuesConverter();

    private com.google.protobuf.MapFieldBuilder<
        String, TemplateValueOrBuilder, TemplateValue, TemplateValue.Builder> exprTemplateValues_;
    /**
     * Reads use a fresh empty builder when none exists, without storing it, so a read does not
     * mark the map as present or notify the parent.
     */
    private com.google.protobuf.MapFieldBuilder<String, TemplateValueOrBuilder, TemplateValue, TemplateValue.Builder>
        internalGetExprTemplateValues() {
      if (exprTemplateValues_ == null) {
        return new com.google.protobuf.MapFieldBuilder<>(exprTemplateValuesConverter);
      }
      return exprTemplateValues_;
    }
    private com.google.protobuf.MapFieldBuilder<String, TemplateValueOrBuilder, TemplateValue, TemplateValue.Builder>
        internalGetMutableExprTemplateValues() {
      // The first write creates the map builder. Every call marks the map present (bit 0x00040000)
      // and fires onChanged(), even when nothing is then changed.
      if (exprTemplateValues_ == null) {
        exprTemplateValues_ = new com.google.protobuf.MapFieldBuilder<>(exprTemplateValuesConverter);
      }
      bitField0_ |= 0x00040000;
      onChanged();
      return exprTemplateValues_;
    }
    /**
     * Counts entries whether they are stored as built values or as nested builders.
     */
    public int getExprTemplateValuesCount() {
      return internalGetExprTemplateValues().ensureBuilderMap().size();
    }
    /**
     * <code>map&lt;string, .milvus.proto.planpb.TemplateValue&gt; expr_template_values = 18;</code>
     */
    @Override
    public boolean containsExprTemplateValues(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      return internalGetExprTemplateValues().ensureBuilderMap().containsKey(key);
    }
    /**
     * Use {@link #getExprTemplateValuesMap()} instead.
     */
    @Override
    @Deprecated
    public java.util.Map<String, TemplateValue> getExprTemplateValues() {
      return getExprTemplateValuesMap();
    }
    /**
     * <code>map&lt;string, .milvus.proto.planpb.TemplateValue&gt; expr_template_values = 18;</code>
     */
    @Override
    public java.util.Map<String, TemplateValue> getExprTemplateValuesMap() {
      return internalGetExprTemplateValues().getImmutableMap();
    }
    /**
     * <code>map&lt;string, .milvus.proto.planpb.TemplateValue&gt; expr_template_values = 18;</code>
     */
    @Override
    public /* nullable */
TemplateValue getExprTemplateValuesOrDefault(
        String key,
        /* nullable */
TemplateValue defaultValue) {
      if (key == null) { throw new NullPointerException("map key"); }
      // Even this lookup goes through the mutable accessor, so it marks the map present and
      // notifies the parent builder.
      java.util.Map<String, TemplateValueOrBuilder> map = internalGetMutableExprTemplateValues().ensureBuilderMap();
      return map.containsKey(key) ? exprTemplateValuesConverter.build(map.get(key)) : defaultValue;
    }
    /**
     * <code>map&lt;string, .milvus.proto.planpb.TemplateValue&gt; expr_template_values = 18;</code>
     */
    @Override
    public TemplateValue getExprTemplateValuesOrThrow(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      java.util.Map<String, TemplateValueOrBuilder> map = internalGetMutableExprTemplateValues().ensureBuilderMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return exprTemplateValuesConverter.build(map.get(key));
    }
    /**
     * Clears the presence bit first, but the mutable accessor then sets it again; the emptied map
     * is still copied at build time.
     */
    public Builder clearExprTemplateValues() {
      bitField0_ = (bitField0_ & ~0x00040000);
      internalGetMutableExprTemplateValues().clear();
      return this;
    }
    /**
     * <code>map&lt;string, .milvus.proto.planpb.TemplateValue&gt; expr_template_values = 18;</code>
     */
    public Builder removeExprTemplateValues(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      internalGetMutableExprTemplateValues().ensureBuilderMap()
          .remove(key);
      return this;
    }
    /**
     * Use alternate mutation accessors instead.
     */
    @Deprecated
    public java.util.Map<String, TemplateValue>
        getMutableExprTemplateValues() {
      // Returns a live map of finished values; the map builder switches to message form so changes
      // made through it are seen at build time.
      bitField0_ |= 0x00040000;
      return internalGetMutableExprTemplateValues().ensureMessageMap();
    }
    /**
     * <code>map&lt;string, .milvus.proto.planpb.TemplateValue&gt; expr_template_values = 18;</code>
     */
    public Builder putExprTemplateValues(
        String key,
        TemplateValue value) {
      if (key == null) { throw new NullPointerException("map key"); }
      if (value == null) { throw new NullPointerException("map value"); }
      internalGetMutableExprTemplateValues().ensureBuilderMap()
          .put(key, value);
      bitField0_ |= 0x00040000;
      return this;
    }
    /**
     * <code>map&lt;string, .milvus.proto.planpb.TemplateValue&gt; expr_template_values = 18;</code>
     */
    public Builder putAllExprTemplateValues(
        java.util.Map<String, TemplateValue> values) {
      // Every entry is checked before any is inserted, so a null key or value anywhere leaves the
      // map unchanged.
      for (java.util.Map.Entry<String, TemplateValue> e : values.entrySet()) {
        if (e.getKey() == null || e.getValue() == null) {
          throw new NullPointerException();
        }
      }
      internalGetMutableExprTemplateValues().ensureBuilderMap()
          .putAll(values);
      bitField0_ |= 0x00040000;
      return this;
    }
    /**
     * <code>map&lt;string, .milvus.proto.planpb.TemplateValue&gt; expr_template_values = 18;</code>
     */
    public TemplateValue.Builder putExprTemplateValuesBuilderIfAbsent(
        String key) {
      // A stored finished value is swapped for its builder and put back, so edits through the
      // returned builder land in the map instead of in a detached copy.
      java.util.Map<String, TemplateValueOrBuilder> builderMap = internalGetMutableExprTemplateValues().ensureBuilderMap();
      TemplateValueOrBuilder entry = builderMap.get(key);
      if (entry == null) {
        entry = TemplateValue.newBuilder();
        builderMap.put(key, entry);
      }
      if (entry instanceof TemplateValue) {
        entry = ((TemplateValue) entry).toBuilder();
        builderMap.put(key, entry);
      }
      return (TemplateValue.Builder) entry;
    }

    private FunctionScore functionScore_;
    private com.google.protobuf.SingleFieldBuilderV3<
        FunctionScore, FunctionScore.Builder, FunctionScoreOrBuilder> functionScoreBuilder_;
    /**
     * <code>.milvus.proto.milvus.FunctionScore function_score = 19;</code>
     * @return Whether the functionScore field is set.
     */
    public boolean hasFunctionScore() {
      return ((bitField0_ & 0x00080000) != 0);
    }
    /**
     * <code>.milvus.proto.milvus.FunctionScore function_score = 19;</code>
     * @return The functionScore.
     */
    public FunctionScore getFunctionScore() {
      if (functionScoreBuilder_ == null) {
        return functionScore_ == null ? FunctionScore.getDefaultInstance() : functionScore_;
      } else {
        return functionScoreBuilder_.getMessage();
      }
    }
    /**
     * <code>.milvus.proto.milvus.FunctionScore function_score = 19;</code>
     */
    public Builder setFunctionScore(FunctionScore value) {
      if (functionScoreBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        functionScore_ = value;
      } else {
        functionScoreBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00080000;
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.milvus.FunctionScore function_score = 19;</code>
     */
    public Builder setFunctionScore(
        FunctionScore.Builder builderForValue) {
      if (functionScoreBuilder_ == null) {
        functionScore_ = builderForValue.build();
      } else {
        functionScoreBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00080000;
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.milvus.FunctionScore function_score = 19;</code>
     */
    public Builder mergeFunctionScore(FunctionScore value) {
      // Same rule as mergeBase: a non-default existing value is merged, anything else is replaced.
      if (functionScoreBuilder_ == null) {
        if (((bitField0_ & 0x00080000) != 0) &&
          functionScore_ != null &&
          functionScore_ != FunctionScore.getDefaultInstance()) {
          getFunctionScoreBuilder().mergeFrom(value);
        } else {
          functionScore_ = value;
        }
      } else {
        functionScoreBuilder_.mergeFrom(value);
      }
      if (functionScore_ != null) {
        bitField0_ |= 0x00080000;
        onChanged();
      }
      return this;
    }
    /**
     * <code>.milvus.proto.milvus.FunctionScore function_score = 19;</code>
     */
    public Builder clearFunctionScore() {
      bitField0_ = (bitField0_ & ~0x00080000);
      functionScore_ = null;
      if (functionScoreBuilder_ != null) {
        functionScoreBuilder_.dispose();
        functionScoreBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>.milvus.proto.milvus.FunctionScore function_score = 19;</code>
     */
    public FunctionScore.Builder getFunctionScoreBuilder() {
      // Handing out the builder marks function_score present even if it is never edited.
      bitField0_ |= 0x00080000;
      onChanged();
      return getFunctionScoreFieldBuilder().getBuilder();
    }
    /**
     * <code>.milvus.proto.milvus.FunctionScore function_score = 19;</code>
     */
    public FunctionScoreOrBuilder getFunctionScoreOrBuilder() {
      if (functionScoreBuilder_ != null) {
        return functionScoreBuilder_.getMessageOrBuilder();
      } else {
        return functionScore_ == null ?
            FunctionScore.getDefaultInstance() : functionScore_;
      }
    }
    /**
     * <code>.milvus.proto.milvus.FunctionScore function_score = 19;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        FunctionScore, FunctionScore.Builder, FunctionScoreOrBuilder>
        getFunctionScoreFieldBuilder() {
      if (functionScoreBuilder_ == null) {
        functionScoreBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            FunctionScore, FunctionScore.Builder, FunctionScoreOrBuilder>(
                getFunctionScore(),
                getParentForChildren(),
                isClean());
        functionScore_ = null;
      }
      return functionScoreBuilder_;
    }

    private Object namespace_ = "";
    /**
     * <code>optional string namespace = 20;</code>
     * @return Whether the namespace field is set.
     */
    public boolean hasNamespace() {
      return ((bitField0_ & 0x00100000) != 0);
    }
    /**
     * <code>optional string namespace = 20;</code>
     * @return The namespace.
     */
    public String getNamespace() {
      Object ref = namespace_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        namespace_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>optional string namespace = 20;</code>
     * @return The bytes for namespace.
     */
    public com.google.protobuf.ByteString
        getNamespaceBytes() {
      Object ref = namespace_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        namespace_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>optional string namespace = 20;</code>
     * @param value The namespace to set.
     * @return This builder for chaining.
     */
    public Builder setNamespace(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      namespace_ = value;
      bitField0_ |= 0x00100000;
      onChanged();
      return this;
    }
    /**
     * <code>optional string namespace = 20;</code>
     * @return This builder for chaining.
     */
    public Builder clearNamespace() {
      namespace_ = getDefaultInstance().getNamespace();
      bitField0_ = (bitField0_ & ~0x00100000);
      onChanged();
      return this;
    }
    /**
     * <code>optional string namespace = 20;</code>
     * @param value The bytes for namespace to set.
     * @return This builder for chaining.
     */
    public Builder setNamespaceBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      namespace_ = value;
      bitField0_ |= 0x00100000;
      onChanged();
      return this;
    }

    private Highlighter highlighter_;
    private com.google.protobuf.SingleFieldBuilderV3<
        Highlighter, Highlighter.Builder, HighlighterOrBuilder> highlighterBuilder_;
    /**
     * <code>optional .milvus.proto.milvus.Highlighter highlighter = 21;</code>
     * @return Whether the highlighter field is set.
     */
    public boolean hasHighlighter() {
      return ((bitField0_ & 0x00200000) != 0);
    }
    /**
     * <code>optional .milvus.proto.milvus.Highlighter highlighter = 21;</code>
     * @return The highlighter.
     */
    public Highlighter getHighlighter() {
      if (highlighterBuilder_ == null) {
        return highlighter_ == null ? Highlighter.getDefaultInstance() : highlighter_;
      } else {
        return highlighterBuilder_.getMessage();
      }
    }
    /**
     * <code>optional .milvus.proto.milvus.Highlighter highlighter = 21;</code>
     */
    public Builder setHighlighter(Highlighter value) {
      if (highlighterBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        highlighter_ = value;
      } else {
        highlighterBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00200000;
      onChanged();
      return this;
    }
    /**
     * <code>optional .milvus.proto.milvus.Highlighter highlighter = 21;</code>
     */
    public Builder setHighlighter(
        Highlighter.Builder builderForValue) {
      if (highlighterBuilder_ == null) {
        highlighter_ = builderForValue.build();
      } else {
        highlighterBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00200000;
      onChanged();
      return this;
    }
    /**
     * <code>optional .milvus.proto.milvus.Highlighter highlighter = 21;</code>
     */
    public Builder mergeHighlighter(Highlighter value) {
      if (highlighterBuilder_ == null) {
        // Same merge-or-replace rule as base, keyed on the highlighter bit 0x00200000.
        if (((bitField0_ & 0x00200000) != 0) &&
          highlighter_ != null &&
          highlighter_ != Highlighter.getDefaultInstance()) {
          getHighlighterBuilder().mergeFrom(value);
        } else {
          highlighter_ = value;
        }
      } else {
        highlighterBuilder_.mergeFrom(value);
      }
      if (highlighter_ != null) {
        bitField0_ |= 0x00200000;
        onChanged();
      }
      return this;
    }
    /**
     * <code>optional .milvus.proto.milvus.Highlighter highlighter = 21;</code>
     */
    public Builder clearHighlighter() {
      bitField0_ = (bitField0_ & ~0x00200000);
      highlighter_ = null;
      if (highlighterBuilder_ != null) {
        highlighterBuilder_.dispose();
        highlighterBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>optional .milvus.proto.milvus.Highlighter highlighter = 21;</code>
     */
    public Highlighter.Builder getHighlighterBuilder() {
      // Marks highlighter present as soon as its builder is requested.
      bitField0_ |= 0x00200000;
      onChanged();
      return getHighlighterFieldBuilder().getBuilder();
    }
    /**
     * <code>optional .milvus.proto.milvus.Highlighter highlighter = 21;</code>
     */
    public HighlighterOrBuilder getHighlighterOrBuilder() {
      if (highlighterBuilder_ != null) {
        return highlighterBuilder_.getMessageOrBuilder();
      } else {
        return highlighter_ == null ?
            Highlighter.getDefaultInstance() : highlighter_;
      }
    }
    /**
     * <code>optional .milvus.proto.milvus.Highlighter highlighter = 21;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        Highlighter, Highlighter.Builder, HighlighterOrBuilder>
        getHighlighterFieldBuilder() {
      if (highlighterBuilder_ == null) {
        highlighterBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            Highlighter, Highlighter.Builder, HighlighterOrBuilder>(
                getHighlighter(),
                getParentForChildren(),
                isClean());
        highlighter_ = null;
      }
      return highlighterBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:milvus.proto.milvus.SearchRequest)
  }

  // @@protoc_insertion_point(class_scope:milvus.proto.milvus.SearchRequest)
  private static final SearchRequest DEFAULT_INSTANCE;
  static {
    // The single shared default instance: getters return it for unset message fields, and
    // mergeFrom compares against it by identity.
    DEFAULT_INSTANCE = new SearchRequest();
  }

  public static SearchRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<SearchRequest>
      PARSER = new com.google.protobuf.AbstractParser<SearchRequest>() {
    // Parses into a fresh builder and returns buildPartial(). On any failure, the exception
    // carries the partly parsed message, so callers can inspect what was read before the error.
    @Override
    public SearchRequest parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // An uninitialized-message error is reported as a protocol error so that callers only need
        // to handle one exception type.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<SearchRequest> parser() {
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<SearchRequest> getParserForType() {
    return PARSER;
  }

  @Override
  public SearchRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

/*
 * Builds and holds the protobuf descriptors for the milvus.proto.schema message types: one file
 * descriptor parsed from serialized bytes, plus a message descriptor and a reflection accessor
 * table for each message. The static initializer does all the work in a fixed order. It parses the
 * descriptor data against two dependency descriptors. It then walks the file's message types by
 * position, 0 through 34, storing each descriptor and pairing it with the camel-case property
 * names that reflection maps to accessor methods. The static fields are package-private, so other
 * classes in io.milvus.grpc can read them, and they are set once during class initialization;
 * getDescriptor exposes the parsed file descriptor, and the registerAllExtensions overloads accept
 * a registry but add nothing to it.
 */
package io.milvus.grpc;

/**
 * A holder for static state only: the class is final and its constructor is private, so it can be
 * neither subclassed nor instantiated, and everything is reached through static members.
 */
public final class SchemaProto {
  /**
   * Private so no instance can ever exist; nothing in the class reads instance state.
   */
  private SchemaProto() {}
  /**
   * The body is empty, so calling this with any registry, including a fresh one, leaves it exactly
   * as it was; nothing is registered and nothing is thrown.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Accepts the full registry type and forwards it to the lite overload, so callers holding either
   * registry type get the same (empty) registration behaviour.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // The cast matters: ExtensionRegistry extends ExtensionRegistryLite, so without it overload
    // resolution picks the more specific ExtensionRegistry method, which is this one, and the call
    // recurses until StackOverflowError.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Descriptor of the FieldSchema message, taken from position 0 of the file's message list. Like
   * every static final field here, it is assigned exactly once, in the static block below; the
   * compiler rejects a new final field that is declared but never assigned there.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_FieldSchema_descriptor;
  /**
   * Reflection table for FieldSchema, built from the descriptor above and 17 camel-case names. Its
   * constructor only records the inputs; the method lookups happen later, when the table is first
   * used with concrete message and builder classes.
   */
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_FieldSchema_fieldAccessorTable;
  /**
   * Descriptor of FunctionSchema, from message position 1; the matching accessor table lists 9
   * property names.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_FunctionSchema_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_FunctionSchema_fieldAccessorTable;
  /**
   * Descriptor of FunctionScore, from message position 2; its accessor table has just two names,
   * Functions and Params.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_FunctionScore_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_FunctionScore_fieldAccessorTable;
  /**
   * Descriptor of CollectionSchema, from message position 3; its accessor table is the second
   * longest in the file, with 15 names.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_CollectionSchema_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_CollectionSchema_fieldAccessorTable;
  /**
   * Descriptor of StructArrayFieldSchema, from message position 4, paired with a five-name
   * accessor table.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_StructArrayFieldSchema_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_StructArrayFieldSchema_fieldAccessorTable;
  /**
   * From BoolArray through MolSmilesArray, positions 5 to 18, every message except ArrayArray has
   * a one-entry accessor table naming Data; ArrayArray adds ElementType.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_BoolArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_BoolArray_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_IntArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_IntArray_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_LongArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_LongArray_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_FloatArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_FloatArray_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_DoubleArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_DoubleArray_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_BytesArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_BytesArray_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_StringArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_StringArray_fieldAccessorTable;
  /**
   * Descriptor of ArrayArray, position 12; unlike its neighbours it has a second property,
   * ElementType, so its accessor table has two names.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_ArrayArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_ArrayArray_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_JSONArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_JSONArray_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_GeometryArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_GeometryArray_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_TimestamptzArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_TimestamptzArray_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_GeometryWktArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_GeometryWktArray_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_MolArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_MolArray_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_MolSmilesArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_MolSmilesArray_fieldAccessorTable;
  /**
   * Descriptor of ValueField, position 19; its accessor table ends with an entry for the oneof
   * that groups its alternatives.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_ValueField_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_ValueField_fieldAccessorTable;
  /**
   * Descriptor of ScalarField, position 20; its 15-name accessor table is 14 field entries
   * followed by the oneof name Data.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_ScalarField_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_ScalarField_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_SparseFloatArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_SparseFloatArray_fieldAccessorTable;
  /**
   * Descriptor of VectorField, position 22; its accessor table mixes Dim with the vector
   * alternatives and ends with the oneof name Data.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_VectorField_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_VectorField_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_VectorArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_VectorArray_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_StructArrayField_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_StructArrayField_fieldAccessorTable;
  /**
   * Descriptor of FieldData, position 25; its accessor table ends with the oneof name Field rather
   * than Data.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_FieldData_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_FieldData_fieldAccessorTable;
  /**
   * Descriptor of IDs, position 26; its accessor table has two field names and then the oneof name
   * IdField.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_IDs_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_IDs_fieldAccessorTable;
  /**
   * Descriptor of SearchIteratorV2Results, position 27, with the two property names Token and
   * LastBound.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_SearchIteratorV2Results_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_SearchIteratorV2Results_fieldAccessorTable;
  /**
   * Descriptor of SearchResultData, position 28; its accessor table is the longest in the file at
   * 17 entries.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_SearchResultData_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_SearchResultData_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_VectorClusteringInfo_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_VectorClusteringInfo_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_ScalarClusteringInfo_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_ScalarClusteringInfo_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_ClusteringInfo_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_ClusteringInfo_fieldAccessorTable;
  /**
   * Descriptor of TemplateValue, position 32; its accessor table ends with the oneof name Val.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_TemplateValue_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_TemplateValue_fieldAccessorTable;
  /**
   * Descriptor of TemplateArrayValue, position 33; its accessor table ends with the oneof name
   * Data after six field names.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_TemplateArrayValue_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_TemplateArrayValue_fieldAccessorTable;
  /**
   * Descriptor of TemplateArrayValueArray, position 34, the last message; its accessor table has
   * the single name Data.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_milvus_proto_schema_TemplateArrayValueArray_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_milvus_proto_schema_TemplateArrayValueArray_fieldAccessorTable;

  /**
   * Returns the file descriptor parsed in the static block. Java runs that block before any
   * outside call into the class can return, so external callers always get the built descriptor,
   * never the initial null.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final, but it is assigned only once, in the static block, before any other field there
   * reads it through getDescriptor.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor descriptor;
  static {
    // The serialized file descriptor, split into string chunks that are joined and read as bytes,
    // one byte per character. The text must remain an exact serialization. If an edit makes
    // parsing fail, the resulting exception escapes the static block as
    // ExceptionInInitializerError, and any later use of the class then fails with
    // NoClassDefFoundError.
    String[] descriptorData = {
      "\n\014schema.proto\022\023milvus.proto.schema\032\014comm" +
      "on.proto\032 google/protobuf/descriptor.prot" +
      "o\"\270\004\n\013FieldSchema\022\017\n\007fieldID\030\001 \001(\003\022\014\n\004nam" +
      "e\030\002 \001(\t\022\026\n\016is_primary_key\030\003 \001(\010\022\023\n\013descr" +
      "iption\030\004 \001(\t\0220\n\tdata_type\030\005 \001(\0162\035.milvus" +
      ".proto.schema.DataType\0226\n\013type_params\030\006 \003" +
      "(\0132!.milvus.proto.common.KeyValuePair\0227\n\014" +
      "index_params\030\007 \003(\0132!.milvus.proto.common." +
      "KeyValuePair\022\016\n\006autoID\030\010 \001(\010\022.\n\005state\030\t " +
      "\001(\0162\037.milvus.proto.schema.FieldState\0223\n\014e" +
      "lement_type\030\n \001(\0162\035.milvus.proto.schema.D" +
      "ataType\0226\n\rdefault_value\030\013 \001(\0132\037.milvus." +
      "proto.schema.ValueField\022\022\n\nis_dynamic\030\014 " +
      "\001(\010\022\030\n\020is_partition_key\030\r \001(\010\022\031\n\021is_clus" +
      "tering_key\030\016 \001(\010\022\020\n\010nullable\030\017 \001(\010\022\032\n\022is_" +
      "function_output\030\020 \001(\010\022\026\n\016external_field" +
      "\030\021 \001(\t\"\215\002\n\016FunctionSchema\022\014\n\004name\030\001 \001(\t\022" +
      "\n\n\002id\030\002 \001(\003\022\023\n\013description\030\003 \001(\t\022/\n\004type" +
      "\030\004 \001(\0162!.milvus.proto.schema.FunctionType" +
      "\022\031\n\021input_field_names\030\005 \003(\t\022\027\n\017input_fi" +
      "eld_ids\030\006 \003(\003\022\032\n\022output_field_names\030\007 \003(" +
      "\t\022\030\n\020output_field_ids\030\010 \003(\003\0221\n\006params\030\t " +
      "\003(\0132!.milvus.proto.common.KeyValuePair\"z\n" +
      "\rFunctionScore\0226\n\tfunctions\030\001 \003(\0132#.milv" +
      "us.proto.schema.FunctionSchema\0221\n\006params" +
      "\030\002 \003(\0132!.milvus.proto.common.KeyValuePair" +
      "\"\366\003\n\020CollectionSchema\022\014\n\004name\030\001 \001(\t\022\023\n\013d" +
      "escription\030\002 \001(\t\022\022\n\006autoID\030\003 \001(\010B\002\030\001\0220\n\006f" +
      "ields\030\004 \003(\0132 .milvus.proto.schema.FieldS" +
      "chema\022\034\n\024enable_dynamic_field\030\005 \001(\010\0225\n\np" +
      "roperties\030\006 \003(\0132!.milvus.proto.common.Key" +
      "ValuePair\0226\n\tfunctions\030\007 \003(\0132#.milvus.pr" +
      "oto.schema.FunctionSchema\022\016\n\006dbName\030\010 \001(" +
      "\t\022H\n\023struct_array_fields\030\t \003(\0132+.milvus." +
      "proto.schema.StructArrayFieldSchema\022\017\n\007ve" +
      "rsion\030\n \001(\005\022\027\n\017external_source\030\013 \001(\t\022\025\n\r" +
      "external_spec\030\014 \001(\t\022\034\n\024do_physical_backf" +
      "ill\030\r \001(\010\022\031\n\021file_resource_ids\030\016 \003(\003\022\030\n\020" +
      "enable_namespace\030\017 \001(\010\"\266\001\n\026StructArrayFi" +
      "eldSchema\022\017\n\007fieldID\030\001 \001(\003\022\014\n\004name\030\002 \001(\t" +
      "\022\023\n\013description\030\003 \001(\t\0220\n\006fields\030\004 \003(\0132 ." +
      "milvus.proto.schema.FieldSchema\0226\n\013type_p" +
      "arams\030\005 \003(\0132!.milvus.proto.common.KeyValu" +
      "ePair\"\031\n\tBoolArray\022\014\n\004data\030\001 \003(\010\"\030\n\010IntAr" +
      "ray\022\014\n\004data\030\001 \003(\005\"\031\n\tLongArray\022\014\n\004data\030\001" +
      " \003(\003\"\032\n\nFloatArray\022\014\n\004data\030\001 \003(\002\"\033\n\013Doub" +
      "leArray\022\014\n\004data\030\001 \003(\001\"\032\n\nBytesArray\022\014\n\004d" +
      "ata\030\001 \003(\014\"\033\n\013StringArray\022\014\n\004data\030\001 \003(\t\"q" +
      "\n\nArrayArray\022.\n\004data\030\001 \003(\0132 .milvus.prot" +
      "o.schema.ScalarField\0223\n\014element_type\030\002 \001" +
      "(\0162\035.milvus.proto.schema.DataType\"\031\n\tJSON" +
      "Array\022\014\n\004data\030\001 \003(\014\"\035\n\rGeometryArray\022\014\n\004" +
      "data\030\001 \003(\014\" \n\020TimestamptzArray\022\014\n\004data\030\001" +
      " \003(\003\" \n\020GeometryWktArray\022\014\n\004data\030\001 \003(\t\"\030" +
      "\n\010MolArray\022\014\n\004data\030\001 \003(\014\"\036\n\016MolSmilesArra" +
      "y\022\014\n\004data\030\001 \003(\t\"\310\001\n\nValueField\022\023\n\tbool_d" +
      "ata\030\001 \001(\010H\000\022\022\n\010int_data\030\002 \001(\005H\000\022\023\n\tlong_d" +
      "ata\030\003 \001(\003H\000\022\024\n\nfloat_data\030\004 \001(\002H\000\022\025\n\013dou" +
      "ble_data\030\005 \001(\001H\000\022\025\n\013string_data\030\006 \001(\tH\000\022" +
      "\024\n\nbytes_data\030\007 \001(\014H\000\022\032\n\020timestamptz_dat" +
      "a\030\010 \001(\003H\000B\006\n\004data\"\265\006\n\013ScalarField\0223\n\tboo" +
      "l_data\030\001 \001(\0132\036.milvus.proto.schema.BoolA" +
      "rrayH\000\0221\n\010int_data\030\002 \001(\0132\035.milvus.proto.s" +
      "chema.IntArrayH\000\0223\n\tlong_data\030\003 \001(\0132\036.mi" +
      "lvus.proto.schema.LongArrayH\000\0225\n\nfloat_d" +
      "ata\030\004 \001(\0132\037.milvus.proto.schema.FloatArra" +
      "yH\000\0227\n\013double_data\030\005 \001(\0132 .milvus.proto." +
      "schema.DoubleArrayH\000\0227\n\013string_data\030\006 \001(" +
      "\0132 .milvus.proto.schema.StringArrayH\000\0225\n" +
      "\nbytes_data\030\007 \001(\0132\037.milvus.proto.schema." +
      "BytesArrayH\000\0225\n\narray_data\030\010 \001(\0132\037.milvu" +
      "s.proto.schema.ArrayArrayH\000\0223\n\tjson_data" +
      "\030\t \001(\0132\036.milvus.proto.schema.JSONArrayH\000" +
      "\022;\n\rgeometry_data\030\n \001(\0132\".milvus.proto.s" +
      "chema.GeometryArrayH\000\022A\n\020timestamptz_dat" +
      "a\030\013 \001(\0132%.milvus.proto.schema.Timestamptz" +
      "ArrayH\000\022B\n\021geometry_wkt_data\030\014 \001(\0132%.milv" +
      "us.proto.schema.GeometryWktArrayH\000\0221\n\010mo" +
      "l_data\030\r \001(\0132\035.milvus.proto.schema.MolAr" +
      "rayH\000\022>\n\017mol_smiles_data\030\016 \001(\0132#.milvus." +
      "proto.schema.MolSmilesArrayH\000B\006\n\004data\"1\n" +
      "\020SparseFloatArray\022\020\n\010contents\030\001 \003(\014\022\013\n\003d" +
      "im\030\002 \001(\003\"\300\002\n\013VectorField\022\013\n\003dim\030\001 \001(\003\0227\n\014" +
      "float_vector\030\002 \001(\0132\037.milvus.proto.schema" +
      ".FloatArrayH\000\022\027\n\rbinary_vector\030\003 \001(\014H\000\022\030" +
      "\n\016float16_vector\030\004 \001(\014H\000\022\031\n\017bfloat16_vec" +
      "tor\030\005 \001(\014H\000\022D\n\023sparse_float_vector\030\006 \001(\013" +
      "2%.milvus.proto.schema.SparseFloatArrayH" +
      "\000\022\025\n\013int8_vector\030\007 \001(\014H\000\0228\n\014vector_array" +
      "\030\010 \001(\0132 .milvus.proto.schema.VectorArray" +
      "H\000B\006\n\004data\"\177\n\013VectorArray\022\013\n\003dim\030\001 \001(\003\022." +
      "\n\004data\030\002 \003(\0132 .milvus.proto.schema.Vecto" +
      "rField\0223\n\014element_type\030\003 \001(\0162\035.milvus.pr" +
      "oto.schema.DataType\"B\n\020StructArrayField\022" +
      ".\n\006fields\030\001 \003(\0132\036.milvus.proto.schema.Fi" +
      "eldData\"\271\002\n\tFieldData\022+\n\004type\030\001 \001(\0162\035.mi" +
      "lvus.proto.schema.DataType\022\022\n\nfield_name" +
      "\030\002 \001(\t\0223\n\007scalars\030\003 \001(\0132 .milvus.proto.s" +
      "chema.ScalarFieldH\000\0223\n\007vectors\030\004 \001(\0132 .m" +
      "ilvus.proto.schema.VectorFieldH\000\022>\n\rstru" +
      "ct_arrays\030\010 \001(\0132%.milvus.proto.schema.St" +
      "ructArrayFieldH\000\022\020\n\010field_id\030\005 \001(\003\022\022\n\nis" +
      "_dynamic\030\006 \001(\010\022\022\n\nvalid_data\030\007 \003(\010B\007\n\005fi" +
      "eld\"w\n\003IDs\0220\n\006int_id\030\001 \001(\0132\036.milvus.prot" +
      "o.schema.LongArrayH\000\0222\n\006str_id\030\002 \001(\0132 .m" +
      "ilvus.proto.schema.StringArrayH\000B\n\n\010id_f" +
      "ield\"<\n\027SearchIteratorV2Results\022\r\n\005token" +
      "\030\001 \001(\t\022\022\n\nlast_bound\030\002 \001(\002\"\217\005\n\020SearchRes" +
      "ultData\022\023\n\013num_queries\030\001 \001(\003\022\r\n\005top_k\030\002 " +
      "\001(\003\0223\n\013fields_data\030\003 \003(\0132\036.milvus.proto.s" +
      "chema.FieldData\022\016\n\006scores\030\004 \003(\002\022%\n\003ids\030\005" +
      " \001(\0132\030.milvus.proto.schema.IDs\022\r\n\005topks\030" +
      "\006 \003(\003\022\025\n\routput_fields\030\007 \003(\t\022<\n\024group_by" +
      "_field_value\030\010 \001(\0132\036.milvus.proto.schema." +
      "FieldData\022\030\n\020all_search_count\030\t \001(\003\022\021\n\td" +
      "istances\030\n \003(\002\022U\n\032search_iterator_v2_res" +
      "ults\030\013 \001(\0132,.milvus.proto.schema.SearchI" +
      "teratorV2ResultsH\000\210\001\001\022\017\n\007recalls\030\014 \003(\002\022\032" +
      "\n\022primary_field_name\030\r \001(\t\022?\n\021highlight_" +
      "results\030\016 \003(\0132$.milvus.proto.common.High" +
      "lightResult\0227\n\017element_indices\030\017 \001(\0132\036.m" +
      "ilvus.proto.schema.LongArray\022=\n\025order_by" +
      "_field_values\030\020 \003(\0132\036.milvus.proto.schem" +
      "a.FieldDataB\035\n\033_search_iterator_v2_resul" +
      "ts\"Y\n\024VectorClusteringInfo\022\r\n\005field\030\001 \001(" +
      "\t\0222\n\010centroid\030\002 \001(\0132 .milvus.proto.schem" +
      "a.VectorField\"%\n\024ScalarClusteringInfo\022\r\n" +
      "\005field\030\001 \001(\t\"\250\001\n\016ClusteringInfo\022J\n\027vecto" +
      "r_clustering_infos\030\001 \003(\0132).milvus.proto." +
      "schema.VectorClusteringInfo\022J\n\027scalar_clu" +
      "stering_infos\030\002 \003(\0132).milvus.proto.schem" +
      "a.ScalarClusteringInfo\"\250\001\n\rTemplateValue" +
      "\022\022\n\010bool_val\030\001 \001(\010H\000\022\023\n\tint64_val\030\002 \001(\003H" +
      "\000\022\023\n\tfloat_val\030\003 \001(\001H\000\022\024\n\nstring_val\030\004 \001" +
      "(\tH\000\022<\n\tarray_val\030\005 \001(\0132\'.milvus.proto.sc" +
      "hema.TemplateArrayValueH\000B\005\n\003val\"\361\002\n\022Tem" +
      "plateArrayValue\0223\n\tbool_data\030\001 \001(\0132\036.mil" +
      "vus.proto.schema.BoolArrayH\000\0223\n\tlong_dat" +
      "a\030\002 \001(\0132\036.milvus.proto.schema.LongArrayH\000" +
      "\0227\n\013double_data\030\003 \001(\0132 .milvus.proto.sch" +
      "ema.DoubleArrayH\000\0227\n\013string_data\030\004 \001(\0132 " +
      ".milvus.proto.schema.StringArrayH\000\022B\n\narr" +
      "ay_data\030\005 \001(\0132,.milvus.proto.schema.Templ" +
      "ateArrayValueArrayH\000\0223\n\tjson_data\030\006 \001(\0132" +
      "\036.milvus.proto.schema.JSONArrayH\000B\006\n\004data" +
      "\"P\n\027TemplateArrayValueArray\0225\n\004data\030\001 \003(" +
      "\0132\'.milvus.proto.schema.TemplateArrayVal" +
      "ue*\345\002\n\010DataType\022\010\n\004None\020\000\022\010\n\004Bool\020\001\022\010\n\004I" +
      "nt8\020\002\022\t\n\005Int16\020\003\022\t\n\005Int32\020\004\022\t\n\005Int64\020\005\022\t" +
      "\n\005Float\020\n\022\n\n\006Double\020\013\022\n\n\006String\020\024\022\013\n\007Var" +
      "Char\020\025\022\t\n\005Array\020\026\022\010\n\004JSON\020\027\022\014\n\010Geometry" +
      "\020\030\022\010\n\004Text\020\031\022\017\n\013Timestamptz\020\032\022\007\n\003Mol\020\033\022\020" +
      "\n\014BinaryVector\020d\022\017\n\013FloatVector\020e\022\021\n\rFlo" +
      "at16Vector\020f\022\022\n\016BFloat16Vector\020g\022\025\n\021Spar" +
      "seFloatVector\020h\022\016\n\nInt8Vector\020i\022\021\n\rArray" +
      "OfVector\020j\022\022\n\rArrayOfStruct\020\310\001\022\013\n\006Struct" +
      "\020\311\001*e\n\014FunctionType\022\013\n\007Unknown\020\000\022\010\n\004BM2" +
      "5\020\001\022\021\n\rTextEmbedding\020\002\022\n\n\006Rerank\020\003\022\013\n\007Mi" +
      "nHash\020\004\022\022\n\016MolFingerprint\020\005*V\n\nFieldSta" +
      "te\022\020\n\014FieldCreated\020\000\022\021\n\rFieldCreating\020\001" +
      "\022\021\n\rFieldDropping\020\002\022\020\n\014FieldDropped\020\003Bm" +
      "\n\016io.milvus.grpcB\013SchemaProtoP\001Z4github." +
      "com/milvus-io/milvus-proto/go-api/v2/sch" +
      "emapb\240\001\001\252\002\022Milvus.Client.Grpcb\006proto3"
    };
    // Parses the joined bytes into a FileDescriptor and links it to the listed dependency
    // descriptors, which supply the types the file refers to outside itself. Calling
    // CommonProto.getDescriptor() here forces CommonProto to initialize first, so its descriptor
    // exists before this one is built.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          io.milvus.grpc.CommonProto.getDescriptor(),
          com.google.protobuf.DescriptorProtos.getDescriptor(),
        });
    // Positions follow the order in which messages are declared in the serialized file, so get(0)
    // through get(34) must stay in step with it. An out-of-range position throws
    // IndexOutOfBoundsException during class initialization, and a shifted one silently binds the
    // wrong descriptor.
    internal_static_milvus_proto_schema_FieldSchema_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names are camel-cased property names, one per field in declaration order. Reflection
    // later turns each into accessor lookups; for example, FieldID leads to getFieldID on the
    // message and builder. A name that does not match a real accessor fails when the table is
    // first initialized, not here.
    internal_static_milvus_proto_schema_FieldSchema_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_FieldSchema_descriptor,
        new java.lang.String[] { "FieldID", "Name", "IsPrimaryKey", "Description", "DataType", "TypeParams", "IndexParams", "AutoID", "State", "ElementType", "DefaultValue", "IsDynamic", "IsPartitionKey", "IsClusteringKey", "Nullable", "IsFunctionOutput", "ExternalField", });
    // Position 1; the index must be one more than the previous message's, since every message in
    // the file is taken in order.
    internal_static_milvus_proto_schema_FunctionSchema_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Nine names for nine properties, in declaration order. The plural names InputFieldNames,
    // InputFieldIds, OutputFieldNames and OutputFieldIds still map to single accessor families per
    // name.
    internal_static_milvus_proto_schema_FunctionSchema_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_FunctionSchema_descriptor,
        new java.lang.String[] { "Name", "Id", "Description", "Type", "InputFieldNames", "InputFieldIds", "OutputFieldNames", "OutputFieldIds", "Params", });
    // Position 2 of the message list.
    internal_static_milvus_proto_schema_FunctionScore_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_milvus_proto_schema_FunctionScore_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_FunctionScore_descriptor,
        new java.lang.String[] { "Functions", "Params", });
    // Position 3, CollectionSchema, the message whose accessor table lists Fields and
    // StructArrayFields among its 15 names.
    internal_static_milvus_proto_schema_CollectionSchema_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // Fifteen names, in declaration order rather than by field number. Reordering them would pair
    // accessors with the wrong fields, because the table matches names to fields by position.
    internal_static_milvus_proto_schema_CollectionSchema_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_CollectionSchema_descriptor,
        new java.lang.String[] { "Name", "Description", "AutoID", "Fields", "EnableDynamicField", "Properties", "Functions", "DbName", "StructArrayFields", "Version", "ExternalSource", "ExternalSpec", "DoPhysicalBackfill", "FileResourceIds", "EnableNamespace", });
    // Position 4, the last of the schema-level messages before the run of typed array wrappers
    // starts at 5.
    internal_static_milvus_proto_schema_StructArrayFieldSchema_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_milvus_proto_schema_StructArrayFieldSchema_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_StructArrayFieldSchema_descriptor,
        new java.lang.String[] { "FieldID", "Name", "Description", "Fields", "TypeParams", });
    // Position 5; BoolArray opens the run of single-property array wrappers.
    internal_static_milvus_proto_schema_BoolArray_descriptor =
      getDescriptor().getMessageTypes().get(5);
    // The single name Data yields accessors such as getDataList and getDataCount when reflection
    // treats the property as repeated; the shape comes from the descriptor, not from this name.
    internal_static_milvus_proto_schema_BoolArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_BoolArray_descriptor,
        new java.lang.String[] { "Data", });
    // Positions 6 through 11 continue the run: IntArray, LongArray, FloatArray, DoubleArray,
    // BytesArray and StringArray, each with the accessor table Data.
    internal_static_milvus_proto_schema_IntArray_descriptor =
      getDescriptor().getMessageTypes().get(6);
    internal_static_milvus_proto_schema_IntArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_IntArray_descriptor,
        new java.lang.String[] { "Data", });
    internal_static_milvus_proto_schema_LongArray_descriptor =
      getDescriptor().getMessageTypes().get(7);
    internal_static_milvus_proto_schema_LongArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_LongArray_descriptor,
        new java.lang.String[] { "Data", });
    internal_static_milvus_proto_schema_FloatArray_descriptor =
      getDescriptor().getMessageTypes().get(8);
    internal_static_milvus_proto_schema_FloatArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_FloatArray_descriptor,
        new java.lang.String[] { "Data", });
    internal_static_milvus_proto_schema_DoubleArray_descriptor =
      getDescriptor().getMessageTypes().get(9);
    internal_static_milvus_proto_schema_DoubleArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_DoubleArray_descriptor,
        new java.lang.String[] { "Data", });
    internal_static_milvus_proto_schema_BytesArray_descriptor =
      getDescriptor().getMessageTypes().get(10);
    internal_static_milvus_proto_schema_BytesArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_BytesArray_descriptor,
        new java.lang.String[] { "Data", });
    internal_static_milvus_proto_schema_StringArray_descriptor =
      getDescriptor().getMessageTypes().get(11);
    internal_static_milvus_proto_schema_StringArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_StringArray_descriptor,
        new java.lang.String[] { "Data", });
    // Position 12, ArrayArray.
    internal_static_milvus_proto_schema_ArrayArray_descriptor =
      getDescriptor().getMessageTypes().get(12);
    // Two names: Data comes first, then ElementType, matching the declaration order of the two
    // properties.
    internal_static_milvus_proto_schema_ArrayArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_ArrayArray_descriptor,
        new java.lang.String[] { "Data", "ElementType", });
    // Positions 13 through 18 cover JSONArray, GeometryArray, TimestamptzArray, GeometryWktArray,
    // MolArray and MolSmilesArray, again with single-name tables.
    internal_static_milvus_proto_schema_JSONArray_descriptor =
      getDescriptor().getMessageTypes().get(13);
    internal_static_milvus_proto_schema_JSONArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_JSONArray_descriptor,
        new java.lang.String[] { "Data", });
    internal_static_milvus_proto_schema_GeometryArray_descriptor =
      getDescriptor().getMessageTypes().get(14);
    internal_static_milvus_proto_schema_GeometryArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_GeometryArray_descriptor,
        new java.lang.String[] { "Data", });
    internal_static_milvus_proto_schema_TimestamptzArray_descriptor =
      getDescriptor().getMessageTypes().get(15);
    internal_static_milvus_proto_schema_TimestamptzArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_TimestamptzArray_descriptor,
        new java.lang.String[] { "Data", });
    internal_static_milvus_proto_schema_GeometryWktArray_descriptor =
      getDescriptor().getMessageTypes().get(16);
    internal_static_milvus_proto_schema_GeometryWktArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_GeometryWktArray_descriptor,
        new java.lang.String[] { "Data", });
    internal_static_milvus_proto_schema_MolArray_descriptor =
      getDescriptor().getMessageTypes().get(17);
    internal_static_milvus_proto_schema_MolArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_MolArray_descriptor,
        new java.lang.String[] { "Data", });
    internal_static_milvus_proto_schema_MolSmilesArray_descriptor =
      getDescriptor().getMessageTypes().get(18);
    internal_static_milvus_proto_schema_MolSmilesArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_MolSmilesArray_descriptor,
        new java.lang.String[] { "Data", });
    // Position 19, ValueField.
    internal_static_milvus_proto_schema_ValueField_descriptor =
      getDescriptor().getMessageTypes().get(19);
    // Nine entries. The first eight are field names, BoolData through TimestamptzData, and the
    // trailing Data names the oneof that holds them. Reflection uses a oneof entry for the case
    // accessor, so a field added to the oneof must be inserted before Data, not after it.
    internal_static_milvus_proto_schema_ValueField_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_ValueField_descriptor,
        new java.lang.String[] { "BoolData", "IntData", "LongData", "FloatData", "DoubleData", "StringData", "BytesData", "TimestamptzData", "Data", });
    // Position 20, ScalarField.
    internal_static_milvus_proto_schema_ScalarField_descriptor =
      getDescriptor().getMessageTypes().get(20);
    // Fourteen field names followed by the oneof name Data, making 15 entries. The same rule
    // applies: oneof names come after every field name, so new fields go before the final Data.
    internal_static_milvus_proto_schema_ScalarField_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_ScalarField_descriptor,
        new java.lang.String[] { "BoolData", "IntData", "LongData", "FloatData", "DoubleData", "StringData", "BytesData", "ArrayData", "JsonData", "GeometryData", "TimestamptzData", "GeometryWktData", "MolData", "MolSmilesData", "Data", });
    // Position 21, SparseFloatArray; its table lists Contents and Dim.
    internal_static_milvus_proto_schema_SparseFloatArray_descriptor =
      getDescriptor().getMessageTypes().get(21);
    internal_static_milvus_proto_schema_SparseFloatArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_SparseFloatArray_descriptor,
        new java.lang.String[] { "Contents", "Dim", });
    // Position 22, VectorField.
    internal_static_milvus_proto_schema_VectorField_descriptor =
      getDescriptor().getMessageTypes().get(22);
    // Nine entries: Dim, seven vector alternatives and the trailing oneof name Data.
    // Bfloat16Vector keeps a lower-case f, and reflection will look for accessors spelled exactly
    // that way.
    internal_static_milvus_proto_schema_VectorField_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_VectorField_descriptor,
        new java.lang.String[] { "Dim", "FloatVector", "BinaryVector", "Float16Vector", "Bfloat16Vector", "SparseFloatVector", "Int8Vector", "VectorArray", "Data", });
    // Position 23, VectorArray; its three names are Dim, Data and ElementType.
    internal_static_milvus_proto_schema_VectorArray_descriptor =
      getDescriptor().getMessageTypes().get(23);
    internal_static_milvus_proto_schema_VectorArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_VectorArray_descriptor,
        new java.lang.String[] { "Dim", "Data", "ElementType", });
    // Position 24, StructArrayField, with the single name Fields.
    internal_static_milvus_proto_schema_StructArrayField_descriptor =
      getDescriptor().getMessageTypes().get(24);
    internal_static_milvus_proto_schema_StructArrayField_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_StructArrayField_descriptor,
        new java.lang.String[] { "Fields", });
    // Position 25, FieldData.
    internal_static_milvus_proto_schema_FieldData_descriptor =
      getDescriptor().getMessageTypes().get(25);
    // Eight field names and the oneof name Field. StructArrays sits fifth, between Vectors and
    // FieldId, because the list follows declaration order in the descriptor rather than ascending
    // field numbers.
    internal_static_milvus_proto_schema_FieldData_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_FieldData_descriptor,
        new java.lang.String[] { "Type", "FieldName", "Scalars", "Vectors", "StructArrays", "FieldId", "IsDynamic", "ValidData", "Field", });
    // Position 26, IDs.
    internal_static_milvus_proto_schema_IDs_descriptor =
      getDescriptor().getMessageTypes().get(26);
    // IntId and StrId are the alternatives, and IdField names the oneof holding them, so
    // reflection can report which one is set.
    internal_static_milvus_proto_schema_IDs_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_IDs_descriptor,
        new java.lang.String[] { "IntId", "StrId", "IdField", });
    // Position 27, SearchIteratorV2Results.
    internal_static_milvus_proto_schema_SearchIteratorV2Results_descriptor =
      getDescriptor().getMessageTypes().get(27);
    internal_static_milvus_proto_schema_SearchIteratorV2Results_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_SearchIteratorV2Results_descriptor,
        new java.lang.String[] { "Token", "LastBound", });
    // Position 28, SearchResultData, whose accessor table below carries one name twice.
    internal_static_milvus_proto_schema_SearchResultData_descriptor =
      getDescriptor().getMessageTypes().get(28);
    // This list has 16 field entries, then one trailing entry naming the synthetic oneof of the
    // optional field search_iterator_v2_results. If a field is added to
    // this message, its name must be placed at the same position it takes among the fields.
    internal_static_milvus_proto_schema_SearchResultData_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_SearchResultData_descriptor,
        new java.lang.String[] { "NumQueries", "TopK", "FieldsData", "Scores", "Ids", "Topks", "OutputFields", "GroupByFieldValue", "AllSearchCount", "Distances", "SearchIteratorV2Results", "Recalls", "PrimaryFieldName", "HighlightResults", "ElementIndices", "OrderByFieldValues", "SearchIteratorV2Results", });
    // Position 29, VectorClusteringInfo, with the names Field and Centroid.
    internal_static_milvus_proto_schema_VectorClusteringInfo_descriptor =
      getDescriptor().getMessageTypes().get(29);
    internal_static_milvus_proto_schema_VectorClusteringInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_VectorClusteringInfo_descriptor,
        new java.lang.String[] { "Field", "Centroid", });
    // Position 30, ScalarClusteringInfo, whose only name is Field.
    internal_static_milvus_proto_schema_ScalarClusteringInfo_descriptor =
      getDescriptor().getMessageTypes().get(30);
    internal_static_milvus_proto_schema_ScalarClusteringInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_ScalarClusteringInfo_descriptor,
        new java.lang.String[] { "Field", });
    // Position 31, ClusteringInfo.
    internal_static_milvus_proto_schema_ClusteringInfo_descriptor =
      getDescriptor().getMessageTypes().get(31);
    // Two repeated properties, VectorClusteringInfos then ScalarClusteringInfos, in declaration
    // order.
    internal_static_milvus_proto_schema_ClusteringInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_ClusteringInfo_descriptor,
        new java.lang.String[] { "VectorClusteringInfos", "ScalarClusteringInfos", });
    // Position 32, TemplateValue.
    internal_static_milvus_proto_schema_TemplateValue_descriptor =
      getDescriptor().getMessageTypes().get(32);
    // Five field names, BoolVal through ArrayVal, and then the oneof name Val, for six entries in
    // all.
    internal_static_milvus_proto_schema_TemplateValue_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_TemplateValue_descriptor,
        new java.lang.String[] { "BoolVal", "Int64Val", "FloatVal", "StringVal", "ArrayVal", "Val", });
    // Position 33, TemplateArrayValue.
    internal_static_milvus_proto_schema_TemplateArrayValue_descriptor =
      getDescriptor().getMessageTypes().get(33);
    // Six field names and the trailing oneof name Data. ArrayData and JsonData sit among the field
    // entries, so a seventh alternative would go before Data.
    internal_static_milvus_proto_schema_TemplateArrayValue_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_TemplateArrayValue_descriptor,
        new java.lang.String[] { "BoolData", "LongData", "DoubleData", "StringData", "ArrayData", "JsonData", "Data", });
    // Position 34, the last message type; a new message would take position 35 and need its own
    // descriptor and table fields declared above.
    internal_static_milvus_proto_schema_TemplateArrayValueArray_descriptor =
      getDescriptor().getMessageTypes().get(34);
    // Single-name table for the only property of TemplateArrayValueArray.
    internal_static_milvus_proto_schema_TemplateArrayValueArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_milvus_proto_schema_TemplateArrayValueArray_descriptor,
        new java.lang.String[] { "Data", });
    // Each call forces its class to initialize if that has not already happened. Both dependencies
    // were already initialized while the dependency array above was built, so these calls return
    // descriptors that already exist.
    io.milvus.grpc.CommonProto.getDescriptor();
    // Same as the line above, for the descriptor of the core descriptor types; the returned value
    // is not stored.
    com.google.protobuf.DescriptorProtos.getDescriptor();
  }
}

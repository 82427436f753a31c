/*
 * Read-only view of a scalar column, shared by the message and its builder, whose values sit in
 * exactly one typed array at a time. A reader calls getDataCase first to learn which array is
 * filled, then the matching get method.
 */
package io.milvus.grpc;

import com.google.protobuf.MessageOrBuilder;

public interface ScalarFieldOrBuilder extends
    MessageOrBuilder {

  /**
   * Each data type has a has/get/getOrBuilder triple. Calling get on a member that is not set
   * returns that array type's default instance, not null, so check has or the case before trusting
   * the contents.
   */
  boolean hasBoolData();
  BoolArray getBoolData();
  BoolArrayOrBuilder getBoolDataOrBuilder();

  boolean hasIntData();
  IntArray getIntData();
  IntArrayOrBuilder getIntDataOrBuilder();

  boolean hasLongData();
  LongArray getLongData();
  LongArrayOrBuilder getLongDataOrBuilder();

  boolean hasFloatData();
  FloatArray getFloatData();
  FloatArrayOrBuilder getFloatDataOrBuilder();

  boolean hasDoubleData();
  DoubleArray getDoubleData();
  DoubleArrayOrBuilder getDoubleDataOrBuilder();

  boolean hasStringData();
  StringArray getStringData();
  StringArrayOrBuilder getStringDataOrBuilder();

  boolean hasBytesData();
  BytesArray getBytesData();
  BytesArrayOrBuilder getBytesDataOrBuilder();

  boolean hasArrayData();
  ArrayArray getArrayData();
  ArrayArrayOrBuilder getArrayDataOrBuilder();

  boolean hasJsonData();
  JSONArray getJsonData();
  JSONArrayOrBuilder getJsonDataOrBuilder();

  boolean hasGeometryData();
  GeometryArray getGeometryData();
  GeometryArrayOrBuilder getGeometryDataOrBuilder();

  boolean hasTimestamptzData();
  TimestamptzArray getTimestamptzData();
  TimestamptzArrayOrBuilder getTimestamptzDataOrBuilder();

  boolean hasGeometryWktData();
  GeometryWktArray getGeometryWktData();
  GeometryWktArrayOrBuilder getGeometryWktDataOrBuilder();

  boolean hasMolData();
  MolArray getMolData();
  MolArrayOrBuilder getMolDataOrBuilder();

  boolean hasMolSmilesData();
  MolSmilesArray getMolSmilesData();
  MolSmilesArrayOrBuilder getMolSmilesDataOrBuilder();

  /**
   * Names which array member is populated, or reports that none is set.
   */
  public ScalarField.DataCase getDataCase();
}

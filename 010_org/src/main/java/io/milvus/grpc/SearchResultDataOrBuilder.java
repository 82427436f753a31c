/*
 * Read-only accessors for a search reply, shared by the built message and its builder. Scalar
 * counts sit beside repeated lists (field data, scores, per-query topks, output field names,
 * distances, recalls, highlights, order-by values) and optional nested messages (ids, group-by
 * value, iterator results, element indices). Each repeated field offers a whole-list view, a count
 * and an indexed getter. Each nested message offers has, get and getOrBuilder.
 */
package io.milvus.grpc;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface SearchResultDataOrBuilder extends
    MessageOrBuilder {

  long getNumQueries();

  long getTopK();

  List<FieldData>
      getFieldsDataList();
  /**
   * Valid indices run from zero to the matching count minus one, and an index outside that range
   * throws.
   */
  FieldData getFieldsData(int index);
  int getFieldsDataCount();
  List<? extends FieldDataOrBuilder>
      getFieldsDataOrBuilderList();
  FieldDataOrBuilder getFieldsDataOrBuilder(
      int index);

  List<java.lang.Float> getScoresList();
  int getScoresCount();
  float getScores(int index);

  boolean hasIds();
  IDs getIds();
  IDsOrBuilder getIdsOrBuilder();

  List<java.lang.Long> getTopksList();
  int getTopksCount();
  long getTopks(int index);

  List<java.lang.String>
      getOutputFieldsList();
  int getOutputFieldsCount();
  java.lang.String getOutputFields(int index);
  /**
   * Returns the same output field name as its UTF-8 encoded bytes, for callers that need the raw
   * form.
   */
  ByteString
      getOutputFieldsBytes(int index);

  boolean hasGroupByFieldValue();
  FieldData getGroupByFieldValue();
  FieldDataOrBuilder getGroupByFieldValueOrBuilder();

  long getAllSearchCount();

  List<java.lang.Float> getDistancesList();
  int getDistancesCount();
  float getDistances(int index);

  boolean hasSearchIteratorV2Results();
  SearchIteratorV2Results getSearchIteratorV2Results();
  SearchIteratorV2ResultsOrBuilder getSearchIteratorV2ResultsOrBuilder();

  List<java.lang.Float> getRecallsList();
  int getRecallsCount();
  float getRecalls(int index);

  java.lang.String getPrimaryFieldName();
  ByteString
      getPrimaryFieldNameBytes();

  List<HighlightResult>
      getHighlightResultsList();
  HighlightResult getHighlightResults(int index);
  int getHighlightResultsCount();
  List<? extends HighlightResultOrBuilder>
      getHighlightResultsOrBuilderList();
  HighlightResultOrBuilder getHighlightResultsOrBuilder(
      int index);

  boolean hasElementIndices();
  LongArray getElementIndices();
  LongArrayOrBuilder getElementIndicesOrBuilder();

  List<FieldData>
      getOrderByFieldValuesList();
  FieldData getOrderByFieldValues(int index);
  int getOrderByFieldValuesCount();
  List<? extends FieldDataOrBuilder>
      getOrderByFieldValuesOrBuilderList();
  FieldDataOrBuilder getOrderByFieldValuesOrBuilder(
      int index);
}

package io.milvus.grpc;

import java.util.Map;

/**
 * Read accessors shared by the OperationMetrics message and its builder. When global is unset,
 * getGlobal returns the default instance, so check hasGlobal to tell them apart. For a missing
 * collection key, getCollectionMetricsOrThrow throws IllegalArgumentException, while
 * getCollectionMetricsOrDefault returns the supplied default.
 */
public interface OperationMetricsOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   *operation name
   * </pre>
   *
   * @return The operation.
   */
  String getOperation();
  /**
   * <pre>
   *operation name
   * </pre>
   *
   * @return The bytes for operation.
   */
  com.google.protobuf.ByteString
      getOperationBytes();

  /**
   * <pre>
   *metrics for all collections
   * </pre>
   *
   * @return Whether the global field is set.
   */
  boolean hasGlobal();
  /**
   * <pre>
   *metrics for all collections
   * </pre>
   *
   * @return The global.
   */
  Metrics getGlobal();
  /**
   * <pre>
   *metrics for all collections
   * </pre>
   */
  MetricsOrBuilder getGlobalOrBuilder();

  /**
   * <pre>
   *metrics for each collection
   * </pre>
   */
  int getCollectionMetricsCount();
  /**
   * <pre>
   *metrics for each collection
   * </pre>
   */
  boolean containsCollectionMetrics(
      String key);
  /**
   * Use {@link #getCollectionMetricsMap()} instead.
   */
  @Deprecated
  Map<String, Metrics>
  getCollectionMetrics();
  /**
   * <pre>
   *metrics for each collection
   * </pre>
   */
  Map<String, Metrics>
  getCollectionMetricsMap();
  /**
   * <pre>
   *metrics for each collection
   * </pre>
   */

  Metrics getCollectionMetricsOrDefault(
      String key,
      Metrics defaultValue);
  /**
   * <pre>
   *metrics for each collection
   * </pre>
   */

  Metrics getCollectionMetricsOrThrow(
      String key);
}

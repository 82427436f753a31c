package io.milvus.grpc;

/**
 * <pre>
 * Client Telemetry Message
 * </pre>
 */
public interface ClientTelemetryOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   * Client identification
   * </pre>
   *
   * @return Whether the clientInfo field is set.
   */
  boolean hasClientInfo();
  /**
   * <pre>
   * Client identification
   * </pre>
   *
   * @return The clientInfo.
   */
  io.milvus.grpc.ClientInfo getClientInfo();
  /**
   * <pre>
   * Client identification
   * </pre>
   */
  io.milvus.grpc.ClientInfoOrBuilder getClientInfoOrBuilder();

  /**
   * <pre>
   * Last heartbeat time
   * </pre>
   *
   * @return The lastHeartbeatTime.
   */
  long getLastHeartbeatTime();

  /**
   * <pre>
   * Client status
   * </pre>
   *
   * @return The status.
   */
  String getStatus();
  /**
   * <pre>
   * Client status
   * </pre>
   *
   * @return The bytes for status.
   */
  com.google.protobuf.ByteString
      getStatusBytes();

  /**
   * <pre>
   * List of databases used by the client
   * </pre>
   *
   * @return A list containing the databases.
   */
  java.util.List<String>
      getDatabasesList();
  /**
   * <pre>
   * List of databases used by the client
   * </pre>
   *
   * @return The count of databases.
   */
  int getDatabasesCount();
  /**
   * <pre>
   * List of databases used by the client
   * </pre>
   *
   * @param index The index of the element to return.
   * @return The databases at the given index.
   */
  String getDatabases(int index);
  /**
   * <pre>
   * List of databases used by the client
   * </pre>
   *
   * @param index The index of the value to return.
   * @return The bytes of the databases at the given index.
   */
  com.google.protobuf.ByteString
      getDatabasesBytes(int index);

  /**
   * <pre>
   * Client operation metrics
   * </pre>
   */
  java.util.List<io.milvus.grpc.OperationMetrics>
      getMetricsList();
  /**
   * <pre>
   * Client operation metrics
   * </pre>
   */
  io.milvus.grpc.OperationMetrics getMetrics(int index);
  /**
   * <pre>
   * Client operation metrics
   * </pre>
   */
  int getMetricsCount();
  /**
   * <pre>
   * Client operation metrics
   * </pre>
   */
  java.util.List<? extends io.milvus.grpc.OperationMetricsOrBuilder>
      getMetricsOrBuilderList();
  /**
   * <pre>
   * Client operation metrics
   * </pre>
   */
  io.milvus.grpc.OperationMetricsOrBuilder getMetricsOrBuilder(
      int index);
}

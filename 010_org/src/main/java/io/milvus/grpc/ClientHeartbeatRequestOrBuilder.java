package io.milvus.grpc;

/**
 * <pre>
 * ClientHeartbeat RPC Request Message
 * </pre>
 */
public interface ClientHeartbeatRequestOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   * Client identification and configuration
   * </pre>
   *
   * @return Whether the clientInfo field is set.
   */
  boolean hasClientInfo();
  /**
   * <pre>
   * Client identification and configuration
   * </pre>
   *
   * @return The clientInfo.
   */
  io.milvus.grpc.ClientInfo getClientInfo();
  /**
   * <pre>
   * Client identification and configuration
   * </pre>
   */
  io.milvus.grpc.ClientInfoOrBuilder getClientInfoOrBuilder();

  /**
   * <pre>
   * Heartbeat report timestamp
   * </pre>
   *
   * @return The reportTimestamp.
   */
  long getReportTimestamp();

  /**
   * <pre>
   * Client operation metrics report
   * </pre>
   */
  java.util.List<io.milvus.grpc.OperationMetrics>
      getMetricsList();
  /**
   * <pre>
   * Client operation metrics report
   * </pre>
   */
  io.milvus.grpc.OperationMetrics getMetrics(int index);
  /**
   * <pre>
   * Client operation metrics report
   * </pre>
   */
  int getMetricsCount();
  /**
   * <pre>
   * Client operation metrics report
   * </pre>
   */
  java.util.List<? extends io.milvus.grpc.OperationMetricsOrBuilder>
      getMetricsOrBuilderList();
  /**
   * <pre>
   * Client operation metrics report
   * </pre>
   */
  io.milvus.grpc.OperationMetricsOrBuilder getMetricsOrBuilder(
      int index);

  /**
   * <pre>
   * Command execution results
   * </pre>
   */
  java.util.List<io.milvus.grpc.CommandReply> 
      getCommandRepliesList();
  /**
   * <pre>
   * Command execution results
   * </pre>
   */
  io.milvus.grpc.CommandReply getCommandReplies(int index);
  /**
   * <pre>
   * Command execution results
   * </pre>
   */
  int getCommandRepliesCount();
  /**
   * <pre>
   * Command execution results
   * </pre>
   */
  java.util.List<? extends io.milvus.grpc.CommandReplyOrBuilder> 
      getCommandRepliesOrBuilderList();
  /**
   * <pre>
   * Command execution results
   * </pre>
   */
  io.milvus.grpc.CommandReplyOrBuilder getCommandRepliesOrBuilder(
      int index);

  /**
   * <pre>
   * Hash of the current client-cached configuration
   * </pre>
   *
   * @return The configHash.
   */
  String getConfigHash();
  /**
   * <pre>
   * Hash of the current client-cached configuration
   * </pre>
   *
   * @return The bytes for configHash.
   */
  com.google.protobuf.ByteString
      getConfigHashBytes();

  /**
   * <pre>
   * Client's last received command timestamp
   * </pre>
   *
   * @return The lastCommandTimestamp.
   */
  long getLastCommandTimestamp();
}

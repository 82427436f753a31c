package io.milvus.grpc;

/**
 * <pre>
 * ClientHeartbeat RPC Response Message
 * </pre>
 */
public interface ClientHeartbeatResponseOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   * Server response status 
   * </pre>
   *
   * @return Whether the status field is set.
   */
  boolean hasStatus();
  /**
   * <pre>
   * Server response status 
   * </pre>
   *
   * @return The status.
   */
  io.milvus.grpc.Status getStatus();
  /**
   * <pre>
   * Server response status 
   * </pre>
   */
  io.milvus.grpc.StatusOrBuilder getStatusOrBuilder();

  /**
   * <pre>
   * Server timestamp
   * </pre>
   *
   * @return The serverTimestamp.
   */
  long getServerTimestamp();

  /**
   * <pre>
   * New commands to be sent to the client
   * </pre>
   */
  java.util.List<io.milvus.grpc.ClientCommand> 
      getCommandsList();
  /**
   * <pre>
   * New commands to be sent to the client
   * </pre>
   */
  io.milvus.grpc.ClientCommand getCommands(int index);
  /**
   * <pre>
   * New commands to be sent to the client
   * </pre>
   */
  int getCommandsCount();
  /**
   * <pre>
   * New commands to be sent to the client
   * </pre>
   */
  java.util.List<? extends io.milvus.grpc.ClientCommandOrBuilder> 
      getCommandsOrBuilderList();
  /**
   * <pre>
   * New commands to be sent to the client
   * </pre>
   */
  io.milvus.grpc.ClientCommandOrBuilder getCommandsOrBuilder(
      int index);
}
